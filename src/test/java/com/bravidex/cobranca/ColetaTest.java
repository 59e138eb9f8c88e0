/*
 * Robolectric tests that drive the collection-day screens against the app's local SQLite database,
 * seeded fresh in each test, and in three tests against a MySQL test server or an Avantino server.
 * Each test seeds rows through the helpers, opens a screen with abrir, and follows the intent that
 * screen started (Comum.proxima) into the next screen. It then asserts on views, on the markers,
 * camera, lines and info windows of the GoogleMap returned by Comum.mapa, on toasts, and on rows
 * the screens wrote back. The shared state is the application, the writable database and the date
 * fields. preparar runs before every test and fixes the activation mode, the location permission
 * and the database handle.
 */
package com.bravidex.cobranca;

import static com.bravidex.cobranca.Comum.proxima;
import static com.bravidex.cobranca.Comum.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.dominio.PonteClientes;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import servidores.AvantinoServidor;

/** J21 to J27: opening the day, the collection list, its filters and maps, received contacts, loading a member. */
@RunWith(RobolectricTestRunner.class)
public class ColetaTest {
    /**
     * Application of the Robolectric environment; it is the context for intents, system services
     * and the database helper.
     */
    private Application app;
    /**
     * Writable database used both to seed rows before a screen opens and to read back what the
     * screen wrote.
     */
    private SQLiteDatabase db;
    /**
     * Calendar.MONTH counts from 0, hence the +1: in March MONTH is 2 and mes is 3, the value
     * stored in titulos.mes.
     */
    private final int mes = Calendar.getInstance().get(Calendar.MONTH) + 1;
    private final int ano = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * Day of month written as diaabertura, so a bairro seeded by bairroAberto counts as opened
     * today.
     */
    private final int hoje = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

    /**
     * Runs before each test on a fresh instance, so the date fields and the database handle belong
     * to that test alone.
     */
    @Before
    public void preparar() {
        app = RuntimeEnvironment.getApplication();
        // Activates the app in MYSQL mode on the database name "cob_coleta". The server tests call
        // ativar again with their own server's database name.
        Ativacao.ativar(app, "MYSQL", "cob_coleta");
        // Fine location must be granted for the screens that read a GPS position, such as the map
        // after gpsEm.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Opened after activation, the same order the server tests keep when they re-activate.
        db = new BancodeDados(app).getWritableDatabase();
    }

    // ---------------------------------------------------------------- local data

    /** A client due on day 1 (so due whatever today is), with one title of this month in the given state. */
    private void cliente(String id, String nome, String bairro, String cidade, String sitCob, String lat, String lng,
                         String periodo, String situacaoTitulo) {
        // Client row; matricula is "9" + id, so client 102 gets "9102", the value J24 reads in the
        // info window.
        ContentValues v = new ContentValues();
        v.put("clienteid", id);
        v.put("cliente", nome);
        v.put("grupo", "1");
        v.put("matricula", "9" + id);
        v.put("endereco", "Rua " + nome);
        v.put("bairro", bairro);
        v.put("cidade", cidade);
        v.put("receberdia", 1);
        v.put("situacao", "ATIVO");
        v.put("situacaocob", sitCob);
        v.put("latitude", lat);
        v.put("longitude", lng);
        v.put("periodocobranca", periodo);
        v.put("remarcado", "NAO");
        // insertOrThrow makes a duplicate id or a constraint failure fail the test at once instead
        // of returning -1.
        db.insertOrThrow("clientes", null, v);
        // One title of 50.0 for the current mes/ano, so it falls in the month the screens list.
        // Its situacao decides whether the client still counts as open.
        ContentValues t = new ContentValues();
        t.put("tituloid", "T" + id);
        t.put("clienteid", id);
        t.put("valor", 50.0);
        t.put("situacao", situacaoTitulo);
        t.put("mes", mes);
        t.put("ano", ano);
        db.insertOrThrow("titulos", null, t);
    }

    /**
     * Four clients in city VILA: ANA, BRUNO and CARLA in CENTRO, with CARLA's title paid, and
     * DANIEL alone in JARDIM about half a degree away. ANA is MANHA, the rest LIVRE.
     */
    private void clientesDoBairro() {
        cliente("101", "ANA", "CENTRO", "VILA", "COBRANCA", "-10.0", "-40.0", "MANHA", "EM ABERTO");
        cliente("102", "BRUNO", "CENTRO", "VILA", "COBRANCA", "-10.01", "-40.01", "LIVRE", "EM ABERTO");
        cliente("103", "CARLA", "CENTRO", "VILA", "COBRANCA", "-10.02", "-40.02", "LIVRE", "PAGO");
        cliente("201", "DANIEL", "JARDIM", "VILA", "COBRANCA", "-10.5", "-40.5", "LIVRE", "EM ABERTO");
    }

