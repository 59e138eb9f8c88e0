/*
 * Drives the first screens: the numeric opening-password screen, the menu's redirect when the app
 * isn't activated, and the activation screen's checks against a license server. Each test builds a
 * fresh Robolectric activity and reads the outcome from toasts, the next started intent and the
 * database opened through BancodeDados. Only the activation test creates the license server, and
 * the @After method stops it so it doesn't outlive that test.
 */
package com.bravidex.cobranca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.bravidex.cobranca.DataBase.BancodeDados;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import servidores.LicencaServidor;

/** J1 start, J2 menu gate, J3 activation. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {
    /**
     * Stays null in every test but J3, which is why parar checks it before stopping.
     */
    private LicencaServidor licenca;

    @After
    public void parar() {
        if (licenca != null) {
            licenca.parar();
        }
    }

    /**
     * Clicks happen in argument order, so the ids read as a key sequence pressed on the keypad.
     */
    private static void clicar(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
        }
    }

    @Test
    public void J1_senhaDeAberturaAbreOMenu() {
        senha_abertura tela = Robolectric.buildActivity(senha_abertura.class).setup().get();
        // The digits 1 and 2 are not the stored password, so the screen shows the error toast and
        // starts nothing.
        clicar(tela, R.id.bto1, R.id.bto2, R.id.btoConfirmar);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Senha Incorreta"));
        assertEquals(null, shadowOf(tela).getNextStartedActivity());

        // the wrong digits were reset: the seeded password alone now opens the menu
        clicar(tela, R.id.bto7, R.id.bto4, R.id.bto5, R.id.btoConfirmar);
        Intent menu = shadowOf(tela).getNextStartedActivity();
        assertEquals(actmenu.class.getName(), menu.getComponent().getClassName());

        // Cancel closes the password screen itself rather than opening another one.
        clicar(tela, R.id.btoCancelarAbertura);
        assertTrue(tela.isFinishing());
    }

    @Test
    public void J1_semConfiguracoesNenhumaSenhaEntra() {
        // With the configuracoes rows deleted there is no stored password at all, so the same
        // 7-4-5 sequence that opens the menu in the previous test is refused.
        new BancodeDados(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("DELETE FROM configuracoes");
        senha_abertura tela = Robolectric.buildActivity(senha_abertura.class).setup().get();
        clicar(tela, R.id.bto7, R.id.bto4, R.id.bto5, R.id.btoConfirmar);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Senha Incorreta"));
        assertNull(shadowOf(tela).getNextStartedActivity());
    }

    @Test
    public void J1_bancoDaVersao6GanhaTodasAsVersoesSeguintes() {
        // a database as version 6 left it: what later versions add (a table by its id) taken out
        String[][] novos = {{"remarcacoes", "id"}, {"clientes", "DiaVencimento"}, {"titulosrec", "NrParcela"},
                {"titulosrec", "FormaPagamento"}, {"titulosrec", "FormaPagamentoParcelas"}, {"titulos", "NrParcela"},
                {"configuracoes", "ipsqlexterno"}, {"configuracoes", "SSIDwifi"}, {"saidacaixacobranca", "id"},
                {"pedidocancelamento", "id"}, {"cobrador", "PeriodoAcerto"}, {"configuracoes", "senhaconfig"}};
        SQLiteDatabase db = new BancodeDados(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (String[] n : novos) {
            // An "id" entry marks a whole table that later versions add, so the table is dropped;
            // any other entry is a single column dropped from its table.
            db.execSQL(n[1].equals("id") ? "DROP TABLE " + n[0] : "ALTER TABLE " + n[0] + " DROP COLUMN " + n[1]);
        }
        // Setting the schema version to 6 and closing the handle means the next BancodeDados open,
        // done by the password screen, sees a version-6 database; the asserts below expect every
        // dropped table and column to be back afterwards.
        db.setVersion(6);
        db.close();

        senha_abertura tela = Robolectric.buildActivity(senha_abertura.class).setup().get();
        clicar(tela, R.id.bto7, R.id.bto4, R.id.bto5, R.id.btoConfirmar);
        assertEquals(actmenu.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        db = new BancodeDados(RuntimeEnvironment.getApplication()).getReadableDatabase();
        for (String[] n : novos) {
            assertEquals(n[0] + "." + n[1], "1", Comum.valor(db, "SELECT count(*) FROM pragma_table_info(?) WHERE name = ?", n));
        }
        // The restored senhaconfig column must come back filled on the existing configuracoes row,
        // not left null.
        assertEquals("000000", Comum.valor(db, "SELECT senhaconfig FROM configuracoes"));
    }

    @Test
    public void J2_menuSemAtivacaoLevaABoasVindas() {
        actmenu menu = Robolectric.buildActivity(actmenu.class).setup().get();
        // Without activation the menu starts BoasVindas at once and finishes itself.
        Intent proxima = shadowOf(menu).getNextStartedActivity();
        assertEquals(BoasVindas.class.getName(), proxima.getComponent().getClassName());
        assertTrue(menu.isFinishing());

        // After activation the same menu stays open and starts nothing.
        Ativacao.ativar(RuntimeEnvironment.getApplication(), "MYSQL", "cobranca");
        menu = Robolectric.buildActivity(actmenu.class).setup().get();
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
        List<String> entradas = new ArrayList<>();
        // The entries are the Buttons that share a parent with btoCobranca; any other view type in
        // that container is ignored.
        ViewGroup lista = (ViewGroup) menu.findViewById(R.id.btoCobranca).getParent();
        for (int i = 0; i < lista.getChildCount(); i++) {
            if (lista.getChildAt(i) instanceof Button) {
                entradas.add(((Button) lista.getChildAt(i)).getText().toString());
            }
        }
        // Comparing sets ignores order and duplicate labels, so only which entries appear is
        // checked.
        assertEquals(new HashSet<>(Arrays.asList("Cobranca", "Abertura do dia", "Abertura da cobranca", "Acerto",
                "Historico", "Graficos", "Configuracoes", "Carregar dados", "Rota GPS")), new HashSet<>(entradas));
    }

    @Test
    public void J3_ativacaoRecusadaPeloServidorDeLicenca() throws Exception {
        licenca = new LicencaServidor();
        licenca.comoProxy();
        BoasVindas tela = Robolectric.buildActivity(BoasVindas.class).setup().get();
        EditText codigo = tela.findViewById(R.id.edtCodigoAtivacao);
        EditText chave = tela.findViewById(R.id.edtChaveSecreta);

        // With both fields empty the activation code is checked first; once a code is typed the
        // missing key gives its own message, and neither click leaves the screen.
        clicar(tela, R.id.btoAtivacao);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("código de ativação"));
        codigo.setText("empresa1");
        clicar(tela, R.id.btoAtivacao);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("chave do aplicativo"));

        chave.setText("1234");
        // Clearing earlier toasts makes the wait below end only on the toast this click produces,
        // which appears only after the license server replies.
        ShadowToast.reset();
        clicar(tela, R.id.btoAtivacao);
        Ativacao.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Empresa não localizada"));
        // A refused activation keeps the user on BoasVindas.
        assertEquals(null, shadowOf(tela).getNextStartedActivity());
    }
}
