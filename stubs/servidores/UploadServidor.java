package servidores;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the company server's uploads2.php: a multipart/form-data POST with a file part
 * "image" and the fields "diretorio" and "nomearquivo". The file is kept under the folder given to
 * the stand-in, at diretorio/nomearquivo, and the answer is {"message":"Imagem Recebida"}. A
 * request without the file part, or a directory that climbs out of the folder, is answered
 * {"message":"Erro ..."}.
 */
public class UploadServidor extends ServidorHttp {
    private final File pasta;

    public UploadServidor(File pasta) throws IOException {
        super();
        this.pasta = pasta;
        rota("/uploads2.php", ex -> {
            String tipo = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] corpo = corpo(ex);
            Map<String, byte[]> partes = new HashMap<>();
            Map<String, String> nomesArquivo = new HashMap<>();
            if (tipo != null && tipo.contains("boundary=")) {
                lerPartes(corpo, tipo.substring(tipo.indexOf("boundary=") + 9).replace("\"", ""), partes, nomesArquivo);
            }
            byte[] arquivo = partes.get("image");
            String diretorio = texto(partes.get("diretorio"));
            String nome = texto(partes.get("nomearquivo"));
            if (nome.isEmpty() && nomesArquivo.containsKey("image")) {
                nome = nomesArquivo.get("image");
            }
            File destino = new File(new File(pasta, diretorio), nome).getCanonicalFile();
            if (arquivo == null || nome.isEmpty()
                    || !destino.getPath().startsWith(pasta.getCanonicalPath() + File.separator)) {
                responder(ex, 200, "{\"message\":\"Erro: arquivo nao recebido\"}");
                return;
            }
            destino.getParentFile().mkdirs();
            Files.write(destino.toPath(), arquivo);
            responder(ex, 200, "{\"message\":\"Imagem Recebida\"}");
        });
    }

    /** The file kept at diretorio/nome, or null. */
    public File arquivo(String diretorio, String nome) {
        File f = new File(new File(pasta, diretorio), nome);
        return f.isFile() ? f : null;
    }

    private static String texto(byte[] b) {
        return b == null ? "" : new String(b, StandardCharsets.UTF_8);
    }

    private static void lerPartes(byte[] corpo, String fronteira, Map<String, byte[]> partes,
                                  Map<String, String> nomesArquivo) {
        byte[] marca = ("--" + fronteira).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indice(corpo, marca, 0);
        while (pos >= 0) {
            int inicio = pos + marca.length;
            if (inicio + 1 < corpo.length && corpo[inicio] == '-' && corpo[inicio + 1] == '-') {
                break;
            }
            inicio += 2; // CRLF after the boundary
            int proxima = indice(corpo, marca, inicio);
            if (proxima < 0) {
                break;
            }
            int fimCabecalho = indice(corpo, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), inicio);
            if (fimCabecalho < 0 || fimCabecalho > proxima) {
                break;
            }
            String cabecalho = new String(corpo, inicio, fimCabecalho - inicio, StandardCharsets.UTF_8);
            String nome = atributo(cabecalho, "name");
            String nomeArquivo = atributo(cabecalho, "filename");
            int dados = fimCabecalho + 4;
            int fimDados = proxima - 2; // CRLF before the next boundary
            if (nome != null && fimDados >= dados) {
                byte[] valor = new byte[fimDados - dados];
                System.arraycopy(corpo, dados, valor, 0, valor.length);
                partes.put(nome, valor);
                if (nomeArquivo != null) {
                    nomesArquivo.put(nome, nomeArquivo);
                }
            }
            pos = proxima;
        }
    }

    private static String atributo(String cabecalho, String nome) {
        String chave = " " + nome + "=\"";
        int i = cabecalho.indexOf(chave);
        if (i < 0) {
            chave = ";" + nome + "=\"";
            i = cabecalho.indexOf(chave);
        }
        if (i < 0) {
            return null;
        }
        int fim = cabecalho.indexOf('"', i + chave.length());
        return fim < 0 ? null : cabecalho.substring(i + chave.length(), fim);
    }

    private static int indice(byte[] em, byte[] procura, int de) {
        fora:
        for (int i = Math.max(de, 0); i <= em.length - procura.length; i++) {
            for (int j = 0; j < procura.length; j++) {
                if (em[i + j] != procura[j]) {
                    continue fora;
                }
            }
            return i;
        }
        return -1;
    }
}
