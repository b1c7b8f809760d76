#!/usr/bin/env bash
# Starts one MIDlet of the suite in MicroEmulator: ./run.sh <MIDlet class> [--headless]
# Builds first, and starts what the MIDlet needs from stubs/ beside it.
set -e
cd "$(dirname "$0")"
midlet=${1:?usage: ./run.sh <MIDlet class> [--headless]}
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
cp="target/classes:$(cat target/cp.txt)"
opts=()
if [ "$midlet" = locatioNet.MapMIDlet ]; then
  # The map service stand-in at the JAD's LN-URL (127.0.0.1:8765); host names that the code names
  # itself (e.g. the keep-alive ping) reach it through the JVM's HTTP proxy setting.
  port=8765
  java -cp "$cp" standin.MapService "$port" &
  server=$!
  trap 'kill $server' EXIT
  until (echo > "/dev/tcp/127.0.0.1/$port") 2>/dev/null; do sleep 0.2; done
  opts=(-Dhttp.proxyHost=127.0.0.1 "-Dhttp.proxyPort=$port")
  # BlueCove's emulated Bluetooth stack (EmuServer on 8090) with the GPS receiver stand-in on it
  # (track: GPS_TRACK, default stubs/standin/track.txt); the MIDlet's JVM joins the same stack.
  java -cp "$cp" com.intel.bluetooth.emu.EmuServer --port 8090 &
  emu=$!
  trap 'kill $server $emu' EXIT
  until (echo > /dev/tcp/127.0.0.1/8090) 2>/dev/null; do sleep 0.2; done
  bt=(-Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost -Dbluecove.emu.rmiRegistryPort=8090)
  java "${bt[@]}" -cp "$cp" standin.GpsReceiver ${GPS_TRACK:-stubs/standin/track.txt} &
  gps=$!
  trap 'kill $server $emu $gps' EXIT
  opts+=("${bt[@]}")
elif [ "$midlet" = com.welvemex.testmidlets.TarMidlet ]; then
  # files.example is reached through the JVM's HTTP proxy setting: the tar file server stand-in.
  port=${FILES_PORT:-8780}
  java -cp "$cp" standin.TarFileServer "$port" ${TAR_FILES:-README.md pom.xml midlets.jad} &
  server=$!
  trap 'kill $server' EXIT
  until (echo > "/dev/tcp/127.0.0.1/$port") 2>/dev/null; do sleep 0.2; done
  opts=(-Dhttp.proxyHost=127.0.0.1 "-Dhttp.proxyPort=$port")
fi
if [ "$2" = "--headless" ]; then
  java -Djava.awt.headless=true "${opts[@]}" -cp "$cp" org.microemu.app.Headless --rms memory --appclassloader system "$midlet" --propertiesjad midlets.jad
else
  java "${opts[@]}" -cp "$cp" org.microemu.app.Main "$midlet" --propertiesjad midlets.jad
fi
