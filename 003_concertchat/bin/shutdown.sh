#!/bin/sh
# Stops the chat server running on this machine (the port of modules/connection-handler.xml).
export JAVA_HOME="$JAVA_HOME"
JAVA=java
if [ -x "$JAVA_HOME/bin/java" ]; then JAVA="$JAVA_HOME/bin/java"; fi
exec "$JAVA" -cp ../target/classes:$(cat ../target/classpath.txt) de.fraunhofer.ipsi.agilo.shutdown.server.Shutdown localhost 4711
