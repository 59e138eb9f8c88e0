package com.bravidex.cobranca.Utilitarios;

import android.content.Context;

import java.sql.Connection;

/**
 * Opens the connection to the company's SQL Server (TipodeConexao SQLSERVER) through jTDS,
 * from the same prefs as the MySQL connection: host IpServidor on the configured Wi-Fi
 * (SSIDwifiConfig), IpExternoServidor elsewhere, port PortaServidor (1433 when empty),
 * database BancoDadosServidor, user UsuarioServidor, password SenhaUsuarioServidor.
 * CONN returns null when the connection cannot be opened.
 */
public class ConnectionSQLClass {

    public Connection CONN(Context context) {
        return DBConection.Conectar(context, "net.sourceforge.jtds.jdbc.Driver", "jdbc:jtds:sqlserver://", "1433", "SQL Server");
    }
}
