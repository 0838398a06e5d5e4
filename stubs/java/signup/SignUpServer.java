/*
 * Stand-in for the app's sign-up server (a sign-in service, not rebuilt here). It answers
 * POST /api/ftpregistor.php over HTTPS on 127.0.0.1:8080 and keeps the registered ids and devices
 * in memory: an id already registered gets r_code "0", a device already registered "1", else both
 * are registered and it answers "2". Its key and self-signed certificate for signup.example are in
 * stubs/signup.p12 (made once with the JDK's keytool), which the tests' JVM also takes as its trust store.
 * Start, from the project's folder: java stubs/java/signup/SignUpServer.java
 */
package signup;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SignUpServer {

    private final Set<String> ids = new HashSet<>();
    private final Set<String> devices = new HashSet<>();
    private HttpsServer server;

    public void start() throws IOException {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/api/ftpregistor.php", exchange -> {
            Map<String, String> form = parseForm(exchange.getRequestBody());
            byte[] body = ("{\"r_code\":\"" + register(form.get("user_id"), form.get("user_device")) + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** TLS with the stand-in's key and certificate from stubs/signup.p12. */
    private static SSLContext sslContext() throws IOException {
        char[] pass = "signup".toCharArray();
        try (InputStream in = new FileInputStream("stubs/signup.p12")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, pass);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keyManagers.getKeyManagers(), null, null);
            return ssl;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private synchronized String register(String id, String device) {
        if (ids.contains(id)) return "0";
        if (devices.contains(device)) return "1";
        ids.add(id);
        devices.add(device);
        return "2";
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        new SignUpServer().start();
        System.out.println("sign-up stand-in listening on https://127.0.0.1:8080");
    }
}
