/*
 * Drawing and media side of the stand-in map service (standin.MapService): map tiles drawn for
 * the tile's own centre, size, scale and map type (a grid with its coordinates and the places of
 * the data that fall in the tile), ad and sponsor banners, and the voice files it serves (blank
 * placeholders, alone or in a ustar archive). Plain Java 8 for a desktop JVM (java.awt,
 * javax.imageio).
 */
package standin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

final class MapServiceDraw {

    private MapServiceDraw() {
    }

    /**
     * One map tile. coordSys 2: x/y are UTM metres in the zone; 5: micro-degrees of longitude and
     * latitude. upp = map units per pixel. Map type 0 is the street map, 1 aerial, 2 and 3
     * hybrid. The names of the places drawn are added to names.
     */
    static byte[] tile(MapServiceData data, int coordSys, int x, int y, int zone, boolean north, int w, int h,
            double upp, int type, boolean jpeg, List<String> names) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Color bg = type == 0 ? new Color(0xF2EFE6) : type == 1 ? new Color(0x5E7A4A) : new Color(0x6B7F5C);
        Color line = type == 0 ? new Color(0xC8C0A8) : new Color(0xA8B898);
        Color text = type == 0 ? new Color(0x505050) : Color.WHITE;
        g.setColor(bg);
        g.fillRect(0, 0, w, h);

        // grid: a round step giving a line every 40..100 pixels
        double[] steps = {1, 2, 5};
        double step = 1;
        for (double mag = 1; mag < 1e9; mag *= 10) {
            boolean found = false;
            for (double s : steps) {
                if (s * mag / upp >= 40) {
                    step = s * mag;
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
        }
        double left = x - w / 2.0 * upp, top = y + h / 2.0 * upp;
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 9));
        g.setStroke(new BasicStroke(1));
        for (double gx = Math.ceil(left / step) * step; gx <= x + w / 2.0 * upp; gx += step) {
            int px = (int) Math.round((gx - left) / upp);
            g.setColor(line);
            g.drawLine(px, 0, px, h);
            g.setColor(text);
            g.drawString(label(gx, coordSys), px + 2, 10);
        }
        for (double gy = Math.floor(top / step) * step; gy >= y - h / 2.0 * upp; gy -= step) {
            int py = (int) Math.round((top - gy) / upp);
            g.setColor(line);
            g.drawLine(0, py, w, py);
            g.setColor(text);
            g.drawString(label(gy, coordSys), 2, py - 2);
        }

