/*
 * Builds the form body with okhttp from the string fields and then the files, each in insertion
 * order, posts it with HttpURLConnection and returns the answer text or throws a VolleyError.
 */
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;

/**
 * Stand-in for VolleyPlus's com.android.volley.request.SimpleMultiPartRequest (not served by Maven
 * Central): a multipart/form-data request of string fields and files (encoded with okhttp, sent
 * with HttpURLConnection); the answer body is handed on as a String. A non-2xx status or an I/O
 * failure becomes a VolleyError.
 */
public class SimpleMultiPartRequest extends Request<String> {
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
        // Sent with HttpURLConnection, as Volley's HurlStack does, so the JVM's proxy and https
        // settings apply; okhttp only encodes the multipart body.
        try {
            HttpURLConnection conexao = (HttpURLConnection) new URL(getUrl()).openConnection();
            // Every request is sent as POST, because the method passed to the constructor is
            // dropped, whereas Volley's Request keeps its method and sends with it.
            conexao.setRequestMethod("POST");
            MultipartBody multipart = corpo.build();
            Buffer bytes = new Buffer();
            multipart.writeTo(bytes);
            conexao.setDoOutput(true);
            conexao.setRequestProperty("Content-Type", multipart.contentType().toString());
            conexao.setFixedLengthStreamingMode(bytes.size());
            try (OutputStream out = conexao.getOutputStream()) {
                bytes.writeTo(out);
            }
            int codigo = conexao.getResponseCode();
            InputStream in = codigo >= 400 ? conexao.getErrorStream() : conexao.getInputStream();
            String texto = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (codigo < 200 || codigo > 299) {
                throw new VolleyError("HTTP " + codigo + " " + texto);
            }
            return texto;
        } catch (IllegalArgumentException e) {
            throw new VolleyError(e.getMessage(), e);
        } catch (IOException e) {
            throw new VolleyError(e.getMessage(), e);
        }
    }
}
