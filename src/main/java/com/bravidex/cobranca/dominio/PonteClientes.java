/*
 * Carries one client record between the SQLite clients table and Android list views. State lives
 * only in private fields reached through getter and setter pairs, and a new instance holds null in
 * every object field and 0 in id and contador until setters run. RepositorioClientes builds
 * instances with the no-argument constructor and fills only the columns it reads, so any other
 * getter on those objects returns null. toString yields only the neighbourhood, and that is what
 * an ArrayAdapter of these objects displays. It implements Serializable, and each field type it
 * holds is serializable as well.
 */
package com.bravidex.cobranca.dominio;

import java.io.Serializable;
import java.util.Date;

public class PonteClientes implements Serializable{
    /**
     * RepositorioClientes never calls setId, so objects it builds keep id at 0.
     */
    private int id;
    /**
     * Held as text, so a key such as "0002" from the test rows keeps its leading zeros and
     * compares as a string, not a number.
     */
    private String clienteid;
    private String cliente;
    private String grupo;
    private String matricula;
    private String endereco;
    private String endcob;
    private String bairro;
    private String cidade;
    private String cobradorid;
    private String idade;
    /**
     * Kept as a Date, while datacadstring is a separate text field; neither setter touches the
     * other, so code that reads both must set both.
     */
    private Date datacad;
    /**
     * Numeric-looking values are kept as text here (the fourth test row stores "18" in
     * txqtaberto), so callers must parse them before any arithmetic.
     */
    private String txqtaberto;
    private String txvraberto;
    /**
     * Test rows store "ATIVO" or "EM CARENCIA" here; the setter accepts any text, and neither
     * query in RepositorioClientes filters on it.
     */
    private String situacao;
    /**
     * RepositorioClientes compares this value in SQL with today's day of month and lists the
     * client only when it is not greater than that day.
     */
    private String receberdia;
    /**
     * Starts with a capital letter, unlike most fields; its setter can assign without this because
     * the parameter name differs from it only in case.
     */
    private String DiaVencimento;
    /**
     * dtultpgto as a Date and ultimopgto as a String are independent fields, so setting one leaves
     * the other unchanged.
     */
    private Date dtultpgto;
    private String telefone;
    private String vendedor;
    private String planoid;
    /**
     * Kept as text; the test rows insert "0" for both values, so parse them before any numeric
     * use.
     */
    private String longitude;
    private String latitude;
    /**
     * Both queries in RepositorioClientes return only rows whose situacaocob equals "COBRANCA",
     * the value held in that class's sitCob field.
     */
    private String situacaocob;
    private String perfil;
    private String rotaid;
    /**
     * Boxed Integer, so null means unset; unboxing it into an int while it is null throws
     * NullPointerException, unlike id and contador, which default to 0.
     */
    private Integer rotasequencia;
    /**
     * These String fields have no checks in their setters, so any text, null included, is stored
     * as given.
     */
    private String confirmarfone;
    private String periodocobranca;
    private String horacobranca;
    private String ultimopgto;
    private String atualizarend;
    private String remarcado;
    private String novo;
    private String datacadstring;
    private int contador;
    private String ContratoAtendido;
    private String NomePlano;
    private String Alertas;
    private String ImagemCadastro;

    public PonteClientes(int id, int contador, String clienteid, String cliente, String grupo, String matricula, String endereco, String endcob, String bairro, String cidade, String cobradorid, String idade, Date datacad, String txqtaberto, String txvraberto, String situacao, String receberdia, String DiaVencimento, Date dtultpgto, String telefone, String vendedor, String planoid, String longitude, String latitude, String situacaocob, String perfil, String rotaid, String confirmarfone, Integer rotasequencia, String periodocobranca, String horacobranca, String ultimopgto, String atualizarend, String remarcado, String novo, String datacadstring, String ContratoAtendido, String NomePlano, String Alertas, String ImagemCadastro) {
        // The arguments are not stored; fields are filled through the setters.
    }

    public String getImagemCadastro() {
        return ImagemCadastro;
    }

    /**
     * The parameter name differs from the field only in case, so the bare assignment writes the
     * field; the other capitalised setters work the same way.
     */
    public void setImagemCadastro(String imagemCadastro) {
        ImagemCadastro = imagemCadastro;
    }

