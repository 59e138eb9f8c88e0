/*
 * Holds one member found in the server search, with client id, names, group, registration,
 * address, phone, plan, identifier, status and type. Every field is a String with a plain
 * accessor. A caller fills it row by row and reads back the fields it shows.
 */
package com.bravidex.cobranca.dominio;

/**
 * A member found on the company server by BuscarAssociadoNuvemNome (one list row).
 */
public class PonteAssociadosPesquisa {
    /**
     * clienteid is kept as text rather than a number. An id with leading zeros or letters
     * therefore passes through unchanged.
     */
    private String clienteid;
    /**
     * cliente and nomeAssociado are separate fields. Each setter fills only its own field.
     */
    private String cliente;
    private String nomeAssociado;
    private String grupo;
    /**
     * matricula and identificadorAssociado are text too, stored as received with no format check.
     */
    private String matricula;
    private String endereco;
    private String cidade;
    private String bairro;
    private String telefone;
    private String plano;
    private String identificadorAssociado;
    /**
     * situacao and tipo carry the server's text as it comes. No code here maps or checks their
     * values.
     */
    private String situacao;
    private String tipo;

    public String getClienteid() {
        return clienteid;
    }

    public void setClienteid(String clienteid) {
        this.clienteid = clienteid;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getNomeAssociado() {
        return nomeAssociado;
    }

    public void setNomeAssociado(String nomeAssociado) {
        this.nomeAssociado = nomeAssociado;
    }

    public String getGrupo() {
        return grupo;
    }

    public void setGrupo(String grupo) {
        this.grupo = grupo;
    }

    public String getMatricula() {
        return matricula;
    }

    public void setMatricula(String matricula) {
        this.matricula = matricula;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public void setPlano(String plano) {
        this.plano = plano;
    }

    public void setIdentificadorAssociado(String identificadorAssociado) {
        this.identificadorAssociado = identificadorAssociado;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
}
