/*
 * Robolectric tests for the client screen cobrancacliente and the screens it starts: alerts,
 * photo, phones, phone confirmation, call and WhatsApp, dependents, change requests, debt refresh,
 * visit outcomes and printed notices, rescheduling, period, map and open-fee alert. Before each
 * test, preparar activates the app and seeds one client (101), its collector (7) and one bill
 * (9001), grants permissions and places the GPS fix. Each test then drives the screens through
 * helpers that click, idle the main looper, answer the latest dialog and read results back with
 * SQL from the same database the screens write. Screens are normally opened through cliente() or
 * doCliente(), so the alerts screen that may start on its own is cleared first. Printer tests pair
 * a fake Bluetooth printer and collect the bytes it receives.
 */
package com.bravidex.cobranca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.bravidex.cobranca.Comum.mapa;
import static com.bravidex.cobranca.Comum.proxima;
import static com.bravidex.cobranca.Comum.seguir;
import static com.bravidex.cobranca.Comum.texto;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import servidores.AvantinoServidor;

/** J28 to J40: the client screen, opened as cobrancapesquisa opens it, and what it leads to. */
@RunWith(RobolectricTestRunner.class)
public class ClienteTest {
    /**
     * The Robolectric application; prefs, system services and permissions are all set through it.
     */
    private Context app;
    /**
     * Writable handle on the app's own database, shared with the screens, so seeded rows are what
     * they read and their writes are what the asserts query.
     */
    private SQLiteDatabase db;
    /**
     * External storage root; the photo, logo and app folders live under its cobranca subfolder.
     */
    private File ext;

