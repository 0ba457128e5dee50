package standin;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the SDK's backend servers (fusion, account, log), for running and testing on this
 * machine; not the real servers.
 * <p>
 * Sends the SDK's http and https requests for its own hosts to the stand-in named by the system
 * property {@value #PROPERTY} (host:port), as http://host:port/original-host/path?query. The
 * property is read on every request; other hosts, or no property, go out unchanged.
 */
public class Route {
    public static final String PROPERTY = "standin.backend";

    /**
     * The SDK's own hosts: PolymerUrls, Constants and the config JSON URLs.
     */
    public static final Set<String> HOSTS = new HashSet<>(Arrays.asList(
            "rh-api.gamesdk.example", "account.gamesdk.example", "pf-api.gamesdk.example",
            "pf-pay.gamesdk.example", "pf-log.gamesdk.example",
            "api.vendor-one.example", "api.vendor-test.example",
            "log.vendor-one.example", "log.vendor-test.example",
            "apk.vendor-one.example", "sdk-config.example", "sdk.example", "update.example"));

    private static boolean installed;

    /**
     * Installs the URL handler factory once per JVM. A factory can be set only once: when one is
     * already set (for example by this class in another class loader) that one stays, and it too
     * reads the property on every request.
     */
    public static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        try {
            // URLs made before the factory keep the JDK's own handlers; new URLs made with them as
            // context inherit those handlers.
            final URL http = new URL("http://127.0.0.1/");
            final URL https = new URL("https://127.0.0.1/");
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    if ("http".equals(protocol)) {
                        return new Handler(http, http);
                    } else if ("https".equals(protocol)) {
                        return new Handler(https, http);
                    }
                    return null;
                }
            });
        } catch (IOException | Error e) {
            System.out.println("[backend] URL handler factory already set: " + e);
        }
    }

    private static class Handler extends URLStreamHandler {
        private final URL own;
        private final URL http;

        Handler(URL own, URL http) {
            this.own = own;
            this.http = http;
        }

        @Override
        protected int getDefaultPort() {
            return own.getDefaultPort();
        }

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            return target(u).openConnection();
        }

        @Override
        protected URLConnection openConnection(URL u, Proxy p) throws IOException {
            return target(u).openConnection(p);
        }

        private URL target(URL u) throws IOException {
            String backend = System.getProperty(PROPERTY);
            if (backend != null && backend.length() > 0 && HOSTS.contains(u.getHost())) {
                return new URL(http, "http://" + backend + "/" + u.getHost() + u.getFile());
            }
            return new URL(own, u.toExternalForm());
        }
    }
}
