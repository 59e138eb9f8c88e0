package com.bravidex.cobranca.dominio;

/**
 * One row of rotas for the route spinner. toString gives the route name: dlg_filtraRota matches
 * the spinner's text against rotas.rota.
 */
public class PonteRotas {
    private String rotaid;
    private String rota;

    public void setRotaid(String rotaid) {
        this.rotaid = rotaid;
    }

    public void setRota(String rota) {
        this.rota = rota;
    }

    @Override
    public String toString() {
        return rota;
    }
}
