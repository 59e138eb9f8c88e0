/*
 * Runs the app's first-use activation screen. The user enters an activation code and a numeric
 * key; the key is zero-padded and saved, and LoginEmpresa posts the code to an authentication web
 * service. A good JSON reply is stored in the default SharedPreferences and the local
 * configuracoes table, with the connection settings decrypted by AESUtil using that key. The
 * static Funcao flag then switches the same button from activation to a chain of permission
 * requests. When that chain ends in Finalizar, folders are created, ListarImagens fetches a list
 * of images that each start a Download_imagens_servidor task, activation flags are saved and
 * actmenu opens.
 */
package com.bravidex.cobranca;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.Utilitarios.AESUtil;
import com.bravidex.cobranca.Utilitarios.MensagemToasts;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("Registered")
public class BoasVindas extends Activity {
    /**
     * Request code shared by every permission request in Permissoes, so a result cannot tell which
     * permission it came from.
     */
    public static final int REQUEST_PERMISSIONS_CODE = 128;
    ImageView mImage;
    EditText edtCodigoAtivacao, edtChaveSecreta;
    Button btoCancelar,btoAtivar;
    private SQLiteDatabase con;
    private BancodeDados db;
    /**
     * Set to "BLOQUEADO" by LoginEmpresa after a good reply and saved as StatusAplicacao by
     * Finalizar.
     */
    String SattusApp;
    String ServidorImagens;
    String EmpresaId;
    TextView txtDescricao;
    private ProgressDialog mProgressDialog;
    /**
     * Static, so the step survives while the process lives and is shared by every instance:
     * "ATIVAR" sends the button to LoginApp, and "PERMISSOES" (set by LoginEmpresa) sends it to
     * Permissoes.
     */
    public static String Funcao="ATIVAR";

    /**
     * Holds the 16-character key built in LoginApp; LoginEmpresa.onPostExecute decrypts the
     * server's fields with it, so LoginApp must fill it before that task finishes.
     */
    String SECRET_KEY="";


