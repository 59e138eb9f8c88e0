/*
 * Screen for a visit where the collector did not find the customer: the user picks a return day on
 * a calendar, then either phones the customer or reschedules and is offered a printed note and an
 * SMS. onCreate opens one writable connection, loads the company, customer phone, collector data
 * and the distance passed in the intent, and fixes today's day, month and year. The calendar
 * listener checks each picked date against those values and clears the chosen day, month and year
 * when the date is past. Ligar and ImpRecado require a chosen day; ImpRecado updates clientes,
 * writes a remarcacoes row and then ExecutaVisita asks whether to print and send the SMS, each
 * answer writing a visita row through registraVisita.
 */
package com.bravidex.cobranca;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.CalendarView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.Utilitarios.GPSTracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class dlg_visita_naoencontrado extends Activity {

    private SQLiteDatabase conn;
    private BancodeDados database ;


    private LocationManager locationManager; // GPS
    Double LatitudeGPS;
    Double LongitudeGPS;
    /**
     * Starts at 0.0 and is replaced only when the intent carries extras; it is stored in every
     * visita row written by this screen.
     */
    Double Distancia = 0.0;

    GPSTracker gps;

    /**
     * The chosen date, month 1-based; all three are set together on an accepted pick and set to
     * null together on a rejected one, so a non-null DiaEscolhido also means month and year are
     * set.
     */
    Integer DiaEscolhido;
    Integer MesEscolido;
    Integer AnoEscolhido;
    /**
     * Year/month/day text without zero padding, so day 5 of month 3 ends in "/3/5"; saved as
     * DataRetorno in visita rows.
     */
    String dateRetorno;

    Integer DiaRemarcado;

    /**
     * Return month and year used only when the picked day falls in the month right after the
     * current one.
     */
    Integer ProximoMes;
    Integer ProximoAno;


    /**
     * Today's values, month 1-based; set in onCreate, and registraVisita refreshes day, month and
     * DataAtual but not the year.
     */
    Date DataAtual;
    Integer DiaAtual;
    Integer MesAtual;
    Integer AnoAtual;
    String HoraAtual;

    String telefoneCobrador;
    String Clienteid;
    String NomeEmpresa;
    String NrTelefone;
    String Cobradorid;
    String NomeCobrador;

    String DataAtualString;
    String formattedDate;
    /**
     * Count of open titulos for the customer, taken from column 1 of the aggregate query.
     */
    Integer TaxasEmAberto;

    CalendarView calendarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_dlg_visita_naoencontrado ) ;

        // The listener is attached before today's fields are set below, which works because it
        // only reads them when the user changes the date after onCreate has returned.
        calendarView=findViewById( R.id.calendarView );
        // set this property true, if you want to show the week numbers
        calendarView.setShowWeekNumber(false);
        // added a change listener to the calendar
        // so that, whenever a new date is selected,
        // it will produce a short info about date
        calendarView.setOnDateChangeListener( new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // CalendarView months are 0-based, so adding 1 gives 1 to 12.
                MesEscolido = month;
                MesEscolido = MesEscolido + 1;
                AnoEscolhido = year;

                if(MesEscolido == 13) {  // Mes Nao pode ser 13 pois nao existe
                    MesEscolido = 1;
                }

                DiaEscolhido = dayOfMonth;
                dateRetorno =  year + "/" + MesEscolido + "/" + dayOfMonth;

               // Both are boxed Integers and == compares identity. It matches by value here only
               // because months 1 to 12 come from the Integer.valueOf cache.
               if(MesEscolido == MesAtual && AnoEscolhido.equals(AnoAtual)) {  // se o dia escolhido eh o mes em curso

                   // Same month and year: a day before today is rejected, so with today 15 picking
                   // 10 clears the choice, while 15 itself is accepted.
                   if(DiaEscolhido < DiaAtual ) {      // se o dia eh menor que o atual, nao pode pois jah passou !!!
                       DiaEscolhido = null ;
                       MesEscolido = null ;
                       AnoEscolhido = null ;
                       Toast.makeText( dlg_visita_naoencontrado.this, "Dia Recusado!!! " , Toast.LENGTH_SHORT).show();
                   } else {
                       Toast.makeText( dlg_visita_naoencontrado.this, "Remarcar para o Dia: " + DiaEscolhido , Toast.LENGTH_SHORT).show();
                   }
               } else {
                   // Any month of a later year is accepted.
                   if(AnoEscolhido > AnoAtual ) { // Se escolheu o dia num ano seguinte

                       Toast.makeText( dlg_visita_naoencontrado.this, "Remarcar para o Dia: " + DiaEscolhido , Toast.LENGTH_SHORT).show();
                   } else
                       if(AnoEscolhido < AnoAtual || MesEscolido < MesAtual) { // se o mes escolhido for menor que o atual, nao pode pois jah passou !!!
                            DiaEscolhido = null ;
                            MesEscolido = null ;
                            AnoEscolhido = null ;
                            Toast.makeText( dlg_visita_naoencontrado.this, "Dia Recusado!!! " , Toast.LENGTH_SHORT).show();
                       } else {
                           Toast.makeText( dlg_visita_naoencontrado.this, "Remarcar para o Dia: " + DiaEscolhido , Toast.LENGTH_SHORT).show();
                       }

               }



            }
        } );

        try {

            database = new BancodeDados( this );
            conn = database.getWritableDatabase();

            // Columns are read by position, so the values depend on table column order; only the
            // first row counts and column 4 becomes the customer id that filters the next queries.
            Cursor cursorEmpresa = conn.rawQuery( "SELECT * FROM configuracoes",null);
            if (cursorEmpresa.moveToFirst()) {
                Clienteid = cursorEmpresa.getString(4) ;
                NomeEmpresa = cursorEmpresa.getString(8);
            }

            // The phone is column 17; with no matching row it stays null, and Ligar and EnviaSMS
            // then do nothing.
            Cursor cursorNrTelefoneCli = conn.rawQuery( "SELECT * FROM clientes WHERE clienteid=?" ,new String[]{ String.valueOf(Clienteid) });
            if (cursorNrTelefoneCli.moveToFirst()) {
                NrTelefone = cursorNrTelefoneCli.getString(17);
            }

            // Only the first cobrador row is used; its id, name and phone go into visita and
            // remarcacoes rows and the SMS text.
            Cursor cursorCobrador = conn.rawQuery( "SELECT * FROM cobrador",null);
            if (cursorCobrador.moveToFirst()) {
                Cobradorid = cursorCobrador.getString(1);
                NomeCobrador = cursorCobrador.getString(2);
                telefoneCobrador = cursorCobrador.getString(3);

            }
            Bundle bundle = getIntent().getExtras();  // pega a distancia do cliente por Parametro
            if (bundle != null) {

                Distancia = bundle.getDouble("Chave_Distancia");
            }


            // le as taxas em aberto
            Cursor cursorTaxas = conn.rawQuery( "SELECT sum(valor) AS Total, count(id) AS quantidade FROM titulos WHERE clienteid=? AND situacao='EM ABERTO'" ,new String[]{ String.valueOf(Clienteid) });
            // An aggregate query without GROUP BY always returns one row, so this succeeds; with
            // no open titulos the count is "0" and parses to 0.
            if (cursorTaxas.moveToFirst()) {
                TaxasEmAberto = Integer.valueOf( (cursorTaxas.getString(1))  );
            }

        }catch( SQLException e ){
            // Only SQLException is caught; the dialog is shown and onCreate goes on to set the
            // date fields.
            AlertDialog.Builder message = new AlertDialog.Builder( this );
            message.setMessage( "Falha na Conexao erro: " + e.getMessage() );
            message.setNeutralButton( "OK", null );
            message.show();
        }

        // Set once here and reused for both hora and tempo in every visita row, so it holds the
        // time the screen opened, not the time of the write; %k gives a space-padded 24-hour hour.
        Time now = new Time( Time.getCurrentTimezone() );
        now.setToNow();
        HoraAtual = now.format("%k:%M:%S");   // 19:22:40

       Calendar cal = Calendar.getInstance();

        int dia = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is 0-based, hence the +1.
        MesAtual = cal.get(Calendar.MONTH);
        MesAtual =  MesAtual+1;
        if(MesAtual == 13) {  // Mes Nao pode ser 13 pois nao existe
            MesAtual = 1;
        }

        AnoAtual = cal.get(Calendar.YEAR);
        DiaAtual = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        // Lenient parsing accepts the unpadded "d/M/yyyy" text and yields midnight today; if
        // parsing fails the error is printed and DataAtual stays null.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String Data = dia + "/" + MesAtual + "/" + AnoAtual;

        try {
            DataAtual = df.parse(Data);
        } catch (Exception e) {

            e.printStackTrace();
        }


    }


    public void Ligar(View view) {

        if(DiaEscolhido == null) {
            Toast.makeText(getApplicationContext(), "Informe um dia para retorno", Toast.LENGTH_LONG).show();
            return;
        }

          if(NrTelefone == null) {

              Toast.makeText(getApplicationContext(), "Nao existe um Nr de telefone !!!", Toast.LENGTH_LONG).show();
              return;
          }

        try {

            // The LIGACAO visit row is written before the permission check, so it is recorded even
            // when no call is started.
            registraVisita("LIGACAO");   // registra Visita

            String telefone = "tel:" + NrTelefone ;
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(telefone));
            // Without CALL_PHONE granted the method returns silently; no permission request is
            // made.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // se nao aceitou Phone nao faz nada
                return;
            }
            startActivity(callIntent);
        } catch (ActivityNotFoundException ex) {

            // Only ActivityNotFoundException is caught; a failure of the insert in registraVisita
            // propagates to the caller.
            Log.e("Ligacao", "Ligacao Falhou " , ex);
        }

    }

    public void ImpRecado(View view) {
        if (DiaEscolhido == null) {
            Toast.makeText(getApplicationContext(), "Informe um dia para retorno", Toast.LENGTH_LONG).show();
        } else {

            DiaRemarcado = DiaEscolhido ;

            Integer diaAtualizado = 0;
            diaAtualizado = DiaRemarcado - DiaAtual;

            // A chosen day below today's in the month after the current one goes to that month,
            // for example from month 12 to month 1 of AnoAtual + 1. A later month is taken as
            // chosen, below.
            if(DiaRemarcado < DiaAtual && AnoEscolhido * 12 + MesEscolido == AnoAtual * 12 + MesAtual + 1) {  // PROXIMO MES ...
                // Wrapping 13 to 1 then moves the year on, so with MesAtual 12 and AnoAtual N the
                // return is month 1 of N+1.
                ProximoMes = MesAtual + 1 ;
                Toast.makeText(this, "ProximoMes " + ProximoMes, Toast.LENGTH_SHORT).show();

                if(ProximoMes == 13) {
                    ProximoMes = 1;
                }

                ProximoAno = AnoAtual;
                if(ProximoMes == 1) {
                    ProximoAno = AnoAtual + 1;
                }

                // This branch records the next month and marks the customer PROXIMOMES, leaving
                // receberdia unchanged.
                RegistraRemarcacao(ProximoMes,ProximoAno,Clienteid,DiaRemarcado );
                Toast.makeText(this, ProximoMes + "-" + ProximoAno +"-" + Clienteid + "-"  + DiaRemarcado , Toast.LENGTH_SHORT).show();

                conn.execSQL("UPDATE clientes SET situacaocob='PROXIMOMES' WHERE clienteid=?", new Object[]{ String.valueOf(Clienteid) });

                Toast.makeText(this, "Remarcado para o proximo mes", Toast.LENGTH_SHORT).show();
                ExecutaVisita();

            } else {
                // Otherwise the picked day becomes the customer's receberdia with status COBRANCA,
                // and the remarcacoes row uses the picked month and year as given; the update runs
                // before the insert, so a failing insert leaves it applied.
                conn.execSQL( "UPDATE clientes SET receberdia=?, remarcado='SIM', situacaocob='COBRANCA' WHERE clienteid=?", new Object[]{ String.valueOf(DiaEscolhido), String.valueOf(Clienteid) } );

                RegistraRemarcacao(MesEscolido,AnoEscolhido,Clienteid,DiaRemarcado);
                ExecutaVisita();
            }

        }
    }



    /**
     * Both buttons record a RECADO visit; "Sim" opens the print screen and sends the SMS, "Nao"
     * returns to the search screen. FLAG_ACTIVITY_CLEAR_TOP finishes any activities above the
     * target when it is already in the task.
     */
    private void ExecutaVisita() {
        AlertDialog alert;
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle( "IMPRIMIR VISITA " );      // titulo da Caixa de Dialogo
        builder.setMessage( "Deseja Imprimir Recado e enviar SMS de visita?" );
        builder.setPositiveButton( "Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(dlg_visita_naoencontrado.this  , imprimirremarcacao.class );     // imprimir
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle params = new Bundle();                 // dia de retorno por Parametro
                // putInt unboxes DiaEscolhido; it is non-null here because ImpRecado only reaches
                // this dialog after checking it.
                params.putInt("Chave_DiaRetorno", DiaEscolhido);
                intent.putExtras(params);                   // Passa o parametro para a tela de impressao
                startActivity(intent);

                registraVisita("RECADO");
                EnviaSMS();
            }
        } );
        builder.setNegativeButton( "Nao", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                registraVisita("RECADO");
                Intent intent = new Intent( dlg_visita_naoencontrado.this , cobrancapesquisa.class);
                intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity( intent );
                dialog.cancel();;
            }
        } );

        alert = builder.create();      //cria o AlertDialog
        alert.show();

    }



    /**
     * Each call builds a new GPSTracker and reads its coordinates, then writes one visita row
     * typed VISITA-REMARCADA, with Local telling whether it came from a call or a note.
     */
    private void registraVisita(String Local) {   // grava uma visita

        gps = new GPSTracker( dlg_visita_naoencontrado.this );
        LatitudeGPS = gps.getLatitude();
        LongitudeGPS = gps.getLongitude();


        Calendar c = Calendar.getInstance();
        System.out.println("Current time =&gt; " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        // dd/MM/yyyy gives zero-padded text, unlike the unpadded string parsed for DataAtual.
        formattedDate = df.format( c.getTime() );
        try {
             DataAtualString = formattedDate;
        } catch (Exception e) {

            e.printStackTrace();
        }

        Calendar cal = Calendar.getInstance();
        int dia = cal.get(Calendar.DAY_OF_MONTH);
        int mes = cal.get(Calendar.MONTH);
        int ano = cal.get(Calendar.YEAR);

        DiaAtual = dia;
        // DiaAtual and MesAtual are overwritten with the current date, so a screen left open past
        // midnight records and compares against the new day.
        MesAtual = mes+1;

         df = new SimpleDateFormat("dd/MM/yyyy");
         String Data = dia + "/" + MesAtual + "/" + ano;


        try {
            DataAtual = df.parse(Data);
        } catch (Exception e) {

            e.printStackTrace();
        }


        ContentValues values = new ContentValues();

        values.put("clienteid",Clienteid);
        values.put("cobradorid",Cobradorid);
        values.put("tipo","VISITA-REMARCADA");       // tipo de visita
        values.put("diaremarca",DiaEscolhido );      // dia para retorno
        // String.valueOf stores the Date's toString text, not a number or the dd/MM/yyyy form.
        values.put("data",String.valueOf(DataAtual));     // data em formato date
        values.put("datastring",DataAtualString);    // data em formato String
        values.put("hora",HoraAtual);               // Hora Atual
        values.put("local",Local);                    // Local da Visita   RECADO, LIGACAO
        values.put("latitude",LatitudeGPS);         // latitude
        values.put("longitude",LongitudeGPS);       // longitute
        values.put("diavisita",DiaAtual);    // dia da Visita
        values.put("DataRetorno",dateRetorno);    // Data de Retorno
        values.put("tempo",HoraAtual);               // HoraAtual
        values.put("distancia",Distancia);               // distancia referente a visita( ate o cliente)
        values.put("situacaoenvio","CADASTRADO");       // situacao para envio

        // insertOrThrow raises SQLException on failure, and none of this screen's callers catch
        // it.
        conn.insertOrThrow("visita", null, values);          // Registra a Visita


    }

    /**
     * Returns silently with no chosen day or an empty or null phone; null collector or company
     * fields show as "null" in the concatenated text.
     */
    public void EnviaSMS() {

         if(DiaEscolhido == null) {
             return;
         }
        if(NrTelefone == null || NrTelefone.equals(""))
        {
            return;
        }

        String phoneNumber = NrTelefone ;
        String message = "Ola Meu Nome e " + NomeCobrador + " sou recebedor da " + NomeEmpresa +
                ", estou na sua casa e nao te encontrei Volto Dia " + DiaEscolhido + " duvidas me ligue " + telefoneCobrador;

        SmsManager smsManager = SmsManager.getDefault();
        // Null sent and delivery intents mean no result is reported back, so the toast shows
        // regardless of delivery.
        smsManager.sendTextMessage( phoneNumber,  null, message, null, null );
        Toast.makeText(getApplicationContext(), "Mensagem SMS enviada com sucesso !!!", Toast.LENGTH_LONG).show();

    }

    /**
     * Writes one remarcacoes row; data and datastring both get today's dd/MM/yyyy text, while dia,
     * mes and ano hold the return date; callers' Integer values are unboxed into the int
     * parameters.
     */
    public void RegistraRemarcacao(int Mes, int Ano,
                                   String ClienteId,  int Dia) {

         // Registra a remarcacao do Cliente

            Calendar c = Calendar.getInstance();
            System.out.println("Current time =&gt; " + c.getTime());

            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            formattedDate = df.format( c.getTime() );

            try {
                DataAtualString = formattedDate;
            } catch (Exception e) {

                e.printStackTrace();
            }
        ContentValues values = new ContentValues();
            values.put("clienteid",ClienteId);
            values.put("cobradorid",Cobradorid);
            values.put("data",DataAtualString);
            values.put("datastring",DataAtualString);
            values.put("dia",Dia);
            values.put("mes",Mes);
            values.put("ano",Ano);
            values.put("situacaoenvio","CADASTRADO");    // situacao para envio

            conn.insertOrThrow("remarcacoes", null, values);    // Registra remarcacao


    }


}
