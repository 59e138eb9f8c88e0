/*
 * Shows the collector's list of clients to visit, read from the local SQLite database. Each filter
 * method writes a query into the shared stringSQL field, and FiltraClientes runs it after first
 * adding every client whose situacaocob is PRIORITARIO, so those clients head every list. onCreate
 * must run first. It opens the database, reads the configuracoes row into the route and day fields
 * that PreencheLista and the filters use, and fills two progress bars from visit counts. The day
 * cutoff DiaAtual follows SharedPreferences keys for an advanced visit date, which are set by the
 * toggle button and by its long-press date picker.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.Utilitarios.ClienteArrayAdapter;
import com.bravidex.cobranca.Utilitarios.ConnectionSQLClass;
import com.bravidex.cobranca.Utilitarios.GPSTracker;
import com.bravidex.cobranca.dominio.PonteClientes;
import com.bravidex.cobranca.dominio.RepositorioClientes;
import com.airbnb.lottie.LottieAnimationView;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Also listens for taps on list rows. onItemClick reads the tapped client from adpClientes by
 * position, so that field must hold the adapter currently set on lstnomes.
 */
public class cobrancapesquisa extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Opened in onCreate; every query and update in the class goes through this one handle.
     */
    private SQLiteDatabase conn;
    private BancodeDados database;
    private ListView lstnomes;
    private EditText edtPesquisaNome;
    private ArrayAdapter<PonteClientes> adpClientes;
    /**
     * Query for the main client list. Each filter overwrites it and FiltraClientes reads it, so
     * the last filter that ran decides what the next FiltraClientes call shows. FiltraClientes
     * reads its rows by column position, so the clientes columns must come first, as with SELECT *
     * or SELECT *, ....
     */
    private String stringSQL;
    private TextView txtNomeFiltro, txtTipoFiltro, txtTotalClientes, txtVisitasDoDia, txtVisitasTotal, txtContaContato;
    /**
     * Request code for the speech recognizer. onActivityResult handles only this code, so results
     * of the startActivityForResult calls made with code 0 pass through unhandled.
     */
    private final int REQ_CODE_SPEECH_INPUT = 1;
    private RepositorioClientes repositorioClientes;
    /**
     * Filled from the first configuracoes row in onCreate. RotaGPS equal to "SIM" makes
     * PreencheLista choose the GPS route.
     */
    private String NomedoBairro, RotaId, NomeRota, RotaGPS, PesquisaNome, NomedaCidade;
    /**
     * DiaAtual is the cutoff compared with receberdia and diaremarcahora. DiaAtualOriginal keeps
     * the configured day so that PreencheLista can restore it when date advancing is off.
     */
    private Integer DiaAtual, DiaAtualOriginal, MesAtual;
    Integer Qtdregistros;
    /**
     * Only clients whose situacaocob equals this value enter the day lists; FiltraClientes adds
     * PRIORITARIO clients separately.
     */
    String sitCob = "COBRANCA";
    /**
     * Today's day, one-based month and year, used to match titulos.mes/ano and the month and year
     * inside visita.datastring.
     */
    private Integer dia, mm, yy;
    LinearLayout LLContaContatos;

    //ATUALIZAR BARRA DE PROGRESSO
    private ProgressBar ProgressBarVisitas;
    private ProgressBar ProgressBarVisitasTotal;
    /**
     * Kept as double so that the ratios divide in floating point: 3 / 12 gives 0.25, where int
     * division would give 0.
     */
    double TotalAssociados, TotalAssociadosVisitados, TotalAssociadosDoDia, TotalAssociadosAVisitar;


    //RADAR
    GPSTracker gps;
    Double LongitudeGPS, LatitudeGPS;
    private LocationManager locationManager;
    /**
     * Flipped between "NAO" and "SIM" by AtivarDesativarRadar; here it only drives the animation
     * state.
     */
    private String Radar  = "NAO";
    LottieAnimationView lt_Radar;
    private ProgressDialog mProgressDialog;
    /**
     * Created together with the activity on the main thread, so the runnables posted by
     * showProgress and dismissProgress run there, in the order they were posted.
     */
    private final Handler mHandler = new Handler();

    ToggleButton tbAdiantaData;

    //PROXIMO PONTO
    Double LatitudeCliente;
    Double LongitudeCliente;
    Double LatitudeFINAL;
    Double LongitudeFINAL;
    /**
     * Sequence number that RegistraProximoPonto writes into rotaid for each point it picks.
     */
    Integer Contador;
    /**
     * Compared with rotaid in RegistraProximoPonto. Clients at or above this value are still
     * candidates for the next point.
     */
    String Nr1000 ="1000";
    LinearLayout llContato;

    //CONEXAO SQL
    ConnectionSQLClass connectionClass;

    String formattedDate, DataAtualString;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // no title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cobrancapesquisa);

        // Keeps the keyboard closed when the screen opens, even though the search field is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        connectionClass = new ConnectionSQLClass();

        edtPesquisaNome = (EditText) findViewById(R.id.edtpesquisanome);
        lstnomes = (ListView) findViewById(R.id.lstnomes);
        txtNomeFiltro = (TextView) findViewById(R.id.txtNomeFiltro);
        txtTipoFiltro = (TextView) findViewById(R.id.txtTipoFiltro);
        txtTotalClientes = (TextView) findViewById(R.id.txtTotalClientes);
        txtVisitasDoDia = (TextView) findViewById(R.id.txtVisitasDoDia);
        txtVisitasTotal = (TextView) findViewById(R.id.txtVisitasTotal);
        ProgressBarVisitas = (ProgressBar) findViewById(R.id.myprogressbar);
        ProgressBarVisitasTotal = (ProgressBar) findViewById(R.id.myprogressbar2);
        txtContaContato = (TextView) findViewById(R.id.txtContaContato);
        LLContaContatos = (LinearLayout) findViewById(R.id.LLContaContatos);
        llContato = (LinearLayout) findViewById(R.id.llContato);
        tbAdiantaData = (ToggleButton) findViewById(R.id.tbAdiantaData);
        lt_Radar = (LottieAnimationView) findViewById(R.id.lt_Radar);
        lstnomes.setOnItemClickListener(this);

        //pegando data atual
        Calendar c = Calendar.getInstance();
        dia = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12, the form used in titulos.mes
        // and in datastring.
        mm = (c.get(Calendar.MONTH)) + 1;
        yy = (c.get(Calendar.YEAR));
        if (mm == 13) {mm=1;}


        // Same layout as visita.datastring. query3 relies on it: substr(datastring,4,2) takes
        // characters 4 and 5 as the month, and substr(datastring,7,4) takes characters 7 to 10 as
        // the year.
        formattedDate = new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
        DataAtualString = formattedDate;

        try {
            // Temos que criar um base de dados ou abri-lo para leitura/escrita
            database = new BancodeDados(this);
            conn = database.getWritableDatabase();
            repositorioClientes = new RepositorioClientes(conn);

//PREENCHER DADOS DA CONFIG PARA PESQUISAR------------------------------------------------
            String SQL1 = "SELECT * FROM configuracoes";
            Cursor cursor1 = conn.rawQuery(SQL1, null);
            // Only the first configuracoes row is read, by column position. If the table is empty,
            // these fields stay null, and PreencheLista then needs RotaGPS.
            if (cursor1.moveToFirst()) {//carregando arquivo de configurações
                NomedoBairro = cursor1.getString(1);
                RotaId = cursor1.getString(3);
                NomeRota = cursor1.getString(6);
                Qtdregistros = cursor1.getInt(25);
                RotaGPS = cursor1.getString(30);
                PesquisaNome = cursor1.getString(32);
                NomedaCidade = cursor1.getString(33);
                DiaAtual = cursor1.getInt(23);
                DiaAtualOriginal = cursor1.getInt(23);
            }
            // Runs before the counts so that the list uses the route and day just loaded from
            // configuracoes.
            PreencheLista();
//ATUALIZANDO BARRA DE PROGRESSO TOTAL CLIENTES----------------------------

            String querycaixa = "SELECT * FROM caixacobranca WHERE dia='"+ dia.toString() + "' ORDER BY id DESC";
            Cursor cursorcaixa = conn.rawQuery(querycaixa, null);
            // Takes the newest caixacobranca row for today's day of month (id DESC). Its column 12
            // is the day's client total. With no row, the total stays 0.
            if (cursorcaixa.getCount() > 0) { //CASO JA EXISTA RECEITA, CARREGAR DADOS ANTERIORMENTE LANÇADOS
                cursorcaixa.moveToFirst();
                TotalAssociadosDoDia = cursorcaixa.getInt(12);
            }


            // GROUP BY clienteid counts each client once, even with several visits today.
            String query = "SELECT * FROM visita WHERE datastring='" + DataAtualString + "'GROUP BY clienteid" ;
            Cursor cursortotal = conn.rawQuery(query, null);
            if (cursortotal.getCount() > 0) {
                TotalAssociadosAVisitar = cursortotal.getCount();
            }
            // For example, 6 clients visited out of a day total of 20 gives 30%. With a zero day
            // total, the double division gives Infinity, or NaN for 0/0, and the int cast turns
            // these into Integer.MAX_VALUE and 0.
            double PROGRESSOVISITASDODIA = (TotalAssociadosAVisitar/TotalAssociadosDoDia) * 100;
            txtVisitasDoDia.setText((int)PROGRESSOVISITASDODIA+"%");
            ProgressBarVisitas.setProgress((int)PROGRESSOVISITASDODIA);

            //TOTAL CLIENTES
            String query2 = "SELECT * FROM clientes";
            Cursor cursortotal2 = conn.rawQuery(query2, null);
            if (cursortotal2.getCount() > 0) {
                TotalAssociados = cursortotal2.getCount();
            }
            //TOTAL VISITAS
            String query3 = "SELECT * FROM visita WHERE CAST((substr(datastring,4,2)) AS INTEGER)= " + mm + " and   CAST((substr(datastring,7,4)) AS INTEGER)= " + yy +" GROUP BY clienteid" ;
            Cursor cursortotal3 = conn.rawQuery(query3, null);
            if (cursortotal3.getCount() > 0) {
                TotalAssociadosVisitados = cursortotal3.getCount();
            }


            // For example, 45 visited clients out of 150 gives 30, shown as 30%.
            double PROGRESSOVISITASTOTAL = 100 * (TotalAssociadosVisitados/TotalAssociados);
            try {
                ProgressBarVisitasTotal.setProgress((int) PROGRESSOVISITASTOTAL);
                txtVisitasTotal.setText((int)PROGRESSOVISITASTOTAL+"%");
            } catch (SQLException e) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                dlg.setMessage("Falha na Conexao erro: " + e.getMessage());
                dlg.setNeutralButton("OK", null);
                dlg.show();
            }
        }
        catch(SQLException e)
        {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setMessage("Falha na Conexao erro: " + e.getMessage());
            dlg.setNeutralButton("OK", null);
            dlg.show();
        }

        String Receber = "SELECT * FROM clientes WHERE receberdia<='"+DiaAtual + "'AND situacaocob='"+sitCob+"'";
        Cursor cursorCntRec = conn.rawQuery(Receber,null);
        int ContagemRec = cursorCntRec.getCount();

        // A long press opens a date picker to choose the visit day to advance to; the plain toggle
        // state is handled in AtivarDesativarAdiantarData.
        tbAdiantaData.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(cobrancapesquisa.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                Toast.makeText(cobrancapesquisa.this, "Novo dia de visitas selecionado dia: "+dayOfMonth, Toast.LENGTH_SHORT).show();

                                SharedPreferences settingsDadosConexao = PreferenceManager.getDefaultSharedPreferences(cobrancapesquisa.this);
                                SharedPreferences.Editor editor = settingsDadosConexao.edit();
                                Toast.makeText(cobrancapesquisa.this, "Adiantamento de data Ativado", Toast.LENGTH_SHORT).show();
                                editor.putInt("AdiantarDataDia", dayOfMonth);
                                editor.putString("AdiantarData", "SIM");
                                tbAdiantaData.setChecked(true);

                                // DatePicker months are zero-based and mm is one-based, so this
                                // branch matches a day picked in the month after the current one.
                                // With mm = 3 (March), picking a day in April gives monthOfYear 3.
                                // PreencheLista afterwards sets DiaAtual from AdiantarDataDia in
                                // either branch.
                                if (monthOfYear == mm) {
                                    DiaAtual = dayOfMonth;
                                editor.putString("AdiantarDataQuery", " ");
                                }else{
                                    DiaAtual = dia;
                                    editor.putString("AdiantarDataQuery", " AND diavisita>= "+dayOfMonth+" ");
                                }

                                // commit() writes synchronously, so PreencheLista, which reads the
                                // same preferences, sees the new values.
                                editor.commit();
                                PreencheLista();

                            }
                        }, yy, mm - 1, dia);
                datePickerDialog.show();

                return true;

            }
        });
    }


    /**
     * Sets DiaAtual from the saved advance-date settings, builds the GPS or neighbourhood query,
     * then rebuilds the adapter. With advancing on but no saved day (0), the cutoff becomes 31, so
     * every receberdia up to the end of the month passes.
     */
    private void PreencheLista(){

        SharedPreferences settingsDadosConexao = PreferenceManager.getDefaultSharedPreferences(this);
        String AdiantarData = settingsDadosConexao.getString("AdiantarData", "");
        int AdiantarDataDia = settingsDadosConexao.getInt("AdiantarDataDia", 0);

        if(AdiantarData.equals("SIM"))
        {
            if(AdiantarDataDia == 0) {
                DiaAtual = 31;
            }else{
                DiaAtual = AdiantarDataDia;
            }
            tbAdiantaData.setChecked(true);
        }else{
            DiaAtual = DiaAtualOriginal;
        }

        // The value comes from configuracoes. ROTAPORGPS also stores "SIM" there, so GPS mode
        // persists across later calls.
        if(RotaGPS.equals("SIM"))
        {
            ROTAPORGPS();
        }else{
            ROTAPORBAIRRO();
        }

        // Runs whatever query the chosen route method left in stringSQL.
        adpClientes = FiltraClientes(this);
        lstnomes.setAdapter(adpClientes);
    }

    /**
     * Only sets the header text and stringSQL; the caller runs the query.
     */
    private void ROTAPORBAIRRO() {

        txtNomeFiltro.setVisibility(View.VISIBLE);
        txtNomeFiltro.setText(NomedoBairro+" - "+ NomedaCidade);

        // Only clients with a title still EM ABERTO for the current month and year are listed.
        // GROUP BY keeps one row per client even when the join returns several titles.
        // A route opened in dlg_filtraRota blanks bairropadrao: the route's clients are listed.
        String filtro = " AND bairro='"+NomedoBairro+"' AND cidade='"+NomedaCidade+"'";
        // The route filter applies only when the neighbourhood is blank and RotaId holds a value
        // other than the text "null". Otherwise clients must match both bairro and cidade.
        if ("".equals(NomedoBairro) && RotaId != null && !RotaId.equals("null")) {
            filtro = " AND clientes.rotaid=(SELECT rotaid FROM configuracoes)";
            txtNomeFiltro.setText("ROTA: "+NomeRota);
        }
        stringSQL = "SELECT *, titulos.mes , titulos.ano, titulos.Situacao SitTitulo FROM clientes LEFT JOIN titulos ON clientes.clienteid = titulos.clienteid WHERE receberdia<='" + DiaAtual+"'"+filtro+" AND situacaocob='"+sitCob+"' AND  titulos.ano='"+yy+"' AND titulos.mes='"+mm+"' AND SitTitulo='EM ABERTO' GROUP BY clientes.CLIENTEID ORDER BY endereco ASC";

    }

    public void btogerarrota(View view) {
        ROTAPORGPS();
    }

    /**
     * Stores GPS mode in configuracoes, then orders the open-title clients of the day by their
     * distance from the device's current fix.
     */
    public void ROTAPORGPS() {

        String alteramostrarcons = "UPDATE configuracoes SET rotaporgps='"+"SIM"+"'";
        conn.execSQL(alteramostrarcons);

        txtNomeFiltro.setVisibility(View.VISIBLE);
        txtNomeFiltro.setText(" ROTA POR GPS");
        txtTipoFiltro.setText("ROTA: ");


        // create class object
        gps = new GPSTracker(cobrancapesquisa.this);
        LatitudeFINAL = gps.getLatitude();
        LongitudeFINAL = gps.getLongitude();


        // A latitude of exactly 0 is treated as no fix. The fallback only sets stringSQL; the list
        // changes when a caller such as PreencheLista runs FiltraClientes.
        if(LatitudeFINAL==0){
            Toast.makeText(cobrancapesquisa.this,"Não foi possivel conectar ao Satelite !!! tente novamente",Toast.LENGTH_LONG).show();
            ROTAPORBAIRRO();
        }else{

            // Sorts by squared degree differences without a square root, which leaves the order
            // unchanged. For a device at (-10, -40), a client at (-10.01, -40.02) scores 0.0001 +
            // 0.0004 = 0.0005.
            stringSQL = "SELECT *, titulos.mes , titulos.ano, titulos.Situacao SitTitulo FROM clientes LEFT JOIN titulos ON clientes.clienteid = titulos.clienteid WHERE receberdia<='" + DiaAtual+"' AND situacaocob='"+sitCob+"' AND  titulos.ano='"+yy+"' AND titulos.mes='"+mm+"' AND SitTitulo='EM ABERTO' GROUP BY clientes.CLIENTEID ORDER BY ((" +LatitudeFINAL+"-latitude)*("+LatitudeFINAL+"-latitude)) + ((" +LongitudeFINAL+" - longitude)*(" +LongitudeFINAL+" - longitude)) ASC; ";
            adpClientes = FiltraClientes(this);
            lstnomes.setAdapter(adpClientes);
        }
    }


    /**
     * Starts the Lottie animation when the radar is off; otherwise cancels it and marks the radar
     * off.
     */
    public void AtivarDesativarRadar(View view) {


        if(Radar.equals("NAO")) {
            lt_Radar.playAnimation();
            Radar = "SIM";
        }else{

            Radar="NAO";
            lt_Radar.cancelAnimation();
            float y = lt_Radar.getMinFrame();
        }

    }

    /**
     * The ToggleButton has already flipped its checked state when this handler runs. Turning it
     * off also resets the saved day to 0, so a later re-enable without picking a date uses the
     * cutoff 31.
     */
    public void AtivarDesativarAdiantarData(View view) {


        SharedPreferences settingsDadosConexao = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settingsDadosConexao.edit();

        if(tbAdiantaData.isChecked()) {
            Toast.makeText(cobrancapesquisa.this, "Adiantamento de data Ativado", Toast.LENGTH_SHORT).show();
            editor.putString("AdiantarData", "SIM");
            editor.commit();
            PreencheLista();
        }else{
            Toast.makeText(cobrancapesquisa.this, "Adiantamento de data Desativado", Toast.LENGTH_SHORT).show();
            editor.putString("AdiantarData", "NAO");
            editor.putInt("AdiantarDataDia", 0);
            editor.commit();
            PreencheLista();
        }
    }

    /**
     * Posts the dialog creation through mHandler, so it runs on the main thread. dismissProgress
     * relies on this call having run first, because it dismisses the mProgressDialog that this
     * call stores.
     */
    private void showProgress(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog = ProgressDialog.show(cobrancapesquisa.this,
                        getString(R.string.title_please_wait), msg, true);
            } //end of run
        });
    } //end of showProgress

    private void showProgress(int msg_id) {
        showProgress(getString(msg_id));
    } //end of showProgress

    private void dismissProgress() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs after any earlier posted showProgress runnable, because both go through the
                // same handler queue.
                mProgressDialog.dismiss();
            } //end of run
        });
    } //end of dismissProgress

     /* evento chamado caso o botão Home seja pressionado */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returns false for the Home key without passing it to the superclass; every other key
        // gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_HOME) {return false;}
        return super.onKeyDown(keyCode, event);
    } //end of onKeyDown

    /**
     * Recounts the AGUARDANDO calls each time the screen returns to the front, so the badge
     * updates after coming back from Whatsapp_Recebidos.
     */
    @Override
    protected void onResume() {
        super.onResume();

        String Receber2 = "SELECT * FROM ligacaorecebida WHERE status='AGUARDANDO'";
        Cursor Cursor = conn.rawQuery(Receber2,null);

        // INVISIBLE keeps the counter's space in the layout, while GONE collapses the contact row
        // entirely.
        if(Cursor.getCount()>0) {
            LLContaContatos.setVisibility(View.VISIBLE);
            llContato.setVisibility(View.VISIBLE);
            txtContaContato.setText(""+ Cursor.getCount());
        }else{
            LLContaContatos.setVisibility(View.INVISIBLE);
            llContato.setVisibility(View.GONE);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    String nome = null;
                    // Uses the recognizer's first result. NFKD splits accented letters into a base
                    // letter plus combining marks, and the regex removes those marks, so "José"
                    // becomes "Jose".
                    nome = Normalizer.normalize(new StringBuilder(result.get(0)), Normalizer.Form.NFKD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");


                    edtPesquisaNome.setText(nome);

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtPesquisaNome.getWindowToken(), 0);

                    // aspas simples duplicadas para nao quebrar o literal SQL
                    String texto = edtPesquisaNome.getText().toString().replace("'", "''");
                    // PESQUISAR SE É MATRICULA OU NOME
                    if (edtPesquisaNome.getText().toString().trim().matches("^[0-9]*$")) {
                        stringSQL = "SELECT * FROM clientes WHERE matricula LIKE '" + texto + "%'";
                    } else {
                        stringSQL = "SELECT * FROM clientes WHERE cliente LIKE '" + texto + "%'";
                    }

                    adpClientes = FiltraClientes(cobrancapesquisa.this);
                    lstnomes.setAdapter(adpClientes);

                }
                break;
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Abrir a tela que mostra os dados do usuario
        PonteClientes usr = adpClientes.getItem(position);
        // Before the detail screen opens, every title of this client marked BAIXA is set back to
        // EM ABERTO.
        String SQL= "UPDATE titulos SET situacao='EM ABERTO' WHERE situacao='BAIXA' AND clienteid ='"+usr.getClienteid()+"'";
        Intent it = new Intent(this, cobrancacliente.class);
        conn.execSQL(SQL);
        it.putExtra("CHAVE_CLIENTEID", usr.getClienteid());
        // Request code 0, which onActivityResult does not handle.
        startActivityForResult(it, 0);

    }

    public void cmdAbreDlgFiltroBairros(View v) {
        Intent it = new Intent(this,dlg_filtrobairros.class);
        startActivityForResult(it, 0);
        // This activity finishes right after starting the dialog, so no result comes back here.
        finish();

    }

    public void cmdAbreDlgFiltraRota(View v) {
        Intent it = new Intent(this,dlg_filtraRota.class);
        startActivityForResult(it, 0);
        // Same pattern as the neighbourhood dialog: this screen closes once the route dialog
        // starts.
        finish();
    }

    public void cmdFiltraNomes(View v) {

        InputMethodManager imm =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtPesquisaNome.getWindowToken(), 0);

        // aspas simples duplicadas para nao quebrar o literal SQL
        String nome2 = edtPesquisaNome.getText().toString().replace("'", "''");
        // Removes combining marks from the text used for the matricula search; the name search
        // uses nome2 as typed, with only quotes doubled.
        String nome = nome2.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");

        // PESQUISAR SE É MATRICULA OU NOME
        if(edtPesquisaNome.getText().toString().trim().matches("^[0-9]*$")){
            stringSQL = "SELECT * FROM clientes WHERE matricula LIKE '"+nome+"%'";
        }else{
            stringSQL = "SELECT * FROM clientes WHERE cliente LIKE '%"+nome2+"%'";
        }

        adpClientes = FiltraClientes(this);
        lstnomes.setAdapter(adpClientes);
        txtNomeFiltro.setText("Pesquisa por Matricula/Nome");
    }

    public void cmdFiltraListaEspera(View v) {
        txtNomeFiltro.setText("LISTA DE ESPERA:");
        txtTipoFiltro.setText(" ");
        // Lists the clients rescheduled for the cutoff day, in order of their rescheduled time.
        stringSQL = "SELECT * FROM clientes WHERE diaremarcahora='"+DiaAtual+"'"+" "+" AND situacaocob='"+sitCob+"' ORDER BY horaremarca";
        adpClientes = FiltraClientes(this);
        lstnomes.setAdapter(adpClientes);
    }

    public void cmdFiltraNaoVisitados(View v) {

        txtNomeFiltro.setVisibility(View.VISIBLE);
        txtNomeFiltro.setText("NÃO VISITADOS");
        txtTipoFiltro.setText(" ");

        // Same open-title list as the day route, minus any client with at least one visita in the
        // current month and year. The NOT EXISTS subquery is linked to the outer row by clienteid.
        stringSQL = "SELECT *, titulos.mes , titulos.ano, titulos.Situacao SitTitulo FROM clientes LEFT JOIN titulos ON clientes.clienteid = titulos.clienteid WHERE receberdia<='" + DiaAtual+"' AND situacaocob='"+sitCob+"' AND  titulos.ano='"+yy+"' AND titulos.mes='"+mm+"' AND SitTitulo='EM ABERTO'   AND NOT EXISTS ( SELECT * FROM visita  where CAST((substr(datastring,4,2)) AS INTEGER)="+mm+" and   CAST((substr(datastring,7,4)) AS INTEGER)="+yy+" and clientes.clienteid = visita.clienteid) GROUP BY clientes.CLIENTEID";


        adpClientes = FiltraClientes(this);
        lstnomes.setAdapter(adpClientes);
    }


    public void cmdFiltraSemRetorno(View v) {
        txtNomeFiltro.setVisibility(View.VISIBLE);

        txtNomeFiltro.setText("REMARCADOS SEM RETORNO");
        txtTipoFiltro.setText(" ");
        // A strict < keeps only clients whose day has already passed and who are still flagged
        // remarcado, oldest day first.
        stringSQL = "SELECT * FROM clientes WHERE receberdia<'" + DiaAtual+"'"+" AND remarcado='SIM' AND situacaocob='"+sitCob+"' ORDER BY receberdia";
        adpClientes = FiltraClientes(this);
        lstnomes.setAdapter(adpClientes);
    }

    public void WhatsappRecebido(View v) {
        Intent it = new Intent(this,Whatsapp_Recebidos.class);
        startActivity(it);
    }


    /**
     * Builds a new adapter on each call. It adds every PRIORITARIO client first, then the rows of
     * stringSQL. Both loops map columns by position (1 is clienteid, 2 is the name, and so on), so
     * any query put in stringSQL must return clientes' columns first in table order.
     */
    public ClienteArrayAdapter FiltraClientes(Context context) {
        ClienteArrayAdapter adp = new ClienteArrayAdapter(context,R.layout.linha_clientes);
        PonteClientes clientes = null;
        //PRIORITARIOS
        String SQL2 = "SELECT * FROM clientes WHERE situacaocob='"+"PRIORITARIO"+"'";
        Cursor cursor2 = conn.rawQuery(SQL2,null);
        // With no priority clients, the loop is skipped and only the stringSQL rows follow.
        if (cursor2.getCount() > 0) {
            cursor2.moveToFirst();
            do {
                // criar o objeto cliente
                clientes = new PonteClientes();
                clientes.setClienteid(cursor2.getString(1));
                clientes.setCliente(cursor2.getString(2));
                clientes.setGrupo(cursor2.getString(3));
                clientes.setMatricula(cursor2.getString(4));
                clientes.setEndereco(cursor2.getString(5));
                clientes.setEndcob(cursor2.getString(6));
                clientes.setEndcob(cursor2.getString(6));
                clientes.setBairro(cursor2.getString(7));
                clientes.setCidade(cursor2.getString(8));
                clientes.setCobradorid(cursor2.getString(9));
                clientes.setIdade(cursor2.getString(10));
                clientes.setTxqtaberto(cursor2.getString(12));
                clientes.setTxvraberto(cursor2.getString(13));
                clientes.setSituacao(cursor2.getString(14));
                clientes.setReceberdia(cursor2.getString(15));
                clientes.setTelefone(cursor2.getString(17));
                clientes.setVendedor(cursor2.getString(18));
                clientes.setPerfil(cursor2.getString(22));
                clientes.setConfirmarfone(cursor2.getString(29));
                clientes.setPeriodocobranca(cursor2.getString(30));
                clientes.setHoracobranca(cursor2.getString(31));
                clientes.setUltimopgto(cursor2.getString(32));
                clientes.setAtualizarend(cursor2.getString(34));
                clientes.setRemarcado(cursor2.getString(36));
                clientes.setNovo(cursor2.getString(37));
                clientes.setNomePlano(cursor2.getString(38));
                clientes.setDatacadstring(cursor2.getString(39));
                clientes.setDiaVencimento(cursor2.getString(43));
                clientes.setContratoAtendido(cursor2.getString(44));
                // ImagemCadastro is looked up by name rather than by position.
                clientes.setImagemCadastro(cursor2.getString(cursor2.getColumnIndex("ImagemCadastro")));
                adp.add(clientes);
            } while (cursor2.moveToNext());
        }
        cursor2.close();

        Cursor cursor1 = conn.rawQuery(stringSQL, null);
        if (cursor1.getCount() > 0) {
            // The total shows only the stringSQL rows and leaves out the priority clients. With
            // zero rows, the previous text stays on screen.
            txtTotalClientes.setText(String.valueOf(cursor1.getCount()));
            cursor1.moveToFirst();
            do {
                // criar o objeto cliente
                clientes = new PonteClientes();
                clientes.setClienteid(cursor1.getString(1));
                clientes.setCliente(cursor1.getString(2));
                clientes.setGrupo(cursor1.getString(3));
                clientes.setMatricula(cursor1.getString(4));
                clientes.setEndereco(cursor1.getString(5));
                clientes.setEndcob(cursor1.getString(6));
                clientes.setBairro(cursor1.getString(7));
                clientes.setCidade(cursor1.getString(8));
                clientes.setCobradorid(cursor1.getString(9));
                clientes.setIdade(cursor1.getString(10));
                clientes.setTxqtaberto(cursor1.getString(12));
                clientes.setTxvraberto(cursor1.getString(13));
                clientes.setSituacao(cursor1.getString(14));
                clientes.setReceberdia(cursor1.getString(15));
                clientes.setTelefone(cursor1.getString(17));
                clientes.setPerfil(cursor1.getString(22));
                clientes.setConfirmarfone(cursor1.getString(29));
                clientes.setPeriodocobranca(cursor1.getString(30));
                clientes.setHoracobranca(cursor1.getString(31));
                clientes.setUltimopgto(cursor1.getString(32));
                clientes.setAtualizarend(cursor1.getString(34));
                clientes.setRemarcado(cursor1.getString(36));
                clientes.setNovo(cursor1.getString(37));
                clientes.setNomePlano(cursor1.getString(38));
                clientes.setDatacadstring(cursor1.getString(39));
                clientes.setDiaVencimento(cursor1.getString(43));
                clientes.setVendedor(cursor1.getString(18));
                clientes.setContratoAtendido(cursor1.getString(44));
                clientes.setImagemCadastro(cursor1.getString(cursor1.getColumnIndex("ImagemCadastro")));
                adp.add(clientes);

                // Writes columns 9 to 11 of each row to standard output, which Android sends to
                // logcat.
                System.out.println("dados 9 " + cursor1.getString(9) + " - 10 " + cursor1.getString(10)+ "- 11" + cursor1.getString(11));
            } while (cursor1.moveToNext());
        }
        cursor1.close();

        return adp;
    }

    public void abreMapaPesquisa(View v) {
        Intent it = new Intent(this,mapapesquisa.class);
        startActivity(it);
    }

    public void PesquisaVoz(View v) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Fale o nome ou matricula Agora!");
        startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
    }

    /**
     * Lists the neighbourhood's clients that have an open title for the current month, with the
     * day cutoff fixed at 31 and ordered by receberdia. Unlike ROTAPORBAIRRO, it does not filter
     * on titulos.ano.
     */
    public void adiantardata(View v)
    {
        //pegando data atual
        Calendar c = Calendar.getInstance();
        dia = c.get(Calendar.DAY_OF_MONTH);
        int mmv = (c.get(Calendar.MONTH)) + 1;
        if(mmv==13){ mmv = 1;}
        stringSQL = "SELECT *, titulos.mes , titulos.ano, titulos.Situacao FROM clientes LEFT JOIN titulos ON clientes.clienteid = titulos.clienteid WHERE receberdia<='" + String.valueOf(31)+"' AND bairro='"+NomedoBairro+"' AND cidade='"+NomedaCidade+"'AND situacaocob='"+sitCob+"' AND titulos.mes='"+mmv+"' AND titulos.Situacao='EM ABERTO' GROUP BY clientes.CLIENTEID ORDER BY receberdia ";

        adpClientes = FiltraClientes(this);
        lstnomes.setAdapter(adpClientes);

    }

    /**
     * Great-circle distance by the spherical law of cosines, stored in metres in
     * clientes.distancia. LatitudeCliente, LongitudeCliente, LatitudeFINAL and LongitudeFINAL must
     * all be set, because unboxing a null Double throws.
     */
    public void CalculaDistanciaDoisPontos(String clienteid) {

        double lat1 = LatitudeCliente;
        double lng1 = LongitudeCliente;
        double lat2 = LatitudeFINAL;
        double lng2 = LongitudeFINAL;

        // raio da Terra em quilometros
        double earth_radius = 6371.0;
        double pi_rad = Math.PI / 180.0;

        // Converts latitude to colatitude (angle from the north pole) in radians, the form the
        // cosine formula below expects.
        Double phi1 = (90.0 - lat1) * pi_rad;
        Double phi2 = (90.0 - lat2) * pi_rad;

        Double theta1 = lng1 * pi_rad;
        Double theta2 = lng2 * pi_rad;

        // Gives the cosine of the central angle. For two points on the equator 1° apart, phi is
        // 90° for both, so this reduces to cos(1°), and the arc becomes 0.017453 radians.
        Double cos = (Math.sin(phi1) * Math.sin(phi2) * Math.cos(theta1 - theta2) +
                Math.cos(phi1) * Math.cos(phi2));
        Double arc = Math.acos(cos);

        // Radians times the radius in km times 1000 gives metres: 0.017453 × 6371 × 1000 ≈ 111,195
        // m for the 1° example.
        Double distancemetro = arc * earth_radius * 1000;

        String distanciaDOISPONTOS = "UPDATE clientes SET distancia='" +distancemetro+ "' WHERE clienteid='"+clienteid+"'";
        conn.execSQL(distanciaDOISPONTOS);

    }

    /**
     * Each call places one point. It takes the nearest remaining candidate by stored distancia,
     * gives it the current Contador as rotaid, and moves the start position to that client. Once
     * Contador passes 5, it shows the day's clients ordered by rotaid.
     */
    public void RegistraProximoPonto(){

        // Ordered by distancia, so the row that CalculaDistanciaDoisPontos stored as nearest comes
        // first.
        String SQLProximo = "SELECT * FROM clientes WHERE receberdia<='" + DiaAtual+"'AND situacaocob='"+sitCob+"' AND rotaid>='"+Nr1000+"'ORDER BY distancia";
        Cursor cursortotal2 = conn.rawQuery(SQLProximo, null);

        if(cursortotal2.getCount()>0) {

            cursortotal2.moveToFirst();

            String idcliente = cursortotal2.getString(1);

            String SQL2 = "UPDATE clientes SET rotaid='" +Contador+ "' WHERE clienteid='"+idcliente+"'";
            conn.execSQL(SQL2);

            // Columns 19 and 20 hold latitude and longitude as text. The chosen client becomes the
            // start point for the next search; a null or non-numeric one is read as 0.
            LatitudeFINAL = cursortotal2.getDouble(19);
            LongitudeFINAL = cursortotal2.getDouble(20);

            Contador = Contador + 1;
            if(Contador>5){
                stringSQL = "SELECT * FROM clientes WHERE receberdia<='" + DiaAtual+"'AND situacaocob='"+sitCob+"' ORDER BY rotaid";
                adpClientes = FiltraClientes(this);
                lstnomes.setAdapter(adpClientes);
            }
        }
    }

    /**
     * Reruns whatever query stringSQL currently holds, then sets the clientesdodia flag in the
     * default preferences.
     */
    public void ClientesDoDia(View v) {


        adpClientes = FiltraClientes(this);
        lstnomes.setAdapter(adpClientes);

        SharedPreferences settingsDadosConexao = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = settingsDadosConexao.edit();
        editor.putBoolean("clientesdodia", true);
        editor.commit();
    }


    public void CarregarAssociadoNuvem(View v) {
        // Opens BuscarAssociadoNuvem with a plain startActivity, so no result comes back here.
        startActivity(new Intent(cobrancapesquisa.this, BuscarAssociadoNuvem.class));
    }

    public void GerarRotaGps() {
    }


}
