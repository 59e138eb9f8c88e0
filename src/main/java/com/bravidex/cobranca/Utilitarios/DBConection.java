package com.bravidex.cobranca.Utilitarios;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Opens the connection to the company's MySQL server from the prefs the activation writes:
 * host IpServidor on the configured Wi-Fi (SSIDwifiConfig), IpExternoServidor elsewhere,
 * port PortaServidor (3306 when empty), database BancoDadosServidor, user UsuarioServidor and
 * password SenhaUsuarioServidor. CON returns null when the connection cannot be opened.
 */
public class DBConection {

    public Connection CON(Context context) {
        return Conectar(context, "com.mysql.jdbc.Driver", "jdbc:mysql://", "3306", "servidor");
    }

    /** The prefs and host choice above, shared with ConnectionSQLClass (its driver, URL prefix and port). */
    static Connection Conectar(Context context, String Driver, String Prefixo, String PortaPadrao, String Servidor) {
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
        String IP = SP.getString("IpServidor", "");
        String IPExterno = SP.getString("IpExternoServidor", "");
        String SSIDwifiConfig = SP.getString("SSIDwifiConfig", "");
        String Porta = SP.getString("PortaServidor", "");
        String BancodeDados = SP.getString("BancoDadosServidor", "");
        String user = SP.getString("UsuarioServidor", "");
        String pass = SP.getString("SenhaUsuarioServidor", "");

        if (Porta == null || Porta.trim().equals("")) {
            Porta = PortaPadrao;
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
            Class.forName(Driver);
            return DriverManager.getConnection(Prefixo + host + ":" + Porta.trim() + "/" + BancodeDados, user, pass);
        } catch (Exception e) {
            System.out.println("Erro de conexao com o " + Servidor + " " + e.getMessage());
            return null;
        }
    }
}
