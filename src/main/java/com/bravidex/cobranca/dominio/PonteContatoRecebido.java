/*
 * Holds one record made of an int id and seven String fields, each set through its setter after a
 * new instance starts with 0 and nulls. Data and Hora are separate strings, and nothing here
 * parses or validates them. It implements Serializable, but with no toString of its own an adapter
 * of these objects would show Object's default class-and-hash text.
 */
package com.bravidex.cobranca.dominio;

import java.io.Serializable;

public class PonteContatoRecebido implements Serializable {
    private int id;
    private String numero;
    /**
     * Typed as String like PonteClientes.clienteid, so keys such as "0002" keep their leading
     * zeros.
     */
    private String clienteid;
    private String Nome;
    private String Tipo;
    private String Data;
    private String Hora;
    private String Status;

    public PonteContatoRecebido(int id, String numero, String clienteid,String Nome, String Tipo, String Data, String Hora, String Status) {
        // The arguments are not stored; fields are filled through the setters.
    }

    public PonteContatoRecebido() {
        this.id = id;
        this.numero = numero;
        this.clienteid = clienteid;
        this.Nome = Nome;
        this.Tipo = Tipo;
        this.Data = Data;
        this.Hora = Hora;
        this.Status = Status;
    }

    public String getNome() {
        return Nome;
    }

    public void setNome(String nome) {
        Nome = nome;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getClienteid() {
        return clienteid;
    }

    public void setClienteid(String clienteid) {
        this.clienteid = clienteid;
    }

    public String getTipo() {
        return Tipo;
    }

    public void setTipo(String tipo) {
        Tipo = tipo;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }

    public String getHora() {
        return Hora;
    }

    public void setHora(String hora) {
        Hora = hora;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }
}
