package com.bravidex.cobranca.Utilitarios;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Opens the connection to the company's SQL Server (TipodeConexao SQLSERVER) through jTDS,
 * from the same prefs as the MySQL connection: host IpServidor on the configured Wi-Fi
 * (SSIDwifiConfig), IpExternoServidor elsewhere, port PortaServidor (1433 when empty),
 * database BancoDadosServidor, user UsuarioServidor, password SenhaUsuarioServidor.
 * CONN returns null when the connection cannot be opened.
 */
public class ConnectionSQLClass {

    public ConnectionSQLClass() {
    }

    public Connection CONN(Context context) {
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
        String IP = SP.getString("IpServidor", "");
        String IPExterno = SP.getString("IpExternoServidor", "");
        String SSIDwifiConfig = SP.getString("SSIDwifiConfig", "");
        String Porta = SP.getString("PortaServidor", "");
        String BancodeDados = SP.getString("BancoDadosServidor", "");
        String user = SP.getString("UsuarioServidor", "");
        String pass = SP.getString("SenhaUsuarioServidor", "");

        if (Porta == null || Porta.trim().equals("")) {
            Porta = "1433";
        }

        String SSIDwifi = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            SSIDwifi = (wifiManager.getConnectionInfo().getSSID() + "").replace("\"", "");
        } catch (Exception e) {
            SSIDwifi = "";
        }

        String host = SSIDwifi.equals(SSIDwifiConfig) ? IP : IPExterno;
        if (host == null || host.equals("")) {
            host = IP;
        }

        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            String url = "jdbc:jtds:sqlserver://" + host + ":" + Porta.trim() + "/" + BancodeDados;
            return DriverManager.getConnection(url, user, pass);
        } catch (Exception e) {
            System.out.println("Erro de conexao com o SQL Server " + e.getMessage());
            return null;
        }
    }
}
