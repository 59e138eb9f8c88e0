/*
 * Plots on a map the clients who still have an open title for the current month, nearest first,
 * and opens a client's collection screen from a marker. onCreate works out today's day and month
 * and reads settings from configuracoes and the shared preferences. It takes the device position
 * from GPSTracker and builds the SQL text from all of these. onMapReady is called once the map
 * fragment is ready and runs that SQL on the connection opened in onCreate. Each row becomes one
 * or two markers, chosen by priority, due day and visit period, and tapping a marker's info window
 * passes its title to abrirCliente.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.Utilitarios.CustomInfoWindowAdapter;
import com.bravidex.cobranca.Utilitarios.GPSTracker;
import com.bravidex.cobranca.dominio.PonteClientes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;

import java.util.Calendar;

public class mapapesquisa extends Activity implements OnMapReadyCallback {
    /**
     * Device position read once in onCreate; in the shown code it is used only in the distance
     * ordering of ConsultaSql and is never refreshed.
     */
    GPSTracker gps; Double LatitudeFINAL; Double LongitudeFINAL;
    AutoCompleteTextView actv_titular;
    private ArrayAdapter<PonteClientes> adpClientes; private BancodeDados database; private SQLiteDatabase conn; private Polyline line;
    /**
     * dia is today's day of the month and drives the marker colours, while DiaAtual is the cutoff
     * day written into the query and may be moved ahead by the preferences below.
     */
    int dia; private Integer DiaCob,DiaAtual, DiaAtualMaisTres; String Clienteid,BairroPadrao,RotaGPS,ConsultaSql;
    private GoogleMap googleMap; MapFragment mapFragment; private Marker marker; String sitCob = "COBRANCA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapapequisa);
        actv_titular = (AutoCompleteTextView) findViewById(R.id.actv_titular);

        Calendar now = Calendar.getInstance();
        dia = now.get(Calendar.DAY_OF_MONTH);
        DiaAtual = dia;
        DiaAtualMaisTres = dia + 3;
        // Calendar.MONTH counts from 0, so adding 1 gives the 1 to 12 value compared with
        // titulos.mes; e.g. March is 2 and becomes 3.
        int m = now.get(Calendar.MONTH);
        int a = now.get(Calendar.YEAR);
        m = m+1;
        if (m==13){
            m =1;
        }

        try {
            database = new BancodeDados(this);
            conn = database.getWritableDatabase();
            Cursor c = conn.rawQuery("SELECT * FROM configuracoes", null);
            if (c.moveToFirst()){
                BairroPadrao = c.getString(1);
                RotaGPS = c.getString(30);
            }
        } catch (SQLException e) {
            AlertDialog.Builder message = new AlertDialog.Builder(this);
            message.setMessage("Falha na Conexao erro: " + e.getMessage());
            message.setNeutralButton("OK", null);
            message.show();
        }

        SharedPreferences AdiantaData = PreferenceManager.getDefaultSharedPreferences(this);
        String adiantada = AdiantaData.getString("AdiantarData","");
        int  dia32 = AdiantaData.getInt("AdiantarDataDia",0);

        // When AdiantarData is "SIM", the cutoff comes from AdiantarDataDia, or 31, the last
        // possible day of a month, if that is 0 or unset; e.g. a stored 25 lets clients due up to
        // day 25 pass even on day 12.
        if (adiantada.equals ("SIM")){
            if (dia32==0) {
                DiaAtual = 31;
            } else {
                DiaAtual = dia32;
            }

        }else{
            DiaAtual = dia;
        }

        GoogleMapOptions options = new GoogleMapOptions();
        options.zOrderOnTop(true);

        try {
            if (googleMap == null) {
                mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapa);
                mapFragment.getMapAsync(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The position read here and DiaAtual are pasted into the SQL text as literals, so the
        // query must be built after both are final. The query orders by the squared difference in
        // degrees; no square root is taken because only the order matters. E.g. from -23.50,
        // -46.60 a client at -23.51, -46.62 scores 0.0001 + 0.0004 = 0.0005. Because the WHERE
        // tests titulos columns, clients with no matching title row drop out despite the LEFT
        // JOIN.
        gps = new GPSTracker(this);
         LatitudeFINAL  = gps.getLatitude();
         LongitudeFINAL = gps.getLongitude();
        // titulos em aberto do mes (prioritarios em qualquer dia), ordenados pela distancia da posicao atual
        ConsultaSql="SELECT *, titulos.mes , titulos.ano, titulos.Situacao SitTitulo FROM clientes LEFT JOIN titulos ON clientes.clienteid = titulos.clienteid WHERE (situacaocob='PRIORITARIO' OR (receberdia<='"+DiaAtual+"' AND situacaocob='"+sitCob+"')) AND  titulos.ano='"+a+"' AND titulos.mes='"+m+"' AND SitTitulo='EM ABERTO' ORDER BY ((" + LatitudeFINAL + "-latitude)*(" + LatitudeFINAL + "-latitude)) + ((" + LongitudeFINAL + " - longitude)*(" + LongitudeFINAL + " - longitude)) ASC; ";

        actv_titular.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                }});
    }




    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        googleMap.animateCamera(CameraUpdateFactory.zoomBy(9));
        googleMap.setIndoorEnabled(true);
        googleMap.setBuildingsEnabled(true);
        // setMyLocationEnabled needs location permission granted to the app; without it the Maps
        // library throws a SecurityException.
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        Cursor c = conn.rawQuery(ConsultaSql, null);
       // With no rows nothing is drawn, and neither the info window listener nor the adapter below
       // is installed.
       if (c.getCount()> 0) {
            c.moveToFirst();
            Double latitude = c.getDouble(19);
            Double longitude = c.getDouble(20);
            Double LatitudeAnterior = c.getDouble(19);
            Double LogitudeAnterior = c.getDouble(20);

           // The ORDER BY puts the nearest client first, so the camera opens on it at zoom 15.
           LatLng afacosta = new LatLng(latitude, longitude);
           CameraPosition cameraPosition = new CameraPosition.Builder().target(afacosta).zoom(15.0f).bearing(0).build();

           googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            do {
                // Index 1 supplies the marker title, index 4 the code shown in the snippet, and
                // index 15 the due day.
                String clienteid = c.getString(1);
                String CODIGO = c.getString(4);
                String nomecliente = c.getString(2);
                int vencimento = c.getInt(15);

                String tabelaCliente = "";
                if (tabelaCliente.equals("")) {
                    // The snippet joins fields with "@"; e.g. name Ana, due day 10 and code 77
                    // give "Ana@<col 5>@<col 7>@Dia: 10@77@".
                    tabelaCliente = tabelaCliente + nomecliente + "@" +
                            c.getString(5) + "@" + c.getString(7) + "@Dia: " + vencimento + "@"+CODIGO+"@";
                }
               String HoraCobranca = c.getString(30);

                String situacaoCliente = c.getString(21);
                Double latitude2 = c.getDouble(19);
                Double longitude2 = c.getDouble(20);

                   // Rows with latitude 0 are treated as having no position and get no marker at
                   // all.
                   if (latitude2 != 0) {
                       // PRIORITARIO clients get only the marktelefone marker; every other row
                       // gets a colour by due day and may also get a second marker for its visit
                       // period at the same spot.
                       if (situacaoCliente.equals("PRIORITARIO")) {
                           MarcadorPrioritario(new LatLng(latitude2, longitude2), "" + clienteid, tabelaCliente);
                       } else {
                            // The colour compares the due day with today's real day, not with
                            // DiaAtual, so exactly one of these three fires; e.g. on day 12 a due
                            // day of 10 is red, 15 yellow and 12 green.
                            if (vencimento < dia) {
                                customAddmarkerVermelho(new LatLng(latitude2, longitude2), "" + clienteid, tabelaCliente);
                            }
                            if (vencimento > dia) {
                                customAddmarkerAmarelo(new LatLng(latitude2, longitude2), "" + clienteid, tabelaCliente);
                            }
                            if (vencimento == dia) {
                                customAddmarkerVerde(new LatLng(latitude2, longitude2), "" + clienteid, tabelaCliente);
                            }
                                // Apart from the colour, a period value of MANHA, ALMOCO, TARDE,
                                // NOITE, SABADO or LIVRE adds another marker with that period's
                                // icon over the coloured one; any other value adds none.
                                if (HoraCobranca.equals("MANHA")) {
                                    MarcadorManha(new LatLng(latitude2, longitude2), "" + clienteid, tabelaCliente);
                                }
                            if (HoraCobranca.equals("ALMOCO")) {
                                MarcadorAlmoco(new LatLng(latitude2, longitude2), "" + clienteid, tabelaCliente);
                            }
                            if (HoraCobranca.equals("TARDE")) {
                                MarcadorTarde(new LatLng(latitude2, longitude2), "" + clienteid, tabelaCliente);
                            }
                            if (HoraCobranca.equals("NOITE")) {
                                MarcadorNoite(new LatLng(latitude2, longitude2), "" + clienteid, tabelaCliente);
                            }
                            if (HoraCobranca.equals("SABADO")) {
                                MarcadorSabado(new LatLng(latitude2, longitude2), "" + clienteid, tabelaCliente);
                            }
                            if (HoraCobranca.equals("LIVRE")) {
                                MarcadorLivre(new LatLng(latitude2, longitude2), "" + clienteid, tabelaCliente);
                            }

                        }
                  }
                   Double latitudeFinal = c.getDouble(19);
                   Double longitudeFinal = c.getDouble(20);
            } while (c.moveToNext());


               // The marker title holds the client id from index 1, so a tap on an info window
               // opens that client.
               googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
               @Override
               public void onInfoWindowClick(Marker marker) {
                   String CLIENTE =marker.getTitle();
                   abrirCliente(CLIENTE);

                  }
               });
               googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(LayoutInflater.from(this)));
           }
        }

    /**
     * Green pin for a client due today. Like every marker helper here, it makes the marker
     * draggable, uses the client id as title and the @-joined text as snippet, and keeps only the
     * latest marker in the marker field.
     */
    public void customAddmarkerVerde(LatLng location , String placename , String address ) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(location).title(placename).snippet(address)
                .draggable(true)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));

        marker = googleMap.addMarker(markerOption);

    }

    /**
     * Yellow pin for a due day still ahead of today.
     */
    public void customAddmarkerAmarelo(LatLng location , String placename , String address ) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(location).title(placename).snippet(address)
                .draggable(true)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));

        marker = googleMap.addMarker(markerOption);

    }

    /**
     * Red pin for a due day already past.
     */
    public void customAddmarkerVermelho(LatLng location , String placename , String address ) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(location).title(placename).snippet(address)
                .draggable(true)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));

        marker = googleMap.addMarker(markerOption);

    }


    /**
     * The second icon call replaces the red default, so the markcafe drawable is what shows; the
     * other period helpers follow the same pattern, each with its own drawable.
     */
    public void MarcadorManha(LatLng location , String placename , String address ) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(location).title(placename).snippet(address)
                .draggable(true)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.markcafe));
        marker = googleMap.addMarker(markerOption);
    }

    public void MarcadorAlmoco(LatLng location , String placename , String address ) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(location).title(placename).snippet(address)
                .draggable(true)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.markalmoco));
        marker = googleMap.addMarker(markerOption);
    }

    public void MarcadorTarde(LatLng location , String placename , String address ) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(location).title(placename).snippet(address)
                .draggable(true)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.marktarde));
        marker = googleMap.addMarker(markerOption);
    }

    public void MarcadorNoite(LatLng location , String placename , String address ) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(location).title(placename).snippet(address)
                .draggable(true)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.marknoite));
        marker = googleMap.addMarker(markerOption);
    }

    public void MarcadorSabado(LatLng location , String placename , String address ) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(location).title(placename).snippet(address)
                .draggable(true)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.marksabado));
        marker = googleMap.addMarker(markerOption);
    }

    /**
     * Marker for PRIORITARIO clients, shown with the marktelefone drawable in place of the red
     * default.
     */
    public void MarcadorPrioritario(LatLng location , String placename , String address ) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(location).title(placename).snippet(address)
                .draggable(true)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.marktelefone));
        marker = googleMap.addMarker(markerOption);


    }

    public void MarcadorLivre(LatLng location , String placename , String address ) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(location).title(placename).snippet(address)
                .draggable(true)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.marklivre));
        marker = googleMap.addMarker(markerOption);


    }

    /**
     * Starts cobrancacliente with the marker title under CHAVE_CLIENTEID, using request code 0.
     */
    public void abrirCliente(String CLIENTE) {
        Intent callCadastroCliente = new Intent(this, cobrancacliente.class);
        callCadastroCliente.putExtra("CHAVE_CLIENTEID", CLIENTE);
        startActivityForResult(callCadastroCliente,0);
    }


}
