/*
 * Holds one stored phone of a client, with owner and status. Fields are read and written through
 * plain accessors.
 */
package com.bravidex.cobranca.dominio;

/**
 * One row of telefonesporcliente, as TelefonesDoCliente lists it.
 */
public class PonteTelefonesdoCliente {
    /**
     * id is an int, so it reads 0 until something assigns it.
     */
    private int id;
    /**
     * clienteid is text, matching the text client ids used elsewhere in the app.
     */
    private String clienteid;
    private String telefone;
    private String proprietario;
    private String situacao;

    public int getId() {
        return id;
    }

    public String getClienteid() {
        return clienteid;
    }

    public void setClienteid(String clienteid) {
        this.clienteid = clienteid;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getProprietario() {
        return proprietario;
    }

    public void setProprietario(String proprietario) {
        this.proprietario = proprietario;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }
}
