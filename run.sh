#!/usr/bin/env bash
# Starts one MIDlet of the suite in MicroEmulator: ./run.sh <MIDlet class> [--headless]
# Builds first, and starts what the MIDlet needs from stubs/ beside it.
set -e
cd "$(dirname "$0")"
midlet=${1:?usage: ./run.sh <MIDlet class> [--headless]}
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
cp="target/classes:$(cat target/cp.txt)"
if [ "$2" = "--headless" ]; then
  exec java -Djava.awt.headless=true -cp "$cp" org.microemu.app.Headless --rms memory --appclassloader system "$midlet" --propertiesjad midlets.jad
fi
exec java -cp "$cp" org.microemu.app.Main "$midlet" --propertiesjad midlets.jad
