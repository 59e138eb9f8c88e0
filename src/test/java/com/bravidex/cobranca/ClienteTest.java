package com.bravidex.cobranca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravidex.cobranca.DataBase.BancodeDados;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J28 to J40: the client screen (cobrancacliente) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class ClienteTest {
    private Application app;
    private SQLiteDatabase db;

    @Before
    public void preparar() {
        app = RuntimeEnvironment.getApplication();
        Ativacao.ativar(app, "MYSQL", "cob_issue8_cliente");
        db = new BancodeDados(app).getWritableDatabase();
        ContentValues c = new ContentValues();
        c.put("clienteid", "101");
        c.put("cliente", "MARIA DA SILVA");
        c.put("grupo", "01");
        c.put("matricula", "5501");
        c.put("endereco", "RUA A 10");
        c.put("bairro", "CENTRO");
        c.put("cidade", "GOIANIA");
        c.put("cobradorid", "7");
        c.put("datacad", "2020-03-15");
        c.put("situacao", "ATIVO");
        c.put("receberdia", 10);
        c.put("telefone", "62999990000");
        c.put("latitude", "-16.6800");
        c.put("longitude", "-49.2500");
        c.put("situacaocob", "COBRANCA");
        c.put("confirmarfone", "NAO");
        c.put("remarcado", "NAO");
        db.insertOrThrow("clientes", null, c);
        ContentValues cob = new ContentValues();
        cob.put("cobradorid", "7");
        cob.put("cobrador", "JOAO");
        cob.put("telefone", "62988887777");
        db.insertOrThrow("cobrador", null, cob);
    }

    // ---------------------------------------------------------------- helpers

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clicar(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Answers the dialog on screen with the button given (AlertDialog.BUTTON_POSITIVE...). */
    private static void responder(int botao) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(botao).performClick();
        idle();
    }

    private String valor(String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private int contar(String sql, String... args) {
        return Integer.parseInt(valor("SELECT count(*) FROM (" + sql + ")", args));
    }

    /** What cobrancacliente does before the screens that read the client from configuracoes. */
    private void clienteAtual(String clienteid) {
        db.execSQL("UPDATE configuracoes SET clienteid=?", new Object[]{clienteid});
    }

    private static Intent comCliente(Class<?> tela, String clienteid) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), tela);
        Bundle b = new Bundle();
        b.putString("Chave_ClienteId", clienteid);
        i.putExtras(b);
        return i;
    }

    private static View linha(ListView lista, int posicao) {
        return lista.getAdapter().getView(posicao, null, lista);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void J30_telefonesDoCliente() {
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE);
        TelefonesDoCliente tela = Robolectric.buildActivity(TelefonesDoCliente.class,
                comCliente(TelefonesDoCliente.class, "101")).setup().get();
        EditText fone = tela.findViewById(R.id.edtTelefone);
        ListView lista = tela.findViewById(R.id.lstTelefones);

        // a main phone: saved as principal and copied to the client
        fone.setText("62981234567");
        ((EditText) tela.findViewById(R.id.edtProprietario)).setText("filha");
        clicar(tela, R.id.btoAdicionarTelefone);
        responder(AlertDialog.BUTTON_POSITIVE);
        assertEquals("FILHA|S|CADASTRADO", valor("SELECT proprietario||'|'||principal||'|'||situacao"
                + " FROM telefonesporcliente WHERE clienteid='101' AND telefone='62981234567'"));
        assertEquals("62981234567", valor("SELECT telefone FROM clientes WHERE clienteid='101'"));

        // a pasted one, not principal: the client's phone stays
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setPrimaryClip(ClipData.newPlainText("fone", "62933334444"));
        clicar(tela, R.id.btoColarNumero);
        assertEquals("(62)9-3333-4444", fone.getText().toString());
        clicar(tela, R.id.btoAdicionarTelefone);
        responder(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("N", valor("SELECT principal FROM telefonesporcliente WHERE telefone='62933334444'"));
        assertEquals("62981234567", valor("SELECT telefone FROM clientes WHERE clienteid='101'"));
        assertEquals(2, lista.getAdapter().getCount());

        // the row's WhatsApp and call
        View l = linha(lista, 1);
        assertEquals("62933334444", ((TextView) l.findViewById(R.id.txtTelefone)).getText().toString());
        l.findViewById(R.id.imgWhatsApp).performClick();
        Intent whats = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whats.getAction());
        assertEquals("https://api.whatsapp.com/send?phone=556233334444", whats.getDataString());
        l.findViewById(R.id.imgTelefone).performClick();
        Intent ligar = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, ligar.getAction());
        assertEquals("tel:62933334444", ligar.getDataString());

        // delete: gone from the table and from the list
        l.findViewById(R.id.imgExcluir).performClick();
        idle();
        responder(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, contar("SELECT * FROM telefonesporcliente WHERE telefone='62933334444'"));
        assertEquals(1, lista.getAdapter().getCount());
    }

    @Test
    public void J30_telefoneCurtoRecusado() {
        TelefonesDoCliente tela = Robolectric.buildActivity(TelefonesDoCliente.class,
                comCliente(TelefonesDoCliente.class, "101")).setup().get();
        ((EditText) tela.findViewById(R.id.edtTelefone)).setText("6298123");
        clicar(tela, R.id.btoAdicionarTelefone);
        responder(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Numero Invalido, tente outro numero", ShadowToast.getTextOfLatestToast());
        assertEquals(0, contar("SELECT * FROM telefonesporcliente"));
    }

    @Test
    public void J33_dependentesEPedidosDeCarteirinha() {
        for (String[] d : new String[][]{{"1", "JOSE DA SILVA", "FILHO"}, {"2", "ANA DA SILVA", "ESPOSA"}}) {
            ContentValues v = new ContentValues();
            v.put("clienteid", "101");
            v.put("dependenteid", d[0]);
            v.put("dependente", d[1]);
            v.put("grau", d[2]);
            v.put("Situacao", "ATIVO");
            db.insertOrThrow("dependentes", null, v);
        }
        clienteAtual("101");
        dependentes tela = Robolectric.buildActivity(dependentes.class).setup().get();
        ListView lista = tela.findViewById(R.id.lstDependentes);
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("ESPOSA", ((TextView) linha(lista, 1).findViewById(R.id.txtGrau)).getText().toString());

        // a tap before choosing DEPENDENTE asks for nothing
        lista.performItemClick(linha(lista, 0), 0, 0);
        assertEquals(0, contar("SELECT * FROM pedidocarteirinha"));

        clicar(tela, R.id.btoGerarCarteirinhas);
        responder(AlertDialog.BUTTON_POSITIVE);
        assertEquals("MARIA DA SILVA", valor("SELECT portador FROM pedidocarteirinha WHERE tipo='TITULAR' AND clienteid='101'"));

        clicar(tela, R.id.btoGerarCarteirinhas);
        responder(AlertDialog.BUTTON_NEGATIVE);
        lista.performItemClick(linha(lista, 1), 1, 1);
        assertEquals("ANA DA SILVA|CADASTRADO", valor("SELECT portador||'|'||situacaoenvio FROM pedidocarteirinha WHERE tipo='DEPENDENTE' AND clienteid='101'"));
    }

    @Test
    public void J34_pedidosDeAlteracao() {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(-16.7001);
        aqui.setLongitude(-49.2602);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, aqui);
        clienteAtual("101");
        Alteracoes tela = Robolectric.buildActivity(Alteracoes.class).setup().get();
        Spinner tipo = tela.findViewById(R.id.spnAlteracao);
        EditText alteracao = tela.findViewById(R.id.edtAlteracao);

        // the client's position moves to where the collector stands
        clicar(tela, R.id.btoAlterarPosicaoGPS);
        responder(AlertDialog.BUTTON_POSITIVE);
        assertEquals("-16.7001|-49.2602", valor("SELECT latitude||'|'||longitude FROM clientes WHERE clienteid='101'"));
        assertEquals("-16.7001|ALTERACAO|CADASTRADO", valor("SELECT latitude||'|'||tipo||'|'||situacao FROM gpscliente WHERE clienteid='101'"));

        // a negotiator is asked for, by this collector, today
        clicar(tela, R.id.btoPedidoCancelamento);
        responder(AlertDialog.BUTTON_POSITIVE);
        String hoje = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        assertEquals("7|" + hoje + "|CADASTRADO", valor("SELECT cobradorid||'|'||DataPedido||'|'||situacaoenvio FROM pedidocancelamento WHERE clienteid='101'"));

        clicar(tela, R.id.btoAtualizaDivida);
        Intent divida = shadowOf(tela).getNextStartedActivity();
        assertEquals(Atualizar_Divida.class.getName(), divida.getComponent().getClassName());
        assertEquals("101", divida.getStringExtra("Chave_ClienteId"));

        // a collection day must be a number
        tipo.setSelection(1);
        idle();
        alteracao.setText("dia cinco");
        clicar(tela, R.id.btoRegistraAlteracao);
        assertEquals("Voce deve informar apenas o NÚMERO do dia", ShadowToast.getTextOfLatestToast());
        assertEquals(0, contar("SELECT * FROM alteracoes"));
        alteracao.setText("5");
        clicar(tela, R.id.btoRegistraAlteracao);
        assertEquals("Dia de Cobranca|5|01|5501|CADASTRADO", valor("SELECT tipo||'|'||alteracao||'|'||grupo||'|'||matricula||'|'||situacaoenvio FROM alteracoes WHERE clienteid='101'"));
        assertTrue(tela.isFinishing());
    }

    @Test
    public void J35_atualizarDividaDoServidorMySql() throws Exception {
        try (ServidorMySql servidor = new ServidorMySql("cob_issue8_divida")) {
            Ativacao.ativar(app, "MYSQL", servidor.banco);
            servidor.executar("INSERT INTO tblcliente (ClienteId, MatriculaId, CobradorId, Situacao, Cliente, GrupoId)"
                    + " VALUES (101, '5501', 7, 'ATIVO', 'MARIA DA SILVA', '01')");
            servidor.executar("INSERT INTO tbltitulo (TituloId, ClienteId, NrParcela, ValorTotalTitulo, DataVencimento, Tipo, Situacao) VALUES"
                    + " (9001, 101, '1', 100.00, '2027-01-10', 'MENSALIDADE', 'Em Aberto'),"
                    + " (9002, 101, '2', 100.00, '2027-02-10', 'MENSALIDADE', 'Em Aberto'),"
                    + " (9003, 101, '0', 50.00, '2026-11-10', 'MENSALIDADE', 'Pago')");
            // a bill of the old debt, and one received here and not sent yet
            db.execSQL("INSERT INTO titulos (tituloid, clienteid, valor, situacao) VALUES ('8000', '101', 80, 'EM ABERTO')");
            db.execSQL("INSERT INTO titulosrec (tituloid, clienteid, situacaoenvio) VALUES ('9002', '101', 'CADASTRADO')");

            Atualizar_Divida tela = Robolectric.buildActivity(Atualizar_Divida.class,
                    comCliente(Atualizar_Divida.class, "101")).setup().get();
            Ativacao.esperar(tela::isFinishing);

            assertEquals(1, contar("SELECT * FROM titulos WHERE clienteid='101'"));
            assertEquals("9001|100.0|Janeiro/2027|EM ABERTO|2027-01-10|MENSALIDADE|5501|01|7",
                    valor("SELECT tituloid||'|'||valor||'|'||descricaomes||'|'||situacao||'|'||vencimento||'|'||tiporecebimento"
                            + "||'|'||matriculaId||'|'||grupo||'|'||cobradorid FROM titulos WHERE clienteid='101'"));
        }
    }

    @Test
    public void J38_periodoDeCobranca() {
        periodocobranca tela = Robolectric.buildActivity(periodocobranca.class,
                comCliente(periodocobranca.class, "101")).setup().get();
        clicar(tela, R.id.btoConfirmar);
        assertEquals("Selecione um periodo de visita!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, contar("SELECT * FROM periodorecebimento"));

        clicar(tela, R.id.btoTarde);
        assertEquals("TARDE", ((TextView) tela.findViewById(R.id.txtPeriodoSelecionado)).getText().toString());
        clicar(tela, R.id.btoConfirmar);
        assertEquals("TARDE", valor("SELECT periodocobranca FROM clientes WHERE clienteid='101'"));
        assertEquals("TARDE|CADASTRADO", valor("SELECT periodocobranca||'|'||situacao FROM periodorecebimento WHERE clienteid='101'"));
        assertTrue(tela.isFinishing());
    }
}
