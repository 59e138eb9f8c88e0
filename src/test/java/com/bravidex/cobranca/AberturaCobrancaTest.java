/*
 * Robolectric tests of the screen that opens a collection day. Each test builds a local SQLite
 * database through BancodeDados and a MySQL test database through ServidorMySql, and activates the
 * app against that database. It then seeds three local clients with one open bill each and a
 * collector, plan and client on the server. Tests open the screen through the menu, as a user
 * does, press its buttons, and then check the local tables, the preferences, the toasts and the
 * server's connection list.
 */
package com.bravidex.cobranca;

import static com.bravidex.cobranca.Comum.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.bravidex.cobranca.DataBase.BancodeDados;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;

/** J18 opening the collection, J19 rescheduling file, J20 another collection day. */
@RunWith(RobolectricTestRunner.class)
public class AberturaCobrancaTest {
    /**
     * A fresh server database named for this class, opened in preparar and closed in fechar after
     * every test.
     */
    private ServidorMySql servidor;
    private SQLiteDatabase db;
    // today's day, month and year (the screen works on the device date); outro = another day
    private int hoje, mes, ano, outro;

    @Before
    public void preparar() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The app is activated for MySQL on this test's database before the local database is
        // opened or any screen is built.
        servidor = new ServidorMySql("cob_abertura");
        Ativacao.ativar(ctx, "MYSQL", servidor.banco);
        db = new BancodeDados(ctx).getWritableDatabase();

        Calendar cal = Calendar.getInstance();
        hoje = cal.get(Calendar.DAY_OF_MONTH);
        mes = cal.get(Calendar.MONTH) + 1;
        ano = cal.get(Calendar.YEAR);
        // Picks a day in the same month that always differs from today. Today 15 gives 1. Today 1
        // gives 28, which exists in every month.
        outro = hoje > 1 ? 1 : 28;

        // Collector 7 is the collector the server rows refer to. Server clients of any other
        // collector, such as 8, are expected to stay out of the load.
        db.execSQL("INSERT INTO cobrador (cobradorid, cobrador) VALUES ('7', 'JOAO')");
        // two clients due today (one rescheduled), one due on the other day; each has an open bill
        clienteLocal("101", hoje, "SIM");
        // Client 102 is due today and not rescheduled, so it is the one "of the day". Client 103
        // falls on the other day.
        clienteLocal("102", hoje, "NAO");
        clienteLocal("103", outro, "NAO");

