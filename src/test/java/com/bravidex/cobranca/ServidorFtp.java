package com.bravidex.cobranca;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

/**
 * Test helper: an FTP server (Apache FtpServer) on 127.0.0.1 at a free port, with one user whose
 * home is a fresh temporary folder. pasta(...) makes folders on the server, arquivo(...) reads
 * what the app sent. Point the app's FTP settings (configuracoes ipftp/porta/usuario/senha) at
 * porta(), USUARIO and SENHA.
 */
public final class ServidorFtp {
    public static final String USUARIO = "Android";
    public static final String SENHA = "senha-ftp";

    private final FtpServer servidor;
    private final File raiz;

    public ServidorFtp() throws IOException, FtpException {
        raiz = Files.createTempDirectory("ftp").toFile();

        ListenerFactory ouvinte = new ListenerFactory();
        ouvinte.setServerAddress("127.0.0.1");
        ouvinte.setPort(0);
        DataConnectionConfigurationFactory dados = new DataConnectionConfigurationFactory();
        dados.setPassiveAddress("127.0.0.1");
        dados.setPassiveExternalAddress("127.0.0.1");
        ouvinte.setDataConnectionConfiguration(dados.createDataConnectionConfiguration());

        PropertiesUserManagerFactory usuarios = new PropertiesUserManagerFactory();
        usuarios.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        BaseUser usuario = new BaseUser();
        usuario.setName(USUARIO);
        usuario.setPassword(SENHA);
        usuario.setHomeDirectory(raiz.getAbsolutePath());
        usuario.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));

        FtpServerFactory fabrica = new FtpServerFactory();
        fabrica.addListener("default", ouvinte.createListener());
        fabrica.setUserManager(usuarios.createUserManager());
        fabrica.getUserManager().save(usuario);
        servidor = fabrica.createServer();
        servidor.start();
    }

    public int porta() {
        return ((DefaultFtpServer) servidor).getListener("default").getPort();
    }

    /** Makes a folder (relative to the user's home) on the server. */
    public File pasta(String caminho) {
        File f = new File(raiz, caminho);
        f.mkdirs();
        return f;
    }

    /** A file on the server (relative to the user's home); it may not exist. */
    public File arquivo(String caminho) {
        return new File(raiz, caminho);
    }

    public void parar() {
        servidor.stop();
    }
}
