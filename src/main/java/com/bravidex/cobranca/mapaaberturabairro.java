/*
 * Shows on a hybrid map the clients of the default neighborhood that are due for collection,
 * meaning their receberdia is not after today's day of the month and their situacaocob is
 * COBRANCA. onCreate reads that neighborhood from the first row of configuracoes and requests the
 * map. onMapReady then runs the query and places a red marker for each client with a nonzero
 * latitude. The start button requires GPS, measures the distance in meters from the current
 * position to every due client in any neighborhood, stores it in distancia and opens
 * cobrancapesquisa.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.Utilitarios.GPSTracker;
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

import java.util.Calendar;

public class mapaaberturabairro extends Activity implements LocationListener, OnMapReadyCallback {



    private final Handler mHandler = new Handler();
    private GoogleMap googleMap;
    private ProgressDialog mProgressDialog;
    private BancodeDados database;
    private SQLiteDatabase conn;

    MapFragment mapFragment;
    private Marker marker;
    private TextView txtBairroPadrao;

    private LocationManager locationManager; // Declaring a Location Manager
	Location location; // location
    
	Double LatitudeGPS; // latitude
	Double LongitudeGPS; // longitude
	Double LatitudeCliente;
	Double LongitudeCliente;	
	Integer NumeroSatelites;

    GPSTracker gps;
    
    String Clienteid;
    private Integer DiaAtual;
   
    String BairroPadrao;

    String sitCob = "COBRANCA";

@Override
protected void onCreate(Bundle bundle){
super.onCreate(bundle);

    setContentView(R.layout.activity_mapaaberturabairro);
    txtBairroPadrao = (TextView) findViewById(R.id.txtBairroPadrao);

    Calendar calendar = Calendar.getInstance();
    // Day of the month, 1 to 31, compared with receberdia, so a client with receberdia 10 is
    // listed from the 10th to the end of the month.
    DiaAtual = calendar.get(Calendar.DATE);

    try {
        database = new BancodeDados(this);
        conn = database.getWritableDatabase();

        Cursor cursor = conn.rawQuery("SELECT * FROM configuracoes", null);
        if(cursor.moveToFirst()){
           // Column 1 of the first configuracoes row holds the neighborhood that filters the map
           // query.
           BairroPadrao = cursor.getString(1);
        }
    }
        catch(SQLException e) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setMessage("Falha na Conexao erro: " + e.getMessage());
            dlg.setNeutralButton("OK", null);
            dlg.show();
        }

    txtBairroPadrao.setText(BairroPadrao);

    GoogleMapOptions googleMapOptions = new GoogleMapOptions();
    googleMapOptions.zOrderOnTop(true);

    try {
        // Loading map
        if (googleMap == null) {

            // getMapAsync delivers the map to onMapReady on the main thread, so the marker query
            // runs on the conn opened above.
            mapFragment = ((MapFragment) getFragmentManager().findFragmentById(R.id.mapa));
            mapFragment.getMapAsync(this);
        }
    } catch (Exception e) {
        e.printStackTrace();

    }
}

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
public void onMapReady(GoogleMap googleMap) {

    this.googleMap = googleMap;
    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
    // zoomBy gives a first zoom, which the camera move to the first client at zoom 15 then
    // replaces.
    this.googleMap.animateCamera(CameraUpdateFactory.zoomBy(9));

    this.googleMap.setIndoorEnabled(true);
    this.googleMap.setBuildingsEnabled(true);
    this.googleMap.getUiSettings().setZoomControlsEnabled(true);

    // Day and status are written into the SQL text, and only the neighborhood is a bound argument.
    // Sorting by latitude makes the first row the one with the lowest latitude, which the camera
    // centers on.
    Cursor cursor = conn.rawQuery("SELECT * FROM clientes WHERE receberdia<='" + DiaAtual + "' AND bairro=? AND situacaocob='" + sitCob + "'ORDER BY latitude", new String[]{String.valueOf(BairroPadrao)});

    if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        // Columns 19 and 20 are read as latitude and longitude, here and in
        // IniciaCobrancanoBairro.
        Double lat = cursor.getDouble(19);
        Double lng = cursor.getDouble(20);
        LatLng latlng = new LatLng(lat, lng);
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latlng).zoom(15).bearing(0).build()));

        do {
            String ClienteId = cursor.getString(1);
            String NomeCliente = cursor.getString(2);

            Double lat1 = cursor.getDouble(19);
            Double lng1 = cursor.getDouble(20);

            // A latitude of 0 is taken as no recorded position, so such clients get no marker.
            if (lat1 != 0) {
                LatLng latlng1 = new LatLng(lat1, lng1);

                customAddmarker(latlng1, ClienteId, NomeCliente);
            }
        } while (cursor.moveToNext());

    }

}

    /**
     * Each marker shows the client id as its title and the name as its snippet. The field keeps
     * only the most recently added marker.
     */
    public void customAddmarker(LatLng location,
                                String ClienteId, String Nomecliente) {


        MarkerOptions markerOptions = new MarkerOptions();

        markerOptions.position(location).title(ClienteId).snippet(Nomecliente)
                .draggable(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.markerballred));

        marker = googleMap.addMarker(markerOptions);

    }

    public void IniciaCobrancanoBairro(View V){

        // Without the GPS provider, the user is offered the location settings and no distance is
        // computed.
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            GPSAlertaDesligado();
        } else {

            showProgress(R.string.Titulos_Processando);

            // GPSTracker supplies the current latitude and longitude once, at the moment of the
            // press.
            gps = new GPSTracker(mapaaberturabairro.this);

            LatitudeGPS = gps.getLatitude();
            LongitudeGPS = gps.getLongitude();

            // Unlike the map query, this one has no neighborhood filter, so distances are updated
            // for every due client.
            Cursor cursor = conn.rawQuery("SELECT * FROM clientes WHERE receberdia<='" + DiaAtual + "' AND situacaocob='" + sitCob + "'ORDER BY latitude", null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {

                    LatitudeCliente = cursor.getDouble(19);
                    LongitudeCliente = cursor.getDouble(20);

                    String ClienteId = cursor.getString(1);

                    double distance;

                    double radius = 6371;
                    double dlatitude1 = LatitudeCliente;
                    double dlongitude1 = LongitudeCliente;
                    double dlatitude2 = LatitudeGPS;
                    double dlongitude2 = LongitudeGPS;

                    // Spherical law of cosines on colatitudes, in radians
                    double colatitude2 = (90 - dlatitude2) * Math.PI / 180;
                    double colatitude1 = (90 - dlatitude1) * Math.PI / 180;

                    // The cosine of a colatitude equals the sine of the latitude, so this gives
                    // the central angle times 6371 km. Example: client at latitude -10, phone at
                    // -11, same longitude: the angle is 1 degree = 0.01745 rad, so dp = 111.19 km
                    // and distance = 111195 m.
                    double dp = Math.acos(Math.cos(colatitude2)
                            * Math.cos(colatitude1)
                            + Math.sin(colatitude2)
                            * Math.sin(colatitude1)
                            * Math.cos((dlongitude1 - dlongitude2) * Math.PI / 180)) * radius;

                    distance = dp*1000;

                    // Stored as text through String.valueOf, with one UPDATE per client while the
                    // cursor is still open.
                    conn.execSQL("UPDATE clientes SET distancia=? WHERE clienteid=?", new Object[]{String.valueOf(distance), String.valueOf(ClienteId)});

                } while (cursor.moveToNext());
                // showProgress and dismissProgress both post to mHandler while this method runs on
                // the main thread, so the dialog appears and is dismissed only after the method
                // returns, in that order.
                dismissProgress();
                Intent intentcobrancapesquisacobrador = new Intent(this,cobrancapesquisa.class);
                startActivity(intentcobrancapesquisacobrador);

                finish();
            } else {
                // With no due clients, the screen stays open and no distance changes.
                dismissProgress();
            }
            }
    }

    /**
     * Sim opens the system location settings; the user must press the start button again after
     * turning GPS on.
     */
    public void  GPSAlertaDesligado(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mapaaberturabairro.this);

        // Setting Dialog Title
        alertDialog.setTitle("Configuracoes do GPS ");

        // Setting Dialog Message
        alertDialog.setMessage("GPS esta deligado. Deseja ir para o menu de configuracoes?");

        // On pressing Settings button
        alertDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        // On pressing cancel button
        alertDialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    private void showProgress(final String text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog = ProgressDialog.show(mapaaberturabairro.this, getString(R.string.title_please_wait), text, true);
            }
        });
    }

    private void showProgress(final int textResId) {
        showProgress(getString(textResId));
    }

    private void dismissProgress() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * The location callbacks are empty; the position used comes from GPSTracker when the button is
     * pressed.
     */
    @Override
    public void onLocationChanged(Location arg0) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

}
