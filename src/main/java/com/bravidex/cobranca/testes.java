/*
 * This activity gets regular fused-location fixes while collection is on, and after each fix it
 * rebuilds a visiting order for the clients that have open titles this month. The button flips
 * isCollecting. Starting then passes through a permission request and a client connect, and
 * onRequestPermissionsResult and onConnected call startLocationUpdates again while the flag stays
 * true. Each fix goes into mLastLocation. calculateRoute then queries the SQLite connection opened
 * in onCreate and orders the clients greedily, nearest first. It writes the result into
 * PontosRota, the list behind the ListView adapter.
 */
package com.bravidex.cobranca;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class testes extends Activity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * This request code is passed to requestPermissions and checked in onRequestPermissionsResult,
     * so that only the answer to this activity's location request is handled.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private Location mLastLocation;
    private ListView listView;
    /**
     * The adapter holds this exact list. calculateRoute clears and refills it in place and then
     * calls notifyDataSetChanged, so it must never be replaced by a new list.
     */
    private List<String> PontosRota;
    private ArrayAdapter<String> adapter;
    private Button toggleButton;
    /**
     * The button sets this before any permission or connection exists. onConnected, the permission
     * result and onLocationChanged read it, and suspension, connection failure or denial reset it
     * to false.
     */
    private boolean isCollecting = false;
    private BancodeDados database;
    private SQLiteDatabase conn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testes);

        listView = findViewById(R.id.listView);
        PontosRota = new ArrayList<>();
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, PontosRota);
        listView.setAdapter(adapter);

        toggleButton = findViewById(R.id.toggleButton);
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLocationCollection();
            }
        });

        // finish() does not return from onCreate, so the client below is still built when opening
        // the database fails.
        try {
            // Criando o banco e abrindo uma conexao
            database = new BancodeDados(this);
            conn = database.getWritableDatabase();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Nao ha associados para a abertura",
                    Toast.LENGTH_LONG).show();
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setMessage("Falha na Conexao erro: " + e.getMessage());
            dlg.setNeutralButton("OK", null);
            dlg.show();
            finish();
        }

        // The client is only built here. The first startLocationUpdates call connects it.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    /**
     * The flag is flipped before anything starts, so the callbacks that finish a deferred start
     * see it as true.
     */
    private void toggleLocationCollection() {
        isCollecting = !isCollecting;
        if (isCollecting) {
            toggleButton.setText("Parar Coleta");
            startLocationUpdates();
        } else {
            toggleButton.setText("Iniciar Coleta");
            stopLocationUpdates();
            Toast.makeText(this, "Coleta de localização desativada", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        toggleButton.setEnabled(true);
        // The tap that started the connection is still waiting for its updates.
        if (isCollecting) {
            startLocationUpdates();
        }
    }

    /**
     * There are three exits. Without permission it asks and returns. If the client is not
     * connected it connects and returns. Otherwise it registers the updates. One tap can therefore
     * take up to three calls before updates really begin.
     */
    private void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
            return;
        }

        // When not connected this only starts the connection and returns; onConnected comes back
        // here while isCollecting stays true.
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
            return;
        }

        // The intervals are in milliseconds. The fastest interval limits how often fixes requested
        // by others may be passed on here.
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(100000) // 100 segundos
                .setFastestInterval(50000); // 50 segundos

        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
            Toast.makeText(this, "Coleta de localização ativada", Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(this, "Erro de permissão de localização", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopLocationUpdates() {
        // Updates are only registered through a connected client, so nothing is removed while it
        // is not connected.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
        }
    }

    @Override
    protected void onDestroy() {
        // The screen closes with collection on: the updates and the client go with it.
        stopLocationUpdates();
        // Disconnecting after removal releases the client whether or not collection was on.
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Toast.makeText(this, "Conexão suspensa", Toast.LENGTH_SHORT).show();
        toggleButton.setText("Iniciar Coleta");
        isCollecting = false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(this, "Falha na conexão: " + connectionResult.getErrorMessage(),
                Toast.LENGTH_SHORT).show();
        toggleButton.setText("Iniciar Coleta");
        isCollecting = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes can still arrive after the toggle was turned off, before removal takes effect.
        if (!isCollecting) return; // Ignora atualizações se não estiver coletando

        mLastLocation = location;
        Toast.makeText(this,
                "Localização atualizada: " + location.getLatitude() + ", " + location.getLongitude(),
                Toast.LENGTH_SHORT).show();
        // Every fix reruns the whole query and the whole ordering.
        calculateRoute();
    }

    /**
     * This is a greedy nearest-neighbour walk. From the current fix it picks the closest remaining
     * client, lists it and moves there. With n clients it costs n(n+1)/2 distance calls, so 4
     * clients cost 4+3+2+1 = 10. An empty query still clears the list and notifies the adapter.
     */
    private void calculateRoute() {
        if (mLastLocation == null) return;
        PontosRota.clear();

        List<Point> allPoints = getAllPoints();
        // Points are removed from this copy, and allPoints is left untouched.
        List<Point> remainingPoints = new ArrayList<>(allPoints);

        Point currentPoint = new Point("Posição Atual",
                mLastLocation.getLatitude(), mLastLocation.getLongitude());

        while (!remainingPoints.isEmpty()) {
            Point nearestPoint = findNearestPoint(currentPoint, remainingPoints);
            PontosRota.add(nearestPoint.name + ": " + nearestPoint.latitude +
                    ", " + nearestPoint.longitude);
            // Point does not override equals, so remove(Object) compares identity. Only the chosen
            // instance goes, even when two clients share coordinates.
            remainingPoints.remove(nearestPoint);
            currentPoint = nearestPoint;
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * The strict < keeps the first of equally distant points. It returns null only for an empty
     * list, which calculateRoute never passes because its loop stops when the list is empty.
     */
    private Point findNearestPoint(Point origin, List<Point> points) {
        double minDistance = Double.MAX_VALUE;
        Point nearestPoint = null;

        for (Point point : points) {
            double distance = calculateDistance(origin, point);
            if (distance < minDistance) {
                minDistance = distance;
                nearestPoint = point;
            }
        }

        return nearestPoint;
    }

    /**
     * Location.distanceBetween writes the distance in metres into results[0], so a one-element
     * array is enough when nothing but the distance is read.
     */
    private double calculateDistance(Point p1, Point p2) {
        float[] results = new float[1];
        Location.distanceBetween(p1.latitude, p1.longitude,
                p2.latitude, p2.longitude, results);
        return results[0];
    }

    private List<Point> getAllPoints() {
        List<Point> points = new ArrayList<>();

        // The WHERE filters on titulos columns, so clients without a matching titulo drop out even
        // with the LEFT JOIN. GROUP BY yields one row per client however many open titulos it has.
        // Columns 0, 1 and 2 are read below as name, latitude and longitude. The titles are the
        // current month's (Calendar.MONTH counts from 0), for clients due up to today's day.
        Calendar hoje = Calendar.getInstance();
        String consulta = "SELECT clientes.cliente, clientes.latitude, clientes.longitude, " +
                "titulos.mes , titulos.ano, titulos.Situacao SitTitulo FROM clientes " +
                "LEFT JOIN titulos ON clientes.clienteid = titulos.clienteid " +
                "WHERE receberdia<=? AND situacaocob='COBRANCA' " +
                "AND  titulos.ano=? AND titulos.mes=? " +
                "AND SitTitulo='EM ABERTO' GROUP BY clientes.CLIENTEID ";

        // The three arguments bind to the placeholders in order: the day of month for receberdia,
        // then the year, then the month.
        Cursor cursor =  conn.rawQuery(consulta, new String[]{String.valueOf(hoje.get(Calendar.DAY_OF_MONTH)),
                String.valueOf(hoje.get(Calendar.YEAR)), String.valueOf(hoje.get(Calendar.MONTH) + 1)});

        // moveToFirst returns false for an empty result, which leaves the list empty.
        if (cursor.moveToFirst()) {
            do {
                String name = cursor.getString(0);
                double lat = cursor.getDouble(1);
                double lng = cursor.getDouble(2);
                points.add(new Point(name, lat, lng));
            } while (cursor.moveToNext());
        }
        // The cursor is closed after all rows are copied into Point objects.
        cursor.close();
        return points;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            // An empty grantResults means the request was interrupted, and it is treated like a
            // denial.
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permissão concedida, inicia coleta se estiver ativa
                if (isCollecting) {
                    // Calling back in now passes the permission check and goes on to connect or
                    // register.
                    startLocationUpdates();
                }
            } else {
                // Permissão negada
                isCollecting = false;
                toggleButton.setText("Iniciar Coleta");
                Toast.makeText(this, "Permissão de localização negada",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * This is a plain value holder with no equals or hashCode, so list operations on it compare by
     * identity.
     */
    private static class Point {
        String name;
        double latitude;
        double longitude;

        Point(String name, double lat, double lng) {
            this.name = name;
            this.latitude = lat;
            this.longitude = lng;
        }
    }
}
