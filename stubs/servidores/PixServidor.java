package servidores;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the company's Pix web service (pix/&lt;EmpresaId&gt;/pix.php and consultapix.php, the
 * billing proxy in front of the payment provider). pix.php creates a charge for the txid, valor,
 * nome, cpf and descricao it is sent and answers its access token, a plain text payload of its
 * txid and valor (the app draws the QR from it), a short text for the QR image and its location;
 * consultapix.php answers the charge's status. A charge stays unpaid ("ATIVA"): only test code
 * marks it paid ({@link #pagar}), and then it answers "CONCLUIDA".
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
        c.payload = txid + " " + valor;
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
            resposta.put("imagemQrcode", "qrcode");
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
