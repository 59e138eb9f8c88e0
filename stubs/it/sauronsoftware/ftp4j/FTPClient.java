/*
 * Upload failures reach the listener only through failed(), and its aborted callback is never
 * called here, unlike ftp4j.
 */
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for ftp4j's it.sauronsoftware.ftp4j.FTPClient (not served by Maven Central), handed on
 * to Apache commons-net's FTPClient in passive mode. A refused command becomes an IOException
 * carrying the server's reply.
 */
public class FTPClient {
    public static final int TYPE_BINARY = 2;

    private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();

    private IOException recusa(String comando) {
        return new IOException(comando + " refused: " + ftp.getReplyString());
    }

    public String[] connect(String host, int port) throws IOException {
        ftp.connect(host, port);
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            IOException e = recusa("connect");
            ftp.disconnect();
            throw e;
        }
        ftp.enterLocalPassiveMode();
        return ftp.getReplyStrings();
    }

    public void login(String usuario, String senha) throws IOException {
        if (!ftp.login(usuario, senha)) {
            throw recusa("login");
        }
    }

    public void setType(int tipo) throws IOException {
        // The argument is ignored and binary type is always sent; ftp4j keeps the type given and
        // applies it to later transfers.
        if (!ftp.setFileType(FTP.BINARY_FILE_TYPE)) {
            throw recusa("type");
        }
    }

    public void changeDirectory(String caminho) throws IOException {
        if (!ftp.changeWorkingDirectory(caminho)) {
            throw recusa("cwd " + caminho);
        }
    }

    public String[] listNames() throws IOException {
        String[] nomes = ftp.listNames();
        if (nomes == null) {
            throw recusa("nlst");
        }
        return nomes;
    }

    public void upload(File arquivo) throws IOException {
        upload(arquivo, null);
    }

    /** Stores the local file in the current remote directory under its own name. */
    public void upload(File arquivo, final FTPDataTransferListener ouvinte) throws IOException {
        try (InputStream in = new FileInputStream(arquivo)) {
            if (ouvinte != null) ouvinte.started();
            InputStream contado = new FilterInputStream(in) {
                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    int n = super.read(b, off, len);
                    if (n > 0 && ouvinte != null) ouvinte.transferred(n);
                    return n;
                }
            };
            boolean ok;
            try {
                ok = ftp.storeFile(arquivo.getName(), contado);
            } catch (IOException e) {
                if (ouvinte != null) ouvinte.failed();
                throw e;
            }
            if (!ok) {
                if (ouvinte != null) ouvinte.failed();
                throw recusa("stor " + arquivo.getName());
            }
            if (ouvinte != null) ouvinte.completed();
        }
    }

    /** Fetches the remote file into the local one. */
    public void download(String remoto, File local) throws IOException {
        boolean ok;
        try (OutputStream out = new FileOutputStream(local)) {
            ok = ftp.retrieveFile(remoto, out);
        }
        if (!ok) {
            throw recusa("retr " + remoto);
        }
    }
}
