package com.bravidex.cobranca.dominio;

/**
 * One line of the client's alerts, as Associado_Alertas lists them.
 */
public class PonteAlertas {
    private int id;
    private String alerta;

    public void setId(int id) {
        this.id = id;
    }

    public String getAlerta() {
        return alerta;
    }

    public void setAlerta(String alerta) {
        this.alerta = alerta;
    }
}
