/*
 * Closes out a collection round by exchanging data with an FTP server whose host, port, user and
 * password are read in onCreate from columns 19 to 22 of the first configuracoes row. It can
 * upload the local COBRANCA SQLite file, download the server copy over it and reopen it before
 * opening the menu, or build a pipe-delimited remittance text file from rows still marked
 * CADASTRADO and upload that. Each network transfer runs on its own background thread and reports
 * back through runOnUiThread, while the database handle conn opened in onCreate is shared by all
 * methods. The remittance path sets the exported tables to ENVIADO only after its upload succeeds.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.Utilitarios.MensagemToasts;
import com.bravidex.cobranca.Utilitarios.MyTransferListener;

import it.sauronsoftware.ftp4j.FTPClient;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AcertoFinalizar extends Activity {

    /**
     * Full-scale duration for updateProgress: elapsed milliseconds are divided by this, so 2500 ms
     * on a bar with max 100 gives 25.
     */
    protected static final int TIMER_RUNTIME = 10000;
    protected boolean mbActive;
    /**
     * Not assigned in this class, and updateProgress does nothing while it is null.
     */
    protected ProgressBar mProgressBar;

    /**
     * Set by Finalizar's timer to the row count of clientes after the downloaded database is
     * reopened.
     */
    Integer QuantidadeClintes;

    /**
     * FTP settings kept as strings; PortaFTP is parsed with Integer.parseInt at every connect, so
     * a null or non-numeric value makes that transfer fail and be reported through falha.
     */
    String IP,PortaFTP,Usuario,Senha;


    private BancodeDados database;
    /**
     * Shared handle used on the UI thread and inside runOnUiThread blocks; Finalizar closes the
     * helper and later replaces this with a new connection.
     */
    private SQLiteDatabase conn;

    /**
     * Date parts taken once in onCreate and used only to build the remittance file name.
     */
    private Integer DiaAtual, yy,mm;
    String  formattedDate, DataAtualString;
    /**
     * Reset at the start of each remittance build and set by gravarnoarquivo when any append
     * fails; a true value stops the upload.
     */
    boolean FalhaGravacao;



    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_acerto_finalizar);

        // PEGA A DATA ATUAL
        final Calendar c = Calendar.getInstance();
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        mm = c.get(Calendar.MONTH);
        yy = c.get(Calendar.YEAR);

        DiaAtual = mDay;
        // Calendar.MONTH counts from 0, so the increment gives 1 for January through 12 for
        // December.
        mm++;
        if (mm == 13){
            mm = 1;
        }

        //CRIA CONEXAO COM O BANCO DE DADOS
        try{
            database = new BancodeDados(this);
            // If this or the query throws SQLException, a dialog shows the error and the FTP
            // fields stay null, so later transfers fail in connect.
            conn = database.getWritableDatabase();
            // SERVIDOR FTP DAS CONFIGURACOES (ipftp, porta, usuario, senha)
            Cursor cfg = conn.rawQuery("SELECT * FROM configuracoes", null);
            // Only the first configuracoes row is read; with an empty table the fields stay null.
            if (cfg.moveToFirst()) {
                // Indexes are positions in SELECT *, so they depend on the column order of the
                // configuracoes table.
                IP = cfg.getString(19);
                PortaFTP = cfg.getString(20);
                Usuario = cfg.getString(21);
                Senha = cfg.getString(22);
            }

        }catch (SQLException ex){
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setMessage("Falha na Conexao erro: " + ex.getMessage());
            dlg.setNeutralButton("OK", null);
            dlg.show();
        }



    }

    public void onContinue(){



    }


    /**
     * Uploads the whole COBRANCA database file to /Acerto/ while this screen's connection stays
     * open. Connect, login, binary mode and directory change run in that order on a new thread;
     * the first exception stops the sequence and goes to falha, and the success alert appears only
     * after upload returns.
     */
    public void EnviaDbFTP(View v){

        Thread t = new Thread() {
            public void run() {
                try {
                    // PEGA A BASE DE DADOS DO APP
                    String inFileName = getDatabasePath("COBRANCA").getPath();
                    File dbFile = new File(inFileName);

                    // CONECTANDO AO FTP
                    FTPClient client = new FTPClient();
                    client.connect(IP,Integer.parseInt(PortaFTP));
                    client.login(Usuario, Senha);
                    // Binary mode sends the SQLite file byte for byte, without line-ending
                    // conversion.
                    client.setType(FTPClient.TYPE_BINARY);


                    // SELECIONA DIRETORIO
                    client.changeDirectory("/Acerto/");

                    // UPLOAD DO ARQUIVO
                    client.upload(dbFile);
                    // The alert touches views, so it is posted to the UI thread instead of run on
                    // the worker.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            MensagemToasts.MsgAlerta(AcertoFinalizar.this, " ARQUIVO ENVIADO COM SUCESSO!!! ");
                        }
                    });

                } catch (Exception e) {
                    falha(e);
                }
            }
        };

        t.start();
    }

    /**
     * Used by every worker thread here; it shows the exception message on the UI thread because
     * alerts cannot be shown from a background thread.
     */
    private void falha(final Exception e) {
        runOnUiThread(new Runnable() {
            public void run() {
                MensagemToasts.MsgAlerta(AcertoFinalizar.this, "Falha na Conexão: " + e.getMessage());
            }
        });
    }

    public void Finalizar2(View view){

        Intent intent = new Intent(this, conexaodedados.class);
        // CLEAR_TOP removes activities above an existing conexaodedados instance, and finish
        // closes this screen as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

    }

    /**
     * Replaces the local database with /Acerto/COBRANCA from the server, then reopens it and opens
     * the menu. The download runs on a thread, and a 500 ms timer created on the UI thread polls
     * it, so the reopen and the screen change happen on the UI thread only after the thread has
     * ended.
     */
    public void Finalizar(View view) {
        // O ARQUIVO E SUBSTITUIDO SOB O BANCO: FECHA ANTES A CONEXAO DESTA TELA
        database.close();
        final Thread t = new Thread() {
            public void run() {
                try {
                    // PEGA O CAMINHO DA BASE DE DADOS
                    String outFileName = getDatabasePath("COBRANCA").getPath();

                    // CONECTANDO
                    FTPClient client = new FTPClient();
                    client.connect(IP,Integer.parseInt(PortaFTP));
                    client.login(Usuario, Senha);
                    client.setType(FTPClient.TYPE_BINARY);

                    // DIRETORIO
                    client.changeDirectory("/Acerto/");

                    // DOWNLOAD DO ARQUIVO
                    client.download("/Acerto/" + "COBRANCA", new File(outFileName));



                } catch (Exception e) {
                    // After a failure the timer still reopens the database and opens the menu once
                    // the thread has ended.
                    falha(e);
                }
            }
        };

        t.start();


        // TELA TIMER ******************************
        new CountDownTimer(500, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // ESPERA O DOWNLOAD TERMINAR E REABRE O BANCO
                if (t.isAlive()) {
                    // Restarts this same timer for another 500 ms; a download that takes 1.8 s is
                    // found alive at 0.5, 1.0 and 1.5 s and is passed on the fourth finish at 2.0
                    // s.
                    start();
                    return;
                }
                // The helper was closed, so this opens a new connection on the file the download
                // just wrote.
                conn = database.getWritableDatabase();

                // CONTA QUANTIDADE DE REGISTROS NA TABELA clientes E PASSA VALOR PARA QuantidadeClintes;
                Cursor cursor = conn.rawQuery("SELECT * FROM clientes", null);
                // With no clients, moveToFirst fails and QuantidadeClintes keeps its earlier
                // value.
                if (cursor.moveToFirst()) {
                    QuantidadeClintes = cursor.getCount();
                }


                    Intent intent = new Intent(AcertoFinalizar.this, actmenu.class);
                    startActivity(intent);
                    finish();


            }
        }.start();

    }

    /**
     * Integer math truncates the result, so max 100 and 3333 ms give 33.
     */
    public void updateProgress(final int timePassed) {
        if(null != mProgressBar) {
            // Ignore rounding error here.
            final int progress = mProgressBar.getMax() * timePassed / TIMER_RUNTIME;
            mProgressBar.setProgress(progress);
        }
    }


        /*FUNCAO PARA MANDAR ARQUIVO COM MEDIDOR DE PROGRESSO*/
    public void ArquivoExiste(View v){
        new Thread() { public void run() {
        try {
            // PEGA A BASE DE DADOS DO APP
            String inFileName = getDatabasePath("COBRANCA").getPath();
            File dbFile = new File(inFileName);

            FTPClient client = new FTPClient();
            client.connect(IP,Integer.parseInt(PortaFTP));
            client.login(Usuario, Senha);
            client.setType(FTPClient.TYPE_BINARY);

            // DIRETORIO
            client.changeDirectory("/Acerto/");

            // upload DO ARQUIVO
            client.upload(dbFile, new MyTransferListener());

        }catch(Exception e){
            falha(e);
        }
        } }.start();
    }


    //CRIA ARQUIVO TXT REMESSA
    public void GerarArquivoRemessaTxt(View view){
        FalhaGravacao = false;
        //PEGA A DATA ATUAL
        Calendar currentTime = Calendar.getInstance();
        System.out.println("Current time =&gt; " + currentTime.getTime());

        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        // Gives a two-digit day and month with a four-digit year; this string goes into the header
        // and the remessaarquivo row.
        formattedDate = df.format(currentTime.getTime());
        try
        {
            DataAtualString = formattedDate;
        }
        catch (Exception ex )
        {
            ex.printStackTrace();
        }


        //CRIA NOME DA PASTA
        String NomePasta = Environment.getExternalStorageDirectory() + File.separator +"cobranca/Remessa/";
        // The result of mkdirs is not checked; an already existing folder is fine, and a folder
        // that cannot be made shows up later as a write failure.
        new File(NomePasta).mkdirs();

        Cursor cursor = conn.rawQuery("SELECT * FROM cobrador", null);
        // Stops before anything is inserted or written when no cobrador row exists.
        if(cursor.getCount()>0){
            cursor.moveToFirst();
        } else {
            MensagemToasts.MsgAlerta(this, "Cobrador nao cadastrado");
            return;
        }


        // An aggregate query without GROUP BY always returns exactly one row, even when no title
        // is pending.
        Cursor cursorTotais = conn.rawQuery("SELECT sum(valor) AS Total, count(id) AS quantidade, sum(valorcomissao) AS VrComissao FROM titulosrec WHERE situacaoenvio='"+"CADASTRADO"+"'", null);
        if(cursorTotais.getCount()>0){
            cursorTotais.moveToFirst();
        }


        // Grava extrato de Movimento para o servidor
        ContentValues cvRemessa = new ContentValues();
        // Column 1 of the first cobrador row is also used in the header and the file name.
        cvRemessa.put("cobradorid", cursor.getString(1));
        cvRemessa.put("datastring", DataAtualString);
        // The count is read as a double, so the header shows it as, for example, 3.0.
        cvRemessa.put("quantidaderecebida", cursorTotais.getDouble(1));
        cvRemessa.put("valorrecebido", cursorTotais.getDouble(0));
        cvRemessa.put("situacao", "CADASTRADO");
        // insertOrThrow throws on failure, which ends the method before the file is created.
        conn.insertOrThrow("remessaarquivo", null, cvRemessa);



        Cursor cursor2 = conn.rawQuery("SELECT * FROM remessaarquivo", null);
        if(cursor2.getCount()>0){
            // The last row returned is taken as the record just inserted, and its first column
            // goes into the file name.
            cursor2.moveToLast();
        }


        // Month and day are appended without zero padding, so month 3 and day 7 add 37 after the
        // year.
        String NomeArquivo = cursor.getString(1) +"-"+cursor2.getInt(0)+"-"+yy + mm + DiaAtual + ".txt";
        File myFilenovo = new File(NomePasta, NomeArquivo);

        // CALCULANDO COMISSAO
        Double ValorTotal = cursorTotais.getDouble(0);
        Double Comissao =  cursorTotais.getDouble(2);
        // Net value is total minus commission, for example 150.0 minus 15.0 gives 135.0.
        Double Liquido =ValorTotal - Comissao;

        /* TIPO 01 = HEADER COM DADOS DO COBRADOR */
        String RemessaHeader;
        RemessaHeader = "01" +"|"+ cursor.getString(1) + "|" + cursor.getString(2) +"|"+ DataAtualString +"|"+ cursorTotais.getDouble(1) +"|"+ cursorTotais.getDouble(0)+"|"+Comissao+ "|"+ Liquido+"|"+NomeArquivo+"|";
        // Concatenating a null column produces the text null, and this removes every occurrence of
        // it, so null columns become empty fields.
        RemessaHeader = RemessaHeader.replace("null","");
        gravarnoarquivo(myFilenovo, RemessaHeader);


         /* TIPO 02 =   */
        Cursor CursorCaixaCobranca = conn.rawQuery("SELECT * FROM caixacobranca WHERE situacaoenvio='"+"CADASTRADO"+"'", null);
        if(CursorCaixaCobranca.getCount()>0){
            CursorCaixaCobranca.moveToFirst();
            do {
                int id =CursorCaixaCobranca.getInt(0);
                /*CAIXA COBRANCA */
                String CaixaCobranca;
                // Columns 6 and 7 are joined with a semicolon instead of a pipe, and column 8 is
                // not written.
                CaixaCobranca = "02|" +  CursorCaixaCobranca.getString(1) + "|" + CursorCaixaCobranca.getString(2) +"|"+ CursorCaixaCobranca.getString(3) + "|"+  CursorCaixaCobranca.getString(4) +"|"+  CursorCaixaCobranca.getString(5)+"|"+ CursorCaixaCobranca.getString(6)+ ";"+ CursorCaixaCobranca.getString(7)+ "|" + CursorCaixaCobranca.getString(9)+ "|" + CursorCaixaCobranca.getString(10)+ "|" + CursorCaixaCobranca.getString(11)+ "|" + CursorCaixaCobranca.getString(12)+ "|" +  CursorCaixaCobranca.getString(13)+ "|" + CursorCaixaCobranca.getString(14)+ "|" + CursorCaixaCobranca.getString(15)+ "|";
                CaixaCobranca = CaixaCobranca.replace("null","");
                gravarnoarquivo(myFilenovo, CaixaCobranca);


            } while (CursorCaixaCobranca.moveToNext());
        }


        /* TIPO 03 =   */
        Cursor CursorGPSCliente = conn.rawQuery("SELECT * FROM gpscliente WHERE situacao='"+"CADASTRADO"+"'", null);
        if(CursorGPSCliente.getCount()>0){
            CursorGPSCliente.moveToFirst();
            do {
                /*GPS CLIENTE*/
                String GPSCliente;
                // Writes columns 1 to 4 of each pending gpscliente row.
                GPSCliente = "03|" +  CursorGPSCliente.getString(1) + "|" + CursorGPSCliente.getString(2) +"|"+ CursorGPSCliente.getString(3) + "|"+  CursorGPSCliente.getString(4)+"|";
                GPSCliente = GPSCliente.replace("null", "");
                gravarnoarquivo(myFilenovo, GPSCliente);
            } while (CursorGPSCliente.moveToNext());
        }


        /* TIPO 04 =   */
        Cursor CursorPerioRecebe = conn.rawQuery("SELECT * FROM periodorecebimento WHERE situacao='"+"CADASTRADO"+"'", null);
        if(CursorPerioRecebe.getCount()>0){
            CursorPerioRecebe.moveToFirst();
            do {
                /*PERIODORECEBIMENTO CLIENTE*/
                String PerioRecebe;
                PerioRecebe = "04|" +  CursorPerioRecebe.getString(1) + "|" + CursorPerioRecebe.getString(2) +"|";
                PerioRecebe = PerioRecebe.replace("null", "");
                gravarnoarquivo(myFilenovo, PerioRecebe);
            } while (CursorPerioRecebe.moveToNext());
        }


        /* TIPO 05 =   */
        Cursor CursorTelefone = conn.rawQuery("SELECT * FROM telefonesporcliente WHERE situacao='"+"CADASTRADO"+"'", null);
        if(CursorTelefone.getCount()>0){
            CursorTelefone.moveToFirst();
            do {
                /*TELEFONES CLIENTE*/
                String Telefonecliente;
                // Column 4 is skipped between the third and fourth fields.
                Telefonecliente = "05|" +  CursorTelefone.getString(1) + "|" + CursorTelefone.getString(2) +"|"+ CursorTelefone.getString(3) +"|"+  CursorTelefone.getString(5) +"|";
                Telefonecliente = Telefonecliente.replace("null", "");
                gravarnoarquivo(myFilenovo, Telefonecliente);
            } while (CursorTelefone.moveToNext());
        }


        /* TIPO 06 =   */
        Cursor CursorVisita = conn.rawQuery("SELECT * FROM visita WHERE situacaoenvio='"+"CADASTRADO"+"'", null);
        if(CursorVisita.getCount()>0){
            CursorVisita.moveToFirst();
            do {
                /*VISITA*/
                String Visita = "06|" +  CursorVisita.getString(1) + "|" + CursorVisita.getString(10) +"|"+ CursorVisita.getString(3) +"|"+  CursorVisita.getString(4)  +"|"+ CursorVisita.getString(5)+"|"+  CursorVisita.getString(6)  +"|"+ CursorVisita.getString(7)+"|"+  CursorVisita.getString(8)+"|"+ CursorVisita.getString(9)+ "|"+ CursorVisita.getString(11)+ "|"+ CursorVisita.getString(12)+ "|";
                Visita = Visita.replace("null", "");
                gravarnoarquivo(myFilenovo, Visita);
            } while (CursorVisita.moveToNext());
        }


        /* TIPO 07 =   */
        Cursor CursorAlteracoes = conn.rawQuery("SELECT * FROM alteracoes WHERE situacaoenvio='"+"CADASTRADO"+"'", null);
        if(CursorAlteracoes.getCount()>0){
            CursorAlteracoes.moveToFirst();
            do {
                /*ALTERACOES*/
                String Alteracoes;
                Alteracoes = "07|" +  CursorAlteracoes.getString(1) + "|" + CursorAlteracoes.getString(2) + "|" + CursorAlteracoes.getString(3) +"|";
                Alteracoes = Alteracoes.replace("null", "");
                gravarnoarquivo(myFilenovo, Alteracoes);
            } while (CursorAlteracoes.moveToNext());
        }


        /* TIPO 08 =   */
        Cursor CursorDebitoCredito = conn.rawQuery("SELECT * FROM creditodebito WHERE situacaoenvio='"+"CADASTRADO"+"'", null);
        if(CursorDebitoCredito.getCount()>0){
            CursorDebitoCredito.moveToFirst();
            do {
                /*CREDITO DEBITO*/
                String DebitoCredito;
                // Fields follow column order 1, 8, 4, 5, 6.
                DebitoCredito = "08|" +  CursorDebitoCredito.getString(1) + "|" + CursorDebitoCredito.getString(8)  + "|" + CursorDebitoCredito.getString(4)  + "|"+CursorDebitoCredito.getString(5)   + "|"+CursorDebitoCredito.getString(6) +"|";
                DebitoCredito = DebitoCredito.replace("null", "");
                gravarnoarquivo(myFilenovo, DebitoCredito);
            } while (CursorDebitoCredito.moveToNext());
        }


        /* TIPO 10 =   */
        Cursor CursorTitulosRec = conn.rawQuery("SELECT * FROM titulosrec WHERE situacaoenvio='"+"CADASTRADO"+"'", null);
        if(CursorTitulosRec.getCount()>0){
            CursorTitulosRec.moveToFirst();
            do {
                /*TITULOS RECEBIDOS*/
                String TitulosRec;
                // Columns are written out of table order, and columns 0, 7, 15 and 17 are left
                // out.
                TitulosRec = "10|" +  CursorTitulosRec.getString(1) + "|" + CursorTitulosRec.getString(2) + "|" + CursorTitulosRec.getString(3) + "|"
                        + CursorTitulosRec.getString(21) + "|" + CursorTitulosRec.getString(4)+ "|" + CursorTitulosRec.getString(5)+ "|" + CursorTitulosRec.getString(6)+"|"
                        + CursorTitulosRec.getString(14) + "|" + CursorTitulosRec.getString(8) + "|" + CursorTitulosRec.getString(11) + "|" + CursorTitulosRec.getString(12)+ "|"
                        + CursorTitulosRec.getString(9) + "|" + CursorTitulosRec.getString(10) + "|" + CursorTitulosRec.getString(13) + "|" + CursorTitulosRec.getString(20)+ "|"
                        + CursorTitulosRec.getString(16) + "|" + CursorTitulosRec.getString(18)+ "|" + CursorTitulosRec.getString(19)+ "|";
                TitulosRec = TitulosRec.replace("null", "");
                gravarnoarquivo(myFilenovo, TitulosRec);
            } while (CursorTitulosRec.moveToNext());
        }


        /* TIPO FIM =   */
        String FinalArquivo;
        FinalArquivo = "FIM|";
        gravarnoarquivo(myFilenovo, FinalArquivo);
        // On a write failure the remessaarquivo row stays inserted, and no status changes, so the
        // next run exports the same records again.
        if (FalhaGravacao) {
            MensagemToasts.MsgAlerta(this, "Falha ao gravar o arquivo " + NomeArquivo);
            return;
        }

        // Only the name is passed; EnviatxtFTP rebuilds the same external storage path from it.
        EnviatxtFTP(NomeArquivo);
    }

    /**
     * Opens the file in append mode for each line, so lines keep their call order, and ends each
     * with a carriage return only; an IOException is recorded in FalhaGravacao instead of being
     * thrown.
     */
    private void gravarnoarquivo(File path, String nomeNoTexto)
    {
        try
        {
            Writer output = null;
            output = new BufferedWriter(new FileWriter(path, true));
            output.append(nomeNoTexto+ "\r");
            output.close();
        }
        catch (IOException e)
        {
            FalhaGravacao = true;
        }

    }


    /**
     * Uploads the named remittance file to /Remessa/ on a new thread. Only after upload returns
     * are the tables set to ENVIADO on the UI thread, so a failed transfer leaves everything
     * CADASTRADO for the next run.
     */
    public void EnviatxtFTP(final String NomeArquivo){

        Thread t = new Thread() {
            public void run() {
                try {
                    // PEGA O ARQUIVO DE REMESSA NO ARMAZENAMENTO EXTERNO
                    String localArquivo = Environment.getExternalStorageDirectory() + File.separator +"cobranca/Remessa/"+NomeArquivo;
                    File dbFile = new File(localArquivo);

                    // CONECTANDO AO FTP
                    FTPClient client = new FTPClient();
                    client.connect(IP,Integer.parseInt(PortaFTP));
                    client.login(Usuario, Senha);
                    client.setType(FTPClient.TYPE_BINARY);

                    // SELECIONA DIRETORIO
                    client.changeDirectory("/Remessa/");

                    // UPLOAD DO ARQUIVO
                    client.upload(dbFile);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // AGORA, ENVIADO O ARQUIVO, UPDATE na situacaoenvio de todos os registros para ENVIADO
                            // TIPO 02
                            conn.execSQL("UPDATE caixacobranca SET situacaoenvio='" + "ENVIADO" + "'");

                            // TIPO 06
                            conn.execSQL("UPDATE visita SET situacaoenvio='" + "ENVIADO" + "'");

                            // TIPO 07
                            conn.execSQL("UPDATE alteracoes SET situacaoenvio='" + "ENVIADO" + "'");

                            // TIPO 08
                            conn.execSQL("UPDATE creditodebito SET situacaoenvio='" + "ENVIADO" + "'");

                            // TIPO 10
                            conn.execSQL("UPDATE titulosrec SET situacaoenvio='" + "ENVIADO" + "'");

                            // TIPO 03
                            conn.execSQL("UPDATE gpscliente SET situacao='" + "ENVIADO" + "'");

                            // TIPO 04
                            conn.execSQL("UPDATE periodorecebimento SET situacao='" + "ENVIADO" + "'");

                            // TIPO 05
                            conn.execSQL("UPDATE telefonesporcliente SET situacao='" + "ENVIADO" + "'");

                            // TIPO 01
                            conn.execSQL("UPDATE remessaarquivo SET situacao='" + "ENVIADO" + "'");

                            MensagemToasts.MsgAlerta(AcertoFinalizar.this, " ARQUIVO ENVIADO COM SUCESSO!!! ");
                        }
                    });

                } catch (Exception e) {
                    falha(e);
                }
            }
        };

        t.start();
    }


}
