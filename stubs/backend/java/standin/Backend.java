package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's backend servers (all the placeholder api hosts, the upload host and the media host).
 * One front port on 127.0.0.1 is set as the JVM's http and https proxy: CONNECT is answered 200 and piped to a
 * local TLS listener (key from the build's keytool step, system property backend.tls.keystore), anything else is
 * piped to a plain listener. Both hand every request to {@link Routes}, which route on the path alone.
 */
public final class Backend {
    private static final InetAddress LOOP = InetAddress.getLoopbackAddress();
    private static Backend instance;
    public final int port;

    /**
     * Starts the stand-in once (per Robolectric sandbox, as each loads its own copy) and points the JVM's proxy
     * properties at it on every call, so a test that calls it talks to the store it reads; each call puts the store
     * back as the seed gives it, so each test (which calls it first) starts from the same data.
     */
    public static synchronized Backend get() {
        try {
            if (instance == null) instance = new Backend();
            Store.reset();
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", LOOP.getHostAddress());
            System.setProperty(scheme + ".proxyPort", String.valueOf(instance.port));
        }
        return instance;
    }

    private Backend() throws Exception {
        ExecutorService one = Executors.newSingleThreadExecutor(r -> daemon(r, false));
        HttpServer http = HttpServer.create(new InetSocketAddress(LOOP, 0), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(LOOP, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", Backend::handle);
            s.setExecutor(one);
            s.start();
        }
        ServerSocket front = new ServerSocket(0, 50, LOOP);
        port = front.getLocalPort();
        int plain = http.getAddress().getPort(), secure = https.getAddress().getPort();
        daemon(() -> {
            try {
                while (true) {
                    Socket c = front.accept();
                    daemon(() -> tunnel(c, plain, secure), true);
                }
            } catch (IOException ignored) {
            }
        }, true);
    }

    /** Server TLS on SunJSSE, set up while Conscrypt (which Robolectric puts first) is out of the provider list. */
    private static SSLContext tls() throws Exception {
        Provider conscrypt = Security.getProvider("Conscrypt");
        int at = Arrays.asList(Security.getProviders()).indexOf(conscrypt) + 1;
        if (conscrypt != null) Security.removeProvider("Conscrypt");
        try (InputStream in = new FileInputStream(System.getProperty("backend.tls.keystore"))) {
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(kmf.getKeyManagers(), null, null);
            tls.createSSLEngine(); // runs SunJSSE's static set-up now; under Conscrypt it fails for good
            return tls;
        } finally {
            if (conscrypt != null) Security.insertProviderAt(conscrypt, at);
        }
    }

    private static void tunnel(Socket client, int plain, int secure) {
        try {
            InputStream in = client.getInputStream();
            String first = line(in);
            boolean connect = first.startsWith("CONNECT ");
            if (connect) {
                while (!line(in).isEmpty()) { }
                client.getOutputStream().write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            }
            Socket server = new Socket(LOOP, connect ? secure : plain);
            if (!connect) server.getOutputStream().write((first + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            daemon(() -> pipe(server, client), true);
            pipe(client, server);
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new EOFException();
            if (c != '\r') b.append((char) c);
        }
        return b.toString();
    }

    /** Copies one direction until it ends, then closes both sockets. */
    private static void pipe(Socket from, Socket to) {
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    private static Thread daemon(Runnable r, boolean start) {
        Thread t = new Thread(r, "standin");
        t.setDaemon(true);
        if (start) t.start();
        return t;
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request q = new Request(ex);
            Routes.Route route = Routes.TABLE.get(q.path);
            Object out = route != null ? route.answer(q) : UploadRoutes.media(q);
            if (out == null) {
                System.err.println("standin: no route for " + q.method + " " + q.host + q.path);
                out = Reply.json(404, Map.of("error", "no route " + q.path));
            }
            reply = out instanceof Reply ? (Reply) out : Reply.json(200, out);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, Map.of("error", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }
}
