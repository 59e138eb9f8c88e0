/*
 * Runs the collector's data exchange with the MySQL server. A login comes first, followed either
 * by a load of the collector's portfolio into the local SQLite tables or by an upload of the
 * receipts and visits recorded on the device. The extra Chave_TipoConexao fixes the mode in
 * onCreate. The login button runs Login, and the communication button runs CarregarDados or
 * Enviar. Each server step is an AsyncTask that opens and closes its own connection and starts the
 * next step from onPostExecute: clients, dependents, then bills ending in CargaConcluida, or
 * receipts then visits. The steps share CobradorId, DadosCobrador, ClientesJaCarregados and Erros
 * as fields.
 */
package com.bravidex.cobranca;

import android.app.Activity;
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
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.Utilitarios.DBConection;
import com.bravidex.cobranca.Utilitarios.MensagemToasts;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;

/**
 * Data exchange with the company's MySQL server (TipodeConexao MYSQL), the counterpart of
 * ConexaoDeDadosAvant. Extra Chave_TipoConexao: CARREGARDADOS logs the collector in (tblcobrador)
 * and loads his clients, dependents and open bills; ENVIODADOS sends the receipts not yet sent
 * (the server's bill leaves 'Em Aberto' with what was paid) and the visits, marking them ENVIADO.
 * ConexaoDadosSqlLogin takes this screen, login and marking and does its own steps (Login, Carregar,
 * Enviar) against SQL Server; BuscarAssociadoNuvem loads one client with the rows built here.
 */
public class ConexaoDeDadosMySql extends Activity {

    DBConection dbConection;
    Button btoLogin;
    Button btoComunicacao;
    TextView tvSSIDWifi;
    CheckBox cbCarregarmais;
    EditText edtCobrador, edtSenha, edtMesCarga, edtAnoCarga;

    String TipodeConexao;
    String CobradorId;
    String SSIDwifi;
    /**
     * Outcome of the last receipt send. It is set to "NAO" at the start, MarcarEnvio sets "SIM" on
     * any refused receipt, and "CONEXAO" marks a send that could not connect.
     */
    String Erros = "NAO";
    /**
     * Holds the ids of clients already on the device, collected only for a "carregar mais" load.
     * Each load step skips server rows whose client id is in it. On a full load the set is empty
     * and nothing is skipped.
     */
    HashSet<String> ClientesJaCarregados = new HashSet<String>();
    /**
     * Server data of the logged-in collector. The MySQL login fills it, and Entrar merges it over
     * the defaults.
     */
    ContentValues DadosCobrador = new ContentValues();

    /**
     * Current month and year, used as the default load period.
     */
    int mm, yy;

    /**
     * A subclass replaces this in an instance initializer, which runs before onCreate reads it.
     */
    int Layout = R.layout.activity_conexao_de_dados_my_sql;

    private BancodeDados database;
    SQLiteDatabase conn;

    /**
     * Created with the activity on the main thread. The Runnables posted by showProgress and
     * dismissProgress therefore run on the UI thread in the order posted, whichever thread posts
     * them.
     */
    private final Handler mHandler = new Handler();
    private ProgressDialog mProgressDialog;

    /**
     * Indexed by month minus one. Each name ends with a slash so the year can be appended
     * directly.
     */
    static final String[] MESES = {"Janeiro/", "Fevereiro/", "Marco/", "Abril/", "Maio/", "Junho/", "Julho/", "Agosto/", "Setembro/", "Outubro/", "Novembro/", "Dezembro/"};