    /**
     * Runs before every test, so each test starts with exactly one client, one collector and one
     * open bill, plus a GPS fix 0.01 degree away.
     */
    @Before
    public void preparar() {
        app = RuntimeEnvironment.getApplication();
        // MYSQL activation with database cob_cliente; tests that reach a server call ativar again
        // to replace these prefs.
        Ativacao.ativar(app, "MYSQL", "cob_cliente");
        // Opening the database through the app's own helper gives it the tables the screens expect
        // before any INSERT runs.
        db = new BancodeDados(app).getWritableDatabase();
        // what activation writes besides the prefs: the company and the app's folders
        db.execSQL("UPDATE configuracoes SET empresaid='empresa1', empresa='Empresa Teste'");
        // Under Robolectric this is a temporary folder, so files written here are gone before the
        // next test.
        ext = Environment.getExternalStorageDirectory();
        // mkdirs also creates the parent cobranca folder; J29 writes the client photo into
        // fotosassociados.
        new File(ext, "cobranca/fotosassociados").mkdirs();
        // Client 101: group 01, matricula 5501, collector 7, home at -16.68/-49.25, phone
        // 62999990000, confirmarfone NAO so the bills open without a phone check, remarcado NAO.
        db.execSQL("INSERT INTO clientes (clienteid, cliente, grupo, matricula, endereco, bairro, cidade, cobradorid,"
                + " datacad, situacao, receberdia, telefone, latitude, longitude, situacaocob, confirmarfone, remarcado)"
                + " VALUES ('101', 'MARIA DA SILVA', '01', '5501', 'RUA A 10', 'CENTRO', 'GOIANIA', '7', '2020-03-15',"
                + " 'ATIVO', 10, '62999990000', '-16.68', '-49.25', 'COBRANCA', 'NAO', 'NAO')");
        // Collector 7's name and phone appear word for word in the not-found SMS of J36.
        db.execSQL("INSERT INTO cobrador (cobradorid, cobrador, telefone) VALUES ('7', 'JOAO', '62988887777')");
        // Bill 9001 of 100 with TipoCobranca CNT, no note and no agreed date; J28 and J29 see a
        // balance taken off this bill.
        titulo("9001", 100, "CNT", null, null);

        // location allowed, GPS on, the collector 0.01 degree north of the client (1112 m)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.CALL_PHONE, android.Manifest.permission.SEND_SMS);
        // Only the GPS provider is enabled and given a last fix, which is the position the screens
        // use for distances and the moved-position request in J34.
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        // 0.01 degree of latitude is about 1112 m; J31 accepts 1112 ± 1 for Chave_Distancia while
        // J37 reads a displayed distance that starts with 1111.
        aqui.setLatitude(-16.67);
        aqui.setLongitude(-49.25);
        shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, aqui);
    }

    // ---------------------------------------------------------------- helpers

    private void titulo(String id, double valor, String tipoCobranca, String obs, String agendada) {
        // Bound arguments let a null note or agreed date go in as SQL NULL; valor and
        // valororiginal start equal, and every bill belongs to client 101 and collector 7 as open
        // for Janeiro/2027.
        db.execSQL("INSERT INTO titulos (tituloid, clienteid, cobradorid, descricaomes, valor, valororiginal, situacao,"
                + " TipoCobranca, Observacoes, DataAgendada) VALUES (?, '101', '7', 'Janeiro/2027', ?, ?, 'EM ABERTO', ?, ?, ?)",
                new Object[]{id, valor, valor, tipoCobranca, obs, agendada});
    }

    /**
     * Clicks and lifecycle steps post work to the main looper that does not run until idled, so
     * every helper idles after acting.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clicar(Activity a, int id) {
        // findViewById returns null for an id missing from the layout, and the click then throws
        // NullPointerException.
        a.findViewById(id).performClick();
        idle();
    }

    /** Answers the dialog on screen (AlertDialog.BUTTON_POSITIVE...). */
    private static void responder(int botao) {
        // Takes the dialog shown most recently, so it must be called right after the click that
        // opens it; BUTTON_POSITIVE and BUTTON_NEGATIVE pick the answer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(botao).performClick();
        idle();
    }

    private String valor(String sql) {
        // Tests concatenate several columns with || so that one string compares a whole row at
        // once.
        return Comum.valor(db, sql);
    }

    private int contar(String sql) {
        // Wrapping any SELECT in a count(*) subquery counts its rows whatever columns it returns,
        // e.g. contar("SELECT * FROM alteracoes") gives 0 before a valid change is saved.
        return Integer.parseInt(valor("SELECT count(*) FROM (" + sql + ")"));
    }

    /** The client screen, with the Intent cobrancapesquisa builds for a tapped client. */
    private cobrancacliente abrirCliente() {
        // The upper-case key CHAVE_CLIENTEID is what this screen reads; the screens it opens use
        // Chave_ClienteId.
        Intent i = new Intent(app, cobrancacliente.class).putExtra("CHAVE_CLIENTEID", "101");
        // setup() takes the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(cobrancacliente.class, i).setup().get();
    }

    /** The client screen, its alerts screen (when it opens one) set aside. */
    private cobrancacliente cliente() {
        cobrancacliente tela = abrirCliente();
        // With alerts on the client, opening the screen starts Associado_Alertas at once (J28);
        // clearing it leaves only what later clicks start.
        shadowOf(tela).clearNextStartedActivities();
        return tela;
    }

    /** Clicks the client screen's button and opens the screen it starts. */
    private <T extends Activity> T doCliente(int botao, Class<T> tela) {
        cobrancacliente c = cliente();
        clicar(c, botao);
        // seguir builds the screen the click started, typed as the requested class, so the test
        // can go on inside it.
        return seguir(c, tela);
    }

    private static View linha(ListView lista, int posicao) {
        // A null convertView makes the adapter build a fresh row, whose inner views the test can
        // click even though it is not attached to the list.
        return lista.getAdapter().getView(posicao, null, lista);
    }

    /** Taps a day in the screen's calendar (through the listener the screen gave it). */
    private static void escolherDia(Activity a, Calendar dia) {
        CalendarView calendario = a.findViewById(R.id.calendarView);
        // The listener sits in private fields of the platform CalendarView and its delegate; read
        // by reflection, it is called with the day as a tap would call it.
        Object delegado = ReflectionHelpers.getField(calendario, "mDelegate");
        CalendarView.OnDateChangeListener ouvinte = ReflectionHelpers.getField(delegado, "mOnDateChangeListener");
        // Both Calendar and the listener count months from 0, so the day passes through with no
        // shift.
        ouvinte.onSelectedDayChange(calendario, dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH));
    }

    /** The 1st of the month {@code meses} months from this one. */
    private static Calendar primeiroDia(int meses) {
        // Calendar.add rolls the year: called in November with 2, it gives 1 January of the next
        // year.
        Calendar dia = Calendar.getInstance();
        dia.add(Calendar.MONTH, meses);
        dia.set(Calendar.DAY_OF_MONTH, 1);
        return dia;
    }

    private static ShadowSmsManager.TextSmsParams sms() {
        // The shadow keeps the last text SMS the app sent, with its destination and body.
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    /** The paired printer of pref EnderecoImpressoraRecibo; what reaches its socket is collected. */
    private ByteArrayOutputStream impressora() throws Exception {
        // The address saved in EnderecoImpressoraRecibo must match a bonded device for the print
        // screens to pick it.
        String endereco = "00:11:22:33:44:55";
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("EnderecoImpressoraRecibo", endereco).commit();
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        // The adapter is enabled and the printer is its only bonded device.
        shadowOf(adaptador).setEnabled(true);
        BluetoothDevice impressora = adaptador.getRemoteDevice(endereco);
        shadowOf(adaptador).setBondedDevices(Collections.singleton(impressora));
        // the company logo that the settings download puts in the app's folder
        try (FileOutputStream out = new FileOutputStream(new File(ext, "cobranca/logoimp.jpg"))) {
            // A small 16 x 8 JPEG is enough for the print screens to find a logo file.
            Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The well-known Serial Port Profile UUID; Comum.impressora takes this socket and hands
        // back the stream that collects every byte written to it.
        return Comum.impressora(impressora.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
    }

    /** What the printer received once {@code ate} has arrived {@code vezes} times. */
    private static String impresso(ByteArrayOutputStream bytes, String ate, int vezes) {
        // A one-slot array lets the lambda pass out the last text it read, which is returned once
        // the wait ends.
        String[] t = new String[1];
        Ativacao.esperar(() -> {
            t[0] = Comum.texto(bytes);
            // Split with limit -1 keeps trailing empty pieces, so n occurrences of ate give n + 1
            // pieces even at the end: "a Assinatura b Assinatura" gives 3 pieces, more than 2, so
            // the wait for two prints ends; ate is read as a regex.
            return t[0].split(ate, -1).length > vezes;
        });
        return t[0];
    }

    /** The phone's call log, {date, duration}: newest call first unless asked for another order. */
    public static class Chamadas extends ContentProvider {
        /**
         * Rows of {date, duration}; tests add to it after the provider is registered, and each
         * query sees the rows as they are at that moment.
         */
        final List<long[]> linhas = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] colunas, String selecao, String[] args, String ordem) {
            // Sorting a copy leaves linhas in the order the test added them.
            List<long[]> l = new ArrayList<>(linhas);
            // With ordem null or containing DESC the sign flips and the newest date comes first:
            // rows 1000 and 2000 come back as 2000, 1000; selection and args are ignored.
            l.sort((a, b) -> Long.compare(a[0], b[0]) * (ordem == null || ordem.toUpperCase().contains("DESC") ? -1 : 1));
            // Only the CallLog date and duration columns exist, so a query asking for others reads
            // from these two.
            MatrixCursor c = new MatrixCursor(new String[]{CallLog.Calls.DATE, CallLog.Calls.DURATION});
            l.forEach(r -> c.addRow(new Object[]{r[0], r[1]}));
            return c;
        }

        // nothing else is asked of it
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A device's public directories: the type under external storage, "/x" as well as "x". */
    @Implements(Environment.class)
    public static class AmbienteDoAparelho extends ShadowEnvironment {
        @Implementation
        protected static File getExternalStoragePublicDirectory(String tipo) {
            // new File(parent, child) joins "/x" and "x" to the same path under external storage,
            // so the photo window finds a DCIM/Camera folder the test created there.
            return new File(Environment.getExternalStorageDirectory(), tipo);
        }
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void J28_dadosDoClienteEAlertas() {
        // The '@' ends the client's alert; with ContratoAtendido SIM the screen shows a toast, and
        // Saldo 30 is taken off the contract bill.
        db.execSQL("UPDATE clientes SET Alertas='LIGAR ANTES DE IR@', ContratoAtendido='SIM', Saldo=30");
        // The bill's note and agreed date join the client's alert in the alerts text.
        titulo("9002", 50, "MEN", "ACORDO FEITO", "2026-12-20");
        // FalarNomeAssociado SIM makes the screen speak the client's name once its TextToSpeech is
        // ready.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("FalarNomeAssociado", "SIM").commit();

        cobrancacliente tela = abrirCliente();
        assertEquals("MARIA DA SILVA", texto(tela, R.id.txtTitular));
        // the balance comes off the contract's bill: 100 - 30 + 50
        assertEquals("2", texto(tela, R.id.txtQtTx));
        assertEquals("120.00", texto(tela, R.id.txtValorTx));
        assertEquals("ATENÇÃO, este contrato já foi atendido", ShadowToast.getTextOfLatestToast());

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine never reports ready by itself, so the init listener is called with
        // SUCCESS here before anything is spoken.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("MARIA DA SILVA", shadowOf(tts).getLastSpokenText());

        // mapa reads back the markers and camera placed on the screen's map; the first marker is
        // the client's home at -16.68.
        Marker casa = mapa(tela, R.id.MapaAssociado).marcadores().get(0);
        assertEquals(-16.68, casa.getPosition().latitude, 1e-9);

        // the alerts open by themselves, with the bill's note and agreed date
        Associado_Alertas alertas = seguir(tela, Associado_Alertas.class);
        // The extra holds the client's alert, then the bill's note with its date turned from
        // 2026-12-20 into 20/12/2026, each part ending with '@'; the list shows those two parts.
        assertEquals("LIGAR ANTES DE IR@ACORDO FEITO Agendamento: 20/12/2026@", alertas.getIntent().getStringExtra("Chave_Alertas"));
        ListView lista = alertas.findViewById(R.id.lvAlertas);
        assertEquals(2, lista.getAdapter().getCount());
        clicar(alertas, R.id.btoFecharTela);
        assertTrue(alertas.isFinishing());
        // Once closed, the alerts open again only from btoAlertas, and proxima checks that this
        // click started Associado_Alertas.
        clicar(tela, R.id.btoAlertas);
        proxima(tela, Associado_Alertas.class);
    }

    /** The client screen's locations: GPS released on leaving, coordinates missing, location not allowed. */
    @Test
    public void J28_gpsLiberadoSemCoordenadasESemPermissao() {
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ActivityController<cobrancacliente> aberta = Robolectric.buildActivity(cobrancacliente.class,
                new Intent(app, cobrancacliente.class).putExtra("CHAVE_CLIENTEID", "101")).setup();
        // The screen listens for location updates while visible, stops when paused and stopped,
        // and listens again after restart and resume.
        assertTrue(shadowOf(gps).getLocationUpdateListeners().contains(aberta.get()));
        aberta.pause().stop();
        assertFalse(shadowOf(gps).getLocationUpdateListeners().contains(aberta.get()));
        aberta.restart().resume();
        assertTrue(shadowOf(gps).getLocationUpdateListeners().contains(aberta.get()));

        // a client loaded without coordinates opens, and so does its contact screen
        db.execSQL("UPDATE clientes SET latitude=NULL, longitude=NULL");
        assertEquals("MARIA DA SILVA", texto(cliente(), R.id.txtTitular));
        LigacaoRecebida contato = contato();
        idle();
        assertEquals("MARIA DA SILVA", texto(contato, R.id.txtNome));

        // location not allowed: the bills still open
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        cobrancacliente tela = cliente();
        clicar(tela, R.id.btoTitulos);
        proxima(tela, cobrancatitulos.class);
    }

    @Test
    @Config(shadows = AmbienteDoAparelho.class)
    public void J29_fotoTiradaCortadaEReduzida() throws Exception {
        // Saldo 30 makes the screen take 30 off bill 9001, so it reads 70 after the crop below.
        db.execSQL("UPDATE clientes SET Saldo=30");
        // Done before the screen opens, since the screen builds the camera's output Uri through
        // the FileProvider.
        Comum.raizesNovasDoFileProvider();
        cobrancacliente tela = cliente();
        clicar(tela, R.id.btoTirarFoto);
        ShadowActivity.IntentForResult camera = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The crop step later asks for this same Uri.
        Uri destino = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // the camera, then the crop app, write the picture where they were asked to
        File foto = new File(ext, "cobranca/fotosassociados/101-CADASTRO.jpg");
        try (FileOutputStream out = new FileOutputStream(foto)) {
            Bitmap.createBitmap(960, 1280, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK from the camera stores a photo row as FOTOGRAFADA by collector 7 and then
        // starts the crop on the same file.
        shadowOf(tela).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals("7|FOTOGRAFADA", valor("SELECT cobradorid||'|'||situacao FROM fotos WHERE clienteid='101'"));
        ShadowActivity.IntentForResult corte = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP " + destino, corte.intent.getAction() + " " + corte.intent.getData());
        // The crop app saves nothing either; the test writes a 600 x 600 picture in place of the
        // photo.
        try (FileOutputStream out = new FileOutputStream(foto)) {
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(tela).receiveResult(corte.intent, Activity.RESULT_OK, new Intent());
        // After the crop returns, the saved photo is 480 pixels wide, so the screen has scaled
        // down the 600 x 600 crop.
        assertEquals(480, BitmapFactory.decodeFile(foto.getPath()).getWidth());
        // the crop's return leaves the contract's bill as the balance set it
        assertEquals(70.0, Double.parseDouble(valor("SELECT valor FROM titulos WHERE tituloid='9001'")), 0);

        // the photo in its own window, which can take another
        clicar(tela, R.id.fotoAssociado);
        dlg_foto janela = seguir(tela, dlg_foto.class);
        assertNotNull(((ImageView) janela.findViewById(R.id.fotoAssociado)).getDrawable());
        // The camera folder under external storage, reached through AmbienteDoAparelho, exists
        // before the retake is tapped.
        new File(ext, "DCIM/Camera").mkdirs();
        clicar(janela, R.id.btoTiraFoto);
        assertNotNull(shadowOf(janela).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    /** The photo window on a device with no camera folder yet: the camera still opens. */
    @Test
    @Config(shadows = AmbienteDoAparelho.class)
    public void J29_fotoSemPastaDaCamera() {
        Comum.raizesNovasDoFileProvider();
        // No DCIM/Camera folder is created here; the retake must still start the camera.
        dlg_foto janela = doCliente(R.id.fotoAssociado, dlg_foto.class);
        clicar(janela, R.id.btoTiraFoto);
        assertNotNull(shadowOf(janela).getNextStartedActivityForResult());
    }

    @Test
    public void J30_telefonesDoCliente() {
        TelefonesDoCliente tela = doCliente(R.id.btoTelefones, TelefonesDoCliente.class);
        EditText fone = tela.findViewById(R.id.edtTelefone);
        ListView lista = tela.findViewById(R.id.lstTelefones);

        // a main phone is copied to the client; a pasted one that is not main leaves it
        fone.setText("62981234567");
        ((EditText) tela.findViewById(R.id.edtProprietario)).setText("filha");
        clicar(tela, R.id.btoAdicionarTelefone);
        responder(AlertDialog.BUTTON_POSITIVE);
        assertEquals("FILHA|S|CADASTRADO", valor("SELECT proprietario||'|'||principal||'|'||situacao FROM telefonesporcliente WHERE clienteid='101'"));
        // a number refused as main is not stored and leaves the client's phone
        fone.setText("6298");
        clicar(tela, R.id.btoAdicionarTelefone);
        responder(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Numero Invalido, tente outro numero", ShadowToast.getTextOfLatestToast());
        assertEquals("62981234567", valor("SELECT telefone FROM clientes"));
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("fone", "62933334444"));
        clicar(tela, R.id.btoColarNumero);
        assertEquals("(62)9-3333-4444", fone.getText().toString());
        clicar(tela, R.id.btoAdicionarTelefone);
        // The negative answer stores the number as not main (N) and leaves the client's phone
        // alone.
        responder(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("N", valor("SELECT principal FROM telefonesporcliente WHERE telefone='62933334444'"));
        assertEquals("62981234567", valor("SELECT telefone FROM clientes"));

        // Row 1 is the pasted number, the second one stored.
        View l = linha(lista, 1);
        l.findViewById(R.id.imgWhatsApp).performClick();
        // WhatsApp gets country code 55 and area code 62 with the 9 after the area code left out:
        // 62933334444 becomes 556233334444.
        assertEquals("https://api.whatsapp.com/send?phone=556233334444", shadowOf(tela).getNextStartedActivity().getDataString());
        l.findViewById(R.id.imgTelefone).performClick();
        Intent ligar = shadowOf(tela).getNextStartedActivity();
        // The phone icon dials the stored digits directly with ACTION_CALL, which CALL_PHONE
        // granted in preparar allows.
        assertEquals(Intent.ACTION_CALL + " tel:62933334444", ligar.getAction() + " " + ligar.getDataString());
        // deleted: gone from the table and from the list
        l.findViewById(R.id.imgExcluir).performClick();
        // After the confirmed delete the row is gone and the list shows only the main number.
        responder(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, contar("SELECT * FROM telefonesporcliente WHERE telefone='62933334444'"));
        assertEquals(1, lista.getAdapter().getCount());

        // a client without a phone is asked for one before the bills
        db.execSQL("UPDATE clientes SET telefone=''");
        cobrancacliente semFone = cliente();
        clicar(semFone, R.id.btoTitulos);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("6297777");
        responder(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Numero Invalido, tente outro numero", ShadowToast.getTextOfLatestToast());
        clicar(semFone, R.id.btoTitulos);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("62977776666");
        responder(AlertDialog.BUTTON_POSITIVE);
        // The accepted number becomes the client's phone and a main phone row owned by PRINCIPAL.
        assertEquals("62977776666", valor("SELECT telefone FROM clientes"));
        assertEquals("PRINCIPAL|S", valor("SELECT proprietario||'|'||principal FROM telefonesporcliente WHERE telefone='62977776666'"));
    }

    @Test
    public void J30_colarSemNadaCopiado() {
        TelefonesDoCliente tela = doCliente(R.id.btoTelefones, TelefonesDoCliente.class);
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
        clicar(tela, R.id.btoColarNumero);
        assertEquals("", texto(tela, R.id.edtTelefone));
    }

    @Test
    public void J31_telefoneConfirmadoAntesDosTitulos() {
        // confirmarfone SIM sends the bills button to Confirma_Telefone, which shows the current
        // phone.
        db.execSQL("UPDATE clientes SET confirmarfone='SIM'");
        Confirma_Telefone tela = doCliente(R.id.btoTitulos, Confirma_Telefone.class);
        assertEquals("62999990000", texto(tela, R.id.txtTelefoneAtual));
        EditText novo = tela.findViewById(R.id.edtNovoTelefone);
        novo.setText("6298");
        clicar(tela, R.id.btoSalvarNovoTelefone);
        assertEquals("Numero Invalido, tente outro numero", ShadowToast.getTextOfLatestToast());
        // A refused number opens no other screen.
        assertNull(shadowOf(tela).getNextStartedActivity());

        novo.setText("62981112222");
        clicar(tela, R.id.btoSalvarNovoTelefone);
        // A valid number replaces the client's phone, sets confirmarfone to NAO and is stored as
        // the main, CADASTRADO phone.
        assertEquals("62981112222|NAO", valor("SELECT telefone||'|'||confirmarfone FROM clientes"));
        assertEquals("PRINCIPAL|CADASTRADO|S", valor("SELECT proprietario||'|'||situacao||'|'||principal FROM telefonesporcliente"));
        // The bills screen gets the client id, the matricula and the distance to the client, about
        // 1112 m from the fix set in preparar.
        Intent titulos = proxima(tela, cobrancatitulos.class);
        assertEquals("101|5501", titulos.getStringExtra("Chave_ClienteId") + "|" + titulos.getStringExtra("Chave_MatriculaId"));
        assertEquals(1112, titulos.getDoubleExtra("Chave_Distancia", 0), 1);
        assertTrue(tela.isFinishing());

        // confirmed once: the bills open straight away next time
        cobrancacliente depois = cliente();
        clicar(depois, R.id.btoTitulos);
        proxima(depois, cobrancatitulos.class);
    }

    @Test
    public void J32_ligacaoEWhatsApp() {
        // Registered under the CallLog authority, so the screen's call-log query reaches Chamadas.
        Chamadas chamadas = Robolectric.setupContentProvider(Chamadas.class, CallLog.AUTHORITY);
        cobrancacliente tela = cliente();
        clicar(tela, R.id.btoLigar);
        ShadowActivity.IntentForResult ligacao = shadowOf(tela).getNextStartedActivityForResult();
        // The call was started for result; clearing the started list leaves proxima below to see
        // only what the result starts.
        shadowOf(tela).clearNextStartedActivities();
        // Without the DDD option the area code is dropped: 62999990000 is dialled as 999990000.
        assertEquals(Intent.ACTION_CALL + " tel:999990000", ligacao.intent.getAction() + " " + ligacao.intent.getDataString());

        // the call lasted 45 s; an older one in the log lasted 5 s
        chamadas.linhas.add(new long[]{1_000L, 5});
        chamadas.linhas.add(new long[]{2_000L, 45});
        shadowOf(tela).receiveResult(ligacao.intent, Activity.RESULT_OK, null);
        // A long enough call opens LigacaoRecebida with the client, the full phone and LIGACAO
        // REALIZADA.
        Intent contato = proxima(tela, LigacaoRecebida.class);
        assertEquals("101|62999990000|LIGACAO REALIZADA", contato.getStringExtra("Chave_ClienteId") + "|"
                + contato.getStringExtra("Chave_Telefone") + "|" + contato.getStringExtra("Chave_TipoContato"));

        // a short call opens nothing
        chamadas.linhas.add(new long[]{3_000L, 8});
        clicar(tela, R.id.btoLigar);
        ligacao = shadowOf(tela).getNextStartedActivityForResult();
        shadowOf(tela).clearNextStartedActivities();
        shadowOf(tela).receiveResult(ligacao.intent, Activity.RESULT_OK, null);
        assertNull(shadowOf(tela).getNextStartedActivity());

        clicar(tela, R.id.btoWhats);
        // As on the phones screen, the 9 after area code 62 is left out of the WhatsApp number.
        assertEquals("https://api.whatsapp.com/send?phone=556299990000", shadowOf(tela).getNextStartedActivity().getDataString());

        // with the DDD option the whole number is dialled
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("UsaDDDLigacao", "SIM").commit();
        cobrancacliente comDDD = cliente();
        clicar(comDDD, R.id.btoLigar);
        assertEquals("tel:62999990000", shadowOf(comDDD).getNextStartedActivityForResult().intent.getDataString());
    }

    @Test
    public void J33_dependentesEPedidosDeCarteirinha() {
        // Two active dependents of client 101; the list keeps this order, with ESPOSA in row 1.
        db.execSQL("INSERT INTO dependentes (clienteid, dependenteid, dependente, grau, Situacao) VALUES"
                + " ('101', '1', 'JOSE DA SILVA', 'FILHO', 'ATIVO'), ('101', '2', 'ANA DA SILVA', 'ESPOSA', 'ATIVO')");
        dependentes tela = doCliente(R.id.btoDependentes, dependentes.class);
        ListView lista = tela.findViewById(R.id.lstDependentes);
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("ESPOSA", ((TextView) linha(lista, 1).findViewById(R.id.txtGrau)).getText().toString());
        // a tap before choosing DEPENDENTE asks for nothing
        lista.performItemClick(linha(lista, 0), 0, 0);
        assertEquals(0, contar("SELECT * FROM pedidocarteirinha"));

        clicar(tela, R.id.btoGerarCarteirinhas);
        // The positive answer requests the holder's card with the client's name as bearer.
        responder(AlertDialog.BUTTON_POSITIVE);
        assertEquals("MARIA DA SILVA", valor("SELECT portador FROM pedidocarteirinha WHERE tipo='TITULAR' AND clienteid='101'"));
        clicar(tela, R.id.btoGerarCarteirinhas);
        // The negative answer picks dependent cards, after which a tap on a row requests that
        // dependent's card as CADASTRADO.
        responder(AlertDialog.BUTTON_NEGATIVE);
        lista.performItemClick(linha(lista, 1), 1, 1);
        assertEquals("ANA DA SILVA|CADASTRADO", valor("SELECT portador||'|'||situacaoenvio FROM pedidocarteirinha WHERE tipo='DEPENDENTE' AND clienteid='101'"));
    }

    @Test
    public void J34_pedidosDeAlteracao() {
        Alteracoes tela = doCliente(R.id.btoAlteracoes, Alteracoes.class);
        // the client's position moves to where the collector stands
        clicar(tela, R.id.btoAlterarPosicaoGPS);
        // Confirmed, the client's coordinates move to the collector's fix and a position row of
        // type ALTERACAO is stored.
        responder(AlertDialog.BUTTON_POSITIVE);
        assertEquals("-16.67|-49.25", valor("SELECT latitude||'|'||longitude FROM clientes"));
        assertEquals("ALTERACAO", valor("SELECT tipo FROM gpscliente WHERE clienteid='101' AND latitude='-16.67'"));
        // a negotiator, asked for by this collector today
        clicar(tela, R.id.btoPedidoCancelamento);
        responder(AlertDialog.BUTTON_POSITIVE);
        // Locale.ENGLISH keeps the digits and format of today's date comparable with what the
        // screen stored.
        String hoje = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        assertEquals("7|" + hoje + "|CADASTRADO", valor("SELECT cobradorid||'|'||DataPedido||'|'||situacaoenvio FROM pedidocancelamento WHERE clienteid='101'"));
        clicar(tela, R.id.btoAtualizaDivida);
        assertEquals("101", proxima(tela, Atualizar_Divida.class).getStringExtra("Chave_ClienteId"));

        // a collection day must be a number
        ((Spinner) tela.findViewById(R.id.spnAlteracao)).setSelection(1);
        idle();
        EditText alteracao = tela.findViewById(R.id.edtAlteracao);
        // Words are refused and nothing is stored in alteracoes.
        alteracao.setText("dia cinco");
        clicar(tela, R.id.btoRegistraAlteracao);
        assertEquals("Voce deve informar apenas o NÚMERO do dia", ShadowToast.getTextOfLatestToast());
        assertEquals(0, contar("SELECT * FROM alteracoes"));
        alteracao.setText("5");
        clicar(tela, R.id.btoRegistraAlteracao);
        // The saved change carries the client's group and matricula, is CADASTRADO, and the screen
        // closes.
        assertEquals("Dia de Cobranca|5|01|5501|CADASTRADO", valor("SELECT tipo||'|'||alteracao||'|'||grupo||'|'||matricula||'|'||situacaoenvio FROM alteracoes WHERE clienteid='101'"));
        assertTrue(tela.isFinishing());
    }

    /** Atualizar_Divida as the client screen opens it; returns the client screen with its answer. */
    private cobrancacliente atualizarDivida() {
        cobrancacliente cliente = cliente();
        clicar(cliente, R.id.btoAtualizaDivida);
        // The client screen starts the refresh for result; the test builds that screen from the
        // same intent.
        ShadowActivity.IntentForResult pedido = shadowOf(cliente).getNextStartedActivityForResult();
        Atualizar_Divida tela = Robolectric.buildActivity(Atualizar_Divida.class, pedido.intent).setup().get();
        // The refresh loads off the main thread, so the wait idles the looper until the screen
        // finishes.
        Ativacao.esperar(tela::isFinishing);
        // Passes the screen's result code and data back to the client screen, as the system would
        // on return.
        shadowOf(cliente).receiveResult(pedido.intent, shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
        return cliente;
    }

    @Test
    public void J35_atualizarDividaDoServidorMySql() throws Exception {
        // try-with-resources closes the MySQL test database even when an assert fails.
        try (ServidorMySql servidor = new ServidorMySql("cob_cliente_divida")) {
            // Pointing activation at the server's own database sends the refresh there.
            Ativacao.ativar(app, "MYSQL", servidor.banco);
            servidor.executar("INSERT INTO tblcliente (ClienteId, MatriculaId, CobradorId, Situacao, Cliente, GrupoId)"
                    + " VALUES (101, '5501', 7, 'ATIVO', 'MARIA DA SILVA', '01')");
            // Two open bills and one paid; the paid 9103 must not come back.
            servidor.executar("INSERT INTO tbltitulo (TituloId, ClienteId, NrParcela, ValorTotalTitulo, DataVencimento, Tipo, Situacao) VALUES"
                    + " (9101, 101, '1', 100.00, '2027-01-10', 'MENSALIDADE', 'Em Aberto'),"
                    + " (9102, 101, '2', 100.00, '2027-02-10', 'MENSALIDADE', 'Em Aberto'),"
                    + " (9103, 101, '0', 50.00, '2026-11-10', 'MENSALIDADE', 'Pago')");
            // the local 9001 is the old debt; 9102 was received here and not sent yet
            db.execSQL("INSERT INTO titulosrec (tituloid, clienteid, situacaoenvio) VALUES ('9102', '101', 'CADASTRADO')");

            cobrancacliente cliente = atualizarDivida();
            // 9001 is gone and 9101 remains, with its due date 2027-01-10 as Janeiro/2027, the
            // status in upper case, Tipo as tiporecebimento, and matricula, group and collector
            // taken from tblcliente.
            assertEquals("9101|100.0|Janeiro/2027|EM ABERTO|2027-01-10|MENSALIDADE|5501|01|7",
                    valor("SELECT group_concat(tituloid||'|'||valor||'|'||descricaomes||'|'||situacao||'|'||vencimento||'|'"
                            + "||tiporecebimento||'|'||matriculaId||'|'||grupo||'|'||cobradorid) FROM titulos"));
            // The client screen recounts after the result: one bill of 100.00.
            assertEquals("1", texto(cliente, R.id.txtQtTx));
            assertEquals("100.00", texto(cliente, R.id.txtValorTx));
        }
    }

    @Test
    public void J35_atualizarDividaPelaApiAvantino() throws Exception {
        AvantinoServidor avantino = new AvantinoServidor();
        try {
            // ativarAvantino points the API address and login at the local AvantinoServidor.
            Ativacao.ativarAvantino(app, "avantino", avantino);
            cobrancacliente cliente = atualizarDivida();
            // contract 101's balance and phone, and its two unpaid bills in place of the old one
            assertEquals("90.0|(62) 99111-0101", valor("SELECT Saldo||'|'||telefone FROM clientes"));
            // The API's two unpaid bills replace the local 9001.
            assertEquals("5001,5002", valor("SELECT group_concat(tituloid) FROM titulos"));
            assertEquals("Dezembro/2026|45.0|2026-12-10|CARNE|Cobrar a tarde|2026-12-18", valor("SELECT descricaomes||'|'||valor||'|'"
                    + "||vencimento||'|'||TipoCobranca||'|'||Observacoes||'|'||DataAgendada FROM titulos WHERE tituloid='5002'"));
            // the balance came back to the client screen
            assertEquals("Saldo 90.0", ShadowToast.getTextOfLatestToast());
            // The client screen shows the balance it got back, formatted with two decimals.
            assertEquals("90.00", texto(cliente, R.id.txtValorTx));
        } finally {
            // parar runs in finally so the server stops even when an assert fails.
            avantino.parar();
        }
    }

    private Atualizar_Divida atualizarDividaDo101() {
        // Opened directly for client 101, with no client screen waiting for its result.
        return Robolectric.buildActivity(Atualizar_Divida.class,
                new Intent(app, Atualizar_Divida.class).putExtra("Chave_ClienteId", "101")).setup().get();
    }

    @Test
    public void atualizarDividaSemServidorAvisaEFicaNaTela() throws Exception {
        // MYSQL: the server has no database of that name; SQLSERVER: nobody listens
        Ativacao.ativar(app, "MYSQL", "cob_cliente_inexistente");
        Atualizar_Divida mysql = atualizarDividaDo101();
        // The load on opening fails first; waiting for its toast keeps that message from counting
        // as the later click's answer.
        Ativacao.esperar(() -> ShadowToast.shownToastCount() > 0);
        // The free port is released when portaFechada returns, so connecting to it is refused.
        int porta = Ativacao.portaFechada();
        Ativacao.ativar(app, "SQLSERVER", "cobranca").edit().putString("PortaServidor", String.valueOf(porta)).commit();
        Atualizar_Divida sqlServer = atualizarDividaDo101();
        for (Atualizar_Divida tela : new Atualizar_Divida[]{mysql, sqlServer}) {
            // Reset so the wait below ends only on this click's own toast or on the screen
            // finishing.
            ShadowToast.reset();
            clicar(tela, R.id.btoAtualizar);
            Ativacao.esperar(() -> ShadowToast.shownToastCount() > 0 || tela.isFinishing());
            // A failed refresh must leave the screen open so Atualizar can be tapped again.
            assertFalse(tela.isFinishing());
        }
        assertEquals("Erro de conexao com o servidor", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void atualizarDividaAvantinoSemRedeAvisaERepete() throws Exception {
        String semRede = "http://127.0.0.1:" + Ativacao.portaFechada();
        AvantinoServidor avantino = new AvantinoServidor();
        try {
            Ativacao.ativarAvantino(app, "avantino", avantino);
            List<Runnable> tarefas = new ArrayList<>();
            // AsyncTask work is queued in tarefas instead of running, so the test runs each step
            // by hand and can cut the network in between.
            ShadowPausedAsyncTask.overrideExecutor(tarefas::add);
            Atualizar_Divida tela = atualizarDividaDo101();
            // IPExterno holds the API base address the screen uses; the test swaps it for a closed
            // port around each failing step.
            String api = tela.IPExterno;
            // the login, then the contract, then the bills request fails: a message each time, the
            // screen stays, and Atualizar starts the load again
            for (int passos = 0; passos < 3; passos++) {
                // Step 0 runs the load queued when the screen opened; later steps queue a new load
                // through Atualizar.
                if (passos > 0) {
                    clicar(tela, R.id.btoAtualizar);
                }
                // Runs the steps that are to succeed: none when passos is 0, the login when 1,
                // login and contract when 2.
                for (int i = 0; i < passos; i++) {
                    tarefas.remove(0).run();
                    idle();
                }
                tela.IPExterno = semRede;
                ShadowToast.reset();
                // The next step runs with no network and must show the message and queue nothing
                // after it.
                tarefas.remove(0).run();
                idle();
                assertEquals("Não foi possivel se conectar ao servidor!!!", ShadowToast.getTextOfLatestToast());
                assertTrue(tarefas.isEmpty());
                tela.IPExterno = api;
            }
            // back on the network, with a contract whose balance is null
            avantino.contrato("101").put("vrTotalSaldo", JSONObject.NULL);
            clicar(tela, R.id.btoAtualizar);
            // Runs queued steps until none remain, including steps each one queues in turn.
            while (!tarefas.isEmpty()) {
                tarefas.remove(0).run();
                idle();
            }
            assertTrue(tela.isFinishing());
            assertEquals("5001,5002", valor("SELECT group_concat(tituloid) FROM titulos"));
            assertEquals("0", valor("SELECT Saldo FROM clientes"));
        } finally {
            avantino.parar();
        }
    }

    @Test
    public void J36_visitaRegistraCadaDesfecho() {
        // TelefoneFilial is the number that ends the wrong-address SMS.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("TelefoneFilial", "6233334444").commit();
        cobrancacliente cliente = cliente();
        clicar(cliente, R.id.btoVisita);
        Intent aVisita = proxima(cliente, visita.class);
        assertEquals("101|62999990000", aVisita.getStringExtra("Chave_ClienteId") + "|" + aVisita.getStringExtra("Chave_TelefoneAssociado"));
        // Today's day of month, as the screens store and compare it.
        String dia = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

        // Each outcome leaves the visit screen, so a new one is built from the same intent for the
        // next outcome.
        visita tela = Robolectric.buildActivity(visita.class, aVisita).setup().get();
        clicar(tela, R.id.btoProximoMes);
        assertEquals("PROXIMOMES", valor("SELECT situacaocob FROM clientes"));
        // The visit row stores the collector, type VISITA, today's day, the collector's latitude
        // and CADASTRADO.
        assertEquals("7|VISITA|" + dia + "|-16.67|CADASTRADO", valor("SELECT cobradorid||'|'||tipo||'|'||diavisita||'|'||latitude||'|'||situacaoenvio FROM visita WHERE local='PROXIMOMES'"));
        // The search screen opens with FLAG_ACTIVITY_CLEAR_TOP, so the screens stacked above it
        // close.
        assertTrue((proxima(tela, cobrancapesquisa.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        tela = Robolectric.buildActivity(visita.class, aVisita).setup().get();
        clicar(tela, R.id.btoInesistente);
        responder(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, contar("SELECT * FROM visita WHERE local='INESISTENTE'"));
        proxima(tela, cobrancapesquisa.class);

        // back later, at a given hour
        tela = Robolectric.buildActivity(visita.class, aVisita).setup().get();
        clicar(tela, R.id.btoRemarcaHora);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("1430");
        responder(AlertDialog.BUTTON_POSITIVE);
        assertEquals(dia + "|14:30", valor("SELECT diaremarcahora||'|'||horaremarca FROM clientes"));
        assertEquals(1, contar("SELECT * FROM visita WHERE local='MAIS TARDE'"));

        // wrong address: the day moves to today and the client gets an SMS
        tela = Robolectric.buildActivity(visita.class, aVisita).setup().get();
        clicar(tela, R.id.btoEnderecoIncorreto);
        // A wrong address moves the client's collection day to today and sends the client an SMS
        // naming the company and ending with the branch phone.
        assertEquals(dia, valor("SELECT receberdia FROM clientes"));
        assertEquals("62999990000", sms().getDestinationAddress());
        assertTrue(sms().getText().contains("Empresa Teste") && sms().getText().endsWith("6233334444"));
        proxima(tela, cobrancapesquisa.class);
    }

    @Test
    public void J36_notificacaoETermoImpressos() throws Exception {
        // Pairs the printer and returns the stream that collects what it receives.
        ByteArrayOutputStream bytes = impressora();
        cobrancacliente cliente = cliente();
        clicar(cliente, R.id.btoVisita);
        Intent aVisita = proxima(cliente, visita.class);

        visita tela = Robolectric.buildActivity(visita.class, aVisita).setup().get();
        clicar(tela, R.id.btoImprimeNotificacao);
        // The visit screen passes the notice kind in Chave_Tipo.
        Intent notificacao = proxima(tela, imprimirnotificacao.class);
        assertEquals("NOTIFICACAO", notificacao.getStringExtra("Chave_Tipo"));
        Robolectric.buildActivity(imprimirnotificacao.class, notificacao).setup();
        // Waits until one signature line has arrived; the text printed so far must hold the kind,
        // client, matricula and company.
        String texto = impresso(bytes, "Assinatura", 1);
        assertTrue(texto.contains("NOTIFICACAO") && texto.contains("MARIA DA SILVA") && texto.contains("5501") && texto.contains("Empresa Teste"));

        tela = Robolectric.buildActivity(visita.class, aVisita).setup().get();
        clicar(tela, R.id.btoImprimeTermo);
        Intent termo = proxima(tela, imprimirnotificacao.class);
        assertEquals("TERMOCANCELAMENTO", termo.getStringExtra("Chave_Tipo"));
        Robolectric.buildActivity(imprimirnotificacao.class, termo).setup();
        // The byte stream accumulates, so the term counts as the second signature line.
        texto = impresso(bytes, "Assinatura", 2);
        assertTrue(texto.contains("CANCELAMENTO") && texto.contains("Eu MARIA DA SILVA"));
        // Each printed document is stored as its own visit row.
        assertEquals(1, contar("SELECT * FROM visita WHERE local='NOTIFICACAO'"));
        assertEquals(1, contar("SELECT * FROM visita WHERE local='TERMO DE CANCELAMENTO'"));
    }

    @Test
    public void J36_naoEncontradoRemarcaImprimeRecadoEEnviaSms() throws Exception {
        ByteArrayOutputStream bytes = impressora();
        cobrancacliente cliente = cliente();
        clicar(cliente, R.id.btoVisita);
        visita tela = Robolectric.buildActivity(visita.class, proxima(cliente, visita.class)).setup().get();
        clicar(tela, R.id.btoNaoEncontrado);
        dlg_visita_naoencontrado naoEncontrado = seguir(tela, dlg_visita_naoencontrado.class);
        // Choosing not found closes the visit screen and opens the not-found screen.
        assertTrue(tela.isFinishing());

        clicar(naoEncontrado, R.id.btoImpRecado);
        // Printing before a return day is chosen is refused with a message.
        assertEquals("Informe um dia para retorno", ShadowToast.getTextOfLatestToast());
        Calendar hoje = Calendar.getInstance();
        int dia = hoje.get(Calendar.DAY_OF_MONTH);
        escolherDia(naoEncontrado, hoje);

        clicar(naoEncontrado, R.id.btoLigar);
        // The call is stored as a rescheduled visit with the chosen day and dials the full phone.
        assertEquals("7|VISITA-REMARCADA|" + dia, valor("SELECT cobradorid||'|'||tipo||'|'||diaremarca FROM visita WHERE local='LIGACAO'"));
        assertEquals("tel:62999990000", shadowOf(naoEncontrado).getNextStartedActivity().getDataString());

        clicar(naoEncontrado, R.id.btoImpRecado);
        // Printing the note moves the collection day, marks the client as rescheduled and puts the
        // client back in COBRANCA.
        assertEquals(dia + "|SIM|COBRANCA", valor("SELECT receberdia||'|'||remarcado||'|'||situacaocob FROM clientes"));
        // The remarcacoes row stores the month from 1, not 0.
        assertEquals(dia + "|" + (hoje.get(Calendar.MONTH) + 1) + "|" + hoje.get(Calendar.YEAR), valor("SELECT dia||'|'||mes||'|'||ano FROM remarcacoes"));
        // Confirming sends the SMS and stores the RECADO visit.
        responder(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, contar("SELECT * FROM visita WHERE local='RECADO'"));
        assertEquals("62999990000", sms().getDestinationAddress());
        assertEquals("Ola Meu Nome e JOAO sou recebedor da Empresa Teste, estou na sua casa e nao te encontrei Volto Dia "
                + dia + " duvidas me ligue 62988887777", sms().getText());

        Intent recado = proxima(naoEncontrado, imprimirremarcacao.class);
        // The return day travels to the print screen as an int extra.
        assertEquals(dia, recado.getIntExtra("Chave_DiaRetorno", 0));
        Robolectric.buildActivity(imprimirremarcacao.class, recado).setup();
        String texto = impresso(bytes, "ligue", 1);
        // The day is checked with spaces around it so that digits inside other numbers do not
        // count.
        assertTrue(texto.contains("AVISO DE VISITA") && texto.contains("MARIA DA SILVA") && texto.contains(" " + dia + " "));
    }

    /** Not found, back in two months on a day below today's: that month is kept and becomes the day; last year is refused. */
    @Test
    public void J36_naoEncontradoRemarcaParaDaquiADoisMeses() {
        cobrancacliente cliente = cliente();
        clicar(cliente, R.id.btoVisita);
        visita v = Robolectric.buildActivity(visita.class, proxima(cliente, visita.class)).setup().get();
        clicar(v, R.id.btoNaoEncontrado);
        dlg_visita_naoencontrado tela = seguir(v, dlg_visita_naoencontrado.class);
        Calendar dia = Calendar.getInstance();
        // 31 December of last year is in the past and refused.
        dia.set(dia.get(Calendar.YEAR) - 1, Calendar.DECEMBER, 31);
        escolherDia(tela, dia);
        assertEquals("Dia Recusado!!! ", ShadowToast.getTextOfLatestToast());

        // The 1st two months ahead is kept as that month rather than being read as a day of the
        // current or next month.
        dia = primeiroDia(2);
        escolherDia(tela, dia);
        clicar(tela, R.id.btoImpRecado);
        // The stored month and year are those of the chosen day, whatever year it falls in.
        assertEquals("1|" + (dia.get(Calendar.MONTH) + 1) + "|" + dia.get(Calendar.YEAR), valor("SELECT dia||'|'||mes||'|'||ano FROM remarcacoes"));
        assertEquals("1|SIM", valor("SELECT receberdia||'|'||remarcado FROM clientes"));
    }

    @Test
    public void visitaSoOuveOGpsEnquantoAberta() {
        cobrancacliente cliente = cliente();
        clicar(cliente, R.id.btoVisita);
        ActivityController<visita> tela = Robolectric.buildActivity(visita.class, proxima(cliente, visita.class)).setup();
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The visit screen listens for location only while resumed.
        assertTrue(shadowOf(gps).getLocationUpdateListeners().contains(tela.get()));
        tela.pause();
        assertFalse(shadowOf(gps).getLocationUpdateListeners().contains(tela.get()));
        tela.resume();
        assertTrue(shadowOf(gps).getLocationUpdateListeners().contains(tela.get()));
    }

    @Test
    // decodeFile answers null for a missing logo, as on a device
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void J36_avisosSemCobradorNemLogoReimpressosAoVoltar() throws Exception {
        ByteArrayOutputStream bytes = impressora();
        // the app's folder holds no logo yet
        for (String f : new String[]{"cobranca/logoimp.jpg", "cobranca/fotosassociados", "cobranca"}) {
            new File(ext, f).delete();
        }
        // no collector yet (visita and dlg_visita_naoencontrado let that through)
        db.execSQL("DELETE FROM cobrador");
        // The print screens read the client from configuracoes rather than from an extra.
        db.execSQL("UPDATE configuracoes SET clienteid='101'");

        // printed on opening; left for another app and back, printed again over the same link
        ActivityController<imprimirremarcacao> recado = Robolectric.buildActivity(imprimirremarcacao.class,
                new Intent(app, imprimirremarcacao.class).putExtra("Chave_DiaRetorno", 20)).setup();
        // The notice prints once on opening.
        impresso(bytes, "AVISO DE VISITA", 1);
        // Leaving and returning keeps the screen, and btoOpcNao prints again over the same link,
        // giving a second notice.
        recado.pause().stop().restart().resume();
        clicar(recado.get(), R.id.btoOpcNao);
        String texto = impresso(bytes, "AVISO DE VISITA", 2);
        assertFalse(recado.get().isFinishing());
        // GS v 0 is the ESC/POS raster image command; without a logo no image is sent.
        assertFalse(texto.contains("\u001Dv0"));

        ActivityController<imprimirnotificacao> notificacao = Robolectric.buildActivity(imprimirnotificacao.class,
                new Intent(app, imprimirnotificacao.class).putExtra("Chave_Tipo", "NOTIFICACAO")).setup();
        impresso(bytes, "Assinatura", 1);
        notificacao.pause().stop().restart().resume();
        clicar(notificacao.get(), R.id.btoOpcNao);
        impresso(bytes, "Assinatura", 2);
        assertFalse(notificacao.get().isFinishing());

        // a client id with no client row: the notice still prints
        db.execSQL("UPDATE configuracoes SET clienteid='999'");
        Robolectric.buildActivity(imprimirremarcacao.class, new Intent(app, imprimirremarcacao.class).putExtra("Chave_DiaRetorno", 20)).setup();
        impresso(bytes, "AVISO DE VISITA", 3);

        // no printer saved: printing again only says so
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("EnderecoImpressoraRecibo", "").commit();
        // An empty printer address makes btoOpcNao show the connection message; the screens are
        // built with no intent at all.
        clicar(Robolectric.buildActivity(imprimirremarcacao.class).setup().get(), R.id.btoOpcNao);
        assertEquals("Nao foi possivel conectar, Verifique a impressora", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        clicar(Robolectric.buildActivity(imprimirnotificacao.class).setup().get(), R.id.btoOpcNao);
        assertEquals("Nao foi possivel conectar, Verifique a impressora", ShadowToast.getTextOfLatestToast());
    }

    /** LigacaoRecebida, as the call of J32 opens it. */
    private LigacaoRecebida contato() {
        Intent i = new Intent(app, LigacaoRecebida.class).putExtra("Chave_ClienteId", "101")
                .putExtra("Chave_Telefone", "62999990000").putExtra("Chave_TipoContato", "LIGACAO REALIZADA");
        return Robolectric.buildActivity(LigacaoRecebida.class, i).setup().get();
    }

    @Test
    public void J37_contatoPriorizaAbreOuReagenda() {
        // The contact screen counts one open bill and shows a distance that starts with 1111.
        LigacaoRecebida tela = contato();
        assertEquals("MARIA DA SILVA", texto(tela, R.id.txtNome));
        assertEquals("1", texto(tela, R.id.txtQtTx));
        assertTrue(texto(tela, R.id.txtDistancia).startsWith("1111"));
        // The map marker is titled with the client's matricula.
        assertEquals("5501", mapa(tela, R.id.mapa).marcadores().get(0).getTitle());
        clicar(tela, R.id.btoAbrirCliente);
        assertEquals("101", proxima(tela, cobrancacliente.class).getStringExtra("CHAVE_CLIENTEID"));
        // Prioritizing marks the client PRIORITARIO and closes the screen.
        clicar(tela, R.id.btoPriorizar);
        assertEquals("PRIORITARIO", valor("SELECT situacaocob FROM clientes"));
        assertTrue(tela.isFinishing());

        // a later day of this month (today)
        tela = contato();
        // Rescheduling first shows the calendar.
        clicar(tela, R.id.btoRemarcar);
        assertEquals(View.VISIBLE, tela.findViewById(R.id.llCalendario).getVisibility());
        Calendar hoje = Calendar.getInstance();
        int dia = hoje.get(Calendar.DAY_OF_MONTH);
        escolherDia(tela, hoje);
        clicar(tela, R.id.btoReAgendaVisita);
        // A day not before today stays in this month; the row keeps day, month counted from 1 and
        // collector 7.
        assertEquals(dia + "|" + (hoje.get(Calendar.MONTH) + 1) + "|7", valor("SELECT dia||'|'||mes||'|'||cobradorid FROM remarcacoes"));
        // The visit row for the rescheduling has a non-null hora equal to tempo.
        assertEquals("7|RECADO|" + dia, valor("SELECT cobradorid||'|'||local||'|'||diaremarca FROM visita WHERE hora IS NOT NULL AND tempo=hora"));
        assertEquals(dia + "|SIM", valor("SELECT receberdia||'|'||remarcado FROM clientes"));
        assertTrue(tela.isFinishing());
    }

    @Test
    public void J37_reagendaParaOMesSeguinte() {
        // The 1st of next month: add rolls the year when this is December.
        Calendar mesQueVem = Calendar.getInstance();
        mesQueVem.add(Calendar.MONTH, 1);
        mesQueVem.set(Calendar.DAY_OF_MONTH, 1);
        LigacaoRecebida tela = contato();
        clicar(tela, R.id.btoRemarcar);
        escolherDia(tela, mesQueVem);
        clicar(tela, R.id.btoReAgendaVisita);
        // On the 1st of a month no question comes up, as that day is not below today.
        if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) > 1) {
            // the 1st comes before today's day: the screen asks if it is next month, and waits
            assertFalse(tela.isFinishing());
            responder(AlertDialog.BUTTON_POSITIVE);
        }
        // Once next month is confirmed, month and year are next month's.
        assertEquals("1|" + (mesQueVem.get(Calendar.MONTH) + 1) + "|" + mesQueVem.get(Calendar.YEAR), valor("SELECT dia||'|'||mes||'|'||ano FROM remarcacoes"));
        assertEquals(1, contar("SELECT * FROM visita WHERE local='RECADO'"));
        assertTrue(tela.isFinishing());
    }

    /** A day two months ahead keeps its month; another year's day is judged with its year. */
    @Test
    public void J37_reagendaParaDaquiADoisMesesOuOutroAno() {
        LigacaoRecebida tela = contato();
        clicar(tela, R.id.btoRemarcar);
        Calendar dia = Calendar.getInstance();
        dia.set(dia.get(Calendar.YEAR) - 1, Calendar.DECEMBER, 31);
        escolherDia(tela, dia);
        // A day in last year is refused even though its month number is higher.
        assertEquals("Dia Recusado!!! ", ShadowToast.getTextOfLatestToast());
        // The 1st twelve months ahead is in another year and is accepted, with its day shown in a
        // toast.
        escolherDia(tela, primeiroDia(12));
        assertEquals("Remarcar para o Dia: 1", ShadowToast.getTextOfLatestToast());

        dia = primeiroDia(2);
        escolherDia(tela, dia);
        clicar(tela, R.id.btoReAgendaVisita);
        // Two months ahead keeps that month and year without any question.
        assertEquals("1|" + (dia.get(Calendar.MONTH) + 1) + "|" + dia.get(Calendar.YEAR), valor("SELECT dia||'|'||mes||'|'||ano FROM remarcacoes"));
        assertTrue(tela.isFinishing());
    }

    @Test
    public void J38_periodoDeCobranca() {
        periodocobranca tela = doCliente(R.id.btoPeriodo, periodocobranca.class);
        clicar(tela, R.id.btoConfirmar);
        // Confirming without a chosen period is refused and stores nothing.
        assertEquals("Selecione um periodo de visita!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, contar("SELECT * FROM periodorecebimento"));
        clicar(tela, R.id.btoTarde);
        assertEquals("TARDE", texto(tela, R.id.txtPeriodoSelecionado));
        clicar(tela, R.id.btoConfirmar);
        // The chosen period goes to the client and to a pending CADASTRADO row in
        // periodorecebimento, then the screen closes.
        assertEquals("TARDE", valor("SELECT periodocobranca FROM clientes"));
        assertEquals("101|TARDE|CADASTRADO", valor("SELECT clienteid||'|'||periodocobranca||'|'||situacao FROM periodorecebimento"));
        assertTrue(tela.isFinishing());
    }

    @Test
    public void J39_mapaDoCliente() {
        GoogleMap m = mapa(doCliente(R.id.btoMapaCliente, mapadocliente.class), R.id.mapa);
        Marker casa = m.marcadores().get(0);
        // The marker carries the matricula as title and the name as snippet, placed at the
        // client's home.
        assertEquals("5501|MARIA DA SILVA", casa.getTitle() + "|" + casa.getSnippet());
        assertEquals(-16.68, casa.getPosition().latitude, 1e-9);
        // The camera is centred on the client at zoom 18.
        assertEquals(-16.68, m.camera().target.latitude, 1e-9);
        assertEquals(18f, m.camera().zoom, 0);
    }

    @Test
    public void J40_alertaDeTaxasEmAberto() {
        dlg_Alerta_Recebimento tela = doCliente(R.id.btoAlertaRecebimento, dlg_Alerta_Recebimento.class);
        clicar(tela, R.id.btoConfirmar);
        // Confirming stores a yellow open-fees problem for client 101 and collector 7.
        assertEquals("101|7|TAXAS EM ABERTO|AMARELA", valor("SELECT clienteid||'|'||cobradorid||'|'||tipo||'|'||bandeira FROM problemas"));
        // The screen then opens the settled bills screen and closes.
        proxima(tela, cobrancatitulosbaixados.class);
        assertTrue(tela.isFinishing());
    }
}
