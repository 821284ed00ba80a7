#!/usr/bin/env bash
# Prepare step of the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks the AARs that maven-dependency-plugin copied, and runs Debian's aapt to make R.java
# for the app and for each library package that uses its own R, and target/app.ap_ for Robolectric.
# Arguments: base directory, build directory, app package, framework-res.apk.
set -euo pipefail
base=$1 target=$2 pkg=$3 framework=$4
command -v unzip >/dev/null || { echo "prepare: unzip missing (apt-get install unzip)" >&2; exit 1; }
command -v aapt >/dev/null || { echo "prepare: aapt missing (apt-get install aapt)" >&2; exit 1; }
[ -f "$framework" ] || { echo "prepare: $framework missing (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf "$target/aar" "$target/aar-test" "$target/generated-sources/aapt" "$target/classes"
mkdir -p "$target/aar" "$target/aar-test" "$target/generated-sources/aapt" "$target/classes" "$target/test-classes"

unpack() { # aar, dir, entries...
  local aar=$1 dir=$2; shift 2
  mkdir -p "$dir"
  unzip -qq -o "$aar" "$@" -d "$dir" 2>/dev/null || [ $? -eq 11 ]
}
count=0
for aar in "$target"/aar-files/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  unpack "$aar" "$dir" classes.jar 'libs/*' 'res/*' R.txt AndroidManifest.xml
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
  done
  count=$((count + 1))
done
for aar in "$target"/aar-test-files/*.aar; do
  [ -f "$aar" ] || continue
  dir="$target/aar-test/$(basename "$aar" .aar)"
  unpack "$aar" "$dir" classes.jar 'libs/*'
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/test-classes"
  done
done

res=()
[ -d "$base/src/main/res" ] && res+=(-S "$base/src/main/res")
packages=()
for dir in "$target"/aar/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ] && [ -f "$dir/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$p" ] && [ "$p" != "$pkg" ] && packages+=("$p")
  fi
done

bash "$base/build/sanitize.sh" "$target/aar" "$framework"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-crunch -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res[@]}" --custom-package "$pkg" --extra-packages "$extra" \
  -J "$target/generated-sources/aapt" -F "$target/app.ap_"
echo "prepare: $count AARs unpacked, R for $pkg and ${#packages[@]} library packages, resources in $target/app.ap_"
