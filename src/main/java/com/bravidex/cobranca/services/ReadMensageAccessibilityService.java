/*
 * Watches notification events as an accessibility service, picks out WhatsApp message
 * notifications, turns the sender into an area-code-plus-nine-digit number and, when that number
 * belongs to a client, queues one waiting 'WHATSAPP' record, shows a toast and speaks the client's
 * name. Each event opens the database into conn before VerificaAssociado uses it. After the
 * lookup, the raw message and source package are rebroadcast inside this app under the keys in
 * Constants. onServiceConnected limits which events arrive, and isAccessibilitySettingsOn lets
 * other code check whether the user has enabled the service.
 */
package com.bravidex.cobranca.services;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.R;
import com.bravidex.cobranca.Utilitarios.Falar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ReadMensageAccessibilityService extends AccessibilityService {

    private static final String TAG = "MyAccessibilityService";
    /**
     * Filled once in onServiceConnected and applied there with setServiceInfo.
     */
    private final AccessibilityServiceInfo info = new AccessibilityServiceInfo();
    private SQLiteDatabase conn;
    private BancodeDados database;


    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        // cria a conexão
        try {
            // Opened on every event, before the event type is checked; a failure shows a dialog
            // and processing continues.
            this.database = new BancodeDados(this);
            conn = database.getWritableDatabase();
        } catch (SQLException ex) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setMessage("Falha na Conexão erro: " + ex.getMessage());
            dlg.setNeutralButton("OK", null);
            dlg.show();
        }

        try {
            if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
                String source = (String) event.getPackageName();
                // so trata notificacoes do WhatsApp
                if ((event.getParcelableData() instanceof Notification) && source.equals("com.whatsapp")) {
                    List<CharSequence> notificationList = event.getText();
                    if (notificationList.size() > 0) {

                        // Only the first text line of the event is used, for example 'Mensagem de
                        // +55 11 98765-4321'.
                        String notificationMessage = (String) notificationList.get(0);
                        Log.v(TAG, "Captured notification message [" + notificationMessage + "] for source [" + source + "]");
                        Log.v(TAG, "Broadcasting for " + Constants.ACTION_CATCH_NOTIFICATION);

                        // The three replacements strip the prefix, the country code with its space
                        // and the hyphens: 'Mensagem de +55 11 98765-4321' becomes '11 987654321'.
                        String numero = notificationMessage.replace("Mensagem de ", "");
                        numero = numero.replace("+55 ", "");
                        numero = numero.replace("-", "");

                        // The cleaned text is looked up as a contact display name; an empty result
                        // means no such contact or no phone for it.
                        String nomeContato = procuracontato(numero);

                        if (nomeContato.equals("")){



                            // Area code is the first two characters and the subscriber part the
                            // last eight, with a 9 put between them: '11 987654321' gives 11 + 9 +
                            // 87654321 = 11987654321. Text shorter than eight characters throws
                            // and the outer catch drops the event.
                            String DDD=""+numero.substring(0,2);
                            String TEL=""+numero.substring(numero.length() - 8,numero.length() - 0);
                            VerificaAssociado(DDD+"9"+TEL);

                        } else {
                            // The contact's stored number is trimmed the same way, with '+55'
                            // removed both with and without a trailing space; a stored '+55 11
                            // 98765-4321' also ends as 11987654321, because only the first two and
                            // last eight characters are kept.
                            nomeContato = nomeContato.replace("+55 ", "");
                            nomeContato = nomeContato.replace("-", "");
                            nomeContato = nomeContato.replace("+55", "");
                            String DDD=""+nomeContato.substring(0,2);
                            String TEL=""+nomeContato.substring(nomeContato.length() - 8);
                            nomeContato=DDD+"9"+TEL;
                            VerificaAssociado(nomeContato);

                        }

                        // The broadcast is sent whether or not a client matched; setPackage limits
                        // delivery to this app, and a send failure is only logged.
                        try{
                            Intent intent = new Intent(Constants.ACTION_CATCH_NOTIFICATION);
                            intent.setPackage(getApplicationContext().getPackageName());
                            intent.putExtra(Constants.EXTRA_PACKAGE, source);
                            intent.putExtra(Constants.EXTRA_MESSAGE, notificationMessage);
                            getApplicationContext().sendBroadcast(intent);
                        }catch(Exception ex){
                            Log.e(TAG, ex.toString());
                        }
                    } else {
                        // No message was found.
                        Log.e(TAG, "Notification Message is empty. Can not broadcast");
                    }
                }
            } else {
                Log.v(TAG, "Got un-handled Event");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onServiceConnected() {
        // Only notification-state changes reach onAccessibilityEvent; any other type would be
        // logged there as un-handled.
        info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;

        // From API 14 every feedback type is declared; on older releases only generic feedback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            info.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
        } else {
            info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        }

        // Events of the same type are delivered at most once per 100 milliseconds.
        info.notificationTimeout = 100;
        this.setServiceInfo(info);
    }

    /**
     * True only if accessibility is on and the enabled list names this service, in the long or
     * the short form of its component.
     */
    public static boolean isAccessibilitySettingsOn(Context mContext) {
        // Stays 0 when the setting is missing, which leads to the false return below.
        int accessibilityEnabled = 0;

        try {
            accessibilityEnabled = Settings.Secure.getInt(mContext.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v(TAG, "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "Error finding setting, default accessibility to not found: "+ e.getMessage());
        }

        // The enabled-services setting is a colon-separated list of flattened component names.
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Log.v(TAG, "***ACCESSIBILIY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(mContext.getApplicationContext().getContentResolver(),Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessabilityService = mStringColonSplitter.next();

                    Log.v(TAG, "-------------- > accessabilityService :: " + accessabilityService);
                    if (new ComponentName(mContext, ReadMensageAccessibilityService.class).equals(ComponentName.unflattenFromString(accessabilityService))){
                        Log.v(TAG, "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        }
        else {
            Log.v(TAG, "***ACCESSIBILIY IS DISABLED***");
        }

        return false;
    }



    /**
     * Action and extra keys for the in-app broadcast sent from onAccessibilityEvent; a receiver
     * must read the message and source package with these same keys.
     */
    public static final class Constants {
        public static final String ACTION_CATCH_NOTIFICATION = "com.bravidex.cobranca.CATCH_NOTIFICATION";
        public static final String ACTION_CATCH_TOAST = "com.bravidex.cobranca.CATCH_TOAST";
        public static final String EXTRA_PACKAGE = "extra_package";
        public static final String EXTRA_MESSAGE = "extra_message";
    }


    /**
     * Takes a display name, not a number: it finds the first contact whose DISPLAY_NAME equals it,
     * then that contact's phone rows by CONTACT_ID. The loop overwrites Telefone on each row, so
     * the last phone row wins, and the result is an empty string when no contact or no phone
     * matches.
     */
    public String procuracontato(String nomecontato){
            String Telefone = "";
         ContentResolver cr = getContentResolver();
         String selectionArgs = "DISPLAY_NAME = ?";
         Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, selectionArgs, new String[]{nomecontato}, null);

if (cur.moveToFirst()) {
    String contactID = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));

    Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactID, null, null);



    while (phones.moveToNext()) {
        Telefone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        int phoneType = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
    }
    phones.close();
}
cur.close();
            return Telefone;
    }

    /**
     * Opens a WhatsApp chat link for the given number, with a fixed numbered menu as prefilled
     * text, by starting a VIEW intent on that URL.
     */
    public void Enviarwhats(String Namber){
        String massenge = "Boa Tarde "+"\n"+"Eu so o assitente Virtual"+"\n"+"Em que Posso lhe ajudar"+
                "\n"+"1 - Cópia do último recibo"+
                "\n"+"2-Meus Dependentes"+
 "\n"+"3-Historico do 12 ultimo Pagamento";

        Uri uri =Uri.parse("https://api.whatsapp.com/send?phone="+Namber+"&text="+massenge);

        Intent Discagemdiareta = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(Discagemdiareta);


    }

    /**
     * Same lookup and one-waiting-row rule as the call receiver's version, except that the record
     * type is WHATSAPP and a new record also triggers a toast and a spoken announcement of the
     * client name. Exceptions here reach the catch in onAccessibilityEvent.
     */
    private void VerificaAssociado(String telefone) {
        //pega hora atual
        Time now = new Time(Time.getCurrentTimezone());
        now.setToNow();
        String Hora=now.format("%k:%M");
        Calendar hoje = Calendar.getInstance();
        int dia = hoje.get(Calendar.DAY_OF_MONTH);
        int mes = hoje.get(Calendar.MONTH);
        int ano = hoje.get(Calendar.YEAR);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        // Calendar.MONTH is zero-based, so the +1 gives the calendar month; day and month stay
        // unpadded.
        String data=dia+"/"+(mes+1)+"/"+ano;
        //procura o numero na tabela telefonesporcliente
        String sql ="SELECT telefonesporcliente.clienteid, telefonesporcliente.telefone, clientes.cliente FROM telefonesporcliente LEFT JOIN clientes ON telefonesporcliente.clienteid = clientes.clienteid WHERE telefonesporcliente.telefone=?";
        Cursor CUaux = conn.rawQuery(sql, new String[]{telefone});
        if(CUaux.getCount()>0) {
            CUaux.moveToFirst();
            //pega o codigo e o nome do cliente
            String clienteid = CUaux.getString(0);
            // Null when the LEFT JOIN found no clientes row, which then shows as 'null' in the
            // toast and the speech.
            String clientenome = CUaux.getString(2);


            //insere na tabela ligacaorecebida se o cliente nao tiver uma aguardando
            sql = "SELECT * FROM ligacaorecebida WHERE clienteid=? AND status='AGUARDANDO'";
            Cursor CULapida = conn.rawQuery(sql, new String[]{clienteid});
            // An AGUARDANDO row already present for this client blocks a second one, so repeated
            // messages before it is handled add nothing.
            if (CULapida.getCount() > 0) {
                CULapida.moveToFirst();
            } else {
                ContentValues val = new ContentValues();
                val.put("numero", telefone);
                val.put("clienteid", clienteid);
                val.put("tipo", "WHATSAPP");
                val.put("data", data);
                val.put("hora", Hora);
                val.put("status", "AGUARDANDO");
                conn.insertOrThrow("ligacaorecebida", null, val);
                Toast.makeText(ReadMensageAccessibilityService.this, "WhatsApp recebido: " + clientenome , Toast.LENGTH_LONG).show();
                Falar Talk = new Falar();
                Talk.Talk(this, clientenome + " mandou um whatsapp");
            }


        }
    }

    /**
     * Plays the bundled raw mensagem sound once.
     */
    private void tomarmp3Mensagem() {

        MediaPlayer player = MediaPlayer.create(this, R.raw.mensagem);
        player.start();
    }



}
