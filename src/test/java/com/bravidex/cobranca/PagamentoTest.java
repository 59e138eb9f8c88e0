/*
 * Covers the receiving flow from the bills screen (cobrancatitulos) to the payment screen
 * (cobrancatitulosbaixados), the card and Pix screens, month-bill generation and the receipt
 * screen (ImprimirRec). preparar activates the app and seeds collector 12 with a 0.1 commission,
 * plus client 345 whose plan is worth 80 and whose last generated month is 12/2026. titulo adds
 * open bills, and receber marks the first n of them and opens the payment screen with the exact
 * intent the bills screen started. Results are read from SQLite rows, toasts and intents, and from
 * fake Pix, HTTPS, WhatsApp and Bluetooth endpoints; parar stops the Pix server and its tunnel.
 */
package com.bravidex.cobranca;

import static com.bravidex.cobranca.Comum.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.dominio.PonteTitulos;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import servidores.PixServidor;
import servidores.ServidorHttp;
import servidores.TunelHttps;

/** J41 to J45: open bills, receiving, card details, Pix and the receipt. */
@RunWith(RobolectricTestRunner.class)
public class PagamentoTest {
    private Application app;
    private SQLiteDatabase db;
    /**
     * Only the Pix test creates these two, so both stay null elsewhere and parar checks before
     * stopping them.
     */
    private PixServidor pix;
    private TunelHttps tunel;

    @Before
    public void preparar() {
        app = RuntimeEnvironment.getApplication();
        // Activation comes before any screen is built, so the screens opened later run as an
        // activated app.
        Ativacao.ativar(app, "MYSQL", "cob_pagamento");
        db = new BancodeDados(app).getWritableDatabase();
        // With tipoacerto COMISSAO and valoracerto 0.1, the tests expect a commission of a tenth
        // of the bill: 8.0 on the 80 plan bill and 10.0 on a 100 bill.
        db.execSQL("INSERT INTO cobrador (cobradorid, cobrador, telefone, tipoacerto, valoracerto) "
                + "VALUES ('12', 'JOSE COBRADOR', '(11)3333-4444', 'COMISSAO', 0.1)");
        // MesGerado 12 with AnoGerado 2026 makes the next generated bill JANEIRO/2027 worth the
        // ValorPlano of 80. The formatted CPF is sent to Pix as the digits 12345678909, and the
        // phone becomes 5511987654321 for the WhatsApp API.
        db.execSQL("INSERT INTO clientes (clienteid, cliente, grupo, matricula, endereco, bairro, cidade, idade, situacao, "
                + "telefone, latitude, longitude, situacaocob, planoid, remarcado, nomeplano, ValorPlano, MesGerado, AnoGerado, CPF) "
                + "VALUES ('345', 'MARIA DA SILVA', '1', 'M345', 'RUA A, 10', 'CENTRO', 'CIDADE', '40', 'ATIVO', "
                + "'(11)98765-4321', '-23.5', '-46.6', 'COBRANCA', '2', 'NAO', 'PLANO FAMILIA', 80.0, 12, 2026, '123.456.789-09')");
    }

    @After
    public void parar() {
        if (tunel != null) {
            tunel.parar();
        }
        if (pix != null) {
            pix.parar();
        }
    }

    private String valor(String sql, String... args) {
        // Returns the query's single value as text, or null for a NULL column, as the ValorMulta
        // check on bill 202 relies on.
        return Comum.valor(db, sql, args);
    }

    private void prefs(String... chaveValor) {
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
        // Arguments come as key, value pairs, so an odd count would read past the array end.
        for (int k = 0; k < chaveValor.length; k += 2) {
            e.putString(chaveValor[k], chaveValor[k + 1]);
        }
        // commit writes synchronously, so a screen built right after already reads the new values.
        e.commit();
    }

    private int contar(String sql) {
        return Integer.parseInt(valor(sql));
    }

    private static String hoje() {
        // This dd/MM/yyyy form is the one compared with titulosrec.datastring in J42.
        return new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
    }

    /** An open bill as the day's load writes it (another matricula until the bills screen stamps it). */
    private void titulo(String id, String cliente, String mes, int m, int a, double valor, String venc) {
        // Every bill belongs to collector 12, starts with valor equal to valororiginal, and
        // carries matriculaId OUTRA so J41 can see the bills screen stamp the client's own
        // matricula.
        db.execSQL("INSERT INTO titulos (tituloid, clienteid, cobradorid, descricaomes, valor, valororiginal, situacao, mes, ano, "
                + "grupo, matriculaId, tipo, tiporecebimento, vencimento, NrParcela) "
                + "VALUES (?, ?, '12', ?, ?, ?, 'EM ABERTO', ?, ?, '1', 'OUTRA', 'MENSALIDADE', 'NORMAL', ?, '1')",
                new Object[]{id, cliente, mes, valor, valor, m, a, venc});
    }

