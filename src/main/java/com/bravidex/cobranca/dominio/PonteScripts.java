/*
 * Holds one record made of an int id and the String fields NomeScript, Script and Automatico, each
 * set through its setter after a new instance starts with 0 and nulls. It has no toString and,
 * unlike PonteClientes, does not implement Serializable.
 */
package com.bravidex.cobranca.dominio;

public class PonteScripts {
    private int id;
    private String NomeScript;
    private String Script;
    /**
     * Any text is accepted here, and nothing in this class checks its value.
     */
    private String Automatico;

    public PonteScripts(int id, String NomeScript, String Script, String Automatico) {
        // The arguments are not stored; fields are filled through the setters.
    }

    public PonteScripts() {
        this.id = id;
        this.NomeScript = NomeScript;
        this.Script = Script;
        this.Automatico = Automatico;
    }

    public String getAutomatico() {
        return Automatico;
    }

    public void setAutomatico(String automatico) {
        Automatico = automatico;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNomeScript() {
        return NomeScript;
    }

    public void setNomeScript(String nomeScript) {
        NomeScript = nomeScript;
    }

    public String getScript() {
        return Script;
    }

    public void setScript(String script) {
        Script = script;
    }
}
