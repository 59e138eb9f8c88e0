/*
 * Reacts to an incoming-call broadcast by normalizing the caller's number and, when that number
 * belongs to a client in the local database, queuing one waiting 'LIGACAO RECEBIDA' record for
 * that client. onReceive first opens the writable database into the conn field. It then registers
 * a call-state listener, rebuilds the number and passes it to VerificaAssociado, which reads and
 * writes through conn, so the database has to be opened before the lookup runs. Any failure after
 * opening is printed and swallowed.
 */
package com.bravidex.cobranca.services;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.Time;

import com.bravidex.cobranca.DataBase.BancodeDados;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CustomBroadcastReceiver extends BroadcastReceiver {

    private SQLiteDatabase conn;


    private BancodeDados database;



    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // A new helper and connection are opened on every broadcast; if opening fails, the
            // error is shown in a dialog and the steps below still run.
            database = new BancodeDados(context);
            conn = database.getWritableDatabase();
        } catch (SQLException ex) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(context);
            dlg.setMessage("Falha na Conexão erro: " + ex.getMessage());
            dlg.setNeutralButton("OK", null);
            dlg.show();
        }

        try {
            //cria e inicia o listener
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            PhoneStateListener callStateListener = new CustomPhoneStateListener();
            // A fresh listener object is created and registered each time a broadcast arrives.
            telephony.listen(callStateListener,PhoneStateListener.LISTEN_CALL_STATE);
            //monta telefone
            String incommingNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            // Keeps the two characters after the first as area code and the next nine as the
            // number: for 012987654321, DDD is 12, TEL is 987654321 and the result is 12987654321.
            // A number shorter than 12 characters, or a missing extra, throws and is printed by
            // the catch below.
            String TEL=incommingNumber.substring(3,12);
            String DDD=incommingNumber.substring(1,3);
            incommingNumber=DDD+TEL;
            //verifica se é associado
            VerificaAssociado(incommingNumber);
            System.out.println("Associado Ligando "+incommingNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the number exactly against telefonesporcliente, so stored numbers must use the same
     * area-code-plus-number form with no punctuation; only the first matching row is used.
     */
    private void VerificaAssociado(String telefone) {
        try {
            //pega hora atual
            Time now = new Time(Time.getCurrentTimezone());
            now.setToNow();
            // %k gives the 24-hour hour padded with a space, %M the zero-padded minute.
            String Hora=now.format("%k:%M");
            Calendar hoje = Calendar.getInstance();
            int dia = hoje.get(Calendar.DAY_OF_MONTH);
            int mes = hoje.get(Calendar.MONTH);
            int ano = hoje.get(Calendar.YEAR);
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            // Calendar.MONTH counts from zero, hence the +1; day and month are not zero-padded.
            String data=dia+"/"+(mes+1)+"/"+ano;
            //procura o numero que esta ligando na tabela telefonesporcliente
            String sql ="SELECT telefonesporcliente.clienteid, telefonesporcliente.telefone, clientes.cliente FROM telefonesporcliente LEFT JOIN clientes ON telefonesporcliente.clienteid = clientes.clienteid WHERE telefonesporcliente.telefone=?";
            Cursor CUaux = conn.rawQuery(sql, new String[]{telefone});
            if(CUaux.getCount()>0) {
                CUaux.moveToFirst();
                //pega o codigo e o nome do cliente
                String clienteid = CUaux.getString(0);
                // Column 2 comes from the LEFT JOIN and is null when the client id has no row in
                // clientes.
                String clientenome = CUaux.getString(2);


                //insere na tabela ligacaorecebida se o cliente nao tiver uma aguardando
                sql = "SELECT * FROM ligacaorecebida WHERE clienteid=? AND status='AGUARDANDO'";
                Cursor CULapida = conn.rawQuery(sql, new String[]{clienteid});
                // An existing AGUARDANDO row for this client means the call is already queued, so
                // nothing is inserted; repeated calls before that row's status changes add no
                // rows.
                if (CULapida.getCount() > 0) {
                    CULapida.moveToFirst();
                } else {
                    ContentValues val = new ContentValues();
                    val.put("numero", telefone);
                    val.put("clienteid", clienteid);
                    val.put("tipo", "LIGACAO RECEBIDA");
                    val.put("data", data);
                    val.put("hora", Hora);
                    val.put("status", "AGUARDANDO");
                    // insertOrThrow raises SQLException on failure, which the catch below prints.
                    conn.insertOrThrow("ligacaorecebida", null, val);
                    System.out.println("Associado Ligando: " + clientenome);
                }


            }
        }catch (Exception ex) {
        ex.printStackTrace();
        }

    }
}
