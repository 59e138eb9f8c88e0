/*
 * Builds one row per PonteContatoRecebido. The layout given to the constructor is inflated only
 * when no recycled row comes in, and its four text views are cached in a ViewHolder tag. Every
 * call rewrites all four views, so a reused row never shows an old contact.
 */
package com.bravidex.cobranca.Utilitarios;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bravidex.cobranca.R;
import com.bravidex.cobranca.dominio.PonteContatoRecebido;

/**
 * Rows of Whatsapp_Recebidos: number, client name, contact type, date and time of a received
 * contact.
 */
public class ContatosRecebidosArrayAdapter extends ArrayAdapter<PonteContatoRecebido> {

    private LayoutInflater inflater;
    private int resource = 0;

    public ContatosRecebidosArrayAdapter(Context context, int resource) {
        super(context, resource);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // New row: it is inflated without attaching to the parent, since the list adds it, and its
        // views are found once.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(resource, parent, false);
            viewHolder.txtNumero = (TextView) convertView.findViewById(R.id.txtNumero);
            viewHolder.txtNome = (TextView) convertView.findViewById(R.id.txtNome);
            viewHolder.txtTipo = (TextView) convertView.findViewById(R.id.txtTipo);
            viewHolder.txtDataHora = (TextView) convertView.findViewById(R.id.txtDataHora);
            convertView.setTag(viewHolder);
        } else {
            // Reused row: its holder comes from the tag set when it was inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PonteContatoRecebido dados = getItem(position);
        viewHolder.txtNumero.setText(dados.getNumero());
        viewHolder.txtNome.setText(dados.getNome());
        viewHolder.txtTipo.setText(dados.getTipo());
        // Date and time share one view, getData then getHora joined by a single space; a null part
        // appears as null.
        viewHolder.txtDataHora.setText(dados.getData() + " " + dados.getHora());
        return convertView;
    }

    static class ViewHolder {
        TextView txtNumero;
        TextView txtNome;
        TextView txtTipo;
        TextView txtDataHora;
    }
}
