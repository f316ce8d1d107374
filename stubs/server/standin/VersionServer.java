package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app vendor's download host (dl.appvendor.example), which AboutActivity asks for
 * its version file over HTTPS on port 443. The JVM resolves that name to 127.0.0.1 and trusts the
 * certificate of the keystore the build makes (surefire's jdk.net.hosts.file and
 * javax.net.ssl.trustStore); this server serves that keystore's key and the version file that is
 * set last. Run alone (as root): java standin.VersionServer
 */
public class VersionServer {

    public static final String PATH = "/campus/android/project.txt";
    private static final char[] PASSWORD = "standin".toCharArray();

    private final HttpsServer https;
    private volatile String versionFile;

    private VersionServer() throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/standin.jks"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        // The default provider: Conscrypt under Robolectric, where SunJSSE's server side fails.
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext(PATH, exchange -> {
            byte[] body = this.versionFile.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /** Serves the version file of the teacher and student apps at build 1, version 1.0. */
    public static VersionServer start() throws IOException, GeneralSecurityException {
        VersionServer server = new VersionServer();
        server.setVersion(1, "1.0");
        server.https.start();
        return server;
    }

    /** Lists both apps at this build and version name, with these lines of update history. */
    public void setVersion(int build, String version, String... updateHistory) {
        List<Object> apps = new ArrayList<>();
        for (String id : new String[]{"student", "teacher"}) {
            apps.add(ApiServer.record("id", id, "build", build, "version", version, "update_history", updateHistory));
        }
        setFile(new Gson().toJson(ApiServer.record("apps", apps)));
    }

    /** The file as AboutActivity parses it: {"apps": [{"id", "build", "version", "update_history"}]}. */
    public void setFile(String versionFile) {
        this.versionFile = versionFile;
    }

    public void stop() {
        https.stop(0);
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        start();
        System.out.println("Version stand-in at https://dl.appvendor.example" + PATH);
    }
}
