/*
 * Reads the FTP settings once in onCreate. ReceberDados then closes the local database and
 * downloads the remote file over it on a worker thread. On success it returns to the menu. Any
 * failure, from connect through download, shows its message in txtStatus and in a toast and leaves
 * this screen open.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bravidex.cobranca.DataBase.BancodeDados;

import it.sauronsoftware.ftp4j.FTPClient;

import java.io.File;

/**
 * Data screen of the FTP connection mode (opened by AcertoFinalizar.Finalizar2): ReceberDados
 * fetches the office's database (/Acerto/COBRANCA) from the FTP server in configuracoes (ipftp,
 * porta, usuario, senha) over the local database file, then returns to the menu.
 */
public class conexaodedados extends Activity {

    private BancodeDados database;
    private SQLiteDatabase conn;
    private TextView txtStatus;
    /**
     * Filled from columns 19 to 22 of the first configuracoes row. With no row they stay null, and
     * ReceberDados then fails inside its try.
     */
    String IP, PortaFTP, Usuario, Senha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conexaodedados);
        txtStatus = (TextView) findViewById(R.id.txtStatus);

        database = new BancodeDados(this);
        conn = database.getWritableDatabase();
        // SELECT * read by column index ties these reads to the table's column order.
        Cursor cursor = conn.rawQuery("SELECT * FROM configuracoes", null);
        if (cursor.moveToFirst()) {
            IP = cursor.getString(19);
            PortaFTP = cursor.getString(20);
            Usuario = cursor.getString(21);
            Senha = cursor.getString(22);
        }
        cursor.close();
    }

    public void ReceberDados(View v) {
        txtStatus.setText("Recebendo dados...");
        // The file is replaced under the database, so this screen's connection is closed first.
        database.close();
        // Network calls must run off the main thread, where Android throws
        // NetworkOnMainThreadException.
        new Thread() {
            public void run() {
                try {
                    String outFileName = getDatabasePath("COBRANCA").getPath();

                    FTPClient client = new FTPClient();
                    // Integer.parseInt throws on a null or non-numeric port, which ends in the
                    // catch below like a refused connection.
                    client.connect(IP, Integer.parseInt(PortaFTP));
                    client.login(Usuario, Senha);
                    client.setType(FTPClient.TYPE_BINARY);
                    client.changeDirectory("/Acerto/");
                    // Binary mode copies the database bytes unchanged, and the file is written
                    // straight to the app's COBRANCA database path.
                    client.download("/Acerto/" + "COBRANCA", new File(outFileName));

                    // Views and activities may only be touched on the UI thread, hence
                    // runOnUiThread for both outcomes.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(conexaodedados.this, "Dados recebidos com sucesso", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(conexaodedados.this, actmenu.class);
                            // CLEAR_TOP returns to an actmenu already in the task and removes the
                            // screens above it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
                } catch (Exception e) {
                    final String erro = "Falha na Conexão: " + e.getMessage();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            txtStatus.setText(erro);
                            Toast.makeText(conexaodedados.this, erro, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }.start();
    }
}
