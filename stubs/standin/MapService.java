/*
 * Stand-in for the map service behind the JAD property LN-URL (midlets.jad:
 * http://127.0.0.1:8765/sm_5): a small HTTP server on 127.0.0.1 that reads the '#'-field
 * requests the map MIDlet posts (RequestManager: "$$RQMR#...$$RQAP#1#2#$$RQxx#...") and answers
 * each with the login block and the "$$RSxx#" reply the client's parser reads, computed from the
 * request and from the small data set in stubs/standin/mapdata/ (places, categories, friends and
 * text resources of one city, Madrid). Map tiles, ad banners and sponsor images are drawn for the
 * request (MapServiceDraw); image and sound addresses it hands out point back at itself and it
 * serves them. Plain Java 8 for a desktop JVM, not MIDlet code.
 *
 *   java -cp target/classes standin.MapService PORT [DATA_DIR]
 *
 * DATA_DIR defaults to stubs/standin/mapdata (relative to the working directory, e.g. /work/main).
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class MapService implements HttpHandler {

    /**
     * Permissions of the account (RSSE/RSAT value, FlagSet: value*100 + bits, bits 5..0 =
     * sms, ads-shown (the client's "adsDenied"), tracking, premium, provision, feature). The
     * account has not paid: premium (bit 2) is off, ads are shown (bit 4 on, which the client
     * stores as adsAllowed = false, i.e. not ad-free); routes (bit 0), weather (bit 1), speed
     * cameras (bit 3) and sending places by SMS (bit 5) are the free features. Value = BRAND.
     */
    static final int BRAND = 2;
    static final int FREE_BITS = 1 | 2 | 8 | 16 | 32;
    static final int PERMISSIONS = BRAND * 100 + FREE_BITS;
    /**
     * RSSE value for a request that names no user (a new user who has not signed in): no account
     * (FlagSet: account state 0, no features), so the client asks for a sign-in (LoginScreen 115).
     */
    static final int NOT_SIGNED_IN = -1;
    /** Service ids handed out in BrandID_DATA (ads, speed cameras) and FRIENDS_PROVIDER_ID. */
    static final String ADS_SERVICE = "60", TRACKING_SERVICE = "70", FRIENDS_SERVICE = "80";
    /** The code of BrandID_DATA's People entry: its searches look in people.txt. */
    static final String PEOPLE_SERVICE = "42";

    private final MapServiceData data;
    private final int port;
    private int nextClientId = 1000;
    private final Map<String, double[]> pushedPositions = new HashMap<String, double[]>();

    private MapService(MapServiceData data, int port) {
        this.data = data;
        this.port = port;
    }

    /** Serves the map service on 127.0.0.1:port from the data directory until stopped. */
    public static HttpServer start(int port, File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new MapService(new MapServiceData(dataDir), server.getAddress().getPort()));
        // the client runs up to four connections at once (comm-threads-num)
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        File dir = new File(args.length > 1 ? args[1] : "stubs/standin/mapdata");
        HttpServer server = start(port, dir);
        System.out.println("[map] map service stand-in on 127.0.0.1:" + server.getAddress().getPort() + ", data " + dir);
    }

    String base() {
        return "http://127.0.0.1:" + port;
    }

    // ================================================================== HTTP

    public void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String text = new String(body, StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            if (text.startsWith("$$RQ")) {
                Reply r = answer(text);
                System.out.println("[map] " + ex.getRequestMethod() + " " + path + " " + r.command + " -> " + r.bytes.length + " bytes");
                if (r.cookie != null) {
                    // HttpWorker reads a response header named Cookie ("x=<value>;...").
                    ex.getResponseHeaders().set("Cookie", "LNSessionID=" + r.cookie + ";");
                }
                send(ex, 200, "text/plain; charset=UTF-8", r.bytes);
            } else {
                byte[] file = file(path);
                System.out.println("[map] " + ex.getRequestMethod() + " " + path + " -> " + (file == null ? "404" : file.length + " bytes"));
                if (file == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, contentType(path), file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A fixed length: the client needs a Content-Length header and reads exactly that much.
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        }
        if (path.startsWith("/download") || path.startsWith("/newuser")) {
            return "text/html; charset=UTF-8";
        }
        if (path.endsWith(".tar")) {
            return "application/x-tar";
        }
        if (path.startsWith("/media/")) {
            return path.endsWith(".wav") ? "audio/x-wav" : path.endsWith(".html") ? "text/html; charset=UTF-8" : "video/x-motion-jpeg";
        }
        return "audio/mpeg";
    }

    /**
     * Files the service hands out: /img/ad_<id>.png, /img/sponsor_<id>[_landscape].png, /img/brand_<name>.png
     * (drawn), /sounds/<anything>.tar (a ustar of the voice files, see MapServiceDraw.soundTar),
     * /sounds/<anything> (one voice file), /media/offer_<id>.html (an offer's web page),
     * /media/offer_<id>.wav (its audio: a short silence) and /media/offer_<id>.mjpg (its video:
     * Motion JPEG, two frames of its banner).
     */
    private byte[] file(String path) throws IOException {
        if (path.startsWith("/media/offer_")) {
            MapServiceData.Place p = placeById(path.substring(13, path.lastIndexOf('.')));
            if (p == null || path.endsWith(".wav")) {
                return p == null ? null : MapServiceDraw.silence();
            }
            if (path.endsWith(".html")) {
                String page = "<html><body><p>" + p.name + ", " + p.street + ", " + p.city + ". " + p.category + ", " + p.phone + ".</p></body></html>";
                return page.getBytes(StandardCharsets.UTF_8);
            }
            ByteArrayOutputStream frames = new ByteArrayOutputStream();
            for (int k = 0; k < 2; k++) {
                BufferedImage frame = ImageIO.read(new ByteArrayInputStream(MapServiceDraw.banner(p.name, "Frame " + (k + 1), 176, 144)));
                ImageIO.write(frame, "jpg", frames);
            }
            return frames.toByteArray();
        }
        if (path.startsWith("/img/ad_") && path.endsWith(".png")) {
            MapServiceData.Place p = placeById(path.substring(8, path.length() - 4));
            return p == null ? null : MapServiceDraw.banner(p.name, p.category, 176, 40);
        }
        if (path.startsWith("/img/sponsor_") && path.endsWith(".png")) {
            String id = path.substring(13, path.length() - 4);
            boolean landscape = id.endsWith("_landscape");
            MapServiceData.Place p = placeById(landscape ? id.substring(0, id.length() - 10) : id);
            return p == null ? null : MapServiceDraw.banner(p.name, "Sponsor: " + p.category, landscape ? 208 : 176, 60);
        }
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            // brand logos (<brandUrl>/<device>/Brand_portrait.png, ..._landscape.png), which the
            // opening screen puts at its bottom with the sponsor image stacked above, and provider
            // logos
            String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
            if (name.startsWith("Brand_")) {
                boolean portrait = name.indexOf("portrait") >= 0;
                return MapServiceDraw.banner("StandIn Maps", "Madrid map service", portrait ? 176 : 208, portrait ? 100 : 80);
            }
            return MapServiceDraw.banner(name.replace('_', ' '), "", 64, 32);
        }
        if (path.startsWith("/download") || path.startsWith("/newuser")) {
            String what = path.startsWith("/download") ? "There is no other version of the map program to download here."
                    : "Any user name and password is accepted by this service: enter them on the login screen.";
            return ("<html><body><p>" + what + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        }
        if (path.startsWith("/sounds/")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (name.endsWith(".tar")) {
                return MapServiceDraw.soundTar();
            }
            return MapServiceDraw.silence();
        }
        return null;
    }

    private MapServiceData.Place placeById(String id) {
        List<MapServiceData.Place> all = new ArrayList<MapServiceData.Place>(data.places);
        all.addAll(data.people);
        for (MapServiceData.Place p : all) {
            if (String.valueOf(p.id).equals(id)) {
                return p;
            }
        }
        return null;
    }

    // ================================================================== envelope

    static final class Reply {
        String command;
        String cookie;
        byte[] bytes;
    }

    /** '#'-separated fields of one message, with safe access past the end. */
    static final class Fields {
        final String[] f;

        Fields(String message) {
            f = message.split("#", -1);
        }

        String s(int i) {
            return i >= 0 && i < f.length ? f[i] : "";
        }

        int i(int i, int def) {
            try {
                return Integer.parseInt(s(i).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        int size() {
            return f.length;
        }
    }

    /** Builds a reply: text fields each ending with '#', '#' in text sent as "&dz;". */
    static final class Out {
        final ByteArrayOutputStream b = new ByteArrayOutputStream();

        Out f(Object o) {
            raw(String.valueOf(o).replace("#", "&dz;"));
            b.write('#');
            return this;
        }

        Out raw(String s) {
            byte[] x = s.getBytes(StandardCharsets.UTF_8);
            b.write(x, 0, x.length);
            return this;
        }

        /** "<len>#<bytes>#": the reader copies len raw bytes and skips one separator. */
        Out bin(byte[] x) {
            f(x.length);
            b.write(x, 0, x.length);
            b.write('#');
            return this;
        }

        /** Location.readStream: 4 skipped fields, then x, y, zone, hemisphere ("0" = north). */
        Out loc(int x, int y, int zone, boolean north) {
            return f(0).f(2).f("").f("").f(x).f(y).f(zone).f(north ? 0 : 1);
        }

        /** Err (NamedPoint): text, code, code2. */
        Out err(String text, int code, int code2) {
            return f(text).f(code).f(code2);
        }
    }

    Reply answer(String body) throws IOException {
        String hello = "", command = "";
        for (String part : body.split("\\$\\$")) {
            if (part.startsWith("RQMR")) {
                hello = part;
            } else if (part.startsWith("RQ") && !part.startsWith("RQAP")) {
                command = part;
            }
        }
        Fields h = new Fields(hello);
        Fields c = new Fields(command);
        String kind = c.s(0);
        String msisdn = h.s(5), user = h.s(6), password = h.s(7);
        String clientId = h.s(14);
        if (clientId.length() == 0 || clientId.equals("999")) {
            synchronized (this) {
                clientId = String.valueOf(nextClientId++);
            }
        }
        if (kind.equals("RQAT")) {
            // The sign-in service accepts any user name and password and echoes them.
            user = c.s(8);
            password = c.s(9);
        }
        Out out = new Out();
        // Login block (parseLoginResponse): status 1, msisdn, user, password, online mode 2
        // (friends and position push allowed), one skipped field, nc = 1, client id, one skipped
        // field, account item id.
        out.raw("$$RSMR#").f(1).f(msisdn).f(user).f(password).f(2).f(0).f(1).f(clientId).f(0).f(0);
        out.raw("$$RSAP#").f(1).f(2);
        out.raw("$$RSSE#").f(0).f(0).f(user.length() > 0 ? PERMISSIONS : NOT_SIGNED_IN);
        if (kind.equals("RQMA")) {
            tiles(out.raw("$$RSMA#"), command);
        } else if (kind.equals("RQRO")) {
            route(out.raw("$$RSRO#"), c);
        } else if (kind.equals("RQGO")) {
            geocode(out.raw("$$RSGO#"), c);
        } else if (kind.equals("RQII")) {
            info(out.raw("$$RSII#"), c);
        } else if (kind.equals("RQRS")) {
            resources(out.raw("$$RSRS#"), c, h);
        } else if (kind.equals("RQRP")) {
            posted(out.raw("$$RSRP#"), command.substring(Math.min(5, command.length())), user);
        } else if (kind.equals("RQAT")) {
            // parseRouteUpdate: 2 skipped fields, a non-zero flag, then the permission value.
            out.raw("$$RSAT#").f(0).f(0).f(1).f(PERMISSIONS);
        } else if (kind.equals("RQPV")) {
            // parseStatus: a skipped field, the offset, then 0 and an Err: no payment can be
            // taken here, so a subscription is never started and the account stays free.
            out.raw("$$RSPV#").f(0).f(c.i(2, 0)).f(0)
                    .err("Subscriptions cannot be bought through this service. Your account stays a free account.", 1, 0);
        } else {
            out.raw("$$RSMR#").f(1);
        }
        Reply r = new Reply();
        r.command = kind + (kind.equals("RQII") ? "/" + infoKind(c) : kind.equals("RQRO") && c.i(12, 0) == 1 ? "/walking" : "");
        r.cookie = "S" + clientId;
        r.bytes = out.b.toByteArray();
        return r;
    }

    // ================================================================== RQMA tiles

    /**
     * RQMA#<k>#{27 fields per tile}#####: per tile Prefix5 (seq, service, "", coordSys, zoomMode),
     * "1", zoomMode, coordSys, "", "", x, y, zone, hemisphere, width px, height px, scale level,
     * map type, format, bpp, "", quality, "0", last seq, "0", "0", FINE|HD.
     * RSMA: <k>#, per tile <seq>#1#<Loc centre>0#<w>#<h>#<scale>#<type>#0#0#<metres per
     * pixel>#0#0#0#0#0#<names in the tile joined by ^>#<len>#<image>#.
     */
    private void tiles(Out out, String command) throws IOException {
        Fields c = new Fields(command);
        int k = c.i(1, 0);
        out.f(k);
        for (int t = 0; t < k; t++) {
            int o = 2 + t * 27;
            int seq = c.i(o, 0);
            int coordSys = c.i(o + 3, 2);
            int x = c.i(o + 10, 0), y = c.i(o + 11, 0), zone = c.i(o + 12, 30);
            boolean north = c.s(o + 13).equals("0");
            int w = Math.max(1, Math.min(1024, c.i(o + 14, 128)));
            int h = Math.max(1, Math.min(1024, c.i(o + 15, 128)));
            int scale = c.i(o + 16, 100000);
            int type = c.i(o + 17, 0);
            boolean jpeg = c.s(o + 18).equals("0");
            double upp = unitsPerPixel(scale, type);
            List<String> names = new ArrayList<String>();
            byte[] image = MapServiceDraw.tile(data, coordSys, x, y, zone, north, w, h, upp, type, jpeg, names);
            out.f(seq).f(1).loc(x, y, zone, north).f(0);
            out.f(w).f(h).f(scale).f(type).f(0).f(0);
            out.f(Float.toString((float) upp)).f(0).f(0).f(0).f(0).f(0);
            out.f(String.join("^", names));
            out.bin(image);
        }
    }

    /**
     * Map units per pixel for a scale level and map type, as MapView.updateScale derives them
     * (type 0: scale * 1.694914 / 10000, times 8.982708287 from 1,000,000; type 1: the client's
     * aerial table; types 2 and 3: 3.0). The reply carries it so the client keeps its scale.
     */
    static double unitsPerPixel(int scale, int type) {
        if (type == 2 || type == 3) {
            return 3.0;
        }
        if (type == 1) {
            switch (scale) {
                case 50000: return 8.006;
                case 250000: return 63.364;
                case 400000: return 67.969;
                default: return 16.013;
            }
        }
        double s = scale * 1.694914;
        if (scale >= 1000000) {
            s *= 8.982708287;
        }
        return s / 10000.0;
    }

    // ================================================================== RQRO route

    /**
     * RQRO#1#Prefix5 <reqId>#0##<kind>#2#<vehicle>#<units>#3#... with the start Loc at fields 24..31
     * and the end Loc at 35..42 (each: type, cs, "", "", x, y, zone, hemisphere).
     * The route runs from the start to the end through up to three places of the data that lie
     * near the straight line, each leg drawn as an L (east-west, then north-south), so it has
     * real turns; a turn instruction is made at every corner.
     */
    private void route(Out out, Fields c) {
        int reqId = c.i(7, 0);
        int zone = c.i(30, 30);
        boolean north = c.s(31).equals("0");
        double[] a = new double[] {c.i(28, 0), c.i(29, 0)};
        double[] b = new double[] {c.i(39, 0), c.i(40, 0)};
        double[] bLL = MapServiceData.toLatLon(b[0], b[1], c.i(41, zone), c.s(42).equals("0"));
        b = MapServiceData.toUtm(bLL[0], bLL[1], zone);

        // via places near the line a-b, in order along it
        final double dx = b[0] - a[0], dy = b[1] - a[1];
        double len2 = dx * dx + dy * dy;
        List<double[]> via = new ArrayList<double[]>();
        List<MapServiceData.Place> viaPlaces = new ArrayList<MapServiceData.Place>();
        if (len2 > 1) {
            List<Object[]> cand = new ArrayList<Object[]>();
            for (MapServiceData.Place p : data.places) {
                if (MapServiceData.isCamera(p)) {
                    continue;
                }
                double[] u = MapServiceData.toUtm(p.lat, p.lon, zone);
                double tpos = ((u[0] - a[0]) * dx + (u[1] - a[1]) * dy) / len2;
                double off = Math.abs((u[0] - a[0]) * dy - (u[1] - a[1]) * dx) / Math.sqrt(len2);
                if (tpos > 0.1 && tpos < 0.9 && off < Math.sqrt(len2) * 0.15) {
                    cand.add(new Object[] {tpos, p, u});
                }
            }
            Collections.sort(cand, new Comparator<Object[]>() {
                public int compare(Object[] p, Object[] q) {
                    return Double.compare((Double) p[0], (Double) q[0]);
                }
            });
            double last = 0;
            for (Object[] o : cand) {
                if (via.size() < 3 && (Double) o[0] - last > 0.2) {
                    via.add((double[]) o[2]);
                    viaPlaces.add((MapServiceData.Place) o[1]);
                    last = (Double) o[0];
                }
            }
        }
        // corner points: a, then for each target an L corner and the target; the stops are the
        // corners of a and of each target
        List<double[]> corners = new ArrayList<double[]>();
        List<String> streets = new ArrayList<String>();
        List<Integer> stops = new ArrayList<Integer>();
        stops.add(0);
        corners.add(a);
        List<double[]> targets = new ArrayList<double[]>(via);
        targets.add(b);
        double[] cur = a;
        for (int i = 0; i < targets.size(); i++) {
            double[] to = targets.get(i);
            double[] corner = new double[] {to[0], cur[1]};
            if (Math.abs(to[0] - cur[0]) > 1 && Math.abs(to[1] - cur[1]) > 1) {
                streets.add(nearestStreet(cur, corner, zone));
                corners.add(corner);
                cur = corner;
            }
            streets.add(i < viaPlaces.size() ? streetName(viaPlaces.get(i).street) : nearestStreet(cur, to, zone));
            stops.add(corners.size());
            corners.add(to);
            cur = to;
        }
        // polyline: every corner, with points every 100 m between
        List<int[]> poly = new ArrayList<int[]>();
        List<Integer> cornerIdx = new ArrayList<Integer>();
        for (int i = 0; i < corners.size(); i++) {
            double[] p = corners.get(i);
            if (i > 0) {
                double[] q = corners.get(i - 1);
                double d = Math.hypot(p[0] - q[0], p[1] - q[1]);
                int steps = (int) (d / 100);
                for (int s = 1; s < steps; s++) {
                    poly.add(new int[] {(int) Math.round(q[0] + (p[0] - q[0]) * s / steps), (int) Math.round(q[1] + (p[1] - q[1]) * s / steps)});
                }
            }
            cornerIdx.add(poly.size());
            poly.add(new int[] {(int) Math.round(p[0]), (int) Math.round(p[1])});
        }
        // route points (Payload2) for a route list (field 18 = 1): the stops (start, the via
        // places, the end), each but the end followed by the legs that lead on from it
        int nPts = c.s(18).equals("0") ? 0 : stops.size() + corners.size() - 1;
        double total = 0;
        for (int i = 1; i < corners.size(); i++) {
            total += Math.hypot(corners.get(i)[0] - corners.get(i - 1)[0], corners.get(i)[1] - corners.get(i - 1)[1]);
        }
        // vehicle type 1 (field 12) is what the client sends for a walking route: 5 km/h, else 40
        double speed = (c.i(12, 0) == 1 ? 5 : 40) / 3.6;

        out.f(1);
        out.f(reqId).f(0).f(1);
        // 13 skipped fields: total length (m), total time (s), then empty fields
        out.f((int) total).f((int) (total / speed));
        for (int i = 0; i < 11; i++) {
            out.f("");
        }
        // nc = 1: the route length in km and travel time in seconds (RouteList.add, shown by
        // RouteResultScreen), a skipped field, the total of route points (the client pages the
        // route list 113 and the map's stops with it) and of legs (a navigation request gets no
        // points), an int and a skipped field
        out.f(1).f(String.valueOf(Math.round(total / 100) / 10.0)).f((int) (total / speed)).f(0).f(nPts).f(corners.size() - 1).f(0).f(0);
        out.f(0).f(0);
        pointBlock(out, poly, zone, north);

        // route points (Payload2): the stops and their legs; only for a route list (field 18 = 1).
        // A navigation request (0) gets none: the client then takes the reply as the route to
        // drive (event 20) rather than a list to show (event 4).
        out.f(nPts);
        for (int s = 0; nPts > 0 && s < stops.size(); s++) {
            String name;
            double[] p = corners.get(stops.get(s));
            if (s == 0) {
                name = "Start";
            } else if (s == stops.size() - 1) {
                name = "Destination";
            } else {
                MapServiceData.Place vp = viaPlaces.get(s - 1);
                name = vp.name + ", " + streetName(vp.street);
            }
            out.f(name).f(cornerIdx.get(stops.get(s))).f(0).f(0).f(0).f(0).f(0);
            out.f(1).loc((int) Math.round(p[0]), (int) Math.round(p[1]), zone, north);
            // description: "1" = a step of its own (RouteResultScreen shows it; "0" rows are
            // the hidden members of the step above, listed while it is expanded)
            out.f(0).f(1).f(0).f(0).f(0).f(s == 0 ? 0 : s == stops.size() - 1 ? 100 : 12).f(0).f(0).f(0);
            for (int i = stops.get(s); s < stops.size() - 1 && i < stops.get(s + 1); i++) {
                double[] q = corners.get(i);
                out.f(streets.get(i)).f(cornerIdx.get(i)).f(0).f(0).f(0).f(0).f(0);
                out.f(1).loc((int) Math.round(q[0]), (int) Math.round(q[1]), zone, north);
                out.f(0).f(0).f(0).f(0).f(0).f(turnCode(corners, i)).f(0).f(0).f(0);
            }
        }

        // instructions (RoadSegment): one per leg, at the corner it starts from; the client
        // makes the arrival after the last leg itself (RouteTracker)
        int nIns = corners.size() - 1;
        out.f(nIns);
        for (int i = 0; i < nIns; i++) {
            double[] p = corners.get(i);
            int code;
            double legLen;
            String street;
            double[] n = corners.get(i + 1);
            legLen = Math.hypot(n[0] - p[0], n[1] - p[1]);
            street = streets.get(i);
            code = turnCode(corners, i);
            out.f(0).f(cornerIdx.get(i)).f(0).f(0).f(0).f((int) (legLen / speed));
            out.f(1).f(0).f("Madrid").f(0).f(0).f(0).f("").f("").f(street).f(0).f(0);
            out.f(1).loc((int) Math.round(p[0]), (int) Math.round(p[1]), zone, north);
            out.f(0).f(0);
            out.f(0).f(0).f(0).f((int) legLen).f(code).f(0).f(50).f(1);
        }
    }

    /** The turn at corner i onto the leg that starts there: 12 straight on (and at the start), 13 right, 14 left. */
    private static int turnCode(List<double[]> corners, int i) {
        if (i == 0) {
            return 12;
        }
        double[] q = corners.get(i - 1), p = corners.get(i), n = corners.get(i + 1);
        double cross = (p[0] - q[0]) * (n[1] - p[1]) - (p[1] - q[1]) * (n[0] - p[0]);
        // a positive cross product turns left (counter-clockwise)
        return cross > 0 ? 14 : cross < 0 ? 13 : 12;
    }

    /** The street of the data place nearest the middle of a leg: the name the leg is given. */
    private String nearestStreet(double[] p, double[] q, int zone) {
        double mx = (p[0] + q[0]) / 2, my = (p[1] + q[1]) / 2;
        String best = "";
        double bestD = Double.MAX_VALUE;
        for (MapServiceData.Place pl : data.places) {
            double[] u = MapServiceData.toUtm(pl.lat, pl.lon, zone);
            double d = Math.hypot(u[0] - mx, u[1] - my);
            if (d < bestD) {
                bestD = d;
                best = streetName(pl.street);
            }
        }
        return best;
    }

    private static String streetName(String street) {
        return street.replaceAll("\\s+(\\d+|s/n)$", "");
    }

    /**
     * PointBlock.readPoints: <total>#0#0#<groups>#, per group <zone>#<hemi 0 = north>#0#<boxes>#,
     * per box <xBase>#<yBase>#<n>#, 3n bytes (v = dx<<1 | dy<<13, little-endian), a pad byte when
     * n is odd, '#'; one more byte after the last group.
     */
    static void pointBlock(Out out, List<int[]> poly, int zone, boolean north) {
        out.f(poly.size());
        if (poly.isEmpty()) {
            return;
        }
        out.f(0).f(0).f(1);
        List<List<int[]>> boxes = new ArrayList<List<int[]>>();
        List<int[]> box = null;
        int bx = 0, by = 0;
        for (int[] p : poly) {
            if (box == null || p[0] - bx * 1000 < 0 || p[0] - bx * 1000 > 1023 || p[1] - by * 1000 < 0 || p[1] - by * 1000 > 1023) {
                box = new ArrayList<int[]>();
                boxes.add(box);
                bx = p[0] / 1000;
                by = p[1] / 1000;
                box.add(new int[] {bx, by});
            }
            box.add(p);
        }
        out.f(zone).f(north ? 0 : 1).f(0).f(boxes.size());
        for (List<int[]> bb : boxes) {
            int[] base = bb.get(0);
            int n = bb.size() - 1;
            out.f(base[0]).f(base[1]).f(n);
            for (int i = 1; i <= n; i++) {
                int v = ((bb.get(i)[0] - base[0] * 1000) << 1) | ((bb.get(i)[1] - base[1] * 1000) << 13);
                out.b.write(v & 0xff);
                out.b.write((v >> 8) & 0xff);
                out.b.write((v >> 16) & 0xff);
            }
            if (n % 2 == 1) {
                out.b.write(0);
            }
            out.b.write('#');
        }
        out.b.write('#');
    }

    // ================================================================== RQGO geocoding

    /**
     * RQGO#1#Prefix5 0#<reqId>#0#<from>#<to>###2#<Place f0..f9>#0#, in the address search's
     * layout (SearchAddressScreen.buildSearchAddress, PlaceRecord/TemplateFormatter slots):
     * f2..f4 the place levels with the city in f4 (a region's COUNTRIES entry arrives in f3 or
     * f4), f5 street (f6 prefix, f7 suffix), f8 house number, f9 postcode. The answer is one
     * address per known house of that street (the places' street addresses), those with the
     * asked number first; the city itself as the best match when the street is not known.
     * RSGO: 0#<reqId>#0#1#0#0#<total>#<hasBest>#[Place]0#<n>#<Place with Loc>x n.
     */
    private void geocode(Out out, Fields c) {
        int reqId = c.i(8, 0);
        int from = Math.max(0, c.i(10, 0));
        int to = c.i(11, from + 9);
        String city = c.s(19).trim().length() > 0 ? c.s(19) : c.s(18);
        String street = (c.s(21) + " " + c.s(20) + " " + c.s(22)).trim();
        String number = c.s(23).trim();
        if (street.length() == 0) {
            // a place name instead of a street
            street = c.s(17).trim();
        }
        // one address per house (street and number), the asked house number first
        Map<String, MapServiceData.Place> houses = new LinkedHashMap<String, MapServiceData.Place>();
        for (MapServiceData.Place p : matchAddress(street, city)) {
            if (!houses.containsKey(p.street.toLowerCase())) {
                houses.put(p.street.toLowerCase(), p);
            }
        }
        List<MapServiceData.Place> hits = new ArrayList<MapServiceData.Place>();
        for (MapServiceData.Place p : houses.values()) {
            hits.add(number.length() > 0 && splitNumber(p.street)[1].equalsIgnoreCase(number) ? 0 : hits.size(), p);
        }
        out.f(0).f(reqId).f(0).f(1).f(0).f(0);
        if (hits.isEmpty()) {
            boolean cityKnown = city.length() == 0 || MapServiceData.matches(city, "Madrid");
            out.f(0).f(cityKnown ? 1 : 0);
            if (cityKnown) {
                double[] u = MapServiceData.toUtm(data.centreLat, data.centreLon, 30);
                address(out, "Madrid", "", "", (int) u[0], (int) u[1]);
            }
            out.f(0).f(0);
            return;
        }
        List<MapServiceData.Place> page = page(hits, from, to);
        out.f(hits.size()).f(0).f(0).f(page.size());
        for (MapServiceData.Place p : page) {
            String[] house = splitNumber(p.street);
            double[] u = MapServiceData.toUtm(p.lat, p.lon, 30);
            address(out, p.city, house[0], house[1], (int) u[0], (int) u[1]);
        }
    }

    /** "Gran Via 53" -> {"Gran Via", "53"}; no trailing number -> {street, ""}. */
    private static String[] splitNumber(String street) {
        int sp = street.lastIndexOf(' ');
        String last = sp < 0 ? "" : street.substring(sp + 1);
        if (last.length() > 0 && (Character.isDigit(last.charAt(0)) || last.equals("s/n"))) {
            return new String[] {street.substring(0, sp), last};
        }
        return new String[] {street, ""};
    }

    /** An address Place: f4 city, f5 street, f8 house number, with its Loc. */
    private void address(Out out, String city, String street, String number, int x, int y) {
        out.f("Spain").f("ES").f("").f("").f(city).f(street).f("").f("").f(number).f("");
        out.f(1).loc(x, y, 30, true);
    }

    private List<MapServiceData.Place> matchAddress(String q, String city) {
        List<MapServiceData.Place> hits = new ArrayList<MapServiceData.Place>();
        for (MapServiceData.Place p : data.places) {
            if (!MapServiceData.isCamera(p) && q.length() > 0 && MapServiceData.matches(q, p.street, p.name)
                    && MapServiceData.matches(city, p.city)) {
                hits.add(p);
            }
        }
        return hits;
    }

    private static <T> List<T> page(List<T> all, int from, int to) {
        List<T> page = new ArrayList<T>();
        for (int i = from; i <= to && i < all.size(); i++) {
            page.add(all.get(i));
        }
        return page;
    }

    // ================================================================== RQII information queries

    /**
     * What an RQII asks for, read from its shape (the client's commandCode is not sent):
     * "categories" (buildTextRequest: -1#-1#0#0#), "details" (buildSearchRequest, #12## tail),
     * "friends" (cmd 84), "forecast" (MOS), "observation" (SYNOP), "ads" (Mode=Ads),
     * "sponsorship" (Mode=Sponsorship), "cameras" (category 7250 around a point), else "search".
     */
    static String infoKind(Fields c) {
        if (c.s(9).equals("-1") && c.s(10).equals("-1")) {
            return "categories";
        }
        Query q = Query.parse(c);
        return q.kind;
    }

    /** The parts of a buildCommandRequest / buildSearchRequest message. */
    static final class Query {
        String kind = "search";
        int reqId, from, to;
        String service;
        String[] place;       // f0..f9 when a Place was sent
        int[] point;          // x, y, zone, north(1/0) when a point or a Place Loc was sent
        String f11 = "", text = "", detailId = "";
        String[] category;    // f14..f17 when sent

        static Query parse(Fields c) {
            Query q = new Query();
            q.service = c.s(3);
            q.reqId = c.i(7, 0);
            q.from = Math.max(0, c.i(9, 0));
            q.to = c.i(10, q.from + 9);
            int i = 15;
            boolean friends = c.s(15).equals("0");
            i = 16;
            if (!friends && c.s(i).equals("2")) {
                q.place = new String[10];
                for (int k = 0; k < 10; k++) {
                    q.place[k] = c.s(i + 1 + k);
                }
                i += 11;
                if (c.s(i).equals("1")) {
                    q.point = new int[] {c.i(i + 5, 0), c.i(i + 6, 0), c.i(i + 7, 30), c.s(i + 8).equals("0") ? 1 : 0};
                    i += 8;
                }
                i++;
            } else if (!friends && c.s(i).equals("1")) {
                q.f11 = c.s(i + 1);
                q.point = new int[] {c.i(i + 7, 0), c.i(i + 8, 0), c.i(i + 9, 30), c.s(i + 10).equals("0") ? 1 : 0};
                i += 11;
            }
            // "0#1#" then either the detail tail (1####<f17>#12##<f21>#2#) or the options
            if (c.s(i + 2).equals("1") && c.s(i + 3).length() == 0 && c.s(i + 7).equals("12")) {
                q.kind = "details";
                q.detailId = c.s(i + 9);
                return q;
            }
            i += 2;
            if (c.s(i).equals("1")) {
                q.category = new String[] {c.s(i + 1), c.s(i + 2), c.s(i + 3), c.s(i + 4)};
                i += 5;
            } else {
                i += 1;
            }
            q.text = c.s(i);
            if (friends) {
                q.kind = "friends";
            } else if (q.text.equals("MOS")) {
                q.kind = "forecast";
            } else if (q.text.equals("SYNOP")) {
                q.kind = "observation";
            } else if (q.text.indexOf("Mode=Ads") >= 0) {
                q.kind = "ads";
            } else if (q.text.indexOf("Mode=Sponsorship") >= 0) {
                q.kind = "sponsorship";
            } else if (q.f11.equals("7250") || q.service.equals(TRACKING_SERVICE)) {
                q.kind = "cameras";
            }
            return q;
        }

        /** Request position in WGS84 {lat, lon}, or null. */
        double[] latLon() {
            if (point == null || (point[0] == 0 && point[1] == 0)) {
                return null;
            }
            return MapServiceData.toLatLon(point[0], point[1], point[2], point[3] == 1);
        }
    }

    private void info(Out out, Fields c) throws IOException {
        if (infoKind(c).equals("categories")) {
            categories(out, c);
            return;
        }
        Query q = Query.parse(c);
        // RSII header: <x>#<a>#<b>#<ok>#, then <x>#<x>#<total>#<n>#<4 fields>
        out.f(0).f(q.reqId).f(0).f(1).f(0).f(0);
        if (q.kind.equals("forecast")) {
            forecast(out, q);
        } else if (q.kind.equals("observation")) {
            observation(out, q);
        } else if (q.kind.equals("ads")) {
            ads(out, q);
        } else if (q.kind.equals("sponsorship")) {
            sponsorship(out, q);
        } else if (q.kind.equals("cameras")) {
            cameras(out, q);
        } else if (q.kind.equals("friends")) {
            friends(out, q);
        } else if (q.kind.equals("details")) {
            details(out, q);
        } else {
            search(out, q);
        }
    }

    /** Category list (parsePoiList): <n>#, per group <f17>#<f14>#<nSub>#, per sub <f15>#1#<f16>#. */
    private void categories(Out out, Fields c) {
        out.f(0).f(c.i(7, 0)).f(0).f(1).f(0).f(0);
        Map<String, List<MapServiceData.Category>> groups = data.groups();
        out.f(groups.size());
        int g = 0;
        for (Map.Entry<String, List<MapServiceData.Category>> e : groups.entrySet()) {
            out.f(1000 * (++g)).f(e.getKey()).f(e.getValue().size());
            for (MapServiceData.Category cat : e.getValue()) {
                out.f(cat.name).f(1).f(String.valueOf(cat.id));
            }
        }
    }

    /** Places matching the query text, category and place fields, nearest first. */
    private List<MapServiceData.Place> findPlaces(Query q, boolean cameras) {
        final double[] at = q.latLon() != null ? q.latLon() : new double[] {data.centreLat, data.centreLon};
        List<MapServiceData.Place> hits = new ArrayList<MapServiceData.Place>();
        double radius = -1;
        if (cameras) {
            radius = 7250;
        } else if (q.point != null) {
            try {
                radius = Double.parseDouble(q.f11.trim());
                // a small number is taken as kilometres
                if (radius > 0 && radius < 100) {
                    radius *= 1000;
                }
            } catch (NumberFormatException e) {
                radius = -1;
            }
        }
        for (MapServiceData.Place p : PEOPLE_SERVICE.equals(q.service) ? data.people : data.places) {
            if (MapServiceData.isCamera(p) != cameras) {
                continue;
            }
            if (radius > 0 && MapServiceData.distance(at[0], at[1], p.lat, p.lon) > radius) {
                continue;
            }
            if (!cameras) {
                if (q.category != null && !categoryMatches(p, q.category)) {
                    continue;
                }
                if (!MapServiceData.matches(q.text, p.name, p.category, p.street, p.city, p.phone)) {
                    continue;
                }
                // the place's slots as the search forms fill them (TemplateFormatter): f5 street
                // (f6 prefix, f7 suffix), f4 city, or f3 the region's city entry (COUNTRIES)
                if (q.place != null && !MapServiceData.matches((q.place[6] + " " + q.place[5] + " " + q.place[7]).trim(), p.street, p.name)) {
                    continue;
                }
                if (q.place != null && !MapServiceData.matches(q.place[4].trim().length() > 0 ? q.place[4] : q.place[3], p.city)) {
                    continue;
                }
            }
            hits.add(p);
        }
        Collections.sort(hits, new Comparator<MapServiceData.Place>() {
            public int compare(MapServiceData.Place p1, MapServiceData.Place p2) {
                return Double.compare(MapServiceData.distance(at[0], at[1], p1.lat, p1.lon), MapServiceData.distance(at[0], at[1], p2.lat, p2.lon));
            }
        });
        return hits;
    }

    private static boolean categoryMatches(MapServiceData.Place p, String[] cat) {
        for (String s : cat) {
            if (s.trim().length() == 0) {
                continue;
            }
            if (s.trim().equals(String.valueOf(p.categoryId)) || s.equalsIgnoreCase(p.category)) {
                return true;
            }
        }
        // only group ids/names were given: match the group
        for (String s : cat) {
            if (s.equalsIgnoreCase(p.group)) {
                return true;
            }
        }
        return false;
    }

    /** Search results (parseTypedResponse, default parser): one item per place. */
    private void search(Out out, Query q) {
        List<MapServiceData.Place> hits = findPlaces(q, false);
        List<MapServiceData.Place> page = page(hits, q.from, q.to);
        out.f(hits.size()).f(page.size()).f(0).f(0).f(0).f(0);
        double[] at = q.latLon() != null ? q.latLon() : new double[] {data.centreLat, data.centreLon};
        for (MapServiceData.Place p : page) {
            item(out, p, at, false);
        }
    }

    /** One item: <f12>#0#<f21>#0#<Loc>1#<Place, hasLoc 0><attrs><f14>#<f15>#<f16>#<f17>#. */
    private void item(Out out, MapServiceData.Place p, double[] at, boolean details) {
        double[] u = MapServiceData.toUtm(p.lat, p.lon, 30);
        out.f(p.name).f(0).f(p.id).f(0).loc((int) u[0], (int) u[1], 30, true);
        out.f(1);
        // the nested Place in the address slots (f4 city, f5 street, f8 house number), no Loc
        String[] sn = splitNumber(p.street);
        out.f("Spain").f("ES").f("").f("").f(p.city).f(sn[0]).f("").f("").f(sn[1]).f("").f(0);
        List<String[]> attrs = new ArrayList<String[]>();
        if (p.phone.length() > 0) {
            attrs.add(new String[] {"Phone", p.phone});
        }
        if (p.extra.startsWith("www")) {
            attrs.add(new String[] {"URL", "http://" + p.extra});
        }
        attrs.add(new String[] {"ExtraDataAvailable", "1"});
        if (!details) {
            attrs.add(new String[] {"Distance", String.valueOf((int) MapServiceData.distance(at[0], at[1], p.lat, p.lon))});
        } else {
            attrs.add(new String[] {"Recommendation", p.name + " is one of the " + p.category.toLowerCase() + " of " + p.city + ", at " + p.street + "."});
            attrs.add(new String[] {"Category", p.category});
            attrs.add(new String[] {"Address", p.street + ", " + p.city});
        }
        out.f(attrs.size());
        for (String[] a : attrs) {
            out.f(a[0]).f(a[1]);
        }
        out.f(p.category).f(p.group).f("").f(p.categoryId);
    }

    /** Details of one place (commandCode 23): the item with its longer attribute list. */
    private void details(Out out, Query q) {
        MapServiceData.Place p = placeById(q.detailId.trim());
        if (p == null && q.place != null) {
            for (MapServiceData.Place x : data.places) {
                if (x.name.equalsIgnoreCase(q.place[2].trim())) {
                    p = x;
                }
            }
        }
        out.f(p == null ? 0 : 1).f(p == null ? 0 : 1).f(0).f(0).f(0).f(0);
        if (p != null) {
            item(out, p, new double[] {p.lat, p.lon}, true);
        }
    }

    /** Speed cameras (37/38): <4 fields><Loc><x>#<n>#Azimuth#<deg>#...<4 fields>, within 7.25 km. */
    private void cameras(Out out, Query q) {
        List<MapServiceData.Place> hits = findPlaces(q, true);
        List<MapServiceData.Place> page = page(hits, q.from, q.to);
        out.f(hits.size()).f(page.size()).f(0).f(0).f(0).f(0);
        for (MapServiceData.Place p : page) {
            String[] ex = (p.extra + ",0,0").split(",");
            double[] u = MapServiceData.toUtm(p.lat, p.lon, 30);
            out.f(p.name).f(0).f(p.id).f(0).loc((int) u[0], (int) u[1], 30, true).f(0);
            out.f(3).f("Azimuth").f(ex[0].trim()).f("SpeedLimit").f(ex[1].trim()).f("Street").f(p.street);
            out.f("Speed cameras").f("Traffic").f("").f(7250);
        }
    }

    /**
     * MOS forecast: five days for the request's position, from the day of the year and the
     * latitude (a smooth seasonal curve plus a day-to-day swing). Items are read "merging"
     * (name skipped, every attribute kept): Icon, DayId, DayTemperatureInCelsius,
     * NightTemperatureInCelsius.
     */
    private void forecast(Out out, Query q) {
        double[] at = q.latLon() != null ? q.latLon() : new double[] {data.centreLat, data.centreLon};
        int days = 5;
        out.f(days).f(days).f(0).f(0).f(0).f(0);
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        double[] u = MapServiceData.toUtm(at[0], at[1], MapServiceData.zoneOf(at[1]));
        for (int d = 0; d < days; d++) {
            int doy = cal.get(Calendar.DAY_OF_YEAR);
            double[] w = weather(at[0], doy, d);
            out.f("Day " + (d + 1)).f(0).f("").f(0).loc((int) u[0], (int) u[1], MapServiceData.zoneOf(at[1]), at[0] >= 0).f(0);
            out.f(4).f("Icon").f(String.format("%02d", (int) w[2])).f("DayId").f(cal.get(Calendar.DAY_OF_WEEK))
                    .f("DayTemperatureInCelsius").f((int) Math.round(w[0])).f("NightTemperatureInCelsius").f((int) Math.round(w[1]));
            out.f("").f("").f("").f("");
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }
    }

    /** {day temperature, night temperature, icon number, wind km/h, wind direction degrees}. */
    static double[] weather(double lat, int dayOfYear, int offset) {
        double season = Math.cos(2 * Math.PI * (dayOfYear - 200) / 365.0); // 1 in July
        double base = 37.4 - Math.abs(lat) * 0.4 + 11.8 * season * Math.signum(lat == 0 ? 1 : lat);
        double swing = 3 * Math.sin((dayOfYear + offset) * 1.7);
        double day = base + swing;
        double night = day - 11;
        int icon = swing > 1.5 ? 1 : swing > -1 ? 3 : 12;
        double wind = 8 + 6 * Math.abs(Math.sin((dayOfYear + offset) * 0.9));
        double dir = (dayOfYear * 37 + offset * 53) % 360;
        return new double[] {day, night, icon, wind, dir};
    }

    /** SYNOP observation (parseBranchList): 12 fields, "0", attributes, 4 fields. */
    private void observation(Out out, Query q) {
        double[] at = q.latLon() != null ? q.latLon() : new double[] {data.centreLat, data.centreLon};
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        double[] w = weather(at[0], cal.get(Calendar.DAY_OF_YEAR), 0);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        double now = w[1] + (w[0] - w[1]) * Math.max(0, Math.sin(Math.PI * (hour - 6) / 12.0));
        out.f(1).f(1).f(0).f(0).f(0).f(0);
        for (int i = 0; i < 12; i++) {
            out.f("");
        }
        out.f("0");
        out.f(4).f("Icon").f(String.format("%02d", (int) w[2])).f("WindSpeedInKpH").f((int) w[3])
                .f("WindDirection").f((int) w[4]).f("TemperatureInCelsius").f((int) Math.round(now));
        out.f("").f("").f("").f("");
    }

    /**
     * Ads (34): the places nearest the request's position, one ad each (parseAdList):
     * Ad#0#<adId>#0#<Loc target>0#<n>#<attributes>0#0#0#0#, with a drawn banner (AdMIME), the
     * place's phone and web address as extra data and its position as a branch.
     */
    private void ads(Out out, Query q) throws IOException {
        Query near = new Query();
        near.point = q.point;
        List<MapServiceData.Place> hits = findPlaces(near, false);
        int n = Math.min(5, hits.size());
        // header: total, n, max simultaneous ads, 3 fields
        out.f(n).f(n).f(3).f(0).f(0).f(0);
        for (int i = 0; i < n; i++) {
            MapServiceData.Place p = hits.get(i);
            double[] u = MapServiceData.toUtm(p.lat, p.lon, 30);
            out.f(i == n - 1 ? "Tip" : "Ad").f(0).f(p.id).f(0).loc((int) u[0], (int) u[1], 30, true).f(0);
            List<String[]> attrs = new ArrayList<String[]>();
            attrs.add(new String[] {"AdType", i == n - 1 ? "Tip" : "Ad"});
            attrs.add(new String[] {"AdditionalText", p.name + " - " + p.category});
            attrs.add(new String[] {"AdDescription", p.name + ", " + p.street + ", " + p.city + ". " + p.category + " near you."});
            attrs.add(new String[] {"MinDisplayDuration", "5"});
            attrs.add(new String[] {"MaxDisplayTimes", "10"});
            attrs.add(new String[] {"PriorAdTimeout", "30"});
            attrs.add(new String[] {"AdTimeToLive ", "3600"});
            attrs.add(new String[] {"Num_Branches", "1"});
            attrs.add(new String[] {"Branch_UTM_1", (int) u[1] + "," + (int) u[0] + ",30,1"});
            attrs.add(new String[] {"ExtraDataType_1", "phone"});
            attrs.add(new String[] {"ExtraDataValue_1", p.phone});
            if (p.extra.startsWith("www")) {
                attrs.add(new String[] {"ExtraDataType_2", "url"});
                attrs.add(new String[] {"ExtraDataValue_2", "http://" + p.extra});
            }
            if (i == 0) {
                // the nearest offer's web page (if it has none of its own), audio and video, all
                // served below; the media type goes with each file
                if (!p.extra.startsWith("www")) {
                    attrs.add(new String[] {"ExtraDataType_2", "url"});
                    attrs.add(new String[] {"ExtraDataValue_2", base() + "/media/offer_" + p.id + ".html"});
                }
                attrs.add(new String[] {"ExtraDataType_3", "audio/x-wav"});
                attrs.add(new String[] {"ExtraDataValue_3", base() + "/media/offer_" + p.id + ".wav"});
                attrs.add(new String[] {"ExtraDataType_4", "video/x-motion-jpeg"});
                attrs.add(new String[] {"ExtraDataValue_4", base() + "/media/offer_" + p.id + ".mjpg"});
            }
            out.f(attrs.size() + 1);
            for (String[] a : attrs) {
                out.f(a[0]).f(a[1]);
            }
            out.f("AdMIME").bin(MapServiceDraw.banner(p.name, p.category, 176, 40));
            out.f(0).f(0).f(0).f(0);
        }
    }

    /** Sponsorship (33, parseAdAck): one sponsor, the place nearest the position. */
    private void sponsorship(Out out, Query q) {
        Query near = new Query();
        near.point = q.point;
        List<MapServiceData.Place> hits = findPlaces(near, false);
        out.f(1).f(1).f(0).f(0).f(0).f(0);
        MapServiceData.Place p = hits.get(0);
        double[] u = MapServiceData.toUtm(p.lat, p.lon, 30);
        out.f("Sponsor").f(0).f(p.id).f(0).loc((int) u[0], (int) u[1], 30, true).f(0);
        String[][] attrs = {
            {"Sponsor_Name", p.name},
            {"Sponsor_Message", p.name + " - " + p.category + " in " + p.city},
            {"Sponsor_Phone_Number", p.phone},
            {"Sponsor_Image_URL", base() + "/img/sponsor_" + p.id + ".png"},
            {"Sponsor_Landscape_Image_URL", base() + "/img/sponsor_" + p.id + "_landscape.png"},
            {"Sponsor_Clickthrough_URL", p.extra.startsWith("www") ? "http://" + p.extra : ""},
        };
        out.f(attrs.length);
        for (String[] a : attrs) {
            out.f(a[0]).f(a[1]);
        }
        out.f(0).f(0).f(0).f(0);
    }

    /**
     * Friends (40): each friend of friends.txt on its circle at the time of the request, plus
     * the user (IsMe 1) at the position last pushed (RQRP 41), when there is one.
     */
    private void friends(Out out, Query q) {
        String me = q.text;
        int dash = me.indexOf('-');
        String user = dash > 0 ? me.substring(0, dash) : me;
        double[] mine;
        synchronized (pushedPositions) {
            mine = pushedPositions.get(user);
        }
        int n = data.friends.size() + (mine != null ? 1 : 0);
        out.f(n).f(n).f(0).f(0).f(0).f(0);
        long now = System.currentTimeMillis();
        double turn = (now % 3600000L) / 3600000.0 * 2 * Math.PI;
        for (MapServiceData.Friend f : data.friends) {
            double lat = f.lat + f.radius / 111320.0 * Math.sin(turn);
            double lon = f.lon + f.radius / (111320.0 * Math.cos(Math.toRadians(f.lat))) * Math.cos(turn);
            friend(out, f.firstName + " " + f.lastName, f.firstName, f.lastName, f.userId, false, lat, lon, now);
        }
        if (mine != null) {
            friend(out, user, user, "", user, true, mine[0], mine[1], (long) mine[2]);
        }
    }

    private void friend(Out out, String name, String first, String last, String id, boolean me, double lat, double lon, long time) {
        int zone = MapServiceData.zoneOf(lon);
        double[] u = MapServiceData.toUtm(lat, lon, zone);
        out.f(name).f(0).f(id).f(0).loc((int) u[0], (int) u[1], zone, lat >= 0).f(0);
        out.f(5).f("FirstName").f(first).f("LastName").f(last).f("UserId").f(id).f("IsMe").f(me ? 1 : 0).f("Time").f(time);
        out.f("").f("").f("").f("");
    }

    // ================================================================== RQRS resources

    /**
     * RQRS#<n>#{<id>#<name>#}: RSRS <n>#, then per entry (a separator field before each after the
     * first) <id>#1#<text># or <id>#0#No resource#117#0#. The text comes from
     * mapdata/resources/<NAME>.txt; a few are computed: the addresses (sound_url,
     * URL_For_Download, URL_FOR_NEW_USER_CREATION, REGION_SERVER_URL), DEFAULTCOORD (the data's
     * centre), BrandID_DATA (service ids), PROVIDER_CLASSIFICATION_LIST (categories.txt),
     * FRIENDS_PROVIDER_ID and the *_VERSION values (a hash of
     * the text they version), GET_VERSION (the client's own version, from the hello: up to date).
     * "${BASE}" in a text file becomes the service's own address.
     */
    private void resources(Out out, Fields c, Fields hello) throws IOException {
        int n = c.i(1, 0);
        out.f(n);
        for (int k = 0; k < n; k++) {
            String id = c.s(2 + 2 * k);
            String name = c.s(3 + 2 * k);
            if (k > 0) {
                out.f(0);
            }
            String text = resourceText(name, hello);
            if (text == null) {
                out.f(id).f(0).err("No resource", 117, 0);
            } else {
                out.f(id).f(1).f(text);
            }
        }
    }

    private String resourceText(String name, Fields hello) throws IOException {
        String u = name.toUpperCase();
        if (u.startsWith("GET_VERSION")) {
            // Screen.showSystemMessage: the newest version; the client's own version (hello
            // field 11, "<version>_<country>") means it is up to date.
            String v = hello.s(11);
            int cut = v.lastIndexOf('_');
            v = cut > 0 ? v.substring(0, cut) : v;
            return v.length() == 0 ? null : v;
        }
        if (u.startsWith("SOUND_URL")) {
            return base() + "/sounds/";
        }
        if (u.startsWith("URL_FOR_DOWNLOAD")) {
            return base() + "/download/";
        }
        if (u.startsWith("URL_FOR_NEW_USER_CREATION")) {
            return base() + "/newuser";
        }
        if (u.startsWith("REGION_SERVER_URL")) {
            return base() + "/sm_5";
        }
        if (u.startsWith("DEFAULTCOORD")) {
            double[] p = MapServiceData.toUtm(data.centreLat, data.centreLon, 30);
            // Location.parse: x^y^zone^hemisphere, "0" = north
            return (int) p[0] + "^" + (int) p[1] + "^30^0";
        }
        if (u.startsWith("FRIENDS_PROVIDER_ID")) {
            return FRIENDS_SERVICE;
        }
        if (u.startsWith("BRANDID_DATA")) {
            String t = data.resource("BrandID_DATA");
            return t == null ? null : t.replace("${ADS}", ADS_SERVICE).replace("${TRACKING}", TRACKING_SERVICE).replace("${BASE}", base()).trim();
        }
        if (u.startsWith("PROVIDER_CLASSIFICATION_LIST")) {
            // the POI categories of the data under each search kind of BrandID_DATA that names a
            // category field (the form looks the list up by that provider's name), one a line, as
            // PageSet.setProviderClasses reads it: "<provider>=<name>*<id>*<name>*<id>*..."
            StringBuilder cats = new StringBuilder();
            for (MapServiceData.Category cat : data.categories) {
                cats.append(cat.name).append('*').append(cat.id).append('*');
            }
            StringBuilder sb = new StringBuilder();
            String[] kinds = data.resource("BrandID_DATA").split("\n");
            for (int i = 1; i < kinds.length; i++) {
                if (kinds[i].indexOf("^FGpClassificat") >= 0) {
                    sb.append(sb.length() == 0 ? "" : "\n").append(kinds[i].split("\\^")[0].trim()).append('=').append(cats);
                }
            }
            return sb.toString();
        }
        String[][] versions = {
            {"DICTIONARY_VERSION", "DICTIONARY"}, {"LANGUAGES_VERSION", "SUPPORTED_LANGUAGES"},
            {"SUPPORTED_SOUNDS_VERSION", "SUPPORTED_SOUNDS"}, {"SOUND_VERSION", "SOUND_FILES_NAMES"},
            {"BRANDID_VERSION", "BrandID_DATA"},
        };
        for (String[] v : versions) {
            if (u.startsWith(v[0])) {
                String t = data.resource(v[1]);
                return t == null ? null : String.valueOf(Math.abs(t.hashCode() % 100000));
            }
        }
        String t = data.resource(name);
        if (t == null) {
            return null;
        }
        t = t.replace("${BASE}", base());
        while (t.endsWith("\n")) {
            t = t.substring(0, t.length() - 1);
        }
        return t;
    }

    // ================================================================== RQRP posted records

    /**
     * RQRP#<payload>#. E-mail verification (Email key): <id>#0#0#0#Accepted# when the address has
     * an '@', else Rejected. Own position push (Lat/Lon keys): remembered for the friends list.
     * Otherwise ad/usage reports: <n>#1#<r1>#2#<r2>..., each acknowledged <i>#1#0#0#.
     * A speed camera report (Type/Direction keys, 39) is logged and acknowledged as one report.
     */
    private void posted(Out out, String payload, String helloUser) {
        Fields p = new Fields(payload);
        Map<String, String> kv = new HashMap<String, String>();
        for (int i = 0; i + 1 < p.size(); i++) {
            kv.put(p.s(i), p.s(i + 1));
        }
        if (kv.containsKey("Email")) {
            String mail = kv.get("Email");
            out.f(1).f(0).f(0).f(0).f(mail.indexOf('@') > 0 && mail.indexOf('.') > 0 ? "Accepted" : "Rejected");
            return;
        }
        if (kv.containsKey("Type") && kv.containsKey("Direction")) {
            System.out.println("[map] speed camera report: Type " + kv.get("Type") + ", Direction " + kv.get("Direction") + ", "
                    + kv.get("Speed") + " km/h at " + kv.get("Latitude") + " " + kv.get("Longitude") + ", azimuth " + kv.get("Azimuth"));
        }
        if (kv.containsKey("Lat") && kv.containsKey("Lon")) {
            try {
                double lat = Double.parseDouble(kv.get("Lat"));
                double lon = Double.parseDouble(kv.get("Lon"));
                if (Math.abs(lat) > 90 || Math.abs(lon) > 180) {
                    lat /= 1e6;
                    lon /= 1e6;
                }
                String user = kv.containsKey("UserName") ? kv.get("UserName") : helloUser;
                synchronized (pushedPositions) {
                    pushedPositions.put(user, new double[] {lat, lon, System.currentTimeMillis()});
                }
            } catch (NumberFormatException e) {
                // not a position: acknowledged like any other record
            }
        }
        int n = Math.max(1, p.i(0, 1));
        logReports(p, n);
        out.f(n);
        for (int i = 1; i <= n; i++) {
            out.f(i).f(1).f(0).f(0);
        }
    }

    /**
     * Logs each usage report (35): <i>#<serviceId>#<client info;Mode=Ads>#<count>#, then count
     * name/value pairs (NumAdsReported, AdId_<k>, ActualDisplayTimes_<k>...).
     */
    private static void logReports(Fields p, int n) {
        int at = 1;
        for (int r = 1; r <= n && p.s(at + 2).indexOf("Mode=") >= 0; r++) {
            int count = p.i(at + 3, 0);
            StringBuilder counts = new StringBuilder();
            for (int k = 0; k < count; k++) {
                counts.append(k == 0 ? "" : ", ").append(p.s(at + 4 + 2 * k)).append('=').append(p.s(at + 5 + 2 * k));
            }
            System.out.println("[map] usage report " + p.s(at) + "/" + n + " for service " + p.s(at + 1) + ": " + counts);
            at += 4 + 2 * count;
        }
    }
}
