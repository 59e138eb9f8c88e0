/*
 * Shows collection progress for clients: the total client count, the count with situacaocob
 * RECEBIDO and their share as a percentage. Below that, a horizontal bar chart counts the clients
 * still to collect, grouped by receberdia. onCreate does all the work in order. It opens
 * BancodeDados and counts clientes, then uses conn and ClienteTotal from that step in the later
 * queries. A failure in that first step shows a message and finishes before any of them run.
 * AbreGraficosCob opens GraficosCobranca.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

 public 	class GraficoClientes extends Activity {

    private BancodeDados database;
    private SQLiteDatabase conn;

    /**
     * ClienteTotal and ClienteRecebido are set only when their queries return rows; otherwise they
     * stay null.
     */
    Integer  ClienteTotal, ClienteAReceber, ClienteRecebido;

     TextView txtTotalAssociados, txtAssociadosRecebidos, txtPercentual;



     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grafico_clientes);

        txtTotalAssociados = (TextView) findViewById(R.id.txtTotalAssociados);
        txtAssociadosRecebidos = (TextView) findViewById(R.id.txtAssociadosRecebidos);
        txtPercentual = (TextView) findViewById(R.id.txtPercentual);

        try {

            //obtem  banco de dados
            database = new BancodeDados(this); //abre banco
            conn = database.getWritableDatabase();

            // The count of all rows is taken from the cursor itself. With an empty table
            // moveToFirst is false, and the total label keeps its layout text.
            Cursor cursor = conn.rawQuery("SELECT * FROM clientes", null);

            if (cursor.moveToFirst()) {
                    ClienteTotal = cursor.getCount();
                    txtTotalAssociados.setText(String.valueOf(cursor.getCount()));
            }


        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Nao ha dados a analisar", Toast.LENGTH_LONG).show();

            AlertDialog.Builder dialog = new AlertDialog.Builder(GraficoClientes.this);
            dialog.setMessage("Falha na Conexao erro: " + e.getMessage());
            dialog.setNeutralButton("OK", null);
            dialog.show();
            this.finish();
            return;
        }

        //MES E ANO ATUAIS
        Calendar calendario = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so the increment turns it into the 1-to-12 form compared
        // against titulos.mes below.
        int mesS = calendario.get(Calendar.MONTH);
        int ano = calendario.get(Calendar.YEAR);
        mesS++;
        if(mesS==13){
            mesS=1;
        }

        //CLIENTES RECEBIDOS NO MES
        Cursor cursor1 = conn.rawQuery("SELECT * FROM clientes WHERE situacaocob=" + "'" + "RECEBIDO" + "'", null);
        // Entered only when some client is RECEBIDO, which also means clientes has rows, so
        // ClienteTotal is set and non-zero for the division.
        if (cursor1.moveToFirst()) {
            //pega REFERENCIA DO RECEBIMENTO
            ClienteRecebido = cursor1.getCount();
            txtAssociadosRecebidos.setText(String.valueOf(cursor1.getCount()));

            Double cliReb = Double.valueOf(ClienteRecebido);
            Double cliTot = Double.valueOf(ClienteTotal);

            // Example: 12 received of 40 clients gives 12 / 40 * 100 = 30, shown as "30.00 %".
            Double PercentualRecebido = (cliReb / cliTot) * 100;
            DecimalFormat df = new DecimalFormat("0.00");

            txtPercentual.setText( df.format(PercentualRecebido) + " %" );

        }
        //comandos grafico
        HorizontalBarChart grafico = (HorizontalBarChart) findViewById(R.id.chart);
        ArrayList<BarEntry> entries = new ArrayList<>();

        // Counts distinct clients per receberdia that are neither RECEBIDO nor PROXIMOMES and have
        // a titulos row for the current month and year. Because the WHERE clause tests titulos
        // columns, clients without such a row drop out despite the LEFT JOIN.
        String SQL="SELECT clientes.receberdia, count(DISTINCT clientes.id) AS quantidade FROM clientes LEFT JOIN titulos ON clientes.clienteid = titulos.clienteid WHERE clientes.situacaocob<>'RECEBIDO'AND clientes.situacaocob<>'PROXIMOMES' AND titulos.mes='"+mesS+"' AND titulos.ano='"+ano+"' GROUP BY clientes.receberdia";

        Cursor c=conn.rawQuery(SQL,null);
        if (c.moveToFirst()) {
            int qtdeint=0;
            int dia=0;

            // A zero-height entry at x 0 is added before the day bars whenever the query returns
            // rows.
            entries.add(new BarEntry(0f, 0f));
            do {
                // dias negativos para ordenar as barras de cima para baixo
                dia=c.getInt(0)*-1;
                qtdeint=c.getInt(1);
                // Example: receberdia 10 with 3 clients becomes an entry at x -10 with height 3.
                entries.add(new BarEntry(dia, qtdeint));
                 ArrayList labelWords = new ArrayList();
                labelWords.add(dia+"");

            }while (c.moveToNext());
        }
        // The set's label is never shown, because the legend is turned off below.
        BarDataSet bardataset = new BarDataSet(entries, "Associados");
        bardataset.setDrawValues(true);
        bardataset.setColors(ColorTemplate.COLORFUL_COLORS);
        bardataset.setValueTextSize(15f);
        grafico.setData( new BarData(bardataset) );

        grafico.getLegend().setEnabled(false); // Hide the legend

        YAxis leftAxis = grafico.getAxisLeft();
        YAxis rightAxis= grafico.getAxisRight();

        XAxis xAxis = grafico.getXAxis();


        // Only the x axis keeps its labels, so each bar is marked with its negated day number;
        // both y axes draw none.
        leftAxis.setDrawLabels(false);
        rightAxis.setDrawLabels(false);
        xAxis.setDrawLabels(true);

        grafico.animateY(1000);

        grafico.invalidate(); // refresh
        XAxis x = grafico.getXAxis();
        // With force set to false, up to 32 labels are allowed, and the chart picks their
        // positions instead of placing exactly 32.
        x.setLabelCount(32, false);
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
                        x.setDrawAxisLine(false);
        x.setDrawGridLines(true);
        x.setTextColor(Color.RED);
                        x.enableGridDashedLine(5f, 2f, 1f);
                        x.setAxisLineColor(Color.RED);
        x.setTextSize(15f);
        Description desc = new Description();
        desc.setText("");
        grafico.setDescription(desc);


    }
    /**
     * Takes a View so the layout can bind it as a click handler, and starts GraficosCobranca.
     */
    public void AbreGraficosCob(View view) {
         Intent GraficoCob = new Intent(this, GraficosCobranca.class);
         startActivity(GraficoCob);
    }
}
