/*
 * Holds one record keyed by tituloid and clienteid, with valor, valorcomissao and the separate
 * multa, juros and desconto amounts, mes and Ano, dates kept as text, and a Log string. Nothing
 * here combines the amounts: each Double is stored and returned as given and may be null. A new
 * instance starts with 0 in id and Ano and null elsewhere until setters run. It implements
 * Serializable, and its toString gives a short mes-and-valor label.
 */
package com.bravidex.cobranca.dominio;

import java.io.Serializable;

public class PonteTitulos implements Serializable{
    private int id;
    private String tituloid;
    private String clienteid;
    private String cobradorid;
    /**
     * mes is held as text while Ano is an int, so code that combines them must convert one of the
     * two.
     */
    private String mes;
    /**
     * Boxed Double, so null is possible; auto-unboxing a null into a double throws
     * NullPointerException.
     */
    private Double valor;
    private String situacao;
    private String grupo;
    private String matriculaId;
    /**
     * Primitive int, so an unset Ano reads as 0 rather than null.
     */
    private int Ano;
    private Double valorcomissao;
    /**
     * vencimento and DataRecebimentoString are text rather than Date, so sorting them as strings
     * follows character order, which matches calendar order only when the format puts the year
     * first.
     */
    private String vencimento;
    private String DataRecebimentoString;
    private String NrParcela;
    private String TipoRecebimento;
    private String Log;
    /**
     * ValorMulta, ValorJuros and ValorDesconto are stored independently; nothing in this class
     * adjusts valor when they change.
     */
    private Double ValorMulta;
    private Double ValorJuros;
    private Double ValorDesconto;

    public PonteTitulos(int id, String tituloid, String clienteid, String cobradorid, String mes, String situacao, String grupo, Double valor, String matriculaId, String vencimento, String DataRecebimentoString, int Ano, Double valorcomissao, String NrParcela, String TipoRecebimento, String Log, Double ValorMulta, Double ValorJuros, Double ValorDesconto) {
        // The arguments are not stored; fields are filled through the setters.
    }


    public PonteTitulos() {
        this.id = id;
        this.tituloid = tituloid;
        this.clienteid = clienteid;
        this.cobradorid = cobradorid;
        this.mes = mes;
        this.valor = valor;
        this.situacao = situacao;
        this.grupo = grupo;
        this.matriculaId = matriculaId;
        this.Ano = Ano;
        this.valorcomissao = valorcomissao;
        this.vencimento = vencimento;
        this.DataRecebimentoString = DataRecebimentoString;
        this.NrParcela = NrParcela;
        this.TipoRecebimento = TipoRecebimento;
        this.Log = Log;
        this.ValorMulta = ValorMulta;
        this.ValorJuros = ValorJuros;
        this.ValorDesconto = ValorDesconto;
    }

    public Double getValorMulta() {
        return ValorMulta;
    }

    public void setValorMulta(Double valorMulta) {
        ValorMulta = valorMulta;
    }

    public Double getValorJuros() {
        return ValorJuros;
    }

    public void setValorJuros(Double valorJuros) {
        ValorJuros = valorJuros;
    }

    public Double getValorDesconto() {
        return ValorDesconto;
    }

    public void setValorDesconto(Double valorDesconto) {
        ValorDesconto = valorDesconto;
    }

    public String getLog() {
        return Log;
    }

    public void setLog(String log) {
        Log = log;
    }

    public String getTipoRecebimento() {
        return TipoRecebimento;
    }

    public void setTipoRecebimento(String tipoRecebimento) {
        TipoRecebimento = tipoRecebimento;
    }

    public String getNrParcela() {
        return NrParcela;
    }

    public void setNrParcela(String nrParcela) {
        NrParcela = nrParcela;
    }

    public String getDataRecebimentoString() {
        return DataRecebimentoString;
    }

    public void setDataRecebimentoString(String dataRecebimentoString) {
        DataRecebimentoString = dataRecebimentoString;
    }

    public int getAno() {
        return Ano;
    }

    public void setAno(int ano) {
        Ano = ano;
    }

    public String getMatriculaId() {
        return matriculaId;
    }

    public void setMatriculaId(String matriculaId) {
        this.matriculaId = matriculaId;
    }

    public String getGrupo() {
        return grupo;
    }

    public void setGrupo(String grupo) {
        this.grupo = grupo;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTituloid() {
        return tituloid;
    }

    public void setTituloid(String tituloid) {
        this.tituloid = tituloid;
    }

    public String getClienteid() {
        return clienteid;
    }

    public void setClienteid(String clienteid) {
        this.clienteid = clienteid;
    }

    public String getCobradorid() {
        return cobradorid;
    }

    public void setCobradorid(String cobradorid) {
        this.cobradorid = cobradorid;
    }

    public String getMes() {
        return mes;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }

    public Double getValor() {
        return valor;
    }

    public void setValor(Double valor) {
        this.valor = valor;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public Double getValorcomissao() {
        return valorcomissao;
    }

    public void setValorcomissao(Double valorcomissao) {
        this.valorcomissao = valorcomissao;
    }

    public String getVencimento() {
        return vencimento;
    }

    public void setVencimento(String vencimento) {
        this.vencimento = vencimento;
    }

    /**
     * Joins mes and valor with two spaces: mes "05" with valor 120.5 gives "05  120.5", and a null
     * valor gives "05  null".
     */
    @Override
    public String toString() {
        return mes + "  " + valor;
    }
}