    /**
     * Has no WHERE, so every configuracoes row gets the bairro, city VILA, today's day and ABERTO,
     * and screens open as if the day were already opened.
     */
    private void bairroAberto(String bairro) {
        db.execSQL("UPDATE configuracoes SET bairropadrao=?, cidadepadrao='VILA', diaabertura=?, situacaobairro='ABERTO'",
                new Object[]{bairro, hoje});
    }

    /**
     * The column name is concatenated into the SQL, so only literal column names from these tests
     * go here.
     */
    private String config(String coluna) {
        return Comum.valor(db, "SELECT " + coluna + " FROM configuracoes");
    }

    /**
     * Returns the first column of the first row as an int, for count(*) and for CAST(distancia AS
     * INTEGER). A query with no row fails on getInt because moveToFirst leaves no current row. The
     * cursor is closed by try-with-resources.
     */
    private int contar(String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    // ---------------------------------------------------------------- screens

    private static <T extends Activity> T abrir(Class<T> tela, Intent it) {
        // setup() takes the activity through create, start and resume. Idling the main looper then
        // runs work the screen posted, so lists and maps are filled before assertions.
        T a = Robolectric.buildActivity(tela, it).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Marker titles are client ids; the first marker with that title is returned, else the test
     * fails naming the title.
     */
    private static Marker marcador(GoogleMap m, String titulo) {
        for (Marker k : m.marcadores()) {
            if (titulo.equals(k.getTitle())) {
                return k;
            }
        }
        throw new AssertionError("sem marcador " + titulo);
    }

    /**
     * Joins each adapter item's client name with a trailing ';', e.g. "PEDRO
     * PRIORITARIO;ANA;BRUNO;". Every item must be a PonteClientes.
     */
    private static String nomes(ListView lista) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            s.append(((PonteClientes) lista.getAdapter().getItem(i)).getCliente()).append(';');
        }
        return s.toString();
    }

    private static void clicarItem(ListView lista, int pos) {
        // Fires the list's item-click listener with no row view, passing the adapter's id for that
        // position, as a tap would.
        lista.performItemClick(null, pos, lista.getAdapter().getItemId(pos));
    }

