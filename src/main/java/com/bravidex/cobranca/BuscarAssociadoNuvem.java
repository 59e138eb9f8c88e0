package com.bravidex.cobranca;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravidex.cobranca.DataBase.BancodeDados;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Loads one member from the company MySQL server into the local tables (clientes, dependentes and
 * the open titulos), so that the member can be collected. The member is found by its ClienteId or,
 * through BuscarAssociadoNuvemNome, by name.
 */
public class BuscarAssociadoNuvem extends Activity {
    private static final int PESQUISA_NOME = 1;
    private static final String[] MESES = {"Janeiro/", "Fevereiro/", "Marco/", "Abril/", "Maio/", "Junho/",
            "Julho/", "Agosto/", "Setembro/", "Outubro/", "Novembro/", "Dezembro/"};

    private EditText edtClienteId, edtNome;
    private TextView txtResultado;
    private BancodeDados database;
    private SQLiteDatabase conn;
    private ProgressDialog mProgressDialog;
    String TipodeConexao, url, user, pass, ClienteId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buscar_associado_nuvem);
        edtClienteId = (EditText) findViewById(R.id.edtClienteId);
        edtNome = (EditText) findViewById(R.id.edtNome);
        txtResultado = (TextView) findViewById(R.id.txtResultado);

        database = new BancodeDados(this);
        conn = database.getWritableDatabase();

        // Same server choice as BuscarAssociadoNuvemNome: internal address on the configured Wi-Fi.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        TipodeConexao = settings.getString("TipodeConexao", "");
        user = settings.getString("UsuarioServidor", "");
        pass = settings.getString("SenhaUsuarioServidor", "");
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String SSIDwifi = "" + wm.getConnectionInfo().getSSID().replace("\"", "");
        String ip = SSIDwifi.equals(settings.getString("SSIDwifiConfig", ""))
                ? settings.getString("IpServidor", "") : settings.getString("IpExternoServidor", "");
        url = "jdbc:mysql://" + ip + ":3306/" + settings.getString("BancoDadosServidor", "");
    }

    public void BuscarPorId(View v) {
        Carregar(edtClienteId.getText().toString().trim());
    }

    public void BuscarPorNome(View v) {
        Intent it = new Intent(this, BuscarAssociadoNuvemNome.class);
        it.putExtra("Chave_PesquisaNome", edtNome.getText().toString().trim());
        startActivityForResult(it, PESQUISA_NOME);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PESQUISA_NOME && resultCode == RESULT_OK && data != null) {
            edtClienteId.setText(data.getStringExtra("Chave_ClienteId"));
            Carregar(data.getStringExtra("Chave_ClienteId"));
        }
    }

    private void Carregar(String id) {
        if (id == null || id.equals("")) {
            Toast.makeText(this, "Informe o codigo do associado", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TipodeConexao.equals("MYSQL")) {
            Toast.makeText(this, "Carga de associado disponivel apenas na conexao MYSQL", Toast.LENGTH_LONG).show();
            return;
        }
        Cursor c = conn.rawQuery("SELECT clienteid FROM clientes WHERE clienteid=?", new String[]{id});
        boolean existe = c.getCount() > 0;
        c.close();
        if (existe) {
            Toast.makeText(this, "Associado ja esta carregado no aparelho", Toast.LENGTH_LONG).show();
            return;
        }
        ClienteId = id;
        new CarregarAssociadoMySql().execute();
    }

    private class CarregarAssociadoMySql extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(BuscarAssociadoNuvem.this,
                    getString(R.string.title_please_wait), "Carregando Associado... Aguarde...", true);
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                Class.forName("com.mysql.jdbc.Driver");
                Connection con = DriverManager.getConnection(url, user, pass);
                try {
                    return carregar(con);
                } finally {
                    con.close();
                }
            } catch (Exception e) {
                return "Erro de conexao com o servidor: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String r) {
            mProgressDialog.dismiss();
            txtResultado.setText(r);
            Toast.makeText(BuscarAssociadoNuvem.this, r, Toast.LENGTH_LONG).show();
        }
    }

    /** The member, its dependents and its open bills, with the queries of AberturaCobranca's load. */
    private String carregar(Connection con) throws Exception {
        PreparedStatement stmt = con.prepareStatement("SELECT *, DATE_FORMAT(DataUltimoRecebimento, '%d / %m / %Y') As Ultimo_pgto, tblplano.ValorPlano, Month(TitulosGeradosAte) MesGerado,  Year(TitulosGeradosAte) AnoGerado, DATEDIFF(CURDATE(), tblcliente.DataContrato) AS DiasCadastro,"
                + " (tblplano.ValorPlano + IFNULL(vw_soma_adicionaisporassociado.SomaDeValorAdicional, 0) ) AS ValorTotalFinal, tblplano.Plano NomePlano"
                + " FROM tblcliente INNER JOIN tblplano ON tblplano.PlanoId = tblcliente.planoId"
                + " LEFT JOIN vw_soma_adicionaisporassociado ON tblcliente.ClienteId = vw_soma_adicionaisporassociado.ClienteId"
                + " WHERE tblcliente.Clienteid=? AND tblcliente.situacao NOT IN ('CANCELADO', 'INATIVO', 'ISENTO')");
        stmt.setString(1, ClienteId);
        ResultSet rs = stmt.executeQuery();
        if (!rs.next()) {
            return "Associado nao encontrado ou cancelado, inativo ou isento";
        }
        String nome = rs.getString("Cliente").trim();
        conn.beginTransaction();
        try {
            ContentValues dadosAss = new ContentValues();
            dadosAss.put("clienteid", rs.getString("Clienteid"));
            dadosAss.put("inscricao", rs.getString("Clienteid"));
            dadosAss.put("cliente", nome);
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
            dadosAss.put("receberdia", rs.getString("DiaPagamento"));
            dadosAss.put("DiaVencimento", rs.getString("DiaPagamento"));
            dadosAss.put("telefone", rs.getString("Telefone"));
            dadosAss.put("vendedor", rs.getString("Vendedor"));
            dadosAss.put("latitude", rs.getString("Latitude") == null ? "0.0" : rs.getString("Latitude"));
            dadosAss.put("longitude", rs.getString("Longitude") == null ? "0.0" : rs.getString("Longitude"));
            dadosAss.put("situacaocob", "COBRANCA");
            dadosAss.put("confirmarfone", "NAO");
            dadosAss.put("remarcado", "NAO");
            dadosAss.put("novo", "NAO");
            dadosAss.put("periodocobranca", rs.getString("PeriodoRecebimento") == null ? "LIVRE" : rs.getString("PeriodoRecebimento"));
            dadosAss.put("ultimopgto", rs.getString("Ultimo_pgto"));
            dadosAss.put("idade", AberturaCobranca.calculaidade(rs.getInt("DiasCadastro")));
            dadosAss.put("ValorPlano", rs.getDouble("ValorTotalFinal"));
            dadosAss.put("MesGerado", rs.getInt("MesGerado"));
            dadosAss.put("AnoGerado", rs.getInt("AnoGerado"));
            dadosAss.put("Alertas", rs.getString("Alertas"));
            conn.insertOrThrow("clientes", null, dadosAss);

            PreparedStatement stmtDep = con.prepareStatement("SELECT ClienteId, Dependente, GrauParentesco, Classificacao, DataNascimento, Situacao FROM tbldependente WHERE ClienteId=?");
            stmtDep.setString(1, ClienteId);
            ResultSet rsD = stmtDep.executeQuery();
            int dependentes = 0;
            while (rsD.next()) {
                ContentValues dadosDep = new ContentValues();
                dadosDep.put("clienteid", rsD.getString("ClienteId"));
                dadosDep.put("dependenteid", rsD.getString("Classificacao"));
                dadosDep.put("dependente", rsD.getString("Dependente"));
                dadosDep.put("grau", rsD.getString("GrauParentesco"));
                // Only "F" marks a deceased dependent, as in AberturaCobranca.
                dadosDep.put("Situacao", "F".equals(rsD.getString("Situacao")) ? "OBITO" : "NORMAL");
                dadosDep.put("nascimento", rsD.getString("DataNascimento"));
                conn.insertOrThrow("dependentes", null, dadosDep);
                dependentes++;
            }

            PreparedStatement stmtTit = con.prepareStatement("SELECT tb_MENINS.ClienteId IdAss, tb_MENINS.TituloId idMensalidade, tb_MENINS.NrParcela, tb_MENINS.ValorTotalTitulo, tb_MENINS.DataVencimento, Month(DataVencimento) Mes,  Year(DataVencimento) Ano, "
                    + "tb_MENINS.Tipo,  tb_ASS.CobradorId IdCobrador, tb_ASS.MatriculaId Matricula, tb_ASS.GrupoId "
                    + " FROM tbltitulo tb_MENINS INNER JOIN tblcliente tb_ASS ON tb_MENINS.ClienteId = tb_ASS.ClienteId WHERE tb_ASS.ClienteId=? AND tb_MENINS.Situacao='Em Aberto' "
                    + "ORDER BY tb_MENINS.DataVencimento");
            stmtTit.setString(1, ClienteId);
            ResultSet rsT = stmtTit.executeQuery();
            int titulos = 0;
            while (rsT.next()) {
                int Mes = rsT.getInt("Mes");
                ContentValues dados = new ContentValues();
                dados.put("tituloid", rsT.getString("idMensalidade"));
                dados.put("clienteid", rsT.getString("IdAss"));
                dados.put("cobradorid", rsT.getString("IdCobrador"));
                dados.put("descricaomes", (Mes >= 1 && Mes <= 12 ? MESES[Mes - 1] : "") + rsT.getString("Ano"));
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
                conn.insertOrThrow("titulos", null, dados);
                titulos++;
            }
            conn.setTransactionSuccessful();
            return nome + " carregado: " + dependentes + " dependente(s), " + titulos + " titulo(s) em aberto";
        } finally {
            conn.endTransaction();
        }
    }
}
