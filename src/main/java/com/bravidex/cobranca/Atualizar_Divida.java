/*
 * Refreshes the open debts of one client in the local SQLite table titulos, pulling them from one
 * of three back ends chosen by the TipodeConexao preference: SQL Server through
 * ConnectionSQLClass, MySQL through JDBC, or an HTTP service in AVANTINO mode. onCreate reads the
 * connection settings and starts a chain of AsyncTasks in which each task's onPostExecute starts
 * the next on the UI thread: SQL Server runs lookup, enrollment charges, then monthly fees; MySQL
 * runs lookup then titles; AVANTINO runs login, contract balance, then open invoices. The tasks
 * pass nothing as parameters and instead share the activity's fields (ClienteId, url, credentials,
 * NomeTitular, TokenAvant, Retorno, Resposta, Saldo). The btoAtualizar button clears the client's
 * titles and restarts each chain from its first loading step. The MySQL and SQL Server chains end
 * by finishing the activity, and the AVANTINO chain first returns the balance to the caller as a
 * result.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.Utilitarios.ConnectionSQLClass;
import com.bravidex.cobranca.Utilitarios.MensagemToasts;
import com.bravidex.cobranca.dominio.PonteClientes;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers pass the client id in the Chave_ClienteId extra. Only the AVANTINO chain calls
 * setResult, returning RESULT_OK with Chave_Saldo; the MySQL and SQL Server chains finish without
 * setting a result.
 */
