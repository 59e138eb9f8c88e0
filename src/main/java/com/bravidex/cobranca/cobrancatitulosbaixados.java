/*
 * Lets a collector settle a client's titles that are marked BAIXA. onCreate loads the collector
 * and client rows from the local SQLite database, lists those titles, and puts their total (fine
 * and interest included) in the received-amount field. The collector picks a payment method and
 * may edit the amount, and Finalizar checks the amount against the total before calling
 * baixatitulos, which writes the receipts and marks the titles PAGO. The card and PIX methods are
 * handled by other activities, whose results come back through onActivityResult. Methods share
 * state through fields, mainly Clienteid, ValorBaixado, FormaPagamento, Baixado and the open
 * connection conn.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.text.InputType;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.Utilitarios.GPSTracker;
import com.bravidex.cobranca.Utilitarios.MensagemToasts;
import com.bravidex.cobranca.Utilitarios.TituloArrayAdapter;
import com.bravidex.cobranca.dominio.PonteTitulos;
import com.bravidex.cobranca.dominio.RepositorioTitulos;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class cobrancatitulosbaixados extends Activity {

    private BancodeDados database;
    /**
     * Opened writable in onCreate and used directly by the queries and updates in this screen.
     */
    private SQLiteDatabase conn;
    private RepositorioTitulos repositorioTitulos;
    private PonteTitulos ponteTitulos;

    private TextView txtQtbaixado;
    private TextView txtValorBaixado;
    /**
     * onCreate fills this with the total using a dot decimal separator. Finalizar, baixatitulos,
     * imprimir and UsarTroco all read it back with Double.parseDouble.
     */
    private EditText edtValorRecebido;

    private ArrayAdapter<PonteTitulos> adpTitulos;
    private ListView lstTitulos;

    Button BotaoFinalizar;
    RadioButton rbDinheiro, rbCartao, rbCheque;

    /**
     * Baixado is NAO after onCreate and becomes SIM once baixatitulos has written the receipts.
     * Remarcar becomes SIM only through the reschedule dialog, and registraRecebimentoCliente then
     * sets the client's status to COBRANCA instead of RECEBIDO.
     */
    String  Clienteid,Cobradorid,Caixaid,Plano,Matricula,ConfigEnviaSMS,Baixado,HoraAtual,DataAtualString,reciboimpresso,
            Remarcar,ClienteRemarcado,TipodeConexao,NrTelefone,TipoAcerto,NomeEmpresa,NomeCobrador,Grupo,
            EnderecoCliente,BairroCliente,CidadeCliente,IdadeCliente,NomeCliente,DataVencimentoUltimo;

    /**
     * The FormaRecebimento values come from the card screen's result (request code 8), and TxId
     * comes from the PIX result. Each new titulosrec row copies them as they are, including null
     * when that screen was not used.
     */
    String FormaRecebimentoParcelas = "1", FormaRecebimentoBandeira, FormaRecebimentoNSU, FormaRecebimentoUD, TxId;

    /**
     * NotasRecebidas is the running sum of the banknote buttons and is never reset here. Distancia
     * comes from the intent and is stored in the visita row. A LatitudeCliente of 0.0 is read as
     * meaning the client has no stored point.
     */
    Double NotasRecebidas=0.0,Distancia=0.0,LatitudeGPS,LongitudeGPS,LatitudeCliente,LongitudeCliente;
    String   PegaData;
    String PagaComissao = "SIM";
    /**
     * Read from column 5 of the cobrador row. How it is used depends on TipoAcerto: for COMISSAO
     * it is multiplied by each title's value, and for TAXA RECEBIDA it is stored as it is.
     */
    Double ValorComissao;
    Integer DiaRemarcado;
    /**
     * This is today at midnight, parsed in onCreate. Receipts and the visita row store it through
     * String.valueOf, which gives Date.toString text rather than dd/MM/yyyy.
     */
    Date DataAtual;

    private Integer DiaAtual ;

    /**
     * The month is zero-based, as Calendar returns it, which is also what DatePickerDialog expects
     * in RemarcaDialogo.
     */
    int dd, mm, yy;
    /**
     * The BAIXA total rounded to two decimals. Finalizar and baixatitulos subtract the received
     * amount from it to get the credit or debit.
     */
    Double ValorBaixado;
    int MesAtual;
    String formattedDate;
    String formattedDateSQL;

    /**
     * Set to SIM by mostraTitulosBaixados when one of the BAIXA titles is for the current month
     * and year. It is passed to ImprimirRec with every print.
     */
    String BaixadoDoMes = "NAO";
    GPSTracker gps;
    private LocationManager locationManager;
    /**
     * Formats using the default locale, which can produce a comma. That is why the results are
     * passed through replace(",", ".") before being parsed or put in the editable field.
     */
    DecimalFormat precision = new DecimalFormat("0.00");

    Double LatitudeEscritorio=0.0, LongitudeEscritorio=0.0;
    /**
     * TxtMesesPago is rebuilt by baixatitulos and used in the SMS text. FormaPagamento starts as
     * DINHEIRO, matching the radio button checked in onCreate. It is an empty string while the
     * card screen is pending, and Finalizar refuses to proceed in that state.
     */
    String TxtMesesPago,FormaPagamento="DINHEIRO";
    String TxtNomesDependentes;
    Double ValorTroco;
    /**
     * mostraTitulosBaixados appends to DescricaoMesesBaixados and never clears it, so each call
     * adds the months again. The text is sent to the PIX screen as the charge description.
     */
    String  DescricaoMesesBaixados="",CPFTitular="";
    /**
     * The PIX screen's request code; the card screen uses the literal 8.
     */
    private static final int REQUEST_RETORNOGERACAOPIX = 113;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cobrancatitulosbaixados);

        lstTitulos = (ListView) findViewById(R.id.lstTitulos);
        txtQtbaixado = (TextView) findViewById(R.id.txtQtBaixado);
        txtValorBaixado = (TextView) findViewById(R.id.txtValorBaixado);
        // txtTroco and btoUsarTroco are declared further down, beside the banknote handlers. The
        // use-change button stays hidden until a banknote button is pressed.
        txtTroco = (TextView) findViewById(R.id.txtTroco);
        edtValorRecebido = (EditText) findViewById(R.id.edtValorRecebido);
        BotaoFinalizar = (Button) findViewById(R.id.BotaoFinalizar);
        rbDinheiro = (RadioButton)findViewById(R.id.btoDinheiro) ;
        rbDinheiro.setChecked(true);
        rbCartao = (RadioButton)findViewById(R.id.btoCartao) ;
        rbCheque = (RadioButton)findViewById(R.id.btoCheque) ;
        btoUsarTroco = (Button) findViewById(R.id.btoUsarTroco);
        btoUsarTroco.setVisibility(View.INVISIBLE);


        //Pega dados passados na Intent
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Clienteid is the key for every client and title query on this screen.
            Clienteid  = extras.getString("Chave_ClienteId");
            Distancia = extras.getDouble("Chave_Distancia");
        }

        //Preference

        SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(cobrancatitulosbaixados.this);

        NomeEmpresa = preferencias.getString("NomeEmpresa", "");
        TipodeConexao = preferencias.getString("TipodeConexao", "");
        // Forced to NAO here, so EnviaSMS sends nothing unless something sets it to SIM later.
        ConfigEnviaSMS = "NAO";

        try{

            database = new BancodeDados(this);
            conn = database.getWritableDatabase();

            String sqlCobrador = "SELECT * FROM cobrador";
            Cursor cursor = conn.rawQuery(sqlCobrador, null);
            // Only the first cobrador row is used. Its columns are read by position: 1 is the id,
            // 2 the name, 4 the settlement type and 5 the commission value.
            if (cursor.moveToFirst())
            {
                Cobradorid = cursor.getString(1);
                NomeCobrador = cursor.getString(2);
                TipoAcerto = cursor.getString(4);
                ValorComissao = cursor.getDouble(5);
            }

            String sqlCliente = "SELECT * FROM clientes WHERE clienteid=?";
            Cursor cursor2 = conn.rawQuery(sqlCliente, new String[]{String.valueOf(Clienteid)});
            // Columns are read by position except CPF, which is looked up by name. If no client
            // row matches, these fields stay null.
            if(cursor2.moveToFirst())
            {
                NrTelefone =  cursor2.getString(17);
                NomeCliente =  cursor2.getString(2);
                Grupo =  cursor2.getString(3);
                Matricula =  cursor2.getString(4);
                Plano =  cursor2.getString(26);
                EnderecoCliente =  cursor2.getString(5);
                BairroCliente =  cursor2.getString(7);
                CidadeCliente =  cursor2.getString(8);
                IdadeCliente =  cursor2.getString(10);
                // A null coordinate is read as 0, as the client screen reads it.
                LatitudeCliente =  cursor2.getDouble(19);
                LongitudeCliente =  cursor2.getDouble(20);
                ClienteRemarcado = cursor2.getString(36);
                CPFTitular = cursor2.getString(cursor2.getColumnIndex("CPF"));
            }

            repositorioTitulos = new RepositorioTitulos(conn);
            // Building the adapter also sets BaixadoDoMes, DataVencimentoUltimo and
            // DescricaoMesesBaixados, and it may open the reschedule dialog.
            adpTitulos = mostraTitulosBaixados(cobrancatitulosbaixados.this);
            lstTitulos.setAdapter(adpTitulos);



            // Worked example: two BAIXA titles of 50.00, one carrying a 2.50 fine and no interest,
            // give 50 + 50 + 2.50 + 0 = 102.50 with a count of 2. When there are no rows,
            // sum(valor) is NULL and is read as 0.
            String sql3 = "SELECT sum(valor) + IFNULL(sum(ValorMulta), 0) + IFNULL(sum(ValorJuros), 0)  " +
                    " AS Total, count(id) AS quantidade FROM titulos WHERE clienteid=? AND situacao='BAIXA'";


            Cursor cursor3 = conn.rawQuery(sql3, new String[]{String.valueOf(Clienteid)});
            if (cursor3.moveToFirst()==true)
            {
                Double ValorBaixadoDouble = cursor3.getDouble(0);
                Double ValorBaixadoTratado = ValorBaixadoDouble*100/100;
                // Formatting and then parsing back rounds to two decimals, so 102.499 becomes
                // "102.50" and then 102.5. In a comma locale, "102,50" is turned into "102.50"
                // before parsing.
                ValorBaixado = Double.parseDouble(precision.format(ValorBaixadoTratado).replace(",","."));

                // The editable field gets the dot form so it can be parsed later; the label gets
                // the locale-formatted text.
                edtValorRecebido.setText(precision.format(ValorBaixadoTratado).replace(",","."));
                txtValorBaixado.setText(precision.format(ValorBaixadoTratado));
                txtQtbaixado.setText(""+cursor3.getString(1));

            }
            // The screen starts unsettled, so Finalizar takes the validation path and imprimir
            // refuses to print.
            Baixado = "NAO";



        }
        catch (Exception e)
        {
            // Any failure while loading shows the message, both as a toast and as a dialog, and
            // then closes the screen with finish().
            Toast.makeText(getApplicationContext(),"Não há titulos baixados "+e.getMessage(),Toast.LENGTH_LONG).show();
            AlertDialog.Builder builder = new AlertDialog.Builder(cobrancatitulosbaixados.this);
            builder.setMessage("Falha na Conexao erro: "+e.getMessage());
            builder.setNeutralButton("OK",null);
            builder.show();
            finish();
        }


        //Pega data e hora
        Time now = new Time(Time.getCurrentTimezone());
        now.setToNow();
        // %k is the hour from 0 to 23, padded with a space rather than a zero. The result is
        // stored as hora/horarec and as the visita tempo.
        HoraAtual = now.format("%k:%M:%S");


        //Pegar data atual formatado
        Calendar c = Calendar.getInstance();
        dd = c.get(Calendar.DAY_OF_MONTH);
        mm = c.get(Calendar.MONTH);
        yy = c.get(Calendar.YEAR);

        DiaAtual = dd ;
        MesAtual = mm+1;
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // Day and month are not zero-padded here, and the dd/MM/yyyy parse still accepts single
        // digits.
        PegaData = dd + "/" + MesAtual + "/" + yy;
        try {
            DataAtual = dateFormat.parse(PegaData);
        } catch (Exception e) {
            e.printStackTrace();
        }


        //Pegar dados do caixa
        String sqlCaixa = "SELECT * FROM caixacobranca WHERE dia='"+DiaAtual+"' ORDER BY id DESC";
        // Takes the newest caixacobranca row whose dia equals today's day of the month. If there
        // is none, Caixaid stays null and so does the caixaid column written by baixatitulos.
        Cursor cursor5 = conn.rawQuery(sqlCaixa, null);
        if(cursor5.getCount() > 0){

            cursor5.moveToFirst();
            String Aberto = cursor5.getString(2);
            Aberto.equals("ABERTO");
            Caixaid = cursor5.getString(1);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Keeps the display awake while this screen is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Card screen result. If it is cancelled, FormaPagamento stays the empty string set by
        // RecebimentoEmCartao, so Finalizar keeps asking for a payment method.
        if (requestCode == 8) {
            if (resultCode == Activity.RESULT_OK) {
                FormaPagamento = data.getStringExtra("Chave_FormaPagamento");
                FormaRecebimentoParcelas = data.getStringExtra("Chave_FormaPagamentoParcelas");
                FormaRecebimentoBandeira = data.getStringExtra("Chave_FormaPagamentoBandeira");
                FormaRecebimentoNSU = data.getStringExtra("Chave_FormaPagamentoNSU");
                FormaRecebimentoUD = data.getStringExtra("Chave_FormaPagamentoUD");
                Toast.makeText(this, "Forma de Pgto: " + FormaPagamento,
                            Toast.LENGTH_SHORT).show();
            }
        }
        // PIX result. On success, the received field already holds ValorBaixado (set before
        // launch), so Finalizar normally takes its equal-amount branch and settles immediately.
        if (requestCode == REQUEST_RETORNOGERACAOPIX) {

            if (resultCode == Activity.RESULT_OK) {

                MensagemToasts.MsgAlerta(cobrancatitulosbaixados.this, "PIX RECEBIDO COM SUCESSO !!!");

                TxId = data.getStringExtra("Chave_TxId");
                FormaPagamento = data.getStringExtra("Chave_FormaPagamento");
                this.Finalizar();
            }


        }
    }

    /**
     * Returns the adapter of this client's BAIXA titles, ordered by year and then month. While
     * reading them it also fills the month description, the last due date and the current-month
     * flag.
     */
    public TituloArrayAdapter mostraTitulosBaixados(Context contx) {

            BaixadoDoMes = "NAO";
            Calendar calendar1 = Calendar.getInstance();
            calendar1.get(Calendar.DAY_OF_MONTH);
            // This local variable hides the field of the same name and is zero-based. MesPagando
            // adds one to match the 1-based mes in column 7: a Calendar.MONTH of 2 gives 3.
            int MesAtual = calendar1.get(Calendar.MONTH);
            int AnoAtual = calendar1.get(Calendar.YEAR);
            int MesPagando = MesAtual+1;
        //Pega data e hoje atual formatado
        Calendar c = Calendar.getInstance();
        System.out.println("Current time =&gt; " + c.getTime());
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        // This yyyy/MM/dd value is overwritten with dd/MM/yyyy text when baixatitulos runs.
        formattedDate = df.format(c.getTime());
        TituloArrayAdapter adpTitulos = new TituloArrayAdapter(contx, R.layout.linha_titulos);
            String sql2 = "SELECT * FROM titulos WHERE clienteid=? AND situacao='BAIXA' order by ano, mes ";
            Cursor cursor2 = conn.rawQuery(sql2, new String[]{String.valueOf(Clienteid)});

            // With no BAIXA rows, the adapter is returned empty and the overdue check is skipped.
            if (cursor2.getCount() > 0 ) {
                cursor2.moveToFirst();
                do {
                    PonteTitulos ponteTitulos = new PonteTitulos();
                    ponteTitulos.setTituloid(cursor2.getString(1));
                    ponteTitulos.setClienteid(cursor2.getString(2));
                    ponteTitulos.setCobradorid(cursor2.getString(3));
                    ponteTitulos.setCobradorid(cursor2.getString(3));
                    ponteTitulos.setMes(cursor2.getString(4));
                    // valor is read as a string and converted. A null or non-numeric value throws,
                    // and onCreate's catch then closes the screen.
                    ponteTitulos.setValor(Double.valueOf(cursor2.getString(5)));
                    ponteTitulos.setSituacao(cursor2.getString(6));
                    adpTitulos.add(ponteTitulos);
                    int MesTitulo = cursor2.getInt(7);
                    int AnoTitulo = cursor2.getInt(8);
                    if ((MesPagando == MesTitulo ) && (AnoAtual == AnoTitulo )){
                        BaixadoDoMes = "SIM";
                    }
                    // Because of the ordering, this ends up holding the due date of the latest
                    // title. baixatitulos uses it as the datastring of the credit/debit row.
                    DataVencimentoUltimo = cursor2.getString(16);
                    String MesDescricao = cursor2.getString(4);
                    DescricaoMesesBaixados += " "+MesDescricao+" ";

                } while (cursor2.moveToNext());

                // Runs only when no BAIXA title is for the current month. The comparison with
                // Date('now') is text against 'YYYY-MM-DD', so it orders correctly only for due
                // dates stored in that form.
                if (BaixadoDoMes.equals("NAO") )
                {
                    String sql5 = "SELECT clienteid FROM titulos WHERE clienteid=? " +
                            "AND Vencimento <= Date('now')  AND Situacao = 'EM ABERTO' ";
                    Cursor cursor5 = conn.rawQuery(sql5, new String[]{String.valueOf(Clienteid)});
                    System.out.println("Resultado em atraso " + cursor5.getCount() + " " +
                            "SELECT count(id) AS quantidade FROM titulos WHERE clienteid='"+Clienteid+"' " + "" +
                            "AND Vencimento <= Date('now') AND Situacao = 'Em Aberto'");
                    // The reschedule dialog opens only when an open title is overdue and the
                    // client's column 36 reads SIM.
                    if ((cursor5.getCount()>0) && (ClienteRemarcado.equals("SIM")))
                    {
                        RemarcaoRetorno();
                    }
                }
            }
                return adpTitulos;
    }

    public void BotaoFinalizar(View view) {

        Finalizar();
    }

    /**
     * Once Baixado is SIM this only reopens the receipt. Otherwise it validates the method and
     * amount before calling baixatitulos, which also updates the client status and GPS.
     */
    public void Finalizar(){

        if (edtValorRecebido.getText().toString().equals(""))
        {
            Toast.makeText(getApplicationContext(), "ATENÇÃO, informe o valor recebido", Toast.LENGTH_LONG).show();
        }
        else if (Baixado.equals("SIM"))
        {   String ValorRec = edtValorRecebido.getText().toString();
            // The field holds a dot decimal (the screen fills it that way); a comma would make
            // parseDouble throw NumberFormatException.
            Double ValorCD = Double.parseDouble(ValorRec);
            ValorCD = ValorBaixado - ValorCD;
            System.out.println("Retorno CD 1 " + ValorCD);
            Intent lauchIntent = new Intent(cobrancatitulosbaixados.this, ImprimirRec.class);
            lauchIntent.putExtra("Chave_FormadePagamento", FormaPagamento);
            lauchIntent.putExtra("Chave_BaixadoDoMes", BaixadoDoMes);
            lauchIntent.putExtra("Chave_ValorCD", ValorCD);
            startActivity(lauchIntent);


        }
        else
        {

            // Only the card button leaves this empty, until its screen returns a method.
            if (FormaPagamento.equals("")){

                Toast.makeText(getApplicationContext(), "ATENÇÃO, você deve selecionar uma forma de pagamento", Toast.LENGTH_LONG).show();

            }
            else {

                // Needs at least one BAIXA title with a positive value. Otherwise nothing happens
                // and no message is shown.
                String sql2 = "SELECT * FROM titulos WHERE clienteid=? AND situacao='BAIXA' and Valor >0.0";
                Cursor cursor2 = conn.rawQuery(sql2, new String[]{String.valueOf(Clienteid)});
                if (cursor2.getCount() > 0) {
                    // The last row's valor (column 5) is the base for both percentage limits
                    // below.
                    cursor2.moveToLast();
                    String ValorRec = edtValorRecebido.getText().toString();
                    Double ValorCD = Double.parseDouble(ValorRec);
                    ValorCD = ValorBaixado - ValorCD;
                    Double ValorOriginalTitulo = cursor2.getDouble(5);
                    Double PercentualDouble = 0.0;
                    // Worked example: total 100, last title 60, received 150 gives a credit of
                    // -50, and 50/60 is 83.3%, above 70%, so it is rejected. Received 130 gives
                    // -30, which is 50%, so it is accepted.
                    if (Double.parseDouble(ValorRec) > ValorBaixado) {


                        // In this branch ValorCDaux is negative, and that negative amount is what
                        // ImprimirRec receives as the credit; the percentage uses its opposite.
                        PercentualDouble = 70.0;
                        Double ValorCDaux = ValorBaixado - Double.parseDouble(ValorRec);
                        Double CDPercentual = (-ValorCDaux / ValorOriginalTitulo) * 100;

                        if (CDPercentual > PercentualDouble) {
                            MensagemToasts.MsgAlerta(cobrancatitulosbaixados.this, "Percentual acima do permitido para baixa! verifique o valor informado");
                        } else {
                            baixatitulos();
                            Intent lauchIntent = new Intent(cobrancatitulosbaixados.this, ImprimirRec.class);
                            lauchIntent.putExtra("Chave_FormadePagamento", FormaPagamento);
                            lauchIntent.putExtra("Chave_BaixadoDoMes", BaixadoDoMes);
                            lauchIntent.putExtra("Chave_ValorCD", ValorCDaux);
                            startActivity(lauchIntent);
                        }
                    }
                    else if (Double.parseDouble(ValorRec) < ValorBaixado)
                    {
                        PercentualDouble = 45.0;
                        Double ValorCDaux = ValorBaixado - Double.parseDouble(ValorRec);
                        Double CDPercentual = (ValorCDaux / ValorOriginalTitulo) * 100;

                        if (CDPercentual > PercentualDouble) {
                            MensagemToasts.MsgAlerta(cobrancatitulosbaixados.this, "Percentual abaixo do permitido para baixa! estorne uma mensalidade");
                        } else {
                            baixatitulos();
                            Intent lauchIntent = new Intent(cobrancatitulosbaixados.this, ImprimirRec.class);
                            lauchIntent.putExtra("Chave_FormadePagamento", FormaPagamento);
                            lauchIntent.putExtra("Chave_BaixadoDoMes", BaixadoDoMes);
                            lauchIntent.putExtra("Chave_ValorCD", ValorCDaux);
                            startActivity(lauchIntent);
                        }

                    }else {
                        baixatitulos();
                        Intent lauchIntent = new Intent(cobrancatitulosbaixados.this, ImprimirRec.class);
                        lauchIntent.putExtra("Chave_FormadePagamento", FormaPagamento);
                        lauchIntent.putExtra("Chave_BaixadoDoMes", BaixadoDoMes);
                        lauchIntent.putExtra("Chave_ValorCD", ValorCD);
                        startActivity(lauchIntent);
                    }

                }


            }

        }

    }

    public void REGISTRApontoGps(String TipoPonto){
        // A latitude of exactly 0.0 is treated as no fix, and nothing is written.
        gps = new GPSTracker(cobrancatitulosbaixados.this);
        LatitudeGPS = gps.getLatitude();
        LongitudeGPS = gps.getLongitude();
        if (LatitudeGPS == 0.0){
            Toast.makeText(this, "Nao foi possivel registrar ponto de GPS!!!", Toast.LENGTH_SHORT).show();
        }
        else {

                // The client's stored coordinates are replaced, and so are the in-memory ones, so
                // later distance checks on this screen measure from the new point.
                conn.execSQL("UPDATE clientes SET latitude='" + LatitudeGPS + "',longitude='"+LongitudeGPS + "' WHERE clienteid=?", new Object[]{String.valueOf(Clienteid)});
                LatitudeCliente = gps.getLatitude();
                LongitudeCliente = gps.getLongitude();
                ContentValues values2 = new ContentValues();
                values2.put("clienteid", Clienteid);
                values2.put("latitude", Double.valueOf(LatitudeGPS));
                values2.put("longitude", Double.valueOf(LongitudeGPS));
                values2.put("tipo", TipoPonto);
                values2.put("situacao", "CADASTRADO");
                // The history row records why the point was taken (INCLUSAO or NOVOPONTO).
                // insertOrThrow raises SQLException if the insert fails.
                conn.insertOrThrow("gpscliente", null, values2);
        }

    }

    /**
     * The client's status, reciboimpresso and GPS point, written by baixatitulos once the
     * method and amount were accepted.
     */
    private void registraRecebimentoCliente(){
             // An empty received field leaves the client's status unchanged, but the later steps
             // still run.
             if (edtValorRecebido.getText().toString().equals(""))
             {
             }
             else
             {
                 if (Remarcar == "SIM")
                 {
                     Toast.makeText(getApplicationContext(), "REMARCADO   ", Toast.LENGTH_SHORT).show();
                     conn.execSQL("UPDATE clientes SET situacaocob='" + "COBRANCA" + "' WHERE clienteid=?", new Object[]{String.valueOf(Clienteid)});
                 }
                 else
                     {
                     conn.execSQL("UPDATE clientes SET situacaocob='" + "RECEBIDO" + "' WHERE clienteid=?", new Object[]{String.valueOf(Clienteid)});
                 }
             }
            // No WHERE clause, so every configuracoes row is reset.
            conn.execSQL("UPDATE configuracoes SET reciboimpresso='NAO'");

            // A client with no stored point gets the current fix as its first point.
            if(LatitudeCliente  == 0.0)
            {
                REGISTRApontoGps("INCLUSAO");
            }
            else{
                gps = new GPSTracker(cobrancatitulosbaixados.this);
                LatitudeGPS = gps.getLatitude();
                LongitudeGPS = gps.getLongitude();

                double lat1=LatitudeCliente;
                double lon1=LongitudeCliente;
                double lat2=LatitudeGPS;
                double lon2=LongitudeGPS;

                // Colatitudes para a lei dos cossenos esférica
                double colatitude1 = Math.toRadians(90 - lat1);
                double colatitude2 = Math.toRadians(90-lat2);
                double cosLatitude1=Math.cos(colatitude1);
                double sinLatitude1=Math.sin(colatitude1);
                double cosLatitude2=Math.cos(colatitude2);
                double sinLatitude2=Math.sin(colatitude2);
                double longdiff = Math.toRadians(lon1-lon2);
                double cosLongdiff=Math.cos(longdiff);
                double distance = Math.acos((cosLatitude1*cosLatitude2)+(sinLatitude1*sinLatitude2*cosLongdiff));

                    // Worked example: 0.001 degree of latitude is 1.745e-5 radians, and times
                    // 6,371,000 that is about 111 m, under the limit. 0.002 degree is about 222 m,
                    // which goes over it. If rounding makes the acos argument exceed 1 the result
                    // is NaN, and NaN > 150 is false.
                    double DistanciaMetros = distance * 6371 * 1000;

                    if (DistanciaMetros> 150  ){

                        SharedPreferences pregps = PreferenceManager.getDefaultSharedPreferences(this);
                        String GPS = pregps.getString("MudarPontoGpsAoReceber", "NAO");

                        // A new point is recorded only when the MudarPontoGpsAoReceber preference
                        // is SIM and the method is DINHEIRO, CREDITO or DEBITO.
                        if ( (GPS.equals("SIM")) &&
                                (FormaPagamento.equals("DINHEIRO") ||
                                FormaPagamento.equals("CREDITO") ||
                                FormaPagamento.equals("DEBITO")) ) {
                            Toast.makeText(this, "Novo Ponto de recebimento detectado!!!", Toast.LENGTH_SHORT).show();
                            REGISTRApontoGps("NOVOPONTO");
                        }
                    }

            }
    }

    /**
     * Order matters: mark the client, record the credit/debit and adjust values first, then
     * re-read, write one titulosrec row per title, add the visita row, and finally flip BAIXA to
     * PAGO.
     */
    public void baixatitulos(){
        registraRecebimentoCliente();

        //Pega data e hora
        Time now = new Time(Time.getCurrentTimezone());
        now.setToNow();
        HoraAtual = now.format("%k:%M:%S");

        //Pegar data atual formatado
        Calendar c = Calendar.getInstance();
        System.out.println("Current time =&gt; " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        // Zero-padded dd/MM/yyyy text, stored as datastring in the receipts and in the visita row.
        formattedDate = df.format(c.getTime());
        try {
           DataAtualString = formattedDate;
        } catch (Exception e) {
            e.printStackTrace();
        }

        gps = new GPSTracker(cobrancatitulosbaixados.this);
        // A fresh reading is stored on every receipt and on the visita row, even when it is 0.0.
        LatitudeGPS = gps.getLatitude();
        LongitudeGPS = gps.getLongitude();
        PagaComissao = "SIM";

        DecimalFormat df2 = new DecimalFormat("#.##") ;

        String sql2 = "SELECT * FROM titulos WHERE clienteid=? AND situacao='BAIXA'";
        String[] argsCliente = new String[]{String.valueOf(Clienteid)};
        Cursor cursor2 = conn.rawQuery(sql2, argsCliente);
        // The receipts and the visita row are written only when BAIXA titles exist; the PAGO
        // update at the end runs either way.
        if (cursor2.getCount()>0) {

            String ValorRec = edtValorRecebido.getText().toString();
            Double ValorCD = Double.parseDouble(ValorRec);
            // A positive value means less was received than the total (DEBITO); a negative value
            // means more was received (CREDITO).
            ValorCD = ValorBaixado - ValorCD;




            if (ValorCD != 0) {
                    String TipoCD = "CREDITO";
                    if (ValorCD > 0) {
                        TipoCD = "DEBITO";
                    }
                    //Se houver credito/deb na baixa
                ContentValues values4 = new ContentValues();
                values4.put("clienteid", Clienteid);
                values4.put("cobradorid", Cobradorid);
                values4.put("tipo", TipoCD);
                values4.put("datastring", DataVencimentoUltimo);
                values4.put("hora", HoraAtual);
                values4.put("valor", Double.valueOf(ValorCD));
                values4.put("situacaoenvio", "CADASTRADO");

                // Worked example: total 100, received 80, so ValorCD is 20. The first open title
                // goes from 50 to 70 and the last BAIXA title from 50 to 30, so the receipts add
                // up to 80. Received 130 turns them into 20 and 80.
                String sql3 = "SELECT * FROM titulos WHERE clienteid=? AND situacao='EM ABERTO'";
                Cursor cursor3 = conn.rawQuery(sql3, argsCliente);
                if (cursor3.getCount()>0)
                {
                    cursor3.moveToFirst();
                    String TituloIdSaldo = cursor3.getString(1);
                    Double ValorAtual = cursor3.getDouble(5);
                    Double ValorFinal = ValorAtual+ValorCD;
                    conn.execSQL("UPDATE titulos SET valor='"+ValorFinal+"' WHERE tituloid=?", new Object[]{String.valueOf(TituloIdSaldo)});
                    values4.put("tituloid", TituloIdSaldo);
                }
                else {
                    // With no open title to carry the balance, the row is linked to the fixed id
                    // 0000000.
                    values4.put("tituloid", "0000000");
                }

                conn.insertOrThrow("creditodebito", null, values4);

                cursor2.moveToLast();
                String TituloId = cursor2.getString(1);
                Double ValorAtual = cursor2.getDouble(5);
                Double ValorFinal = ValorAtual-ValorCD;
                // Reading the rows again makes the loop below use the adjusted value for the last
                // title.
                conn.execSQL("UPDATE titulos SET valor='"+ValorFinal+"' WHERE tituloid=?", new Object[]{String.valueOf(TituloId)});
                    cursor2 = conn.rawQuery(sql2, argsCliente);
                    Toast.makeText(getApplicationContext(), "Associado ficou com Cred/Deb: R$ " + ValorCD, Toast.LENGTH_LONG).show();

                }
                TxtMesesPago = "";
                cursor2.moveToFirst();
                    // One receipt per BAIXA title. Its amount is valor plus fine plus interest,
                    // with a NULL fine or interest read as 0.
                    do {
                        String sql4 = "SELECT * FROM titulosrec WHERE tituloid=?";
                        Cursor cursor4 = conn.rawQuery(sql4, new String[]{String.valueOf(cursor2.getString(1))});
                        int count = cursor4.getCount();
                        // A title that already has a titulosrec row is updated in place, not
                        // inserted, with the same amount the insert records. Its month is then not
                        // added to TxtMesesPago.
                        if (count > 0) {
                            conn.execSQL("UPDATE titulosrec SET impresso='NAO', datastring=?, situacaoenvio='CADASTRADO', valor='" + (cursor2.getDouble(5) + cursor2.getDouble(cursor2.getColumnIndex("ValorMulta")) + cursor2.getDouble(cursor2.getColumnIndex("ValorJuros"))) + "' WHERE tituloid=?",
                                    new Object[]{String.valueOf(DataAtualString), String.valueOf(cursor2.getString(1))});
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("tituloid", cursor2.getString(1));
                            values.put("clienteid", cursor2.getString(2));
                            values.put("cobradorid", cursor2.getString(3));
                            values.put("descricaomes", cursor2.getString(4));
                            values.put("mes", cursor2.getInt(7));
                            values.put("ano", cursor2.getInt(8));
                            values.put("valor", cursor2.getDouble(5) + cursor2.getDouble(cursor2.getColumnIndex("ValorMulta")) + cursor2.getDouble(cursor2.getColumnIndex("ValorJuros")));
                            values.put("grupo", cursor2.getString(9));
                            values.put("matriculaid", cursor2.getString(10));
                            values.put("tipo", cursor2.getString(11));
                            values.put("tiporecebimento", cursor2.getString(13));
                            values.put("vencimento", cursor2.getString(16));
                            values.put("valoradicional", cursor2.getDouble(15));

                            Double TitValor = cursor2.getDouble(5);
                            Double TitComissao = ValorComissao;

                            // The commission base is valor alone, without fine or interest: 50 and
                            // a ValorComissao of 0.10 store 5.0. For any TipoAcerto other than
                            // these three, no valorcomissao is written.
                            if (TipoAcerto.equals("COMISSAO")) {
                                values.put("valorcomissao", TitValor * TitComissao);
                            }
                            if (TipoAcerto.equals("TAXA RECEBIDA")) {
                                values.put("valorcomissao", ValorComissao);
                            }
                            if (TipoAcerto.equals("SALARIO")) {
                                values.put("valorcomissao", 0);
                            }
                            values.put("datarec", String.valueOf(DataAtual));
                            values.put("datastring", DataAtualString);
                            values.put("horarec", HoraAtual);
                            values.put("latitude", Double.valueOf(LatitudeGPS));
                            values.put("longitude", Double.valueOf(LongitudeGPS));
                            values.put("impresso", "NAO");
                            values.put("caixaid", Caixaid);
                            values.put("valororiginal", cursor2.getString(17));
                            values.put("Referencia", cursor2.getString(18));
                            values.put("Filial", cursor2.getString(19));
                            values.put("situacaoenvio", "CADASTRADO");
                            values.put("NrParcela", cursor2.getString(20));
                            values.put("FormaPagamento", FormaPagamento);
                            values.put("FormaPagamentoParcelas", FormaRecebimentoParcelas);
                            values.put("FormaPagamentoBandeira", FormaRecebimentoBandeira);
                            values.put("FormaPagamentoNSU", FormaRecebimentoNSU);
                            values.put("FormaPagamentoUD", FormaRecebimentoUD);
                            values.put("FormaPagamentoTxId", TxId);
                            values.put("ValorMulta", Double.valueOf(cursor2.getDouble(cursor2.getColumnIndex("ValorMulta"))));
                            values.put("ValorJuros", Double.valueOf(cursor2.getDouble(cursor2.getColumnIndex("ValorJuros"))));
                            conn.insertOrThrow("titulosrec", null, values);
                            String descricaomes = cursor2.getString(4);
                            // Only months inserted in this pass go into the SMS text, one per
                            // line.
                            TxtMesesPago = TxtMesesPago + descricaomes + "\n";
                        }

                    }while(cursor2.moveToNext());

                // Each call that finds BAIXA titles adds exactly one RECEBIMENTO visit row.
                ContentValues values = new ContentValues();
                values.put("clienteid", Clienteid);
                values.put("cobradorid", Cobradorid);
                values.put("tipo", "RECEBIMENTO");
                values.put("data", String.valueOf(DataAtual));
                values.put("datastring", DataAtualString);
                values.put("hora", HoraAtual);
                values.put("latitude", Double.valueOf(LatitudeGPS));
                values.put("longitude", Double.valueOf(LongitudeGPS));
                values.put("distancia", Distancia);
                values.put("caixaid", Caixaid);
                values.put("diavisita",DiaAtual);
                values.put("situacaoenvio", "CADASTRADO");
                values.put("tempo", HoraAtual);
                conn.insertOrThrow("visita", null, values);

                // From here on, Finalizar and imprimir only reopen the receipt.
                Baixado = "SIM";


           }
        // This runs last so the loops above still find the rows as BAIXA. Afterwards this client's
        // titles no longer match any BAIXA query, and the Total shown would read as zero.
        conn.execSQL("UPDATE titulos SET situacao='PAGO' WHERE situacao='BAIXA' AND clienteid=?", new Object[]{String.valueOf(Clienteid)});

    }

    public void imprimir(View view) {

        // Reprints with the difference recomputed from whatever the received field holds now.
        if (Baixado.equals("SIM")) {
            String ValorRec = edtValorRecebido.getText().toString();
            Double ValorCD = Double.parseDouble(ValorRec);
            ValorCD = ValorBaixado - ValorCD;
            Intent lauchIntent = new Intent(cobrancatitulosbaixados.this, ImprimirRec.class);
            lauchIntent.putExtra("Chave_FormadePagamento", FormaPagamento);
            lauchIntent.putExtra("Chave_BaixadoDoMes", BaixadoDoMes);
            lauchIntent.putExtra("Chave_ValorCD", ValorCD);
            startActivity(lauchIntent);

        }
        else {
            Toast.makeText(getApplicationContext(), "A BAIXA NAO FOI REALIZADA", Toast.LENGTH_LONG).show();
        }

    }

    public void EnviaSMS() {
        // Sends only when enabled and the client has a non-empty phone. The text lists
        // TxtMesesPago, so it is empty if baixatitulos has not inserted any receipts.
        if (ConfigEnviaSMS.equals("SIM")) {
            if (NrTelefone != null) {
                if (!NrTelefone.equals("")) {
                    String destino = NrTelefone;
                    String mensagem = "A " + NomeEmpresa + " CONFIRMA: O PGTO DOS MESES DE " + TxtMesesPago;
                    SmsManager smsManager = SmsManager.getDefault();
                    smsManager.sendTextMessage(destino, null, mensagem, null, null);
                }
            }
        }
    }

    public void RemarcaDialogo(View view) {

        final DatePickerDialog.OnDateSetListener popupDatePickerListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datepicker, int year, int month, int day) {

            }
        };

        // Opens the date picker preset to the date read in onCreate.
        new DatePickerDialog(this,
                popupDatePickerListener,
                yy, mm, dd).show();
    }

    public void Remarcao(View view) {
        RemarcaoRetorno();
    }

    /**
     * Asks for a new collection day as a number. Any integer is accepted with no range check, and
     * a number too large for an int throws NumberFormatException.
     */
    public void RemarcaoRetorno(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Remarcação de recebimento ");
        alert.setMessage("Atenção, a mensalidade do mês corrente não foi baixada, Informe um novo dia do retorno");
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (!input.getText().toString().equals("")){
                    String Dia = input.getText().toString();
                    DiaRemarcado = Integer.valueOf(Dia);
                    Remarcar = "SIM";
                    // The client keeps this day and remarcado SIM, and Remarcar makes the upcoming
                    // settlement mark the client COBRANCA.
                    conn.execSQL("UPDATE clientes SET receberdia='" + DiaRemarcado + "', remarcado='SIM' WHERE clienteid=?", new Object[]{String.valueOf(Clienteid)});
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // Canceled.
                dialog.cancel();

            }
        });

        alert.show();

    }
    Button btoUsarTroco;
    private TextView txtTroco;
    public void nota100(View view) {
        // Worked example: total 82.50, a 100 note shows change 17.5, and a further 20 shows 37.5.
        // String.valueOf does not pad to two decimals.
        NotasRecebidas = NotasRecebidas+100.0;
        ValorTroco = NotasRecebidas  - ValorBaixado;
        txtTroco.setText(String.valueOf(ValorTroco));
        btoUsarTroco.setVisibility(View.VISIBLE);

    }

    public void nota50(View view) {
        NotasRecebidas = NotasRecebidas+50.0;
        ValorTroco = NotasRecebidas - ValorBaixado;
        txtTroco.setText(String.valueOf(ValorTroco));
        btoUsarTroco.setVisibility(View.VISIBLE);
    }

    public void nota20(View view) {
        NotasRecebidas = NotasRecebidas+20.0;
        ValorTroco = NotasRecebidas  - ValorBaixado;
        txtTroco.setText(String.valueOf(ValorTroco));
        btoUsarTroco.setVisibility(View.VISIBLE);
    }

    public void nota10(View view) {
        NotasRecebidas = NotasRecebidas+10.0;
        ValorTroco = NotasRecebidas  - ValorBaixado;
        txtTroco.setText(String.valueOf(ValorTroco));
        btoUsarTroco.setVisibility(View.VISIBLE);
    }

    public void nota5(View view) {
        NotasRecebidas = NotasRecebidas+5.0;
        ValorTroco = NotasRecebidas  - ValorBaixado;
        txtTroco.setText(String.valueOf(ValorTroco));
        btoUsarTroco.setVisibility(View.VISIBLE);
    }

    public void nota2(View view) {
        NotasRecebidas = NotasRecebidas+2.0;
        ValorTroco = NotasRecebidas  - ValorBaixado;
        txtTroco.setText(String.valueOf(ValorTroco));
        btoUsarTroco.setVisibility(View.VISIBLE);
    }

    public void RecebimentoEmDinheiro(View view) {

        FormaPagamento = "DINHEIRO";
    }

    public void RecebimentoEmDeposito(View view) {
        FormaPagamento = "DEPOSITO";
    }

    /**
     * FormaPagamento stays PIX even if the collector answers no, so Finalizar can still settle as
     * PIX by hand.
     */
    public void RecebimentoPix(View view) {
        FormaPagamento = "PIX";

        // Cria o gerador do AlertDialog
        LayoutInflater inflaterdialog = (LayoutInflater.from(cobrancatitulosbaixados.this));
        View v = inflaterdialog.inflate(R.layout.alert_dialog_personalizada, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(cobrancatitulosbaixados.this);
        final AlertDialog deleteDialog = builder.create();
        deleteDialog.setView(v);

        TextView Texto = (TextView) v.findViewById(R.id.tvMensagem);
        Texto.setText("Deseja gerar uma cobrança PIX agora ?");

        // Configura o botão sim
        v.findViewById(R.id.btoSim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Overwrites any typed amount with the full total, so the PIX result path settles
                // in Finalizar's equal-amount branch.
                edtValorRecebido.setText(""+ValorBaixado);
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(cobrancatitulosbaixados.this);
                // Brackets and hyphens are removed from the phone number; spaces are kept.
                String Telefone = NrTelefone.replace("(","").replace(")","").replace("-","");
                DecimalFormat df = new DecimalFormat("0.00");

                Intent lauchIntent = new Intent(cobrancatitulosbaixados.this,Pix_Gerar.class);

                Bundle it = new Bundle();
                it.putString("Chave_ClienteId",Clienteid);
                it.putString("Chave_CobradorId",Cobradorid);
                it.putString("Chave_Nome",NomeCliente);
                it.putString("Chave_CPF",""+CPFTitular);
                // Formatted with the default locale, so the value can use a comma.
                it.putString("Chave_Valor",df.format(ValorBaixado));
                it.putString("Chave_Telefone",Telefone);
                it.putString("Chave_Descricao",DescricaoMesesBaixados);
                lauchIntent.putExtras(it);
                startActivityForResult(lauchIntent,REQUEST_RETORNOGERACAOPIX);

                deleteDialog.dismiss();

            }
        });
        v.findViewById(R.id.btoNao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();

            }
        });

        deleteDialog.show();

    }



    public void RecebimentoEmCartao(View view) {
        // Cleared until the card screen returns, so Finalizar refuses to settle in the meantime.
        FormaPagamento = "";
        Intent lauchIntent = new Intent(cobrancatitulosbaixados.this,CobrancaFormaPagamento.class);
        startActivityForResult(lauchIntent,8);

    }

    public void RecebimentoEmCheque(View view) {
        FormaPagamento = "CHEQUE";
    }

    public void UsarTroco(View view) {
        // Worked example: received 82.5 and change 17.5 give 100.0. The change label then reads
        // 0.00, so pressing again adds nothing until a banknote button recomputes it from
        // NotasRecebidas.
        String ValorRecebido = edtValorRecebido.getText().toString();
        Double ValorRec = Double.parseDouble(ValorRecebido);
        Double ValorTroco = Double.parseDouble(txtTroco.getText().toString());
        Double ValorSomado = ValorRec+ValorTroco;
        // Double's string form uses a dot, so the field still parses later.
        edtValorRecebido.setText(""+ValorSomado);
        txtTroco.setText("0.00");
        Toast.makeText(this, "Troco Utilizado no recebimento",
                Toast.LENGTH_SHORT).show();
    }
}
