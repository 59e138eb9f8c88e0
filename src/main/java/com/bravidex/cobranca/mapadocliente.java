/*
 * Shows one client's saved location on a map. onCreate opens the local database, takes the client
 * id from the first configuracoes row and asks the map fragment for its map. onMapReady is called
 * back once the map exists; it looks that client up in clientes, drops a marker and zooms to it.
 * The connection and the client id are kept in fields so the callback can use what onCreate set
 * up.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class mapadocliente extends Activity implements OnMapReadyCallback  {
    /**
     * Holds column index 4 of the first configuracoes row; stays null if that table is empty or
     * the query throws.
     */
    String Clienteid;
    private BancodeDados database; private SQLiteDatabase conn;
    private GoogleMap googleMap;
    MapFragment mapFragment;
    private Marker marker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapadocliente);

        try {
            database = new BancodeDados(this);
            conn = database.getWritableDatabase();
            Cursor c = conn.rawQuery("SELECT * FROM configuracoes", null);
            if (c.moveToFirst()){
                Clienteid = c.getString(4);
            }
        } catch (SQLException e) {
            AlertDialog.Builder message = new AlertDialog.Builder(this);
            message.setMessage("Falha na Conexao erro: " + e.getMessage());
            message.setNeutralButton("OK", null);
            message.show();
        }

        GoogleMapOptions options = new GoogleMapOptions();
        options.zOrderOnTop(true);

        try {
            if (googleMap == null) {
                // googleMap is only assigned in onMapReady, so it is still null here and the map
                // is requested; getMapAsync reports back through onMapReady on this activity.
                mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapa);
                mapFragment.getMapAsync(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        googleMap.animateCamera(CameraUpdateFactory.zoomBy(9));
        googleMap.setIndoorEnabled(true);
        googleMap.setBuildingsEnabled(true);
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        // String.valueOf turns a null Clienteid into the text "null", and that text is bound as
        // the id to match.
        Cursor c = conn.rawQuery("SELECT * FROM clientes WHERE clienteid=?", new String[]{String.valueOf(Clienteid)});
        if (c.moveToFirst()) {
            String clienteid = c.getString(4);
            String nomecliente = c.getString(2);
            // Columns 19 and 20 are read as text and parsed; a null or non-numeric value makes
            // parseDouble throw here.
            Double latitude = Double.parseDouble(c.getString(19));
            Double longitude = Double.parseDouble(c.getString(20));
            // A latitude of exactly 0 counts as no saved position, so no marker is added and the
            // camera does not move; e.g. 0.0 with longitude -46.6 leaves only the starting map.
            if (latitude != 0) {
                customAddmarker(new LatLng(latitude, longitude), clienteid, nomecliente);
                LatLng latLng = new LatLng(latitude, longitude);
                CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(18.0f).bearing(0).build();

                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    /**
     * Adds a draggable marker titled with column index 4 and showing the name as snippet, and
     * keeps it in the marker field.
     */
    public void customAddmarker(LatLng location , String clienteid,String nomecliente ) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(location).title(clienteid).snippet(nomecliente)
                .draggable(true);
        marker = googleMap.addMarker(markerOption);
    }

}
