/*
 * Runs the collector's data exchange against SQL Server. It reuses ConexaoDeDadosMySql's screen,
 * buttons and helpers and replaces only the three steps those call: Login, Carregar and Enviar.
 * Each step is an AsyncTask that opens its own connection through ConnectionSQLClass and closes it
 * when it finishes. Login counts the collector's active members and calls Entrar. Carregar chains
 * the member load into the bill load, which ends in CargaConcluida on success. Enviar records each
 * pending local receipt as paid on the server and reports refusals through MarcarEnvio and
 * AvisarErrosEnvio.
 */
package com.bravidex.cobranca;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bravidex.cobranca.Utilitarios.ConnectionSQLClass;
import com.bravidex.cobranca.Utilitarios.MensagemToasts;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Data exchange with the company's SQL Server (TipodeConexao SQLSERVER) through
 * ConnectionSQLClass, on the legacy tables Atualizar_Divida reads. Extra Chave_TipoConexao:
 * CARREGARDADOS logs the collector in (his active members in Associados) and loads those members
 * with their open monthly fees (Mensalidade) and enrolment instalments (Inscricao); ENVIODADOS
 * writes the payment date of each receipt not yet sent on its open bill and marks it ENVIADO.
 * The screen, the login's end, the load's end and the marking are ConexaoDeDadosMySql's.
 */
public class ConexaoDadosSqlLogin extends ConexaoDeDadosMySql {

    ConnectionSQLClass connectionClass = new ConnectionSQLClass();

    {
        // The instance initializer runs when the activity object is constructed, before onCreate.
        // The inherited onCreate therefore calls setContentView with this screen's layout.
        Layout = R.layout.activity_conexao_dados_sql_login;
    }

    @Override
    void Login() {new LoginCobradorSqlServer().execute("");}

    /**
     * Reached through the inherited CarregarDados, after its check for unsent receipts and after
     * it either wipes the tables or collects the loaded clients.
     */
    @Override
    void Carregar() {new CarregarAssociadosSqlServer().execute("");}

    @Override
    void Enviar() {new Envio_TitulosRecebidos().execute("");}

    private class LoginCobradorSqlServer extends AsyncTask<String, String, String> {
        String mensagem = "";
        int Associados = 0;

        @Override
        protected void onPreExecute() {showProgress("Efetuanto Login... Aguarde...");}

        @Override
        protected String doInBackground(String... params) {
            try {
                Connection con = connectionClass.CONN(ConexaoDadosSqlLogin.this);
                // A null connection returns the error at once, and onPostExecute shows it as an
                // alert.
                if (con == null) {return "Erro de conexao com o servidor";}
                // The login outcome rests on this count alone: the collector code is accepted when
                // at least one member with Status 1 is assigned to it.
                PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) Quantidade FROM Associados WHERE Cobrador=? AND Status=1");
                ps.setString(1, edtCobrador.getText().toString().trim());
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {Associados = rs.getInt("Quantidade");}
                con.close();
            } catch (Exception e) {mensagem = "Login: " + e.getMessage();}
            return mensagem;
        }

