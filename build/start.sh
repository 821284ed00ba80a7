#!/usr/bin/env bash
# The start command: builds the app and runs it on the device stand-in (stubs/java/stub/DeviceHost)
# with the stub backend, reading remote-control keys from standard input. Port: STUB_PORT (8080);
# the stub's data folder: STUB_DATA (stubs/data); the device: HOST_QUALIFIERS (a TV).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test.classpath -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false -Dstub.port="${STUB_PORT:-8080}" \
  -Dstub.data="${STUB_DATA:-stubs/data}" -Dhost.qualifiers="${HOST_QUALIFIERS:-}" \
  -cp "target/test-classes:target/classes:$(cat target/test.classpath)" stub.DeviceHost
