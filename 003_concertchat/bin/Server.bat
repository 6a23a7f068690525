@echo off
rem Starts the chat server. Run it in this folder: the server reads its configuration from here.
set JAVA_HOME="C:\Program Files\Java\jdk-17"
set /p CP=<..\target\classpath.txt
%JAVA_HOME%\bin\java -cp ..\target\classes;%CP% de.fendedor.ipsi.concertchat.server.ConcertChatServer %*