public class Atualizar_Divida extends Activity {
    Button btoAtualizar,btoConectar;
    /**
     * Used only by the SQL Server tasks, which each ask it for a fresh JDBC connection through
     * CONN.
     */
    ConnectionSQLClass connectionClass;
    /**
     * Local database opened in onCreate. Tasks write titulos through it from onPreExecute,
     * doInBackground and onPostExecute, so it is used from both the UI thread and background
     * threads.
     */
    private SQLiteDatabase conn;
    private  BancodeDados database;
    /**
     * Holds the dialog from the latest showProgress. dismissProgress closes whichever dialog is
     * stored at the moment its runnable runs.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Created during field initialisation, which happens while the activity is built on the main
     * thread, so its posts run on the main looper; that lets showProgress and dismissProgress be
     * called from any thread.
     */
    private final Handler mHandler = new Handler();
    private ArrayAdapter<PonteClientes> adpClientes;
    ProgressBar pbbar;
    /**
     * NomeTitular stays "" until a lookup task finds the client, and the lookups' onPostExecute
     * test it for "" to decide whether to go on. ClienteId comes from the launching intent, and
     * SSIDwifi is the current Wi-Fi network name.
     */
    String NomeTitular = "",ClienteId,SSIDwifi;
    //************************************************************
    public String url;
    //*************************************************************
    public String user = "android";
    /**
     * Both defaults are replaced in onCreate by the UsuarioServidor and SenhaUsuarioServidor
     * preferences ("" when unset) before any task reads them.
     */
    public String pass = "CHANGE_ME";
    //****************Dados Conexao**********************************
    String IP,SSIDwifiConfig,BancodeDados,IPExterno,PortaFTP,Senha,Usuario,TipodeConexao;
    /**
     * Starts at 0, so a contract list with no entries returns 0.0 as Chave_Saldo.
     */
    Double Saldo = Double.valueOf(0);
    /**
     * Set by GerarTokenAvant and sent as the authorization header by the contract and invoice
     * requests.
     */
    String TokenAvant;
    /**
     * Written in doInBackground and read in onPostExecute, with null marking a failed request.
     * Resposta is shared by the contract and invoice tasks: the contract task reads it fully
     * before it starts the invoice task, which then overwrites it.
     */
    String Retorno,Resposta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atualizar__divida);

        btoAtualizar = (Button) findViewById(R.id.btoAtualizar);
        btoConectar = (Button) findViewById(R.id.btoConectar);

        connectionClass = new ConnectionSQLClass();//Inicaia a conexao com SqlServer
        //Verifica SSID Rede Wifi
        WifiManager WifiMan = (WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wifiInf = WifiMan.getConnectionInfo();
        // getSSID can return the name wrapped in double quotes, and they are stripped so it can be
        // compared with the plain SSIDwifiConfig preference below.
        SSIDwifi = "" + wifiInf.getSSID().replace("\"","");


        // If opening fails, the alert shows the message and onCreate carries on with conn left
        // null.
        try {
            //Acessa database SQLite
            database = new BancodeDados(this);
            conn = database.getWritableDatabase();
        } catch (SQLException e) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setMessage("Falha na Conexao erro: " + e.getMessage());
            dlg.setNeutralButton("OK", null);
            dlg.show();
        }
        //Pega parametro passando em outra activity atraves de Key
        Bundle extras = getIntent().getExtras();
        // Without extras ClienteId stays null.
        if (extras != null) {
            ClienteId = extras.getString("Chave_ClienteId");
        }
        //Carregar SharedPreferences Dados Conexao
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(Atualizar_Divida.this);
        //Recupera valor pre configurado e utiliza nesta string
        TipodeConexao = SP.getString("TipodeConexao","");
        IP = SP.getString("IpServidor","");
        IPExterno = SP.getString("IpExternoServidor","");
        SSIDwifiConfig = SP.getString("SSIDwifiConfig","");

        BancodeDados = SP.getString("BancoDadosServidor","");
        user = SP.getString("UsuarioServidor","");
        pass = SP.getString("SenhaUsuarioServidor","");

            //Usa o IP interno quando conectado na rede Wifi configurada
            if (SSIDwifi.equals(SSIDwifiConfig)) {
                url = "jdbc:mysql://"+IP+":3306/" + BancodeDados;
            } else {
                url = "jdbc:mysql://"+IPExterno+":3306/" + BancodeDados;
            }

            btoConectar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            //**************FERIFICA TIPO DE CONEXAO FEITA AO SERVIDOR*************************
            if (TipodeConexao.equals("SQLSERVER")) {
                // SQL Server chain: PesquisaAssociadosSqlServer, then
                // CarregarMensalidadesInscricao, then CarregarMensalidades.
                PesquisaAssociadosSqlServer ObjSQLServer = new PesquisaAssociadosSqlServer();
                ObjSQLServer.execute("");
            }
            if (TipodeConexao.equals("MYSQL")) {
                // MySQL chain: PesquisaAssociadosMySql, then CarregarTitulosMySql.
                PesquisaAssociadosMySql ObjMySql = new PesquisaAssociadosMySql();
                ObjMySql.execute("");
            }
            //Se carregado dados de terceiros Ex Avantino
            if (TipodeConexao.equals("AVANTINO")) {
                // Reads the same default preference file as SP. IP and IPExterno both receive
                // IpTerc, so in this mode the base URL does not depend on the Wi-Fi match, and
                // url, already built above, is not read.
                SharedPreferences SP2 = PreferenceManager.getDefaultSharedPreferences(Atualizar_Divida.this);
                //Recupera valor pre configurado e utiliza nesta string
                IP = SP2.getString("IpTerc","");
                IPExterno = SP2.getString("IpTerc","");
                Usuario = SP2.getString("UsuarioTer","");
                Senha = SP2.getString("SenhaTerc","");
                BancodeDados = SP2.getString("DBTerc","");

                //Autenticar Avantino
                GerarTokenAvant AuteticarAvant = new GerarTokenAvant();
                // AVANTINO chain: GerarTokenAvant, then AtualizarAssociadosAvantino, then
                // AtualizaDividaAvantino.
                AuteticarAvant.execute();
            }
            //******************************************************************************************************************************

            btoAtualizar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Exclui os titulos do cliente
                    conn.execSQL("DELETE FROM titulos WHERE Clienteid=?", new Object[]{ClienteId});

                    // The button skips the lookup step for SQL Server and MySQL, so NomeTitular is
                    // not checked here. AVANTINO starts again from login because the token step
                    // heads that chain.
                    if (TipodeConexao.equals("SQLSERVER")) {
                        CarregarMensalidadesInscricao CarregaMension = new CarregarMensalidadesInscricao();
                        CarregaMension.execute("");
                    }
                    if (TipodeConexao.equals("MYSQL")) {
                        CarregarTitulosMySql CarregaTitulos = new CarregarTitulosMySql();
                        CarregaTitulos.execute("");
                    }
                    if (TipodeConexao.equals("AVANTINO")) {
                        GerarTokenAvant AuteticarAvant = new GerarTokenAvant();
                        AuteticarAvant.execute();
                    }
                }
            });
        }

    /**
     * Posts the dialog creation to the main thread. The true argument makes the dialog
     * indeterminate, with no percentage shown.
     */
    private void showProgress(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog = ProgressDialog.show(Atualizar_Divida.this, getString(R.string.title_please_wait), msg, true);
            }
        });
    }

    /**
     * Overload that takes a string resource id and resolves it before posting.
     */
    private void showProgress(int resId) {
        showProgress(getString(resId));
    }

    /**
     * Runnables on the same Handler run in posting order, so a dismiss posted after a show closes
     * the dialog that show created.
     */
    private void dismissProgress() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
            }
        });
    }

    //Classe para Gerar Token
    private class GerarTokenAvant extends AsyncTask<Void, Void, Void> {

        /**
         * GerarTokenAvant logs in to the AVANTINO service with Usuario and Senha. On success
         * onPostExecute stores the token and starts the contract download; on any failure the
         * chain stops there.
         */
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

                // The credentials are appended as-is as the nmLogin and dsSenha query parameters
                // to IPExterno, which must therefore carry the scheme and host. A URL OkHttp
                // cannot parse throws, and the catch below treats it like a failed connection.
                Request request = new Request.Builder()
                        .url(IPExterno+"/login?nmLogin="+Usuario+"&dsSenha="+Senha)
                        .method("GET", null)
                        .build();
                Response response = client.newCall(request).execute();
                String token = response.peekBody(10*2048).string();
                String[] token1 = token.split(",");
                // peekBody copies up to 100*2048 = 204,800 bytes without consuming the body, so
                // this and the earlier peek see the same bytes. A longer reply is cut short and
                // then fails to parse as JSON in onPostExecute.
                Retorno = response.peekBody(100*2048).string();
                // Closing releases the HTTP connection; the peeked strings are already copied out.
                response.close();
                System.out.println("Retorno Credencial  >  ");
            } catch (Exception e) {
                // null is the failure marker that onPostExecute checks first.
                Retorno = null;
                System.out.println("Retorno  Erro " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            JSONObject InfTokenAvant;
            // Dismissed before parsing so the dialog closes on every outcome, including a JSON
            // error.
            dismissProgress();
            try {
                // On failure the user sees an alert and the activity stays open.
                if (Retorno == null) {MensagemToasts.MsgAlerta(Atualizar_Divida.this,"Não foi possivel se conectar ao servidor!!!"); return;}
                // Expects a JSON object with auth and token. getString turns a boolean true into
                // "true", so both the boolean and the string form pass. If auth is absent a
                // JSONException is thrown and only printed.
                InfTokenAvant = new JSONObject(Retorno);
                boolean Autenticaco = InfTokenAvant.getString("auth").equals("true");
                if (Autenticaco){
                    TokenAvant = InfTokenAvant.getString("token");
                    System.out.println("Retorno tem auteticacao");

                    AtualizarAssociadosAvantino BuscaAssociados = new AtualizarAssociadosAvantino();
                    BuscaAssociados.execute();
                }
                else
                {
                    // A rejected login is only logged, and the user gets no message.
                    System.out.println("Retorno  auteticacao nao permitida");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //Classes para atualiziar Associados Avantino
    private class AtualizarAssociadosAvantino extends AsyncTask<Void, Void, Void> {
        /**
         * AtualizarAssociadosAvantino downloads the contracts of ClienteId with TokenAvant, writes
         * the balance and a phone number into the local clientes row, and then starts the invoice
         * download.
         */
        String DataUltimoPagamento = "", DataCadastro = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("Baixando dados do associados... Aguarde...");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Connect waits 30 s, while read and write wait 300 s each, so a slow contract
                // query can block this thread up to five minutes per read before it ends in the
                // catch.
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(300, TimeUnit.SECONDS)
                        .readTimeout( 300, TimeUnit.SECONDS)
                        .build();
                Request request = new Request.Builder()
                        .url(IPExterno+"/avantino/contratos/"+ClienteId)
                        .method("GET", null)
                        .addHeader("authorization", TokenAvant)
                        .build();
                Response response = client.newCall(request).execute();
                //Pega resposta
                Resposta = response.peekBody(1000*2048).string();
                System.out.println("Retorno Credencial  >  ");

            } catch (Exception e) {
                Resposta = null;
                System.out.println("Retorno  Erro 1 " + e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissProgress();
            JSONArray AssociadoAvantino;
            JSONObject InfAssociadoAvantino;
            try {
                if (Resposta == null) {MensagemToasts.MsgAlerta(Atualizar_Divida.this,"Não foi possivel se conectar ao servidor!!!"); return;}
                // Expects a JSON array with one object per contract.
                AssociadoAvantino = new JSONArray(Resposta);//Le resposta transformando em jsonarray
                for(int ii =0; ii< AssociadoAvantino.length(); ii++){
                    InfAssociadoAvantino = AssociadoAvantino.getJSONObject(ii);
                    String telefone;
                    // The mobile number is used, keeping its original punctuation, when at least
                    // one digit remains after stripping non-digits; otherwise the residential one
                    // is used. For example, a JSON null becomes the text "null", which has no
                    // digits, so the code falls back to cdTelResidencial. An absent key throws
                    // JSONException and aborts the loop.
                    if (!InfAssociadoAvantino.getString("cdTelMovel").replaceAll("[^0-9]", "").isEmpty() && InfAssociadoAvantino.getString("cdTelMovel").replaceAll("[^0-9]", "") != null && !InfAssociadoAvantino.getString("cdTelMovel").replaceAll("[^0-9]", "").equals("null")){
                        telefone = InfAssociadoAvantino.getString("cdTelMovel");
                    }
                    else {
                        telefone = InfAssociadoAvantino.getString("cdTelResidencial");
                    }

                    System.out.println("Retorno Saldo  >  " + InfAssociadoAvantino.optDouble("vrTotalSaldo", 0));
                    // optDouble yields 0 when vrTotalSaldo is absent or not numeric. Saldo is
                    // overwritten on each pass, so the balance returned to the caller is that of
                    // the last contract.
                    Saldo = InfAssociadoAvantino.optDouble("vrTotalSaldo", 0);
                    // Every contract updates the same clientes row (ClienteID = ClienteId), so
                    // after the loop that row holds the last contract's balance, stored as text,
                    // and its phone.
                    conn.execSQL("UPDATE clientes SET Saldo=? ,telefone=? WHERE ClienteID =?", new Object[]{String.valueOf(InfAssociadoAvantino.optDouble("vrTotalSaldo", 0)), telefone, ClienteId});

                }
                // The invoice step starts only after every contract is processed; a JSON error
                // skips it and leaves the activity open.
                AtualizaDividaAvantino ObjPesquisa = new AtualizaDividaAvantino();
                ObjPesquisa.execute();
            } catch (JSONException e) {
                e.printStackTrace();
                System.out.println("Retorno  erro 2 " + e.getMessage());
            }

        }
    }

    //Classe para atualizar as mensalidades Avantino
    private class AtualizaDividaAvantino extends AsyncTask<Void, Void, Void> {
        /**
         * AtualizaDividaAvantino replaces the client's local titles with the unpaid invoices of
         * the service, then returns Saldo and closes. These fields are reused on each loop
         * iteration.
         */
        String DataVencimento = "",Ano,NomeMes;
        int PegaMes;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //Exclui os titulos do cliente
            conn.execSQL("DELETE FROM titulos WHERE Clienteid=?", new Object[]{ClienteId});
            showProgress("Baixando dados das mensalidades... Aguarde...");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .build();
                Request request = new Request.Builder()
                        .url(IPExterno+"/avantino/faturas/"+ClienteId+"/?flPago=FALSE")
                        .method("GET", null)
                        .addHeader("authorization", TokenAvant)
                        .build();
                Response response = client.newCall(request).execute();
                //Pega resposta
                Resposta = response.peekBody(1000*2048).string();
                System.out.println("Retorno Credencial mensalidades >  " );

            } catch (Exception e) {
                Resposta = null;
                System.out.println("Retorno  Erro mensalidades 1 " + e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissProgress();
            JSONArray AssociadoAvantino;
            JSONObject InfMensalidadeAvantino;
            try {
                if (Resposta == null) {MensagemToasts.MsgAlerta(Atualizar_Divida.this,"Não foi possivel se conectar ao servidor!!!"); return;}
                // Expects a JSON array with one object per invoice.
                AssociadoAvantino = new JSONArray(Resposta);//Le resposta transformando em jsonarray
                for(int ii =0; ii< AssociadoAvantino.length(); ii++){
                    InfMensalidadeAvantino = AssociadoAvantino.getJSONObject(ii);
                    DataVencimento = InfMensalidadeAvantino.getString("dtVencimento");

                    // For dtVencimento shaped AAAA-MM-DD..., characters 5 to 6 give the month, 0
                    // to 3 the year and 0 to 9 the date. Math.min keeps a shorter value from
                    // failing the end index, cutting it at its end instead.
                    PegaMes = Integer.parseInt(DataVencimento.substring(5, Math.min(DataVencimento.length(), 7)));
                    Ano = DataVencimento.substring(0, Math.min(DataVencimento.length(), 4));
                    DataVencimento = DataVencimento.substring(0, Math.min(DataVencimento.length(), 10));

                    //Identifica mês baseado no numero
                    NomeMes = "";
                    // Example: month text "04" gives PegaMes 4, so NomeMes is "Abril/" and
                    // descricaomes becomes "Abril/" followed by the year. A month outside 1 to 12
                    // leaves NomeMes "", so the description is only the year.
                    if (PegaMes == 1) {NomeMes = "Janeiro/";}
                    if (PegaMes == 2) {NomeMes = "Fevereiro/";}
                    if (PegaMes == 3) {NomeMes = "Marco/";}
                    if (PegaMes == 4) {NomeMes = "Abril/";}
                    if (PegaMes == 5) {NomeMes = "Maio/";}
                    if (PegaMes == 6) {NomeMes = "Junho/";}
                    if (PegaMes == 7) {NomeMes = "Julho/";}
                    if (PegaMes == 8) {NomeMes = "Agosto/";}
                    if (PegaMes == 9) {NomeMes = "Setembro/";}
                    if (PegaMes == 10) {NomeMes = "Outubro/";}
                    if (PegaMes == 11) {NomeMes = "Novembro/";}
                    if (PegaMes == 12) {NomeMes = "Dezembro/";}
                      //Inseri Mensalidades
                        ContentValues Titulo = new ContentValues();
                        // Rows are keyed by idBoleto and carry idContrato as clienteid, while the
                        // deletes in this activity match on ClienteId.
                        Titulo.put("TituloId",InfMensalidadeAvantino.getString("idBoleto"));
                        Titulo.put("clienteid",InfMensalidadeAvantino.getString("idContrato"));

                        Titulo.put("descricaomes",NomeMes + Ano );
                        // valor and valororiginal both take vrBoleto; situacao is fixed to EM
                        // ABERTO and valorcomissao to 0.
                        Titulo.put("valor",InfMensalidadeAvantino.getDouble("vrBoleto"));
                        Titulo.put("situacao","EM ABERTO");
                        Titulo.put("mes",PegaMes);
                        Titulo.put("ano",Ano);
                        Titulo.put("NrParcela",InfMensalidadeAvantino.getString("nrBoleto"));
                        Titulo.put("tipo","VENCIMENTO");
                        Titulo.put("valorcomissao",0);
                        Titulo.put("vencimento",DataVencimento);
                        Titulo.put("valororiginal",InfMensalidadeAvantino.getDouble("vrBoleto"));
                        Titulo.put("TipoCobranca",InfMensalidadeAvantino.getString("cdTipoCobranca"));
                        Titulo.put("Observacoes",InfMensalidadeAvantino.getString("dsObservacao"));
                        Titulo.put("DataAgendada",InfMensalidadeAvantino.getString("dtAgendado"));
                        // insertOrThrow throws android.database.SQLException when a row is
                        // rejected, for example on a duplicate key, and the JSONException handler
                        // below does not catch it.
                        conn.insertOrThrow("titulos", null, Titulo);
                        System.out.println("Retorno  Add Mensalidade " + InfMensalidadeAvantino.getString("idContrato") + " - " + DataVencimento);
                }

                // Runs only after every invoice is inserted, and hands back the last contract
                // balance under Chave_Saldo. A JSON error skips this, so rows inserted before it
                // stay and the activity remains open.
                Intent DevolverSaldo = new Intent();//Intent para devolver o saldo
                DevolverSaldo.putExtra("Chave_Saldo", Saldo);
                setResult(RESULT_OK,DevolverSaldo);//resultado
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
                System.out.println("Retorno  erro Mensalidade 2 " + e.getMessage());
            }

        }
    }

    //Classe Carregar Todos Titulos
    public class CarregarTitulosMySql extends AsyncTask<String,String,String>
    {
        /**
         * CarregarTitulosMySql copies the client's open titles from the MySQL server into titulos,
         * skipping titles already recorded locally as received. Success finishes the activity;
         * failure shows the returned text.
         */
        String mensagem = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
                //Exclui os titulos do cliente
                conn.execSQL("DELETE FROM titulos WHERE Clienteid=?", new Object[]{ClienteId});
                showProgress("Carregando Titulos... Aguarde...");
        }

        @Override
        protected void onPostExecute(String r) {
            dismissProgress();
            // On failure r holds the exception message or the connection text; success closes
            // without setResult.
            if (!isSuccess) {MensagemToasts.MsgAlerta(Atualizar_Divida.this, "" + r); return;}
            finish();
        }

        @Override
        protected String doInBackground(String... strings)
        {
            try
            {
                // Loading the class registers the MySQL driver with DriverManager. If the driver
                // is absent, ClassNotFoundException reaches the catch and its message is shown.
                Class.forName("com.mysql.jdbc.Driver");
                Connection connection = DriverManager.getConnection(url, user, pass);

                if (connection == null)
                {
                    mensagem = "Erro de conexao com o servidor";
                }
                else
                {
                    // Joins tbltitulo with tblcliente for this client's titles whose Situacao is
                    // 'Em Aberto', ordered by due date, with MySQL Month() and Year() supplying
                    // Mes and Ano.
                    String SqlMensalidades ="SELECT tb_MENINS.ClienteId IdAss, tb_MENINS.TituloId idMensalidade, tb_MENINS.NrParcela, tb_MENINS.ValorTotalTitulo, tb_MENINS.DataVencimento, Month(DataVencimento) Mes,  Year(DataVencimento) Ano, tb_MENINS.tipo,   tb_ASS.CobradorId IdCobrador, tb_ASS.Situacao AssStatus, tb_ASS.MatriculaId Matricula, tb_ASS.GrupoId  FROM tbltitulo tb_MENINS INNER JOIN tblcliente tb_ASS ON tb_MENINS.ClienteId = tb_ASS.ClienteId WHERE tb_MENINS.ClienteId=? AND tb_MENINS.Situacao='Em Aberto' ORDER BY tb_MENINS.DataVencimento";
                    PreparedStatement stmtQueryNome = connection.prepareStatement(SqlMensalidades);
                    stmtQueryNome.setString(1, ClienteId);
                    ResultSet rsqueryNome  = stmtQueryNome.executeQuery();
                    while (rsqueryNome.next())
                    {
                            //Verifica se ja existe titulo baixado para este cliente
                            Cursor CursorDivida = conn.rawQuery("SELECT TITULOID FROM TITULOSREC WHERE TITULOID=? AND SituacaoEnvio = 'CADASTRADO'", new String[]{String.valueOf(rsqueryNome.getString("idMensalidade"))});
                            if (CursorDivida.getCount() > 0) {
                                mensagem = "ASSOCIADO CONTEM TITULOS BAIXADOS!!!";
                            } else
                            {
                                String MesReferencia = "";
                                //Identifica mês baseado no numero
                                int NumeroMes = rsqueryNome.getInt("Mes");
                                if (NumeroMes == 1) {MesReferencia = "Janeiro/";}
                                if (NumeroMes == 2) {MesReferencia = "Fevereiro/";}
                                if (NumeroMes == 3) {MesReferencia = "Marco/";}
                                if (NumeroMes == 4) {MesReferencia = "Abril/";}
                                if (NumeroMes == 5) {MesReferencia = "Maio/";}
                                if (NumeroMes == 6) {MesReferencia = "Junho/";}
                                if (NumeroMes == 7) {MesReferencia = "Julho/";}
                                if (NumeroMes == 8) {MesReferencia = "Agosto/";}
                                if (NumeroMes == 9) {MesReferencia = "Setembro/";}
                                if (NumeroMes == 10) {MesReferencia = "Outubro/";}
                                if (NumeroMes == 11) {MesReferencia = "Novembro/";}
                                if (NumeroMes == 12) {MesReferencia = "Dezembro/";}

                                ContentValues Titulo = new ContentValues();
                                // NrParcela fills both NrParcela and referencia. tiporecebimento
                                // reads the column aliased tipo, since JDBC column labels match
                                // without regard to case.
                                Titulo.put("tituloid", rsqueryNome.getString("idMensalidade"));
                                Titulo.put("clienteid", rsqueryNome.getString("IdAss"));
                                Titulo.put("cobradorid", rsqueryNome.getString("IdCobrador"));
                                Titulo.put("descricaomes", MesReferencia+rsqueryNome.getString("Ano"));
                                Titulo.put("valor", rsqueryNome.getString("ValorTotalTitulo"));
                                Titulo.put("situacao", "EM ABERTO");
                                Titulo.put("mes", rsqueryNome.getString("Mes"));
                                Titulo.put("ano", rsqueryNome.getString("Ano"));
                                Titulo.put("matriculaId", rsqueryNome.getString("Matricula"));
                                Titulo.put("grupo", rsqueryNome.getString("GrupoId"));
                                Titulo.put("NrParcela", rsqueryNome.getString("NrParcela"));
                                Titulo.put("tipo", "VENCIMENTO");
                                Titulo.put("valorcomissao", 0);
                                Titulo.put("tiporecebimento", rsqueryNome.getString("Tipo"));
                                Titulo.put("vencimento", rsqueryNome.getString("DataVencimento"));
                                Titulo.put("valororiginal", rsqueryNome.getString("ValorTotalTitulo"));
                                Titulo.put("referencia", rsqueryNome.getString("NrParcela"));
                                conn.insertOrThrow("titulos", null, Titulo);
                            }
                            // This runs after every row, including skipped ones, so whenever at
                            // least one row is read the returned text is the success message. With
                            // no rows mensagem stays "" and isSuccess still becomes true.
                            mensagem = "Dados Atualizados com Successo!!!";
                    }
                    connection.close();
                    // An exception partway through leaves the rows already inserted in titulos and
                    // reports the exception message.
                    isSuccess = true;
                }
            }
            catch (Exception ex)
            {
                mensagem = ex.getMessage();
            }
            return mensagem;
        }
    }

    //Classe PesquisaAssociadosServidor MySql pelo ClienteId
    private class PesquisaAssociadosMySql extends AsyncTask<String,String,String> {
        /**
         * PesquisaAssociadosMySql looks up the client in tblcliente to confirm it exists before
         * CarregarTitulosMySql runs.
         */
        String mensagem = "";
        Boolean isSuccess = false;
        /**
         * msg is the return value and is set only in the catch blocks, so it is null after a
         * normal run. onPostExecute does not read it.
         */
        private String NomeCliente, msg;

        @Override
        protected void onPreExecute() {
            showProgress("Efetuanto Conexão... Aguarde...");
        }

        @Override
        protected void onPostExecute(String r) {
            dismissProgress();
            // The decision rests on NomeTitular alone, not on isSuccess: any matching row sets the
            // name and the titles load.
            if (NomeTitular.equals(""))
            {
                MensagemToasts.MsgAlerta(Atualizar_Divida.this,"Não foi possivel se conectar ao servidor!!!");
            }
            else
            {
                CarregarTitulosMySql CarregaTitulos = new CarregarTitulosMySql();
                CarregaTitulos.execute("");
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                Class.forName("com.mysql.jdbc.Driver");
                // This local JDBC connection hides the SQLite field of the same name inside this
                // method, so closing it does not touch the local database.
                Connection conn = DriverManager.getConnection(url, user, pass);

                String query = "SELECT * FROM tblcliente WHERE ClienteId=?";

                PreparedStatement stmtQueryNome1 = conn.prepareStatement(query);
                stmtQueryNome1.setString(1, ClienteId);
                ResultSet rsqueryNome  = stmtQueryNome1.executeQuery();
                // When no row matches, reading Cliente throws into the catch and NomeTitular stays
                // "", which makes onPostExecute show the connection alert.
                rsqueryNome.first();
                NomeTitular = rsqueryNome.getString("Cliente");
                // next() is true only when a second matching row follows, so isSuccess becomes
                // true only for two or more matches.
                if (rsqueryNome.next())
                {
                    isSuccess = true;
                } else {mensagem = "Credenciais Invalidas";isSuccess = false;}
                conn.close();
            }
            catch (ClassNotFoundException e) {e.printStackTrace();msg = e.getMessage();}
            catch (java.sql.SQLException e){msg = e.getMessage();e.printStackTrace();}
            catch (Exception e) {e.printStackTrace();StringWriter sw = new StringWriter(); PrintWriter pw = new PrintWriter(sw); e.printStackTrace(pw); msg = e.getMessage();}
            return msg;
        }
    }

    //Classe Carregar Todas Mensalidades
    public class CarregarMensalidades extends AsyncTask<String,String,String>
    {
        /**
         * CarregarMensalidades is the last SQL Server stage. It adds the unpaid monthly fees
         * without deleting first, so the enrollment rows inserted by CarregarMensalidadesInscricao
         * stay alongside them.
         */
        String mensagem = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {

            showProgress("Carregando Mensalidades... Aguarde...");
        }

        @Override
        protected void onPostExecute(String r) {
            dismissProgress();
            // Failure shows the returned text; success closes without setResult.
            if (!isSuccess) {MensagemToasts.MsgAlerta(Atualizar_Divida.this, "" + r); return;}
            finish();
        }

        @Override
        protected String doInBackground(String... strings)
        {
            try
            {
                // A null from CONN is reported as a connection error instead of throwing.
                Connection con = connectionClass.CONN(Atualizar_Divida.this);

                if (con == null)
                {
                    mensagem = "Erro de conexao com o servidor";
                }
                else
                {
                    // T-SQL with bracketed names. It picks fees of this associate where Status=1
                    // and Pagamento is NULL, ordered by due date, with Month and Year supplying
                    // Mes and Ano.
                    String SqlMensalidades = "SELECT tb_MEN.Inscricao IdAss, tb_MEN.ID idMensalidade, tb_MEN.Referencia, tb_MEN.Valor, tb_MEN.Vencimento, Month([tb_MEN].[Vencimento]) Mes,  Year([tb_MEN].[Vencimento]) Ano,  tb_ASS.Cobrador IdCobrador, tb_ASS.Status AssStatus, tb_ASS.SubGrupo AssSubGrupo, tb_ASS.Filial FilialMensalidade FROM Mensalidade tb_MEN INNER JOIN associados tb_ASS ON tb_MEN.Inscricao = tb_ASS.Inscricao WHERE tb_ASS.Inscricao=? AND tb_ASS.Status=1 AND tb_MEN.Pagamento Is NULL ORDER BY tb_MEN.Vencimento";
                    PreparedStatement stmt = con.prepareStatement(SqlMensalidades);
                    stmt.setString(1, ClienteId);
                    ResultSet rs = stmt.executeQuery();//atribuimos o resultado a nossa variável rs
                    //LERMOS AS INFORMAÇÕES RETORNADAS
                    while (rs.next())//Enquanto tiver 1 dados atualiza
                    {
                        //Identifica mês baseado no numero
                        String MesReferencia = "";
                        int NumeroMes = rs.getInt("Mes");
                        if (NumeroMes == 1) {MesReferencia = "Janeiro/";}
                        if (NumeroMes == 2) {MesReferencia = "Fevereiro/";}
                        // This task writes March with a cedilla, while the other month maps in
                        // this activity write "Marco/", so descricaomes differs by source.
                        if (NumeroMes == 3) {MesReferencia = "Março/";}
                        if (NumeroMes == 4) {MesReferencia = "Abril/";}
                        if (NumeroMes == 5) {MesReferencia = "Maio/";}
                        if (NumeroMes == 6) {MesReferencia = "Junho/";}
                        if (NumeroMes == 7) {MesReferencia = "Julho/";}
                        if (NumeroMes == 8) {MesReferencia = "Agosto/";}
                        if (NumeroMes == 9) {MesReferencia = "Setembro/";}
                        if (NumeroMes == 10) {MesReferencia = "Outubro/";}
                        if (NumeroMes == 11) {MesReferencia = "Novembro/";}
                        if (NumeroMes == 12) {MesReferencia = "Dezembro/";}

                        //idMensalidade,IdAss,Referencia,Valor,Vencimento,Mes
                        ContentValues Titulo = new ContentValues();
                        // matriculaId takes the Inscricao value (IdAss), tiporecebimento is fixed
                        // to MENSALIDADE, and referencia and Filial come from the fee's Referencia
                        // and the associate's Filial.
                        Titulo.put("tituloid", rs.getString("idMensalidade"));
                        Titulo.put("clienteid", rs.getString("IdAss"));
                        Titulo.put("cobradorid", rs.getString("IdCobrador"));
                        Titulo.put("descricaomes", MesReferencia + rs.getString("Ano"));
                        Titulo.put("valor", rs.getString("Valor"));
                        Titulo.put("situacao", "EM ABERTO");
                        Titulo.put("mes", rs.getString("Mes"));
                        Titulo.put("ano", rs.getString("Ano"));
                        Titulo.put("matriculaId", rs.getString("IdAss"));

                        Titulo.put("grupo", rs.getString("AssSubGrupo"));

                        Titulo.put("tipo", "VENCIMENTO");
                        Titulo.put("valorcomissao", 0);
                        Titulo.put("tiporecebimento", "MENSALIDADE");
                        Titulo.put("vencimento", rs.getString("Vencimento"));
                        Titulo.put("valororiginal", rs.getString("Valor"));
                        Titulo.put("referencia", rs.getString("Referencia"));
                        Titulo.put("Filial", rs.getString("FilialMensalidade"));
                        conn.insertOrThrow("titulos", null, Titulo);
                    }
                    mensagem = "Dados Atualizados com Successo!!!";
                    isSuccess = true;
                }
            }
            catch (Exception ex)
            {
                // Any exception is replaced by this fixed text, so the cause is not shown. Rows
                // inserted before the failure remain in titulos.
                mensagem = "Error retrieving data from table";
            }
            return mensagem;
        }
    }

    /**
     * First SQL Server loading stage: it clears the client's titles, copies unpaid enrollment
     * installments from table Inscricao, and on success starts CarregarMensalidades. On failure it
     * shows the text and the chain stops.
     */
    public class CarregarMensalidadesInscricao extends AsyncTask<String,String,String>
    {
        String mensagem = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {

            //Exclui os titulos do cliente
            conn.execSQL("DELETE FROM titulos WHERE Clienteid=?", new Object[]{ClienteId});
            showProgress("Atualizando Divida... Aguarde...");
        }

        @Override
        protected void onPostExecute(String r) {
            dismissProgress();
            if (!isSuccess) {MensagemToasts.MsgAlerta(Atualizar_Divida.this, "" + r); return;}
            // Started from onPostExecute, after this task has finished, so the two stages never
            // insert at the same time.
            CarregarMensalidades ObjBaixaMensalidades = new CarregarMensalidades();
            ObjBaixaMensalidades.execute("");
        }

        @Override
        protected String doInBackground(String... strings)
        {
            try
            {
                Connection con = connectionClass.CONN(Atualizar_Divida.this);

                if (con == null)
                {
                    mensagem = "Erro de conexao com o servidor";
                }
                else
                {
                    // Same shape as the fee query but reads table Inscricao, with Parcela in place
                    // of Referencia, for active associates with Pagamento NULL.
                    String SqlMensalidades = "SELECT tb_MENINS.Inscricao IdAss, tb_MENINS.ID idMensalidade, tb_MENINS.Parcela, tb_MENINS.Valor, tb_MENINS.Vencimento, Month([tb_MENINS].[Vencimento]) Mes,  Year([tb_MENINS].[Vencimento]) Ano, tb_ASS.Filial FilialMensalidade, tb_ASS.Cobrador IdCobrador, tb_ASS.Status AssStatus,tb_ASS.SubGrupo AssSubGrupo FROM Inscricao tb_MENINS INNER JOIN associados tb_ASS ON tb_MENINS.Inscricao = tb_ASS.Inscricao WHERE tb_ASS.Inscricao=? AND tb_ASS.Status=1 AND tb_MENINS.Pagamento Is NULL ORDER BY tb_MENINS.Vencimento";
                    PreparedStatement stmt = con.prepareStatement(SqlMensalidades);
                    stmt.setString(1, ClienteId);
                    ResultSet rs = stmt.executeQuery();//atribuimos o resultado a nossa variável rs
                    //LERMOS AS INFORMAÇÕES RETORNADAS
                    while (rs.next())//Enquanto tiver 1 dados atualiza
                    {
                        //Identifica mês baseado no numero
                        String MesReferencia = "";
                        int NumeroMes = rs.getInt("Mes");
                        if (NumeroMes == 1) {MesReferencia = "Janeiro/";}
                        if (NumeroMes == 2) {MesReferencia = "Fevereiro/";}
                        if (NumeroMes == 3) {MesReferencia = "Marco/";}
                        if (NumeroMes == 4) {MesReferencia = "Abril/";}
                        if (NumeroMes == 5) {MesReferencia = "Maio/";}
                        if (NumeroMes == 6) {MesReferencia = "Junho/";}
                        if (NumeroMes == 7) {MesReferencia = "Julho/";}
                        if (NumeroMes == 8) {MesReferencia = "Agosto/";}
                        if (NumeroMes == 9) {MesReferencia = "Setembro/";}
                        if (NumeroMes == 10) {MesReferencia = "Outubro/";}
                        if (NumeroMes == 11) {MesReferencia = "Novembro/";}
                        if (NumeroMes == 12) {MesReferencia = "Dezembro/";}

                        //idMensalidade,IdAss,Parcela,Valor,Vencimento,Mes
                        ContentValues Titulo = new ContentValues();
                        Titulo.put("tituloid", rs.getString("idMensalidade"));
                        Titulo.put("clienteid", rs.getString("IdAss"));
                        Titulo.put("cobradorid", rs.getString("IdCobrador"));
                        Titulo.put("descricaomes", MesReferencia + rs.getString("Ano"));
                        Titulo.put("valor", rs.getString("Valor"));
                        Titulo.put("situacao", "EM ABERTO");
                        Titulo.put("mes", rs.getString("Mes"));
                        Titulo.put("ano", rs.getString("Ano"));
                        Titulo.put("matriculaId", rs.getString("IdAss"));

                        Titulo.put("grupo", rs.getString("AssSubGrupo"));

                        Titulo.put("tipo", "VENCIMENTO");
                        Titulo.put("valorcomissao", 0);
                        // INSCRICAO marks these rows apart from the MENSALIDADE rows that the next
                        // stage adds.
                        Titulo.put("tiporecebimento", "INSCRICAO");
                        Titulo.put("vencimento", rs.getString("Vencimento"));
                        Titulo.put("valororiginal", rs.getString("Valor"));
                        Titulo.put("referencia", rs.getString("Parcela"));
                        Titulo.put("Filial", rs.getString("FilialMensalidade"));
                        conn.insertOrThrow("titulos", null, Titulo);
                    }
                    mensagem = "Dados carregados com Successo!!!";
                    isSuccess = true;
                }
            }
            catch (Exception ex)
            {
                // Any exception becomes this fixed text, and rows inserted before it remain.
                mensagem = "Error retrieving data from table";
            }
            return mensagem;
        }
    }

    /**
     * Finds the active associate (Status=1) whose Inscricao equals ClienteId and stores the
     * trimmed name in NomeTitular, which decides whether the loading chain starts.
     */
    public class PesquisaAssociadosSqlServer extends AsyncTask<String,String,String> {
        String mensagem = "";
        @Override
        protected void onPreExecute() {
            showProgress("Conectando no Servidor... Aguarde...");
        }

        @Override
        protected void onPostExecute(String r)
        {
            dismissProgress();
            // When no active associate is found or an error occurs, the dialog closes and nothing
            // else happens; r, which holds the reason, is not shown.
            if (!NomeTitular.equals("")){
                CarregarMensalidadesInscricao ObjCarregaMensalidades = new CarregarMensalidadesInscricao();
                ObjCarregaMensalidades.execute("");
            }
        }

        @Override
        protected String doInBackground(String... strings)
        {
            try {
                // Local JDBC connection that hides the SQLite field of the same name inside this
                // method.
                Connection conn = connectionClass.CONN(Atualizar_Divida.this);

                if (conn == null) {mensagem = "Erro de conexao com o servidor";}
                else {
                    String query = "SELECT * FROM Associados WHERE Inscricao=? AND Status=1";
                    PreparedStatement stmt = conn.prepareStatement(query);
                    stmt.setString(1, ClienteId);
                    ResultSet rs = stmt.executeQuery();

                    if(rs.next()){
                        // A null Nome makes trim throw NullPointerException, which the catch turns
                        // into mensagem while NomeTitular stays "".
                        NomeTitular = rs.getString("Nome").trim();

                    }else{mensagem = "Associado nao localizado...";}
                }
            }
            catch (Exception ex)
            {
                mensagem = ex.getMessage();
            }
            return mensagem;
        }
    }
  }
