/*
 * Fills each list row from one PonteClientes. getView inflates the layout given to the constructor
 * only when the list has no recycled row to offer. It keeps that row's text views in a ViewHolder
 * stored as the view's tag. It then writes all seven fields on every call.
 */
package com.bravidex.cobranca.Utilitarios;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bravidex.cobranca.R;
import com.bravidex.cobranca.dominio.PonteClientes;

/**
 * Lists clients (PonteClientes), one row of the given layout (linha_clientes) per client:
 * name, matricula, address, bairro and city, collection day, situation and last payment.
 */
public class ClienteArrayAdapter extends ArrayAdapter<PonteClientes> {

    /**
     * Kept so getView can inflate the row layout the constructor received; resource stays 0 until
     * the constructor sets it.
     */
    private LayoutInflater inflater;
    private int resource = 0;

    public ClienteArrayAdapter(Context context, int resource) {
        super(context, resource);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no row to reuse. The layout is inflated with
        // attachToRoot false, because the list attaches the row itself, and each view is looked up
        // once.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(resource, parent, false);
            viewHolder.txtCliente = (TextView) convertView.findViewById(R.id.txtCliente);
            viewHolder.txtMatricula = (TextView) convertView.findViewById(R.id.txtMatricula);
            viewHolder.txtEndereco = (TextView) convertView.findViewById(R.id.txtEndereco);
            viewHolder.txtBairro = (TextView) convertView.findViewById(R.id.txtBairro);
            viewHolder.txtReceberDia = (TextView) convertView.findViewById(R.id.txtReceberDia);
            viewHolder.txtSituacao = (TextView) convertView.findViewById(R.id.txtSituacao);
            viewHolder.txtUltimoPgto = (TextView) convertView.findViewById(R.id.txtUltimoPgto);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries its holder, so no findViewById runs again.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every text is set on each call, or a reused row would keep the previous client's values.
        PonteClientes cliente = getItem(position);
        viewHolder.txtCliente.setText(cliente.getCliente());
        viewHolder.txtMatricula.setText(cliente.getMatricula());
        viewHolder.txtEndereco.setText(cliente.getEndereco());
        // Bairro and city share one view, so Centro and Recife give "Centro - Recife"; a null part
        // shows as the word null.
        viewHolder.txtBairro.setText(cliente.getBairro() + " - " + cliente.getCidade());
        viewHolder.txtReceberDia.setText("Dia: " + cliente.getReceberdia());
        viewHolder.txtSituacao.setText(cliente.getSituacao());
        viewHolder.txtUltimoPgto.setText(cliente.getUltimopgto());

        return convertView;
    }

    static class ViewHolder {
        TextView txtCliente;
        TextView txtMatricula;
        TextView txtEndereco;
        TextView txtBairro;
        TextView txtReceberDia;
        TextView txtSituacao;
        TextView txtUltimoPgto;
    }
}