        @Override
        protected void onPostExecute(String r) {
            dismissProgress();
            // Three outcomes: a non-empty text is a connection or query error, a zero count is
            // reported as wrong credentials, and any other result stores the code in CobradorId
            // and enters.
            if (!r.equals("")) {
                MensagemToasts.MsgAlerta(ConexaoDadosSqlLogin.this, r);
            } else if (Associados == 0) {
                Toast.makeText(ConexaoDadosSqlLogin.this, "Recebedor ou senha inválido !!!", Toast.LENGTH_LONG).show();
            } else {
                CobradorId = edtCobrador.getText().toString().trim();
                // This class never fills DadosCobrador, so Entrar writes the cobrador row with its
                // defaults plus this code. Example: code 15 with 40 members gives the welcome
                // "Cobrador 15 (40 associados)".
                Entrar("Cobrador " + CobradorId + " (" + Associados + " associados)");
            }
        }
    }

    private class CarregarAssociadosSqlServer extends AsyncTask<String, String, String> {
        String mensagem = "";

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
                    // Each member is looked up in clientes before insertion. A member already on
                    // the device is skipped rather than inserted twice, as happens in a "carregar
                    // mais" load.
                    Cursor existe = conn.rawQuery("SELECT id FROM clientes WHERE clienteid=?", new String[]{rs.getString("Inscricao")});
                    boolean JaCarregado = existe.getCount() > 0;
                    existe.close();
                    if (JaCarregado) {continue;}

                    ContentValues dadosAss = new ContentValues();
                    // The server's Inscricao serves at once as the local client id, the
                    // inscription and the registration number.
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
                    // These columns get fixed starting values because the member query supplies no
                    // coordinates, collection period or collection state.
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
                mensagem = Quantidade + " Associados carregados";
            } catch (Exception e) {mensagem = "Associados: " + e.getMessage();}
            return mensagem;
        }

        @Override
        protected void onPostExecute(String r) {
            dismissProgress();
            Toast.makeText(ConexaoDadosSqlLogin.this, r, Toast.LENGTH_SHORT).show();
            // The bill load starts after the member load whatever its message, an error included.
            new CarregarMensalidadesSqlServer().execute("");
        }
    }

    private class CarregarMensalidadesSqlServer extends AsyncTask<String, String, String> {
        String mensagem = "";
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
                // The two queries run in this order against the collector's active members, and
                // Tipos[t] labels each row with the table it came from. Both queries select the
                // same column aliases, so one loop reads either.
                String[] Consultas = {SqlInscricao, SqlMensalidades};
                String[] Tipos = {"INSCRICAO", "MENSALIDADE"};
                for (int t = 0; t < Consultas.length; t++) {
                    PreparedStatement stmt = con.prepareStatement(Consultas[t]);
                    stmt.setString(1, CobradorId);
                    ResultSet rs = stmt.executeQuery();
                    while (rs.next()) {
                        // The existence check uses the id together with the type, so an Inscricao
                        // row and a Mensalidade row with the same ID are both kept.
                        Cursor existe = conn.rawQuery("SELECT id FROM titulos WHERE tituloid=? AND tiporecebimento=?", new String[]{rs.getString("idMensalidade"), Tipos[t]});
                        boolean JaCarregado = existe.getCount() > 0;
                        existe.close();
                        if (JaCarregado) {continue;}

                        int NumeroMes = rs.getInt("Mes");
                        ContentValues Titulo = new ContentValues();
                        Titulo.put("tituloid", rs.getString("idMensalidade"));
                        Titulo.put("clienteid", rs.getString("IdAss"));
                        Titulo.put("cobradorid", rs.getString("IdCobrador"));
                        // Example: month 3 picks MESES[2], "Marco/", followed by the year. A month
                        // outside 1 to 12, such as the 0 that getInt returns for a null, leaves
                        // only the year.
                        Titulo.put("descricaomes", (NumeroMes >= 1 && NumeroMes <= 12 ? MESES[NumeroMes - 1] : "") + rs.getString("Ano"));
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
                // This point is reached only when both bill queries and the collection-day update
                // ran without an exception. In that update, substr(vencimento, 9, 2) takes
                // characters 9 and 10 of a yyyy-mm-dd date, the day. Only clients whose receberdia
                // is still null change, and a client with no bill stays null.
                Sucesso = true;
                mensagem = "Dados carregados com Successo!!!";
            } catch (Exception e) {mensagem = "Mensalidades: " + e.getMessage();}
            return mensagem;
        }

        @Override
        protected void onPostExecute(String r) {
            dismissProgress();
            Toast.makeText(ConexaoDadosSqlLogin.this, r, Toast.LENGTH_SHORT).show();
            // Only a full success stores the month and closes the screen. After an error the
            // screen stays open, so the load can be tried again.
            if (Sucesso) {CargaConcluida();}
        }
    }

    public class Envio_TitulosRecebidos extends AsyncTask<String, String, String> {
        String mensagem = "";

        /**
         * Erros is reset before each send, so only refusals from this run open the log screen.
         */
        @Override
        protected void onPreExecute() {Erros = "NAO"; showProgress("Enviando Recebimentos... Aguarde...");}

        @Override
        protected String doInBackground(String... params) {
            try {
                Connection con = connectionClass.CONN(ConexaoDadosSqlLogin.this);
                // A null connection returns before Erros changes, so AvisarErrosEnvio still finds
                // "NAO" and opens no log.
                if (con == null) {return "Erro de conexao com o servidor";}

                Cursor c = conn.rawQuery("SELECT id, tituloid, datastring, horarec, tiporecebimento FROM titulosrec WHERE situacaoenvio='CADASTRADO'", null);
                while (c.moveToNext()) {
                    String dataenvio = c.getString(2);
                    // datastring is read as dd/mm/yyyy. The last four characters give the year,
                    // characters 3 and 4 the month, and 0 and 1 the day. The result is yyyy-mm-dd
                    // followed by a space and horarec.
                    dataenvio = dataenvio.substring(dataenvio.length() - 4) + "-" + dataenvio.substring(3, 5) + "-" + dataenvio.substring(0, 2) + " " + c.getString(3);
                    // Receipts of type INSCRICAO update the Inscricao table and every other type
                    // updates Mensalidade. Only these two fixed names are placed in the SQL text.
                    String Tabela = "INSCRICAO".equals(c.getString(4)) ? "Inscricao" : "Mensalidade";

                    PreparedStatement ps = con.prepareStatement("UPDATE " + Tabela + " SET Pagamento=? WHERE ID=? AND Pagamento Is NULL");
                    ps.setString(1, dataenvio);
                    ps.setString(2, c.getString(1));
                    // The update touches a row only while its Pagamento is still null. Zero rows
                    // updated, because the bill is already paid or missing, keeps the receipt
                    // CADASTRADO with the reason in Retorno. One row updated marks it ENVIADO.
                    MarcarEnvio(c.getInt(0), ps.executeUpdate() > 0, dataenvio, Tabela + " " + c.getString(1) + " não está em aberto no servidor");
                }
                c.close();
                con.close();
                mensagem = "Dados Enviados com Successo!!!";
            } catch (Exception e) {mensagem = "Baixa titulos :" + e.getMessage();}
            return mensagem;
        }

        @Override
        protected void onPostExecute(String r) {
            dismissProgress();
            Toast.makeText(ConexaoDadosSqlLogin.this, r, Toast.LENGTH_SHORT).show();
            // No visit upload follows this send; the chain ends with the error check.
            AvisarErrosEnvio();
        }
    }
}
