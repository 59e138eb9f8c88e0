/*
 * Closes a collection visit by printing a receipt for the client and optionally sending it as an
 * image. onCreate loads the company settings, the client and the collector from the local SQLite
 * database, then connects to a Datecs Bluetooth printer on a worker thread. That thread prints a
 * logo, a receipt of today's unprinted titulosrec rows and, when any of them were negotiated, a
 * negotiation term. The receipt can also be drawn onto a template image and sent by WhatsApp,
 * either by sharing it to the app or by posting it to a configured HTTP API. The print and
 * digital-receipt methods read fields that onCreate fills, such as ClienteId, DataAtualString and
 * the client data. Confirming the visit marks the unprinted rows as printed and returns to
 * cobrancapesquisa.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.text.format.Time;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.Utilitarios.GPSTracker;
import com.bravidex.cobranca.Utilitarios.MensagemToasts;
import com.bravidex.cobranca.bluetooth.BluetoothConnector;
import com.datecs.api.printer.Printer;
import com.datecs.api.printer.ProtocolAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Implements LocationListener so onResume can register this activity for GPS fixes. It implements
 * TextToSpeech.OnInitListener because onCreate creates the speech engine with this activity as its
 * callback.
 */
public class ImprimirRec extends Activity implements  LocationListener, TextToSpeech.OnInitListener {
    private static final String LOG_TAG = "PrinterSample ";
    public static final String CONNECTION_STRING = "connection_string";

    /**
     * Set on the connect thread by initPrinter. It stays null when no valid printer address is
     * stored, when the connection fails, or when only digital receipts are configured. OpcNao
     * checks for null before reprinting.
     */
    private Printer mPrinter;
    /**
     * Client phone from clientes column 17. EnviarwhatsReciboDigital strips it in place to letters
     * and digits, so any later use in this screen sees the stripped form.
     */
    String NrTelefone;
    private String NomeCliente;
    String Plano;
    private String Matricula;
    private String CNPJ;
    String NomeEmpresa;
    String EnderecoCliente;
    String BairroCliente;
    String CidadeCliente;
    private String Grupo;
    private String ClienteId;
    String ConfigEnviaSMS;
    String reciboimpresso;
    String saidacarencia;
    String Slogan;
    String EnderecoImpressora;
    private String FONEEMPRESA;
    private ProgressDialog mProgressDialog;
    /**
     * Created while the activity is constructed on the main thread, so anything posted through it
     * runs on the UI thread. showProgress and dismissProgress both post to this one queue, so a
     * dismiss runs after the show that was posted before it.
     */
    private final Handler mHandler = new Handler();
    String IdadeCliente;
    String DataAtual ;
    String HoraAtual;
    String CobradorId;
    String NomeCobrador;
    String FoneCobrador;
    String ImprimeIdade;
    String Idade;
    String SituacaoCliente;
    String txtValorBaixado;
    String txtQtbaixado;
    String FormadePagamento;
    String RotaGPS;
    private BancodeDados database;
    private SQLiteDatabase conn;
    /**
     * Becomes SIM once the API send task has been started. After that, the next OpcSim tap closes
     * the visit instead of building and sending the receipt again.
     */
    String ReciboDigitalEnviado="NAO";
    String EnviaReciboDigitalAPI;
    /**
     * Sum of valor over today's unprinted rows for this client. doPrintText and
     * GerarReciboDigitalArquivo each recompute it before use.
     */
    Double ValorBaixado;
    String TxtNomesDependentes;
    String TxtMesesPago;
    /**
     * Balance passed in by the previous screen. doPrintText prints a positive value as a debit, a
     * negative value as a credit, and prints nothing at zero. It stays 0.00 when the intent
     * carries no extras.
     */
    Double ValorCreditoDebito=0.00;
    /**
     * Folder on external storage that holds the logo and the speech file. It ends with a slash, so
     * file names are appended directly.
     */
    String CaminhoSD = Environment.getExternalStorageDirectory() + File.separator + "cobranca/";

    String APIW_Endereco;
    Location location;
    GPSTracker gps;
    private BluetoothConnector mBthConnector;

    private ProtocolAdapter mProtocolAdapter;
    private ProtocolAdapter.Channel mPrinterChannel;
    private BluetoothSocket mBtSocket;
    String sitCob="COBRANCA";
    Double LatitudeCliente,LongitudeCliente;
    Double LatitudeGPS, LongitudeGPS;
    /****************************************************************8
     * AQUI  ** tts=Conversao de texto *******
     ***********************************/
    private TextToSpeech tts;
    /**
     * SIM when onCreate found negotiated, unprinted rows for today. The connect thread then also
     * prints the negotiation term.
     */
    String TemNegociacao="NAO";
    /**
     * Speech text built by doPrintText: the months paid, one per line, and the total formatted as
     * on the receipt.
     */
    String FalarMesesPago="",FalaValorTotalPago="";
    private LocationManager locationManager;
    /**
     * From Chave_BaixadoDoMes. doPrintText adds the delay term only when this is NAO.
     */
    String BaixadoDoMes="NAO";
    Context context;
    private Integer DiaAtual;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int LarguraDispositivo = displayMetrics.widthPixels;// Width of the screen
        // Creating the engine starts its initialisation asynchronously, with onInit as the
        // callback. A synthesis request made before the engine is ready is rejected, and
        // generateMp3 then only logs the error.
        tts = new TextToSpeech(this, this);



        /****************************************************************8
         * AQUI ** Recupero o valor passado pela outra janela
         * anterior e jogamos para variavel*
         ***********************************/

        final Bundle extras = getIntent().getExtras();
        // Without extras, the three fields keep their initial values. With extras, a missing key
        // yields null for the strings and 0.0 for the double.
        if (extras != null) {
            FormadePagamento   	        = extras.getString("Chave_FormadePagamento");
            BaixadoDoMes                 = extras.getString("Chave_BaixadoDoMes");
            ValorCreditoDebito      = extras.getDouble("Chave_ValorCD");
            System.out.println("Retorno Baixado do mes "+BaixadoDoMes);
            System.out.println("Retorno CD "+ValorCreditoDebito);


        }


        setContentView(R.layout.activity_imprimir_rec);
        Calendar c = Calendar.getInstance();
        DiaAtual = c.get(Calendar.DAY_OF_MONTH);

        // conn stays open for the life of the screen, and every query and update in this class
        // uses it.
        try{
            database = new BancodeDados(this);
            conn = database.getWritableDatabase();
        }catch (SQLException ex){
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setMessage("Falha na Conexao erro: "+ex.getMessage() );
            dlg.setNeutralButton("OK", null);
            dlg.show();
        }
        // Only the first configuracoes row is read. Its clienteid column, not an intent extra,
        // decides which client this receipt is for.
        Cursor curconf = conn.rawQuery("SELECT * FROM configuracoes",null);
        // Se possui registro
        if (curconf.moveToFirst()) {
            CNPJ = curconf.getString(9);
            FONEEMPRESA = curconf.getString(11);
            ClienteId = curconf.getString(4);
            ImprimeIdade = curconf.getString(16);
            Slogan = curconf.getString(13);
            reciboimpresso = curconf.getString(13);
            saidacarencia = curconf.getString(28);
            RotaGPS= curconf.getString(30);
            ConfigEnviaSMS= curconf.getString(26);
            NomeEmpresa = curconf.getString(8);
        }
        // Assumes the client row exists, since moveToFirst's result is not checked. Columns 19 and
        // 20 (coordinates) read as 0 when the client has none.
        Cursor curcli = conn.rawQuery("SELECT * FROM clientes WHERE clienteid='" + ClienteId + "'", null);
        curcli.moveToFirst();
        NrTelefone = curcli.getString(17);
        NomeCliente = curcli.getString(2);
        Grupo = curcli.getString(3);
        Matricula = curcli.getString(4);
        Plano = curcli.getString(38);
        EnderecoCliente = curcli.getString(5);
        BairroCliente = curcli.getString(7);
        CidadeCliente = curcli.getString(8);
        IdadeCliente = curcli.getString(10);
        LatitudeCliente = curcli.getDouble(19);
        LongitudeCliente = curcli.getDouble(20);
        Idade = curcli.getString(10);
        SituacaoCliente = curcli.getString(14);

