/*
 * Settings screen for the collection app. onCreate loads the acquirer list and the first row of
 * the local configuracoes table from SQLite, then restores toggles and fields from the default
 * SharedPreferences, where most flags are stored as the strings "SIM" or "NAO". The public methods
 * that take a View are the screen's click actions, and they write those preferences or SQLite
 * columns back. Network work runs in AsyncTasks or a plain Thread and reports to the UI through
 * mHandler and one shared ProgressDialog: fetching server settings, listing and downloading
 * images, downloading and installing an APK after a signature check, loading API rows from a
 * remote MySQL, and uploading the local database by FTP or HTTP. The conn handle opened in
 * onCreate is reused by the save actions, so they depend on onCreate having run.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.FileProvider;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.Utilitarios.AESUtil;
import com.bravidex.cobranca.Utilitarios.DBConection;
import com.bravidex.cobranca.Utilitarios.MensagemToasts;
import com.bravidex.cobranca.Utilitarios.MyApplication;
import com.bravidex.cobranca.dominio.PonteAdquirentes;
import com.bravidex.cobranca.dominio.PonteApi;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;

import it.sauronsoftware.ftp4j.FTPClient;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the loaded configuration in fields so that the click actions and background tasks, which
 * run later, can read what onCreate found.
 */
public class configuracoes extends Activity {

    /**
     * Created while the activity is constructed on the main thread, so anything posted to it runs
     * on the UI thread; the FTP thread and the progress helpers rely on this to touch views.
     */
    private final Handler mHandler = new Handler();
    /**
     * Request code passed to DeviceListActivity; onActivityResult acts only on results that carry
     * this code.
     */
    private static final int REQUEST_GET_DEVICE = 0;
    EditText edtIP, edtIPExterno, edtSSIDWifi, edtMulta, edtJuros;
    /**
     * EmpresaId is first set from the configuracoes row and then replaced by the "EmpresaId"
     * preference in onCreate; it is later sent as the activation code and used as the upload
     * folder name.
     */
    String CaminhoSD, BancodeDados,CaminhoArquivoAtualizacao,NumerodaVersaoAtualizacao,IpServidorAtualizacao,IpServidorImagens, EmpresaId;
    /**
     * IP, PortaFTP, Usuario and Senha come from the configuracoes row by column position and feed
     * EnviaDbFTP; SECRET_KEY comes from preferences and is the key for every AESUtil.decrypt call
     * in AtualizarServidores.
     */
    String IP, PortaFTP, Usuario, Senha,SECRET_KEY;
    /**
     * Static and public, so the value outlives this activity instance and other classes can read
     * it without a reference; onCreate refreshes it, and the two fields below, from the
     * configuracoes row each time the screen opens.
     */
    public static String LogoImpressao = "";
    public static String LogoMenu = "";
    public static String ReciboDigital = "";
    /**
     * Holds the most recently shown progress dialog; dismissProgress dismisses whichever dialog
     * this field points to when its posted runnable runs.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Writable SQLite handle opened in onCreate and kept for the activity's lifetime;
     * SalvarEndImpressora and SalvarFTP write through it.
     */
    private SQLiteDatabase conn;
    private BancodeDados database;
    private Context context;
    ToggleButton tbFalarNome, tbImprimirIdade, tbRegistraGps, tbWhatsAppBussines,tbCentroCusto, tbCobraJuros;
    ToggleButton tbUsaSoDigital,tbUsaDDD;
    TextView txtEndImp;
    /**
     * Written by CarregaDadosAPIs on its worker thread and read in its onPostExecute to choose the
     * success or failure toast.
     */
    private boolean success = false;
    DBConection dbConection;
    /**
     * Receives one PonteApi per row loaded by CarregaDadosAPIs; rows are appended and the list is
     * not cleared, so a second run adds the same rows again.
     */
    private ArrayList<PonteApi> itemArrayList;
    /**
     * Acquirer currently chosen in the spinner; it stays null until the spinner reports a
     * selection, which happens only when the list is not empty.
     */
    PonteAdquirentes Adiquirente;
    Spinner spnAdiquirente;
    /**
     * Backing list of the spinner adapter, filled once in onCreate; spinner positions index
     * straight into it.
     */
    List<PonteAdquirentes> itemListAdquirentes = new ArrayList<PonteAdquirentes>();

