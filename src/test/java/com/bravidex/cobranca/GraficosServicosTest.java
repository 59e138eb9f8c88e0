/*
 * Checks the chart screens, the incoming-call receiver, two notification-reading services and the
 * GPS route screen against rows seeded into the app's SQLite database. Helpers insert clients,
 * monthly titles and visits, and ligacoes reads back, in id order, what the call and message
 * handlers record in ligacaorecebida. Month, year and due day come from the current calendar, so
 * seeded titles fall in the running month or the one before it. The Contatos provider answers
 * contact lookups for the WhatsApp tests.
 */
package com.bravidex.cobranca;

import static com.bravidex.cobranca.Comum.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListView;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.services.ReadMensageAccessibilityService;
import com.bravidex.cobranca.services.iComNLS;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** J57 charts, J58 incoming call, J59 WhatsApp notice, J60 notification listener, J61 GPS route. */
@RunWith(RobolectricTestRunner.class)
public class GraficosServicosTest {
    private Application app;
    private SQLiteDatabase db;
    /**
     * Read once per test instance; the month and year of titles, and the due day in J61, are
     * derived from it.
     */
    private final Calendar hoje = Calendar.getInstance();

    @Before
    public void preparar() {
        app = RuntimeEnvironment.getApplication();
        Ativacao.ativar(app, "MYSQL", "cob_graficos");
        db = new BancodeDados(app).getWritableDatabase();
    }

    private void cliente(String id, String nome, String situacao, int dia, double lat, double lng) {
        // Each client gets its collection status, due day and coordinates.
        db.execSQL("INSERT INTO clientes (clienteid, cliente, situacaocob, receberdia, latitude, longitude)"
                + " VALUES (?,?,?,?,?,?)", new Object[] {id, nome, situacao, dia, lat, lng});
    }

    private void titulo(String clienteid, int mes, int ano) {
        // Every title is EM ABERTO; only the month and year vary.
        db.execSQL("INSERT INTO titulos (clienteid, mes, ano, situacao) VALUES (?,?,?,'EM ABERTO')",
                new Object[] {clienteid, mes, ano});
    }

    private void visita(String clienteid, int dia, String tipo) {
        // The visit day is stored as text.
        db.execSQL("INSERT INTO visita (clienteid, diavisita, tipo) VALUES (?,?,?)",
                new Object[] {clienteid, String.valueOf(dia), tipo});
    }

