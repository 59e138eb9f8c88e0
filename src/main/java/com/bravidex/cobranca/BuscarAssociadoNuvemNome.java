/*
 * Looks up associates by name on a remote backend and returns the chosen one to the activity that
 * started this screen. The backend is picked by the TipodeConexao preference: a MySQL database
 * over JDBC, a connection supplied by ConnectionSQLClass, or an HTTP service that first issues a
 * token. onCreate takes the branch id from the local SQLite cobrador table, loads server settings,
 * and picks the internal or external host by comparing the current Wi-Fi SSID with a stored one.
 * PesquisaNome starts one background task per search; each task builds PonteAssociadosPesquisa
 * rows and, on the UI thread, installs them as itemArrayList behind a new MyAppAdapter. Tapping a
 * row returns its ids through setResult unless its status blocks it.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.Utilitarios.ConnectionSQLClass;
import com.bravidex.cobranca.dominio.PonteAssociadosPesquisa;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuscarAssociadoNuvemNome extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Created while the activity is constructed on the main thread, so the Runnables posted by
     * showProgress and dismissProgress run there, in the order they were posted.
     */
    private final Handler mHandler = new Handler();
    ToggleButton tbTodasRegionais;
    EditText edtIniciais, edtPalavraChave;
    String SSIDwifi, IP, IPExterno, BancodeDados, SSIDwifiConfig;
    /**
     * Both defaults are replaced in onCreate by the UsuarioServidor and SenhaUsuarioServidor
     * preferences before any search can run.
     */
    public String user = "android";
    public String pass = "CHANGE_ME";
    /**
     * JDBC URL built once in onCreate; only the MySQL task reads it.
     */
    public String url;
    /**
     * Retorno holds the raw login response body, or null when the request threw; TokenAvant is
     * taken from it and later sent as the authorization header.
     */
    String Retorno, TipodeConexao, TokenAvant;
    /**
     * One flag shared by both SQL tasks: their doInBackground sets it and their onPostExecute
     * reads it to decide whether to install the new list.
     */
    private boolean success = false;
    /**
     * Branch id read from the local cobrador table; the MySQL search filters by it unless
     * tbTodasRegionais is checked.
     */
    String FilialId;
    ConnectionSQLClass connectionClass;
    ListView listView;
    /**
     * List behind the current adapter; onItemClick indexes it by row position, so it must be the
     * same list the ListView shows.
     */
    private ArrayList<PonteAssociadosPesquisa> itemArrayList;
    private MyAppAdapter myAppAdapter;
    private BancodeDados database;
    private SQLiteDatabase conn;
    /**
     * Usuario and Senha are loaded only on the AVANTINO path; Resposta holds the raw JSON array
     * from the contracts request, or null on failure.
     */
    String Usuario, Senha, Resposta;
    /**
     * The single dialog shared by all tasks; each task pairs one showProgress in onPreExecute with
     * one dismissProgress in onPostExecute.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Settings and url must be loaded before the automatic search near the end, because
     * PesquisaNome and the tasks read TipodeConexao, url, user and pass.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buscar_associado_nuvem_nome);

        connectionClass = new ConnectionSQLClass();
        tbTodasRegionais = findViewById(R.id.tbTodasRegionais);
        edtIniciais = findViewById(R.id.edtIniciais);
        edtPalavraChave = findViewById(R.id.edtPalavraChave);
        listView = findViewById(R.id.listView);
        itemArrayList = new ArrayList<PonteAssociadosPesquisa>();
        listView.setOnItemClickListener(this);

        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getSSID returns the name wrapped in double quotes, so they are stripped to compare with
        // the stored SSIDwifiConfig; for example "\"Rede1\"" becomes Rede1.
        SSIDwifi = "" + wm.getConnectionInfo().getSSID().replace("\"", "");

        Bundle extras = getIntent().getExtras();

        try {
            // Opens the local SQLite database through the BancodeDados helper; the cobrador query
            // below depends on conn.
            database = new BancodeDados(this);
            conn = database.getWritableDatabase();

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Erro ", Toast.LENGTH_LONG).show();
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setMessage("Falha na Conexao erro: " + e.getMessage());
            dlg.setNeutralButton("OK", null);
            dlg.show();
            finish();
        }
        // Only the first cobrador row is read, and its column at index 10 becomes FilialId; with
        // an empty table FilialId stays null.
        Cursor cursor = conn.rawQuery("SELECT * FROM cobrador", null);
        if (cursor.moveToFirst()) {
            FilialId = cursor.getString(10);
        }

        // Keys missing from default SharedPreferences come back as empty strings, so an unset
        // TipodeConexao matches none of the branches in PesquisaNome and no search starts.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        TipodeConexao = settings.getString("TipodeConexao", "");
        IP = settings.getString("IpServidor", "");
        IPExterno = settings.getString("IpExternoServidor", "");
        SSIDwifiConfig = settings.getString("SSIDwifiConfig", "");
        BancodeDados = settings.getString("BancoDadosServidor", "");
        user = settings.getString("UsuarioServidor", "");
        pass = settings.getString("SenhaUsuarioServidor", "");

        if (SSIDwifi.equals(SSIDwifiConfig)) {
            Toast.makeText(this, "Rede Interna", Toast.LENGTH_LONG).show();
            url = "jdbc:mysql://" + IP + ":3306/" + BancodeDados;

        } else {
            Toast.makeText(this, "Rede Externa", Toast.LENGTH_LONG).show();
            url = "jdbc:mysql://" + IPExterno + ":3306/" + BancodeDados;
        }
        Bundle extras2 = getIntent().getExtras();

        // When the caller passes extras, Chave_PesquisaNome prefills the initials field and the
        // search starts without waiting for the button.
        if (extras2 != null) {
            edtIniciais.setText(extras2.getString("Chave_PesquisaNome"));

            PesquisaNome();
        }
    }

    /**
     * Public, void, with a single View parameter, which is the signature android:onClick needs; it
     * runs the same search as the automatic one.
     */
    public void btoPesquisar(View view) {
        PesquisaNome();
    }

    /**
     * Hides the keyboard, then starts the task whose case-sensitive TipodeConexao value matches;
     * each value starts at most one task, and unknown values start none.
     */
    public void PesquisaNome() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtIniciais.getWindowToken(), 0);

        if (TipodeConexao.equals("SQLSERVER")) {
            PesquisaAssociadoSQLSERVER task = new PesquisaAssociadoSQLSERVER();
            task.execute("");
        }
        if (TipodeConexao.equals("MYSQL")) {
            PesquisaAssociadosMySql task = new PesquisaAssociadosMySql();
            task.execute("");
        }
        // IP and IPExterno both get IpTerc here, and IPExterno serves as the HTTP base address for
        // both token-path tasks; url, built in onCreate, is not rebuilt.
        if (TipodeConexao.equals("AVANTINO")) {

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            IP = settings.getString("IpTerc", "");
            IPExterno = settings.getString("IpTerc", "");
            Usuario = settings.getString("UsuarioTer", "");
            Senha = settings.getString("SenhaTerc", "");
            BancodeDados = settings.getString("DBTerc", "");

            // Only the login task starts here; its onPostExecute starts the contracts search once
            // authentication succeeds.
            GerarTokenAvant task = new GerarTokenAvant();
            task.execute();

        }
    }

    /**
     * Each task replaces or refills itemArrayList before setting the adapter, so position here
     * addresses the tapped row. A status of CANCELADO, INATIVO or ISENTO (exact, case-sensitive
     * match) only shows a toast and keeps the screen open. Any other status returns matrícula,
     * client id and name with RESULT_OK and finishes.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PonteAssociadosPesquisa chamaritem = itemArrayList.get(position);
        String Situacao = chamaritem.getSituacao();

        if (Situacao.equals("CANCELADO") || Situacao.equals("INATIVO") || Situacao.equals("ISENTO")) {
            Toast.makeText(this, "ATENÇÃO, você nao pode carregar associado cancelado, inativo OU ISENTO ", Toast.LENGTH_SHORT).show();
        } else {
            String Chave_MatriculaId = chamaritem.getMatricula();
            Intent intent = new Intent();
            intent.putExtra("Chave_MatriculaId", Chave_MatriculaId);
            intent.putExtra("Chave_ClienteId", chamaritem.getClienteid());
            intent.putExtra("Chave_Titular", chamaritem.getCliente());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Posted through mHandler rather than shown directly; the final true makes the dialog
     * indeterminate, with the title from title_please_wait.
     */
    private void showProgress(final String msg) {
        mHandler.post(new Runnable() {
            public void run() {
                mProgressDialog = ProgressDialog.show(BuscarAssociadoNuvemNome.this, getString(R.string.title_please_wait), msg, true);
            }
        });
    }

    /**
     * Resolves the string resource and defers to the String overload.
     */
    private void showProgress(int msgId) {
        showProgress(getString(msgId));
    }

    /**
     * Posted on the same handler queue as showProgress, so it runs after the matching show and
     * finds mProgressDialog already created.
     */
    private void dismissProgress() {
        mHandler.post(new Runnable() {
            public void run() {
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Opens a JDBC connection with url, user and pass, runs a name search with an optional branch
     * filter, and maps each result row into lista. The returned msg is shown as a toast in
     * onPostExecute.
     */
    private class PesquisaAssociadosMySql extends AsyncTask<String, String, String> {
        String msg;
        String mensagem = "";
        Boolean isSuccess = false;
        private String NomeCliente;
        // Filled in the background; the list behind the adapter changes only on the UI thread
        private ArrayList<PonteAssociadosPesquisa> lista = new ArrayList<PonteAssociadosPesquisa>();

        @Override
        protected void onPreExecute() {
            showProgress("Efetuanto Conexão... Aguarde...");
        }

        @Override
        protected void onPostExecute(String r) {
            dismissProgress();
            Toast.makeText(BuscarAssociadoNuvemNome.this, "" + r, Toast.LENGTH_LONG).show();
            if (success) {
                try {
                    itemArrayList = lista;
                    myAppAdapter = new MyAppAdapter(itemArrayList, BuscarAssociadoNuvemNome.this);
                    listView.setAdapter(myAppAdapter);

                } catch (Exception ex) {

                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Loads the driver class by name so DriverManager can resolve the jdbc:mysql URL;
                // a missing driver lands in the ClassNotFoundException handler.
                Class.forName("com.mysql.jdbc.Driver");
                Connection con = DriverManager.getConnection(url, user, pass);
                if (con == null) {
                    mensagem = "Erro de conexao com o servidor";
                } else {
                    // When the toggle is checked, both the branch clause and its third bind are
                    // dropped, keeping placeholders and bound values equal: unchecked gives three
                    // placeholders with FilialId in the third, checked gives two.
                    boolean todasRegionais = tbTodasRegionais.isChecked();
                    String Consulta = " and tblcliente.FilialId = ?";
                    if (todasRegionais) {
                        Consulta = " ";
                    }
                    // Both LIKE conditions on Cliente must hold: the first is a prefix match, the
                    // second a substring match. Example: initials MAR and keyword SILVA bind MAR%
                    // and %SILVA%, which match MARIA DA SILVA.
                    String TextoPesquisa = "SELECT *, DATE_FORMAT(DataUltimoRecebimento, '%d / %m / %Y') As Ultimo_pgto, tblplano.ValorPlano, "
                            + "Month(TitulosGeradosAte) MesGerado,  Year(TitulosGeradosAte) AnoGerado, DATEDIFF(CURDATE(), "
                            + "tblcliente.DataContrato) AS DiasCadastro FROM tblcliente INNER JOIN tblplano ON "
                            + "tblplano.PlanoId = tblcliente.planoId WHERE tblcliente.Cliente LIKE ? AND "
                            + "tblcliente.Cliente LIKE ? " + Consulta;

                    PreparedStatement stmt = con.prepareStatement(TextoPesquisa);
                    // Empty fields bind % and %%, which match every name, so an empty search
                    // returns all associates in scope.
                    stmt.setString(1, edtIniciais.getText().toString() + "%");
                    stmt.setString(2, "%" + edtPalavraChave.getText().toString() + "%");
                    if (!todasRegionais) {
                        stmt.setString(3, FilialId);
                    }
                    ResultSet rs = stmt.executeQuery();
                    if (rs != null) {
                        while (rs.next()) {
                            PonteAssociadosPesquisa pontAssociado = new PonteAssociadosPesquisa();
                            pontAssociado.setClienteid(rs.getString("ClienteId"));
                            pontAssociado.setCliente(rs.getString("Cliente"));
                            pontAssociado.setNomeAssociado(rs.getString("Cliente"));
                            pontAssociado.setGrupo(rs.getString("GrupoId"));
                            pontAssociado.setMatricula(rs.getString("MatriculaId"));
                            pontAssociado.setEndereco(rs.getString("EnderecoCompleto"));
                            pontAssociado.setCidade(rs.getString("Cidade"));
                            pontAssociado.setBairro(rs.getString("Bairro"));
                            pontAssociado.setTelefone(rs.getString("Telefone"));
                            // Every row gets identifier 00 and type TITULAR whatever the data
                            // holds; onItemClick later checks Situacao.
                            pontAssociado.setIdentificadorAssociado("00");
                            pontAssociado.setSituacao(rs.getString("Situacao"));
                            pontAssociado.setTipo("TITULAR");
                            lista.add(pontAssociado);
                        }
                        success = true;
                        con.close();
                    } else {
                        msg = "No Data found!";
                        success = false;
                    }
                }
            } catch (ClassNotFoundException e) {
                // Each handler stores the exception message in msg, so the failure reaches the
                // user through the toast in onPostExecute.
                e.printStackTrace();
                msg = e.getMessage();
            } catch (SQLException e) {
                msg = e.getMessage();
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
                StringWriter errors = new StringWriter();
                ex.printStackTrace(new PrintWriter(errors));
                msg = ex.getMessage();
            }
            return msg;
        }
    }

    /**
     * Same flow as the MySQL task, but the connection comes from connectionClass.CONN, there is no
     * branch filter (tbTodasRegionais is not read), and Inscricao serves as both client id and
     * matrícula.
     */
    private class PesquisaAssociadoSQLSERVER extends AsyncTask<String, String, String> {
        String msg;
        String mensagem = "";
        private ArrayList<PonteAssociadosPesquisa> lista = new ArrayList<PonteAssociadosPesquisa>();

        @Override
        protected void onPreExecute() {
            showProgress("Pesquisando Associado... Aguarde...");
        }

        @Override
        protected void onPostExecute(String r) {
            dismissProgress();
            Toast.makeText(BuscarAssociadoNuvemNome.this, "" + r, Toast.LENGTH_LONG).show();
            if (success) {
                try {
                    itemArrayList = lista;
                    myAppAdapter = new MyAppAdapter(itemArrayList, BuscarAssociadoNuvemNome.this);
                    listView.setAdapter(myAppAdapter);

                } catch (Exception ex) {

                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Connection con = connectionClass.CONN(BuscarAssociadoNuvemNome.this);
                if (con == null) {
                    msg = "Erro de conexao com o servidor";
                } else {

                    // The aliases give the joined descriptions distinct names (NomePlano,
                    // NomeStatus, NomeCidade, NomeBairro), so getString can read each one by
                    // label.
                    String TextoPesquisa = "SELECT * ,SubGrupos.Descricao NomePlano, status.Descricao NomeStatus, Cidades.Nome NomeCidade, " +
                            "areas.Descricao NomeBairro FROM Associados INNER JOIN status ON Status.Codigo = Associados.Status INNER JOIN subgrupos ON " +
                            "SubGrupos.SubGrupo = Associados.SubGrupo INNER JOIN cidades ON Cidades.Codigo = Associados.CidadeCob INNER JOIN areas ON " +
                            "areas.Codigo = Associados.AreaCob WHERE Associados.Nome LIKE ? AND Associados.Nome LIKE ?";

                    // Initials bind as a prefix pattern and the keyword as a substring pattern, as
                    // in the MySQL search.
                    PreparedStatement cStmt = con.prepareStatement(TextoPesquisa);
                    cStmt.setString(1, edtIniciais.getText().toString() + "%");
                    cStmt.setString(2, "%" + edtPalavraChave.getText().toString() + "%");
                    ResultSet result = cStmt.executeQuery();

                    if (result != null) {
                        while (result.next()) {
                            PonteAssociadosPesquisa pontAssociado = new PonteAssociadosPesquisa();
                            pontAssociado.setClienteid(result.getString("Inscricao"));
                            pontAssociado.setCliente(result.getString("Nome"));
                            pontAssociado.setNomeAssociado(result.getString("Nome"));
                            pontAssociado.setGrupo(result.getString("Grupo"));
                            pontAssociado.setMatricula(result.getString("Inscricao"));
                            pontAssociado.setEndereco(result.getString("Residencia"));
                            pontAssociado.setCidade(result.getString("NomeCidade"));
                            pontAssociado.setBairro(result.getString("NomeBairro"));
                            pontAssociado.setTelefone(result.getString("Telefone"));
                            pontAssociado.setPlano(result.getString("NomePlano"));
                            pontAssociado.setIdentificadorAssociado("00");
                            pontAssociado.setSituacao(result.getString("NomeStatus"));
                            pontAssociado.setTipo("TITULAR");
                            lista.add(pontAssociado);
                        }
                        success = true;

                    } else {
                        msg = "No Data found!";
                        success = false;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                StringWriter errors = new StringWriter();
                ex.printStackTrace(new PrintWriter(errors));
                msg = errors.toString();
                success = false;
            }
            return msg;
        }
    }

    /**
     * Adapter over the list it is given: getCount and getView read listaItens directly, so the
     * rows shown are that list's current entries; arraylist holds a copy made at construction.
     */
    public class MyAppAdapter extends BaseAdapter {
        public List<PonteAssociadosPesquisa> listaItens;
        public Context context;
        ArrayList<PonteAssociadosPesquisa> arraylist;

        private MyAppAdapter(List<PonteAssociadosPesquisa> apps, Context context) {
            this.listaItens = apps;
            this.context = context;
            arraylist = new ArrayList<PonteAssociadosPesquisa>();
            arraylist.removeAll(listaItens);
            arraylist.addAll(listaItens);
        }

        @Override
        public int getCount() {
            return listaItens.size();
        }

        /**
         * Returns the position, not the row; code that needs the row reads itemArrayList by
         * position, as onItemClick does.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * View-holder pattern: a new row inflates linha_clientes_nuvem and looks up its views
         * once, then stores the holder as the tag; a recycled convertView reuses its holder and
         * only the texts change. The txtDataNascimento view shows the status and txtTipoAssociado
         * the type, and "" + converts each value to text.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.linha_clientes_nuvem, parent, false);
                holder = new ViewHolder();
                holder.textName = (TextView) convertView.findViewById(R.id.txtNome);
                holder.txtGrupo = (TextView) convertView.findViewById(R.id.txtGrupo);
                holder.txtMatricula = (TextView) convertView.findViewById(R.id.txtMatricula);
                holder.txtEndereco = (TextView) convertView.findViewById(R.id.txtEndereco);
                holder.txtCidade = (TextView) convertView.findViewById(R.id.txtCidade);
                holder.txtTipoAssociado = (TextView) convertView.findViewById(R.id.txtTipoAssociado);
                holder.txtDataNascimento = (TextView) convertView.findViewById(R.id.txtDataNascimento);
                holder.linha = (LinearLayout) convertView.findViewById(R.id.linha2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.ClienteId = listaItens.get(position).getClienteid();
            holder.textName.setText("" + listaItens.get(position).getNomeAssociado());
            holder.txtGrupo.setText("" + listaItens.get(position).getGrupo());
            holder.txtMatricula.setText("" + listaItens.get(position).getMatricula());
            holder.txtEndereco.setText("" + listaItens.get(position).getEndereco());
            holder.txtCidade.setText("" + listaItens.get(position).getCidade());
            holder.txtTipoAssociado.setText("" + listaItens.get(position).getTipo());
            holder.txtDataNascimento.setText("" + listaItens.get(position).getSituacao());
            holder.linha.setBackgroundResource(R.drawable.borda_arredondada);

            return convertView;
        }

        /**
         * Caches the row's views so getView skips repeated findViewById calls; ClienteId keeps the
         * id of the row last bound to it.
         */
        public class ViewHolder {
            TextView textName, txtGrupo, txtMatricula, txtEndereco, txtCidade, txtIdade, txtTipoAssociado, txtDataNascimento;
            String ClienteId;
            ImageView imageView;
            LinearLayout linha;
        }
    }

    /**
     * Logs in to the token service and, on success, chains into the contracts search; the two
     * tasks share data through the Retorno and TokenAvant fields.
     */
    private class GerarTokenAvant extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("Autenticando no servidor Avant ... Aguarde...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                OkHttpClient client = new OkHttpClient().newBuilder().build();

                // The login is a GET with user and password as query parameters appended to
                // IPExterno + /login.
                Request request = new Request.Builder()
                        .url(IPExterno + "/login?nmLogin=" + Usuario + "&dsSenha=" + Senha)
                        .method("GET", null)
                        .build();

                Response response = client.newCall(request).execute();
                response.peekBody(20480).string().split(",");
                // peekBody reads up to 204800 bytes without consuming the body, which is then
                // closed; any exception leaves Retorno null, which onPostExecute turns into a
                // toast.
                Retorno = response.peekBody(204800).string();
                response.body().close();
                System.out.println("Retorno Credencial recebida");

            } catch (Exception ex) {
                Retorno = null;
                System.out.println("Retorno  Erro " + ex.getMessage());
            }

            return null;
        }

        /**
         * Expects a JSON object whose auth value is "true" and which carries token; only then does
         * the search start. A refused login is only logged, and malformed JSON or a missing key
         * ends in the JSONException handler with nothing shown.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissProgress();
            try {
                if (Retorno == null) {Toast.makeText(BuscarAssociadoNuvemNome.this, "Erro de conexao com o servidor", Toast.LENGTH_LONG).show(); return;}
                JSONObject json = new JSONObject(Retorno);
                if (json.getString("auth").equals("true")) {
                    TokenAvant = json.getString("token");

                    System.out.println("Retorno tem auteticacao");
                    System.out.println("Retorno token recebido");

                    // Started from onPostExecute, on the UI thread, after TokenAvant is set, so
                    // the next task's request carries the token.
                    PesquisarAssociadosAvantino task = new PesquisarAssociadosAvantino();
                    task.execute();
                } else {
                    System.out.println("Retorno  auteticacao não permitida");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches active contracts whose nmPessoa matches the initials field, sending TokenAvant as
     * the authorization header; the keyword field and branch toggle are not used on this path.
     */
    private class PesquisarAssociadosAvantino extends AsyncTask<Void, Void, Void> {
        String DataCadastro = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("Pesquisando dados dos associados... Aguarde...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                OkHttpClient client = new OkHttpClient().newBuilder().build();
                Request request = new Request.Builder()
                        .url(IPExterno + "/avantino/contratos" + "?nmPessoa=" + edtIniciais.getText().toString() + "&flAtivo=true")
                        .method("GET", null)
                        .addHeader("authorization", TokenAvant)
                        .build();
                Response response = client.newCall(request).execute();
                // Up to 2048000 bytes of the body are read into Resposta; any exception sets it to
                // null so onPostExecute can report a connection error.
                Resposta = response.peekBody(2048000).string();
                System.out.println("Retorno Dados  >  " + Resposta);
            } catch (Exception ex) {
                Resposta = null;
                System.out.println("Retorno  Erro 1 " + ex.getMessage());
            }
            return null;
        }

        /**
         * Parses Resposta as a JSON array, clears itemArrayList in place, and adds one row per
         * object before building a new adapter. Example: an element with idContrato 123 and
         * nmPessoa ANA becomes a row whose client id and matrícula are both 123. Each object must
         * have every key read here; a missing one throws JSONException, ends the loop, and is only
         * logged.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissProgress();
            try {
                System.out.println("Retorno  Inicia a carga ");
                if (Resposta == null) {Toast.makeText(BuscarAssociadoNuvemNome.this, "Erro de conexao com o servidor", Toast.LENGTH_LONG).show(); return;}
                JSONArray jsonarray = new JSONArray(Resposta);
                System.out.println("Retorno quanti  " + jsonarray.length());
                itemArrayList.clear();
                for (int i = 0; i < jsonarray.length(); i++) {
                    System.out.println("Retorno 1 ");
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    System.out.println("Retorno 2 ");
                    PonteAssociadosPesquisa pontAssociado = new PonteAssociadosPesquisa();
                    pontAssociado.setClienteid(jsonobject.getString("idContrato"));
                    pontAssociado.setCliente(jsonobject.getString("nmPessoa"));
                    pontAssociado.setNomeAssociado(jsonobject.getString("nmPessoa"));
                    pontAssociado.setMatricula(jsonobject.getString("idContrato"));
                    pontAssociado.setEndereco(jsonobject.getString("nmLogradouroCompleto"));
                    pontAssociado.setCidade(jsonobject.getString("nmCidade"));
                    pontAssociado.setBairro(jsonobject.getString("nmBairro"));
                    pontAssociado.setIdentificadorAssociado("00");
                    pontAssociado.setSituacao(jsonobject.getString("cdStatus"));
                    pontAssociado.setTipo("TITULAR");

                    itemArrayList.add(pontAssociado);
                    System.out.println("Retorno 3 ");
                    System.out.println("Retorno busca associado  " + jsonobject.getString("nmPessoa"));
                }
                myAppAdapter = new MyAppAdapter(itemArrayList, BuscarAssociadoNuvemNome.this);
                listView.setAdapter(myAppAdapter);

            } catch (JSONException e) {
                e.printStackTrace();
                System.out.println("Retorno  erro 2 " + e.getMessage());
            }
        }
    }

}