    /**
     * Leaving the screen is blocked while multa/juros charging is on and either value is empty.
     * Example: toggle on, Multa "2", Juros empty: Juros turns red, a toast appears and the screen
     * stays. With both filled, both values are saved and the screen closes. With the toggle off,
     * the screen closes without saving either field.
     */
    @Override
    public void onBackPressed() {

        if(tbCobraJuros.isChecked()){

            // Marks the Multa field in red when empty, and resets it when filled, before the Juros
            // check, so both problems can show at the same time.
            if(edtMulta.getText().toString().isEmpty()){
                edtMulta.setBackgroundResource(R.drawable.borda_edittext_vermelha);
                Toast.makeText(this, "Atenção você deve informar o valor da Multa", Toast.LENGTH_SHORT).show();
            }else{
                edtMulta.setBackgroundResource(R.drawable.borda_edittext);
            }

            if(edtJuros.getText().toString().isEmpty()){
                edtJuros.setBackgroundResource(R.drawable.borda_edittext_vermelha);
                Toast.makeText(this, "Atenção você deve informar o valor dos Juros", Toast.LENGTH_SHORT).show();
            }else if(!edtMulta.getText().toString().isEmpty()){

                SharedPreferences shPreferences = PreferenceManager.getDefaultSharedPreferences(configuracoes.this);
                SharedPreferences.Editor editor = shPreferences.edit();
                editor.putString("ValorMulta", edtMulta.getText().toString());
                editor.putString("ValorJuros", edtJuros.getText().toString());
                // commit writes synchronously, so the values are stored before finish() lets other
                // screens read them.
                editor.commit();

                edtJuros.setBackgroundResource(R.drawable.borda_edittext);
                finish();
            }

        }else{
            finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracoes);
        // DBConection opens the remote MySQL connection later used by CarregaDadosAPIs.
        dbConection = new DBConection();

        this.txtEndImp = (TextView) findViewById(R.id.txtEndImpressora);
        this.edtIP = (EditText) findViewById(R.id.edtIP);
        this.edtIPExterno = (EditText) findViewById(R.id.edtIPExterno);
        this.edtSSIDWifi = (EditText) findViewById(R.id.edtSSIDWifi);
        this.edtMulta = (EditText) findViewById(R.id.edtMulta);
        this.edtJuros = (EditText) findViewById(R.id.edtJuros);
        this.tbImprimirIdade = (ToggleButton) findViewById(R.id.tbImprimirIdade);
        this.tbFalarNome = (ToggleButton) findViewById(R.id.tbFalarNome);
        this.tbRegistraGps = (ToggleButton) findViewById(R.id.tbRegistraGps);
        this.tbWhatsAppBussines = (ToggleButton) findViewById(R.id.tbWhatsAppBussines);
        this.tbUsaSoDigital = (ToggleButton) findViewById(R.id.tbUsaSoDigital);
        this.tbUsaDDD = (ToggleButton) findViewById(R.id.tbUsaDDD);
        this.tbCentroCusto = (ToggleButton) findViewById(R.id.tbCentroCusto);
        this.tbCobraJuros = (ToggleButton) findViewById(R.id.tbCobraJuros);
        this.spnAdiquirente = (Spinner) findViewById(R.id.spnAdiquirente);

        // Created before any load so CarregaDadosAPIs can append to it without a null check.
        itemArrayList = new ArrayList<PonteApi>();

        try {

            // Opening the database can raise SQLException here, but only the acquirer query is
            // covered by this catch; the configuracoes query further down runs outside it.
            database = new BancodeDados(this);
            conn = database.getWritableDatabase();
            String query = "SELECT AdquirenteId, Adquirente FROM tblAdquirentes";

                Cursor cursor = conn.rawQuery(query, null);
                if(cursor != null) {

                    // moveToFirst is false on an empty table, so the list stays empty, the spinner
                    // shows nothing and Adiquirente stays null.
                    if (cursor.moveToFirst()) {

                        do {

                            // Columns are looked up by name, so this read does not depend on the
                            // column order of tblAdquirentes.
                            String Id = cursor.getString(cursor.getColumnIndex("AdquirenteId"));
                            String Nome = cursor.getString(cursor.getColumnIndex("Adquirente"));

                            itemListAdquirentes.add(new PonteAdquirentes(Id, Nome));

                        } while (cursor.moveToNext());

                        cursor.close();

                    }

                }

        } catch (SQLException e) {

            // On failure the user sees the error text, and onCreate continues with whatever
            // acquirers were added before the error.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage("Falha na Conexao erro: " + e.getMessage());
            alert.setNeutralButton("OK", null);
            alert.show();

        }

        // ArrayAdapter labels each row with PonteAdquirentes.toString(); getSpinnerIndex compares
        // against that same text when restoring the saved choice.
        ArrayAdapter<PonteAdquirentes> adapterTiPgt = new ArrayAdapter<PonteAdquirentes>
                (this, android.R.layout.simple_spinner_item, itemListAdquirentes);

        adapterTiPgt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Same view as spnAdiquirente, looked up again; the adapter and the listener act on one
        // spinner.
        Spinner spTipPag = (Spinner) findViewById(R.id.spnAdiquirente);
        spTipPag.setAdapter(adapterTiPgt);

        // Columns of configuracoes are read by position, not by name, so the values below depend
        // on the table's column order. Only the first row is read; if the table is empty,
        // moveToFirst returns false and the getString calls throw.
        Cursor cfg = conn.rawQuery("SELECT * FROM configuracoes", null);
        cfg.moveToFirst();

        txtEndImp.setText(cfg.getString(7));
        // Only provisional: the "EmpresaId" preference read a few lines down replaces it, and this
        // column is used again only when that preference is empty.
        EmpresaId = cfg.getString(35);

        edtIP.setText(cfg.getString(36));
        IP = cfg.getString(19);
        PortaFTP = cfg.getString(20);
        Usuario= cfg.getString(21);
        Senha = cfg.getString(22);
        // Refreshes the three static values from columns 42, 43 and 44 on every onCreate.
        LogoImpressao = cfg.getString(42);
        LogoMenu = cfg.getString(43);
        ReciboDigital = cfg.getString(44);
        edtIPExterno.setText(cfg.getString(45));
        edtSSIDWifi.setText(cfg.getString(46));
        BancodeDados = cfg.getString(38);

        // Every flag below defaults to "NAO" when its key has never been written, so on a fresh
        // install all toggles start unchecked.
        SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(configuracoes.this);

        EmpresaId = preferencias.getString("EmpresaId","");
        IpServidorImagens = preferencias.getString("IpServidorImagens","");
        IpServidorAtualizacao = preferencias.getString("IpServidorAtualizacao","");
        String FalarNome = preferencias.getString("FalarNomeAssociado","NAO");
        String ImprimirIdade = preferencias.getString("ImprimirIdade","NAO");
        String MudarPonto = preferencias.getString("MudarPontoGpsAoReceber","NAO");
        String UsarWhatsappBusse = preferencias.getString("UsarWhatsappBussines","NAO");
        String Impress_SoReciboDigital = preferencias.getString("Impressora_SoReciboDigital","NAO");
        String UsaDDD = preferencias.getString("UsaDDDLigacao","NAO");
        String CAC = preferencias.getString("CentroCustoFixo","NAO");
        String CJuros = preferencias.getString("CobraJuros","NAO");
        // Used unchanged as the decryption key for server settings, so AtualizarServidores
        // decrypts with whatever value this preference holds at the moment the screen opens.
        SECRET_KEY = preferencias.getString("SECRET_KEY","000");

        // Seeds the preference from column 35 on first use, so later openings take the company id
        // from preferences.
        if (EmpresaId.equals("")){
            SharedPreferences shPreferences = PreferenceManager.getDefaultSharedPreferences(configuracoes.this);
            SharedPreferences.Editor editor = shPreferences.edit();
            editor.putString("EmpresaId",cfg.getString(35));
            editor.commit();
            EmpresaId = cfg.getString(35);
        }

        // Only the exact text "SIM" checks a toggle; any other value, including a lowercase "sim",
        // leaves it unchecked.
        if (FalarNome.equals("SIM")){
            tbFalarNome.setChecked(true);
        }else{
            tbFalarNome.setChecked(false);
        }

        if (ImprimirIdade.equals("SIM")){
            tbImprimirIdade.setChecked(true);
        }else{
            tbImprimirIdade.setChecked(false);
        }

        if (MudarPonto.equals("SIM")){
            tbRegistraGps.setChecked(true);
        }else{
            tbRegistraGps.setChecked(false);
        }

        if (UsarWhatsappBusse.equals("SIM")){
            tbWhatsAppBussines.setChecked(true);
        }else{
            tbWhatsAppBussines.setChecked(false);
        }

        if (Impress_SoReciboDigital.equals("SIM")){
            tbUsaSoDigital.setChecked(true);
        }else{
            tbUsaSoDigital.setChecked(false);
        }

        if (UsaDDD.equals("SIM")){
            tbUsaDDD.setChecked(true);
        }else{
            tbUsaDDD.setChecked(false);
        }

        if (CAC.equals("SIM")){
            tbCentroCusto.setChecked(true);
        }else{
            tbCentroCusto.setChecked(false);
        }

        // Multa and Juros are visible only while charging is on, prefilled with the stored values
        // or "0.00" when none were saved.
        if (CJuros.equals("SIM")){
            tbCobraJuros.setChecked(true);
            edtMulta.setVisibility(View.VISIBLE);
            edtJuros.setVisibility(View.VISIBLE);

            edtMulta.setText(preferencias.getString("ValorMulta","0.00"));
            edtJuros.setText(preferencias.getString("ValorJuros","0.00"));

        }else{
            tbCobraJuros.setChecked(false);
            edtMulta.setVisibility(View.GONE);
            edtJuros.setVisibility(View.GONE);

        }

        //ADIQUIRENTE
        this.spnAdiquirente.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Adiquirente = itemListAdquirentes.get(position);

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Restores the saved choice by matching the stored name against the spinner labels. With
        // the default "0", no label usually matches, so getSpinnerIndex returns 0 and the first
        // acquirer is preselected.
        String Adquirente = preferencias.getString("AdquirenteNome","0");
        spnAdiquirente.setSelection(getSpinnerIndex(spnAdiquirente, Adquirente));

    }

