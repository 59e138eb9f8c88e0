package servidores;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in plumbing for https:// hosts that the app names: an HTTPS proxy on 127.0.0.1 that accepts
 * CONNECT, ends TLS itself with a certificate made on the spot (JDK keytool) for the given host
 * names, and passes the plain HTTP on to a ServidorHttp. comoProxy() makes it the JVM's https
 * proxy and has HttpsURLConnection trust that certificate (and only it); parar() undoes both.
 */
public class TunelHttps {
    private static final char[] SENHA = "tunel-stand-in".toCharArray();

    private final ServidorHttp destino;
    private final ServerSocket servidor;
    private final SSLContext contextoServidor;
    private final SSLContext contextoCliente;
    private SSLSocketFactory fabricaAnterior;

    public TunelHttps(ServidorHttp destino, String... hosts) throws IOException {
        this.destino = destino;
        try {
            File pasta = Files.createTempDirectory("tunel").toFile();
            File chaves = new File(pasta, "tunel.p12");
            StringBuilder san = new StringBuilder("SAN=");
            for (int i = 0; i < hosts.length; i++) {
                san.append(i == 0 ? "" : ",").append("dns:").append(hosts[i]);
            }
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "tunel", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "2", "-dname", "CN=" + hosts[0], "-ext", san.toString(),
                    "-storetype", "PKCS12", "-keystore", chaves.getPath(),
                    "-storepass", new String(SENHA), "-keypass", new String(SENHA))
                    .redirectErrorStream(true).start();
            byte[] saida = p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) {
                throw new IOException("keytool: " + new String(saida, StandardCharsets.UTF_8));
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(chaves)) {
                ks.load(in, SENHA);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, SENHA);
            contextoServidor = SSLContext.getInstance("TLS", "SunJSSE");
            contextoServidor.init(kmf.getKeyManagers(), null, null);

            KeyStore confiaveis = KeyStore.getInstance("PKCS12");
            confiaveis.load(null, null);
            confiaveis.setCertificateEntry("tunel", ks.getCertificate("tunel"));
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            tmf.init(confiaveis);
            contextoCliente = SSLContext.getInstance("TLS", "SunJSSE");
            contextoCliente.init(null, tmf.getTrustManagers(), null);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        servidor = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread aceitar = new Thread(() -> {
            while (!servidor.isClosed()) {
                try {
                    Socket cliente = servidor.accept();
                    Thread t = new Thread(() -> atender(cliente), "tunel-https");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "tunel-https-aceitar");
        aceitar.setDaemon(true);
        aceitar.start();
    }

    public int porta() {
        return servidor.getLocalPort();
    }

    /** Makes this the JVM's https proxy and has HttpsURLConnection trust its certificate. */
    public void comoProxy() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(porta()));
        fabricaAnterior = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(contextoCliente.getSocketFactory());
    }

    public void parar() {
        try {
            servidor.close();
        } catch (IOException ignored) {
        }
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        if (fabricaAnterior != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(fabricaAnterior);
        }
    }

    private void atender(Socket cliente) {
        try (Socket bruto = cliente) {
            InputStream in = bruto.getInputStream();
            ByteArrayOutputStream cabecalho = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                cabecalho.write(b);
                byte[] c = cabecalho.toByteArray();
                int n = c.length;
                if (n >= 4 && c[n - 4] == '\r' && c[n - 3] == '\n' && c[n - 2] == '\r' && c[n - 1] == '\n') {
                    break;
                }
            }
            String pedido = cabecalho.toString("ISO-8859-1");
            OutputStream out = bruto.getOutputStream();
            if (!pedido.startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            try (SSLSocket tls = (SSLSocket) contextoServidor.getSocketFactory()
                    .createSocket(bruto, "127.0.0.1", bruto.getPort(), false);
                 Socket plano = new Socket("127.0.0.1", destino.porta())) {
                tls.setUseClientMode(false);
                tls.startHandshake();
                Thread ida = new Thread(() -> copiar(tls, plano), "tunel-https-ida");
                ida.setDaemon(true);
                ida.start();
                copiar(plano, tls);
                ida.join(1000);
            }
        } catch (Exception ignored) {
        }
    }

    private static void copiar(Socket de, Socket para) {
        try {
            InputStream in = de.getInputStream();
            OutputStream out = para.getOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                out.flush();
            }
            if (!(para instanceof SSLSocket)) {
                para.shutdownOutput();
            }
        } catch (IOException ignored) {
        }
    }
}
