/*
 * Opens the collection day (cobranca) for the device's collector: onCreate loads settings, counts
 * the local SQLite clients with open titles into the dashboard, and may offer to move Saturday
 * clients to the coming Saturday. The button handler writes one caixacobranca row from those
 * counts, trims duplicate and expired rows, then starts a chain of AsyncTasks on the MySQL server.
 * The chain finds this collector's clients missing locally, then for each one loads its client
 * row, dependents and open titles in turn, finishing the activity when the list ends. The tasks
 * share ClienteId, the id array and its counter, so each task starts the next one from its
 * onPostExecute.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.dominio.PonteClientes;
import com.bravidex.cobranca.dominio.RepositorioClientes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Every query and insert goes through conn, which onCreate opens before anything reads it, and the
 * later button handlers and tasks reuse the values onCreate and calculos leave in the fields.
 */
public class AberturaCobranca extends Activity {

	TextView txtDiaCobranca, txtHoraAbertura, txtDataAtual, txtTotal_quantidade, txtRemanescente_quantidade, txtRemanescente_percentagem, txtRemarcado_quantidade,
			txtRemarcado_percentagem, txtNovo_quantidade, txtNovo_percentagem, txtDoDia_quantidade, txtDoDia_percentagem, txtSuspensos_quantidade, txtSuspensos_Percentagem;

	/**
	 * Owns the local SQLite file; conn below is its writable handle.
	 */
	private BancodeDados database;

	ProgressBar progressBarTotal,
	progressBarRemanescentes,
	progressBarRemarcados,
	progressBarNovos, progressBarDoDia, progressBarSuspensos;

	private ListView lstBairros;
	private ArrayAdapter<PonteClientes> adpBairros;

	private SQLiteDatabase conn;
	private RepositorioClientes repositorioClientes;

	private String stringSQL;

	/**
	 * Filled in onCreate from the default SharedPreferences; an unset key leaves an empty string.
	 */
	String TipodeConexao;
	/**
	 * BancodeDados here is the server database name from settings, a String that shares its name
	 * with the helper class; PegaData, Usuario, Senha and PortaFTP are never assigned in this
	 * class.
	 */
	String Usuario , Senha, IP, PortaFTP, IPExterno, SSIDwifi, SSIDwifiConfig,
			PegaData, formattedDate, HoraAtual, CobradorId, BancodeDados, sitCob = "COBRANCA",
	sitCarencia = "EM CARENCIA";

	Date DataAtual;
	/**
	 * Held 1-based (1 to 12) after onCreate, the numbering the titulos rows and the caixa row use;
	 * the date picker gets mm-1 back.
	 */
	private Integer mm;
	private Integer yy;
	/**
	 * dia stays the device's day from onCreate, while DiaAtual below starts equal to it and
	 * follows the date picker, so the two can differ after MudarDiaCobranca.
	 */
	int dia;
	private Integer PercentualNaoVisitadosCobrador;

	/**
	 * Counts from calculos, kept as Double so the percentage divisions are done in floating point;
	 * BtoAbreCobranca stores them in the caixa row.
	 */
	Double QuantidadeTotal = 0.0, QuantidadeDoDia = 0.0, QuantidadeRemarcado = 0.0, QuantidadeRemanescente = 0.0, QuantidadeCarencia = 0.0, QuantidadeNovos = 0.0;

	/**
	 * Rounded percentages from calculos, read again by BtoAbreCobranca, which therefore needs
	 * calculos to have run once.
	 */
	private Integer pRemanescenteI, pSuspensosI, pRemarcadosI, pNovosI, pDoDiaI, DiaAtual;

	/**
	 * Day of month of the coming Saturday, set by ProximoSabado; it stays 0 when today is a
	 * Saturday or a Sunday.
	 */
	int DiaSabado;

	/**
	 * JDBC URL built once in onCreate; all four server tasks connect with it and with user and
	 * pass.
	 */
	public String url;

	/**
	 * One dialog at a time: each task shows it in onPreExecute and clears it in onPostExecute
	 * before starting the next task.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Created as the activity is built on the main thread, so Runnables posted to it touch the UI
	 * on that thread.
	 */
	private final Handler mHandler =  new Handler();

	/**
	 * Client the three loading tasks fetch; it must not change until a task's onPostExecute runs,
	 * since doInBackground reads it on the worker thread.
	 */
	String ClienteId;
	/**
	 * Index of the next ArrayNovosAssociados slot to load; Verifica_NovosAssociadosMySQL sets it
	 * to 1 after taking slot 0.
	 */
	int ContadorArrayNovosClientes = 0;


