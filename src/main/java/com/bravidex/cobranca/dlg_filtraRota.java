/*
 * Lets the user pick a collection route and see how many of its clients are in COBRANCA status. On
 * confirmation it stores that route as the current one in configuracoes, then returns to
 * cobrancapesquisa. onCreate opens the shared connection, seeds RotaId and NomedaRota from the
 * first configuracoes row, and fills the spinner through mostraTodasRotas. The spinner listener
 * replaces both values from the rotas table and refreshes the client count. cmdAbreRota later
 * writes those values, so they must be set before it runs.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.dominio.PonteRotas;

public class dlg_filtraRota extends Activity {


	private TextView txtRotaAtual      ;
	private TextView txtClientenaRota  ;

	private Spinner       spnRota;
	/**
	 * Route name and id that cmdAbreRota saves. They start from configuracoes and are replaced
	 * whenever a spinner selection matches a rotas row.
	 */
	private String        NomedaRota     ;
	private String        RotaId         ;

	private BancodeDados database;
	/**
	 * Opened once in onCreate and used by every query here, so mostraTodasRotas and both listeners
	 * depend on onCreate having opened it.
	 */
	private SQLiteDatabase conn;

	private TextView txtAVisitar;
	private TextView txtSituacao;
	
	String sitCob 	            = "COBRANCA";

	private ArrayAdapter<PonteRotas> adpRotas;
	
	private String stringSQL;

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, cobrancapesquisa.class);
		startActivity(intent);
		finish();
	}

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int Largura             = dm.widthPixels;
		setContentView(R.layout.activity_dlg_filtrarota);
		// Sizing the window to its content makes the activity appear as a small dialog.
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		spnRota = (Spinner)findViewById(R.id.spnrota);
		txtRotaAtual		    = (TextView)findViewById(R.id.txtRotaAtual);
		txtClientenaRota        = (TextView)findViewById(R.id.txtClientesnaRota);
		

		try{
			database   = new BancodeDados(this);
			conn       = database.getWritableDatabase();
			String stringSQL  	= "SELECT * FROM configuracoes";
			Cursor cursor       = conn.rawQuery(stringSQL, null);
			// Only the first configuracoes row is read; with no rows, both fields stay null until
			// a route is selected.
			if (cursor.moveToFirst()) {
				NomedaRota             = cursor.getString(6);    
				RotaId                 = cursor.getString(3);  
			}
			// This must follow the open above, because mostraTodasRotas queries through conn.
			adpRotas = mostraTodasRotas(this);
			spnRota.setAdapter(adpRotas);

		}catch (SQLException ex) {     
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setMessage("Falha na Conexao erro: " + ex.getMessage());
			dlg.setNeutralButton("OK", null);
			dlg.show();
		}

		spnRota.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {	                 		
			public void onItemSelected(AdapterView<?> adaptador, View v, int position, long id) 
			{    	 
				// The selected item's text is looked up in rotas.rota. When no row matches, RotaId
				// and NomedaRota keep their earlier values.
				String rota   = spnRota.getSelectedItem() + "";

				String sqlRota = "SELECT * FROM rotas WHERE rota=?"; 
				Cursor cursor    = conn.rawQuery(sqlRota, new String[]{rota});
				if(cursor.getCount()>0){ 
					cursor.moveToFirst();
					RotaId         = cursor.getString(1); 
					NomedaRota     = cursor.getString(2);
				}
				
				// The count is reset first, so a route with no matching clients shows 0 instead of
				// the previous route's count.
				txtClientenaRota.setText("0");
					
					// Counts clients whose rotaid equals the selected route and whose situacaocob
					// is COBRANCA; the label changes only when that count is above zero.
					stringSQL = "SELECT * FROM clientes WHERE" +
				        		"  rotaid=?"+
				        		" AND situacaocob='"+ sitCob +"' "+
				        		"ORDER BY endereco";  
					

				cursor    = conn.rawQuery(stringSQL, new String[]{String.valueOf(RotaId)});
				if(cursor.getCount()>0){
					txtClientenaRota.setText(String.valueOf(cursor.getCount()));
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {

			}                      
		});

	}

	/**
	 * After a Sim answer, writes RotaId and NomedaRota into every configuracoes row, sets
	 * situacaobairro to ABERTO and bairropadrao to empty, then leaves for cobrancapesquisa.
	 * Cancelar only closes the dialog.
	 */
	public void cmdAbreRota(View v){    

		AlertDialog.Builder dlg  = new AlertDialog.Builder(this);      
		dlg.setIcon(R.drawable.rota);
		dlg.setTitle("Abertura de Rota");
		dlg.setMessage("Deseja realmente iniciar neste ROTA");        

		dlg.setPositiveButton("Sim",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {


				conn.execSQL("UPDATE configuracoes SET" +
						" rotaid=?"+
						",nomerota=?"+
						",situacaobairro='ABERTO'"+
						",bairropadrao=''",
						new Object[]{String.valueOf(RotaId), String.valueOf(NomedaRota)});


				txtRotaAtual.setText(NomedaRota);

				Intent intent = new Intent(dlg_filtraRota.this, cobrancapesquisa.class);
				startActivity(intent);
				finish();
			}
		});


		dlg.setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		dlg.show();
	}

	/**
	 * Adds a "SELECIONE UMA ROTA" header entry, then one PonteRotas per rotas row, taking the id
	 * from the second column and the name from the third. With no routes the adapter is empty and
	 * has no header, so it holds row count plus one entries, or zero.
	 */
	public ArrayAdapter<PonteRotas> mostraTodasRotas(Context context){                
		ArrayAdapter<PonteRotas> adapter = new ArrayAdapter<PonteRotas>(context, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		PonteRotas Ponte = null;

		String stringSQL 	   = "SELECT * FROM rotas";

		Cursor cursor        = conn.rawQuery(stringSQL, null);

		if(cursor.getCount()>0){  
			String Texto = new String("SELECIONE UMA ROTA");  
			Ponte = new PonteRotas();                     
			Ponte.setRota(Texto);           
			adapter.add(Ponte);
			cursor.moveToFirst();

			do {
				Ponte = new PonteRotas();
				Ponte.setRotaid(cursor.getString(1));
				Ponte.setRota(cursor.getString(2));
				adapter.add(Ponte);
			}while (cursor.moveToNext());
		}

		return adapter;
	}
	
	/**
	 * Navigates the same way as the back button.
	 */
	public void fechatela(){
		Intent intent = new Intent(this, cobrancapesquisa.class);
		startActivity(intent);
		finish();
	}
}
