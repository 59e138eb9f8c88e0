/*
 * Reads company, client and collector details from the local SQLite tables, lets the branch CNPJ,
 * phone and slogan saved in preferences replace the stored ones, and then connects to the saved
 * printer address on a background thread if it is a valid Bluetooth address. Once connected, that
 * thread builds the Datecs Printer object in mPrinter and prints the logo, then a visit notice
 * built as tagged text with the return day passed in the intent. OpcNao prints the same notice
 * again over the open connection. A print failure shows a dialog whose dismissal ends the screen,
 * and onDestroy then closes the printer and the socket.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

/**
 * Screen that prints a visit notice on a Bluetooth receipt printer through the Datecs API.
 * Printing starts by itself once the connection is made, and the connection is closed again in
 * onDestroy.
 */
public class imprimirremarcacao extends Activity {


	private static final String LOG_TAG = "PrinterSample ";
	public static final String CONNECTION_STRING = "connection_string";

    private final Handler mHandler = new Handler();
    private ProgressDialog mProgressDialog;
    private ProtocolAdapter mProtocolAdapter;
    private BluetoothSocket mBtSocket;
    private Printer mPrinter;
    private ProtocolAdapter.Channel mPrinterChannel;
	
	private String NomeCliente;
	private String Matricula;
	private String Idade;
	private String Grupo;
	private String ClienteId;

	  String EnderecoImpressora;
	  String DataAtual;
	  String HoraAtual;
	  String CobradorId;
	  String NomeCobrador;
	  String FoneCobrador;
	  String CaminhoSD = Environment.getExternalStorageDirectory() + File.separator + "cobranca/";
	    String Usuario;
	    String Senha;
	    String IP;
	    String PortaFTP;
	private String FONEEMPRESA;
	String NomeEmpresa;

	private String CNPJ;
	  String Slogan;
	  String ImprimeIdade;

      private BancodeDados database;
      private SQLiteDatabase conn;

      Integer ReceberDia;

@Override
public void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);

	  int width = getResources().getDisplayMetrics().widthPixels;

setContentView(R.layout.activity_imprimirremarcacao);

      Bundle extras = getIntent().getExtras();

      if( extras != null){

          // getInt gives 0 when the key is absent; with no extras at all the field stays null. The
          // value is printed as the return day on the notice.
          ReceberDia = extras.getInt("Chave_DiaRetorno");

      }



	try {
  		database = new BancodeDados(this);
  		conn = database.getWritableDatabase();}
  		catch(SQLException e) {
	             AlertDialog.Builder dlg = new AlertDialog.Builder(this);
	             dlg.setMessage("Falha na Conexao erro: " + e.getMessage() );
	             dlg.setNeutralButton("OK", null);
	             dlg.show();
	        }
			    // Only the first row of configuracoes is read, by column position, so the indexes
			    // below depend on the table's column order. Column 4 supplies the client id used
			    // for the clientes lookup that follows.
			    Cursor cursor = conn.rawQuery("SELECT * FROM configuracoes", null);
				
	                    if (cursor.moveToFirst() == true) {
	                    	NomeEmpresa = cursor.getString(8);
	                    	CNPJ = cursor.getString(9);
			    	        FONEEMPRESA = cursor.getString(11);
	                        ClienteId = cursor.getString(4);
	                        ImprimeIdade = cursor.getString(16);
	                        Slogan = cursor.getString(13);
	                        reciboimpresso = cursor.getString(13);
				    	    IP = cursor.getString(19);
				    	    PortaFTP = cursor.getString(20);
				    	    Usuario = cursor.getString(21);
				    	    Senha = cursor.getString(22);
						}

    // Client and collector rows are also read by column index from the first row returned. With
    // no such row the fields stay null.
    Cursor cursor2 = conn.rawQuery("SELECT * FROM clientes WHERE clienteid=?", new String[]{String.valueOf(ClienteId)});
    if (cursor2.moveToFirst()) {
	
                    NomeCliente = cursor2.getString(2);
                    Grupo = cursor2.getString(3);
                    Matricula = cursor2.getString(4);
                    Idade = cursor2.getString(10);
    }

    Cursor cursor3 = conn.rawQuery("SELECT * FROM cobrador", null);
    if (cursor3.moveToFirst()) {

                        CobradorId = cursor3.getString(1);
                        NomeCobrador = cursor3.getString(2);
                        FoneCobrador = cursor3.getString(3);
    }

    // Read after the table so the preference values replace the CNPJ, phone and slogan taken from
    // configuracoes. A missing key yields an empty string, which also replaces them.
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    EnderecoImpressora = preferences.getString("EnderecoImpressoraRecibo", "");
    CNPJ = preferences.getString("CNPJFilial","");
    FONEEMPRESA = preferences.getString("TelefoneFilial","");
    Slogan = preferences.getString("SloganFilial", "");

          // An empty or malformed address fails this check, and the check also requires upper-case
          // hex digits. In that case no connection is tried and mPrinter stays null, so a later
          // OpcNao press only shows the connection error.
          if (BluetoothAdapter.checkBluetoothAddress(EnderecoImpressora)) {
              establishBluetoothConnection(EnderecoImpressora);
          }
}

