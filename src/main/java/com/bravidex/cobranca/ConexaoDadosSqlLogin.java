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
import com.bravidex.cobranca.Utilitarios.ConnectionSQLClass;
import com.bravidex.cobranca.Utilitarios.MensagemToasts;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;

/**
 * Data exchange with the company's SQL Server (TipodeConexao SQLSERVER) through
 * ConnectionSQLClass, on the legacy tables Atualizar_Divida reads. Extra Chave_TipoConexao:
 * CARREGARDADOS logs the collector in (his active members in Associados) and loads those members
 * with their open monthly fees (Mensalidade) and enrolment instalments (Inscricao); ENVIODADOS
 * writes the payment date of each receipt not yet sent on its open bill and marks it ENVIADO.
 */
public class ConexaoDadosSqlLogin extends Activity {

    ConnectionSQLClass connectionClass;
    Button btoLogin;
    Button btoComunicacao;
    Button btoEnviarFotos;
    TextView tvSSIDWifi;
    CheckBox cbCarregarmais;
    EditText edtCobrador, edtSenha, edtMesCarga, edtAnoCarga;

    String TipodeConexao;
    String CobradorId;
    String SSIDwifi;
    String Erros = "NAO";

    int mm, yy;

    private BancodeDados database;
    private SQLiteDatabase conn;