        /*****************************************************************************8
         * Recupero os dados do cobrador*
         *******************************************************************************/
        Cursor curcob = conn.rawQuery("SELECT * FROM cobrador", null);
        curcob.moveToFirst();
        CobradorId = curcob.getString(1);
        NomeCobrador = curcob.getString(2);
        FoneCobrador = curcob.getString(3);
/*********************************************************
 **AQUI NESTE TRECHO BUSCO A DATA Do Sistema
 *******************************************************/
        Calendar now = Calendar.getInstance();
        System.out.println("Current time =&gt; "+now.getTime());
        // DataAtual and DataAtualString both get this dd/MM/yyyy text. titulosrec.datastring is
        // compared with it as text, so only rows stored in the same form match.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        formattedDate = format.format(now.getTime());
        try {
            DataAtual = formattedDate;
            DataAtualString = formattedDate;

        } catch(Exception e){e.printStackTrace();}
        /*********************************************************
         **AQUI NESTE TRECHO BUSCO A HORA Do Sistema****
         *******************************************************/

        Time now2 =  new Time(Time.getCurrentTimezone());
        // %k is the hour from 0 to 23, padded with a space rather than a zero, so times before ten
        // start with a blank.
        now2.setToNow();
        HoraAtual = now2.format("%k:%M:%S");
        System.out.println("Resultado 1 ");
        /*********************************************************
         **AQUI VERIFICA SE O RECEBIMENTO FOI NEGOCIADO****
         *******************************************************/
        // The same rows doPrintTextNegociacao prints: today's unprinted negotiated receipts.
        String SQLBNEG = "SELECT * FROM titulosrec WHERE tiporecebimento='NEGOCIADO' and clienteid='" + ClienteId + "' AND datastring=? AND impresso='NAO'";
        Cursor cursorBNEG = conn.rawQuery(SQLBNEG,new String[]{DataAtualString});
        System.out.println("Resultado 2 "+cursorBNEG.getCount());
        // getCount runs the query, and a single matching row is enough to set the flag.
        if(cursorBNEG.getCount()>0) {
            TemNegociacao="SIM";
            System.out.println("Resultado 3 ");
        }
        /***************************
         * Mantem a tela ligada evitando que a mesma desligue
         * **********************************************************/
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        // These preference values overwrite the CNPJ, phone and slogan read from configuracoes. An
        // absent preference sets them to an empty string instead of keeping the database value.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        EnderecoImpressora = prefs.getString("EnderecoImpressoraRecibo", "");
        CNPJ = prefs.getString("CNPJFilial", "");
        FONEEMPRESA = prefs.getString("TelefoneFilial", "");
        Slogan = prefs.getString("SloganFilial", "");
        APIW_Endereco = prefs.getString("API_Whatsapp_Endereco", "");
        EnviaReciboDigitalAPI = prefs.getString("API_Whatsapp_Instalada", "");

        // When Impressora_SoReciboDigital is SIM, no link is opened and mPrinter stays null.
        // checkBluetoothAddress accepts only six colon-separated pairs of upper-case hex digits,
        // so a malformed stored address also skips the connect.
        if (!prefs.getString("Impressora_SoReciboDigital", "").equals("SIM")) {
            //AQUI CONECTA A IMPRESSORA
            if (BluetoothAdapter.checkBluetoothAddress(EnderecoImpressora))establishBluetoothConnection(EnderecoImpressora);
        }
    }
    /****************************************************************8
     * AQUI  ** TTS Gera o arquivo de audio com o texto *******
     ***********************************/

    private void generateMp3(String text, String fileName) {
        // The utterance id is always the same, and the language is set to Brazilian Portuguese on
        // every call.
        String filePath = CaminhoSD + fileName;
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "done");
        tts.setLanguage(new Locale("pt", "BR"));
        // Synthesis runs asynchronously, so SUCCESS only means the request was queued, not that
        // the file is already written.
        int result = tts.synthesizeToFile(text, params, filePath);
        if (result == TextToSpeech.SUCCESS) {
            Log.d("TextToMp3Activity", "MP3 gerado com sucesso: " + filePath);
        } else {
            Log.e("TextToMp3Activity", "Erro ao gerar o MP3");
        }
    }

    @Override
    protected void onDestroy() {
        // Verifica se o tts não é nulo e pare a síntese de voz
        if (tts != null) {
            // stop ends any speech in progress, and shutdown releases the engine, which must not
            // be used afterwards.
            tts.stop();
            tts.shutdown();
        }
        // The printer link opens only in onCreate, so it stays while the screen is away (a reprint
        // after coming back uses it) and is dropped when the screen goes.
        closeActiveConnection();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result leaves the screen open. A match takes the same steps as
        // the final branch of OpcSim.
        if (requestCode == 1005) {
            if(resultCode == RESULT_OK) {
                conn.execSQL("UPDATE configuracoes SET reciboimpresso='"+"SIM"+"'");
                // This update has no clienteid filter, so every row still marked NAO becomes SIM,
                // whatever client it belongs to. After this, the print queries find nothing for
                // today.
                conn.execSQL("UPDATE titulosrec SET impresso='"+"SIM"+"' WHERE impresso='"+"NAO"+"'");
                Intent Volta = new Intent(this, cobrancapesquisa.class);
                // With CLEAR_TOP, an existing cobrancapesquisa in the back stack is brought
                // forward and the activities above it, this one included, are finished.
                Volta.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(Volta);
            }
        }
    }
