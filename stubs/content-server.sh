#!/usr/bin/env bash
# Starts the content server stand-in on this machine: bash stubs/content-server.sh [port] (8080 unless given).
# Uses the classes the last build left in stubs/target; builds the project first when there are none.
set -euo pipefail
cd "$(dirname "$0")"
if [ ! -d target/classes/content-server ]; then
  mvn -q -B -f ../pom.xml install -DskipTests
fi
if [ ! -f target/classpath.txt ]; then
  mvn -q -B dependency:build-classpath -DincludeScope=runtime -Dmdep.outputFile=target/classpath.txt
fi
exec java -cp "target/classes:$(cat target/classpath.txt)" com.telnevia.server.ContentServer "${1:-8080}"
