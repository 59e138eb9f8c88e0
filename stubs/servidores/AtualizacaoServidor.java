package servidores;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the update server at pref IpServidorAtualizacao: GET
 * /apps/Cobranca/app-release.apk answers the bytes of the file given to it (404 when that file is
 * missing).
 */
public class AtualizacaoServidor extends ServidorHttp {

    public AtualizacaoServidor(File apk) throws IOException {
        super();
        rota("/apps/Cobranca/app-release.apk", ex -> {
            corpo(ex);
            if (!apk.isFile()) {
                responder(ex, 404, new byte[0], "text/plain");
                return;
            }
            responder(ex, 200, Files.readAllBytes(apk.toPath()), "application/vnd.android.package-archive");
        });
    }
}
