/*
 * Fills one row per PonteDependentes from the layout passed to the constructor. A row is inflated
 * only when the list offers none to recycle, and its three text views are cached in a ViewHolder
 * tag. Each call rewrites all three views, so a reused row never shows another dependent.
 */
package com.bravidex.cobranca.Utilitarios;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bravidex.cobranca.R;
import com.bravidex.cobranca.dominio.PonteDependentes;

/**
 * Lists the client's dependents: name, degree of kinship and situation.
 */
public class DependenteArrayAdapter extends ArrayAdapter<PonteDependentes> {

    private LayoutInflater inflater;
    private int resource = 0;

    public DependenteArrayAdapter(Context context, int resource) {
        super(context, resource);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // No row to reuse: inflate it without attaching, since the list adds the row, and find the
        // views once.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(resource, parent, false);
            viewHolder.txtDependente = (TextView) convertView.findViewById(R.id.txtDependente);
            viewHolder.txtGrau = (TextView) convertView.findViewById(R.id.txtGrau);
            viewHolder.txtSituacao = (TextView) convertView.findViewById(R.id.txtSituacao);
            convertView.setTag(viewHolder);
        } else {
            // Recycled row: the holder stored in its tag skips the lookups.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getItem returns the entry at this position from the items the adapter holds.
        PonteDependentes dados = getItem(position);
        viewHolder.txtDependente.setText(dados.getDependente());
        viewHolder.txtGrau.setText(dados.getGrau());
        viewHolder.txtSituacao.setText(dados.getSituacao());
        return convertView;
    }

    static class ViewHolder {
        TextView txtDependente;
        TextView txtGrau;
        TextView txtSituacao;
    }
}
