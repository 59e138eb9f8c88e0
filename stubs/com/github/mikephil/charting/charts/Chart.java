/*
 * Stand-in for MPAndroidChart's Chart (com.github.mikephil.charting.charts): the View the charts
 * share, holding the data, the legend, the description and the grow-in animation.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

import java.util.List;

public abstract class Chart<D extends ChartData<?>> extends View {
    /** Colours for data sets given none, one per series. */
    static final int[] CORES_PADRAO = {Color.rgb(70, 140, 220), Color.rgb(240, 130, 40)};

    protected D data;
    protected final Legend legend = new Legend();
    protected Description description = new Description();
    /** 0..1, how far the values have grown in (animateY). */
    protected float fase = 1f;
    protected final Paint texto = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(D data) {
        this.data = data;
        invalidate();
    }

    public D getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
        invalidate();
    }

    public void animateY(int millis) {
        ValueAnimator animador = ValueAnimator.ofFloat(0f, 1f);
        animador.setDuration(millis);
        animador.addUpdateListener(a -> {
            fase = (Float) a.getAnimatedValue();
            invalidate();
        });
        animador.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        texto.setColor(Color.DKGRAY);
        texto.setTextSize(12f * getResources().getDisplayMetrics().density);
        // With no data this draws the fixed text "Sem dados", which cannot be changed, whereas
        // MPAndroidChart draws its own settable no-data text.
        if (data == null || data.getDataSetCount() == 0) {
            texto.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("Sem dados", getWidth() / 2f, getHeight() / 2f, texto);
            return;
        }
        float baseLegenda = getHeight();
        if (legend.isEnabled()) {
            texto.setTextAlign(Paint.Align.LEFT);
            float x = 4f;
            baseLegenda -= texto.getTextSize() * 1.5f;
            for (Item item : itensLegenda()) {
                Paint cor = new Paint();
                cor.setColor(item.cor);
                float lado = texto.getTextSize();
                canvas.drawRect(x, baseLegenda, x + lado, baseLegenda + lado, cor);
                canvas.drawText(item.nome, x + lado * 1.3f, baseLegenda + lado * 0.9f, texto);
                x += lado * 2f + texto.measureText(item.nome);
            }
        }
        if (description.getText() != null && !description.getText().isEmpty()) {
            texto.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - 4f, baseLegenda - 4f, texto);
            baseLegenda -= texto.getTextSize() * 1.5f;
        }
        desenhar(canvas, baseLegenda);
    }

    /** Draws the data above the given y (the legend and description are below it). */
    protected abstract void desenhar(Canvas canvas, float fundo);

    protected abstract List<Item> itensLegenda();

    static final class Item {
        final String nome;
        final int cor;

        Item(String nome, int cor) {
            this.nome = nome;
            this.cor = cor;
        }
    }
}
