/*
 * Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting.charts): a View that draws
 * one slice per entry, sized by its share of the total, with its label and value.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PieChart extends Chart<PieData> {
    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<Item> itensLegenda() {
        List<Item> itens = new ArrayList<>();
        PieDataSet ds = data.getDataSetByIndex(0);
        for (int i = 0; i < ds.getEntryCount(); i++) {
            itens.add(new Item(ds.getEntryForIndex(i).getLabel(), cor(ds, i)));
        }
        return itens;
    }

    private static int cor(PieDataSet ds, int i) {
        return ds.getColor(i, CORES_PADRAO[i % CORES_PADRAO.length]);
    }

    @Override
    protected void desenhar(Canvas canvas, float fundo) {
        PieDataSet ds = data.getDataSetByIndex(0);
        float total = 0f;
        for (int i = 0; i < ds.getEntryCount(); i++) {
            total += Math.max(0f, ds.getEntryForIndex(i).getValue());
        }
        if (total <= 0f) {
            return;
        }
        float raio = Math.min(getWidth(), fundo) / 2f - 4f;
        float cx = getWidth() / 2f, cy = fundo / 2f;
        RectF oval = new RectF(cx - raio, cy - raio, cx + raio, cy + raio);
        Paint fatia = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint rotulo = new Paint(Paint.ANTI_ALIAS_FLAG);
        rotulo.setColor(Color.WHITE);
        rotulo.setTextSize(ds.getValueTextSize() * getResources().getDisplayMetrics().density);
        rotulo.setTextAlign(Paint.Align.CENTER);
        DecimalFormat formato = new DecimalFormat("0.#");
        float angulo = -90f;
        for (int i = 0; i < ds.getEntryCount(); i++) {
            PieEntry e = ds.getEntryForIndex(i);
            float varredura = Math.max(0f, e.getValue()) / total * 360f * fase;
            fatia.setColor(cor(ds, i));
            // Slices fill the whole disc with no centre hole, whereas MPAndroidChart's PieChart
            // draws a hole by default.
            canvas.drawArc(oval, angulo, varredura, true, fatia);
            if (varredura > 0f) {
                double meio = Math.toRadians(angulo + varredura / 2f);
                float tx = cx + (float) Math.cos(meio) * raio * 0.6f;
                float ty = cy + (float) Math.sin(meio) * raio * 0.6f;
                canvas.drawText(e.getLabel(), tx, ty, rotulo);
                if (ds.isDrawValuesEnabled()) {
                    canvas.drawText(formato.format(e.getValue()), tx, ty + rotulo.getTextSize(), rotulo);
                }
            }
            angulo += varredura;
        }
    }
}
