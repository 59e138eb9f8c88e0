/*
 * Reads the FTP server address, port, user and password from the first configuracoes row when the
 * screen is created. When the button handler runs, it uploads every regular file from two local
 * image folders on a background thread, each into the server folder of the same name. The count of
 * files sent, or the error text, is then posted back to the UI thread for the status label and a
 * toast.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.Utilitarios.MyTransferListener;

import it.sauronsoftware.ftp4j.FTPClient;

import java.io.File;

/**
 * Sends the client photos (cobranca/fotosassociados) and signatures (cobranca/Assinaturas) to the
 * folders of the same names on the FTP server in configuracoes (ipftp, porta, usuario, senha).
 * Opened by Acerto/HistoricoPagamento (EnvioImagensFTP).
 */
public class ConexaoFTPImagem extends Activity {

    private SQLiteDatabase conn;
    private TextView txtStatus;
    String IP, PortaFTP, Usuario, Senha;
    /**
     * Each name is used twice: as the subfolder under cobranca on external storage and as the
     * absolute server directory /name/.
     */
    String[] Pastas = {"fotosassociados", "Assinaturas"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conexao_ftpimagem);
        txtStatus = (TextView) findViewById(R.id.txtStatus);

        conn = new BancodeDados(this).getWritableDatabase();
        Cursor cursor = conn.rawQuery("SELECT * FROM configuracoes", null);
        if (cursor.moveToFirst()) {
            // Columns 19 to 22 are read by position, so the configuracoes column order must keep
            // the FTP settings there; if the table is empty the four fields stay null, parseInt
            // then throws and the failure message is shown.
            IP = cursor.getString(19);
            PortaFTP = cursor.getString(20);
            Usuario = cursor.getString(21);
            Senha = cursor.getString(22);
        }
        cursor.close();
    }

    public void EnviarImagens(View v) {
        txtStatus.setText("Enviando imagens...");
        // Network calls are kept off the main thread, where Android rejects them; the views are
        // touched only through runOnUiThread.
        new Thread() {
            public void run() {
                String mensagem;
                try {
                    FTPClient client = new FTPClient();
                    client.connect(IP, Integer.parseInt(PortaFTP));
                    client.login(Usuario, Senha);
                    client.setType(FTPClient.TYPE_BINARY);

                    int enviadas = 0;
                    for (String pasta : Pastas) {
                        File[] arquivos = new File(Environment.getExternalStorageDirectory() + File.separator + "cobranca/" + pasta).listFiles();
                        // listFiles returns null for a missing folder; a missing or empty folder
                        // is skipped without changing the server directory.
                        if (arquivos == null || arquivos.length == 0) {
                            continue;
                        }
                        client.changeDirectory("/" + pasta + "/");
                        for (File arquivo : arquivos) {
                            if (arquivo.isFile()) {
                                client.upload(arquivo, new MyTransferListener());
                                // Subdirectories are not counted; with 3 photos and 2 signatures
                                // the message reads 5 imagens enviadas.
                                enviadas++;
                            }
                        }
                    }
                    mensagem = enviadas + " imagens enviadas";
                } catch (Exception e) {
                    mensagem = "Falha na Conexão: " + e.getMessage();
                }
                // The Runnable needs a final variable, and mensagem is assigned in two branches,
                // so it is copied here.
                final String texto = mensagem;
                runOnUiThread(new Runnable() {
                    public void run() {
                        txtStatus.setText(texto);
                        Toast.makeText(ConexaoFTPImagem.this, texto, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }.start();
    }
}