        // The collector and plan must exist on the server for the load to find clients and plan
        // values.
        servidor.executar("INSERT INTO tblcobrador (CobradorId, Situacao) VALUES (7, 'ATIVO')");
        servidor.executar("INSERT INTO tblplano (PlanoId, Plano, ValorPlano) VALUES (1, 'PLANO OURO', 50.00)");
        // Server client 101 is already stored locally. J18 expects 5 local clients afterwards, so
        // this one must not be copied twice.
        servidor.executar("INSERT INTO tblcliente (ClienteId, MatriculaId, CobradorId, Situacao, planoId, Cliente, Bairro, Cidade, DataContrato, DiaPagamento)"
                + " VALUES (101, 'M101', 7, 'ATIVO', 1, 'JA LOCAL', 'CENTRO', 'CIDADE', '2020-01-10', 5)");
    }

    @After
    public void fechar() {
        servidor.fechar();
    }

    /**
     * Inserts a local client with its due day and rescheduled flag, plus one open 50.0 bill for
     * the current month and year. insertOrThrow makes any constraint failure break the test's
     * setup right away.
     */
    private void clienteLocal(String id, int dia, String remarcado) {
        ContentValues cli = new ContentValues();
        cli.put("clienteid", id);
        cli.put("cliente", "CLIENTE " + id);
        cli.put("bairro", "CENTRO");
        cli.put("cidade", "CIDADE");
        cli.put("situacao", "ATIVO");
        cli.put("receberdia", dia);
        cli.put("situacaocob", "COBRANCA");
        cli.put("remarcado", remarcado);
        cli.put("novo", "NAO");
        cli.put("periodocobranca", "LIVRE");
        db.insertOrThrow("clientes", null, cli);
        ContentValues tit = new ContentValues();
        // Bill ids are 9 followed by the client id (9101, 9102, 9103), so they never clash with
        // the server bills 5001 to 5003.
        tit.put("tituloid", "9" + id);
        tit.put("clienteid", id);
        tit.put("mes", mes);
        tit.put("ano", ano);
        tit.put("valor", 50.0);
        tit.put("situacao", "EM ABERTO");
        db.insertOrThrow("titulos", null, tit);
    }

    /** Opens the screen as the menu entry does. */
    private AberturaCobranca abrir() {
        // Goes through the menu button so the intent matches the real flow, and checks that it
        // targets this screen before building it.
        actmenu menu = Robolectric.buildActivity(actmenu.class).setup().get();
        menu.findViewById(R.id.btoAberturaCobranca).performClick();
        Intent it = shadowOf(menu).getNextStartedActivity();
        assertEquals(AberturaCobranca.class.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(AberturaCobranca.class, it).setup().get();
    }

    private String uma(String sql, String... args) {
        return Comum.valor(db, sql, args);
    }

    /**
     * Counts the rows a query returns. try-with-resources closes the cursor even when an assert
     * fails.
     */
    private int linhas(String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.getCount();
        }
    }

    /**
     * DatePickerDialog months are zero-based, hence mes - 1. Idling the main looper lets the
     * positive button's work finish before the caller asserts.
     */
    private void escolherDia(AberturaCobranca tela, int dia) {
        tela.findViewById(R.id.btoMudarDia).performClick();
        DatePickerDialog dpd = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dpd.updateDate(ano, mes - 1, dia);
        dpd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Total expects the clients due on or before the day. When today is above 1, the other day is
     * 1 and falls before it, so the total is 3. On day 1, the other day is 28 and is left out, so
     * the total is 2.
     */
    @Test
    public void J18_abreCobrancaGravaCaixaECarregaNovosClientesDoServidor() throws Exception {
        // new on the server: 201 with an add-on, two dependents (one deceased), an open and a paid
        // bill; 202 in carencia with an open bill. Not loaded: a cancelled one and another collector's.
        servidor.executar("INSERT INTO tblcliente (ClienteId, MatriculaId, CobradorId, Situacao, planoId, Cliente, GrupoId, EnderecoCompleto, Bairro, Cidade, DataContrato, DiaPagamento, PeriodoRecebimento)"
                + " VALUES (201, 'M201', 7, 'ATIVO', 1, ' ANA NOVA ', 'G1', 'RUA A 1', 'JARDIM', 'CIDADE', '2020-01-10', 10, 'LIVRE')");
        // Client 202 has a contract date of today and is in carencia. It is still expected to
        // load, with its status kept.
        servidor.executar("INSERT INTO tblcliente (ClienteId, MatriculaId, CobradorId, Situacao, planoId, Cliente, Bairro, Cidade, DataContrato, DiaPagamento)"
                + " VALUES (202, 'M202', 7, 'EM CARENCIA', 1, 'BIA', 'JARDIM', 'CIDADE', CURDATE(), 12)");
        servidor.executar("INSERT INTO tblcliente (ClienteId, CobradorId, Situacao, planoId, Cliente, DiaPagamento) VALUES (203, 7, 'CANCELADO', 1, 'CANCELADA', 3)");
        servidor.executar("INSERT INTO tblcliente (ClienteId, CobradorId, Situacao, planoId, Cliente, DiaPagamento) VALUES (301, 8, 'ATIVO', 1, 'OUTRO COBRADOR', 3)");
        // The add-on of 12.50 is expected on top of the plan's 50.00, so the loaded ValorPlano is
        // 62.5.
        servidor.executar("INSERT INTO tbladicionalporassociado (ClienteId, ValorAdicional) VALUES (201, 12.50)");
        // Dependent status A is expected to become NORMAL and F to become OBITO.
        servidor.executar("INSERT INTO tbldependente (ClienteId, Dependente, GrauParentesco, Classificacao, DataNascimento, Situacao) VALUES (201, 'MARIA', 'FILHA', '1', '2010-05-01', 'A')");
        servidor.executar("INSERT INTO tbldependente (ClienteId, Dependente, GrauParentesco, Classificacao, Situacao) VALUES (201, 'JOSE', 'PAI', '2', 'F')");
        // Bill 5001 is due in month 3 of 2024. The load is expected to split that due date into
        // mes 3, ano 2024 and the label Marco/2024.
        servidor.executar("INSERT INTO tbltitulo (TituloId, ClienteId, NrParcela, ValorTotalTitulo, DataVencimento, Tipo, Situacao) VALUES (5001, 201, '3', 62.50, '2024-03-10', 'MENSALIDADE', 'Em Aberto')");
        // Bill 5002 is paid, so it must not reach the local titulos table.
        servidor.executar("INSERT INTO tbltitulo (TituloId, ClienteId, NrParcela, ValorTotalTitulo, DataVencimento, Tipo, Situacao) VALUES (5002, 201, '2', 62.50, '2024-02-10', 'MENSALIDADE', 'Pago')");
        servidor.executar("INSERT INTO tbltitulo (TituloId, ClienteId, NrParcela, ValorTotalTitulo, DataVencimento, Tipo, Situacao) VALUES (5003, 202, '1', 50.00, '2024-03-12', 'MENSALIDADE', 'Em Aberto')");

        AberturaCobranca tela = abrir();
        // The expected total, worked out as above from where the other day falls against today.
        String total = hoje > 1 ? "3" : "2";
        assertEquals(String.valueOf(hoje), texto(tela, R.id.txtDia));
        assertEquals(total, texto(tela, R.id.txtTotal_quantidade));
        assertEquals("1", texto(tela, R.id.txtRemarcados_quantidade));
        assertEquals("1", texto(tela, R.id.txtDoDia_quantidade));

        tela.findViewById(R.id.btoAbreCobranca).performClick();
        // The opening closes the screen when it is done. The table checks wait for that.
        Ativacao.esperar(tela::isFinishing);

        assertEquals(1, linhas("SELECT * FROM caixacobranca"));
        // Caixa fields: collector 7, ABERTO, today's day, the total, 1 client of the day (102) and
        // 1 rescheduled (101).
        assertEquals("7|ABERTO|" + hoje + "|" + total + "|1|1",
                uma("SELECT cobradorid||'|'||situacao||'|'||dia||'|'||totalassociados||'|'||associadosdodia||'|'||remarcados FROM caixacobranca"));
        assertEquals(String.valueOf(hoje), uma("SELECT diaabertura FROM configuracoes"));
        assertEquals("NAO", PreferenceManager.getDefaultSharedPreferences(tela).getString("AdiantarData", ""));

        // 3 local clients plus 201 and 202 gives 5. 101 is not duplicated, and 203 (cancelled) and
        // 301 (collector 8) are skipped.
        assertEquals(5, linhas("SELECT * FROM clientes"));
        assertEquals(0, linhas("SELECT * FROM clientes WHERE clienteid IN ('203', '301')"));
        // The name ' ANA NOVA ' is expected trimmed. receberdia 10 comes from DiaPagamento, and
        // 62.5 is plan plus add-on.
        assertEquals("ANA NOVA|M201|JARDIM|PLANO OURO|10|62.5|COBRANCA|7",
                uma("SELECT cliente||'|'||matricula||'|'||bairro||'|'||nomeplano||'|'||receberdia||'|'||ValorPlano||'|'||situacaocob||'|'||cobradorid FROM clientes WHERE clienteid='201'"));
        assertEquals("EM CARENCIA", uma("SELECT situacao FROM clientes WHERE clienteid='202'"));

        assertEquals("1|MARIA|FILHA|NORMAL", uma("SELECT dependenteid||'|'||dependente||'|'||grau||'|'||Situacao FROM dependentes WHERE dependenteid='1'"));
        assertEquals("OBITO", uma("SELECT Situacao FROM dependentes WHERE clienteid='201' AND dependente='JOSE'"));

        assertEquals(0, linhas("SELECT * FROM titulos WHERE tituloid='5002'"));
        assertEquals("201|Marco/2024|62.5|EM ABERTO|3|2024",
                uma("SELECT clienteid||'|'||descricaomes||'|'||valor||'|'||situacao||'|'||mes||'|'||ano FROM titulos WHERE tituloid='5001'"));
        assertEquals("202", uma("SELECT clienteid FROM titulos WHERE tituloid='5003'"));
    }

    /** {@code n} active clients of collector 7 on the server, none of them stored here. */
    private void novosNoServidor(int n) throws Exception {
        // Builds one multi-row INSERT. With n=2 it appends (1001, 7, ...),(1002, 7, ...). Ids
        // start at 1001, so they never meet the ids used in preparar.
        StringBuilder sql = new StringBuilder("INSERT INTO tblcliente (ClienteId, CobradorId, Situacao, planoId, Cliente, DataContrato, DiaPagamento) VALUES ");
        for (int i = 1; i <= n; i++) {
            sql.append(i > 1 ? "," : "").append("(").append(1000 + i).append(", 7, 'ATIVO', 1, 'NOVO', '2020-01-10', 5)");
        }
        servidor.executar(sql.toString());
    }

    @Test
    public void abreCobrancaComMaisDe50NovosEmOutroDiaGuardaOsOutrosMeses() throws Exception {
        // 51 new clients, one past 50.
        novosNoServidor(51);
        // the caixa of this day number last month stays; this month's is replaced
        db.execSQL("INSERT INTO caixacobranca (dia, mes, ano, situacaoenvio) VALUES (?, ?, ?, 'CADASTRADO'), (?, ?, ?, 'CADASTRADO')",
                new Object[]{hoje, mes == 1 ? 12 : mes - 1, mes == 1 ? ano - 1 : ano, hoje, mes, ano});
        AberturaCobranca tela = abrir();
        // Opening on another day must still leave the last month's row alone.
        escolherDia(tela, outro);
        tela.findViewById(R.id.btoAbreCobranca).performClick();
        Ativacao.esperar(tela::isFinishing);

        // The 3 local clients plus the 51 new ones gives 54.
        assertEquals(3 + 51, linhas("SELECT * FROM clientes"));
        assertEquals(2, linhas("SELECT * FROM caixacobranca"));
        // This month now holds only the newly opened row, with situacao ABERTO.
        assertEquals(1, linhas("SELECT * FROM caixacobranca WHERE mes=? AND situacao='ABERTO'", String.valueOf(mes)));
        // the day picked is the day opened
        assertEquals(String.valueOf(outro), uma("SELECT diaabertura FROM configuracoes"));
        // every server connection the load opened is closed (the test's own stays)
        Thread.sleep(500);
        // The half-second pause gives closed connections time to leave the process list. One row
        // remains, the test's own connection.
        assertEquals(1, servidor.contar("SELECT * FROM information_schema.PROCESSLIST WHERE DB=?", servidor.banco));
    }

    @Test
    public void verificaNovosContaMaisDe150() throws Exception {
        // 151 new clients, one past 150.
        novosNoServidor(151);
        // Building the checker with collector "7" starts the count. Its only visible result is the
        // toast awaited below.
        new com.bravidex.cobranca.Utilitarios.VerificaNovosAssociadosMySql(RuntimeEnvironment.getApplication(), "7");
        Ativacao.esperar(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Voce tem"));
        assertEquals("Voce tem ** 151 ** Novos Associados !!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void J19_arquivoDeRemarcacaoMudaODiaDeReceber() throws Exception {
        File pasta = new File(Environment.getExternalStorageDirectory(), "Cobranca");
        pasta.mkdirs();
        // The file name joins month and year with no zero padding: month 3 gives remarcacao3
        // followed by the year. Each line is client id, semicolon, new due day.
        try (FileWriter w = new FileWriter(new File(pasta, "remarcacao" + mes + ano + ".txt"))) {
            w.write("101;25\n103;3\n");
        }
        AberturaCobranca tela = abrir();
        tela.findViewById(R.id.btoImportarRemarcacao).performClick();

        assertEquals("25", uma("SELECT receberdia FROM clientes WHERE clienteid='101'"));
        assertEquals("3", uma("SELECT receberdia FROM clientes WHERE clienteid='103'"));
        // Client 102 is not in the file, so it keeps today as its due day.
        assertEquals(String.valueOf(hoje), uma("SELECT receberdia FROM clientes WHERE clienteid='102'"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Remarcações de Associados importados"));
    }

    @Test
    public void remarcacaoPulaLinhaVaziaOuSemSeparador() throws Exception {
        File pasta = new File(Environment.getExternalStorageDirectory(), "Cobranca");
        pasta.mkdirs();
        try (FileWriter w = new FileWriter(new File(pasta, "remarcacao" + mes + ano + ".txt"))) {
            w.write("101;25\n102\n103;3\n\n");
        }
        abrir().findViewById(R.id.btoImportarRemarcacao).performClick();

        // group_concat over the subquery ordered by id yields the due days of 101, 102 and 103
        // joined by bars.
        assertEquals("25|" + hoje + "|3", uma("SELECT group_concat(receberdia, '|') FROM (SELECT receberdia FROM clientes ORDER BY clienteid)"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Remarcações de Associados importados"));
    }

    @Test
    public void J20_outroDiaMudaOsTotais() {
        AberturaCobranca tela = abrir();
        assertEquals("1", texto(tela, R.id.txtRemarcados_quantidade));

        escolherDia(tela, outro);

        // Choosing a day saves it as diaabertura at once, before any opening.
        assertEquals(String.valueOf(outro), texto(tela, R.id.txtDia));
        assertEquals(String.valueOf(outro), uma("SELECT diaabertura FROM configuracoes"));
        // the other day has no rescheduled client: the count drops to 0, not the day before's 1
        assertEquals(hoje > 1 ? "1" : "3", texto(tela, R.id.txtTotal_quantidade));
        assertEquals("0", texto(tela, R.id.txtRemarcados_quantidade));
        assertEquals("1", texto(tela, R.id.txtDoDia_quantidade));
        // Remaining clients are those due before the chosen day: none on day 1, and on day 28 the
        // two due on day 1.
        assertEquals(hoje > 1 ? "0" : "2", texto(tela, R.id.txtRemanescentes_quantidade));
    }

    /**
     * Opens today's collection, then reopens on the other day. The caixa table must still hold
     * exactly one row.
     */
    @Test
    public void reabrirDepoisDeMudarODiaDeixaUmSoCaixaDeHoje() {
        AberturaCobranca tela = abrir();
        tela.findViewById(R.id.btoAbreCobranca).performClick();
        Ativacao.esperar(tela::isFinishing);

        tela = abrir();
        escolherDia(tela, outro);
        tela.findViewById(R.id.btoAbreCobranca).performClick();
        Ativacao.esperar(tela::isFinishing);

        // one caixa row for today, holding the totals of the day now being collected
        assertEquals(1, linhas("SELECT * FROM caixacobranca"));
        // The row keeps today's day but the other day's total: 1 when the other day is 1, 3 when
        // it is 28.
        assertEquals(hoje + "|" + (hoje > 1 ? "1" : "3"), uma("SELECT dia||'|'||totalassociados FROM caixacobranca"));
    }
}