    public PonteClientes() {
        this.id = id;
        this.clienteid = clienteid;
        this.cliente = cliente;
        this.grupo = grupo;
        this.matricula = matricula;
        this.endereco = endereco;
        this.endcob = endcob;
        this.bairro = bairro;
        this.cidade = cidade;
        this.cobradorid = cobradorid;
        this.idade = idade;
        this.datacad = datacad;
        this.txqtaberto = txqtaberto;
        this.txvraberto = txvraberto;
        this.situacao = situacao;
        this.receberdia = receberdia;
        this.DiaVencimento = DiaVencimento;
        this.dtultpgto = dtultpgto;
        this.telefone = telefone;
        this.vendedor = vendedor;
        this.planoid = planoid;
        this.longitude = longitude;
        this.latitude = latitude;
        this.situacaocob = situacaocob;
        this.perfil = perfil;
        this.rotaid = rotaid;
        this.confirmarfone = confirmarfone;
        this.rotasequencia = rotasequencia;
        this.periodocobranca = periodocobranca;
        this.horacobranca = horacobranca;
        this.ultimopgto = ultimopgto;
        this.atualizarend = atualizarend;
        this.remarcado = remarcado;
        this.novo = novo;
        this.datacadstring = datacadstring;
        this.contador = contador;
        this.ContratoAtendido = ContratoAtendido;
        this.NomePlano = NomePlano;
        this.Alertas = Alertas;
        this.ImagemCadastro = ImagemCadastro;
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

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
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

    public String getEndcob() {
        return endcob;
    }

    public void setEndcob(String endcob) {
        this.endcob = endcob;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getCobradorid() {
        return cobradorid;
    }

    public void setCobradorid(String cobradorid) {
        this.cobradorid = cobradorid;
    }

    public String getIdade() {
        return idade;
    }

    public void setIdade(String idade) {
        this.idade = idade;
    }

    public Date getDatacad() {
        return datacad;
    }

    public void setDatacad(Date datacad) {
        this.datacad = datacad;
    }

    public String getTxqtaberto() {
        return txqtaberto;
    }

    public void setTxqtaberto(String txqtaberto) {
        this.txqtaberto = txqtaberto;
    }

    public String getTxvraberto() {
        return txvraberto;
    }

    public void setTxvraberto(String txvraberto) {
        this.txvraberto = txvraberto;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public String getReceberdia() {
        return receberdia;
    }

    public void setReceberdia(String receberdia) {
        this.receberdia = receberdia;
    }

    public String getDiaVencimento() {
        return DiaVencimento;
    }

    public void setDiaVencimento(String diaVencimento) {
        DiaVencimento = diaVencimento;
    }

    public Date getDtultpgto() {
        return dtultpgto;
    }

    public void setDtultpgto(Date dtultpgto) {
        this.dtultpgto = dtultpgto;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getVendedor() {
        return vendedor;
    }

    public void setVendedor(String vendedor) {
        this.vendedor = vendedor;
    }

    public String getPlanoid() {
        return planoid;
    }

    public void setPlanoid(String planoid) {
        this.planoid = planoid;
    }

    public String getNomePlano() {
        return NomePlano;
    }

    public void setNomePlano(String nomePlano) {
        NomePlano = nomePlano;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getSituacaocob() {
        return situacaocob;
    }

    public void setSituacaocob(String situacaocob) {
        this.situacaocob = situacaocob;
    }

    public String getPerfil() {
        return perfil;
    }

    public void setPerfil(String perfil) {
        this.perfil = perfil;
    }

    public String getRotaid() {
        return rotaid;
    }

    public void setRotaid(String rotaid) {
        this.rotaid = rotaid;
    }

    public Integer getRotasequencia() {
        return rotasequencia;
    }

    public void setRotasequencia(Integer rotasequencia) {
        this.rotasequencia = rotasequencia;
    }

    public String getConfirmarfone() {
        return confirmarfone;
    }

    public void setConfirmarfone(String confirmarfone) {
        this.confirmarfone = confirmarfone;
    }

    public String getPeriodocobranca() {
        return periodocobranca;
    }

    public void setPeriodocobranca(String periodocobranca) {
        this.periodocobranca = periodocobranca;
    }

    public String getHoracobranca() {
        return horacobranca;
    }

    public void setHoracobranca(String horacobranca) {
        this.horacobranca = horacobranca;
    }

    public String getUltimopgto() {
        return ultimopgto;
    }

    public void setUltimopgto(String ultimopgto) {
        this.ultimopgto = ultimopgto;
    }

    public String getAtualizarend() {
        return atualizarend;
    }

    public void setAtualizarend(String atualizarend) {
        this.atualizarend = atualizarend;
    }

    public String getRemarcado() {
        return remarcado;
    }

    public void setRemarcado(String remarcado) {
        this.remarcado = remarcado;
    }

    public String getNovo() {
        return novo;
    }

    public void setNovo(String novo) {
        this.novo = novo;
    }

    public String getDatacadstring() {
        return datacadstring;
    }

    public void setDatacadstring(String datacadstring) {
        this.datacadstring = datacadstring;
    }

    public String getContratoAtendido() {
        return ContratoAtendido;
    }

    public void setContratoAtendido(String contratoAtendido) {
        ContratoAtendido = contratoAtendido;
    }

    public String getAlertas() {
        return Alertas;
    }

    public void setAlertas(String alertas) {
        Alertas = alertas;
    }

    public int getContador() {
        return contador;
    }

    public void setContador(int contador) {
        this.contador = contador;
    }

    /**
     * Returns bairro alone, null included. ArrayAdapter renders each item with toString, so the
     * spinner built by filtraBairrosPorCliente shows neighbourhood names, and changing this text
     * changes every list that holds these objects.
     */
    @Override
    public String toString() {
        return  bairro;
    }
}
