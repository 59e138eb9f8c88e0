package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * Stand-in for VolleyPlus's com.android.volley.request.SimpleMultiPartRequest (not served by Maven
 * Central): a multipart/form-data request of string fields and files, sent with okhttp; the
 * answer body is handed on as a String. A non-2xx status or an I/O failure becomes a VolleyError.
 */
public class SimpleMultiPartRequest extends Request<String> {
    private static final OkHttpClient CLIENTE = new OkHttpClient();

    private final Map<String, String> campos = new LinkedHashMap<>();
    private final Map<String, String> arquivos = new LinkedHashMap<>();

    public SimpleMultiPartRequest(int method, String url, Response.Listener<String> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public void addStringParam(String name, String value) {
        campos.put(name, value);
    }

    public void addFile(String name, String filePath) {
        arquivos.put(name, filePath);
    }

    @Override
    protected String performRequest() throws VolleyError {
        MultipartBody.Builder corpo = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> c : campos.entrySet()) {
            corpo.addFormDataPart(c.getKey(), c.getValue() == null ? "" : c.getValue());
        }
        for (Map.Entry<String, String> a : arquivos.entrySet()) {
            File f = new File(a.getValue());
            if (!f.isFile()) {
                throw new VolleyError("File not found: " + a.getValue());
            }
            corpo.addFormDataPart(a.getKey(), f.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), f));
        }
        if (campos.isEmpty() && arquivos.isEmpty()) {
            corpo.addFormDataPart("", "");
        }
        String metodo;
        switch (getMethod()) {
            case Method.GET: metodo = "GET"; break;
            case Method.PUT: metodo = "PUT"; break;
            case Method.DELETE: metodo = "DELETE"; break;
            default: metodo = "POST";
        }
        okhttp3.Request pedido;
        try {
            pedido = new okhttp3.Request.Builder().url(getUrl())
                    .method(metodo, metodo.equals("GET") ? null : corpo.build()).build();
        } catch (IllegalArgumentException e) {
            throw new VolleyError(e.getMessage(), e);
        }
        try (okhttp3.Response resposta = CLIENTE.newCall(pedido).execute()) {
            String texto = resposta.body() == null ? "" : resposta.body().string();
            if (!resposta.isSuccessful()) {
                throw new VolleyError("HTTP " + resposta.code() + " " + texto);
            }
            return texto;
        } catch (IOException e) {
            throw new VolleyError(e.getMessage(), e);
        }
    }
}
