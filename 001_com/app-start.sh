#!/usr/bin/env bash
# Starts the app under Robolectric against a content server stand-in, prints its first screen's texts and
# saves a screenshot: bash 001_com/app-start.sh [screenshot.png] [seconds to wait]. See start/AppStart.java.
# Uses the classes the last build left in each module's target/; builds the project first when there are none.
set -euo pipefail
png=$(realpath -m "${1:-telnevia-start.png}")
cd "$(dirname "$0")"
if [ ! -d target/test-classes/com/telnevia/mobile/start ]; then
  mvn -q -B -f ../pom.xml install -DskipTests
fi
if [ ! -f target/test-classpath.txt ] || [ -n "$(find ../pom.xml ../*/pom.xml -newer target/test-classpath.txt)" ]; then
  mvn -q -B dependency:build-classpath -Dmdep.includeScope=test -Dmdep.excludeGroupIds=com.telnevia \
    -Dmdep.outputFile=target/test-classpath.txt
fi
own=target/test-classes:target/classes:../stubs/target/classes:../aars/target/classes
exec java -Drobolectric.usePreinstrumentedJars=false -cp "$own:$(cat target/test-classpath.txt)" \
  com.telnevia.mobile.start.AppStart "$png" "${2:-4}"
