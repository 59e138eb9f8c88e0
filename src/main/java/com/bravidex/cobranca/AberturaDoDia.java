/*
 * Prepares a collector's start-of-day screen. On creation it opens the database and lists
 * neighbourhoods through the repository adapter. It then counts clients due by today's day of
 * month whose billing status is COBRANCA, counts those among them still in grace, and suggests the
 * neighbourhood with the most due clients as the starting point. Tapping a list row replaces that
 * suggestion. AbreCobranca relies on the fields onCreate filled: it logs an opening row, marks the
 * chosen neighbourhood as open in configuracoes, and then hands over to the map screen.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.dominio.PonteClientes;
import com.bravidex.cobranca.dominio.RepositorioClientes;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AberturaDoDia extends Activity {
	String sitCob = "COBRANCA";
	String sitCarencia = "EM CARENCIA";
	String HoraAtual;
	String formattedDate;
	String CobradorId;
	Date DataAtual;
	private TextView txtDataAtual, txtHoraAbertura, txtBairroInicial,
			txtAssociadoAtender, txtTotalCarencia;
	private ListView lstBairros;
	private ArrayAdapter<PonteClientes> adpBairros;
	private Integer DiaAtual;
	private SQLiteDatabase conn;
	private BancodeDados database;
	private RepositorioClientes repositorioClientes;
	private String stringSQL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abertura_do_dia);
		lstBairros = (ListView) findViewById(R.id.lstBairros);
		txtHoraAbertura = (TextView) findViewById(R.id.txtHoraAbertura);
		txtAssociadoAtender = (TextView) findViewById(R.id.txtAssociadoAtender);
		txtTotalCarencia = (TextView) findViewById(R.id.txtTotalCarencia);
		txtBairroInicial = (TextView) findViewById(R.id.txtBairroInicial);
		txtDataAtual = (TextView) findViewById(R.id.txtDataAtual);
		// Day of month, 1 to 31, which every query compares against receberdia; on the 15th,
		// clients with receberdia up to 15 are due.
		DiaAtual = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		try {
			database = new BancodeDados(this);
			conn = database.getWritableDatabase();
			repositorioClientes = new RepositorioClientes(conn);
			adpBairros = repositorioClientes.filtraBairrosPorCliente(this);
			lstBairros.setAdapter(adpBairros);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					"Nao ha associados para a abertura", Toast.LENGTH_LONG)
					.show();
			AlertDialog.Builder message = new AlertDialog.Builder(this);
			message.setMessage("Falha na Conexao erro: " + e.getMessage());
			message.setNeutralButton("OK", null);
			message.show();
			finish();
			return;
		}
		String selectQuery2 = "SELECT * FROM cobrador";
		Cursor cf = conn.rawQuery(selectQuery2, null);
		if (cf.moveToFirst()) {
			// Takes the second column of the first cobrador row; if the table is empty, CobradorId
			// stays null and the opening row is stored without a collector.
			CobradorId = cf.getString(1);
		}
		Time horarioAtual = new Time(Time.getCurrentTimezone());
		horarioAtual.setToNow();
		// %k pads the hour with a space instead of a zero, so 9:05:03 reads " 9:05:03".
		HoraAtual = horarioAtual.format("%k:%M:%S");
		Calendar cal = Calendar.getInstance();
		cal.get(Calendar.DATE);
		cal.get(Calendar.MONTH);
		cal.get(Calendar.YEAR);
		Calendar currentCal = Calendar.getInstance();
		System.out.println("Current time =&gt; " + currentCal.getTime());
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		formattedDate = df.format(currentCal.getTime());
		txtDataAtual.setText(formattedDate);
		String selectQuery = "SELECT * FROM clientes WHERE receberdia<='"
				+ DiaAtual + "' AND situacaocob='" + sitCob
				+ "' ORDER BY endereco";
		Cursor c1 = conn.rawQuery(selectQuery, null);
		// When nothing is due, the counter keeps its layout text, and AbreCobranca later saves
		// whatever text is shown.
		if (c1.getCount() > 0) {
			txtAssociadoAtender.setText(String.valueOf(c1.getCount()));
		}
		String selectQuery3 = "SELECT * FROM clientes WHERE receberdia<='"
				+ DiaAtual + "' AND situacaocob='" + sitCob
				+ "' AND situacao='"+ sitCarencia+"' ORDER BY endereco";
		Cursor c3 = conn.rawQuery(selectQuery3, null);
		if (c3.getCount() > 0) {
			txtTotalCarencia.setText(String.valueOf(c3.getCount()));
		}
		// The most populated neighbourhood comes first, so with Centro at 12 and Vila at 7, Centro
		// is suggested.
		String selectQuery5 = "SELECT bairro, count(Clienteid) AS quant FROM clientes WHERE receberdia<='"
				+ DiaAtual + "'AND situacaocob='" + sitCob +"'GROUP BY bairro ORDER BY quant DESC";
		Cursor c5 = conn.rawQuery(selectQuery5, null);
		if (c5.moveToFirst()) {
			String bairro = c5.getString(0);
			txtBairroInicial.setText(bairro);
		}
		txtHoraAbertura.setText(HoraAtual);
		lstBairros.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's text comes from the item's toString and overwrites the suggestion that
				// AbreCobranca saves as bairropadrao.
				String bairro = lstBairros.getItemAtPosition(position)
						.toString();

				txtBairroInicial.setText("" + bairro);

			}
		});
	}

	public void AbreCobranca(View view) {
		ContentValues ins = new ContentValues();
		ins.put("cobradorid", CobradorId);
		ins.put("dia", DiaAtual);
		ins.put("data", formattedDate);
		ins.put("hora", HoraAtual);
		ins.put("tipo", "ABERTURA");
		// The counts are saved exactly as they appear on screen.
		ins.put("clientesabertura", (String) txtAssociadoAtender.getText());
		ins.put("carenciaabertura", (String) txtTotalCarencia.getText());
		// If this insert throws, the configuration update and the screen change below do not
		// happen.
		conn.insertOrThrow("aberturafechamento", null, ins);
		// rotaid is stored as the literal text 'null'
		// The list filters bairro and cidadepadrao, so the city follows the bairro chosen here.
		conn.execSQL("UPDATE configuracoes SET bairropadrao=?,situacaobairro='ABERTO',diaabertura=?,rotaid=?,cidadepadrao=(SELECT cidade FROM clientes WHERE bairro=? LIMIT 1)",
				new Object[] { String.valueOf(txtBairroInicial.getText()), String.valueOf(DiaAtual), "null", String.valueOf(txtBairroInicial.getText()) });

		Intent intent = new Intent(this, mapaaberturabairro.class);
		startActivity(intent);
		// Closing this screen means going back from the map does not return to it.
		finish();
	}
}