    /** cobrancacliente.AbriTitulosemAberto: the client goes to configuracoes, then the bills screen. */
    private cobrancatitulos abrirTitulos() {
        db.execSQL("UPDATE configuracoes SET clienteid=?", new Object[]{"345"});
        Intent i = new Intent(app, cobrancatitulos.class);
        Bundle b = new Bundle();
        b.putString("Chave_ClienteId", "345");
        b.putString("Chave_MatriculaId", "M345");
        // J41 expects this distance of 12.5 to arrive unchanged in the intent for the payment
        // screen.
        b.putDouble("Chave_Distancia", 12.5);
        i.putExtras(b);
        return Robolectric.buildActivity(cobrancatitulos.class, i).setup().get();
    }

    /** Marks the first n open bills and opens the payment screen with the Intent the bills screen builds. */
    private cobrancatitulosbaixados receber(int n) {
        cobrancatitulos titulos = abrirTitulos();
        for (int k = 0; k < n; k++) {
            // Each click marks the first bill still listed, as J41 shows when two clicks leave
            // only 103.
            titulos.findViewById(R.id.btoBaixarTaxa).performClick();
        }
        titulos.findViewById(R.id.btoFinalizaBaixa).performClick();
        // The payment screen is built from the intent the bills screen actually started, so its
        // extras are the app's own.
        Intent i = shadowOf(titulos).getNextStartedActivity();
        assertEquals(cobrancatitulosbaixados.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cobrancatitulosbaixados.class, i).setup().get();
    }

