/*
 * Loads the three branch fields from the app's default shared preferences into the edit boxes when
 * the screen opens, or leaves them empty if they were never saved. The button handler writes all
 * three back at once and confirms with a dialog.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

/**
 * Branch (filial) data that the receipts and messages print: CNPJ, phone and slogan, kept in the
 * default prefs CNPJFilial, TelefoneFilial and SloganFilial.
 */
public class Configuracoes_Filial extends Activity {
    private EditText edtCNPJFilial, edtTelefoneFilial, edtSloganFilial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracoes__filial);

        edtCNPJFilial = (EditText) findViewById(R.id.edtCNPJFilial);
        edtTelefoneFilial = (EditText) findViewById(R.id.edtTelefoneFilial);
        edtSloganFilial = (EditText) findViewById(R.id.edtSloganFilial);

        SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(this);
        // Text is shown as stored, with no check of the CNPJ or phone format.
        edtCNPJFilial.setText(preferencias.getString("CNPJFilial", ""));
        edtTelefoneFilial.setText(preferencias.getString("TelefoneFilial", ""));
        edtSloganFilial.setText(preferencias.getString("SloganFilial", ""));
    }

    public void SalvarFilial(View v) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("CNPJFilial", edtCNPJFilial.getText().toString());
        editor.putString("TelefoneFilial", edtTelefoneFilial.getText().toString());
        editor.putString("SloganFilial", edtSloganFilial.getText().toString());
        // commit writes synchronously, so the values are stored before the dialog appears; all
        // three keys are replaced together, empty ones included.
        editor.commit();

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("Dados da filial salvos com sucesso!!! ");
        // A null listener just dismisses the dialog; the screen stays open for further edits.
        alert.setNeutralButton("OK", null);
        alert.show();
    }
}
