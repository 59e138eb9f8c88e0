/*
 * Robolectric tests of the settlement (Acerto) flow. This covers its totals and list, receipt and
 * report printouts over Bluetooth, and the remittance text file uploaded by FTP. It also covers
 * the database sent to and brought back from the office FTP, the photo and signature upload, and
 * which transfer screen each connection type opens. Setup stores collector 7 with a daily
 * settlement, client 100 and two receipts of today, starts a local FTP server with the folders the
 * app uses, and points configuracoes at it. Printer output is captured from the Bluetooth socket
 * the screen opens.
 */
package com.bravidex.cobranca;

import static org.junit.Assert.assertArrayEquals;
import static com.bravidex.cobranca.Comum.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.DatePicker;
import android.widget.ListView;

import com.bravidex.cobranca.DataBase.BancodeDados;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;

/** J46 to J52: the settlement (Acerto), its printouts and its transfers. */
@RunWith(RobolectricTestRunner.class)
public class AcertoTest {
    /**
     * Bluetooth address saved as the printer. Most screens read it from the preference
     * EnderecoImpressoraRecibo; the daily report reads it from configuracoes.endimpressora.
     */
    private static final String IMPRESSORA = "00:11:22:33:44:55";

    private Context ctx;
    private SQLiteDatabase db;
    private ServidorFtp ftp;
    private String hoje;

    @Before
    public void preparar() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        Ativacao.ativar(ctx, "FTP", "cob_acerto");
        // The same dd/MM/yyyy form as titulosrec.datastring, so receipts stamped with it count as
        // today's.
        hoje = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        db = new BancodeDados(ctx).getWritableDatabase();

        ContentValues cobrador = new ContentValues();
        cobrador.put("cobradorid", "7");
        cobrador.put("cobrador", "JOAO COBRADOR");
        cobrador.put("telefone", "11912345678");
        // With a daily period the net is 150 - 15 commission = 135. The MENSAL case in
        // regrasDoAcerto keeps 150.
        cobrador.put("PeriodoAcerto", "DIARIO");
        db.insertOrThrow("cobrador", null, cobrador);

        ContentValues cliente = new ContentValues();
        cliente.put("clienteid", "100");
        cliente.put("cliente", "MARIA SILVA");
        cliente.put("grupo", "G1");
        cliente.put("matricula", "5501");
        cliente.put("endereco", "RUA A 10");
        cliente.put("bairro", "CENTRO");
        cliente.put("cidade", "SANTOS");
        cliente.put("idade", "40");
        cliente.put("situacao", "ATIVO");
        cliente.put("telefone", "(13) 98765-4321");
        cliente.put("latitude", "-23.9");
        cliente.put("longitude", "-46.3");
        cliente.put("nomeplano", "PLANO OURO");
        db.insertOrThrow("clientes", null, cliente);

        // Two receipts: 100 with 10 commission and 50 with 5. That gives count 2, total 150,
        // commission 15 and net 135.
        recebimento("T1", hoje, 100.0, 10.0);
        recebimento("T2", hoje, 50.0, 5.0);

