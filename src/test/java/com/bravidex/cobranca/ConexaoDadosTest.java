/*
 * Robolectric tests that run the data-connection screens against local stub servers. They cover
 * the Avantino API load and send, the MySQL load and send, and a refused SQL Server login. Each
 * test sets the app up for one backend and opens the screen the menu picks, or builds a send
 * Intent. It fills collector and password, clicks login, waits for the communication button, then
 * clicks it. It checks the local SQLite rows, the stubs' state, toasts and the next started
 * screen. The database handle and any stub servers are per test, and the stubs are released in the
 * @After method.
 */
package com.bravidex.cobranca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bravidex.cobranca.DataBase.BancodeDados;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import servidores.AvantinoServidor;

/** J53 Avantino load, J54 Avantino send, J55 MySQL load and send, J56 SQL Server refused. */
@RunWith(RobolectricTestRunner.class)
public class ConexaoDadosTest {
    /**
     * Stub Avantino API; set only by avantino(String), so it stays null in tests that never call
     * it.
     */
    private AvantinoServidor avantino;
    /**
     * Stub MySQL server; the Avantino send test also creates one because visits go to MySQL there.
     */
    private ServidorMySql mysql;
    private SQLiteDatabase db;

    @Before
    public void abrir() {
        // Opened through the app's own BancodeDados helper on the Robolectric application, so the
        // queries here see the tables the screens fill.
        db = new BancodeDados(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    @After
    public void parar() {
        // Each test starts only the servers it needs, so both fields may be null here.
        if (avantino != null) {
            avantino.parar();
        }
        if (mysql != null) {
            mysql.fechar();
        }
    }

    private void avantino(String banco) throws Exception {
        // A fresh stub per call; the database name passed in differs per test.
        avantino = new AvantinoServidor();
        Ativacao.ativarAvantino(RuntimeEnvironment.getApplication(), banco, avantino);
    }

    /** The screen the menu's "Carregar dados" opens for the pref TipodeConexao. */
    private Intent carregarDadosDoMenu() {
        actmenu menu = Robolectric.buildActivity(actmenu.class).setup().get();
        // The menu reads the connection-type pref to choose which screen this button starts.
        menu.findViewById(R.id.btoCarregarDados).performClick();
        Intent tela = shadowOf(menu).getNextStartedActivity();
        // CARREGARDADOS marks a load; envio() puts ENVIODADOS in the same extra for a send.
        assertEquals("CARREGARDADOS", tela.getStringExtra("Chave_TipoConexao"));
        return tela;
    }

    /** The Intent Acerto builds for the send. */
    private static Intent envio(Class<?> tela) {
        // Built directly rather than from the menu, with only the extra the screens read to tell a
        // send from a load.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), tela);
        i.putExtra("Chave_TipoConexao", "ENVIODADOS");
        return i;
    }

    private static <T extends Activity> T entrar(Class<T> classe, Intent intent, String cobrador) {
        // 1234 is the password the MySQL fixtures store and the Avantino tests log in with.
        return entrar(classe, intent, cobrador, "1234");
    }

    private static <T extends Activity> T entrar(Class<T> classe, Intent intent, String cobrador, String senha) {
        // setup() runs create, start and resume, so the login views exist before they are filled.
        T tela = Robolectric.buildActivity(classe, intent).setup().get();
        ((EditText) tela.findViewById(R.id.edtCobrador)).setText(cobrador);
        ((EditText) tela.findViewById(R.id.edtSenha)).setText(senha);
        // The click only starts the login; callers then wait with logado, a toast check or a
        // dialog check.
        tela.findViewById(R.id.btoLogin).performClick();
        return tela;
    }

    private static void logado(Activity tela) {
        // btoComunicacao turning VISIBLE is the sign of a successful login; refused logins leave
        // it INVISIBLE.
        Ativacao.esperar(() -> tela.findViewById(R.id.btoComunicacao).getVisibility() == View.VISIBLE);
    }

    private int contar(String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            // Row count only; try-with-resources closes the cursor even when an assertion fails
            // later.
            return c.getCount();
        }
    }

    private String valor(String sql, String... args) {
        return Comum.valor(db, sql, args);
    }

    private double numero(String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            // NaN when there is no row, and NaN never equals a number, so a wait comparing it
            // keeps polling.
            return c.moveToFirst() ? c.getDouble(0) : Double.NaN;
        }
    }

