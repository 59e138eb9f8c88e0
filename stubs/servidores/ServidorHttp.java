package servidores;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in plumbing: a small HTTP server on 127.0.0.1 (JDK HttpServer) that the stand-ins for the
 * company's servers build on. Hosts that the app names are reached through it as the JVM's HTTP
 * proxy (http.proxyHost/http.proxyPort), since a proxied request still carries its path.
 */
public class ServidorHttp {
    protected final HttpServer server;

    public ServidorHttp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    public int porta() {
        return server.getAddress().getPort();
    }

    /** Points the JVM's HTTP proxy at this server, so the hosts the app names land here. */
    public void comoProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(porta()));
    }

    public void parar() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public void rota(String caminho, HttpHandler handler) {
        server.createContext(caminho, handler);
    }

    public static byte[] corpo(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** The form fields of a url-encoded request body. */
    public static Map<String, String> formulario(HttpExchange ex) throws IOException {
        Map<String, String> campos = new HashMap<>();
        for (String par : new String(corpo(ex), StandardCharsets.UTF_8).split("&")) {
            int i = par.indexOf('=');
            if (i > 0) {
                campos.put(URLDecoder.decode(par.substring(0, i), "UTF-8"), URLDecoder.decode(par.substring(i + 1), "UTF-8"));
            }
        }
        return campos;
    }

    public static void responder(HttpExchange ex, int status, byte[] resposta, String tipo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(status, resposta.length == 0 ? -1 : resposta.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(resposta);
        }
    }

    public static void responder(HttpExchange ex, int status, String resposta) throws IOException {
        responder(ex, status, resposta.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }
}
