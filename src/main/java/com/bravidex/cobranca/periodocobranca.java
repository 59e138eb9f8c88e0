/*
 * Lets the user pick a visit period for one client and save it. onCreate opens the database and
 * reads the client id from the intent extras. The period buttons store their choice in
 * PeriodoSelecionado and display it. Confirmar writes the choice to clientes, logs it in
 * periodorecebimento and closes the screen.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bravidex.cobranca.DataBase.BancodeDados;

public class periodocobranca extends Activity {
    String ClienteId;
    private BancodeDados database; private SQLiteDatabase conn;
    TextView txtPeriodoSelecionado;
    String HoraSelecionada,PeriodoSelecionado;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_periodocobranca);
        txtPeriodoSelecionado = (TextView) findViewById(R.id.txtPeriodoSelecionado);
        try {
            database = new BancodeDados(this);
            conn = database.getWritableDatabase();
        } catch (SQLException e) {
            AlertDialog.Builder message = new AlertDialog.Builder(this);
            message.setMessage("Falha na Conexao erro: " + e.getMessage());
            message.setNeutralButton("OK", null);
            message.show();
        }

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // The key is looked up exactly as Chave_ClienteId; without extras ClienteId stays
            // null.
            ClienteId = extra.getString("Chave_ClienteId");
        }

    }

    /**
     * Nothing is saved until a period has been chosen. The update runs first and stays applied if
     * insertOrThrow then throws an SQLException; in that case finish is not reached.
     */
    public void Confirmar (View View){

        if (PeriodoSelecionado != null) {
            // String.valueOf turns a null ClienteId into the text "null" for the match.
            conn.execSQL("UPDATE clientes SET periodocobranca=? WHERE clienteid=?",
                    new Object[]{PeriodoSelecionado, String.valueOf(ClienteId)});

            ContentValues registro = new ContentValues();
            registro.put("clienteid", ClienteId);
            registro.put("periodocobranca", PeriodoSelecionado);
            registro.put("horacobranca", HoraSelecionada);
            registro.put("situacao", "CADASTRADO");
            conn.insertOrThrow("periodorecebimento", null, registro);

            finish();
        }else{
            Toast.makeText(this,"Selecione um periodo de visita!!!",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Each period handler takes a single View, the signature Android requires for android:onClick
     * handlers, and only records the choice; pressing another button replaces it.
     */
    public void CmdLivre (View View) {
        PeriodoSelecionado = "LIVRE";
        txtPeriodoSelecionado.setText(PeriodoSelecionado);
    }


    public void CmdManha (View View){
        PeriodoSelecionado = "MANHA";
        txtPeriodoSelecionado.setText(PeriodoSelecionado);
    }
    public void CmdAlmoco (View View){
        PeriodoSelecionado = "ALMOCO";
        txtPeriodoSelecionado.setText(PeriodoSelecionado);
    }
    public void CmdTarde (View View){
        PeriodoSelecionado = "TARDE";
        txtPeriodoSelecionado.setText(PeriodoSelecionado);
    }
    public void CmdNoite (View View){
        PeriodoSelecionado = "NOITE";
        txtPeriodoSelecionado.setText(PeriodoSelecionado);
    }
    public void CmdSabado(View v) {
        PeriodoSelecionado= "SABADO";
        txtPeriodoSelecionado.setText(PeriodoSelecionado);
    }

}
