/*
 * Stand-in for a Bluetooth GPS receiver (a device): a desktop program that joins BlueCove's
 * emulated Bluetooth stack as a discoverable device, opens one serial-port (SPP) service, the
 * device's first, so it gets RFCOMM channel 1 (the MIDlet connects to btspp://<address>:1), and
 * writes NMEA to each connection once a second: $GPRMC (status A), $GPGGA, $GPGSA and a full
 * $GPGSV cycle, with checksums. The position drives along a track read from a file and is
 * computed as it goes: from one waypoint to the next first east-west, then north-south, the way
 * the map service stand-in draws its routes' streets. The drive starts when the first
 * connection is accepted; at the end of the track the receiver stands still. Plain Java 8 for a
 * desktop JVM, not MIDlet code.
 *
 *   java -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost
 *        -Dbluecove.emu.rmiRegistryPort=8090 -cp ... standin.GpsReceiver [TRACK_FILE]
 *
 * TRACK_FILE defaults to stubs/standin/track.txt; it holds one line a step: "<lat> <lon>" (WGS84
 * degrees) drives to that waypoint (the first one is where the receiver starts), "speed <km/h>"
 * sets the speed from there on, "wait <s>" stands still; '#' starts a comment.
 */
package standin;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.MicroeditionConnector;

public final class GpsReceiver {

    /** The track as legs: {x0, y0, x1, y1, speed m/s, seconds}, a wait being a leg of no length. */
    private final List<double[]> legs = new ArrayList<double[]>();
    private double[] end;
    private int zone;
    private boolean north;
    private long startTime;