    private void recebido(String tituloid, String clienteid, double valor, String forma, String tipo) {
        // A receipt by collector 7 on 16/12/2026 at 10:15:00, still CADASTRADO (not sent). The
        // Avantino send turns that date and time into 2026-12-16 10:15:00.
        db.execSQL("INSERT INTO titulosrec (tituloid, clienteid, cobradorid, valor, datastring, horarec, descricaomes, FormaPagamento, FormaPagamentoParcelas, FormaPagamentoBandeira, tiporecebimento, ValorMulta, ValorJuros, situacaoenvio) "
                + "VALUES (?,?,'7',?,'16/12/2026','10:15:00','Dezembro/2026',?,'1','',?,0,0,'CADASTRADO')", new Object[]{tituloid, clienteid, valor, forma, tipo});
    }

    private void visita(String clienteid) {
        // A visit, still CADASTRADO, dated 16/12/2026; the tests watch it turn ENVIADO to know a
        // send has reached it.
        db.execSQL("INSERT INTO visita (clienteid, hora, tipo, diaremarca, local, latitude, longitude, datastring, Distancia, situacaoenvio) "
                + "VALUES (?,'11:00:00','NAO ENCONTRADO','20','RESIDENCIA','-16.6','-49.2','16/12/2026',35.5,'CADASTRADO')", new Object[]{clienteid});
    }

    @Test
    public void J53_avantinoLoginCargaEAtualizarSaldo() throws Exception {
        avantino("cob_avantino_carga");
        Intent intent = carregarDadosDoMenu();
        assertEquals(ConexaoDeDadosAvant.class.getName(), intent.getComponent().getClassName());
        // A client row from an earlier load; the count of 2 below shows the load replaces it.
        db.execSQL("INSERT INTO clientes (clienteid, cliente) VALUES ('999', 'CARGA ANTERIOR')");

        ConexaoDeDadosAvant tela = entrar(ConexaoDeDadosAvant.class, intent, "7");
        logado(tela);
        assertEquals("JOAO RECEBEDOR", valor("SELECT cobrador FROM cobrador WHERE cobradorid='7'"));

        tela.findViewById(R.id.btoComunicacao).performClick();
        // The screen finishes itself when the load completes, so finishing is the wait condition.
        Ativacao.esperar(tela::isFinishing);

        // the unit's contracts, less the lost (PERDIDO) and exempt (ISENTO) ones
        assertEquals(2, contar("SELECT * FROM clientes"));
        assertEquals("Rua das Flores Nr 120 Qd 4 Lt 12", valor("SELECT endereco FROM clientes WHERE clienteid='101'"));
        assertEquals("(62) 3222-0102", valor("SELECT telefone FROM clientes WHERE clienteid='102'"));
        // Client 102 comes with the text 0.0 as latitude.
        assertEquals("0.0", valor("SELECT latitude FROM clientes WHERE clienteid='102'"));
        // Client 101's loaded balance, 90.0, before the stub changes it below.
        assertEquals(90.0, numero("SELECT Saldo FROM clientes WHERE clienteid='101'"), 0.001);
        // three dependents over two pages of two
        assertEquals(3, contar("SELECT * FROM dependentes"));
        assertEquals(3, contar("SELECT * FROM titulos WHERE situacao='EM ABERTO'"));
        assertEquals("Dezembro/2026", valor("SELECT descricaomes FROM titulos WHERE tituloid='5002'"));
        assertEquals(4, contar("SELECT * FROM tblFormaPagamento"));
        assertEquals(3, contar("SELECT * FROM tblBandeiras"));
        assertEquals(2, contar("SELECT * FROM tblAdquirentes"));

        // AtualizarSaldo brings the balance the API holds now
        avantino.contrato("101").put("vrTotalSaldo", 12.5);
        // A new login on the same Intent; the stub's new balance reaches the table only through
        // the update button.
        ConexaoDeDadosAvant outra = entrar(ConexaoDeDadosAvant.class, intent, "7");
        logado(outra);
        outra.findViewById(R.id.btoAtualizarSaldo).performClick();
        Ativacao.esperar(() -> numero("SELECT Saldo FROM clientes WHERE clienteid='101'") == 12.5);
        // Client 102's balance stays at 35.0 while only 101's changed on the stub.
        assertEquals(35.0, numero("SELECT Saldo FROM clientes WHERE clienteid='102'"), 0.001);
    }

