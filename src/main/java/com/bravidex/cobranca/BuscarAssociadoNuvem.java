/*
 * Copies a single member from the MySQL server into the device's SQLite tables on demand. onCreate
 * builds the JDBC url and credentials from shared preferences. The member id comes either from the
 * id field or back from the name search. Carregar checks the id, stores it in ClienteId and starts
 * CarregarAssociadoMySql. That task opens the server connection on a background thread and runs
 * carregar, which writes the member, its dependents and its open bills in one local transaction
 * and returns the summary the screen shows.
 */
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
    /**
     * Request code for the name search; onActivityResult acts only on results that carry it.
     */
    private static final int PESQUISA_NOME = 1;

    private EditText edtClienteId, edtNome;
    private TextView txtResultado;
    private BancodeDados database;
    private SQLiteDatabase conn;
    private ProgressDialog mProgressDialog;
    /**
     * The connection settings are read once in onCreate. ClienteId is written by Carregar just
     * before the task starts and read by carregar on the background thread.
     */
    String TipodeConexao, url, user, pass, ClienteId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buscar_associado_nuvem);
        edtClienteId = (EditText) findViewById(R.id.edtClienteId);
        edtNome = (EditText) findViewById(R.id.edtNome);
        txtResultado = (TextView) findViewById(R.id.txtResultado);

        database = new BancodeDados(this);
        // One writable SQLite handle serves both the lookup in Carregar and the inserts done from
        // the background task.
        conn = database.getWritableDatabase();

        // Same server choice as BuscarAssociadoNuvemNome: internal address on the configured Wi-Fi.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        TipodeConexao = settings.getString("TipodeConexao", "");
        user = settings.getString("UsuarioServidor", "");
        pass = settings.getString("SenhaUsuarioServidor", "");
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String SSIDwifi = "" + wm.getConnectionInfo().getSSID().replace("\"", "");
        // The internal address is used only when the current Wi-Fi name equals SSIDwifiConfig,
        // after the double quotes Android wraps the SSID in are removed. Any other network falls
        // back to IpExternoServidor.
        String ip = SSIDwifi.equals(settings.getString("SSIDwifiConfig", ""))
                ? settings.getString("IpServidor", "") : settings.getString("IpExternoServidor", "");
        // Port 3306 is fixed; the database name comes from BancoDadosServidor.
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
        // A cancelled search, or one that returns no data, leaves the id field and the local
        // tables untouched.
        if (requestCode == PESQUISA_NOME && resultCode == RESULT_OK && data != null) {
            edtClienteId.setText(data.getStringExtra("Chave_ClienteId"));
            Carregar(data.getStringExtra("Chave_ClienteId"));
        }
    }

    private void Carregar(String id) {
        // Three guards run before any network work: an empty id, a connection type other than
        // MYSQL, and a member already present in clientes. Each ends with a message and no task.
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
        // The task reads the ClienteId field rather than a parameter, so the field must be set
        // before execute.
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
                // Registers the MySQL JDBC driver so that DriverManager can resolve the jdbc:mysql
                // url.
                Class.forName("com.mysql.jdbc.Driver");
                Connection con = DriverManager.getConnection(url, user, pass);
                // The finally closes the server connection whether carregar returns or throws. Any
                // exception, from the connection or from the load, becomes the error text shown in
                // onPostExecute.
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
        PreparedStatement stmt = con.prepareStatement(ConexaoDeDadosMySql.SQL_CLIENTES
                + " WHERE tblcliente.Clienteid=? AND tblcliente.situacao NOT IN ('CANCELADO', 'INATIVO', 'ISENTO')");
        stmt.setString(1, ClienteId);
        ResultSet rs = stmt.executeQuery();
        // Returning here, before beginTransaction, leaves the local tables unchanged when no
        // server member matches or the member is cancelled, inactive or exempt.
        if (!rs.next()) {
            return "Associado nao encontrado ou cancelado, inativo ou isento";
        }
        // setTransactionSuccessful is reached only after the last insert. An exception from any
        // server query or any insertOrThrow therefore makes endTransaction roll back the member,
        // dependents and bills together, and the member can be loaded again later.
        conn.beginTransaction();
        try {
            ContentValues dadosAss = ConexaoDeDadosMySql.Cliente(rs);
            // Null server values get the defaults the full load applies afterwards with UPDATE
            // statements: coordinates 0.0 and collection period LIVRE.
            if (rs.getString("Latitude") == null) {dadosAss.put("latitude", "0.0");}
            if (rs.getString("Longitude") == null) {dadosAss.put("longitude", "0.0");}
            if (rs.getString("PeriodoRecebimento") == null) {dadosAss.put("periodocobranca", "LIVRE");}
            // The age comes from DiasCadastro, the days since the contract date that SQL_CLIENTES
            // computes on the server.
            dadosAss.put("idade", AberturaCobranca.calculaidade(rs.getInt("DiasCadastro")));
            conn.insertOrThrow("clientes", null, dadosAss);
            String nome = dadosAss.getAsString("cliente");

            PreparedStatement stmtDep = con.prepareStatement(ConexaoDeDadosMySql.SQL_DEPENDENTES + " WHERE tb_ASS.ClienteId=?");
            stmtDep.setString(1, ClienteId);
            ResultSet rsD = stmtDep.executeQuery();
            int dependentes = 0;
            while (rsD.next()) {
                conn.insertOrThrow("dependentes", null, ConexaoDeDadosMySql.Dependente(rsD));
                dependentes++;
            }

            PreparedStatement stmtTit = con.prepareStatement(ConexaoDeDadosMySql.SQL_TITULOS
                    + " WHERE tb_ASS.ClienteId=? AND tb_MENINS.Situacao='Em Aberto' ORDER BY tb_MENINS.DataVencimento");
            stmtTit.setString(1, ClienteId);
            ResultSet rsT = stmtTit.executeQuery();
            int titulos = 0;
            while (rsT.next()) {
                conn.insertOrThrow("titulos", null, ConexaoDeDadosMySql.Titulo(rsT));
                titulos++;
            }
            conn.setTransactionSuccessful();
            // Example: a member with two dependents and three open bills yields "<name> carregado:
            // 2 dependente(s), 3 titulo(s) em aberto".
            return nome + " carregado: " + dependentes + " dependente(s), " + titulos + " titulo(s) em aberto";
        } finally {
            conn.endTransaction();
        }
    }
}
