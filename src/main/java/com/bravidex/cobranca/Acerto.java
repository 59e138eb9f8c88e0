/*
 * Shows the collector's settlement screen. onCreate opens the local SQLite database, totals every
 * titulosrec row whose situacaoenvio is CADASTRADO into the quantity, value, commission and net
 * fields, and lists those rows. Tapping a row offers a reprint or a digital receipt. The receipt
 * path loads client and collector fields, draws them over a template image, saves it and shares it
 * with a chat app, first adding the client as a phone contact when none exists. RegistrarAcerto
 * creates a remessaarquivo row and stamps its id on the CADASTRADO titles: printing the settlement
 * calls it, and transfer calls it only in digital-only mode, then blocks while any such title
 * still lacks that id. The single conn opened in onCreate is shared by every handler.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.Utilitarios.MensagemToasts;
import com.bravidex.cobranca.Utilitarios.PrefsManager;
import com.bravidex.cobranca.Utilitarios.TituloRecebidoArrayAdapter;
import com.bravidex.cobranca.dominio.PonteTitulos;
import com.bravidex.cobranca.dominio.RepositorioTitulos;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Acerto extends Activity
        implements AdapterView.OnItemClickListener {

    private PonteTitulos ponteTitulos;
    private RepositorioTitulos repositorioTitulos;
    private ListView lstTitulos;
    /**
     * Holds the same adapter lstTitulos displays, so a tapped position maps back to its
     * PonteTitulos.
     */
    private ArrayAdapter<PonteTitulos> adpTitulos;

    /**
     * Writable connection assigned once in onCreate and used by every query and update below.
     */
    private SQLiteDatabase conn;
    private BancodeDados database;

    private TextView txtQtbaixado;
    private TextView txtComissao;
    private TextView txtLiquido;
    private TextView txtValorBaixado;
    /**
     * Sum of the tapped client's titles for the receipt day, set in GerarReciboDigital just before
     * it is formatted onto the image.
     */
    Double ValorBaixado;

    /**
     * Column 9 of the first cobrador row; the value DIARIO makes the net total exclude the
     * commission.
     */
    String PeriodoAcerto;

    private WifiManager wifiManager;
    /**
     * DiaAtual, mm and yy are captured in onCreate and appended to each remessaid in
     * RegistrarAcerto.
     */
    private Integer DiaAtual; /* dia */
    private Integer mm; /* mes */
    private Integer yy; /* ano */
    Context context;
    /**
     * DataAtualString filters titulosrec by datastring for the receipt. onItemClick sets it from
     * the tapped row, and RegistrarAcerto overwrites it with today's dd/MM/yyyy.
     */
    String ClienteId, DataAtualString, formattedDate, HoraAtual;
    String EnderecoCliente, BairroCliente, CidadeCliente, NomeCliente, NrTelefone, Matricula, Idade, SituacaoCliente; //Recibo Digital
    String NomeCobrador, FoneCobrador, CobradorId, IdadeCliente, LatitudeCliente, LongitudeCliente, Grupo; //Recibo Digital
    /**
     * Count of CADASTRADO titles taken in onCreate; ImprimeAcerto prints only when it is above
     * zero.
     */
    Integer TaxasBaixadas;
    String QuantidadeBX; //Recibo Digital
    Date DataAtual; //Recibo Digital
    String Plano; //Recibo Digital
    /**
     * Preference value that chooses which transfer activity TranferirAcerto opens.
     */
    String TipodeConexao;
    Double ValorComissao;
    String Cobradorid;
    /**
     * Overwritten in onCreate from Impressora_SoReciboDigital with NAO as the default; SIM makes
     * TranferirAcerto register the settlement itself.
     */
    String UsarSomenteReciboDigital = ""; //Recibo Digital
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acerto);
        PrefsManager lPrefs = new PrefsManager(this);

        // Kept so EnviarwhatsReciboDigital can start the send Intent through this activity.
        this.context = this;
        lstTitulos = (ListView) findViewById(R.id.lstTitulos);
        txtQtbaixado = (TextView) findViewById(R.id.txtQtbaixado);
        txtValorBaixado = (TextView) findViewById(R.id.txtValorBaixado);


        txtComissao = (TextView) findViewById(R.id.txtComissao);
        txtLiquido = (TextView) findViewById(R.id.txtLiquido);


        lstTitulos.setOnItemClickListener(this);

        try {

            //abre banco de dados
            database = new BancodeDados(this);
            conn = database.getWritableDatabase();
            // Only the first cobrador row is read. With an empty table, getString on the
            // unpositioned cursor throws and control lands in the catch below.
            Cursor cursor = conn.rawQuery("SELECT * FROM cobrador", null);
            cursor.moveToFirst();
            PeriodoAcerto = cursor.getString(9);

            // An aggregate with no GROUP BY returns exactly one row, so moveToFirst succeeds even
            // when no title is CADASTRADO; the count is then 0.
            String sql = "SELECT sum(valor) AS Total, count(id) AS quantidade, sum(valorcomissao) AS comissao FROM titulosrec WHERE situacaoenvio='" + "CADASTRADO" + "'";
            cursor = conn.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                Double Valor = 0.00;
                DecimalFormat fmt = new DecimalFormat("0.00");
                Valor = cursor.getDouble(0);
                Double valor = ((Valor * 100.00) / 100.00);
                String total = fmt.format(valor);
                txtValorBaixado.setText(total);

                txtQtbaixado.setText("" + cursor.getString(1));
                // Parsed from the count's text and kept for ImprimeAcerto.
                TaxasBaixadas = Integer.valueOf(cursor.getString(1));

                ValorComissao = ((cursor.getDouble(2) * 100.00) / 100.00);
                txtComissao.setText("" + cursor.getString(2));
                // Net example: a total of 150.00 and a commission of 15.00 show 135.00 when the
                // period is DIARIO and 150.00 otherwise.
                if (PeriodoAcerto.equals("DIARIO")) {
                    valor = valor - ValorComissao;
                }
                txtLiquido.setText(fmt.format(valor));

            }

            repositorioTitulos = new RepositorioTitulos(conn);
            // The list is filled by mostraTitulosBaixados on the same connection, one entry per
            // CADASTRADO title.
            TituloRecebidoArrayAdapter tituloRecebidoArrayAdapter = mostraTitulosBaixados(this);

            adpTitulos = tituloRecebidoArrayAdapter;
            lstTitulos.setAdapter(tituloRecebidoArrayAdapter);


        } catch (Exception ex) {
            // Any failure above shows the message and finishes the activity. The preference and
            // date code below still runs during this call.
            Toast.makeText(Acerto.this, "Erro " + ex.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        }


        SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(this);
        TipodeConexao = preferencias.getString("TipodeConexao", "");
        UsarSomenteReciboDigital = preferencias.getString("Impressora_SoReciboDigital", "NAO");
        System.out.println("Retorno Tipo Conexao x " + TipodeConexao);

        Calendar c = Calendar.getInstance();
        /* Recebendo o dia, mes e ano */
        int dd = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so the +1 below turns it into 1 to 12.
        mm = c.get(Calendar.MONTH);
        yy = c.get(Calendar.YEAR);

        DiaAtual=dd;

        mm=mm+1;
        if (mm == 13) {
            mm = 1;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Comes from the adapter filled by mostraTitulosBaixados, so the position follows the
        // query's row order.
        PonteTitulos ponteTitulos = adpTitulos.getItem(position);
        ClienteId = ponteTitulos.getClienteid();

        Calendar c = Calendar.getInstance();
        System.out.println("Current time =&gt; " + c.getTime());

        this.formattedDate = new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
        try {
            // The receipt's own day: the list holds unsent receipts of earlier days too.
            this.DataAtualString = ponteTitulos.getDataRecebimentoString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Time now = new Time(Time.getCurrentTimezone());
        now.setToNow();
        // Time of the tap, later drawn on the digital receipt; %k gives the hour space-padded, not
        // zero-padded.
        HoraAtual = now.format("%k:%M:%S");
        //Atualizar para Reimpressao
        conn.execSQL("UPDATE configuracoes SET Clienteid=?", new Object[]{ponteTitulos.getClienteid()});

        // The UPDATE above, which has no WHERE, writes the client id to every configuracoes row
        // before the dialog exists. It is therefore stored whichever button is chosen, Cancelar
        // included.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Define um titulo para o alerta de dialog.
        builder.setTitle("Re-Impressao");

        // Define um icone, que sera mostrado ao lado do titulo.
        builder.setIcon(R.drawable.bairro);

        // Define a mensagem.
        builder.setMessage("Deseja realmente Re-Imprimir este recebimento");
        // Reprint only starts the activity and puts no client data in the Intent.
        builder.setPositiveButton("Re-Imprimir",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Acerto.this, Imprimir_Re_imprimir.class);

                        startActivity(intent);
                    }
                });
        builder.setNeutralButton("Recibo Digital",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Loads every field GerarReciboDigital draws: client columns by fixed
                        // index, then the first cobrador row's id, name and phone. Both cursors
                        // need a row; an unknown client id makes these getString calls throw.
                        Cursor cursorClientes = conn.rawQuery("SELECT * FROM clientes WHERE clienteid=?", new String[]{String.valueOf(ClienteId)});
                        cursorClientes.moveToFirst();
                        NrTelefone = cursorClientes.getString(17);
                        NomeCliente = cursorClientes.getString(2);
                        Grupo = cursorClientes.getString(3);
                        Matricula = cursorClientes.getString(4);
                        Plano = cursorClientes.getString(38); //Recibo Novo
                        EnderecoCliente = cursorClientes.getString(5);
                        BairroCliente = cursorClientes.getString(7);
                        CidadeCliente = cursorClientes.getString(8);
                        IdadeCliente = cursorClientes.getString(10);
                        Idade = cursorClientes.getString(10);
                        SituacaoCliente = cursorClientes.getString(14);

                        Cursor cursorCobrador = conn.rawQuery("SELECT * FROM cobrador", null);
                        cursorCobrador.moveToFirst();
                        CobradorId = cursorCobrador.getString(1);
                        NomeCobrador = cursorCobrador.getString(2);
                        FoneCobrador = cursorCobrador.getString(3);
                        GerarReciboDigital();

                    }
                });
        builder.setNegativeButton("Cancelar",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // Cria o AlertDialog
        AlertDialog alerta = builder.create();

        // Exibe
        alerta.show();
    }


    /**
     * Builds one entry for each CADASTRADO title, reading columns by fixed position, so the
     * titulosrec column order must match these indexes. An empty result gives an empty adapter;
     * the do/while starts only after moveToFirst has succeeded, so each row is added once.
     */
    public TituloRecebidoArrayAdapter mostraTitulosBaixados( Context context) {

        TituloRecebidoArrayAdapter adp = new TituloRecebidoArrayAdapter(context, R.layout.linha_titulos_acerto);
        String sql = "SELECT * FROM titulosrec WHERE situacaoenvio='" + "CADASTRADO" + "'";
        Cursor cursor = conn.rawQuery(sql, null);
        // obtém lista de titulos recebidos
        if (cursor.getCount() >= 1) {
            cursor.moveToFirst();
            do {

                // monta um objeto
                PonteTitulos pontT = new PonteTitulos();
                pontT.setTituloid(cursor.getString(1));
                pontT.setClienteid(cursor.getString(2));
                pontT.setCobradorid(cursor.getString(3));
                pontT.setMes(cursor.getString(4));
                pontT.setAno(cursor.getInt(5));
                // Valor is parsed from text. A null or non-numeric value throws here, and when
                // called from onCreate that ends in its catch.
                pontT.setValor(Double.valueOf(cursor.getString(6)));
                pontT.setSituacao(cursor.getString(7));
                pontT.setGrupo(cursor.getString(11));
                pontT.setMatriculaId(cursor.getString(12));
                pontT.setNrParcela(cursor.getString(27)); //Recibo Novo
                // This date is what onItemClick later uses as the receipt day.
                pontT.setDataRecebimentoString(cursor.getString(14));

                // adiciona o objeto
                adp.add(pontT);

            } while (cursor.moveToNext());

        }
        return adp;
    }


    /**
     * Prints the settlement only if a Bluetooth adapter exists, is enabled and titles are pending.
     * With no adapter nothing happens. When it is off, the enable request is shown and printing
     * does not continue in this call.
     */
    public void ImprimeAcerto(View view) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                Toast.makeText(Acerto.this, "* ATENCAO * Bluetooth nao esta ativado", Toast.LENGTH_SHORT).show();
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 0);
            } else {
                if (TaxasBaixadas > 0) {

                    //Registra a baixa para fechar titulos
                    RegistrarAcerto();

                    // RegistrarAcerto has already run, so every pending title carries its Acertoid
                    // before the print activity starts.
                    Intent Impresora = new Intent(this, imprimiracerto.class);
                    startActivity(Impresora);
                } else {
                    Toast.makeText(Acerto.this, "* ATENCAO * Nao ha taxas baixadas!!!", Toast.LENGTH_SHORT).show();

                }

            }
        }

    }


    public void ImprimeRecebimentoDiario(View view) {

        Intent Impresora = new Intent(this, ImprimirRecebimentoDiario.class);
        startActivity(Impresora);
    }



    /**
     * Transfer is blocked while any CADASTRADO title has no Acertoid, which only RegistrarAcerto
     * fills. In digital-only mode nothing prints, so it is called here first.
     */
    public void TranferirAcerto(View view) {

        // Recibo Digital
        if ( UsarSomenteReciboDigital.equals("SIM")){
            RegistrarAcerto(); //Recibo Digital
        }
        Cursor cursor = conn.rawQuery("SELECT * FROM titulosrec WHERE Acertoid Is null AND situacaoenvio='CADASTRADO'", null);

        if (cursor.getCount() > 0) {
            Toast.makeText(Acerto.this, "Atenção Realize a Impressão do Acerto ", Toast.LENGTH_SHORT).show();
        } else {
            // Each TipodeConexao value opens its own activity, and all but FTP pass
            // Chave_TipoConexao=ENVIODADOS. Only FTP finishes this screen, and an unmatched value
            // does nothing.
            if (TipodeConexao.equals("FTP")) {
                Intent intent = new Intent(this, AcertoFinalizar.class);
                startActivity(intent);
                finish();
            }
            if (TipodeConexao.equals("SQLSERVER")) {
                Intent i = new Intent(getApplicationContext(), ConexaoDadosSqlLogin.class);
                Bundle params = new Bundle();
                String pTipoEnvio = "ENVIODADOS";
                params.putString("Chave_TipoConexao", pTipoEnvio);
                i.putExtras(params);
                startActivity(i);
            }
            if (TipodeConexao.equals("MYSQL")) {
                Intent i = new Intent(getApplicationContext(), ConexaoDeDadosMySql.class);
                Bundle params = new Bundle();
                String pTipoEnvio = "ENVIODADOS";
                params.putString("Chave_TipoConexao", pTipoEnvio);
                i.putExtras(params);
                startActivity(i);
            }
            if (TipodeConexao.equals("AVANTINO")) {
                Intent i = new Intent(getApplicationContext(), ConexaoDeDadosAvant.class);
                Bundle params = new Bundle();
                String pTipoEnvio = "ENVIODADOS";
                params.putString("Chave_TipoConexao", pTipoEnvio);
                i.putExtras(params);
                startActivity(i);
            }

        }

    }

    /**
     * Creates one remessaarquivo row for the current batch and stamps a derived id on the titles.
     * It needs a cobrador row: with an empty table the cursor stays unpositioned and getString(1)
     * throws.
     */
    public void RegistrarAcerto() {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time =&gt; " + c.getTime());

        // Overwrites DataAtualString with today's date, so the remessa is dated the day it is
        // registered, not the receipts' own days.
        this.formattedDate = new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
        try {
            this.DataAtualString = formattedDate;
        } catch (Exception e) {
            e.printStackTrace();
        }

        Cursor cursorCobrador = conn.rawQuery("SELECT * FROM cobrador", null);
        if (cursorCobrador.getCount() > 0) {
            cursorCobrador.moveToFirst();
        }
        // Same one-row aggregate as in onCreate, read again here so the stored totals match the
        // titles current at this call.
        Cursor cursor = conn.rawQuery("SELECT sum(valor) AS Total, count(id) AS quantidade, sum(valorcomissao) AS VrComissao FROM titulosrec WHERE situacaoenvio='" + "CADASTRADO" + "'", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
        }
        /* grava dados da remessa */
        ContentValues content = new ContentValues();
        content.put("cobradorid", cursorCobrador.getString(1));
        content.put("datastring", DataAtualString);
        // The count is stored as a double.
        content.put("quantidaderecebida", cursor.getDouble(1));
        content.put("valorrecebido", cursor.getDouble(0));
        content.put("situacao", "CADASTRADO");

        conn.insertOrThrow("remessaarquivo", null, content);

        Cursor cursorRemessa = conn.rawQuery("SELECT * FROM remessaarquivo", null);
        if (cursorRemessa.getCount() > 0) {
            // The row at the end of this result is taken as the one just inserted, and its id in
            // column 0 becomes part of remessaid.
            cursorRemessa.moveToLast();
        }



        // The left operand is already a String, so yy, mm and DiaAtual are concatenated with no
        // separator or padding. Cobradorid 7, row id 12, month 3 and day 5 give 7-12-<year>35.
        String remessaid = cursorCobrador.getString(1) + "-" + cursorRemessa.getInt(0) + "-" + yy + mm + DiaAtual + "";
        conn.execSQL("UPDATE remessaarquivo SET remessaid =? WHERE id =?", new Object[]{remessaid, String.valueOf(cursorRemessa.getInt(0))});
        // Every title still CADASTRADO gets this id, replacing any Acertoid set by an earlier
        // call.
        conn.execSQL("UPDATE titulosrec SET Acertoid =? WHERE situacaoenvio='CADASTRADO'", new Object[]{remessaid});
    }

    public void AcertoTxt(View view) {

        Intent AcertoTxt = new Intent(this, AcertoEnvioDados.class);
        startActivity(AcertoTxt);
        finish();
    }

    public void RotaRealizada(View view) {
        Intent Rotas = new Intent(this, RotaRealizada.class);
        startActivity(Rotas);
    }

    public void EnvioImagensFTP(View view) {
        startActivity(new Intent(this, ConexaoFTPImagem.class));

    }

    //Recibo Digital
    public void GerarReciboDigital() {
        // Reads ImprimirIdade into a local that shadows the Idade field; only SIM draws the age.
        SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(this);
        String Idade = preferencias.getString("ImprimirIdade", "NAO");
        // Recibo Digital
        String originalPNG = Environment.getExternalStorageDirectory() + "/cobranca/recibodigitalOriginal.png";;
        File file = new File(originalPNG);
        if (file.exists()) {

            DecimalFormat fmt = new DecimalFormat("0.00"); //Recibo Novo
            //ValorBaixado
            String sql = "SELECT sum(valor) AS Total, count(id) AS quantidade FROM titulosrec WHERE clienteid=? AND datastring=?";
            Cursor cursor = conn.rawQuery(sql, new String[]{String.valueOf(ClienteId), String.valueOf(DataAtualString)});
            if (cursor.moveToFirst()) {
                // The sum is parsed from its text form, so the client must have at least one
                // titulosrec row whose datastring equals DataAtualString. onItemClick sets it to
                // the tapped row's datastring, so that row is always one.
                ValorBaixado = Double.parseDouble(cursor.getString(0));
                QuantidadeBX = String.valueOf(cursor.getInt(1));
            }

            //get a bitmap
            Bitmap bitmap =
                    BitmapFactory.decodeFile(originalPNG);
            // Fixed 1800x2500 canvas: the template is drawn unscaled at the origin, then text at
            // absolute pixel positions.
            Bitmap dest =
                    Bitmap.createBitmap(1800, 2500, Bitmap.Config.ARGB_8888);


            String Nome = NomeCliente;
            String EnderecoCliente1 = EnderecoCliente;
            String Bairro = BairroCliente;
            String CidadeCliente1 = CidadeCliente;
            String FoneCliente = NrTelefone;
            String DataBaixa = DataAtualString;
            String  hora = HoraAtual;
            String CobradorNome = NomeCobrador;
            String Idade1 = IdadeCliente;
            String QuantidadeBX1 = ""+ QuantidadeBX;
            String ValorBaixado1 = fmt.format(ValorBaixado);

            Canvas cs = new Canvas(dest);
            Paint tPaint = new Paint();
            tPaint.setTextSize(48);
            tPaint.setColor(Color.BLACK);
            tPaint.setStyle(Paint.Style.FILL);
            Typeface font = Typeface.create("Arial", Typeface.BOLD);
            tPaint.setTypeface(font);

            // White, size-90 bold paint used for the age, the title count and the total.
            Paint tPaintTotal = new Paint();
            tPaintTotal.setTextSize(90);
            tPaintTotal.setColor(Color.WHITE);
            tPaintTotal.setStyle(Paint.Style.FILL);
            Typeface font1 = Typeface.create("Arial", Typeface.BOLD);
            tPaintTotal.setTypeface(font1);

            cs.drawColor(Color.WHITE);
            cs.drawBitmap(bitmap, 0f, 0f, null);
            cs.drawText(Nome,280f, 330f, tPaint);
            cs.drawText(EnderecoCliente1, 280f, 415f, tPaint);
            cs.drawText(Bairro, 280f, 475f, tPaint);
            cs.drawText(CidadeCliente1, 1050f, 475f, tPaint);
            cs.drawText(CidadeCliente1, 1050f, 475f, tPaint);
            cs.drawText(FoneCliente, 280f, 543f, tPaint);
            cs.drawText(Plano, 1050f, 543f, tPaint);
            cs.drawText(DataBaixa, 202f, 715f, tPaint);
            cs.drawText(hora, 202f, 780f, tPaint);
            cs.drawText(CobradorId, 813f, 715f, tPaint);
            cs.drawText( CobradorNome, 813f, 780f, tPaint);
            cs.drawText(Matricula, 1550f, 750f, tPaint);
            if (Idade.equals("SIM")) {
                cs.drawText(Idade1, 535f, 940f, tPaintTotal);
            }

            cs.drawText(QuantidadeBX1, 190f, 2100f, tPaintTotal);
            cs.drawText(ValorBaixado1, 800f, 2100f, tPaintTotal);
            //Imprimir lista dos Titulos
            String sqlTitulos = "SELECT * FROM titulosrec WHERE clienteid=? AND datastring=?";
            Cursor cTitulos = conn.rawQuery(sqlTitulos, new String[]{String.valueOf(ClienteId), String.valueOf(DataAtualString)});
            if (cTitulos.getCount() > 0) {
                cTitulos.moveToFirst();
                // Title rows start at y 1105 and step by 51, so the third is drawn at 1207; a row
                // whose y passes 2500 falls outside the canvas.
                int Linha = 1105;
                do {
                    // Concatenating with an empty string draws a null parcel number as the text
                    // null.
                    String nrTitulo = cTitulos.getString(27); //Recibo Novo
                    String dataJuros = cTitulos.getString(15);
                    String valorJuros = fmt.format(cTitulos.getDouble(6));

                    String nrTitulo1 = ""+ nrTitulo;

                    cs.drawText(nrTitulo1, 60f, Linha, tPaint); //Recibo Novo Numero da Parcela
                    cs.drawText(dataJuros, 250f, Linha, tPaint); //Data Recebimento
                    cs.drawText(valorJuros, 850f, Linha, tPaint); //Valor Recebimento
                    Linha = Linha+ 51 ; //Recibo Novo Proxima Linha
                } while (cTitulos.moveToNext());
            }

            try
            {
                // The JPEG at quality 50 is written to recibodigital.png, the path
                // EnviarwhatsReciboDigital shares. Sharing runs only if the output file opened.
                dest.compress(Bitmap.CompressFormat.JPEG, 50, new
                        FileOutputStream(new File(Environment.getExternalStorageDirectory()+"/cobranca/recibodigital.png")));
                EnviarwhatsReciboDigital();

            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
        } else {
            //Arquivo Inexistente
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("ATENCAO, Nao foi localizado o arquivo do Recibo Digital, favor fazer Download de imagens no item Config ");
            builder.setNeutralButton("OK", null);
            builder.show();

        }

    }
    /**
     * Does nothing when the client phone is null or empty.
     */
    public void EnviarwhatsReciboDigital() {

        String to = NrTelefone;
        if (to != null) {

            if (!to.equals("")) {
                // Contacts are matched by the exact display name Matricula-NomeCliente. A client
                // with no such contact gets a new one holding the raw phone with +55 in front.
                String Nome = Matricula + "-" + NomeCliente;
                String NrTelefoneCli = procuracontato(Nome);
                if (NrTelefoneCli.equals("")){
                    addAsContactAutomatic(this,Nome,"+55"+NrTelefone);
                }

                // Keeps letters and digits and writes the result back to NrTelefone. The jid is
                // 55, then the first two characters, then the last eight: (11) 3456-7890 becomes
                // 1134567890, then 551134567890. Fewer than eight characters make substring throw.
                String number = NrTelefone.replaceAll("[^a-zA-Z0-9]", "");
                NrTelefone = number;
                number = number.substring(number.length() - 8);
                to = NrTelefone;
                String strSub1 = to.substring(0, Math.min(to.length(), 2));
                Uri uri;
                File file = new File(Environment.getExternalStorageDirectory() + "/cobranca/recibodigital.png");
                // From API 24 a file Uri cannot be handed to another app, so a content Uri from
                // this package's FileProvider authority is used.
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                String jid = "55" + strSub1 + number;
                Intent whatsIntent = new Intent(Intent.ACTION_MAIN);
                String appName = "com.whatsapp";

                // UsarWhatsappBussines=SIM switches to the business package. If the chosen package
                // is not installed, only an alert is shown.
                SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(this);
                String retorno = preferencias.getString("UsarWhatsappBussines", "NAO");
                if (retorno.equals("SIM")) {
                    appName = "com.whatsapp.w4b";

                }

                boolean isAppInstalled = appInstalledOrNot(appName);

                if (isAppInstalled) {
                    whatsIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    whatsIntent.putExtra("jid", jid+"@s.whatsapp.net");
                    whatsIntent.putExtra(Intent.EXTRA_TEXT, "Recibo de Pagamento");
                    // The Intent created with ACTION_MAIN is switched to ACTION_SEND here, with
                    // the image stream, text and jid extras already attached.
                    whatsIntent.setAction(Intent.ACTION_SEND);
                    whatsIntent.setPackage(appName);//"com.whatsapp" // zap business "com.whatsapp.w4b"
                    whatsIntent.setType("image/png");
                    context.startActivity(whatsIntent);
                } else {
                    MensagemToasts.MsgAlerta(this, "WhatsApp Não Instalado !!!");
                }


            }

        }
    }


    //Verifica se o aplicativo esta instalado
    private boolean appInstalledOrNot(String packageName) {
        // getPackageInfo throws NameNotFoundException for an absent package, the only signal used
        // for not installed.
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
    //CC_Procura Contato de Telefone

    public String procuracontato(String name) {
        String phoneNumber = "";


        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver
                .query(ContactsContract.Contacts.CONTENT_URI, null,
                        ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[]{name},
                        null);

        boolean name_exist = cursor
                .moveToFirst();
        if (name_exist) {
            String contactId = cursor
                    .getString(cursor
                            .getColumnIndex(ContactsContract.Contacts._ID));
            // Get all phone numbers.
            Cursor phones = contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
                            + contactId, null, null);
            while (phones.moveToNext()) {
                phoneNumber = phones
                        .getString(phones
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                int type = phones
                        .getInt(phones
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
            }
            phones.close();
        }
        cursor.close();
        return phoneNumber;
    }
    /**
     * Inserts a raw contact with no account type or name, then name and mobile-number data rows
     * linked to it by a back-reference to operation 0, all in one batch. A null name or number
     * skips that row, and batch errors are only printed.
     */
    public static void addAsContactAutomatic(Context mContext, String name, String number) {

        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();
        contentProviderOperations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        if (name != null) {
            contentProviderOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
        }

        //For number
        if (number != null) {
            contentProviderOperations.add(ContentProviderOperation.
                    newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
        }


        try {
            mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, contentProviderOperations);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