    /**
     * Stores the chosen acquirer's id and name. onCreate matches the saved name to restore the
     * spinner, so renaming an acquirer loses the saved selection. Example: id 3, name "X" stores
     * "3" and "X".
     */
    public void SalvarAdiquirente(View v){

        if (Adiquirente == null) {
            Toast.makeText(this, "Nenhuma maquina cadastrada", Toast.LENGTH_SHORT).show();
            return;
        }

        SharedPreferences setupPreferences = PreferenceManager.getDefaultSharedPreferences(configuracoes.this);
        SharedPreferences.Editor setupEdit = setupPreferences.edit();
        // Concatenating with "" turns a null getter result into the text "null" instead of
        // throwing.
        setupEdit.putString("AdquirenteId", String.valueOf("" + Adiquirente.getAdquirenteId()));
        setupEdit.putString("AdquirenteNome", String.valueOf("" + Adiquirente.getAdquirente()));
        setupEdit.commit();

        Toast.makeText(this, "A maquina e "+Adiquirente.getAdquirenteId()+"-"+Adiquirente.getAdquirente(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // On RESULT_OK the chosen printer address goes into the label and the
        // "EnderecoImpressoraRecibo" preference; the SQLite column changes only when
        // SalvarEndImpressora is pressed.
        if (requestCode == REQUEST_GET_DEVICE) {
            if (resultCode == RESULT_OK) {
                // data is used without a null check, so a RESULT_OK must always come with an
                // Intent carrying the address extra.
                String address = data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                txtEndImp.setText(address);
                SharedPreferences shPreferences = PreferenceManager.getDefaultSharedPreferences(configuracoes.this);
                SharedPreferences.Editor editor = shPreferences.edit();
                editor.putString("EnderecoImpressoraRecibo", String.valueOf(address));
                editor.commit();
            }
        }

    }

    /**
     * Asks for confirmation and then downloads the APK; installing happens in
     * Download_app_servidor.onPostExecute through instalarAtualizacao.
     */
    public void AtualizarApp(View v) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle ("ATUALIZAÇÃO");
        alert.setIcon(R.drawable.icoconfig);
        alert.setMessage("Deseja realmente atualizar este aplicativo!!!");
        alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The old hsc.apk is deleted first. If the download then fails, no file is left,
                // so the signature check rejects the install instead of reinstalling a stale
                // package.
                String externalStorageDirectory = Environment.getExternalStorageDirectory() + File.separator;
                String pathToMyAttachedFile = externalStorageDirectory+ "cobranca/hsc.apk";

                File file = new File(pathToMyAttachedFile);

                if(file.exists()) {
                    file.delete();
                }

                // The name passed here must stay "hsc.apk", because instalarAtualizacao and the
                // delete above use that fixed path.
                new Download_app_servidor("hsc.apk").execute();

            }

        });

        alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();

            }
        });

        alert.show();

    }

    public void AbreLocalizacaoImpressoras(View view) {
        // Its result comes back to onActivityResult under REQUEST_GET_DEVICE.
        startActivityForResult(new Intent(configuracoes.this,	DeviceListActivity.class), REQUEST_GET_DEVICE);
    }

    public void SalvarEndImpressora(View view) {

        // The UPDATE has no WHERE clause, so it sets endimpressora on every row; onCreate reads
        // only the first row.
        conn.execSQL("UPDATE configuracoes SET endimpressora=?", new Object[]{txtEndImp.getText().toString()});

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("Endereco salvo com sucesso!!! ");
        alert.setNeutralButton("OK", null);
        alert.show();

    }

    /**
     * Only the on/off flag is stored here; the Multa and Juros values are saved by onBackPressed
     * when the screen is left.
     */
    public void AtivarDesativarJuros(View v) {

        SharedPreferences shPreferences = PreferenceManager.getDefaultSharedPreferences(configuracoes.this);
        SharedPreferences.Editor editor = shPreferences.edit();

        if (tbCobraJuros.isChecked()) {
            Toast.makeText(configuracoes.this, "Cobrança de Multa/Juros Ativada", Toast.LENGTH_SHORT).show();
            editor.putString("CobraJuros", "SIM");
            editor.commit();
            edtMulta.setVisibility(View.VISIBLE);
            edtJuros.setVisibility(View.VISIBLE);

        } else {
            Toast.makeText(configuracoes.this, "Cobrança de Multa/Juros Desativada", Toast.LENGTH_SHORT).show();
            editor.putString("CobraJuros", "NAO");
            editor.commit();
            edtMulta.setVisibility(View.GONE);
            edtJuros.setVisibility(View.GONE);

        }

    }

    public void SalvarDadosEmpresa(View view) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("Dados salvo com sucesso!!! ");
        alert.setNeutralButton("OK", null);
        alert.show();

    }

    public void SalvarFTP(View view) {

        // Each UPDATE has no WHERE clause and changes every row; the same three values are also
        // mirrored into preferences below.
        conn.execSQL("UPDATE configuracoes SET ipsql=?", new Object[]{edtIP.getText().toString()});

        conn.execSQL("UPDATE configuracoes SET ipsqlexterno=?", new Object[]{edtIPExterno.getText().toString()});

        conn.execSQL("UPDATE configuracoes SET SSIDwifi=?", new Object[]{edtSSIDWifi.getText().toString()});

        // The connection code reads the server addresses and the Wi-Fi name from these prefs.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("IpServidor", edtIP.getText().toString())
                .putString("IpExternoServidor", edtIPExterno.getText().toString())
                .putString("SSIDwifiConfig", edtSSIDWifi.getText().toString())
                .commit();

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("Dados salvo com sucesso!!! ");
        alert.setNeutralButton("OK", null);
        alert.show();

    }

    public void PegaSSIDWifi(View view) {

        // getSSID returns the network name wrapped in double quotes when it is known, so the
        // quotes are stripped. Example: "\"Loja1\"" becomes Loja1.
        WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        edtSSIDWifi.setText("" + info.getSSID().replace("\"", ""));

    }

    public void abreOpcoesSistema(View v) {
        Intent it = new Intent(this, Senha_Config.class);
        startActivity(it);
    }

    public void ImprimirTeste(View v) {
        Intent it = new Intent(this, ImprimirTeste.class);
        startActivity(it);
    }

    /**
     * Runs on a new Thread because Android forbids network access on the main thread.
     */
    public void EnviaDbFTP(View view) {

        new Thread() {
            @Override
            public void run() {
                try {

                    File db = getDatabasePath("COBRANCA");

                    FTPClient client = new FTPClient();
                    // Uses the FTP fields loaded in onCreate; a non-numeric PortaFTP throws
                    // NumberFormatException, which ends in the error message below.
                    client.connect(IP, Integer.parseInt(PortaFTP));
                    client.login(Usuario, Senha);
                    // Binary mode keeps the SQLite file byte-for-byte; ASCII mode could rewrite
                    // line-ending bytes and corrupt it.
                    client.setType(FTPClient.TYPE_BINARY);
                    client.changeDirectory("/acerto/");
                    // The file keeps its local name, COBRANCA, inside the server's /acerto/
                    // folder.
                    client.upload(db);
                    mostrar(" ARQUIVO ENVIADO COM SUCESSO!!! ");

                } catch (Exception r) {
                    mostrar(" ERRO AO ENVIAR O ARQUIVO: " + r.getMessage());
                }
            }

            // Toasts and dialogs must run on the UI thread, so the message is posted through
            // mHandler.
            private void mostrar(final String mensagem) {
                mHandler.post(new Runnable() {
                    public void run() {
                        MensagemToasts.MsgAlerta(configuracoes.this, mensagem);
                    }
                });
            }
        }.start();

    }

    public void baixararquivos(View view){

        // Uses the EmpresaId resolved in onCreate as the activation code for the image listing.
        new ListarImagens(EmpresaId, "YOUR_API_TOKEN").execute();

    }

    /**
     * Posting lets background code call this safely; the dialog is indeterminate, so it shows no
     * percentage.
     */
    private void showProgress(final String message) {
        mHandler.post(new Runnable() {
            public void run() {
                mProgressDialog = ProgressDialog.show(configuracoes.this, getString(R.string.title_please_wait), message, true);
            }
        });
    }

    private void showProgress(final int messageid) {
        showProgress(getString(messageid));
    }

    /**
     * Runs through the same handler queue as showProgress, so a dismiss posted after a show always
     * runs after it.
     */
    private void dismissProgress() {
        mHandler.post(new Runnable() {
            public void run() {
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Downloads the update APK into the cobranca folder on external storage, then hands over to
     * instalarAtualizacao.
     */
    public class Download_app_servidor extends AsyncTask<Void, Void, String> {

        String name1 = "";
        File apkStorage = null;
        File outputFile = null;

        public Download_app_servidor(String nome) {
            name1 = nome;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("Baixando Atualização... Aguarde...");
        }

        @Override
        protected String doInBackground(Void... params) {
            try {

                // IpServidorAtualizacao is the field loaded in onCreate. A new value saved by
                // AtualizarServidores is used only after the screen is opened again.
                URL url = new URL("http://" + IpServidorAtualizacao + "/apps/Cobranca/app-release.apk");
                // The response code and length from c are not checked; the bytes are read through
                // url.openStream(), which makes its own request.
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.connect();
                c.getContentLength();

                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // The folder is created if missing, because FileOutputStream does not create
                // parent directories.
                String diretorioPath = Environment.getExternalStorageDirectory() + File.separator + "cobranca" + "/";
                File logFile = new File(diretorioPath);
                if (!logFile.exists()) {

                    logFile.mkdirs();

                }

                // Overwrites any existing file with this name.
                OutputStream output = new FileOutputStream(diretorioPath + name1);
                byte data[] = new byte[1024];


                int count;
                // Copies in 1024-byte chunks until read returns -1. Example: a 2500-byte body is
                // written as 1024, 1024 and 452 bytes.
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {

                // Errors are only logged and onPostExecute still runs; a missing or unreadable APK
                // then fails assinaturaConfere, so nothing is installed.
                Log.i("GetPathLst errr", "" + e);

            }

            return null;

        }

        @Override
        protected void onPostExecute(String unused) {

            super.onPostExecute(unused);

            dismissProgress();

            Toast.makeText(getApplication(), "Download da atualizacao realizado...", Toast.LENGTH_SHORT).show();

            // Runs on the UI thread after the download, because it starts an activity.
            instalarAtualizacao();

        }

    }

    /**
     * Starts the system installer for cobranca/hsc.apk, but only when the APK belongs to this
     * package and is signed like the installed app.
     */
    public void instalarAtualizacao() {

        File desktop = new File(Environment.getExternalStorageDirectory() + File.separator + "cobranca");
        File outputFile = new File(Environment.getExternalStorageDirectory() + File.separator + "cobranca/hsc.apk");
        Log.i("erro ", "AtualizarApp: " + desktop);
        Uri.fromFile(outputFile);
        Intent install;
        File file1 = new File(desktop, "/hsc.apk");
        // outputFile and file1 name the same path; the one checked is the one the chosen branch
        // below hands to the installer.
        File arquivoInstalacao = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? outputFile : file1;
        if (!assinaturaConfere(arquivoInstalacao)) {
            Toast.makeText(getApplication(), "Arquivo de atualizacao invalido, instalacao cancelada", Toast.LENGTH_LONG).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            Uri contentUri = FileProvider.getUriForFile(this, "com.bravidex.cobranca.provider", outputFile);
            install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            install.setData(contentUri);
            // The installer reads the file through the content URI, so it needs this temporary
            // read grant.
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        } else {
            // Before N a plain file URI works, with the APK MIME type so ACTION_VIEW resolves to
            // the package installer.
            Uri URI = Uri.fromFile(file1);
            install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(URI, "application/vnd.android.package-archive");
            // NEW_TASK flag for the installer activity; the N branch sets no launch flags.
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        startActivity(install);

    }

    /**
     * Accepts the APK only if it parses, carries signatures, has this app's package name, and its
     * signature array equals the installed one. Example: same package and same certificate gives
     * true; another package name returns false before signatures are compared. Any exception also
     * gives false.
     */
    private boolean assinaturaConfere(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo arquivo = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (arquivo == null || arquivo.signatures == null || arquivo.signatures.length == 0
                    || !getPackageName().equals(arquivo.packageName)) {
                return false;
            }
            PackageInfo instalado = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element and in order, so both sides need the same
            // certificates in the same order.
            return Arrays.equals(arquivo.signatures, instalado.signatures);
        } catch (Exception e) {
            Log.i("GetPathLst errr", "" + e);
            return false;
        }
    }

    /**
     * Downloads a Google Drive file by id into the cobranca folder, with no progress dialog; a
     * Toast reports the end even when the download failed.
     */
    public class download_arquivos_googledrive extends AsyncTask<Void, Void, String> {

        String link1 = "";
        String name1 = "";

        File apkStorage = null;
        File outputFile = null;

        public download_arquivos_googledrive(String link, String nome) {
            link1 = link;
            name1 = nome;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String id = link1;

            try {

                // The link argument is used as the file id in the download query string, not as a
                // full address.
                URL url = new URL("https://drive.google.com/uc?export=download&id=" + id);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.connect();
                c.getContentLength();

                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                String diretorioPath = Environment.getExternalStorageDirectory() + File.separator + "cobranca" + "/";
                File logFile = new File(diretorioPath);
                if(!logFile.exists()) {

                    logFile.mkdirs();

                }

                OutputStream output = new FileOutputStream(diretorioPath + name1);
                byte data[] = new byte[1024];

                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {

                Log.i("GetPathLst errr", "" + e);

            }

            return null;

        }

        @Override
        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);
            Toast.makeText(getApplication(), "Download de arquivo realizado...", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Downloads one image into the cobranca folder; ListarImagens starts one instance per listed
     * image.
     */
    public class Download_imagens_servidor extends AsyncTask<Void, Void, String> {

        String name1 = "";
        String Endereco1 = "";

        File apkStorage = null;
        File outputFile = null;

        public Download_imagens_servidor(String nome, String endereco) {
            name1 = nome;
            Endereco1= endereco;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                URL url = new URL(Endereco1 + name1);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.connect();
                c.getContentLength();

                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                String diretorioPath = Environment.getExternalStorageDirectory() + File.separator + "cobranca" + "/";
                File logFile = new File(diretorioPath);
                if(!logFile.exists()) {

                    logFile.mkdirs();

                }

                // Only the last path part is kept locally, so the example above saves
                // cobranca/logo.png; two images with the same last part overwrite each other.
                OutputStream output = new FileOutputStream(diretorioPath + new File(name1).getName());
                byte data[] = new byte[1024];

                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {

                // Failures are only logged; onPostExecute still shows the success toast.
                Log.i("GetPathLst errr", "" + e);

            }

            return null;

        }

        @Override
        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);
            Toast.makeText(getApplication(), "Download de imagem realizado...", Toast.LENGTH_SHORT).show();

        }

    }

    public void ExecutarStringSql(View v) {
        Intent it = new Intent(this, ScriptSql.class);
        startActivity(it);
    }

    public void AbrirFilial(View v) {
        Intent it = new Intent(this, Configuracoes_Filial.class);
        startActivity(it);
    }

    /**
     * Stores "SIM" or "NAO" under "FalarNomeAssociado", the key onCreate reads to restore this
     * toggle.
     */
    public void AtivarDesativarFalarNome(View v) {

        SharedPreferences shPreferences = PreferenceManager.getDefaultSharedPreferences(configuracoes.this);
        SharedPreferences.Editor editor = shPreferences.edit();

        if (tbFalarNome.isChecked()) {
            Toast.makeText(configuracoes.this, "Falar Nome Ativado", Toast.LENGTH_SHORT).show();
            editor.putString("FalarNomeAssociado", "SIM");
            editor.commit();

        } else {
            Toast.makeText(configuracoes.this, "Falar Nome Desativado", Toast.LENGTH_SHORT).show();
            editor.putString("FalarNomeAssociado", "NAO");
            editor.commit();

        }

    }

    /**
     * Writes the ImprimirIdade flag; the toggle's checked state at click time decides between
     * "SIM" and "NAO".
     */
    public void AtivarDesativarImprimirIdade(View v) {

        SharedPreferences shPreferences = PreferenceManager.getDefaultSharedPreferences(configuracoes.this);
        SharedPreferences.Editor editor = shPreferences.edit();

        if (tbImprimirIdade.isChecked()) {
            Toast.makeText(configuracoes.this, "Imprimir Idade Ativado", Toast.LENGTH_SHORT).show();
            editor.putString("ImprimirIdade", "SIM");
            editor.commit();

        } else {
            Toast.makeText(configuracoes.this, "Imprimir Idade Desativado", Toast.LENGTH_SHORT).show();
            editor.putString("ImprimirIdade", "NAO");
            editor.commit();

        }

    }

    /**
     * Persists the "MudarPontoGpsAoReceber" flag shown by tbRegistraGps.
     */
    public void AtivarDesativarMudaPontoGps(View v) {

        SharedPreferences shPreferences = PreferenceManager.getDefaultSharedPreferences(configuracoes.this);
        SharedPreferences.Editor editor = shPreferences.edit();

        if (tbRegistraGps.isChecked()) {
            Toast.makeText(configuracoes.this, "Mudar Ponto ao Receber Ativado", Toast.LENGTH_SHORT).show();
            editor.putString("MudarPontoGpsAoReceber", "SIM");
            editor.commit();

        } else {
            Toast.makeText(configuracoes.this, "Mudar Ponto ao Receber Desativado", Toast.LENGTH_SHORT).show();
            editor.putString("MudarPontoGpsAoReceber", "NAO");
            editor.commit();

        }

    }

    /**
     * Persists the "UsarWhatsappBussines" flag with the same "SIM"/"NAO" strings onCreate compares
     * against.
     */
    public void AtivarDesativarUsarWhatsappBussines(View v) {

        SharedPreferences shPreferences = PreferenceManager.getDefaultSharedPreferences(configuracoes.this);
        SharedPreferences.Editor editor = shPreferences.edit();

        if (tbWhatsAppBussines.isChecked()) {
            Toast.makeText(configuracoes.this, "Usar WhatsApp Bussines Ativado", Toast.LENGTH_SHORT).show();
            editor.putString("UsarWhatsappBussines", "SIM");
            editor.commit();

        } else {
            Toast.makeText(configuracoes.this, "Usar WhatsApp Bussines Desativado", Toast.LENGTH_SHORT).show();
            editor.putString("UsarWhatsappBussines", "NAO");
            editor.commit();

        }

    }

    /**
     * Persists "Impressora_SoReciboDigital"; onCreate checks tbUsaSoDigital only when the stored
     * value is exactly "SIM".
     */
    public void AtivarDesativarUsarSoReciboDigital(View v) {

        SharedPreferences shPreferences = PreferenceManager.getDefaultSharedPreferences(configuracoes.this);
        SharedPreferences.Editor editor = shPreferences.edit();

        if (tbUsaSoDigital.isChecked()) {
            Toast.makeText(configuracoes.this, "Usar Somente Recibo Digital Bussines Ativado", Toast.LENGTH_SHORT).show();
            editor.putString("Impressora_SoReciboDigital", "SIM");
            editor.commit();

        } else {
            Toast.makeText(configuracoes.this, "Usar Somente Recibo Digital Desativado", Toast.LENGTH_SHORT).show();
            editor.putString("Impressora_SoReciboDigital", "NAO");
            editor.commit();

        }

    }

    /**
     * Persists "UsaDDDLigacao" from the tbUsaDDD state.
     */
    public void AtivarDesativarUsaDDD(View v) {

        SharedPreferences shPreferences = PreferenceManager.getDefaultSharedPreferences(configuracoes.this);
        SharedPreferences.Editor editor = shPreferences.edit();

        if (tbUsaDDD.isChecked()) {
            Toast.makeText(configuracoes.this, "Usar DDD nas ligações Ativado", Toast.LENGTH_SHORT).show();
            editor.putString("UsaDDDLigacao", "SIM");
            editor.commit();

        } else {
            Toast.makeText(configuracoes.this, "Usar DDD nas ligações Desativado", Toast.LENGTH_SHORT).show();
            editor.putString("UsaDDDLigacao", "NAO");
            editor.commit();

        }

    }

    /**
     * Persists "CentroCustoFixo" from the tbCentroCusto state.
     */
    public void AtivarDesativarCentroCustoFixo(View v) {

        SharedPreferences shPreferences = PreferenceManager.getDefaultSharedPreferences(configuracoes.this);
        SharedPreferences.Editor editor = shPreferences.edit();

        if (tbCentroCusto.isChecked()) {
            Toast.makeText(configuracoes.this, "Centro de Custo Fixo Ativado", Toast.LENGTH_SHORT).show();
            editor.putString("CentroCustoFixo", "SIM");
            editor.commit();

        } else {
            Toast.makeText(configuracoes.this, "Centro de Custo Fixo Desativado", Toast.LENGTH_SHORT).show();
            editor.putString("CentroCustoFixo", "NAO");
            editor.commit();

        }

    }

    public void InstalarAPIs(View v) {
        // Starts loading API rows from the remote MySQL; on success, onPostExecute also closes
        // this screen.
        new CarregaDadosAPIs().execute();
    }

    /**
     * Returns the first position whose label equals the text, ignoring case, or 0 when nothing
     * matches or the spinner is empty. Example: labels "Stone","Cielo" and text "cielo" give 1.
     */
    private int getSpinnerIndex(Spinner spinner, String myString){

        for (int i = 0; i < spinner.getCount(); i++){

            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)){
                return i;
            }

        }
        return 0;

    }

    public void cmdAtualiarServidores(View v) {
        // Sends EmpresaId as CodigoAtivacao and the app version from resources, with fixed values
        // for the token, app type and api token.
        new AtualizarServidores(EmpresaId, "Token", "COBRANCA", getString(R.string.VersaoApp),"YOUR_API_TOKEN").execute();
    }

    /**
     * Copies the SQLite file into the app's files folder one byte at a time, then uploads the
     * copy. UploadBD is called only when the copy succeeded; both streams are closed in finally
     * either way.
     */
    public void copiarbc(View v) {

        File db = getDatabasePath("COBRANCA");

        FileInputStream fis=null;
        FileOutputStream fos=null;

        try {
            fis = new FileInputStream(db);

            fos = new FileOutputStream(getFilesDir() + File.separator + "COBRANCA");
            while(true) {
                int i = fis.read();
                if(i != -1) {fos.write(i);}
                else {break;}
            }
            fos.flush();
            Toast.makeText(getApplicationContext(), "DB dump OK", Toast.LENGTH_LONG).show();
            UploadBD();
        }catch(Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "DB dump ERROR", Toast.LENGTH_LONG).show();
        }finally {
            try {
                if (fos != null) fos.close();
                if (fis != null) fis.close();
            }catch(IOException ioe) {}
        }

    }

    public void UploadBD() {

        SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(configuracoes.this);
        // Reads the preference again instead of using the field, so a server saved by
        // AtualizarServidores during this session is already used here.
        String IpServidorImagens = preferencias.getString("IpServidorImagens","");

        String NomeAquivo = "COBRANCA";
        // Upload goes over HTTPS to uploads2.php on the image server.
        String NomeUrl = "https://"+ IpServidorImagens+"/uploads2.php";
        String Imagem = getFilesDir() + File.separator + "COBRANCA";
        System.out.println("Retorno URL "+ NomeUrl );
        imageUpload("" + Imagem, NomeUrl, NomeAquivo);

    }

    /**
     * Sends the file as multipart field "image", with "diretorio" set to /imagens/<EmpresaId>/ and
     * "nomearquivo" as the stored name. The server is expected to answer JSON with a "message"
     * field, which is shown in a toast; a non-JSON answer shows "Json error".
     */
    private void imageUpload(String Caminho, String URL, String NomeAqui) {

        SimpleMultiPartRequest smpr = new SimpleMultiPartRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("Response", response);

                        try {
                            JSONObject jObj = new JSONObject(response);
                            String message = null;

                            message = jObj.getString("message");

                            if (message.equals("Imagem Recebida")) {
                            }

                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                        }  catch (JSONException e) {
                            e.printStackTrace();

                            Toast.makeText(getApplicationContext(),
                                    "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Volley delivers this on the main thread, so a toast can be shown directly.
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();

            }
        });

        smpr.addFile("image", Caminho);
        smpr.addStringParam("diretorio", "/imagens/"+ EmpresaId +"/");
        smpr.addStringParam("nomearquivo", NomeAqui);

        // Queued on the app-wide Volley queue, so the request can outlive this activity.
        MyApplication.getInstance().addToRequestQueue(smpr);

    }

    /**
     * Reads every row of tblapi from the remote MySQL into itemArrayList. When a row is a
     * production WhatsApp API, its endpoints go into preferences. The outcome is reported through
     * the success field.
     */
    private class CarregaDadosAPIs extends AsyncTask<String, String, String> {

        String msg;

        @Override

        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {

            try {

                // Loads the MySQL JDBC driver class so the connection code can find it before
                // connecting.
                Class.forName("com.mysql.jdbc.Driver");
                Connection con;

                con = dbConection.CON(configuracoes.this);

                // When no connection is made, success is false and msg stays null; onPostExecute
                // only looks at success.
                if (con == null) {

                    success = false;

                } else {

                    System.out.println("Resultado aqui 1 ");
                    String query = "SELECT * FROM tblapi";
                    Statement stmt = con.createStatement();
                    ResultSet rs = stmt.executeQuery(query);

                    if (rs != null){

                        while (rs.next()) {

                            PonteApi PonteApiItem = new PonteApi();

                            // Each row has its own catch, so one bad row is logged and skipped
                            // while the rest still load.
                            try {

                                System.out.println("Resultado aqui 2 ");
                                PonteApiItem.setId(rs.getInt("ApiId"));
                                PonteApiItem.setNomeAPI(rs.getString("NomeAPI"));
                                PonteApiItem.setInstituicao(rs.getString("Instituicao"));
                                PonteApiItem.setAmbiente(rs.getString("Ambiente"));
                                PonteApiItem.setTipoAPI(rs.getString("TipoAPI"));
                                PonteApiItem.setChavePix(rs.getString("ChavePix"));
                                PonteApiItem.setTipoPessoa(rs.getString("TipoPessoa"));
                                PonteApiItem.setNumeroContrato(rs.getString("NumeroContrato"));
                                PonteApiItem.setNumeroConta(rs.getString("NumeroConta"));
                                PonteApiItem.setEmissor(rs.getString("Emissor"));
                                PonteApiItem.setClientId(rs.getString("clientId"));
                                PonteApiItem.setClientSecret(rs.getString("clientSecret"));
                                PonteApiItem.setCredencial(rs.getString("credencial"));
                                PonteApiItem.setWebhook(rs.getString("webhook"));
                                PonteApiItem.setEndpointautenticacao(rs.getString("endpointautenticacao"));
                                PonteApiItem.setEndpointenvio(rs.getString("endpointenvio"));
                                PonteApiItem.setEndpointtoken(rs.getString("endpointtoken"));
                                PonteApiItem.setEndpointQrCode(rs.getString("endpointQrCode"));
                                PonteApiItem.setEndpointEnvioTexto(rs.getString("endpointEnvioTexto"));
                                PonteApiItem.setEndpointEnvioImagem(rs.getString("endpointEnvioImagem"));
                                PonteApiItem.setEndpointVerificarNumero(rs.getString("endpointVerificarNumero"));
                                PonteApiItem.setEndpointStatus(rs.getString("endpointStatus"));
                                PonteApiItem.setInstancia(rs.getString("Instancia"));
                                PonteApiItem.setEscopos(rs.getString("Escopos"));
                                PonteApiItem.setCobraJuros(rs.getString("CobraJuros"));
                                PonteApiItem.setCobraMulta(rs.getString("CobraMulta"));
                                PonteApiItem.setNegativar(rs.getString("Negativar"));
                                PonteApiItem.setProtestar(rs.getString("Protestar"));
                                PonteApiItem.setCobraMulta(rs.getString("CobraMulta"));
                                PonteApiItem.setValorJuros(rs.getDouble("ValorJuros"));
                                PonteApiItem.setValorMulta(rs.getDouble("ValorMulta"));
                                PonteApiItem.setDiasNegativacao(rs.getInt("DiasNegativacao"));
                                PonteApiItem.setDiasProtesto(rs.getInt("DiasProtesto"));
                                PonteApiItem.setToken(rs.getString("AccessToken"));
                                PonteApiItem.setRefreshToken(rs.getString("RefreshToken"));

                                // The item is added before the WhatsApp check, so a row that fails
                                // in that check stays in the list.
                                itemArrayList.add(PonteApiItem);

                                // A null Ambiente makes equals throw, which lands in the per-row
                                // catch. With several production WhatsApp rows, each one
                                // overwrites the same keys, so the last row read wins.
                                if (rs.getString("Ambiente").equals("PRODUCAO") && rs.getString("TipoAPI").equals("WHATSAPP")){

                                    SharedPreferences shPreferences = PreferenceManager.getDefaultSharedPreferences(configuracoes.this);
                                    SharedPreferences.Editor editor = shPreferences.edit();

                                    // Overwrites any earlier "API_Instaladas" value with
                                    // "WhatsApp@" rather than appending to it.
                                    editor.putString("API_Instaladas", "WhatsApp@");
                                    editor.putString("API_Whatsapp_Endereco",rs.getString("credencial"));
                                    editor.putString("API_Whatsapp_EnviarTexto",rs.getString("endpointEnvioTexto"));
                                    editor.putString("API_Whatsapp_EPQrCode",rs.getString("endpointQrCode"));
                                    editor.putString("API_Whatsapp_EnviarImagem",rs.getString("endpointEnvioImagem"));
                                    editor.putString("API_Whatsapp_VerificarNumero",rs.getString("endpointVerificarNumero"));
                                    editor.putString("API_Whatsapp_Instalada","SIM");
                                    editor.commit();
                                    System.out.println("Resposta   API whats ");
                                    msg = "API do Whatsapp Instalada com sucesso";

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                System.out.println("Resultado erro 1 "+e .getMessage());
                            }
                        }

                        // Set true even when the table returned no rows, so an empty tblapi still
                        // shows the success toast.
                        success = true;
                        con.close();

                    } else {
                        msg = "No Data found!";
                        success = false;
                    }

                }

            } catch (Exception ex) {
                ex.printStackTrace();

                // The full stack trace goes into msg, but onPostExecute shows fixed texts chosen
                // by success.
                StringWriter writer = new StringWriter();
                ex.printStackTrace(new PrintWriter(writer));
                msg = writer.toString();
                success = false;
                System.out.println("Resultado erro 2 "+ex .getMessage());

            }

            return msg;

        }

        @Override
        protected void onPostExecute(String msg) {

            try {

                if (success) {
                    // On success, finish() closes the settings screen right after the toast.
                    Toast.makeText(configuracoes.this, "Apis instaladas com sucesso", Toast.LENGTH_SHORT).show();finish();
                } else {
                    Toast.makeText(configuracoes.this, "Falha ao instalar as APIs", Toast.LENGTH_LONG).show();
                }


            } catch (Exception e) {

            }

        }

    }

    /**
     * POSTs the company code to the authentication endpoint and stores the server addresses and
     * credentials it returns in preferences, decrypting most of them with SECRET_KEY.
     */
    public class AtualizarServidores extends AsyncTask<String, String, String> {

        URL url = null;
        private final String URL_WEB_SERVICES = "https://www.servidor-cobranca.example/webservices/autenticacaoapp/login.php";
        private final int READ_TIMEOUT = 10000;
        private final int CONECTION_TIMEOUT = 30000;
        HttpURLConnection connHTTP;
        int response_code;
        String query;
        Uri.Builder builder;

        String CodigoAtivacao;
        String TipoApp;
        String VersaoApp;
        String Token;
        String api_token;


        public AtualizarServidores(String Ativacao, String token, String tipoappe, String Versao, String token2) {

            api_token = token2;
            CodigoAtivacao = Ativacao;
            TipoApp = tipoappe;
            VersaoApp = Versao;
            Token = token;

            // Form parameters are fixed at construction; doInBackground only encodes them.
            // Example: "api_token=a&CodigoAtivacao=12&TipoApp=COBRANCA&VersaoApp=1.0&Token=Token".
            builder = new Uri.Builder()
                    .appendQueryParameter("api_token", token2)
                    .appendQueryParameter("CodigoAtivacao", Ativacao)
                    .appendQueryParameter("TipoApp", tipoappe)
                    .appendQueryParameter("VersaoApp", Versao)
                    .appendQueryParameter("Token", token);

        }

        @Override
        protected void onPreExecute() {
            showProgress("Pesquisando dados... Aguarde...");
        }

        @Override
        protected String doInBackground(String... strings) {
            // ---------------- Constrói objeto url a partir do endereço contido em URL_WEB_SERVICES
            try {

                // Each step has its own try, so a failure here leaves url null and the next steps
                // fail in their own catches.
                url = new URL(URL_WEB_SERVICES);

            } catch (Exception e) {

                System.out.println("resultado erro "+e.getMessage());

            }

            // ----------------------- Abre conexão com a URL
            try {

                connHTTP = (HttpURLConnection) url.openConnection();

                connHTTP.setReadTimeout(READ_TIMEOUT);
                connHTTP.setConnectTimeout(CONECTION_TIMEOUT);
                // setDoOutput lets the body be written, so the parameters travel as a form body
                // rather than in the URL.
                connHTTP.setRequestMethod("POST");
                connHTTP.setRequestProperty("charset", "utf-8");
                connHTTP.setDoInput(true);
                connHTTP.setDoOutput(true);
                connHTTP.connect();

            } catch (Exception e) {

                System.out.println("resultado erro 1 "+e.getMessage());

            }

            try {

                // getEncodedQuery percent-encodes the values, for example a space becomes %20.
                query = builder.build().getEncodedQuery();
                OutputStream os = connHTTP.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "utf-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                connHTTP.connect();

            } catch (Exception e) {

                System.out.println("resultado erro 2 "+e.getMessage());

            }

            try {

                // getResponseCode sends the request and waits for the status, bounded by the two
                // timeouts.
                response_code = connHTTP.getResponseCode();

                if (response_code == HttpURLConnection.HTTP_OK) {
                    // ---------------- Lê a resposta
                    InputStream input = connHTTP.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String linha;
                    // Lines are joined without separators; that is harmless for JSON but would
                    // merge lines of plain text.
                    while ((linha = reader.readLine()) != null) {
                        result.append(linha);
                    }

                    return (result.toString());

                } else {

                    // A non-200 status returns "HTTP ERRO: <code>". It is not valid JSON, so
                    // onPostExecute falls into its catch and shows the connection-error toast.
                    return "HTTP ERRO: "+ response_code;

                }

            } catch (Exception e) {

                System.out.println("resultado erro 4" + e.getMessage());

            } finally {

                connHTTP.disconnect();

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgress();
            System.out.println("resultado 1 " + result);

            try {

                // The body must be a JSON array; any other body, including null, ends in the catch
                // below.
                JSONArray arr = new JSONArray(result);

                if (arr.length() != 0) {

                    // Só o primeiro registro retornado é usado
                    JSONObject obj = arr.getJSONObject(0);

                    SharedPreferences setupPreferences = PreferenceManager.getDefaultSharedPreferences(configuracoes.this);
                    SharedPreferences.Editor setupEdit = setupPreferences.edit();
                    // Every put goes into one editor that is committed at the end, so an exception
                    // on any field stores none of them.
                    setupEdit.putString("IpServidorImagens", AESUtil.decrypt(obj.getString("ServidorImagens"),SECRET_KEY));
                    setupEdit.putString("IpServidorAtualizacao", obj.getString("ServidorAtualizacao"));
                    setupEdit.putString("TipodeConexao",obj.getString("TipodeConexao"));
                    // IpServidor and IpExternoServidor both come from IpSqlExterno, so after this
                    // fetch both server preferences hold the same address.
                    setupEdit.putString("IpServidor", AESUtil.decrypt(obj.getString("IpSqlExterno"),SECRET_KEY));
                    setupEdit.putString("IpExternoServidor", AESUtil.decrypt(obj.getString("IpSqlExterno"),SECRET_KEY));
                    setupEdit.putString("PortaServidor", AESUtil.decrypt(obj.getString("PortaSql"),SECRET_KEY));
                    setupEdit.putString("UsuarioServidor", AESUtil.decrypt(obj.getString("UsuarioSql"),SECRET_KEY));
                    setupEdit.putString("SenhaUsuarioServidor", AESUtil.decrypt(obj.getString("SenhaSql"),SECRET_KEY));
                    setupEdit.putString("BancoDadosServidor", AESUtil.decrypt(obj.getString("NomedbSql"),SECRET_KEY));

                    // The third-party connection fields are read and stored only when
                    // TipodeConexao is not "MYSQL".
                    if (!obj.getString("TipodeConexao").equals("MYSQL")){

                        setupEdit.putString("IpTerc", AESUtil.decrypt(obj.getString("IpTerc"),SECRET_KEY));
                        setupEdit.putString("PortaTerc", AESUtil.decrypt(obj.getString("PortaTerc"),SECRET_KEY));
                        setupEdit.putString("UsuarioTer", AESUtil.decrypt(obj.getString("UsuarioTer"),SECRET_KEY));
                        setupEdit.putString("SenhaTerc", AESUtil.decrypt(obj.getString("SenhaTerc"),SECRET_KEY));
                        setupEdit.putString("DBTerc",AESUtil.decrypt(obj.getString("DBTerc"),SECRET_KEY));

                    }

                    setupEdit.commit();

                } else {

                    Toast.makeText(configuracoes.this,"Empresa não localizada, verifique os dados informados", Toast.LENGTH_LONG).show();

                }

            } catch (Exception e) {
                System.out.println("resultado erro 5 " + e.getMessage());
                Toast.makeText(configuracoes.this, "Erro de conexão com o servidor de Autenticação ", Toast.LENGTH_LONG).show();

            }

        }

    }

    /**
     * Asks the server for the company's image list and starts one Download_imagens_servidor per
     * entry.
     */
    public class ListarImagens extends AsyncTask<String, String, String> {

        URL url = null;
        private final String URL_WEB_SERVICES = "https://www.servidor-cobranca.example/webservices/autenticacaoapp/downloadimagens.php";
        private final int READ_TIMEOUT = 10000;
        private final int CONECTION_TIMEOUT = 30000;
        HttpURLConnection conn;
        int response_code;
        String query;
        Uri.Builder builder;

        String CodigoAtivacao;
        String api_token;


        public ListarImagens(String Ativacao, String token2) {

            api_token = token2;
            CodigoAtivacao = Ativacao;
            // Sends only the api token and the activation code, the same form-body way as
            // AtualizarServidores.
            builder = new Uri.Builder()
                    .appendQueryParameter("api_token", token2)
                    .appendQueryParameter("CodigoAtivacao", Ativacao);

        }

        @Override
        protected void onPreExecute() {
            showProgress("Pesquisando dados... Aguarde...");
        }

        @Override
        protected String doInBackground(String... strings) {
            // ---------------- Constrói objeto url a partir do endereço contido em URL_WEB_SERVICES
            try {
                // As in AtualizarServidores, a failure in one step leaves the later steps to fail
                // in their own catches.
                url = new URL(URL_WEB_SERVICES);
            } catch (Exception e) {
                System.out.println("resultado erro " + e.getMessage());
            }

            // ----------------------- Abre conexão com a URL
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setConnectTimeout(CONECTION_TIMEOUT);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("charset", "utf-8");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();
            } catch (Exception e) {

                System.out.println("resultado erro 1 " + e.getMessage());

            }

            try {
                query = builder.build().getEncodedQuery();
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "utf-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                conn.connect();
            } catch (Exception e) {
                System.out.println("resultado erro 2 " + e.getMessage());
            }

            try {
                response_code = conn.getResponseCode();

                if (response_code == HttpURLConnection.HTTP_OK) {
                    // ---------------- Lê a resposta
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String linha;

                    while ((linha = reader.readLine()) != null) {
                        result.append(linha);
                    }

                    return (result.toString());

                } else {

                    // A non-200 status becomes a text that fails JSON parsing in onPostExecute and
                    // shows the error toast.
                    return "HTTP ERRO: " + response_code;

                }

            } catch (Exception e) {

                System.out.println("resultado erro 4" + e.getMessage());

            } finally {
                conn.disconnect();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            dismissProgress();

            try {

                // An empty array means the company has no images and shows "Empresa não
                // localizada".
                JSONArray arr = new JSONArray(result);

                if (arr.length() != 0) {

                    for (int i = 0; i < (arr.length()); i++) {

                        JSONObject obj = arr.getJSONObject(i);

                        // Each entry needs NomeArquivo and EnderecoImagem; a missing key throws
                        // and stops the loop at that entry, though downloads already started
                        // continue.
                        new Download_imagens_servidor(obj.getString("NomeArquivo"), obj.getString("EnderecoImagem")).execute();

                        System.out.println("Resultado Nome Arquivo " + obj.getString("NomeArquivo"));

                    }

                } else {
                    Toast.makeText(configuracoes.this, "Empresa não localizada, verifique os dados informados", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                System.out.println("resultado erro 5 " + e.getMessage());
                Toast.makeText(configuracoes.this, "Erro de conexão com o servidor de Autenticação ", Toast.LENGTH_LONG).show();
            }

        }

    }

}
