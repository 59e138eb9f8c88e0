/*
 * Holds one record made of an int id, five String fields and the Date field Nascimento, each set
 * through its setter after a new instance starts with 0 and nulls. Unlike PonteClientes, it does
 * not implement Serializable.
 */
package com.bravidex.cobranca.dominio;

import java.util.Date;

public class PonteDependentes {
    private int id;
    private String clienteid;
    private String dependenteid;
    private String dependente;
    private String grau;
    private String situacao;
    /**
     * The getter returns this same Date object, so changing it through the returned reference
     * changes the stored value.
     */
    private Date Nascimento;

    public PonteDependentes(int id, String clienteid, String dependenteid, String dependente, String grau, String situacao, Date Nascimento) {
        // The arguments are not stored; fields are filled through the setters.
    }

    public PonteDependentes() {
        this.id = id;
        this.clienteid = clienteid;
        this.dependenteid = dependenteid;
        this.dependente = dependente;
        this.grau = grau;
        this.situacao = situacao;
        this.Nascimento = Nascimento;
    }

    public String getDependenteid() {
        return dependenteid;
    }

    public void setDependenteid(String dependenteid) {
        this.dependenteid = dependenteid;
    }

    public Date getNascimento() {
        return Nascimento;
    }

    public void setNascimento(Date nascimento) {
        Nascimento = nascimento;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getClienteid() {
        return clienteid;
    }

    public void setClienteid(String clienteid) {
        this.clienteid = clienteid;
    }

    public String getDependente() {
        return dependente;
    }

    public void setDependente(String dependente) {
        this.dependente = dependente;
    }

    public String getGrau() {
        return grau;
    }

    public void setGrau(String grau) {
        this.grau = grau;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    /**
     * Concatenating onto an empty string turns an unset dependente into the text "null" rather
     * than a null reference, and that text is what an adapter shows for the item.
     */
    @Override
    public String toString() {
        return ""+ dependente;
    }
}
