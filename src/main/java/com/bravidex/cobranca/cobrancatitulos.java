/*
 * Shows one client's open titles and lets the collector mark them for settlement one at a time,
 * oldest due date first, before moving on to the settlement screen. The client id and distance
 * arrive as intent extras. mostraTodosTitulos rebuilds the list after every change, filtered by
 * the shared QueryTipoCobranca clause; the three Mostrar buttons set that clause, and
 * cmdBaixarTaxanaOrdem also uses it to pick the next title. Marking only sets situacao to 'BAIXA'
 * in the local database, cmdCancelarBaixa sets the latest one back, and the back button reopens
 * every marked title. When CobraJuros is "SIM", building the list also writes penalty and interest
 * for overdue titles.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.Utilitarios.TituloArrayAdapter;
import com.bravidex.cobranca.dominio.PonteTitulos;
import com.bravidex.cobranca.dominio.RepositorioTitulos;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class cobrancatitulos extends Activity{
    String Tituloid;
    String Clienteid;
    String EmpresaId;
    String MesTaxa;
    Double ValorTaxa;
    Integer QuantTAxas;
    Integer QuantTAxasNaoAceitar;
    Double Distancia;
    /**
     * SQL fragment spliced into both the list query and the next-title query; every value it takes
     * keeps situacao='EM ABERTO', so titles already marked 'BAIXA' drop out of both.
     */
    String QueryTipoCobranca = " situacao='EM ABERTO' ";
    String BaixaPermitida = "SIM";
    String CobraJuros = "NAO";
    Double ValorMulta;
    Double ValorJuros;
    Integer TaxasBaixadas = 0;
    private ListView lstTitulos;
    private ArrayAdapter<PonteTitulos> adpTitulos;
    private PonteTitulos ponteTitulos;
    private BancodeDados database;
    private SQLiteDatabase conn;
    private TextView txtQuantBaixado;
    private BluetoothAdapter myBluetoothAdapter;
    private String EnderecoImpressora;
    TextView tvMatriculaId;
    private RepositorioTitulos repositorioTitulos;
    /**
     * Folder on external storage where the receipt logo logoimp.jpg must exist before the printer
     * path allows a mark.
     */
    String CaminhoSD = Environment.getExternalStorageDirectory() + File.separator + "cobranca/";
    /**
     * Rounds penalty and interest to two decimals; the output follows the default locale, which is
     * why callers swap a comma for a dot before parsing it back.
     */
    DecimalFormat precision = new DecimalFormat("0.00");

    @Override
    public void onBackPressed() {
        // Undoes unfinished marks: every title in the table still 'BAIXA', for any client, returns
        // to 'EM ABERTO' before the screen closes.
        conn.execSQL("UPDATE titulos SET situacao='EM ABERTO' WHERE situacao='BAIXA'");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cobrancatitulos);
        lstTitulos = (ListView)findViewById(R.id.lstTitulos);
        txtQuantBaixado = (TextView)findViewById(R.id.txtQuantBaixado);
        tvMatriculaId = (TextView)findViewById(R.id.tvMatriculaId);

        // Without extras Clienteid stays null, and String.valueOf turns it into the text "null"
        // when it is bound in the queries below.
        Bundle params = getIntent().getExtras();
        if(params!=null)
        {
            tvMatriculaId.setText(params.getString("Chave_MatriculaId"));
            Clienteid = params.getString("Chave_ClienteId");
            Distancia = params.getDouble("Chave_Distancia");
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cobrancatitulos.this);
        EnderecoImpressora = (prefs.getString("EnderecoImpressoraRecibo", ""));
        EmpresaId = (prefs.getString("EmpresaId", ""));

        // Penalty and interest are percentages stored as text; a stored value that is not a number
        // makes Double.valueOf throw and the screen fails to start.
        CobraJuros = (prefs.getString("CobraJuros", "NAO"));
        ValorMulta = Double.valueOf(prefs.getString("ValorMulta", "0.00"));
        ValorJuros = Double.valueOf(prefs.getString("ValorJuros", "0.00"));

        try{
            database = new BancodeDados(cobrancatitulos.this);
            conn = database.getWritableDatabase();
            QueryTipoCobranca = " situacao='EM ABERTO' ";
            // Titles with no TipoCobranca become 'TAXA' so the IN and NOT IN filters of the
            // Mostrar buttons can place them; a NULL would match neither filter.
            conn.execSQL("UPDATE titulos SET TipoCobranca='TAXA' WHERE TipoCobranca IS NULL");
            // Stamps this client's matriculaId on the client's titles. With no extras the text view
            // holds an empty string.
            conn.execSQL("UPDATE titulos set matriculaId = ? WHERE clienteid=?", new Object[]{tvMatriculaId.getText().toString(), String.valueOf(Clienteid)});

            repositorioTitulos = new RepositorioTitulos(conn);
            adpTitulos = mostraTodosTitulos(cobrancatitulos.this);
            lstTitulos.setAdapter(adpTitulos);
        }
        catch (SQLException e)
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(cobrancatitulos.this);
            dialog.setMessage("Falha na Conexao erro: " + e.getMessage());
            dialog.setNeutralButton("OK", null);
            dialog.show();
        }
        // Counts the client's open titles once, at creation, for CmdAbreFinalizaBaixa to compare
        // against; count(id) over no rows still returns one row holding 0.
        String buscar = "SELECT sum(valor) AS Total, count(id) AS quantidade FROM titulos WHERE clienteid=? AND situacao='EM ABERTO'";
        Cursor resultado = conn.rawQuery(buscar, new String[]{String.valueOf(Clienteid)});
        if(resultado.moveToFirst()){
            QuantTAxas = Integer.valueOf(resultado.getString(1));
            QuantTAxasNaoAceitar = QuantTAxas -1;
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        repositorioTitulos = new RepositorioTitulos(conn);
        adpTitulos = mostraTodosTitulos(cobrancatitulos.this);
        lstTitulos.setAdapter(adpTitulos);
    }

    public void MostrarTodos(View view){
        // Each filter button only swaps QueryTipoCobranca and rebuilds the list; the chosen filter
        // also decides which title cmdBaixarTaxanaOrdem marks next.
        QueryTipoCobranca = " situacao='EM ABERTO' ";

        //Atualizar tela
        repositorioTitulos = new RepositorioTitulos(conn);
        adpTitulos = mostraTodosTitulos(cobrancatitulos.this);
        lstTitulos.setAdapter(adpTitulos);
    }

    public void MostrarSomenteTaxas(View view){
        QueryTipoCobranca = " situacao='EM ABERTO' AND TipoCobranca IN('TAXA', 'CNT') ";

        //Atualizar tela
        repositorioTitulos = new RepositorioTitulos(conn);
        adpTitulos = mostraTodosTitulos(cobrancatitulos.this);
        lstTitulos.setAdapter(adpTitulos);
    }

    public void MostrarOutros(View view){
        // Complements the previous filter, so once TipoCobranca is non-null the two together cover
        // every open title.
        QueryTipoCobranca = " situacao='EM ABERTO' AND TipoCobranca NOT IN('TAXA', 'CNT') ";

        //Atualizar tela
        repositorioTitulos = new RepositorioTitulos(conn);
        adpTitulos = mostraTodosTitulos(cobrancatitulos.this);
        lstTitulos.setAdapter(adpTitulos);
    }

    //Lista os titulos do cliente e, se cobrar juros, grava multa e juros dos atrasados
    public TituloArrayAdapter mostraTodosTitulos(Context ctx){
        Calendar hoje = Calendar.getInstance();
        Set<Calendar> feriados = new HashSet<>();
        TituloArrayAdapter adapter = new TituloArrayAdapter(ctx, R.layout.linha_titulos);
        // DiasAtraso is the days from vencimento to today as a SQLite Julian-day difference,
        // negative before the due date; rows come oldest due date first, the order
        // cmdBaixarTaxanaOrdem also relies on.
        String buscarTitulos = "SELECT * , (JulianDay(date('now'))- JulianDay(vencimento))  as DiasAtraso FROM titulos WHERE clienteid=? AND    " + QueryTipoCobranca + "  ORDER BY vencimento";
        Cursor resultado = conn.rawQuery(buscarTitulos, new String[]{String.valueOf(Clienteid)});
        // An empty result gives an empty adapter.
        if(resultado.getCount() > 0){
            resultado.moveToFirst();
            do{
                PonteTitulos titulo = new PonteTitulos();
                // Fields are read by column position (1 tituloid, 4 mes, 5 valor, 16 vencimento,
                // 20 nrparcela), so they follow the titulos column order rather than names;
                // DiasAtraso sits after all table columns.
                titulo.setTituloid(resultado.getString(1));
                titulo.setClienteid(resultado.getString(2));
                titulo.setCobradorid(resultado.getString(3));
                titulo.setMes(resultado.getString(4));
                titulo.setValor(Double.valueOf(resultado.getString(5)));
                titulo.setSituacao(resultado.getString(6));
                titulo.setVencimento(resultado.getString(16));
                titulo.setNrParcela(resultado.getString(20));
                titulo.setTipoRecebimento(resultado.getString(resultado.getColumnIndex("tiporecebimento")));
                System.out.println("Retorno Data Vencimento " + resultado.getString(resultado.getColumnIndex("vencimento")));
                if(CobraJuros.equals("SIM")){
                    // Business days run from the due date to today; feriados is created empty
                    // here, so only Saturdays and Sundays are skipped.
                    int diasUteis = calcularDiasUteis(parseDate(resultado.getString(resultado.getColumnIndex("vencimento"))), hoje, feriados);
                    System.out.println("Retorno dias Uteis " + diasUteis);
                    // Titles that are not overdue keep whatever ValorMulta and ValorJuros their
                    // rows already hold.
                    if(diasUteis > 0){
                        double valorOriginal = resultado.getDouble(resultado.getColumnIndex("valororiginal"));
                        // Example with ValorMulta 2 and ValorJuros 1 on a valororiginal of 100
                        // after 11 business days: multa = 2 / 100 * 100 = 2.00 and juros = 1 / 100
                        // / 22 * 11 * 100 = 0.50.
                        Double multa = Double.parseDouble(precision.format(ValorMulta / 100.0 * valorOriginal).replace(",", "."));
                        //Juros mensais rateados em 22 dias uteis
                        Double juros = Double.parseDouble(precision.format(ValorJuros / 100.0 / 22.0 * diasUteis * valorOriginal).replace(",", "."));
                        // Penalty and interest go only to the database row, not to the
                        // PonteTitulos item; each rebuild overwrites them with values for the
                        // current day count.
                        conn.execSQL("UPDATE titulos SET ValorMulta='" + multa + "', ValorJuros='" + juros + "'   WHERE tituloid=?",
                                new Object[]{resultado.getString(resultado.getColumnIndex("tituloid"))});
                        Double total = valorOriginal + multa + juros;
                        System.out.println("Retorno Multa e juros " + multa + " = " + juros + "= " + total);
                    }
                }
                adapter.add(titulo);
            }while(resultado.moveToNext());
        }
        return adapter;
    }

    public void cmdBaixarTaxanaOrdem(View view){
        //Baixar somente se for recibo digital ou se a impressora estiver pronta
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cobrancatitulos.this);
        // The logo file is checked up front but only matters on the printer path below.
        File arquivo = new File(CaminhoSD + "logoimp.jpg");
        boolean arquivoExistente = arquivo.exists();

        // Digital-only receipts skip every Bluetooth and printer check.
        if (prefs.getString("Impressora_SoReciboDigital", "").equals("SIM")){
            BaixaPermitida = "SIM";
        }
        else {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter == null) {
                BaixaPermitida = "NAO";
                Toast.makeText(this, "* ATENCAO * Este Dispositivo nao suporta Bluetooth ", Toast.LENGTH_SHORT).show();
            }
            else if (!bluetoothAdapter.isEnabled()) {
                BaixaPermitida = "NAO";
                Toast.makeText(this, "* ATENCAO * Bluetooth nao esta ativado", Toast.LENGTH_SHORT).show();
                // Asks the system to turn Bluetooth on; this tap still marks nothing, so the
                // collector taps again once it is on.
                Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetoothIntent, 0);
            } else if (EnderecoImpressora == null) {
                BaixaPermitida = "NAO";
                AlertDialog.Builder dialog = new AlertDialog.Builder(cobrancatitulos.this);
                dialog.setMessage("ATENCAO, Nenhuma impressora foi configurada !!!");
                dialog.setNeutralButton("OK", null);
                dialog.show();
            } else if (!arquivoExistente) {
                BaixaPermitida = "NAO";
                AlertDialog.Builder dialog = new AlertDialog.Builder(cobrancatitulos.this);
                dialog.setMessage("ATENCAO, Nao foi localizado o arquivo de impressao, favor fazer Download de imagens no item Config ");
                dialog.setNeutralButton("OK", null);
                dialog.show();
            } else {
                BaixaPermitida = "SIM";
            }

        }

        //Baixa Permitida
        if(!BaixaPermitida.equals("NAO")){
          //AQUI SELECIONA A PRIMEIRA TAXA EM ABERTO
            String buscar = "SELECT * FROM titulos WHERE clienteid=? AND    " + QueryTipoCobranca + "  ORDER BY vencimento";
            Cursor resultado = conn.rawQuery(buscar, new String[]{String.valueOf(Clienteid)});
            // Because marked titles leave the filter, each allowed tap takes the next oldest open
            // title; if none is left, Tituloid keeps the value from an earlier call and the update
            // below targets that title again.
            if (resultado.getCount() > 0) {
                resultado.moveToFirst();
                Tituloid = resultado.getString(1);
                MesTaxa = resultado.getString(4);
                ValorTaxa = Double.valueOf(resultado.getString(5));
            }
            conn.execSQL("UPDATE titulos SET situacao='BAIXA' WHERE tituloid=?", new Object[]{String.valueOf(Tituloid)});

            //Atualizar tela
            adpTitulos = mostraTodosTitulos(cobrancatitulos.this);
            lstTitulos.setAdapter(adpTitulos);

            // Column 1 is the count of this client's marked titles, shown as the running total.
            String buscar02 = "SELECT sum(valor) AS Total, count(id) AS quantidade FROM titulos WHERE clienteid=? AND situacao='BAIXA'";
            Cursor resultado02 = conn.rawQuery(buscar02, new String[]{String.valueOf(Clienteid)});
            if (resultado02.moveToFirst()) {
                txtQuantBaixado.setText(resultado02.getString(1));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Keeps the display awake while this screen is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void cmdCancelarBaixa(View view){
        // Titles are marked oldest due date first, so the last marked is the latest due date.
        String buscar = "SELECT * FROM titulos WHERE clienteid=? AND situacao='BAIXA' ORDER BY vencimento";
        Cursor resultado = conn.rawQuery(buscar, new String[]{String.valueOf(Clienteid)});
        if (resultado.getCount() > 0) {
                resultado.moveToLast();

                Tituloid = resultado.getString(1);
                MesTaxa = resultado.getString(4);
                ValorTaxa = Double.valueOf(resultado.getString(5));
            }
        // With no marked title, Tituloid is left from an earlier call and that title is set to 'EM
        // ABERTO'.
        conn.execSQL("UPDATE titulos SET situacao='EM ABERTO' WHERE tituloid=?", new Object[]{String.valueOf(Tituloid)});

        //Atualizar tela
        adpTitulos = mostraTodosTitulos(cobrancatitulos.this);
        lstTitulos.setAdapter(adpTitulos);

        String buscar02 = "SELECT sum(valor) AS Total, count(id) AS quantidade FROM titulos WHERE clienteid=? AND situacao='BAIXA'";
        Cursor resultado02 = conn.rawQuery(buscar02, new String[]{String.valueOf(Clienteid)});
        if (resultado02.moveToFirst()) {
            txtQuantBaixado.setText(resultado02.getString(1));
        }
    }

    public void CmdAbreFinalizaBaixa(View view){
        //CONTAR TAXAS BAIXADAS
        String buscar02 = "SELECT sum(valor) AS Total, count(id) AS quantidade FROM titulos WHERE clienteid=? AND situacao='BAIXA'";
        Cursor resultado = conn.rawQuery(buscar02, new String[]{String.valueOf(Clienteid)});
        if (resultado.moveToFirst()) {
            // Column 1 is the number of marked titles; QuantTAxas was counted in onCreate, so
            // titles added afterwards are not part of that figure.
            TaxasBaixadas = Integer.valueOf(resultado.getString(1));
        }

        //SE FOI BAIXADA TODAS AS TAXAS EM ABERTO
        if(TaxasBaixadas.equals(QuantTAxas)){
            Intent abre = new Intent(cobrancatitulos.this, cobrancatitulosbaixados.class);
            Bundle params = new Bundle();
            params.putString("Chave_ClienteId", Clienteid);
            params.putDouble("Chave_Distancia", Distancia);
            abre.putExtras(params);
            startActivity(abre);
        }else {
            Intent abre = new Intent(cobrancatitulos.this, cobrancatitulosbaixados.class);
            Bundle params = new Bundle();
            params.putString("Chave_ClienteId", Clienteid);
            params.putDouble("Chave_Distancia", Distancia);
            abre.putExtras(params);
            startActivity(abre);
        }
    }

    public void abreGeracaoTaxas(View view){
        // Opens cobrancagerartaxa with no extras; onResume rebuilds the list on return.
        Intent abre = new Intent(cobrancatitulos.this, cobrancagerartaxa.class);
        startActivity(abre);
    }
    //Calcular Dias Uteis

    private int calcularDiasUteis(Calendar start, Calendar end, Set<Calendar> feriados) {
        // Counts weekdays from start through end inclusive, comparing full timestamps; the clone
        // leaves the caller's start unchanged, and a start after end gives 0.
        Calendar current = (Calendar) start.clone();
        int diasUteis = 0;
        // Example: due on a Friday and viewed the next Monday, Friday counts, Saturday and Sunday
        // are skipped, and the Monday copy carries parseDate's time of day, taken no earlier than
        // hoje, so unless both share the same millisecond the loop stops with 1.
        while (!current.after(end)) {
            if (current.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && current.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY && !isFeriado(current, feriados)) {
                diasUteis++;
            }
            current.add(Calendar.DATE, 1);
        }
        return diasUteis;
    }
    private boolean isFeriado(Calendar date, Set<Calendar> feriados) {
        // Matches on year, month and day only, so the time of day in either Calendar is ignored.
        for (Calendar feriado : feriados) {
            if (date.get(Calendar.YEAR) == feriado.get(Calendar.YEAR) &&
                    date.get(Calendar.MONTH) == feriado.get(Calendar.MONTH) &&
                    date.get(Calendar.DAY_OF_MONTH) == feriado.get(Calendar.DAY_OF_MONTH)) {
                return true;
            }
        }
        return false;
    }
    private Calendar parseDate(String data) {
        // Expects year-month-day text split on '-'; fewer than three parts throws, and hour,
        // minute and second keep the current time from getInstance.
        String[] parts = data.split("-");
        int ano = Integer.parseInt(parts[0]);
        int mes = Integer.parseInt(parts[1]) - 1; // Calendar.MONTH começa em zero
        int dia = Integer.parseInt(parts[2]);
        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient by default, so out-of-range parts roll over, for example day 32 into
        // the next month.
        calendar.set(ano, mes, dia);
        return calendar;
    }
}
