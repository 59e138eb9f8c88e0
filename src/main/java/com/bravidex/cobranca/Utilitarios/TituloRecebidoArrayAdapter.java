/*
 * Fills each list row from one PonteTitulos item, writing six of its fields into six TextViews; a
 * row is inflated from the given layout only when no recycled view is passed in, and its widgets
 * are cached in a ViewHolder kept as the view's tag.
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

public class TituloRecebidoArrayAdapter extends ArrayAdapter<PonteTitulos> {

    private LayoutInflater inflater;
    private int resource = 0;
    private Context context;


    /**
     * The adapter starts with no items; rows appear only after items are added through the
     * ArrayAdapter list methods.
     */
    public TituloRecebidoArrayAdapter(Context context, int resource) {
        super(context, resource);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resource = resource;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A new row runs the six findViewById lookups once; later binds reuse them from the tag.
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(resource, parent, false);
            viewHolder.txtTituloid = (TextView) convertView.findViewById(R.id.txtTituloId);
            viewHolder.txtGrupo = (TextView) convertView.findViewById(R.id.txtGrupo);
            viewHolder.txtMatriculaId = (TextView) convertView.findViewById(R.id.txtMatriculaId);
            viewHolder.txtMes = (TextView) convertView.findViewById(R.id.txtMes);
            viewHolder.txtAno = (TextView) convertView.findViewById(R.id.txtAno);
            viewHolder.txtValor = (TextView) convertView.findViewById(R.id.txtValor);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        final PonteTitulos dados = getItem(position);

        viewHolder.txtTituloid.setText(dados.getTituloid());
        viewHolder.txtGrupo.setText(dados.getGrupo());
        viewHolder.txtMatriculaId.setText(dados.getMatriculaId());
        viewHolder.txtMes.setText(dados.getMes());
        // Year and amount go through String.valueOf, so a double amount of 150.5 shows as "150.5",
        // with no currency or decimal formatting.
        viewHolder.txtAno.setText(String.valueOf(dados.getAno()));
        viewHolder.txtValor.setText(String.valueOf(dados.getValor()));


        return convertView;
    }

    static class ViewHolder {
        TextView txtTituloid;
        TextView txtGrupo;
        TextView txtMatriculaId;
        TextView txtMes;
        TextView txtAno;
        TextView txtValor;

    }
}
