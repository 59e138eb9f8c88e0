/*
 * Lets the user choose a city and a bairro to work, listing only places whose COBRANCA clients
 * fall due by DiaAtual. For bairros it also requires titles still open for the current month.
 * onCreate reads the first configuracoes row for the current bairro, the lock flag and the default
 * city, and fills both spinners. It also counts priority clients and clients left to visit in the
 * current bairro. PegaCidadePadrao is state shared between the city listener and
 * filtraBairrosPorCliente: the listener saves the new city, then calls mostrabairrosporcidade to
 * rebuild the bairro list. cmdAbreBairro saves the chosen pair and marks it ABERTO, while
 * cmdFechaBairro clears it unless the lock and pending priority clients prevent that. The
 * LocationListener callbacks do nothing.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.Utilitarios.GPSTracker;
import com.bravidex.cobranca.Utilitarios.MensagemToasts;
import com.bravidex.cobranca.dominio.PonteClientes;
import com.bravidex.cobranca.dominio.RepositorioClientes;

import java.util.Calendar;

public class dlg_filtrobairros  extends Activity implements LocationListener {


	private TextView txtBairroAtual ;

	private Spinner       spnBairro;
	private Spinner       spnCidade;
	private String        NomedoBairro     ;
	/**
	 * Compared to "SIM" in cmdFechaBairro; when it is SIM, the bairro cannot be closed while
	 * priority clients remain.
	 */
	private String        TravaBairro;
	/**
	 * City filter for the bairro list; it comes from configuracoes and is replaced by each city
	 * selection.
	 */
	private String        PegaCidadePadrao;
	
	private Handler mHandler = new Handler();
	private ProgressDialog mProgressDialog;

	private BancodeDados database;
	private SQLiteDatabase conn;
	
	/**
	 * Both counts are computed once in onCreate for the saved bairro; later spinner changes do not
	 * refresh them.
	 */
	int ClientesPrioritarios;
	int ClientesAVisitar;
	/**
	 * Upper bound for receberdia in every query here; for example, on the 10th only clients due up
	 * to day 10 appear.
	 */
	private Integer DiaAtual;
	private Integer mm;
	private Integer yy;
	
	Integer NumeroSatelites ;
	private RepositorioClientes repositorioClientes ;
	String sitCob 	            = "COBRANCA";

	private ArrayAdapter<PonteClientes> adpBairros;
	private ArrayAdapter<PonteClientes> adpCidades;
	
	private String stringSQL;
	
	 Double LatitudeGPS       ;
	 Double LongitudeGPS      ;
	 
	 Double LatitudeCliente   ;
	 Double LongitudeCliente  ;


	private LocationManager locationManager;
	GPSTracker gps;
	Location location;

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
		setContentView(R.layout.activity_dlg_filtrobairros);
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		spnBairro = (Spinner)findViewById(R.id.spnbairro);
		spnCidade = (Spinner)findViewById(R.id.spnCidade);
		txtBairroAtual		    = (TextView)findViewById(R.id.txtBairroAtual);
		
		 Calendar calendar           = Calendar.getInstance();   
				
		 DiaAtual                    = calendar.get(Calendar.DAY_OF_MONTH);          
		 // Calendar.MONTH is zero-based, so adding one gives the 1 to 12 value stored in
		 // titulos.mes; March gives 2, which becomes 3.
		 mm                          = calendar.get(Calendar.MONTH);  
		 yy                          = calendar.get(Calendar.YEAR);
		 mm                          = mm + 1;
		 
		 if(mm==13){
			 mm = 1; 
		 }

	
		
		try{
			database   = new BancodeDados(this);
			conn       = database.getWritableDatabase();
			repositorioClientes = new RepositorioClientes( conn);
			
			String stringSQL  	= "SELECT * FROM configuracoes";
			Cursor cursor       = conn.rawQuery(stringSQL, null);
			// Only the first configuracoes row is read; with no rows, these fields stay null.
			if (cursor.moveToFirst()) {
				NomedoBairro           = cursor.getString(1);
				TravaBairro            = cursor.getString(15);
				PegaCidadePadrao       = cursor.getString(33);
			}
			
			
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(dlg_filtrobairros.this);
			// A missing preference yields "", which falls to today's day.
			String AdiantaData = pref.getString("AdiantarData", "");
			
			if(AdiantaData.equals("SIM")){
				// With AdiantarData set to SIM, day 31 includes every client due at any point in
				// the month.
				DiaAtual = 31;
	    	}else{
	    		DiaAtual                    = calendar.get(Calendar.DAY_OF_MONTH);  
	    	}
			
		
			// Both lists are built before any selection, so the bairro list uses the city stored
			// in configuracoes.
			adpBairros = filtraBairrosPorCliente(this);
			spnBairro.setAdapter(adpBairros);
			
			adpCidades = filtraCidadesPorCliente(this);
			spnCidade.setAdapter(adpCidades);
			
			txtBairroAtual.setText(NomedoBairro);
			
			 // Preselects the saved city; getIndex gives 0 when it is absent, which is the city
			 // with the most clients because of the query order.
			 spnCidade.setSelection(getIndex(spnCidade,  PegaCidadePadrao));
			
			 // Priority clients are those in the current bairro, due by DiaAtual, in COBRANCA
			 // status, with prioridade 1.
			 String stringSQLPrioritario = "SELECT * FROM clientes WHERE" +
					 " receberdia<='" +DiaAtual+"'"+
					 " AND bairro=?"+
					 " AND situacaocob='"+ sitCob +"'"+
					 " AND prioridade='1'" +
	        		" ORDER BY endereco";
			 Cursor cursor1         = conn.rawQuery(stringSQLPrioritario, new String[]{String.valueOf(NomedoBairro)});		
			 if(cursor1.getCount()>0) ClientesPrioritarios = cursor1.getCount();
			 
			 
			  // Clients to visit must also have a title open for this month and year. Grouping by
			  // endereco counts each address once, so two clients at one address count as 1.
			  stringSQLPrioritario = "SELECT clientes.clienteid," +
			         		         " clientes.receberdia,"+
				                     " clientes.situacaocob,"+
				                     " clientes.remarcado," +
					                 " titulos.mes , titulos.ano," +
					                 " titulos.situacao" +
		                             " FROM clientes" +
					                 " LEFT JOIN titulos" +
					                 " ON clientes.clienteid = titulos.clienteid" +
					                 " WHERE clientes.receberdia<='" +DiaAtual+"'"+
					                 " AND bairro=?"+
					                 " AND clientes.situacaocob='COBRANCA'" +
					                 " AND titulos.ano='"+yy +"'" +
					                 " AND titulos.mes='"+mm +"'" +
					                 " AND titulos.situacao='EM ABERTO'" +
					                 " GROUP BY clientes.endereco";
		

				 cursor1         = conn.rawQuery(stringSQLPrioritario, new String[]{String.valueOf(NomedoBairro)});		
				 // When there are no rows, the int field keeps its default of 0.
				 if(cursor1.getCount()>0) ClientesAVisitar = cursor1.getCount();


		}catch (SQLException ex) {     
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setMessage("Falha na Conexao erro: " + ex.getMessage());
			dlg.setNeutralButton("OK", null);
			dlg.show();
		}

		spnBairro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {	                 		
			public void onItemSelected(AdapterView<?> adaptador, View v, int position, long id) 
			{    	 
				String bairro   = spnBairro.getSelectedItem() + "";				

                // Unlike the onCreate version, this query also filters by the current city.
                stringSQL = "SELECT clientes.clienteid," +
			         		         " clientes.receberdia,"+
				                     " clientes.situacaocob,"+
				                     " clientes.remarcado," +
					                 " titulos.mes , titulos.ano," +
					                 " titulos.situacao" +
		                             " FROM clientes" +
					                 " LEFT JOIN titulos" +
					                 " ON clientes.clienteid = titulos.clienteid" +
					                 " WHERE clientes.receberdia<='" + String.valueOf(DiaAtual)+"'"+
					                 " AND bairro=?"+
					                 " AND cidade=?" +
					                 " AND clientes.situacaocob='COBRANCA'" +
					                 " AND titulos.ano='"+String.valueOf(yy) +"'" +
					                 " AND titulos.mes='"+String.valueOf(mm) +"'" +
					                 " AND titulos.situacao='EM ABERTO'" +
					                 " GROUP BY clientes.endereco";
				 
	            Cursor crs       = conn.rawQuery(stringSQL, new String[]{bairro, String.valueOf(PegaCidadePadrao)});
	            crs.getCount();
			}
			public void onNothingSelected(AdapterView<?> arg0) {

			}                      
		});
		
		// Each city selection saves that city to configuracoes and rebuilds the bairro list for
		// it.
		spnCidade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {	                 		
			public void onItemSelected(AdapterView<?> adaptador, View v, int position, long id) 
			{    	 
				String cidade   = spnCidade.getSelectedItem() + "";				
				// The field must be updated before mostrabairrosporcidade runs, because
				// filtraBairrosPorCliente reads it.
				PegaCidadePadrao = spnCidade.getSelectedItem() + "";
				
				conn       = database.getWritableDatabase();
		
				// The UPDATE has no WHERE clause, so it touches every configuracoes row.
				conn.execSQL("UPDATE configuracoes SET cidadepadrao=?", new Object[]{cidade});

				mostrabairrosporcidade();

			}
			public void onNothingSelected(AdapterView<?> arg0) {

			}                      
		});

		 // Reselects the saved bairro, or the first entry when the list lacks it.
		 spnBairro.setSelection(getIndex(spnBairro,  NomedoBairro));

	}
	
	/**
	 * Compares each item's toString with myString, ignoring case, and returns the first match, or
	 * 0 when nothing matches or myString is null. For items [Centro, Vila], "vila" gives 1 and
	 * "Sul" gives 0.
	 */
	private int getIndex(Spinner spinner, String myString){  
		 int index = 0;  
		 for (int i=0;i<spinner.getCount();i++){  
		 if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)){  
			 index = i;  
			 break;  
		 		}  
		  } 
		 return index;  
	}

		@Override
	 public void onResume() {
   	  super.onResume();
      }
	
	/**
	 * Saves the selected bairro and city, sets situacaobairro to ABERTO and rotaporgps to NAO, and
	 * writes into rotaid the text that concatenating null yields. It then returns to
	 * cobrancapesquisa.
	 */
	public void cmdAbreBairro(View v){ 
		
		String bairro   = spnBairro.getSelectedItem() + "";
		String cidade   = spnCidade.getSelectedItem() + "";
	
		conn       = database.getWritableDatabase();
     	
		conn.execSQL("UPDATE configuracoes SET" +
				" bairropadrao=?"+
				",cidadepadrao=?"+
				",situacaobairro='ABERTO'"+
				",rotaporgps='NAO'"+
				",rotaid='"      +null+"'",
				new Object[]{bairro, cidade});
		
		
		txtBairroAtual.setText(bairro);
		

    	// Both calls post to mHandler, so the dialog is created before the dismiss runnable reads
    	// mProgressDialog.
    	showProgress(R.string.Titulos_Processando);

		 dismissProgress();

		Intent intent = new Intent(this, cobrancapesquisa.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * When TravaBairro is SIM and ClientesPrioritarios is, say, 3, it warns with that number and
	 * changes nothing. Otherwise it blanks bairropadrao and situacaobairro in every configuracoes
	 * row and clears the label. A null TravaBairro throws here.
	 */
	public void cmdFechaBairro(View v){ 
		
			 if(TravaBairro.equals("SIM")){
				 if(ClientesPrioritarios>0){
					 MensagemToasts.MsgAlerta(this," Voce ainda tem " + ClientesPrioritarios + " Associados prioritários a visitar neste bairro !!! " );
				 }else{
					conn.execSQL("UPDATE configuracoes" +
							      " SET bairropadrao='"       +""+"'"+
							      ",situacaobairro='"+""+"'" );
		
					txtBairroAtual.setText("");
					MensagemToasts.MsgConfirmacao(this," Bairro fechado com sucesso ");
				 }
			 }else{
				conn.execSQL("UPDATE configuracoes" +
						      " SET bairropadrao='"       +""+"'"+
						      ",situacaobairro='"+""+"'" );
	
				txtBairroAtual.setText("");
				MensagemToasts.MsgConfirmacao(this," Bairro fechado com sucesso ");
	     	 }
	}
	
	/**
	 * Rebuilds the bairro list for PegaCidadePadrao, which the city listener updates before
	 * calling this, and selects the saved bairro again (index 0 when that city lacks it).
	 */
	public void mostrabairrosporcidade(){

		  adpBairros = filtraBairrosPorCliente(this);
		  spnBairro.setAdapter(adpBairros);
		  spnBairro.setSelection(getIndex(spnBairro,  NomedoBairro));
		}
	
	/**
	 * Offers to open the system location settings; Cancelar only closes the prompt.
	 */
	public void GPSAlertaDesligado(){

		AlertDialog.Builder dlg  = new AlertDialog.Builder(this);        
		dlg.setTitle("Configuracoes do GPS ");        
		dlg.setMessage("GPS esta deligado. Deseja ir para o menu de configuracoes?");        

		dlg.setPositiveButton("Sim",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			
				Intent a = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(a);	
				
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
	 * The dialog is created inside a runnable on the main looper; the final true makes it
	 * indeterminate.
	 */
	private void showProgress(final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog = ProgressDialog.show(dlg_filtrobairros.this,
                        getString(R.string.title_please_wait),
                        message, true);
            }
        });
    }

    private void showProgress(final int message) {
        showProgress(getString(message));
    }

    /**
     * Depends on an earlier showProgress runnable having set mProgressDialog, which the handler's
     * posting order provides.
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
     * Lists bairros in PegaCidadePadrao that have COBRANCA clients due by DiaAtual with titles
     * open in the current month. The month is computed locally and the year is not matched. Rows
     * are grouped by bairro, and the bairro with the most clients comes first.
     */
    public ArrayAdapter<PonteClientes> filtraBairrosPorCliente(Context context){ 
   	 
    		Calendar  calendar     = Calendar.getInstance();                 
			calendar.get(Calendar.DAY_OF_MONTH); 
			Integer mm             = calendar.get(Calendar.MONTH);
			mm             = mm + 1;
			
			if(mm==13){
				mm = 1; 
			}
			
 	        String[] args = new String[]{"bairro"};

 			ArrayAdapter<PonteClientes> adapter = new ArrayAdapter<PonteClientes>(context, android.R.layout.simple_spinner_item);
 			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
 			PonteClientes Ponte = null;
 			
              String stringSQL = "SELECT clientes.bairro," +
 				    " count(clientes.id) AS quant" +
                     " FROM clientes" +
	                 " LEFT JOIN titulos" +
	                 " ON clientes.clienteid = titulos.clienteid" +
	                 " WHERE clientes.receberdia<='" +DiaAtual+"'"+
	                 "AND clientes.situacaocob='"+ sitCob +"'"+
	                 " AND clientes.cidade=?" +
			         " AND titulos.mes='" +mm+"'"+
	                 " AND titulos.Situacao='EM ABERTO'"+
	                 " GROUP BY clientes.bairro"+
	                 " ORDER BY quant DESC";
			
            Cursor cursor    = conn.rawQuery(stringSQL, new String[]{String.valueOf(PegaCidadePadrao)});

 			// An empty result leaves the adapter empty, so the spinner shows nothing.
 			if(cursor.getCount()>0){

 				cursor.moveToFirst();

 				do {

 					Ponte = new PonteClientes();
 					Ponte.setBairro(cursor.getString(0));		
 					adapter.add(Ponte);

 				}while (cursor.moveToNext());
 			}

	    	return adapter;
    	
    }
    
    /**
     * Lists cities that have COBRANCA clients due by DiaAtual, ordered by client count from most
     * to least, without checking titles. The city name goes into setBairro because the adapter
     * reuses PonteClientes.
     */
    public ArrayAdapter<PonteClientes> filtraCidadesPorCliente(Context context){ 
      	 
		Calendar.getInstance().get(Calendar.DAY_OF_MONTH); 

			String[] args = new String[]{"bairro"};

			ArrayAdapter<PonteClientes> adapter = new ArrayAdapter<PonteClientes>(context, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			PonteClientes Ponte = null;


            String stringSQL = "SELECT cidade," +
				    " count(id) AS quant" +
                    " FROM clientes" +
	                " WHERE receberdia<='" +DiaAtual+"'"+
	                " AND situacaocob='"+ sitCob +"'"+
	                " GROUP BY cidade"+
	                " ORDER BY quant DESC";

            
            Cursor cursor = conn.rawQuery(stringSQL, null);

			if(cursor.getCount()>0){
				cursor.moveToFirst();

				do {

					Ponte = new PonteClientes();
					Ponte.setBairro(cursor.getString(0));		
					adapter.add(Ponte);

				}while (cursor.moveToNext());
			}

   	return adapter;
	
   }

	
	
	/**
	 * The four LocationListener callbacks have empty bodies.
	 */
	@Override
	public void onLocationChanged(Location arg0) {

	}

	@Override
	public void onProviderDisabled(String arg0) {

	}

	@Override
	public void onProviderEnabled(String arg0) {

	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}

}
