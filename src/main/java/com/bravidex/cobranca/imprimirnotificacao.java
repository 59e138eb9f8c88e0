/*
 * Prints a notification or a cancellation form for one client on a Bluetooth receipt printer.
 * onCreate reads the company settings, the client, the collector and the open titles from the
 * local SQLite database into fields. If preferences hold a valid printer address, it then opens an
 * RFCOMM socket on a background thread, wraps it with the printer library, and prints a logo
 * followed by one text layout chosen by Tipo and EmpresaId. The printer objects stay in fields so
 * the OpcNao button can reprint over the same link, and onDestroy closes them.
 */
package com.bravidex.cobranca;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.datecs.api.printer.Printer;
import com.datecs.api.printer.ProtocolAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

/**
 * Fields filled in onCreate are read later by the print methods, which run on background threads.
 * Each text print also overwrites HoraAtual, DataAtual and formattedDate with the current time
 * before building its text.
 */
public class imprimirnotificacao extends Activity {

    /**
     * Read from configuracoes column 35. Both print paths compare it with two fixed ids to choose
     * a layout, and any other value gets doPrintText.
     */
    String EmpresaId;
    String FoneCobrador;
    String CobradorId;
    private String NomeCliente;
    /**
     * Comes from the configuracoes row, not from the intent, and keys both the clientes and the
     * titulos queries.
     */
    private String ClienteId;
    String Clienteid;
    String ImprimeIdade;
    private String FONEEMPRESA;
    private String CNPJ;

    String reciboimpresso;
    String NomeCobrador;
    String IP;
    String Usuario;
    String Senha;
    String PortaFTP;
    Integer QuantBaixado;
    Double ValorBaixado;

    // operacoes com banco de dados
    private BancodeDados database;
    // para geracao da conexao
    private SQLiteDatabase conn;

    private static final String LOG_TAG = "PrinterSample ";

    private final Handler mHandler = new Handler();

    private ProgressDialog mProgressDialog;

    public static final String CONNECTION_STRING = "connection_string";
    String EnderecoImpressora;

    /**
     * Assigned by initPrinter on the connect thread once the socket is open. It stays null when
     * the connection fails, and OpcNao checks for that before reprinting.
     */
    private com.datecs.api.printer.Printer mPrinter;
    private ProtocolAdapter mProtocolAdapter;
    private ProtocolAdapter.Channel mPrinterChannel;
    /**
     * Set only after connect() returns. closeBluetoothConnection takes it and nulls it, so a
     * second close finds nothing to do.
     */
    private BluetoothSocket mBtSocket;
    String ValorDivida;
    String DataVencimento;
    Integer TaxasEmAberto;
    String cidadeAtual;
    private String Grupo;
    /**
     * Ends in a separator because doPrintImage appends only the file name to it.
     */
    String CaminhoSD = Environment.getExternalStorageDirectory()
            + File.separator + "cobranca/";

    private String Matricula;

    private String Idade;

    Integer ReceberDia;

    String NomeEmpresa;
    /**
     * Taken from the Chave_Tipo extra. The value NOTIFICACAO selects a notice layout for the first
     * print, and any other value selects the cancellation term.
     */
    String Tipo;

    String EndreceoEmpresa;

    String Slogan;
    String HoraAtual;
    String DataAtual;
    String formattedDate;