    // The server's clients, dependents and bills as AberturaCobranca's load reads them; each caller adds its WHERE.
    static final String SQL_CLIENTES = "SELECT *, DATE_FORMAT(DataUltimoRecebimento, '%d / %m / %Y') As Ultimo_pgto, tblplano.ValorPlano, Month(TitulosGeradosAte) MesGerado,  Year(TitulosGeradosAte) AnoGerado, DATEDIFF(CURDATE(), tblcliente.DataContrato) AS DiasCadastro," +
            " (tblplano.ValorPlano + IFNULL(vw_soma_adicionaisporassociado.SomaDeValorAdicional, 0) ) AS ValorTotalFinal, " +
            " tblplano.Plano NomePlano" +
            " FROM tblcliente INNER JOIN tblplano ON tblplano.PlanoId = tblcliente.planoId" +
            " LEFT JOIN vw_soma_adicionaisporassociado ON tblcliente.ClienteId = vw_soma_adicionaisporassociado.ClienteId";
    /**
     * Dependents joined with their member, so callers can filter through the alias tb_ASS on the
     * member's collector, situation or id.
     */
    static final String SQL_DEPENDENTES = "SELECT tb_DEP.ClienteId IdAss, tb_DEP.Dependente NomeDependente, tb_DEP.GrauParentesco, tb_DEP.Classificacao, tb_DEP.DataNascimento, tb_DEP.DataObito, tb_DEP.Situacao SitDep,  tb_ASS.CobradorId IdCobrador, tb_ASS.Situacao SitCliente " +
            " FROM tbldependente tb_DEP INNER JOIN tblcliente tb_ASS ON tb_DEP.ClienteId = tb_ASS.ClienteId";
    /**
     * Bills joined with their member. The month and year of DataVencimento arrive as Mes and Ano
     * for the description Titulo builds.
     */
    static final String SQL_TITULOS = "SELECT tb_MENINS.ClienteId IdAss, tb_MENINS.TituloId idMensalidade, tb_MENINS.NrParcela, tb_MENINS.ValorTotalTitulo, tb_MENINS.DataVencimento, Month(DataVencimento) Mes,  Year(DataVencimento) Ano, " +
            "tb_MENINS.Tipo,  tb_ASS.CobradorId IdCobrador, tb_ASS.Situacao AssStatus, tb_ASS.MatriculaId Matricula, tb_ASS.GrupoId " +
            " FROM tbltitulo tb_MENINS INNER JOIN tblcliente tb_ASS ON tb_MENINS.ClienteId = tb_ASS.ClienteId";

    /** A row of SQL_CLIENTES as a clientes row (idade, ContratoAtendido and defaults are the caller's). */
    static ContentValues Cliente(ResultSet rs) throws java.sql.SQLException {
        ContentValues dadosAss = new ContentValues();
        // The server id is stored both as clienteid and as inscricao.
        dadosAss.put("clienteid", rs.getString("Clienteid"));
        dadosAss.put("inscricao", rs.getString("Clienteid"));
        dadosAss.put("cliente", rs.getString("Cliente").trim());
        dadosAss.put("grupo", rs.getString("GrupoId"));
        dadosAss.put("matricula", rs.getString("MatriculaId"));
        dadosAss.put("endereco", rs.getString("EnderecoCompleto"));
        dadosAss.put("endcob", rs.getString("EnderecoCobranca"));
        dadosAss.put("bairro", rs.getString("Bairro"));
        dadosAss.put("cidade", rs.getString("Cidade"));
        dadosAss.put("nomeplano", rs.getString("NomePlano"));
        dadosAss.put("cobradorid", rs.getString("CobradorId"));
        dadosAss.put("datacad", rs.getString("DataContrato"));
        dadosAss.put("situacao", rs.getString("Situacao"));
        // receberdia and DiaVencimento both start as the server's payment day. A load later
        // overwrites receberdia for rescheduled clients.
        dadosAss.put("receberdia", rs.getString("DiaPagamento"));
        dadosAss.put("DiaVencimento", rs.getString("DiaPagamento"));
        dadosAss.put("telefone", rs.getString("Telefone"));
        dadosAss.put("vendedor", rs.getString("Vendedor"));
        // Null coordinates and a null collection period are stored as null here; the callers
        // replace them with 0.0 and LIVRE.
        dadosAss.put("latitude", rs.getString("Latitude"));
        dadosAss.put("longitude", rs.getString("Longitude"));
        dadosAss.put("situacaocob", "COBRANCA");
        dadosAss.put("confirmarfone", "NAO");
        dadosAss.put("remarcado", "NAO");
        dadosAss.put("novo", "NAO");
        dadosAss.put("periodocobranca", rs.getString("PeriodoRecebimento"));
        dadosAss.put("ultimopgto", rs.getString("Ultimo_pgto"));
        // ValorTotalFinal is the plan price plus the member's additional values, with zero added
        // when the view has no row for the member.
        dadosAss.put("ValorPlano", rs.getDouble("ValorTotalFinal"));
        dadosAss.put("MesGerado", rs.getInt("MesGerado"));
        dadosAss.put("AnoGerado", rs.getInt("AnoGerado"));
        dadosAss.put("Alertas", rs.getString("Alertas"));
        return dadosAss;
    }