    private void gpsEm(double lat, double lng) {
        // Enables the GPS provider in the shadow and delivers a single fix stamped with the
        // current time to whatever is listening.
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void J21_aberturaDoDiaAbreOBairroNoMapaELevaALista() {
        clientesDoBairro();
        // The menu is the entry point; clicking its button starts AberturaDoDia, whose intent
        // proxima fetches to build that screen.
        actmenu menu = abrir(actmenu.class, new Intent(app, actmenu.class));
        menu.findViewById(R.id.btoAberturaDoDia).performClick();
        AberturaDoDia abertura = abrir(AberturaDoDia.class, proxima(menu, AberturaDoDia.class));

        // All four seeded clients count, CARLA with her paid title included.
        assertEquals("4", texto(abertura, R.id.txtAssociadoAtender));
        assertEquals("CENTRO", texto(abertura, R.id.txtBairroInicial));
        ListView bairros = abertura.findViewById(R.id.lstBairros);
        // Two distinct bairros, CENTRO and JARDIM; tapping position 1 makes JARDIM the starting
        // bairro.
        assertEquals(2, bairros.getAdapter().getCount());
        clicarItem(bairros, 1);
        assertEquals("JARDIM", texto(abertura, R.id.txtBairroInicial));

        abertura.findViewById(R.id.btoAbreCobranca).performClick();
        // Opening records one ABERTURA row with 4 clients and writes bairro, city, state and day
        // into configuracoes.
        assertEquals(1, contar("SELECT count(*) FROM aberturafechamento WHERE tipo='ABERTURA' AND clientesabertura=4"));
        assertEquals("JARDIM", config("bairropadrao"));
        assertEquals("VILA", config("cidadepadrao"));
        assertEquals("ABERTO", config("situacaobairro"));
        assertEquals(String.valueOf(hoje), config("diaabertura"));

        mapaaberturabairro mapaBairro = abrir(mapaaberturabairro.class, proxima(abertura, mapaaberturabairro.class));
        assertEquals("JARDIM", texto(mapaBairro, R.id.txtBairroPadrao));
        GoogleMap m = Comum.mapa(mapaBairro, R.id.mapa);
        // Only JARDIM's client shows: the title holds the id and the snippet the name ("201" + " "
        // + "DANIEL"), with the camera on his coordinates.
        assertEquals(1, m.marcadores().size());
        assertEquals("201 DANIEL", m.marcadores().get(0).getTitle() + " " + m.marcadores().get(0).getSnippet());
        assertEquals(new LatLng(-10.5, -40.5), m.camera().target);

        // The fix is 0.001 degree of latitude from ANA, about 111 m, which the distance check
        // below expects. DANIEL is half a degree off in both axes, roughly 78 km, hence the test
        // only for > 70000.
        gpsEm(-10.001, -40.0);
        mapaBairro.findViewById(R.id.btoIniciaCobranca).performClick();
        // Idle so the work posted by the start button, distances and the next intent, has run
        // before the database is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(111, contar("SELECT CAST(distancia AS INTEGER) FROM clientes WHERE clienteid='101'"));
        assertTrue(contar("SELECT CAST(distancia AS INTEGER) FROM clientes WHERE clienteid='201'") > 70000);
        cobrancapesquisa lista = abrir(cobrancapesquisa.class, proxima(mapaBairro, cobrancapesquisa.class));
        // The list opened from the map holds only the bairro chosen at opening.
        assertEquals("DANIEL;", nomes(lista.findViewById(R.id.lstnomes)));
    }

    @Test
    public void aberturaDoDiaGravaADataEFechaSemBanco() {
        clientesDoBairro();
        AberturaDoDia abertura = abrir(AberturaDoDia.class, new Intent(app, AberturaDoDia.class));
        abertura.findViewById(R.id.btoAbreCobranca).performClick();
        // The opening row's data is today in dd/MM/yyyy.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), Comum.valor(db, "SELECT data FROM aberturafechamento"));

        // a database this version can't open: the message, and the screen closes
        db.setVersion(99);
        AberturaDoDia semBanco = abrir(AberturaDoDia.class, new Intent(app, AberturaDoDia.class));
        // With the database at version 99 the screen finishes during setup and shows the
        // no-associates toast.
        assertTrue(semBanco.isFinishing());
        assertEquals("Nao ha associados para a abertura", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void J22_listaDoBairroPesquisaEAbreOCliente() {
        clientesDoBairro();
        // Priority client in another bairro and city, used to show priority rows ignore the bairro
        // filter.
        cliente("301", "PEDRO PRIORITARIO", "LONGE", "OUTRA", "PRIORITARIO", "-11", "-41", "LIVRE", "EM ABERTO");
        // BRUNO's only title becomes BAIXA and a second open title is added for him, so he still
        // has one open this month.
        db.execSQL("UPDATE titulos SET situacao='BAIXA' WHERE clienteid='102'");
        db.execSQL("INSERT INTO titulos (tituloid, clienteid, situacao, mes, ano) VALUES ('T102b', '102', 'EM ABERTO', ?, ?)",
                new Object[]{mes, ano});
        bairroAberto("CENTRO");
        actmenu menu = abrir(actmenu.class, new Intent(app, actmenu.class));
        menu.findViewById(R.id.btoCobranca).performClick();
        cobrancapesquisa tela = abrir(cobrancapesquisa.class, proxima(menu, cobrancapesquisa.class));

        ListView lista = tela.findViewById(R.id.lstnomes);
        // priority first; CARLA's title is paid; DANIEL is in another bairro
        assertEquals("PEDRO PRIORITARIO;ANA;BRUNO;", nomes(lista));
        // The total is 2 though three rows show, so the priority row outside the bairro is not
        // counted.
        assertEquals("2", texto(tela, R.id.txtTotalClientes));

        ((EditText) tela.findViewById(R.id.edtpesquisanome)).setText("dan");
        tela.findViewById(R.id.btoPesquisar).performClick();
        assertEquals("PEDRO PRIORITARIO;DANIEL;", nomes(lista));
        ((EditText) tela.findViewById(R.id.edtpesquisanome)).setText("910");
        tela.findViewById(R.id.btoPesquisar).performClick();
        assertEquals("PEDRO PRIORITARIO;ANA;BRUNO;CARLA;", nomes(lista));

        // Rows are PEDRO, ANA, BRUNO, CARLA; position 2 is BRUNO, hence "102" in the intent.
        clicarItem(lista, 2);
        Intent it = proxima(tela, cobrancacliente.class);
        assertEquals("102", it.getStringExtra("CHAVE_CLIENTEID"));
        // After the list has run, no title in state BAIXA is left.
        assertEquals(0, contar("SELECT count(*) FROM titulos WHERE situacao='BAIXA'"));
    }

    @Test
    public void J23_filtroDeBairroEDeRotaReabremALista() {
        clientesDoBairro();
        bairroAberto("CENTRO");
        cobrancapesquisa lista = abrir(cobrancapesquisa.class, new Intent(app, cobrancapesquisa.class));
        // The bairro filter opens as its own screen and the list finishes, so the list must be
        // rebuilt from the next intent.
        lista.findViewById(R.id.btoBairros).performClick();
        dlg_filtrobairros bairros = abrir(dlg_filtrobairros.class, proxima(lista, dlg_filtrobairros.class));
        assertTrue(lista.isFinishing());
        Spinner spn = bairros.findViewById(R.id.spnbairro);
        assertEquals(2, spn.getCount());
        // Idle after setSelection so the spinner's selection listener runs before reading the
        // choice.
        spn.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("JARDIM", spn.getSelectedItem().toString());
        // Confirming saves JARDIM as default bairro and turns rotaporgps to NAO.
        bairros.findViewById(R.id.btoAbreBairro).performClick();
        assertEquals("JARDIM", config("bairropadrao"));
        assertEquals("NAO", config("rotaporgps"));
        lista = abrir(cobrancapesquisa.class, proxima(bairros, cobrancapesquisa.class));
        assertEquals("DANIEL;", nomes(lista.findViewById(R.id.lstnomes)));

        // Two routes; route 7 holds BRUNO and DANIEL across both bairros.
        db.execSQL("INSERT INTO rotas (rotaid, rota) VALUES ('7', 'ROTA NORTE'), ('8', 'ROTA SUL')");
        db.execSQL("UPDATE clientes SET rotaid='7' WHERE clienteid IN ('102', '201')");
        lista.findViewById(R.id.btoRota).performClick();
        dlg_filtraRota rotas = abrir(dlg_filtraRota.class, proxima(lista, dlg_filtraRota.class));
        Spinner spnRota = rotas.findViewById(R.id.spnrota);
        // Three entries for two routes; index 1 is route 7, as the saved rotaid shows, so the
        // first entry is not a route.
        assertEquals(3, spnRota.getCount());
        spnRota.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", texto(rotas, R.id.txtClientesnaRota));
        rotas.findViewById(R.id.btoAbreRota).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7", config("rotaid"));
        // Choosing a route empties bairropadrao, so the list then filters by route alone.
        assertEquals("", config("bairropadrao"));
        lista = abrir(cobrancapesquisa.class, proxima(rotas, cobrancapesquisa.class));
        // Route 7's clients only, whatever their bairro.
        assertEquals("BRUNO;DANIEL;", nomes(lista.findViewById(R.id.lstnomes)));
    }

    @Test
    public void filtroDeBairroAbreNoBairroSalvo() {
        clientesDoBairro();
        bairroAberto("JARDIM");
        // Opened directly with JARDIM already saved by bairroAberto.
        dlg_filtrobairros bairros = abrir(dlg_filtrobairros.class, new Intent(app, dlg_filtrobairros.class));
        // the city spinner's first selection rebuilds the bairro list: the saved bairro stays chosen
        assertEquals("JARDIM", ((Spinner) bairros.findViewById(R.id.spnbairro)).getSelectedItem().toString());
    }

    @Test
    public void J24_mapaDaListaAbreOClientePelaJanela() {
        clientesDoBairro();
        bairroAberto("CENTRO");
        cobrancapesquisa lista = abrir(cobrancapesquisa.class, new Intent(app, cobrancapesquisa.class));
        lista.findViewById(R.id.btoMapa).performClick();
        // The fix is set before the map opens so the map has a position when it starts.
        gpsEm(-10.0, -40.0);
        mapapesquisa tela = abrir(mapapesquisa.class, proxima(lista, mapapesquisa.class));
        GoogleMap m = Comum.mapa(tela, R.id.mapa);

        // ANA (MANHA) gets a colour pin and a period icon; BRUNO and DANIEL (LIVRE) likewise; CARLA paid
        assertEquals(6, m.marcadores().size());
        // -10.0, -40.0 is both the simulated fix and ANA's position.
        assertEquals(new LatLng(-10.0, -40.0), m.camera().target);
        Marker bruno = marcador(m, "102");
        // The custom info window shows the name and the matricula built in cliente.
        View janela = m.mostrarInfoWindow(bruno);
        assertEquals("BRUNO", ((TextView) janela.findViewById(R.id.txtNomeInfo)).getText().toString());
        assertEquals("9102", ((TextView) janela.findViewById(R.id.txtMatriculaInfo)).getText().toString());
        // Tapping the window opens the client screen with its id.
        m.tocarInfoWindow(bruno);
        assertEquals("102", proxima(tela, cobrancacliente.class).getStringExtra("CHAVE_CLIENTEID"));
    }

    @Test
    public void mapaMarcaPrioritarioELivreComSeusIcones() {
        // ANA is PRIORITARIO here, so her marker must use the phone icon rather than the LIVRE
        // one.
        cliente("101", "ANA", "CENTRO", "VILA", "PRIORITARIO", "-10.0", "-40.0", "LIVRE", "EM ABERTO");
        cliente("102", "BRUNO", "CENTRO", "VILA", "COBRANCA", "-10.01", "-40.01", "LIVRE", "EM ABERTO");
        cliente("103", "CARLA", "CENTRO", "VILA", "COBRANCA", "0", "0", "NOITE", "EM ABERTO");
        // a client the server sent without coordinates counts as one with no position
        cliente("104", "DIEGO", "CENTRO", "VILA", "COBRANCA", null, null, "NOITE", "EM ABERTO");
        GoogleMap m = Comum.mapa(abrir(mapapesquisa.class, new Intent(app, mapapesquisa.class)), R.id.mapa);
        // CARLA at 0,0 and DIEGO without coordinates get no marker, so all three belong to ANA and
        // BRUNO.
        assertEquals(3, m.marcadores().size());
        // The first marker titled 101 carries marktelefone; BRUNO's LIVRE marker carries
        // marklivre.
        assertEquals(R.drawable.marktelefone, m.marcadores().stream()
                .filter(k -> k.getTitle().equals("101")).findFirst().get().icone().resourceId);
        assertTrue(m.marcadores().stream().anyMatch(k -> k.getTitle().equals("102") && k.icone().resourceId == R.drawable.marklivre));
        assertTrue(m.marcadores().stream().noneMatch(k -> k.getTitle().equals("103") || k.getTitle().equals("104")));
    }

    @Test
    public void J25_contatosRecebidosAbremALigacao() {
        cliente("101", "ANA", "CENTRO", "VILA", "COBRANCA", "-10.0", "-40.0", "LIVRE", "EM ABERTO");
        bairroAberto("CENTRO");
        // Two contacts waiting, one of them for client 999 who isn't seeded, and one already
        // ATENDIDO.
        db.execSQL("INSERT INTO ligacaorecebida (numero, clienteid, Tipo, Data, Hora, Status) VALUES "
                + "('11999990001', '101', 'WHATSAPP', '01/01/2026', '10:00', 'AGUARDANDO'),"
                + "('11999990002', '999', 'LIGACAO', '01/01/2026', '11:00', 'AGUARDANDO'),"
                + "('11999990003', '101', 'LIGACAO', '01/01/2026', '09:00', 'ATENDIDO')");
        cobrancapesquisa lista = abrir(cobrancapesquisa.class, new Intent(app, cobrancapesquisa.class));
        // Only the two AGUARDANDO contacts count, and with a nonzero count the contact bar is
        // visible.
        assertEquals("2", texto(lista, R.id.txtContaContato));
        assertEquals(View.VISIBLE, lista.findViewById(R.id.llContato).getVisibility());
        lista.findViewById(R.id.llContato).performClick();
        Whatsapp_Recebidos tela = abrir(Whatsapp_Recebidos.class, proxima(lista, Whatsapp_Recebidos.class));

        ListView lv = tela.findViewById(R.id.lvContatosRecebidos);
        assertEquals(2, lv.getAdapter().getCount());
        // Row 1 is ANA's WhatsApp, the one whose phone and type the next intent carries.
        View linha = lv.getAdapter().getView(1, null, lv);
        assertEquals("ANA", ((TextView) linha.findViewById(R.id.txtNome)).getText().toString());
        clicarItem(lv, 1);
        Intent it = proxima(tela, LigacaoRecebida.class);
        assertEquals("11999990001", it.getStringExtra("Chave_Telefone"));
        assertEquals("101", it.getStringExtra("Chave_ClienteId"));
        assertEquals("WHATSAPP", it.getStringExtra("Chave_TipoContato"));
    }

    /** Back from a contact the list is read again: one that came in meanwhile shows. */
    @Test
    public void J25_contatosRelidosNaVolta() {
        // A contact with no date or hour still loads.
        db.execSQL("INSERT INTO ligacaorecebida (numero, clienteid, Tipo, Status) VALUES ('11999990001', '101', 'WHATSAPP', 'AGUARDANDO')");
        Whatsapp_Recebidos tela = abrir(Whatsapp_Recebidos.class, new Intent(app, Whatsapp_Recebidos.class));
        ListView lv = tela.findViewById(R.id.lvContatosRecebidos);
        clicarItem(lv, 0);
        Intent it = proxima(tela, LigacaoRecebida.class);
        // Added while the call screen is open, to show the list is read again on return.
        db.execSQL("INSERT INTO ligacaorecebida (numero, clienteid, Tipo, Status) VALUES ('11999990002', '102', 'LIGACAO', 'AGUARDANDO')");
        // Even a cancelled result makes the screen re-read: two rows now.
        shadowOf(tela).receiveResult(it, Activity.RESULT_CANCELED, null);
        assertEquals(2, lv.getAdapter().getCount());
    }

    @Test
    public void J26_carregaAssociadoDoServidorPeloNome() throws Exception {
        // Server database with the cob_coleta schema, closed at the end of the try block.
        try (ServidorMySql servidor = new ServidorMySql("cob_coleta")) {
            Ativacao.ativar(app, "MYSQL", servidor.banco);
            // Plan value 40 plus an additional 10 for client 501 gives the ValorPlano of 50.0
            // checked below.
            servidor.executar("INSERT INTO tblplano (PlanoId, Plano, ValorPlano) VALUES (1, 'FAMILIA', 40)");
            servidor.executar("INSERT INTO tbladicionalporassociado (ClienteId, ValorAdicional) VALUES (501, 10)");
            // Three CARLOS members: 501 active in filial 2, 502 cancelled in filial 2, 503 active
            // in filial 9.
            servidor.executar("INSERT INTO tblcliente (ClienteId, MatriculaId, CobradorId, FilialId, Situacao, planoId, Cliente,"
                    + " GrupoId, EnderecoCompleto, Bairro, Cidade, DataContrato, DiaPagamento, Latitude, Longitude) VALUES"
                    + " (501, '7501', 3, 2, 'ATIVO', 1, 'CARLOS NUVEM', '4', 'Rua A', 'CENTRO', 'VILA', '2020-01-10', 12, '-10.1', '-40.1'),"
                    + " (502, '7502', 3, 2, 'CANCELADO', 1, 'CARLOS CANCELADO', '4', 'Rua B', 'CENTRO', 'VILA', '2020-01-10', 12, NULL, NULL),"
                    + " (503, '7503', 3, 9, 'ATIVO', 1, 'CARLOS OUTRA FILIAL', '4', 'Rua C', 'CENTRO', 'VILA', '2020-01-10', 12, NULL, NULL)");
            // 501 has two dependents, one in situation A and one in F; 502's dependent must not be
            // loaded.
            servidor.executar("INSERT INTO tbldependente (ClienteId, Dependente, GrauParentesco, Classificacao, Situacao) VALUES"
                    + " (501, 'MARIA', 'ESPOSA', '1', 'A'), (501, 'JOSE', 'PAI', '2', 'F'), (502, 'OUTRO', 'FILHO', '1', 'A')");
            // Two open titles due in months 3 and 4 and one paid; only the open ones are loaded
            // locally.
            servidor.executar("INSERT INTO tbltitulo (TituloId, ClienteId, NrParcela, ValorTotalTitulo, DataVencimento, Tipo, Situacao) VALUES"
                    + " (9001, 501, '1', 50, '2026-03-12', 'MENSALIDADE', 'Em Aberto'), (9002, 501, '2', 50, '2026-04-12', 'MENSALIDADE', 'Em Aberto'),"
                    + " (9000, 501, '0', 50, '2026-02-12', 'MENSALIDADE', 'Pago')");
            // Local cobrador 3 of filial 2, the same ids the server members use.
            db.execSQL("INSERT INTO cobrador (cobradorid, cobrador, FilialId) VALUES ('3', 'COBRADOR', '2')");
            bairroAberto("CENTRO");

            cobrancapesquisa lista = abrir(cobrancapesquisa.class, new Intent(app, cobrancapesquisa.class));
            lista.findViewById(R.id.btoCarregarNuvem).performClick();
            BuscarAssociadoNuvem tela = abrir(BuscarAssociadoNuvem.class, proxima(lista, BuscarAssociadoNuvem.class));
            ((EditText) tela.findViewById(R.id.edtNome)).setText("CARLOS");
            tela.findViewById(R.id.btoBuscarNome).performClick();
            Intent pedido = proxima(tela, BuscarAssociadoNuvemNome.class);
            assertEquals("CARLOS", pedido.getStringExtra("Chave_PesquisaNome"));

            // Built without abrir because the search runs in the background; Ativacao.esperar
            // waits until the adapter is set.
            BuscarAssociadoNuvemNome pesquisa = Robolectric.buildActivity(BuscarAssociadoNuvemNome.class, pedido).setup().get();
            ListView lv = pesquisa.findViewById(R.id.listView);
            Ativacao.esperar(() -> lv.getAdapter() != null);
            // Two of the three CARLOS rows come back; the one that isn't CARLOS NUVEM warns with
            // ATENÇÃO when tapped and returns nothing.
            assertEquals(2, lv.getAdapter().getCount());
            int nuvem = -1;
            for (int i = 0; i < 2; i++) {
                String nome = ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.txtNome)).getText().toString();
                if (nome.equals("CARLOS NUVEM")) {
                    nuvem = i;
                } else {
                    clicarItem(lv, i);
                    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ATENÇÃO"));
                }
            }
            clicarItem(lv, nuvem);
            assertEquals(Activity.RESULT_OK, shadowOf(pesquisa).getResultCode());
            // The result is handed back by hand, since the two activities were built separately.
            shadowOf(tela).receiveResult(pedido, Activity.RESULT_OK, shadowOf(pesquisa).getResultIntent());
            Ativacao.esperar(() -> texto(tela, R.id.txtResultado).length() > 0);

            assertEquals("CARLOS NUVEM carregado: 2 dependente(s), 2 titulo(s) em aberto", texto(tela, R.id.txtResultado));
            try (Cursor c = db.rawQuery("SELECT cliente, matricula, receberdia, situacaocob, ValorPlano, latitude FROM clientes", null)) {
                assertEquals(1, c.getCount());
                c.moveToFirst();
                // receberdia 12 comes from DiaPagamento, ValorPlano is 40 + 10 = 50.0, and the
                // situacaocob starts at COBRANCA.
                assertEquals("CARLOS NUVEM|7501|12|COBRANCA|50.0|-10.1", c.getString(0) + "|" + c.getString(1) + "|" + c.getInt(2)
                        + "|" + c.getString(3) + "|" + c.getDouble(4) + "|" + c.getString(5));
            }
            // One of 501's two dependents is stored with Situacao OBITO.
            assertEquals(1, contar("SELECT count(*) FROM dependentes WHERE clienteid='501' AND Situacao='OBITO'"));
            assertEquals(2, contar("SELECT count(*) FROM titulos WHERE clienteid='501' AND situacao='EM ABERTO' AND mes IN (3, 4)"));

            // loading the same member again (by its id) adds nothing
            ((EditText) tela.findViewById(R.id.edtClienteId)).setText("501");
            tela.findViewById(R.id.btoBuscarId).performClick();
            assertTrue(ShadowToast.getTextOfLatestToast().contains("ja esta carregado"));
            assertEquals(1, contar("SELECT count(*) FROM clientes"));
        }
    }

    @Test
    public void novaPesquisaNaNuvemNaoTrocaALinhaTocada() throws Exception {
        try (ServidorMySql servidor = new ServidorMySql("cob_coleta")) {
            Ativacao.ativar(app, "MYSQL", servidor.banco);
            servidor.executar("INSERT INTO tblplano (PlanoId, Plano, ValorPlano) VALUES (1, 'FAMILIA', 40)");
            // Two active members match "CARLOS", so the first search fills two rows.
            servidor.executar("INSERT INTO tblcliente (ClienteId, FilialId, Situacao, planoId, Cliente) VALUES"
                    + " (501, 2, 'ATIVO', 1, 'CARLOS NUVEM'), (502, 2, 'ATIVO', 1, 'CARLOS SOL')");
            db.execSQL("INSERT INTO cobrador (cobradorid, cobrador, FilialId) VALUES ('3', 'COBRADOR', '2')");
            // a search's work runs at once on this thread; its answer waits for the looper
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            BuscarAssociadoNuvemNome pesquisa = abrir(BuscarAssociadoNuvemNome.class,
                    new Intent(app, BuscarAssociadoNuvemNome.class).putExtra("Chave_PesquisaNome", "CARLOS"));
            ListView lv = pesquisa.findViewById(R.id.listView);
            // With the work run inline and abrir idling the looper, the first answer is already on
            // screen.
            assertEquals(2, lv.getAdapter().getCount());
            // Name on the second row before the new search, which must be what the tap returns.
            String segunda = ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.txtNome)).getText().toString();

            // another search finds nobody; before its answer shows, the second row on screen is tapped
            ((EditText) pesquisa.findViewById(R.id.edtPalavraChave)).setText("NINGUEM");
            // The click runs the empty search inline, but its answer is still queued because the
            // looper is not idled before the tap.
            pesquisa.findViewById(R.id.btoPesquisar).performClick();
            // The tap uses the rows still shown, so Chave_Titular is the remembered name.
            clicarItem(lv, 1);
            assertEquals(segunda, shadowOf(pesquisa).getResultIntent().getStringExtra("Chave_Titular"));
        }
    }

    @Test
    public void pesquisaAvantinoSemRedeAvisa() throws Exception {
        // Address on a closed local port, so any connection to it fails.
        String semRede = "http://127.0.0.1:" + Ativacao.portaFechada();
        AvantinoServidor avantino = new AvantinoServidor();
        try {
            Ativacao.ativarAvantino(app, "avantino", avantino);
            List<Runnable> tarefas = new ArrayList<>();
            // Background tasks are queued instead of run, so the test starts each one itself.
            ShadowPausedAsyncTask.overrideExecutor(tarefas::add);
            BuscarAssociadoNuvemNome pesquisa = abrir(BuscarAssociadoNuvemNome.class,
                    new Intent(app, BuscarAssociadoNuvemNome.class).putExtra("Chave_PesquisaNome", "MARIA"));
            // the login fails, then (logged in) the search itself: each time a message, no crash
            for (int passos = 0; passos < 2; passos++) {
                // On the second pass the click queues work; the first queued task runs and the
                // looper drains before the address is set for the next task.
                if (passos > 0) {
                    pesquisa.findViewById(R.id.btoPesquisar).performClick();
                    tarefas.remove(0).run();
                    shadowOf(Looper.getMainLooper()).idle();
                }
                // Set just before the task runs, so that task's connection goes to the closed
                // port.
                pesquisa.IPExterno = semRede;
                // Cleared so the asserted toast comes from this task alone.
                ShadowToast.reset();
                tarefas.remove(0).run();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals("Erro de conexao com o servidor", ShadowToast.getTextOfLatestToast());
                // A failed task queues nothing more: no retry is pending.
                assertTrue(tarefas.isEmpty());
            }
        } finally {
            // Stopped in finally so the server doesn't outlive a failed assertion.
            avantino.parar();
        }
    }

    @Test
    public void J27_rotaRealizadaLigaAsVisitasEAbreOCliente() {
        cliente("101", "ANA", "CENTRO", "VILA", "COBRANCA", "-10.0", "-40.0", "LIVRE", "EM ABERTO");
        // Same dd/MM/yyyy format as visita.datastring, so three visits fall on today.
        String data = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        // ANA paid at 08:00, client 102 not found at 0,0 with no place, 103 visited at 09:00, and
        // 104 on another day, which must not show.
        db.execSQL("INSERT INTO visita (clienteid, tipo, latitude, longitude, datastring, hora) VALUES "
                + "('101', 'RECEBIMENTO', '-10.0', '-40.0', ?, '08:00'),"
                + "('102', 'NAO ENCONTRADO', '0', '0', ?, '08:30'),"
                + "('103', 'VISITA', '-10.02', '-40.02', ?, '09:00'),"
                + "('104', 'VISITA', '-10.03', '-40.03', '01/01/2000', '09:00')", new Object[]{data, data, data});
        RotaRealizada tela = abrir(RotaRealizada.class, new Intent(app, RotaRealizada.class));
        GoogleMap m = Comum.mapa(tela, R.id.mapa);

        // two placed visits plus ANA still open
        assertEquals(3, m.marcadores().size());
        // The first marker, ANA's receipt, is green; a VISITA is orange.
        assertEquals(BitmapDescriptorFactory.HUE_GREEN, m.marcadores().get(0).icone().hue, 0);
        assertEquals(BitmapDescriptorFactory.HUE_ORANGE, marcador(m, "103").icone().hue, 0);
        // The last line ends at -10.0, -40.0, ANA's receipt point.
        Polyline ultima = m.linhas().get(m.linhas().size() - 1);
        assertEquals(new LatLng(-10.0, -40.0), ultima.getPoints().get(1));
        // The window's first child reads hour and client id, e.g. "09:00 - 103".
        assertEquals("09:00 - 103", ((TextView) ((ViewGroup) m.mostrarInfoWindow(marcador(m, "103"))).getChildAt(0))
                .getText().toString().trim());
        m.tocarInfoWindow(marcador(m, "103"));
        assertEquals("103", proxima(tela, cobrancacliente.class).getStringExtra("CHAVE_CLIENTEID"));
    }

    @Test
    public void rotaRealizadaSemVisitasMostraOsClientesEmAberto() {
        cliente("101", "ANA", "CENTRO", "VILA", "COBRANCA", "-10.0", "-40.0", "LIVRE", "EM ABERTO");
        RotaRealizada tela = abrir(RotaRealizada.class, new Intent(app, RotaRealizada.class));
        GoogleMap m = Comum.mapa(tela, R.id.mapa);
        // no visit yet today: ANA, still open, is on the map and her window opens her
        assertEquals(1, m.marcadores().size());
        // An open client with no visit today is marked red, and her window still opens her.
        assertEquals(BitmapDescriptorFactory.HUE_RED, marcador(m, "101").icone().hue, 0);
        m.tocarInfoWindow(marcador(m, "101"));
        assertEquals("101", proxima(tela, cobrancacliente.class).getStringExtra("CHAVE_CLIENTEID"));
    }
}
