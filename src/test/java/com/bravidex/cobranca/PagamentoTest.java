package com.bravidex.cobranca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravidex.cobranca.DataBase.BancodeDados;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J41 to J45: open bills, receiving, card details, Pix and the receipt. */
@RunWith(RobolectricTestRunner.class)
public class PagamentoTest {
    private Application app;
    private SQLiteDatabase db;

    @Before
    public void preparar() {
        app = RuntimeEnvironment.getApplication();
        Ativacao.ativar(app, "MYSQL", "cob_9");
        db = new BancodeDados(app).getWritableDatabase();
        ContentValues cob = new ContentValues();
        cob.put("cobradorid", "12");
        cob.put("cobrador", "JOSE COBRADOR");
        cob.put("telefone", "(11)3333-4444");
        cob.put("tipoacerto", "COMISSAO");
        cob.put("valoracerto", 0.1);
        db.insertOrThrow("cobrador", null, cob);
        ContentValues cli = new ContentValues();
        cli.put("clienteid", "345");
        cli.put("cliente", "MARIA DA SILVA");
        cli.put("grupo", "1");
        cli.put("matricula", "M345");
        cli.put("endereco", "RUA A, 10");
        cli.put("bairro", "CENTRO");
        cli.put("cidade", "CIDADE");
        cli.put("idade", "40");
        cli.put("situacao", "ATIVO");
        cli.put("telefone", "(11)98765-4321");
        cli.put("latitude", "-23.5");
        cli.put("longitude", "-46.6");
        cli.put("situacaocob", "COBRANCA");
        cli.put("planoid", "2");
        cli.put("remarcado", "NAO");
        cli.put("nomeplano", "PLANO FAMILIA");
        cli.put("ValorPlano", 80.0);
        cli.put("MesGerado", 12);
        cli.put("AnoGerado", 2026);
        cli.put("CPF", "123.456.789-09");
        db.insertOrThrow("clientes", null, cli);
    }

    private String valor(String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** J41 (no open bills): cobrancagerartaxa makes the month after the client's last one. */
    @Test
    public void J41_semTitulosEmAbertoGeraTaxaDoMesSeguinte() {
        // what cobrancacliente/cobrancatitulos leave for it: the client in configuracoes
        db.execSQL("UPDATE configuracoes SET clienteid=?", new Object[]{"345"});
        db.execSQL("UPDATE configuracoes SET numeradortx=?", new Object[]{57});
        cobrancagerartaxa tela = Robolectric.buildActivity(cobrancagerartaxa.class, new Intent(app, cobrancagerartaxa.class)).setup().get();
        assertEquals("12 / 2026", ((TextView) tela.findViewById(R.id.txtUltimoMes)).getText().toString());
        assertEquals("JANEIRO/2027", ((TextView) tela.findViewById(R.id.txtMesGeracao)).getText().toString());

        tela.findViewById(R.id.btoGeraTaxa).performClick();
        try (Cursor c = db.rawQuery("SELECT tituloid, valor, vencimento, descricaomes, situacao, matriculaId, cobradorid, valorcomissao FROM titulos WHERE clienteid='345'", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("58", c.getString(0));
            assertEquals(80.0, c.getDouble(1), 0.001);
            assertEquals("2027-01-31", c.getString(2));
            assertEquals("JANEIRO/2027", c.getString(3));
            assertEquals("EM ABERTO", c.getString(4));
            assertEquals("M345", c.getString(5));
            assertEquals("12", c.getString(6));
            assertEquals(8.0, c.getDouble(7), 0.001);
        }
        assertEquals("58", valor("SELECT numeradortx FROM configuracoes"));
        assertEquals("1", valor("SELECT MesGerado FROM clientes WHERE clienteid='345'"));
        // the screen moved on to the next month
        assertEquals("FEVEREIRO/2027", ((TextView) tela.findViewById(R.id.txtMesGeracao)).getText().toString());
    }

    /** J43: the card screen returns type, brand id (tblBandeiras), installments, NSU and last digits. */
    @Test
    public void J43_cartaoDevolveTipoBandeiraParcelasNsuEDigitos() {
        db.execSQL("INSERT INTO tblBandeiras (BandeiraId, Bandeira) VALUES ('7', 'VISA'), ('3', 'MASTERCARD')");
        CobrancaFormaPagamento tela = Robolectric.buildActivity(CobrancaFormaPagamento.class,
                new Intent(app, CobrancaFormaPagamento.class)).setup().get();
        Spinner tipo = tela.findViewById(R.id.spnTipoCartao);
        Spinner bandeira = tela.findViewById(R.id.spnBandeira);
        assertEquals(2, bandeira.getCount());
        tipo.setSelection(2);
        bandeira.setSelection(1);
        ((EditText) tela.findViewById(R.id.edtParcelas)).setText("3");
        ((EditText) tela.findViewById(R.id.edtNSU)).setText("000123");
        ((EditText) tela.findViewById(R.id.edtUltimosDigitos)).setText("4321");
        tela.findViewById(R.id.btoConfirmarCartao).performClick();

        assertTrue(tela.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        Intent r = shadowOf(tela).getResultIntent();
        assertEquals("CREDITO PARCELADO", r.getStringExtra("Chave_FormaPagamento"));
        assertEquals("7", r.getStringExtra("Chave_FormaPagamentoBandeira"));
        assertEquals("3", r.getStringExtra("Chave_FormaPagamentoParcelas"));
        assertEquals("000123", r.getStringExtra("Chave_FormaPagamentoNSU"));
        assertEquals("4321", r.getStringExtra("Chave_FormaPagamentoUD"));
    }
}
