#!/usr/bin/env bash
# Sanitize step of the build (called by build/prepare.sh): rewrites the AARs' resources, built by
# aapt2 against newer frameworks, into what Debian's aapt v1 compiles against the API 29 framework.
# Arguments: the folder holding the unpacked <aar>/res folders, framework-res.apk.
set -euo pipefail
root=$1 framework=$2
# 1. Folders for API levels above 29.
find "$root" -path '*/res/*' -maxdepth 3 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' -prune -exec rm -rf {} +
# 2. aapt2 shorthands: <id name="x"/> and format on android: attrs.
find "$root" -path '*/res/values*/*.xml' -type f -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' \
  -e 's#<attr (format="[^"]*" )(name="android:[^"]*")#<attr \2#g' \
  -e 's#<attr (name="android:[^"]*") format="[^"]*"#<attr \1#g'
# 3. android: attributes the API 29 framework lacks.
known=$(aapt dump resources "$framework" | sed -n 's/.*spec resource 0x0101[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\).*/\1/p' | sort -u)
used=$(grep -rhoE '(android:[A-Za-z0-9_]+=|name="android:[A-Za-z0-9_]+")' --include='*.xml' "$root" | sed -E 's/.*android:([A-Za-z0-9_]+).*/\1/' | sort -u || true)
for name in $(comm -23 <(echo "$used") <(echo "$known")); do
  grep -rlE "android:$name\b" --include='*.xml' "$root" | xargs -r sed -i -E \
    -e "/<attr name=\"android:$name\"[^>]*\/>/d" \
    -e "/<item name=\"android:$name\">.*<\/item>/d" \
    -e "s/ android:$name=\"[^\"]*\"//g"
  echo "sanitize: dropped android:$name"
done
