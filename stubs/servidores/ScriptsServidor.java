package servidores;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Stand-in for the scripts service (scripts.php): a form POST with api_token and NomeApp, answered
 * with the JSON array of {NomeScript, Script, Automatico} kept for that app in a data file (a JSON
 * array of objects that also carry NomeApp). The file is read on every request.
 */
public class ScriptsServidor extends ServidorHttp {

    public ScriptsServidor(File dados) throws IOException {
        super();
        rota("/webservices/autenticacaoapp/scripts.php", ex -> {
            Map<String, String> campos = formulario(ex);
            String app = campos.getOrDefault("NomeApp", "");
            JSONArray resposta = new JSONArray();
            try {
                JSONArray todos = new JSONArray(new String(Files.readAllBytes(dados.toPath()), StandardCharsets.UTF_8));
                for (int i = 0; i < todos.length(); i++) {
                    JSONObject s = todos.getJSONObject(i);
                    if (app.equals(s.optString("NomeApp"))) {
                        JSONObject item = new JSONObject();
                        item.put("NomeScript", s.getString("NomeScript"));
                        item.put("Script", s.getString("Script"));
                        item.put("Automatico", s.getString("Automatico"));
                        resposta.put(item);
                    }
                }
            } catch (JSONException e) {
                responder(ex, 500, "[]");
                return;
            }
            responder(ex, 200, resposta.toString());
        });
    }
}
