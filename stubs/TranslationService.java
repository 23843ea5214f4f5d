// A stand-in for the web translation service (ajax.googleapis.com) that TranslationForm asks. It
// translates nothing: the reply is "[<target language>] " + q. The MIDlet reaches it as its HTTP
// proxy (http.proxyHost/http.proxyPort), so request paths may be absolute URLs.

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

public class TranslationService {
    /** Serves on loopback at port (0: a free one) on a daemon thread; returns the port. */
    static int start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // the context path is matched against the URI's path, also for an absolute URI
        server.createContext("/ajax/services/language/translate", ex -> {
            String q = "", lang = "";
            for (String p : ex.getRequestURI().getRawQuery().split("&")) {
                String v = URLDecoder.decode(p.substring(p.indexOf('=') + 1), "UTF-8");
                if (p.startsWith("q=")) {
                    q = v;
                } else if (p.startsWith("langpair=")) {
                    lang = v.substring(v.indexOf('|') + 1);
                }
            }
            String text = ("[" + lang + "] " + q).replace("\\", "\\\\").replace("\"", "\\\"");
            byte[] body = ("{\"responseData\": {\"translatedText\":\"" + text
                    + "\"}, \"responseDetails\": null, \"responseStatus\": 200}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        // started from a daemon thread, whose daemon status the server's thread inherits
        Thread t = new Thread(server::start);
        t.setDaemon(true);
        t.start();
        t.join();
        return server.getAddress().getPort();
    }

    /** Starts the service, makes it the JVM's HTTP proxy, then runs MicroEmulator with args. */
    public static void main(String[] args) throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(start(0)));
        org.microemu.app.Main.main(args);
    }
}
