/*
 * Holds one settings row made of an int id and a default neighbourhood name, left at 0 and null
 * until their setters run. toString returns that name alone, so an adapter of these objects shows
 * it directly.
 */
package com.bravidex.cobranca.dominio;

public class PonteConfiguracoes {

    private int id;
    private String bairropadrao;

    public PonteConfiguracoes(int id, String bairropadrao) {
        // The arguments are not stored; fields are filled through the setters.
    }
    public PonteConfiguracoes() {
        this.id = id;
        this.bairropadrao = bairropadrao;
    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBairropadrao() {
        return bairropadrao;
    }

    public void setBairropadrao(String bairropadrao) {
        this.bairropadrao = bairropadrao;
    }

    @Override
    public String toString() {
        return  bairropadrao;
    }
}
