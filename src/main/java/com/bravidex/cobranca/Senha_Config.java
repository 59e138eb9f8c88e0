/*
 * Guards the system options screen with a numeric password typed on on-screen digit buttons.
 * onCreate reads senhaconfig from configuracoes, each btoN handler appends its digit to
 * SenhaDigitada, and Confirmar compares the two strings, opening OpcoesdoSistema on a match and
 * clearing the input otherwise.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.bravidex.cobranca.DataBase.BancodeDados;

public class Senha_Config extends Activity {

    String SenhaAcesso;
    /**
     * There is no delete key; only a failed Confirmar resets this to empty.
     */
    String SenhaDigitada = "";

    private SQLiteDatabase conn;
    private BancodeDados database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        setContentView(R.layout.activity_senha__config);

        try {
            database = new BancodeDados(this);
            conn = database.getWritableDatabase();
            Cursor c = conn.rawQuery("SELECT senhaconfig FROM configuracoes", null);
            // Only the first row is read. If the table is empty, SenhaAcesso stays null and equals
            // returns false, so no input is accepted.
            if (c.moveToFirst()) {
                SenhaAcesso = c.getString(0);
            }

        } catch (SQLException e) {

            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setMessage("Falha na Conexao erro: " + e.getMessage());
            dlg.setNeutralButton("OK", null);
            dlg.show();
        }

    }

    public void Confirmar(View view) {
        // The comparison is exact text, so "0123" does not match "123".
        if (SenhaDigitada.equals(SenhaAcesso)) {
            Intent it = new Intent(this, OpcoesdoSistema.class);
            // CLEAR_TOP removes any screens above an existing OpcoesdoSistema, and finish keeps
            // Back from returning to the password screen.
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(it);
            finish();
        } else {
            Toast tost = Toast.makeText(getApplicationContext(), "Senha Incorreta, Digite novamente " + SenhaDigitada,
                    Toast.LENGTH_LONG);
            tost.show();
            SenhaDigitada = "";
        }
    }

    /**
     * The ten digit handlers differ only in their digit; pressing bto1 then bto2 builds "12".
     */
    public void bto1(View view) {
        SenhaDigitada = SenhaDigitada + "1";
    }

    public void bto2(View view) {
        SenhaDigitada = SenhaDigitada + "2";
    }

    public void bto3(View view) {
        SenhaDigitada = SenhaDigitada + "3";
    }

    public void bto4(View view) {
        SenhaDigitada = SenhaDigitada + "4";
    }

    public void bto5(View view) {
        SenhaDigitada = SenhaDigitada + "5";
    }

    public void bto6(View view) {
        SenhaDigitada = SenhaDigitada + "6";
    }

    public void bto7(View view) {
        SenhaDigitada = SenhaDigitada + "7";
    }

    public void bto8(View view) {
        SenhaDigitada = SenhaDigitada + "8";
    }

    public void bto9(View view) {
        SenhaDigitada = SenhaDigitada + "9";
    }

    public void bto0(View view) {
        SenhaDigitada = SenhaDigitada + "0";
    }
}
