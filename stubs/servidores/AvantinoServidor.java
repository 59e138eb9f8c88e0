package servidores;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Avantino REST API (TipodeConexao AVANTINO; base URL in pref IpTerc), with the
 * endpoints ConexaoDeDadosAvant and Atualizar_Divida call. Its collection units, contracts,
 * dependents, bills, payment forms, card brands and acquirers come from stubs/avantino/dados.json.
 * GET /login checks the integration user and hands out a token that every other call must carry
 * in its authorization header. POST /avantino/pagarfatura/{idBoleto} records a payment on an open
 * bill (the bill becomes paid, the contract's balance drops) and answers a protocolo; it rejects
 * unknown or already paid bills, a missing amount and a payment form the API does not list.
 */
public class AvantinoServidor extends ServidorHttp {
    private final String usuario;
    private final String senha;
    private final int porPagina;
    private final JSONArray unidades;
    private final JSONArray contratos;
    private final JSONArray dependentes;
    private final JSONArray faturas;
    private final JSONArray formas;
    private final JSONArray bandeiras;
    private final JSONArray adquirentes;
    private final List<JSONObject> pagamentos = new ArrayList<>();
    private final List<JSONObject> pedidos = new ArrayList<>();
    private String token;
    private int protocolo = 2026000;

    public AvantinoServidor() throws IOException, JSONException {
        this("stubs/avantino/dados.json");
    }

    public AvantinoServidor(String arquivo) throws IOException, JSONException {
        super();
        JSONObject dados = new JSONObject(new String(Files.readAllBytes(Paths.get(arquivo)), StandardCharsets.UTF_8));
        usuario = dados.getString("usuario");
        senha = dados.getString("senha");
        porPagina = dados.getInt("dependentesPorPagina");
        unidades = dados.getJSONArray("unidadesColeta");
        contratos = dados.getJSONArray("contratos");
        dependentes = dados.getJSONArray("dependentes");
        faturas = dados.getJSONArray("faturas");
        formas = dados.getJSONArray("formasPagamento");
        bandeiras = dados.getJSONArray("bandeiras");
        adquirentes = dados.getJSONArray("adquirentes");

        rota("/login", ex -> {
            Map<String, String> q = consulta(ex);
            if (usuario.equals(q.get("nmLogin")) && senha.equals(q.get("dsSenha"))) {
                synchronized (this) {
                    token = UUID.randomUUID().toString();
                    responder(ex, 200, "{\"auth\":true,\"token\":\"" + token + "\"}");
                }
            } else {
                responder(ex, 401, "{\"auth\":false,\"message\":\"Usuário ou senha inválidos\"}");
            }
        });
        rota("/avantino/", ex -> {
            try {
                atender(ex);
            } catch (JSONException e) {
                responder(ex, 400, "{\"message\":\"JSON inválido: " + e.getMessage().replace("\"", "'") + "\"}");
            }
        });
    }

    private synchronized void atender(HttpExchange ex) throws IOException, JSONException {
        String metodo = ex.getRequestMethod();
        String[] p = ex.getRequestURI().getPath().replaceAll("/+$", "").split("/");
        // p[0] is "", p[1] is "avantino"
        if (token == null || !token.equals(ex.getRequestHeaders().getFirst("authorization"))) {
            responder(ex, 401, "{\"message\":\"Token inválido\"}");
            return;
        }
        String recurso = p.length > 2 ? p[2] : "";
        if (metodo.equals("GET") && recurso.equals("unidadecoleta") && p.length == 4) {
            responder(ex, 200, filtrar(unidades, "idUnidadeColeta", p[3]).toString());
        } else if (metodo.equals("GET") && recurso.equals("unidadecoleta") && p.length == 5 && p[4].equals("contratos")) {
            responder(ex, 200, filtrar(contratos, "idUnidadeColeta", p[3]).toString());
        } else if (metodo.equals("GET") && recurso.equals("unidadecoleta") && p.length == 5 && p[4].equals("dependentes")) {
            JSONArray daUnidade = new JSONArray();
            for (int i = 0; i < dependentes.length(); i++) {
                JSONObject c = achar(contratos, "idContrato", dependentes.getJSONObject(i).getString("idContrato"));
                if (c != null && c.getString("idUnidadeColeta").equals(p[3])) {
                    daUnidade.put(dependentes.getJSONObject(i));
                }
            }
            int pagina = Integer.parseInt(consulta(ex).getOrDefault("p", "1"));
            JSONArray parte = new JSONArray();
            for (int i = (pagina - 1) * porPagina; i >= 0 && i < daUnidade.length() && i < pagina * porPagina; i++) {
                parte.put(daUnidade.getJSONObject(i));
            }
            responder(ex, 200, parte.toString());
        } else if (metodo.equals("GET") && recurso.equals("unidadecoleta") && p.length == 5 && p[4].equals("faturasqualificado")) {
            JSONArray abertas = new JSONArray();
            for (int i = 0; i < faturas.length(); i++) {
                JSONObject f = faturas.getJSONObject(i);
                if (!f.getBoolean("flPago") && f.getString("idUnidadeColetaPrevisto").equals(p[3])) {
                    abertas.put(f);
                }
            }
            responder(ex, 200, abertas.toString());
        } else if (metodo.equals("GET") && p.length == 3 && recurso.equals("formapagamento")) {
            responder(ex, 200, formas.toString());
        } else if (metodo.equals("GET") && p.length == 3 && recurso.equals("bandeiras")) {
            responder(ex, 200, bandeiras.toString());
        } else if (metodo.equals("GET") && p.length == 3 && recurso.equals("adquirentes")) {
            responder(ex, 200, adquirentes.toString());
        } else if (metodo.equals("GET") && recurso.equals("contratos") && p.length == 4) {
            responder(ex, 200, filtrar(contratos, "idContrato", p[3]).toString());
        } else if (metodo.equals("GET") && recurso.equals("faturas") && p.length == 4) {
            boolean pagas = "TRUE".equalsIgnoreCase(consulta(ex).get("flPago"));
            JSONArray lista = new JSONArray();
            for (int i = 0; i < faturas.length(); i++) {
                JSONObject f = faturas.getJSONObject(i);
                if (f.getString("idContrato").equals(p[3]) && f.getBoolean("flPago") == pagas) {
                    lista.put(f);
                }
            }
            responder(ex, 200, lista.toString());
        } else if (metodo.equals("POST") && recurso.equals("pagarfatura") && p.length == 4) {
            pagar(ex, p[3], new JSONObject(new String(corpo(ex), StandardCharsets.UTF_8)));
        } else if (metodo.equals("POST") && p.length == 3 && recurso.equals("pedidoalteracaocontrato")) {
            JSONObject pedido = new JSONObject(new String(corpo(ex), StandardCharsets.UTF_8));
            if (achar(contratos, "idContrato", pedido.optString("idContrato")) == null) {
                responder(ex, 404, "{\"message\":\"Contrato não encontrado\"}");
                return;
            }
            pedidos.add(pedido);
            responder(ex, 200, "{\"idPedidoAlteracao\":" + pedidos.size() + "}");
        } else if (metodo.equals("PUT") && recurso.equals("contratos") && p.length == 5 && p[4].equals("coordenadas")) {
            JSONObject c = achar(contratos, "idContrato", p[3]);
            JSONObject coord = new JSONObject(new String(corpo(ex), StandardCharsets.UTF_8));
            if (c == null) {
                responder(ex, 404, "{\"message\":\"Contrato não encontrado\"}");
                return;
            }
            c.put("dsLatitude", coord.getString("lat"));
            c.put("dsLongitude", coord.getString("lng"));
            responder(ex, 200, "{\"idContrato\":" + p[3] + "}");
        } else {
            responder(ex, 404, "{\"message\":\"Rota não encontrada\"}");
        }
    }

    private void pagar(HttpExchange ex, String idBoleto, JSONObject pgto) throws IOException, JSONException {
        JSONObject fatura = achar(faturas, "idBoleto", idBoleto);
        double valor = pgto.optDouble("vrPago", 0);
        String erro = null;
        if (fatura == null) {
            erro = "Fatura " + idBoleto + " não encontrada";
        } else if (fatura.getBoolean("flPago")) {
            erro = "Fatura " + idBoleto + " já está paga";
        } else if (!(valor > 0)) {
            erro = "Valor pago inválido";
        } else if (achar(formas, "nmFormaPagamento", pgto.optString("nmFormaPagamento")) == null) {
            erro = "Forma de pagamento não cadastrada: " + pgto.optString("nmFormaPagamento");
        } else if (achar(unidades, "idUnidadeColeta", pgto.optString("idUnidadeColeta")) == null) {
            erro = "Unidade de coleta não cadastrada";
        }
        if (erro != null) {
            responder(ex, 422, new JSONObject().put("message", erro).toString());
            return;
        }
        protocolo++;
        fatura.put("flPago", true);
        fatura.put("vrPago", valor);
        JSONObject contrato = achar(contratos, "idContrato", fatura.getString("idContrato"));
        if (contrato != null) {
            contrato.put("vrTotalSaldo", Math.max(0, contrato.getDouble("vrTotalSaldo") - valor));
        }
        pgto.put("idBoleto", fatura.get("idBoleto"));
        pgto.put("protocolo", String.valueOf(protocolo));
        pagamentos.add(pgto);
        responder(ex, 200, new JSONObject().put("protocolo", String.valueOf(protocolo)).put("idBoleto", fatura.get("idBoleto")).toString());
    }

    private static JSONArray filtrar(JSONArray lista, String campo, String valor) throws JSONException {
        JSONArray achados = new JSONArray();
        for (int i = 0; i < lista.length(); i++) {
            if (lista.getJSONObject(i).getString(campo).equals(valor)) {
                achados.put(lista.getJSONObject(i));
            }
        }
        return achados;
    }

    private static JSONObject achar(JSONArray lista, String campo, String valor) throws JSONException {
        JSONArray achados = filtrar(lista, campo, valor);
        return achados.length() > 0 ? achados.getJSONObject(0) : null;
    }

    private static Map<String, String> consulta(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String bruta = ex.getRequestURI().getRawQuery();
        if (bruta != null) {
            for (String par : bruta.split("&")) {
                int i = par.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(par.substring(0, i), "UTF-8"), URLDecoder.decode(par.substring(i + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    /** The payments recorded so far, each the body the app sent plus idBoleto and protocolo. */
    public synchronized List<JSONObject> pagamentos() {
        return new ArrayList<>(pagamentos);
    }

    /** The contract change requests (phones) received so far. */
    public synchronized List<JSONObject> pedidosAlteracao() {
        return new ArrayList<>(pedidos);
    }

    /** A contract as the API holds it now (balance, coordinates). */
    public synchronized JSONObject contrato(String idContrato) throws JSONException {
        return achar(contratos, "idContrato", idContrato);
    }
}
