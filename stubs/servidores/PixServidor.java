package servidores;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * Stand-in for the company's Pix web service (pix/&lt;EmpresaId&gt;/pix.php and consultapix.php, the
 * billing proxy in front of the payment provider). pix.php creates a charge for the txid, valor,
 * nome, cpf and descricao it is sent and answers its access token, its BR Code (EMV) payload, that
 * payload as a QR image and its location; consultapix.php answers the charge's status. A charge
 * stays unpaid ("ATIVA"): only test code marks it paid ({@link #pagar}), and then it answers
 * "CONCLUIDA".
 */
public class PixServidor extends ServidorHttp {

    /** One charge as the service keeps it. */
    public static class Cobranca {
        public String empresa, txid, nome, cpf, valor, descricao, accessToken, location, payload;
        public volatile boolean paga;
    }

    private final Map<String, Cobranca> cobrancas = new LinkedHashMap<>();

    public PixServidor() throws IOException {
        super();
        rota("/pix/", ex -> {
            String caminho = ex.getRequestURI().getPath();
            String[] partes = caminho.split("/");
            // /pix/<EmpresaId>/<script>; an empty EmpresaId gives /pix//<script>
            String script = partes[partes.length - 1];
            String empresa = partes.length >= 4 ? partes[2] : "";
            Map<String, String> campos = campos(ex);
            if (script.equals("pix.php")) {
                criar(ex, empresa, campos);
            } else if (script.equals("consultapix.php")) {
                consultar(ex, campos);
            } else {
                responder(ex, 404, "{\"erro\":\"servico nao encontrado\"}");
            }
        });
    }

    private void criar(HttpExchange ex, String empresa, Map<String, String> campos) throws IOException {
        String txid = campos.get("txid");
        String valor = campos.get("valor");
        if (txid == null || txid.isEmpty() || valor == null || !valor.matches("\\d+\\.\\d{2}")) {
            responder(ex, 400, "{\"erro\":\"txid e valor (0.00) sao obrigatorios\"}");
            return;
        }
        Cobranca c = new Cobranca();
        c.empresa = empresa;
        c.txid = txid;
        c.nome = campos.get("nome");
        c.cpf = campos.get("cpf");
        c.valor = valor;
        c.descricao = campos.get("descricao");
        c.accessToken = UUID.randomUUID().toString().replace("-", "");
        String host = ex.getRequestHeaders().getFirst("Host");
        c.location = (host == null ? "127.0.0.1:" + porta() : host) + "/pix/v2/loc/" + (cobrancas.size() + 1);
        c.payload = brCode(c);
        synchronized (cobrancas) {
            cobrancas.put(txid, c);
        }
        JSONObject resposta = new JSONObject();
        try {
            resposta.put("txid", txid);
            resposta.put("access_token", c.accessToken);
            resposta.put("location", c.location);
            resposta.put("qrcode", c.payload);
            resposta.put("pixCopiaECola", c.payload);
            resposta.put("imagemQrcode", "data:image/png;base64," + imagem(c.payload));
        } catch (Exception e) {
            responder(ex, 500, "{\"erro\":\"" + e.getMessage() + "\"}");
            return;
        }
        responder(ex, 200, resposta.toString());
    }

    private void consultar(HttpExchange ex, Map<String, String> campos) throws IOException {
        Cobranca c;
        synchronized (cobrancas) {
            c = cobrancas.get(campos.get("txid"));
        }
        if (c == null) {
            responder(ex, 404, "{\"erro\":\"cobranca nao encontrada\"}");
            return;
        }
        if (!c.accessToken.equals(campos.get("access_token"))) {
            responder(ex, 401, "{\"erro\":\"token invalido\"}");
            return;
        }
        responder(ex, 200, "{\"txid\":\"" + c.txid + "\",\"status\":\"" + (c.paga ? "CONCLUIDA" : "ATIVA") + "\"}");
    }

    /** Test code only: the payer paid this charge. */
    public void pagar(String txid) {
        synchronized (cobrancas) {
            Cobranca c = cobrancas.get(txid);
            if (c == null) {
                throw new IllegalArgumentException("cobranca inexistente: " + txid);
            }
            c.paga = true;
        }
    }

    public Cobranca ultimaCobranca() {
        synchronized (cobrancas) {
            Cobranca ultima = null;
            for (Cobranca c : cobrancas.values()) {
                ultima = c;
            }
            return ultima;
        }
    }

    /** The dynamic BR Code (EMV QR, Banco Central's Pix layout) for the charge, with its CRC16. */
    static String brCode(Cobranca c) {
        String conta = campo("00", "br.gov.bcb.pix") + campo("25", c.location);
        String nome = c.nome == null || c.nome.isEmpty() ? "N" : c.nome;
        StringBuilder sb = new StringBuilder();
        sb.append(campo("00", "01"));
        sb.append(campo("01", "12"));
        sb.append(campo("26", conta));
        sb.append(campo("52", "0000"));
        sb.append(campo("53", "986"));
        sb.append(campo("54", c.valor));
        sb.append(campo("58", "BR"));
        sb.append(campo("59", nome.length() > 25 ? nome.substring(0, 25) : nome));
        sb.append(campo("60", "CIDADE"));
        sb.append(campo("62", campo("05", "***")));
        sb.append("6304");
        return sb + String.format("%04X", crc16(sb.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private static String campo(String id, String valor) {
        return id + String.format("%02d", valor.length()) + valor;
    }

    /** CRC-16/CCITT-FALSE (polynomial 0x1021, start 0xFFFF), as the BR Code asks. */
    private static int crc16(byte[] dados) {
        int crc = 0xFFFF;
        for (byte b : dados) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
                crc &= 0xFFFF;
            }
        }
        return crc;
    }

    private static String imagem(String payload) throws WriterException, IOException {
        BitMatrix m = new QRCodeWriter().encode(payload, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** The fields of a multipart/form-data or url-encoded body. */
    static Map<String, String> campos(HttpExchange ex) throws IOException {
        String tipo = ex.getRequestHeaders().getFirst("Content-Type");
        if (tipo == null || !tipo.startsWith("multipart/form-data")) {
            return formulario(ex);
        }
        String limite = "--" + tipo.substring(tipo.indexOf("boundary=") + 9).replace("\"", "").trim();
        String corpo = new String(corpo(ex), StandardCharsets.UTF_8);
        Map<String, String> campos = new HashMap<>();
        for (String parte : corpo.split(java.util.regex.Pattern.quote(limite))) {
            int fimCabecalho = parte.indexOf("\r\n\r\n");
            int nome = parte.indexOf("name=\"");
            if (fimCabecalho < 0 || nome < 0 || nome > fimCabecalho) {
                continue;
            }
            String chave = parte.substring(nome + 6, parte.indexOf('"', nome + 6));
            String valor = parte.substring(fimCabecalho + 4);
            if (valor.endsWith("\r\n")) {
                valor = valor.substring(0, valor.length() - 2);
            }
            campos.put(chave, valor);
        }
        return campos;
    }
}
