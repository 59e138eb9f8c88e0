package com.bravidex.cobranca;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The company MySQL server for a test: a database of its own on the MariaDB at 127.0.0.1:3306
 * (root, empty password), loaded with stubs/mysql/schema.sql. Tests insert their rows with
 * executar, read back with valor/contar, and drop it with fechar (or try-with-resources).
 * Point the app at it with Ativacao.ativar(ctx, "MYSQL", servidor.banco).
 */
public final class ServidorMySql implements AutoCloseable {
    public static final String URL = "jdbc:mysql://127.0.0.1:3306/";

    public final String banco;
    private final Connection con;

    /** Creates (or recreates) database {@code banco} and loads the schema into it. */
    public ServidorMySql(String banco) throws Exception {
        this.banco = banco;
        Class.forName("com.mysql.jdbc.Driver");
        try (Connection raiz = DriverManager.getConnection(URL, "root", "");
             Statement st = raiz.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS `" + banco + "`");
            st.execute("CREATE DATABASE `" + banco + "`");
        }
        con = DriverManager.getConnection(URL + banco, "root", "");
        String schema = new String(Files.readAllBytes(Paths.get("stubs/mysql/schema.sql")), StandardCharsets.UTF_8);
        StringBuilder semComentarios = new StringBuilder();
        for (String linha : schema.split("\n")) {
            if (!linha.trim().startsWith("--")) {
                semComentarios.append(linha).append('\n');
            }
        }
        try (Statement st = con.createStatement()) {
            for (String comando : semComentarios.toString().split(";")) {
                if (!comando.trim().isEmpty()) {
                    st.execute(comando);
                }
            }
        }
    }

    /** Runs one INSERT/UPDATE/DELETE with its parameters; returns the rows changed. */
    public int executar(String sql, Object... parametros) throws SQLException {
        try (PreparedStatement ps = preparar(sql, parametros)) {
            return ps.executeUpdate();
        }
    }

    /** The first column of the first row as text, or null when there is no row. */
    public String valor(String sql, Object... parametros) throws SQLException {
        try (PreparedStatement ps = preparar(sql, parametros); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** The number of rows the query returns. */
    public int contar(String sql, Object... parametros) throws SQLException {
        int n = 0;
        try (PreparedStatement ps = preparar(sql, parametros); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                n++;
            }
        }
        return n;
    }

    private PreparedStatement preparar(String sql, Object... parametros) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        for (int i = 0; i < parametros.length; i++) {
            ps.setObject(i + 1, parametros[i]);
        }
        return ps;
    }

    /** Drops the database. */
    public void fechar() {
        try {
            con.close();
        } catch (SQLException ignorada) {
        }
        try (Connection raiz = DriverManager.getConnection(URL, "root", "");
             Statement st = raiz.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS `" + banco + "`");
        } catch (SQLException ignorada) {
        }
    }

    @Override
    public void close() {
        fechar();
    }
}