    /**
     * Created while the activity is built on the main thread, so the runnables posted by
     * showProgress and dismissProgress touch the dialog on the UI thread, even when called from
     * doInBackground.
     */
    private final Handler mHandler = new Handler();

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boas_vindas);

        // If the database cannot be opened, an alert is shown and con stays null; a later execSQL
        // in LoginEmpresa then throws, and its catch reports it as a connection error.
        try {
            db=new BancodeDados(this);
            con = db.getWritableDatabase();
        }catch ( SQLException ex){
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setMessage("Falha na Conexao erro: "+ ex.getMessage());
            dlg.setNeutralButton("OK", null);
            dlg.show();
        }

        mImage = findViewById(R.id.imagem);

        edtCodigoAtivacao =findViewById(R.id.edtCodigoAtivacao);
        edtChaveSecreta =findViewById(R.id.edtChaveSecreta);
        btoCancelar =findViewById(R.id.btoCancelar);
        btoAtivar =findViewById(R.id.btoAtivacao);
        txtDescricao =findViewById(R.id.txtDescricoes);

        txtDescricao.setText("Seja Bem Vindo ao HandSystem "+getString(R.string.TipoApp)+", por favor informe o código de ativação e a Chave, depois toque no botão Ativar Versão:   "+getString(R.string.VersaoApp));

       // Only one of the two branches runs per tap, because Funcao holds one value and neither
       // method changes it synchronously; LoginEmpresa changes it later on the main thread.
       btoAtivar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Funcao.equals("ATIVAR")){
                    LoginApp();
                }
                if (Funcao.equals("PERMISSOES")){
                    Permissoes();
                }

            }

        });

    }

    /**
     * Checks both fields, saves the derived key and starts the login request; nothing else happens
     * until LoginEmpresa's reply arrives.
     */
    public void LoginApp(){

        // Trimming means a field holding only spaces counts as empty; focus moves to the first
        // empty field.
        if ( edtCodigoAtivacao.getText().toString().trim().equalsIgnoreCase("")) {
             MensagemToasts.MsgAlerta(this,"Você deve informar um código de ativação! ");
            edtCodigoAtivacao.requestFocus();
            return;
        }
        if ( edtChaveSecreta.getText().toString().trim().equalsIgnoreCase("")) {
            MensagemToasts.MsgAlerta(this,"Você deve informar a chave do aplicativo! ");
            edtChaveSecreta.requestFocus();
            return;
        }

        // The key text must parse as a decimal int; it is then left-padded with zeros to 16
        // digits, e.g. "1234" becomes "0000000000001234".
        SECRET_KEY= String.format("%016d",(Integer.parseInt(String.valueOf(edtChaveSecreta.getText()))));
        // commit() writes synchronously, so the key is stored before the network task starts.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BoasVindas.this).edit();
        editor.putString("SECRET_KEY",SECRET_KEY);
        editor.commit();

        // The code has its spaces removed and is lower-cased, e.g. "AB 12" is sent as "ab12";
        // Token is sent empty.
        new LoginEmpresa(edtCodigoAtivacao.getText().toString().replace(" ","").toLowerCase(), "", getString(R.string.TipoApp),
                getString(R.string.VersaoApp), "API_TOKEN_PLACEHOLDER").execute();

    }

    /**
     * Builds two folders, fotosassociados and Assinaturas, under the external storage root in the
     * folder named by R.string.Diretorio.
     */
    public void criarpastas(){
        // Criar diretorios no Celular
        String destino = Environment.getExternalStorageDirectory() + File.separator + getString(R.string.Diretorio) + "/fotosassociados";
        final File fotosassociados = new File(destino);
        boolean criar = !fotosassociados.exists();
        // The flag ends true only when the folder was absent and mkdirs() failed, so an existing
        // folder produces no toast.
        if (criar) criar = !fotosassociados.mkdirs();
        if (criar) Toast.makeText(this, "Erro ao Criar Diretorio de Fotos", Toast.LENGTH_LONG).show();

        // Criar diretorios no Celular
        destino = Environment.getExternalStorageDirectory() + File.separator + getString(R.string.Diretorio) + "/Assinaturas";
        final File fotosAssinaturas = new File(destino);
        boolean criarAssinaturas = !fotosAssinaturas.exists();
        if (criarAssinaturas) criarAssinaturas = !fotosAssinaturas.mkdirs();
        if (criarAssinaturas)
            Toast.makeText(this, "Erro ao Criar Diretorio de Assinaturas", Toast.LENGTH_LONG).show();

    }

    /**
     * Checks permissions in a fixed order and requests only the first one found missing, then
     * returns; the user taps the button again to move on, because each call starts over from the
     * top.
     */
    public void Permissoes(){

        int callPer = ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(callPer!= PackageManager.PERMISSION_GRANTED){
            // The rationale result is checked but its branch is empty, so the request below is
            // made either way; the same holds for each check that follows.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            }
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS_CODE);
        }else{
            int Local = ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION);
            if(Local!= PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                }
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS_CODE);
            }else{
                int SendSMS = ContextCompat.checkSelfPermission(this,Manifest.permission.SEND_SMS);
                if(SendSMS!= PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.SEND_SMS)) {
                    }
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, REQUEST_PERMISSIONS_CODE);
                }else{
                    int ReadContacts = ContextCompat.checkSelfPermission(this,Manifest.permission.READ_CONTACTS);
                    if(ReadContacts!= PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_CONTACTS)) {
                        }
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_PERMISSIONS_CODE);
                    }else {
                        int ReadPhoneState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
                        if (ReadPhoneState != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                            }
                            // When READ_PHONE_STATE is missing, four separate requests are fired
                            // in a row: phone state, call log, phone calls and outgoing calls.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSIONS_CODE);
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALL_LOG}, REQUEST_PERMISSIONS_CODE);
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PERMISSIONS_CODE);
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.PROCESS_OUTGOING_CALLS}, REQUEST_PERMISSIONS_CODE);

                        }else {
                            int SendPhone = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
                            if (SendPhone != PackageManager.PERMISSION_GRANTED) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                                }
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PERMISSIONS_CODE);
                            }else {
                                int CALLLOG = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG);
                                if (CALLLOG != PackageManager.PERMISSION_GRANTED) {
                                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CALL_LOG)) {
                                    }
                                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALL_LOG}, REQUEST_PERMISSIONS_CODE);
                                } else {
                                    int OUTCALLS = ContextCompat.checkSelfPermission(this, Manifest.permission.PROCESS_OUTGOING_CALLS);
                                    // This request does not stop the chain: execution goes on to
                                    // the camera check whether or not outgoing-call processing is
                                    // granted.
                                    if (OUTCALLS != PackageManager.PERMISSION_GRANTED) {
                                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.PROCESS_OUTGOING_CALLS)) {
                                        }
                                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.PROCESS_OUTGOING_CALLS}, REQUEST_PERMISSIONS_CODE);
                                    }


                                    // Finalizar is reached only on a call where storage, location,
                                    // SMS, contacts, phone state, phone calls, call log and camera
                                    // are all granted.
                                    int callPerCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                                    if (!(callPerCamera == PackageManager.PERMISSION_GRANTED)) {
                                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {

                                        }
                                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, REQUEST_PERMISSIONS_CODE);
                                    } else {
                                        Finalizar();
                                    }
                                }
                            }


                        }
                    }
                }
            }

        }


    }

    /**
     * Ends activation: creates folders, starts the image download, stores the activation flags and
     * opens the main menu.
     */
    private void Finalizar() {
        criarpastas();
        Toast.makeText(this, "Permissões concedidas", Toast.LENGTH_SHORT).show();
        // The code is cleaned as in LoginApp, so the same company code is sent to the image list
        // service.
        new ListarImagens(edtCodigoAtivacao.getText().toString().replace(" ","").toLowerCase(), "API_TOKEN_PLACEHOLDER").execute();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BoasVindas.this).edit();
        editor.putBoolean("Ativado",true);
        // Ativado marks the device as activated, and CargaDadosParaOMes is reset to 0.
        editor.putInt("CargaDadosParaOMes",0);
        editor.putString("StatusAplicacao",SattusApp);
        editor.commit();

        Intent intent = new Intent (this, actmenu.class);
        // FLAG_ACTIVITY_CLEAR_TOP clears the activities above actmenu if it is already in the
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);


    }


    /**
     * Empty override, so the Back key does nothing and activation cannot be left that way.
     */
    @Override
    public void onBackPressed() {
        // Desabilitando o botão Voltar

    }

    //******************lista imagens
    public class ListarImagens extends AsyncTask<String, String, String> {
        /**
         * Posts api_token and CodigoAtivacao to the image list service and starts one download
         * task for each entry of the JSON array it returns.
         */
        HttpURLConnection conn;
        URL url = null;
        final String URL_WEB_SERVICES = "http://www.autenticacao.example/webservices/autenticacaoapp/downloadimagens.php";
        final int READ_TIMEOUT = 10000;
        final int CONECTION_TIMEOUT = 30000;
        String api_token;
        String CodigoAtivacao;
        int response_code;
        Uri.Builder builder;
        String query;
        /**
         * The form parameters are built here once; doInBackground encodes them as the request
         * body.
         */
        public ListarImagens(String CodigoAtivacao,String api_token){
            this.api_token=api_token;
            this.CodigoAtivacao=CodigoAtivacao;
            this.builder = new Uri.Builder();
            this.builder.appendQueryParameter("api_token", api_token);
            this.builder.appendQueryParameter("CodigoAtivacao", CodigoAtivacao);
        }
        @SuppressLint("SetTextI18n")
        protected void onPreExecute() {
            showProgress("Pesquisando dados... Aguarde...");
        }
        @Override
        protected String doInBackground(String... strings) {
            try {
                url = new URL(URL_WEB_SERVICES);
            } catch (Exception e) {
                System.out.println("Retorno erro " + e.getMessage());
            }
            try{
                // POST with setDoOutput(true) lets the form body be written; the read and connect
                // timeouts are 10 and 30 seconds.
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setConnectTimeout(CONECTION_TIMEOUT);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("charset", "utf-8");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();
            }catch (Exception e){
                System.out.println("Retorno erro 1 " + e.getMessage());
            }
            try {
                // getEncodedQuery() yields a URL-encoded form body such as
                // "api_token=...&CodigoAtivacao=ab12".
                query = builder.build().getEncodedQuery();
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "utf-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                conn.connect();
            }catch (Exception e){
                System.out.println("Retorno erro 2 " + e.getMessage());
            }
            try{
                response_code=conn.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK){
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String linea="";
                    // readLine drops line breaks, so a body of "[\n{...}\n]" becomes "[{...}]",
                    // which still parses as JSON.
                    while ((linea = reader.readLine()) !=null){
                        result.append(linea);
                    }
                    return result.toString();}
                else {
                    return "HTTP ERRO: " + response_code;
                }
            }catch (Exception e) {
                System.out.println("Retorno erro 4"  + e.getMessage());
                return null;
            }
            finally {
                conn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String resultado) {
            dismissProgress();
            try {
                // A result of null or "HTTP ERRO: 500" is not a JSON array, so it throws and falls
                // to the catch, which shows the connection error toast.
                JSONArray ja = new JSONArray(resultado);
                if (ja.length()!=0) {
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);

                        // Each entry must carry NomeArquivo and EnderecoImagem; one download task
                        // starts per entry, and each shows and later dismisses its own progress
                        // dialog.
                        new Download_imagens_servidor(jo.getString("NomeArquivo"),jo.getString("EnderecoImagem")).execute();

                        System.out.println("Retorno Nome Arquivo " + jo.getString("NomeArquivo"));
                    }
                }
                else {
                    // An empty array [] is treated as an unknown company.
                    Toast.makeText(BoasVindas.this, "Empresa não localizada, verifique os dados informados" , Toast.LENGTH_LONG).show();}
             }

            catch (Exception e) {
                // A missing key in any entry also lands here, after the downloads for the earlier
                // entries have already started.
                System.out.println("Retorno erro 5 " + e.getMessage());
                Toast.makeText(BoasVindas.this, "Erro de conexão com o servidor de Autenticação ", Toast.LENGTH_LONG).show();
        }
    }}

    //******************download imagens
    public class Download_imagens_servidor extends AsyncTask<Void, Void, String> {
        File apkStorage = null;
        File outputFile = null;
        String nomeArquivo = "";
        String  endereco = "";

        /**
         * Holds the file name and base address; the download URL is the two joined together.
         */
        public Download_imagens_servidor(String nomeArquivo,String EnderecoImagem){
            this.nomeArquivo = nomeArquivo;
            this.endereco = EnderecoImagem;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgress("Baixando Imagens... Aguarde...");
        }
        @Override
        protected String doInBackground(Void... arg0) {
            try {
                URL url = new URL(endereco+nomeArquivo);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();

                c.setRequestMethod("GET");
                c.connect();//pega os dados
                c.getContentLength();
                // direciona o programa para o endereço desejado pela variavel acima
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Files are written straight into the folder named by R.string.Diretorio, not into
                // its subfolders; mkdirs creates it if it is absent.
                String PATH = Environment.getExternalStorageDirectory() +File.separator + getString(R.string.Diretorio)+"/";

                File file = new File(PATH);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File destino = new File(file, nomeArquivo);
                // The canonical target must lie inside that folder: a name such as "../x.png"
                // resolves outside it and is rejected before anything is written.
                if (!destino.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
                    input.close();
                    throw new IOException("Nome de arquivo inválido: " + nomeArquivo);
                }
                //le os downloads
                OutputStream output = new FileOutputStream(destino);
                // Copies the stream in 1024-byte chunks until read() returns -1, so the file holds
                // exactly the bytes received.
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                Log.i("GetPathLst errr",""+e);
                dismissProgress();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dismissProgress();
            Toast.makeText(getApplication(), "Download de imagem realizado...", Toast.LENGTH_SHORT).show();
        }
    }

    //Activation
    public class LoginEmpresa extends AsyncTask<String, String, String> {
        /**
         * Sends the activation code, app type, version, token and api_token to the login service;
         * on a good reply it stores the company settings and moves the screen to the permission
         * step.
         */
        HttpURLConnection conn;
        URL url = null;
        final String URL_WEB_SERVICES = "http://www.autenticacao.example/webservices/autenticacaoapp/login.php";
        final int READ_TIMEOUT = 10000;
        final int CONECTION_TIMEOUT = 30000;
        String api_token;
        String CodigoAtivacao;
        String TipoApp;
        String VersaoApp;
        String Token;
        int response_code;
        Uri.Builder builder;
        String query;
        /**
         * Each value is added as a form parameter in the order given, and doInBackground posts
         * them as one encoded body.
         */
        public LoginEmpresa(String CodigoAtivacao,String Token,String TipoApp,String VersaoApp,String api_token){
            this.api_token=api_token;
            this.CodigoAtivacao=CodigoAtivacao;
            this.TipoApp=TipoApp;
            this.VersaoApp=VersaoApp;
            this.Token=Token;
            this.builder = new Uri.Builder();
            this.builder.appendQueryParameter("api_token", api_token);
            this.builder.appendQueryParameter("CodigoAtivacao", CodigoAtivacao);
            this.builder.appendQueryParameter("TipoApp", TipoApp);
            this.builder.appendQueryParameter("VersaoApp", VersaoApp);
            this.builder.appendQueryParameter("Token", Token);

            System.out.println("Retorno 001 ");
        }
        @SuppressLint("SetTextI18n")
        protected void onPreExecute() {
            showProgress("Pesquisando dados... Aguarde...");
        }
        @Override
        protected String doInBackground(String... strings) {
            try {
                url = new URL(URL_WEB_SERVICES);
            } catch (Exception e) {
                System.out.println("Retorno erro " + e.getMessage());
            }
            try{
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setConnectTimeout(CONECTION_TIMEOUT);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("charset", "utf-8");
                 conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();
            }catch (Exception e){
                System.out.println("Retorno erro 1 " + e.getMessage());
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
            }catch (Exception e){
                System.out.println("Retorno erro 2 " + e.getMessage());
            }
            try{
                response_code=conn.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK){
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String linea="";
                    while ((linea = reader.readLine()) !=null){
                        result.append(linea);
                    }
                    return result.toString();}
                else {
                    return "HTTP ERRO: " + response_code;
                }
            }catch (Exception e) {
                System.out.println("Retorno erro 4"  + e.getMessage());
                return null;
           }
            finally {
                conn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String resultado) {
            dismissProgress();
            System.out.println("Retorno 1 " + resultado);
            try {
                // Only the first array element is used; any other elements are ignored.
                JSONArray ja = new JSONArray(resultado);
                if (ja.length()!=0) {
                    JSONObject jo = ja.getJSONObject(0);
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BoasVindas.this).edit();
                    ServidorImagens=jo.getString("ServidorImagens");
                    // EmpresaId is read again from the field, not from the code sent, so an edit
                    // made while the request was running is what gets stored.
                    editor.putString("EmpresaId",edtCodigoAtivacao.getText().toString().trim().replace(" ","").toLowerCase());
                    editor.putString("AplicativoId",jo.getString("AplicativoId"));
                    editor.putString("NomeEmpresa",jo.getString("NomeEmpresa"));
                    editor.putString("IpServidorAtualizacao",jo.getString("ServidorAtualizacao"));
                    editor.putString("SaidaCarencia",jo.getString("SaidaCarencia"));
                    editor.putString("Seguradora",jo.getString("Seguradora"));
                    editor.putString("TipodeConexao", jo.getString("TipodeConexao"));
                    editor.putString("DigitosMatricula", jo.getString("Digitos"));

                    // No WHERE clause, so every row of configuracoes gets the same company id,
                    // name and grace value; these writes happen at once and are not rolled back if
                    // a later step throws.
                    con.execSQL("UPDATE configuracoes SET empresaid=?", new Object[]{edtCodigoAtivacao.getText().toString().trim().replace(" ","").toLowerCase()});
                    con.execSQL("UPDATE configuracoes SET empresa=?", new Object[]{jo.getString("NomeEmpresa")});
                    con.execSQL("UPDATE configuracoes SET saidacarencia=?", new Object[]{jo.getString("SaidaCarencia")});


                    // Every decrypt uses SECRET_KEY from LoginApp; if one fails, the exception
                    // skips editor.commit(), so none of the preference values from this reply are
                    // saved.
                    editor.putString("IpServidorImagens", AESUtil.decrypt(jo.getString("ServidorImagens"),SECRET_KEY));
                    editor.putString("IpServidor", AESUtil.decrypt(jo.getString("IpSqlExterno"),SECRET_KEY));
                    editor.putString("IpExternoServidor", AESUtil.decrypt(jo.getString("IpSqlExterno"),SECRET_KEY));
                    editor.putString("PortaServidor", AESUtil.decrypt(jo.getString("PortaSql"),SECRET_KEY));
                    editor.putString("UsuarioServidor", AESUtil.decrypt(jo.getString("UsuarioSql"),SECRET_KEY));
                    editor.putString("SenhaUsuarioServidor", AESUtil.decrypt(jo.getString("SenhaSql"),SECRET_KEY));
                    editor.putString("BancoDadosServidor", AESUtil.decrypt(jo.getString("NomedbSql"),SECRET_KEY));

                    // Any connection type other than "MYSQL" also needs the second server's
                    // address, port, user, password and database, and those fields must then be in
                    // the reply.
                    if (!jo.getString("TipodeConexao").equals("MYSQL")){
                        editor.putString("IpTerc", AESUtil.decrypt(jo.getString("IpTerc"),SECRET_KEY));
                        editor.putString("PortaTerc", AESUtil.decrypt(jo.getString("PortaTerc"),SECRET_KEY));
                        editor.putString("UsuarioTer", AESUtil.decrypt(jo.getString("UsuarioTer"),SECRET_KEY));
                        editor.putString("SenhaTerc", AESUtil.decrypt(jo.getString("SenhaTerc"),SECRET_KEY));
                        editor.putString("DBTerc", AESUtil.decrypt(jo.getString("DBTerc"),SECRET_KEY));
                    }
                    editor.commit();
                    System.out.println("Retorno Descp: IP "+AESUtil.decrypt(jo.getString("IpSqlExterno"),SECRET_KEY));
                    System.out.println("Retorno Descp: usuario "+AESUtil.decrypt(jo.getString("UsuarioSql"),SECRET_KEY));
                    System.out.println("Retorno Descp: BD "+AESUtil.decrypt(jo.getString("NomedbSql"),SECRET_KEY));
                    System.out.println("Retorno Tipo Conexao " + jo.getString("TipodeConexao"));



                    // Stored later by Finalizar as StatusAplicacao.
                    SattusApp="BLOQUEADO";

                    Toast.makeText(BoasVindas.this, "Bem Vindo:  " + jo.getString("NomeEmpresa") , Toast.LENGTH_SHORT).show();
                    // From now on the same button runs Permissoes; the dialog below tells the user
                    // to tap it.
                    Funcao="PERMISSOES";
                    btoAtivar.setText("Permitir");
                    txtDescricao.setText("O "+getString(R.string.app_name)+"  precisa de algumas permissões de uso toque no botao Permitir para conceder as permissões necessárias");
                    AlertDialog.Builder dlg = new AlertDialog.Builder(BoasVindas.this);
                    dlg.setMessage("O "+getString(R.string.app_name)+" precisa de algumas permissões de uso toque no botao Permitir para conceder as permissões necessárias ");
                    dlg.setNeutralButton("OK", null);
                    dlg.show();

                 }
                else {
                    Toast.makeText(BoasVindas.this, "Empresa não localizada, verifique os dados informados" , Toast.LENGTH_LONG).show();
                }
            }

            catch (Exception e) {
                // An exception whose message matches this cipher failure text is taken to mean a
                // wrong app key, and focus returns to the key field; any other failure is reported
                // as a connection error.
                if ("error:1e000065:Cipher functions:OPENSSL_internal:BAD_DECRYPT".equals(e.getMessage())){
                    Toast.makeText(BoasVindas.this, "Erro de chave do aplicativo. " , Toast.LENGTH_LONG).show();
                    edtChaveSecreta.requestFocus();
                }else{
                System.out.println("Retorno erro 5 " + e.getMessage());
                Toast.makeText(BoasVindas.this, "Erro de conexão com o servidor de Autenticação ", Toast.LENGTH_LONG).show();
                }

            }
        }
    }



    /**
     * Each call shows a new indeterminate dialog and replaces the shared reference, so
     * dismissProgress closes only the most recently shown one.
     */
    private void showProgress(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog = ProgressDialog.show(BoasVindas.this,
                        getString(R.string.title_please_wait),
                        msg, true);
            }
        });
    }

    /**
     * Resource-id form that resolves the string and delegates to the text version.
     */
    private void showProgress(final int msgId) {
        showProgress(getString(msgId));
    }

    /**
     * Posted to the same Handler as showProgress, so it runs after any show posted before it, in
     * posting order.
     */
    private void dismissProgress() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
            }
        });
    }

}
