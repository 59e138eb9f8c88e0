/*
 * Builds a pipe-delimited remittance text file from local SQLite rows whose status is still
 * CADASTRADO, uploads it by FTP, and then marks those tables as ENVIADO. onCreate opens the
 * writable database and loads the FTP host, port, user and password into fields that the later
 * methods share, so it must run before either button handler. GerarArquivoRemessaTxt inserts a
 * remessaarquivo row, derives the file name from it, and appends records 01 to 08 and 10, then
 * FIM, through gravarnoarquivo, which flags any write error. Only a file written without errors
 * goes to EnviatxtFTP, whose background thread uploads it and then updates statuses on the UI
 * thread. verificaarquivo lists the server's /Retorno/ folder and reports whether TesteRet.txt is
 * present.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.Utilitarios.MensagemToasts;

import it.sauronsoftware.ftp4j.FTPClient;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class AcertoEnvioDados extends Activity {
     
    //variable for COUNTDOWN
    protected static final int TIMER_RUNTIME = 10000;
    //flag for active running thread
    protected boolean mbActive;
    //the progress bar
    protected ProgressBar mProgressBar;

	private BancodeDados   database; 				// Instancia a classe para utilizar os métodos do Banco de Dados.
	/**
	 * Opened once in onCreate and reused by every method, including the runnables posted back from
	 * the FTP threads.
	 */
	private SQLiteDatabase conn; 
	   // Variável de instância para fazer uso da classe SQliteDataBase
		Integer QuantidadeClintes;
		/**
		 * mm holds the month as 1 to 12 and yy the four-digit year; both go unpadded into the
		 * remittance file name.
		 */
		private Integer mm,yy; 
		private Integer DiaAtual;
			
	   String formattedDate; // Data atual formatada em dd/MM/yyyy
	   String DataAtualString; // Data atual gravada no arquivo

		/**
		 * Filled from columns 19 to 22 of the first configuracoes row. If that table is empty they
		 * stay null, Integer.parseInt then throws inside the FTP threads, and the user sees the
		 * connection-failure toast.
		 */
		String 	IP,PortaFTP,Usuario,Senha;
		/**
		 * Reset at the start of each generation and set by gravarnoarquivo, so one failed line is
		 * remembered across all the writes that follow.
		 */
		boolean FalhaGravacao;

	    
    	
    	 	 
	@Override  // FAZ A LEITURA DE TELA DE ATIVIDADE A SER TRABALHADA
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acerto_envio_dados);		

		  // Pegar Mes e Ano Atual para uma base no nome do arquivo
		   Calendar c =  Calendar.getInstance();
		   // Calendar.MONTH is zero-based, so the month read here is adjusted by the +1 below; for
		   // example, 2 becomes 3.
		   int data = c.get(Calendar.DAY_OF_MONTH);
		   mm = c.get(Calendar.MONTH);
		   yy = c.get(Calendar.YEAR); 
		   DiaAtual = data;
		   mm = mm + 1;
		   if (mm==13) { mm = 1;}
		   	// ------------------------------------	
			try{			
				database = new BancodeDados(AcertoEnvioDados.this); 					// Instancia da Classe BancodeDados.
				// A writable handle is needed because generation inserts into remessaarquivo and
				// the upload callback runs UPDATE statements.
				conn =  database.getWritableDatabase();
				// Servidor FTP das configuracoes (ipftp, porta, usuario, senha)
				Cursor cfg = conn.rawQuery("SELECT * FROM configuracoes", null);
				// Only the first configuration row is read; any further rows are ignored.
				if (cfg.moveToFirst()) {
					IP = cfg.getString(19);
					PortaFTP = cfg.getString(20);
					Usuario = cfg.getString(21);
					Senha = cfg.getString(22);
				}
			     
			 }catch(SQLException ex){
		           // On a database error the FTP fields keep their defaults, and later uploads
		           // fail inside their own catch blocks.
		           AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		           dlg.setMessage("Falha na Conexao erro: "+ex.getMessage());
		           dlg.setNeutralButton("OK", null);
		           dlg.show();
		           
		       }
			
		
	} 	 
    
    public void GerarArquivoRemessaTxt(View v){
    	// Cleared here so a failure from an earlier attempt does not block this one.
    	FalhaGravacao = false;
    	
	  	Calendar calendar = Calendar.getInstance(); 
	  	
	  	System.out.println("Current time =&gt; " + calendar.getTime());
	  	 
	  	// Gives a two-digit day and month with a four-digit year; this string is written in record
	  	// 01 and stored in remessaarquivo.datastring.
	  	SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
	  	formattedDate = df.format(calendar.getTime()); 
	  	try {
	     DataAtualString=formattedDate;
	  	} catch (Exception e) { 
			e.printStackTrace();
	  	}
	               
			  //INICIO:: FAZ CRIACAO DO ARQUIVO TXT
			  String dir = Environment.getExternalStorageDirectory()+ File.separator + "Cobranca/Remessa/";      
				  // mkdirs creates any missing parent folders and leaves an existing directory as
				  // it is.
				  new File(dir).mkdirs();
			    
			    //VARRER COBRADOR:: buscar dados do cobrador para gravar em arquivo, alem de usar nomenclatura de arquivo
				Cursor cursorCobrador = conn
						.rawQuery("SELECT * FROM cobrador", null);
				
				// With no cobrador row, the method stops before inserting anything or creating a
				// file; otherwise only the first row is used.
				if (cursorCobrador.getCount() > 0 ) { //PEGA APENAS O PRIMEIRO ITEM DA LISTA
					cursorCobrador.moveToFirst(); 
				} else {
					Toast.makeText(AcertoEnvioDados.this, "Cobrador nao cadastrado", Toast.LENGTH_LONG).show();
					return;
				}
				
				//Resumo Valor do Arquivo
				Cursor cursorTotal = conn
						.rawQuery("SELECT sum(valor) AS Total, count(id) AS quantidade, sum(valorcomissao) AS VrComissao FROM titulosrec WHERE situacaoenvio='"
								+ "CADASTRADO" + "'", null);
				
				// An aggregate query without GROUP BY yields one row even when no titles match,
				// with a count of 0.
				if (cursorTotal.getCount() > 0 ) { //PEGA APENAS O PRIMEIRO ITEM DA LISTA
					cursorTotal.moveToFirst(); 
				}
				
				
				//Grava os Dados na tabela remessaarquivo
				ContentValues values = new ContentValues();
				
				values.put("cobradorid",  cursorCobrador.getString(1));
				values.put("datastring",  DataAtualString);
				// Column 1 of the aggregate is the count, and column 0 is the summed value.
				values.put("quantidaderecebida",  cursorTotal.getDouble(1));
				values.put("valorrecebido",  cursorTotal.getDouble(0));
				values.put("situacao",  "CADASTRADO");
				 
				// This row must exist before the file is named, because its id becomes the
				// sequence number in the name.
				conn.insertOrThrow("remessaarquivo", null, values);
				
				
				//Pegar id Arquivo_Remessa para nomenclatura para o numero sequencial do arquivo
				Cursor cursorArquivo = conn
						.rawQuery("SELECT * FROM remessaarquivo", null);
				
				// Column 0 of the last row this query returns is taken as the file's sequence
				// number.
				if (cursorArquivo.getCount() > 0 ) { //PEGA O ULTIMO ITEM DA LISTA
					cursorArquivo.moveToLast(); 
				}
				
				

		    	String Cliente = cursorCobrador.getString(1);
			    // Format is code-sequence-year+month+day with no separators or padding; for
			    // example, code 12, sequence 7, month 3 and day 5 give "12-7-" plus the year plus
			    // "35.txt".
			    String Arquivo = Cliente +"-"+cursorArquivo.getInt(0)+"-"+yy + mm + DiaAtual+".txt";
				
				File FileArquivo = new File(dir, Arquivo); // Cria Arquivo TXT
				 
				 	// 01|CodigoCobrador|NomeCobrador|Data|QuantidadeRecebida|ValorRecebido|ValorComissao|ValorLiquido|NomeArquivo|
					String Campo01Dados =  "01|"+cursorCobrador.getString(1)+
							"|"+cursorCobrador.getString(2)+ 
							"|"+DataAtualString+
							"|"+cursorTotal.getDouble(1)+  //Quantidade recebida
							"|"+cursorTotal.getDouble(0)+   //Valor recebido
							"|"+cursorTotal.getDouble(2) +  //Valor comissao
							"|"+(cursorTotal.getDouble(0)-cursorTotal.getDouble(2)) +  //Valor Liquido
							"|"+Arquivo+
							 "|";
					
					// String concatenation writes null columns as "null", and this replace turns
					// those into empty fields between the pipes.
					Campo01Dados =Campo01Dados.replace("null","") ;
					
					// Record 01 is appended first so it heads the file; each later section appends
					// after it in order.
					gravarnoarquivo(FileArquivo,Campo01Dados);
					
					//--------------02----------- Caixa de cobranca
					Cursor cursor = conn
							.rawQuery("SELECT * FROM caixacobranca WHERE situacaoenvio='"
									+ "CADASTRADO" + "'", null);
			
		 
					
					// Every section uses this pattern: move to the first row, loop getCount()
					// times, and call moveToNext at the end of each pass.
					if (cursor.getCount() > 0) {						
						cursor.moveToFirst();
						for (int J = 0; J < cursor.getCount(); J++) {
							int  IdCaixa = cursor.getInt(0);
							
							// Columns 6 and 7 share one field, joined by ';', and column 8 is not
							// written.
							String Campo02Dados =  "02|"+cursor.getString(1)+
									"|"+cursor.getString(2)+ 
									"|"+cursor.getString(3)+ 
									"|"+cursor.getString(4)+  
									"|"+cursor.getString(5)+   
									"|"+cursor.getString(6)+ ";" +  cursor.getString(7) +
									"|"+cursor.getString(9)+ 
									"|"+cursor.getString(10)+ 
									"|"+cursor.getString(11)+  
									"|"+cursor.getString(12)+   
									"|"+cursor.getString(13)+
									"|"+cursor.getString(14)+  
									"|"+cursor.getString(15)+
									"|" ;  

							 
							Campo02Dados = Campo02Dados.replace("null","") ;
							 
							gravarnoarquivo(FileArquivo,Campo02Dados); 
							  
						 cursor.moveToNext();
						 }
					}
					
					//--------------03----------- Inserir dados do GPS
					Cursor cursor03 = conn
							.rawQuery("SELECT * FROM gpscliente WHERE situacao='"
									+ "CADASTRADO" + "'", null);   
			
					
					// Record 03 holds columns 1 to 4 of each pending gpscliente row.
					if (cursor03.getCount() > 0) {
						
						cursor03.moveToFirst();
					
						for (int K = 0; K < cursor03.getCount(); K++) {
							String Campo03Dados =  "03|"+cursor03.getString(1)+
									"|"+cursor03.getString(2)+ 
									"|"+cursor03.getString(3)+ 
									"|"+cursor03.getString(4)+  
									"|" ;
								  
								Campo03Dados = Campo03Dados.replace("null","") ;
								
								gravarnoarquivo(FileArquivo,Campo03Dados);  
								  
								cursor03.moveToNext();
								 
					 
					}  
					} 
					
				 	//--------------04----------- Inserir dados do PeriodoRecebimento
					Cursor cursor04 = conn
							.rawQuery("SELECT * FROM periodorecebimento WHERE situacao='"
									+ "CADASTRADO" + "'", null);   
					
					// Record 04 writes only columns 1 and 2 of periodorecebimento.
					if (cursor04.getCount() > 0) {
						
						cursor04.moveToFirst();
					
						for (int L = 0; L < cursor04.getCount(); L++) {
							String Campo04Dados =  "04|"+cursor04.getString(1)+
									"|"+cursor04.getString(2)+ 
									"|" ;
								  
				
							Campo04Dados = Campo04Dados.replace("null","") ;
							
							gravarnoarquivo(FileArquivo,Campo04Dados);  
							  
								cursor04.moveToNext();
								
				 	}  
					} 
					
					
					 //--------------05----------- Inserir dados do Telefones por Cliente
					Cursor cursor05 = conn
							.rawQuery("SELECT * FROM telefonesporcliente WHERE situacao='"
									+ "CADASTRADO" + "'", null);    
					
					if (cursor05.getCount() > 0) {
						
						cursor05.moveToFirst();
					
						for (int M = 0; M < cursor05.getCount(); M++) {
							// Column 4 of telefonesporcliente is skipped; column 5 follows column
							// 3.
							String Campo05Dados =  "05|"+cursor05.getString(1)+
									"|"+cursor05.getString(2)+ 
									"|"+cursor05.getString(3)+ 
									"|"+cursor05.getString(5)+ 
									"|" ;
								  
							Campo05Dados = Campo05Dados.replace("null","") ;
							
							gravarnoarquivo(FileArquivo,Campo05Dados);  
							  
							cursor05.moveToNext();
							 
					}  
					} 
					
					//--------------06----------- Inserir dados do Visitas
					Cursor cursor06 = conn
							.rawQuery("SELECT * FROM visita WHERE situacaoenvio='"
									+ "CADASTRADO" + "'", null);  
					
					if (cursor06.getCount() > 0) {
						
						cursor06.moveToFirst();
					
						for (int N = 0; N < cursor06.getCount(); N++) {
								// Column 10 is written as the second field, ahead of columns 3 to
								// 9, and columns 13 and 14 are left out.
								String Campo06Dados =  "06|"+cursor06.getString(1)+
										"|"+cursor06.getString(10)+ 
										"|"+cursor06.getString(3)+ 
										"|"+cursor06.getString(4)+     
										"|"+cursor06.getString(5)+  
										"|"+cursor06.getString(6)+ 
										"|"+cursor06.getString(7)+  
										"|"+cursor06.getString(8)+ 
										"|"+cursor06.getString(9)+ 
										"|"+cursor06.getString(11)+ 
										"|"+cursor06.getString(12)+   
										"|"+cursor06.getString(15)+ 
										"|" ;  
									 
								Campo06Dados = Campo06Dados.replace("null","") ;
								
								gravarnoarquivo(FileArquivo,Campo06Dados);  
								  
							cursor06.moveToNext();
								 
					}  
					} 
					
					//--------------07----------- Insere Alteracoes
					Cursor cursor07 = conn
							.rawQuery("SELECT * FROM alteracoes WHERE situacaoenvio='"
									+ "CADASTRADO" + "'", null);    

					if (cursor07.getCount() > 0) {
						
						cursor07.moveToFirst();
					
						for (int O = 0; O < cursor07.getCount(); O++) {
							String Campo07Dados =  "07|"+cursor07.getString(1)+ 
										"|"+cursor07.getString(2)+ 
										"|"+cursor07.getString(3)+    
										"|" ;
						 		  
									Campo07Dados = Campo07Dados.replace("null","") ;
									
									gravarnoarquivo(FileArquivo,Campo07Dados);  
									  
									cursor07.moveToNext();
								 							
					}
					}
					
					//--------------08----------- Credito e Debito
					Cursor cursor08 = conn
							.rawQuery("SELECT * FROM creditodebito WHERE situacaoenvio='"
									+ "CADASTRADO" + "'", null);     
		 
					
					if (cursor08.getCount() > 0) {
						
						cursor08.moveToFirst();
					
						for (int o = 0; o < cursor08.getCount(); o++) {
							// Fields follow the column order 1, 8, 4, 5, 6, 9 rather than table
							// order.
							String Campo08Dados =  "08|"+cursor08.getString(1)+ 
										"|"+cursor08.getString(8)+ 
										"|"+cursor08.getString(4)+  
										"|"+cursor08.getString(5)+ 
										"|"+cursor08.getString(6)+ 
										"|"+cursor08.getString(9) +
										"|" ;
						 		
									Campo08Dados = Campo08Dados.replace("null","") ;
									
									gravarnoarquivo(FileArquivo,Campo08Dados); 
									 
									cursor08.moveToNext();
								 							
					} 
					} 
					
					//--------------10----------- Titulos Exportar dados
					Cursor cursor10 = conn
							.rawQuery("SELECT * FROM titulosrec WHERE situacaoenvio='"
									+ "CADASTRADO" + "'", null);     
		 
					
					if (cursor10.getCount() > 0) {
						
						cursor10.moveToFirst();
					
						for (int p = 0; p < cursor10.getCount(); p++) { 
							 	// Column 21 is placed fourth and column 14 eighth, so this field
							 	// order must match whatever reads the file, not the table layout.
							 	String Campo10Dados =  "10|"+cursor10.getString(1)+ 
										"|"+cursor10.getString(2)+ 
										"|"+cursor10.getString(3)+  
										"|"+cursor10.getString(21)+ 
										"|"+cursor10.getString(4)+ 
										"|"+cursor10.getString(5)+ 
										 "|"+cursor10.getString(6)+
										 "|"+cursor10.getString(14)+
										 "|"+cursor10.getString(8)+
										 "|"+cursor10.getString(11)+
										 "|"+cursor10.getString(12)+
										 "|"+cursor10.getString(9)+
										 "|"+cursor10.getString(10)+
										 "|"+cursor10.getString(13)+
										 "|"+cursor10.getString(20)+
										 "|"+cursor10.getString(16)+
										  "|"+cursor10.getString(18)+
										"|"+cursor10.getString(19)+
										"|" ;  
						 		
									Campo10Dados = Campo10Dados.replace("null","") ;
									
									gravarnoarquivo(FileArquivo,Campo10Dados);  
									 
									cursor10.moveToNext();
								 							
					}	
					}
					
					  													
				//Insere linha fim ao arquivo
			
				String CampoFIM =  "FIM|"; 
			    // FIM| is the last line and marks the end of the file for the receiver.
			    gravarnoarquivo(FileArquivo,CampoFIM);
			    // After any failed write nothing is uploaded and no status changes; the inserted
			    // remessaarquivo row and the partial file stay where they are.
			    if (FalhaGravacao) {
			    	Toast.makeText(AcertoEnvioDados.this, "Falha ao gravar o arquivo " + Arquivo, Toast.LENGTH_LONG).show();
			    	return;
			    }
				 
				//Enviar arquivo
				EnviatxtFTP(Arquivo);
			// FIM:: FAZ CRIACAO DO ARQUIVO TXT 
	}
	
	
	private void gravarnoarquivo(File FileArquivo,String CampoDados)  
	{
		try 
	    {
			// Opening with append=true and closing after each line means every record is added to
			// the end, and a record is written out before the next one starts.
			BufferedWriter bw = new BufferedWriter(new FileWriter(FileArquivo, true)); 
	      
			   // adiciona um Texto nova linha
			   bw.append(CampoDados+"\r");
		  
			   // fecha o documento
			    bw.close();
	    }
	    catch(IOException ioEx)
	    {
	    	// Recording the error instead of throwing lets the remaining records still be
	    	// attempted, and the caller checks the flag once at the end.
	    	FalhaGravacao = true;
	    }
	}
    
    
    
	
	
	 public void EnviatxtFTP(String NomeArquivo){
		 
		    
		  // The FTP work runs off the main thread because Android rejects network access on the UI
		  // thread.
		  new Thread(){
		    public void run(){
		      try {  
		    	   
		    		// This path must match the folder GerarArquivoRemessaTxt writes to, or the
		    		// file to upload will not be found.
		    		String dir = Environment.getExternalStorageDirectory()+ File.separator + "Cobranca/Remessa/";     
					    
					String urlTxt  =   dir + NomeArquivo;
					
				      File myFile= new  File(urlTxt);

		    	  
		        FTPClient client = new FTPClient();    
		        client.connect( IP  , Integer.parseInt(PortaFTP));    
		        client.login( Usuario  , Senha  );    
		        client.setType(FTPClient.TYPE_BINARY);  
		   
		        // Uploads go into the server's /Remessa/ directory, and the remote file keeps the
		        // local name.
		        client.changeDirectory("/Remessa/");    
		        client.upload(myFile );
		        
		        // Database updates and toasts are posted to the UI thread and run only if connect,
		        // login and upload all completed without an exception.
		        runOnUiThread(new Runnable(){
		        	public void run(){
		        		//Atualiza todos status para ENVIADO na base sqlite, so depois do envio
		        		conn.execSQL("UPDATE caixacobranca SET situacaoenvio='"+ "ENVIADO"+"'"); 
		        		conn.execSQL("UPDATE visita SET situacaoenvio='"+ "ENVIADO"+"'"); 
		        		conn.execSQL("UPDATE alteracoes SET situacaoenvio='"+ "ENVIADO"+"'"); 
		        		conn.execSQL("UPDATE creditodebito SET situacaoenvio='"+ "ENVIADO"+"'"); 
		        		conn.execSQL("UPDATE titulosrec SET situacaoenvio='"+ "ENVIADO"+"'"); 
		        		
		        		conn.execSQL("UPDATE gpscliente SET situacao='"+ "ENVIADO"+"'"); 
		        		conn.execSQL("UPDATE periodorecebimento SET situacao='"+ "ENVIADO"+"'"); 
		        		conn.execSQL("UPDATE telefonesporcliente SET situacao='"+ "ENVIADO"+"'"); 
		        		// This also marks the remessaarquivo row inserted for this file.
		        		conn.execSQL("UPDATE remessaarquivo SET situacao='"+ "ENVIADO"+"'"); 
		        		
		        		MensagemToasts.MsgAlerta(AcertoEnvioDados.this, " ARQUIVO ENVIADO COM SUCESSO!!! ");
		        		Toast.makeText(AcertoEnvioDados.this, "Arquivo enviado com sucesso!!!", Toast.LENGTH_SHORT).show(); 
		        		
		        		// The activity closes only after a successful send; a failure leaves it
		        		// open so the user can try again.
		        		finish();
		        	}
		        });
		        
		      } catch (final Exception e) {
		    	  // Any exception along the way, such as an unparsable port, a refused login or a
		    	  // failed upload, is shown with its message.
		    	  runOnUiThread(new Runnable(){
		    		  public void run(){
		    			  Toast.makeText(AcertoEnvioDados.this, "Falha na Conexão: " + e.getMessage(), Toast.LENGTH_LONG).show(); 
		    		  }
		    	  });
		      };    
		    }    
		  }.start(); 
	  }

	 
	 
 // Verifica arquivo no diretório
	public void verificaarquivo(View v){

	  // Uses the same connection settings as EnviatxtFTP but checks the server's /Retorno/ folder
	  // instead of uploading.
	  new Thread(){
	    public void run(){
	      try {
	      	
	        FTPClient client = new FTPClient();    
	        client.connect(IP  , Integer.parseInt(PortaFTP));  
	        
	        client.login(Usuario  , Senha  );    
	        client.setType(FTPClient.TYPE_BINARY);    
	        
	        client.changeDirectory("/Retorno/");    
		   
	    	 // listNames returns the entry names in the current remote directory, which after
	    	 // changeDirectory is /Retorno/.
	    	 List<String> FileName = Arrays.asList(client.listNames());
	    	
	    	 // Toasts precisam ser exibidos na thread de interface
	    	 if (FileName.contains("TesteRet.txt")){
	    		 runOnUiThread(new Runnable(){
	    			 public void run(){
	    				 AlertaArquivo();
	    			 }
	    		 });
	    	 } else {
	    		 
	    		 runOnUiThread(new Runnable(){
	    			 public void run(){
	    				 Toast.makeText(AcertoEnvioDados.this, "Nao tem o arquivo ", Toast.LENGTH_SHORT).show();
	    			 }
	    		 });
	    	 }
	        
	      } catch (Exception e) {
	    	// erro ao listar arquivos
	    	 runOnUiThread(new Runnable(){
	    		 public void run(){
	    			 // Unlike the upload path, this toast does not include the exception message.
	    			 Toast.makeText(AcertoEnvioDados.this, "Falha na Conexão", Toast.LENGTH_LONG).show(); 
	    		 }
	    	 });
	    	  
	      };    
	    }    
	  }.start(); 
    
}

     
    
	public void AlertaArquivo(){
		
		// Aviso de que o arquivo existe
		Toast.makeText(AcertoEnvioDados.this, "Tem o arquivo ", Toast.LENGTH_SHORT).show(); 
	}
	 }
