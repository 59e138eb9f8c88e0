/*
 * Drives the settings screen through Robolectric. Each test opens it from the main menu and clicks
 * buttons found by their caption. It then checks what lands in the preferences returned by
 * Ativacao.ativar, in the configuracoes table of the app's SQLite database, in files under
 * external storage, or on servers the test starts. Those servers are registered with aoFim, so
 * encerrar stops them after each test, newest first. The class-level hooks turn on real spinner
 * selection for this class only and clear it afterwards.
 */
package com.bravidex.cobranca;

import static com.bravidex.cobranca.Comum.seguir;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravidex.cobranca.DataBase.BancodeDados;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import servidores.AtualizacaoServidor;
import servidores.LicencaServidor;
import servidores.ScriptsServidor;
import servidores.TunelHttps;
import servidores.UploadServidor;

/**
 * J4 to J17: the settings screen and the screens it opens. Conscrypt stays off: installed as the
 * first security provider it breaks the JDK's own TLS, which the https stand-in (J11 to J14) uses.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ConfiguracoesTest {
    /**
     * Bluetooth address given to the paired printer; J5 expects the same value back in the address
     * field, in the prefs and in the configuracoes table.
     */
    private static final String IMPRESSORA = "00:11:22:33:44:55";

    private Application app;
    /**
     * The store returned by Ativacao.ativar. The screens under test read and write it, so
     * assertions read keys from it directly.
     */
    private SharedPreferences prefs;
    /**
     * Writable handle on the app's database, used to seed rows and to read columns back through
     * coluna.
     */
    private SQLiteDatabase db;
    /**
     * Root of external storage; the backup, logo, image and update tests look under its two app
     * folders.
     */
    private File ext;
    /**
     * Cleanup chain that encerrar runs. It starts as a no-op, so a test that starts no server has
     * nothing to stop.
     */
    private Runnable parar = () -> { };

    @BeforeClass
    public static void spinnerReal() {
        // the spinner tells its listener of a selection on layout, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void spinnerDeVolta() {
        // the classes that run after this one in the same JVM get Robolectric's default spinner
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Before
    public void preparar() {
        app = RuntimeEnvironment.getApplication();
        // Activates with connection type MYSQL; J14 later expects TipodeConexao to still read
        // MYSQL after a refused update.
        prefs = Ativacao.ativar(app, "MYSQL", "cob_configuracoes");
        db = new BancodeDados(app).getWritableDatabase();
        ext = Environment.getExternalStorageDirectory();
        // Both spellings are made. Cobranca is where J11 checks that no shared copy of the
        // database is left. cobranca holds the printer logo, downloaded images and the update
        // file.
        new File(ext, "Cobranca").mkdirs();
        new File(ext, "cobranca").mkdirs();
        // Bluetooth permissions are granted before any screen opens, so the printer tests reach
        // the adapter calls.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    @After
    public void encerrar() {
        // Stops every server registered through aoFim during this test, including when an
        // assertion failed.
        parar.run();
    }

    /**
     * Puts r in front of the cleanup chain, so the last thing registered runs first. For example,
     * aoFim(a) then aoFim(b) runs b, then a, then the initial no-op.
     */
    private void aoFim(Runnable r) {
        // The current chain is captured before parar is reassigned. A lambda that read parar
        // itself would call the new chain and recurse without end.
        Runnable antes = parar;
        parar = () -> {
            r.run();
            antes.run();
        };
    }

    /**
     * Depth-first search from v for the first TextView whose text equals texto exactly. Children
     * are scanned in index order and the first hit wins, so a repeated caption resolves to the
     * earlier view. Returns null when nothing matches. Buttons are found too, since they are
     * TextViews.
     */
    private static View comTexto(View v, String texto) {
        // contentEquals compares against the CharSequence from getText, which need not be a
        // String.
        if (v instanceof TextView && texto.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View achado = comTexto(g.getChildAt(i), texto);
                if (achado != null) {
                    return achado;
                }
            }
        }
        return null;
    }

    private static void clicar(Activity a, String texto) {
        // Searches the whole window from the decor view, so dialogs inside it and nested layouts
        // are covered. A missing caption fails with its name in the message, not with a
        // NullPointerException.
        View v = comTexto(a.getWindow().getDecorView(), texto);
        assertNotNull("botao " + texto, v);
        v.performClick();
    }

    private static void escrever(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    private String coluna(String nome) {
        // The name is concatenated into the SQL, so callers pass only fixed column names.
        return Comum.valor(db, "SELECT " + nome + " FROM configuracoes");
    }

    /**
     * Opens the screen the way a user does: builds the main menu, clicks Configuracoes, checks the
     * intent's target, then builds the screen from that same intent. Each call makes a fresh menu
     * and screen, which is how tests see rows inserted after an earlier opening.
     */
    private configuracoes abrirConfiguracoes() {
        actmenu menu = Robolectric.buildActivity(actmenu.class).setup().get();
        clicar(menu, "Configuracoes");
        Intent it = shadowOf(menu).getNextStartedActivity();
        assertEquals(configuracoes.class.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(configuracoes.class, it).setup().get();
    }

    private static void esperarToast(String texto) {
        // Polls through Ativacao.esperar until the latest toast reads exactly texto; used where
        // the screen answers from background work.
        Ativacao.esperar(() -> texto.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void J4_adquirenteEscolhidoFicaNasPrefs() {
        // with no acquirer listed, saving tells so and keeps nothing
        clicar(abrirConfiguracoes(), "Salvar adquirente");
        // Checked right after the click, so this toast for an empty list is shown synchronously.
        assertEquals("Nenhuma maquina cadastrada", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("AdquirenteId"));

        // The acquirers are seeded and the screen is opened again, so its spinner is built from
        // these two rows.
        db.execSQL("INSERT INTO tblAdquirentes (AdquirenteId, Adquirente) VALUES (?, ?)", new Object[]{"1", "CIELO"});
        db.execSQL("INSERT INTO tblAdquirentes (AdquirenteId, Adquirente) VALUES (?, ?)", new Object[]{"2", "REDE"});
        configuracoes tela = abrirConfiguracoes();

        Spinner spn = tela.findViewById(R.id.spnAdiquirente);
        assertEquals("CIELO", spn.getItemAtPosition(0).toString());
        spn.setSelection(1);
        // Idling the main looper lets the selection listener run, since real spinner selection is
        // on, before the save click reads the chosen item.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        clicar(tela, "Salvar adquirente");
        // Position 1 is the second row inserted, so both its id and its name are saved.
        assertEquals("2", prefs.getString("AdquirenteId", ""));
        assertEquals("REDE", prefs.getString("AdquirenteNome", ""));

        // the saved acquirer is the one selected when the screen opens again
        assertEquals(1, ((Spinner) abrirConfiguracoes().findViewById(R.id.spnAdiquirente)).getSelectedItemPosition());
    }

    /**
     * Enables the default adapter with exactly one bonded device, the printer at IMPRESSORA, and
     * gives it a name for the list. Returns that device for tests that need its socket.
     */
    private BluetoothDevice pareada() {
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptador).setEnabled(true);
        BluetoothDevice impressora = adaptador.getRemoteDevice(IMPRESSORA);
        shadowOf(impressora).setName("DPP-250");
        shadowOf(adaptador).setBondedDevices(Collections.singleton(impressora));
        return impressora;
    }

    @Test
    public void J5_impressoraEscolhidaNaListaFicaSalva() {
        pareada();
        configuracoes tela = abrirConfiguracoes();
        clicar(tela, "Localizar impressoras");
        // The settings screen starts the device list for a result. The same intent builds the list
        // here and later routes the result back.
        Intent pedido = shadowOf(tela).getNextStartedActivity();
        DeviceListActivity lista = Robolectric.buildActivity(DeviceListActivity.class, pedido).setup().get();

        ListView dispositivos = lista.findViewById(R.id.devices_list);
        // One row only: the bonded printer, since no discovery has run.
        assertEquals(1, dispositivos.getAdapter().getCount());
        shadowOf(dispositivos).performItemClick(0);
        assertTrue(lista.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lista).getResultCode());

        // receiveResult hands the list's result to the settings screen as if the list had closed.
        // The address reaches the field and the prefs with no save click.
        shadowOf(tela).receiveResult(pedido, shadowOf(lista).getResultCode(), shadowOf(lista).getResultIntent());
        assertEquals(IMPRESSORA, ((TextView) tela.findViewById(R.id.txtEndImpressora)).getText().toString());
        assertEquals(IMPRESSORA, prefs.getString("EnderecoImpressoraRecibo", ""));

        // Only this click writes the address into the configuracoes table.
        clicar(tela, "Salvar endereco da impressora");
        assertEquals(IMPRESSORA, coluna("endimpressora"));
    }

    @Test
    public void J5_impressoraAchadaNaBuscaApareceNaLista() {
        BluetoothDevice impressora = pareada();
        // Built without an intent, because only the list itself is under test.
        DeviceListActivity lista = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        clicar(lista, "Procurar impressoras");
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        BluetoothDevice nova = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:FF");
        shadowOf(nova).setName("Nova impressora");
        // Broadcasts sent from the list activity reach its own receiver, as found devices do
        // during a real scan.
        lista.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, nova));
        lista.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // a few frames pass: the screen lays itself out again
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));

        ListView dispositivos = lista.findViewById(R.id.devices_list);
        // Two rows: the bonded printer plus the device just found. getChildCount counts laid-out
        // rows, hence the idle above.
        assertEquals(2, dispositivos.getChildCount());
        assertEquals(View.VISIBLE, lista.findViewById(R.id.scanLayout).getVisibility());

        // the paired printer found again under another name: its row follows
        shadowOf(impressora).setName("DPP-250 B");
        // The bonded device is reported again under a new name, and row 0 must show that name.
        lista.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, impressora));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals("DPP-250 B", ((TextView) dispositivos.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // Row 1 is the device found by the scan, so the result carries its address.
        shadowOf(dispositivos).performItemClick(1);
        assertEquals("AA:BB:CC:DD:EE:FF",
                shadowOf(lista).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
    }

    @Test
    public void J6_impressaoDeTesteChegaAoSocketDaImpressora() throws Exception {
        BluetoothDevice impressora = pareada();
        prefs.edit().putString("EnderecoImpressoraRecibo", IMPRESSORA).commit();
        // A 16x8 all-black bitmap saved as JPEG at cobranca/logoimp.jpg gives the print a logo to
        // send.
        Bitmap logo = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        try (FileOutputStream out = new FileOutputStream(new File(ext, "cobranca/logoimp.jpg"))) {
            logo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        BluetoothSocket socket = impressora.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // Comum.impressora gives back the buffer that receives what the app writes to the
        // printer's socket; the assertions read the printed bytes from it.
        ByteArrayOutputStream bytes = Comum.impressora(socket);

        configuracoes tela = abrirConfiguracoes();
        clicar(tela, "Imprimir teste");
        // seguir moves on to the ImprimirTeste screen the click opened, which does the printing.
        seguir(tela, ImprimirTeste.class);

        // With limit -1, split keeps trailing empty pieces, so 5 pieces means the marker occurs
        // exactly 4 times. Waiting for that count waits for the whole test print.
        Ativacao.esperar(() -> Comum.texto(bytes).split("T E S T E", -1).length == 5);
        String texto = Comum.texto(bytes);
        assertTrue(texto.contains("IMPRESSAO DE TESTE"));
        // the logo went first, as a raster image
        assertTrue(texto.indexOf("\u001Dv0") >= 0 && texto.indexOf("\u001Dv0") < texto.indexOf("IMPRESSAO DE TESTE"));
    }

    @Test
    // decodeFile answers null for a missing logo, as on a device
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void J6_semLogoImprimeOTexto() throws Exception {
        BluetoothDevice impressora = pareada();
        prefs.edit().putString("EnderecoImpressoraRecibo", IMPRESSORA).commit();
        // the app's folder holds no logo yet
        new File(ext, "cobranca").delete();
        ByteArrayOutputStream bytes = Comum.impressora(impressora.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));

        // Opened directly, without the settings screen; it prints as soon as it is set up.
        Robolectric.buildActivity(ImprimirTeste.class).setup();
        Ativacao.esperar(() -> Comum.texto(bytes).split("T E S T E", -1).length == 5);
        // No raster-image command in the output, so only text was sent.
        assertFalse(Comum.texto(bytes).contains("\u001Dv0"));
    }

    @Test
    public void J6_falhaDaImpressoraEAvisada() throws Exception {
        BluetoothDevice impressora = pareada();
        prefs.edit().putString("EnderecoImpressoraRecibo", IMPRESSORA).commit();
        // the printer stops taking data: the logo's and the text's failures are shown
        shadowOf(impressora.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
                .getOutputStreamSink().close();
        // Cleared so showedToast sees only toasts from this print.
        ShadowToast.reset();
        Robolectric.buildActivity(ImprimirTeste.class).setup();
        Ativacao.esperar(() -> ShadowToast.showedToast("erro Pipe closed"));
        assertTrue(ShadowToast.showedToast("Erro: Pipe closed"));
    }

    @Test
    public void J7_opcoesLigamEDesligamSuasPrefs() {
        configuracoes tela = abrirConfiguracoes();
        ToggleButton falar = tela.findViewById(R.id.tbFalarNome);
        // Each press flips the toggle and writes SIM or NAO at once, with no save button.
        falar.performClick();
        assertEquals("SIM", prefs.getString("FalarNomeAssociado", ""));
        falar.performClick();
        assertEquals("NAO", prefs.getString("FalarNomeAssociado", ""));
        tela.findViewById(R.id.tbUsaDDD).performClick();
        assertEquals("SIM", prefs.getString("UsaDDDLigacao", ""));

        tela.findViewById(R.id.tbCobraJuros).performClick();
        assertEquals("SIM", prefs.getString("CobraJuros", ""));
        // Turning interest on reveals the fine and interest fields.
        assertEquals(View.VISIBLE, tela.findViewById(R.id.edtMulta).getVisibility());
        escrever(tela, R.id.edtMulta, "2.00");
        escrever(tela, R.id.edtJuros, "0.33");
        // Back is what saves the fine and the interest: the values are in prefs only after
        // onBackPressed, and the screen finishes.
        tela.onBackPressed();
        assertTrue(tela.isFinishing());
        assertEquals("2.00", prefs.getString("ValorMulta", ""));
        assertEquals("0.33", prefs.getString("ValorJuros", ""));
    }

    @Test
    public void J7_multaVaziaNaoESalva() {
        // Interest is already on and a fine of 2.00 is saved before the screen opens.
        prefs.edit().putString("CobraJuros", "SIM").putString("ValorMulta", "2.00").commit();
        configuracoes tela = abrirConfiguracoes();
        escrever(tela, R.id.edtMulta, "");
        escrever(tela, R.id.edtJuros, "0.50");
        tela.onBackPressed();
        // An empty fine blocks leaving. The screen stays, a warning toast shows, and the old 2.00
        // is kept even though interest was filled in.
        assertFalse(tela.isFinishing());
        assertEquals("Atenção você deve informar o valor da Multa", ShadowToast.getTextOfLatestToast());
        assertEquals("2.00", prefs.getString("ValorMulta", ""));
    }

    @Test
    public void J8_enderecosDoServidorChegamAoCodigoDeConexao() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // WifiInfo has no public constructor, so it is built through the shadow. The SSID carries
        // the quotes Android puts around names.
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"Escritorio\"");
        shadowOf(wifi).setConnectionInfo(info);

        configuracoes tela = abrirConfiguracoes();
        escrever(tela, R.id.edtIP, "127.0.0.1");
        escrever(tela, R.id.edtIPExterno, "127.0.0.2");
        clicar(tela, "Pegar Wi-Fi atual");
        // The surrounding quotes are stripped when the name is copied into the field.
        assertEquals("Escritorio", ((EditText) tela.findViewById(R.id.edtSSIDWifi)).getText().toString());
        clicar(tela, "Salvar servidor");

        assertEquals("127.0.0.1", prefs.getString("IpServidor", ""));
        assertEquals("127.0.0.2", prefs.getString("IpExternoServidor", ""));
        assertEquals("Escritorio", prefs.getString("SSIDwifiConfig", ""));
        // Of the two addresses, only the external one is checked in the configuracoes table.
        assertEquals("127.0.0.2", coluna("ipsqlexterno"));
    }

    @Test
    public void J9_dadosDaFilialFicamNasPrefs() {
        configuracoes tela = abrirConfiguracoes();
        clicar(tela, "Dados da filial");
        Configuracoes_Filial filial = seguir(tela, Configuracoes_Filial.class);
        escrever(filial, R.id.edtCNPJFilial, "12.345.678/0001-90");
        escrever(filial, R.id.edtTelefoneFilial, "(11) 4002-8922");
        escrever(filial, R.id.edtSloganFilial, "Sempre com voce");
        clicar(filial, "Salvar");
        assertEquals("12.345.678/0001-90", prefs.getString("CNPJFilial", ""));
        assertEquals("(11) 4002-8922", prefs.getString("TelefoneFilial", ""));
        assertEquals("Sempre com voce", prefs.getString("SloganFilial", ""));
    }

    /**
     * Reaches the system options through the password pad: six presses of 0, then Confirmar. J10
     * shows this stops working once senhaconfig is changed in the table.
     */
    private OpcoesdoSistema abrirOpcoes() {
        configuracoes tela = abrirConfiguracoes();
        clicar(tela, "Opcoes do sistema");
        Senha_Config senha = seguir(tela, Senha_Config.class);
        for (int i = 0; i < 6; i++) {
            clicar(senha, "0");
        }
        clicar(senha, "Confirmar");
        return seguir(senha, OpcoesdoSistema.class);
    }

    @Test
    public void J10_opcoesDoSistemaAtrasDaSenha() {
        configuracoes tela = abrirConfiguracoes();
        clicar(tela, "Opcoes do sistema");
        Senha_Config senha = seguir(tela, Senha_Config.class);
        // A wrong one-digit password gives the error toast and starts no activity.
        clicar(senha, "1");
        clicar(senha, "Confirmar");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Senha Incorreta"));
        assertNull(shadowOf(senha).getNextStartedActivity());

        OpcoesdoSistema opcoes = abrirOpcoes();
        ((Switch) opcoes.findViewById(R.id.swTravarBairros)).performClick();
        assertEquals("SIM", coluna("travabairro"));
        ((Switch) opcoes.findViewById(R.id.swPesquisaNome)).performClick();
        assertEquals("NAO", coluna("pesquisanome"));

        escrever(opcoes, R.id.edtQtRegistros, "4000");
        escrever(opcoes, R.id.edtSenha, "999");
        // Record count and opening password reach the table only with this click.
        clicar(opcoes, "Salvar dados");
        assertEquals("4000", coluna("qtdregistros"));
        assertEquals("999", coluna("senhaabertura"));

        escrever(opcoes, R.id.edtServidorImagem, "127.0.0.1:8080");
        clicar(opcoes, "Salvar servidor de imagens");
        // The image server address goes to prefs, not to configuracoes.
        assertEquals("127.0.0.1:8080", prefs.getString("IpServidorImagens", ""));

        // the password is the one kept in configuracoes: once changed, the default opens nothing
        db.execSQL("UPDATE configuracoes SET senhaconfig = ?", new Object[]{"2580"});
        // A fresh pad built directly, so it reads the changed password from the table.
        senha = Robolectric.buildActivity(Senha_Config.class).setup().get();
        for (String d : new String[]{"0", "0", "0", "0", "0", "0", "Confirmar"}) {
            clicar(senha, d);
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Senha Incorreta"));
        assertNull(shadowOf(senha).getNextStartedActivity());
        // The new password has four digits, typed one button at a time.
        for (String d : new String[]{"2", "5", "8", "0", "Confirmar"}) {
            clicar(senha, d);
        }
        seguir(senha, OpcoesdoSistema.class);
    }

    @Test
    public void J11_copiaDoBancoVaiAoServidorEVolta() throws Exception {
        // Temporary folder where the upload server writes what it receives.
        File recebidos = Files.createTempDirectory("uploads").toFile();
        UploadServidor upload = new UploadServidor(recebidos);
        // the database goes over https: the server's name reaches the stand-in through the https proxy
        TunelHttps tunel = new TunelHttps(upload, "imagens.cobranca.example");
        tunel.comoProxy();
        // Tunnel and upload server are registered together, so encerrar stops both even if an
        // assertion fails.
        aoFim(() -> {
            tunel.parar();
            upload.parar();
        });
        // The upload's host name is read from IpServidorImagens.
        prefs.edit().putString("IpServidorImagens", "imagens.cobranca.example").commit();

        configuracoes tela = abrirConfiguracoes();
        clicar(tela, "Copiar e enviar banco");
        esperarToast("Imagem Recebida");
        File banco = app.getDatabasePath("COBRANCA");
        // the copy stays in the app's own storage, none is left in shared storage
        File copia = new File(app.getFilesDir(), "COBRANCA");
        File compartilhada = new File(ext, "Cobranca/COBRANCA");
        assertFalse(compartilhada.exists());
        // The copy in the app's files folder must equal the live database byte for byte.
        assertArrayEquals(Files.readAllBytes(banco.toPath()), Files.readAllBytes(copia.toPath()));
        // Looked up by folder and name among the received files; a non-null result means it
        // arrived under imagens/empresa1.
        File noServidor = upload.arquivo("imagens/empresa1", "COBRANCA");
        assertNotNull(noServidor);
        assertArrayEquals(Files.readAllBytes(copia.toPath()), Files.readAllBytes(noServidor.toPath()));

        // restoring puts the saved copy back over a changed database
        db.execSQL("UPDATE configuracoes SET senhaabertura = ?", new Object[]{"000"});
        OpcoesdoSistema opcoes = abrirOpcoes();
        clicar(opcoes, "Restaurar banco de dados");
        assertEquals("DB dump OK", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(copia.toPath()), Files.readAllBytes(banco.toPath()));

        // the options screen's copy goes the same way
        clicar(opcoes, "Copiar banco de dados");
        esperarToast("Imagem Recebida");
        // The second copy also leaves nothing in shared storage.
        assertFalse(compartilhada.exists());
    }

    @Test
    public void J12_scriptsDoServidorRodamNoBancoLocal() throws Exception {
        // Scripts come from a JSON file in the stubs folder, resolved against the working
        // directory.
        ScriptsServidor scripts = new ScriptsServidor(new File("stubs/servidores/scripts.json"));
        TunelHttps tunel = new TunelHttps(scripts, "www.cobranca-scripts.example");
        tunel.comoProxy();
        aoFim(() -> {
            tunel.parar();
            scripts.parar();
        });

        configuracoes tela = abrirConfiguracoes();
        clicar(tela, "Scripts SQL");
        ScriptSql sql = seguir(tela, ScriptSql.class);
        ListView lista = sql.findViewById(R.id.lvScripts);
        // The list is filled once the download finishes, so the test waits for an adapter.
        Ativacao.esperar(() -> lista.getAdapter() != null);
        assertEquals(3, lista.getAdapter().getCount());

        // Tapping a script puts its SQL into the edit box, ready to run.
        shadowOf(lista).performItemClick(0);
        EditText edtSql = sql.findViewById(R.id.edtSql);
        assertTrue(edtSql.getText().toString().startsWith("INSERT INTO tblAdquirentes"));
        clicar(sql, "Executar script");
        assertEquals("Script Executado", ShadowToast.getTextOfLatestToast());
        try (Cursor c = db.rawQuery("SELECT Adquirente FROM tblAdquirentes WHERE AdquirenteId = '9'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("STONE", c.getString(0));
        }

        clicar(sql, "Executar todos os scripts automaticos");
        // After the automatic scripts, the two columns hold new values and tblAdquirentes has one
        // row, though the manual run had already added one.
        assertEquals("5000", coluna("qtdregistros"));
        assertEquals("745", coluna("senhaabertura"));
        try (Cursor c = db.rawQuery("SELECT count(*) FROM tblAdquirentes", null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
    }

    /** The authentication service is asked over https: its host reaches the stand-in through the proxy. */
    private void pelaTunelHttps(LicencaServidor licenca) throws Exception {
        TunelHttps tunel = new TunelHttps(licenca, "www.servidor-cobranca.example");
        tunel.comoProxy();
        // Registered for cleanup, so the tunnel and the licence server stop after the test.
        aoFim(() -> {
            tunel.parar();
            licenca.parar();
        });
    }

    @Test
    public void J13_imagensDaEmpresaRecusadas() throws Exception {
        // A licence server built without arguments answers that the company is not found, as the
        // toast shows.
        pelaTunelHttps(new LicencaServidor());
        configuracoes tela = abrirConfiguracoes();
        clicar(tela, "Baixar imagens");
        esperarToast("Empresa não localizada, verifique os dados informados");
        // A refused company downloads nothing: the cobranca folder is still empty.
        assertEquals(0, new File(ext, "cobranca").list().length);
    }

    @Test
    public void J14_atualizarServidoresRecusado() throws Exception {
        pelaTunelHttps(new LicencaServidor());
        // A custom image server is set before the refusal, to show it is left alone.
        prefs.edit().putString("IpServidorImagens", "127.0.0.1:81").commit();
        configuracoes tela = abrirConfiguracoes();
        clicar(tela, "Atualizar servidores");
        esperarToast("Empresa não localizada, verifique os dados informados");
        // After the refusal, both server addresses and the connection type are unchanged.
        assertEquals("127.0.0.1", prefs.getString("IpServidor", ""));
        assertEquals("127.0.0.1:81", prefs.getString("IpServidorImagens", ""));
        assertEquals("MYSQL", prefs.getString("TipodeConexao", ""));
    }

    @Test
    public void J15_atualizacaoDeOutroAppERecusada() throws Exception {
        // A minimal zip posing as an APK, whose only entry is a manifest holding another package's
        // name.
        File apk = File.createTempFile("outro", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("package=com.outro.app".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        AtualizacaoServidor servidor = new AtualizacaoServidor(apk);
        aoFim(servidor::parar);
        // The port is the one the update server took when it started, read back through porta().
        prefs.edit().putString("IpServidorAtualizacao", "127.0.0.1:" + servidor.porta()).commit();

        configuracoes tela = abrirConfiguracoes();
        clicar(tela, "Atualizar aplicativo");
        AlertDialog confirma = ShadowAlertDialog.getLatestAlertDialog();
        // Updating asks for confirmation first; the positive button starts the download.
        confirma.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperarToast("Arquivo de atualizacao invalido, instalacao cancelada");

        // The file is still downloaded in full to cobranca/hsc.apk. Only the install is refused,
        // so no installer activity starts.
        assertArrayEquals(Files.readAllBytes(apk.toPath()),
                Files.readAllBytes(new File(ext, "cobranca/hsc.apk").toPath()));
        assertNull(shadowOf(tela).getNextStartedActivity());
    }

    @Test
    public void J16_bancoEnviadoAoServidorFtp() throws Exception {
        ServidorFtp ftp = new ServidorFtp();
        aoFim(ftp::parar);
        // The server gets the acerto folder, where the upload is expected.
        ftp.pasta("acerto");
        // FTP settings are read from configuracoes; the first attempt uses a wrong password.
        db.execSQL("UPDATE configuracoes SET ipftp = ?, porta = ?, usuario = ?, senha = ?",
                new Object[]{"127.0.0.1", String.valueOf(ftp.porta()), ServidorFtp.USUARIO, "errada"});

        // Where the upload lands on the server; it must not exist after the failed login.
        File enviado = ftp.arquivo("acerto/COBRANCA");
        File banco = app.getDatabasePath("COBRANCA");
        // a refused login is told as a failure, and success only once the file is there
        clicar(abrirConfiguracoes(), "Enviar banco por FTP");
        // Waits for any toast, because the failure message has more text after its fixed start.
        Ativacao.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(" ERRO AO ENVIAR O ARQUIVO"));
        assertFalse(enviado.exists());

        db.execSQL("UPDATE configuracoes SET senha = ?", new Object[]{ServidorFtp.SENHA});
        clicar(abrirConfiguracoes(), "Enviar banco por FTP");
        esperarToast(" ARQUIVO ENVIADO COM SUCESSO!!! ");
        assertArrayEquals(Files.readAllBytes(banco.toPath()), Files.readAllBytes(enviado.toPath()));
    }

    @Test
    public void J17_apiDoWhatsappInstaladaDoServidor() throws Exception {
        // Database server for the same name passed to Ativacao in preparar; closed through aoFim.
        ServidorMySql mysql = new ServidorMySql("cob_configuracoes");
        aoFim(mysql::fechar);
        String insere = "INSERT INTO tblapi (NomeAPI, Ambiente, TipoAPI, credencial, endpointEnvioTexto, endpointQrCode, "
                + "endpointEnvioImagem, endpointVerificarNumero) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
        // Three API rows: a homologation WhatsApp row, a production WhatsApp row and a row of
        // another type. Only the production WhatsApp endpoints must reach the prefs.
        mysql.executar(insere, "Zap", "HOMOLOGACAO", "WHATSAPP", "http://homologacao/", "/h-texto", "/h-qr", "/h-imagem", "/h-numero");
        mysql.executar(insere, "Zap", "PRODUCAO", "WHATSAPP", "http://zap.local/inst1", "/texto", "/qr", "/imagem", "/numero");
        mysql.executar(insere, "Pix", "PRODUCAO", "PIX", "http://pix/", "", "", "", "");

        configuracoes tela = abrirConfiguracoes();
        clicar(tela, "Instalar APIs");
        esperarToast("Apis instaladas com sucesso");
        // A successful install closes the settings screen.
        assertTrue(tela.isFinishing());
        assertEquals("http://zap.local/inst1", prefs.getString("API_Whatsapp_Endereco", ""));
        assertEquals("/texto", prefs.getString("API_Whatsapp_EnviarTexto", ""));
        assertEquals("/qr", prefs.getString("API_Whatsapp_EPQrCode", ""));
        assertEquals("/imagem", prefs.getString("API_Whatsapp_EnviarImagem", ""));
        assertEquals("/numero", prefs.getString("API_Whatsapp_VerificarNumero", ""));
        assertEquals("SIM", prefs.getString("API_Whatsapp_Instalada", ""));

        // with the server out of reach nothing is installed, and the screen says so
        prefs.edit().putString("PortaServidor", "1").remove("API_Whatsapp_Instalada").commit();
        tela = abrirConfiguracoes();
        clicar(tela, "Instalar APIs");
        esperarToast("Falha ao instalar as APIs");
        assertFalse(tela.isFinishing());
        assertFalse(prefs.contains("API_Whatsapp_Instalada"));
    }
}
