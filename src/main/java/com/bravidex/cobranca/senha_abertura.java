/*
 * Gates entry to the main menu behind a numeric password. onCreate loads the stored password from
 * the first configuracoes row, and the digit buttons build the typed entry. Confirmar compares the
 * two, opening actmenu on a match or clearing the entry on a miss.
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

public class senha_abertura extends Activity {
    private BancodeDados database;private SQLiteDatabase conn;
    /**
     * Grows by one digit per keypad press, e.g. 1, 2, 3 gives "123"; there is no length limit, and
     * only a failed Confirmar empties it.
     */
    String SenhaDigitada = "";
    String SenhaAcesso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;

        setContentView(R.layout.activity_senha_abertura);
//-------------- Le a senha de acesso -----------//
        try {
            database = new BancodeDados(this);
            conn = database.getWritableDatabase();
            Cursor c = conn.rawQuery("SELECT * FROM configuracoes", null);
            if (c.moveToFirst()) {
                // Column index 29 of the first row is the password compared against the typed
                // digits.
                SenhaAcesso = c.getString(29);
            }
        } catch (SQLException e) {
            AlertDialog.Builder message = new AlertDialog.Builder(this);
            message.setMessage("Falha na Conexao erro: " + e.getMessage());
            message.setNeutralButton("OK", null);
            message.show();
        }

    }

 public void Confirmar (View view){

     // SenhaAcesso was read in onCreate. If configuracoes had no row, it is null and no entry matches.
     if (SenhaDigitada.equals(SenhaAcesso)){
         Intent it = new Intent(this,actmenu.class);
         // If an actmenu is already in the task, FLAG_ACTIVITY_CLEAR_TOP brings it forward and
         // closes the activities above it, this screen included.
         it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         startActivity(it);
     } else{
         // The failure message shows the wrong digits before they are cleared.
         Toast.makeText(getApplicationContext(),"Senha Incorreta, Digite novamente "+SenhaDigitada,Toast.LENGTH_LONG).show();
         SenhaDigitada = ""; }
 }

    //------------------- Teclado Virtual ---------------------//
    public void bto1 (View View) {SenhaDigitada = SenhaDigitada+"1";}
    public void bto2 (View View) {SenhaDigitada = SenhaDigitada+"2";}
    public void bto3 (View View) {SenhaDigitada = SenhaDigitada+"3";}
    public void bto4 (View View) {SenhaDigitada = SenhaDigitada+"4";}
    public void bto5 (View View) {SenhaDigitada = SenhaDigitada+"5";}
    public void bto6 (View View) {SenhaDigitada = SenhaDigitada+"6";}
    public void bto7 (View View) {SenhaDigitada = SenhaDigitada+"7";}
    public void bto8 (View View) {SenhaDigitada = SenhaDigitada+"8";}
    public void bto9 (View View) {SenhaDigitada = SenhaDigitada+"9";}
    public void bto0 (View View) {SenhaDigitada = SenhaDigitada+"0";}

    // voltar fica desativado nesta tela
    @Override
    public  void  onBackPressed() {
    }

    /**
     * Leaves without opening the menu; with back ignored, this button closes the screen without a
     * correct password.
     */
    public void CancelarAbertura(View View) {
        finish();
    }
}
