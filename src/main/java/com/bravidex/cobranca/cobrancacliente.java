/*
 * Shows one client's collection record, loaded from the local SQLite database by the id passed in
 * the CHAVE_CLIENTEID extra. onCreate opens the database, and preencheDados fills the screen from
 * the clientes row and starts the alert screen and the map. onResume reloads the photo, the
 * open-title count and total, the coordinates and the phone. Clienteid, the coordinates,
 * NrTelefone, TaxasEmAberto and the flags read in preencheDados are shared by the button handlers,
 * which open other screens either with Bundle extras or after writing the client id into
 * configuracoes. Photo capture, crop and resize run as a chain through onActivityResult by request
 * code, as do the after-call check and the debt update.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.Utilitarios.ConverterData;
import com.bravidex.cobranca.Utilitarios.GPSTracker;
import com.bravidex.cobranca.Utilitarios.MensagemToasts;
import com.github.rtoshiro.util.format.SimpleMaskFormatter;
import com.github.rtoshiro.util.format.text.MaskTextWatcher;
import com.google.android.gms.maps.CameraUpdate;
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

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class cobrancacliente extends Activity implements OnMapReadyCallback, LocationListener, TextToSpeech.OnInitListener {

    /**
     * dd, mm and yy hold today's date, taken once in onCreate; mm is stored 1-based so it matches
     * the month parsed from the client's date string in preencheDados.
     */
    int PHOTO_REQUEST_CAMERA = 51, dd, mm, yy;
    /**
     * LigacaoResultado, PIC_CROP and AtualizaDivida are the request codes onActivityResult
     * branches on; each needs a distinct value, or one result would run another branch.
     */
    final int CAMERA_CAPTURE = 1, LigacaoResultado = 150, PIC_CROP = 2, AtualizaDivida = 4;
    String Clienteid, PesquisaClienteid, AtualizaEndereco, ConfirmaTelefone, PerfilCliente, ContratoAtendido;
    /**
     * Saldo starts at 0.0 and is replaced by the client's Saldo column in preencheDados or by the
     * value Atualizar_Divida returns.
     */
    Double LatitudeGPS, LongitudeGPS, Saldo = 0.0;
    private  static final  int IMAGE_CAPTURE_CODE = 1001;
    private TextToSpeech tts;

    ConverterData converterData = new ConverterData();

    private BancodeDados database;
    private SQLiteDatabase conn;

    private static final int CHOOSE_IMAGE = 3;
    /**
     * Routes the camera capture started in TirarFoto to the insert-and-crop branch of
     * onActivityResult.
     */
    private static final int CAMERA_REQUEST_CODE = 228;

    Uri pictureUri;

    String ImagemCadastro;
    private TextView  txtEndereco , txtTitular, txtBairro,  txtEndCob,txtTelefone, txtDiaCob,txtSituacao,txtIdade, txtValorTx, txtQtTx;
    private TextView txtVendedor,txtHoraCobranca, txtUltimoPgto, txtgrupo, txtmatricula;
    TextView tvPlano, tvTxtDiaBase;

    /**
     * Count of open titles, set by the totals query in onResume and onActivityResult;
     * AbriTitulosemAberto branches on it being above zero.
     */
    Integer TaxasEmAberto;
    ImageView imageView1;
    String NrTelefone, Alertas;

    MapFragment mapFragment;
    private GoogleMap googleMap;
    private Marker marker;
    private LocationManager locationManager ;
    GPSTracker gps;
    private LinearLayout llSituacao;
    LinearLayout llDiaBase;

    Double LatitudeCliente,LongitudeCliente, LatitudeAssociado, LongitudeAssociado;
    /**
     * Root folder of the client photos on external storage, shared by onResume and
     * redimencionarfoto to build the photo file path.
     */
    String CaminhoSD = Environment.getExternalStorageDirectory()+File.separator+"cobranca/fotosassociados/";
    /**
     * Defaults to "NAO" and is overwritten in onCreate from the UsaDDDLigacao preference; it picks
     * the full number or the last nine digits when calling.
     */
    String CobradorId, UsaDDD = "NAO";

    /**
     * Order matters here: the database must be open before preencheDados runs its queries, and
     * preencheDados sets Clienteid, which onResume then uses right after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cobrancacliente);

        txtgrupo = (TextView) findViewById(R.id.txtGrupo);
        txtmatricula = (TextView) findViewById(R.id.txtMatricula);
        txtEndereco = (TextView) findViewById(R.id.txtEndereco);
        txtTitular = (TextView) findViewById(R.id.txtTitular);
        txtBairro = (TextView) findViewById(R.id.txtBairro);
        txtEndCob = (TextView) findViewById(R.id.txtEndCob);
        txtTelefone = (TextView) findViewById(R.id.txtTelefone);
        txtDiaCob = (TextView) findViewById(R.id.txtDiaCob);
        txtSituacao = (TextView) findViewById(R.id.txtSituacao);
        txtIdade = (TextView) findViewById(R.id.txtIdade);
        txtValorTx = (TextView) findViewById(R.id.txtValorTx);
        txtQtTx = (TextView) findViewById(R.id.txtQtTx);
        txtVendedor = (TextView) findViewById(R.id.txtVendedor);
        txtHoraCobranca = (TextView) findViewById(R.id.txtHoraCobranca);
        txtUltimoPgto = (TextView) findViewById(R.id.txtUltimoPgto);
        tvPlano =  (TextView) findViewById(R.id.tvPlano);
        llSituacao =  (LinearLayout) findViewById(R.id.llSituacao);
        tvTxtDiaBase =  (TextView) findViewById(R.id.tvTxtDiaBase);
        llDiaBase =  (LinearLayout) findViewById(R.id.llDiaBase);
        imageView1 = (ImageView) findViewById(R.id.fotoAssociado);
        // The engine starts asynchronously and reports back through onInit, which may speak the
        // holder's name.
        tts = new TextToSpeech(this,this);

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
        dd = calendar.get(Calendar.DAY_OF_MONTH);
        mm = calendar.get(Calendar.MONTH);
        // Calendar.MONTH is 0-based, so one is added to match the month read from the stored date
        // string.
        mm = mm + 1;
        yy = calendar.get(Calendar.YEAR);

        try {
            database = new BancodeDados(this);
            // On SQLException the dialog is shown but conn stays null, and every later query
            // depends on conn.
            conn = database.getWritableDatabase();
        } catch (SQLException ex) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setMessage("Falha na Conexao erro: " + ex.getMessage());
            dlg.setNeutralButton("OK", null);
            dlg.show();
        }

        Bundle extra = getIntent().getExtras();
        // preencheDados runs only when extras exist; it is what sets Clienteid for every other
        // method.
        if(extra!=null)	{
            PesquisaClienteid = extra.getString("CHAVE_CLIENTEID");
            preencheDados();
        }

        SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(this);
        // Read after preencheDados; it is only used when a call is placed, so the order does not
        // matter for loading.
        UsaDDD = prefs.getString("UsaDDDLigacao", "NAO");
    }

    /**
     * Writes the current client id into configuracoes before opening dlg_foto; the UPDATE has no
     * WHERE, so it sets the column on every configuracoes row, as the other handlers that use it
     * do.
     */
    public void abredlgfoto(View v) {
        conn.execSQL("UPDATE configuracoes SET clienteid=?", new Object[]{Clienteid});
        Intent dlg = new Intent(this, dlg_foto.class);
        startActivity(dlg);
    }

    /**
     * The camera app writes the full-size image straight into the file named by criarImageFile
     * through the FileProvider URI, so the result Intent carries no image data.
     */
    public void TirarFoto(View view){

            pictureUri = FileProvider.getUriForFile(  cobrancacliente.this,
                    getApplicationContext().getPackageName() + ".provider",
                    criarImageFile());

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
            // setFlags replaces any earlier flags and grants the camera app write access to the
            // URI.
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, CAMERA_REQUEST_CODE);

    }

        /**
         * Names the photo file from the client id plus "-CADASTRO.jpg", so each client has one
         * capture file and a new capture overwrites the old one.
         */
        private File criarImageFile() {
            File storageDir = Environment.getExternalStoragePublicDirectory(File.separator + "cobranca/fotosassociados/");
            return new File(storageDir, Clienteid + "-CADASTRO.jpg");
        }

    /**
     * Branches on the request code; a camera result leads to a crop request, and a crop result
     * leads to the resize, so a capture runs through this method twice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK &&
                requestCode == CAMERA_REQUEST_CODE) {
            // Records in fotos that this client was photographed by the client's collector, before
            // the crop is tried.
            ContentValues val_cnt = new ContentValues();
            val_cnt.put("clienteid", Clienteid);
            val_cnt.put("cobradorid", CobradorId);
            val_cnt.put("situacao", "FOTOGRAFADA");

            // insertOrThrow throws on a failed insert, which would stop performCrop from running.
            conn.insertOrThrow("fotos", null, val_cnt);
            performCrop();
        }


        // The call-log check runs whatever the result code.
        if (requestCode == LigacaoResultado)
            verificaultimachamada();

        //Redimenciona imagem
        if (requestCode == PIC_CROP){

            if (resultCode == RESULT_OK) {
                // Runs only when the crop app returned RESULT_OK; a cancelled crop leaves the
                // capture as the camera saved it.
                redimencionarfoto();
            }
        }

        // Return from Atualizar_Divida. A missing "Chave_Saldo" gives 0, which sets valor back to
        // valororiginal. A null data throws inside the try, is only printed, and the totals below
        // are still refreshed.
        if (requestCode==AtualizaDivida){
            try {
                // For example, a valororiginal of 100 and a Saldo of 30 leave valor at 70 in the
                // single CNT title the subquery picks.
                Saldo = data.getDoubleExtra("Chave_Saldo", 0);
                // LIMIT 1 without ORDER BY means the one CNT title changed is whichever row SQLite
                // returns first for this client.
                String Query = "UPDATE titulos SET valor = titulos.valororiginal - ? WHERE clienteid = ? AND TipoCobranca = 'CNT' AND tituloid IN (Select tituloid FROM titulos  WHERE clienteid = ? AND TipoCobranca = 'CNT' LIMIT 1)  ";
                conn.execSQL(Query, new Object[]{Saldo, Clienteid, Clienteid});
                System.out.println("Resultado SQL " + Query);
                Toast.makeText(cobrancacliente.this, "Saldo " + Saldo, Toast.LENGTH_SHORT).show();
            }catch (Exception ex){
                System.out.println("Resultado Erro 12 " + ex.getMessage());
            }

            // Same totals as in onResume, run again so the screen shows the changed valor; an
            // aggregate query always returns one row, so moveToFirst succeeds even with no open
            // titles.
            Cursor cursor = conn.rawQuery("SELECT sum(valor) AS Total, count(id) AS quantidade FROM titulos WHERE clienteid=? AND situacao='EM ABERTO'", new String[]{Clienteid});
            if (cursor.moveToFirst()) {
                DecimalFormat df = new DecimalFormat("0.00");
                Double TotalTaxas = cursor.getDouble(0);
                // Multiplying by 100 and dividing by 100 gives back the same value; the
                // two-decimal rounding comes from the "0.00" format, e.g. 1234.5 shows as 1234.50.
                Double ValorTotal = TotalTaxas * 100 / 100;
                txtQtTx.setText("" + cursor.getString(1));
                txtValorTx.setText(df.format(ValorTotal));
                // count(id) is zero when nothing is open, which makes AbriTitulosemAberto offer to
                // generate titles.
                TaxasEmAberto = Integer.valueOf(cursor.getString(1));
            }

        }

    }//onActivityResult

    /**
     * Asks an app that answers "com.android.camera.action.CROP" for a square 480 by 480 crop of
     * the saved capture, written back to the same URI.
     */
    private void performCrop(){

        try {
            Uri contentUri = FileProvider.getUriForFile(
                    cobrancacliente.this,
                    "com.bravidex.cobranca.provider",
                    criarImageFile());

            Intent captureIntent = new Intent("com.android.camera.action.CROP");
            // setDataAndType also sets the data URI, which is the input image the crop app reads.
            captureIntent.setDataAndType(contentUri, "image/*");
            captureIntent.putExtra("crop", "true");
            captureIntent.putExtra("aspectX",1);
            captureIntent.putExtra("aspectY",1);
            captureIntent.putExtra("outputX",480);
            captureIntent.putExtra("outputY",480);
            captureIntent.putExtra("return-data", true);
            captureIntent.putExtra("scale", true);

            // Read and write grants are both needed because the crop app reads the capture and
            // writes the result to the same URI.
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            // When no app handles the crop action, startActivityForResult throws
            // ActivityNotFoundException, the toast below is shown and no resize follows.
            startActivityForResult(captureIntent, PIC_CROP);
        }catch (ActivityNotFoundException e){
            //exibir uma mensagem de erro
            String errorMessage = "Ops - o seu dispositivo não suporta a ação de corte!";
            Toast toast = Toast.makeText(cobrancacliente.this, errorMessage, Toast.LENGTH_SHORT);
            toast.show();

        }
    }

    /**
     * Scales the stored capture to 480 pixels wide, keeping its aspect ratio, and overwrites the
     * same file as JPEG at quality 100; any failure is caught and ignored.
     */
    public void redimencionarfoto(){
        try {

            File diretorio = new File(Environment.getExternalStorageDirectory() + File.separator + "cobranca/fotosassociados/");//cria uma instancia para o diretorio
            Bitmap b = BitmapFactory.decodeFile(CaminhoSD + Clienteid + "-CADASTRO.jpg");
            int w = 480;
            // For example, a 3000 by 4000 image gives a sFactor of 0.75, so h becomes round(480 /
            // 0.75) = 640.
            float sFactor = (float) b.getWidth() / b.getHeight();
            int h = Math.round(w / sFactor);
            Bitmap b2 = Bitmap.createScaledBitmap(b, w, h, false);

            File arquivo = new File(diretorio, Clienteid + "-CADASTRO.jpg");
            FileOutputStream out = new FileOutputStream(arquivo);
            // Writes to the same path the bitmap was decoded from, so the resized image replaces
            // the original.
            b2.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // Both bitmaps are recycled after the write to free their pixel memory at once.
            b.recycle();
            b2.recycle();
        }catch(Exception e){}

    }

    /**
     * Runs after onCreate on every return to this screen, so changes made in the screens it opens
     * (photo, titles, phone, coordinates) show up here.
     */
    @Override
    public void onResume() {
        super.onResume();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Without either location permission no updates are asked for; the photo, the open-title
        // totals, and the stored coordinates and phone below are refreshed all the same.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            ||  ActivityCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            // Interval 0 and distance 0 request every fix the GPS provider delivers; onStop ends them.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        }

        // ImagemCadastro comes from the clientes row read in preencheDados; when that file is
        // missing the semfoto drawable is shown.
        String Imagem = CaminhoSD+ImagemCadastro;
        boolean exists = (new File(Imagem)).exists();
        if(exists) {
            Bitmap bitmap = BitmapFactory.decodeFile(Imagem);
            imageView1.setImageBitmap(bitmap);
        }
        else {
            Bitmap bitmap = BitmapFactory.decodeResource(this.getApplicationContext().getResources(),	R.drawable.semfoto);
            imageView1.setImageBitmap(bitmap);
        }

        // With no open titles sum(valor) is NULL, which getDouble reads as 0, and the count is 0.
        Cursor cursor = conn.rawQuery("SELECT sum(valor) AS Total, count(id) AS quantidade FROM titulos WHERE clienteid=? AND situacao='EM ABERTO'", new String[]{Clienteid});
        if (cursor.moveToFirst()) {
            DecimalFormat df = new DecimalFormat("0.00");
            Double TotalTaxas = cursor.getDouble(0);
            Double ValorTotal = TotalTaxas * 100 / 100;
            txtQtTx.setText("" + cursor.getString(1));
            txtValorTx.setText(df.format(ValorTotal));
            TaxasEmAberto = Integer.valueOf(cursor.getString(1));
        }

        // Columns 17, 19 and 20 are read by position and depend on the column order of clientes.
        // A null latitude or longitude is read as 0, as preencheDados reads it.
        Cursor cursor1 = conn.rawQuery("SELECT * FROM clientes WHERE clienteid=?", new String[]{Clienteid});
        cursor1.moveToFirst();
        // LatitudeCliente and LongitudeCliente feed the distance checks in AbriTitulosemAberto and
        // abreVisita.
        LatitudeCliente = cursor1.getDouble(19);
        LongitudeCliente = cursor1.getDouble(20);
        NrTelefone = cursor1.getString(17);
        txtTelefone.setText(cursor1.getString(17));

    }

    /**
     * Reads the whole clientes row for PesquisaClienteid, mostly by column position, then sets
     * Clienteid, the coordinates, the phone, the flags and the labels, applies a non-zero Saldo to
     * a CNT title, opens the alert screen if there are alerts, and asks for the map.
     */
    private void preencheDados(){
        DecimalFormat df = new DecimalFormat("###.##");
        // DataCad is rebuilt from dd/MM/yyyy into yyyy-MM-dd for JulianDay; in SQLite substr with
        // start 0 and length 3 yields the first two characters, the day.
        Cursor c1 = conn.rawQuery("SELECT * ," +
                "  Cast ((JulianDay('now') - JulianDay(( substr(DataCad,7,4) || '-' || substr(DataCad,4,2) || '-' || substr(DataCad,0,3) "+
                "))) As Integer) as DiasCadastro," +
                " IFNULL(Latitude, 0.0) AS LatitudeCliente, IFNULL(Longitude, 0.0) AS LongitudeCliente " +
                "FROM clientes WHERE clienteid=?", new String[]{PesquisaClienteid});
        // The result is read without checking moveToFirst, so the row for this client id must
        // exist.
        c1.moveToFirst();

        // Clienteid is only set from here on; every later query and handler uses it.
        ImagemCadastro = c1.getString(c1.getColumnIndex("ImagemCadastro"));
        Clienteid = PesquisaClienteid;

        // COORDENADAS DO CLIENTES
        LatitudeCliente = Double.parseDouble(c1.getString(c1.getColumnIndex("LatitudeCliente")));
        LongitudeCliente = Double.parseDouble(c1.getString(c1.getColumnIndex("LongitudeCliente")));
        NrTelefone = c1.getString(17);

        //DETERMINA A DISTANCIA ENTRE OS PONTOS.
        Double DistanciaDOAssociado = DistanciaDoAssociado(LatitudeCliente, LongitudeCliente);
        // Above 1000 metres the distance is shown in Km, e.g. 1523.4 metres gives "1.52 Km"; at or
        // below it stays in metres with up to two decimals.
        String DistanciaFormatada = "";
        if(DistanciaDOAssociado > 1000)
            DistanciaFormatada = df.format(DistanciaDOAssociado / 1000) + " Km";
        else
            DistanciaFormatada =df.format(DistanciaDOAssociado) + " Mts";

        System.out.println("Resultado Idade " + c1.getInt(c1.getColumnIndex("DiasCadastro")));
        System.out.println("Resultado Idade 1 " + calculaidade(c1.getInt(c1.getColumnIndex("DiasCadastro"))));
        System.out.println("Retorno Data "+ c1.getString(11));
        System.out.println("Retorno Data 1 "+ c1.getString(11).substring(0,Math.min(c1.getString(11).length(), 4)));
        System.out.println("Retorno Data 2 "+ c1.getString(11).substring(5,Math.min(c1.getString(11).length(), 7)));
        System.out.println("Retorno Data 3 "+ c1.getString(11).substring(8,Math.min(c1.getString(11).length(), 10)));

        // The shown age is the day count between today and the date in column 11, not the
        // DiasCadastro value printed above.
        Calendar c = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c2.set(yy, mm, dd);
        // Column 11 is read as a four-digit year, then a two-digit month at positions 5 to 7 and a
        // two-digit day at 8 to 10; both calendars use a 1-based month, so the shift cancels out
        // in the difference.
        c.set(Integer.parseInt(c1.getString(11).substring(0,Math.min(c1.getString(11).length(), 4))),
              Integer.parseInt(c1.getString(11).substring(5,Math.min(c1.getString(11).length(), 7))),
              Integer.parseInt(c1.getString(11).substring(8,Math.min(c1.getString(11).length(), 10))));

        long diferenca = c2.getTimeInMillis() - c.getTimeInMillis();
        // Divides the millisecond difference by 86,400,000, the milliseconds in a day, truncating
        // to whole days.
        diferenca = diferenca / (24 * 60 * 60 * 1000);
        System.out.println("A diferença de dias entre as datas é: " + diferenca);

        String IdadeCliente =   calculaidade(Integer.parseInt("" + diferenca));

        txtIdade.setText(IdadeCliente);

        // Column 44 equal to "SIM" only raises a warning; the screen still loads.
        ContratoAtendido  = c1.getString(44);
        if(ContratoAtendido != null && ContratoAtendido.equals("SIM")){
            MensagemToasts.MsgAlerta(this,"ATENÇÃO, este contrato já foi atendido");
        }

        Saldo= Double.valueOf(c1.getString(c1.getColumnIndex("Saldo"))) ;
        System.out.println("Retorno Saldo " + Saldo);
        // A zero Saldo leaves the titles as they are; any other value resets one CNT title to
        // valororiginal minus Saldo, as in onActivityResult.
        if(Saldo != 0) {
            String Query = "UPDATE titulos SET valor = titulos.valororiginal - ? WHERE clienteid = ? AND TipoCobranca = 'CNT' AND tituloid IN (Select tituloid FROM titulos  WHERE clienteid = ? AND TipoCobranca = 'CNT' LIMIT 1)  ";
            conn.execSQL(Query, new Object[]{Saldo, Clienteid, Clienteid});
            System.out.println("Retorno Saldo Query " + Query);
        }

        // Column 9 holds the collector id, later stored in the fotos row after a photo.
        CobradorId = c1.getString(9);

        txtgrupo.setText(c1.getString(3));
        txtmatricula.setText(c1.getString(4));
        txtTitular.setText(c1.getString(2));
        txtEndereco.setText(c1.getString(5));
        txtBairro.setText(c1.getString(7) + "-" + c1.getString(8));
        txtEndCob.setText(c1.getString(6));
        txtTelefone.setText(c1.getString(17));

        txtDiaCob.setText(c1.getString(15));
        txtSituacao.setText(c1.getString(14));
        txtVendedor.setText(c1.getString(18));
        txtHoraCobranca.setText(c1.getString(31));
        PerfilCliente = c1.getString(22);
        txtUltimoPgto.setText(c1.getString(32));
        AtualizaEndereco = c1.getString(34);
        // Column 29 equal to "SIM" makes AbriTitulosemAberto open Confirma_Telefone instead of the
        // title list.
        ConfirmaTelefone = c1.getString(29);
        tvPlano.setText(c1.getString(38));
        Alertas = c1.getString(45);
        String DiaBase = "";

        // For a rescheduled client the day label shows both days, "V:" from column 43 and "R:"
        // from column 15.
        DiaBase = "V:"+ c1.getString(43) + " R:" +c1.getString(15);
        // Column 36 equal to "SIM" marks the client as rescheduled: label text, orange background
        // and the combined day text.
        if(c1.getString(36).equals("SIM")){
            tvTxtDiaBase.setText("REAGENDADO");

            llDiaBase.setBackgroundResource(R.drawable.degradelaranja);
            txtDiaCob.setText(DiaBase);
            Integer DiaVencimento = Integer.parseInt(c1.getString(43));
            Integer DiaReagendado = Integer.parseInt(c1.getString(15));
        }

        // Only "EM CARENCIA" keeps the situation bar visible, in white on red; any other value
        // clears the text and hides the bar.
        if(c1.getString(14).equals("EM CARENCIA")){

            txtSituacao.setTextColor(getResources().getColor(R.color.branco));
            llSituacao.setBackgroundColor(getResources().getColor(R.color.vermelho2));
            llSituacao.setVisibility(View.VISIBLE);
        }else{
            txtSituacao.setText("");
            llSituacao.setVisibility(View.GONE);
        }

        // The same IFNULL values as LatitudeCliente, kept apart for the map marker and camera in
        // onMapReady.
        LatitudeAssociado = Double.parseDouble(c1.getString(c1.getColumnIndex("LatitudeCliente")));
        LongitudeAssociado = Double.parseDouble(c1.getString(c1.getColumnIndex("LongitudeCliente")));

        //ABRE O GOOGLE MAP.
        GoogleMapOptions options = new GoogleMapOptions();
        options.zOrderOnTop(true);

        // Only the first open title with Observacoes is appended, with its scheduled date
        // converted and "@" after it.
        Cursor c2a = conn.rawQuery("SELECT Observacoes, DataAgendada FROM titulos WHERE clienteid=? AND situacao='EM ABERTO' and Observacoes is not null", new String[]{Clienteid});
        if(c2a.moveToFirst()) {
            Alertas+=  c2a.getString(0) + " Agendamento: " + converterData.ConverterData(c2a.getString(1)) + "@";
        }



        // The alert screen opens by itself whenever Alertas has any text; AbrirAlertas opens the
        // same screen on demand.
        if(!(Alertas == null || Alertas.isEmpty())) {
            Intent i = new Intent(cobrancacliente.this, Associado_Alertas.class);
            Bundle params = new Bundle();
            params.putString("Chave_Alertas", Alertas);
            i.putExtras(params);
            startActivity(i);

        }

        try {
            // getMapAsync is only requested while no map is stored; onMapReady stores it.
            if (googleMap == null) {
                FragmentManager fragmentManager = getFragmentManager();
                mapFragment = (MapFragment) fragmentManager.findFragmentById(R.id.MapaAssociado);
                mapFragment.getMapAsync(this);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    //Inicio do Mapa.
    @Override
    public void onMapReady(GoogleMap map) {

        this.googleMap = map;
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // This first zoom is replaced by the animation to zoom 17 over the client's coordinates at
        // the end of the method when permission is granted.
        this.googleMap.animateCamera(CameraUpdateFactory.zoomBy(18)  );
        this.googleMap.setIndoorEnabled(true);
        this.googleMap.setBuildingsEnabled(true);
        this.googleMap.getUiSettings().setZoomControlsEnabled(true);

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.googleMap.setMyLocationEnabled(true);
        }else{
            return;
        }
        // With no stored coordinates the values are 0.0, so the marker goes to latitude 0,
        // longitude 0.
        MarcadorCasa(new LatLng(LatitudeAssociado, LongitudeAssociado),"","");
        LatLng latLng = new LatLng(LatitudeAssociado , LongitudeAssociado );

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(17)
                .bearing(0)
                .build();

        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);

        this.googleMap.animateCamera(cameraUpdate);
    }

    public void AbrirAlertas(View v){
        Intent i = new Intent(cobrancacliente.this, Associado_Alertas.class);
        Bundle params = new Bundle();
        params.putString("Chave_Alertas", Alertas);
        i.putExtras(params);
        startActivity(i);
    }
    /**
     * For example, 400 days gives 400 / 365.25 = 1.095, so 1 year and int(0.095 * 12) = 1 month,
     * "1 Ano e 1 Mes"; 200 days gives 0 years and 6 months and, being under 365, returns " e 6
     * Meses".
     */
    public static String calculaidade(int dias){
        String Vencimento="";
        String AnosVencido="";
        int Anos, Meses;

        // Up to 31 days returns "NOVO" and skips the year and month split.
        if(dias <= 31)
            Vencimento = "NOVO";
        else {
            double DiasAtraso = ((dias / 365.25));
            Double Atraso = DiasAtraso;
            Anos = Atraso.intValue();
            Meses = (int) ((Atraso - Anos) * 12);
            if (Anos > 1)
                AnosVencido = "" + Anos + " Anos";
            else
                AnosVencido = "" + Anos + " Ano";
            String MesesVencido;
            if (Meses > 1)
                MesesVencido = " e " + Meses + " Meses";
            else if (Meses == 0)
                MesesVencido = "";
            else
                MesesVencido = " e " + Meses + " Mes";

            if (dias < 365)
                Vencimento = "" + MesesVencido;
            else
                Vencimento = AnosVencido + MesesVencido;
        }return Vencimento;
    }
    /**
     * Checks in a fixed order: open titles exist, the phone text is not empty, GPS is on; only
     * then is the distance measured and the next screen chosen.
     */
    public void AbriTitulosemAberto(View v){

        LocationManager Gps = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        //VERIFICA SE O GPS ESTA DESLIGADO
        boolean enabled =    Gps.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if(TaxasEmAberto > 0){

            //VERIFICA SE O ASSOCIADO ESTA COM O TELEFONE TELEFONE.
            if(txtTelefone.getText().toString().equals(""))
                PegaTelefone();
            else if(!enabled)
                GPSAlertaDesligado();
            else {
                double DistanciaDOAssociado = DistanciaDoAssociado(LatitudeCliente, LongitudeCliente);
                if(ConfirmaTelefone.equals("SIM")){
                    conn.execSQL("UPDATE configuracoes SET clienteid=?", new Object[]{Clienteid});
                    Intent i = new Intent(cobrancacliente.this, Confirma_Telefone.class);
                    startActivity(i);
                }else {
                    conn.execSQL("UPDATE configuracoes SET clienteid=?", new Object[]{Clienteid});
                    Intent intobs = new Intent(cobrancacliente.this, cobrancatitulos.class);
                    Bundle paramobs = new Bundle();
                    paramobs.putString("Chave_ClienteId", Clienteid);
                    paramobs.putString("Chave_MatriculaId", txtmatricula.getText().toString());
                    // The distance in metres from DistanciaDoAssociado is passed on to
                    // cobrancatitulos.
                    paramobs.putDouble("Chave_Distancia", DistanciaDOAssociado);
                    intobs.putExtras(paramobs);
                    startActivity(intobs);
                }
            }
        }else {
            // With no open titles the user is offered cobrancagerartaxa, which is opened after the
            // client id is written into configuracoes.
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle("TAXAS DE CLIENTES");
            dlg.setMessage("Atenção este associado não tem titulos Deseja gerar titulos?");
            dlg.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    conn.execSQL("UPDATE configuracoes SET clienteid=?", new Object[]{Clienteid});
                    Intent i = new Intent(cobrancacliente.this, cobrancagerartaxa.class);
                    startActivity(i);
                }
            });
            dlg.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            dlg.show();
        }
    }

    /**
     * Opens the system location settings on "Sim"; nothing here rechecks the GPS afterwards, so
     * the user has to tap the button again.
     */
    public void GPSAlertaDesligado(){
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle("Configuracoes do GPS ");
        dlg.setMessage("GPS esta deligado. Deseja ir para o menu de configuracoes?");
        dlg.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(gpsOptionsIntent);
            }
        });
        dlg.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        dlg.show();
    }

    public void PegaTelefone(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Informe um Nr de Celular !");

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The mask shapes input as two area-code digits and a nine-digit number, e.g.
        // "(11)98765-4321".
        SimpleMaskFormatter smf = new SimpleMaskFormatter("(NN)NNNNN-NNNN");
        MaskTextWatcher mtw = new MaskTextWatcher(input, smf);
        input.addTextChangedListener(mtw);

        alert.setView(input);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String telefoneDigitado  = input.getText().toString();
                // Non-alphanumeric characters are removed, so "(11)98765-4321" becomes
                // "11987654321", eleven characters.
                String telefone = telefoneDigitado.replaceAll("[^a-zA-Z0-9]", "");

                // Fewer than ten characters is rejected with a toast and nothing is saved.
                if(telefone.length() < 10) {
                    Toast.makeText(cobrancacliente.this, "Numero Invalido, tente outro numero", Toast.LENGTH_SHORT).show();
                } else {
                    txtTelefone.setText(telefone);
                    // The number is saved to both clientes.telefone and a new telefonesporcliente
                    // row marked PRINCIPAL; insertOrThrow throws if that insert fails.
                    conn.execSQL("UPDATE clientes SET telefone=? WHERE clienteid=?", new Object[]{telefone, Clienteid});

                    //SALVA O TELEFONE NA TABLE DE TELEFONES
                    ContentValues params = new ContentValues();
                    params.put("clienteid", Clienteid);
                    params.put("telefone", telefone);
                    params.put("proprietario", "PRINCIPAL");
                    params.put("situacao", "CADASTRADO");
                    params.put("principal", "S");

                    conn.insertOrThrow("telefonesporcliente", null, params);
                }
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                txtTelefone.setText(" ");
                dialog.cancel();
            }
        });
        alert.show();
    }

    public void abreDependente(View v) {
        conn.execSQL("UPDATE configuracoes SET clienteid=?", new Object[]{Clienteid});
        Intent dlg = new Intent(this, dependentes.class);
        startActivity(dlg);
    }

    /**
     * Writes the client id into configuracoes first, so visita is always opened with this client
     * set.
     */
    public void abreVisita(View v) {
        LocationManager Gps = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        //VERIFICA SE O GPS ESTA DESLIGADO
        boolean enabled =    Gps.isProviderEnabled(LocationManager.GPS_PROVIDER);
        conn.execSQL("UPDATE configuracoes SET clienteid=?", new Object[]{Clienteid});
        // SE O CLIENTE FOR NOVO, ENTAO LIBERAR MESMO COM GPS DESLIGADO.
        if(LatitudeCliente==0){
        Intent intobs = new Intent(cobrancacliente.this,visita.class);
        Bundle paramobs = new Bundle();
        paramobs.putString("Chave_ClienteId", Clienteid);
        paramobs.putString("Chave_TelefoneAssociado", txtTelefone.getText().toString());
        paramobs.putDouble("Chave_Distancia", 0);
        intobs.putExtras(paramobs);
        startActivity(intobs);
        }else {
            if (!enabled)
                GPSAlertaDesligado();
            else {
                double DistanciaDOAssociado = DistanciaDoAssociado(LatitudeCliente, LongitudeCliente);
                Intent intobs = new Intent(cobrancacliente.this, visita.class);
                Bundle paramobs = new Bundle();
                paramobs.putString("Chave_ClienteId", Clienteid);
                paramobs.putString("Chave_TelefoneAssociado", txtTelefone.getText().toString());
                paramobs.putDouble("Chave_Distancia", DistanciaDOAssociado);
                intobs.putExtras(paramobs);
                startActivity(intobs);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        configLocation(latLng);
        // Only latitude is kept; DistanciaDoAssociado reads both coordinates fresh from GPSTracker
        // and overwrites LatitudeGPS anyway.
        LatitudeGPS = location.getLatitude();
    }

    public void configLocation(LatLng latLng){
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onInit(int status) {
        // The holder's name is spoken only when the engine started and the FalarNomeAssociado
        // preference is "SIM".
        if(status == TextToSpeech.SUCCESS){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cobrancacliente.this);
            String Frase = prefs.getString("FalarNomeAssociado", "NAO");

            if(Frase.equals("SIM"))
                falarMeuTexto(""+txtTitular.getText());
        }

    }

    public void falarMeuTexto(String texto){
        // pt-BR is set only when the check returns exactly LANG_AVAILABLE; otherwise the engine's
        // current language is used.
        if(tts.isLanguageAvailable(new Locale("pt", "BR")) == TextToSpeech.LANG_AVAILABLE)
            tts.setLanguage(new Locale("pt", "BR"));
        // QUEUE_FLUSH drops anything still queued, so only this text is spoken.
        tts.speak(texto.toString(), TextToSpeech.QUEUE_FLUSH, null);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the engine created in onCreate.
        tts.shutdown();
    }

    public void AbreAlteracoes(View v) {
        conn.execSQL("UPDATE configuracoes SET clienteid=?", new Object[]{Clienteid});
        Intent dlg = new Intent(this, Alteracoes.class);
        startActivity(dlg);
    }

    public void AbreAtualizaDivida(View v) {
        Intent dlg = new Intent(this, Atualizar_Divida.class);
        Bundle params = new Bundle();
        params.putString("Chave_ClienteId", Clienteid);
        dlg.putExtras(params);
        // The Saldo it sends back under "Chave_Saldo" drives the titulos update in
        // onActivityResult.
        startActivityForResult(dlg, AtualizaDivida);
    }

    /**
     * Without a stored number only a toast is shown; without the CALL_PHONE permission nothing
     * happens and no result comes back.
     */
    public void LigarParaAssociado(View view) {

        if(NrTelefone == null)
            Toast.makeText(getApplicationContext(),"Nao existe um Nr de telefone !!!", Toast.LENGTH_LONG).show();
        else {
            try {
                //VERIFICA SE O PARAMETRO ESTA SETADO PARA O USO DO DDD NA LIGACAO.
                String NrLigacao="";
                // "SIM" dials the stored number as it is; otherwise only its last nine characters
                // are dialled, e.g. "11987654321" becomes "987654321".
                if(UsaDDD.equals("SIM"))
                    NrLigacao = NrTelefone;
                else
                    NrLigacao = NrTelefone.substring(NrTelefone.length() - 9);

                Intent contatoClienteIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + NrLigacao));

                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    // Started for a result so that onActivityResult runs verificaultimachamada
                    // once the call screen returns.
                    startActivityForResult(contatoClienteIntent, LigacaoResultado);
                }
            }catch (android.content.ActivityNotFoundException ex) {
                Log.e("Ligacao", "Ligacao Falhou " , ex);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The GPS updates end while the screen is not seen; onResume asks for them again.
        locationManager.removeUpdates(this);
    }

    public void EnviaWhats(View v) {

            // Does nothing when no number is stored or the number is empty.
            if (NrTelefone != null && !NrTelefone.equals("")) {

                //Validar o telefone
                String FoneAssociado = NrTelefone.replaceAll("[^a-zA-Z0-9]", "");
                // The stripped number is stored back in NrTelefone, so a later call or message
                // uses the digits only.
                NrTelefone = FoneAssociado;
                FoneAssociado = FoneAssociado.substring(FoneAssociado.length() - 8);

                //Comando para abrir o Whats
                String FoneWhats = "55" + NrTelefone.substring(0, Math.min(NrTelefone.length(), 2)) + FoneAssociado;

                //Abrindo a tela do whatsapp
                String url = "https://api.whatsapp.com/send?phone=" + FoneWhats;

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
    }

    public void AbrePeriodoCobranca(View v){
        Intent intobs = new Intent(this, periodocobranca.class);
        Bundle paramobs = new Bundle();
        paramobs.putString("Chave_ClienteId", Clienteid);
        intobs.putExtras(paramobs);
        startActivity(intobs);
    }

    public void AbreMapaDoCliente(View v) {
        conn.execSQL("UPDATE configuracoes SET clienteid=?", new Object[]{Clienteid});
        Intent dlg = new Intent(this, mapadocliente.class);
        startActivity(dlg);
    }

    public void AbreAlertaRecebimento(View v) {
        conn.execSQL("UPDATE configuracoes SET clienteid=?", new Object[]{Clienteid});
        Intent dlg = new Intent(this, dlg_Alerta_Recebimento.class);
        startActivity(dlg);
    }

    //Abre Classe de Outros Telefones.
    public void AbreMaisTelefones(View v){

        Intent intobs = new Intent(getApplicationContext(), TelefonesDoCliente.class);
        Bundle paramobs = new Bundle();
        paramobs.putString("Chave_ClienteId", Clienteid);
        intobs.putExtras(paramobs);
        startActivity(intobs);
    }

    /**
     * Walks the whole call log to count the rows, then reads the duration of the last row in date
     * order, the newest call. A call longer than 10 seconds opens LigacaoRecebida for this
     * client as "LIGACAO REALIZADA". Reading CallLog needs the READ_CALL_LOG permission.
     */
    public void verificaultimachamada() {
        Uri contacts = CallLog.Calls.CONTENT_URI;
        // Sorting by CallLog.Calls.DATE puts the newest call in the last row, which is why the
        // loop counts the rows first.
        Cursor managedCursor = getContentResolver().query(contacts, null, null, null, CallLog.Calls.DATE);

        int index = 0;
        while (managedCursor.moveToNext()) {
            index++;
        }
        managedCursor.moveToPosition(index - 1);
        int duration = managedCursor.getInt(managedCursor.getColumnIndex(CallLog.Calls.DURATION));
        managedCursor.close();
        if (duration > 10) {
            Intent intobs = new Intent(getApplicationContext(), LigacaoRecebida.class);
            Bundle paramobs = new Bundle();
            paramobs.putString("Chave_ClienteId", Clienteid);
            paramobs.putString("Chave_Telefone", NrTelefone);
            paramobs.putString("Chave_TipoContato", "LIGACAO REALIZADA");
            intobs.putExtras(paramobs);
            startActivity(intobs);
        }
    }

    /**
     * Uses the spherical law of cosines on colatitudes with a radius of 6371 km and returns
     * metres; for two points 0.01 degrees of latitude apart on one meridian, tot = cos(0.000175
     * rad) and the result is about 1112 metres.
     */
    public Double DistanciaDoAssociado(Double Latitude, Double Longitude){
        // The device position comes from a new GPSTracker each call, not from onLocationChanged.
        gps = new GPSTracker(cobrancacliente.this);
        LatitudeGPS =gps.getLatitude();
        LongitudeGPS =gps.getLongitude();
        double Latitudeponto2 = LatitudeGPS, a, b, tot, dist;
        double Longitudeponto2 = LongitudeGPS;

        a = Math.PI * (90.0 - Latitudeponto2) / 180.0;
        b = Math.PI * (90.0 - Latitude) / 180.0;
        tot = (Math.sin(a) * Math.sin(b)) * Math.cos(Math.PI * (Longitude - Longitudeponto2) / 180.0) + (Math.cos(
                a) * Math.cos(b));

        // Math.acos expects tot between -1 and 1; rounding can push it just past 1 for the same
        // point, in which case acos returns NaN.
        dist = 6371.0 * Math.acos(tot);//em Km

        Double Distancia = ( dist * 1000);
        return Distancia;
    }


    /**
     * Needs googleMap set, so it is only called from onMapReady.
     */
    public void MarcadorCasa(LatLng latLng, String id,  String name) {

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng).title(id).snippet(name).draggable(true)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));


        //carrega um icone customizado
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pontocasa));

        // The marker is kept in a field; it is draggable, but nothing here reads it back.
        marker = this.googleMap.addMarker(markerOptions);

    }

}
