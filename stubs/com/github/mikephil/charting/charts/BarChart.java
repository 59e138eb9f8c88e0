/*
 * Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting.charts): a View that draws
 * the bars it is given, one slot per x value with the series side by side, the x labels and grid
 * lines as its XAxis says, and the values above the bars.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class BarChart extends Chart<BarData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final DecimalFormat formato = new DecimalFormat("0.#");

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Bars grow to the right, with x running up the side. */
    boolean horizontal() {
        return false;
    }

    @Override
    protected List<Item> itensLegenda() {
        List<Item> itens = new ArrayList<>();
        for (int s = 0; s < data.getDataSetCount(); s++) {
            BarDataSet ds = data.getDataSetByIndex(s);
            itens.add(new Item(ds.getLabel(), ds.getColor(0, CORES_PADRAO[s % CORES_PADRAO.length])));
        }
        return itens;
    }

    @Override
    protected void desenhar(Canvas canvas, float fundo) {
        TreeSet<Float> xs = new TreeSet<>();
        float maxY = 0f;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            BarDataSet ds = data.getDataSetByIndex(s);
            for (int i = 0; i < ds.getEntryCount(); i++) {
                xs.add(ds.getEntryForIndex(i).getX());
                maxY = Math.max(maxY, ds.getEntryForIndex(i).getY());
            }
        }
        if (xs.isEmpty()) {
            return;
        }
        float minX = xs.first() - 0.5f;
        float faixaX = xs.last() + 0.5f - minX;
        if (maxY <= 0f) {
            maxY = 1f;
        }
        maxY *= 1.15f; // room for the value written past the longest bar
        float rotulo = xAxis.isDrawLabelsEnabled() ? xAxis.getTextSize() * 2.5f : 0f;
        float esquerda = axisLeft.isDrawLabelsEnabled() ? texto.getTextSize() * 3f : 4f;
        // The right axis only reserves a margin here and its labels are never drawn, whereas
        // MPAndroidChart draws right-axis labels by default.
        float direita = getWidth() - (axisRight.isDrawLabelsEnabled() ? texto.getTextSize() * 3f : 4f);
        float topo = 4f;
        // the plot area: along = the x direction, across = the value direction
        RectF area = horizontal()
                ? new RectF(esquerda + rotulo, topo, direita, fundo)
                : new RectF(esquerda, topo, direita, fundo - rotulo);

        Paint grade = new Paint();
        grade.setStyle(Paint.Style.STROKE);
        grade.setColor(xAxis.getAxisLineColor());
        if (xAxis.getGridDash() != null) {
            float[] d = xAxis.getGridDash();
            grade.setPathEffect(new DashPathEffect(new float[] {d[0], d[1]}, d[2]));
        }
        Paint rotulos = new Paint(Paint.ANTI_ALIAS_FLAG);
        rotulos.setColor(xAxis.getTextColor());
        rotulos.setTextSize(xAxis.getTextSize());
        rotulos.setTextAlign(horizontal() ? Paint.Align.RIGHT : Paint.Align.CENTER);
        int passo = Math.max(1, (int) Math.ceil(xs.size() / (double) xAxis.getLabelCount()));
        int n = 0;
        for (float x : xs) {
            float pos = posicao(area, (x - minX) / faixaX);
            if (n++ % passo != 0) {
                continue;
            }
            if (xAxis.isDrawGridLinesEnabled()) {
                if (horizontal()) {
                    canvas.drawLine(area.left, pos, area.right, pos, grade);
                } else {
                    canvas.drawLine(pos, area.top, pos, area.bottom, grade);
                }
            }
            if (xAxis.isDrawLabelsEnabled()) {
                if (horizontal()) {
                    canvas.drawText(formato.format(x), area.left - 4f, pos + rotulos.getTextSize() / 3f, rotulos);
                } else {
                    float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                            ? area.bottom + rotulos.getTextSize() * 1.2f : area.top + rotulos.getTextSize();
                    canvas.drawText(formato.format(x), pos, y, rotulos);
                }
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            Paint eixo = new Paint();
            eixo.setColor(xAxis.getAxisLineColor());
            if (horizontal()) {
                canvas.drawLine(area.left, area.top, area.left, area.bottom, eixo);
            } else {
                canvas.drawLine(area.left, area.bottom, area.right, area.bottom, eixo);
            }
        }
        // Only the top value and 0 are written on the left axis, with no horizontal grid lines,
        // whereas MPAndroidChart spreads several labels and grid lines along the Y axis.
        if (axisLeft.isDrawLabelsEnabled()) {
            texto.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(formato.format(maxY), esquerda - 2f, area.top + texto.getTextSize(), texto);
            canvas.drawText("0", esquerda - 2f, area.bottom, texto);
        }

        int series = data.getDataSetCount();
        // Series sit side by side in a fixed 0.8-wide slot per x value, e.g. two series get 0.4
        // each, whereas MPAndroidChart overlaps data sets at the same x unless groupBars is
        // called.
        float largura = 0.8f / series;
        Paint barra = new Paint();
        Paint valor = new Paint(Paint.ANTI_ALIAS_FLAG);
        valor.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < series; s++) {
            BarDataSet ds = data.getDataSetByIndex(s);
            valor.setTextSize(ds.getValueTextSize());
            for (int i = 0; i < ds.getEntryCount(); i++) {
                BarEntry e = ds.getEntryForIndex(i);
                float inicio = (e.getX() - minX - 0.4f + s * largura) / faixaX;
                float fim = inicio + largura / faixaX;
                float altura = e.getY() / maxY * fase;
                barra.setColor(ds.getColor(i, CORES_PADRAO[s % CORES_PADRAO.length]));
                valor.setColor(barra.getColor());
                String v = formato.format(e.getY());
                if (horizontal()) {
                    float a = posicao(area, inicio), b = posicao(area, fim);
                    float ponta = area.left + altura * area.width();
                    canvas.drawRect(area.left, Math.min(a, b), ponta, Math.max(a, b), barra);
                    if (ds.isDrawValuesEnabled()) {
                        valor.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText(v, ponta + 4f, (a + b) / 2f + valor.getTextSize() / 3f, valor);
                    }
                } else {
                    float a = posicao(area, inicio), b = posicao(area, fim);
                    float ponta = area.bottom - altura * area.height();
                    canvas.drawRect(a, ponta, b, area.bottom, barra);
                    if (ds.isDrawValuesEnabled()) {
                        canvas.drawText(v, (a + b) / 2f, ponta - 4f, valor);
                    }
                }
            }
        }
    }

    /** Screen position of a fraction of the x range (horizontal charts run it bottom to top). */
    private float posicao(RectF area, float fracao) {
        return horizontal() ? area.bottom - fracao * area.height() : area.left + fracao * area.width();
    }
}
