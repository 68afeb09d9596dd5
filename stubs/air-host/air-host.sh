#!/usr/bin/env bash
# Runs the AIR host stand-in: bash stubs/air-host/air-host.sh <extension class> <key> [arg ...] [, <key> [arg ...]] ...
# Builds the project first when it has not been built.
set -euo pipefail
cd "$(dirname "$0")"
if [ ! -f target/classpath.txt ] || [ ! -d target/classes ]; then
  mvn -q -B -f ../../pom.xml install -DskipTests
  mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
fi
exec java -Drobolectric.usePreinstrumentedJars=false -cp "target/classes:$(cat target/classpath.txt)" \
  com.adobe.fre.host.AirHost "$@"