// The connection opens only in onCreate, so it is closed when the screen goes, not when it is
// left for a while: printing again after coming back uses it.
@Override
protected void onDestroy() {
    super.onDestroy();
    closeActiveConnection();
}

/**
 * Shows a non-cancelable progress dialog and does the blocking RFCOMM connect on a new thread, so
 * the socket never holds the UI thread.
 */
private void establishBluetoothConnection(final String address) {
    final ProgressDialog dialog = new ProgressDialog(this);
    dialog.setTitle(getString(R.string.title_please_wait));
    dialog.setMessage(getString(R.string.msg_connecting));
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();

    final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
    Thread t = new Thread(new Runnable() {
        @Override
        public void run() {
            Log.d(LOG_TAG, "Connecting to " + address + "...");
            // Discovery is cancelled first because an ongoing device scan slows down a socket
            // connect.
            btAdapter.cancelDiscovery();
            try {
                UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                BluetoothDevice device = btAdapter.getRemoteDevice(address);
                InputStream in;
                OutputStream out;

                try {
                    BluetoothSocket socket = device.createRfcommSocketToServiceRecord(uuid);
                    socket.connect();
                    // The field is set only after connect succeeds, so a failed attempt leaves
                    // mBtSocket null and closeBluetoothConnection has nothing to close.
                    mBtSocket = socket;
                    in = mBtSocket.getInputStream();
                    out = mBtSocket.getOutputStream();
                } catch (IOException e) {
                    error("FAILED to connect: " + e.getMessage());
                    return;
                }

                try {
                    // initPrinter must run first because both print methods write through
                    // mPrinter. The logo is printed before the text so it sits at the top of the
                    // slip.
                    initPrinter(in, out);
                    doPrintImage();
                    doPrintText();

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
 * Wraps the socket streams in a ProtocolAdapter and chooses the streams for the Printer. In
 * protocol mode, printer data go through channel 1 and head, paper and battery events reach the
 * listener; otherwise the raw streams are used directly.
 */
protected void initPrinter(InputStream in, OutputStream out) throws IOException {

    Log.d(LOG_TAG, "Initialize printer...");

    Printer.setDebug(true);

    mProtocolAdapter = new ProtocolAdapter(in, out);
    if (mProtocolAdapter.isProtocolEnabled()) {
        Log.d(LOG_TAG, "Protocol mode is enabled");
        // Listen device status
        mProtocolAdapter.setPrinterListener(new ProtocolAdapter.PrinterListener() {
            @Override
            public void onThermalHeadStateChanged(boolean overheated) {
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
        mPrinter = new Printer(mPrinterChannel.getInputStream(), mPrinterChannel.getOutputStream());

    } else {
        Log.d(LOG_TAG, "Protocol mode is disabled");
        mPrinter = new Printer(mProtocolAdapter.getRawInputStream(),
                mProtocolAdapter.getRawOutputStream());
    }

    // Listen for connection
    mPrinter.setConnectionListener(new Printer.ConnectionListener() {
        @Override
        public void onDisconnect() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isFinishing();
                }
            });
        }
    });
}

/**
 * The printer and adapter are closed before the socket beneath them. The method is synchronized so
 * that two closes cannot interleave.
 */
private synchronized void closeActiveConnection() {
    closePrinterConnection();
    closeBluetoothConnection();
}

private synchronized void closeBluetoothConnection() {
    // The field is cleared before closing, so a second call finds null and does not close the
    // socket again. A close failure is only printed.
    BluetoothSocket socket = mBtSocket;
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
    // Close opened connections
    Printer printer = mPrinter;

    if (printer != null) {
        printer.close();
    }

    ProtocolAdapter protocolAdapter = mProtocolAdapter;
    if (protocolAdapter != null) {
        protocolAdapter.close();
    }
}

private void status(final String text) {
    runOnUiThread(new Runnable() {
        @Override
        public void run() {
        }
    });
}

/**
 * Callable from the connection thread: the message goes to the log at once, and the toast is
 * posted to the UI thread because toasts must be shown there.
 */
private void error(final String text) {
    Log.w(LOG_TAG, text);
    runOnUiThread(new Runnable() {
        @Override
        public void run() {
            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
        }
    });
}

    // Prints again off the UI thread, as the printer blocks; with no connection it only says so.
    public void OpcNao(View v){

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

/**
 * The dialog is created inside a runnable on mHandler, which is built with the activity on the
 * main thread, so callers on other threads can use this method.
 */
private void showProgress(final String text) {
    mHandler.post(new Runnable() {
        @Override
        public void run() {
            mProgressDialog = ProgressDialog.show(imprimirremarcacao.this, getString(R.string.title_please_wait), text, true);
        }
    });
}

private void showProgress(final int textResId) {
    showProgress(getString(textResId));
}

/**
 * Posted to the same handler as showProgress, so a dismiss queued after a show runs after the
 * dialog exists.
 */
private void dismissProgress() {
    mHandler.post(new Runnable() {
        @Override
        public void run() {
            mProgressDialog.dismiss();
        }
    });
}

private void doPrintText() {

	System.out.println("Resultado 1");
    // %k is the hour from 0 to 23 padded with a space, so 9 h 5 min 7 s prints as " 9:05:07".
    Time now = new Time(Time.getCurrentTimezone());
    now.setToNow();
    HoraAtual = now.format("%k:%M:%S");

	 Calendar calendar = Calendar.getInstance();
	   Integer dia = calendar.get(Calendar.DATE);
	   Integer Mes = (calendar.get(Calendar.MONTH));
	   Integer ano = (calendar.get(Calendar.YEAR));
	 
	 Calendar cal = Calendar.getInstance();
	 System.out.println("Current time =&gt; " + cal.getTime());

	 // The date prints as two-digit day, two-digit month and four-digit year separated by slashes.
	 // DataAtual and HoraAtual are refreshed on each print, so a reprint shows the reprint time.
	 SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
	 formattedDate = df.format(cal.getTime());

    try {
    DataAtual = formattedDate;


    } catch (Exception e) {
        e.printStackTrace();
    }

	System.out.println("Resultado 2");
	// The notice is one string of tag markup for printTaggedText. {br} ends a line, and each line
	// opens with {reset} before its own style tags.
	StringBuffer s = new StringBuffer();
	s.append("{br}");
	s.append("{reset}{center}{w}{h}AVISO DE VISITA"); s.append("{br}");
	s.append("{br}");
    s.append("{reset}Data.: {b}" + DataAtual + " Hr: " + HoraAtual + " {br}"); s.append("{reset}Cob..: {b}" + CobradorId + " - " + NomeCobrador + "{br}");
	s.append("{br}");
	s.append("{reset}{center}{w}{h}A T E N C A O:"); s.append("{br}");
	s.append("{br}");
	s.append("{reset}{b}" + NomeCliente + " {br}");
	s.append("{br}");
	s.append("{reset}{h}{u}{b}O recebedor da " + NomeEmpresa + " esteve    {br}");
	// ReceberDia is the day number from the intent; for example, 15 prints "aqui e voltara Dia"
	// followed by the enlarged 15.
	s.append("{reset}{h}{u}{b}aqui e voltara Dia {w}{h} " + ReceberDia + "    {br}");
    s.append("{reset}{h}{u}{b}Qualquer duvida ligue " + FoneCobrador + " ou " + FONEEMPRESA + "{br}");
	s.append("{br}");
	s.append("{reset}{center}{s}" + Slogan + "{br}");

	System.out.println("Resultado 3");
    try {
        // The printer is reset before the text, as it is before the logo, so each part starts from
        // the printer's default settings.
        mPrinter.reset();
        mPrinter.printTaggedText(s.toString());
        // Desired feed lines.
        mPrinter.feedPaper(110);
        // Transmit data.
        mPrinter.flush();
    } catch (IOException e) {
        error(R.drawable.text, getString(R.string.failed_print_text) + ". " + e.getMessage());
		System.out.println("Resultado 4 erro");
    }
}

/**
 * Prints the logo at cobranca/logoimp.jpg on external storage. Pixels are copied as one ARGB int
 * each, so a 384x100 logo needs 38400 ints. A missing or undecodable logo is skipped.
 */
private void doPrintImage() {
    Bitmap bitmap = BitmapFactory.decodeFile(CaminhoSD + "logoimp.jpg");
    if (bitmap == null) return;
     int width = bitmap.getWidth();
    int height = bitmap.getHeight();

    int[] argb = new int[width * height];
    bitmap.getPixels(argb, 0, width, 0, 0, width, height);

    try {
        mPrinter.reset();
        mPrinter.printImage(argb, width, height, 1, true);
        mPrinter.feedPaper(1);
    } catch (IOException e) {
        error(R.drawable.image, getString(R.string.failed_print_image) + ". " + e.getMessage());
    }
}

/**
 * Builds the dialog on the main thread through mHandler. The finish on dismissal leads to
 * onDestroy, so a failed print also releases the printer and socket.
 */
private void error(final int resIconId, final String message) {
    mHandler.post(new Runnable() {
        @Override
        public void run() {
            // Build dialog
            AlertDialog ad = new AlertDialog.Builder(imprimirremarcacao.this)
                    .setTitle("Error")
                    .setMessage(message)
                    .create();
            ad.setIcon(resIconId);
            ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            ad.show();
        }
    });
}



   /**
    * Returns to cobrancapesquisa. FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward and
    * removes the activities stacked above it, and finish closes this screen so onDestroy releases
    * its connection.
    */
   public void Fechar(View v){


        Intent intent = new Intent(this, cobrancapesquisa.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
       finish();
    }
  
  /**
   * Set by doPrintText to the formatted current date just before it is copied into DataAtual.
   */
  String formattedDate;
  String reciboimpresso;



}
