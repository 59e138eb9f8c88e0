package com.bravidex.cobranca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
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
import android.os.Bundle;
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
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import servidores.AvantinoServidor;

/**
 * J28 to J40: the client screen (cobrancacliente), opened as cobrancapesquisa opens it, and the
 * screens it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class ClienteTest {
    private static final String IMPRESSORA = "00:11:22:33:44:55";
    private Application app;
    private SQLiteDatabase db;
    private LocationManager gps;
    private File ext;

    @Before
    public void preparar() {
        app = RuntimeEnvironment.getApplication();
        Ativacao.ativar(app, "MYSQL", "cob_issue8_cliente");
        db = new BancodeDados(app).getWritableDatabase();
        // what activation writes besides the prefs: the company in configuracoes, the app's folders
        db.execSQL("UPDATE configuracoes SET empresaid='empresa1', empresa='Empresa Teste'");
        ext = Environment.getExternalStorageDirectory();
        new File(ext, "cobranca/fotosassociados").mkdirs();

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
        c.put("ImagemCadastro", "101-CADASTRO.jpg");
        db.insertOrThrow("clientes", null, c);
        ContentValues cob = new ContentValues();
        cob.put("cobradorid", "7");
        cob.put("cobrador", "JOAO");
        cob.put("telefone", "62988887777");
        db.insertOrThrow("cobrador", null, cob);
        titulo("9001", 100, "CNT", null, null);

        // the collector's phone: location allowed, GPS on, standing 0.01 degree north of the client
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.CALL_PHONE, android.Manifest.permission.SEND_SMS);
        gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(-16.6700);
        aqui.setLongitude(-49.2500);
        shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, aqui);
    }

    // ---------------------------------------------------------------- helpers

    private void titulo(String id, double valor, String tipoCobranca, String obs, String agendada) {
        ContentValues t = new ContentValues();
        t.put("tituloid", id);
        t.put("clienteid", "101");
        t.put("cobradorid", "7");
        t.put("descricaomes", "Janeiro/2027");
        t.put("valor", valor);
        t.put("valororiginal", valor);
        t.put("situacao", "EM ABERTO");
        t.put("mes", 1);
        t.put("ano", 2027);
        t.put("TipoCobranca", tipoCobranca);
        t.put("Observacoes", obs);
        t.put("DataAgendada", agendada);
        db.insertOrThrow("titulos", null, t);
    }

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

    /** The client screen, with the Intent cobrancapesquisa builds for a tapped client. */
    private cobrancacliente abrirCliente() {
        Intent i = new Intent(app, cobrancacliente.class);
        Bundle b = new Bundle();
        b.putString("CHAVE_CLIENTEID", "101");
        i.putExtras(b);
        return Robolectric.buildActivity(cobrancacliente.class, i).setup().get();
    }

    /** The client screen, its alerts screen (if it opened one) set aside. */
    private cobrancacliente cliente() {
        cobrancacliente tela = abrirCliente();
        shadowOf(tela).clearNextStartedActivities();
        return tela;
    }

    /** Checks that the screen started next is {@code tela} and opens it with that Intent. */
    private static <T extends Activity> T seguir(Activity de, Class<T> tela) {
        Intent i = shadowOf(de).getNextStartedActivity();
        assertEquals(tela.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(tela, i).setup().get();
    }

    private static View linha(ListView lista, int posicao) {
        return lista.getAdapter().getView(posicao, null, lista);
    }

    private static GoogleMap mapa(Activity a, int id) {
        final GoogleMap[] m = new GoogleMap[1];
        ((MapFragment) a.getFragmentManager().findFragmentById(id)).getMapAsync(g -> m[0] = g);
        idle();
        return m[0];
    }

    /** Taps a day in the screen's calendar (the listener the screen gave it). */
    private static void escolherDia(CalendarView calendario, Calendar dia) {
        Object delegado = ReflectionHelpers.getField(calendario, "mDelegate");
        CalendarView.OnDateChangeListener ouvinte = ReflectionHelpers.getField(delegado, "mOnDateChangeListener");
        ouvinte.onSelectedDayChange(calendario, dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH));
    }

    private static SmsManagerEnviado sms() {
        org.robolectric.shadows.ShadowSmsManager.TextSmsParams p =
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        return p == null ? null : new SmsManagerEnviado(p.getDestinationAddress(), p.getText());
    }

    private static final class SmsManagerEnviado {
        final String para, texto;

        SmsManagerEnviado(String para, String texto) {
            this.para = para;
            this.texto = texto;
        }
    }

    /** The paired printer of pref EnderecoImpressoraRecibo; what reaches its socket is collected. */
    private ByteArrayOutputStream impressora() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("EnderecoImpressoraRecibo", IMPRESSORA).commit();
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptador).setEnabled(true);
        BluetoothDevice impressora = adaptador.getRemoteDevice(IMPRESSORA);
        shadowOf(adaptador).setBondedDevices(Collections.singleton(impressora));
        // the company logo that the settings download puts in the app's folder
        Bitmap logo = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(ext, "cobranca/logoimp.jpg"))) {
            logo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        BluetoothSocket socket = impressora.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        InputStream recebido = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Thread leitor = new Thread(() -> {
            byte[] buf = new byte[1024];
            try {
                int n;
                while ((n = recebido.read(buf)) != -1) {
                    synchronized (bytes) {
                        bytes.write(buf, 0, n);
                    }
                }
            } catch (Exception fim) {
                // the printing thread ended
            }
        });
        leitor.setDaemon(true);
        leitor.start();
        return bytes;
    }

    private static String impresso(ByteArrayOutputStream bytes, String ate) {
        Ativacao.esperar(() -> {
            synchronized (bytes) {
                return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1).contains(ate);
            }
        });
        synchronized (bytes) {
            return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }

    /** The phone's call log: newest call first unless the query asks for another order. */
    public static class Chamadas extends ContentProvider {
        final List<long[]> linhas = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] colunas, String selecao, String[] args, String ordem) {
            List<long[]> l = new ArrayList<>(linhas);
            Comparator<long[]> porData = Comparator.comparingLong(r -> r[0]);
            l.sort(ordem != null && !ordem.toUpperCase(Locale.ROOT).contains("DESC") ? porData : porData.reversed());
            MatrixCursor c = new MatrixCursor(new String[]{CallLog.Calls.DATE, CallLog.Calls.DURATION});
            for (long[] r : l) {
                c.addRow(new Object[]{r[0], r[1]});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void J28_dadosDoClienteEAlertas() {
        db.execSQL("UPDATE clientes SET Alertas='LIGAR ANTES DE IR@', ContratoAtendido='SIM', Saldo=30 WHERE clienteid='101'");
        titulo("9002", 50, "MEN", "ACORDO FEITO", "2026-12-20");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("FalarNomeAssociado", "SIM").commit();
        ShadowTextToSpeech.addLanguageAvailability(new Locale("pt", "BR"));

        cobrancacliente tela = abrirCliente();
        assertEquals("MARIA DA SILVA", ((TextView) tela.findViewById(R.id.txtTitular)).getText().toString());
        assertEquals("5501", ((TextView) tela.findViewById(R.id.txtMatricula)).getText().toString());
        assertEquals("CENTRO-GOIANIA", ((TextView) tela.findViewById(R.id.txtBairro)).getText().toString());
        // the balance already paid comes off the contract's bill: 100 - 30 + 50
        assertEquals("2", ((TextView) tela.findViewById(R.id.txtQtTx)).getText().toString());
        assertEquals("120.00", ((TextView) tela.findViewById(R.id.txtValorTx)).getText().toString());
        assertEquals("ATENÇÃO, este contrato já foi atendido", ShadowToast.getTextOfLatestToast());

        // the name is spoken
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("MARIA DA SILVA", shadowOf(tts).getLastSpokenText());

        // the house on the map
        Marker casa = mapa(tela, R.id.MapaAssociado).marcadores().get(0);
        assertEquals(-16.68, casa.getPosition().latitude, 1e-9);
        assertEquals(-49.25, casa.getPosition().longitude, 1e-9);

        // the alerts open by themselves, the bill's note and agreed date among them
        Associado_Alertas alertas = seguir(tela, Associado_Alertas.class);
        assertEquals("LIGAR ANTES DE IR@ACORDO FEITO Agendamento: 20/12/2026@", alertas.getIntent().getStringExtra("Chave_Alertas"));
        ListView lista = alertas.findViewById(R.id.lvAlertas);
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("ACORDO FEITO Agendamento: 20/12/2026",
                ((TextView) linha(lista, 1).findViewById(R.id.tvCidade)).getText().toString());
        clicar(alertas, R.id.btoFecharTela);
        assertTrue(alertas.isFinishing());
        clicar(tela, R.id.btoAlertas);
        assertEquals(Associado_Alertas.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A device's Environment: the public directory of a type is that folder under the external
     * storage, whether the type starts with "/" or not (Robolectric's resolves "/x" to the root).
     */
    @Implements(Environment.class)
    public static class AmbienteDoAparelho extends ShadowEnvironment {
        @Implementation
        protected static File getExternalStoragePublicDirectory(String tipo) {
            return new File(Environment.getExternalStorageDirectory(), tipo);
        }
    }

    @Test
    @Config(shadows = AmbienteDoAparelho.class)
    public void J29_fotoTiradaCortadaEReduzida() throws Exception {
        db.execSQL("UPDATE clientes SET Saldo=30 WHERE clienteid='101'");
        cobrancacliente tela = cliente();
        clicar(tela, R.id.btoTirarFoto);
        ShadowActivity.IntentForResult camera = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri destino = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.bravidex.cobranca.provider", destino.getAuthority());

        // the camera writes its picture where it was asked to
        File foto = new File(ext, "cobranca/fotosassociados/101-CADASTRO.jpg");
        Bitmap tirada = Bitmap.createBitmap(960, 1280, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(foto)) {
            tirada.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(tela).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals("7|FOTOGRAFADA", valor("SELECT cobradorid||'|'||situacao FROM fotos WHERE clienteid='101'"));

        ShadowActivity.IntentForResult corte = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", corte.intent.getAction());
        assertEquals(destino, corte.intent.getData());
        assertEquals(480, corte.intent.getIntExtra("outputX", 0));
        // the crop app writes its square back over the photo
        Bitmap cortada = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(foto)) {
            cortada.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(tela).receiveResult(corte.intent, Activity.RESULT_OK, new Intent());
        Bitmap final_ = BitmapFactory.decodeFile(foto.getPath());
        assertEquals(480, final_.getWidth());
        assertEquals(480, final_.getHeight());
        // the crop's return leaves the contract's bill as the balance set it
        assertEquals(70.0, Double.parseDouble(valor("SELECT valor FROM titulos WHERE tituloid='9001'")), 0);

        // the photo in its own window, which can take another
        clicar(tela, R.id.fotoAssociado);
        dlg_foto janela = seguir(tela, dlg_foto.class);
        assertNotNull(((ImageView) janela.findViewById(R.id.fotoAssociado)).getDrawable());
        new File(ext, Environment.DIRECTORY_DCIM + "/Camera").mkdirs();
        clicar(janela, R.id.btoTiraFoto);
        Intent outra = shadowOf(janela).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, outra.getAction());
        assertNotNull(outra.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    @Test
    public void J30_telefonesDoCliente() {
        cobrancacliente cliente = cliente();
        clicar(cliente, R.id.btoTelefones);
        TelefonesDoCliente tela = seguir(cliente, TelefonesDoCliente.class);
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

        // the client screen's own "main phone" question, for a client without one
        db.execSQL("UPDATE clientes SET telefone='' WHERE clienteid='101'");
        cobrancacliente semFone = cliente();
        clicar(semFone, R.id.btoTitulos);
        EditText digitado = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        digitado.setText("62977776666");
        responder(AlertDialog.BUTTON_POSITIVE);
        assertEquals("62977776666", valor("SELECT telefone FROM clientes WHERE clienteid='101'"));
        assertEquals("PRINCIPAL|S", valor("SELECT proprietario||'|'||principal FROM telefonesporcliente WHERE telefone='62977776666'"));
    }

    @Test
    public void J30_telefoneCurtoRecusado() {
        cobrancacliente cliente = cliente();
        clicar(cliente, R.id.btoTelefones);
        TelefonesDoCliente tela = seguir(cliente, TelefonesDoCliente.class);
        ((EditText) tela.findViewById(R.id.edtTelefone)).setText("6298123");
        clicar(tela, R.id.btoAdicionarTelefone);
        responder(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Numero Invalido, tente outro numero", ShadowToast.getTextOfLatestToast());
        assertEquals(0, contar("SELECT * FROM telefonesporcliente"));
    }

    @Test
    public void J31_telefoneConfirmadoAntesDosTitulos() {
        db.execSQL("UPDATE clientes SET confirmarfone='SIM' WHERE clienteid='101'");
        cobrancacliente cliente = cliente();
        clicar(cliente, R.id.btoTitulos);
        Confirma_Telefone tela = seguir(cliente, Confirma_Telefone.class);
        assertEquals("62999990000", ((TextView) tela.findViewById(R.id.txtTelefoneAtual)).getText().toString());

        EditText novo = tela.findViewById(R.id.edtNovoTelefone);
        novo.setText("6298");
        clicar(tela, R.id.btoSalvarNovoTelefone);
        assertEquals("Numero Invalido, tente outro numero", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tela).getNextStartedActivity());

        novo.setText("62981112222");
        assertEquals("(62)98111-2222", novo.getText().toString());
        clicar(tela, R.id.btoSalvarNovoTelefone);
        assertEquals("62981112222|NAO", valor("SELECT telefone||'|'||confirmarfone FROM clientes WHERE clienteid='101'"));
        assertEquals("PRINCIPAL|CADASTRADO|S", valor("SELECT proprietario||'|'||situacao||'|'||principal FROM telefonesporcliente WHERE telefone='62981112222'"));
        Intent titulos = shadowOf(tela).getNextStartedActivity();
        assertEquals(cobrancatitulos.class.getName(), titulos.getComponent().getClassName());
        assertEquals("101", titulos.getStringExtra("Chave_ClienteId"));
        assertEquals("5501", titulos.getStringExtra("Chave_MatriculaId"));
        // 0.01 degree of latitude from the client
        assertEquals(1112, titulos.getDoubleExtra("Chave_Distancia", 0), 1);
        assertTrue(tela.isFinishing());

        // confirmed once: the next time the bills open straight away
        cobrancacliente depois = cliente();
        clicar(depois, R.id.btoTitulos);
        assertEquals(cobrancatitulos.class.getName(), shadowOf(depois).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void J32_ligacaoEWhatsApp() {
        Chamadas chamadas = Robolectric.setupContentProvider(Chamadas.class, CallLog.AUTHORITY);
        cobrancacliente tela = cliente();
        clicar(tela, R.id.btoLigar);
        ShadowActivity.IntentForResult ligacao = shadowOf(tela).getNextStartedActivityForResult();
        shadowOf(tela).clearNextStartedActivities();
        assertEquals(Intent.ACTION_CALL, ligacao.intent.getAction());
        assertEquals("tel:999990000", ligacao.intent.getDataString());

        // the call lasted 45 s; an older call in the log lasted 5 s
        chamadas.linhas.add(new long[]{1_000L, 5});
        chamadas.linhas.add(new long[]{2_000L, 45});
        shadowOf(tela).receiveResult(ligacao.intent, Activity.RESULT_OK, null);
        Intent contato = shadowOf(tela).getNextStartedActivity();
        assertEquals(LigacaoRecebida.class.getName(), contato.getComponent().getClassName());
        assertEquals("101", contato.getStringExtra("Chave_ClienteId"));
        assertEquals("62999990000", contato.getStringExtra("Chave_Telefone"));
        assertEquals("LIGACAO REALIZADA", contato.getStringExtra("Chave_TipoContato"));

        // a short call opens nothing
        chamadas.linhas.add(new long[]{3_000L, 8});
        clicar(tela, R.id.btoLigar);
        ligacao = shadowOf(tela).getNextStartedActivityForResult();
        shadowOf(tela).clearNextStartedActivities();
        shadowOf(tela).receiveResult(ligacao.intent, Activity.RESULT_OK, null);
        assertNull(shadowOf(tela).getNextStartedActivity());

        clicar(tela, R.id.btoWhats);
        Intent whats = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whats.getAction());
        assertEquals("https://api.whatsapp.com/send?phone=556299990000", whats.getDataString());

        // with the DDD option the whole number is dialled
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("UsaDDDLigacao", "SIM").commit();
        cobrancacliente comDDD = cliente();
        clicar(comDDD, R.id.btoLigar);
        assertEquals("tel:62999990000", shadowOf(comDDD).getNextStartedActivityForResult().intent.getDataString());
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
        cobrancacliente cliente = cliente();
        clicar(cliente, R.id.btoDependentes);
        dependentes tela = seguir(cliente, dependentes.class);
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
        cobrancacliente cliente = cliente();
        clicar(cliente, R.id.btoAlteracoes);
        Alteracoes tela = seguir(cliente, Alteracoes.class);
        Spinner tipo = tela.findViewById(R.id.spnAlteracao);
        EditText alteracao = tela.findViewById(R.id.edtAlteracao);

        // the client's position moves to where the collector stands
        clicar(tela, R.id.btoAlterarPosicaoGPS);
        responder(AlertDialog.BUTTON_POSITIVE);
        assertEquals("-16.67|-49.25", valor("SELECT latitude||'|'||longitude FROM clientes WHERE clienteid='101'"));
        assertEquals("-16.67|ALTERACAO|CADASTRADO", valor("SELECT latitude||'|'||tipo||'|'||situacao FROM gpscliente WHERE clienteid='101'"));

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
                    + " (9101, 101, '1', 100.00, '2027-01-10', 'MENSALIDADE', 'Em Aberto'),"
                    + " (9102, 101, '2', 100.00, '2027-02-10', 'MENSALIDADE', 'Em Aberto'),"
                    + " (9103, 101, '0', 50.00, '2026-11-10', 'MENSALIDADE', 'Pago')");
            // the local bill 9001 is of the old debt; 9102 was received here and is not sent yet
            db.execSQL("INSERT INTO titulosrec (tituloid, clienteid, situacaoenvio) VALUES ('9102', '101', 'CADASTRADO')");

            cobrancacliente cliente = cliente();
            clicar(cliente, R.id.btoAtualizaDivida);
            ShadowActivity.IntentForResult pedido = shadowOf(cliente).getNextStartedActivityForResult();
            Atualizar_Divida tela = Robolectric.buildActivity(Atualizar_Divida.class, pedido.intent).setup().get();
            Ativacao.esperar(tela::isFinishing);

            assertEquals(1, contar("SELECT * FROM titulos WHERE clienteid='101'"));
            assertEquals("9101|100.0|Janeiro/2027|EM ABERTO|2027-01-10|MENSALIDADE|5501|01|7",
                    valor("SELECT tituloid||'|'||valor||'|'||descricaomes||'|'||situacao||'|'||vencimento||'|'||tiporecebimento"
                            + "||'|'||matriculaId||'|'||grupo||'|'||cobradorid FROM titulos WHERE clienteid='101'"));
            // back on the client screen the totals follow
            shadowOf(cliente).receiveResult(pedido.intent, shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
            assertEquals("1", ((TextView) cliente.findViewById(R.id.txtQtTx)).getText().toString());
            assertEquals("100.00", ((TextView) cliente.findViewById(R.id.txtValorTx)).getText().toString());
        }
    }

    @Test
    public void J35_atualizarDividaPelaApiAvantino() throws Exception {
        AvantinoServidor avantino = new AvantinoServidor();
        try {
            Ativacao.ativar(app, "AVANTINO", "avantino").edit()
                    .putString("IpTerc", "http://127.0.0.1:" + avantino.porta())
                    .putString("UsuarioTer", "integracao")
                    .putString("SenhaTerc", "avant2026")
                    .commit();
            cobrancacliente cliente = cliente();
            clicar(cliente, R.id.btoAtualizaDivida);
            ShadowActivity.IntentForResult pedido = shadowOf(cliente).getNextStartedActivityForResult();
            Atualizar_Divida tela = Robolectric.buildActivity(Atualizar_Divida.class, pedido.intent).setup().get();
            Ativacao.esperar(tela::isFinishing);

            // contract 101's balance and phone, and its two unpaid bills in place of the old one
            assertEquals("90.0|(62) 99111-0101", valor("SELECT Saldo||'|'||telefone FROM clientes WHERE clienteid='101'"));
            assertEquals("5001|5002", valor("SELECT group_concat(tituloid, '|') FROM (SELECT tituloid FROM titulos WHERE clienteid='101' ORDER BY tituloid)"));
            assertEquals("Dezembro/2026|45.0|2026-12-10|CARNE|Cobrar a tarde|2026-12-18", valor("SELECT descricaomes||'|'||valor||'|'||vencimento"
                    + "||'|'||TipoCobranca||'|'||Observacoes||'|'||DataAgendada FROM titulos WHERE tituloid='5002'"));
            assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
            assertEquals(90.0, shadowOf(tela).getResultIntent().getDoubleExtra("Chave_Saldo", 0), 0);

            shadowOf(cliente).receiveResult(pedido.intent, shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
            assertEquals("Saldo 90.0", ShadowToast.getTextOfLatestToast());
            assertEquals("2", ((TextView) cliente.findViewById(R.id.txtQtTx)).getText().toString());
            assertEquals("90.00", ((TextView) cliente.findViewById(R.id.txtValorTx)).getText().toString());
        } finally {
            avantino.parar();
        }
    }

    @Test
    public void J36_visitaRegistraCadaDesfecho() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("TelefoneFilial", "6233334444").commit();
        cobrancacliente cliente = cliente();
        clicar(cliente, R.id.btoVisita);
        Intent aVisita = shadowOf(cliente).getNextStartedActivity();
        assertEquals(visita.class.getName(), aVisita.getComponent().getClassName());
        assertEquals("101", aVisita.getStringExtra("Chave_ClienteId"));
        assertEquals("62999990000", aVisita.getStringExtra("Chave_TelefoneAssociado"));
        assertEquals(1112, aVisita.getDoubleExtra("Chave_Distancia", 0), 1);
        String dia = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

        // next month
        visita tela = Robolectric.buildActivity(visita.class, aVisita).setup().get();
        clicar(tela, R.id.btoProximoMes);
        assertEquals("PROXIMOMES", valor("SELECT situacaocob FROM clientes WHERE clienteid='101'"));
        assertEquals("7|VISITA|" + dia + "|-16.67|CADASTRADO", valor("SELECT cobradorid||'|'||tipo||'|'||diavisita||'|'||latitude||'|'||situacaoenvio FROM visita WHERE local='PROXIMOMES'"));
        Intent lista = shadowOf(tela).getNextStartedActivity();
        assertEquals(cobrancapesquisa.class.getName(), lista.getComponent().getClassName());
        assertTrue((lista.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // not there any more
        tela = Robolectric.buildActivity(visita.class, aVisita).setup().get();
        clicar(tela, R.id.btoInesistente);
        responder(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, contar("SELECT * FROM visita WHERE local='INESISTENTE'"));
        assertEquals(cobrancapesquisa.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());

        // come back later, at a given hour
        tela = Robolectric.buildActivity(visita.class, aVisita).setup().get();
        clicar(tela, R.id.btoRemarcaHora);
        EditText hora = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        hora.setText("1430");
        responder(AlertDialog.BUTTON_POSITIVE);
        assertEquals(dia + "|14:30", valor("SELECT diaremarcahora||'|'||horaremarca FROM clientes WHERE clienteid='101'"));
        assertEquals(1, contar("SELECT * FROM visita WHERE local='MAIS TARDE'"));

        // wrong address: the day moves to today and the client gets an SMS
        tela = Robolectric.buildActivity(visita.class, aVisita).setup().get();
        clicar(tela, R.id.btoEnderecoIncorreto);
        assertEquals(dia, valor("SELECT receberdia FROM clientes WHERE clienteid='101'"));
        SmsManagerEnviado sms = sms();
        assertEquals("62999990000", sms.para);
        assertTrue(sms.texto.contains("Empresa Teste") && sms.texto.endsWith("6233334444"));
        assertEquals(cobrancapesquisa.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void J36_notificacaoETermoImpressos() throws Exception {
        ByteArrayOutputStream bytes = impressora();
        cobrancacliente cliente = cliente();
        clicar(cliente, R.id.btoVisita);
        Intent aVisita = shadowOf(cliente).getNextStartedActivity();

        visita tela = Robolectric.buildActivity(visita.class, aVisita).setup().get();
        clicar(tela, R.id.btoImprimeNotificacao);
        assertEquals(1, contar("SELECT * FROM visita WHERE local='NOTIFICACAO'"));
        Intent notificacao = shadowOf(tela).getNextStartedActivity();
        assertEquals("NOTIFICACAO", notificacao.getStringExtra("Chave_Tipo"));
        Robolectric.buildActivity(imprimirnotificacao.class, notificacao).setup();
        String texto = impresso(bytes, "Assinatura");
        assertTrue(texto.contains("NOTIFICACAO"));
        assertTrue(texto.contains("MARIA DA SILVA"));
        assertTrue(texto.contains("5501"));
        assertTrue(texto.contains("Empresa Teste"));
    }

    @Test
    public void J36_termoDeCancelamentoImpresso() throws Exception {
        ByteArrayOutputStream bytes = impressora();
        cobrancacliente cliente = cliente();
        clicar(cliente, R.id.btoVisita);
        visita tela = Robolectric.buildActivity(visita.class, shadowOf(cliente).getNextStartedActivity()).setup().get();
        clicar(tela, R.id.btoImprimeTermo);
        assertEquals(1, contar("SELECT * FROM visita WHERE local='TERMO DE CANCELAMENTO'"));
        Intent termo = shadowOf(tela).getNextStartedActivity();
        assertEquals("TERMOCANCELAMENTO", termo.getStringExtra("Chave_Tipo"));
        Robolectric.buildActivity(imprimirnotificacao.class, termo).setup();
        String texto = impresso(bytes, "Assinatura");
        assertTrue(texto.contains("CANCELAMENTO"));
        assertTrue(texto.contains("Eu MARIA DA SILVA"));
    }

    @Test
    public void J36_naoEncontradoRemarcaImprimeRecadoEEnviaSms() throws Exception {
        ByteArrayOutputStream bytes = impressora();
        cobrancacliente cliente = cliente();
        clicar(cliente, R.id.btoVisita);
        visita tela = Robolectric.buildActivity(visita.class, shadowOf(cliente).getNextStartedActivity()).setup().get();
        clicar(tela, R.id.btoNaoEncontrado);
        dlg_visita_naoencontrado naoEncontrado = seguir(tela, dlg_visita_naoencontrado.class);
        assertTrue(tela.isFinishing());

        clicar(naoEncontrado, R.id.btoImpRecado);
        assertEquals("Informe um dia para retorno", ShadowToast.getTextOfLatestToast());
        Calendar hoje = Calendar.getInstance();
        int dia = hoje.get(Calendar.DAY_OF_MONTH);
        escolherDia(naoEncontrado.findViewById(R.id.calendarView), hoje);

        clicar(naoEncontrado, R.id.btoLigar);
        assertEquals("7|VISITA-REMARCADA|" + dia, valor("SELECT cobradorid||'|'||tipo||'|'||diaremarca FROM visita WHERE local='LIGACAO'"));
        Intent ligar = shadowOf(naoEncontrado).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, ligar.getAction());
        assertEquals("tel:62999990000", ligar.getDataString());

        clicar(naoEncontrado, R.id.btoImpRecado);
        assertEquals(dia + "|SIM|COBRANCA", valor("SELECT receberdia||'|'||remarcado||'|'||situacaocob FROM clientes WHERE clienteid='101'"));
        assertEquals(dia + "|" + (hoje.get(Calendar.MONTH) + 1) + "|" + hoje.get(Calendar.YEAR),
                valor("SELECT dia||'|'||mes||'|'||ano FROM remarcacoes WHERE clienteid='101'"));
        responder(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, contar("SELECT * FROM visita WHERE local='RECADO'"));
        SmsManagerEnviado sms = sms();
        assertEquals("62999990000", sms.para);
        assertTrue(sms.texto.startsWith("Ola Meu Nome e JOAO sou recebedor da Empresa Teste"));
        assertTrue(sms.texto.contains("Volto Dia " + dia + " duvidas me ligue 62988887777"));

        Intent recado = shadowOf(naoEncontrado).getNextStartedActivity();
        assertEquals(imprimirremarcacao.class.getName(), recado.getComponent().getClassName());
        assertEquals(dia, recado.getIntExtra("Chave_DiaRetorno", 0));
        Robolectric.buildActivity(imprimirremarcacao.class, recado).setup();
        String texto = impresso(bytes, "ligue");
        assertTrue(texto.contains("AVISO DE VISITA"));
        assertTrue(texto.contains("MARIA DA SILVA"));
        assertTrue(texto.contains(" " + dia + " "));
    }

    /** LigacaoRecebida, as the call of J32 opens it. */
    private LigacaoRecebida contato() {
        Intent i = new Intent(app, LigacaoRecebida.class);
        Bundle b = new Bundle();
        b.putString("Chave_ClienteId", "101");
        b.putString("Chave_Telefone", "62999990000");
        b.putString("Chave_TipoContato", "LIGACAO REALIZADA");
        i.putExtras(b);
        return Robolectric.buildActivity(LigacaoRecebida.class, i).setup().get();
    }

    @Test
    public void J37_contatoPriorizaAbreOuReagenda() {
        LigacaoRecebida tela = contato();
        assertEquals("MARIA DA SILVA", ((TextView) tela.findViewById(R.id.txtNome)).getText().toString());
        assertEquals("1", ((TextView) tela.findViewById(R.id.txtQtTx)).getText().toString());
        assertTrue(((TextView) tela.findViewById(R.id.txtDistancia)).getText().toString().startsWith("1111"));
        assertEquals("5501", mapa(tela, R.id.mapa).marcadores().get(0).getTitle());

        clicar(tela, R.id.btoAbrirCliente);
        Intent aCliente = shadowOf(tela).getNextStartedActivity();
        assertEquals(cobrancacliente.class.getName(), aCliente.getComponent().getClassName());
        assertEquals("101", aCliente.getStringExtra("CHAVE_CLIENTEID"));

        clicar(tela, R.id.btoPriorizar);
        assertEquals("PRIORITARIO", valor("SELECT situacaocob FROM clientes WHERE clienteid='101'"));
        assertTrue(tela.isFinishing());

        // a later day of this month
        tela = contato();
        clicar(tela, R.id.btoRemarcar);
        assertEquals(View.VISIBLE, tela.findViewById(R.id.llCalendario).getVisibility());
        assertEquals(View.GONE, tela.findViewById(R.id.llMapa).getVisibility());
        Calendar hoje = Calendar.getInstance();
        escolherDia(tela.findViewById(R.id.calendarView), hoje);
        clicar(tela, R.id.btoReAgendaVisita);
        int dia = hoje.get(Calendar.DAY_OF_MONTH);
        assertEquals(dia + "|" + (hoje.get(Calendar.MONTH) + 1) + "|7", valor("SELECT dia||'|'||mes||'|'||cobradorid FROM remarcacoes WHERE clienteid='101'"));
        assertEquals("7|RECADO|" + dia, valor("SELECT cobradorid||'|'||local||'|'||diaremarca FROM visita WHERE clienteid='101' AND hora IS NOT NULL AND tempo=hora"));
        assertEquals(dia + "|SIM", valor("SELECT receberdia||'|'||remarcado FROM clientes WHERE clienteid='101'"));
        assertTrue(tela.isFinishing());
    }

    @Test
    public void J37_reagendaParaOMesSeguinte() {
        Calendar hoje = Calendar.getInstance();
        Calendar mesQueVem = Calendar.getInstance();
        mesQueVem.add(Calendar.MONTH, 1);
        mesQueVem.set(Calendar.DAY_OF_MONTH, 1);
        LigacaoRecebida tela = contato();
        clicar(tela, R.id.btoRemarcar);
        escolherDia(tela.findViewById(R.id.calendarView), mesQueVem);
        clicar(tela, R.id.btoReAgendaVisita);
        if (hoje.get(Calendar.DAY_OF_MONTH) > 1) {
            // the 1st is before today's day: the screen asks whether it is next month, and waits
            assertTrue(!tela.isFinishing());
            responder(AlertDialog.BUTTON_POSITIVE);
        }
        assertEquals("1|" + (mesQueVem.get(Calendar.MONTH) + 1) + "|" + mesQueVem.get(Calendar.YEAR),
                valor("SELECT dia||'|'||mes||'|'||ano FROM remarcacoes WHERE clienteid='101'"));
        assertEquals(1, contar("SELECT * FROM visita WHERE clienteid='101' AND local='RECADO'"));
        assertTrue(tela.isFinishing());
    }

    @Test
    public void J38_periodoDeCobranca() {
        cobrancacliente cliente = cliente();
        clicar(cliente, R.id.btoPeriodo);
        periodocobranca tela = seguir(cliente, periodocobranca.class);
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

    @Test
    public void J39_mapaDoCliente() {
        cobrancacliente cliente = cliente();
        clicar(cliente, R.id.btoMapaCliente);
        mapadocliente tela = seguir(cliente, mapadocliente.class);
        GoogleMap m = mapa(tela, R.id.mapa);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, m.getMapType());
        Marker casa = m.marcadores().get(0);
        assertEquals("5501", casa.getTitle());
        assertEquals("MARIA DA SILVA", casa.getSnippet());
        assertEquals(-16.68, casa.getPosition().latitude, 1e-9);
        assertEquals(-16.68, m.camera().target.latitude, 1e-9);
        assertEquals(18f, m.camera().zoom, 0);
    }

    @Test
    public void J40_alertaDeTaxasEmAberto() {
        cobrancacliente cliente = cliente();
        clicar(cliente, R.id.btoAlertaRecebimento);
        dlg_Alerta_Recebimento tela = seguir(cliente, dlg_Alerta_Recebimento.class);
        clicar(tela, R.id.btoConfirmar);
        assertEquals("7|TAXAS EM ABERTO|AMARELA", valor("SELECT cobradorid||'|'||tipo||'|'||bandeira FROM problemas WHERE clienteid='101'"));
        assertEquals(cobrancatitulosbaixados.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tela.isFinishing());
    }
}
