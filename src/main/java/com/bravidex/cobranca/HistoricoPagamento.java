/*
 * Shows the collector's received titles that are still marked CADASTRADO, with their count, total,
 * commission and net value, and offers reprinting, settlement printing and data transfer. onCreate
 * opens the database, reads the first cobrador row and the aggregate totals, and fills the list
 * through mostraTitulosBaixados. ImprimeAcerto needs Bluetooth enabled and a nonzero count; it
 * then calls RegistrarAcerto, which inserts a remessaarquivo row and stamps every pending title
 * with a settlement id. TranferirAcerto refuses to run while any pending title still lacks that
 * id, then picks a transfer screen from the saved connection type.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.Utilitarios.PrefsManager;
import com.bravidex.cobranca.Utilitarios.TituloRecebidoArrayAdapter;
import com.bravidex.cobranca.dominio.PonteTitulos;
import com.bravidex.cobranca.dominio.RepositorioTitulos;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HistoricoPagamento extends Activity implements AdapterView.OnItemClickListener{


	String NomeCliente;
	String CobradorId;
	String NomeCobrador;
	String FoneCobrador;
	/**
	 * Date parts captured once in onCreate; RegistrarAcerto concatenates them into the settlement
	 * id.
	 */
	private Integer mm,yy,DiaAtual;	
	String Cobradorid;
	String PeriodoAcerto;
	/**
	 * Pending-title count read in onCreate and not refreshed afterwards; ImprimeAcerto checks it
	 * before registering a settlement.
	 */
	Integer TaxasBaixadas;
	Double ValorComissao;
	private SQLiteDatabase conn;
	Double ValorBaixado;
	private TextView txtQtbaixado;
	private TextView txtValorBaixado;
	private TextView txtComissao;
	private TextView txtLiquido;
	private WifiManager wifiManager;
	private ListView lstTitulos;
	private BancodeDados database;
	private PonteTitulos ponteTitulos;
	private RepositorioTitulos repositorioTitulos;
	private ArrayAdapter<PonteTitulos> adpTitulos;
	String QuantidadeBX;
	Context context;
	Date DataAtual;
	String HoraAtual;
	String DataAtualString;
	String ClienteId;
	/**
	 * Connection type read from preferences; TranferirAcerto compares it against fixed names.
	 */
	String TipodeConexao;
	String formattedDate;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historicopagamento);
		context= this;

		PrefsManager prefs = new PrefsManager(this);


		lstTitulos = (ListView) findViewById(R.id.lstTitulos);
		txtQtbaixado = (TextView) findViewById(R.id.txtQtbaixado);
		txtValorBaixado = (TextView) findViewById(R.id.txtValorBaixado);
		txtComissao = (TextView) findViewById(R.id.txtComissao);
		txtLiquido = (TextView) findViewById(R.id.txtLiquido);
		lstTitulos.setOnItemClickListener(this);
		
		
		try {
			database = new BancodeDados(this);
			conn = database.getWritableDatabase();
			Cursor cc = conn.rawQuery("SELECT * FROM cobrador", null);
			cc.moveToFirst();
			// Column 9 of the first cobrador row selects how net value is computed; an empty table
			// makes getString throw, which the catch below turns into a toast and finish().
			PeriodoAcerto = cc.getString(9);
			Cursor c = conn.rawQuery("SELECT sum(valor) AS Total, count(id) AS quantidade, sum(valorcomissao) AS comissao FROM titulosrec WHERE situacaoenvio='"+"CADASTRADO" +"'"  , null);

			if(c.moveToFirst()){

				Double Valor = 0.0;
				DecimalFormat df = new DecimalFormat("0.00");
				// DecimalFormat "0.00" does the two-decimal display, e.g. 1234.5 shows as
				// "1234.50".
				Valor = c.getDouble(0)*100/100;
				txtValorBaixado.setText(df.format(Valor));
				txtQtbaixado.setText("" + c.getString(1));
				TaxasBaixadas = Integer.valueOf(c.getString(1));
				ValorComissao =c.getDouble(2)*100/100;
				txtComissao.setText("" + c.getString(2)); 
				// Commission is deducted only for a DIARIO period, e.g. total 150.00 and
				// commission 15.00 give 135.00; for any other period net equals gross.
				if(PeriodoAcerto.equals("DIARIO")){
					Valor = Valor-ValorComissao;
				}
				txtLiquido.setText(df.format(Valor)); 
				
			}


			repositorioTitulos = new RepositorioTitulos(conn);
			adpTitulos = mostraTitulosBaixados(this);
			lstTitulos.setAdapter(adpTitulos);

			
		}


		catch (Exception e) 
		{ 
			Toast.makeText(this, "Erro "+ e.getMessage() , Toast.LENGTH_SHORT).show();
			finish();
		}

	
		Cursor cb = conn.rawQuery("SELECT * FROM configuracoes", null);
		cb.moveToFirst();
		
		TipodeConexao = prefs.obterString("TipodeConexao");


		// Calendar.MONTH is zero-based, so adding 1 gives the calendar month, e.g. March yields
		// 2+1=3.
		final Calendar c = Calendar.getInstance();
		Integer dd = c.get(Calendar.DATE);
		mm = c.get(Calendar.MONTH);
		mm = mm+1;
		yy = c.get(Calendar.YEAR);
		DiaAtual =  dd;
		if(mm==13){
			mm=1;
		}

	}


	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id)
	{
		// The client id is kept in a field so the Recibo Digital callback can query it after this
		// method returns.
		final PonteTitulos cli = adpTitulos.getItem(position);
		ClienteId = cli.getClienteid();
		
		final Calendar c = Calendar.getInstance(); 
		System.out.println("Current time =&gt; "+c.getTime());

		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		formattedDate = df.format(c.getTime());
		try {
			DataAtualString = formattedDate;
		} catch (Exception e) {
			e.printStackTrace();
		}       

		Time now = new Time(Time.getCurrentTimezone());
		now.setToNow();

		HoraAtual = now.format("%k:%M:%S");


		// With no WHERE clause this writes the client id into every configuracoes row, and it runs
		// before the dialog appears, so it persists even if the user cancels.
		conn.execSQL("UPDATE configuracoes SET Clienteid=?", new Object[]{cli.getClienteid()});
 

		// Dialogo de opcoes do item
		AlertDialog.Builder alerta = new AlertDialog.Builder(this);
		alerta.setTitle("Re-Impressao");
		alerta.setIcon(R.drawable.bairro);
		alerta.setMessage("Deseja realmente Re-Imprimir este recebimento");
		alerta.setPositiveButton("Re-Imprimir", new DialogInterface.OnClickListener(){
			/*Abre a activity de reimpressao*/
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The reprint screen is started without extras.
				Intent it = new Intent(HistoricoPagamento.this, Imprimir_Re_imprimir.class);
				startActivity(it);
			}});
		alerta.setNeutralButton("Recibo Digital", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	//Pegando o Cliente
				Cursor c = conn.rawQuery("SELECT * FROM clientes WHERE clienteid=?", new String[]{ClienteId});
				c.moveToFirst();
				NomeCliente = c.getString(2);
				
				//Pegando o cobrador
				Cursor cb = conn.rawQuery("SELECT * FROM cobrador", null);
				cb.moveToFirst();
				CobradorId = cb.getString(1);
				NomeCobrador = cb.getString(2);
				FoneCobrador = cb.getString(3);
				
            	
            	
            }
        });
		
		alerta.setNegativeButton("Cancelar", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();


            }
        });

		alerta.show();
	}

	/**
	 * Maps fixed column indices of each pending titulosrec row into a PonteTitulos; no rows gives
	 * an empty adapter, and a null valor makes Double.valueOf throw.
	 */
	public TituloRecebidoArrayAdapter mostraTitulosBaixados(Context context) {
		TituloRecebidoArrayAdapter lista = new TituloRecebidoArrayAdapter(context, R.layout.linha_titulos_acerto);
		String situacao = "CADASTRADO";
		String selectQuery = "SELECT * FROM titulosrec WHERE situacaoenvio='" + situacao +"'";
		Cursor c = conn.rawQuery(selectQuery,null);

		if(c.getCount()>0){
			c.moveToFirst();
			do {
				PonteTitulos cb = new PonteTitulos();

				cb.setTituloid(c.getString(1));
				cb.setClienteid(c.getString(2));
				cb.setCobradorid(c.getString(3));
				cb.setMes(c.getString(4));
				cb.setAno(c.getInt(5));
				cb.setValor(Double.valueOf(c.getString(6)));
				cb.setSituacao(c.getString(7));
				cb.setGrupo(c.getString(11));
				cb.setMatriculaId(c.getString(12));
				cb.setDataRecebimentoString(c.getString(14));
				lista.add(cb);
			} while (c.moveToNext());
		}

		return lista;
	}
	public void ImprimeAcerto(View view){
		
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Aparelho sem Bluetooth: nada a fazer
		if (mBluetoothAdapter == null) {
			//nada faz
		}
		else{
			
			// When Bluetooth is off, this only requests enabling and returns; nothing is
			// registered, so the user must tap again once it is on.
			if (!mBluetoothAdapter.isEnabled()) {
				Toast.makeText(this, "* ATENCAO * Bluetooth nao esta ativado", Toast.LENGTH_SHORT).show();
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, 0);
			}
			else{
				// A zero count skips registration, so no empty settlement row is inserted.
				if(TaxasBaixadas>0){
					
					// Registration happens before the print screen starts, so the pending titles
					// already carry their settlement id when printing begins.
					RegistrarAcerto();
					Intent Impressora = new Intent(this,imprimiracerto.class);
					startActivity(Impressora);
				}
				else{
					Toast.makeText(this, "* ATENCAO * Nao ha taxas baixadas!!!", Toast.LENGTH_SHORT).show();
				}
			}

		}

		
	}
	
	public void ImprimeRecebimentoDiario(View view){
		Intent Impressora = new Intent(this,ImprimirRecebimentoDiario.class);
		startActivity(Impressora);
		
	}
	
	
	public void TranferirAcerto(View view){
		
		String Situacao ="CADASTRADO";
		// Titles without an Acertoid have not gone through RegistrarAcerto yet; any such row
		// blocks the transfer.
		String selectQuery = "SELECT * FROM titulosrec WHERE Acertoid Is null AND situacaoenvio='" + Situacao +"'";
		Cursor c = conn.rawQuery(selectQuery,null);
		if(c.getCount()>0){
			Toast.makeText(this, "Atenção Realize a Impressão do Acerto ", Toast.LENGTH_SHORT).show();

		}
		else{
			
		
		// Each type is tested separately and an unmatched value starts nothing; only the FTP route
		// finishes this activity.
		if(TipodeConexao.equals("FTP")){
			Intent Dados = new Intent(this,AcertoFinalizar.class);
			startActivity(Dados);
			finish();
		}
		if(TipodeConexao.equals("SQLSERVER")){			

			Intent intent = new Intent(getApplicationContext(), ConexaoDadosSqlLogin.class);
			Bundle conteudo = new Bundle(); 
			// The other routes pass ENVIODADOS under the same key to tell the connection screen to
			// send data.
			conteudo.putString("Chave_TipoConexao", "ENVIODADOS"); 
			intent.putExtras(conteudo); 			
            startActivity(intent);			
		}

		if(TipodeConexao.equals("MYSQL")){
			
			Intent intent = new Intent(getApplicationContext(), ConexaoDeDadosMySql.class);
			Bundle conteudo = new Bundle(); 
			conteudo.putString("Chave_TipoConexao", "ENVIODADOS"); 
			intent.putExtras(conteudo); 			
            startActivity(intent);
			 
			}
		
		if(TipodeConexao.equals("AVANTINO")){
			
			Intent intent = new Intent(getApplicationContext(), ConexaoDeDadosAvant.class);
			Bundle conteudo = new Bundle(); 
			conteudo.putString("Chave_TipoConexao", "ENVIODADOS"); 
			intent.putExtras(conteudo); 			
            startActivity(intent);
			 
			}
		}
	}

	public void RegistrarAcerto(){

		final Calendar c = Calendar.getInstance(); 
		System.out.println("Current time =&gt; "+c.getTime());

		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		formattedDate = df.format(c.getTime());
		try {
			DataAtualString = formattedDate;
		} catch (Exception e) {
			e.printStackTrace();
		}  

		Cursor cl = conn.rawQuery("SELECT * FROM cobrador", null);
		if(cl.getCount()>0){
			cl.moveToFirst();
		}


		// Same aggregate as onCreate, recomputed here so the settlement row reflects the current
		// totals.
		Cursor c1 = conn.rawQuery("SELECT sum(valor) AS Total, count(id) AS quantidade, sum(valorcomissao) AS VrComissao FROM titulosrec WHERE situacaoenvio='"+"CADASTRADO" +"'", null);
		if(c1.getCount()>0){
			c1.moveToFirst();
		}


		ContentValues values = new ContentValues(); // Cria o registro 

		// Column 1 of the cobrador row is the collector id; both cursors must have a row, or
		// getString/getDouble throw.
		values.put("cobradorid", cl.getString(1));
		values.put("datastring", DataAtualString);
		// Column 1 is the count and column 0 the sum, so the quantity is stored as a double.
		values.put("quantidaderecebida", c1.getDouble(1));
		values.put("valorrecebido", c1.getDouble(0));
		values.put("situacao", "CADASTRADO");
		conn.insertOrThrow("remessaarquivo", null, values);
		
		// The last remessaarquivo row is taken as the one just inserted, and its column 0 id feeds
		// the settlement id.
		Cursor c2 = conn.rawQuery("SELECT * FROM remessaarquivo", null);
	     if(c2.getCount()>0){
		 c2.moveToLast();
		 }

		String acertoId;
		
	      // For collector id 7 and row id 12 the id starts "7-12-", followed by year, month and
	      // day concatenated without padding.
	      acertoId = (cl.getString(1) +"-"+ c2.getInt(0)) +"-"+ yy+mm+DiaAtual;		
	    
		conn.execSQL("UPDATE remessaarquivo SET remessaid =? WHERE id =?", new Object[]{acertoId, String.valueOf(c2.getInt(0))});		
		// Every CADASTRADO title gets the new id, including titles already stamped by an earlier
		// settlement, since there is no Acertoid filter.
		conn.execSQL("UPDATE titulosrec SET Acertoid =? WHERE situacaoenvio='"+"CADASTRADO" +"'", new Object[]{acertoId});

	}

	public void AcertoTxt(View view){
		Intent EnvioTxt = new Intent(this,AcertoEnvioDados.class);
		startActivity(EnvioTxt);
		// Finishing here removes this screen from the back stack after the text export starts.
		finish();
		

	}
	
	public void RotaRealizada(View view){
		Intent roterealizada = new Intent(this,RotaRealizada.class);
		startActivity(roterealizada);
			
	}

	public void EnvioImagensFTP(View view){
		Intent EnviaImagemFTP = new Intent(this,ConexaoFTPImagem.class);
		startActivity(EnviaImagemFTP);
			
	}
	
}
