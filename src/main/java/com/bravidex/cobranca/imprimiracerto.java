/*
 * Builds and prints a collector's settlement report on a Bluetooth receipt printer, and uploads
 * the local database over FTP. onCreate reads company, collector and remittance data from SQLite,
 * then connects in the background to the printer address saved in shared preferences. onStop
 * closes the printer and socket, and onRestart reconnects. The print buttons need mPrinter to be
 * set by a finished connection; they print an optional logo, then a full or summary report built
 * as tagged text from queries on titulosrec rows. The upload button sends the database file, then
 * opens the finalize screen.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.Utilitarios.MensagemToasts;
import com.datecs.api.printer.Printer;
import com.datecs.api.printer.ProtocolAdapter;

import it.sauronsoftware.ftp4j.FTPClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

public class imprimiracerto extends Activity {
	private ProgressDialog mProgressDialog;
	private BluetoothSocket mBtSocket;
	private ProtocolAdapter mProtocolAdapter;
	private ProtocolAdapter.Channel mPrinterChannel;
	private Printer mPrinter;
	/**
	 * Helper and writable connection shared by every query in this activity; conn is opened once
	 * in onCreate and never closed here.
	 */
	private BancodeDados database;
	private SQLiteDatabase conn;
	/**
	 * Filled from the first configuration row in onCreate and printed in report headers; the FTP
	 * fields further down come from the same row.
	 */
	private String Matricula, NomeCliente, ClienteId, CNPJ, FONEEMPRESA;
	String SituacaoCliente, Slogan, arquivoRemessa;
	private String Idade, Grupo;
	String ImprimeIdade, reciboimpresso;
	String CobradorId, NomeCobrador, TipoAcertoCob, PeriodoAcerto;
	/**
	 * Totals recomputed by each report method from the titulosrec aggregates; ValorLiquido depends
	 * on the report type and PeriodoAcerto.
	 */
	Double ValorAcertoCob, ValorBaixado, ValorComissao, ValorLiquido;
	Integer TotalTaxasRecebiveis, QuantBaixado;
	String HoraAtual, formattedDate, DataAtual, Usuario, IP, PortaFTP, Senha;
	String EnderecoImpressora;
	/**
	 * Folder on external storage where doPrintImage looks for the logo file.
	 */
	String CaminhoSD = Environment.getExternalStorageDirectory()
			+ File.separator + "cobranca/";
	/**
	 * Every titulosrec query filters situacaoenvio by this value, so only rows still in this state
	 * enter the report totals and lists.
	 */
	String SitEnvio = "CADASTRADO";
	DecimalFormat precision = new DecimalFormat("0.00");

	private static final String LOG_TAG = "PrinterSample ";

	public static final String CONNECTION_STRING = "connection_string";
	/**
	 * Created with the activity, so it posts to the thread that built the activity; showProgress,
	 * dismissProgress and error(int, String) use it to reach the UI.
	 */
	private final Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int larguraTela = metrics.widthPixels;

		setContentView(R.layout.activity_imprimiracerto);

		// On failure the message is shown in a dialog, and conn stays unset for the queries that
		// follow.
		try {
			database = new BancodeDados(this);
			conn = database.getWritableDatabase();

		} catch (SQLException ex) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setMessage("Falha na Conexao erro: " + ex.getMessage());
			dlg.setNeutralButton("OK", null);
			dlg.show();
		}

		// Values are taken by column position, so a change in the column order of configuracoes
		// changes which value lands in each field.
		Cursor cursor1 = conn.rawQuery("SELECT * FROM configuracoes", null);
		if (cursor1.moveToFirst()) {
			CNPJ = cursor1.getString(9);
			FONEEMPRESA = cursor1.getString(11);
			ClienteId = cursor1.getString(4);
			ImprimeIdade = cursor1.getString(16);
			Slogan = cursor1.getString(13);
			// Reads the same column as Slogan.
			reciboimpresso = cursor1.getString(13);
			IP = cursor1.getString(19);
			PortaFTP = cursor1.getString(20);
			Usuario = cursor1.getString(21);
			Senha = cursor1.getString(22);

		}

		// The last row gives the remittance code printed as "Cod Acerto"; with no rows
		// arquivoRemessa stays null and the report prints the text "null".
		Cursor cursor7 = conn.rawQuery("SELECT * FROM remessaarquivo", null);
		if (cursor7.getCount() > 0) {
			cursor7.moveToLast();
			arquivoRemessa = cursor7.getString(7);
		}

		// Expects at least one collector row: the first row supplies the id, name, settlement
		// type, amount and period used by the reports.
		Cursor cursor2 = conn.rawQuery("SELECT * FROM cobrador", null);
		cursor2.moveToFirst();
		CobradorId = cursor2.getString(1);
		NomeCobrador = cursor2.getString(2);
		TipoAcertoCob = cursor2.getString(4);
		ValorAcertoCob = cursor2.getDouble(5);
		PeriodoAcerto = cursor2.getString(9);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Get last device selected
		EnderecoImpressora = prefs.getString("EnderecoImpressoraRecibo", "");

		// Only a well-formed address starts a connection; the empty default skips it, leaving
		// mPrinter null so each print button answers "Impressora nao conectada".
		if (BluetoothAdapter.checkBluetoothAddress(EnderecoImpressora))
		{
			establishBluetoothConnection(EnderecoImpressora);
			
		}

	}

	
	@Override
	protected void onStop() {
		super.onStop();

		// The printer is released whenever the screen leaves view, so another app or screen can
		// connect to it.
		closeActiveConnection();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// onStop let the printer go: connect it again on return
		if (BluetoothAdapter.checkBluetoothAddress(EnderecoImpressora)) {
			establishBluetoothConnection(EnderecoImpressora);
		}
	}

	/**
	 * Shows a non-cancelable wait dialog, then connects on a new thread because socket.connect
	 * blocks until the link is up or fails.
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

		new Thread(new Runnable() {
			public void run() {
				Log.d(LOG_TAG, "Connecting to " + address + "...");

				// Cancelling an ongoing device discovery first keeps it from slowing the
				// connection attempt.
				btAdapter.cancelDiscovery();

				try {
					UUID uuid = UUID
							.fromString("00001101-0000-1000-8000-00805F9B34FB");
					BluetoothDevice device = btAdapter.getRemoteDevice(address);

					BluetoothSocket socket;
					try {
						socket = device.createRfcommSocketToServiceRecord(uuid);

						socket.connect();
						// The field is set only after connect succeeds, so the close methods never
						// see a socket that failed to open.
						mBtSocket = socket;
					} catch (IOException e) {
						// Each failure step reports through error(String), which posts a toast,
						// and returns early; the finally block still dismisses the dialog.
						error("FAILED to connect: " + e.getMessage());

						return;
					}

					InputStream in;
					OutputStream out;

					try {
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
				} finally {
					dialog.dismiss();
				}

			}
		}).start();
	}

	/**
	 * Wraps the socket streams in a ProtocolAdapter. In protocol mode the printer talks through
	 * channel 1 and the adapter reports head, paper and battery events to status; otherwise the
	 * Printer uses the raw streams directly. Throws IOException on a failed handshake, which the
	 * caller turns into a toast.
	 */
	protected void initPrinter(InputStream in, OutputStream out)
			throws IOException {
		Log.d(LOG_TAG, "Initialize printer...");

		// Enable print data dump in the LogCat.
		Printer.setDebug(true);

		mProtocolAdapter = new ProtocolAdapter(in, out);

		if (mProtocolAdapter.isProtocolEnabled()) {
			Log.d(LOG_TAG, "Protocol mode is enabled");

			// Set printer protocol callbacks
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

						public void onPaperStateChanged(boolean paperOut) {
							if (paperOut) {
								Log.d(LOG_TAG, "Event: Paper out");

								status("PAPER OUT");
							} else {
								status(null);
							}
						}

						public void onBatteryStateChanged(boolean lowBattery) {
							if (lowBattery) {
								Log.d(LOG_TAG, "Low battery");

								status("LOW BATTERY");
							} else {
								status(null);
							}
						}
					});

			// Channel 1 carries the print data when protocol mode is on.
			mPrinterChannel = mProtocolAdapter.getChannel(1);
			mPrinter = new Printer(mPrinterChannel.getInputStream(),
					mPrinterChannel.getOutputStream());
		} else {
			Log.d(LOG_TAG, "Protocol mode is disabled");

			mPrinter = new Printer(mProtocolAdapter.getRawInputStream(),
					mProtocolAdapter.getRawOutputStream());
		}

		// Setup printer events listener.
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
	 * Closes the printer layer before the socket beneath it; all close methods synchronize on the
	 * activity, so calls from different threads do not interleave.
	 */
	private synchronized void closeActiveConnection() {
		closePrinterConnection();
		closeBluetoothConnection();
	}

	private synchronized void closeBluetoothConnection() {
		BluetoothSocket bs = mBtSocket;
		// Clearing the field before closing makes a second call find null and do nothing.
		mBtSocket = null;

		if (bs != null) {
			Log.d(LOG_TAG, "Close Bluetooth socket");

			try {
				bs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Closes the Printer and then the adapter it was built on; both fields keep their references
	 * afterwards.
	 */
	private synchronized void closePrinterConnection() {
		if (mPrinter != null) {
			mPrinter.close();
		}

		if (mProtocolAdapter != null) {
			mProtocolAdapter.close();
		}
	}

	private void status(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}

	/**
	 * Logs the message and shows it as a long toast on the UI thread, so worker threads can call
	 * it directly.
	 */
	private void error(final String message) {
		Log.w(LOG_TAG, message);

		// Show message on UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), message,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Posts to the handler so it can be called from any thread; the dialog is kept in
	 * mProgressDialog for dismissProgress.
	 */
	private void showProgress(final String message) {
		mHandler.post(new Runnable() {
			public void run() {
				mProgressDialog = ProgressDialog.show(imprimiracerto.this,
						getString(R.string.title_please_wait), message, true);
			}
		});
	}

	private void showProgress(int resource) {
		showProgress(getString(resource));
	}

	/**
	 * Must follow showProgress, because it dismisses the dialog that call stored.
	 */
	private void dismissProgress() {
		// Dismiss progress dialog
		mHandler.post(new Runnable() {
			public void run() {
				mProgressDialog.dismiss();
			}
		});
	}

	/**
	 * Builds the full report on the calling thread: header, count of unvisited clients, one line
	 * per received title, subtotals by date, city and payment form, then totals, and sends it to
	 * the printer. The net amount subtracts commission only when the collector's period is DIARIO.
	 */
	private void AcertoCompleto() {
		Time now = new Time(Time.getCurrentTimezone());
		now.setToNow();
		HoraAtual = now.format("%k:%M:%S");

		final Calendar c = Calendar.getInstance();
		int DiaCorrente = c.get(Calendar.DAY_OF_MONTH);
		// Calendar months run from 0, so the +1 below gives the 1-based month the tables store;
		// for March MONTH is 2 and MesCorrente becomes 3.
		int MesCorrente = c.get(Calendar.MONTH);
		int AnoCorrente = c.get(Calendar.YEAR);
		MesCorrente = MesCorrente + 1;
		if (MesCorrente == 13) {
			MesCorrente = 1;
		}

		Calendar cal = Calendar.getInstance();
		System.out.println("Current time =&gt; " + cal.getTime());

		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		formattedDate = dateFormat.format(cal.getTime());
		try {
	

			DataAtual=formattedDate;
		} catch (Exception e) {
			e.printStackTrace();
	
		}

		// Counts clients in COBRANCA with an open title for this month and year due on or before
		// today, and with no visita row in the same month. visita.datastring is read as
		// dd/MM/yyyy: characters 4-5 give the month and 7-10 the year.
		String selectQuery = "SELECT Count() FROM clientes LEFT JOIN titulos ON clientes.clienteid = titulos.clienteid WHERE receberdia<="
				+ DiaCorrente
				+ " "
				+ "AND situacaocob='COBRANCA' AND  titulos.ano="
				+ AnoCorrente
				+ " AND titulos.mes="
				+ MesCorrente
				+ " AND titulos.Situacao='EM ABERTO'   "
				+ "AND NOT EXISTS ( SELECT * FROM visita  where CAST((substr(datastring,4,2)) AS INTEGER)="
				+ MesCorrente
				+ " and   CAST((substr(datastring,7,4)) AS INTEGER)="
				+ AnoCorrente + "" + " and clientes.clienteid = visita.clienteid)";

		Cursor cursorNaoVisitados = conn.rawQuery(selectQuery, null);
		cursorNaoVisitados.moveToFirst();
		int QuantNaoVisitados = cursorNaoVisitados.getInt(0);

		// HoraRecebimento drops the last three characters of horarec, so "14:32:10" prints as
		// "14:32".
		String selectQuery3 = "SELECT  *, SUBSTR(horarec, 1, LENGTH(horarec) - 3) as HoraRecebimento FROM titulosrec WHERE situacaoenvio='"
				+ SitEnvio + "'";

		Cursor cursor3R = conn.rawQuery(selectQuery3, null);

		// With no matching rows, count gives 0 and the sums are NULL, which getDouble reads as 0.
		String selectQuery2 = "SELECT sum(valor) AS Total, count(id) AS quantidade, sum(valorcomissao) AS TotalComissao FROM titulosrec WHERE situacaoenvio='"
				+ SitEnvio + "'";

		Cursor cursor2R = conn.rawQuery(selectQuery2, null);

		if (cursor2R.moveToFirst()) {
			ValorBaixado = cursor2R.getDouble(0);
			QuantBaixado = Integer.parseInt(cursor2R.getString(1));
			ValorComissao = cursor2R.getDouble(2);

		}
		// Example: ValorBaixado 150.00 and ValorComissao 15.00 give 135.00 for DIARIO and 150.00
		// for any other period.
		if (PeriodoAcerto.equals("DIARIO")) {
			ValorLiquido = ValorBaixado - ValorComissao;
		} else {
			ValorLiquido = ValorBaixado;

		}
		DecimalFormat df = new DecimalFormat("0.00");

		// Formats to two decimals in the device locale, so 135.5 becomes "135.50" or "135,50".
		String ValorBaixadoMostrar = df.format(ValorBaixado * 100
				/ 100);
		String ValorComissaoMostrar = df.format(ValorComissao * 100
				/ 100);
		String ValorLiquidoMostrar = df.format(ValorLiquido * 100
				/ 100);

		// The brace tags are markup that printTaggedText turns into printer formatting; {reset}
		// ends the styling started on each line.
		StringBuffer Texto = new StringBuffer();
		Texto.append("CNPJ: " + CNPJ).append("{br}");
		Texto.append("TELEFONE: {b}" + FONEEMPRESA).append("{br}");
		Texto.append("{br}").append("{reset}");

		Texto.append("{w}{h}ACERTO COBRADOR ").append("{br}");
		Texto.append("{reset}       Versao App: "
				+ getString(R.string.VersaoApp) + "").append("{reset}");
		Texto.append("{br}");
		Texto.append("{br}").append("{reset}");
		Texto.append(" Data.: {h}{u}{b}" + DataAtual + " ").append("{br}")
		.append("{reset}");
		Texto.append(" {b}" + CobradorId + " - " + NomeCobrador + "")
				.append("{br}").append("{reset}");
		Texto.append(" Cod Acerto: {b}" + arquivoRemessa + " ")
				.append("{br}").append("{reset}");
		Texto.append(" TAXAS BAIXADAS.: {h}{u}{b}{w}" + QuantBaixado + " ")
				.append("{br}").append("{reset}");
		Texto.append(" NAO VISITADOS..: {h}{u}{b}{w}" + QuantNaoVisitados
				+ " ").append("{br}").append("{reset}");
		Texto.append("{br}");

		Texto.append("{center}-----------------------------").append("{br}")
				.append("{reset}");

		Texto.append("{br}");
		Texto.append("{center}Acerto Referente a:{br}").append("{reset}");
		Texto.append("{b}Hora   | Mat  | Mes/Ano | Valor {br}");

		// One line per received title: receipt time, then columns 12, 4 and 5 by position and
		// column 6 as the two-decimal value, matching the header above.
		if (cursor3R.moveToFirst())
		do {
			Texto.append("{b}"
					+ cursor3R.getString(cursor3R
							.getColumnIndex("HoraRecebimento"))
					+ " | "
					+ cursor3R.getString(12)
					+ " | "
					+ cursor3R.getString(4)
					+ "/"
					+ cursor3R.getString(5)
					+ " | "
					+ df.format(cursor3R.getDouble(6)) + "" + "{br}");
		} while (cursor3R.moveToNext());

		Texto.append("{br}");
		Texto.append("Recebimento por data").append("{br}");
		// The per-date sums are printed as SQLite returns them, not through df, so 150.5 prints as
		// "150.5".
		String selectQuery7 = "SELECT datastring, sum(valor) AS Total, count(id) AS quantidade FROM titulosrec WHERE situacaoenvio='"
				+ SitEnvio + "'GROUP BY datastring";
		Cursor cursor7 = conn.rawQuery(selectQuery7, null);
		if (cursor7.moveToFirst())
		do {
			Texto.append(
					"{b}" + cursor7.getString(0) + " | "
							+ cursor7.getString(2) + " | R$ "
							+ cursor7.getString(1) + "" + "{br}"
							+ "{reset}");

		} while (cursor7.moveToNext());

		Texto.append("{br}");
		Texto.append("Recebimento por Cidade").append("{br}");
		// The LEFT JOIN keeps received titles with no matching client; they group under a null
		// city, which prints as "null".
		String selectQuery5 = "SELECT clientes.cidade, Sum(titulosrec.valor) AS Total, Count(titulosrec.id) AS quantidade FROM titulosrec LEFT JOIN clientes ON titulosrec.clienteid = clientes.clienteid WHERE situacaoenvio='"
				+ SitEnvio + "'" + "GROUP BY clientes.cidade ";
		Cursor cursor5 = conn.rawQuery(selectQuery5, null);
		if (cursor5.moveToFirst())
		do {

			Texto.append(
					"{b}" + cursor5.getString(0) + " | "
							+ cursor5.getString(2) + " | R$ "
							+ cursor5.getString(1) + "" + "{br}" + "{reset}");

		} while (cursor5.moveToNext());

		Texto.append("{br}");
		Texto.append("Recebimento por tipo").append("{br}");
		// Groups by payment form, with the same raw sum format as the per-date block.
		String selectQuery6 = "SELECT titulosrec.FormaPagamento, Sum(titulosrec.valor) AS Total, Count(titulosrec.id) AS quantidade FROM titulosrec  WHERE situacaoenvio='"
				+ SitEnvio + "'" + "GROUP BY titulosrec.FormaPagamento ";
		Cursor cursor6 = conn.rawQuery(selectQuery6, null);
		if (cursor6.moveToFirst())

		do {

			Texto.append(
					"{b}" + cursor6.getString(0) + " | "
							+ cursor6.getString(2) + " | R$ "
							+ cursor6.getString(1) + "" + "{br}" + "{reset}");

		} while (cursor6.moveToNext());

		Texto.append("{br}");
		Texto.append("{h}{u}{b}Quant: {h}{u}{b}{w}" + QuantBaixado + "  ")
				.append("{br}").append("{reset}");
		Texto.append("{br}");
		Texto.append("{h}{u}{b}TOTAL: R$ {h}{u}{b}{w}" + ValorBaixadoMostrar
				+ "  ").append("{br}").append("{reset}");
		Texto.append("{br}");
		Texto.append(
				"{h}{u}{b}COMISSAO: R$ {h}{u}{b}{w}" + ValorComissaoMostrar
						+ "  ").append("{br}").append("{reset}");
		Texto.append("{br}");
		Texto.append(
				"{h}{u}{b}LIQUIDO: R$ {h}{u}{b}{w}" + ValorLiquidoMostrar
						+ "  ").append("{br}").append("{reset}");
		Texto.append("{br}");
		Texto.append("{center}{s}" + Slogan + "").append("{br}");

		// Resets the printer state, prints the text, feeds paper past the tear bar and flushes; an
		// IOException opens an error dialog that closes the activity when dismissed.
		try {
			mPrinter.reset();

			mPrinter.printTaggedText(Texto.toString());
			mPrinter.feedPaper(110);
			mPrinter.flush();
		} catch (IOException e) {
			error(R.drawable.text,
					getString(R.string.failed_print_text) + ". "
							+ e.getMessage());
		}

	}

	/**
	 * Builds the summary report: the same header and totals as the full report, without the
	 * per-title and grouped lists, plus a signature line. The net amount here always subtracts
	 * commission, whatever PeriodoAcerto holds.
	 */
	private void AcertoResumido() {
		Time now = new Time(Time.getCurrentTimezone());
		now.setToNow();
		HoraAtual = now.format("%k:%M:%S");

		final Calendar c = Calendar.getInstance();
		int DiaCorrente = c.get(Calendar.DAY_OF_MONTH);
		int MesCorrente = c.get(Calendar.MONTH);
		int AnoCorrente = c.get(Calendar.YEAR);

		Calendar cal = Calendar.getInstance();
		System.out.println("Current time =&gt; " + cal.getTime());

		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		formattedDate = dateFormat.format(cal.getTime());
		try {
	

			DataAtual=formattedDate;
		} catch (Exception e) {
			e.printStackTrace();
		
			
		}

		String selectQuery3 = "SELECT * FROM titulosrec WHERE situacaoenvio='"
				+ SitEnvio + "'";

		Cursor cursor3R = conn.rawQuery(selectQuery3, null);

		String selectQuery = "SELECT sum(valor) AS Total, count(id) AS quantidade FROM titulos";
		Cursor cursor1R = conn.rawQuery(selectQuery, null);
		if (cursor1R.moveToFirst()) {

			// Counts every row in titulos, with no filter.
			TotalTaxasRecebiveis = Integer.parseInt(cursor1R.getString(1));
		}

		String selectQuery2 = "SELECT sum(valor) AS Total, count(id) AS quantidade, sum(valorcomissao) AS TotalComissao FROM titulosrec WHERE situacaoenvio='"
				+ SitEnvio + "'";

		Cursor cursor2R = conn.rawQuery(selectQuery2, null);

		if (cursor2R.moveToFirst()) {
			ValorBaixado = cursor2R.getDouble(0);
			QuantBaixado = Integer.parseInt(cursor2R.getString(1));
			ValorComissao = cursor2R.getDouble(2);

		}
		// Example: 150.00 received with 15.00 commission prints LIQUIDO 135.00.
		ValorLiquido = ValorBaixado - ValorComissao;

		DecimalFormat df = new DecimalFormat("0.00");

		String ValorBaixadoMostrar = df.format(ValorBaixado * 100
				/ 100);
		String ValorComissaoMostrar = df.format(ValorComissao * 100
				/ 100);
		String ValorLiquidoMostrar = df.format(ValorLiquido * 100
				/ 100);

		// Every line begins with {reset} so that styling from the line before does not carry over.
		StringBuffer title = new StringBuffer();
		title.append("{reset}{center}{s}CNPJ: " + CNPJ).append("{br}");
		title.append("{reset}{center}TELEFONE: {b}" + FONEEMPRESA).append("{br}");
		title.append("{br}");
		title.append("{reset}{center}{w}{h}ACERTO COBRADOR");
		title.append("{br}");
		title.append("{br}");
		title.append("{reset}Data.: {h}{u}{b}" + DataAtual + " ").append("{br}");
		title.append("{reset}hora.: {b}" + HoraAtual + " ").append("{br}");
		title.append("{reset}Cob..: {b}" + CobradorId + " - " + NomeCobrador
				+ "").append("{br}");
		title.append("{reset}Cod Acerto: {b}" + arquivoRemessa + " ").append("{br}{reset}");
		title.append("{br}");
		title.append("{reset}|-----------RECEBIDO-----------| {br}");
		title.append("{reset}{h}{u}{b}Quant: {h}{u}{b}{w}" + QuantBaixado
				+ "  ").append("{br}");
		title.append("{br}");
		title.append(
				"{reset}{h}{u}{b}TOTAL: R$ {h}{u}{b}{w}" + ValorBaixadoMostrar
						+ "  ").append("{br}");
		title.append("{br}");
		title.append(
				"{reset}{h}{u}{b}COMISSAO: R$ {h}{u}{b}{w}" + ValorComissaoMostrar
						+ "  ").append("{br}");
		title.append("{br}");
		title.append(
				"{reset}{h}{u}{b}LIQUIDO: R$ {h}{u}{b}{w}" + ValorLiquidoMostrar
						+ "  ").append("{br}");
		title.append("{br}");
		title.append("{br}");
		title.append("{br}");
		title.append("{reset}--------------------------------").append("{br}");
		title.append("{reset}           ASSINATURA ").append("{br}");
		title.append("{br}");
		title.append("{reset}{center}{s}" + Slogan + "").append("{br}");

		// Same print sequence as the full report; on failure the error dialog finishes the
		// activity when dismissed.
		try {
			mPrinter.reset();

			mPrinter.printTaggedText(title.toString());
			mPrinter.feedPaper(110);
			mPrinter.flush();
		
		} catch (IOException e) {
			error(R.drawable.text,
					getString(R.string.failed_print_text) + ". "
							+ e.getMessage());
		}

	}

	/**
	 * Prints totals over all titulosrec rows without the SitEnvio filter, plus the total titles
	 * receivable. Commission and net are not recomputed here, so they print whatever an earlier
	 * report left in those fields. The amounts print as raw Double text rather than two decimals.
	 */
	private void AcertoResumidoxxxxxxxxxx() {
		Time now = new Time(Time.getCurrentTimezone());
		now.setToNow();
		HoraAtual = now.format("%k:%M:%S");

		Calendar cal = Calendar.getInstance();
		System.out.println("Current time =&gt; " + cal.getTime());

		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		formattedDate = dateFormat.format(cal.getTime());
		try {
	

			DataAtual=formattedDate;
		} catch (Exception e) {
			e.printStackTrace();
	
			
		}

		String selectQuery = "SELECT sum(valor) AS Total, count(id) AS quantidade FROM titulos";
		Cursor cursor1R = conn.rawQuery(selectQuery, null);
		if (cursor1R.moveToFirst()) {

			TotalTaxasRecebiveis = Integer.parseInt(cursor1R.getString(1));
		}

		String selectQuery2 = "SELECT sum(valor) AS Total, count(id) AS quantidade FROM titulosrec";

		Cursor cursor2R = conn.rawQuery(selectQuery2, null);

		if (cursor2R.moveToFirst()) {
			ValorBaixado = Double.parseDouble((cursor2R.getString(0)));
			QuantBaixado = Integer.parseInt(cursor2R.getString(1));
		}
		// Toast showing the parsed received total before printing.
		Toast.makeText(getApplicationContext(), "XX " + ValorBaixado,
				Toast.LENGTH_LONG).show();
		StringBuffer Text = new StringBuffer();
		Text.append("CNPJ: " + CNPJ).append("{br}");
		Text.append("TELEFONE: {b}" + FONEEMPRESA).append("{br}");
		Text.append("{br}");

		Text.append("{reset}{center}{w}{h}ACERTO COBRADOR").append("{br}");
		Text.append("{br}");
		Text.append("{reset}Data.: {h}{u}{b}" + DataAtual + " ").append(
				"{br}");
		Text.append("{reset}hora.: {b}" + HoraAtual + " ").append("{br}");
		Text.append("{reset}Cob..: {b}" + CobradorId + " - " + NomeCobrador
				+ "").append("{br}");
		Text.append("{br}");
		Text.append("{reset}|----------INFORMATIVO---------| {br}");
		Text.append(
				"{reset}TOTAL TAXAS RECEBIVEIS: {b}{h}{u}{b}"
						+ TotalTaxasRecebiveis + "").append("{br}");
		Text.append("{br}");
		Text.append("{reset}|-----------RECEBIDO-----------| {br}");
		Text.append("{reset}{h}{u}{b}Quant: {h}{u}{b}{w}" + QuantBaixado
				+ "  ").append("{br}");
		Text.append("{br}");
		Text.append("{reset}{h}{u}{b}TOTAL: R$ {h}{u}{b}{w}" + ValorBaixado
				+ "  ").append("{br}");
		Text.append("{br}");
		Text.append("{reset}{h}{u}{b}COMISSAO: R$ {h}{u}{b}{w}" + ValorComissao
				+ "  ").append("{br}");
		Text.append("{br}");
		Text.append("{reset}{h}{u}{b}LIQUIDO: R$ {h}{u}{b}{w}" + ValorLiquido
				+ "  ").append("{br}");
		Text.append("{br}");
		Text.append("{br}");
		Text.append("{br}");
		Text.append("{reset}--------------------------------").append("{br}");
		Text.append("{reset}           ASSINATURA ").append("{br}");
		Text.append("{br}");
		Text.append("{reset}{center}{s}" + Slogan + "").append("{br}");

		try {
			mPrinter.reset();

			mPrinter.printTaggedText(Text.toString());
			mPrinter.feedPaper(110);
			mPrinter.flush();
		} catch (IOException e) {
			error(R.drawable.text,
					getString(R.string.failed_print_text) + ". "
							+ e.getMessage());
		}

	}

	/**
	 * Prints the logo from CaminhoSD if the file decodes, centered, followed by one feed step. It
	 * is called before the report text, so the logo appears above it.
	 */
	private void doPrintImage() {
		String pathToOurFile = CaminhoSD + "logoimp.jpg";
		Bitmap b = BitmapFactory.decodeFile(pathToOurFile);
		// no logo on the card: the report prints without it
		if (b == null) {
			return;
		}

		int width = b.getWidth();
		int height = b.getHeight();
		// One ARGB int per pixel in row order, so a 384 by 100 logo needs 38,400 entries.
		int[] pixels = new int[width * height];

		// A stride equal to the width packs the rows back to back, the layout printImage reads
		// with this width and height.
		b.getPixels(pixels, 0, width, 0, 0, width, height);

		try {
			mPrinter.reset();

			mPrinter.printImage(pixels, width, height, Printer.ALIGN_CENTER, true);

			mPrinter.feedPaper(1);

		} catch (IOException e) {
			error(R.drawable.image, getString(R.string.failed_print_image)
					+ ". " + e.getMessage());

		}
	}

	/**
	 * Shows an error dialog with the given icon on the UI thread; dismissing it finishes the
	 * activity, so a print failure closes this screen.
	 */
	private void error(final int iconResource, final String message) {
		// Show message on UI thread.
		mHandler.post(new Runnable() {
			public void run() {
				AlertDialog.Builder dlg = new AlertDialog.Builder(
						imprimiracerto.this)
						.setTitle("Error")
						.setMessage(message);

				AlertDialog alert = dlg.create();
				alert.setIcon(iconResource);
				alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface d) {
						finish();
					}
				});
				alert.show();
			}
		});
	}

	/**
	 * Opens the list of received titles.
	 */
	public void OpcSim(View v) {

		Intent i3 = new Intent(this, cobrancatitulosbaixados.class);
		startActivity(i3);
	}

	/**
	 * Uploads the database file named COBRANCA, in binary mode, to the /Acerto/ folder of the
	 * configured FTP server. It runs on a new thread because Android forbids network access on the
	 * main thread. On success it returns to the UI thread to show a message, opens AcertoFinalizar
	 * with CLEAR_TOP and finishes this screen. Any failure, including a PortaFTP that is not a
	 * number, becomes a toast.
	 */
	public void EnviaDbFTP(View v) {
		new Thread() {
            @Override
            public void run() {
                try {
                	String caminhoBanco = getDatabasePath("COBRANCA").getPath();
                		File f = new File(caminhoBanco);
                    FTPClient client = new FTPClient();
                    client.connect(IP, Integer.parseInt(PortaFTP));
                    client.login(Usuario, Senha);
                    client.setType(FTPClient.TYPE_BINARY);
                    client.changeDirectory("/Acerto/");
                    client.upload(f);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            MensagemToasts.MsgAlerta(imprimiracerto.this, " ARQUIVO ENVIADO COM SUCESSO!!! ");

                            Intent i = new Intent(imprimiracerto.this, AcertoFinalizar.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);

                            finish();
                        }
                    });
               } catch (Exception ex) {
                    error("Falha na Conexão: " + ex.getMessage());
                }
            }
        }.start();
	}

	/**
	 * Runs the printer calls on the UI thread; the null check only guards the case where no
	 * connection has finished.
	 */
	public void cmdImprimirCompleto(View v) {
		if (mPrinter == null) {
			error("Impressora nao conectada");
			return;
		}
		doPrintImage();
		AcertoCompleto();

	}

	public void cmdImprimirResumido(View v) {
		if (mPrinter == null) {
			error("Impressora nao conectada");
			return;
		}
		doPrintImage();
		AcertoResumido();

	}

	/**
	 * Prints only the logo.
	 */
	public void cmdImprimirCodigoBarras(View v) {
		if (mPrinter == null) {
			error("Impressora nao conectada");
			return;
		}
		doPrintImage();
	}

	/**
	 * Prints three fixed barcodes with different widths and heights, then feeds and flushes,
	 * inside doJob so the wait dialog covers the work; an IOException is only logged.
	 */
	private void AcertoCompletoCodigoBarras() {
		doJob(new Runnable() {
			public void run() {
				try {
					mPrinter.reset();

					mPrinter.setBarcode(Printer.ALIGN_CENTER, false, 2, 3, 100);
					mPrinter.printBarcode(73, "ABCDEF123456");
					mPrinter.feedPaper(38);

					mPrinter.setBarcode(Printer.ALIGN_CENTER, false, 2, 0, 100);
					mPrinter.printBarcode(74,
							"ABCDEFGHIJKLMNOPQRSTUVWXYZ");
					mPrinter.feedPaper(38);

					mPrinter.setBarcode(Printer.ALIGN_CENTER, false, 3, 3, 80);
					mPrinter.printBarcode(73, "00005122018");
					mPrinter.feedPaper(38);

					mPrinter.feedPaper(110);
					mPrinter.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, R.string.msg_printing_barcode);
	}

	/**
	 * Shows a non-cancelable wait dialog on the UI thread, then runs the job on a new thread; the
	 * finally block dismisses the dialog even if the job throws.
	 */
	private void doJob(final Runnable job, final int jobDescription) {
		// Run on UI thread
		runOnUiThread(new Runnable() {
			public void run() {

				// Show progress dialog
				final ProgressDialog dlg = new ProgressDialog(
						imprimiracerto.this);
				dlg.setTitle(getString(R.string.title_please_wait));
				dlg.setMessage(getString(jobDescription));
				dlg.setCancelable(false);
				dlg.setCanceledOnTouchOutside(false);
				dlg.show();

				new Thread(new Runnable() {
					public void run() {
						try {
							job.run();
						} finally {
							dlg.dismiss();
						}
					}
				}).start();
			}
		});

	}
}
