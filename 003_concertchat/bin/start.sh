#!/bin/sh
# Starts the chat server. Run it in this folder: the server reads its configuration from here.
export JAVA_HOME="$JAVA_HOME"
JAVA=java
if [ -x "$JAVA_HOME/bin/java" ]; then JAVA="$JAVA_HOME/bin/java"; fi
exec "$JAVA" -cp ../target/classes:$(cat ../target/classpath.txt) de.fendedor.ipsi.concertchat.server.ConcertChatServer "$@"
