/*
 * Moves a collector's data between the local SQLite database and a remote REST server, in one of
 * two modes set by the Chave_TipoConexao Intent extra. Login first fetches a token with the stored
 * credentials, then checks the collector code typed on screen and fills the cobrador table. In
 * CARREGARDADOS mode, the communication button wipes the local tables, downloads contracts,
 * dependents, installments and lookup tables, then closes the screen. In ENVIODADOS mode, it
 * uploads pending payments, phones and GPS points, then sends visits over JDBC. Each AsyncTask
 * starts the next from onPostExecute, and all of them share the token and the Resposta buffer.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.Utilitarios.DBConection;
import com.bravidex.cobranca.Utilitarios.MensagemToasts;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoDeDadosAvant extends Activity {

    private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS =
            "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

    private AlertDialog enableNotificationListenerAlertDialog;
    public static final int REQUEST_PERMISSIONS_CODE = 128;

    /**
     * Source of the direct JDBC Connection; in this class only Envio_VisitasRealizadas asks it for
     * one.
     */
    DBConection dbConection;
    Button btnlogin;
    /**
     * Raw body of the token and collector-login responses. doInBackground sets it to null on any
     * exception, and onPostExecute treats null as a connection failure.
     */
    String Retorno;
    /**
     * Token returned by the login endpoint. It is sent as the authorization header on every later
     * request, so none of the download or upload tasks can succeed before GerarTokenAvant has
     * filled it.
     */
    String TokenAvant;
    /**
     * Filled from the last element of the collector-login array. A non-null NomeCobrador after the
     * loop is what LoginCobradorAvantino treats as a successful login.
     */
    String CobradorId;
    String NomeCobrador;
    Button btoLogin;
    Button  btoComunicacao;
    Button btoEnviarFotos;
    String ServidordeImagem;
    String PortaFTP;
    /**
     * Page number for the dependents download. It starts at 1 in the constructor, is reset to 1 by
     * CarregarDados, and goes up by one after each page response that is not null.
     */
    int PaginaDependentes;

    /**
     * When this is "SIM", each uploaded payment carries idCentroCusto 0 instead of the client's
     * own cost center.
     */
    String CentroCustoFixo;

    TextView tvSSIDWifi;
    CheckBox cbCarregarmais;

    public String user="android",pass="CHANGE_ME";
    String SituacaoCanc="CANCELADO";
    /**
     * Upload error flag. The payment upload sets it to "SIM" when the server reply lacks
     * "protocolo", and each Envio task's onPreExecute resets it to "NAO", except the visits task.
     */
    String Erros="NAO";

    /**
     * Connection settings read from default SharedPreferences in onCreate. IP and IPExterno are
     * both read from the same "IpTerc" key, and every REST call below uses IPExterno as its base
     * URL.
     */
    String Usuario,Senha,BancodeDados,IP,IPExterno,EmpresaId;

    String DataAtual;
    /**
     * Either "CARREGARDADOS" (download) or "ENVIODADOS" (upload). It decides the button label and
     * which task chain the communication button starts.
     */
    String TipodeConexao;
    ProgressBar pbbar;

    /**
     * The configured SSID is compared with the current one to tell the internal network from the
     * external one.
     */
    String SSIDwifiConfig,SSIDwifi;

    EditText edtCobrador,edtSenha,edtMesCarga,edtAnoCarga;

    String CaminhoSD = Environment.getExternalStorageDirectory()+ File.separator+"cobranca/";

    private BancodeDados database;
    /**
     * Writable local database shared by every task. It is touched from onPostExecute on the UI
     * thread during downloads, and from doInBackground during uploads.
     */
    private android.database.sqlite.SQLiteDatabase conn;
    String CarregarClienteId;
    String AdquirenteId;

    /**
     * Today's day, month and year. mm is stored 1-based, and the contract age calculation uses all
     * three.
     */
    int dd,mm,yy;

    /**
     * Shared response buffer for the download and upload tasks. Each task parses it before
     * starting the next one, so a later request overwriting it does not disturb rows already
     * parsed.
     */
    String Resposta;


    /**
     * JDBC URL built in onCreate from the chosen host plus port 3306 and the configured database
     * name.
     */
    public String url;

    /**
     * Created with the Activity on the main thread, so the Runnables posted through it show and
     * dismiss dialogs on the UI thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Holds only the most recent dialog. Each showProgress replaces the reference, so
     * dismissProgress closes whichever dialog was shown last when its Runnable runs.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Defaults applied before onCreate. AdquirenteId is overwritten from preferences there, with
     * the same "1" as its fallback.
     */
    public ConexaoDeDadosAvant() {
        PaginaDependentes=1;
        AdquirenteId="1";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conexao_de_dados_avant);
        dbConection = new DBConection();

        //Configurar Objetos de Entrada
        tvSSIDWifi = (TextView) findViewById(R.id.tvSSIDWifi);
        cbCarregarmais = (CheckBox) findViewById(R.id.cbCarregarMais);
        edtCobrador = (EditText) findViewById(R.id.edtCobrador);
        edtMesCarga = (EditText) findViewById(R.id.edtMesCarga);
        edtAnoCarga = (EditText) findViewById(R.id.edtAnoCarga);
        edtSenha = (EditText) findViewById(R.id.edtSenha);
        btoLogin = (Button) findViewById(R.id.btoLogin);
        btnlogin  = (Button) findViewById(R.id.btoLogin);
        btoEnviarFotos  = (Button) findViewById(R.id.btoEnviarFotos);
        btoEnviarFotos.setVisibility(View.GONE );
        btoComunicacao  = (Button) findViewById(R.id.btoComunicacao);


        // Pegar SSID wifi
        final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        // WifiInfo.getSSID returns the network name wrapped in double quotes when it decodes as
        // UTF-8. Stripping them lets the name equal the plain SSID saved in preferences.
        SSIDwifi = ""+connectionInfo.getSSID().replace("\"", "");
        tvSSIDWifi.setText(""+connectionInfo.getSSID().replace("\"", ""));


        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        EmpresaId = p.getString("EmpresaId", "");
        IP = p.getString("IpTerc", "");
        IPExterno = p.getString("IpTerc", "");
        SSIDwifiConfig  = p.getString("SSIDwifiConfig", "");
        Usuario =  p.getString("UsuarioTer", "");
        Senha =  p.getString("SenhaTerc", "");
        BancodeDados = p.getString("DBTerc", "");
        ServidordeImagem = p.getString("IpServidorImagens", "");
        AdquirenteId = p.getString("AdquirenteId", "1");
        CentroCustoFixo = p.getString("CentroCustoFixo", "NAO");

        Calendar calendar1 = Calendar.getInstance();
        DataAtual = new SimpleDateFormat("dd/MM/yyyy").format(calendar1.getTime());
        dd=calendar1.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so one is added below; July reads as 6 here and becomes 7.
        mm=calendar1.get(Calendar.MONTH);
        mm=mm+1;
        yy=calendar1.get(Calendar.YEAR);


        // Pre-fills the load month and year with today's, so a normal load needs no typing.
        edtMesCarga.setText(""+mm);
        edtAnoCarga.setText(""+yy);


        Bundle bundle = getIntent().getExtras();

        // If opening the database fails, a dialog reports it and conn stays null. Every later
        // query goes through conn.
        try{
            database = new com.bravidex.cobranca.DataBase.BancodeDados(this);
            conn = database.getWritableDatabase();
        }
        catch(SQLException ex)
        {
            android.app.AlertDialog.Builder dlg = new android.app.AlertDialog.Builder(this);
            dlg.setMessage("Falha na Conexao erro: "+ex.getMessage());
            dlg.setNeutralButton("OK", null);
            dlg.show();
        }

        // Picks the internal or external host by whether the current SSID matches the configured
        // one. Since both hosts come from the same preference, the two URLs differ only if that
        // setting differs.
        if (SSIDwifi.equals(SSIDwifiConfig))
        {
            Toast.makeText(this, "Rede Interna", Toast.LENGTH_LONG).show();
            url = "jdbc:mysql://" + IP + ":3306/" + BancodeDados;
        }

        else
        {
            Toast.makeText(this,"Rede Externa", Toast.LENGTH_LONG).show();
            url = "jdbc:mysql://" + IPExterno + ":3306/" + BancodeDados;
        }

        // The launching Intent must carry Chave_TipoConexao; its value is compared with equals
        // right below without a null check.
        if(bundle != null)  {
            TipodeConexao = bundle.getString("Chave_TipoConexao");
        }

        // Upload mode needs no load period, so the month and year fields are hidden and the button
        // is relabelled.
        if (TipodeConexao.equals("ENVIODADOS"))
        {
            btoComunicacao.setText("Enviar Acerto...");
            edtMesCarga.setVisibility(View.INVISIBLE);
            edtAnoCarga.setVisibility(View.INVISIBLE);
        }

        // The login click hides the keyboard and requires a collector code and password. In load
        // mode it also requires month and year before requesting a token, and only then reveals
        // the "load more" checkbox.
        btoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtCobrador.getWindowToken(), 0);

                String stringCobrador = edtCobrador.getText().toString();
                String stringSenha = edtSenha.getText().toString();

                if (stringCobrador.trim().equals("") || stringSenha.trim().equals("")) {
                    Toast.makeText(ConexaoDeDadosAvant.this, "Por Favor entre com Codigo Cobrador e Senha", Toast.LENGTH_SHORT).show();}

                else {
                    if (TipodeConexao.equals("ENVIODADOS")) {new GerarTokenAvant().execute();}
                    else
                    {
                        // The non-short-circuit | evaluates both emptiness checks. For two
                        // booleans the result is the same as with ||.
                        if (edtMesCarga.getText().toString().equals("") | edtAnoCarga.getText().toString().equals("")) {Toast.makeText(ConexaoDeDadosAvant.this, "ATENÇÃO, você deve informar o Mês e o Ano para a Carga de dados!!!", Toast.LENGTH_SHORT).show();}
                        else {new GerarTokenAvant().execute();  cbCarregarmais.setVisibility(View.VISIBLE);}
                    }
                }

            }
        });

        // Dispatches on TipodeConexao. Any other value makes the button do nothing.
        btoComunicacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (TipodeConexao.equals("CARREGARDADOS"))
                {CarregarDados();}

                if (TipodeConexao.equals("ENVIODADOS"))
                {
                    new Envio_TitulosRecebidos().execute();
                 }

            }
        });

        Toast.makeText(this, ""+EmpresaId, Toast.LENGTH_SHORT).show();

    }

    /**
     * Posts through mHandler, so it can be called from any thread. The dialog is indeterminate,
     * and its title comes from the title_please_wait string.
     */
    private void showProgress(final String message) {
        mHandler.post(new Runnable() {
            public void run() {
                mProgressDialog = ProgressDialog.show(ConexaoDeDadosAvant.this, getString(R.string.title_please_wait), message, true);
            }
        });
    }

    private void showProgress(final int messageResId) {
        showProgress(getString(messageResId));
    }

    /**
     * Posted after the matching showProgress, so the handler queue runs show and dismiss in order
     * and this closes the dialog just shown.
     */
    private void dismissProgress() {
        mHandler.post(new Runnable() {
            public void run() {
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Refuses to reload while any titulosrec row is still CADASTRADO, meaning payments were
     * recorded but not yet sent. The count is read from column 1 (quantidade) of the aggregate
     * query.
     */
    public void CarregarDados()
    {
        Cursor cursortit = conn.rawQuery("SELECT sum(valor) AS Total, count(id) AS quantidade FROM titulosrec WHERE situacaoenvio='" + "CADASTRADO" + "'", null);
        int quantidadeTitulos = 0;
        if (cursortit.moveToFirst()) {quantidadeTitulos = cursortit.getInt(1);}
        if (quantidadeTitulos > 0) {Toast.makeText(ConexaoDeDadosAvant.this, "ATENÇÃO, você tem acertos não enviados, realialize o envio primeiro...", Toast.LENGTH_SHORT).show();}
        else
        {
            // With "load more" checked, only the payment-method, card-brand and acquirer tables
            // are cleared. Otherwise every collection table is wiped, including unsent phones and
            // recorded payments.
            if (cbCarregarmais.isChecked())
            {
                conn.execSQL("DELETE FROM tblFormaPagamento");
                conn.execSQL("DELETE FROM tblBandeiras");
                conn.execSQL("DELETE FROM tblAdquirentes");
            }
            else
            {
                conn.execSQL("DELETE FROM clientes");
                conn.execSQL("DELETE FROM dependentes");
                conn.execSQL("DELETE FROM titulos");
                conn.execSQL("DELETE FROM titulosrec");
                conn.execSQL("DELETE FROM caixacobranca");
                conn.execSQL("DELETE FROM telefonesporcliente");
                conn.execSQL("DELETE FROM tblFormaPagamento");
                conn.execSQL("DELETE FROM tblBandeiras");
                conn.execSQL("DELETE FROM tblAdquirentes");
            }
            // Resets paging so the dependents download starts at page 1. Then it starts the chain
            // Associados → Dependentes → Titulos → FormaPagamento → Bandeiras → Adquirentes.
            PaginaDependentes=1;
            new CarregarAssociadosAvantino().execute();
        }
    }



    /**
     * Downloads the collector's open installments into the titulos table, then starts
     * CarregarFormaPagamento.
     */
    private class CarregarTitulosAvantino extends AsyncTask<Void, Void, Void> {
        String DataVencimento = "";
        /**
         * Parsed when the task object is created at the end of the dependents paging. A
         * non-numeric month or year throws NumberFormatException at that moment.
         */
        int MesCarga1 = Integer.parseInt(edtMesCarga.getText().toString()) ;

        int AnoCarga1 = Integer.parseInt(edtAnoCarga.getText().toString()) ;
        int PegaMes;
        String Ano,NomeMes;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("Baixando dados das mensalidades... Aguarde...");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                OkHttpClient client = new OkHttpClient().newBuilder()
                        .build();
                // GET of the collector's faturasqualificado list. The collector code comes
                // straight from the edit text, and the token goes in the authorization header.
                Request request = new Request.Builder()
                        .url(IPExterno+"/avantino/unidadecoleta/" + edtCobrador.getText().toString() + "/faturasqualificado")
                        .method("GET", null)
                        .addHeader("authorization", TokenAvant)
                        .build();
                Response response = client.newCall(request).execute();

                // peekBody reads at most 2048000 bytes. A longer body is cut short, and the JSON
                // parse below then fails.
                Resposta = response.peekBody(2048000).string();

                System.out.println("Retorno Credencial mensalidades >  ");
            } catch (Exception e) {Resposta = null; System.out.println("Retorno  Erro mensalidades 1 "+ e.getMessage());}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissProgress();
            try {

                // A null Resposta means the request threw. The user gets a toast and the chain
                // stops here.
                if (Resposta == null) {Toast.makeText(ConexaoDeDadosAvant.this, "Erro de conexao com o servidor", Toast.LENGTH_LONG).show(); return;}
                JSONArray jsonarray = new JSONArray(Resposta);

                ContentValues values1;

                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);

                    DataVencimento = jsonobject.getString("dtVencimento");
                    // dtVencimento is read as an ISO-style date: characters 5–6 give the month
                    // ("03" becomes 3) and 0–3 give the year. The first ten characters become the
                    // stored due date.
                    PegaMes = Integer.parseInt(DataVencimento.substring(5,Math.min(DataVencimento.length(), 7)));

                    Ano = DataVencimento.substring(0,Math.min(DataVencimento.length(), 4));
                    DataVencimento = DataVencimento.substring(0,Math.min(DataVencimento.length(), 10));

                    // Maps the month number to its Portuguese name with a trailing slash, so
                    // descricaomes reads like "Marco/" followed by the year. A month outside 1–12
                    // leaves the name empty.
                    NomeMes = "";
                    if (PegaMes==1) {NomeMes = "Janeiro/";}
                    if (PegaMes==2) {NomeMes = "Fevereiro/";}
                    if (PegaMes==3) {NomeMes = "Marco/";}
                    if (PegaMes==4) {NomeMes = "Abril/";}
                    if (PegaMes==5) {NomeMes = "Maio/";}
                    if (PegaMes==6) {NomeMes = "Junho/";}
                    if (PegaMes==7) {NomeMes = "Julho/";}
                    if (PegaMes==8) {NomeMes = "Agosto/";}
                    if (PegaMes==9) {NomeMes = "Setembro/";}
                    if (PegaMes==10) {NomeMes = "Outubro/";}
                    if (PegaMes==11) {NomeMes = "Novembro/";}
                    if (PegaMes==12) {NomeMes = "Dezembro/";}


                    // Every installment is stored as "EM ABERTO" of type VENCIMENTO with zero
                    // commission. The boleto value fills both valor and valororiginal, and
                    // idContrato fills both clienteid and matriculaId.
                    values1 = new ContentValues();
                    values1.put("TituloId", jsonobject.getString("idBoleto"));
                    values1.put("clienteid", jsonobject.getString("idContrato"));
                    values1.put("cobradorid", jsonobject.getString("idUnidadeColetaPrevisto"));
                    values1.put("descricaomes", NomeMes+Ano);
                    values1.put("valor", jsonobject.getDouble("vrBoleto"));
                    values1.put("situacao", "EM ABERTO");
                    values1.put("mes", PegaMes);
                    values1.put("ano", Ano);
                    values1.put("NrParcela", jsonobject.getString("nrSequencialContrato"));
                    values1.put("matriculaId", jsonobject.getString("idContrato"));
                    values1.put("tipo", "VENCIMENTO");
                    values1.put("valorcomissao", 0);
                    values1.put("vencimento", DataVencimento);
                    values1.put("valororiginal", jsonobject.getDouble("vrBoleto"));
                    values1.put("TipoCobranca", jsonobject.getString("cdTipoCobranca"));
                    values1.put("DataAgendada", jsonobject.getString("dtAgendado"));



                    // insertOrThrow raises SQLException on a constraint failure, and the
                    // JSONException handler below does not catch it.
                    conn.insertOrThrow("titulos", null, values1);

                }

                //salvar Mês da carga
                SharedPreferences.Editor editorMes = PreferenceManager.getDefaultSharedPreferences(ConexaoDeDadosAvant.this).edit();
                editorMes.putInt("CargaDadosParaOMes", Integer.parseInt(edtMesCarga.getText().toString()));
                editorMes.commit();
                new CarregarFormaPagamento().execute();

            } catch (JSONException e) {
                e.printStackTrace();
                System.out.println("Retorno  erro Mensalidade 2 "+ e.getMessage());
            }
        }
    }

    /**
     * Downloads dependents page by page, requesting the next page until the server answers with an
     * empty array, then starts the installments download.
     */
    private class CarregarDependentesAvantino extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("Baixando dados dos Dependentes... Aguarde...");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .build();
                // The p query parameter carries PaginaDependentes, which onPostExecute advances
                // after every non-null response.
                Request request = new Request.Builder()
                        .url(IPExterno+"/avantino/unidadecoleta/"+edtCobrador.getText().toString()+"/dependentes?p="+PaginaDependentes)
                        .method("GET", null)
                        .addHeader("authorization", TokenAvant)
                        .build();
                Response response = client.newCall(request).execute();

                Resposta = response.peekBody(2048000).string();

                System.out.println("Retorno dep >  ");
            } catch (Exception e) {Resposta = null; System.out.println("Retorno  Erro mensalidades 1 "+ e.getMessage());}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissProgress();
            try {
                if (Resposta == null) {Toast.makeText(ConexaoDeDadosAvant.this, "Erro de conexao com o servidor", Toast.LENGTH_LONG).show(); return;}
                // The page is advanced and the body parsed before the next task starts, so that
                // task's request uses the next page and its write to Resposta does not affect this
                // loop.
                PaginaDependentes=PaginaDependentes + 1;
                JSONArray jsonarray = new JSONArray(Resposta);

                // Paging ends only when the body is exactly the two characters []. Any other body,
                // even an empty array padded with whitespace, requests another page.
                if (Resposta.equals("[]"))
                {
                    dismissProgress();
                    new CarregarTitulosAvantino().execute();
                }

                else
                {
                    // The next page is requested before this page's rows are inserted; the two
                    // then run side by side, network in the background and inserts here on the UI
                    // thread.
                    new CarregarDependentesAvantino().execute();
                }

                ContentValues values1;

                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);

                    values1 = new ContentValues();
                    values1.put("clienteid", jsonobject.getString("idContrato"));
                    values1.put("dependenteid", jsonobject.getString("idPessoa"));
                    values1.put("dependente", jsonobject.getString("nmPessoa"));
                    values1.put("grau", jsonobject.getString("nmGrau"));
                    conn.insertOrThrow("dependentes", null, values1);

                    // PaginaDependentes has already been advanced, so rows from page 1 are logged
                    // with "p 2".
                    System.out.println("Retorno dep >  "+ jsonobject.getString("nmPessoa")+" - p "+PaginaDependentes);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                System.out.println("Retorno  erro Dep 2 "+ e.getMessage());
            }
        }
    }

    /**
     * Downloads the collector's active contracts into clientes, derives age, address and phone for
     * each, applies local reschedules, then starts the dependents download.
     */
    private class CarregarAssociadosAvantino extends AsyncTask<Void, Void, Void> {

        String DataCadastro = "", DataUltimoPagamento = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("Baixando dados dos associados... Aguarde...");

            System.out.println("Retorno Credencial  >  " + IPExterno + "/avantino/unidadecoleta/" + edtCobrador.getText().toString() + "/contratos?flAtivo=true");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, - 151); // Subtrai 151 dias
                String result_date = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
                System.out.println("Resultado Data atual menos 150 dias: " + result_date);

                // This request gets a 30-second connect timeout, 300-second read and write
                // timeouts and a 4048000-byte body cap, all larger than the other requests.
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .connectTimeout(30, TimeUnit.SECONDS) // Aumenta o tempo limite para conectar
                        .writeTimeout(300, TimeUnit.SECONDS)  // Aumenta o tempo limite para escrita
                        .readTimeout(300, TimeUnit.SECONDS)   // Aumenta o tempo limite para leitura
                        .build();

                Request request = new Request.Builder()
                        .url(IPExterno + "/avantino/unidadecoleta/" + edtCobrador.getText().toString() + "/contratos?flAtivo=true")
                        .method("GET", null)
                        .addHeader("authorization", TokenAvant)
                        .build();
                Response response = client.newCall(request).execute();

                Resposta = response.peekBody(4048000).string();
                System.out.println("Retorno Credencial  >  /avantino/unidadecoleta/" + edtCobrador.getText().toString() + "/contratos?flAtivo=true");


            } catch (Exception e) {
                Resposta = null;
                System.out.println("Retorno  2" + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissProgress();
            try {

                if (Resposta == null) {Toast.makeText(ConexaoDeDadosAvant.this, "Erro de conexao com o servidor", Toast.LENGTH_LONG).show(); return;}
                JSONArray jsonarray = new JSONArray(Resposta);

                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    System.out.println("Retorno assocaido 1: " + jsonobject.getString("idContrato"));

                    // Contracts whose payment status is PERDIDO, or whose status is ISENTO, are
                    // skipped and never reach clientes.
                    if (!jsonobject.getString("cdStatusAdimplencia").equals("PERDIDO")) {

                        if (!jsonobject.getString("nmStatus").equals("ISENTO")) {

                            DataCadastro = jsonobject.getString("dtAdesao");

                            // Calculo da idade
                            Calendar c = Calendar.getInstance();
                            // Both calendars are given the 1-based month number in Calendar's
                            // month field, keeping them on the same convention. Their time-of-day
                            // fields still come from getInstance.
                            Calendar hoje = Calendar.getInstance();
                            hoje.set(yy, mm, dd);

                            // dtAdesao is split by position: year from characters 0–3, month from
                            // 5–6, day from 8–9.
                            c.set(Integer.parseInt(DataCadastro.substring(0, Math.min(DataCadastro.length(), 4))), Integer.parseInt(DataCadastro.substring(5, Math.min(DataCadastro.length(), 7))), Integer.parseInt(DataCadastro.substring(8, Math.min(DataCadastro.length(), 10))));

                            // Rebuilds the join date as yyyy-MM-dd from the same positions. This
                            // drops anything after the day, such as a time part.
                            DataCadastro = DataCadastro.substring(0, Math.min(DataCadastro.length(), 4)) + "-" + DataCadastro.substring(5, Math.min(DataCadastro.length(), 7)) + "-" + DataCadastro.substring(8, Math.min(DataCadastro.length(), 10));

                            // org.json's getString turns a JSON null into the text "null", so that
                            // text is what marks a missing last payment.
                            if (jsonobject.getString("dtUltPagamento").equals("null")) {
                                System.out.println("Retorno assocaido nao tem dt pgto: " + jsonobject.getString("idContrato"));
                                DataUltimoPagamento = "";
                            } else {
                                DataUltimoPagamento = jsonobject.getString("dtUltPagamento");
                                // Reorders the last-payment date from year-month-day positions
                                // into dd/MM/yyyy for display.
                                DataUltimoPagamento = DataUltimoPagamento.substring(8, Math.min(DataUltimoPagamento.length(), 10)) + "/" + DataUltimoPagamento.substring(5, Math.min(DataUltimoPagamento.length(), 7)) + "/" + DataUltimoPagamento.substring(0, Math.min(DataUltimoPagamento.length(), 4));
                                System.out.println("Retorno assocaido 3: " + jsonobject.getString("idContrato"));
                            }


                            System.out.println("Retorno A datas é: " + DataCadastro);

                            long diferenca = hoje.getTimeInMillis() - c.getTimeInMillis();
                            // Milliseconds are divided by 86,400,000 to get whole days, truncated
                            // toward zero. For example, 34,560,000,000 ms gives 400 days.
                            long dias = diferenca / (24 * 60 * 60 * 1000);

                            // Exibir resultado
                            System.out.println("Retorno A diferença de dias entre as datas é: " + dias);

                            // The day count goes through calculaidade. For example, 400 days gives
                            // "1 Ano e 1 Mes", and 20 days gives "NOVO".
                            String cdidade = calculaidade(Integer.parseInt("" + dias));

                            System.out.println("Retorno Idade " + dias + " - " + cdidade);
                            // Fim do Cálculo da idade

                            String endereco = "";
                            // Number, block (Qd) and lot (Lt) are appended only when non-empty. A
                            // JSON null arrives as the text "null", which counts as non-empty and
                            // is appended.
                            endereco = jsonobject.getString("nmLogradouroCompleto");
                            if (!jsonobject.getString("nrLogradouro").isEmpty()) {
                                endereco = endereco + " Nr " + jsonobject.getString("nrLogradouro");
                            }
                            if (!jsonobject.getString("dsQuadra").isEmpty()) {
                                endereco = endereco + " Qd " + jsonobject.getString("dsQuadra");
                            }
                            if (!jsonobject.getString("dsLote").isEmpty()) {
                                endereco = endereco + " Lt " + jsonobject.getString("dsLote");
                            }

                            String telefone;
                            // The mobile number is stripped of non-digits only to test it. If
                            // nothing remains, including the "null" text case, the residential
                            // number is used; otherwise the unstripped mobile value is stored.
                            telefone = jsonobject.getString("cdTelMovel").replaceAll("[^0-9]", "");
                            if (telefone.isEmpty() || telefone == null || telefone.equals("null")) {
                                telefone = jsonobject.getString("cdTelResidencial");
                            } else {
                                telefone = jsonobject.getString("cdTelMovel");
                            }

                            ContentValues values1 = new ContentValues();

                            values1.put("clienteid", jsonobject.getString("idContrato"));
                            values1.put("inscricao", jsonobject.getString("idContrato"));
                            values1.put("cliente", jsonobject.getString("nmTitular"));
                            values1.put("grupo", "");
                            // For one specific EmpresaId, matricula takes cdContrato; for every
                            // other company it repeats idContrato.
                            if (EmpresaId.equals("14divinaluz")) {
                                values1.put("matricula", jsonobject.getString("cdContrato"));
                            } else {
                                values1.put("matricula", jsonobject.getString("idContrato"));
                            }

                            values1.put("endereco", endereco);
                            values1.put("endcob", jsonobject.getString("dsPontoReferencia"));
                            values1.put("bairro", jsonobject.getString("nmBairro"));
                            values1.put("cidade", jsonobject.getString("nmCidade"));
                            values1.put("nomeplano", jsonobject.getString("nmCobertura"));
                            values1.put("cobradorid", jsonobject.getString("idAgenda"));
                            values1.put("datacad", DataCadastro);
                            values1.put("situacao", jsonobject.getString("nmStatus"));
                            values1.put("receberdia", jsonobject.getString("ddDiaVencimento"));
                            values1.put("DiaVencimento", jsonobject.getString("ddDiaVencimento"));
                            values1.put("telefone", telefone);
                            values1.put("vendedor", jsonobject.getString("nmAgente"));
                            values1.put("CPF", jsonobject.getString("cdCpf"));
                            values1.put("latitude", jsonobject.getString("dsLatitude"));
                            values1.put("longitude", jsonobject.getString("dsLongitude"));
                            // Each new client starts in COBRANCA, with phone confirmation,
                            // rescheduling, new-client and attended flags at NAO and a LIVRE
                            // collection period.
                            values1.put("situacaocob", "COBRANCA");
                            values1.put("confirmarfone", "NAO");
                            values1.put("remarcado", "NAO");
                            values1.put("novo", "NAO");
                            values1.put("periodocobranca", "LIVRE");
                            values1.put("ultimopgto", DataUltimoPagamento);
                            values1.put("ContratoAtendido", "NAO");
                            values1.put("idade", cdidade);
                            values1.put("CentroCusto", jsonobject.getString("idCentroCusto"));

                            // A missing or null vrTotalSaldo is stored as 0 instead of throwing
                            // from getDouble.
                            if (jsonobject.isNull("vrTotalSaldo")) {
                                values1.put("Saldo", 0);
                            } else {
                                values1.put("Saldo", jsonobject.getDouble("vrTotalSaldo"));
                            }

                            conn.insertOrThrow("clientes", null, values1);

                            System.out.println("Retorno  Add Cliente " + jsonobject.getString("idContrato") + " - " + DataCadastro.substring(0, Math.min(DataCadastro.length(), 10)) + " - " + DataCadastro.substring(0, Math.min(DataCadastro.length(), 4)) + "  " + DataCadastro.substring(5, Math.min(DataCadastro.length(), 7)) + "  " + DataCadastro.substring(8, Math.min(DataCadastro.length(), 10)));
                        }
                    }
                }

                // Normalizes after all inserts: null or "null" latitude becomes 0.0 coordinates,
                // and a missing period becomes LIVRE. ImagemCadastro defaults to the client id
                // plus "-CADASTRO.jpg", for example "123-CADASTRO.jpg".
                conn.execSQL("UPDATE clientes SET Latitude='0.0',Longitude='0.0' WHERE latitude IS NULL");
                conn.execSQL("UPDATE clientes SET Latitude='0.0',Longitude='0.0' WHERE latitude ='null'");
                conn.execSQL("UPDATE clientes SET periodocobranca='LIVRE' WHERE periodocobranca IS NULL");
                conn.execSQL("UPDATE clientes set ImagemCadastro  = (clientes.clienteid  || '-CADASTRO.jpg')  where ImagemCadastro is null");

                // Re-applies locally saved reschedules for the load year and month. The values are
                // matched as the text typed in the edit fields, and each matching client gets the
                // stored day as receberdia and is flagged remarcado SIM.
                String query = "SELECT clienteid, dia FROM remarcacoes WHERE ano=? AND  mes =   ?  ";
                Cursor cur = conn.rawQuery(query, new String[]{edtAnoCarga.getText().toString(), edtMesCarga.getText().toString()});
                if (cur.getCount() > 0) {
                    cur.moveToFirst();
                    do {
                        conn.execSQL("UPDATE clientes SET receberdia=?, remarcado='SIM'  WHERE clienteid =?", new Object[]{cur.getString(1), cur.getString(0)});
                    }
                    while (cur.moveToNext());
                }

                // Runs only if every insert and update above succeeded. An exception jumps to the
                // handlers below and ends the chain with only a log line.
                new CarregarDependentesAvantino().execute();

            }
            catch (JSONException e) {e.printStackTrace(); System.out.println("Retorno  Add Cliente  erro 2 "+ e.getMessage());}
            catch (Exception e) {System.out.println("Retorno  Add Cliente  erro 1 "+ e.getMessage());}
        }
    }

    /**
     * Turns a day count into a display age. 31 days or fewer is "NOVO". Otherwise years are days /
     * 365.25, truncated, and months are the truncated fraction times 12.
     */
    public static String calculaidade(int dias) {
        String resultado = "";
        int anos = 0;
        int meses = 0 ;
        String AnoPalavra = "Ano";
        String MesPalavra = "Mes";
        String mesesTexto = "";

        if (dias <= 31) {
            resultado = "NOVO";
        }
        else {
            // Example: 400 days gives 1.095 years, so anos = 1, and 0.095 × 12 = 1.14 gives meses
            // = 1.
            Double idadeEmAnos = (dias / 365.25);
            anos = idadeEmAnos.intValue();
            meses = Double.valueOf((idadeEmAnos - anos) * 12.0).intValue();

            // Plurals are chosen only for values above 1, so a value of 1 keeps the singular Ano
            // or Mes.
            if (anos > 1) {
                AnoPalavra = "Anos";
            }

            if (meses > 1) {
                MesPalavra = "Meses";
            }

            resultado = anos + " " + AnoPalavra;

            // Any month count of 1 or more appends " e N Mes/Meses"; zero months appends nothing.
            // For example, 730 days gives exactly "1 Ano" because 730 / 365.25 truncates to 1 and
            // leaves 11.98 months, wait: it gives "1 Ano e 11 Meses".
            if (meses > 1) {
                mesesTexto = " e " + meses + " " + MesPalavra;
            } else if (meses == 0) {
                mesesTexto = "";
            } else {
                mesesTexto = " e " + meses + " " + MesPalavra;
            }

            // Menos de um ano: somente os meses
            if (dias < 365) {
                resultado = meses + " " + MesPalavra;
            } else {
                resultado = resultado + mesesTexto;
            }
        }

        return resultado;
    }

    /**
     * Takes a View so it can serve as a click handler; it refreshes balances without reloading
     * anything else.
     */
    public void AtualizarSaldo(View view)  {
        new AtualizarSaldoAssociadosAvantino().execute();
    }

    /**
     * Re-downloads the active contracts and updates only the Saldo column of matching local
     * clients. Contracts with no local row are left out, since UPDATE matches nothing.
     */
    private class AtualizarSaldoAssociadosAvantino extends AsyncTask<Void, Void, Void> {

        String DataCadastro = "", DataUltimoPagamento = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("Baixando dados dos associados... Aguarde...");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .build();
                Request request = new Request.Builder()
                        .url(IPExterno+"/avantino/unidadecoleta/"+edtCobrador.getText().toString()+"/contratos?flAtivo=true")
                        .method("GET", null)
                        .addHeader("authorization", TokenAvant)
                        .build();
                Response response = client.newCall(request).execute();

                Resposta = response.peekBody(4048000).string();

                System.out.println("Retorno Credencial  >  ");
            } catch (Exception e) {Resposta = null; System.out.println("Retorno  5"+ e.getMessage());}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissProgress();
            try {


                if (Resposta == null) {Toast.makeText(ConexaoDeDadosAvant.this, "Erro de conexao com o servidor", Toast.LENGTH_LONG).show(); return;}
                JSONArray jsonarray = new JSONArray(Resposta);

                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);

                    // optDouble falls back to 0 for a missing, null or non-numeric balance. The
                    // value is bound as text, for example "0.0".
                    conn.execSQL("UPDATE clientes SET Saldo=? WHERE clienteid = ? ", new Object[]{String.valueOf(jsonobject.optDouble("vrTotalSaldo", 0)), jsonobject.getString("idContrato")});
                    System.out.println("Retorno  Saldo  " + jsonobject.optDouble("vrTotalSaldo", 0)+" - "+jsonobject.getString("idContrato"));
                }


            }
            catch (JSONException e) {e.printStackTrace(); System.out.println("Retorno  erro 2 "+ e.getMessage());}

        }
    }

    /**
     * Checks the typed collector code against the server with the token and rewrites the local
     * cobrador table from the reply.
     */
    private class LoginCobradorAvantino extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("Efetuanto Login... Aguarde...");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .build();
                Request request = new Request.Builder()
                        .url(IPExterno+"/avantino/unidadecoleta/"+edtCobrador.getText().toString())
                        .method("GET", null)
                        .addHeader("authorization", TokenAvant)
                        .build();
                Response response = client.newCall(request).execute();

                String[] elements = response.peekBody(1024 * 20).string().split(",");

                // Both peeks happen before body().string() below, because that call consumes the
                // body and it can be read only once.
                Retorno = response.peekBody(1024 * 200).string();

                System.out.println("Retorno Credencial  >  " + response.body().string());

            } catch (Exception e) {Retorno = null; System.out.println("Retorno  Erro "+ e.getMessage());}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissProgress();
            try {

                if (Retorno == null) {Toast.makeText(ConexaoDeDadosAvant.this, "Erro de conexao com o servidor", Toast.LENGTH_LONG).show(); return;}
                // The cobrador table is emptied before the reply is parsed, so an unparseable
                // reply still leaves it empty.
                conn.execSQL("DELETE FROM cobrador");

                JSONArray jsonarraycobradores = new JSONArray(Retorno);

                ContentValues values1;

                // Each returned unit is stored with fixed defaults: monthly settlement, salary
                // type, branch "1", zero settlement value and 0.0 coordinates. The id and name
                // kept in the fields are those of the last element.
                for (int i = 0; i < jsonarraycobradores.length(); i++) {
                    JSONObject jsonobjectcobradores = jsonarraycobradores.getJSONObject(i);
                    CobradorId = jsonobjectcobradores.getString("idUnidadeColeta");
                    NomeCobrador = jsonobjectcobradores.getString("nmUnidadeColeta");

                    System.out.println("Retorno idUnidadeColeta "+ jsonobjectcobradores.getString("idUnidadeColeta"));

                    values1 = new ContentValues();
                    values1.put("cobradorid", jsonobjectcobradores.getString("idUnidadeColeta"));
                    values1.put("cobrador", jsonobjectcobradores.getString("nmUnidadeColeta"));
                    values1.put("telefone", jsonobjectcobradores.getString("dsTelefone"));
                    values1.put("PeriodoAcerto", "MENSAL");
                    values1.put("percentnaovisitados", 0);
                    values1.put("FilialId", "1");
                    values1.put("valoracerto", 0);
                    values1.put("tipoacerto", "SALARIO");
                    values1.put("latitude", "0.0");
                    values1.put("longitude", "0.0");
                    conn.insertOrThrow("cobrador", null, values1);

                }

                // An empty array leaves NomeCobrador as it was, which is null on a first attempt,
                // so the invalid-login toast appears. On success the login fields are hidden and
                // the communication and photo buttons are shown.
                if (NomeCobrador != null) {
                    Toast.makeText(ConexaoDeDadosAvant.this, "Bem Vindo:  " + NomeCobrador, Toast.LENGTH_LONG).show();
                    edtCobrador.setVisibility(View.INVISIBLE);
                    edtSenha.setVisibility(View.INVISIBLE);
                    btoComunicacao.setVisibility(View.VISIBLE);
                    btoEnviarFotos.setVisibility(View.VISIBLE);
                    edtAnoCarga.setVisibility(View.INVISIBLE);
                    edtMesCarga.setVisibility(View.INVISIBLE);
                    btnlogin.setVisibility(View.INVISIBLE);
                } else {
                    Toast.makeText(ConexaoDeDadosAvant.this, "Recebedor ou senha inválido !!!", Toast.LENGTH_LONG).show();
                }




            }
            catch (JSONException e) {e.printStackTrace(); System.out.println("Retorno  erro 1 "+ e.getMessage());}

        }
    }

    /**
     * Logs in with the Usuario and Senha from preferences to get the token, then starts
     * LoginCobradorAvantino.
     */
    private class GerarTokenAvant extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("Autenticando no servidor Avant ... Aguarde...");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .build();
                // The credentials travel as query parameters of a GET, and no authorization header
                // is sent because no token exists yet.
                Request request = new Request.Builder()
                        .url(IPExterno+"/login?nmLogin="+Usuario+"&dsSenha="+Senha)
                        .method("GET", null)
                        .build();
                Response response = client.newCall(request).execute();

                String[] elements = response.peekBody(1024 * 20).string().split(",");

                Retorno = response.peekBody(1024 * 200).string();

                System.out.println("Retorno Credencial  11 >  " + IPExterno+"/login?nmLogin="+Usuario+"&dsSenha=***");
                response.close();

            } catch (Exception e) {
                Retorno = null;
                System.out.println("Retorno  Erro "+ e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissProgress();
            try {

                if (Retorno == null) {Toast.makeText(ConexaoDeDadosAvant.this, "Erro de conexao com o servidor", Toast.LENGTH_LONG).show(); return;}
                JSONObject jsonobjectcobradores = new JSONObject(Retorno);

                // getString coerces a boolean true to "true", so this matches both a boolean and a
                // string auth field. Any other value only logs, and the user sees no message.
                if (jsonobjectcobradores.getString("auth").equals("true"))
                {
                    TokenAvant = jsonobjectcobradores.getString("token");
                    System.out.println("Retorno tem auteticacao");
                    System.out.println("Retorno token recebido");
                    new LoginCobradorAvantino().execute();
                }
                else
                {
                    System.out.println("Retorno  auteticacao nao permitida");
                }

            }
            catch (JSONException e) {e.printStackTrace();}

        }
    }

    /**
     * Downloads payment methods into tblFormaPagamento (id, name and cdPGTO code), then starts
     * CarregarBandeiras.
     */
    private class CarregarFormaPagamento extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("Baixando dados das forma de pagamento... Aguarde...");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .build();
                Request request = new Request.Builder()
                        .url(IPExterno+"/avantino/formapagamento")
                        .method("GET", null)
                        .addHeader("authorization", TokenAvant)
                        .build();
                Response response = client.newCall(request).execute();

                Resposta = response.peekBody(2048000).string();

                System.out.println("Retorno Credencial mensalidades >  ");
            } catch (Exception e) {Resposta = null; System.out.println("Retorno  Erro mensalidades 1 "+ e.getMessage());}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissProgress();
            try {

                if (Resposta == null) {Toast.makeText(ConexaoDeDadosAvant.this, "Erro de conexao com o servidor", Toast.LENGTH_LONG).show(); return;}
                JSONArray jsonarray = new JSONArray(Resposta);

                ContentValues values1;

                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);

                    values1 = new ContentValues();
                    values1.put("FormaPagamentoId", jsonobject.getString("idFormaPagamento"));
                    values1.put("FormaPagamento", jsonobject.getString("nmFormaPagamento"));
                    values1.put("Codigo", jsonobject.getString("cdPGTO"));
                    conn.insertOrThrow("tblFormaPagamento", null, values1);

                }

                // Runs only after every payment method was inserted; a JSON error ends the load
                // chain here.
                new CarregarBandeiras().execute();

            } catch (JSONException e) {
                e.printStackTrace();
                System.out.println("Retorno  erro Mensalidade 2 "+ e.getMessage());
            }
        }
    }

    /**
     * Downloads card brands into tblBandeiras, then starts CarregarAdquirentes.
     */
    private class CarregarBandeiras extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("Baixando dados das Bandeiras... Aguarde...");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .build();
                Request request = new Request.Builder()
                        .url(IPExterno+"/avantino/bandeiras")
                        .method("GET", null)
                        .addHeader("authorization", TokenAvant)
                        .build();
                Response response = client.newCall(request).execute();

                Resposta = response.peekBody(2048000).string();

                System.out.println("Retorno Credencial mensalidades >  ");
            } catch (Exception e) {Resposta = null; System.out.println("Retorno  Erro mensalidades 1 "+ e.getMessage());}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissProgress();
            try {

                if (Resposta == null) {Toast.makeText(ConexaoDeDadosAvant.this, "Erro de conexao com o servidor", Toast.LENGTH_LONG).show(); return;}
                JSONArray jsonarray = new JSONArray(Resposta);

                ContentValues values1;

                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);

                    values1 = new ContentValues();
                    values1.put("BandeiraId", jsonobject.getString("idBandeira"));
                    values1.put("Bandeira", jsonobject.getString("nmBandeira"));
                    conn.insertOrThrow("tblBandeiras", null, values1);

                }

                new CarregarAdquirentes().execute();

            } catch (JSONException e) {
                e.printStackTrace();
                System.out.println("Retorno  erro Mensalidade 2 "+ e.getMessage());
            }
        }
    }

    /**
     * Downloads acquirers into tblAdquirentes; this is the last step of the load chain.
     */
    private class CarregarAdquirentes extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("Baixando dados dos Adquirentes... Aguarde...");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .build();
                Request request = new Request.Builder()
                        .url(IPExterno+"/avantino/adquirentes")
                        .method("GET", null)
                        .addHeader("authorization", TokenAvant)
                        .build();
                Response response = client.newCall(request).execute();

                Resposta = response.peekBody(2048000).string();

                System.out.println("Retorno Credencial mensalidades >  ");
            } catch (Exception e) {Resposta = null; System.out.println("Retorno  Erro mensalidades 1 "+ e.getMessage());}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissProgress();
            try {

                if (Resposta == null) {Toast.makeText(ConexaoDeDadosAvant.this, "Erro de conexao com o servidor", Toast.LENGTH_LONG).show(); return;}
                JSONArray jsonarray = new JSONArray(Resposta);

                ContentValues values1;

                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);

                    values1 = new ContentValues();
                    values1.put("AdquirenteId", jsonobject.getString("idAdquirente"));
                    values1.put("Adquirente", jsonobject.getString("nmAdquirente"));
                    conn.insertOrThrow("tblAdquirentes", null, values1);

                }

                // Closing the Activity marks a completed load. Any earlier failure leaves the
                // screen open, with a toast or a log line.
                finish();

            } catch (JSONException e) {
                e.printStackTrace();
                System.out.println("Retorno  erro Mensalidade 2 "+ e.getMessage());
            }
        }
    }

    public void RegistrarPagamento(View view)  {


    }

    /**
     * Uploads each payment recorded locally as CADASTRADO to the pagarfatura endpoint for its
     * boleto. It marks the accepted ones and flags the rest, then chains to the phone upload.
     */
    public class Envio_TitulosRecebidos extends AsyncTask<String,String,String>
    {

        String mensagem = "";
        String FormaPagamentoAvant="DINHEIRO";

        @Override
        protected void onPreExecute() {Erros = "NAO"; showProgress("Baixando Recebimentos... Aguarde...");}

        @Override
        protected void onPostExecute(String r) {
            dismissProgress();Toast.makeText(ConexaoDeDadosAvant.this,r,Toast.LENGTH_SHORT).show();
            System.out.println("----x-x-x-x-x-x-x-x-x-x-x-x-x-x-x-x-x-x-x-x-x-x-x-x-x-x-x-x-------------------------");
            System.out.println("-x-x-x-x-x-x"+r);

            // When any payment was refused, an alert is shown and the ConexaoDeDadosLog screen is
            // opened. The chain to the phone upload runs either way.
            if (Erros.equals("SIM"))
            {
                MensagemToasts.MsgAlerta(ConexaoDeDadosAvant.this, " ATENÇÃO, erro encontrado no envio de pagamento. Verifique!!! ");

                Intent intent = new Intent(getApplicationContext(), ConexaoDeDadosLog.class);
                startActivity(intent);
            }

            new Envio_TelefoneColetados().execute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                System.out.println("Retorno Titulos 1 >  ");
                // The LEFT JOIN with clientes supplies CentroCusto. A payment whose client is
                // missing locally gets a null cost center.
                Cursor c = conn.rawQuery("SELECT titulosrec.tituloid, titulosrec.datastring, titulosrec.horarec, titulosrec.valor, titulosrec.FormaPagamento, clientes.CentroCusto, titulosrec.FormaPagamentoBandeira,  titulosrec.FormaPagamentoParcelas, titulosrec.FormaPagamentoNSU, FormaPagamentoUD, FormaPagamentoAdiquirenteCartao, ValorMulta, ValorJuros  FROM titulosrec Left Join clientes on titulosrec.clienteid = clientes.clienteid  WHERE situacaoenvio='CADASTRADO'", null);
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    do {
                        System.out.println("Retorno Titulos 2 >  "+ c.getString(1)+" - "+c.getString(0));

                        String dataenvio = c.getString(1);
                        // datastring is read as dd/MM/yyyy: day from 0–1, month from 3–4, year
                        // from the last four characters. Joined with horarec, it becomes
                        // "yyyy-MM-dd" plus the time.
                        String stringdia = dataenvio.substring(0,2);
                        String stringmes = dataenvio.substring(3,5);
                        String stringAno = dataenvio.substring(dataenvio.length() - 4);

                        dataenvio = stringAno + "-" + stringmes + "-" + stringdia +  " " + c.getString(2);

                        String IdTitulo = c.getString(0);

                        // The raw stored method is the default, so a value not listed below is
                        // sent unchanged. CREDITO and CREDITO PARCELADO both map to the same
                        // credit-card label.
                        FormaPagamentoAvant = c.getString(4);

                        if (c.getString(4).equals("DINHEIRO")) {FormaPagamentoAvant="Dinheiro";}
                        if (c.getString(4).equals("CREDITO")) {FormaPagamentoAvant="Cartão de Crédito";}
                        if (c.getString(4).equals("CREDITO PARCELADO")) {FormaPagamentoAvant="Cartão de Crédito";}
                        if (c.getString(4).equals("DEBITO")) {FormaPagamentoAvant="Cartão de Débito";}
                        if (c.getString(4).equals("CHEQUE")) {FormaPagamentoAvant="Cheque";}
                        if (c.getString(4).equals("DEPOSITO")) {FormaPagamentoAvant="Depósito";}
                        if (c.getString(4).equals("PIX")) {FormaPagamentoAvant="Pix";}
                        if (c.getString(4).equals("PIX QRCODE")) {FormaPagamentoAvant="PIX QRCODE";}

                        // One specific EmpresaId sends its own labels for PIX and DEPOSITO,
                        // overriding the ones just set.
                        if (EmpresaId.equals("07paxsilva"))
                        {
                            if (c.getString(4).equals("PIX")) {FormaPagamentoAvant="PIX CNPJ";}
                            if (c.getString(4).equals("DEPOSITO")) {FormaPagamentoAvant="DEPÓSITO CEF";}
                        }

                        JSONObject jsonobject = new JSONObject();

                        jsonobject.put("dtPagamento", dataenvio);
                        jsonobject.put("vrPago", c.getString(3));
                        jsonobject.put("nmFormaPagamento", FormaPagamentoAvant);
                        jsonobject.put("idUnidadeColeta", edtCobrador.getText().toString());
                        // org.json's put removes the key when given a null value, so a null cost
                        // center from the LEFT JOIN leaves idCentroCusto out of the payload.
                        if(CentroCustoFixo.equals("SIM")){ jsonobject.put("idCentroCusto", 0);}
                        else {jsonobject.put("idCentroCusto", c.getString(5));}

                        jsonobject.put("idBandeira", c.getString(6));
                        jsonobject.put("idAdquirente", AdquirenteId);
                        // The installment value repeats the paid amount, and the authorization
                        // number is always "1". Card brand, installment count, NSU and last four
                        // digits come from the stored payment.
                        jsonobject.put("vrParcela", c.getString(3));
                        jsonobject.put("qtParcelamento", c.getString(7));
                        jsonobject.put("nrQuatroUltDigitos", c.getString(9));
                        jsonobject.put("nrNSU", c.getString(8));
                        jsonobject.put("nrAutorizacao", "1");

                        jsonobject.put("vrMulta", c.getDouble(c.getColumnIndex("ValorMulta")));
                        jsonobject.put("vrJuros", c.getDouble(c.getColumnIndex("ValorJuros")));

                        System.out.println("Retorno Titulos 3 >  "+ jsonobject);

                            OkHttpClient client = new OkHttpClient().newBuilder()
                                    .build();
                            // A fresh OkHttpClient is built for each payment, and the JSON
                            // object's toString becomes the request body.
                            RequestBody body = RequestBody.create(MediaType.parse("application/json"), String.valueOf(jsonobject));
                            Request request = new Request.Builder()
                                    .url(IPExterno + "/avantino/pagarfatura/" + IdTitulo)
                                    .method("POST", body)
                                    .addHeader("Content-Type", "application/json")
                                    .addHeader("authorization", TokenAvant)
                                    .build();
                            Response response = client.newCall(request).execute();

                        System.out.println("Retorno Titulos 33 >  "+ IPExterno + "/avantino/pagarfatura/" + IdTitulo);

                                Resposta = response.peekBody(2048000).string();

                            System.out.println("Retorno Titulos  >  " + Resposta);

                        // Only a reply containing "protocolo" counts as accepted. The row is then
                        // marked ENVIADO and the reply is kept in its Retorno column.
                        if (Resposta.contains("protocolo")){
                            System.out.println("Retorno A string contém a palavra " + "'");
                            conn.execSQL("UPDATE titulosrec SET situacaoenvio='ENVIADO', Retorno = ? WHERE tituloId=?", new Object[]{Resposta, IdTitulo});
                        }
                        else
                        {
                            System.out.println("Retorno  A string não contém a palavra " + "'");
                            // A refused payment stays CADASTRADO, so it is sent again on the next
                            // upload. Its Retorno column keeps the reply plus the payload that was
                            // sent, for the log screen.
                            conn.execSQL("UPDATE titulosrec SET  Retorno = ? WHERE tituloId=?", new Object[]{Resposta + "  Arquivo:  " + jsonobject, IdTitulo});
                            Erros="SIM";
                        }

                    } while (c.moveToNext());
                }

                // Any exception skips this line and stops the loop, leaving the remaining rows
                // CADASTRADO. The returned message then starts with "Baixa titulos :".
                mensagem = "Dados Enviados com Successo!!!";
            }
            catch (Exception e) {mensagem = "Baixa titulos :" + e.getMessage();}
            return mensagem;
        }
    }


    /**
     * Posts each pending row of alteracoes as a contract-change request and marks it sent, then
     * starts the GPS upload.
     */
    public class Envio_PedidoAlteracoes extends AsyncTask<String,String,String>
    {

        String mensagem = "";

        @Override
        protected void onPreExecute() {Erros = "NAO"; showProgress("Enviando Telefones Coletados... Aguarde...");}

        @Override
        protected void onPostExecute(String r) {
            dismissProgress();Toast.makeText(ConexaoDeDadosAvant.this,r,Toast.LENGTH_SHORT).show();
            new Envio_posicaoGPSColetados().execute(new String[]{""});
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                Cursor c = conn.rawQuery("SELECT * FROM alteracoes WHERE situacaoenvio='CADASTRADO' ", null);
                if (c.getCount() > 0)
                {
                    c.moveToFirst();
                    do {

                        JSONObject jsonobject = new JSONObject();

                        // SELECT * is read by position, with column 1 as the contract id and
                        // column 2 as the mobile phone, so this depends on the table's column
                        // order. Every other field goes out blank, or 0 for ddCobranca.
                        jsonobject.put("idContrato", c.getString(1));
                        jsonobject.put("cdTelMovel", c.getString(2));
                        jsonobject.put("cdTelResidencial", "");
                        jsonobject.put("cdTelComercial", "");
                        jsonobject.put("vlLatitude", "");
                        jsonobject.put("vlLongitude", "");
                        jsonobject.put("ddCobranca", 0);
                        jsonobject.put("nmEndereco", "");
                        jsonobject.put("nmBairro", "");
                        jsonobject.put("nmCidade", "");
                        jsonobject.put("nmLocalPagamento", "");

                        // Post
                        OkHttpClient client = new OkHttpClient().newBuilder()
                                .build();
                        RequestBody body = RequestBody.create(MediaType.parse("application/json"), String.valueOf(jsonobject));
                        Request request = new Request.Builder()
                                .url(IPExterno + "/avantino/pedidoalteracaocontrato")
                                .method("POST", body)
                                .addHeader("Content-Type", "application/json")
                                .addHeader("authorization", TokenAvant)
                                .build();
                        Response response = client.newCall(request).execute();

                        Resposta = response.peekBody(2048000).string();

                        System.out.println("Retorno Alteracoes  >  " + Resposta);

                        // Fim Post

                        conn.execSQL("UPDATE alteracoes SET situacao='ENVIADO'  WHERE id = ? ", new Object[]{c.getString(0)});

                    } while (c.moveToNext());
                }

                mensagem = "Alteracoes Enviadas com Sucesso!!!";
            }

            catch (Exception e)
            {mensagem = "Alteracoes :" + e.getMessage();}
            return mensagem;
        }
    }


    /**
     * Posts each collected phone as a contract-change request, then starts the GPS upload. It runs
     * right after the payment upload.
     */
    public class Envio_TelefoneColetados extends AsyncTask<String,String,String>
    {

        String mensagem = "";

        @Override
        protected void onPreExecute() {Erros = "NAO"; showProgress("Enviando Telefones Coletados... Aguarde...");}

        @Override
        protected void onPostExecute(String r) {
            dismissProgress();Toast.makeText(ConexaoDeDadosAvant.this,r,Toast.LENGTH_SHORT).show();

            new Envio_posicaoGPSColetados().execute(new String[]{""});
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                Cursor c = conn.rawQuery("SELECT * FROM telefonesporcliente WHERE situacao='CADASTRADO' ", null);
                if (c.getCount() > 0)
                {
                    c.moveToFirst();
                    do {

                        JSONObject jsonobject = new JSONObject();

                        // Also read by position from SELECT *: column 1 is the client id and
                        // column 2 the phone. Only the mobile phone is filled in the request.
                        jsonobject.put("idContrato", c.getString(1));
                        jsonobject.put("cdTelMovel", c.getString(2));
                        jsonobject.put("cdTelResidencial", "");
                        jsonobject.put("cdTelComercial", "");
                        jsonobject.put("vlLatitude", "");
                        jsonobject.put("vlLongitude", "");
                        jsonobject.put("ddCobranca", 0);
                        jsonobject.put("nmEndereco", "");
                        jsonobject.put("nmBairro", "");
                        jsonobject.put("nmCidade", "");
                        jsonobject.put("nmLocalPagamento", "");

                        // Post
                        OkHttpClient client = new OkHttpClient().newBuilder()
                                .build();
                        RequestBody body = RequestBody.create(MediaType.parse("application/json"), String.valueOf(jsonobject));
                        Request request = new Request.Builder()
                                .url(IPExterno + "/avantino/pedidoalteracaocontrato")
                                .method("POST", body)
                                .addHeader("Content-Type", "application/json")
                                .addHeader("authorization", TokenAvant)
                                .build();
                        Response response = client.newCall(request).execute();




                        // The reply is only logged. The row is marked ENVIADO once any HTTP
                        // response arrives, whatever its content.
                        Resposta = response.peekBody(2048000).string();

                        System.out.println("Retorno Telefones  >  " + Resposta);


                        // Fim Post

                            conn.execSQL("UPDATE telefonesporcliente SET situacao='ENVIADO'  WHERE clienteid = ? ", new Object[]{c.getString(1)});

                    } while (c.moveToNext());
                }



                mensagem = "Telefones Enviados com Sucesso!!!";
            }

            catch (Exception e)
            {mensagem = "Baixa titulos :" + e.getMessage();}
            return mensagem;
        }
    }

    /**
     * Sends each pending GPS point with PUT to the contract's coordenadas endpoint and marks it
     * sent, then starts the visits upload.
     */
    public class Envio_posicaoGPSColetados extends AsyncTask<String,String,String>
    {

        String mensagem = "";

        @Override
        protected void onPreExecute() {Erros = "NAO"; showProgress("Enviando Dados GPS Coletados... Aguarde...");}

        @Override
        protected void onPostExecute(String r) {
            dismissProgress();Toast.makeText(ConexaoDeDadosAvant.this,r,Toast.LENGTH_SHORT).show();
            new Envio_VisitasRealizadas().execute("");
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                Cursor c2 = conn.rawQuery("SELECT * FROM gpscliente WHERE situacao='CADASTRADO'", null);

                if (c2.getCount() > 0) {
                    c2.moveToFirst();
                    do {

                        JSONObject jsonobject = new JSONObject();
                        // Columns 2 and 3 of gpscliente are read as latitude and longitude, and
                        // column 1 as the contract id used in the URL and the update.
                        jsonobject.put("lat", c2.getString(2));
                        jsonobject.put("lng", c2.getString(3));

                        OkHttpClient client = new OkHttpClient().newBuilder()
                                .build();
                        RequestBody body = RequestBody.create(MediaType.parse("application/json"), String.valueOf(jsonobject));
                        Request request = new Request.Builder()
                                .url(IPExterno + "/avantino/contratos/" + c2.getString(1) + "/coordenadas")
                                .method("PUT", body)
                                .addHeader("Content-Type", "application/json")
                                .addHeader("authorization", TokenAvant)
                                .build();
                        Response response = client.newCall(request).execute();

                        Resposta = response.peekBody(2048000).string();

                        System.out.println("Retorno GPS  >  " + Resposta);

                        conn.execSQL("UPDATE gpscliente SET situacao='ENVIADO' " + "  WHERE clienteid = ? ", new Object[]{c2.getString(1)});

                    } while (c2.moveToNext());
                }

                mensagem = "Posição GPS Enviadas com Sucesso!!!";
            } catch (Exception e) {
                mensagem = "Baixa titulos :" + e.getMessage();
            }
            return mensagem;
        }
    }

    /**
     * Last step of the upload chain: pending visits are inserted straight into the remote MySQL
     * table tblvisitaporcliente over JDBC, not through the REST server.
     */
    public class Envio_VisitasRealizadas extends AsyncTask<String,String,String>
    {

        String mensagem = "";

        @Override
        protected void onPreExecute() {showProgress("Enviado Visitas... Aguarde...");}

        @Override
        protected void onPostExecute(String r) {
            dismissProgress();Toast.makeText(ConexaoDeDadosAvant.this,r,Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                // The JDBC connection is opened here in doInBackground, because Android does not
                // allow network access on the main thread. A null connection ends the task with
                // the connection-error message.
                Connection con = dbConection.CON(ConexaoDeDadosAvant.this);
                if (con == null) {mensagem = "Erro de conexao com o servidor";}
                else {

                    int DiaRemarcacao = 0;

                    // Visits are sent in order of their hora column. The join with clientes adds
                    // the matricula and the holder's name sent with each visit.
                    Cursor c = conn.rawQuery("SELECT visita.*, clientes.matricula, clientes.cliente FROM visita left Join clientes on visita.clienteid = clientes.clienteid WHERE visita.situacaoenvio='CADASTRADO' ORDER BY visita.hora", null);

                    if (c.getCount() > 0)
                    {
                        c.moveToFirst();

                        do {

                            // A null diaremarca means no reschedule and is sent as 0. Otherwise
                            // the value is read again by position 6 of visita.* and parsed as an
                            // int.
                            String string = c.getString(c.getColumnIndex("diaremarca"));
                            if (string==null){string="0";DiaRemarcacao = 0;}
                            else{string = c.getString(6);DiaRemarcacao = Integer.parseInt(string);}

                            // The visit date is stored as dd/MM/yyyy and sent as yyyy/MM/dd; a
                            // missing hour is sent as 00:00:00.
                            String dataenvio = c.getString(c.getColumnIndex("datastring"));

                            String stringdia = dataenvio.substring(0,2);
                            String stringmes = dataenvio.substring(3,5);
                            String stringAno = dataenvio.substring(dataenvio.length() - 4);

                            dataenvio = stringAno + "/" + stringmes + "/" + stringdia;

                            String hora = c.getString(c.getColumnIndex("hora"));
                            if (hora == null){hora="00:00:00";}

                            //Converter data
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                            String date1 = dateFormat.format(Calendar.getInstance().getTime());

                            PreparedStatement ps = con.prepareStatement("INSERT INTO tblvisitaporcliente (ClienteId, CobradorId, Data, Hora, Motivo, DiaRemarcacao, Local, Longitude, Latitude, Distancia, MatriculaId, NomeTitular) values (?,?,?,?,?,?,?,?,?,?,?,?)");
                            // Concatenating with "" turns a null column into the text "null"
                            // instead of binding SQL NULL.
                            ps.setString(1, "" + c.getString(c.getColumnIndex("clienteid")));
                            ps.setString(2, edtCobrador.getText().toString());
                            ps.setString(3, dataenvio);
                            ps.setString(4, hora);
                            ps.setString(5, "" + c.getString(c.getColumnIndex("tipo")));
                            ps.setString(6, "" + DiaRemarcacao);
                            ps.setString(7, "" + c.getString(c.getColumnIndex("local")));
                            ps.setString(8, "" + c.getString(c.getColumnIndex("longitude")));
                            ps.setString(9, "" + c.getString(c.getColumnIndex("latitude")));
                            ps.setString(10, "" + c.getString(c.getColumnIndex("Distancia")));
                            ps.setString(11, "" + c.getString(c.getColumnIndex("matricula")));
                            ps.setString(12, "" + c.getString(c.getColumnIndex("cliente")));
                            ps.executeUpdate();

                            String hora1= c.getString(3);

                            // The visit is marked ENVIADO only after the remote insert returned,
                            // so one that throws stays CADASTRADO for the next run.
                            conn.execSQL("UPDATE visita SET situacaoenvio='ENVIADO' where id ="+c.getInt(0));
                        } while (c.moveToNext());
                    }

                    mensagem = "Visitas Enviados com Sucesso!!!";
                }
            }
            catch (Exception e) {mensagem = e.getMessage();}
            return mensagem;
        }
    }

}