/*********************************************************
 **AQUI NESTE TRECHO BUSCOM IMPRESSORA BLUETOTH**
 *******************************************************/
    private void establishBluetoothConnection(String btDeviceAddress) {

        // The connect and all printing run on a new thread because connect() and printer writes
        // block. The dialog cannot be cancelled, and the finally block dismisses it whether
        // printing succeeded or not.
        final ProgressDialog dialog = new ProgressDialog(this);

        dialog.setTitle(getString(R.string.title_please_wait));
        dialog.setMessage(getString(R.string.msg_connecting));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        final String address = btDeviceAddress;

        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {

                Log.d(LOG_TAG, "Connecting to " + address + "...");

                // An ongoing discovery slows RFCOMM connections, so it is cancelled before
                // connecting.
                btAdapter.cancelDiscovery();

                try {

                    UUID applicationUUID = UUID
                            .fromString("00001101-0000-1000-8000-00805F9B34FB");

                    // getRemoteDevice does not contact the device. Only connect() below does, and
                    // it blocks until the link is up or fails.
                    BluetoothDevice device = btAdapter
                            .getRemoteDevice(address);

                    BluetoothSocket clientSocket;

                    try {

                        clientSocket = device
                                .createRfcommSocketToServiceRecord(applicationUUID);

                        clientSocket.connect();

                        // Stored only after connect succeeds. onDestroy later closes it through
                        // closeActiveConnection.
                        mBtSocket = clientSocket;

                    } catch (IOException e1) {
                        // This return still passes through the outer finally, so the dialog is
                        // dismissed on failure as well.
                        error("FAILED to connect: " + e1.getMessage());
                        return;
                    }

                    InputStream in;
                    OutputStream out;

                    try {

                        in = clientSocket.getInputStream();
                        out = clientSocket.getOutputStream();

                    } catch (IOException e) {
                        error("FAILED to connect: " + e.getMessage());
                        return;
                    }

                    try {

                        // Must run first because it creates mPrinter, which every print method
                        // writes to.
                        initPrinter(in, out);

                        // Paper order: logo, then receipt, then a second logo and the negotiation
                        // term when TemNegociacao is SIM.
                        doPrintImage();
                        doPrintText();//Imprimo o Primeiro Via
                        if(TemNegociacao.equals("SIM")){
                            doPrintImage();
                            doPrintTextNegociacao();//Imprimo o termo de negociacao
                        }

                    } catch (IOException e) {
                        error("FAILED to initiallize: " + e.getMessage());
                        return;
                    }

                } finally {
                    dialog.dismiss();
                }

            }

        });

        t.start();

    }

    /**
     * Wraps the socket streams in a ProtocolAdapter. In protocol mode, printer data goes through
     * channel 1 and status events arrive through the listener. Otherwise Printer uses the raw
     * streams and no status events are registered.
     */
    protected void initPrinter(InputStream in, OutputStream out)
            throws IOException {

        Log.d(LOG_TAG, "Initialize printer...");

        Printer.setDebug(true);

        mProtocolAdapter = new ProtocolAdapter(in, out);

        if (mProtocolAdapter.isProtocolEnabled()) {

            Log.d(LOG_TAG, "Protocol mode is enabled");

            mProtocolAdapter
                    .setPrinterListener(new ProtocolAdapter.PrinterListener() {

                        // Each callback logs the condition and calls status with a short label, or
                        // with null once the condition clears.
                        @Override
                        public void onThermalHeadStateChanged(
                                boolean overheated) {

                            if (overheated) {

                                Log.d(LOG_TAG, "Thermal head is overheated");

                                status("OVERHEATED");

                            } else {

                                status(null);

                            }

                        }

                        @Override
                        public void onPaperStateChanged(boolean paperOut) {

                            if (paperOut) {

                                Log.d(LOG_TAG, "Event: Paper out");

                                status("PAPER OUT");

                            } else {

                                status(null);

                            }

                        }

                        @Override
                        public void onBatteryStateChanged(boolean lowBattery) {

                            if (lowBattery) {

                                Log.d(LOG_TAG, "Low battery");

                                status("LOW BATTERY");

                            } else {

                                status(null);

                            }

                        }

                    });

            mPrinterChannel = mProtocolAdapter.getChannel(1);

            mPrinter = new Printer(mPrinterChannel.getInputStream(),
                    mPrinterChannel.getOutputStream());

        } else {

            Log.d(LOG_TAG, "Protocol mode is disabled");

            mPrinter = new Printer(mProtocolAdapter.getRawInputStream(),
                    mProtocolAdapter.getRawOutputStream());

        }

        mPrinter.setConnectionListener(new Printer.ConnectionListener() {

            @Override
            public void onDisconnect() {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (!isFinishing()) {


                        }

                    }

                });

            }

        });

    }


    /**
     * Closes the printer and adapter before the socket beneath them. All three close methods
     * synchronize on the activity, so concurrent calls run one at a time.
     */
    private synchronized void closeActiveConnection() {

        closePrinterConnection();

        closeBluetoothConnection();

    }

    private synchronized void closeBluetoothConnection() {

        BluetoothSocket socket = mBtSocket;

        // The field is cleared before the close, so a second call finds null and does nothing. A
        // failed close is only printed.
        mBtSocket = null;

        if (socket != null) {

            Log.d(LOG_TAG, "Close Bluetooth socket");

            try {

                socket.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    private synchronized void closePrinterConnection() {

        if (mPrinter != null) {
            mPrinter.close();
        }

        if (mProtocolAdapter != null) {
            mProtocolAdapter.close();
        }

    }

    private void status(final String errorMessage) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {


            }

        });

    }

    /**
     * Logs at warning level and shows a long toast. The toast is posted to the UI thread, so
     * worker threads such as the connect thread can call this.
     */
    private void error(final String errorMessage) {

        Log.w(LOG_TAG, errorMessage);

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();

            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // Without either location permission nothing is requested. locationManager is still
        // assigned, so onPause can call removeUpdates.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A minimum time and distance of zero ask for every GPS fix to be delivered to
        // onLocationChanged.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);

    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume asks for the updates again.
        locationManager.removeUpdates(this);
    }

    /**
     * Reprints logo and receipt over the existing link without reconnecting, off the UI thread as
     * the printer blocks. Without a link (no valid address, or it failed) it only says so.
     */
    public void OpcNao(View arg0){
        if (mPrinter == null) {
            error("Nao foi possivel conectar, Verifique a impressora");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                doPrintImage();
                doPrintText();
            }
        }).start();

    }

    private void showProgress(final String message) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {

                // mProgressDialog keeps only the most recent dialog, so a second show before a
                // dismiss replaces the reference.
                mProgressDialog = ProgressDialog.show(
                        ImprimirRec.this, getString(R.string.title_please_wait),
                        message, true);

            }

        });
    }

    private void showProgress(int message) {

        showProgress(getString(message));

    }

    /**
     * Must follow a showProgress call, because mProgressDialog is null until the first posted show
     * has run.
     */
    private void dismissProgress() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {

                mProgressDialog.dismiss();

            }

        });
    }
    /**
     * Not calling super means back never closes this screen.
     */
    @Override
    public void onBackPressed() {
        // Nao faz nada, o botão voltar fica desabilitado
    }
    /**
     * formattedDate is reused as scratch space by onCreate and doPrintText. DataAtualString keeps
     * the dd/MM/yyyy date set in onCreate, and every titulosrec query filters datastring by it.
     */
    String formattedDate,DataAtualString;

    /**
     * Builds the receipt as tagged text from today's unprinted rows for this client, prints it,
     * then requests the speech file. It needs mPrinter set and at least one such row, because the
     * sum is parsed directly and the row loop reads the first row unconditionally.
     */
    private void doPrintText() {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time =&gt; " + c.getTime());
        // formattedDate gets yyyy/MM/dd here, while the queries below keep using DataAtualString
        // in dd/MM/yyyy form.
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        formattedDate = df.format(c.getTime());
        /*****************************************
         * aqui gera o codigo de sequencia impresso no recibo*
         **********************************/
        String CodBarras;
        // Each digit of ClienteId followed by the date without slashes becomes a letter, 0 to E
        // through 9 to N, and any other character is dropped. For example, ClienteId 307 starts
        // the code with HEL, followed by the date digits mapped the same way.
        CodBarras=ClienteId+DataAtual.replace("/", "");//Id Cliente + data
        String SequenciaEntrar="";
        for (int i = 0; i < CodBarras.length(); i++) {
            String nextChar = CodBarras.substring(i, i + 1);
            if(nextChar.equals("0")){SequenciaEntrar=SequenciaEntrar+"E";}
            if(nextChar.equals("1")){SequenciaEntrar=SequenciaEntrar+"F";}
            if(nextChar.equals("2")){SequenciaEntrar=SequenciaEntrar+"G";}
            if(nextChar.equals("3")){SequenciaEntrar=SequenciaEntrar+"H";}
            if(nextChar.equals("4")){SequenciaEntrar=SequenciaEntrar+"I";}
            if(nextChar.equals("5")){SequenciaEntrar=SequenciaEntrar+"J";}
            if(nextChar.equals("6")){SequenciaEntrar=SequenciaEntrar+"K";}
            if(nextChar.equals("7")){SequenciaEntrar=SequenciaEntrar+"L";}
            if(nextChar.equals("8")){SequenciaEntrar=SequenciaEntrar+"M";}
            if(nextChar.equals("9")){SequenciaEntrar=SequenciaEntrar+"N";}

        }
        // Read from preferences rather than from the ImprimeIdade column loaded in onCreate, with
        // NAO as the default.
        String ImprimirIdade=PreferenceManager.getDefaultSharedPreferences(this).getString("ImprimirIdade", "NAO");
        DecimalFormat df2 = new DecimalFormat("0.00");
        Time now1 =  new Time(Time.getCurrentTimezone());
        now1.setToNow();
        // Refreshed on every print, so a reprint shows the time of that print. The negotiation
        // term printed right after reuses this value.
        HoraAtual = now1.format("%k:%M:%S");
        String SeqTitulos="SELECT * FROM titulosrec WHERE clienteid='" + ClienteId + "' AND datastring='"+DataAtualString+"' AND impresso='"+"NAO"+"'";
        Cursor curtitulos = conn.rawQuery(SeqTitulos,null);
        String sql2 = ("SELECT sum(valor) AS Total, count(id) AS quantidade FROM titulosrec WHERE clienteid='" + ClienteId + "' AND datastring='"+DataAtualString+"' AND impresso='"+"NAO"+"'");
        Cursor c2 = conn.rawQuery(sql2, null);
        // An aggregate query always returns one row, so moveToFirst succeeds even when nothing
        // matched. In that case sum is NULL and getString returns null.
        if (c2.moveToFirst()) {
            ValorBaixado = Double.parseDouble(c2.getString(0));
        }

        String sqlcd = ("SELECT  Sum(valororiginal - valor) AS Total, count(id) AS quantidade FROM titulosrec WHERE clienteid='" + ClienteId + "' AND datastring='"+DataAtualString+"' AND impresso='"+"NAO"+"'");
        Cursor ccd = conn.rawQuery(sqlcd, null);
        if (ccd.getCount() > 0) {
            ccd.moveToFirst();
            System.out.println("Resultado Saldo CD "+ValorCreditoDebito);
        }

        // Text in braces is a tag that printTaggedText interprets rather than prints.
        StringBuffer sb = new StringBuffer();
        sb.append("{reset} " + CNPJ + "{br}");
        sb.append("{reset} TELEFONE: {b}" + FONEEMPRESA);
        sb.append("{br}");
        sb.append("{reset} RECEBEDOR: {b}" + FoneCobrador);
        sb.append("{reset} V: " + getString(R.string.VersaoApp));
        sb.append("{br}");
        sb.append("{br}");
        sb.append("{reset}{w}{h}   R E C I B O");
        sb.append("{br}");
        // The letter code from the loop above, pushed toward the centre by leading spaces.
        sb.append("{reset}          " + SequenciaEntrar + " {br}");
        sb.append("{br}");
        sb.append("{reset} Data.: {b}" + DataAtual + " Hr: " + HoraAtual + " {br}");
        sb.append("{reset} Recebedor: {b}" + CobradorId + " - " + NomeCobrador + "{br}");
        sb.append("{reset} Plano: {b}" + Plano + "{br}");
        sb.append("{reset} NR CONTRATO: {w}{h}{u}{b}" + Matricula + "{br}{br}");
        sb.append("{reset} {h}{u}{b}{w}" + NomeCliente  + "{br}");
        sb.append("{br}");

        // The age line comes from clientes column 10 and prints only when the ImprimirIdade
        // preference is SIM.
        if (ImprimirIdade.equals("SIM")) {
            sb.append("{reset} Cliente a: {b}" + Idade + "{br}");
            sb.append("{br}");

        }
        // Exact text match on the client's situation. The end date comes from configuracoes column
        // 28, not from the client row.
        if (SituacaoCliente.equals("EM CARENCIA")) {
            sb.append("{reset}{center}" + "{center}" +"{w}{h}C A R E N C I A{br}");
            sb.append("{reset}{center} CARENCIA TERMINA EM: " + saidacarencia + " {br}");
            sb.append("{br}");

        }

        sb.append("{reset} Pagamento Referente a:{br}");
        // Column 6 is the amount, column 27 the negotiation code and column 15 the month text.
        // When a code is present, it sits between the amount and the month.
        curtitulos.moveToFirst();
        do {

            double operacao = curtitulos.getDouble(6);
            // Multiplying by 100 and dividing by 100 returns the same value. The 0.00 pattern
            // rounds to two places with the locale's separator, so 45.5 prints as 45,50 under a
            // Brazilian locale.
            String Operacao3 = df2.format(operacao * 100 / 100);

            String Cod_Negociacao=curtitulos.getString(27);
            if (Cod_Negociacao!=null){
                sb.append("{reset} {h}R$ "+Operacao3+" -{h}"+Cod_Negociacao+"-{h}"+ curtitulos.getString(15)+"{br}");
            }else {
                sb.append("{reset} {h}R$ " + Operacao3 + " - {h}" + curtitulos.getString(15) + "{br}");
            }
            // For speech, the slash becomes " de " and Marco gets its cedilla, so Marco/<year> is
            // read aloud as Março de <year>.
            FalarMesesPago=FalarMesesPago+curtitulos.getString(15).replace("/", " de ").replace("Marco", "Março") + " \n";
        } while (curtitulos.moveToNext());


        // The printed total and the spoken total share this one string.
        FalaValorTotalPago=df2.format(ValorBaixado * 100 / 100);
        sb.append("{br}");
        sb.append("{reset}{w}{h}{u}TOTAL: R$"+FalaValorTotalPago +"{br}");
        sb.append("{reset}{right}Forma Pgto: "+FormadePagamento+"{br}");
        String ResultadoCD = df2.format(ValorCreditoDebito);

        // The sign picks the line, and the amount keeps its sign. For example, -10 prints Credito
        // de R$ -10,00, while 0 prints neither line.
        if (ValorCreditoDebito>0){
            sb.append("{br}");
            sb.append("{reset}{right}Debito de R$ "+ResultadoCD+"{br}");
            sb.append("{br}");
        }
        if (ValorCreditoDebito<0){
            sb.append("{br}");
            sb.append("{reset}{right}Credito de R$ "+ResultadoCD+"{br}");
            sb.append("{br}");
        }
        sb.append("{reset}{s} "+Slogan+"{br}");
        /******************************************************8
        *Aqui imprime a parte de termo de atrasos
         * **********************************************************/
        if (BaixadoDoMes.equals("NAO")) {
            // Selects open titles due on or before today. date('now') gives YYYY-MM-DD in UTC and
            // the comparison is textual, so vencimento must be stored in that same form for the
            // ordering to hold.
            String SeqBMisto = "SELECT clienteid, descricaomes FROM titulos WHERE clienteid='" + ClienteId + "' AND vencimento <= Date('now') AND Situacao = 'EM ABERTO'";
            Cursor curbmisto = conn.rawQuery(SeqBMisto, null);
            System.out.println("Resultado Baixado do mes nao " + curbmisto.getCount());
            // The delay term lists today's payments again, then each overdue month from
            // descricaomes, then a signature line. It appears only when at least one overdue title
            // remains.
            if (curbmisto.getCount() > 0) {
                System.out.println("Resultado Baixado do mes nao tem divida");
                sb.append("{br}");
                sb.append("{reset} _______________________________");
                sb.append("{br}");
                sb.append("{reset}{w}{h}  TERMO DE");
                sb.append("{br}");
                sb.append("{reset}{w}{h} ATRASO");
                sb.append("{br}");
                sb.append("{reset} NR CONTRATO: {w}{h}{u}{b}" + Matricula + "{br}{br}");
                sb.append("{reset} {h}{u}{b}{w}" + NomeCliente + "{br}");
                sb.append("{br}");
                sb.append("{reset} Estou ciente que o pagamento ");
                sb.append("{br}");
                sb.append("{reset} realizado e para o(s) mes(es)  ");
                sb.append("{br}");
                sb.append("{reset} abaixo listado");
                sb.append("{br}");
                // Rewound because the first loop left the cursor after the last row.
                curtitulos.moveToFirst();
                do {

                    double operacao = curtitulos.getDouble(6);
                    String Operacao3 = df2.format(operacao * 100 / 100);

                    String Cod_Negociacao=curtitulos.getString(27);
                    if (Cod_Negociacao!=null){
                        sb.append("{reset} {h}R$ "+Operacao3+" -{h}"+Cod_Negociacao+"-{h}"+ curtitulos.getString(15)+"{br}");
                    }else {
                        sb.append("{reset} {h}R$ " + Operacao3 + " - {h}" + curtitulos.getString(15) + "{br}");
                    }
                } while (curtitulos.moveToNext());

                sb.append("{br}");
                sb.append("{reset} Ficando o(s) MES(ES) abaixo em atraso");
                sb.append("{br}");
                curbmisto.moveToFirst();
                do {
                    sb.append("{reset} {h}" +  curbmisto.getString(1) +  "{br}");
                } while (curbmisto.moveToNext());
                sb.append("{br}");
                sb.append("{br}");
                sb.append("{br}");
                sb.append("{br}");
                sb.append("{reset} _______________________________");
                sb.append("{reset}            ASSINATURA");
            }
        }
        try {
            // Reset, text, feed and flush run in this order. The speech file is requested only if
            // none of them threw.
            mPrinter.reset();
            mPrinter.printTaggedText(sb.toString());
            // Desired feed lines.
            mPrinter.feedPaper(110);
            mPrinter.flush();
            // Spoken text: client name, months paid and total. generateMp3 writes it as
            // pagamento.mp3 in CaminhoSD.
            String TextoFala=NomeCliente + " agradece o pagamento, você pagou referente a \n"+FalarMesesPago+" No valor total de "+FalaValorTotalPago+" Reais";

            generateMp3(TextoFala, "pagamento.mp3");

        } catch (IOException ex) {

            error("Nao foi possivel conectar, Verifique a impressora " +ex.getMessage());
        }catch (Exception ex) {
            Toast.makeText(this,"Erro"+ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Prints the negotiation term for today's unprinted negotiated rows. Like doPrintText, it
     * reads the first row without checking. The connect thread calls it only after onCreate has
     * found such rows.
     */
    private void doPrintTextNegociacao() {
        DecimalFormat df2 = new DecimalFormat("0.00");
        /* QUANDO E PAGAMENTO NEGOCIADO SOMENTE INFORMA AS PAGAMENTOS NEGOCIADOS**/
        String SeqTitulos="SELECT * FROM titulosrec WHERE clienteid='" + ClienteId + "' AND datastring='"+DataAtualString+"' AND impresso='"+"NAO"+"' AND tiporecebimento='NEGOCIADO'";
        Cursor curtitulos = conn.rawQuery(SeqTitulos,null);
        StringBuffer sb = new StringBuffer();
        sb.append("{reset} CNPJ: " + CNPJ + "{br}");
        sb.append("{reset} TELEFONE: {b}" + FONEEMPRESA);
        sb.append("{br}");
        sb.append("{reset} RECEBEDOR: {b}" + FoneCobrador);
        sb.append("{br}");
        sb.append("{br}");
        sb.append("{reset}{w}{h} TERMO DE{br}");
        sb.append("{reset}{w}{h} NEGOCIACAO");
        sb.append("{br}");
        sb.append("{reset} Data.: {b}" + DataAtual + " Hr: " + HoraAtual + " {br}");
        sb.append("{reset} Recebedor..: {b}" + CobradorId + " - " + NomeCobrador + "{br}");
        sb.append("{reset} Mat.: {b}" + Matricula + "{br}{br}");
        sb.append("{reset} {h}{u}{b}{w}" + NomeCliente  + "{br}");
        sb.append("{br}");
        sb.append("{reset} Mensalidades Negociadas: {br}");
        curtitulos.moveToFirst();
        do {

            double operacao = curtitulos.getDouble(6);
            String Operacao3 = df2.format(operacao * 100 / 100);

            String Cod_Negociacao=curtitulos.getString(27);
            if (Cod_Negociacao!=null){
                sb.append("{reset} {h}R$ "+Operacao3+" -{h}"+Cod_Negociacao+"-{h}"+ curtitulos.getString(15)+"{br}");
            }else {
                sb.append("{reset} {h}R$ " + Operacao3 + " - {h}" + curtitulos.getString(15) + "{br}");
            }
        } while (curtitulos.moveToNext());
        sb.append("{br}");
        // The declaration wording, including the 90-day period, is fixed text and is not read from
        // the database.
        sb.append("{reset}{b}=========== DECLARACAO ========={br}");
        sb.append("{reset}{b}Venho Atraves desta declarar {br}");
        sb.append("{reset}{b}que estou ciente da necociacao{br}");
        sb.append("{reset}{b}das mensalidades acima citadas {br}");
        sb.append("{reset}{b}fico ciente tambem que as mesmas{br}");
        sb.append("{reset}{b}nao somam no meu historico de{br}");
        sb.append("{reset}{b}pagamento, e que meu contrato{br}");
        sb.append("{reset}{b}passara por uma carencia de 90 dias {br}");
        sb.append("{reset}{b}A partir desta.  {br}");


        sb.append("{br}");
        sb.append("{br}");
        sb.append("{br}");
        sb.append("{reset}................................{br}");
        // The dotted rule is the signature line, with the client's name printed under it.
        sb.append("{reset}{b}"+ NomeCliente +"{br}");

        try {
            mPrinter.reset();
            mPrinter.printTaggedText(sb.toString());
            // Desired feed lines.
            mPrinter.feedPaper(110);
            mPrinter.flush();
        } catch (IOException ex) {

            error("Nao foi possivel conectar, Verifique a impressora " +ex.getMessage());
        }catch (Exception ex) {
            Toast.makeText(this,"Erro"+ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void doPrintImage() {
        // decodeFile returns null when the logo is missing from CaminhoSD or can't be decoded; the
        // receipt then prints without it.
        Bitmap OriginalforBW = BitmapFactory.decodeFile(CaminhoSD+"logoimp.jpg");
        if (OriginalforBW == null) return;
        int width = OriginalforBW.getWidth();
        int height = OriginalforBW.getHeight();

        // getPixels fills one ARGB int per pixel, row by row, with the stride equal to the width,
        // which is the layout printImage receives. For example, a 384 by 100 logo fills 38400
        // entries.
        int[] pixels = new int[width * height];
        OriginalforBW.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            mPrinter.reset();
            // The logo is centred and the whole array is sent in one call, so a large image means
            // a long blocking write on the calling thread.
            mPrinter.printImage(pixels, width, height, Printer.ALIGN_CENTER,
                    true);
            mPrinter.feedPaper(1);
        } catch (IOException ex) {

            error("Nao foi possivel conectar, Verifique a impressora " +ex.getMessage());
        }

    }



    /**
     * Confirm button. With API sending on, the first tap builds and sends the digital receipt and
     * leaves the screen open, and a tap after a send has started closes the visit. With API
     * sending off, the visit closes at once.
     */
    public void OpcSim(View arg0){
        if (EnviaReciboDigitalAPI.equals("SIM")) {

            if (ReciboDigitalEnviado.equals("NAO")){

                GerarReciboDigitalArquivo();

            }else{
                // Closing a visit: flag the receipt as printed in configuracoes, mark every
                // unprinted titulosrec row as printed, and return to cobrancapesquisa.
                conn.execSQL("UPDATE configuracoes SET reciboimpresso='"+"SIM"+"'");
                conn.execSQL("UPDATE titulosrec SET impresso='"+"SIM"+"' WHERE impresso='"+"NAO"+"'");
                Intent Volta = new Intent(this, cobrancapesquisa.class);
                Volta.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(Volta);
            }
        }else {
            conn.execSQL("UPDATE configuracoes SET reciboimpresso='"+"SIM"+"'");
            conn.execSQL("UPDATE titulosrec SET impresso='"+"SIM"+"' WHERE impresso='"+"NAO"+"'");
            Intent Volta = new Intent(this, cobrancapesquisa.class);
            Volta.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(Volta);
        }
    }
    private void doPrintCanhoto() {

        String SeqTitulos="SELECT * FROM titulosrec WHERE clienteid='" + ClienteId + "' AND datastring='"+DataAtualString+"' AND impresso='"+"NAO"+"'";
        Cursor curtitulos = conn.rawQuery(SeqTitulos,null);
        String sql2 = ("SELECT sum(valor) AS Total, count(id) AS quantidade FROM titulosrec WHERE clienteid='" + ClienteId + "' AND datastring='"+DataAtualString+"' AND impresso='"+"NAO"+"'");
        Cursor c2 = conn.rawQuery(sql2, null);
        if (c2.moveToFirst()) {
            ValorBaixado = Double.parseDouble(c2.getString(0));
        }
        String sql2cred = ("SELECT sum(valor) AS Total, count(id) AS quantidade FROM creditodebito WHERE clienteid='" + ClienteId + "'");
        Cursor c2cred = conn.rawQuery(sql2cred, null);
        StringBuffer sb = new StringBuffer();
        sb.append("{reset} ================== {b}");
        sb.append("{reset}{w}{h} CANHOTO BAIXA"+ "{br}");
        sb.append("{reset} Data.: {b}" + DataAtual + " Hr: " + HoraAtual + " {br}");
        sb.append("{reset} Cob..: {b}" + CobradorId + " - " + NomeCobrador + "{br}");
        sb.append("{reset} Grupo: {b}" + Grupo + "   Mat.: " + Matricula + "{br}{br}");
        sb.append("{reset} {h}{u}{b}{w}" + NomeCliente  + "{br}");
        sb.append("{br}");
        curtitulos.moveToFirst();
        do {

            try {
                mPrinter.setBarcode(Printer.ALIGN_CENTER, false, 2, 2, 100);
                mPrinter.printBarcode(67, "123456789012");
                mPrinter.feedPaper(38);
            } catch (IOException ex) {

                Toast.makeText(getApplicationContext(), "Nao foi possivel conectar, Verifique a impressora " +ex.getMessage(), Toast.LENGTH_LONG).show();
            }

        } while (curtitulos.moveToNext());


        try {
            mPrinter.reset();
            mPrinter.printTaggedText(sb.toString());
            // Desired feed lines.
            mPrinter.feedPaper(110);


        } catch (IOException ex) {

            Toast.makeText(getApplicationContext(), "Nao foi possivel conectar, Verifique a impressora " +ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Only shows the wait dialog, which closes itself after 2000 ms. No receipt is built by this
     * handler.
     */
    public void CmdReciboDigital(View arg0){
        MensagemAguarde();

    }

    public void MensagemAguarde(){
        final ProgressDialog progDialog = ProgressDialog.show(this,"","Gerando Recibo Digital.. Aguarde...", true);
        progDialog.show();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                progDialog.dismiss();
            }
        }, 2000);

    }
    /**
     * Builds and sends the digital receipt directly, without the ReciboDigitalEnviado check that
     * OpcSim makes.
     */
    public void GerarReciboDigital(View arg0){
        GerarReciboDigitalArquivo();
    }

    String QuantidadeBX;
    /**
     * Draws the receipt onto a copy of the template recibodigitalOriginal.png, writes it as
     * recibodigital.png in the same folder, then sends it by API or by sharing. It stops with a
     * toast when the phone is empty, and with an alert when the template file does not exist.
     */
    public void GerarReciboDigitalArquivo(){
        Typeface tfbold;
        String Fonte = "Arial";

        String ImprimirIdade=PreferenceManager.getDefaultSharedPreferences(this).getString("ImprimirIdade", "NAO");
        File arquivorec = new File(Environment.getExternalStorageDirectory() + "/cobranca/recibodigitalOriginal.png");
        boolean possuiArquivo = arquivorec.exists();
        if (NrTelefone.isEmpty()){
            Toast.makeText(context,"ATENÇÃO, nao foi informado o nr do telefone", Toast.LENGTH_SHORT).show();


        }else if (possuiArquivo == true){

            DecimalFormat df2 = new DecimalFormat("0.00");
            String sql2 = ("SELECT sum(valor) AS Total, count(id) AS quantidade FROM titulosrec WHERE clienteid='" + ClienteId + "' AND datastring='"+DataAtualString+"' AND impresso='"+"NAO"+"'");
            Cursor c2 = conn.rawQuery(sql2, null);
            // Also keeps the row count, which is drawn as the quantity of items paid.
            if (c2.moveToFirst()) {
                ValorBaixado = Double.parseDouble(c2.getString(0));
                QuantidadeBX = String.valueOf(c2.getInt(1));
            }

            Bitmap bmp = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/cobranca/recibodigitalOriginal.png");
            // Every text position below is an absolute pixel coordinate on this fixed 1800 by 2500
            // canvas.
            int Largura=1800;int Altura=2500;
            Bitmap bitmap2 = Bitmap.createBitmap(Largura, Altura, Bitmap.Config.ARGB_8888);
            String Campo1 =  NomeCliente;
            String Campo2 = EnderecoCliente;
            String Campo3 = BairroCliente;
            String Campo4 = CidadeCliente ;
            String Campo5 = NrTelefone;
            String Campo6 = DataAtualString;
            String Campo7 = HoraAtual;
            String Campo8 = NomeCobrador;
            String Campo9 = IdadeCliente;
            String Campo10 = ""+QuantidadeBX;
            String Campo11 = df2.format(ValorBaixado);

            Canvas canvas = new Canvas(bitmap2);
            Paint paint = new Paint();
            int maxSize = 48;
            paint.setTextSize(maxSize);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            int intStyle = Typeface.BOLD;
            // Typeface.create with a family name falls back to the default family when Arial is
            // not available on the device.
            tfbold = Typeface.create(Fonte, intStyle);
            paint.setTypeface(tfbold);
            /*********************************
             * AQUI CRIA PINTURA DE CORES DIFERENTES EX: IDADE
             * *******************************************************************/
            Paint Paint2 = new Paint();
            // Second paint: white, 90 px bold. It is used for the age, the item count and the
            // total.
            int maxSizeIdade = 90;
            Paint2.setTextSize(maxSizeIdade);
            Paint2.setColor(Color.WHITE);
            Paint2.setStyle(Paint.Style.FILL);
            tfbold = Typeface.create(Fonte, intStyle);
            Paint2.setTypeface(tfbold);
            //**Aqui adiciona imagem recibo */
            canvas.drawColor(Color.WHITE);

            // Drawn at its own size from the top-left corner, without scaling.
            canvas.drawBitmap(bmp, 0, 0, null);//auto Scale False
            canvas.drawText(Campo1, 280, 330,  paint);
            canvas.drawText(Campo2, 280, 415,  paint);
            canvas.drawText(Campo3, 280, 475, paint);
            canvas.drawText(Campo4, 1050, 475, paint);
            canvas.drawText(Campo4, 1050, 475, paint);
            canvas.drawText(Campo5, 280, 543, paint); 
            canvas.drawText(""+Plano, 1050, 543, paint);
            canvas.drawText(Campo6, 202, 715,  paint);
            canvas.drawText(Campo7, 202, 780,  paint);
            canvas.drawText(CobradorId, 813, 715, paint);
            canvas.drawText(Campo8, 813, 780, paint);
            canvas.drawText(Matricula, 1550, 750, paint);
            if (ImprimirIdade.equals("SIM")) {
                canvas.drawText(Campo9, 535, 940, Paint2);
            }
            canvas.drawText(Campo10, 190, 2100, Paint2);
            canvas.drawText(Campo11, 800, 2100, Paint2);


            /*****************************************************************************8
             * AQUI ESTA INSERINDO A Lista de titulos baixados conforme quantidade
             * ****************************************************************************/

            String SeqTitulos="SELECT * FROM titulosrec WHERE clienteid='" + ClienteId + "' AND datastring='"+DataAtualString+"' AND impresso='"+"NAO"+"'";

            Cursor curtitulos = conn.rawQuery(SeqTitulos,null);

            if (curtitulos.getCount() > 0) {
                curtitulos.moveToFirst();

                // Rows start at y 1105 and each moves down 51 px, so the third row sits at 1207.
                // All five columns of a row share that baseline, at x 60, 250, 750, 1150 and 1400.
                int IniciaString=1105;
                do {
                    String Campo12 = curtitulos.getString(27);//Cod Negociacao
                    String Campo13 = curtitulos.getString(15);//CompetÊncia/ClassTipoMensalidade

                    Double Valormes = curtitulos.getDouble(6);
                    String Campo14 = df2.format(Valormes);
                    String Campo15 = ""+Campo12;
                    float Parcial15 = IniciaString=IniciaString;
                    canvas.drawText(Campo15, 60, Parcial15,  paint);

                    float Parcial13 = IniciaString=IniciaString+0;
                    canvas.drawText(Campo13, 250, Parcial13,  paint);

                    float Parcial14 = IniciaString=IniciaString+0;
                    canvas.drawText(Campo14, 750, Parcial14,  paint);

                    float Parcial16 = IniciaString=IniciaString+0;
                    canvas.drawText(curtitulos.getString(1), 1150,Parcial16,  paint);

                    // The only column read by name; the others are read by position.
                    String Campo17= curtitulos.getString(curtitulos.getColumnIndex("FormaPagamento"));
                    float Parcial17 = IniciaString=IniciaString+0;
                    canvas.drawText(Campo17, 1400, Parcial17,  paint);



                    IniciaString=IniciaString+51;


                }

                while (curtitulos.moveToNext());



            }

            File photo=new File(Environment.getExternalStorageDirectory() + "/cobranca/recibodigital.png");
            try {
                // Written as JPEG at quality 50 although the name ends in .png. The API path
                // decodes and re-encodes it as PNG before upload.
                bitmap2.compress(Bitmap.CompressFormat.JPEG, 50, new FileOutputStream(photo));

                // In API mode, the upload runs in an AsyncTask and ReciboDigitalEnviado is set as
                // soon as the task starts, not when the server answers.
                if (EnviaReciboDigitalAPI.equals("SIM")) {
                    System.out.println("Resposta Enviou pela API");
                    new EnviarWhatsReciboDigitalAPI().execute();
                    ReciboDigitalEnviado="SIM";
                }else{
                    System.out.println("Resposta Enviou pela Direto");
                    EnviarwhatsReciboDigital();
                }



            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }else{
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setMessage("ATENCAO, Nao foi localizado o arquivo do Recibo Digital, favor fazer Download de imagens no item Config ");
            dlg.setNeutralButton("OK", null);
            dlg.show();
        }

    }
    /**
     * Shares recibodigital.png with the WhatsApp app chosen by preference, addressed to the
     * client. First it saves the client as a device contact named Matricula-NomeCliente when no
     * contact with that exact name has a phone.
     */
    public void EnviarwhatsReciboDigital() {
        if (NrTelefone != null && !NrTelefone.equals("")) {
            // Removes everything except letters and digits and stores the result back in the
            // field.
            NrTelefone = NrTelefone.replaceAll("[^a-zA-Z0-9]", "");

            String Nome = Matricula + "-" + NomeCliente;
            String ExisteContato = procuracontato(Nome);

            if (ExisteContato.equals("")) {
                addAsContactAutomatic(this, Nome, "+55"+NrTelefone);
            }

            String telefone = NrTelefone;
            String DDD;
            // The number sent is 55, then the first two digits as area code, then the last eight
            // digits; anything in between is dropped. An 11-digit mobile therefore loses the digit
            // after the area code. A number shorter than eight characters makes substring throw.
            String CFinal = telefone.substring(telefone.length() - 8);
            String CFinalS = NrTelefone;
            DDD = CFinalS.substring(0, Math.min(CFinalS.length(), 2));

            Uri uri;
            File file=new File(Environment.getExternalStorageDirectory() + "/cobranca/recibodigital.png");
            //a partir do android 7 o arquivo e compartilhado via FileProvider
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                uri = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", file);
            }else{//antes do android 7
                uri=Uri.fromFile(file);
            }

            String num = "55" + DDD + CFinal;

            Intent sendIntWatsApp = new Intent(Intent.ACTION_MAIN);
            String WhatsappUsado = "com.whatsapp";
            // SIM switches to the Business package; the default is NAO.
            String UsarWhatsappBussines=PreferenceManager.getDefaultSharedPreferences(this).getString("UsarWhatsappBussines", "NAO");
            if (UsarWhatsappBussines.equals("SIM")){
                WhatsappUsado = "com.whatsapp.w4b";
            }
            if (appInstalledOrNot(WhatsappUsado)) {
                sendIntWatsApp.putExtra(Intent.EXTRA_STREAM, uri)
                ;
                sendIntWatsApp.putExtra("jid", num + "@s.whatsapp.net");
                sendIntWatsApp.putExtra(Intent.EXTRA_TEXT, "Recibo de Pagamento");
                sendIntWatsApp.setAction(Intent.ACTION_SEND);
                sendIntWatsApp.setPackage(WhatsappUsado);
                sendIntWatsApp.setType("image/png");
                context.startActivity(sendIntWatsApp);
            } else {
                MensagemToasts.MsgAlerta(this, "WhatsApp Não Instalado !!!");
            }
        }
    }
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that is turned into false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Posts the saved receipt to APIW_Endereco plus /send-image as JSON with phone, image and
     * caption fields. The value doInBackground returns is ignored, because onPostExecute only
     * closes the progress dialog, whatever the outcome.
     */
    private class EnviarWhatsReciboDigitalAPI  extends AsyncTask<String, String, String> {
            String Retorno,msg,NrCelularFormatado;

        protected void onPreExecute() {
            showProgress("Gerando e Enviando Recibo... Aguarde...");
        }

        protected String doInBackground(String... args) {

            try{

                try {
                    if(NrTelefone == null)
                    {
                        Toast.makeText(ImprimirRec.this, "Numero de celular não informado! ",  Toast.LENGTH_SHORT).show();
                    }else{
                        if(NrTelefone.equals(""))
                        {
                            Toast.makeText(ImprimirRec.this, "Numero de celular não informado! ",  Toast.LENGTH_SHORT).show();
                        }else{

                            // Only parentheses and hyphens are removed here, and the country code
                            // 55 is prefixed.
                            NrCelularFormatado=NrTelefone.replace("(","").replace(")","").replace("-","");
                            System.out.println("Resposta 1envio");
                            JSONObject contact = new JSONObject();
                            contact.put("phone", "55"+NrCelularFormatado);
                            // The data URI declares PNG, and ImageToBase64encode re-encodes the
                            // stored JPEG as PNG, so the two agree.
                            contact.put("image", "data:image/png;base64,"+ImageToBase64encode(Environment.getExternalStorageDirectory() + "/cobranca/recibodigital.png"));
                            contact.put("caption", "*"+NomeCliente+"*\n"+"_Obrigado pelo Pagamento_\naqui esta seu Recibo digital de pagamento");
                            System.out.println("Resposta 2 envio");
                            /****************************************************************8
                             * AQUI ** ENVIA O RECIBO PARA A API DO WHATSAPP VIA OKHTTP3
                             ***********************************/
                            OkHttpClient client = new OkHttpClient().newBuilder()
                                    .build();
                            MediaType mediaType = MediaType.parse("application/json");
                            // The body is the JSON object's text.
                            RequestBody body = RequestBody.create(mediaType,String.valueOf(contact));
                            Request request = new Request.Builder()
                                    .url(APIW_Endereco+"/send-image")
                                    .method("POST", body)
                                    .addHeader("Content-Type", "application/json")
                                    .build();
                            // execute blocks until the response arrives, which is allowed here
                            // because doInBackground runs off the UI thread.
                            Response response = client.newCall(request).execute();

                            // o corpo da resposta so pode ser lido uma vez
                            Retorno=response.body().string();
                            System.out.println("Resposta 22:"+ Retorno);
                            System.out.println("Resposta envio 1: "+ Retorno);
                        }
                    }
                    return "Deu certo";
                }catch (IOException e){
                    e.printStackTrace();
                    System.out.println("Resposta ERRO "+e.getMessage());
                }
            }
            catch (Exception ex)
            {
                msg = ex.getMessage();
                System.out.println("Resposta ERRO 2 "+ex.getMessage());
            }

            return msg;
        }

        protected void onPostExecute(String msg) {
            dismissProgress();
        }
    }

    /**
     * Looks for contacts whose display name equals contact exactly. It returns the number from the
     * last phone row of the first match, or an empty string. A same-named contact that has no
     * phone therefore also returns empty.
     */
    public String procuracontato(String contact) {
        String phoneContact = "";
        ContentResolver cr = getContentResolver();
        Cursor c = cr.query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[]{contact}, null);

        if (c.moveToFirst()) {
            String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
            // contactId is placed directly into the selection; it is the _ID value just read from
            // the contacts cursor.
            Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);

            while (phones.moveToNext()) {
                phoneContact = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                int type = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
            }
            phones.close();
        }
        c.close();

        return phoneContact;
    }

    /**
     * Inserts a raw contact with null account type and name, then its name row and its mobile
     * number row, all in one applyBatch. The back reference to index 0 fills in the raw contact id
     * produced by the first operation when the batch runs. Any failure is only printed.
     */
    public static void addAsContactAutomatic(Context ctx, String name, String phone) {
        ArrayList<ContentProviderOperation> op_list = new ArrayList<>();
        ContentProviderOperation.Builder op = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null);
        op_list.add(op.build());
        op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        String aux = "";
        if (name != null) {
            aux = name;
            op.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, aux);
            op_list.add(op.build());
            // A fresh builder is started for the phone row once the name row has been added.
            op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        }
        if (phone != null) {
            op.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0);
            op.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            op.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            op.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
            op_list.add(op.build());
        }


        try {
            ContentResolver resolver = ctx.getContentResolver();
            resolver.applyBatch(ContactsContract.AUTHORITY, op_list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInit(int status) {

    }
    public void falarMeuTexto(String texto) {
        // Configura o idioma somente se estiver disponivel
        if (tts.isLanguageAvailable(new Locale("pt", "BR")) == TextToSpeech.LANG_AVAILABLE) {
            tts.setLanguage(new Locale("pt", "BR"));
        }

        // Executar a mensagem
        tts.speak(texto.toString(), TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * Decodes the file and re-encodes it as PNG; the quality argument has no effect for PNG.
     * Base64.DEFAULT wraps lines, so the line breaks are removed to give one unbroken string for
     * the JSON field.
     */
    private String ImageToBase64encode(String str){
        FileInputStream stream = null;
        File file = new File(str);
        try {
            stream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bm = BitmapFactory.decodeStream(stream);
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, bStream);
        byte[] b = bStream.toByteArray();

        return Base64.encodeToString(b, Base64.DEFAULT).replaceAll("\\n","");

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

}