	/**
	 * Both are replaced in onCreate by the saved server user and password, empty when none are
	 * saved.
	 */
	public String user = "android";
	public String pass = "YOUR_DB_PASSWORD";
	/**
	 * The array is allocated in doInBackground with one slot per server client and one more; slots
	 * never filled stay null, and CarregarTitulosMySql treats the first null as the end of the list.
	 */
	String[] ArrayNovosAssociados;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abertura_cobranca);

		lstBairros = (ListView) findViewById(R.id.lstBairros);

		txtDiaCobranca = (TextView)findViewById(R.id.txtDia);
		txtHoraAbertura = (TextView)findViewById(R.id.txtHoraAbertura);
		txtDataAtual = (TextView)findViewById(R.id.txtDataAtual);

		txtTotal_quantidade = (TextView)findViewById(R.id.txtTotal_quantidade);
		txtDoDia_quantidade = (TextView)findViewById(R.id.txtDoDia_quantidade);
		txtDoDia_percentagem = (TextView)findViewById(R.id.txtDoDia_percentagem);

		txtRemanescente_quantidade = (TextView)findViewById(R.id.txtRemanescentes_quantidade);
		txtRemanescente_percentagem = (TextView)findViewById(R.id.txtRemanescentes_percentagem);
		txtSuspensos_quantidade = (TextView)findViewById(R.id.txtSuspensos_quantidade);
		txtSuspensos_Percentagem = (TextView)findViewById(R.id.txtSuspensos_percentagem);

		txtRemarcado_quantidade = (TextView)findViewById(R.id.txtRemarcados_quantidade);
		txtRemarcado_percentagem = (TextView)findViewById(R.id.txtRemarcados_percentagem);
		txtNovo_quantidade = (TextView)findViewById(R.id.txtNovos_quantidade);
		txtNovo_percentagem = (TextView)findViewById(R.id.txtNovos_percentagem);

		progressBarTotal = (ProgressBar)findViewById(R.id.circle_progress_bar);
		progressBarDoDia = (ProgressBar)findViewById(R.id.circle_progress_barDoDia);
		progressBarRemarcados = (ProgressBar)findViewById(R.id.circle_progress_barRemercados);
		progressBarRemanescentes = (ProgressBar)findViewById(R.id.circle_progress_barRemanescentes);
		progressBarSuspensos = (ProgressBar)findViewById(R.id.circle_progress_barSuspensos);
		progressBarNovos = (ProgressBar)findViewById(R.id.circle_progress_barNovos);

		// Starting values only: calculos sets every bar but the total from the real counts right
		// after.
		progressBarTotal.setProgress(100);
		progressBarRemarcados.setProgress(35);
		progressBarRemanescentes.setProgress(20);
		progressBarSuspensos.setProgress(36);
		progressBarNovos.setProgress(10);

		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// The platform returns the network name wrapped in double quotes, so they are stripped
		// before it is compared with the saved SSID.
		String wifiSSID = wifiManager.getConnectionInfo().getSSID();

		SSIDwifi = wifiSSID + "";
		SSIDwifi = SSIDwifi.replace("\"", "");
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so mm is moved up by one below; a January device month
		// gives mm 1.
		dia = cal.get(Calendar.DAY_OF_MONTH);
		mm = cal.get(Calendar.MONTH);
		yy = cal.get(Calendar.YEAR);

		DiaAtual = dia;

		mm++;
		if(mm == 13){
			mm = 1;
		}

		txtDiaCobranca.setText(dia + "");

		// On failure a toast and a dialog show and finish() is requested, but onCreate still runs
		// on to the queries below.
		try {
			database = new BancodeDados(this);
			conn = database.getWritableDatabase();
		} catch (Exception e) {
			Context context = getApplicationContext();
			CharSequence text = "Nao ha associados para a abertura";
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage("Falha na Conexao erro: " + e.getMessage());
			dialog.setNeutralButton("OK", null);
			dialog.show();
			finish();
		}


		// The saved keys decide the server: the network name picks between the two addresses and
		// the same database name and credentials are used for both.
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this);
		TipodeConexao = SP.getString("TipodeConexao", "");
		IP = SP.getString("IpServidor", "");
		IPExterno = SP.getString("IpExternoServidor", "");
		SSIDwifiConfig = SP.getString("SSIDwifiConfig", "");
		BancodeDados = SP.getString("BancoDadosServidor", "");
		user = SP.getString("UsuarioServidor", "");
		pass = SP.getString("SenhaUsuarioServidor", "");

		// On the configured Wi-Fi network the internal server address is used
		if(SSIDwifi.equals(SSIDwifiConfig)){
			url ="jdbc:mysql://"+ IP +":3306/"+ BancodeDados;
		}else{
			url ="jdbc:mysql://"+ IPExterno +":3306/"+ BancodeDados;
		}



		// Needs conn open; the list shows the neighbourhoods with client counts for the device's
		// day.
		adpBairros = filtraCidadesPorCliente(AberturaCobranca.this);
		lstBairros.setAdapter(adpBairros);


		// Runs before the counts are computed; if the user accepts its dialog, calculos runs again
		// with the moved days.
		ProximoSabado();


		// Uses the first cobrador row only and takes its second column as CobradorId, which the
		// caixa id and the server query for new clients both depend on.
		Cursor cCobrador = conn.rawQuery("SELECT * FROM cobrador", null);
		if (cCobrador.moveToFirst()) {
			CobradorId = cCobrador.getString(1);
			PercentualNaoVisitadosCobrador = 0;
		}



		// HoraAtual is fixed here once, so the caixa row records when the screen was opened, not
		// when the button was pressed.
		Calendar calendarHora = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		HoraAtual = sdf.format(calendarHora.getTime());


		Calendar calendar = Calendar.getInstance();
		System.out.println("Current time =&gt; " + calendar.getTime());

		// The screen shows a day/month/four-digit-year string, while the caixa row builds its own
		// datastring from dia, mm and yy without zero padding.
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		formattedDate = df.format(calendar.getTime());

		txtDataAtual.setText(formattedDate);
		txtHoraAbertura.setText(HoraAtual);


		String opencaixaSQL = "SELECT * FROM caixacobranca WHERE mes='"+mm+"' AND ano='"+yy+"'";
		Cursor c = conn.rawQuery(opencaixaSQL, null);
		c.getCount();

		// Fills the counts, texts and bars for DiaAtual, which still equals today's day at this
		// point.
		calculos();

	}

	/**
	 * Computes the dashboard for DiaAtual within the current mm and yy; reruns come from the date
	 * picker and from the Saturday dialog. Total, remarcados, do dia and remanescentes count only
	 * clients with an open title of this month, one per client through GROUP BY, so total equals
	 * do dia plus remarcados plus remanescentes; suspensos and novos read clientes alone.
	 */
	public void calculos(){

		// Total: clients due on or before DiaAtual.
		String opencaixaSQL = "SELECT clientes.clienteid, clientes.receberdia, clientes.situacaocob, titulos.mes , titulos.ano, titulos.situacao FROM clientes "
								+"LEFT JOIN titulos "
								+"ON clientes.clienteid = titulos.clienteid "
								+"WHERE clientes.receberdia<='"+DiaAtual+"' AND clientes.situacaocob='"+sitCob+"' AND  titulos.ano='"+yy+"' AND titulos.mes='"+mm+"' AND titulos.situacao='EM ABERTO' GROUP BY clientes.clienteid";
		Cursor c = conn.rawQuery(opencaixaSQL, null);
		// Each count is written only when its query returns rows, so all start from zero here: a
		// rerun from MudarDiaCobranca for a day without rows shows 0, not the earlier day's value.
		QuantidadeTotal = 0.0; QuantidadeDoDia = 0.0; QuantidadeRemarcado = 0.0; QuantidadeRemanescente = 0.0; QuantidadeCarencia = 0.0; QuantidadeNovos = 0.0;
		txtTotal_quantidade.setText("0"); txtDoDia_quantidade.setText("0"); txtRemarcado_quantidade.setText("0");
		txtRemanescente_quantidade.setText("0"); txtSuspensos_quantidade.setText("0"); txtNovo_quantidade.setText("0");
		// getCount is the number of grouped rows, one per client.
		if (c.getCount() > 0) {
			txtTotal_quantidade.setText(String.valueOf(c.getCount()));
			QuantidadeTotal = Double.valueOf(c.getCount());
		}


		// Remarcados: clients due exactly on DiaAtual and flagged remarcado SIM.
		String opencaixaSQL3 = "SELECT clientes.clienteid, clientes.receberdia, clientes.situacaocob, clientes.remarcado, titulos.mes , titulos.ano, titulos.situacao FROM clientes "
								+"LEFT JOIN titulos "
								+"ON clientes.clienteid = titulos.clienteid "
								+"WHERE clientes.receberdia='"+DiaAtual+"' AND clientes.situacaocob='"+sitCob+"' AND remarcado='SIM' AND  titulos.ano='"+yy+"' AND titulos.mes='"+mm+"' AND titulos.situacao='EM ABERTO' GROUP BY clientes.clienteid";
		Cursor c3 = conn.rawQuery(opencaixaSQL3, null);
		if (c3.getCount() > 0) {
			txtRemarcado_quantidade.setText(String.valueOf(c3.getCount()));
			QuantidadeRemarcado = Double.valueOf(c3.getCount());
		}

		// All clients due exactly on DiaAtual, remarcados included, so the remarcados are
		// subtracted next.
		String opencaixaSQL1 = "SELECT clientes.clienteid, clientes.receberdia, clientes.situacaocob, clientes.remarcado, titulos.mes , titulos.ano, titulos.situacao FROM clientes "
				+"LEFT JOIN titulos "
				+"ON clientes.clienteid = titulos.clienteid "
				+"WHERE clientes.receberdia='"+DiaAtual+"' AND clientes.situacaocob='"+sitCob+"' AND titulos.ano='"+yy+"' AND titulos.mes='"+mm+"' AND titulos.situacao='EM ABERTO' GROUP BY clientes.clienteid";
		Cursor c1 = conn.rawQuery(opencaixaSQL1, null);
		if (c1.getCount() > 0) {
			// For example 12 clients due today with 3 remarcados give 9 do dia; the round and
			// casts only turn the whole-number Double into an int.
			Double valor = Double.valueOf(c1.getCount()) - QuantidadeRemarcado;
			Long arredValor = Math.round(valor);
			int DoDia = (int) (long) arredValor;
			txtDoDia_quantidade.setText(String.valueOf(DoDia));
			QuantidadeDoDia = Double.valueOf(DoDia);
		}

		// Remanescentes: clients due before DiaAtual, the strict part of the total's range.
		String opencaixaSQL2 = "SELECT clientes.clienteid, clientes.receberdia, clientes.situacaocob, clientes.remarcado, titulos.mes , titulos.ano, titulos.situacao FROM clientes "
								+"LEFT JOIN titulos "
								+"ON clientes.clienteid = titulos.clienteid "
								+"WHERE clientes.receberdia<'"+DiaAtual+"' AND clientes.situacaocob='"+sitCob+"' AND titulos.ano='"+yy+"' AND titulos.mes='"+mm+"' AND titulos.situacao='EM ABERTO' GROUP BY clientes.clienteid";
		Cursor c2 = conn.rawQuery(opencaixaSQL2, null);
		if (c2.getCount() > 0) {
			txtRemanescente_quantidade.setText(String.valueOf(c2.getCount()));
			QuantidadeRemanescente =  Double.valueOf(c2.getCount());
		}

		// Suspended clients in the same day range, with no title filter; its count is stored as
		// QuantidadeCarencia.
		String opencaixaSQL4 = "SELECT * FROM clientes WHERE "
								+"receberdia<='"+DiaAtual+"' AND "
								+"situacaocob='"+sitCob+"' AND "
								+"situacao='SUSPENSO'";
		Cursor c4 = conn.rawQuery(opencaixaSQL4, null);
		if (c4.getCount() > 0) {
			txtSuspensos_quantidade.setText(String.valueOf(c4.getCount()));
			QuantidadeCarencia = Double.valueOf(c4.getCount());
		}

		// New clients in the same day range, also counted without a title filter.
		String opencaixaSQL5 = "SELECT * FROM clientes WHERE "
				+"receberdia<='"+DiaAtual+"' AND "
				+"situacaocob='"+sitCob+"' AND novo='SIM'";
		Cursor c5 = conn.rawQuery(opencaixaSQL5, null);
		if (c5.getCount() > 0) {
			txtNovo_quantidade.setText(String.valueOf(c5.getCount()));
			QuantidadeNovos = Double.valueOf(c5.getCount());
		}

		// Every percentage is part divided by total times 100, rounded: with total 40 and 28
		// remanescentes, 28 / 40 * 100 = 70 and the bar shows 70. With total 0 and a part of 0 the
		// division is NaN and Math.round gives 0.
		Double pDoDia = QuantidadeDoDia / QuantidadeTotal * 100;
		Long pDoDiaLong = Math.round(pDoDia);
		pDoDiaI = (int) (long) pDoDiaLong;
		txtDoDia_percentagem.setText(pDoDiaI + "%");
		progressBarDoDia.setProgress(pDoDiaI);

		Double pRemanescente = QuantidadeRemanescente / QuantidadeTotal * 100;
		Long pRemanescenteLong = Math.round(pRemanescente);
		pRemanescenteI = (int) (long) pRemanescenteLong;
		txtRemanescente_percentagem.setText(pRemanescenteI + "%");
		progressBarRemanescentes.setProgress(pRemanescenteI);

		Double pSuspensos = QuantidadeCarencia / QuantidadeTotal * 100;
		Long pSuspensosLong = Math.round(pSuspensos);
		pSuspensosI = (int) (long) pSuspensosLong;
		txtSuspensos_Percentagem.setText(pSuspensosI + "%");
		progressBarSuspensos.setProgress(pSuspensosI);

		Double pRemarcados = QuantidadeRemarcado / QuantidadeTotal * 100;
		Long pRemarcadosLong = Math.round(pRemarcados);
		pRemarcadosI = (int) (long) pRemarcadosLong;
		txtRemarcado_percentagem.setText(pRemarcadosI + "%");
		progressBarRemarcados.setProgress(pRemarcadosI);

		Double pNovos = QuantidadeNovos / QuantidadeTotal * 100;
		Long pNovosLong = Math.round(pNovos);
		pNovosI = (int) (long) pNovosLong;
		txtNovo_percentagem.setText(pNovosI + "%");
		progressBarNovos.setProgress(pNovosI);

		// Blink the remaining percentage when it is above 20%
		if(pRemanescenteI > 20){
			// Fades the text from invisible to visible in 250 ms after a 50 ms offset, then
			// reverses, without end.
			Animation startAnimation = new AlphaAnimation(0.0f, 1.0f);
			startAnimation.setDuration(250);
			startAnimation.setStartOffset(50);
			startAnimation.setRepeatMode(Animation.REVERSE);
			startAnimation.setRepeatCount(Animation.INFINITE);
			txtRemanescente_percentagem.startAnimation(startAnimation);
		}

	}

	/**
	 * Button handler that records the opening; it depends on calculos and on CobradorId from
	 * onCreate, and it starts the server chain that ends by finishing the activity.
	 */
	public void BtoAbreCobranca(View view) {

		SharedPreferences SP2 = PreferenceManager.getDefaultSharedPreferences(AberturaCobranca.this);
		// The read value is discarded; the two keys are only reset so that the day-advance setting
		// does not carry into the next opening.
		int DadosAdiantarDia = SP2.getInt("AdiantarDataDia", 0);

		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = SP.edit();

		editor.putInt("AdiantarDataDia", 0);
		editor.putString("AdiantarData", "NAO");
		editor.apply();

		// Any earlier caixa row for this day of this month is removed first, so reopening the same
		// day leaves one row and other months' rows stay.
		conn.execSQL("DELETE FROM caixacobranca WHERE dia=? AND mes=? AND ano=?", new Object[]{dia, mm, yy});



		ContentValues dadosCaixa = new ContentValues();
		// The id concatenates CobradorId, yy, mm and dia as text with no separators, so collector
		// 7 in month 3 on day 5 gives 7, the four year digits, then 35.
		dadosCaixa.put("caixaid", CobradorId + yy + mm + dia);
		dadosCaixa.put("cobradorid", CobradorId);
		dadosCaixa.put("situacao", "ABERTO");
		// The row is keyed by dia, the device's day, as the delete above and the screens that
		// read it; the counts follow DiaAtual, which the date picker can change.
		dadosCaixa.put("dia", dia);
		dadosCaixa.put("mes", mm);
		dadosCaixa.put("ano", yy);
		// Built without zero padding, so day 5 of month 3 is stored as 5/3 followed by the year.
		dadosCaixa.put("datastring", dia+"/"+mm+"/"+yy);
		dadosCaixa.put("hora", HoraAtual);
		dadosCaixa.put("horastring", HoraAtual);
		// The counts and percentages are those left by the latest calculos run, so a picked day is
		// reflected here even though the row is keyed by the device's day.
		dadosCaixa.put("totalassociados",QuantidadeTotal);
		dadosCaixa.put("associadosdodia", QuantidadeDoDia);
		dadosCaixa.put("remarcados", QuantidadeRemarcado);
		dadosCaixa.put("remanescentes", QuantidadeRemanescente);
		dadosCaixa.put("emcarencia", QuantidadeCarencia);
		dadosCaixa.put("novos", QuantidadeNovos);
		dadosCaixa.put("percdodia", pDoDiaI);
		dadosCaixa.put("percremarcados", pRemarcadosI);
		dadosCaixa.put("percremanescentes", pRemanescenteI);
		dadosCaixa.put("percemcarencia", pSuspensosI);
		dadosCaixa.put("percnovos", pNovosI);
		dadosCaixa.put("situacaoenvio", "CADASTRADO");
		dadosCaixa.put("latitude", "0.0");
		dadosCaixa.put("longitude", "0.0");
		conn.insertOrThrow("caixacobranca", null, dadosCaixa);

		// Writes the day actually counted, which may be the picked day.
		conn.execSQL("UPDATE configuracoes SET diaabertura='"+DiaAtual+"'");

		// Keeps only the row with the highest ID for each client and, in the next statement, each
		// title, so rows loaded twice collapse into one before the server check.
		conn.execSQL("DELETE FROM Clientes WHERE ID NOT IN (SELECT MAX(ID) FROM Clientes GROUP BY [ClienteID])");
		conn.execSQL("DELETE FROM Titulos WHERE ID NOT IN (SELECT MAX(ID) FROM Titulos GROUP BY [TituloID])");
		// Expired clients are removed before the check, so the server task sees them as missing
		// locally and loads them again if the server still lists them.
		conn.execSQL("DELETE FROM Clientes WHERE Expira = 'SIM' ");

		// The activity now finishes only from the tasks' onPostExecute callbacks.
		Verifica_NovosAssociadosMySQL RecebimentoMySql = new Verifica_NovosAssociadosMySQL();
		RecebimentoMySql.execute("");

	}
	/**
	 * Offers to move the Saturday-period clients to the coming Saturday; weekday offsets are
	 * counted from the device's day of week.
	 */
	private void ProximoSabado() {
		Calendar calendar = Calendar.getInstance();
		int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
		int day_of_month = calendar.get(Calendar.DAY_OF_MONTH);

		// Days remaining until Saturday
		switch (day_of_week)
		{
			case (Calendar.MONDAY): DiaSabado = day_of_month + 5;
				break;
			case (Calendar.TUESDAY): DiaSabado = day_of_month + 4;
				break;
			case (Calendar.WEDNESDAY): DiaSabado = day_of_month + 3;
				break;
			case (Calendar.THURSDAY): DiaSabado = day_of_month + 2;
				break;
			case (Calendar.FRIDAY): DiaSabado = day_of_month + 1;
				break;
		}

		// Non-lenient parsing makes an impossible day throw: on Saturday and Sunday DiaSabado is
		// 0, and from a Thursday on day 30 of a 30-day month it becomes 32; both skip the dialog
		// through the empty catch.
		String dateToValidate = DiaSabado + "/" + mm + "/" + yy;
		String dateFromat = "dd/MM/yy";

		SimpleDateFormat sdf = new SimpleDateFormat(dateFromat);
		sdf.setLenient(false);

		try{
			Date date = sdf.parse(dateToValidate);
			System.out.println(date);

			// Counts against the device's day of month, not DiaAtual; the two are equal when
			// onCreate runs this.
			String opencaixaSQL = "SELECT * FROM clientes WHERE "
					+"receberdia<='"+day_of_month+"' AND "
					+"situacaocob='"+sitCob+"' AND "
					+"periodocobranca='SABADO'";
			Cursor c = conn.rawQuery(opencaixaSQL, null);
			if (c.getCount() > 0) {
				// Only shown when at least one client matches, which MudaParaSabado depends on.
				AlertDialog.Builder dialog = new AlertDialog.Builder(AberturaCobranca.this);
				dialog.setTitle("COBRANCAS DE SABADO");
				dialog.setMessage("Detectamos "+ c.getCount() +" associados que sao de recebimento aos sabados deseja remarca-los para dia: "+dateToValidate);
				dialog.setPositiveButton("SIM",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Moves the days and recounts so the dashboard reflects the new
								// receberdia values.
								MudaParaSabado();
								calculos();
							}
						});
				dialog.setNegativeButton("NAO",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						});
				dialog.show();
			}
		}
		catch(ParseException e){
		}

	}

	/**
	 * Sets receberdia of each Saturday-period client due by DiaAtual to DiaSabado.
	 */
	private void MudaParaSabado() {

		String SqlString = "SELECT * FROM clientes WHERE "
				+"receberdia<='"+DiaAtual+"' AND "
				+"situacaocob='"+sitCob+"' AND "
				+"periodocobranca='SABADO'";
		Cursor cursor = conn.rawQuery(SqlString, null);
		// The do-while reads the first row without checking, so it relies on the dialog having
		// found rows with the same filter.
		cursor.moveToFirst();

		do {

			// The second column of clientes is used as the client id, the value the UPDATE matches
			// on clienteid.
			String clienteid = cursor.getString(1);
			conn.execSQL("UPDATE clientes SET receberdia=? WHERE clienteid=?", new Object[]{String.valueOf(DiaSabado), clienteid});

		}while (cursor.moveToNext());



	}


	/**
	 * Button handler that reassigns collection days from a text file for the current month; it
	 * does not rerun calculos, so the dashboard keeps its old counts until another recount.
	 */
	public void ImportarRemarcacao(View view){
		File sdcard = Environment.getExternalStorageDirectory();
		String patch = sdcard + File.separator + "Cobranca/";
		// The name joins remarcacao, the unpadded month and the four-digit year, so month 3 reads
		// remarcacao3 followed by the year and .txt; a missing file is only printed, with no
		// toast.
		File file = new File(patch, "remarcacao"+mm+yy+".txt");
		FileReader fr= null;
		String ID;
		int dia;


		try {
			fr = new FileReader(file);
			BufferedReader br= new BufferedReader(fr);
			String linha;
			// Each line: clienteid;new collection day
			while ((linha = br.readLine()) != null){
				// A line without ';' (an empty one too) is skipped; a non-numeric day throws an
				// unchecked exception that is not caught here, and the lines before it stay updated.
				String valores[]=linha.split(";");
				if (valores.length < 2) continue;
				ID=valores[0].toString();
				dia = Integer.parseInt(valores[1].toString());

				// A client id not present locally updates no row and raises nothing.
				conn.execSQL("UPDATE clientes SET receberdia=? WHERE clienteid=?", new Object[]{String.valueOf(dia), ID});

			}
			Context context = getApplicationContext();
			CharSequence text = "Remarcações de Associados importados com sucesso!!!";
			int duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(context, text, duration);
			toast.show();

		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Builds the neighbourhood list for the device's day: one entry per bairro of collectible
	 * clients due by then, busiest first.
	 */
	public ArrayAdapter<PonteClientes> filtraCidadesPorCliente(Context context) {
		Calendar cal = Calendar.getInstance();
		int ds = cal.get(Calendar.DAY_OF_MONTH);

		String[] as = { "bairro" };
		ArrayAdapter<PonteClientes> adpBairros = new ArrayAdapter<PonteClientes>(context, android.R.layout.simple_spinner_item);
		adpBairros.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// cidade comes from whichever row SQLite picks inside each bairro group, and the count is
		// of client rows in it.
		stringSQL = "SELECT bairro, cidade, count(id) AS quant FROM clientes WHERE receberdia<='"+ds+"'AND situacaocob='"+sitCob+"'GROUP BY bairro ORDER BY quant DESC";
		Cursor cursor = conn.rawQuery(stringSQL, null);

		// An empty result leaves the adapter empty rather than throwing.
		if (cursor.getCount()>0) {
			cursor.moveToFirst();
			do {
				final PonteClientes ponte = new PonteClientes();
				ponte.setBairro(cursor.getString(0));
				ponte.setCidade(cursor.getString(1));
				ponte.setContador(cursor.getInt(2));
				adpBairros.add(ponte);

			} while (cursor.moveToNext());
		}

		return adpBairros;
	}


	public void MudarDiaCobranca(View view) {

		// Only the chosen day is taken: year and month are ignored, so counts stay in the current
		// mm and yy. The picker opens on the device's day, given mm-1 because the widget months
		// start at 0.
		DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
								  int dayOfMonth) {

				Context context5 = getApplicationContext();
				CharSequence text5 = "Novo dia de visitas selecionado dia: " + dayOfMonth;
				int duration5 = Toast.LENGTH_SHORT;

				Toast toast5 = Toast.makeText(context5, text5, duration5);
				toast5.show();

				txtDiaCobranca.setText(dayOfMonth + "");
				// Changing DiaAtual here is what moves every calculos query and the caixa counts
				// to the picked day.
				DiaAtual = dayOfMonth;

				conn.execSQL("UPDATE configuracoes SET diaabertura='"+dayOfMonth+"'");
				calculos();

			}
		}, yy, (mm-1), dia);

		dpd.show();
	}

	/**
	 * Walks the collectible clients, reading each client id from the second selected column; no
	 * row is changed.
	 */
	public void verificaSemDivida() {
		String SqlString = "SELECT id, clienteid, situacaocob FROM clientes WHERE situacaocob='"+sitCob+"'" ;

		Cursor cursor = conn.rawQuery(SqlString, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {

				String ID = cursor.getString(1);



			} while (cursor.moveToNext());
		}

	}


	private void showProgress(String msg) {

		// Posted to the main-thread Handler, so calls from any thread create the dialog on the UI
		// thread in the order they were posted.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mProgressDialog = ProgressDialog.show(AberturaCobranca.this, getString(R.string.title_please_wait), msg, true);
			}
		});
	}

	private void showProgress(int stringId) {
		showProgress(getString(stringId));
	}

	/**
	 * Goes through the same queue as showProgress, so a dismiss posted after a show runs after it
	 * and closes that dialog.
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
	 * First task of the chain: lists this collector's active, grace-period and suspended clients
	 * on the server and keeps the ids absent from the local clientes table, then flags the
	 * collector as blocked when the server marks it INATIVO.
	 */
	public class Verifica_NovosAssociadosMySQL extends AsyncTask<String, String, String> {

		String mensagem = "";
		/**
		 * Read in onPostExecute; it stays false if any step in doInBackground throws.
		 */
		Boolean isSuccess = false;
		/**
		 * Number of new ids written, which also gives the next free array slot.
		 */
		int Quantidade = 0;

		/**
		 * Taken from the activity when the task is constructed on the main thread; the background
		 * thread only writes through the editor.
		 */
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AberturaCobranca.this);
		SharedPreferences.Editor editor = sharedPreferences.edit();


		@Override
		protected void onPreExecute(){
			showProgress("Verificando Novos Associados... Aguarde...");
		}

		@Override
		protected void onPostExecute(String r){
			// Every path after the toast either starts the loading chain or finishes the activity.
			dismissProgress();
			Toast.makeText(AberturaCobranca.this, r, Toast.LENGTH_LONG).show();
			if(isSuccess){
				System.out.println("ARRAY novos associados  "+ ArrayNovosAssociados);
				if(Quantidade > 0){
					// Slot 0 is loaded now and the counter moves to 1, the slot
					// CarregarTitulosMySql reads after this client's titles.
					ClienteId = ArrayNovosAssociados[0];
					ContadorArrayNovosClientes++;

					CarregarAssociadosMySql CarregarDados = new CarregarAssociadosMySql();
					CarregarDados.execute("");


				}else{
					// No new clients leaves nothing to load, so the screen closes at once.
					finish();
				}
			}else{
				finish();
			}
		}

		/**
		 * Runs off the UI thread; it queries the server with JDBC and checks each id against conn.
		 */
		protected  String doInBackground(String... params){

			try{ Class.forName( "com.mysql.jdbc.Driver" );
				Connection con = DriverManager.getConnection(url, user, pass);
				if(con == null){
					mensagem = "Erro de conexao com o servidor";
				}
				else {

					String selectSQL6 = ("SELECT ClienteId, MatriculaId FROM tblcliente WHERE CobradorId=? AND Situacao in('ATIVO', 'EM CARENCIA', 'SUSPENSO') ");

					PreparedStatement pstmtM = con.prepareStatement(selectSQL6);
					pstmtM.setString(1, CobradorId);
					ResultSet rs = pstmtM.executeQuery();

					// One slot per server client and one more, so the list always ends in a null.
					ArrayNovosAssociados = new String[rs.last() ? rs.getRow() + 1 : 1];

					// With no server rows rs.first() finds nothing and getString throws, so the
					// catch clears isSuccess and onPostExecute finishes the activity.
					rs.first();
					do {

						String ID = rs.getString("ClienteId");
						String opencaixaSQL = "SELECT clientes.clienteid FROM clientes WHERE clienteid=?";
						// One local lookup per server client; only ids not found locally go into
						// the array, in server order.
						Cursor c = conn.rawQuery(opencaixaSQL, new String[]{String.valueOf(ID)});
						if (c.getCount() <= 0) {
							ArrayNovosAssociados[Quantidade] = rs.getString("ClienteId");
							Quantidade++;
						}
						c.close();

					} while ( rs.next());

					mensagem = "Voce tem ** "+Quantidade+" ** Novos Associados !!!" ;
					isSuccess = true;
				}

				// Runs after the new-client scan, so a blocked collector still gets the new-client
				// count.
				String selectSQL7 = ("SELECT Situacao FROM tblcobrador WHERE CobradorId=? ");

				PreparedStatement pstmtM2 = con.prepareStatement(selectSQL7);
				pstmtM2.setString(1, CobradorId);
				ResultSet rs2 = pstmtM2.executeQuery();

				rs2.first();
				do {
					// Marks the preference SIM for INATIVO only; any other status leaves the
					// stored value as it was.
					if (rs2.getString("Situacao").equals("INATIVO")){

						editor.putString("CobradorBloqueado", "SIM");
						editor.commit();



					}


				} while ( rs2.next());
				con.close();

			}catch (Exception e){
				isSuccess = false;
				mensagem = "Exceptions"+ e.getMessage();
				System.out.println("Erro  "+ e.getMessage());

			}
			return mensagem;
		}

	}
	/**
	 * Second link, run once per new client: copies that client's server row, plan value included,
	 * into clientes, then starts the dependents load.
	 */
	public class CarregarAssociadosMySql extends AsyncTask<String, String, String> {
		String mensagem = "";

		@Override
		protected void onPreExecute() {

			showProgress("Carregando Associados... Aguarde...");

		}

		@Override
		protected void onPostExecute(String r) {

			dismissProgress();

			Toast.makeText(AberturaCobranca.this, r, Toast.LENGTH_SHORT).show();

			// These updates touch every local row with NULL values, not only the client just
			// loaded, so the later queries find no NULL location or period.
			conn.execSQL("UPDATE clientes SET Latitude='"+"0.0"+"',Longitude='"+"0.0"+"' WHERE latitude IS NULL");
			conn.execSQL("UPDATE clientes SET periodocobranca='"+"LIVRE"+"' WHERE periodocobranca IS NULL");

			// Started whether or not the insert failed; an error only changes the toast text.
			CarregarDependentesMySql CarregarDados = new CarregarDependentesMySql();
			CarregarDados.execute("");


		}

		@Override
		protected String doInBackground(String... params) {
			try {

				Class.forName("com.mysql.jdbc.Driver");
				Connection con = DriverManager.getConnection(url, user, pass);
				if (con == null) {
					mensagem = "Erro de conexao com o servidor";
				} else {

					// Joins the plan for its base value and the add-on view for extras, so
					// ValorTotalFinal is the plan value plus the add-ons or plus 0 when there are
					// none; DiasCadastro is the day count since the contract.
					String query = "SELECT *, DATE_FORMAT(DataUltimoRecebimento, '%d / %m / %Y') As Ultimo_pgto, tblplano.ValorPlano, Month(TitulosGeradosAte) MesGerado,  Year(TitulosGeradosAte) AnoGerado, DATEDIFF(CURDATE(), tblcliente.DataContrato) AS DiasCadastro,"+
							" (tblplano.ValorPlano + IFNULL(vw_soma_adicionaisporassociado.SomaDeValorAdicional, 0) ) AS ValorTotalFinal, "+
							" tblplano.Plano NomePlano"+
							" FROM tblcliente INNER JOIN tblplano ON tblplano.PlanoId = tblcliente.planoId"+
							" LEFT JOIN vw_soma_adicionaisporassociado ON tblcliente.ClienteId = vw_soma_adicionaisporassociado.ClienteId"+
							" WHERE tblcliente.Clienteid=?"+
							" AND tblcliente.situacao<>'CANCELADO' ORDER BY tblcliente.Clienteid";


					PreparedStatement stmt2 = con.prepareStatement(query);
					stmt2.setString(1, ClienteId);
					ResultSet rs = stmt2.executeQuery();

					while (rs.next()) {


						// calculaidade turns the server's day count into the membership age string
						// stored in idade.
						int diasCadastro = rs.getInt("DiasCadastro");
						String idade = calculaidade(diasCadastro);


						ContentValues dadosAss = new ContentValues();
						dadosAss.put("clienteid", rs.getString("Clienteid"));
						dadosAss.put("inscricao", rs.getString("Clienteid"));
						dadosAss.put("cliente", rs.getString("Cliente").trim());
						dadosAss.put("grupo", rs.getString("GrupoId"));
						dadosAss.put("matricula", rs.getString("MatriculaId"));
						dadosAss.put("endereco", rs.getString("EnderecoCompleto"));
						dadosAss.put("endcob", rs.getString("EnderecoCobranca"));
						dadosAss.put("bairro", rs.getString("Bairro"));
						dadosAss.put("cidade", rs.getString("Cidade"));
						dadosAss.put("nomeplano", rs.getString("NomePlano"));
						dadosAss.put("cobradorid", rs.getString("CobradorId"));
						dadosAss.put("datacad", rs.getString("DataContrato"));
						dadosAss.put("situacao", rs.getString("Situacao"));
						// The server's payment day becomes both the local collection day and the
						// due day.
						dadosAss.put("receberdia", rs.getString("DiaPagamento"));
						dadosAss.put("DiaVencimento", rs.getString("DiaPagamento"));
						dadosAss.put("telefone", rs.getString("Telefone"));
						dadosAss.put("vendedor", rs.getString("Vendedor"));
						dadosAss.put("latitude", rs.getString("Latitude"));
						dadosAss.put("longitude", rs.getString("Longitude"));
						// New rows start collectible, not rescheduled and with novo NAO, so
						// calculos counts them as ordinary clients.
						dadosAss.put("situacaocob", "COBRANCA");
						dadosAss.put("confirmarfone", "NAO");
						dadosAss.put("remarcado", "NAO");
						dadosAss.put("novo", "NAO");
						dadosAss.put("periodocobranca", rs.getString("PeriodoRecebimento"));
						dadosAss.put("ultimopgto", rs.getString("Ultimo_pgto"));
						dadosAss.put("idade", idade);
						dadosAss.put("ValorPlano", rs.getDouble("ValorTotalFinal"));
						dadosAss.put("MesGerado", rs.getInt("MesGerado"));
						dadosAss.put("AnoGerado", rs.getInt("AnoGerado"));
						dadosAss.put("Alertas", rs.getString("Alertas"));
						// insertOrThrow raises on a failed insert, ending the loop through the
						// catch with the error text as the message.
						conn.insertOrThrow("clientes", null, dadosAss);

					}
					con.close();
				}

			} catch (Exception e) {
				mensagem = e.getMessage();

			}
			return mensagem;
		}
	}
	/**
	 * Third link: copies the current client's dependents into the local table, then starts the
	 * titles load.
	 */
	public class CarregarDependentesMySql extends AsyncTask<String, String, String> {
		String mensagem = "";

		@Override
		protected void onPreExecute() {

			showProgress("Carregando Dependentes... Aguarde...");

		}

		@Override
		protected void onPostExecute(String r) {

			dismissProgress();

			Toast.makeText(AberturaCobranca.this, r, Toast.LENGTH_SHORT).show();

			// Started after any outcome, so one client's failed dependents never stop the rest of
			// the chain.
			CarregarTitulosMySql CarregarDados = new CarregarTitulosMySql();
			CarregarDados.execute("");

		}

		@Override
		protected String doInBackground(String... params) {
			try {


				Class.forName("com.mysql.jdbc.Driver");
				Connection con = DriverManager.getConnection(url, user, pass);
				if (con == null) {
					mensagem =  "Erro de conexao com o servidor";
				}
				else {

					// Filters by the client id only; the collector and status columns are selected
					// but not used in the insert.
					String query = "SELECT tb_DEP.ClienteId IdAss, tb_DEP.Dependente NomeDependente, tb_DEP.GrauParentesco, tb_DEP.Classificacao, tb_DEP.DataNascimento, tb_DEP.DataObito, tb_DEP.Situacao SitDep,  tb_ASS.CobradorId IdCobrador, tb_ASS.Situacao SitCliente "+
							" FROM tbldependente tb_DEP INNER JOIN tblcliente tb_ASS ON tb_DEP.ClienteId = tb_ASS.ClienteId WHERE tb_ASS.Clienteid=?";

					PreparedStatement stmt2 = con.prepareStatement(query);
					stmt2.setString(1, ClienteId);

					ResultSet rs = stmt2.executeQuery();

					while (rs.next()) {

						String SitDep = "";
						// Status F becomes OBITO and any other value NORMAL; a NULL status throws
						// into the catch, keeping the rows already inserted.
						if (rs.getString("SitDep").equals("F")){

							SitDep = "OBITO";
						}
						else {

							SitDep = "NORMAL";

						}

						ContentValues dadosDep = new ContentValues();
						dadosDep.put("clienteid", rs.getString("IdAss"));
						dadosDep.put("dependenteid", rs.getString("Classificacao"));
						dadosDep.put("dependente", rs.getString("NomeDependente"));
						dadosDep.put("grau", rs.getString("GrauParentesco"));
						dadosDep.put("Situacao", SitDep);
						dadosDep.put("nascimento", rs.getString("DataNascimento"));
						conn.insertOrThrow("dependentes", null, dadosDep);


					}
					con.close();

					mensagem = "Dados carregados com Successo!!!" ;
				}
			} catch (Exception e) {

				mensagem = e.getMessage();
			}
			return mensagem;
		}

	}

	/**
	 * Last link per client: copies the client's open server titles into titulos, then loads the
	 * next array id or finishes the activity.
	 */
	public class CarregarTitulosMySql extends AsyncTask<String, String, String> {
		String mensagem = "";

		@Override
		protected void onPreExecute() {

			showProgress("Carregando Titulos... Aguarde...");

		}

		@Override
		protected void onPostExecute(String r) {

			dismissProgress();

			Toast.makeText(AberturaCobranca.this, r, Toast.LENGTH_SHORT).show();

			// Next new client to load; a null entry ends the chain
			ClienteId = ArrayNovosAssociados[ContadorArrayNovosClientes];
			// Slots past the last new id are null, so the first null ends the chain; the counter
			// is advanced only after the next load is started.
			if(ClienteId != null){


				CarregarAssociadosMySql CarregarDados = new CarregarAssociadosMySql();
				CarregarDados.execute("");

				// After loading slot i the counter points to i+1; with ids A and B, A's titles
				// lead to B, and B's titles read slot 2, which is null and finishes.
				ContadorArrayNovosClientes++;
				System.out.println("ARRAY item - "+ ContadorArrayNovosClientes + "-" + ArrayNovosAssociados[ContadorArrayNovosClientes]);
			}else{
				Context context5 = getApplicationContext();
				CharSequence text5 = "Todos Clientes Carregados";
				int duration5 = Toast.LENGTH_SHORT;
				Toast toast5 = Toast.makeText(context5, text5, duration5);
				toast5.show();
				System.out.println("ARRAY Acabou - "+ ContadorArrayNovosClientes + "-" + ArrayNovosAssociados[ContadorArrayNovosClientes]);

				// Ends the activity once the last client's titles are stored, the only successful
				// way out of the chain.
				finish();
			}


		}

		@Override
		protected String doInBackground(String... params) {
			try {


				Class.forName("com.mysql.jdbc.Driver");
				Connection con = DriverManager.getConnection(url, user, pass);
				if (con == null) {
					mensagem =  "Erro de conexao com o servidor";
				}
				else {

					// Only titles open on the server are read, oldest due date first; the month
					// and year are split out in the query for the local columns.
					String selectSQL4 = ("SELECT tb_MENINS.ClienteId IdAss, tb_MENINS.TituloId idMensalidade, tb_MENINS.NrParcela, tb_MENINS.ValorTotalTitulo, tb_MENINS.DataVencimento, Month(DataVencimento) Mes,  Year(DataVencimento) Ano, "+
							"tb_MENINS.Tipo,  tb_ASS.CobradorId IdCobrador, tb_ASS.Situacao AssStatus, tb_ASS.MatriculaId Matricula, tb_ASS.GrupoId "+
							" FROM tbltitulo tb_MENINS INNER JOIN tblcliente tb_ASS ON tb_MENINS.ClienteId = tb_ASS.ClienteId WHERE tb_ASS.ClienteId=? AND tb_MENINS.Situacao='Em Aberto' "+
							"ORDER BY tb_MENINS.DataVencimento");


					PreparedStatement pstmtM = con.prepareStatement(selectSQL4);
					pstmtM.setString(1, ClienteId);
					ResultSet rsT = pstmtM.executeQuery();

					while (rsT.next()){

						int Mes = rsT.getInt("Mes");

						String MesaPagarString = "";

						// Month numbers 1 to 12 pick a Portuguese month name ending in a slash;
						// any other value leaves the prefix empty.
						if(Mes == 1){
							MesaPagarString = "Janeiro/";
						}
						if(Mes == 2){
							MesaPagarString ="Fevereiro/";
						}
						if(Mes == 3){
							MesaPagarString ="Marco/";
						}
						if(Mes == 4){
							MesaPagarString ="Abril/";
						}
						if(Mes == 5){
							MesaPagarString ="Maio/";
						}
						if(Mes == 6){
							MesaPagarString ="Junho/";
						}
						if(Mes == 7){
							MesaPagarString ="Julho/";
						}
						if(Mes == 8){
							MesaPagarString ="Agosto/";
						}
						if(Mes == 9){
							MesaPagarString ="Setembro/";
						}
						if(Mes == 10){
							MesaPagarString ="Outubro/";
						}
						if(Mes == 11){
							MesaPagarString ="Novembro/";
						}
						if(Mes == 12){
							MesaPagarString ="Dezembro/";
						}


						ContentValues dados = new ContentValues();
						dados.put("tituloid", rsT.getString("idMensalidade"));
						dados.put("clienteid", rsT.getString("IdAss"));
						dados.put("cobradorid", rsT.getString("IdCobrador"));
						// Month 3 gives Marco/ followed by the year, the label stored with the
						// title.
						dados.put("descricaomes", (MesaPagarString + rsT.getString("Ano")));
						dados.put("valor", rsT.getString("ValorTotalTitulo"));
						// Stored as EM ABERTO, the exact text the calculos queries filter on.
						dados.put("situacao", "EM ABERTO");
						dados.put("mes", rsT.getString("Mes"));
						dados.put("ano", rsT.getString("Ano"));
						dados.put("matriculaId", rsT.getString("Matricula"));
						dados.put("grupo", rsT.getString("GrupoId"));
						dados.put("tipo", "VENCIMENTO");
						dados.put("valorcomissao", 0);
						dados.put("tiporecebimento", rsT.getString("Tipo"));
						dados.put("NrParcela", rsT.getString("NrParcela"));
						dados.put("vencimento", rsT.getString("DataVencimento"));
						dados.put("valororiginal", rsT.getString("ValorTotalTitulo"));
						dados.put("referencia", rsT.getString("NrParcela"));
						conn.insertOrThrow("titulos", null, dados);


					}

					con.close();

					mensagem = "Dados carregados com Successo!!!" ;
				}
			} catch (Exception e) {

				mensagem = e.getMessage();


			}
			return mensagem;
		}
	}

	// Describes the membership age (years and months) from the number of days since the contract
	public static String calculaidade (int nroDias)
	{

		String idade = "";


		// A contract up to 31 days old is reported as new, with no number.
		if (nroDias <= 31)
		{
			idade = "NOVO";
		}
		else {

			// Average year length in days; years are the whole part of days / 365.25 and months
			// the whole part of the remaining fraction times 12.
			double base = 365.25;
			double meses, anos;

			double dias = nroDias ;
			anos = dias / base;

			int year = (int) anos;
			meses = (anos - year) * 12;
			int month = (int) meses;

			String strAnos;
			String strMes;

			if (year>1) {
				strAnos = year+" Anos";
			}
			else {strAnos = year+" Ano";}

			if (month>1){
				strMes = month+" Meses";
			}
			else{strMes = month+" Mes";}

			// Under 395 days only months are shown: 100 days give 0.27 years and 3 months, so 3
			// Meses, while 800 days give 2.19 years, so 2 Anos e 2 Meses.
			if(nroDias < 395)
			{
				idade = "" + strMes;
			}else {
				idade = strAnos + " e " + strMes;
			}

		}
		return idade;

	}

}
