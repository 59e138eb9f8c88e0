/*
 * onCreate opens BancodeDados and, inside one try block, runs count queries that set
 * ClienteRecebido, ClienteTotal, ClienteAReceber and PercentualRecebido. Any exception there shows
 * a message and finishes the activity before the charts are built. The pie takes its visited count
 * from the distinct clienteid groups in visita, and its not-visited count as ClienteTotal minus
 * that. The bar chart draws two data sets, one per query on visita grouped by diavisita, on a
 * shared day axis.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a pie of visited against not-visited clients and a bar chart of per-day visits and receipts
 * from the visita table.
 */
public class GraficosCobranca extends Activity {

    private BancodeDados database;
    private SQLiteDatabase conn;

    /**
     * ClienteRecebido starts at 0, so the subtraction below still works when no client is
     * RECEBIDO; ClienteTotal has no default.
     */
    Integer  ClienteTotal, ClienteAReceber, ClienteRecebido = 0, ClienteVisitado;
     Double PercentualRecebido;

     TextView txtTotalAssociados, txtAssociadosRecebidos, txtPercentualRecebido, txtTitulosRecebidos, txtValorRecebidoAcerto;

    /**
     * Number of distinct clients in visita; it stays at 0, the int default, when that table is
     * empty.
     */
    int contador;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graficos_cobranca);


        PieChart grafico = (PieChart) findViewById(R.id.chartVisitas);
        BarChart visitas = (BarChart) findViewById(R.id.chartVisitasDiarias);

        try {

            //obtem  banco de dados
            database = new BancodeDados(this); //abre banco
            conn = database.getWritableDatabase();

            //TOTAL E VALOR DOS TITULOS RECEBIDOS
            Cursor cursortit = conn.rawQuery("SELECT sum(valor) AS Total, count(id) AS quantidade FROM titulosrec", null);
            if (cursortit.moveToFirst()) {
                //pega REFERENCIA DO RECEBIMENTO
                Double AreceberD = (cursortit.getDouble(0) * 100.0) / 100.0;
                DecimalFormat df = new DecimalFormat("0.00");
            }

            //CLIENTES RECEBIDOS NO MES
            Cursor cursor = conn.rawQuery("SELECT * FROM clientes WHERE situacaocob=" + "'" + "RECEBIDO" + "'", null);
            if (cursor.moveToFirst()) {
                //pega REFERENCIA DO RECEBIMENTO
                ClienteRecebido = cursor.getCount();
            }

            //TITULOS RECEBIDOS NO MES
            Cursor cursorrec = conn.rawQuery("SELECT * FROM titulos WHERE situacao=" + "'" + "PAGO" + "'", null);
            if (cursorrec.moveToFirst()) {
            }

            //TOTAL DE CLIENTES
            Cursor curcliente = conn.rawQuery("SELECT * FROM clientes", null);
            // Set only when clientes has rows. With an empty table ClienteTotal stays null,
            // unboxing it in the subtraction below throws, and the catch turns that into the
            // message and finish.
            if (curcliente.moveToFirst()) {
                ClienteTotal = curcliente.getCount();
            }
            //TOTAL A RECEBER
            ClienteAReceber = ClienteTotal-ClienteRecebido;

            //PERCENTUAL JA RECEBIDO
            Double cliReb=Double.valueOf(ClienteRecebido);
            Double cliTot=Double.valueOf(ClienteTotal);
            // Example: 12 received of 40 clients gives (12 / 40) * 100 = 30.0.
            PercentualRecebido=(cliReb/cliTot)*100;
            DecimalFormat df = new DecimalFormat("0.00");

        } catch (Exception e) {
            // Covers the database open and every query above. Finishing and returning here keeps
            // the chart code from running without a connection.
            Toast.makeText(getApplicationContext(), "Nao ha dados a analisar", Toast.LENGTH_LONG).show();
            AlertDialog.Builder dialog = new AlertDialog.Builder(GraficosCobranca.this);
            dialog.setMessage("Falha na Conexao erro: " + e.getMessage());
            dialog.setNeutralButton("OK", null);
            dialog.show();
            this.finish();
            return;
        }

        // conta os clientes distintos que receberam visita
        Cursor cursor3 = conn.rawQuery("SELECT * FROM visita GROUP BY clienteid", null);
        // Grouping by clienteid yields one row per visited client, so the loop count equals the
        // row count. For example, 15 clients with any number of visits each gives 15.
        if(cursor3.getCount() > 0)
        {
            contador = 0;
            cursor3.moveToFirst();
            do
            {
                contador++;
            }
            while(cursor3.moveToNext());
        }

        int contador2 = this.contador;
        // Example: 40 clients with 15 visited give 15 for the first slice and 25 for the second.
        int contador3 = ClienteTotal - contador;

        List<PieEntry> entries = new ArrayList<>();
        entries.add(new PieEntry(contador2, "Visitados"));
        entries.add(new PieEntry(contador3, "NAO Visitados"));
        PieDataSet dataSet = new PieDataSet(entries, " GRAFICO DE VISITAS");
        PieData data = new PieData(dataSet);
        grafico.setData(data);
        dataSet.setColors(ColorTemplate.COLORFUL_COLORS);
        grafico.getLegend().setEnabled(false);
        grafico.animateY(2000);
        // The two colors follow the entry order, the first for Visitados and the second for NAO
        // Visitados. They replace the template colors set above.
        int meucampo[] = { Color.parseColor("#006400"), Color.parseColor("#FF0000")};
        dataSet.setColors(meucampo);
        Description desc = new Description();
        desc.setText("");
        grafico.setDescription(desc);
        grafico.invalidate();


        ArrayList<BarEntry> clievisitados = new ArrayList<>();
        ArrayList<BarEntry> recdiario = new ArrayList<>();

        // Applies to the bar chart's x axis, where each bar sits at its diavisita value.
        XAxis x = visitas.getXAxis();
        x.setLabelCount(5, false);
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setDrawAxisLine(false);
        x.setDrawGridLines(true);
        x.setAxisLineColor(Color.BLUE);
        x.enableGridDashedLine(5f, 2f, 1f);
        x.setTextSize(15f);

        //CLIENTES VISITADOS POR DIA
        Cursor cursorv=conn.rawQuery("SELECT diavisita, count(id) AS quantidade FROM visita GROUP BY diavisita",null);

        // One entry per diavisita, with x the day and height the number of visita rows on it. Days
        // with no visits get no entry.
        if (cursorv.moveToFirst()) {
            int qtdeint=0;
            int dia=0;
            do {
                dia=cursorv.getInt(0);
                qtdeint=cursorv.getInt(1);
                clievisitados.add(new BarEntry(dia, qtdeint));
                ArrayList labelWords = new ArrayList();
                labelWords.add(dia+"");
            } while (cursorv.moveToNext());
        }

        //VISITAS COM RECEBIMENTO POR DIA

        String SQL="SELECT diavisita, count(id) AS quantidade FROM visita WHERE tipo='"+"RECEBIMENTO"+"'GROUP BY diavisita";

        Cursor c=conn.rawQuery(SQL,null);

        if (c.moveToFirst()) {
            int qtdeint=0;
            int dia=0;
            do {
                dia=c.getInt(0);
                qtdeint=c.getInt(1);
                recdiario.add(new BarEntry(dia, qtdeint));
                ArrayList labelWords = new ArrayList();
                labelWords.add(dia+"");
            } while (c.moveToNext());
        }

        // Two data sets from the per-day lists: all visits and visits with a receipt.
        BarDataSet bds1 = new BarDataSet(clievisitados, "Visitados");
        BarDataSet bds2 = new BarDataSet(recdiario, "Recebidos");
        List<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(bds1);
        dataSets.add(bds2);
        // Both sets use the same day values as x, so a day with visits and receipts gets two bars
        // at the same x position.
        visitas.setData(new BarData(bds1, bds2));
        visitas.getLegend().setEnabled(false); // Hide the legend
        YAxis leftAxis = visitas.getAxisLeft();
        YAxis rightAxis= visitas.getAxisRight();
        XAxis xAxis = visitas.getXAxis();
        // Only the x axis draws labels; both y axes are left unlabelled.
        leftAxis.setDrawLabels(false);
        rightAxis.setDrawLabels(false);
        xAxis.setDrawLabels(true);
        visitas.animateY(1000);
        visitas.invalidate(); // refresh
        Description desc2 = new Description();
        desc2.setText("");
        visitas.setDescription(desc2);
    }
}
