/*
 * Shows on a hybrid map the visits recorded today and the clients that still have an open title
 * this month. onCreate formats today's date, opens the local database, asks the MapFragment for
 * its map and builds two SQL strings. onMapReady runs once the map is available and executes both
 * queries. Today's visits become green or orange markers joined by blue lines in id order, and
 * clients matching the second query become red markers. Tapping a marker's info window passes the
 * marker title, a client id, to abrirCliente, which opens the client screen.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravidex.cobranca.DataBase.BancodeDados;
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
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Calendar;

public class RotaRealizada extends Activity implements OnMapReadyCallback {

    /**
     * DiaAtual is today's day of the month; it feeds both DataSt and the receberdia filter of
     * ConsultaSqlCliente.
     */
    private Integer DiaAtual, DiaAtualMaisTres;
    /**
     * Holds only the marker most recently added by any of the customAddmarker methods.
     */
    private Marker marker;
    /**
     * Stays null until onMapReady assigns it, and the marker helpers dereference it, so they may
     * only be called after that point.
     */
    private GoogleMap googleMap;
    private Polyline line;
    private SQLiteDatabase conn;
    private BancodeDados database;
    private Integer DiaCob;
    private String RotaGPS;
    MapFragment mapFragment;
    String DataSt;
    /**
     * Both strings are built at the end of onCreate and are read only in onMapReady.
     */
    String ConsultaSql, ConsultaSqlCliente;
    String Clienteid, BairroPadrao;
    /**
     * Compared with clientes.situacaocob in ConsultaSqlCliente.
     */
    String sitCob = "COBRANCA";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rota_realizada);

        //DataAtual
        Calendar cal = Calendar.getInstance();
        int dia = cal.get(Calendar.DATE);
        DiaAtual = dia;
        DiaAtualMaisTres = dia + 3;
        // Calendar.MONTH is zero-based, so one is added to get the calendar month number.
        int mes = cal.get(Calendar.MONTH);
        int ano = cal.get(Calendar.YEAR);
        mes = mes + 1;
        if (mes == 13) {
            mes = 1;
        }
        // Day 5 with Calendar.MONTH 3 gives mes 4 and "05/04/" followed by the four-digit year;
        // the visit query compares this text for exact equality with visita.datastring, so both
        // must use the same format.
        DataSt = String.format("%02d", DiaAtual) + "/" + String.format("%02d",mes) + "/" + ano;

        try {

            database = new BancodeDados(this);
            // On failure only a dialog is shown, and conn stays null for onMapReady.
            conn = database.getWritableDatabase();

        } catch (SQLException e) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setMessage("Falha na Conexao erro: " + e.getMessage());
            dlg.setNeutralButton("OK", null);
            dlg.show();
        }

        GoogleMapOptions options = new GoogleMapOptions();
        options.zOrderOnTop(true);

        try {
            // Loading map
            if (googleMap == null) {
                // The fragment must exist in activity_rota_realizada under R.id.mapa; getMapAsync
                // later hands the map to this activity's onMapReady.
                mapFragment = (MapFragment) getFragmentManager()
                        .findFragmentById(R.id.mapa);
                mapFragment.getMapAsync(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Ordering by id fixes the order in which onMapReady joins the visits with lines.
        // onMapReady reads columns by index (1 clienteid, 2 tipo, 3 latitude, 4 longitude, 6
        // Hora), so keep this column order.
        ConsultaSql = "SELECT id, clienteid, tipo, latitude, longitude, datastring, Hora FROM visita WHERE datastring='" + DataSt + "' ORDER BY id";

        // SELECT * puts every clientes column first, followed by the titulos columns and the three
        // extra ones. onMapReady reads indexes 1, 2, 15, 19 and 20 of this result, so they shift
        // if either table changes. The titulos conditions sit in WHERE, so clients with no title
        // for the current year and month with situation EM ABERTO are left out.
        ConsultaSqlCliente = "SELECT *, titulos.mes , titulos.ano, titulos.Situacao SitTitulo" +
                    " FROM clientes LEFT JOIN titulos ON clientes.clienteid = titulos.clienteid WHERE " +
                    "receberdia<='" + DiaAtual  + "' AND " +
                    "situacaocob='" + sitCob  + "' AND  " +
                    "titulos.ano='" + ano  + "' AND " +
                    "titulos.mes='" + mes + "' AND " +
                    "SitTitulo='EM ABERTO'";

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        // This is a relative zoom; when there are visits, the later animation to zoom 15 on the
        // first visit replaces it.
        this.googleMap.animateCamera(CameraUpdateFactory.zoomBy(9));

        this.googleMap.setIndoorEnabled(true);
        this.googleMap.setMyLocationEnabled(true);
        this.googleMap.setBuildingsEnabled(true);
        this.googleMap.getUiSettings().setZoomControlsEnabled(true);

        Cursor c = conn.rawQuery(ConsultaSql, null);
        //Se cursor não for vazio
        if (c.getCount() > 0) {
            c.moveToFirst();
            Double latInicial, longInicial , lat = 0.0, longi=0.0;
            String Id;
            // The first visit's coordinates are used only to centre the camera.
            latInicial = Double.parseDouble(c.getString(3));
            longInicial = Double.parseDouble(c.getString(4));

            Double latstart = 0.0;
            Double longstart = 0.0;
            Double latend;
            Double longend;
            // The end point starts at the first visit itself, so the first segment drawn has zero
            // length, and each later segment joins a visit to the previously plotted one.
            latend = Double.parseDouble(c.getString(3));
            longend = Double.parseDouble(c.getString(4));

            LatLng latLng = new LatLng(latInicial, longInicial);
            googleMap.animateCamera(CameraUpdateFactory
                    .newCameraPosition(new CameraPosition.Builder()
                            .target(latLng).zoom(15).bearing(0).build()));


            do {
                 Id = c.getString(1);
                String Tipo = c.getString(2);
                // The snippet is Hora, a hyphen and clienteid; it is the text the custom info
                // window shows.
                String Data = c.getString(6) + " - "+ Id;
                lat = Double.parseDouble(c.getString(3));
                longi = Double.parseDouble(c.getString(4));
                // A row with latitude 0 gets no marker and no line and leaves latend unchanged, so
                // the next line bridges from the last plotted visit.
                if (lat != 0) {

                    // Only tipo exactly "RECEBIMENTO" gives green; any other value gives orange.
                    // The title is the client id that the info-window click passes on.
                    if (Tipo.equals("RECEBIMENTO")) {
                        customAddmarkerVerde(new LatLng(lat, longi), "" + Id, Data);
                    } else {
                        customAddmarkerLaranja(new LatLng(lat, longi), "" + Id , Data);
                    }

                    // Line from the previous visit to this one
                    line = googleMap.addPolyline(new PolylineOptions()
                            .add(new LatLng(lat, longi), new LatLng(latend, longend))
                            .width(10)
                            .color(Color.BLUE));
                    latend = lat;
                    longend = longi;
                }

                } while (c.moveToNext());
        }

                // This query runs whether or not any visit was found today.
                Cursor c11 = conn.rawQuery(ConsultaSqlCliente, null);
                if (c11.getCount() > 0) {
                    c11.moveToFirst();
                    Double lat1 = c11.getDouble(19);
                    Double longi1 = c11.getDouble(20);
                    LatLng latLng1 = new LatLng(lat1, longi1);

                    do {
                        String IDCliente = c11.getString(1);
                        // The snippet is the integer at index 15, a hyphen and the text at index
                        // 2, both positions of the SELECT * result.
                        String Titulos = c11.getInt(15) + "-" + c11.getString(2);
                        Double Lat1 = c11.getDouble(19);
                        Double Longi1 = c11.getDouble(20);
                        // Clients with latitude 0 get no marker.
                        if (Lat1 != 0) {
                            customAddmarkerVermelho(new LatLng(Lat1, Longi1), "" + IDCliente, Titulos);
                        }

                    } while (c11.moveToNext());
                }


            // Each marker's title is a client id, so tapping its info window opens that client.
            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    String strMarca = marker.getTitle();
                    abrirCliente(strMarca);
                }
            });
            // Because getInfoWindow always returns a view, the Maps API uses it as the whole
            // window and does not consult getInfoContents.
            googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                @Override
                public View getInfoWindow(Marker marker) {
                    LinearLayout info = new LinearLayout(RotaRealizada.this);
                    info.setPadding(20, 20, 20, 20);
                    info.setBackgroundColor(Color.BLUE);
                    TextView locationTxt = new TextView(RotaRealizada.this);
                    // Only the snippet is shown, in bold white text; the title stays hidden and
                    // serves as the client id.
                    locationTxt.setText(Html.fromHtml("<b><font color=\"" + "#ffffff"
                            + "\">" + marker.getSnippet()  + "<font></b> "));
                    info.addView(locationTxt);

                    return info;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });

        }


    /**
     * The three add helpers differ only in hue: green here, red and orange below. Each marker is
     * draggable, uses Descricao as its title (read back as a client id) and Valor1 as its snippet,
     * and replaces the marker field.
     */
    public void customAddmarkerVerde(LatLng TesteLatLng, String Descricao, String Valor1) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(TesteLatLng)
                .title(Descricao)
                .snippet(Valor1)
                .draggable(true)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
        marker = googleMap.addMarker(markerOptions);
    }

    public void customAddmarkerVermelho(LatLng TesteLatLng, String Descricao, String Valor1) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(TesteLatLng)
                .title(Descricao)
                .snippet(Valor1)
                .draggable(true)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        marker = googleMap.addMarker(markerOptions);
    }

    public void customAddmarkerLaranja(LatLng TesteLatLng, String Descricao, String Valor1) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(TesteLatLng)
                .title(Descricao)
                .snippet(Valor1)
                .draggable(true)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE));
        marker = googleMap.addMarker(markerOptions);
    }

    /**
     * Valor goes in the extra CHAVE_CLIENTEID, and the screen is started with request code 0.
     */
    public void abrirCliente(String Valor)
    {
        Intent it = new Intent(this, cobrancacliente.class);
        it.putExtra("CHAVE_CLIENTEID", Valor);
        startActivityForResult(it, 0);

     }
}
