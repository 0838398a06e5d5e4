/*
 * Stand-in for the app's sign-up server (a sign-in service, not rebuilt here). It answers
 * POST /api/ftpregistor.php over HTTPS on 127.0.0.1:8080 and keeps the registered ids and devices
 * in memory: an id already registered gets r_code "0", a device already registered "1", else both
 * are registered and it answers "2". Its certificate, for signup.example, is self-signed and made
 * by the JDK's keytool at start; sslContext() trusts it too.
 * Start: java stubs/java/signup/SignUpServer.java
 */
package signup;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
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
import javax.net.ssl.TrustManagerFactory;

public class SignUpServer {

    private final Set<String> ids = new HashSet<>();
    private final Set<String> devices = new HashSet<>();
    private HttpsServer server;
    private SSLContext ssl;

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

    /** TLS with the stand-in's own key and certificate, made once; its trust takes that certificate. */
    public SSLContext sslContext() throws IOException {
        if (ssl != null) return ssl;
        char[] pass = "signup".toCharArray();
        File store = new File(System.getProperty("java.io.tmpdir"), "signup-" + System.nanoTime() + ".p12");
        try {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "signup", "-keyalg", "RSA", "-storetype", "PKCS12", "-keystore", store.getPath(),
                    "-storepass", new String(pass), "-dname", "CN=signup.example", "-ext", "SAN=dns:signup.example",
                    "-validity", "2").inheritIO().start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, pass);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, pass);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(keys);
            ssl = SSLContext.getInstance("TLS");
            ssl.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            return ssl;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        } finally {
            store.delete();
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
