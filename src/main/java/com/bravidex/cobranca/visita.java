/*
 * This activity records the outcome of a visit to one client, whose id, phone number and distance
 * arrive as intent extras. onCreate reads the company name and phone from default shared
 * preferences and opens the database. It takes the collector from the first cobrador row, reads
 * caixacobranca, and captures the current time and date into fields. Each outcome handler records
 * a visita row through registraVisita, updates the client's row in clientes, or both, then goes to
 * the search or print screen. GPS updates are requested in onResume and removed in onPause. The
 * position saved in a visit row comes from GPSTracker.
 */
package com.bravidex.cobranca;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;
import android.text.InputType;
import android.text.format.Time;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.Utilitarios.GPSTracker;
import com.github.rtoshiro.util.format.SimpleMaskFormatter;
import com.github.rtoshiro.util.format.text.MaskTextWatcher;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class visita extends Activity implements LocationListener, TextToSpeech.OnInitListener {
	private BancodeDados database;																	// banco de dados 
	private SQLiteDatabase conn;
	private EditText diaRemarcado;
	/**
	 * This stays 0.0 when no extras arrive. It is copied into every visit row and passed on to the
	 * not-found screen.
	 */
	Double Distancia = 0.0;
	String HoraAtual, DataAtualString, NomeEmpresa,  
		FoneEmpresa, NrTelefone, NomeCobrador, telefoneCobrador, Cobradorid, Clienteid, Caixaid;
	EditText edtDiaRemarca;
	Date DataAtual;
	/**
	 * This is filled late in onCreate. It is written into clientes.receberdia and diaremarcahora
	 * and into visita.diavisita.
	 */
	Integer DiaAtual;
	String formattedDate;
	private LocationManager locationManager;
	Location location; 
	GPSTracker gps;
	Double LatitudeGPS, LongitudeGPS;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visita);

	     Bundle extras = getIntent().getExtras();     
	     
		// Without extras, Clienteid and NrTelefone stay null. EnviaSMS checks for a null number.
		if (extras != null)
		{
			Distancia = extras.getDouble("Chave_Distancia");
			Clienteid = extras.getString("Chave_ClienteId");
			NrTelefone = extras.getString("Chave_TelefoneAssociado");
		}	
		
		// recuperar o valor do telefone preferencial
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// These default to empty strings when never saved, and they are inserted as they are into
		// the SMS text.
		NomeEmpresa = sharedPref.getString("NomeEmpresa", "" );
		FoneEmpresa = sharedPref.getString("TelefoneFilial", "" );
			
		// abrir banco de dados
		try {
			// Criando o banco e abrindo uma conexao
			database = new BancodeDados(this);
			conn = database.getWritableDatabase();	
			// Only the first row is used. Columns 1, 2 and 3 are read by position as id, name and
			// phone, so the column order of cobrador matters.
			Cursor C = conn.rawQuery("SELECT * FROM cobrador", null);
			if (C.moveToFirst()) {
				// registro do cobrador
				Cobradorid = C.getString(1);		
				NomeCobrador = C.getString(2); 
				telefoneCobrador = C.getString(3); 
			}
			
		} catch (SQLException e) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);		
			dlg.setMessage("Falha na Conexao erro: " + e.getMessage());
			dlg.setNeutralButton("OK", null);
			dlg.show();
		}
		
		// Columns are read by position: column 2 must equal "ABERTO" for column 1 to become
		// Caixaid. Otherwise Caixaid stays null.
		Cursor C = conn.rawQuery("SELECT * FROM caixacobranca WHERE dia='" + DiaAtual + "'", null);
		if (C.getCount() > 0) {
			C.moveToFirst();
			if (C.getString(2).equals("ABERTO")) {
				Caixaid = C.getString(1);				
			}
		}
		
		// 	Data e hora do baixados
		Time today = new Time(Time.getCurrentTimezone());
		today.setToNow();
		// The strftime %k pads the hour with a space rather than a zero, so 9 h 5 min 7 s reads "
		// 9:05:07".
		HoraAtual = today.format("%k:%M:%S");

		
		Calendar c = Calendar.getInstance();
		int day = c.get(Calendar.DAY_OF_MONTH);
		DiaAtual = c.get(Calendar.DAY_OF_MONTH); 
		// Calendar.MONTH comeca em zero
		int month = c.get(Calendar.MONTH) + 1;
		int year = c.get(Calendar.YEAR);
		DateFormat formatter ;					
		formatter = new SimpleDateFormat("dd/MM/yyyy");
		// The date is rebuilt from its parts and parsed back, so DataAtual holds today at midnight
		// rather than the current instant. Day 5 of month 3 gives "5/3/..." with no padding, which
		// the dd/MM parser still accepts.
		String inputString = day + "/" + month + "/" + year;
		try {
		     DataAtual = formatter.parse(inputString); 
		} catch (Exception e) {
				e.printStackTrace();
		} 
					
	}
	
	@Override
	public void onResume(){
        super.onResume();
        //enable location updates
        
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
      //start listening if any location permission is granted
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

	@Override
	public void onPause(){
        super.onPause();
        // onResume asks for the updates again
        locationManager.removeUpdates(this);
    }
	
	
		
	public void EnderecoIncorreto(View v){

		// Setting receberdia to today's day makes the client due again today, and this happens
		// before the SMS is sent and the screen returns.
		conn.execSQL("UPDATE clientes SET receberdia='" + DiaAtual + "' WHERE clienteid='" + Clienteid + "'");
		
		// chamar o metodo para enviar o sms
		EnviaSMS();

		
		// With CLEAR_TOP, an existing search screen in the task comes back and the activities
		// above it close, this one included.
		Intent visita = new Intent(this, cobrancapesquisa.class);			
		visita.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(visita);

	}

	/**
	 * A message is sent only when a non-empty number came in the extras. A null number shows a
	 * toast, and an empty one does nothing. No sent or delivery intents are passed, so the toast
	 * confirms only the hand-off to SmsManager.
	 */
	public void EnviaSMS() {
		// definir os campos
		String TelefoneDestinatario = "";
		String Mensagem = "";
				
		if (NrTelefone == null )
		{
			Toast.makeText(getApplicationContext(), "Nao existe um Nr de telefone !!!",
				Toast.LENGTH_LONG).show();			
			
		} else {

			if (!NrTelefone.equals("")){
				TelefoneDestinatario = NrTelefone;

				Mensagem = " * URGENTE * O representante da " + NomeEmpresa + ", nao esta te localizando favor entrar em contato pelo nr " + FoneEmpresa ;
		
				// enviado msg
				SmsManager sm = SmsManager.getDefault();
				sm.sendTextMessage(TelefoneDestinatario,
						   null,
						   Mensagem,
						   null,
						   null);
	
				// Mensagem no label
				Toast.makeText(getApplicationContext(), "Mensagem SMS enviada com sucesso !!!",
					Toast.LENGTH_LONG).show();
			}
		}
			
	}
	
	private class ExibeDataListener implements View.OnClickListener {
		
		@Override
		public void onClick(View arg0) {
			exibedata();		
		}		
	}
	
	 /**
	  * This opens a DatePickerDialog preset to the values below. Its month argument counts from
	  * zero.
	  */
	 private void exibedata() {
	      int dia = 16;
	      int mes = 6;
	      int ano = 2015;

		//se voce quiser apresentar conforme ao carregar a tela , 
		//seta os valores dentro do DatePickerDialog
	      new DatePickerDialog(this, null, ano, mes, dia).show();
	    }

	
	/**
	 * Only the distance is passed on. finish() means Back does not return here.
	 */
	public void AbreNaoEncontrado(View v){
		Intent it = new Intent(this, dlg_visita_naoencontrado.class);	
		Bundle params = new Bundle();            
		params.putDouble("Chave_Distancia", Distancia);
		it.putExtras(params);
		
		startActivity(it);
		finish();
	}
	
	/**
	 * A confirmation comes first. Only SIM records the visit and moves the client to the next
	 * month.
	 */
	public void Inesistente(View v){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Não encontrato");
		builder.setIcon(R.drawable.foracasa);
		builder.setMessage("Deseja realmente confirma a Inexistencia ou Mudança deste associado neste endereco?");

		builder.setPositiveButton("SIM",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// insertOrThrow raises SQLException on failure, so a failed insert skips
						// the update and the navigation after it.
						registraVisita("INESISTENTE");
						conn.execSQL("UPDATE clientes SET situacaocob='PROXIMOMES' WHERE clienteid='" + Clienteid + "'");
						
						Intent visita = new Intent(visita.this, cobrancapesquisa.class);			
						visita.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(visita);
					}
				});

		builder.setNegativeButton("NÃO",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

					}
				});

		builder.show();

	}
	
	/**
	 * This has the same effect as the confirmed nonexistent case, but with local PROXIMOMES and no
	 * dialog.
	 */
	public void ProximoMes(View v) {
		registraVisita("PROXIMOMES");
		conn.execSQL("UPDATE clientes SET situacaocob='PROXIMOMES' WHERE clienteid='" + Clienteid + "'");
		
		Intent visita = new Intent(this, cobrancapesquisa.class);			
		visita.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(visita);
	}
	
	public void ImprimeNotificacao(View v){
		registraVisita("NOTIFICACAO");
		// chamada para impressao
		Intent visita = new Intent(this, imprimirnotificacao.class);
		Bundle params = new Bundle();
		params.putString("Chave_Tipo", "NOTIFICACAO");
		visita.putExtras(params);
		visita.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(visita);
	}
	
	/**
	 * The local "TERMO DE CANCELAMENTO" goes into visita.local, while Chave_Tipo
	 * "TERMOCANCELAMENTO" selects what the print screen prints.
	 */
	public void ImprimeTermoCancelamento(View v){
		registraVisita("TERMO DE CANCELAMENTO");

		
		// chamada para impressao
		Intent visita = new Intent(this, imprimirnotificacao.class);			
		Bundle params = new Bundle();
		params.putString("Chave_Tipo", "TERMOCANCELAMENTO");
		visita.putExtras(params);
		visita.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(visita);
	}
	
	
	/**
	 * The NN:NN mask formats digits as they are typed, so 1430 becomes "14:30". That text is
	 * stored as it is in horaremarca.
	 */
	public void RemarcaHora(View v) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Informe a hora do retorno !");
	    // Set up the input
	    final EditText input = new EditText(this);
	    // Numeric input masked as HH:MM
	    input.setInputType(InputType.TYPE_CLASS_NUMBER);
	    SimpleMaskFormatter smf = new SimpleMaskFormatter("NN:NN");
	    MaskTextWatcher mtw = new MaskTextWatcher(input, smf);
	    input.addTextChangedListener(mtw);
	    builder.setView(input);

	    // Set up the buttons
	    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            String Hora = input.getText().toString();
	            
	            // gravar o dia e a hora do retorno
				conn.execSQL("UPDATE clientes SET diaremarcahora='" + DiaAtual + "' WHERE clienteid='" + Clienteid + "'");
				// The day and the hour are written as two separate updates. The hour is bound as a
				// parameter, so the typed text goes in unchanged.
				conn.execSQL("UPDATE clientes SET horaremarca=? WHERE clienteid=?", new Object[]{Hora, Clienteid});
				
				// colocar a data e hora como string
				Calendar c = Calendar.getInstance();
				System.out.println("Current time =&gt; "+c.getTime());		 
				DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
				formattedDate = df.format(c.getTime());
				try {
				     DataAtualString = formattedDate;
				} catch (Exception e) {
						e.printStackTrace();
				} 
				
				// The visit is recorded after the client row already holds the new day and hour.
				registraVisita("MAIS TARDE");
				
				Intent Remarcar = new Intent(visita.this, cobrancapesquisa.class);
				Remarcar.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(Remarcar);
	        }
	    });
	    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.cancel();
	        }
	    });

	    builder.show();
	}

	
	/**
	 * Builds one visita row. tipo is always VISITA, and Local gives the outcome. hora and tempo
	 * both take the time captured in onCreate, and latitude and longitude come from a new
	 * GPSTracker. A failed insert throws out to the button handler.
	 */
	private void registraVisita(String Local) {
		
		LocationManager lm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);

		// obtendo gps
		lm.isProviderEnabled(LocationManager.GPS_PROVIDER);			
		// colocar a data e hora como string
		Calendar c = Calendar.getInstance();
		System.out.println("Current time =&gt; "+c.getTime());		 
		DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		formattedDate = df.format(c.getTime());
		try {
			 DataAtualString = formattedDate;
		} catch (Exception e) {
				e.printStackTrace();
		} 				
		
		// Criar a classe do gps
		gps = new GPSTracker(this);
		LatitudeGPS = gps.getLatitude();
		LongitudeGPS = gps.getLongitude();
		
		// registra movimentos
		ContentValues values = new ContentValues();	
		values.put("clienteid", Clienteid);
		values.put("cobradorid", Cobradorid);
		values.put("tipo", "VISITA");
		// String.valueOf stores Date.toString() here, or the text "null" if DataAtual was never
		// parsed. datastring holds today in dd/MM/yyyy.
		values.put("data", String.valueOf(DataAtual));
		values.put("datastring", DataAtualString);
		values.put("hora", HoraAtual);
		values.put("local", Local);
		values.put("latitude", LatitudeGPS);
		values.put("longitude", LongitudeGPS);
		values.put("diavisita", DiaAtual);
		values.put("tempo", HoraAtual);
		values.put("distancia", Distancia);				
		// Every new row starts with this send state.
		values.put("situacaoenvio", "CADASTRADO");
		conn.insertOrThrow("visita", null, values);
	}

	@Override
	public void onInit(int status) {
		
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