    /**
     * Called when the activity is first created.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics methodDisplayMetrics = getResources().getDisplayMetrics();
        final int TamanhoLargura = methodDisplayMetrics.widthPixels;

        setContentView(R.layout.activity_imprimirnotificacao);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            Tipo = bundle.getString("Chave_Tipo");

        }

        try {
            database = new BancodeDados(this);
            // criar ou abrir um banco de dados.
            conn = database.getWritableDatabase();

        } catch (SQLException ex) {
            /**
             * Cria uma caixa de dialogo de mensagem utilizando uma instancia
             */
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setMessage("Falha na Conexao" + " erro: " + ex.getMessage());
            /**
             * Adiciona um botao e define um evento para a mesma
             */
            dlg.setNeutralButton("OK", null);
            /** Cria e mostra a mensagem */
            dlg.show();
        }

        // Only the first configuracoes row is read. Its columns are taken by position, so the
        // fields below depend on the table's column order.
        final Cursor cursorempresas = conn.rawQuery(
                "SELECT * FROM configuracoes", null);

        if (cursorempresas.moveToFirst()) {

            NomeEmpresa = cursorempresas.getString(8);
            EmpresaId = cursorempresas.getString(35);
            CNPJ = cursorempresas.getString(9);
            EndreceoEmpresa = cursorempresas.getString(10);
            FONEEMPRESA = cursorempresas.getString(11);
            cidadeAtual = cursorempresas.getString(33);
            // The client whose form is printed is the one named in this settings row.
            ClienteId = cursorempresas.getString(4);
            ImprimeIdade = cursorempresas.getString(16);
            Slogan = cursorempresas.getString(13);
            reciboimpresso = cursorempresas.getString(13);

            IP = cursorempresas.getString(19);
            PortaFTP = cursorempresas.getString(20);
            Usuario = cursorempresas.getString(21);
            Senha = cursorempresas.getString(22);

        }

        // With no client row for ClienteId the client fields stay null.
        final Cursor cursorcliente = conn
                .rawQuery("SELECT * FROM clientes WHERE clienteid=?",
                        new String[]{String.valueOf(ClienteId)});

        if (cursorcliente.moveToFirst()) {

        NomeCliente = cursorcliente.getString(2);
        Grupo = cursorcliente.getString(3);
        Matricula = cursorcliente.getString(4);
        Idade = cursorcliente.getString(10);
        ReceberDia = cursorcliente.getInt(15);
        }

        // Only the first row of cobrador is used as the collector; with none the fields stay null.
        final Cursor cursorcobrador = conn.rawQuery("SELECT * FROM cobrador",
                null);

        if (cursorcobrador.moveToFirst()) {

        CobradorId = cursorcobrador.getString(1);
        NomeCobrador = cursorcobrador.getString(2);
        FoneCobrador = cursorcobrador.getString(3);
        }

        // An aggregate query without GROUP BY always returns one row, so moveToFirst succeeds even
        // with no open titles; count(id) is then 0.
        final Cursor cursortitulos = conn
                .rawQuery(
                        "SELECT sum(valor) AS Total, count(id) AS quantidade FROM titulos WHERE clienteid=? AND situacao='EM ABERTO'",
                        new String[]{String.valueOf(ClienteId)});

        if (cursortitulos.moveToFirst()) {
            // The pattern keeps two decimals, so a total of 150.5 becomes 150.50. The separator
            // comes from the default locale, giving 150,50 under a Portuguese locale.
            final DecimalFormat df = new DecimalFormat("0.00");
            Double i = cursortitulos.getDouble(0);
            // The count is read as text and parsed back into an Integer.
            TaxasEmAberto = Integer.valueOf(cursortitulos.getString(1));
            ValorDivida = df.format(i);

            Toast.makeText(this, "Valor "+ValorDivida, Toast.LENGTH_SHORT).show();


        }

        final Cursor cursorultimatitulo = conn
                .rawQuery(
                        "SELECT * FROM titulos WHERE clienteid=? AND situacao='EM ABERTO'",
                        new String[]{String.valueOf(ClienteId)});

        // moveToLast takes the last row in the order SQLite returns it, since the query has no
        // ORDER BY. With column 4 holding X and column 8 holding Y, the text reads "30 de X de Y".
        if (cursorultimatitulo.moveToLast()) {
            DataVencimento = "30 de " + cursorultimatitulo.getString(4) + " de "
                    + cursorultimatitulo.getString(8);


        }

        // The empty default fails checkBluetoothAddress, which also rejects lowercase hex digits.
        // In that case no connection is tried, and a later OpcNao reports that it can't connect.
        EnderecoImpressora = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("EnderecoImpressoraRecibo", "");

        if (BluetoothAdapter.checkBluetoothAddress(EnderecoImpressora)) {
            // Returns at once; the connection and the first print run on a background thread.
            establishBluetoothConnection(EnderecoImpressora);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connection is opened only in onCreate, so it is closed when the screen goes, not
        // while it is away: a reprint after coming back uses it.
        closeActiveConnection();
    }



    /**
     * Shows a progress dialog that can't be cancelled, then opens the socket, initializes the
     * printer and prints once, all on a new thread so the blocking Bluetooth calls stay off the UI
     * thread.
     */
    private void establishBluetoothConnection(final String address) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(getString(R.string.title_please_wait));

        dialog.setMessage(getString(R.string.msg_connecting));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        final BluetoothAdapter btAdapter = BluetoothAdapter
                .getDefaultAdapter();
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                Log.d(LOG_TAG, "Connecting to " + address + "...");
                // Discovery is cancelled first because an ongoing device scan slows down
                // connection attempts.
                btAdapter.cancelDiscovery();

                try {
                    // The RFCOMM socket is looked up by this fixed service UUID. connect() blocks
                    // until it succeeds or throws.
                    UUID uuid = UUID
                            .fromString("00001101-0000-1000-8000-00805F9B34FB");
                    BluetoothDevice btDevice = btAdapter
                            .getRemoteDevice(address);

                    InputStream inputStream = null;
                    OutputStream outputStream = null;
                    try {
                        BluetoothSocket btSocket = btDevice
                                .createRfcommSocketToServiceRecord(uuid);
                        btSocket.connect();

                        // The field is set only after a successful connect, so a failed attempt
                        // leaves nothing for onDestroy to close.
                        mBtSocket = btSocket;

                        inputStream = mBtSocket.getInputStream();
                        outputStream = mBtSocket.getOutputStream();
                    } catch (IOException e) {
                        // On failure only a toast is shown, mPrinter stays null, and the finally
                        // block still removes the progress dialog.
                        error("FAILED to connect: " + e.getMessage());
                        return;
                    }

                    try {
                        initPrinter(inputStream, outputStream);


                        doPrintImage();
                        // Choice of layout: with Tipo NOTIFICACAO, EmpresaId picks one of two
                        // special notices or falls back to doPrintText.
                        if (Tipo.equals("NOTIFICACAO")) {
                            if (EmpresaId.equals("1014divinaluz")) {

                                doPrintTextDivinaLuz();


                            } else if (EmpresaId.equals("06paxuruacu")) {

                                doPrintTextUruacu();


                            } else {

                                doPrintText();


                            }
                        } else {
                            // Every Tipo other than NOTIFICACAO prints the cancellation term, and
                            // EmpresaId is not consulted on this branch.
                            doPrintTextCancelamento();
                        }
                    } catch (IOException e) {
                        // The print methods catch their own IOExceptions, so this branch only
                        // handles initPrinter failing.
                        error("FAILED to initiallize: " + e.getMessage());
                        return;
                    }

                } finally {
                    // The finally block runs after a print, after a connect failure and after an
                    // init failure alike, so the dialog never stays up.
                    dialog.dismiss();
                }
            }

        });
        t.start();
    }

    /**
     * Wraps the socket streams in a ProtocolAdapter. It then builds mPrinter either over protocol
     * channel 1 or over the raw streams, depending on whether the printer reports protocol mode.
     */
    protected void initPrinter(InputStream inputStream,
                               OutputStream outputStream) throws IOException {
        Log.d(LOG_TAG, "Initialize printer...");

        Printer.setDebug(true);

        mProtocolAdapter = new ProtocolAdapter(inputStream, outputStream);
        if (mProtocolAdapter.isProtocolEnabled()) {
            Log.d(LOG_TAG, "Protocol mode is enabled");

            // Each callback logs its condition and passes a label to status, or null once the
            // condition clears. The listener is attached only in protocol mode, so these events
            // arrive only there.
            mProtocolAdapter
                    .setPrinterListener(new ProtocolAdapter.PrinterListener() {
                        public void onThermalHeadStateChanged(
                                boolean overheated) {
                            if (overheated) {
                                Log.d(LOG_TAG, "Thermal head is overheated");
                                status("OVERHEATED");
                            } else {
                                status(null);
                            }
                        }

                        public void onPaperStateChanged(boolean hasNoPaper) {
                            if (hasNoPaper) {
                                Log.d(LOG_TAG, "Event: Paper out");
                                status("PAPER OUT");
                            } else {
                                status(null);
                            }
                        }

                        public void onBatteryStateChanged(
                                boolean reachedLimitVoltage) {
                            if (reachedLimitVoltage) {
                                Log.d(LOG_TAG, "Low battery");
                                status("LOW BATTERY");
                            } else {
                                status(null);
                            }
                        }
                    });

            // In protocol mode, printer data goes through channel 1 of the adapter instead of the
            // raw socket streams.
            mPrinterChannel = mProtocolAdapter
                    .getChannel(1);

            mPrinter = new Printer(mPrinterChannel.getInputStream(),
                    mPrinterChannel.getOutputStream());
        } else {

            Log.d(LOG_TAG, "Protocol mode is disabled");
            mPrinter = new Printer(mProtocolAdapter.getRawInputStream(),
                    mProtocolAdapter.getRawOutputStream());
        }

        mPrinter.setConnectionListener(new Printer.ConnectionListener() {
            public void onDisconnect() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        isFinishing();
                    }
                });
            }
        });
    }

    /**
     * Closes the printer and the adapter, which sit on the socket's streams, before the socket
     * itself. All three close methods are synchronized on the activity.
     */
    private synchronized void closeActiveConnection() {
        closePrinterConnection();
        closeBluetoothConnection();
    }

    /**
     * Copies the field to a local and clears it before closing, so a repeated call sees null and
     * returns.
     */
    private synchronized void closeBluetoothConnection() {
        BluetoothSocket bts = mBtSocket;
        mBtSocket = null;
        if (bts != null) {
            Log.d(LOG_TAG, "Close Bluetooth socket");

            try {
                bts.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes whichever of the two printer objects was created; before a successful connect both
     * are null and nothing happens.
     */
    private synchronized void closePrinterConnection() {
        if (mPrinter != null) {
            mPrinter.close();
        }
        if (mProtocolAdapter != null) {
            mProtocolAdapter.close();
        }

    }

    private void status(final String msg) {
        runOnUiThread(new Runnable() {

            public void run() {
            }
        });
    }

    /**
     * Logs the message and shows a toast from any thread, and the activity stays open. The
     * two-argument error used by the print methods instead shows a dialog that finishes the
     * activity.
     */
    private void error(final String msg) {
        Log.w(LOG_TAG, msg);

        runOnUiThread(new Runnable() {

            public void run() {
                Toast.makeText(getApplicationContext(), msg,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Reprint handler for a button. It always uses a notification layout, whatever Tipo holds, and
     * runs the printer I/O off the UI thread. It needs mPrinter to have been assigned by a finished
     * connection; without it it only says so.
     */
    public void OpcNao(View view) {
        if (mPrinter == null) {
            error("Nao foi possivel conectar, Verifique a impressora");
            return;
        }
        new Thread(new Runnable() {
            public void run() {

            // The same EmpresaId choice as the connect thread, but without the Tipo check.
            doPrintImage();
            if (EmpresaId.equals("1014divinaluz")) {

                doPrintTextDivinaLuz();


            } else if (EmpresaId.equals("06paxuruacu")) {

                doPrintTextUruacu();


            } else {

                doPrintText();


            }

            }
        }).start();

    }

    /**
     * Posts to mHandler, which was created with the activity on the main thread, so it can be
     * called from any thread.
     */
    private void showProgress(final String msg) {
        mHandler.post(new Runnable() {

            public void run() {
                mProgressDialog = ProgressDialog.show(
                        imprimirnotificacao.this, getString(R.string.title_please_wait),
                        msg, true);
            }
        });
    }

    private void showProgress(final int resid) {
        showProgress(getString(resid));
    }

    /**
     * Expects showProgress to have run first. Both post to the same handler, so when called in
     * that order the show runs before the dismiss, even from another thread.
     */
    private void dismissProgress() {
        mHandler.post(new Runnable() {

            public void run() {
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Builds the generic notice as tagged text from the current date and time, the collector, the
     * client, the company address and the contract number, then sends it to mPrinter.
     */
    @SuppressLint("SimpleDateFormat")
    private void doPrintText() {

        final Time today = new Time(Time.getCurrentTimezone());
        today.setToNow();
        // %k gives the hour from 0 to 23 padded with a space, so 9 h 5 min 7 s prints as "
        // 9:05:07".
        HoraAtual = today.format("%k:%M:%S");
        final Calendar c = Calendar.getInstance();
        final int mDay = c.get(Calendar.DAY_OF_MONTH);
        final int mMonth = c.get(Calendar.MONTH);
        final int mYear = c.get(Calendar.YEAR);


        String pattern = "dd/MM/yyyy";

        // this is for date and time
        Calendar calendar = Calendar.getInstance();
        System.out.println("Current time =&gt; " + calendar.getTime());

        // dd/MM/yyyy gives a two-digit day and month and a four-digit year. The same string is
        // kept in formattedDate and copied to DataAtual.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        formattedDate = sdf.format(calendar.getTime());
        try {

            DataAtual = formattedDate;


        } catch (Exception e) {

            e.printStackTrace();

        }

        // Every line starts with {reset} so the styles set for the previous line don't carry over.
        // A null field is concatenated as the text null.
        StringBuffer textData = new StringBuffer()
                .append("{br}")
                .append("{reset}{center}{w}{h}NOTIFICACAO").append("{br}")
                .append("{br}").append("{reset}Data.: {b}" + DataAtual + " Hr: " + HoraAtual + " {br}")
                .append("{reset}Cob..: {b}" + CobradorId + " - " + NomeCobrador + "{br}").append("{br}")
                .append("{reset}{center}{w}{h}A T E N C A O:{br}").append("{br}")
                .append("{reset}{b}" + NomeCliente + " {br}")
                .append("{br}")
                .append("{reset}{b}A " + NomeEmpresa + " com sede na {br}" + EndreceoEmpresa + "   nesta cidade,  {br}")
                .append("{reset}{b}informa que seu contrato Nr {w}{h}  " + Matricula + "    {br}")
                .append("{reset}{b}esta em ATRASO, com taxas de mensalidades pendentes.   {br}")
                .append("{reset}{b}Solicitamos seu comparecimento com urgencia em nosso Escritorio {w}{h}{br}")
                .append("{br}")
                .append("{br}")
                .append("{reset}{h}{u}{b} " + cidadeAtual + ", " + DataAtual + " {br}")
                .append("{br}")
                .append("{br}")
                .append("{br}")
                .append("{reset}{center}{s}-------------------------------------{br}")
                .append("{reset}{center}{s}             Assinatura{br}")
                .append("{br}");


        try {
            // All four text layouts end with these same four calls. Any IOException from them goes
            // to the two-argument error, whose dialog then closes the screen.
            mPrinter.reset();
            mPrinter.printTaggedText(textData.toString());
            mPrinter.feedPaper(110);
            mPrinter.flush();
        } catch (IOException e) {
            error(R.drawable.text,
                    getString(R.string.failed_print_text) + ". "
                            + e.getMessage());
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void doPrintTextUruacu() {

        final Time today = new Time(Time.getCurrentTimezone());
        today.setToNow();
        HoraAtual = today.format("%k:%M:%S");
        final Calendar c = Calendar.getInstance();
        final int mDay = c.get(Calendar.DAY_OF_MONTH);
        final int mMonth = c.get(Calendar.MONTH);
        final int mYear = c.get(Calendar.YEAR);


        String pattern = "dd/MM/yyyy";

        // this is for date and time
        Calendar calendar = Calendar.getInstance();
        System.out.println("Current time =&gt; " + calendar.getTime());

        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        formattedDate = sdf.format(calendar.getTime());
        try {

            DataAtual = formattedDate;


        } catch (Exception e) {

            e.printStackTrace();

        }

        // The amount in the overdue line is printed as a blank row of underscores rather than a
        // value from the fields.
        StringBuffer textData = new StringBuffer()
                .append("{br}")
                .append("{reset}{center}{w}{h}NOTIFICACAO").append("{br}")
                .append("{br}").append("{reset}Data.: {b}" + DataAtual + " Hr: " + HoraAtual + " {br}")
                .append("{reset}Cob..: {b}" + CobradorId + " - " + NomeCobrador + "{br}").append("{br}")
                .append("{reset}{center}{w}{h}A T E N C A O:{br}").append("{br}")
                .append("{reset}{b}" + NomeCliente + " {br}")
                .append("{br}")
                .append("{reset}{b}A " + NomeEmpresa + " com sede na {br}" + EndreceoEmpresa + "   nesta cidade,  {br}")
                .append("{reset}{b}informa que seu contrato Nr {w}{h}  " + Matricula + "    {br}")
                .append("{reset}{b}esta em ATRASO, com taxas de mensalidades pendentes no valor    total de _____________ {br}")
                .append("{reset}{b}Solicitamos seu comparecimento com urgencia em nosso Escritorio {w}{h}{br}")
                .append("{br}")
                .append("{br}")
                .append("{reset}{h}{u}{b} " + cidadeAtual + ", " + DataAtual + " {br}")
                .append("{br}")
                .append("{br}")
                .append("{br}")
                .append("{reset}{center}{s}-------------------------------------{br}")
                .append("{reset}{center}{s}             Assinatura{br}")
                .append("{br}");


        try {
            mPrinter.reset();
            mPrinter.printTaggedText(textData.toString());
            mPrinter.feedPaper(110);
            mPrinter.flush();
        } catch (IOException e) {
            error(R.drawable.text,
                    getString(R.string.failed_print_text) + ". "
                            + e.getMessage());
        }
    }

    /**
     * Same date handling and printer calls as doPrintText, but with a longer fixed letter and a
     * different label for the collector. This layout prints no contract number, company name or
     * company address.
     */
    private void doPrintTextDivinaLuz() {

        final Time today = new Time(Time.getCurrentTimezone());
        today.setToNow();
        HoraAtual = today.format("%k:%M:%S");
        final Calendar c = Calendar.getInstance();
        final int mDay = c.get(Calendar.DAY_OF_MONTH);
        final int mMonth = c.get(Calendar.MONTH);
        final int mYear = c.get(Calendar.YEAR);


        String pattern = "dd/MM/yyyy";

        // this is for date and time
        Calendar calendar = Calendar.getInstance();
        System.out.println("Current time =&gt; " + calendar.getTime());

        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        formattedDate = sdf.format(calendar.getTime());
        try {

            DataAtual = formattedDate;


        } catch (Exception e) {

            e.printStackTrace();

        }

        // The long paragraph mixes \n and {br} line breaks, and both go to printTaggedText as
        // written.
        StringBuffer textData = new StringBuffer()
                .append("{br}")
                .append("{reset}{center}{w}{h}NOTIFICACAO").append("{br}")
                .append("{br}").append("{reset}Data.: {b}" + DataAtual + " Hr: " + HoraAtual + " {br}")
                .append("{reset}Agente de Coleta: {b}" + CobradorId + " - " + NomeCobrador + "{br}").append("{br}")
                .append("{reset}{center}{w}{h}A T E N C A O:{br}").append("{br}")
                .append("{reset}{b}Prezado Cliente!{br}")
                .append("{reset}{b}" + NomeCliente + " {br}")
                .append("{br}").append("{reset}{b}Constam em nosso sistema, registro de debitos referente ao seu\n" +
                        "PLANO DE ASSISTENCIA MODELO.\n" +
                        "Nossa maior preocupacao e \n" +
                        "garantir a continuidade dos beneficios oferecidos em seu plano, os quais estao suspensos apos 90 dias de inadimplencia e sujeito ao mesmo periodo de carencia apos a quitacao total do debito. \n" +
                        "Certos que fatos como esse nao sao corriqueiros, convidamos para que o(a) senhor(a) entre em contato com nossa CENTRAL DE ATENDIMENTO atraves do 00 0800 555 0100, ou em nossa sede, para juntos encontrarmos a melhor solucao para esta eventualidade e o(a) senhor(a) continuar contando com a protecao e beneficios que sua familia merece.{br}")
                .append("{br}")
                .append("{br}")
                .append("{reset}{b}Atenciosamente.{br}")
                .append("{br}")
                .append("{br}")
                .append("{reset}{h}{u}{b} " + cidadeAtual + ", " + DataAtual + " {br}")
                .append("{br}")
                .append("{br}")
                .append("{br}")
                .append("{reset}{center}{s}--------------------------------{br}")
                .append("{reset}{center}{s}          Assinatura{br}")
                .append("{br}");


        try {
            mPrinter.reset();
            mPrinter.printTaggedText(textData.toString());
            mPrinter.feedPaper(110);
            mPrinter.flush();
        } catch (IOException e) {
            error(R.drawable.text,
                    getString(R.string.failed_print_text) + ". "
                            + e.getMessage());
        }
    }


    /**
     * Builds a cancellation request in the client's name that carries the company name and
     * contract number. It is reached only from the connect thread when Tipo isn't NOTIFICACAO,
     * never from OpcNao.
     */
    private void doPrintTextCancelamento() {

        final Time today = new Time(Time.getCurrentTimezone());
        today.setToNow();
        HoraAtual = today.format("%k:%M:%S");
        final Calendar c = Calendar.getInstance();
        final int mDay = c.get(Calendar.DAY_OF_MONTH);
        final int mMonth = c.get(Calendar.MONTH);
        final int mYear = c.get(Calendar.YEAR);


        String pattern = "dd/MM/yyyy";

        // this is for date and time
        Calendar calendar = Calendar.getInstance();
        System.out.println("Current time =&gt; " + calendar.getTime());

        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        formattedDate = sdf.format(calendar.getTime());
        try {

            DataAtual = formattedDate;


        } catch (Exception e) {

            e.printStackTrace();

        }

        StringBuffer textData = new StringBuffer()
                .append("{br}")
                .append("{reset}{center}{w}{h}TERMO DE\n{reset}{center}{w}{h}CANCELAMENTO").append("{br}")
                .append("{br}").append("{reset}Data.: {b}" + DataAtual + " Hr: " + HoraAtual + " {br}")
                .append("{reset}Cob..: {b}" + CobradorId + " - " + NomeCobrador + "{br}").append("{br}")
                .append("{reset}{center}{w}{h}A T E N C A O:{br}").append("{br}")
                .append("{reset}{b}Eu " + NomeCliente + " \nVenho Atraves desta, solicitar a{br}")
                .append("{reset}{b}empresa " + NomeEmpresa + "    {br}")
                .append("{reset}{b}o CANCELAMENTO do meu contrato{br}")
                .append("{reset}{b}sob Nr {w}{h}  " + Matricula + "    {br}")
                .append("{reset}{b}Tendo em vista a minha impossibilidade de continuar com minhas \nobrigacoes.{br}")
                .append("{reset}{b}Declaro que estou plenamente \nciente do cancelamento de todos os servicos oferecidos pela \nempresa, para todos os membros \ndeste contrato" +
                        "{br}")
                .append("{reset}{b}{br}")
                .append("{reset}{b}e tambem isento a empresa do \nressarcimento de todo e qualquer valor pago ate o presente \nmomento{br}"
                )
                .append("{reset}{b}{br}")
                .append("{reset}{b}Este documento e somente uma solicitação de cancelamento, que será analisado pelo departamento jurídico\n {br}")
                .append("{br}")
                .append("{br}")
                .append("{reset}{b}ATENCIOSAMENTE{br}")
                .append("{br}")
                .append("{br}")
                .append("{reset}{h}{u}{b} " + cidadeAtual + ", " + DataAtual + " {br}")
                .append("{br}")
                .append("{br}")
                .append("{br}")
                .append("{reset}{center}{s}--------------------------------{br}")
                .append("{reset}{center}{s}         Assinatura{br}")
                .append("{br}");


        try {
            mPrinter.reset();
            mPrinter.printTaggedText(textData.toString());
            mPrinter.feedPaper(110);
            mPrinter.flush();
        } catch (IOException e) {
            error(R.drawable.text,
                    getString(R.string.failed_print_text) + ". "
                            + e.getMessage());
        }
    }

    /**
     * logoimp.jpg under CaminhoSD is skipped when it is missing or doesn't decode. A 384x100 logo
     * fills an int array of 38400 ARGB pixels.
     */
    private void doPrintImage() {
        final Bitmap bitmap = BitmapFactory.decodeFile(CaminhoSD + "logoimp.jpg");
        if (bitmap == null) return;

        final int width = bitmap.getWidth(), height = bitmap.getHeight();
        final int[] argb = new int[width * height];
        // With the stride equal to the width, rows are packed back to back, so pixel (x, y) sits
        // at argb[y * width + x]; in a 384-wide logo, (10, 2) is at index 778.
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);

        try {
            // No flush follows here; each caller prints a text layout right after, and that layout
            // ends with flush.
            mPrinter.reset();
            mPrinter.printImage(argb, width, height, Printer.ALIGN_CENTER, true);
            mPrinter.feedPaper(1);

        } catch (IOException e) {
            error(R.drawable.image,
                    getString(R.string.failed_print_image) + ". "
                            + e.getMessage());
        }
    }

    /**
     * Posts to the main thread and shows a dialog whose dismissal finishes the activity.
     * onDestroy then closes the printer connection.
     */
    private void error(final int icon, final String errorMessage) {
        mHandler.post(new Runnable() {
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(
                        imprimirnotificacao.this);
                dialog.setTitle("Error");
                dialog.setMessage(errorMessage);
                final AlertDialog alert = dialog.create();
                alert.setIcon(icon);
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                alert.show();
            }
        });
    }

    /**
     * Returns to cobrancapesquisa. CLEAR_TOP removes the activities above an existing instance of
     * it, and finish ends this screen so that onDestroy closes the printer link.
     */
    public void Fechar2(View view) {
        Intent intent = new Intent(this, cobrancapesquisa.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

    }

}