        // places in the tile
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 10));
        List<int[]> labelled = new ArrayList<int[]>();
        for (MapServiceData.Place p : data.places) {
            double px, py;
            if (coordSys == 5) {
                px = (p.lon * 1e6 - left) / upp;
                py = (top - p.lat * 1e6) / upp;
            } else {
                double[] u = MapServiceData.toUtm(p.lat, p.lon, zone);
                px = (u[0] - left) / upp;
                py = (top - u[1]) / upp;
            }
            if (px < 0 || py < 0 || px >= w || py >= h) {
                continue;
            }
            names.add(p.name);
            boolean camera = MapServiceData.isCamera(p);
            g.setColor(camera ? new Color(0xD03030) : new Color(0x2050C0));
            g.fillOval((int) px - 3, (int) py - 3, 7, 7);
            // a name is written only where it does not run into one already written
            boolean free = true;
            for (int[] q : labelled) {
                if (Math.abs(q[0] - px) < 70 && Math.abs(q[1] - py) < 12) {
                    free = false;
                }
            }
            if (free) {
                labelled.add(new int[] {(int) px, (int) py});
                g.setColor(text);
                g.drawString(p.name, (int) px + 5, (int) py + 4);
            }
        }

        // the tile's own centre, scale and type
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 9));
        String foot = (coordSys == 5 ? "lon " + x / 1e6 + " lat " + y / 1e6 : "E" + x + " N" + y + " Z" + zone + (north ? "N" : "S"))
                + String.format(" %.1f/px t%d", upp, type);
        g.setColor(bg);
        g.fillRect(0, h - 11, g.getFontMetrics().stringWidth(foot) + 4, 11);
        g.setColor(text);
        g.drawString(foot, 2, h - 2);
        g.dispose();
        return encode(img, jpeg ? "jpg" : "png");
    }

    private static String label(double v, int coordSys) {
        if (coordSys == 5) {
            return String.format("%.3f", v / 1e6);
        }
        return String.valueOf(Math.round(v));
    }

    /** A banner: a title and a second line on a coloured band. */
    static byte[] banner(String title, String sub, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int hue = Math.abs(title.hashCode()) % 360;
        g.setColor(Color.getHSBColor(hue / 360f, 0.5f, 0.55f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.drawRect(0, 0, w - 1, h - 1);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(9, Math.min(13, h / 3))));
        g.drawString(title, 4, h / 2);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(8, Math.min(11, h / 4))));
        g.drawString(sub, 4, h / 2 + h / 3);
        g.dispose();
        return encode(img, "png");
    }

    private static byte[] encode(BufferedImage img, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    /** A blank voice file: a short silence (0.1 s, 8 kHz, 16 bit signed, mono WAV). */
    static byte[] silence() {
        int n = 8000 / 10 * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeAscii(out, "RIFF");
        writeInt(out, 36 + n);
        writeAscii(out, "WAVEfmt ");
        writeInt(out, 16);
        writeShort(out, 1);
        writeShort(out, 1);
        writeInt(out, 8000);
        writeInt(out, 16000);
        writeShort(out, 2);
        writeShort(out, 16);
        writeAscii(out, "data");
        writeInt(out, n);
        out.write(new byte[n], 0, n);
        return out.toByteArray();
    }

    /**
     * The prompt numbers the client can queue (MediaPlayerThread.queueIndex/queueIndices): 001
     * start, 049 route lost, 052 route requested, 053 and 150 speed cameras, 064 place texted,
     * 066 map refresh, 135 route recalculation; the turn symbols of RoadSegment.encodeCodes/encodeSequence (003 ... 133);
     * the distance bands of RouteTracker.setBands, for both unit systems (074 ... 088).
     */
    private static final int[] PROMPTS = {
        1, 49, 52, 53, 64, 66, 135, 150,
        3, 5, 10, 11, 12, 13, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 30, 32, 34, 36, 41, 44, 46,
        47, 48, 71, 89, 90, 133,
        74, 77, 79, 80, 83, 85, 87, 88,
    };

    /**
     * The voice files, one blank NNN.mp3 for each of PROMPTS, in a POSIX ustar archive
     * of 512-byte records ending with two zero records, padded to a multiple of 10240 bytes
     * (what the client's tar readers need).
     */
    static byte[] soundTar() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int k : PROMPTS) {
            String name = String.format("%03d.mp3", k);
            byte[] body = silence();
            byte[] hdr = new byte[512];
            put(hdr, 0, name);
            put(hdr, 100, "0000644");
            put(hdr, 108, "0000000");
            put(hdr, 116, "0000000");
            put(hdr, 124, String.format("%011o", body.length));
            put(hdr, 136, String.format("%011o", 0L));
            for (int i = 148; i < 156; i++) {
                hdr[i] = ' ';
            }
            hdr[156] = '0';
            put(hdr, 257, "ustar");
            hdr[262] = 0;
            put(hdr, 263, "00");
            int sum = 0;
            for (byte b : hdr) {
                sum += b & 0xff;
            }
            put(hdr, 148, String.format("%06o", sum));
            hdr[154] = 0;
            hdr[155] = ' ';
            out.write(hdr, 0, 512);
            out.write(body, 0, body.length);
            int pad = (512 - body.length % 512) % 512;
            out.write(new byte[pad], 0, pad);
        }
        out.write(new byte[1024], 0, 1024);
        int pad = (10240 - out.size() % 10240) % 10240;
        out.write(new byte[pad], 0, pad);
        return out.toByteArray();
    }

    private static void put(byte[] b, int off, String s) {
        byte[] x = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(x, 0, b, off, x.length);
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        byte[] x = s.getBytes(StandardCharsets.US_ASCII);
        out.write(x, 0, x.length);
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
        out.write((v >> 16) & 0xff);
        out.write((v >> 24) & 0xff);
    }

    private static void writeShort(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }
}
