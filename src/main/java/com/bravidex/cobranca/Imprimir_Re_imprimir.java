/*
 * Reprints the day's receipt for one client on a Datecs Bluetooth thermal printer. onCreate reads
 * the first configuracoes row, the client it names, the collector and the current date and time,
 * then replaces the company CNPJ, phone and slogan with shared preferences. When a valid printer
 * address is stored, it connects on a worker thread, sets up the printer and prints the logo and
 * then the text. The open printer stays in mPrinter so OpcNao can print again without
 * reconnecting, and onDestroy closes the printer, protocol adapter and socket in that order. Print
 * failures are reported through a toast or an error dialog posted to the UI thread.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.Utilitarios.GPSTracker;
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

public class Imprimir_Re_imprimir extends Activity {
	
	private SQLiteDatabase conn;
	private BancodeDados database;
	
	
	private Integer DiaAtual ;
	private static final String LOG_TAG = "PrinterSample ";
	/**
	 * Created with the activity on the main thread, so runnables posted here from the printing
	 * threads run on the UI thread.
	 */
	private final Handler mHandler = new Handler();
    GPSTracker gps;
    Location location;
    private LocationManager locationManager;
    Double LatitudeCliente,LongitudeCliente,LatitudeGPS,LongitudeGPS;
	
    /**
     * Stays 0 unless doPrintText finds a balance, and a balance of 0 prints neither a debit nor a
     * credit line.
     */
    Double ValorCreditoDebito = 0.;
    Double ValorBaixado;
    String ConfigEnviaSMS,RotaGPS;
	String ImprimeIdade,saidacarencia,reciboimpresso,Slogan;
	private String NrTelefone,NomeCliente,Grupo,Matricula,Plano,EnderecoCliente,BairroCliente,CidadeCliente,ClienteId,IdadeCliente,Idade;
	private String CNPJ,FONEEMPRESA;
	private String SituacaoCliente;
	String QuantidadeBX,DataAtual,HoraAtual,DataAtualString,formattedDate,CobradorId,NomeCobrador,FoneCobrador,NomeEmpresa,TxtNomesDependentes,TxtMesesPago;
	String txtValorBaixado,txtQtbaixado;
	
	String sitCob = "COBRANCA";
	
    /**
     * Folder holding the receipt logo; doPrintImage appends logoimp.jpg to it.
     */
    String CaminhoSD = Environment.getExternalStorageDirectory()+File.separator+"cobranca/";
    
   
	public static final String CONNECTION_STRING = "connection_string";

    /**
     * Set only by initPrinter, so null means no printer was reached and OpcNao refuses to print.
     */
    private Printer mPrinter;
    private ProtocolAdapter mProtocolAdapter;
    private ProgressDialog mProgressDialog;
    
    private ProtocolAdapter.Channel mPrinterChannel;
	private BluetoothSocket mBtSocket;
	String EnderecoImpressora;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imprimir__re_imprimir);
		
		Calendar calendar = Calendar.getInstance();
   	 	DiaAtual = calendar.get(Calendar.DAY_OF_MONTH);
		
		try {
			database = new BancodeDados(this);
			conn = database.getWritableDatabase();

		} catch (SQLException ex) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setMessage("Falha na Conexao erro: " + ex.getMessage());
			dlg.setNeutralButton("OK", null);
			dlg.show();
		}
		
		
		// Only the first configuracoes row is read. Its column 4 names the client whose receipt is
		// reprinted, and CNPJ, FONEEMPRESA and Slogan set here are replaced by shared preferences
		// further down.
		Cursor cfg = conn.rawQuery("SELECT * FROM configuracoes", null);
		if (cfg.moveToFirst()){
			CNPJ = cfg.getString(9);
			FONEEMPRESA = cfg.getString(11);
			ClienteId= cfg.getString(4);
			ImprimeIdade = cfg.getString(16);
			Slogan = cfg.getString(13);
			reciboimpresso = cfg.getString(13);
			saidacarencia = cfg.getString(28);
			RotaGPS = cfg.getString(30);
			ConfigEnviaSMS = cfg.getString(26);
			NomeEmpresa = cfg.getString(8);
		}
		
		
		// Only the first matching row is read, and the fields are taken right after moveToFirst,
		// so a client row must exist for ClienteId.
		Cursor clientes = conn.rawQuery("SELECT * FROM clientes WHERE clienteid=?", new String[] { String.valueOf(ClienteId) });
		clientes.moveToFirst();
		NrTelefone = clientes.getString(17);
		NomeCliente = clientes.getString(2);
		Grupo = clientes.getString(3);
		Matricula = clientes.getString(4);
		Plano = clientes.getString(38);
		EnderecoCliente = clientes.getString(5);
		BairroCliente = clientes.getString(7);
		CidadeCliente = clientes.getString(8);
		IdadeCliente = clientes.getString(10);
		// A client without coordinates reads as 0.
		LatitudeCliente = clientes.getDouble(19);
		LongitudeCliente = clientes.getDouble(20);
		Idade = clientes.getString(10);
		SituacaoCliente = clientes.getString(14);
		
		// The first cobrador row supplies the collector id, name and phone that appear on the
		// receipt.
		Cursor cobrador = conn.rawQuery("SELECT * FROM cobrador", null);
		cobrador.moveToFirst();
		CobradorId = cobrador.getString(1);
    	NomeCobrador = cobrador.getString(2);
    	FoneCobrador = cobrador.getString(3);
    	
    	
    	Calendar c = Calendar.getInstance();  
		System.out.println("Current time =&gt; " + c.getTime()); 
		  
		// The dd/MM/yyyy string is also the value matched against titulosrec.datastring. It is
		// fixed when the screen opens, so every reprint keeps querying that day.
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");  
	    formattedDate = df.format(c.getTime()); 
	    try {
		    DataAtual = formattedDate;
		    DataAtualString = DataAtual;
	    } catch (Exception e) {
		    e.printStackTrace();
	    }
    	 
    	//HORA ATUAL
		Time today = new Time(Time.getCurrentTimezone());
		today.setToNow(); 
		// %k gives the hour 0 to 23 padded with a space rather than a zero, so 9:05:03 comes out
		// as " 9:05:03".
		HoraAtual =  today.format("%k:%M:%S"); 
	    
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Every key defaults to empty, so a missing preference blanks the CNPJ, phone or slogan.
		// An empty printer address fails the address check below, so no connection is tried and
		// mPrinter stays null.
		EnderecoImpressora = sharedPref.getString("EnderecoImpressoraRecibo", "");
		CNPJ  = sharedPref.getString("CNPJFilial", "");
		FONEEMPRESA  = sharedPref.getString("TelefoneFilial", "");
		Slogan  = sharedPref.getString("SloganFilial", ""); 
		
		if (BluetoothAdapter.checkBluetoothAddress(EnderecoImpressora)) {
			establishBluetoothConnection(EnderecoImpressora);
		}	 
		
		
		
	}
	/**
	 * The socket is released when the screen goes. Only onCreate opens it, so it stays while the
	 * screen is away and a reprint after coming back uses it.
	 */
	@Override 
	protected void onDestroy() {
		super.onDestroy();
		closeActiveConnection();
		
	}
	/**
	 * Shows a wait dialog that can't be cancelled, then on a worker thread opens an RFCOMM socket
	 * to the printer, builds the printer objects and prints the first copy. Connecting and
	 * printing block, so they stay off the UI thread. The finally dismisses the dialog on every
	 * path, including the early returns after a failed connect or init.
	 */
	private void establishBluetoothConnection(final String address) {
		
		final ProgressDialog dialog = new ProgressDialog(this);
		final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		dialog.setTitle(getString(R.string.title_please_wait));
		dialog.setMessage(getString(R.string.msg_connecting));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.d(LOG_TAG, "Connecting to " + address + "...");
				
				// A discovery still running slows an RFCOMM connect, so it is cancelled first.
				btAdapter.cancelDiscovery();
			
				try {
					// The well-known Serial Port Profile UUID, used for the plain byte stream to
					// the printer.
					UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
					BluetoothDevice device = btAdapter.getRemoteDevice(address);

					BluetoothSocket socket = null;
					InputStream in = null;
					OutputStream out = null;

					try {
					    socket = device.createRfcommSocketToServiceRecord(uuid);
					    socket.connect();
					    // The socket is stored only after connect succeeds, so a failed connect
					    // leaves mBtSocket as it was.
					    mBtSocket = socket;
					    in = mBtSocket.getInputStream();
					    out = mBtSocket.getOutputStream();
					} catch (IOException e) {
					    error("FAILED to connect: " + e.getMessage());
					    return;
					}
					
					try {
					    initPrinter(in, out);
					} catch (IOException e) {
					    error("FAILED to initiallize: " + e.getMessage());
					    return;
					}
					
					 // Logo first, then text, so the image heads the receipt; each print method
					 // resets the printer before sending.
					 doPrintImage();//chamada do metodo imprimir imagem.
			         doPrintText();
				} finally {
					dialog.dismiss();
				}
			}
		}).start();
	}
	
	/**
	 * Wraps the socket streams in a ProtocolAdapter. In protocol mode, printer data goes over
	 * channel 1 and head-overheat, paper-out and low-battery events come through the listener.
	 * Otherwise the Printer uses the raw streams directly. mPrinter is assigned in both branches.
	 */
	protected void initPrinter(InputStream in, OutputStream out) throws IOException {
    	Log.d(LOG_TAG, "Initialize printer...");
		Printer.setDebug(true);

		mProtocolAdapter = new ProtocolAdapter(in, out);

		if (mProtocolAdapter.isProtocolEnabled()) {
			Log.d(LOG_TAG, "Protocol mode is enabled");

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
				public void onPaperStateChanged(boolean state) {
					if (state) {
						Log.d(LOG_TAG, "Event: Paper out");
						status("PAPER OUT");
					} else {
						status(null);
					}
				} 
				@Override
				public void onBatteryStateChanged(boolean lowBatteryState) {
					if (lowBatteryState) {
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

			mPrinter = new Printer(mProtocolAdapter.getRawInputStream(), mProtocolAdapter.getRawOutputStream());
		}
		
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
     * Closes the printer layers before the socket under them. All three methods lock the activity,
     * so closes from different threads don't interleave.
     */
    private synchronized void closeActiveConnection() {
		closePrinterConnection();
		closeBluetoothConnection();
	}
    
    private synchronized void closeBluetoothConnection() {
		// The field is cleared before closing, so a repeated call finds null and does nothing.
		BluetoothSocket s = mBtSocket;
		mBtSocket = null;
		if (s != null) {
			Log.d(LOG_TAG, "Close Bluetooth socket");
			try {
				s.close();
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
    
    private void status(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
    
    /**
     * Called from worker threads, so it logs there and shows the toast through runOnUiThread.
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
    
    /**
     * Prints again over the connection that is already open, off the UI thread as the printer
     * blocks. mPrinter is set only after a connection succeeds; without it this only says so.
     */
    public void OpcNao(View v){
        if (mPrinter == null) {
            error("Nao foi possivel conectar, Verifique a impressora");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                doPrintImage();//chamada do metodo imprimir imagem.
                doPrintText();
            }
        }).start();
    }

    /**
     * Posts through mHandler so the dialog is created on the UI thread even when called from a
     * worker. The dialog is kept in mProgressDialog for dismissProgress.
     */
    private void showProgress(final String message) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mProgressDialog = ProgressDialog.show(Imprimir_Re_imprimir.this, getString(R.string.title_please_wait), message, true);
			}
		});
    }
    
    private void showProgress(int messageId) {
		showProgress(getString(messageId));
    }
    
    private void dismissProgress() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mProgressDialog.dismiss();
			}
		});
	}
    
    //imprimir TEXTO
    private void doPrintText() {
    	
    	// The time is taken again for each print, so a reprint shows when it was printed while the
    	// date stays the one from screen open.
    	Time today = new Time(Time.getCurrentTimezone());
		today.setToNow(); 
		HoraAtual =  today.format("%k:%M:%S");
		
		String ConsultaTXTRecibo = "SELECT * FROM titulosrec WHERE clienteid=? AND datastring=?";
		Cursor CONTASRECEBIDAS = conn.rawQuery(ConsultaTXTRecibo, new String[] { String.valueOf(ClienteId), String.valueOf(DataAtualString) });
		
        // Yields one row with the total and count of today's titles for the client. For example,
        // titles of 50.00 and 30.00 give Total 80.0 and quantidade 2.
        String consultarValor = "SELECT sum(valor) AS Total, count(id) AS quantidade FROM titulosrec WHERE clienteid=? AND datastring=?";
		Cursor valoresrec = conn.rawQuery(consultarValor, new String[] { String.valueOf(ClienteId), String.valueOf(DataAtualString) });
		// A client without titles received today has no receipt to reprint.
		if (CONTASRECEBIDAS.getCount() == 0) {
			error("Nenhum recebimento em " + DataAtualString);
			return;
		}
		// The empty case has already returned above, because a sum over no rows is NULL and
		// parseDouble can't read it.
		if (valoresrec.moveToFirst()) {
			ValorBaixado = Double.parseDouble(valoresrec.getString(0));
		}
		
        String consultarValorCD= "SELECT sum(valor) AS Total, count(id) AS quantidade FROM creditodebito WHERE clienteid=?";
		Cursor valorCD = conn.rawQuery(consultarValorCD, new String[] { String.valueOf(ClienteId) });
		// The client's balance: positive is a debit, negative a credit (none reads as 0).
		if (valorCD.moveToFirst()) {
			ValorCreditoDebito = valorCD.getDouble(0);
		}
		
          
		StringBuffer txtBuffer = new StringBuffer();
		 	
		 	// Tagged text for the printer: {reset} opens each line so earlier styles don't carry
		 	// over, {b}, {w}, {h} and {u} set bold, wide, high and underline, and {br} ends a
		 	// line.
		 	txtBuffer.append("{reset} "+CNPJ+"{br}");
		 	txtBuffer.append("{reset} TELEFONE: {b}"+FONEEMPRESA);
		 	txtBuffer.append("{br}");
		 	txtBuffer.append("{reset} RECEBEDOR: {b}"+FoneCobrador);
		 	txtBuffer.append("{br}");
		 	txtBuffer.append("{br}");
		 	
		 	txtBuffer.append("{reset}{w}{h} 2 VIA - R E C I B O");
		 	txtBuffer.append("{br}");
		 	
		 	txtBuffer.append("{reset} Data.: " + "{b}"+ DataAtual + " Hr: "+ HoraAtual+" {br}");
		    txtBuffer.append("{reset} Recebedor: " + "{b}"+ CobradorId + " - " + NomeCobrador+"{br}");
		    txtBuffer.append("{reset} Grupo: " + "{b}"+ Grupo + "   Mat.: " + Matricula+"{br}");
		    txtBuffer.append("{br}");     	
		   
		    txtBuffer.append("{reset} {h}{u}{b}{w}"+ NomeCliente+"{br}");
		    
		    txtBuffer.append("{br}");
		    
		    // The age line prints only when the setting is exactly SIM; case matters.
		    if (ImprimeIdade.equals("SIM")){
		    	txtBuffer.append("{reset}Cliente a: " + "{b}" + Idade+"{br}");
		    	txtBuffer.append("{br}");
		    }
		    
		    // A client whose situation is EM CARENCIA gets a banner with the end date taken from
		    // configuracoes column 28.
		    if (SituacaoCliente.equals("EM CARENCIA")){
	    		txtBuffer.append("{reset}{center}{center}{w}{h}C A R E N C I A{br}");
	    		txtBuffer.append("{reset}{center} CARENCIA TERMINA EM: "+ saidacarencia + " {br}");
	    		txtBuffer.append("{br}");
	    	}
		    
		    txtBuffer.append("{reset} Pagamento Referente a:{br}");
		    // The do/while reads the first row without a check because the empty case returned
		    // earlier.
		    CONTASRECEBIDAS.moveToFirst();
			do {
			    // Each amount prints with two decimals, e.g. 45.5 as 45.50, using the device
			    // locale's separator. Column 27 adds the dependent or month text when it isn't
			    // null, and column 15 ends the line.
			    DecimalFormat df = new DecimalFormat("0.00");
				double  valorMensalidade = (CONTASRECEBIDAS.getDouble(6) * 100) / 100;
				String valorMensalidadeformatMoeda = df.format(valorMensalidade);
				String TxtDependenteMes = CONTASRECEBIDAS.getString(27);
				if (TxtDependenteMes != null) {
					txtBuffer.append("{reset} {h}R$ " + valorMensalidadeformatMoeda + " -{h}"+TxtDependenteMes+"-{h}" + CONTASRECEBIDAS.getString(15)+"{br}");
				}else {
					txtBuffer.append("{reset} {h}R$ " + valorMensalidadeformatMoeda + " - {h}" + CONTASRECEBIDAS.getString(15)+"{br}");
				}
			
	           } while (CONTASRECEBIDAS.moveToNext());
			
			
			DecimalFormat df2 = new DecimalFormat("0.00");
			// The total comes from the SQL sum and is formatted the same way, so 80.0 prints as
			// TOTAL: R$80.00.
			double valorTOTAL = (ValorBaixado * 100) / 100;
			String valorFinalLabeltotal = df2.format(valorTOTAL);
			txtBuffer.append("{br}");
			txtBuffer.append("{reset}{w}{h}{u}TOTAL: R$"+valorFinalLabeltotal+"{br}");
			
			// The balance is printed as a raw Double, so a balance of -20 goes to the credit line
			// as "Credito de R$ -20.0".
			if (ValorCreditoDebito > 0){
				txtBuffer.append("{br}");
				txtBuffer.append("{reset}{right}Voce ficou com Debito de R$ " + ValorCreditoDebito+"{br}");
			}
			if (ValorCreditoDebito < 0){
				txtBuffer.append("{br}");
				txtBuffer.append("{reset}{right}Voce ficou com Credito de R$ " + ValorCreditoDebito+"{br}");
			}
			
			txtBuffer.append("{reset}{s}"+ Slogan+"{br}");
			
			
	// reset clears earlier state, printTaggedText parses the tags, feedPaper advances the paper
	// after the text and flush sends the buffered data. A failure shows a dialog that closes the
	// screen when dismissed.
	try {
			mPrinter.reset();
			mPrinter.printTaggedText(txtBuffer.toString());
			mPrinter.feedPaper(110);
			mPrinter.flush();
		} catch (IOException e) {
			error(R.drawable.text, getString(R.string.failed_print_text) + ". " + e.getMessage());
	    }
}

    private void doPrintImage() {
       
        // The logo is read from cobranca/logoimp.jpg under external storage. When it is missing or
        // can't be decoded the receipt prints without it.
        Bitmap bmp = BitmapFactory.decodeFile(CaminhoSD+"logoimp.jpg");
        if (bmp == null) return;
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // Holds one int per pixel, row by row. A 384 by 100 logo needs 38400 ARGB values, which
        // are printed centered.
        int[] argb = new int[width * height];
		bmp.getPixels(argb, 0, width, 0, 0, width, height);
		
		try {
			mPrinter.reset();
			mPrinter.printImage(argb, width, height, Printer.ALIGN_CENTER, true);
			mPrinter.feedPaper(1);
		} catch (IOException e) {
			error(R.drawable.image, getString(R.string.failed_print_image) + ". " + e.getMessage());
		}
		
		
    }
    


	/**
	 * Unlike error(String), this posts an AlertDialog that finishes the activity when dismissed,
	 * so a print failure also closes the screen.
	 */
	private void error(final int icon, final String text) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog dialog = new AlertDialog.Builder(Imprimir_Re_imprimir.this).setTitle("Error").setMessage(text).create();
				dialog.setIcon(icon);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
				dialog.show();
			}
	   });
	}
    
    /**
     * Finishing leads to onDestroy, which releases the printer and socket.
     */
    public void fechar(View v){
    	finish();
    }

}
