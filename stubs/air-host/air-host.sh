#!/usr/bin/env bash
# Runs the AIR host stand-in: bash stubs/air-host/air-host.sh <extension class> <key> [arg ...] [, <key> [arg ...]] ...
# Uses the classes that the last build left in each module's target/; builds the project first when there are none.
set -euo pipefail
cd "$(dirname "$0")"
if [ ! -d target/classes ] || [ ! -d ../../001_com/target/classes ]; then
  mvn -q -B -f ../../pom.xml install -DskipTests
fi
if [ ! -f target/classpath.txt ] || [ -n "$(find ../../pom.xml ../../*/pom.xml pom.xml -newer target/classpath.txt)" ]; then
  mvn -q -B dependency:build-classpath -Dmdep.excludeGroupIds=com.telnevia -Dmdep.outputFile=target/classpath.txt
fi
own=target/classes:../../001_com/target/classes:../../002_mediascanner/target/classes:../../stubs/target/classes:../../aars/target/classes
exec java -Drobolectric.usePreinstrumentedJars=false -cp "$own:$(cat target/classpath.txt)" com.adobe.fre.host.AirHost "$@"