        ftp = new ServidorFtp();
        // Creates on the FTP server every folder the uploads write into, so an upload cannot fail
        // for want of a folder.
        for (String pasta : new String[]{"Remessa", "Retorno", "Acerto", "fotosassociados", "Assinaturas"}) {
            ftp.pasta(pasta);
        }
        // Points the app at the local FTP server. Tests that set senha to 'errada' rely on these
        // being the only credentials used.
        db.execSQL("UPDATE configuracoes SET ipftp=?, porta=?, usuario=?, senha=?",
                new Object[]{"127.0.0.1", String.valueOf(ftp.porta()), ServidorFtp.USUARIO, ServidorFtp.SENHA});
        // Clears any toast raised during setup, so a test's first toast check sees only its own.
        ShadowToast.reset();
    }

    @After
    public void parar() {
        // ftp stays null if preparar failed before creating the server. The check keeps parar from
        // hiding that first error.
        if (ftp != null) {
            ftp.parar();
        }
    }

    /**
     * Stores a receipt for client 100 and collector 7 for month 1 of 2026, paid in cash. NrParcela
     * repeats the title id, and situacaoenvio CADASTRADO marks it as not yet sent.
     */
    private void recebimento(String tituloid, String data, double valor, double comissao) {
        ContentValues v = new ContentValues();
        v.put("tituloid", tituloid);
        v.put("clienteid", "100");
        v.put("cobradorid", "7");
        v.put("mes", 1);
        v.put("ano", 2026);
        v.put("valor", valor);
        v.put("horarec", "09:30:00");
        v.put("grupo", "G1");
        v.put("matriculaid", "5501");
        v.put("datastring", data);
        v.put("descricaomes", "JANEIRO/2026");
        v.put("valorcomissao", comissao);
        v.put("situacaoenvio", "CADASTRADO");
        v.put("FormaPagamento", "DINHEIRO");
        v.put("NrParcela", tituloid);
        db.insertOrThrow("titulosrec", null, v);
    }

    private static File noSd(String caminho) {
        return new File(Environment.getExternalStorageDirectory(), caminho);
    }

    /**
     * Joins the DISTINCT values with no separator. One value such as ENVIADO means every row holds
     * it, two values would run together, and an empty table gives "".
     */
    private String situacao(String tabela, String coluna) {
        Cursor c = db.rawQuery("SELECT DISTINCT " + coluna + " FROM " + tabela, null);
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) {
            s.append(c.getString(0));
        }
        c.close();
        return s.toString();
    }

    /**
     * Returns null when the screen started no activity, which lets tests assert that nothing
     * opened.
     */
    private static String proxima(Activity tela) {
        Intent i = shadowOf(tela).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /** The bytes the app writes to the printer's Bluetooth socket, once the screen has connected it. */
    private static ByteArrayOutputStream impressora(Supplier<BluetoothSocket> conectado) {
        Ativacao.esperar(() -> conectado.get() != null);
        return Comum.impressora(conectado.get());
    }

    /**
     * Places an image file at cobranca/logoimp.jpg on external storage, replacing any earlier one.
     * Tests that skip this run the no-logo path.
     */
    private static void logo() throws IOException {
        File logo = noSd("cobranca/logoimp.jpg");
        logo.getParentFile().mkdirs();
        Files.copy(new File("src/main/res/drawable/text.png").toPath(), logo.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Opens Acerto from the menu and checks its totals and list. Tapping a row saves that client
     * in configuracoes, and the positive button opens the reprint screen. The history screen is
     * then checked the same way.
     */
    @Test
    public void J46_acertoMostraOsTotaisEReimprimeORecebimentoTocado() {
        actmenu menu = Robolectric.buildActivity(actmenu.class).setup().get();
        menu.findViewById(R.id.btoAcerto).performClick();
        Acerto tela = Robolectric.buildActivity(Acerto.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        assertEquals("2", texto(tela, R.id.txtQtbaixado));
        assertEquals("150.00", texto(tela, R.id.txtValorBaixado));
        assertEquals("135.00", texto(tela, R.id.txtLiquido));
        assertEquals(2, ((ListView) tela.findViewById(R.id.lstTitulos)).getAdapter().getCount());

        // Row index 1 is the second receipt. Both belong to client 100, hence clienteid 100.
        tocarLinha(tela, 1);
        assertEquals("100", configuracao("clienteid"));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Imprimir_Re_imprimir.class.getName(), proxima(tela));

        // the older copy opens with the same totals and list
        menu.findViewById(R.id.btoHistorico).performClick();
        HistoricoPagamento historico = Robolectric.buildActivity(HistoricoPagamento.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        assertFalse(historico.isFinishing());
        assertEquals("2", texto(historico, R.id.txtQtbaixado));
        assertEquals("135.00", texto(historico, R.id.txtLiquido));
        tocarLinha(historico, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Imprimir_Re_imprimir.class.getName(), proxima(historico));
    }

    @Test
    public void J46_reciboDigitalVaiPeloWhatsapp() throws Exception {
        // Copies an image to cobranca/recibodigitalOriginal.png. After the send,
        // cobranca/recibodigital.png is expected to hold the finished receipt.
        File modelo = noSd("cobranca/recibodigitalOriginal.png");
        modelo.getParentFile().mkdirs();
        Files.copy(new File("src/main/res/drawable/image.png").toPath(), modelo.toPath());
        PackageInfo whatsapp = new PackageInfo();
        // Installing a package named com.whatsapp lets the send intent target it.
        whatsapp.packageName = "com.whatsapp";
        shadowOf(ctx.getPackageManager()).installPackage(whatsapp);
        // no contact of that name yet
        shadowOf(ctx.getContentResolver()).setCursor(ContactsContract.Contacts.CONTENT_URI, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return false;
            }

            @Override
            public void close() {
            }
        });

        Comum.raizesNovasDoFileProvider();
        Acerto tela = Robolectric.buildActivity(Acerto.class).setup().get();
        tocarLinha(tela, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent envio = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("com.whatsapp", envio.getPackage());
        // Expected form: 55, the area code, then the last eight digits. (13) 98765-4321 gives
        // 551387654321.
        assertEquals("551387654321@s.whatsapp.net", envio.getStringExtra("jid"));
        assertNotNull(envio.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(noSd("cobranca/recibodigital.png").length() > 0);
        List<ContentProviderOperation> contato = shadowOf(ctx.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
        // Creating the missing contact is expected as three batched operations.
        assertEquals(3, contato.size());
        // the contact write is declared, or a device refuses it
        assertTrue(Arrays.asList(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.WRITE_CONTACTS));

        // a receipt taken on an earlier day: the digital receipt of that day
        Calendar ontem = Calendar.getInstance();
        ontem.add(Calendar.DAY_OF_MONTH, -1);
        // Moves every receipt to yesterday. The digital receipt must still be sent, and the total
        // stays 150.
        db.execSQL("UPDATE titulosrec SET datastring=?", new Object[]{new SimpleDateFormat("dd/MM/yyyy").format(ontem.getTime())});
        tela = Robolectric.buildActivity(Acerto.class).setup().get();
        tocarLinha(tela, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_SEND, shadowOf(tela).getNextStartedActivity().getAction());
        // ValorBaixado is read by reflection to show the total of 150 is unchanged after the move.
        assertEquals(150.0, (Double) ReflectionHelpers.getField(tela, "ValorBaixado"), 0.001);
    }

    @Test
    public void J46_reimpressaoDoReciboDoDia() throws Exception {
        // The reprint reads the client from configuracoes.clienteid. imprimeidade NAO leaves the
        // age out.
        db.execSQL("UPDATE configuracoes SET clienteid='100', imprimeidade='NAO'");
        Ativacao.ativar(ctx, "FTP", "x").edit().putString("EnderecoImpressoraRecibo", IMPRESSORA).commit();
        logo();

        Imprimir_Re_imprimir tela = Robolectric.buildActivity(Imprimir_Re_imprimir.class).setup().get();
        // The socket field mBtSocket is read by reflection once the screen has connected.
        ByteArrayOutputStream bytes = impressora(() -> ReflectionHelpers.getField(tela, "mBtSocket"));
        // 150.00 is the sum of 100.00 and 50.00.
        Ativacao.esperar(() -> texto(bytes).contains("TOTAL: R$150.00"));
        String recibo = texto(bytes);
        assertTrue(recibo.contains("2 VIA - R E C I B O"));
        assertTrue(recibo.contains("MARIA SILVA"));
        assertTrue(recibo.contains("R$ 100.00"));
        assertTrue(recibo.contains("R$ 50.00"));
    }

    @Test
    // decodeFile answers null for a missing logo, as on a device
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void J46_reimpressaoComSaldoSemLogoNemCoordenadasEAoVoltar() throws Exception {
        db.execSQL("UPDATE configuracoes SET clienteid='100', imprimeidade='NAO'");
        db.execSQL("UPDATE clientes SET latitude=NULL, longitude=NULL");
        // the client was left owing 10.00 by a short payment
        db.execSQL("INSERT INTO creditodebito (clienteid, tipo, valor, situacaoenvio) VALUES ('100', 'DEBITO', 10.0, 'CADASTRADO')");
        SharedPreferences prefs = Ativacao.ativar(ctx, "FTP", "x");
        prefs.edit().putString("EnderecoImpressoraRecibo", IMPRESSORA).commit();

        // no logo in the app's folder: the receipt prints without it, with the balance
        ActivityController<Imprimir_Re_imprimir> c = Robolectric.buildActivity(Imprimir_Re_imprimir.class).setup();
        ByteArrayOutputStream bytes = impressora(() -> ReflectionHelpers.getField(c.get(), "mBtSocket"));
        Ativacao.esperar(() -> texto(bytes).contains("Voce ficou com Debito de R$ 10.0"));
        assertFalse(texto(bytes).contains("\u001Dv0"));

        // the screen is left (another app) and comes back: the reprint goes over the same link
        c.pause().stop().restart().resume();
        c.get().findViewById(R.id.btoOpcNao).performClick();
        // With limit -1, split keeps empty trailing parts, so a length of 3 means "2 VIA" printed
        // exactly twice.
        Ativacao.esperar(() -> texto(bytes).split("2 VIA", -1).length == 3);
        assertFalse(c.get().isFinishing());

        // nothing received today: nothing to reprint, and the screen says so
        db.execSQL("UPDATE titulosrec SET datastring='01/01/2020'");
        c.get().findViewById(R.id.btoOpcNao).performClick();
        Ativacao.esperar(() -> ("Nenhum recebimento em " + hoje).equals(ShadowToast.getTextOfLatestToast()));
        // Still two copies: the empty day printed nothing.
        assertEquals(3, texto(bytes).split("2 VIA", -1).length);

        // no printer saved: the reprint only says so
        prefs.edit().putString("EnderecoImpressoraRecibo", "").commit();
        // An empty printer address must give a toast rather than a connection attempt.
        Imprimir_Re_imprimir semImpressora = Robolectric.buildActivity(Imprimir_Re_imprimir.class).setup().get();
        semImpressora.findViewById(R.id.btoOpcNao).performClick();
        assertEquals("Nao foi possivel conectar, Verifique a impressora", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void J50_remessaEnviadaPorFtpEMarcadaComoEnviada() throws Exception {
        ContentValues gps = new ContentValues();
        gps.put("clienteid", "100");
        gps.put("latitude", "-23.9");
        gps.put("longitude", "-46.3");
        gps.put("tipo", "CASA");
        gps.put("situacao", "CADASTRADO");
        db.insertOrThrow("gpscliente", null, gps);

        AcertoEnvioDados tela = Robolectric.buildActivity(AcertoEnvioDados.class).setup().get();
        tela.findViewById(R.id.btoGerarArquivoRemessaTxt).performClick();

        Calendar c = Calendar.getInstance();
        // The name is 7-1- followed by year, month and day with no zero padding. Month 3 and day 5
        // append 35.
        String nome = "7-1-" + c.get(Calendar.YEAR) + (c.get(Calendar.MONTH) + 1) + c.get(Calendar.DAY_OF_MONTH) + ".txt";
        File remessa = ftp.arquivo("Remessa/" + nome);
        // Records end in a carriage return, and the file is complete once it ends with FIM|\r.
        // Waiting on that avoids reading a partial upload.
        Ativacao.esperar(() -> remessa.length() > 0 && new String(ler(remessa)).endsWith("FIM|\r"));
        String[] linhas = new String(ler(remessa), StandardCharsets.UTF_8).split("\r");
        // Header fields: collector, name, date, count 2.0, total 150.0, commission 15.0, net 135.0
        // and the file name.
        assertEquals("01|7|JOAO COBRADOR|" + hoje + "|2.0|150.0|15.0|135.0|" + nome + "|", linhas[0]);
        assertEquals("03|100|-23.9|-46.3|CASA|", linhas[1]);
        // One type 10 line per receipt. Fields: title, client, collector, an empty field, month,
        // year, value, date, time, group and registration.
        assertTrue(linhas[2], linhas[2].startsWith("10|T1|100|7||1|2026|100|" + hoje + "|09:30:00|G1|5501|"));
        assertTrue(linhas[3].startsWith("10|T2|"));
        assertEquals("FIM|", linhas[4]);

        // marked sent once the upload has ended
        Ativacao.esperar(() -> tela.isFinishing());
        assertEquals("ENVIADO", situacao("titulosrec", "situacaoenvio"));
        assertEquals("ENVIADO", situacao("gpscliente", "situacao"));
        assertEquals("ENVIADO", situacao("remessaarquivo", "situacao"));
    }

    @Test
    public void J50_verificaArquivoDeRetorno() throws Exception {
        AcertoEnvioDados tela = Robolectric.buildActivity(AcertoEnvioDados.class).setup().get();
        tela.findViewById(R.id.btoverificaarquivo).performClick();
        Ativacao.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Nao tem o arquivo ", ShadowToast.getTextOfLatestToast());

        Files.write(ftp.arquivo("Retorno/TesteRet.txt").toPath(), "ok".getBytes());
        ShadowToast.reset();
        tela.findViewById(R.id.btoverificaarquivo).performClick();
        Ativacao.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Tem o arquivo ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void J50_remessaNaoEnviadaFicaPorEnviar() throws Exception {
        // the file can't be written: nothing sent, nothing marked
        for (String pasta : new String[]{"Cobranca", "cobranca"}) {
            noSd(pasta).mkdirs();
            Files.write(noSd(pasta + "/Remessa").toPath(), new byte[0]);
        }
        // Both screens that build a remittance must report the write failure.
        for (Class<? extends Activity> classe : Arrays.asList(AcertoEnvioDados.class, AcertoFinalizar.class)) {
            ShadowToast.reset();
            Robolectric.buildActivity(classe).setup().get().findViewById(R.id.btoGerarArquivoRemessaTxt).performClick();
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Falha ao gravar"));
        }
        assertEquals("CADASTRADO", situacao("titulosrec", "situacaoenvio"));
        // Nothing reached the FTP folder, so no half-written file was uploaded.
        assertEquals(0, ftp.pasta("Remessa").list().length);
        for (String pasta : new String[]{"Cobranca", "cobranca"}) {
            noSd(pasta + "/Remessa").delete();
        }

        // FTP refused, in both screens that build the remittance: failure shown, nothing marked sent
        db.execSQL("UPDATE configuracoes SET senha='errada'");
        AcertoEnvioDados envio = Robolectric.buildActivity(AcertoEnvioDados.class).setup().get();
        AcertoFinalizar finalizar = Robolectric.buildActivity(AcertoFinalizar.class).setup().get();
        for (Activity tela : new Activity[]{envio, finalizar}) {
            ShadowToast.reset();
            tela.findViewById(R.id.btoGerarArquivoRemessaTxt).performClick();
            Ativacao.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Falha na Conex"));
            assertEquals("CADASTRADO", situacao("titulosrec", "situacaoenvio"));
            assertEquals("CADASTRADO", situacao("remessaarquivo", "situacao"));
        }
        // On failure the send screen stays open, so the user can try again.
        assertFalse(envio.isFinishing());

        // no collector loaded: no remittance
        db.execSQL("DELETE FROM cobrador");
        int remessas = Integer.parseInt(Comum.valor(db, "SELECT count(*) FROM remessaarquivo"));
        for (Class<? extends Activity> classe : Arrays.asList(AcertoEnvioDados.class, AcertoFinalizar.class)) {
            ShadowToast.reset();
            Robolectric.buildActivity(classe).setup().get().findViewById(R.id.btoGerarArquivoRemessaTxt).performClick();
            assertEquals("Cobrador nao cadastrado", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(String.valueOf(remessas), Comum.valor(db, "SELECT count(*) FROM remessaarquivo"));
    }

    @Test
    public void J51_bancoEnviadoERecebidoDoEscritorio() throws Exception {
        // a database big enough that its transfer takes a while
        db.execSQL("CREATE TABLE lastro AS SELECT zeroblob(8000000) AS b");
        File banco = ctx.getDatabasePath("COBRANCA");
        AcertoFinalizar tela = Robolectric.buildActivity(AcertoFinalizar.class).setup().get();
        tela.findViewById(R.id.btoEnviaDbFTP).performClick();
        File enviado = ftp.arquivo("Acerto/COBRANCA");
        // Waits for the uploaded size to match, then compares the bytes.
        Ativacao.esperar(() -> enviado.length() == banco.length());
        assertArrayEquals(ler(banco), ler(enviado));

        // the office's database differs from the one on the device
        db.execSQL("UPDATE cobrador SET cobrador='OUTRO NOME'");
        byte[] escritorio = ler(enviado);
        assertFalse(java.util.Arrays.equals(escritorio, ler(banco)));

        tela.findViewById(R.id.btoFinalizar).performClick();
        // the menu opens once the office's database has arrived, not when the half second is up
        Ativacao.esperar(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            return tela.isFinishing();
        });
        assertArrayEquals(escritorio, ler(banco));
        assertEquals(actmenu.class.getName(), proxima(tela));
    }

    @Test
    public void J51_finalizar2AbreAConexaoDeDadosQueRecebeOBanco() throws Exception {
        AcertoFinalizar tela = Robolectric.buildActivity(AcertoFinalizar.class).setup().get();
        tela.findViewById(R.id.btoFinalizar2).performClick();
        Intent intent = shadowOf(tela).getNextStartedActivity();
        assertEquals(conexaodedados.class.getName(), intent.getComponent().getClassName());
        // CLEAR_TOP is expected on the intent, so screens above an existing conexaodedados are
        // closed.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        File banco = ctx.getDatabasePath("COBRANCA");
        byte[] escritorio = ler(banco);
        // The office copy is the current database taken before the name change. Receiving it must
        // undo that change.
        Files.write(ftp.arquivo("Acerto/COBRANCA").toPath(), escritorio);
        db.execSQL("UPDATE cobrador SET cobrador='OUTRO NOME'");

        conexaodedados dados = Robolectric.buildActivity(conexaodedados.class, intent).setup().get();
        dados.findViewById(R.id.btoReceberDados).performClick();
        Ativacao.esperar(() -> dados.isFinishing());
        assertArrayEquals(escritorio, ler(banco));
        assertEquals(actmenu.class.getName(), proxima(dados));
    }

    @Test
    public void J51_bancoRecusadoPeloFtp_falhaMostrada() {
        db.execSQL("UPDATE configuracoes SET senha='errada'");
        AcertoFinalizar tela = Robolectric.buildActivity(AcertoFinalizar.class).setup().get();
        imprimiracerto impressao = Robolectric.buildActivity(imprimiracerto.class).setup().get();
        // Each pair is a screen and a button that contacts the FTP server. Every one must show the
        // connection failure.
        Object[][] botoes = {{tela, R.id.btoEnviaDbFTP}, {tela, R.id.btoArquivoExiste}, {impressao, R.id.btoEnviaDbFTP}};
        for (Object[] botao : botoes) {
            ShadowToast.reset();
            ((Activity) botao[0]).findViewById((Integer) botao[1]).performClick();
            Ativacao.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Falha na Conex"));
        }
        // The print screen must not move on or close when its upload fails, and no database
        // reaches the server.
        assertEquals(null, proxima(impressao));
        assertFalse(impressao.isFinishing());
        assertFalse(ftp.arquivo("Acerto/COBRANCA").exists());
    }

    @Test
    public void J52_fotosEAssinaturasEnviadasPorFtp() throws Exception {
        // One photo and one signature in the folders the image upload reads. Both are expected
        // under the same names on the server.
        File foto = noSd("cobranca/fotosassociados/100-CADASTRO.jpg");
        File assinatura = noSd("cobranca/Assinaturas/100.png");
        foto.getParentFile().mkdirs();
        assinatura.getParentFile().mkdirs();
        Files.write(foto.toPath(), "foto".getBytes());
        Files.write(assinatura.toPath(), "assinatura".getBytes());

        Acerto acerto = Robolectric.buildActivity(Acerto.class).setup().get();
        acerto.findViewById(R.id.btoEnvioImagensFTP).performClick();
        Intent intent = shadowOf(acerto).getNextStartedActivity();
        ConexaoFTPImagem tela = Robolectric.buildActivity(ConexaoFTPImagem.class, intent).setup().get();
        tela.findViewById(R.id.btoEnviarImagens).performClick();
        Ativacao.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast counts the files sent: one photo and one signature gives 2.
        assertEquals("2 imagens enviadas", ShadowToast.getTextOfLatestToast());
        assertEquals("foto", new String(ler(ftp.arquivo("fotosassociados/100-CADASTRO.jpg"))));
        assertEquals("assinatura", new String(ler(ftp.arquivo("Assinaturas/100.png"))));
    }

    /**
     * Builds the row view and fires the list's item click with position and id both set to linha.
     */
    private static void tocarLinha(Activity tela, int linha) {
        ListView lista = tela.findViewById(R.id.lstTitulos);
        lista.performItemClick(lista.getAdapter().getView(linha, null, lista), linha, linha);
    }

    private String configuracao(String coluna) {
        return Comum.valor(db, "SELECT " + coluna + " FROM configuracoes");
    }

    /**
     * Same pattern as the remittance file name, without .txt. It is the id the settlement is
     * registered under.
     */
    private String acertoDeHoje() {
        Calendar c = Calendar.getInstance();
        return "7-1-" + c.get(Calendar.YEAR) + (c.get(Calendar.MONTH) + 1) + c.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void J47_acertoRegistradoImpressoEBancoEnviado() throws Exception {
        // Bluetooth is on. Otherwise the print button only asks to enable it, as regrasDoAcerto
        // shows.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Ativacao.ativar(ctx, "FTP", "x").edit().putString("EnderecoImpressoraRecibo", IMPRESSORA).commit();
        logo();

        Acerto tela = Robolectric.buildActivity(Acerto.class).setup().get();
        tela.findViewById(R.id.btoImprimeAcerto).performClick();
        assertEquals(imprimiracerto.class.getName(), proxima(tela));
        // Pressing print registers the settlement before the print screen opens: remessaarquivo
        // and every receipt carry today's id.
        assertEquals(acertoDeHoje(), situacao("remessaarquivo", "remessaid"));
        assertEquals(acertoDeHoje(), situacao("titulosrec", "Acertoid"));

        imprimiracerto impressao = Robolectric.buildActivity(imprimiracerto.class).setup().get();
        ByteArrayOutputStream bytes = impressora(() -> ReflectionHelpers.getField(impressao, "mBtSocket"));
        // Buttons are pressed only once the printer object exists, since before that there is
        // nothing to print to.
        Ativacao.esperar(() -> ReflectionHelpers.getField(impressao, "mPrinter") != null);
        impressao.findViewById(R.id.btocmdImprimirCompleto).performClick();
        Ativacao.esperar(() -> texto(bytes).contains("LIQUIDO: R$"));
        String completo = texto(bytes);
        assertTrue(completo.contains("ACERTO COBRADOR"));
        assertTrue(completo.contains(acertoDeHoje()));
        // The complete report groups by payment form. Cash shows a count of 2 and R$ 150.
        assertTrue(completo.contains("DINHEIRO | 2 | R$ 150"));
        assertTrue(completo.contains("135.00"));

        impressao.findViewById(R.id.btocmdImprimirResumido).performClick();
        Ativacao.esperar(() -> texto(bytes).contains("ASSINATURA"));

        impressao.findViewById(R.id.btoEnviaDbFTP).performClick();
        // the next screen opens once the database has gone
        Ativacao.esperar(() -> impressao.isFinishing());
        assertArrayEquals(ler(ctx.getDatabasePath("COBRANCA")), ler(ftp.arquivo("Acerto/COBRANCA")));
        assertEquals(AcertoFinalizar.class.getName(), proxima(impressao));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a missing logo decodes to nothing, as on a device
    public void J47_impressaoSemImpressoraSemRecebimentosSemLogoEAoVoltar() {
        // Marking every receipt as sent leaves nothing to report, so the printouts show zeros.
        db.execSQL("UPDATE titulosrec SET situacaoenvio='ENVIADO'");
        // no printer connected: said, no crash
        imprimiracerto semImpressora = Robolectric.buildActivity(imprimiracerto.class).setup().get();
        semImpressora.findViewById(R.id.btocmdImprimirCompleto).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no printer address saved, the complete print only shows this toast.
        assertEquals("Impressora nao conectada", ShadowToast.getTextOfLatestToast());

        // nothing received and no logo on the card: both reports print, with zeros
        Ativacao.ativar(ctx, "FTP", "x").edit().putString("EnderecoImpressoraRecibo", IMPRESSORA).commit();
        ActivityController<imprimiracerto> controle = Robolectric.buildActivity(imprimiracerto.class).setup();
        imprimiracerto impressao = controle.get();
        ByteArrayOutputStream bytes = impressora(() -> ReflectionHelpers.getField(impressao, "mBtSocket"));
        Ativacao.esperar(() -> ReflectionHelpers.getField(impressao, "mPrinter") != null);
        impressao.findViewById(R.id.btocmdImprimirCompleto).performClick();
        impressao.findViewById(R.id.btocmdImprimirResumido).performClick();
        Ativacao.esperar(() -> texto(bytes).contains("ASSINATURA"));
        assertTrue(texto(bytes).contains("Recebimento por tipo"));
        assertTrue(texto(bytes).contains("0.00"));

        // leaving the screen lets the printer go; coming back connects it again
        Object primeira = ReflectionHelpers.getField(impressao, "mPrinter");
        // Stopping the screen releases the printer, so mBtSocket is expected to be null.
        controle.pause().stop();
        assertEquals(null, ReflectionHelpers.getField(impressao, "mBtSocket"));
        // Robolectric hands back one socket per device by default. Resetting lets the reconnect
        // get a new one.
        ShadowBluetoothDevice.reset(); // a device hands a new socket for each connection
        controle.restart().resume();
        ByteArrayOutputStream deNovo = impressora(() -> ReflectionHelpers.getField(impressao, "mBtSocket"));
        // A new printer object shows the screen reconnected after resume.
        Ativacao.esperar(() -> ReflectionHelpers.getField(impressao, "mPrinter") != primeira);
        impressao.findViewById(R.id.btocmdImprimirResumido).performClick();
        Ativacao.esperar(() -> texto(deNovo).contains("ASSINATURA"));
    }

    @Test
    public void J48_recebimentosDoDiaEscolhido() throws Exception {
        Calendar ontem = Calendar.getInstance();
        ontem.add(Calendar.DAY_OF_MONTH, -1);
        // A receipt of 70 stamped yesterday. Only it should print once yesterday is picked.
        recebimento("T0", new SimpleDateFormat("dd/MM/yyyy").format(ontem.getTime()), 70.0, 7.0);
        // This screen reads the printer from configuracoes.endimpressora, not from the
        // preferences.
        db.execSQL("UPDATE configuracoes SET endimpressora=?", new Object[]{IMPRESSORA});
        logo();

        Acerto acerto = Robolectric.buildActivity(Acerto.class).setup().get();
        acerto.findViewById(R.id.btoImprimeRecebimentoDiario).performClick();
        Intent intent = shadowOf(acerto).getNextStartedActivity();
        ImprimirRecebimentoDiario tela = Robolectric.buildActivity(ImprimirRecebimentoDiario.class, intent).setup().get();
        Ativacao.esperar(() -> ReflectionHelpers.getField(tela, "mPrinter") != null);
        // Here the socket sits inside the mBthConnector object, so it takes two reflection reads.
        ByteArrayOutputStream bytes = impressora(() -> ReflectionHelpers.getField(ReflectionHelpers.getField(tela, "mBthConnector"), "socket"));
        // today has no receipts: nothing prints, and the screen says so
        tela.findViewById(R.id.btocmdImprimirRecebimentoDiario).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Nenhum recebimento em "));
        ((DatePicker) tela.findViewById(R.id.datePicker1)).updateDate(ontem.get(Calendar.YEAR), ontem.get(Calendar.MONTH), ontem.get(Calendar.DAY_OF_MONTH));
        tela.findViewById(R.id.btocmdImprimirRecebimentoDiario).performClick();
        Ativacao.esperar(() -> texto(bytes).contains("TOTAL: R$"));
        String impresso = texto(bytes);
        assertTrue(impresso.contains("RECEBIMENTO POR DIA"));
        assertTrue(impresso.contains("70.0"));
        // The 100 of today is left out of yesterday's report.
        assertFalse(impresso.contains("100.0"));
    }

    @Test
    // decodeFile answers null for a missing logo, as on a device
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void J48_semCobradorLogoNemComissaoEDepoisDeVoltar() throws Exception {
        db.execSQL("DELETE FROM cobrador");
        // A receipt on a fixed day whose commission is then set to NULL. The report must still
        // print its 40.00.
        recebimento("T3", "05/03/2026", 40.0, 0);
        db.execSQL("UPDATE titulosrec SET valorcomissao=NULL WHERE tituloid='T3'");
        db.execSQL("UPDATE configuracoes SET endimpressora=?", new Object[]{IMPRESSORA});

        ActivityController<ImprimirRecebimentoDiario> c = Robolectric.buildActivity(ImprimirRecebimentoDiario.class).setup();
        ImprimirRecebimentoDiario tela = c.get();
        Ativacao.esperar(() -> ReflectionHelpers.getField(tela, "mPrinter") != null);
        // the paid-titles screen opened and closed again: the screen connects anew
        Object antes = ReflectionHelpers.getField(tela, "mPrinter");
        c.pause().stop();
        // a device gives each connection a new socket; Robolectric keeps one, which onStop closed
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
        c.restart().resume();
        Ativacao.esperar(() -> ReflectionHelpers.getField(tela, "mPrinter") != antes);
        ByteArrayOutputStream bytes = impressora(() -> ReflectionHelpers.getField(ReflectionHelpers.getField(tela, "mBthConnector"), "socket"));

        // no logo in the app's folder, no commission recorded: the day still prints
        ((DatePicker) tela.findViewById(R.id.datePicker1)).updateDate(2026, Calendar.MARCH, 5);
        tela.findViewById(R.id.btocmdImprimirRecebimentoDiario).performClick();
        Ativacao.esperar(() -> texto(bytes).contains("TOTAL: R$"));
        assertTrue(texto(bytes).contains("40.00"));
        assertFalse(texto(bytes).contains("\u001Dv0"));
        assertFalse(tela.isFinishing());
    }

    @Test
    public void J49_transferenciaPorTipoDeConexao() {
        SharedPreferences prefs = Ativacao.ativar(ctx, "FTP", "x");
        Acerto tela = Robolectric.buildActivity(Acerto.class).setup().get();
        tela.findViewById(R.id.btoTranferirAcerto).performClick();
        // Before the settlement is printed, transfer only warns and opens nothing.
        assertEquals("Atenção Realize a Impressão do Acerto ", ShadowToast.getTextOfLatestToast());
        assertEquals(null, proxima(tela));

        // with digital receipts only, the transfer registers the settlement itself
        prefs.edit().putString("Impressora_SoReciboDigital", "SIM").commit();
        tela = Robolectric.buildActivity(Acerto.class).setup().get();
        tela.findViewById(R.id.btoTranferirAcerto).performClick();
        assertEquals(AcertoFinalizar.class.getName(), proxima(tela));
        assertTrue(tela.isFinishing());
        assertEquals(acertoDeHoje(), situacao("titulosrec", "Acertoid"));

        // Each connection type maps to its own transfer screen. Each screen gets the extra
        // ENVIODADOS, and Acerto stays open.
        String[][] tipos = {{"MYSQL", ConexaoDeDadosMySql.class.getName()},
                {"SQLSERVER", ConexaoDadosSqlLogin.class.getName()},
                {"AVANTINO", ConexaoDeDadosAvant.class.getName()}};
        for (String[] tipo : tipos) {
            prefs.edit().putString("TipodeConexao", tipo[0]).commit();
            tela = Robolectric.buildActivity(Acerto.class).setup().get();
            tela.findViewById(R.id.btoTranferirAcerto).performClick();
            Intent envio = shadowOf(tela).getNextStartedActivity();
            assertEquals(tipo[1], envio.getComponent().getClassName());
            assertEquals("ENVIODADOS", envio.getStringExtra("Chave_TipoConexao"));
            assertFalse(tela.isFinishing());
        }
    }
    @Test
    public void regrasDoAcerto_liquidoPorPeriodoBluetoothESemRecebimentos() {
        // a monthly settlement keeps the commission in the net
        db.execSQL("UPDATE cobrador SET PeriodoAcerto='MENSAL'");
        Acerto tela = Robolectric.buildActivity(Acerto.class).setup().get();
        assertEquals("150.00", texto(tela, R.id.txtLiquido));

        // Bluetooth off: only the request to turn it on, nothing registered
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        tela.findViewById(R.id.btoImprimeAcerto).performClick();
        // With Bluetooth off, the only result is the system enable request. No settlement is
        // registered.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(tela).getNextStartedActivity().getAction());
        assertEquals("", situacao("remessaarquivo", "remessaid"));

        // nothing received: no settlement
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Once every receipt is marked as sent, nothing is left to settle, so the screen warns and
        // opens nothing.
        db.execSQL("UPDATE titulosrec SET situacaoenvio='ENVIADO'");
        tela = Robolectric.buildActivity(Acerto.class).setup().get();
        tela.findViewById(R.id.btoImprimeAcerto).performClick();
        assertEquals("* ATENCAO * Nao ha taxas baixadas!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, proxima(tela));
        assertEquals("", situacao("remessaarquivo", "remessaid"));
    }

    @Test
    public void ftpRecusado_nadaSubstituidoEFalhaMostrada() throws Exception {
        db.execSQL("UPDATE configuracoes SET senha='errada'");
        File banco = ctx.getDatabasePath("COBRANCA");
        byte[] antes = ler(banco);
        // The server holds a different office file. A refused login must leave the local database
        // byte-for-byte unchanged.
        Files.write(ftp.arquivo("Acerto/COBRANCA").toPath(), "outro".getBytes());

        conexaodedados dados = Robolectric.buildActivity(conexaodedados.class).setup().get();
        dados.findViewById(R.id.btoReceberDados).performClick();
        Ativacao.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Falha na Conex"));
        assertFalse(dados.isFinishing());
        assertArrayEquals(antes, ler(banco));

        ShadowToast.reset();
        // The image upload must report the same refused login.
        ConexaoFTPImagem imagens = Robolectric.buildActivity(ConexaoFTPImagem.class).setup().get();
        imagens.findViewById(R.id.btoEnviarImagens).performClick();
        Ativacao.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Falha na Conex"));
    }

    /**
     * Returns an empty array for a missing file or a read error, so size and byte checks can run
     * before a file exists.
     */
    private static byte[] ler(File f) {
        try {
            return f.exists() ? Files.readAllBytes(f.toPath()) : new byte[0];
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
