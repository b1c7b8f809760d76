/*
 * Stand-in for the file server TarMidlet downloads from (http://files.example/tar/ascii.tar): a
 * small HTTP server on 127.0.0.1 that answers every GET with a ustar archive that the system's tar
 * makes from the files it is given. The MIDlet's JVM reaches it through -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT, so the host name in the code is kept.
 *
 *   java standin.TarFileServer PORT FILE...
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class TarFileServer implements HttpHandler {

    private final byte[] archive;

    private TarFileServer(byte[] archive) {
        this.archive = archive;
    }

    /** Runs tar --format=ustar over the files, each stored under its own name. */
    public static byte[] makeArchive(String[] files) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<String>();
        cmd.add("tar");
        cmd.add("--format=ustar");
        cmd.add("-cf");
        cmd.add("-");
        for (String f : files) {
            File file = new File(f).getAbsoluteFile();
            cmd.add("-C");
            cmd.add(file.getParent());
            cmd.add(file.getName());
        }
        Process tar = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = tar.getInputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1;) {
            out.write(buf, 0, n);
        }
        if (tar.waitFor() != 0) {
            throw new IOException("tar failed: " + cmd);
        }
        return out.toByteArray();
    }

    /** Serves the archive of the files on 127.0.0.1:port until the server is stopped. */
    public static HttpServer start(int port, String[] files) throws IOException, InterruptedException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new TarFileServer(makeArchive(files)));
        server.start();
        return server;
    }

    public void handle(HttpExchange exchange) throws IOException {
        System.out.println("[files] " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        exchange.getResponseHeaders().set("Content-Type", "application/x-tar");
        exchange.sendResponseHeaders(200, archive.length);
        OutputStream body = exchange.getResponseBody();
        body.write(archive);
        body.close();
    }

    public static void main(String[] args) throws Exception {
        String[] files = new String[args.length - 1];
        System.arraycopy(args, 1, files, 0, files.length);
        start(Integer.parseInt(args[0]), files);
        System.out.println("[files] serving a tar of " + files.length + " files on 127.0.0.1:" + args[0]);
    }
}
