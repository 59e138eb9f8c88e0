/*
 * Runs SQL statements against the app's local SQLite database, either typed by hand or picked from
 * a list fetched from a web service. onCreate opens the database and starts ListarScripts.
 * ListarScripts posts the app name and a token in the background, then, on the UI thread, parses
 * the reply as a JSON array of scripts into itemArrayList and shows it through MyAppAdapter.
 * Tapping a row copies its script into edtSql for ExecutarStringSql, and ExecutarTodosStringSql
 * runs every listed script flagged SIM. itemArrayList is the one list shared by the adapter, the
 * click handler and the batch run; it stays empty until the download succeeds, so the batch run
 * does nothing before then.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.dominio.PonteScripts;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScriptSql extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Database connection; inside ListarScripts the name conn refers to that class's HTTP
     * connection instead.
     */
    private SQLiteDatabase conn;
    private BancodeDados database;
    private EditText edtSql;

    private MyAppAdapter myAppAdapter;
    private ProgressDialog mProgressDialog;


    /**
     * Filled only by ListarScripts.onPostExecute.
     */
    private ArrayList<PonteScripts> itemArrayList;
    private final Handler mHandler = new Handler();

    private PonteScripts ponteScripts;

    private boolean success = false;

    ListView lvScripts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_script_sql);
        edtSql = (EditText) findViewById(R.id.edtSql);


        try {
            database = new BancodeDados(this);
            conn = database.getWritableDatabase();
        } catch (SQLException e) {

            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setMessage("Falha na Conexao erro: " + e.getMessage());
            dlg.setNeutralButton("OK", null);
            dlg.show();
        }

        lvScripts = (ListView) findViewById(R.id.lvScripts);
        itemArrayList = new ArrayList<>();
        // The activity itself handles row taps through onItemClick.
        lvScripts.setOnItemClickListener(this);

        String ScriptScomApp = "COBRANCA";
        String ScriptScomHandle = "API_TOKEN_PLACEHOLDER";

        // The AsyncTask does its network work off the UI thread, so onCreate returns before the
        // list arrives.
        new ListarScripts(ScriptScomApp, ScriptScomHandle).execute();

    }

    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // A list position can index itemArrayList directly because the adapter wraps this same
        // list.
        PonteScripts ms = itemArrayList.get(position);
        String Script = ms.getScript();

        edtSql.setText(Script);

    }

    /**
     * execSQL runs a single statement and returns no rows. The text is cleared only on success, so
     * a failed statement stays in the field for editing.
     */
    public void ExecutarStringSql(View v) {
        String ScriptSql = edtSql.getText().toString();


        try {
            conn.execSQL(ScriptSql);
            Toast.makeText(this, "Script Executado", Toast.LENGTH_SHORT).show();
            edtSql.setText("");
        } catch (SQLException e) {

            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setMessage("Falha: " + e.getMessage());
            dlg.setNeutralButton("OK", null);
            dlg.show();
        }
    }

    /**
     * Scripts run in list order, and only those whose Automatico is exactly "SIM"
     * (case-sensitive). A failing script is skipped silently and the loop goes on, so the closing
     * toast appears even when some scripts failed.
     */
    public void ExecutarTodosStringSql(View v) {
        String ScriptSql;
        String Auto;
        PonteScripts ms;


        for (int i = 0; i < itemArrayList.size(); i++) {
            ms = itemArrayList.get(i);
            Auto = ms.getAutomatico();
            if (Auto.equals("SIM") == true) {
                ScriptSql = ms.getScript();
                try {
                conn.execSQL(ScriptSql);
            } catch (SQLException e) {

            }
            }
        }

        Toast.makeText(this, "Todos Scripts fora executados ", Toast.LENGTH_SHORT).show();

    }

    public class MyAppAdapter extends BaseAdapter {

        public List<PonteScripts> listaItens;

        public Context context;
        ArrayList<PonteScripts> arraylist;

        /**
         * listaItens is the caller's list itself, so it reflects later additions; arraylist is a
         * separate copy taken at construction.
         */
        private MyAppAdapter(List<PonteScripts> apps, Context context) {
            this.listaItens = apps;
            this.context = context;
            arraylist = new ArrayList<PonteScripts>();
            arraylist.removeAll(listaItens);
            arraylist.addAll(listaItens);
        }

        @Override
        public int getCount() {
            return listaItens.size();
        }

        /**
         * Returns the position rather than the PonteScripts; callers read itemArrayList directly.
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
         * A row layout is inflated only when the list has no recycled view to offer. Its holder is
         * kept in the view's tag, so recycled rows only get their texts refreshed.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            ViewHolder viewHolder;

            // reuse views
            if (rowView == null) {
                LayoutInflater inflater = getLayoutInflater();

                rowView = inflater.inflate(R.layout.linha_scripts, parent, false);
                // configure view holder
                viewHolder = new ViewHolder();
                viewHolder.tvNomeScript = (TextView) rowView.findViewById(R.id.tvNomeScript);
                viewHolder.tvScript = (TextView) rowView.findViewById(R.id.tvScript);
                viewHolder.linha = (LinearLayout) rowView.findViewById(R.id.linha);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // fill data
            viewHolder.Script = listaItens.get(position).getScript();

            viewHolder.tvNomeScript.setText("" + listaItens.get(position).getNomeScript());
            viewHolder.tvScript.setText("" + listaItens.get(position).getScript());

            return rowView;
        }

        public class ViewHolder {
            TextView tvNomeScript;
            TextView tvScript;
            String Script;
            ImageView imageView;
            LinearLayout linha;


        }
    }


    public class ListarScripts extends AsyncTask<String, String, String> {
        final String URL_WEB_SERVICES = "https://www.cobranca-scripts.example/webservices/autenticacaoapp/scripts.php";
        HttpURLConnection conn;
        URL url = null;
        /**
         * The connection waits up to 30 s to connect and up to 10 s for each read.
         */
        final int READ_TIMEOUT = 10000;
        final int CONECTION_TIMEOUT = 30000;
        String api_token;
        int response_code;
        String NomeApp;
        Uri.Builder builder;
        String query;

        public ListarScripts(String NomeApp, String api_token) {
            this.api_token = api_token;
            this.NomeApp = NomeApp;

            // The builder collects the form fields api_token and NomeApp that doInBackground
            // writes as the POST body.
            builder = new Uri.Builder()
                    .appendQueryParameter("api_token", api_token);
            builder.appendQueryParameter("NomeApp", NomeApp);
        }


        protected void onPreExecute() {
            System.out.println("Retorno Inicio ");
        }

        @Override
        protected String doInBackground(String... params) {


            // Each step has its own try block, so an error is only printed and the next step still
            // runs.
            try {
                url = new URL(URL_WEB_SERVICES);
            } catch (Exception e) {
                System.out.println("Retorno erro " + e.getMessage());
            }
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
                System.out.println("Retorno erro 1 " + e.getMessage());
            }

            try {
                // getEncodedQuery gives a URL-encoded body of the form
                // api_token=…&NomeApp=COBRANCA, written as UTF-8.
                query = builder.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "utf-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                // HttpURLConnection ignores connect on a connection that is already open.
                conn.connect();
            } catch (Exception e) {
                System.out.println("Retorno erro 2 " + e.getMessage());
            }

            try {
                // A response other than 200 returns the text "HTTP ERRO: " plus the code, which is
                // not JSON and so ends in onPostExecute's catch.
                response_code = conn.getResponseCode();

                // Check if successful connection made
                if (response_code == HttpURLConnection.HTTP_OK) {

                    // Read data sent from server
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));

                    StringBuilder result = new StringBuilder();
                    String json;

                    // readLine drops line breaks, so lines are joined with no separator; this does
                    // not change the meaning of JSON.
                    while ((json = reader.readLine()) != null) {
                        result.append(json);
                    }

                    // Pass data to onPostExecute method
                    return (result.toString());
                } else {

                    return ("HTTP ERRO: " + response_code);
                }
            } catch (Exception e) {
                System.out.println("Retorno erro 4" + e.getMessage());
                return null;
            } finally {
                // finally disconnects on both the success and the error return.
                conn.disconnect();
            }
        }


        @Override
        protected void onPostExecute(String result) {

            //this method will be running on UI thread
            try {
                // The reply must be a JSON array; anything else, such as the HTTP ERRO text, makes
                // the constructor throw, shows the toast and leaves the list with no adapter.
                JSONArray jArray = new JSONArray(result);

                System.out.println("Retorno Result  " + result);
                // Extract data from json and store into ArrayList as class objects
                if (jArray.length() != 0) {
                    // Each object needs NomeScript, Script and Automatico; a missing key throws,
                    // ends the loop and skips setting the adapter, while the items already added
                    // stay in itemArrayList.
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        PonteScripts script = new PonteScripts();
                        script.setNomeScript(json_data.getString("NomeScript"));
                        script.setScript(json_data.getString("Script"));
                        script.setAutomatico(json_data.getString("Automatico"));

                        itemArrayList.add(script);
                    }
                }

                // The adapter is created only after the list is filled.
                myAppAdapter = new MyAppAdapter(itemArrayList, ScriptSql.this);
                lvScripts.setAdapter(myAppAdapter);

            } catch (Exception e) {
                System.out.println("Retorno erro 5 " + e.getMessage());
                Toast.makeText(ScriptSql.this, "Erro de conexão com o servidor de Autenticação ", Toast.LENGTH_LONG).show();

            }
        }
    }



}
