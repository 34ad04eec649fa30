/*
 * Stand-in for the app's own server, which can't be had here: a small working replacement on
 * localhost:18080 (the port the app's strings name), built on the JDK's com.sun.net.httpserver and
 * compiled with the tests only. It answers
 *   /update?name=N  the latest site URL set for N, encrypted with the private key whose public half
 *                   is the app's secretkey (RSA/ECB/PKCS1Padding, base64); an empty body for a name
 *                   with none set
 *   /appinfo.json   the cloud app info JSON it was given (stubs/server/appinfo.json to begin with)
 *   /Update.apk     the package file it was given
 *   the site pages  200 for the default site "/" and for each latest URL set; anything else 404
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

public class ServerStandIn {
    public static final int PORT = 18080;
    public static final String BASE_URL = "http://localhost:" + PORT;

    private final HttpServer server;
    private final Map<String, String> latestUrls = new ConcurrentHashMap<>();
    private final Set<String> pages = ConcurrentHashMap.newKeySet();
    private volatile String appInfoJson;
    private volatile File apk;

    public ServerStandIn() throws IOException {
        appInfoJson = read("stubs/server/appinfo.json");
        pages.add("/");
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void setLatestUrl(String name, String url) {
        latestUrls.put(name, url);
        pages.add(URI.create(url).getPath());
    }

    public void setAppInfoJson(String json) {
        appInfoJson = json;
    }

    public void setApk(File file) {
        apk = file;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = new byte[0];
        int status = 200;
        try {
            if (path.equals("/update")) {
                String query = exchange.getRequestURI().getQuery();
                String url = latestUrls.get(query == null ? "" : query.replaceFirst("^name=", ""));
                body = url == null ? body : encrypt(url).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/appinfo.json")) {
                body = appInfoJson.getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/Update.apk") && apk != null) {
                body = Files.readAllBytes(apk.toPath());
            } else if (pages.contains(path)) {
                body = ("<html><body>" + path + "</body></html>").getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
            }
        } catch (GeneralSecurityException e) {
            status = 500;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String encrypt(String text) throws IOException, GeneralSecurityException {
        byte[] key = Base64.getDecoder().decode(read("stubs/server/private_key.txt").trim());
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }
}