    private final Handler mHandler = new Handler();
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conexao_dados_sql_login);
        connectionClass = new ConnectionSQLClass();

        tvSSIDWifi = (TextView) findViewById(R.id.tvSSIDWifi);
        cbCarregarmais = (CheckBox) findViewById(R.id.cbCarregarMais);
        edtCobrador = (EditText) findViewById(R.id.edtCobrador);
        edtMesCarga = (EditText) findViewById(R.id.edtMesCarga);
        edtAnoCarga = (EditText) findViewById(R.id.edtAnoCarga);
        edtSenha = (EditText) findViewById(R.id.edtSenha);
        btoLogin = (Button) findViewById(R.id.btoLogin);
        btoEnviarFotos = (Button) findViewById(R.id.btoEnviarFotos);
        btoEnviarFotos.setVisibility(View.GONE);
        btoComunicacao = (Button) findViewById(R.id.btoComunicacao);

        // Pegar SSID wifi
        final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        SSIDwifi = "" + connectionInfo.getSSID().replace("\"", "");
        tvSSIDWifi.setText(SSIDwifi);

        Calendar calendar1 = Calendar.getInstance();
        mm = calendar1.get(Calendar.MONTH) + 1;
        yy = calendar1.get(Calendar.YEAR);
        edtMesCarga.setText("" + mm);
        edtAnoCarga.setText("" + yy);

        try {
            database = new BancodeDados(this);
            conn = database.getWritableDatabase();
        } catch (SQLException ex) {
            android.app.AlertDialog.Builder dlg = new android.app.AlertDialog.Builder(this);
            dlg.setMessage("Falha na Conexao erro: " + ex.getMessage());
            dlg.setNeutralButton("OK", null);
            dlg.show();
        }

        Bundle bundle = getIntent().getExtras();
        TipodeConexao = "CARREGARDADOS";
        if (bundle != null && bundle.getString("Chave_TipoConexao") != null) {
            TipodeConexao = bundle.getString("Chave_TipoConexao");
        }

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

                if (edtCobrador.getText().toString().trim().equals("") || edtSenha.getText().toString().trim().equals("")) {
                    Toast.makeText(ConexaoDadosSqlLogin.this, "Por Favor entre com Codigo Cobrador e Senha", Toast.LENGTH_SHORT).show();
                } else if (TipodeConexao.equals("CARREGARDADOS") && (edtMesCarga.getText().toString().equals("") || edtAnoCarga.getText().toString().equals(""))) {
                    Toast.makeText(ConexaoDadosSqlLogin.this, "ATENÇÃO, você deve informar o Mês e o Ano para a Carga de dados!!!", Toast.LENGTH_SHORT).show();
                } else {
                    new LoginCobradorSqlServer().execute("");
                }
            }
        });

        btoComunicacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TipodeConexao.equals("CARREGARDADOS")) {
                    CarregarDados();
                }
                if (TipodeConexao.equals("ENVIODADOS")) {
                    new Envio_TitulosRecebidos().execute("");
                }
            }
        });
    }

    private void showProgress(final String message) {
        mHandler.post(new Runnable() {
            public void run() {
                mProgressDialog = ProgressDialog.show(ConexaoDadosSqlLogin.this, getString(R.string.title_please_wait), message, true);
            }
        });
    }

    private void dismissProgress() {
        mHandler.post(new Runnable() {
            public void run() {
                mProgressDialog.dismiss();
            }
        });
    }

    public void CarregarDados() {
        Cursor cursortit = conn.rawQuery("SELECT count(id) AS quantidade FROM titulosrec WHERE situacaoenvio='CADASTRADO'", null);
        int quantidadeTitulos = 0;
        if (cursortit.moveToFirst()) {quantidadeTitulos = cursortit.getInt(0);}
        cursortit.close();
        if (quantidadeTitulos > 0) {
            Toast.makeText(ConexaoDadosSqlLogin.this, "ATENÇÃO, você tem acertos não enviados, realialize o envio primeiro...", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!cbCarregarmais.isChecked()) {
            conn.execSQL("DELETE FROM clientes");
            conn.execSQL("DELETE FROM dependentes");
            conn.execSQL("DELETE FROM titulos");
            conn.execSQL("DELETE FROM titulosrec");
            conn.execSQL("DELETE FROM caixacobranca");
            conn.execSQL("DELETE FROM telefonesporcliente");
        }
        new CarregarAssociadosSqlServer().execute("");
    }

    private class LoginCobradorSqlServer extends AsyncTask<String, String, String> {
        String z = "";
        int Associados = 0;

        @Override
        protected void onPreExecute() {showProgress("Efetuanto Login... Aguarde...");}

        @Override
        protected String doInBackground(String... params) {
            try {
                Connection con = connectionClass.CONN(ConexaoDadosSqlLogin.this);
                if (con == null) {return "Erro de conexao com o servidor";}
                PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) Quantidade FROM Associados WHERE Cobrador=? AND Status=1");
                ps.setString(1, edtCobrador.getText().toString().trim());
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {Associados = rs.getInt("Quantidade");}
                con.close();
            } catch (Exception e) {z = "Login: " + e.getMessage();}
            return z;
        }

        @Override
        protected void onPostExecute(String r) {
            dismissProgress();
            if (!r.equals("")) {
                MensagemToasts.MsgAlerta(ConexaoDadosSqlLogin.this, r);
            } else if (Associados == 0) {
                Toast.makeText(ConexaoDadosSqlLogin.this, "Recebedor ou senha inválido !!!", Toast.LENGTH_LONG).show();
            } else {
                CobradorId = edtCobrador.getText().toString().trim();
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
                conn.insertOrThrow("cobrador", null, values1);

                Toast.makeText(ConexaoDadosSqlLogin.this, "Bem Vindo:  Cobrador " + CobradorId + " (" + Associados + " associados)", Toast.LENGTH_LONG).show();
                edtCobrador.setVisibility(View.INVISIBLE);
                edtSenha.setVisibility(View.INVISIBLE);
                edtAnoCarga.setVisibility(View.INVISIBLE);
                edtMesCarga.setVisibility(View.INVISIBLE);
                btoLogin.setVisibility(View.INVISIBLE);
                btoComunicacao.setVisibility(View.VISIBLE);
                if (TipodeConexao.equals("CARREGARDADOS")) {cbCarregarmais.setVisibility(View.VISIBLE);}
            }
        }
    }

    private class CarregarAssociadosSqlServer extends AsyncTask<String, String, String> {
        String z = "";

        @Override
        protected void onPreExecute() {showProgress("Baixando dados dos associados... Aguarde...");}

        @Override
        protected String doInBackground(String... params) {
            try {
                Connection con = connectionClass.CONN(ConexaoDadosSqlLogin.this);
                if (con == null) {return "Erro de conexao com o servidor";}

                String query = "SELECT * ,SubGrupos.Descricao NomePlano, status.Descricao NomeStatus, Cidades.Nome NomeCidade, " +
                        "areas.Descricao NomeBairro FROM Associados INNER JOIN status ON Status.Codigo = Associados.Status INNER JOIN subgrupos ON " +
                        "SubGrupos.SubGrupo = Associados.SubGrupo INNER JOIN cidades ON Cidades.Codigo = Associados.CidadeCob INNER JOIN areas ON " +
                        "areas.Codigo = Associados.AreaCob WHERE Associados.Cobrador=? AND Associados.Status=1";
                PreparedStatement stmt = con.prepareStatement(query);
                stmt.setString(1, CobradorId);
                ResultSet rs = stmt.executeQuery();
                int Quantidade = 0;
                while (rs.next()) {
                    Cursor existe = conn.rawQuery("SELECT id FROM clientes WHERE clienteid=?", new String[]{rs.getString("Inscricao")});
                    boolean JaCarregado = existe.getCount() > 0;
                    existe.close();
                    if (JaCarregado) {continue;}

                    ContentValues dadosAss = new ContentValues();
                    dadosAss.put("clienteid", rs.getString("Inscricao"));
                    dadosAss.put("inscricao", rs.getString("Inscricao"));
                    dadosAss.put("cliente", rs.getString("Nome").trim());
                    dadosAss.put("grupo", rs.getString("Grupo"));
                    dadosAss.put("matricula", rs.getString("Inscricao"));
                    dadosAss.put("endereco", rs.getString("Residencia"));
                    dadosAss.put("bairro", rs.getString("NomeBairro"));
                    dadosAss.put("cidade", rs.getString("NomeCidade"));
                    dadosAss.put("nomeplano", rs.getString("NomePlano"));
                    dadosAss.put("cobradorid", CobradorId);
                    dadosAss.put("situacao", rs.getString("NomeStatus"));
                    dadosAss.put("telefone", rs.getString("Telefone"));
                    dadosAss.put("latitude", "0.0");
                    dadosAss.put("longitude", "0.0");
                    dadosAss.put("situacaocob", "COBRANCA");
                    dadosAss.put("confirmarfone", "NAO");
                    dadosAss.put("remarcado", "NAO");
                    dadosAss.put("novo", "NAO");
                    dadosAss.put("periodocobranca", "LIVRE");
                    dadosAss.put("ContratoAtendido", "NAO");
                    conn.insertOrThrow("clientes", null, dadosAss);
                    Quantidade++;
                }
                con.close();
                z = Quantidade + " Associados carregados";
            } catch (Exception e) {z = "Associados: " + e.getMessage();}
            return z;
        }

        @Override
        protected void onPostExecute(String r) {
            dismissProgress();
            Toast.makeText(ConexaoDadosSqlLogin.this, r, Toast.LENGTH_SHORT).show();
            new CarregarMensalidadesSqlServer().execute("");
        }
    }

    private class CarregarMensalidadesSqlServer extends AsyncTask<String, String, String> {
        String z = "";
        boolean Sucesso = false;

        @Override
        protected void onPreExecute() {showProgress("Baixando dados das mensalidades... Aguarde...");}

        @Override
        protected String doInBackground(String... params) {
            try {
                Connection con = connectionClass.CONN(ConexaoDadosSqlLogin.this);
                if (con == null) {return "Erro de conexao com o servidor";}

                String SqlMensalidades = "SELECT tb_MEN.Inscricao IdAss, tb_MEN.ID idMensalidade, tb_MEN.Referencia, tb_MEN.Valor, tb_MEN.Vencimento, Month([tb_MEN].[Vencimento]) Mes,  Year([tb_MEN].[Vencimento]) Ano,  tb_ASS.Cobrador IdCobrador, tb_ASS.Status AssStatus, tb_ASS.SubGrupo AssSubGrupo, tb_ASS.Filial FilialMensalidade FROM Mensalidade tb_MEN INNER JOIN associados tb_ASS ON tb_MEN.Inscricao = tb_ASS.Inscricao WHERE tb_ASS.Cobrador=? AND tb_ASS.Status=1 AND tb_MEN.Pagamento Is NULL ORDER BY tb_MEN.Vencimento";
                String SqlInscricao = "SELECT tb_MENINS.Inscricao IdAss, tb_MENINS.ID idMensalidade, tb_MENINS.Parcela Referencia, tb_MENINS.Valor, tb_MENINS.Vencimento, Month([tb_MENINS].[Vencimento]) Mes,  Year([tb_MENINS].[Vencimento]) Ano, tb_ASS.Filial FilialMensalidade, tb_ASS.Cobrador IdCobrador, tb_ASS.Status AssStatus,tb_ASS.SubGrupo AssSubGrupo FROM Inscricao tb_MENINS INNER JOIN associados tb_ASS ON tb_MENINS.Inscricao = tb_ASS.Inscricao WHERE tb_ASS.Cobrador=? AND tb_ASS.Status=1 AND tb_MENINS.Pagamento Is NULL ORDER BY tb_MENINS.Vencimento";
                String[] Consultas = {SqlInscricao, SqlMensalidades};
                String[] Tipos = {"INSCRICAO", "MENSALIDADE"};
                String[] Meses = {"Janeiro/", "Fevereiro/", "Marco/", "Abril/", "Maio/", "Junho/", "Julho/", "Agosto/", "Setembro/", "Outubro/", "Novembro/", "Dezembro/"};
                for (int t = 0; t < Consultas.length; t++) {
                    PreparedStatement stmt = con.prepareStatement(Consultas[t]);
                    stmt.setString(1, CobradorId);
                    ResultSet rs = stmt.executeQuery();
                    while (rs.next()) {
                        Cursor existe = conn.rawQuery("SELECT id FROM titulos WHERE tituloid=? AND tiporecebimento=?", new String[]{rs.getString("idMensalidade"), Tipos[t]});
                        boolean JaCarregado = existe.getCount() > 0;
                        existe.close();
                        if (JaCarregado) {continue;}

                        int NumeroMes = rs.getInt("Mes");
                        ContentValues Titulo = new ContentValues();
                        Titulo.put("tituloid", rs.getString("idMensalidade"));
                        Titulo.put("clienteid", rs.getString("IdAss"));
                        Titulo.put("cobradorid", rs.getString("IdCobrador"));
                        Titulo.put("descricaomes", (NumeroMes >= 1 && NumeroMes <= 12 ? Meses[NumeroMes - 1] : "") + rs.getString("Ano"));
                        Titulo.put("valor", rs.getString("Valor"));
                        Titulo.put("situacao", "EM ABERTO");
                        Titulo.put("mes", rs.getString("Mes"));
                        Titulo.put("ano", rs.getString("Ano"));
                        Titulo.put("matriculaId", rs.getString("IdAss"));
                        Titulo.put("grupo", rs.getString("AssSubGrupo"));
                        Titulo.put("tipo", "VENCIMENTO");
                        Titulo.put("valorcomissao", 0);
                        Titulo.put("tiporecebimento", Tipos[t]);
                        Titulo.put("vencimento", rs.getString("Vencimento"));
                        Titulo.put("valororiginal", rs.getString("Valor"));
                        Titulo.put("referencia", rs.getString("Referencia"));
                        Titulo.put("Filial", rs.getString("FilialMensalidade"));
                        conn.insertOrThrow("titulos", null, Titulo);
                    }
                }
                con.close();

                // The collection day is the day of the member's oldest open bill
                conn.execSQL("UPDATE clientes SET receberdia = (SELECT CAST(substr(titulos.vencimento, 9, 2) AS INTEGER) FROM titulos WHERE titulos.clienteid = clientes.clienteid ORDER BY titulos.vencimento LIMIT 1), " +
                        "DiaVencimento = (SELECT CAST(substr(titulos.vencimento, 9, 2) AS INTEGER) FROM titulos WHERE titulos.clienteid = clientes.clienteid ORDER BY titulos.vencimento LIMIT 1) WHERE receberdia IS NULL");
                Sucesso = true;
                z = "Dados carregados com Successo!!!";
            } catch (Exception e) {z = "Mensalidades: " + e.getMessage();}
            return z;
        }

        @Override
        protected void onPostExecute(String r) {
            dismissProgress();
            Toast.makeText(ConexaoDadosSqlLogin.this, r, Toast.LENGTH_SHORT).show();
            if (Sucesso) {
                SharedPreferences.Editor editorMes = PreferenceManager.getDefaultSharedPreferences(ConexaoDadosSqlLogin.this).edit();
                editorMes.putInt("CargaDadosParaOMes", Integer.parseInt(edtMesCarga.getText().toString()));
                editorMes.commit();
                finish();
            }
        }
    }

    public class Envio_TitulosRecebidos extends AsyncTask<String, String, String> {
        String z = "";

        @Override
        protected void onPreExecute() {Erros = "NAO"; showProgress("Enviando Recebimentos... Aguarde...");}

        @Override
        protected String doInBackground(String... params) {
            try {
                Connection con = connectionClass.CONN(ConexaoDadosSqlLogin.this);
                if (con == null) {return "Erro de conexao com o servidor";}

                Cursor c = conn.rawQuery("SELECT id, tituloid, datastring, horarec, tiporecebimento FROM titulosrec WHERE situacaoenvio='CADASTRADO'", null);
                while (c.moveToNext()) {
                    String dataenvio = c.getString(2);
                    dataenvio = dataenvio.substring(dataenvio.length() - 4) + "-" + dataenvio.substring(3, 5) + "-" + dataenvio.substring(0, 2) + " " + c.getString(3);
                    String Tabela = "INSCRICAO".equals(c.getString(4)) ? "Inscricao" : "Mensalidade";

                    PreparedStatement ps = con.prepareStatement("UPDATE " + Tabela + " SET Pagamento=? WHERE ID=? AND Pagamento Is NULL");
                    ps.setString(1, dataenvio);
                    ps.setString(2, c.getString(1));
                    if (ps.executeUpdate() > 0) {
                        conn.execSQL("UPDATE titulosrec SET situacaoenvio='ENVIADO', Retorno=? WHERE id=?", new Object[]{"Baixado no servidor em " + dataenvio, c.getInt(0)});
                    } else {
                        conn.execSQL("UPDATE titulosrec SET Retorno=? WHERE id=?", new Object[]{Tabela + " " + c.getString(1) + " não está em aberto no servidor", c.getInt(0)});
                        Erros = "SIM";
                    }
                }
                c.close();
                con.close();
                z = "Dados Enviados com Successo!!!";
            } catch (Exception e) {z = "Baixa titulos :" + e.getMessage();}
            return z;
        }

        @Override
        protected void onPostExecute(String r) {
            dismissProgress();
            Toast.makeText(ConexaoDadosSqlLogin.this, r, Toast.LENGTH_SHORT).show();
            if (Erros.equals("SIM")) {
                MensagemToasts.MsgAlerta(ConexaoDadosSqlLogin.this, " ATENÇÃO, erro encontrado no envio de pagamento. Verifique!!! ");
                Intent intent = new Intent(getApplicationContext(), ConexaoDeDadosLog.class);
                startActivity(intent);
            }
        }
    }
}
