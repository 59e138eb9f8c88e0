package com.bravidex.cobranca.dominio;

/**
 * One card acquirer (tblAdquirentes) for the settings spinner. toString gives the name, which the
 * spinner shows and compares with pref AdquirenteNome.
 */
public class PonteAdquirentes {
    private String AdquirenteId;
    private String Adquirente;

    public PonteAdquirentes(String AdquirenteId, String Adquirente) {
        this.AdquirenteId = AdquirenteId;
        this.Adquirente = Adquirente;
    }

    public String getAdquirenteId() {
        return AdquirenteId;
    }

    public String getAdquirente() {
        return Adquirente;
    }

    @Override
    public String toString() {
        return Adquirente;
    }
}
