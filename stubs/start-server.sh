#!/usr/bin/env bash
# Starts the lesson server stand-in on https://127.0.0.1:443 (needs root for the port).
# Run from the project's root: bash stubs/start-server.sh
set -e
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -cp "target/test-classes:$(cat target/classpath.txt)" com.galderen.stub.LessonServer