    private GpsReceiver(String trackFile) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(trackFile), StandardCharsets.UTF_8));
        double speed = 50 / 3.6;
        double[] at = null;
        for (String line; (line = in.readLine()) != null;) {
            String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
            if (f[0].isEmpty()) {
                continue;
            } else if (f[0].equals("speed")) {
                speed = Double.parseDouble(f[1]) / 3.6;
            } else if (f[0].equals("wait")) {
                addLeg(at, at, 0, Double.parseDouble(f[1]));
            } else {
                double lat = Double.parseDouble(f[0]), lon = Double.parseDouble(f[1]);
                if (at == null) {
                    zone = MapServiceData.zoneOf(lon);
                    north = lat >= 0;
                    at = MapServiceData.toUtm(lat, lon, zone);
                    continue;
                }
                double[] to = MapServiceData.toUtm(lat, lon, zone);
                double[] corner = {to[0], at[1]};
                addLeg(at, corner, speed, 0);
                addLeg(corner, to, speed, 0);
                at = to;
            }
        }
        in.close();
        end = at;
    }

    private void addLeg(double[] from, double[] to, double speed, double wait) {
        double len = Math.hypot(to[0] - from[0], to[1] - from[1]);
        if (wait > 0 || len >= 1) {
            legs.add(new double[] {from[0], from[1], to[0], to[1], wait > 0 ? 0 : speed, wait > 0 ? wait : len / speed});
        }
    }

    /** Where the receiver is s seconds into the drive: {x, y, speed m/s, course degrees}. */
    private double[] positionAt(double s) {
        double course = 0;
        for (double[] l : legs) {
            if (l[4] > 0) {
                course = (Math.toDegrees(Math.atan2(l[2] - l[0], l[3] - l[1])) + 360) % 360;
            }
            if (s < l[5]) {
                double part = s / l[5];
                return new double[] {l[0] + (l[2] - l[0]) * part, l[1] + (l[3] - l[1]) * part, l[4], course};
            }
            s -= l[5];
        }
        return new double[] {end[0], end[1], 0, course};
    }

    /** One second's sentences for the position s seconds into the drive. */
    private String sentences(double s, Calendar now) {
        double[] p = positionAt(s);
        double[] ll = MapServiceData.toLatLon(p[0], p[1], zone, north);
        String time = String.format(Locale.ROOT, "%1$tH%1$tM%1$tS.00", now);
        String lat = degreesMinutes(Math.abs(ll[0]), 2) + (ll[0] < 0 ? ",S" : ",N");
        String lon = degreesMinutes(Math.abs(ll[1]), 3) + (ll[1] < 0 ? ",W" : ",E");
        StringBuilder out = new StringBuilder();
        String date = String.format(Locale.ROOT, "%1$td%1$tm%1$ty", now);
        out.append(sentence(String.format(Locale.ROOT, "GPRMC,%s,A,%s,%s,%.1f,%.1f,%s,,", time, lat, lon, p[2] / 0.514444, p[3], date)));
        // satellites: eight on their own slow tracks across the sky, computed from the time; those
        // 20 degrees or more above the horizon are in use
        int[][] sats = new int[8][];
        StringBuilder used = new StringBuilder();
        int inUse = 0;
        double hours = now.getTimeInMillis() / 3600000.0;
        for (int i = 0; i < sats.length; i++) {
            int prn = 3 + i * 4;
            int elevation = (int) (45 + 40 * Math.sin(hours * 0.5 + i * Math.PI / 4));
            int azimuth = (int) ((i * 45 + hours * 30) % 360);
            int snr = 15 + elevation * 30 / 85;
            sats[i] = new int[] {prn, elevation, azimuth, snr};
            if (elevation >= 20) {
                used.append(',').append(String.format("%02d", prn));
                inUse++;
            }
        }
        for (int i = inUse; i < 12; i++) {
            used.append(',');
        }
        out.append(sentence(String.format(Locale.ROOT, "GPGGA,%s,%s,%s,1,%02d,1.1,%.1f,M,51.0,M,,", time, lat, lon, inUse, 650.0)));
        out.append(sentence("GPGSA,A,3" + used + ",1.8,1.1,1.4"));
        for (int m = 0; m < 2; m++) {
            StringBuilder gsv = new StringBuilder("GPGSV,2," + (m + 1) + "," + sats.length);
            for (int i = m * 4; i < m * 4 + 4; i++) {
                gsv.append(String.format(",%02d,%02d,%03d,%02d", sats[i][0], sats[i][1], sats[i][2], sats[i][3]));
            }
            out.append(sentence(gsv.toString()));
        }
        return out.toString();
    }

    /** ddmm.mmmm or dddmm.mmmm. */
    private static String degreesMinutes(double degrees, int digits) {
        int d = (int) degrees;
        return String.format(Locale.ROOT, "%0" + digits + "d%07.4f", d, (degrees - d) * 60);
    }

    /** $body*checksum, the checksum being the XOR of the body's characters. */
    private static String sentence(String body) {
        int sum = 0;
        for (int i = 0; i < body.length(); i++) {
            sum ^= body.charAt(i);
        }
        return String.format("$%s*%02X\r\n", body, sum);
    }

    private synchronized double seconds() {
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        return (System.currentTimeMillis() - startTime) / 1000.0;
    }

    private void serve(final StreamConnection connection) {
        new Thread() {
            public void run() {
                try {
                    OutputStream out = connection.openOutputStream();
                    while (true) {
                        double s = seconds();
                        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                        out.write(sentences(s, now).getBytes(StandardCharsets.US_ASCII));
                        out.flush();
                        double[] p = positionAt(s);
                        if ((int) s % 10 == 0) {
                            double[] ll = MapServiceData.toLatLon(p[0], p[1], zone, north);
                            System.out.println(String.format(Locale.ROOT, "[gps] %.0f s: %.5f %.5f, %.0f km/h, course %.0f", s, ll[0], ll[1], p[2] * 3.6, p[3]));
                        }
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    System.out.println("[gps] connection closed: " + e);
                }
                try {
                    connection.close();
                } catch (IOException e) {
                }
            }
        }.start();
    }

    public static void main(String[] args) throws Exception {
        GpsReceiver receiver = new GpsReceiver(args.length > 0 ? args[0] : "stubs/standin/track.txt");
        LocalDevice device = LocalDevice.getLocalDevice();
        device.setDiscoverable(DiscoveryAgent.GIAC);
        StreamConnectionNotifier service = (StreamConnectionNotifier) MicroeditionConnector
                .open("btspp://localhost:0000110100001000800000805F9B34FB;name=GPS");
        System.out.println("[gps] receiver " + device.getBluetoothAddress() + " (" + device.getFriendlyName()
                + ") serving " + LocalDevice.getLocalDevice().getRecord(service).getConnectionURL(0, false));
        while (true) {
            StreamConnection connection = service.acceptAndOpen();
            System.out.println("[gps] connected");
            receiver.serve(connection);
        }
    }
}
