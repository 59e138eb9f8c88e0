/*
 * Prints a daily receipts summary on a Bluetooth printer for a date picked on screen. onCreate
 * opens the local SQLite database and loads the printer address, company data and slogan from the
 * first configuracoes row, and the collector from the first cobrador row, into fields. onStart
 * connects to the printer on a background thread, which sets mBthConnector and mPrinter, and
 * progress and error dialogs are posted to the UI thread through mHandler. The print button calls
 * AcertoCompleto, which queries titulosrec for the chosen date, prints the logo, then builds and
 * sends one tagged-text receipt. onStop closes the connector, so each start opens a new link.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.Time;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.Toast;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.bluetooth.BluetoothConnector;
import com.datecs.api.printer.Printer;
import com.datecs.api.printer.ProtocolAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ImprimirRecebimentoDiario extends Activity {



    private SQLiteDatabase conn;
    private BancodeDados database;



    /**
     * Filled by onCreate and AcertoCompleto and read back when the receipt text is built, so they
     * carry state between the two.
     */
    String TipoAcertoCob,reciboimpresso,
            DataRecebimento,
            DataAtual,ImprimeIdade,
            HoraAtual,Slogan,formattedDate,CobradorId,NomeCobrador,
            formattedDate1,date1,IP,PortaFTP,Usuario,Senha,SituacaoCliente;
    /**
     * ValorBaixado and ValorComissao come from the aggregate query for the chosen date, and
     * ValorAcertoCob from the cobrador row.
     */
    Double ValorBaixado,ValorComissao,ValorLiquido,
            ValorAcertoCob;
    Integer QuantBaixado,TotalTaxasRecebiveis;


    private String EnddaImpressora;
    private String ClienteId;
    private String Idade;
    private String NomeCliente;
    private String Matricula;
    private String Grupo;
    private String CNPJ;
    private String FONEEMPRESA;

    //Criando variavel
    DatePicker datePicker ;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        int w = getResources().getDisplayMetrics().widthPixels;

        setContentView(R.layout.activity_imprimir_recebimento_diario);


        //Pegando DatePikerem
       datePicker =  (DatePicker) findViewById(R.id.datePicker1);



        // Getting Rganizando o Banco de dados

        try{
            // The database is opened once per creation, and conn serves every later query in this
            // screen.
            database = new BancodeDados(this);
            conn = database.getWritableDatabase();
        }catch(SQLException ex){
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setMessage("Falha na Conexao erro: "+ex.getMessage());
            dlg.setNeutralButton("OK",null);
            dlg.show();
        }


        // Columns are read by position, so the column order of configuracoes must match these
        // indexes. Only the first row is used, and if the table is empty every field stays null.
        Cursor c = conn.rawQuery("SELECT * FROM configuracoes", null);

        if (c.moveToFirst()) {

            // This is the Bluetooth address that the connect thread passes to connectBth.
            EnddaImpressora = c.getString(7);
            CNPJ = c.getString(9);
            FONEEMPRESA = c.getString(11);
            ClienteId = c.getString(4);
            ImprimeIdade = c.getString(16);
            Slogan = c.getString(13);
            reciboimpresso = c.getString(13);
            IP = c.getString(19);
            PortaFTP = c.getString(20);
            Usuario = c.getString(21);
            Senha = c.getString(22);



            }



        Cursor d = conn.rawQuery("SELECT * FROM cobrador", null);
        // Only the first row is read. With no collector yet the fields stay null.
        if (d.moveToFirst()) {
             CobradorId  = d.getString(1);
             NomeCobrador  = d.getString(2);
             TipoAcertoCob   = d.getString(4);
             // getDouble returns the column converted to a double, and NULL reads as 0.
             ValorAcertoCob  = d.getDouble(5);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();


        // Connecting blocks, so mConnectThread's work runs on a new thread rather than the UI thread,
        // each time the screen starts (onStop closed the last link). onStart runs after onCreate, so
        // EnddaImpressora is already loaded when the thread reads it.
        new Thread(this.mConnectThread).start();



        // The flag keeps the display on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }



    public static final String CONNECTION_STRING = "connection_string";



    /**
     * These are set by the connect thread. mPrinter stays null until a connection succeeds, and
     * the print methods write through it.
     */
    private BluetoothConnector mBthConnector;
    private Printer mPrinter;
    /**
     * The Handler is created while the activity is built on the main thread, so the runnables
     * posted to it run on the UI thread.
     */
    private final Handler mHandler = new Handler();
    private ProgressDialog mProgressDialog;


    @Override
    protected void onStop() {
        // Only the connector is closed here. mPrinter keeps its reference and is replaced on the
        // next successful connect.
        super.onStop();
        if (mBthConnector != null)
            try {
                mBthConnector.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }



    /**
     * This object only serves as a Runnable. onStart wraps it in a fresh Thread each time, because
     * a Thread instance can be started only once.
     */
    private final Thread mConnectThread = new Thread() {
        @Override
        public void run() {
            try {

                // The dialog is posted, not shown at once. It appears when the UI thread handles
                // the post.
                showProgress(R.string.msg_connecting);


                connectBth(EnddaImpressora);

                dismissProgress();
            } catch (Exception e) {
            }
        }

        // If the link fails, an error dialog is posted and finish is called. connectBth then
        // returns normally, so run still posts dismissProgress.
        void connectBth(String btAddr) {
            try {
                mBthConnector = BluetoothConnector.getConnector(ImprimirRecebimentoDiario.this);
                mBthConnector.connect(btAddr);

                mPrinter = getPrinter(mBthConnector.getInputStream(), mBthConnector
                        .getOutputStream());

            } catch (IOException ex) {
                error(R.drawable.bluetooth, ex.getMessage());
                finish();
            }
        }

        // In protocol mode, printer traffic goes through channel 1 of the adapter. Otherwise the
        // Printer writes directly to the socket streams.
        Printer getPrinter(InputStream is, OutputStream os) throws IOException {

            ProtocolAdapter protocolAdapter = new ProtocolAdapter(is, os);

            if (protocolAdapter.isProtocolEnabled()) {

                // Printer channel
                ProtocolAdapter.Channel channel = protocolAdapter.getChannel(1);

                InputStream pis = channel.getInputStream();
                OutputStream pos = channel.getOutputStream();

                return new Printer(pis, pos);

            } else {

                return new Printer(is, os);
            }
        }
    };

    /**
     * Show popup dialog.
     */
    private void showProgress(final String message) {
        // Posting lets the connect thread ask for a dialog, because dialogs must be created on the
        // UI thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog = ProgressDialog.show(ImprimirRecebimentoDiario.this,
                        getString(R.string.title_please_wait), message, true);
            }
        });
    }

    /**
     * Show popup dialog.
     */
    private void showProgress(final int resId) {
        showProgress(getString(resId));
    }

    /**
     * Dismiss the popup dialog.
     */
    private void dismissProgress() {
        // The Handler runs posts in order, so this dismiss runs after the earlier show post has
        // created mProgressDialog.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
            }
        });
    }



    /**
     * Runs on the UI thread from the button handler and writes to the printer synchronously. An
     * empty day leaves before any output. Otherwise it prints the logo, the header with the
     * collector, one line per receipt, the per-date total and the quantity and total, and then the
     * slogan.
     */
    private void AcertoCompleto() {

        //Dacender Data do Datepicker
        // Same dd/MM/yyyy form as titulosrec.datastring
        DataRecebimento = String.format("%02d/%02d/%d", datePicker.getDayOfMonth(), datePicker.getMonth() + 1, datePicker.getYear());


        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        Toast.makeText(ImprimirRecebimentoDiario.this, "*Data" + DataRecebimento, Toast.LENGTH_LONG).show();



        //--------------------------- Solitando a Hora --------------------------------------------------------
        Time tempo = new Time(Time.getCurrentTimezone());
        tempo.setToNow();

        // In %k:%M:%S the hour is 0–23 padded with a space, not a zero, and minutes and seconds
        // are two digits.
        HoraAtual = tempo.format("%k:%M:%S");

        //--------------------------- Solitando a Hora --------------------------------------------------------

        //--------------------------- Solitando a Data ---------------------------------------------------------

        Calendar date = Calendar.getInstance();
        int day = date.get(Calendar.DAY_OF_MONTH);
        int month = date.get(Calendar.MONTH);
        int year = date.get(Calendar.YEAR);

        Calendar cc = Calendar.getInstance();

        System.out.println("Current time =&gt; " + cc.getTime());

        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        // DataAtual is the day of printing. It only appears on the receipt, while DataRecebimento
        // selects the rows.
        formattedDate = df.format(cc.getTime());

        try {
            DataAtual = formattedDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        //--------------------------- Solitando a Data e Modificando para String---------------------------------------------------------

        //Realizar Pesquisa dos tiulos baixado

        Cursor titulosrec = conn.rawQuery("SELECT * FROM titulosrec WHERE datastring=?", new String[]{DataRecebimento});

        //Pesquisar Valores totais
        Cursor totalrec = conn.rawQuery("SELECT sum(valor) AS Total, count(id) AS quantidade, sum(valorcomissao) AS TotalComissao FROM titulosrec WHERE datastring=?", new String[]{DataRecebimento});
        // The aggregate query always returns one row. A day without receipts (sum() NULL) prints nothing.
        if (totalrec.moveToFirst() && totalrec.getInt(1) == 0) {
            // Returning here also skips the logo, so nothing reaches the printer for an empty day.
            Toast.makeText(ImprimirRecebimentoDiario.this, "Nenhum recebimento em " + DataRecebimento, Toast.LENGTH_LONG).show();
            return;
        }
        // The image prints first so the logo sits above the text.
        doPrintImage();
        if (totalrec.moveToFirst()) {
            // getDouble reads a NULL sum (no commission recorded) as 0.
            ValorBaixado = totalrec.getDouble(0); ///pegando valor total Baixado
            // The count is read as text and parsed. A count is never NULL, so the parse has
            // digits.
            QuantBaixado = Integer.parseInt(totalrec.getString(1));  //pegando a quantidade total Baixado
            ValorComissao = totalrec.getDouble(2); ///pegando valor total comi

        }



        // Net value is total minus commission, for example 150.00 − 15.00 = 135.00.
        ValorLiquido = ValorBaixado - ValorComissao;

        // The "0.00" pattern always gives two decimals, for example 12.5 becomes "12.50". The
        // separator follows the default locale, which can be a comma.
        DecimalFormat arredonda2 = new DecimalFormat("0.00");

        String ValorBaixadoMostrar = arredonda2.format((ValorBaixado * 100 / 100));
        String ValorComissaoMostrar = arredonda2.format((ValorComissao * 100 / 100));
        String ValorLiquidoMostrar = arredonda2.format((ValorLiquido * 100 / 100));


        //////////////////////////////////Cabecalho//////////////////////////////////////

        //Superior
        StringBuffer buffer = new StringBuffer();

        // CNPJ and FONEEMPRESA come from configuracoes and print as they are, including null if
        // the row was missing.
        buffer.append("CNPJ: " + (CNPJ));
        buffer.append("{br}");
        buffer.append("TELEFONE: {b}" +   (FONEEMPRESA));
        buffer.append("{br}");



        buffer.append("{br}{reset}"); //Pular

        buffer.append("{w}{h}RECEBIMENTO POR DIA");
        buffer.append("{br}");

        buffer.append("{br}{reset}"); //Pular



        //Dados cobrador
        buffer.append(" Data.: {h}{u}{b}" + DataAtual + " {br}{reset}");
        buffer.append(" Hora.: {b}" +  HoraAtual + " {br}{reset}");

        buffer.append(" Cob..: {b}" +  CobradorId +" - " + NomeCobrador  + "{br}{reset}");

        buffer.append("{br}");
        buffer.append("{br}");



        //cabecalho parcela referente a
        buffer.append("{center}Acerto Referente a:{br}{reset}");
        // This header matches the row layout built in the loop below: group, registration,
        // month/year, value.
        buffer.append("{b}Grp | Mat   | Mes/Ano | Valor {br}");

        ///////////////////////////////////////////////////////////////////////////////////

        titulosrec.moveToFirst();

        // A do-while is possible because the count check already returned for zero rows, so the
        // first moveToFirst has a row. Columns 11, 12, 4, 5 and 6 are read by position, and the
        // value prints as a raw double, for example 25.0.
        do {

            buffer.append("{b}" + titulosrec.getString(11) + " | " + titulosrec.getString(12) + " | " + titulosrec.getString(4) + "/"  + titulosrec.getString(5) + "   | " + titulosrec.getDouble(6) + "{br}");


        } while (titulosrec.moveToNext());

        //resumo por Recebimento
/////////////////////////////////// Comando que imprimi consolidados

        Cursor titulosconcol = conn.rawQuery("SELECT datastring, sum(valor) AS Total, count(id) AS quantidade FROM titulosrec WHERE datastring=? GROUP BY datastring", new String[]{DataRecebimento});

        // imprime recbido por data


        buffer.append("{br}");

        buffer.append("Recebimento por data{br}");



        // The query groups on the single filtered date, so this loop produces one line.
        titulosconcol.moveToFirst();

        do {

            // The sum prints through getString, not arredonda2, so it is not padded to two
            // decimals.
            buffer.append("{b}" + titulosconcol.getString(0)+ " | " + titulosconcol.getString(2)+ " | " + "R$ " +  titulosconcol.getString(1) + "{br}{reset}");

        }
        while(titulosconcol.moveToNext()) ;

        //--------------------------------------------

        buffer.append("{br}");
        // QuantBaixado and ValorBaixadoMostrar come from the aggregate read above.
        buffer.append("{h}{u}{b}Quant: {h}{u}{b}{w}" + QuantBaixado + "  {br}{reset}");
        buffer.append("{br}");
        buffer.append("{h}{u}{b}TOTAL: R$ {h}{u}{b}{w}" + ValorBaixadoMostrar + "  {br}{reset}");


        buffer.append("{br}");

        // Slogan is the configuracoes text loaded in onCreate.
        buffer.append("{center}{s}" +  Slogan + "{br}");




        try {
            // reset clears the formatting left by the image print. feedPaper advances the paper
            // past the tear point, and flush pushes out the buffered bytes. An IOException shows a
            // dialog that closes the screen when dismissed.
            mPrinter.reset();
            mPrinter.printTaggedText(buffer.toString());
            mPrinter.feedPaper(110);
            mPrinter.flush();

        } catch (IOException e) {
            error(R.drawable.text, getString(R.string.failed_print_text) + ". " +
                    e.getMessage());
        }



    }




    /**
     * Called before the text so the logo heads the receipt. It shares mPrinter with the text
     * print.
     */
    private void doPrintImage() {



        // The logo is loaded from the cobranca folder on external storage. decodeFile returns null
        // if the file is missing or cannot be decoded, and the text then prints without it.
        Bitmap bitmap = BitmapFactory.decodeFile(CaminhoSD+"logoimp.jpg");
        if (bitmap == null) return;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];



        // Pixels are copied row by row with a stride equal to the width, so the array holds
        // width*height ARGB values.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        try
        {
            mPrinter.reset();
            mPrinter.printImage(pixels, width, height, Printer.ALIGN_CENTER, true);

            mPrinter.feedPaper(1);
        }
        catch (IOException e)
        {
            error(R.drawable.image, getString(R.string.failed_print_image) + ". " +
                    e.getMessage());
        }
    }

    /**
     * Show error message and exit.
     */
    private void error(final int iconId, final String message)
    {
        // Posted so worker threads can report errors. Dismissing the alert finishes the activity.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog dlg = new AlertDialog.Builder(ImprimirRecebimentoDiario.this).setTitle("Error")
                        .setMessage(message)
                        .create();
                dlg.setIcon(iconId);

                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });

                dlg.show();
            }
        });
    }

    /**
     * Built when the instance is created, so the path is fixed for the life of this activity.
     */
    String CaminhoSD = Environment.getExternalStorageDirectory()+File.separator+"cobranca/";




    //OPÇÂO DE IMPRIMIR Sim
    public void OpcSim(View v)
    {

        // Opens the cobrancatitulosbaixados screen on top of this one, which keeps running.
        Intent intent = new Intent(this, cobrancatitulosbaixados.class);
        startActivity(intent);

    }

    public void cmdImprimirRecebimentoDiario(View v)
    {

        // AcertoCompleto prints the logo, then the text; both use mPrinter, which the connect
        // thread sets.
        AcertoCompleto();

    }
}
