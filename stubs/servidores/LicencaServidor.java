package servidores;

import java.io.IOException;

/**
 * Stand-in for the licence server (login.php and downloadimagens.php on the activation hosts).
 * It always refuses: every request is answered with an empty list, so no company is found and no
 * image is listed.
 */
public class LicencaServidor extends ServidorHttp {

    public LicencaServidor() throws IOException {
        super();
        rota("/webservices/autenticacaoapp/login.php", ex -> {
            corpo(ex);
            responder(ex, 200, "[]");
        });
        rota("/webservices/autenticacaoapp/downloadimagens.php", ex -> {
            corpo(ex);
            responder(ex, 200, "[]");
        });
    }
}
