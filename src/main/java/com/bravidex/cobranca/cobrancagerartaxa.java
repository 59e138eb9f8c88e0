/*
 * Creates the next monthly charge for one client and shows which month it will be. onCreate reads
 * the client id and the charge counter from the first configuracoes row, then CalcularProximaTaxa
 * reads the client's last generated month, year and value and works out the next month, its label
 * and due day. GeraTaxa inserts that charge into titulos with a new counter number and a
 * commission set by the collector's settlement type. It then saves the counter and the client's
 * new month and year, and recalculates, so each press moves forward one month. GeraTaxa depends on
 * the fields that CalcularProximaTaxa fills.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.bravidex.cobranca.DataBase.BancodeDados;

public class cobrancagerartaxa extends Activity {

	/**
	 * Fields carry state between onCreate, CalcularProximaTaxa and GeraTaxa.
	 */
	String Clienteid, CobradorId, MatriculaId, DataVencimento, TipodeConexao, Grupo, MesGeracaodescricao, DiaGeracao,  
	TipoAcerto, ValorComissao;
	/**
	 * MesGeracao and AnoGeracao hold the month to generate next; AnoGeracao stays 0 when no client
	 * row was read, since UltimoAno keeps its default.
	 */
	int MesGeracao, AnoGeracao, NumeradorTaxa, UltimoMes, UltimoAno;
	Double ValorUltimaTx;
	TextView txtUltimoMes, txtMesGeracao;
	
	private BancodeDados database;
	private SQLiteDatabase conn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//ResizeMethod
	    DisplayMetrics dm = getResources().getDisplayMetrics();
	    int width = dm.widthPixels;
	    //ResizeMethod
	    
		setContentView(R.layout.activity_cobrancagerartaxa);
		
		//Resize
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
				
		this.txtUltimoMes  = (TextView) findViewById(R.id.txtUltimoMes);
		this.txtMesGeracao  = (TextView) findViewById(R.id.txtMesGeracao);
		
		
		//*****CONECXÂO COM BANCO *********/////
		try {
			database = new BancodeDados(this);
			conn = database.getWritableDatabase();
			
			//**CARREGA VARIAVEIS****////
			Cursor c = conn.rawQuery("SELECT * FROM configuracoes", null);		
			// Only the first configuracoes row is read: position 4 gives the client id and 14 the
			// last charge number.
			if (c.moveToFirst()) {	
				
				
				Clienteid = c.getString(4);
				NumeradorTaxa = c.getInt(14);
				
			}
			
		} catch (SQLException exception) {
			AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
			dialogo.setMessage("Falha na Conexao erro: " + exception.getMessage());
			dialogo.setNeutralButton("OK", null);
			dialogo.show();
		}
		
		//Calculco e exibição da proximo taxa
		CalcularProximaTaxa ();
		
		
	}
	
	
	
	public void GeraTaxa (View v) {
		// A zero year means CalcularProximaTaxa found no previous charge, so nothing is inserted.
		if(AnoGeracao == 0) {
			Toast.makeText(this, "Gera\u00e7\u00e3o n\u00e3o pode ser realizada, nao foi encontrado ultima parcela", Toast.LENGTH_LONG).show();
		}else {
		
		Cursor c = conn.rawQuery("SELECT * FROM configuracoes", null);		
		if (c.moveToFirst()) {			
			// The new number is taken from the stored counter plus one, so a stored counter of 120
			// gives charge 121.
			NumeradorTaxa = c.getInt(14) + 1;
			TipodeConexao = c.getString(41);
		}
		
		Cursor y = conn.rawQuery("SELECT * FROM cobrador", null);
		
		// The collector's id, settlement type and commission value come from the first cobrador
		// row.
		if(y.moveToFirst() ) {
			CobradorId =  y.getString(1);
			TipoAcerto =  y.getString(4);
			ValorComissao =  y.getString(5);
			
		}
		
		
		// Positions 3 and 4 of the client row give its group and enrolment id.
		Cursor x = conn.rawQuery("SELECT * FROM clientes WHERE clienteid='" + Clienteid + "'", null);
		
		if(x.moveToFirst() ) {
			Grupo =  x.getString(3);
			MatriculaId =  x.getString(4);
									
			}
		
		
		
		if (TipodeConexao.equals("MYSQL")){
			
			// The due date is year, dash, two-digit month, dash and DiaGeracao, so month 3 is
			// written as 03 with day 31.
			DataVencimento = AnoGeracao+"-"+String.format("%02d", MesGeracao)+"-"+DiaGeracao;
		}
		else {
			
			DataVencimento = AnoGeracao+"-"+String.format("%02d", MesGeracao)+"-"+DiaGeracao;
			
		}
		
		
		//***********GERA TAXA 1 *******////
		
		ContentValues values = new ContentValues();
		values.put("tituloid", String.valueOf(NumeradorTaxa)); 
		values.put("clienteid", Clienteid);
		values.put("cobradorid",  CobradorId);
		values.put("grupo",  Grupo);
		values.put("matriculaId", MatriculaId);
		values.put("vencimento", DataVencimento);	
		values.put("descricaomes", MesGeracaodescricao);
		values.put("valor", ValorUltimaTx);
		values.put("valororiginal", ValorUltimaTx);
		values.put("situacao", "EM ABERTO");
		values.put("mes", MesGeracao);	
		values.put("ano",  AnoGeracao);
		values.put("tipo", "ADIANTADO");
		
		//*******CALCULO DAS COMISSOES********************//////
		
		Double taxavalor = Double.parseDouble(ValorUltimaTx.toString());
		Double valorcomissao = Double.parseDouble(ValorComissao.toString());
		
		// COMISSAO multiplies the charge value by the collector's value, so 50.0 times 0.1 gives
		// 5.0; TAXA RECEBIDA stores the collector's value as is; SALARIO stores 0; any other type
		// leaves valorcomissao unset.
		if(TipoAcerto.equals("COMISSAO") ){
			Double calculoComissao = (taxavalor*valorcomissao);
			values.put("valorcomissao", calculoComissao);
			
		}
		
		if(TipoAcerto.equals("TAXA RECEBIDA") ){
			values.put("valorcomissao", valorcomissao);
				
					}
		
		if(TipoAcerto.equals("SALARIO") ){
			values.put("valorcomissao", 0);
			
		}
		
		// If the insert throws, the counter and the client's month are not updated.
		conn.insertOrThrow("titulos", null, values);	
		
		//SET MESTRE DAS TAXAS********///
		conn.execSQL("UPDATE configuracoes SET numeradortx='" + NumeradorTaxa + "'");
				
		// Saves the month and year just generated on the client, then the recalculation below
		// moves the screen to the following month.
		conn.execSQL("UPDATE Clientes SET MesGerado='" + MesGeracao + "', AnoGerado='" + AnoGeracao + "' WHERE ClienteId='" + Clienteid + "'");
		
		CalcularProximaTaxa ();
	}
	}
	
	
	
	/**
	 * Reads positions 40 to 42 of the client row as last value, month and year. When no row is
	 * found, the previous field values are used again. The month after 12 wraps to 1 and the year
	 * goes up, so December of year Y gives "JANEIRO/(Y+1)" with day 31.
	 */
	public void CalcularProximaTaxa (){
		Cursor d;
		
		String query1 = "SELECT * FROM clientes WHERE clienteid='" + Clienteid + "'";

		d = conn.rawQuery(query1, null);
		if (d.getCount() > 0) {
			d.moveToFirst();

			UltimoMes = d.getInt(41);
			UltimoAno = d.getInt(42);
			ValorUltimaTx = d.getDouble(40);
			txtUltimoMes.setText(UltimoMes  +" / "+UltimoAno);
		}
		
		MesGeracao = UltimoMes + 1;
		AnoGeracao = UltimoAno; 
		
		
		if(MesGeracao == 13) {
			MesGeracao = 1;
			AnoGeracao = AnoGeracao+1;			
		}	

		
		// The due day is the month's last day as a fixed string, 28 for February. A month outside
		// 1 to 12 matches no branch and keeps the label and day from before.
		if(MesGeracao == 1) {
			MesGeracaodescricao = "JANEIRO/"+AnoGeracao;
			DiaGeracao = "31";
		
		}
		
		if(MesGeracao == 2) {
			MesGeracaodescricao = "FEVEREIRO/"+AnoGeracao;
			DiaGeracao = "28";			
		}
		if(MesGeracao == 3) {
			MesGeracaodescricao = "MARCO/"+AnoGeracao;
			DiaGeracao = "31";			
		}
		
		if(MesGeracao == 4) {
			MesGeracaodescricao = "ABRIL/"+AnoGeracao;
			DiaGeracao = "30";		
		}
		
		if(MesGeracao == 5) {
			MesGeracaodescricao = "MAIO/"+AnoGeracao;
			DiaGeracao = "31";		
		}
		
		if(MesGeracao == 6) {
			MesGeracaodescricao = "JUNHO/"+AnoGeracao;
			DiaGeracao = "30";			
		}
		
		if(MesGeracao == 7) {
			MesGeracaodescricao = "JULHO/"+AnoGeracao;
			DiaGeracao = "31";			
		}
		
		if(MesGeracao == 8) {
			MesGeracaodescricao = "AGOSTO/"+AnoGeracao;
			DiaGeracao = "31";			
		}
		
		if(MesGeracao == 9) {
			MesGeracaodescricao = "SETEMBRO/"+AnoGeracao;
			DiaGeracao = "30";		
		}
		
		if(MesGeracao == 10) {
			MesGeracaodescricao = "OUTUBRO/"+AnoGeracao;
			DiaGeracao = "31";	
		}
		
		if(MesGeracao == 11) {
			MesGeracaodescricao = "NOVEMBRO/"+AnoGeracao;
			DiaGeracao = "30";		
		}
		
		if(MesGeracao == 12) {
			MesGeracaodescricao = "DEZEMBRO/"+AnoGeracao;
			DiaGeracao = "31";			
		}
		
		
		
		// Shows the label of the month that the next GeraTaxa call will create.
		txtMesGeracao.setText(MesGeracaodescricao);
		
		
		
		
	}
	
	
	
	
	
}
