/*
 * Lists the receipts whose send was refused: rows of titulosrec still CADASTRADO that carry a
 * Retorno text, in id order. MarcarEnvio writes that text for a refused receipt and moves an
 * accepted one to ENVIADO, which removes it from this list.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravidex.cobranca.DataBase.BancodeDados;

import java.util.ArrayList;

/**
 * Log of the failed sends: the received bills (titulosrec) still CADASTRADO that carry the
 * server's answer in Retorno, started by the data-exchange screens after a refused send.
 */
public class ConexaoDeDadosLog extends Activity {

    ListView lstLog;
    TextView txtTotalErros;

    private BancodeDados database;
    private android.database.sqlite.SQLiteDatabase conn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conexao_de_dados_log);

        lstLog = (ListView) findViewById(R.id.lstLog);
        txtTotalErros = (TextView) findViewById(R.id.txtTotalErros);

        try {
            database = new BancodeDados(this);
            conn = database.getWritableDatabase();
        } catch (SQLException ex) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setMessage("Falha na Conexao erro: " + ex.getMessage());
            dlg.setNeutralButton("OK", null);
            dlg.show();
            // When the database cannot be opened, the screen stays empty after the dialog.
            return;
        }

        ArrayList<String> erros = new ArrayList<String>();
        Cursor c = conn.rawQuery("SELECT tituloid, clienteid, descricaomes, valor, datastring, Retorno FROM titulosrec WHERE situacaoenvio='CADASTRADO' AND Retorno IS NOT NULL ORDER BY id", null);
        while (c.moveToNext()) {
            // Each entry spans three lines: first the bill and client, then the month description,
            // the value with two decimals in the device's default locale and the payment date
            // string, and last the server's reason.
            erros.add("Título " + c.getString(0) + "  Cliente " + c.getString(1) + "\n"
                    + c.getString(2) + "  R$ " + String.format("%.2f", c.getDouble(3)) + "  " + c.getString(4) + "\n"
                    + c.getString(5));
        }
        c.close();

        // The count shown equals the number of entries in the list.
        txtTotalErros.setText("Envios com erro: " + erros.size());
        lstLog.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, erros));
    }

    public void Fechar(View view) {
        finish();
    }
}
