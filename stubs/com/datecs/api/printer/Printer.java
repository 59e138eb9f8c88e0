package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Stand-in for the Datecs printer API (com.datecs.api.printer.Printer), which no public repository
 * serves. It writes what it is asked to print to the output stream it was given, as plain text
 * bytes (ISO-8859-1) and ESC/POS-style commands chosen here:
 * reset ESC @; alignment ESC a n; text style ESC ! n (bit 0 small, 3 bold, 4 high, 5 wide,
 * 7 underline); line end LF; paper feed ESC J n (dots); raster image GS v 0; barcode GS h/w/H and
 * GS k. Tagged text: {reset} {br} {left} {center} {right} {b} {u} {w} {h} {s} and {/x} to end a
 * style; an unknown tag is printed as written.
 */
public class Printer {
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;

    private static final int ESC = 0x1B;
    private static final int GS = 0x1D;
    private static final Charset TEXTO = Charset.forName("ISO-8859-1");

    /** Told when the printer can no longer be written to. */
    public interface ConnectionListener {
        void onDisconnect();
    }

    private final OutputStream saida;
    private ConnectionListener ouvinte;
    private boolean fechado;

    private int barAlinhamento = ALIGN_LEFT;
    private int barEscala = 2;
    private int barHri = 0;
    private int barAltura = 100;
    private boolean barFonteMenor;

    public Printer(InputStream in, OutputStream out) {
        this.saida = out;
    }

    public static void setDebug(boolean on) {
    }

    public void setConnectionListener(ConnectionListener listener) {
        this.ouvinte = listener;
    }

    private void escrever(byte[] dados) throws IOException {
        if (fechado) {
            throw new IOException("Printer closed");
        }
        try {
            saida.write(dados);
        } catch (IOException e) {
            if (ouvinte != null) {
                ouvinte.onDisconnect();
            }
            throw e;
        }
    }

    private void escrever(int... bytes) throws IOException {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            b[i] = (byte) bytes[i];
        }
        escrever(b);
    }

    public void reset() throws IOException {
        escrever(ESC, '@');
    }

    public void feedPaper(int pontos) throws IOException {
        while (pontos > 0) {
            int n = Math.min(pontos, 255);
            escrever(ESC, 'J', n);
            pontos -= n;
        }
    }

    public void flush() throws IOException {
        saida.flush();
    }

    public void printText(String texto) throws IOException {
        escrever(texto.getBytes(TEXTO));
    }

    public void printTaggedText(String texto) throws IOException {
        int estilo = 0;
        int i = 0;
        while (i < texto.length()) {
            int abre = texto.indexOf('{', i);
            if (abre < 0) {
                printText(texto.substring(i));
                break;
            }
            if (abre > i) {
                printText(texto.substring(i, abre));
            }
            int fecha = texto.indexOf('}', abre);
            if (fecha < 0) {
                printText(texto.substring(abre));
                break;
            }
            String tag = texto.substring(abre + 1, fecha);
            boolean fim = tag.startsWith("/");
            String nome = fim ? tag.substring(1) : tag;
            int bit = bitDoEstilo(nome);
            if (bit != 0) {
                estilo = fim ? (estilo & ~bit) : (estilo | bit);
                escrever(ESC, '!', estilo);
            } else if (nome.equals("reset")) {
                estilo = 0;
                escrever(ESC, '!', 0);
                escrever(ESC, 'a', ALIGN_LEFT);
            } else if (nome.equals("br")) {
                escrever('\n');
            } else if (nome.equals("left")) {
                escrever(ESC, 'a', ALIGN_LEFT);
            } else if (nome.equals("center")) {
                escrever(ESC, 'a', ALIGN_CENTER);
            } else if (nome.equals("right")) {
                escrever(ESC, 'a', ALIGN_RIGHT);
            } else {
                printText(texto.substring(abre, fecha + 1));
            }
            i = fecha + 1;
        }
    }

    private static int bitDoEstilo(String nome) {
        switch (nome) {
            case "s": return 0x01;
            case "b": return 0x08;
            case "h": return 0x10;
            case "w": return 0x20;
            case "u": return 0x80;
            default: return 0;
        }
    }

    /**
     * Prints ARGB pixels as a 1-bit raster: a pixel is black when it is opaque and dark. With
     * dithering the error of each pixel is spread to its neighbours (Floyd-Steinberg).
     */
    public void printImage(int[] argb, int largura, int altura, int alinhamento, boolean pontilhar)
            throws IOException {
        int bytesPorLinha = (largura + 7) / 8;
        float[] cinza = new float[largura * altura];
        for (int p = 0; p < cinza.length; p++) {
            int c = argb[p];
            int a = (c >>> 24) & 0xFF;
            float l = 0.299f * ((c >> 16) & 0xFF) + 0.587f * ((c >> 8) & 0xFF) + 0.114f * (c & 0xFF);
            cinza[p] = 255f - (255f - l) * a / 255f;
        }
        byte[] raster = new byte[bytesPorLinha * altura];
        for (int y = 0; y < altura; y++) {
            for (int x = 0; x < largura; x++) {
                int p = y * largura + x;
                boolean preto = cinza[p] < 128f;
                if (preto) {
                    raster[y * bytesPorLinha + x / 8] |= (byte) (0x80 >> (x % 8));
                }
                if (pontilhar) {
                    float erro = cinza[p] - (preto ? 0f : 255f);
                    if (x + 1 < largura) cinza[p + 1] += erro * 7 / 16;
                    if (y + 1 < altura) {
                        if (x > 0) cinza[p + largura - 1] += erro * 3 / 16;
                        cinza[p + largura] += erro * 5 / 16;
                        if (x + 1 < largura) cinza[p + largura + 1] += erro / 16;
                    }
                }
            }
        }
        escrever(ESC, 'a', alinhamento);
        escrever(GS, 'v', '0', 0, bytesPorLinha & 0xFF, (bytesPorLinha >> 8) & 0xFF,
                altura & 0xFF, (altura >> 8) & 0xFF);
        escrever(raster);
    }

    public void setBarcode(int alinhamento, boolean fonteMenor, int escala, int hri, int altura)
            throws IOException {
        barAlinhamento = alinhamento;
        barFonteMenor = fonteMenor;
        barEscala = escala;
        barHri = hri;
        barAltura = altura;
    }

    public void printBarcode(int tipo, String dados) throws IOException {
        byte[] b = dados.getBytes(TEXTO);
        escrever(ESC, 'a', barAlinhamento);
        escrever(GS, 'h', barAltura);
        escrever(GS, 'w', barEscala);
        escrever(GS, 'H', barHri);
        escrever(GS, 'f', barFonteMenor ? 1 : 0);
        escrever(GS, 'k', tipo, b.length);
        escrever(b);
    }

    /** Ends the printer session; the streams belong to their socket and are closed with it. */
    public void close() {
        if (!fechado) {
            try {
                saida.flush();
            } catch (IOException ignored) {
            }
            fechado = true;
        }
    }
}
