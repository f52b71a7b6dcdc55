/*
 * Stand-in for the app's update server: serves the files of a folder by request path over TLS, so
 * FOLDER/d/chkandroid answers UpdateManager's check with its JSON {code, updatelist, link, name}
 * and the file that link names is the download. It is reached as the app's HTTPS proxy: each
 * CONNECT, whatever its host, is tunnelled to the server, whose certificate (made by the JDK's
 * keytool, valid two days) names the hosts given. Start it with
 *   java stubs/updateserver/UpdateServer.java PORT FOLDER HOST...
 * point the app's HTTPS proxy at 127.0.0.1:PORT and have it trust FOLDER.p12 (password changeit).
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class UpdateServer {

    /** Serves the folder; its SSLContext also trusts the server's own certificate. */
    public final HttpsServer server;
    /** The port that the app's HTTPS proxy points at. */
    public final ServerSocket proxy;

    public UpdateServer(int port, final File folder, String... hosts) throws Exception {
        File store = new File(folder.getPath() + ".p12");
        store.delete();
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-alias", "server", "-dname", "CN=" + hosts[0], "-ext", "san=dns:" + String.join(",dns:", hosts),
                "-validity", "2", "-keystore", store.getPath(), "-storepass", "changeit").inheritIO().start().waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(folder, exchange.getRequestURI().getPath());
                if (file.isFile()) {
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            }
        });
        server.start();

        proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    tunnel(proxy.accept());
                }
            } catch (IOException closed) {
                // stop() closed the proxy
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /** Reads the CONNECT request up to its blank line, answers 200, then joins the two sockets. */
    private void tunnel(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        for (int end = 0, b; end < 4 && (b = in.read()) != -1; ) {
            end = (b == '\r' || b == '\n') ? end + 1 : 0;
        }
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
        Socket target = new Socket("127.0.0.1", server.getAddress().getPort());
        pump(client, target);
        pump(target, client);
    }

    private static void pump(final Socket from, final Socket to) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
                for (int len; (len = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, len);
                }
            } catch (IOException closed) {
                // the other side closed
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() throws IOException {
        proxy.close();
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        String[] hosts = java.util.Arrays.copyOfRange(args, 2, args.length);
        new UpdateServer(Integer.parseInt(args[0]), new File(args[1]), hosts);
        System.out.println("serving " + args[1] + " over TLS through the proxy 127.0.0.1:" + args[0]);
        Thread.currentThread().join();
    }
}