    private static String titulos(ListView lista) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < lista.getAdapter().getCount(); k++) {
            // Items are cast to PonteTitulos, and every id is followed by a semicolon, so an empty
            // list gives an empty string.
            sb.append(((PonteTitulos) lista.getAdapter().getItem(k)).getTituloid()).append(';');
        }
        return sb.toString();
    }

    /** J41: the client's open bills, oldest first; marked one by one; the marked ones go to the payment screen. */
    @Test
    public void J41_titulosEmAbertoMarcadosVaoParaORecebimento() {
        prefs("Impressora_SoReciboDigital", "SIM");
        LocalDate hoje = LocalDate.now();
        // Bills go in as 102, 101, 103, so the 101;102;103 order asserted below comes from the
        // screen, not from insertion order; bill 900 belongs to client 999 and must not be listed.
        titulo("102", "345", "MES 2", 2, 2026, 50.0, hoje.plusDays(30).toString());
        titulo("101", "345", "MES 1", 1, 2026, 50.0, hoje.plusDays(5).toString());
        titulo("103", "345", "MES 3", 3, 2026, 50.0, hoje.plusDays(60).toString());
        titulo("900", "999", "OUTRO", 1, 2026, 70.0, hoje.plusDays(5).toString());

        cobrancatitulos tela = abrirTitulos();
        ListView lista = tela.findViewById(R.id.lstTitulos);
        assertEquals("M345", ((TextView) tela.findViewById(R.id.tvMatriculaId)).getText().toString());
        assertEquals("101;102;103;", titulos(lista));
        // the client's matricula goes on the client's titles only
        assertEquals("M345", valor("SELECT matriculaId FROM titulos WHERE tituloid='101'"));
        assertEquals("OUTRA", valor("SELECT matriculaId FROM titulos WHERE tituloid='900'"));

        // Two marks take 101 and 102 off the list, leaving 103; the cancel then puts back one
        // bill, 102, so the count drops to 1.
        tela.findViewById(R.id.btoBaixarTaxa).performClick();
        tela.findViewById(R.id.btoBaixarTaxa).performClick();
        assertEquals("2", ((TextView) tela.findViewById(R.id.txtQuantBaixado)).getText().toString());
        assertEquals("103;", titulos(lista));
        tela.findViewById(R.id.btoCancelarBaixa).performClick();
        assertEquals("1", ((TextView) tela.findViewById(R.id.txtQuantBaixado)).getText().toString());
        assertEquals("102;103;", titulos(lista));

        tela.findViewById(R.id.btoFinalizaBaixa).performClick();
        Intent i = shadowOf(tela).getNextStartedActivity();
        assertEquals(cobrancatitulosbaixados.class.getName(), i.getComponent().getClassName());
        assertEquals("345", i.getStringExtra("Chave_ClienteId"));
        assertEquals(12.5, i.getDoubleExtra("Chave_Distancia", 0), 0.0001);
        cobrancatitulosbaixados pagamento = Robolectric.buildActivity(cobrancatitulosbaixados.class, i).setup().get();
        // Only 101, still marked, reaches the payment screen, so the amount due is its 50.00.
        assertEquals("101;", titulos(pagamento.findViewById(R.id.lstTitulos)));
        assertEquals("50.00", ((TextView) pagamento.findViewById(R.id.txtValorBaixado)).getText().toString());

        // Back on the bills screen undoes the marks
        tela.onBackPressed();
        assertEquals("EM ABERTO", valor("SELECT situacao FROM titulos WHERE tituloid='101'"));
        assertTrue(tela.isFinishing());
    }

    /** J41 (no open bills): from the bills screen cobrancagerartaxa makes the month after the client's last one. */
    @Test
    public void J41_semTitulosEmAbertoGeraTaxaDoMesSeguinte() {
        // With the counter at 57 the generated bill is expected to get id 58 and the counter to be
        // saved as 58.
        db.execSQL("UPDATE configuracoes SET numeradortx=?", new Object[]{57});
        // A controller is kept for the bills screen so it can be paused and resumed later to show
        // the new bill.
        ActivityController<cobrancatitulos> ct = Robolectric.buildActivity(cobrancatitulos.class, abrirTitulos().getIntent()).setup();
        ListView lista = ct.get().findViewById(R.id.lstTitulos);
        // Client 345 has no bills yet, which is the case in which bill generation is offered.
        assertEquals(0, lista.getAdapter().getCount());
        ct.get().findViewById(R.id.btoGerarTaxa).performClick();
        Intent i = shadowOf(ct.get()).getNextStartedActivity();
        assertEquals(cobrancagerartaxa.class.getName(), i.getComponent().getClassName());
        cobrancagerartaxa tela = Robolectric.buildActivity(cobrancagerartaxa.class, i).setup().get();
        // The last month comes from the client's MesGerado and AnoGerado of 12/2026, so generation
        // rolls over to January of the next year.
        assertEquals("12 / 2026", ((TextView) tela.findViewById(R.id.txtUltimoMes)).getText().toString());
        assertEquals("JANEIRO/2027", ((TextView) tela.findViewById(R.id.txtMesGeracao)).getText().toString());

        tela.findViewById(R.id.btoGeraTaxa).performClick();
        try (Cursor c = db.rawQuery("SELECT tituloid, valor, vencimento, descricaomes, situacao, matriculaId, valorcomissao FROM titulos WHERE clienteid='345'", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("58", c.getString(0));
            assertEquals(80.0, c.getDouble(1), 0.001);
            assertEquals("2027-01-31", c.getString(2));
            assertEquals("JANEIRO/2027", c.getString(3));
            assertEquals("EM ABERTO", c.getString(4));
            assertEquals("M345", c.getString(5));
            // The commission is 80 × 0.1 = 8.0, from the plan value and the collector's
            // valoracerto.
            assertEquals(8.0, c.getDouble(6), 0.001);
        }
        assertEquals("58", valor("SELECT numeradortx FROM configuracoes"));
        // MesGerado moves to 1 for January, which is why the screen then offers FEVEREIRO/2027.
        assertEquals("1", valor("SELECT MesGerado FROM clientes WHERE clienteid='345'"));
        // the screen moved on to the next month
        assertEquals("FEVEREIRO/2027", ((TextView) tela.findViewById(R.id.txtMesGeracao)).getText().toString());
        // back on the bills screen the new bill is listed
        ct.pause().resume();
        assertEquals("58;", titulos(ct.get().findViewById(R.id.lstTitulos)));
    }

    /** J42: cash for a late bill with fine and interest (CobraJuros SIM): titulosrec, bills and client marked, ImprimirRec opened. */
    @Test
    public void J42_recebimentoEmDinheiroComMultaEJuros() {
        // ValorMulta 2 and ValorJuros 3 act as percentages: a 2 % fine and 3 % monthly interest.
        prefs("Impressora_SoReciboDigital", "SIM", "CobraJuros", "SIM", "ValorMulta", "2", "ValorJuros", "3");
        LocalDate hoje = LocalDate.now();
        // Ten calendar days late; the bill's month and year are taken from that due date.
        LocalDate vencimento = hoje.minusDays(10);
        titulo("201", "345", "MES ATRASADO", vencimento.getMonthValue(), vencimento.getYear(), 100.0, vencimento.toString());
        titulo("202", "345", "MES FUTURO", 1, 2030, 100.0, hoje.plusDays(20).toString());

        cobrancatitulosbaixados tela = receber(1);
        // fine 2 % of the bill; interest 3 % a month over 22 business days for each business day late
        // (the due day counts; today counts only when the clock reads it so)
        assertEquals(2.0, Double.parseDouble(valor("SELECT ValorMulta FROM titulos WHERE tituloid='201'")), 0.001);
        // Bill 202 is not yet due, so no fine column is written for it.
        assertEquals(null, valor("SELECT ValorMulta FROM titulos WHERE tituloid='202'"));
        double juros = Double.parseDouble(valor("SELECT ValorJuros FROM titulos WHERE tituloid='201'"));
        // datesUntil runs from the due day up to, but not including, today, and weekdays 1 to 5
        // are Monday to Friday. For example, a Monday due date with today the Thursday of the next
        // week counts 8 days, giving 3/22 × 8 = 1.0909, which rounds to 1.09.
        long dias = vencimento.datesUntil(hoje).filter(d -> d.getDayOfWeek().getValue() < 6).count();
        double esperado = Math.round(3.0 / 22 * dias * 100) / 100.0;
        // Counting today as well, the same example gives 9 days and 1.227, so 1.23.
        double comHoje = Math.round(3.0 / 22 * (dias + 1) * 100) / 100.0;
        assertTrue(juros + " for " + dias + " business days", juros == esperado || juros == comHoje);
        double total = 100.0 + 2.0 + juros;
        // Locale.US forces a dot as the decimal separator, matching the screen's text such as
        // 50.00.
        String totalTexto = String.format(java.util.Locale.US, "%.2f", total);
        assertEquals(totalTexto, ((TextView) tela.findViewById(R.id.txtValorBaixado)).getText().toString());
        // The received-amount field starts filled with the full total due.
        assertEquals(totalTexto, ((EditText) tela.findViewById(R.id.edtValorRecebido)).getText().toString());

        tela.findViewById(R.id.btoDinheiro).performClick();
        tela.findViewById(R.id.BotaoFinalizar).performClick();

        try (Cursor c = db.rawQuery("SELECT valor, ValorMulta, ValorJuros, FormaPagamento, impresso, datastring, matriculaid, valorcomissao FROM titulosrec", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(total, c.getDouble(0), 0.001);
            assertEquals(2.0, c.getDouble(1), 0.001);
            assertEquals(juros, c.getDouble(2), 0.001);
            assertEquals("DINHEIRO", c.getString(3));
            assertEquals("NAO", c.getString(4));
            assertEquals(hoje(), c.getString(5));
            assertEquals("M345", c.getString(6));
            // The commission is 10.0, a tenth of the 100 bill, so the fine and interest are not
            // part of its base.
            assertEquals(10.0, c.getDouble(7), 0.001);
        }
        assertEquals("PAGO", valor("SELECT situacao FROM titulos WHERE tituloid='201'"));
        assertEquals("EM ABERTO", valor("SELECT situacao FROM titulos WHERE tituloid='202'"));
        assertEquals("RECEBIDO", valor("SELECT situacaocob FROM clientes WHERE clienteid='345'"));
        assertEquals(1, contar("SELECT count(*) FROM visita WHERE clienteid='345' AND tipo='RECEBIMENTO'"));
        // An exact payment leaves no credit or debit row.
        assertEquals(0, contar("SELECT count(*) FROM creditodebito"));
        Intent recibo = shadowOf(tela).getNextStartedActivity();
        assertEquals(ImprimirRec.class.getName(), recibo.getComponent().getClassName());
        assertEquals("DINHEIRO", recibo.getStringExtra("Chave_FormadePagamento"));
        // The default of 9 makes the check fail if the extra is missing, so it must really be sent
        // as 0.
        assertEquals(0.0, recibo.getDoubleExtra("Chave_ValorCD", 9), 0.001);
    }

    /** The rules under J42: no amount or no method means no baixa; an overpayment past 70 % of the bill is refused; within it, a credit. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void J42_regrasFormaRecusadaELimiteDeSobrepagamento() {
        prefs("Impressora_SoReciboDigital", "SIM");
        LocalDate hoje = LocalDate.now();
        titulo("301", "345", "MES A", 1, 2030, 100.0, hoje.plusDays(3).toString());
        titulo("302", "345", "MES B", 2, 2030, 100.0, hoje.plusDays(33).toString());
        cobrancatitulosbaixados tela = receber(1);
        EditText recebido = tela.findViewById(R.id.edtValorRecebido);
        // every method can be seen and tapped on the default 320 dp screen
        for (int id : new int[]{R.id.btoDinheiro, R.id.btoCartao, R.id.btoCheque, R.id.btoDeposito, R.id.btoPix}) {
            TextView forma = tela.findViewById(id);
            // A width above zero and a single line mean each method label fits; the test's native
            // graphics mode gives real text measurement for this.
            assertTrue(forma.getText() + " " + forma.getWidth(), forma.getWidth() > 0 && forma.getLineCount() == 1);
        }

        // an empty amount stops Finalizar with a message
        String devido = recebido.getText().toString();
        tela.findViewById(R.id.btoDinheiro).performClick();
        recebido.setText("");
        tela.findViewById(R.id.BotaoFinalizar).performClick();
        assertEquals("ATENÇÃO, informe o valor recebido", ShadowToast.getTextOfLatestToast());
        assertEquals(0, contar("SELECT count(*) FROM titulosrec"));
        recebido.setText(devido);

        // card chosen and the card screen cancelled: no method, nothing written
        tela.findViewById(R.id.btoCartao).performClick();
        ShadowActivity.IntentForResult cartao = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(CobrancaFormaPagamento.class.getName(), cartao.intent.getComponent().getClassName());
        // A cancelled result with no data stands for backing out of the card screen, so no payment
        // method is set.
        shadowOf(tela).receiveResult(cartao.intent, Activity.RESULT_CANCELED, null);
        tela.findViewById(R.id.BotaoFinalizar).performClick();
        assertEquals("ATENÇÃO, você deve selecionar uma forma de pagamento", ShadowToast.getTextOfLatestToast());
        assertEquals(0, contar("SELECT count(*) FROM titulosrec"));
        // After marking on the bills screen the bill sits at BAIXA; with nothing received it stays
        // there and the client stays COBRANCA.
        assertEquals("BAIXA", valor("SELECT situacao FROM titulos WHERE tituloid='301'"));
        assertEquals("COBRANCA", valor("SELECT situacaocob FROM clientes WHERE clienteid='345'"));

        // 75 more than the 100 due: over 70 % of the bill, refused
        tela.findViewById(R.id.btoDinheiro).performClick();
        // 175 on 100 due is an excess of 75, which is 75 % of the bill, above the 70 % limit; the
        // 160 below is a 60 % excess and is accepted.
        recebido.setText("175.00");
        tela.findViewById(R.id.BotaoFinalizar).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Percentual acima do permitido"));
        assertEquals(0, contar("SELECT count(*) FROM titulosrec"));
        assertEquals("COBRANCA", valor("SELECT situacaocob FROM clientes WHERE clienteid='345'"));
        // Every intent started so far is drained, and none of them may be the receipt screen.
        for (Intent i; (i = shadowOf(tela).getNextStartedActivity()) != null; ) {
            assertTrue(!i.getComponent().getClassName().equals(ImprimirRec.class.getName()));
        }

        // 60 more: accepted; the excess is the client's credit, taken off the next open bill
        recebido.setText("160.00");
        tela.findViewById(R.id.BotaoFinalizar).performClick();
        assertEquals(160.0, Double.parseDouble(valor("SELECT valor FROM titulosrec WHERE tituloid='301'")), 0.001);
        assertEquals("CREDITO", valor("SELECT tipo FROM creditodebito WHERE clienteid='345'"));
        // The credit is stored as -60, and the next open bill, 302, drops from 100 to 40.
        assertEquals(-60.0, Double.parseDouble(valor("SELECT valor FROM creditodebito WHERE clienteid='345'")), 0.001);
        assertEquals(40.0, Double.parseDouble(valor("SELECT valor FROM titulos WHERE tituloid='302'")), 0.001);
        assertEquals("RECEBIDO", valor("SELECT situacaocob FROM clientes WHERE clienteid='345'"));
        Intent recibo = shadowOf(tela).getNextStartedActivity();
        assertEquals(ImprimirRec.class.getName(), recibo.getComponent().getClassName());
        assertEquals(-60.0, recibo.getDoubleExtra("Chave_ValorCD", 0), 0.001);
    }

    /** A late bill that has a receipt row already, for a client without coordinates, while another client's bill stays marked. */
    @Test
    public void J42_reciboJaExistenteEBaixaDeOutroCliente() {
        // With ValorJuros 0 only the 2 % fine applies, so the 100 bill is received as 102.
        prefs("Impressora_SoReciboDigital", "SIM", "CobraJuros", "SIM", "ValorMulta", "2", "ValorJuros", "0");
        LocalDate vencimento = LocalDate.now().minusDays(10);
        titulo("601", "345", "MES", vencimento.getMonthValue(), vencimento.getYear(), 100.0, vencimento.toString());
        // Bill 900 belongs to client 999 and is already marked BAIXA; receiving client 345's bill
        // must leave it that way.
        titulo("900", "999", "OUTRO", 1, 2030, 70.0, vencimento.toString());
        db.execSQL("UPDATE titulos SET situacao='BAIXA' WHERE tituloid='900'");
        // An earlier titulosrec row for bill 601 with valor 100 already exists; after the baixa
        // the query must see 102.
        db.execSQL("INSERT INTO titulosrec (tituloid, clienteid, valor, situacaoenvio) VALUES ('601', '345', 100, 'ENVIADO')");
        // Without coordinates the client has no location for the receipt, and the baixa still has
        // to complete.
        db.execSQL("UPDATE clientes SET latitude=NULL, longitude=NULL");

        cobrancatitulosbaixados tela = receber(1);
        tela.findViewById(R.id.btoDinheiro).performClick();
        tela.findViewById(R.id.BotaoFinalizar).performClick();
        assertEquals(102.0, Double.parseDouble(valor("SELECT valor FROM titulosrec WHERE tituloid='601'")), 0.001);
        assertEquals("PAGO", valor("SELECT situacao FROM titulos WHERE tituloid='601'"));
        assertEquals("BAIXA", valor("SELECT situacao FROM titulos WHERE tituloid='900'"));
    }

    /** J43: card payment: the card screen returns type, brand (tblBandeiras), installments, NSU and last digits; titulosrec keeps them. */
    @Test
    public void J43_cartaoDevolveTipoBandeiraParcelasNsuEDigitos() {
        prefs("Impressora_SoReciboDigital", "SIM");
        // Inserted with VISA first, yet the spinner's position 1 below must store id 7 (VISA), so
        // the spinner doesn't list bands in insertion order; by name, MASTERCARD comes before
        // VISA.
        db.execSQL("INSERT INTO tblBandeiras (BandeiraId, Bandeira) VALUES ('7', 'VISA'), ('3', 'MASTERCARD')");
        titulo("401", "345", "MES A", 1, 2030, 90.0, LocalDate.now().plusDays(3).toString());
        cobrancatitulosbaixados pagamento = receber(1);
        pagamento.findViewById(R.id.btoCartao).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(pagamento).getNextStartedActivityForResult();
        // 8 is the request code the payment screen uses for the card screen, and the result below
        // is delivered with the same intent.
        assertEquals(8, pedido.requestCode);

        CobrancaFormaPagamento tela = Robolectric.buildActivity(CobrancaFormaPagamento.class, pedido.intent).setup().get();
        Spinner tipo = tela.findViewById(R.id.spnTipoCartao);
        Spinner bandeira = tela.findViewById(R.id.spnBandeira);
        assertEquals(2, bandeira.getCount());
        // Type position 2 is the one the toast reports as CREDITO PARCELADO.
        tipo.setSelection(2);
        bandeira.setSelection(1);
        ((EditText) tela.findViewById(R.id.edtParcelas)).setText("3");
        ((EditText) tela.findViewById(R.id.edtNSU)).setText("000123");
        ((EditText) tela.findViewById(R.id.edtUltimosDigitos)).setText("4321");
        tela.findViewById(R.id.btoConfirmarCartao).performClick();
        // The card screen's own result code and data are handed to the payment screen, just as if
        // the card screen had returned to it.
        shadowOf(pagamento).receiveResult(pedido.intent, shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
        assertEquals("Forma de Pgto: CREDITO PARCELADO", ShadowToast.getTextOfLatestToast());
        pagamento.findViewById(R.id.BotaoFinalizar).performClick();
        try (Cursor c = db.rawQuery("SELECT FormaPagamento, FormaPagamentoBandeira, FormaPagamentoParcelas, FormaPagamentoNSU, FormaPagamentoUD FROM titulosrec WHERE tituloid='401'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("CREDITO PARCELADO", c.getString(0));
            assertEquals("7", c.getString(1));
            assertEquals("3", c.getString(2));
            assertEquals("000123", c.getString(3));
            assertEquals("4321", c.getString(4));
        }
        assertEquals("CREDITO PARCELADO", shadowOf(pagamento).getNextStartedActivity().getStringExtra("Chave_FormadePagamento"));
    }

    /** J44: Pix from the payment screen: a charge from the Pix service, unpaid until the payer pays; then the baixa as PIX QRCODE. */
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS for the https tunnel
    public void J44_pixGeraCobrancaEsperaPagamentoEFinalizaComoPixQrCode() throws Exception {
        // The Pix server sits behind an HTTPS tunnel under the given host name, so the app's
        // requests to that host are expected to reach this fake service.
        pix = new PixServidor();
        pix.comoProxy();
        tunel = new TunelHttps(pix, "www.servidor-cobranca.example");
        tunel.comoProxy();
        prefs("Impressora_SoReciboDigital", "SIM");
        // The 102.5 value must reach the service as 102.50, and the OUTUBRO/2026 text goes into
        // the charge description.
        titulo("501", "345", "OUTUBRO/2026", 10, 2026, 102.5, LocalDate.now().plusDays(3).toString());
        cobrancatitulosbaixados pagamento = receber(1);
        pagamento.findViewById(R.id.btoPix).performClick();
        // Tapping Pix first asks a yes/no question; only "Sim" goes on to start Pix_Gerar for a
        // result.
        android.app.Dialog pergunta = ShadowDialog.getLatestDialog();
        pergunta.findViewById(R.id.btoSim).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(pagamento).getNextStartedActivityForResult();
        assertEquals(Pix_Gerar.class.getName(), pedido.intent.getComponent().getClassName());
        Pix_Gerar tela = Robolectric.buildActivity(Pix_Gerar.class, pedido.intent).setup().get();
        View qr = tela.findViewById(R.id.llQrCode);
        // The QR area stays hidden until a charge exists.
        assertEquals(View.GONE, qr.getVisibility());

        tela.findViewById(R.id.btoGeraCobranca).performClick();
        // The charge is created without blocking the click, so the test waits until the QR area
        // becomes visible before reading the charge.
        Ativacao.esperar(() -> qr.getVisibility() == View.VISIBLE);
        PixServidor.Cobranca c = pix.ultimaCobranca();
        assertEquals("empresa1", c.empresa);
        assertEquals("102.50", c.valor);
        assertEquals("12345678909", c.cpf);
        assertEquals("MARIA DA SILVA", c.nome);
        // The description is compared exactly, including its double space and trailing space.
        assertEquals("MENSALIDADES  OUTUBRO/2026 ", c.descricao);
        assertEquals(((TextView) tela.findViewById(R.id.tvTxId)).getText().toString(), c.txid);
        assertTrue(((android.widget.ImageView) tela.findViewById(R.id.ivQrCode)).getDrawable() != null);

        // unpaid: the screen keeps waiting
        TextView aprovacao = tela.findViewById(R.id.tvAprovacao);
        tela.findViewById(R.id.btoConsultarPix).performClick();
        // While the charge is unpaid, a query only updates the approval text and the screen stays
        // open.
        Ativacao.esperar(() -> aprovacao.getText().toString().equals("AGUARDANDO APROVAÇÃO 2"));
        assertTrue(!tela.isFinishing());

        // Marking the charge paid on the fake server makes the next query close the screen with
        // RESULT_OK, the method and the txid.
        pix.pagar(c.txid);
        tela.findViewById(R.id.btoConsultarPix).performClick();
        Ativacao.esperar(tela::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        Intent r = shadowOf(tela).getResultIntent();
        assertEquals("PIX QRCODE", r.getStringExtra("Chave_FormaPagamento"));
        assertEquals(c.txid, r.getStringExtra("Chave_TxId"));

        // back on the payment screen the baixa finishes by itself
        shadowOf(pagamento).receiveResult(pedido.intent, Activity.RESULT_OK, r);
        assertEquals("PIX QRCODE", valor("SELECT FormaPagamento FROM titulosrec WHERE tituloid='501'"));
        assertEquals(c.txid, valor("SELECT FormaPagamentoTxId FROM titulosrec WHERE tituloid='501'"));
        assertEquals("PAGO", valor("SELECT situacao FROM titulos WHERE tituloid='501'"));
        Intent recibo = shadowOf(pagamento).getNextStartedActivity();
        assertEquals(ImprimirRec.class.getName(), recibo.getComponent().getClassName());
        assertEquals("PIX QRCODE", recibo.getStringExtra("Chave_FormadePagamento"));
    }

    /** Pix's WhatsApp button for a client whose phone is too short opens nothing. */
    @Test
    public void J44_pixComTelefoneCurtoNaoAbreOWhatsapp() {
        // A four-digit phone number and an amount in comma form are enough to open the screen.
        Intent i = new Intent(app, Pix_Gerar.class).putExtra("Chave_Valor", "10,00").putExtra("Chave_Telefone", "6298");
        Pix_Gerar tela = Robolectric.buildActivity(Pix_Gerar.class, i).setup().get();
        tela.findViewById(R.id.btoEnviaWhats).performClick();
        assertEquals(null, shadowOf(tela).getNextStartedActivity());
    }

    /** An image file the app reads from its folder on the external storage. */
    private static File imagem(String nome, int largura, int altura, String formato) throws Exception {
        File pasta = new File(Environment.getExternalStorageDirectory(), "cobranca");
        // The mkdirs result is ignored, since the folder may already exist from an earlier test.
        pasta.mkdirs();
        BufferedImage img = new BufferedImage(largura, altura, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < largura; x++) {
            for (int y = 0; y < altura; y++) {
                // A checkerboard of 4-pixel black and white squares gives the image visible
                // content.
                img.setRGB(x, y, (x / 4 + y / 4) % 2 == 0 ? 0x000000 : 0xFFFFFF);
            }
        }
        File f = new File(pasta, nome);
        // TYPE_INT_RGB has no alpha channel, so the JDK's JPEG writer can encode it as well as
        // PNG.
        ImageIO.write(img, formato, f);
        return f;
    }

    /** What reaches the printer: the Bluetooth socket Robolectric hands out for the device at this address. */
    private static ByteArrayOutputStream impressora(String endereco) throws Exception {
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        // The adapter is enabled and the socket comes from the same device address the app is
        // configured with, so the returned stream collects the bytes the app writes.
        shadowOf(adaptador).setEnabled(true);
        BluetoothSocket socket = adaptador.getRemoteDevice(endereco)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        return Comum.impressora(socket);
    }

    /** J45: the receipt printed on the printer set in EnderecoImpressoraRecibo; "Sim" marks it printed and returns to the list. */
    @Test
    public void J45_reciboImpressoNaImpressoraBluetooth() throws Exception {
        String endereco = "00:11:22:AA:BB:CC";
        // With SoReciboDigital NAO the receipt goes to the Bluetooth printer at this address; the
        // slogan is what the wait below watches for.
        prefs("EnderecoImpressoraRecibo", endereco, "Impressora_SoReciboDigital", "NAO", "SloganFilial", "OBRIGADO PELA PREFERENCIA");
        // logoimp.jpg is the logo the receipt printing reads from the app's folder.
        imagem("logoimp.jpg", 48, 24, "jpg");
        ByteArrayOutputStream impresso = impressora(endereco);
        titulo("601", "345", "OUTUBRO/2026", 10, 2026, 75.0, LocalDate.now().plusDays(3).toString());
        // a negotiated receipt printed on an earlier day: no negotiation term on today's receipt
        db.execSQL("INSERT INTO titulosrec (tituloid, clienteid, valor, descricaomes, tiporecebimento, datastring, impresso) "
                + "VALUES ('550', '345', 40.0, 'MAIO/2026', 'NEGOCIADO', '02/05/2026', 'SIM')");
        cobrancatitulosbaixados pagamento = receber(1);
        pagamento.findViewById(R.id.BotaoFinalizar).performClick();
        Intent i = shadowOf(pagamento).getNextStartedActivity();
        assertEquals(ImprimirRec.class.getName(), i.getComponent().getClassName());

        ImprimirRec tela = Robolectric.buildActivity(ImprimirRec.class, i).setup().get();
        // Printing runs off the click, so the text is read only once the slogan has arrived.
        Ativacao.esperar(() -> texto(impresso).contains("OBRIGADO PELA PREFERENCIA"));
        String t = texto(impresso);
        assertTrue(t, t.contains("\u001Dv0")); // the logo as a raster image
        assertTrue(t, t.contains("R E C I B O"));
        assertTrue(t, t.contains("12 - JOSE COBRADOR"));
        assertTrue(t, t.contains("PLANO FAMILIA"));
        assertTrue(t, t.contains("M345"));
        assertTrue(t, t.contains("MARIA DA SILVA"));
        // The bill's amount and its month must both appear on the printed lines.
        assertTrue(t, t.contains("R$ 75.00 -") && t.contains("OUTUBRO/2026"));
        assertTrue(t, t.contains("TOTAL: R$75.00"));
        assertTrue(t, t.contains("Forma Pgto: DINHEIRO"));
        assertTrue(t, !t.contains("NEGOCIACAO"));
        assertEquals(t.indexOf("\u001Dv0"), t.lastIndexOf("\u001Dv0")); // the logo once

        tela.findViewById(R.id.btoOpcSim).performClick();
        // "Sim" marks both the receipt row and configuracoes.reciboimpresso as printed.
        assertEquals("SIM", valor("SELECT impresso FROM titulosrec WHERE tituloid='601'"));
        assertEquals("SIM", valor("SELECT reciboimpresso FROM configuracoes"));
        Intent volta = shadowOf(tela).getNextStartedActivity();
        assertEquals(cobrancapesquisa.class.getName(), volta.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP sends the user back to the existing cobrancapesquisa instead of
        // stacking a new one.
        assertTrue((volta.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** J45: the digital receipt drawn on the template and sent through the WhatsApp API; the next "Sim" marks it printed. */
    @Test
    public void J45_reciboDigitalEnviadoPelaApiDoWhatsapp() throws Exception {
        AtomicReference<String> enviado = new AtomicReference<>();
        ServidorHttp api = new ServidorHttp();
        // The route keeps the JSON body the app posts and answers 200 with a status JSON.
        api.rota("/send-image", ex -> {
            enviado.set(new String(ServidorHttp.corpo(ex), StandardCharsets.UTF_8));
            ServidorHttp.responder(ex, 200, "{\"status\":\"enviado\"}");
        });
        // This server is not stopped in parar, so the finally stops it even when an assertion
        // fails.
        try {
            prefs("Impressora_SoReciboDigital", "SIM", "API_Whatsapp_Instalada", "SIM",
                    "API_Whatsapp_Endereco", "http://127.0.0.1:" + api.porta());
            // recibodigitalOriginal.png is the template the digital receipt is drawn on; the
            // result is written as recibodigital.png.
            imagem("recibodigitalOriginal.png", 180, 250, "png");
            titulo("701", "345", "OUTUBRO/2026", 10, 2026, 75.0, LocalDate.now().plusDays(3).toString());
            cobrancatitulosbaixados pagamento = receber(1);
            pagamento.findViewById(R.id.BotaoFinalizar).performClick();
            ImprimirRec tela = Robolectric.buildActivity(ImprimirRec.class, shadowOf(pagamento).getNextStartedActivity()).setup().get();

            // The first "Sim" sends the digital receipt and leaves impresso at NAO; only the
            // second one marks it SIM and returns to the list.
            tela.findViewById(R.id.btoOpcSim).performClick();
            Ativacao.esperar(() -> enviado.get() != null);
            assertTrue(new File(Environment.getExternalStorageDirectory(), "cobranca/recibodigital.png").length() > 0);
            JSONObject corpo = new JSONObject(enviado.get());
            // The client's (11)98765-4321 is sent as digits only, with 55 in front.
            assertEquals("5511987654321", corpo.getString("phone"));
            assertTrue(corpo.getString("caption").startsWith("*MARIA DA SILVA*"));
            String imagem = corpo.getString("image");
            assertTrue(imagem.startsWith("data:image/png;base64,"));
            byte[] png = java.util.Base64.getDecoder().decode(imagem.substring(imagem.indexOf(',') + 1));
            // Bytes 1 to 3 of any PNG file read "PNG", which shows the decoded image is a PNG.
            assertEquals("PNG", new String(png, 1, 3, StandardCharsets.ISO_8859_1));
            assertEquals("NAO", valor("SELECT impresso FROM titulosrec WHERE tituloid='701'"));

            tela.findViewById(R.id.btoOpcSim).performClick();
            assertEquals("SIM", valor("SELECT impresso FROM titulosrec WHERE tituloid='701'"));
            assertEquals(cobrancapesquisa.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        } finally {
            api.parar();
        }
    }

    /** J45: a printer that stops taking data is reported, and the GPS updates stop while the receipt screen is away. */
    @Test
    public void J45_falhaDaImpressoraAvisadaEGpsParadoForaDaTela() throws Exception {
        String endereco = "00:11:22:AA:BB:CC";
        prefs("EnderecoImpressoraRecibo", endereco, "Impressora_SoReciboDigital", "NAO");
        imagem("logoimp.jpg", 48, 24, "jpg");
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptador).setEnabled(true);
        // Closing the socket's sink makes the app's writes fail, which is where the "Pipe closed"
        // in the toast comes from.
        shadowOf(adaptador.getRemoteDevice(endereco).createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink().close();
        // Location permission is granted so ImprimirRec can register for GPS updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        titulo("801", "345", "OUTUBRO/2026", 10, 2026, 75.0, LocalDate.now().plusDays(3).toString());
        cobrancatitulosbaixados pagamento = receber(1);
        pagamento.findViewById(R.id.BotaoFinalizar).performClick();
        // Clearing toasts here makes the count below cover only the receipt screen's own messages.
        ShadowToast.reset();
        ActivityController<ImprimirRec> c = Robolectric.buildActivity(ImprimirRec.class, shadowOf(pagamento).getNextStartedActivity()).setup();
        // the logo and then the receipt report the failure
        Ativacao.esperar(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Nao foi possivel conectar, Verifique a impressora Pipe closed", ShadowToast.getTextOfLatestToast());

        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The activity itself is the location listener: pause must remove it and resume must add
        // it again.
        assertTrue(shadowOf(gps).getLocationUpdateListeners().contains(c.get()));
        c.pause();
        assertTrue(!shadowOf(gps).getLocationUpdateListeners().contains(c.get()));
        c.resume();
        assertTrue(shadowOf(gps).getLocationUpdateListeners().contains(c.get()));
    }
}
