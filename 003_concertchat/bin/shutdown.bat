@echo off
rem Stops the chat server running on this machine (the port of modules\connection-handler.xml).
set JAVA_HOME="C:\Program Files\Java\jdk-17"
set /p CP=<..\target\classpath.txt
%JAVA_HOME%\bin\java -cp ..\target\classes;%CP% de.fraunhofer.ipsi.agilo.shutdown.server.Shutdown localhost 4711
