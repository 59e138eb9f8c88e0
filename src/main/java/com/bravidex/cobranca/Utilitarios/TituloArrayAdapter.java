/*
 * Shows each PonteTitulos as one row. The layout given to the constructor is inflated only when no
 * recycled row is offered, and its five text views are cached in a ViewHolder tag. Every call
 * rewrites all five views, formatting the value with two decimals.
 */
package com.bravidex.cobranca.Utilitarios;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bravidex.cobranca.R;
import com.bravidex.cobranca.dominio.PonteTitulos;

import java.text.DecimalFormat;

/**
 * Adapter for the open and marked titles of cobrancatitulos and cobrancatitulosbaixados (row
 * linha_titulos). Read-only rows: title id, month, due date, value and situation.
 */
public class TituloArrayAdapter extends ArrayAdapter<PonteTitulos> {

    private LayoutInflater inflater;
    private int resource = 0;
    /**
     * One formatter per adapter. The pattern 0.00 has no grouping and always two decimals, so
     * 1234.5 gives 1234.50, using the default locale's decimal separator (a comma on a Brazilian
     * device).
     */
    DecimalFormat precision = new DecimalFormat("0.00");

    public TituloArrayAdapter(Context context, int resource) {
        super(context, resource);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Inflate only when there is no row to recycle, without attaching to the parent, and look
        // the views up once.
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(resource, parent, false);
            viewHolder.txtTituloid = (TextView) convertView.findViewById(R.id.txtTituloId);
            viewHolder.txtMes = (TextView) convertView.findViewById(R.id.txtMes);
            viewHolder.txtVencimento = (TextView) convertView.findViewById(R.id.txtVencimento);
            viewHolder.txtValor = (TextView) convertView.findViewById(R.id.txtValor);
            viewHolder.txtSituacao = (TextView) convertView.findViewById(R.id.txtSituacao);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        final PonteTitulos dados = getItem(position);

        viewHolder.txtTituloid.setText(dados.getTituloid());
        viewHolder.txtMes.setText(dados.getMes());
        viewHolder.txtVencimento.setText(dados.getVencimento());
        // A null value leaves the field empty instead of reaching DecimalFormat.format, which
        // throws on null.
        viewHolder.txtValor.setText(dados.getValor() == null ? "" : precision.format(dados.getValor()));
        viewHolder.txtSituacao.setText(dados.getSituacao());

        return convertView;
    }

    static class ViewHolder {
        TextView txtTituloid;
        TextView txtMes;
        TextView txtVencimento;
        TextView txtValor;
        TextView txtSituacao;
    }
}
