/*
 * Counts a collector's active clients on a remote MySQL server that are not yet in the local
 * SQLite clientes table, and reports the count in a Toast. The constructor does all the work: it
 * opens the local database, reads the server address, database name and credentials from default
 * shared preferences into static fields, and picks the internal or external address by comparing
 * the current Wi-Fi SSID with the configured one. It then starts an AsyncTask whose background
 * step queries the server and checks each id locally. Its UI step shows the message and, when any
 * id is new, records the first one.
 */
package com.bravidex.cobranca.Utilitarios;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.bravidex.cobranca.DataBase.BancodeDados;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class VerificaNovosAssociadosMySql {

    /**
     * These static fields are shared by every instance, so a second construction overwrites the
     * settings and CobradorId that a task still running will read.
     */
    static String CobradorId, ClienteId,ClienteId2,SSIDwifi,SSIDwifiConfig,TipodeConexao,IP,IPExterno,BancodeDados,Usuario,Senha,FilialId,PortaFTP,MatriculaId,AbrirCadastro="N";
    public static String pass="changeme";
    public static String user="android";

    String[] ArrayNovosAssociados;

    public static String url;

    static String NomeTitular="";
    Context context;

    static ConnectionSQLClass connectionClass;
    static SQLiteDatabase conn;
    static BancodeDados database;

    /**
     * Counts how many times onPostExecute found new clients for this instance; each instance
     * starts at zero.
     */
    int ContadorArrayNovosClientes=0;


    public VerificaNovosAssociadosMySql(Context _context, String _CobradorId) {

        context = _context;
        CobradorId=_CobradorId;

        connectionClass = new ConnectionSQLClass();

        // If opening the local database fails, the error is shown in a dialog but construction
        // goes on, and conn keeps whatever value it had before.
        try{

            database = new BancodeDados(context);
            conn = database.getWritableDatabase();


        }catch (Exception ex){
            //Exibe mensagem de erro
            AlertDialog.Builder msg = new AlertDialog.Builder(context);
            msg.setMessage("Falha na Conexao erro: "+ex.getMessage());
            msg.setNeutralButton("OK", null);
            msg.show();
        }

        SharedPreferences perfil = PreferenceManager.getDefaultSharedPreferences(context);


        // Missing preferences default to empty strings, which go into the JDBC URL as they are.
        TipodeConexao = perfil.getString("TipodeConexao", "");

        IP = perfil.getString("IpServidor", "");

        IPExterno = perfil.getString("IpExternoServidor", "");

        SSIDwifiConfig = perfil.getString("SSIDwifiConfig","");

        BancodeDados = perfil.getString("BancoDadosServidor", "");

        user = perfil.getString("UsuarioServidor", "");

        pass = perfil.getString("SenhaUsuarioServidor", "");

        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getSSID returns the network name wrapped in double quotes, so the quotes are stripped
        // before comparing with the configured name.
        SSIDwifi = "" + wm.getConnectionInfo().getSSID().replace("\"", "");

        if (SSIDwifi.equals(SSIDwifiConfig)) {
            Toast.makeText(context, "Rede Interna", Toast.LENGTH_LONG).show();
            url = "jdbc:mysql://" + IP + ":3306/" + BancodeDados;
        } else {
            Toast.makeText(context, "Rede Externa", Toast.LENGTH_LONG).show();
            url = "jdbc:mysql://" + IPExterno + ":3306/" + BancodeDados;
        }



        Verifica_NovosAssociadosMySQL ConsultaMySQL = new Verifica_NovosAssociadosMySQL();
        // The query runs off the main thread, so the constructor returns before any result exists.
        ConsultaMySQL.execute("");

    }

    public class Verifica_NovosAssociadosMySQL extends AsyncTask<String, String, String> {

        String resultado = "";
        Boolean isSuccess = false;

        int Quantidade=0;

        @Override
        protected void onPostExecute(String r) {

            Toast.makeText(context, r, Toast.LENGTH_LONG).show();


            // Quantidade equals the number of filled slots at the front of ArrayNovosAssociados;
            // only slot 0 is read here.
            if (isSuccess) {


                System.out.println("ARRAY novos associados  " +ArrayNovosAssociados);

                if (Quantidade > 0) {

                    ClienteId = ArrayNovosAssociados[0];

                    ContadorArrayNovosClientes++;

                }





            }
        }

        @Override
        protected void onPreExecute() {
        }


        @Override
        protected String doInBackground(String... params) {

            try {

                Class.forName("com.mysql.jdbc.Driver");

                // A failed connection throws and lands in the catch, which returns the exception
                // text as the Toast message.
                Connection con = DriverManager.getConnection(url, user, pass);

                if (con == null) {
                    resultado = "Erro de conexao com o servidor";
                } else {


                    // Only clients of this CobradorId whose Situacao is neither CANCELADO nor
                    // INATIVO are read.
                    PreparedStatement st = con.prepareStatement("SELECT ClienteId, MatriculaId FROM tblcliente WHERE CobradorId=? AND Situacao<> 'CANCELADO' AND Situacao<> 'INATIVO'");
                    st.setString(1, CobradorId);

                    // The result set is walked twice, first with last() to size the array and then
                    // from first() to iterate; an empty result gives an empty array and skips the
                    // loop.
                    ResultSet rs = st.executeQuery();

                    // One slot per server client
                    ArrayNovosAssociados = new String[rs.last() ? rs.getRow() : 0];

                    // nesse instancia ele já começa pela primeira posicao
                    if (rs.first()) {

                        do
                        {

                            String IdCliente = rs.getString("ClienteId");

                            // verifica se o cliente ja existe na base local
                            Cursor clitente_cursor = null;
                            String sql_2 = "SELECT clientes.clienteid FROM clientes WHERE clienteid=?";
                            // A local match on clienteid means the client is already stored, so
                            // nothing is recorded for it.
                            clitente_cursor = conn.rawQuery(sql_2, new String[]{String.valueOf(IdCliente)});

                            if (clitente_cursor.getCount() > 0) {

                            } else {

                                // Example: 5 server rows with 3 already stored locally give an
                                // array of length 5 with the 2 new ids in slots 0 and 1, slots 2
                                // to 4 left null, and Quantidade 2.
                                ArrayNovosAssociados[Quantidade] = rs.getString("ClienteId");

                                Quantidade++;

                            }
                            // Each lookup cursor is closed inside the loop, so only one is open at
                            // a time.
                            clitente_cursor.close();
                        } while (rs.next());
                    }


                    // With the example above, the message reads "Voce tem ** 2 ** Novos Associados
                    // !!!".
                    resultado = "Voce tem ** "+Quantidade+" ** Novos Associados !!!";

                    isSuccess = true;
                }
            } catch (Exception ex) {
                isSuccess = false;
                resultado = "Exceptions" + ex.getMessage();
                System.out.println("Erro  " + ex.getMessage());
            }
            return resultado;
        }
    }
}
