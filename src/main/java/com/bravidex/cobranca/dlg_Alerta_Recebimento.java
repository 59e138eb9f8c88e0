/*
 * Records a yellow-flag 'TAXAS EM ABERTO' problem for the configured client and collector, then
 * moves on to cobrancatitulosbaixados. onCreate loads both ids and today's date, and Confirmar
 * writes the problemas row with them, opens the next screen and closes this one.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import com.bravidex.cobranca.DataBase.BancodeDados;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class dlg_Alerta_Recebimento extends Activity {
    private BancodeDados database;
    private SQLiteDatabase conn;
    String Clienteid;
    String Cobradorid;
    Date DataAtual;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dlg__alerta__recebimento);

        try{
            database = new BancodeDados(dlg_Alerta_Recebimento.this);
            conn = database.getWritableDatabase();
            String buscarConfiguracoes = "SELECT * FROM configuracoes";
            Cursor resultadoConfiguracoes = conn.rawQuery(buscarConfiguracoes, null);
            if (resultadoConfiguracoes.moveToFirst()) {
                // The client id comes from column index 4 of the first configuracoes row, the
                // collector id from column 1 of the first cobrador row; with no row either stays
                // null.
                Clienteid = resultadoConfiguracoes.getString(4);
            }

            String buscarCobrador = "SELECT * FROM cobrador";
            Cursor resultadoCobrador = conn.rawQuery(buscarCobrador, null);
            if (resultadoCobrador.moveToFirst()) {
                Cobradorid = resultadoCobrador.getString(1);
            }
        }
        catch (Exception e)
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(dlg_Alerta_Recebimento.this);
            dialog.setMessage("Falha na Conexao erro: " + e.getMessage());
            dialog.setNeutralButton("OK", null);
            dialog.show();
            // finish() does not stop onCreate, so the date below is still built.
            finish();
        }

        Calendar agora = Calendar.getInstance();
        int dia = agora.get(Calendar.DAY_OF_MONTH);
        int mes = agora.get(Calendar.MONTH) + 1;
        int ano = agora.get(Calendar.YEAR);

        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
        // Builds today as day/month/year without zero padding; parsing with dd/MM/yyyy still
        // accepts single digits and yields today at midnight.
        String DataFull = dia+"/"+mes+"/"+ano;
        try {
            DataAtual = formato.parse(DataFull);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void Confirmar(View view){
        ContentValues valores = new ContentValues();
        valores.put("clienteid", Clienteid);
        valores.put("cobradorid", Cobradorid);
        // String.valueOf stores the Date.toString() text, or "null" if parsing failed.
        valores.put("data", String.valueOf(DataAtual));
        valores.put("tipo", "TAXAS EM ABERTO");
        valores.put("bandeira", "AMARELA");
        conn.insertOrThrow("problemas", null, valores);

        Intent abre = new Intent(dlg_Alerta_Recebimento.this, cobrancatitulosbaixados.class);
        abre.putExtra("Chave_ClienteId", Clienteid);
        startActivity(abre);
        finish();

    }

}
