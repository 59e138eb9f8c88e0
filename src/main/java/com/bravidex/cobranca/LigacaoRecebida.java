/*
 * Shows the client tied to a received call, taken from the intent extras or else from the last
 * ligacaorecebida row, with name, address, open debt, a map marker and the straight-line distance
 * from the device's GPS position. onCreate reads everything through one SQLite connection and
 * requests the map asynchronously, and onMapReady later adds the marker and moves the camera. From
 * buttons the collector can flag the client as priority, open the client's collection screen, or
 * reveal a calendar whose listener stores the picked day, month and year in fields. ReAgendaVisita
 * reads those fields, then, depending on the case, writes a remarcacoes row through
 * RegistraRemarcacao and a visita row plus client updates through registraVisita, and closes the
 * screen.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.Utilitarios.GPSTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LigacaoRecebida extends Activity implements OnMapReadyCallback{

    /**
     * Opened once in onCreate and shared by every query and write below, including those run later
     * from the map and dialog callbacks.
     */
    private SQLiteDatabase conn;
    private BancodeDados database;

    GPSTracker gps;

    CalendarView calendarView;

    /**
     * Filled from the intent extras or, without extras, from the last ligacaorecebida row;
     * TipoContato is set only from extras.
     */
    String NrTelefone,ClienteId, Cobradorid,TipoContato;

    /**
     * Months in these fields are 1-12, not Calendar's 0-11. The three Escolhido/Escolido fields
     * are set by the calendar listener and cleared together on a refused pick; DiaAtual and
     * MesAtual are set in onCreate and set again in registraVisita.
     */
    Integer MesAtual, MesEscolido, AnoAtual,AnoEscolhido,DiaAtual,DiaEscolhido,DiaRemarcado,ProximoMes,ProximoAno;

    Date DataAtual;

    TextView txtNrTelefone,txtNome,txtEndereco,txtBairro,txtValorTx,txtQtTx,txtDistancia;

    /**
     * HoraAtual is taken once in onCreate, so every row this screen writes carries the time it was
     * opened; dateRetorno holds the last picked date as year/M/d without zero padding.
     */
    String HoraAtual,dateRetorno,formattedDate,DataAtualString;

    LinearLayout llCalendario,llDivida,llDistancia,llMapa;

    MapFragment mapFragment;
    private GoogleMap googleMap;
    private Marker marker;

    /**
     * Boxed values unboxed by the distance formula; the 0.0 start stays until onCreate reads GPS
     * and the client row.
     */
    Double LatitudeGPS = 0.0,LongitudeGPS = 0.0;
    Double LatitudeCliente = 0.0,LongitudeCliente = 0.0;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_ligacao_recebida);

        txtNrTelefone = (TextView) findViewById(R.id.txtNrTelefone);
        txtNome = (TextView) findViewById(R.id.txtNome);
        txtEndereco = (TextView) findViewById(R.id.txtEndereco);
        txtBairro = (TextView) findViewById(R.id.txtBairro);
        txtDistancia = (TextView) findViewById(R.id.txtDistancia);
        txtValorTx  = (TextView) findViewById(R.id.txtValorTx);
        txtQtTx  = (TextView) findViewById(R.id.txtQtTx);

        llCalendario = (LinearLayout) findViewById(R.id.llCalendario);
        llCalendario.setVisibility(View.GONE);
        llDivida = (LinearLayout) findViewById(R.id.llDivida);
        llDistancia= (LinearLayout) findViewById(R.id.llDistancia);
        llMapa= (LinearLayout) findViewById(R.id.llMapa);



        // Checked only after the database is open, because the no-extras branch reads
        // ligacaorecebida through conn.
        Bundle extras = getIntent().getExtras();

        try {
            database = new BancodeDados(this);
            conn = database.getWritableDatabase();
            // The collector who records the visit and the remarcacao, as visita does.
            Cursor crC = conn.rawQuery("SELECT * FROM cobrador", null);
            if (crC.moveToFirst()) {
                // Column 1 of the first cobrador row; with no row Cobradorid stays null and is
                // written as NULL in remarcacoes and visita.
                Cobradorid = crC.getString(1);
            }
        } catch (SQLException e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Falha na Conexao erro: "+e.getMessage());
            builder.setNeutralButton("OK", null);
            builder.show();
        }


        if (extras != null) {
            NrTelefone = extras.getString("Chave_Telefone");
            ClienteId = extras.getString("Chave_ClienteId");
            TipoContato = extras.getString("Chave_TipoContato");
        }
        else
        {
            // The most recent call is the last row in cursor order: column 1 is the phone, column
            // 2 the client id. With an empty table both stay null, and String.valueOf then binds
            // the text "null" in the client lookups below.
            Cursor crL = conn.rawQuery("SELECT * FROM ligacaorecebida", null);
            if (crL.moveToLast())
            {
                NrTelefone = crL.getString(1);
                ClienteId = crL.getString(2);
            }
        }

        // tratar calendario
        Calendar c = Calendar.getInstance();

        // Calendar.MONTH is 0-based, so MesAtual is shifted to 1-12 to match the month the
        // calendar listener stores after its own +1.
        int DiaAtualSistema = c.get(Calendar.DAY_OF_MONTH);
        MesAtual = c.get(Calendar.MONTH);
        MesAtual = MesAtual + 1 ;

        if(MesAtual == 13)
        {
            MesAtual = 1;
        }
        AnoAtual = c.get(Calendar.YEAR);
        DiaAtual = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Hora do contato, gravada em hora e tempo da visita, como em visita (19:22:40)
        Time agora = new Time(Time.getCurrentTimezone());
        agora.setToNow();
        // %k writes the hour 0-23 padded with a space rather than a zero, so hours before ten
        // start with a blank.
        HoraAtual = agora.format("%k:%M:%S");

        String myFormatDataAtual = "dd/MM/yyyy";
        SimpleDateFormat simpleDateFormatDataAtual = new SimpleDateFormat(myFormatDataAtual);
        // Builds today without padding, e.g. 5/3/ followed by the year; SimpleDateFormat parsing
        // accepts one-digit fields here, so DataAtual becomes today at midnight in the default
        // time zone.
        String myDataAtual = DiaAtualSistema+"/"+MesAtual+"/"+AnoAtual;

        try {

            DataAtual = simpleDateFormatDataAtual.parse(myDataAtual);
        } catch (Exception e) {
            e.printStackTrace();
        }


        calendarView = (CalendarView) findViewById(R.id.calendarView);
        calendarView.setShowWeekNumber(false);
        // Fires only when the user changes the selected day; until then DiaEscolhido stays null
        // and ReAgendaVisita asks for a day.
        calendarView.setOnDateChangeListener(
                new CalendarView.OnDateChangeListener()
                {
                    @Override
                    public void onSelectedDayChange(CalendarView calV, int year, int month, int dayOfMonth) {

                        // CalendarView months are 0-based like Calendar, so January arrives as 0
                        // and is stored as 1.
                        MesEscolido = month;

                        MesEscolido = MesEscolido + 1;

                        AnoEscolhido = year;
                        if(MesEscolido == 13)
                        {
                            MesEscolido = 1;
                        }

                        DiaEscolhido = dayOfMonth;
                        // Written before the checks, but ReAgendaVisita proceeds only when the
                        // latest pick was accepted, so the value it saves matches that pick.
                        dateRetorno = year+"/"+MesEscolido+"/"+dayOfMonth;

                        if(MesEscolido == MesAtual && AnoEscolhido.equals(AnoAtual))
                        {
                            // Rules: a day before today in the current month is refused, a later
                            // year is accepted, an earlier year or month is refused and any later
                            // month is accepted. A refusal clears day, month and year together,
                            // and ReAgendaVisita relies on that.
                            if(DiaEscolhido < DiaAtual)
                            {
                                DiaEscolhido = null;
                                MesEscolido = null;
                                AnoEscolhido = null;

                                Toast.makeText(LigacaoRecebida.this, "Dia Recusado!!! ",
                                        Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                Toast.makeText(LigacaoRecebida.this, "Remarcar para o Dia: "+DiaEscolhido,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        else if(AnoEscolhido > AnoAtual)
                        {
                            Toast.makeText(LigacaoRecebida.this, "Remarcar para o Dia: "+DiaEscolhido,
                                    Toast.LENGTH_SHORT).show();
                        }
                        else if(AnoEscolhido < AnoAtual || MesEscolido < MesAtual)
                        {
                             DiaEscolhido = null;
                            MesEscolido = null;
                            AnoEscolhido = null;

                            Toast.makeText(LigacaoRecebida.this, "Dia Recusado!!! ",
                                    Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(LigacaoRecebida.this, "Remarcar para o Dia: "+DiaEscolhido,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }

        );

        // cliente
        String sql = "SELECT * FROM clientes WHERE clienteid=?";
        // Columns read from this row are 2 name, 5 address, 7 bairro, 19 and 20 coordinates, so
        // the clientes column order must stay as it is.
        Cursor cr = conn.rawQuery(sql, new String[]{String.valueOf(ClienteId)});
        if (cr.moveToFirst()) {
            // colocar dados na tela
            txtNrTelefone.setText(NrTelefone);
            txtNome.setText(cr.getString(2));
            txtEndereco.setText(cr.getString(5));
            txtBairro.setText(cr.getString(7));
            // Columns 19 and 20 hold the coordinates as text; a null one is read as 0. Without a
            // matching client both stay 0.0, and the distance below is then measured to latitude
            // 0, longitude 0.
            LatitudeCliente = cr.getDouble(19);
            LongitudeCliente = cr.getDouble(20);
        }


        // tratar dados da divida
        String sql1 = "SELECT sum(valor) AS Total, count(id) AS quantidade FROM titulos WHERE clienteid=? AND situacao='EM ABERTO'";
        // Only titles with situacao EM ABERTO count. An aggregate without GROUP BY always returns
        // one row, so moveToFirst succeeds even with no titles: the sum is then NULL, read as 0,
        // and the count is 0.
        Cursor cr1 = conn.rawQuery(sql1, new String[]{String.valueOf(ClienteId)});
        if (cr1.moveToFirst()) {
            // colocar dados na tela

            DecimalFormat df = new DecimalFormat("0.00");
            // Multiplying and dividing by 100 leaves the sum unchanged; the two decimals come from
            // DecimalFormat, e.g. 1234.567 shows as 1234.57 with the default locale's decimal
            // separator.
            Double TotalVencido = cr1.getDouble(0) * 100 / 100;
            txtQtTx.setText(""+cr1.getString(1));
            txtValorTx.setText(df.format(TotalVencido));
        }

        GoogleMapOptions opt = new GoogleMapOptions().zOrderOnTop(true);
        try {
            // The field is still null in onCreate since onMapReady runs later, so the map is
            // requested here and the marker and camera are set in that callback.
            if (googleMap == null) {

                mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapa);
                mapFragment.getMapAsync(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // distancia
        gps = new GPSTracker(LigacaoRecebida.this);
        // Read once for the distance; registraVisita takes a fresh reading when saving.
        LatitudeGPS = gps.getLatitude();
        LongitudeGPS = gps.getLongitude();

        // lei dos cossenos esferica com as colatitudes; raio da terra em km convertido para metros
        double colatitudeGPS = (90 - LatitudeGPS) * Math.PI / 180;
        double colatitudeCliente = (90 - LatitudeCliente) * Math.PI / 180;
        // Example: two points on the same longitude 0.001 degrees of latitude apart give
        // acos(cos(0.001°)) = 0.001·π/180 ≈ 1.745e-5 rad, times 6371000 m ≈ 111.19 metros.
        double distancia = Math.acos(Math.cos(colatitudeGPS) * Math.cos(colatitudeCliente)
                + Math.sin(colatitudeGPS) * Math.sin(colatitudeCliente)
                * Math.cos((LongitudeCliente - LongitudeGPS) * Math.PI / 180))
                * 6371 * 1000;
        DecimalFormat df = new DecimalFormat("0.00");
        txtDistancia.setText(""+ df.format(distancia)  +" metros");

    }

    public void CmdPriorizar(View view)
    {

        // Flags the client and closes the screen without writing a visita or remarcacoes row.
        conn.execSQL("UPDATE clientes SET situacaocob='PRIORITARIO' WHERE clienteid=?", new Object[]{String.valueOf(ClienteId)});
        finish();
    }

    public void Abrircliente(View view)
    {

        Intent it = new Intent(LigacaoRecebida.this, cobrancacliente.class);
        Bundle params = new Bundle();
        // Passes the id under CHAVE_CLIENTEID, a different key from the Chave_ClienteId this
        // screen reads.
        params.putString("CHAVE_CLIENTEID", ClienteId);
        it.putExtras(params);
        startActivityForResult(it, 0);
    }


    public void Remarcar(View view)
    {
        // After this only the calendar panel is visible; nothing on this screen shows the other
        // three panels again.
        llCalendario.setVisibility(View.VISIBLE);
        llDistancia.setVisibility(View.GONE);
        llDivida.setVisibility(View.GONE);
        llMapa.setVisibility(View.GONE);

    }




    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored in the field so customAddmarker can add to it; the parameter hides the field in
        // the lines below.
        this.googleMap = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        // Zooms relative to the current level; when the client has coordinates, the later
        // animateCamera to zoom 16 replaces this animation.
        googleMap.animateCamera(CameraUpdateFactory.zoomBy(9));
        googleMap.setIndoorEnabled(true);
        googleMap.setBuildingsEnabled(true);
        // Needs location permission granted at run time; without it the Maps API throws
        // SecurityException.
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        // recuperar dados do cliente
        String sql = "SELECT * FROM clientes WHERE clienteid=?";
        Cursor cr = conn.rawQuery(sql, new String[]{String.valueOf(ClienteId)});
        if (cr.moveToFirst())
        {
            // Column 4 is passed as tag, so it becomes the marker title, and the name in column 2
            // becomes the snippet.
            String Snippet = cr.getString(4);
            String Title = cr.getString(2);
            Double latitude = cr.getDouble(19);
            Double longitude = cr.getDouble(20);
            // A latitude of exactly 0, or none, counts as no stored location. In that case no
            // marker is added and the camera keeps only the zoomBy step.
            if ( latitude!=0)
            {
                customAddmarker(new LatLng(latitude, longitude), Snippet, Title);
                LatLng GPSCliente = new LatLng(latitude, longitude);
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(GPSCliente).zoom(16).bearing(0).build()));
            }

        }
    }

    /**
     * tag becomes the marker title and snippet the marker's snippet.
     */
    public void customAddmarker (LatLng latLng, String tag, String snippet  ) {

        // cria o marcador do cliente no mapa
        MarkerOptions options = new MarkerOptions();
        // Draggable on screen, but no drag listener is set here, so a moved marker is not saved.
        options.position(latLng)
                .title(tag)
                .snippet(snippet)
                .draggable(true)
        ;

        // The field keeps only the latest marker; onMapReady adds one per map.
        this.marker = googleMap.addMarker(options);

    }

    public void ReAgendaVisita(View view) {

        // Null when no day was picked or the latest pick was refused, because the listener clears
        // all three fields together.
        if (DiaEscolhido == null)
        {
            Toast.makeText(getApplicationContext(), "Informe um dia para retorno", Toast.LENGTH_LONG).show();
        }
        else
        {
            // Kept in a field because the dialog listener reads it after this method returns.
            DiaRemarcado = DiaEscolhido;

            Integer TotalDiasCarencia = (DiaEscolhido - DiaAtual);

            // A chosen day number below today's in the month after this one asks whether it is
            // next month. That month wraps from 12 to 1 and the year then advances, e.g. picking
            // day 5 on December 20 gives month 1 of the next year. A later month is recorded as
            // chosen, below.
            if(DiaRemarcado < DiaAtual && AnoEscolhido * 12 + MesEscolido == AnoAtual * 12 + MesAtual + 1)
            {
                // By the condition above this equals MesEscolido, and ProximoAno below equals
                // AnoEscolhido.
                ProximoMes = MesAtual + 1;
                if(ProximoMes == 13)
                {
                   ProximoMes = 1;
                }

                ProximoAno = AnoAtual;

                if(ProximoMes == 1)
                {
                    ProximoAno = AnoAtual + 1;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("REMARCAÇÃO DE VISITA ");
                builder.setMessage("Esta Remarcacao e para o Proximo Mes?");
                builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Sim writes the remarcacoes row and sets situacaocob to PROXIMOMES before
                        // registraVisita runs; these are separate statements, so an insert failure
                        // in registraVisita leaves the earlier writes in place.
                        RegistraRemarcacao(ProximoMes,ProximoAno,ClienteId,DiaRemarcado);
                        conn.execSQL("UPDATE clientes SET situacaocob='PROXIMOMES' WHERE clienteid=?", new Object[]{String.valueOf(ClienteId)});

                        Toast.makeText(LigacaoRecebida.this, "Remarcado para o proximo mes", Toast.LENGTH_SHORT).show();
                        registraVisita("RECADO");
                        Toast.makeText(LigacaoRecebida.this, "Reagendamento Realizado "  , Toast.LENGTH_SHORT).show();
                        finish();
                    }

                });
                builder.setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Nao writes only the visita row and client updates: no remarcacoes row,
                        // and situacaocob keeps its value.
                        dialog.cancel();
                        registraVisita("RECADO");
                        Toast.makeText(LigacaoRecebida.this, "Reagendamento Realizado "  , Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
                // The screen closes from the answer, so the dialog stays up until it is answered.
                builder.show();
            }
            else
            {
                // registrar automaticamente
                RegistraRemarcacao(MesEscolido,AnoEscolhido,ClienteId,DiaRemarcado);
                // Reached for a day on or after today's number in next month, the current month,
                // or any month beyond next; saved with the picked month and year without asking.
                registraVisita("RECADO");
                Toast.makeText(LigacaoRecebida.this, "Reagendamento Realizado "  , Toast.LENGTH_SHORT).show();
                finish();
            }

        }
    }


    private void registraVisita(String tipoordem)
    {

        // Fresh reading so the visit stores the position at save time, not when the screen opened.
        gps = new GPSTracker(LigacaoRecebida.this);
        LatitudeGPS = gps.getLatitude();
        LongitudeGPS = gps.getLongitude();


        Calendar c = Calendar.getInstance();
        System.out.println("Current time =&gt; " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        formattedDate = df.format(c.getTime());

        try {

            DataAtualString = formattedDate;
        } catch (Exception e) {
            e.printStackTrace();
        }

        Calendar cEnviar = Calendar.getInstance();

        int DiaAtualSistema = cEnviar.get(Calendar.DAY_OF_MONTH);
        int MesAtualSistema= cEnviar.get(Calendar.MONTH);
        int AnoAtualSistema = cEnviar.get(Calendar.YEAR);

        // Refreshes DiaAtual and MesAtual from the clock at save time, shifting the month to 1-12
        // as onCreate does.
        DiaAtual = DiaAtualSistema;
        MesAtual = MesAtualSistema;
        MesAtual = MesAtual + 1 ;


        // formatar a data atual
        String myFormatDataAtual = "dd/MM/yyyy";
        SimpleDateFormat simpleDateFormatDataAtual = new SimpleDateFormat(myFormatDataAtual);
        String myDataAtual = DiaAtual+"/"+MesAtual+"/"+AnoAtualSistema;

        try {

            DataAtual = simpleDateFormatDataAtual.parse(myDataAtual);
        } catch (Exception e) {
            e.printStackTrace();
        }


        ContentValues values = new ContentValues();
        values.put("clienteid", ClienteId);
        values.put("cobradorid", Cobradorid);
        // data gets DataAtual through Date.toString, while datastring gets dd/MM/yyyy; diaremarca
        // is the picked day and diavisita today's day number.
        values.put("tipo", "VISITA-REMARCADA");
        values.put("diaremarca", DiaEscolhido);
        values.put("data", String.valueOf(DataAtual));
        values.put("datastring", DataAtualString);
        // hora and tempo both get HoraAtual from onCreate, the moment the screen opened.
        values.put("hora", HoraAtual);
        // Stores the tipoordem argument; every call on this screen passes RECADO.
        values.put("local", tipoordem);
        values.put("latitude", LatitudeGPS);
        values.put("longitude", LongitudeGPS);
        values.put("diavisita", DiaAtual);
        values.put("DataRetorno", dateRetorno);
        values.put("tempo", HoraAtual);
        values.put("situacaoenvio", "CADASTRADO");

        // Throws SQLException on failure, which skips both client updates below.
        conn.insertOrThrow("visita", null, values);

        // actualiza o dia da visita
        conn.execSQL("UPDATE clientes SET receberdia=? WHERE clienteid=?", new Object[]{String.valueOf(DiaEscolhido), String.valueOf(ClienteId)});
        conn.execSQL("UPDATE clientes SET remarcado='SIM' WHERE clienteid=?", new Object[]{String.valueOf(ClienteId)});
    }

    /**
     * Dia is the day of the return in month Mes of year Ano. data and datastring both receive
     * today as dd/MM/yyyy.
     */
    public void RegistraRemarcacao(int Mes, int Ano, String ClienteId, int Dia) {

        // The ClienteId parameter hides the field of the same name; both callers pass the field.
        Calendar c = Calendar.getInstance();
        System.out.println("Current time =&gt; " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        formattedDate = df.format(c.getTime());

        try {

            DataAtualString = formattedDate;
        } catch (Exception e) {
            e.printStackTrace();
        }

        ContentValues values = new ContentValues();
        values.put("clienteid", ClienteId);
        values.put("cobradorid", Cobradorid);
        values.put("data", DataAtualString);
        values.put("datastring", DataAtualString);
        // Day, month and year go into separate columns, with mes in 1-12 as the callers supply it.
        values.put("dia", Dia);
        values.put("mes", Mes);
        values.put("ano", Ano);
        values.put("situacaoenvio", "CADASTRADO");
        // Throws SQLException on failure; callers have no catch, so the error leaves
        // ReAgendaVisita before the visita row is written.
        conn.insertOrThrow("remarcacoes", null, values);

    }

}
