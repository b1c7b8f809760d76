/*
 * Data side of the stand-in map service (standin.MapService): loads the places, categories,
 * friends and text resources shipped in stubs/standin/mapdata/, converts coordinates between
 * WGS84 degrees and UTM the way the client's UtmConverter does, and answers the look-ups the
 * service's replies are computed from. Plain Java 8 for a desktop JVM, not MIDlet code.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class MapServiceData {

    /** One place of places.txt, with its UTM position computed at load time. */
    static final class Place {
        int id;
        String name, category, street, city, phone, extra;
        double lat, lon;
        int categoryId;
        String group;
    }

    /** One category of categories.txt. */
    static final class Category {
        int id;
        String name, group;
    }

    /** One friend of friends.txt. */
    static final class Friend {
        String userId, firstName, lastName;
        double lat, lon, radius;
    }

    final File dir;
    final List<Place> places = new ArrayList<Place>();
    /** The people of people.txt, found by the People search alone. */
    final List<Place> people = new ArrayList<Place>();
    final List<Category> categories = new ArrayList<Category>();
    final List<Friend> friends = new ArrayList<Friend>();
    /** The city centre: the mean of the places' positions. */
    double centreLat, centreLon;

    MapServiceData(File dir) throws IOException {
        this.dir = dir;
        for (String[] f : rows("categories.txt", 3)) {
            Category c = new Category();
            c.id = Integer.parseInt(f[0].trim());
            c.name = f[1].trim();
            c.group = f[2].trim();
            categories.add(c);
        }
        double sumLat = 0, sumLon = 0;
        int n = 0;
        for (String[] f : rows("places.txt", 9)) {
            Place p = place(f);
            places.add(p);
            if (!isCamera(p)) {
                sumLat += p.lat;
                sumLon += p.lon;
                n++;
            }
        }
        for (String[] f : rows("people.txt", 9)) {
            people.add(place(f));
        }
        centreLat = n == 0 ? 0 : sumLat / n;
        centreLon = n == 0 ? 0 : sumLon / n;
        for (String[] f : rows("friends.txt", 6)) {
            Friend fr = new Friend();
            fr.userId = f[0].trim();
            fr.firstName = f[1].trim();
            fr.lastName = f[2].trim();
            fr.lat = Double.parseDouble(f[3].trim());
            fr.lon = Double.parseDouble(f[4].trim());
            fr.radius = Double.parseDouble(f[5].trim());
            friends.add(fr);
        }
    }

    private Place place(String[] f) {
        Place p = new Place();
        p.id = Integer.parseInt(f[0].trim());
        p.name = f[1].trim();
        p.category = f[2].trim();
        p.street = f[3].trim();
        p.city = f[4].trim();
        p.phone = f[5].trim();
        p.lat = Double.parseDouble(f[6].trim());
        p.lon = Double.parseDouble(f[7].trim());
        p.extra = f[8].trim();
        Category c = categoryByName(p.category);
        p.categoryId = c == null ? 0 : c.id;
        p.group = c == null ? "" : c.group;
        return p;
    }

    private List<String[]> rows(String file, int fields) throws IOException {
        List<String[]> out = new ArrayList<String[]>();
        for (String line : Files.readAllLines(new File(dir, file).toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            if (f.length < fields) {
                throw new IOException(file + ": expected " + fields + " fields: " + line);
            }
            out.add(f);
        }
        return out;
    }

    Category categoryByName(String name) {
        for (Category c : categories) {
            if (c.name.equalsIgnoreCase(name)) {
                return c;
            }
        }
        return null;
    }

    Category categoryById(int id) {
        for (Category c : categories) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    static boolean isCamera(Place p) {
        return p.categoryId == 7250;
    }

    /** Groups in file order, each with its categories. */
    Map<String, List<Category>> groups() {
        Map<String, List<Category>> m = new LinkedHashMap<String, List<Category>>();
        for (Category c : categories) {
            List<Category> l = m.get(c.group);
            if (l == null) {
                m.put(c.group, l = new ArrayList<Category>());
            }
            l.add(c);
        }
        return m;
    }

    /**
     * The text of a named resource (RQRS), or null when none is shipped. The name the client
     * asks for may carry suffixes ("_<brand>", "_<language>", "_<device>"): the longest
     * shipped file name that the requested name starts with, at a '_' boundary, is used.
     * Files are resources/<NAME>.txt, UTF-8, with "\r" dropped.
     */
    String resource(String name) throws IOException {
        File res = new File(dir, "resources");
        String n = name;
        while (true) {
            File f = new File(res, n + ".txt");
            if (f.isFile()) {
                String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                return text.replace("\r", "");
            }
            int cut = n.lastIndexOf('_');
            if (cut <= 0) {
                return null;
            }
            n = n.substring(0, cut);
        }
    }

    // ------------------------------------------------------------------ text matching

    static String fold(String s) {
        if (s == null) {
            return "";
        }
        String t = java.text.Normalizer.normalize(s, java.text.Normalizer.Form.NFD);
        return t.replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    /**
     * True when every word of the query occurs in one of the texts, or when the query is a phone
     * number whose digits end one of the phone-number texts' digits (or are ended by them): typed
     * with or without spaces or its country prefix.
     */
    static boolean matches(String query, String... texts) {
        String q = fold(query);
        if (q.length() == 0) {
            return true;
        }
        String phone = "[0-9+()\\s./-]*[0-9][0-9+()\\s./-]*";
        boolean queryIsPhone = q.matches(phone);
        String qd = q.replaceAll("[^0-9]", "");
        StringBuilder all = new StringBuilder();
        for (String t : texts) {
            String ft = fold(t);
            all.append(' ').append(ft);
            if (queryIsPhone && ft.matches(phone)) {
                String td = ft.replaceAll("[^0-9]", "");
                if (td.endsWith(qd) || qd.endsWith(td)) {
                    return true;
                }
            }
        }
        for (String w : q.split("[\\s,.]+")) {
            if (w.length() > 0 && all.indexOf(w) < 0) {
                return false;
            }
        }
        return true;
    }

    // ------------------------------------------------------------------ coordinates

    /** Metres between two WGS84 points (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static final double A = 6378137.0 * 0.9996;
    private static final double F = 0.003352810664747;
    private static final double E2 = 2.0 * F - F * F;

    /** UTM zone of a longitude, as the client computes it. */
    static int zoneOf(double lon) {
        return (int) ((lon + 180.0) / 6.0 + 1.0);
    }

    /**
     * WGS84 degrees to UTM {easting, northing} in the given zone (the client's UtmConverter.toUtm
     * formulas: northing gets 10,000,000 added in the southern hemisphere).
     */
    static double[] toUtm(double lat, double lon, int zone) {
        double la = Math.toRadians(lat);
        double lo = Math.toRadians(lon);
        double cm = Math.toRadians(3.0 + (zone - 1.0) * 6.0 - 180.0);
        double sin = Math.sin(la), cos = Math.cos(la);
        double n = A / Math.sqrt(1.0 - E2 * sin * sin);
        double m = A * (1.0 - E2) * ((1.0 + E2 * (0.75 + E2 * (0.703125 + E2 * 175.0 / 256.0))) * la
                - E2 * (0.75 + E2 * (0.9375 + E2 * 525.0 / 512.0)) / 2.0 * Math.sin(2.0 * la)
                + E2 * E2 * (0.234375 + E2 * 105.0 / 256.0) / 4.0 * Math.sin(4.0 * la)
                - E2 * E2 * E2 * 35.0 / 3072.0 * Math.sin(6.0 * la));
        double a = cos * (lo - cm), a2 = a * a, a4 = a2 * a2;
        double t = sin / cos, tt = t * t;
        double c = E2 * cos * cos / (1.0 - E2);
        double e = n * a * (1.0 + a2 * (1.0 - tt + c) / 6.0
                + a4 * (5.0 - 18.0 * tt + 14.0 * c + tt * tt - 58.0 * tt * c) / 120.0) + 500000.0;
        double no = m + a2 * t * n * (1.0 + a2 * (5.0 - tt + 9.0 * c + 4.0 * c * c) / 12.0
                + a4 * (61.0 - 58.0 * tt + 270.0 * c + tt * tt - 330.0 * tt * c) / 360.0) / 2.0;
        if (no < 0) {
            no += 10000000.0;
        }
        return new double[] {e, no};
    }

    /** UTM to WGS84 degrees {lat, lon}; north tells the hemisphere. */
    static double[] toLatLon(double easting, double northing, int zone, boolean north) {
        double a1 = A * (1.0 - E2);
        double c0 = 1.0 + E2 * (0.75 + E2 * (0.703125 + E2 * 175.0 / 256.0));
        double c2 = E2 * (0.75 + E2 * (0.9375 + E2 * 525.0 / 512.0)) / 2.0;
        double c4 = E2 * E2 * (0.234375 + E2 * 105.0 / 256.0) / 4.0;
        double c6 = E2 * E2 * E2 * 35.0 / 3072.0;
        double y = north ? northing : northing - 10000000.0;
        double sign = y < 0 ? -1 : 1;
        y = Math.abs(y);
        double x = easting - 500000.0;
        double mu = y / (c0 * a1);
        double phi = mu;
        for (int i = 0; i < 8; i++) {
            phi = mu + (c2 * Math.sin(2 * phi) - c4 * Math.sin(4 * phi) + c6 * Math.sin(6 * phi)) / c0;
        }
        double cos = Math.cos(phi), sin = Math.sin(phi);
        double c1 = E2 * cos * cos / (1.0 - E2);
        double tan = sin / cos, t1 = tan * tan;
        double d = x / (A / Math.sqrt(1.0 - E2 * sin * sin));
        double lat = phi - tan * (1.0 + c1) * (d * d / 2.0 - d * d * d * d * (5.0 + 3.0 * t1 + c1 - 9.0 * c1 * t1) / 24.0);
        double lon = Math.toRadians(3.0 + (zone - 1.0) * 6.0 - 180.0)
                + (d - d * d * d * (1.0 + 2.0 * t1 + c1) / 6.0 + d * d * d * d * d * (5.0 + 28.0 * t1 + 24.0 * t1 * t1) / 120.0) / cos;
        return new double[] {sign * Math.toDegrees(lat), Math.toDegrees(lon)};
    }
}
