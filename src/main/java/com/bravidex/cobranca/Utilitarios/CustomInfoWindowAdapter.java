/*
 * Gives Google Maps only the inner content of a marker's info window, filled from the marker
 * snippet, while the map keeps its default frame.
 */
package com.bravidex.cobranca.Utilitarios;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bravidex.cobranca.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Info window of the client markers on mapapesquisa. The snippet comes as
 * "nome@endereco@bairro@Dia: N@matricula@"; each part goes to its own line.
 */
public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private final LayoutInflater inflater;

    public CustomInfoWindowAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null makes the map keep its default frame and call getInfoContents for the
        // content.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View v = inflater.inflate(R.layout.custom_info_window, null);
        // The five extra @ and the -1 limit keep empty parts and make indexes 0 to 4 always exist.
        // "A@B@C@Dia: 5@12@" yields A, B, C, "Dia: 5", 12 and then empties, while a snippet with
        // no @ fills only the name.
        String[] partes = (marker.getSnippet() + "@@@@@").split("@", -1);
        ((TextView) v.findViewById(R.id.txtNomeInfo)).setText(partes[0]);
        ((TextView) v.findViewById(R.id.txtEnderecoInfo)).setText(partes[1]);
        ((TextView) v.findViewById(R.id.txtBairroInfo)).setText(partes[2]);
        ((TextView) v.findViewById(R.id.txtDiaInfo)).setText(partes[3]);
        ((TextView) v.findViewById(R.id.txtMatriculaInfo)).setText(partes[4]);
        return v;
    }
}
