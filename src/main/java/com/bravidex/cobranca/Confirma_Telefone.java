package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.Utilitarios.GPSTracker;
import com.github.rtoshiro.util.format.SimpleMaskFormatter;
import com.github.rtoshiro.util.format.text.MaskTextWatcher;

/**
 * Opened by cobrancacliente before the open bills when the client is flagged confirmarfone=SIM.
 * Shows the client's phone; the collector confirms it or types the right one. The phone is saved
 * as the principal one (sent to the server with the other CADASTRADO phones), the flag is cleared
 * and the bills screen opens. The client comes from configuracoes, as cobrancacliente leaves it.
 */
public class Confirma_Telefone extends Activity {

    private BancodeDados database;
    private SQLiteDatabase conn;
    TextView txtTelefoneAtual;
    EditText edtNovoTelefone;
    String Clienteid, Matricula, Telefone;
    Double LatitudeCliente = 0.0, LongitudeCliente = 0.0;
    GPSTracker gps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirma_telefone);

        txtTelefoneAtual = (TextView) findViewById(R.id.txtTelefoneAtual);
        edtNovoTelefone = (EditText) findViewById(R.id.edtNovoTelefone);
        SimpleMaskFormatter smf = new SimpleMaskFormatter("(NN)NNNNN-NNNN");
        MaskTextWatcher mtw = new MaskTextWatcher(edtNovoTelefone, smf);
        edtNovoTelefone.addTextChangedListener(mtw);

        try {
            database = new BancodeDados(this);
            conn = database.getWritableDatabase();

            Cursor cursor = conn.rawQuery("SELECT * FROM configuracoes", null);
            if (cursor.moveToFirst()) {
                Clienteid = cursor.getString(4);
            }

            Cursor cursor2 = conn.rawQuery("SELECT * FROM clientes WHERE clienteid=?", new String[]{String.valueOf(Clienteid)});
            if (cursor2.moveToFirst()) {
                Matricula = cursor2.getString(4);
                Telefone = cursor2.getString(17);
                LatitudeCliente = cursor2.getDouble(19);
                LongitudeCliente = cursor2.getDouble(20);
            }
        } catch (SQLException ex) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setMessage("Falha na Conexao erro: " + ex.getMessage());
            dlg.setNeutralButton("OK", null);
            dlg.show();
        }

        txtTelefoneAtual.setText(Telefone);
    }

    // O TELEFONE MOSTRADO ESTA CERTO
    public void ConfirmarTelefone(View v) {
        GravaTelefone(Telefone);
    }

    // O CLIENTE INFORMOU OUTRO NUMERO
    public void SalvarNovoTelefone(View v) {
        String telefone = edtNovoTelefone.getText().toString().replaceAll("[^a-zA-Z0-9]", "");
        if (telefone.length() < 10) {
            Toast.makeText(this, "Numero Invalido, tente outro numero", Toast.LENGTH_SHORT).show();
        } else {
            GravaTelefone(telefone);
        }
    }

    private void GravaTelefone(String telefone) {
        conn.execSQL("UPDATE clientes SET telefone=?, confirmarfone='NAO' WHERE clienteid=?", new Object[]{telefone, Clienteid});

        ContentValues params = new ContentValues();
        params.put("clienteid", Clienteid);
        params.put("telefone", telefone);
        params.put("proprietario", "PRINCIPAL");
        params.put("situacao", "CADASTRADO");
        params.put("principal", "S");
        conn.insertOrThrow("telefonesporcliente", null, params);

        // SEGUE PARA OS TITULOS EM ABERTO, COMO O CLIENTE SEM CONFIRMACAO
        Intent intobs = new Intent(Confirma_Telefone.this, cobrancatitulos.class);
        Bundle paramobs = new Bundle();
        paramobs.putString("Chave_ClienteId", Clienteid);
        paramobs.putString("Chave_MatriculaId", Matricula);
        paramobs.putDouble("Chave_Distancia", DistanciaDoAssociado(LatitudeCliente, LongitudeCliente));
        intobs.putExtras(paramobs);
        startActivity(intobs);
        finish();
    }

    // Distancia em metros da posicao atual ate o cliente, como em cobrancacliente.
    private double DistanciaDoAssociado(double Latitude, double Longitude) {
        gps = new GPSTracker(Confirma_Telefone.this);
        double a = Math.PI * (90.0 - gps.getLatitude()) / 180.0;
        double b = Math.PI * (90.0 - Latitude) / 180.0;
        double tot = (Math.sin(a) * Math.sin(b)) * Math.cos(Math.PI * (Longitude - gps.getLongitude()) / 180.0) + (Math.cos(a) * Math.cos(b));
        return 6371.0 * Math.acos(tot) * 1000;
    }
}