    /** Runs the next {@code n} background works queued, each answer on the main looper. */
    private static void rodar(List<Runnable> tarefas, int n) {
        // Each Runnable is one AsyncTask background work. Taking index 0 keeps them in queue
        // order. Idling the main looper delivers the result, which may queue the next work. Asking
        // for more works than are queued throws IndexOutOfBoundsException.
        for (int i = 0; i < n; i++) {
            tarefas.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void avantinoSemRedeAvisaECargaRecomeca() throws Exception {
        avantino("cob_avantino_rede");
        // A loopback URL on a port that the test expects to refuse connections; swapping it into
        // IPExterno makes the next request fail.
        String semRede = "http://127.0.0.1:" + Ativacao.portaFechada();
        List<Runnable> tarefas = new ArrayList<>();
        // Background works are collected in the list instead of run, so the test decides when each
        // request runs.
        ShadowPausedAsyncTask.overrideExecutor(tarefas::add);
        ConexaoDeDadosAvant tela = Robolectric.buildActivity(ConexaoDeDadosAvant.class, carregarDadosDoMenu()).setup().get();
        // The real stub URL, kept to restore it after each failure.
        String api = tela.IPExterno;
        ((EditText) tela.findViewById(R.id.edtCobrador)).setText("7");
        ((EditText) tela.findViewById(R.id.edtSenha)).setText("1234");
        // the login request fails: a message, not let in; then the login goes through
        tela.IPExterno = semRede;
        tela.findViewById(R.id.btoLogin).performClick();
        // One work, the failing login; it shows the toast and queues nothing after it.
        rodar(tarefas, 1);
        assertEquals("Erro de conexao com o servidor", ShadowToast.getTextOfLatestToast());
        assertTrue(tarefas.isEmpty());
        tela.IPExterno = api;
        tela.findViewById(R.id.btoLogin).performClick();
        // A successful login takes two queued works.
        rodar(tarefas, 2);

        // the contracts come and the dependents' request fails; again, and after the last
        // dependents' page the bills' request fails: the load stops with the message each time
        for (int passos : new int[]{1, 4}) {
            // For 1, only the first work runs before the URL is broken. For 4, four works run
            // first, so the failure hits a later request.
            tela.findViewById(R.id.btoComunicacao).performClick();
            rodar(tarefas, passos);
            // The URL is swapped between works, so the next queued work, already created, reads
            // the broken one when it runs.
            tela.IPExterno = semRede;
            // Cleared so the toast asserted next can only come from this failure.
            ShadowToast.reset();
            rodar(tarefas, 1);
            assertEquals("Erro de conexao com o servidor", ShadowToast.getTextOfLatestToast());
            assertTrue(tarefas.isEmpty());
            tela.IPExterno = api;
        }
        // Neither aborted load got as far as storing bills.
        assertEquals(0, contar("SELECT * FROM titulos"));

        // the next load, with a contract whose balance is null, loads everything from page one
        avantino.contrato("102").put("vrTotalSaldo", JSONObject.NULL);
        tela.findViewById(R.id.btoComunicacao).performClick();
        // Runs every queued work, including ones queued by earlier results, until the load queues
        // no more.
        while (!tarefas.isEmpty()) {
            rodar(tarefas, 1);
        }
        assertTrue(tela.isFinishing());
        // A null balance from the API is stored as 0.0.
        assertEquals(0.0, numero("SELECT Saldo FROM clientes WHERE clienteid='102'"), 0.001);
        assertEquals(3, contar("SELECT * FROM dependentes"));
        // The totals match J53's, so rows from the aborted loads are not left doubled.
        assertEquals(3, contar("SELECT * FROM titulos"));
    }

    @Test
    public void J54_avantinoEnvioComRecusaAbreOLog() throws Exception {
        avantino("cob_avantino_envio");
        // Same database name as the Avantino stub; this send writes visits to MySQL.
        mysql = new ServidorMySql("cob_avantino_envio");
        // CentroCusto 3 comes back below as the payment's idCentroCusto.
        db.execSQL("INSERT INTO clientes (clienteid, cliente, matricula, CentroCusto) VALUES ('101', 'MARIA APARECIDA SOUZA', '101', '3')");
        recebido("5001", "101", 45.0, "DINHEIRO", "VENCIMENTO");
        recebido("5000", "101", 45.0, "PIX", "VENCIMENTO"); // already paid at the API
        db.execSQL("INSERT INTO telefonesporcliente (clienteid, telefone, situacao) VALUES ('101', '62999998888', 'CADASTRADO')");
        db.execSQL("INSERT INTO gpscliente (clienteid, latitude, longitude, situacao) VALUES ('101', '-16.7001', '-49.2602', 'CADASTRADO')");
        visita("101");

        ConexaoDeDadosAvant tela = entrar(ConexaoDeDadosAvant.class, envio(ConexaoDeDadosAvant.class), "7");
        logado(tela);
        tela.findViewById(R.id.btoComunicacao).performClick();
        // The visit being sent is the point the test checks everything else.
        Ativacao.esperar(() -> contar("SELECT * FROM visita WHERE situacaoenvio='ENVIADO'") == 1);

        List<JSONObject> pagos = avantino.pagamentos();
        // Only 5001 is paid at the API; 5000 is refused and stays CADASTRADO with the API's answer
        // in Retorno.
        assertEquals(1, pagos.size());
        assertEquals("5001", pagos.get(0).getString("idBoleto"));
        // DINHEIRO is sent as Dinheiro.
        assertEquals("Dinheiro", pagos.get(0).getString("nmFormaPagamento"));
        assertEquals("2026-12-16 10:15:00", pagos.get(0).getString("dtPagamento"));
        assertEquals("3", pagos.get(0).getString("idCentroCusto"));
        assertTrue(valor("SELECT Retorno FROM titulosrec WHERE tituloid='5001' AND situacaoenvio='ENVIADO'").contains("protocolo"));
        assertTrue(valor("SELECT Retorno FROM titulosrec WHERE tituloid='5000' AND situacaoenvio='CADASTRADO'").contains("já está paga"));

        // The new phone goes out as a change request.
        assertEquals("62999998888", avantino.pedidosAlteracao().get(0).getString("cdTelMovel"));
        assertEquals("ENVIADO", valor("SELECT situacao FROM telefonesporcliente"));
        // The GPS point goes onto the contract's dsLatitude.
        assertEquals("-16.7001", avantino.contrato("101").getString("dsLatitude"));
        assertEquals("ENVIADO", valor("SELECT situacao FROM gpscliente"));
        // The visit row in MySQL carries the client's name and the date as 2026/12/16.
        assertEquals("MARIA APARECIDA SOUZA", mysql.valor("SELECT NomeTitular FROM tblvisitaporcliente WHERE ClienteId='101' AND CobradorId='7' AND Data='2026/12/16'"));

        // the refused receipt opens the log, which lists it with the API's answer
        Intent log = shadowOf(tela).getNextStartedActivity();
        // A refused receipt makes the send open the log screen.
        assertEquals(ConexaoDeDadosLog.class.getName(), log.getComponent().getClassName());
        ConexaoDeDadosLog telaLog = Robolectric.buildActivity(ConexaoDeDadosLog.class, log).setup().get();
        ListView lista = telaLog.findViewById(R.id.lstLog);
        assertEquals(1, lista.getAdapter().getCount());
        // The log has one line, for the refused bill 5000.
        assertTrue(lista.getAdapter().getItem(0).toString().contains("Título 5000"));
    }

    @Test
    public void J55_mySqlCargaEEnvio() throws Exception {
        mysql = new ServidorMySql("cob_mysql");
        // Collector 9 is INATIVO, used below for the blocked login.
        mysql.executar("INSERT INTO tblcobrador (CobradorId, Situacao, Senha, Cobrador, PeriodoAcerto) VALUES (7, 'ATIVO', '1234', 'JOAO', 'DIARIO'), (9, 'INATIVO', '1234', 'X', 'MENSAL')");
        mysql.executar("INSERT INTO tblplano (PlanoId, Plano, ValorPlano) VALUES (1, 'PLANO OURO', 50)");
        // Only 301 is loaded: 302 is CANCELADO and 303 belongs to collector 8; the spaces around
        // ANA LIMA are trimmed.
        mysql.executar("INSERT INTO tblcliente (ClienteId, MatriculaId, CobradorId, Situacao, planoId, Cliente, Bairro, Cidade, DataContrato, DiaPagamento, DataUltimoRecebimento) VALUES "
                + "(301, 'M301', 7, 'ATIVO', 1, ' ANA LIMA ', 'CENTRO', 'GOIANIA', '2020-01-15', 12, '2026-11-12'),"
                + "(302, 'M302', 7, 'CANCELADO', 1, 'BETO CANCELADO', 'CENTRO', 'GOIANIA', '2020-01-15', 12, NULL),"
                + "(303, 'M303', 8, 'ATIVO', 1, 'DE OUTRO COBRADOR', 'CENTRO', 'GOIANIA', '2020-01-15', 12, NULL)");
        // The extra 10 plus the plan's 50 gives the ValorPlano of 60 checked after the load.
        mysql.executar("INSERT INTO tbladicionalporassociado (ClienteId, ValorAdicional) VALUES (301, 10)");
        // PEDRO LIMA's F shows as OBITO locally; 302's dependent is not loaded, leaving 2.
        mysql.executar("INSERT INTO tbldependente (ClienteId, Dependente, GrauParentesco, Classificacao, Situacao) VALUES (301, 'JOAO LIMA', 'FILHO', '1', 'A'), (301, 'PEDRO LIMA', 'PAI', '2', 'F'), (302, 'X', 'FILHO', '1', 'A')");
        // Only 3001 arrives: 3002 is already Pago and 3003 is another client's.
        mysql.executar("INSERT INTO tbltitulo (TituloId, ClienteId, NrParcela, ValorTotalTitulo, DataVencimento, Tipo, Situacao) VALUES "
                + "(3001, 301, '12', 60, '2026-12-12', 'MENSALIDADE', 'Em Aberto'), (3002, 301, '11', 60, '2026-11-12', 'MENSALIDADE', 'Pago'),"
                + "(3003, 303, '12', 60, '2026-12-12', 'MENSALIDADE', 'Em Aberto')");
        // Points the app at MySQL with the stub's database.
        Ativacao.ativar(RuntimeEnvironment.getApplication(), "MYSQL", mysql.banco);

        Intent intent = carregarDadosDoMenu();
        assertEquals(ConexaoDeDadosMySql.class.getName(), intent.getComponent().getClassName());
        // a collector INATIVO on the server is not let in
        ConexaoDeDadosMySql bloqueado = entrar(ConexaoDeDadosMySql.class, intent, "9");
        Ativacao.esperar(() -> "Recebedor bloqueado no servidor !!!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, bloqueado.findViewById(R.id.btoComunicacao).getVisibility());
        // a wrong password is refused as an unknown collector is
        ConexaoDeDadosMySql errada = entrar(ConexaoDeDadosMySql.class, intent, "7", "4321");
        Ativacao.esperar(() -> "Recebedor ou senha inválido !!!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, errada.findViewById(R.id.btoComunicacao).getVisibility());
        // Neither refused login wrote a local cobrador row.
        assertEquals(0, contar("SELECT * FROM cobrador"));

        // the local cobrador row is the server's
        ConexaoDeDadosMySql tela = entrar(ConexaoDeDadosMySql.class, intent, "7");
        logado(tela);
        assertEquals("JOAO", valor("SELECT cobrador FROM cobrador WHERE cobradorid='7'"));
        // PeriodoAcerto is copied from the server too.
        assertEquals("DIARIO", valor("SELECT PeriodoAcerto FROM cobrador"));
        tela.findViewById(R.id.btoComunicacao).performClick();
        Ativacao.esperar(tela::isFinishing);

        assertEquals("301", valor("SELECT group_concat(clienteid) FROM clientes"));
        assertEquals("ANA LIMA", valor("SELECT cliente FROM clientes"));
        assertEquals(60.0, numero("SELECT ValorPlano FROM clientes"), 0.001);
        assertEquals("OBITO", valor("SELECT Situacao FROM dependentes WHERE dependente='PEDRO LIMA'"));
        assertEquals(2, contar("SELECT * FROM dependentes"));
        assertEquals("3001", valor("SELECT group_concat(tituloid) FROM titulos"));
        // The due date 2026-12-12 gives the month Dezembro/2026.
        assertEquals("Dezembro/2026", valor("SELECT descricaomes FROM titulos"));

        // send: the open bill is paid on the server, the one already paid there is refused
        recebido("3001", "301", 60.0, "DINHEIRO", "MENSALIDADE");
        // 3002 is already Pago on the server, so it is refused, stays CADASTRADO and opens the
        // log.
        recebido("3002", "301", 60.0, "DINHEIRO", "MENSALIDADE");
        visita("301");
        // The matricula is set to M301, which the visit row on the server must carry.
        db.execSQL("UPDATE clientes SET matricula='M301'");
        ConexaoDeDadosMySql envio = entrar(ConexaoDeDadosMySql.class, envio(ConexaoDeDadosMySql.class), "7");
        logado(envio);
        envio.findViewById(R.id.btoComunicacao).performClick();
        Ativacao.esperar(() -> contar("SELECT * FROM visita WHERE situacaoenvio='ENVIADO'") == 1);

        assertEquals("Pago", mysql.valor("SELECT Situacao FROM tbltitulo WHERE TituloId=3001"));
        // The server stores the paid value with two decimals.
        assertEquals("60.00", mysql.valor("SELECT ValorPago FROM tbltitulo WHERE TituloId=3001"));
        assertEquals("ENVIADO", valor("SELECT situacaoenvio FROM titulosrec WHERE tituloid='3001'"));
        assertEquals("CADASTRADO", valor("SELECT situacaoenvio FROM titulosrec WHERE tituloid='3002'"));
        assertEquals(ConexaoDeDadosLog.class.getName(), shadowOf(envio).getNextStartedActivity().getComponent().getClassName());
        assertEquals("M301", mysql.valor("SELECT MatriculaId FROM tblvisitaporcliente WHERE ClienteId='301' AND CobradorId='7'"));
    }

    @Test
    public void J56_sqlServerConexaoRecusada() throws Exception {
        // Port stored as PortaServidor, so the SQL Server login cannot connect.
        int porta = Ativacao.portaFechada();
        Ativacao.ativar(RuntimeEnvironment.getApplication(), "SQLSERVER", "cobranca").edit()
                .putString("PortaServidor", String.valueOf(porta)).commit();

        Intent intent = carregarDadosDoMenu();
        assertEquals(ConexaoDadosSqlLogin.class.getName(), intent.getComponent().getClassName());
        ConexaoDadosSqlLogin tela = entrar(ConexaoDadosSqlLogin.class, intent, "7");
        Ativacao.esperar(() -> "Erro de conexao com o servidor".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, tela.findViewById(R.id.btoComunicacao).getVisibility());
        // A failed connection leaves no local cobrador row.
        assertEquals(0, contar("SELECT * FROM cobrador"));
    }

    @Test
    public void recusasDeLoginECargaComRecebimentosPendentes() throws Exception {
        // a wrong integration password gets no token: the collector is not let in
        avantino("cob_avantino_senha");
        Intent intent = carregarDadosDoMenu();
        // The pref change comes after the menu chose the screen; the login reads the wrong
        // SenhaTerc.
        Ativacao.ativar(RuntimeEnvironment.getApplication(), "AVANTINO", "cob_avantino_senha").edit().putString("SenhaTerc", "errada").commit();
        ConexaoDeDadosAvant recusada = entrar(ConexaoDeDadosAvant.class, intent, "7");
        // The latest dialog existing and no longer showing marks the end of the refused login.
        Ativacao.esperar(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.INVISIBLE, recusada.findViewById(R.id.btoComunicacao).getVisibility());
        assertEquals(0, contar("SELECT * FROM cobrador"));

        // an unknown collection unit is refused
        Ativacao.ativar(RuntimeEnvironment.getApplication(), "AVANTINO", "cob_avantino_senha").edit().putString("SenhaTerc", "avant2026").commit();
        // Cleared so the toast checked next comes from this login.
        ShadowToast.reset();
        // Collector 55 is unknown, so the login is refused.
        ConexaoDeDadosAvant desconhecido = entrar(ConexaoDeDadosAvant.class, intent, "55");
        Ativacao.esperar(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Recebedor ou senha"));
        assertEquals(View.INVISIBLE, desconhecido.findViewById(R.id.btoComunicacao).getVisibility());

        // receipts not yet sent block a new load, which would wipe them
        recebido("5001", "101", 45.0, "DINHEIRO", "VENCIMENTO");
        // A client to be wiped if the load ran.
        db.execSQL("INSERT INTO clientes (clienteid, cliente) VALUES ('101', 'MARIA')");
        ConexaoDeDadosAvant tela = entrar(ConexaoDeDadosAvant.class, intent, "7");
        logado(tela);
        // The refusal happens on the click itself, so the toast is checked without waiting.
        tela.findViewById(R.id.btoComunicacao).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("acertos não enviados"));
        assertEquals(1, contar("SELECT * FROM clientes"));
        // Both the client and the unsent receipt are still there.
        assertEquals(1, contar("SELECT * FROM titulosrec"));
    }
}