    /** A row of SQL_DEPENDENTES as a dependentes row; only "F" marks a deceased dependent. */
    static ContentValues Dependente(ResultSet rs) throws java.sql.SQLException {
        ContentValues dadosDep = new ContentValues();
        dadosDep.put("clienteid", rs.getString("IdAss"));
        // The local dependent id is the server's Classificacao value.
        dadosDep.put("dependenteid", rs.getString("Classificacao"));
        dadosDep.put("dependente", rs.getString("NomeDependente"));
        dadosDep.put("grau", rs.getString("GrauParentesco"));
        dadosDep.put("Situacao", "F".equals(rs.getString("SitDep")) ? "OBITO" : "NORMAL");
        dadosDep.put("nascimento", rs.getString("DataNascimento"));
        return dadosDep;
    }

    /** A row of SQL_TITULOS as an open titulos row. */
    static ContentValues Titulo(ResultSet rsT) throws java.sql.SQLException {
        int Mes = rsT.getInt("Mes");
        ContentValues dados = new ContentValues();
        dados.put("tituloid", rsT.getString("idMensalidade"));
        dados.put("clienteid", rsT.getString("IdAss"));
        dados.put("cobradorid", rsT.getString("IdCobrador"));
        // Mes 12 picks "Dezembro/" followed by the year. A null month, read by getInt as 0, leaves
        // only the year.
        dados.put("descricaomes", (Mes >= 1 && Mes <= 12 ? MESES[Mes - 1] : "") + rsT.getString("Ano"));
        // The same amount goes to valor and valororiginal, and NrParcela also serves as
        // referencia.
        dados.put("valor", rsT.getString("ValorTotalTitulo"));
        dados.put("situacao", "EM ABERTO");
        dados.put("mes", rsT.getString("Mes"));
        dados.put("ano", rsT.getString("Ano"));
        dados.put("matriculaId", rsT.getString("Matricula"));
        dados.put("grupo", rsT.getString("GrupoId"));
        dados.put("tipo", "VENCIMENTO");
        dados.put("valorcomissao", 0);
        dados.put("tiporecebimento", rsT.getString("Tipo"));
        dados.put("NrParcela", rsT.getString("NrParcela"));
        dados.put("vencimento", rsT.getString("DataVencimento"));
        dados.put("valororiginal", rsT.getString("ValorTotalTitulo"));
        dados.put("referencia", rsT.getString("NrParcela"));
        return dados;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layout);
        dbConection = new DBConection();

        tvSSIDWifi = (TextView) findViewById(R.id.tvSSIDWifi);
        cbCarregarmais = (CheckBox) findViewById(R.id.cbCarregarMais);
        edtCobrador = (EditText) findViewById(R.id.edtCobrador);
        edtMesCarga = (EditText) findViewById(R.id.edtMesCarga);
        edtAnoCarga = (EditText) findViewById(R.id.edtAnoCarga);
        edtSenha = (EditText) findViewById(R.id.edtSenha);
        btoLogin = (Button) findViewById(R.id.btoLogin);
        btoComunicacao = (Button) findViewById(R.id.btoComunicacao);

        // Pegar SSID wifi
        final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        // Android returns the SSID wrapped in double quotes; they are removed before display and
        // before any comparison.
        SSIDwifi = "" + connectionInfo.getSSID().replace("\"", "");
        tvSSIDWifi.setText(SSIDwifi);

        Calendar calendar1 = Calendar.getInstance();
        mm = calendar1.get(Calendar.MONTH) + 1;
        yy = calendar1.get(Calendar.YEAR);
        // The load period defaults to the current month and year and can be edited before login.
        edtMesCarga.setText("" + mm);
        edtAnoCarga.setText("" + yy);

        try {
            database = new BancodeDados(this);
            conn = database.getWritableDatabase();
        } catch (SQLException ex) {
            android.app.AlertDialog.Builder dlg = new android.app.AlertDialog.Builder(this);
            dlg.setMessage("Falha na Conexao erro: " + ex.getMessage());
            dlg.setNeutralButton("OK", null);
            // If the database cannot be opened, the dialog reports it and onCreate goes on setting
            // up the screen.
            dlg.show();
        }

        Bundle bundle = getIntent().getExtras();
        // Without the extra, or with a null value in it, the screen runs in load mode.
        TipodeConexao = "CARREGARDADOS";
        if (bundle != null && bundle.getString("Chave_TipoConexao") != null) {
            TipodeConexao = bundle.getString("Chave_TipoConexao");
        }

        // Send mode needs no period, so its fields are hidden and the login check below skips
        // them.
        if (TipodeConexao.equals("ENVIODADOS")) {
            btoComunicacao.setText("Enviar Acerto...");
            edtMesCarga.setVisibility(View.INVISIBLE);
            edtAnoCarga.setVisibility(View.INVISIBLE);
        }

        btoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtCobrador.getWindowToken(), 0);

                // Login runs only when code and password are not blank and, in load mode, month
                // and year are filled. A failed check only shows a toast.
                if (edtCobrador.getText().toString().trim().equals("") || edtSenha.getText().toString().trim().equals("")) {
                    Toast.makeText(ConexaoDeDadosMySql.this, "Por Favor entre com Codigo Cobrador e Senha", Toast.LENGTH_SHORT).show();
                } else if (TipodeConexao.equals("CARREGARDADOS") && (edtMesCarga.getText().toString().equals("") || edtAnoCarga.getText().toString().equals(""))) {
                    Toast.makeText(ConexaoDeDadosMySql.this, "ATENÇÃO, você deve informar o Mês e o Ano para a Carga de dados!!!", Toast.LENGTH_SHORT).show();
                } else {
                    Login();
                }
            }
        });

        btoComunicacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For any mode other than CARREGARDADOS and ENVIODADOS this button does nothing.
                if (TipodeConexao.equals("CARREGARDADOS")) {
                    CarregarDados();
                }
                if (TipodeConexao.equals("ENVIODADOS")) {
                    Enviar();
                }
            }
        });
    }

    /**
     * Login, Carregar and Enviar are the steps ConexaoDadosSqlLogin overrides to reach SQL Server.
     * The buttons, Entrar, CarregarDados and the marking of receipts stay shared.
     */
    void Login() {new LoginCobradorMySql().execute("");}

    void Carregar() {new CarregarAssociadosMySql().execute("");}

    void Enviar() {new Envio_TitulosRecebidos().execute("");}

    /**
     * The dialog is created on the UI thread through mHandler. A dismissProgress posted after this
     * runs after it, so mProgressDialog is set before it is dismissed.
     */
    void showProgress(final String message) {
        mHandler.post(new Runnable() {
            public void run() {
                mProgressDialog = ProgressDialog.show(ConexaoDeDadosMySql.this, getString(R.string.title_please_wait), message, true);
            }
        });
    }

    void dismissProgress() {
        mHandler.post(new Runnable() {
            public void run() {
                mProgressDialog.dismiss();
            }
        });
    }

    public void CarregarDados() {
        // A load is refused while any receipt is still CADASTRADO, because a full load deletes
        // titulosrec. The check runs in "carregar mais" mode as well.
        Cursor cursortit = conn.rawQuery("SELECT count(id) AS quantidade FROM titulosrec WHERE situacaoenvio='CADASTRADO'", null);
        int quantidadeTitulos = 0;
        if (cursortit.moveToFirst()) {quantidadeTitulos = cursortit.getInt(0);}
        cursortit.close();
        if (quantidadeTitulos > 0) {
            Toast.makeText(ConexaoDeDadosMySql.this, "ATENÇÃO, você tem acertos não enviados, realialize o envio primeiro...", Toast.LENGTH_SHORT).show();
            return;
        }
        // The set is cleared each time, so a full load that follows a "carregar mais" load skips
        // nothing.
        ClientesJaCarregados.clear();
        if (cbCarregarmais.isChecked()) {
            // Carregar mais: keeps what is loaded and brings only the clients not yet here
            Cursor c = conn.rawQuery("SELECT clienteid FROM clientes", null);
            while (c.moveToNext()) {ClientesJaCarregados.add(c.getString(0));}
            c.close();
        } else {
            // A full load empties these six tables before fetching, so the device then holds only
            // what this load brings.
            conn.execSQL("DELETE FROM clientes");
            conn.execSQL("DELETE FROM dependentes");
            conn.execSQL("DELETE FROM titulos");
            conn.execSQL("DELETE FROM titulosrec");
            conn.execSQL("DELETE FROM caixacobranca");
            conn.execSQL("DELETE FROM telefonesporcliente");
        }
        Carregar();
    }

    /** The collector is in: his row in cobrador (tblcobrador's when the login read it), the welcome, and the load or send button in place of the login. */
    void Entrar(String BoasVindas) {
        // Only one collector row is kept: the old one is deleted before the insert.
        conn.execSQL("DELETE FROM cobrador");
        ContentValues values1 = new ContentValues();
        values1.put("cobradorid", CobradorId);
        values1.put("cobrador", "Cobrador " + CobradorId);
        values1.put("telefone", "");
        values1.put("PeriodoAcerto", "MENSAL");
        values1.put("percentnaovisitados", 0);
        values1.put("FilialId", "1");
        values1.put("valoracerto", 0);
        values1.put("tipoacerto", "SALARIO");
        values1.put("latitude", "0.0");
        values1.put("longitude", "0.0");
        // putAll runs after the defaults, so every key the MySQL login read replaces its default.
        // With an empty DadosCobrador, as after the SQL Server login, the defaults stay.
        values1.putAll(DadosCobrador);
        conn.insertOrThrow("cobrador", null, values1);

        Toast.makeText(this, "Bem Vindo:  " + BoasVindas, Toast.LENGTH_LONG).show();
        // The login controls are hidden and the communication button is shown. The "carregar mais"
        // box appears only in load mode.
        edtCobrador.setVisibility(View.INVISIBLE);
        edtSenha.setVisibility(View.INVISIBLE);
        edtAnoCarga.setVisibility(View.INVISIBLE);
        edtMesCarga.setVisibility(View.INVISIBLE);
        btoLogin.setVisibility(View.INVISIBLE);
        btoComunicacao.setVisibility(View.VISIBLE);
        if (TipodeConexao.equals("CARREGARDADOS")) {cbCarregarmais.setVisibility(View.VISIBLE);}
    }

    /** The last step of a load went through: the month loaded is kept and the screen closes. */
    void CargaConcluida() {
        SharedPreferences.Editor editorMes = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // The month is parsed from the field that the login check required to be filled in load
        // mode.
        editorMes.putInt("CargaDadosParaOMes", Integer.parseInt(edtMesCarga.getText().toString()));
        // commit writes the preference synchronously, before finish closes the screen.
        editorMes.commit();
        finish();
    }

    /** A receipt the server took is marked ENVIADO; one it did not take keeps the reason in Retorno. */
    void MarcarEnvio(int id, boolean Baixado, String dataenvio, String Falha) {
        if (Baixado) {
            // The Retorno text records the payment date that was sent to the server.
            conn.execSQL("UPDATE titulosrec SET situacaoenvio='ENVIADO', Retorno=? WHERE id=?", new Object[]{"Baixado no servidor em " + dataenvio, id});
        } else {
            conn.execSQL("UPDATE titulosrec SET Retorno=? WHERE id=?", new Object[]{Falha, id});
            // Erros stays "SIM" for the rest of the send, so one refused receipt is enough to open
            // the log.
            Erros = "SIM";
        }
    }

    /** After sending: a receipt the server did not take is shown in the log screen. */
    void AvisarErrosEnvio() {
        // Only "SIM" opens the log; "NAO" and "CONEXAO" do nothing here.
        if (Erros.equals("SIM")) {
            MensagemToasts.MsgAlerta(this, " ATENÇÃO, erro encontrado no envio de pagamento. Verifique!!! ");
            Intent intent = new Intent(getApplicationContext(), ConexaoDeDadosLog.class);
            startActivity(intent);
        }
    }

    private class LoginCobradorMySql extends AsyncTask<String, String, String> {
        String mensagem = "";
        String Situacao;

        @Override
        protected void onPreExecute() {showProgress("Efetuanto Login... Aguarde...");}

        @Override
        protected String doInBackground(String... params) {
            try {
                Connection con = dbConection.CON(ConexaoDeDadosMySql.this);
                if (con == null) {return "Erro de conexao com o servidor";}
                // The code is trimmed and the password is bound exactly as typed; both are passed
                // as parameters.
                PreparedStatement ps = con.prepareStatement("SELECT * FROM tblcobrador WHERE CobradorId=? AND Senha=?");
                ps.setString(1, edtCobrador.getText().toString().trim());
                ps.setString(2, edtSenha.getText().toString());
                ResultSet rs = ps.executeQuery();
                // With no matching row nothing is set, and onPostExecute sees a null CobradorId on
                // a fresh screen and reports invalid credentials.
                if (rs.next()) {
                    CobradorId = rs.getString("CobradorId");
                    Situacao = rs.getString("Situacao");
                    DadosCobrador.put("cobrador", rs.getString("Cobrador"));
                    DadosCobrador.put("telefone", rs.getString("Telefone"));
                    DadosCobrador.put("tipoacerto", rs.getString("TipoAcerto"));
                    DadosCobrador.put("valoracerto", rs.getDouble("ValorAcerto"));
                    DadosCobrador.put("PeriodoAcerto", rs.getString("PeriodoAcerto"));
                    DadosCobrador.put("percentnaovisitados", rs.getInt("PercentNaoVisitados"));
                    DadosCobrador.put("FilialId", rs.getString("FilialId"));
                    DadosCobrador.put("latitude", rs.getString("Latitude"));
                    DadosCobrador.put("longitude", rs.getString("Longitude"));
                }
                con.close();
            } catch (Exception e) {mensagem = "Login: " + e.getMessage();}
            return mensagem;
        }

        @Override
        protected void onPostExecute(String r) {
            dismissProgress();
            // The checks run in order: error text, no collector found, collector INATIVO (its code
            // is cleared again), and otherwise Entrar with the collector's name from the server.
            if (!r.equals("")) {
                MensagemToasts.MsgAlerta(ConexaoDeDadosMySql.this, r);
            } else if (CobradorId == null) {
                Toast.makeText(ConexaoDeDadosMySql.this, "Recebedor ou senha inválido !!!", Toast.LENGTH_LONG).show();
            } else if ("INATIVO".equals(Situacao)) {
                Toast.makeText(ConexaoDeDadosMySql.this, "Recebedor bloqueado no servidor !!!", Toast.LENGTH_LONG).show();
                CobradorId = null;
            } else {
                Entrar(DadosCobrador.getAsString("cobrador"));
            }
        }
    }

    private class CarregarAssociadosMySql extends AsyncTask<String, String, String> {
        String mensagem = "";

        @Override
        protected void onPreExecute() {showProgress("Baixando dados dos associados... Aguarde...");}

        @Override
        protected String doInBackground(String... params) {
            try {
                Connection con = dbConection.CON(ConexaoDeDadosMySql.this);
                if (con == null) {return "Erro de conexao com o servidor";}

                // Selects every non-cancelled client of the collector, in id order. The dependents
                // and bills steps filter the server the same way, so their rows match this list.
                String query = SQL_CLIENTES + " WHERE tblcliente.CobradorId=?" +
                        " AND tblcliente.situacao<>'CANCELADO' ORDER BY tblcliente.Clienteid";
                PreparedStatement stmt2 = con.prepareStatement(query);
                stmt2.setString(1, CobradorId);
                ResultSet rs = stmt2.executeQuery();
                int Quantidade = 0;
                while (rs.next()) {
                    // In a "carregar mais" load, clients already on the device are skipped here.
                    // The same test skips their dependents and bills in the next steps.
                    if (ClientesJaCarregados.contains(rs.getString("Clienteid"))) {continue;}

                    ContentValues dadosAss = Cliente(rs);
                    dadosAss.put("ContratoAtendido", "NAO");
                    dadosAss.put("idade", ConexaoDeDadosAvant.calculaidade(rs.getInt("DiasCadastro")));
                    conn.insertOrThrow("clientes", null, dadosAss);
                    Quantidade++;
                }
                con.close();

                // These updates run over the whole local clientes table, so rows already there
                // with null values get the same defaults. Example: client 120 gets ImagemCadastro
                // "120-CADASTRO.jpg".
                conn.execSQL("UPDATE clientes SET Latitude='0.0',Longitude='0.0' WHERE latitude IS NULL");
                conn.execSQL("UPDATE clientes SET periodocobranca='LIVRE' WHERE periodocobranca IS NULL");
                conn.execSQL("UPDATE clientes set ImagemCadastro  = (clientes.clienteid  || '-CADASTRO.jpg')  where ImagemCadastro is null");

                // Reschedules for the load month and year replace the client's collection day and
                // set remarcado to SIM. The month and year are compared as the text typed in the
                // fields.
                Cursor cur = conn.rawQuery("SELECT clienteid, dia FROM remarcacoes WHERE ano=? AND  mes =   ?  ", new String[]{edtAnoCarga.getText().toString(), edtMesCarga.getText().toString()});
                while (cur.moveToNext()) {
                    conn.execSQL("UPDATE clientes SET receberdia=?, remarcado='SIM'  WHERE clienteid =?", new Object[]{cur.getString(1), cur.getString(0)});
                }
                cur.close();
                mensagem = Quantidade + " Associados carregados";
            } catch (Exception e) {mensagem = "Associados: " + e.getMessage();}
            return mensagem;
        }

        @Override
        protected void onPostExecute(String r) {
            dismissProgress();
            Toast.makeText(ConexaoDeDadosMySql.this, r, Toast.LENGTH_SHORT).show();
            // Dependents load next whatever this step returned, a failure included.
            new CarregarDependentesMySql().execute("");
        }
    }

    private class CarregarDependentesMySql extends AsyncTask<String, String, String> {
        String mensagem = "";

        @Override
        protected void onPreExecute() {showProgress("Baixando dados dos Dependentes... Aguarde...");}

        @Override
        protected String doInBackground(String... params) {
            try {
                Connection con = dbConection.CON(ConexaoDeDadosMySql.this);
                if (con == null) {return "Erro de conexao com o servidor";}

                String query = SQL_DEPENDENTES + " WHERE tb_ASS.CobradorId=? AND tb_ASS.situacao<>'CANCELADO'";
                PreparedStatement stmt2 = con.prepareStatement(query);
                stmt2.setString(1, CobradorId);
                ResultSet rs = stmt2.executeQuery();
                while (rs.next()) {
                    if (ClientesJaCarregados.contains(rs.getString("IdAss"))) {continue;}

                    conn.insertOrThrow("dependentes", null, Dependente(rs));
                }
                con.close();
                mensagem = "Dependentes carregados";
            } catch (Exception e) {mensagem = "Dependentes: " + e.getMessage();}
            return mensagem;
        }

        @Override
        protected void onPostExecute(String r) {
            dismissProgress();
            Toast.makeText(ConexaoDeDadosMySql.this, r, Toast.LENGTH_SHORT).show();
            // Bills load next whatever this step returned.
            new CarregarTitulosMySql().execute("");
        }
    }

    private class CarregarTitulosMySql extends AsyncTask<String, String, String> {
        String mensagem = "";
        boolean Sucesso = false;

        @Override
        protected void onPreExecute() {showProgress("Baixando dados das mensalidades... Aguarde...");}

        @Override
        protected String doInBackground(String... params) {
            try {
                Connection con = dbConection.CON(ConexaoDeDadosMySql.this);
                if (con == null) {return "Erro de conexao com o servidor";}

                // Only bills still 'Em Aberto' of non-cancelled clients are loaded, oldest due
                // date first.
                String selectSQL4 = SQL_TITULOS + " WHERE tb_ASS.CobradorId=? AND tb_ASS.situacao<>'CANCELADO' AND tb_MENINS.Situacao='Em Aberto' " +
                        "ORDER BY tb_MENINS.DataVencimento";
                PreparedStatement pstmtM = con.prepareStatement(selectSQL4);
                pstmtM.setString(1, CobradorId);
                ResultSet rsT = pstmtM.executeQuery();
                while (rsT.next()) {
                    if (ClientesJaCarregados.contains(rsT.getString("IdAss"))) {continue;}

                    conn.insertOrThrow("titulos", null, Titulo(rsT));
                }
                con.close();
                // Sucesso becomes true only when the loop and the close finished without an
                // exception. Only then does CargaConcluida store the month and close the screen.
                Sucesso = true;
                mensagem = "Dados carregados com Successo!!!";
            } catch (Exception e) {mensagem = "Mensalidades: " + e.getMessage();}
            return mensagem;
        }

        @Override
        protected void onPostExecute(String r) {
            dismissProgress();
            Toast.makeText(ConexaoDeDadosMySql.this, r, Toast.LENGTH_SHORT).show();
            if (Sucesso) {CargaConcluida();}
        }
    }

    public class Envio_TitulosRecebidos extends AsyncTask<String, String, String> {
        String mensagem = "";

        @Override
        protected void onPreExecute() {Erros = "NAO"; showProgress("Enviando Recebimentos... Aguarde...");}

        @Override
        protected String doInBackground(String... params) {
            try {
                Connection con = dbConection.CON(ConexaoDeDadosMySql.this);
                // "CONEXAO" tells onPostExecute to stop, so no log screen and no visit upload
                // follow a failed connection.
                if (con == null) {Erros = "CONEXAO"; return "Erro de conexao com o servidor";}

                Cursor c = conn.rawQuery("SELECT id, tituloid, datastring, horarec, valor, FormaPagamento FROM titulosrec WHERE situacaoenvio='CADASTRADO'", null);
                while (c.moveToNext()) {
                    String dataenvio = c.getString(2);
                    // dd/mm/yyyy becomes yyyy-mm-dd, then a space and horarec, taken from the last
                    // four characters and the characters at 3–4 and 0–1.
                    dataenvio = dataenvio.substring(dataenvio.length() - 4) + "-" + dataenvio.substring(3, 5) + "-" + dataenvio.substring(0, 2) + " " + c.getString(3);

                    // The condition on Situacao lets each bill be paid only once. An update count
                    // of zero, because the bill is already paid or not found, counts as a refusal.
                    PreparedStatement ps = con.prepareStatement("UPDATE tbltitulo SET Situacao='Pago', ValorPago=?, DataPagamento=?, FormaPagamento=? WHERE TituloId=? AND Situacao='Em Aberto'");
                    ps.setString(1, c.getString(4));
                    ps.setString(2, dataenvio);
                    ps.setString(3, c.getString(5));
                    ps.setString(4, c.getString(1));
                    // Each receipt is marked right after its own update. If an exception stops the
                    // loop, the earlier receipts stay ENVIADO and the rest wait for the next send.
                    MarcarEnvio(c.getInt(0), ps.executeUpdate() > 0, dataenvio, "Título " + c.getString(1) + " não está Em Aberto no servidor");
                }
                c.close();
                con.close();
                mensagem = "Dados Enviados com Successo!!!";
            } catch (Exception e) {mensagem = "Baixa titulos :" + e.getMessage();}
            return mensagem;
        }

        @Override
        protected void onPostExecute(String r) {
            dismissProgress();
            Toast.makeText(ConexaoDeDadosMySql.this, r, Toast.LENGTH_SHORT).show();
            if (Erros.equals("CONEXAO")) {return;}
            AvisarErrosEnvio();
            // Visits are sent after the receipts even when some receipt was refused; only a
            // connection failure skips them.
            new Envio_VisitasRealizadas().execute("");
        }
    }

    /**
     * Last step of a send: its message is shown and nothing follows.
     */
    public class Envio_VisitasRealizadas extends AsyncTask<String, String, String> {
        String mensagem = "";

        @Override
        protected void onPreExecute() {showProgress("Enviado Visitas... Aguarde...");}

        @Override
        protected void onPostExecute(String r) {
            dismissProgress();
            Toast.makeText(ConexaoDeDadosMySql.this, r, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Connection con = dbConection.CON(ConexaoDeDadosMySql.this);
                if (con == null) {return "Erro de conexao com o servidor";}

                // The left join keeps visits whose client is not in clientes. For those visits,
                // matricula and cliente come back null.
                Cursor c = conn.rawQuery("SELECT visita.*, clientes.matricula, clientes.cliente FROM visita left Join clientes on visita.clienteid = clientes.clienteid WHERE visita.situacaoenvio='CADASTRADO' ORDER BY visita.hora", null);
                while (c.moveToNext()) {
                    String DiaRemarcacao = c.getString(c.getColumnIndex("diaremarca"));
                    // A visit with no rescheduling day is sent with DiaRemarcacao "0".
                    if (DiaRemarcacao == null) {DiaRemarcacao = "0";}

                    String dataenvio = c.getString(c.getColumnIndex("datastring"));
                    // For visits the date becomes yyyy/mm/dd with slashes and no time. The time
                    // goes in its own column and defaults to 00:00:00.
                    dataenvio = dataenvio.substring(dataenvio.length() - 4) + "/" + dataenvio.substring(3, 5) + "/" + dataenvio.substring(0, 2);

                    String hora = c.getString(c.getColumnIndex("hora"));
                    if (hora == null) {hora = "00:00:00";}

                    PreparedStatement ps = con.prepareStatement("INSERT INTO tblvisitaporcliente (ClienteId, CobradorId, Data, Hora, Motivo, DiaRemarcacao, Local, Longitude, Latitude, Distancia, MatriculaId, NomeTitular) values (?,?,?,?,?,?,?,?,?,?,?,?)");
                    // Concatenating with "" turns every value, a null one included, into text
                    // before binding.
                    ps.setString(1, "" + c.getString(c.getColumnIndex("clienteid")));
                    ps.setString(2, CobradorId);
                    ps.setString(3, dataenvio);
                    ps.setString(4, hora);
                    ps.setString(5, "" + c.getString(c.getColumnIndex("tipo")));
                    ps.setString(6, DiaRemarcacao);
                    ps.setString(7, "" + c.getString(c.getColumnIndex("local")));
                    ps.setString(8, "" + c.getString(c.getColumnIndex("longitude")));
                    ps.setString(9, "" + c.getString(c.getColumnIndex("latitude")));
                    ps.setString(10, "" + c.getString(c.getColumnIndex("Distancia")));
                    ps.setString(11, "" + c.getString(c.getColumnIndex("matricula")));
                    ps.setString(12, "" + c.getString(c.getColumnIndex("cliente")));
                    ps.executeUpdate();

                    // Each visit is marked right after its insert, so an exception leaves the
                    // later visits CADASTRADO for the next send.
                    conn.execSQL("UPDATE visita SET situacaoenvio='ENVIADO' where id =?", new Object[]{c.getInt(0)});
                }
                c.close();
                con.close();
                mensagem = "Visitas Enviados com Sucesso!!!";
            } catch (Exception e) {mensagem = e.getMessage();}
            return mensagem;
        }
    }
}