    /** Each entry of a data set as "x=y" (pie slices as "label=value"). */
    private static List<String> pontos(DataSet<?> ds) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < ds.getEntryCount(); i++) {
            Entry e = ds.getEntryForIndex(i);
            // Pie slices are keyed by their label, other charts by x cast to int, so fractional x
            // values are truncated.
            String x = ds instanceof PieDataSet ? ((PieDataSet) ds).getEntryForIndex(i).getLabel()
                    : String.valueOf((int) e.getX());
            // y is truncated to int as well.
            l.add(x + "=" + (int) e.getY());
        }
        return l;
    }

    /**
     * Same route as a user: clicks the menu button by id, checks the intent's target class, then
     * builds that screen from the intent.
     */
    private <T extends Activity> T abrirPeloMenu(int botao, Class<T> tela) {
        actmenu menu = Robolectric.buildActivity(actmenu.class).setup().get();
        menu.findViewById(botao).performClick();
        Intent i = shadowOf(menu).getNextStartedActivity();
        assertEquals(tela.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(tela, i).setup().get();
    }

    private List<String> ligacoes() {
        List<String> l = new ArrayList<>();
        // One string per recorded row, "numero clienteid tipo status", ordered by id so insertion
        // order is kept.
        Cursor c = db.rawQuery("SELECT numero, clienteid, tipo, status FROM ligacaorecebida ORDER BY id", null);
        while (c.moveToNext()) {
            l.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3));
        }
        c.close();
        return l;
    }

    @Test
    public void J57_graficosMostramAsContagensDasTabelas() {
        // Calendar months start at 0, hence +1.
        int mes = hoje.get(Calendar.MONTH) + 1, ano = hoje.get(Calendar.YEAR);
        cliente("1", "Ana", "RECEBIDO", 5, 0, 0);
        titulo("1", mes, ano);
        cliente("2", "Bia", "COBRANCA", 5, 0, 0);
        titulo("2", mes, ano);
        titulo("2", mes, ano); // two titles this month: still one client
        cliente("3", "Caio", "COBRANCA", 5, 0, 0);
        titulo("3", mes, ano);
        cliente("4", "Davi", "COBRANCA", 10, 0, 0);
        titulo("4", mes, ano);
        // The month before, wrapping January to December of last year; Davi has titles in two
        // months.
        titulo("4", mes == 1 ? 12 : mes - 1, mes == 1 ? ano - 1 : ano);
        visita("2", 3, "RECEBIMENTO");
        visita("2", 4, "NAOENCONTRADO");
        visita("3", 4, "RECEBIMENTO");
        visita("3", 4, "REMARCADO");

        GraficoClientes clientes = abrirPeloMenu(R.id.btoGraficos, GraficoClientes.class);
        // Four clients have titles this month; only Ana is RECEBIDO.
        assertEquals("4", texto(clientes, R.id.txtTotalAssociados));
        assertEquals("1", texto(clientes, R.id.txtAssociadosRecebidos));
        // 1 paid out of 4 gives 25.00. It is formatted with DecimalFormat so the separator follows
        // the default locale.
        assertEquals(new DecimalFormat("0.00").format(25.0) + " %", texto(clientes, R.id.txtPercentual));
        HorizontalBarChart porDia = clientes.findViewById(R.id.chart);
        // Bars by due day, with negative x: a zero entry first, then day 5 with Bia and Caio (2),
        // then day 10 with Davi (1). Ana, who paid, is not counted.
        assertEquals(List.of("0=0", "-5=2", "-10=1"), pontos(porDia.getData().getDataSetByIndex(0)));

        clientes.findViewById(R.id.btoGraficosCob).performClick();
        Intent i = shadowOf(clientes).getNextStartedActivity();
        GraficosCobranca cobranca = Robolectric.buildActivity(GraficosCobranca.class, i).setup().get();
        PieChart pizza = cobranca.findViewById(R.id.chartVisitas);
        // Bia and Caio have visits (2); the other two of the four clients have none (2).
        assertEquals(List.of("Visitados=2", "NAO Visitados=2"), pontos(pizza.getData().getDataSetByIndex(0)));
        BarChart diarias = cobranca.findViewById(R.id.chartVisitasDiarias);
        assertEquals(2, diarias.getData().getDataSetCount());
        // The first set counts all visits per day: one on day 3, three on day 4.
        assertEquals(List.of("3=1", "4=3"), pontos(diarias.getData().getDataSetByIndex(0)));
        // The second set counts only RECEBIMENTO visits: Bia on day 3 and Caio on day 4.
        assertEquals(List.of("3=1", "4=1"), pontos(diarias.getData().getDataSetByIndex(1)));
    }

    @Test
    public void graficosDeCobrancaAntesDeAlguemPagarESemClientes() {
        // nobody has paid yet (start of the month): the screen still shows its charts
        cliente("1", "Ana", "COBRANCA", 5, 0, 0);
        visita("1", 2, "NAOENCONTRADO");
        // Opened directly, without the menu.
        GraficosCobranca tela = Robolectric.buildActivity(GraficosCobranca.class).setup().get();
        assertFalse(tela.isFinishing());
        PieChart pizza = tela.findViewById(R.id.chartVisitas);
        // The only client has a visit, so one is visited and none is left unvisited.
        assertEquals(List.of("Visitados=1", "NAO Visitados=0"), pontos(pizza.getData().getDataSetByIndex(0)));

        // no clients at all: it says so and closes, without crashing
        db.execSQL("DELETE FROM clientes");
        tela = Robolectric.buildActivity(GraficosCobranca.class).setup().get();
        assertTrue(tela.isFinishing());
        assertEquals("Nao ha dados a analisar", ShadowToast.getTextOfLatestToast());
    }

    private void ligar(String numero) {
        // Sends a ringing phone state with the caller's number, then idles the main looper so the
        // receiver has run before the caller reads the table.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, numero));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void J58_ligacaoDeUmClienteGravaLigacaoRecebida() {
        cliente("77", "Maria", "COBRANCA", 5, 0, 0);
        db.execSQL("INSERT INTO telefonesporcliente (clienteid, telefone) VALUES ('77','11987654321')");
        // The number arrives with a leading 0 and is stored as the 11 digits registered for client
        // 77.
        ligar("011987654321");
        assertEquals(List.of("11987654321 77 LIGACAO RECEBIDA AGUARDANDO"), ligacoes());
    }

    @Test
    public void umaLigacaoAguardandoPorClienteEOutrosNumerosNaoGravam() {
        cliente("77", "Maria", "COBRANCA", 5, 0, 0);
        db.execSQL("INSERT INTO telefonesporcliente (clienteid, telefone) VALUES ('77','11987654321')");
        ligar("011987654321");
        ligar("011987654321");
        ligar("021912345678");
        // Two rings from the client plus one unknown number leave one row: a second ring while a
        // row is AGUARDANDO adds nothing, and the unknown number records nothing.
        assertEquals(1, ligacoes().size());

        // once the waiting call is dealt with, the next call is recorded again
        db.execSQL("UPDATE ligacaorecebida SET status='RETORNADO'");
        ligar("011987654321");
        // After RETORNADO, the next ring adds a new AGUARDANDO row at index 1.
        assertEquals("11987654321 77 LIGACAO RECEBIDA AGUARDANDO", ligacoes().get(1));
    }

    /** The phone's contacts: one contact, "Maria Cliente", with one number. */
    public static class Contatos extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Contact search: row id 5 only when the first selection argument is exactly the
            // contact's name, otherwise an empty cursor.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID});
                if (args != null && args[0].equals("Maria Cliente")) {
                    c.addRow(new Object[] {5});
                }
                return c;
            }
            // Any other URI is answered as a phone lookup. A selection ending in "= 5" gets one
            // mobile number in formatted form.
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.TYPE});
            if (selection.endsWith("= 5")) {
                c.addRow(new Object[] {"+55 11 98765-4321", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
            }
            return c;
        }

        /**
         * The remaining provider methods return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static AccessibilityEvent notificacao(String pacote, String texto) {
        // A notification-state event from pacote, with one text line and an empty Notification as
        // its parcelable data.
        AccessibilityEvent e = new AccessibilityEvent(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        e.setPackageName(pacote);
        e.setParcelableData(new Notification());
        e.getText().add(texto);
        return e;
    }

    @Test
    public void J59_whatsappDeUmClienteGravaEFala() {
        // Registers Contatos under the contacts authority, so the service's contact lookups reach
        // it.
        Robolectric.buildContentProvider(Contatos.class).create(ContactsContract.AUTHORITY);
        cliente("77", "Maria", "COBRANCA", 5, 0, 0);
        db.execSQL("INSERT INTO telefonesporcliente (clienteid, telefone) VALUES ('77','11987654321')");
        ReadMensageAccessibilityService servico = Robolectric.setupService(ReadMensageAccessibilityService.class);

        // The number arrives in international format with spaces and a dash; the row holds the
        // client's 11 digits.
        servico.onAccessibilityEvent(notificacao("com.whatsapp", "Mensagem de +55 11 98765-4321"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("11987654321 77 WHATSAPP AGUARDANDO"), ligacoes());
        assertEquals("WhatsApp recebido: Maria", ShadowToast.getTextOfLatestToast());
        ShadowTextToSpeech fala = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        fala.getOnInitListener().onInit(TextToSpeech.SUCCESS); // the speech engine is ready
        assertEquals("Maria mandou um whatsapp", fala.getLastSpokenText());
    }

    @Test
    public void whatsappDeUmContatoSalvoUsaOTelefoneDoContato() {
        Robolectric.buildContentProvider(Contatos.class).create(ContactsContract.AUTHORITY);
        cliente("77", "Maria", "COBRANCA", 5, 0, 0);
        db.execSQL("INSERT INTO telefonesporcliente (clienteid, telefone) VALUES ('77','11987654321')");
        ReadMensageAccessibilityService servico = Robolectric.setupService(ReadMensageAccessibilityService.class);

        // another app's notice is not read
        servico.onAccessibilityEvent(notificacao("com.outro", "Mensagem de Maria Cliente"));
        assertEquals(0, ligacoes().size());
        // WhatsApp shows the saved contact's name: its number is looked up in the contacts
        servico.onAccessibilityEvent(notificacao("com.whatsapp", "Mensagem de Maria Cliente"));
        // The name resolves to contact 5, whose formatted number then matches the client's phone.
        assertEquals(List.of("11987654321 77 WHATSAPP AGUARDANDO"), ligacoes());
    }

    /** The check that the service is on reads the list Android keeps, where it is named in short form. */
    @Test
    public void J59_servicoLigadoNaAcessibilidade() {
        // Accessibility is on, with two entries in the colon-separated list; this app's service is
        // the second.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.outro/.Servico:com.bravidex.cobranca/.services.ReadMensageAccessibilityService");
        assertTrue(ReadMensageAccessibilityService.isAccessibilitySettingsOn(app));
    }

    private static StatusBarNotification postada(String pacote, Notification n) {
        // Posted by pacote with id 1, no tag, the current user and post time 0.
        return new StatusBarNotification(pacote, pacote, 1, null, 0, 0, 0, n, Process.myUserHandle(), 0L);
    }

    @Test
    public void J60_avisoDeOrdemDeServicoMostraOToast() {
        iComNLS servico = Robolectric.setupService(iComNLS.class);
        // a notice with no text from another app leaves the listener working
        servico.onNotificationPosted(postada("com.outro", new Notification()));

        // Title and text end in spaces, which carry over into the toast; built on channel os.
        Notification aviso = new Notification.Builder(app, "os")
                .setContentTitle("AVISO DE ORDEM DE SERVIÇO ").setContentText("OS 123 ").build();
        // Comes from the package the listener shows a toast for.
        servico.onNotificationPosted(postada("handsystem.com.osfuneraria", aviso));
        // The toast joins "Ativa os ", the text and the title, in that order.
        assertEquals("Ativa os  OS 123 AVISO DE ORDEM DE SERVIÇO ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void J61_rotaListaOsClientesDoMaisPertoAPartirDaPosicao() {
        int mes = hoje.get(Calendar.MONTH) + 1, ano = hoje.get(Calendar.YEAR);
        // on one parallel: A 1 km east, B 1.5 km west, C 2.2 km east of the position; C is due today
        cliente("1", "A", "COBRANCA", 1, -23.55, -46.620);
        cliente("2", "B", "COBRANCA", 2, -23.55, -46.645);
        cliente("3", "C", "COBRANCA", hoje.get(Calendar.DAY_OF_MONTH), -23.55, -46.608);
        // Client 4 has only a title from last month, so it is left off the route although it is
        // the nearest.
        cliente("4", "Sem titulo do mes", "COBRANCA", 1, -23.55, -46.631);
        for (String id : new String[] {"1", "2", "3"}) {
            titulo(id, mes, ano);
        }
        titulo("4", mes == 1 ? 12 : mes - 1, mes == 1 ? ano - 1 : ano);
        // Fine location is granted and GPS enabled before the screen asks for updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        testes rota = abrirPeloMenu(R.id.btoRotaGps, testes.class);
        // The toggle starts location updates.
        rota.findViewById(R.id.toggleButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // From longitude -46.630: A is 0.010 degrees east, B 0.015 west, C 0.022 east. From A, C
        // is 0.012 away and B 0.025, so C comes before B.
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(-23.55);
        aqui.setLongitude(-46.630);
        aqui.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(aqui);
        shadowOf(Looper.getMainLooper()).idle();

        ListView lista = rota.findViewById(R.id.listView);
        List<String> ordem = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // Each row starts with the client's name before a colon.
            ordem.add(((String) lista.getAdapter().getItem(i)).split(":")[0]);
        }
        // greedy: A first, then C (nearest to A), then B
        assertEquals(List.of("A", "C", "B"), ordem);
    }

    @Test
    public void rotaFechadaDeixaDeReceberPosicoes() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<testes> rota = Robolectric.buildActivity(testes.class).setup();
        rota.get().findViewById(R.id.toggleButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one listener is registered while collecting.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        // closed while collecting: the updates stop with the screen
        rota.pause().stop().destroy();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }
}
