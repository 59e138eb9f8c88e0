/*
 * Holds one configuration row for a payment or messaging API, filled field by field through its
 * setters. The row carries an identity and name, institution and environment, credentials and
 * tokens, a set of endpoint addresses, and charge rules for interest, fines, negative listing and
 * protest. Each setter stores its argument as given, with no trimming or checks, so a null or
 * empty value is kept as it is.
 */
package com.bravidex.cobranca.dominio;

/**
 * One row of the company server's tblapi (payment and messaging APIs), filled by the settings
 * screen's InstalarAPIs.
 */
public class PonteApi {
    /**
     * Numeric row key. Every other identifying or descriptive value in this class is text.
     */
    private int Id;
    private String NomeAPI;
    private String Instituicao;
    private String Ambiente;
    private String TipoAPI;
    private String ChavePix;
    private String TipoPessoa;
    private String NumeroContrato;
    private String NumeroConta;
    private String Emissor;
    /**
     * ClientId, ClientSecret and Credencial hold the login data for the API, stored as plain
     * strings.
     */
    private String ClientId;
    private String ClientSecret;
    private String Credencial;
    private String Webhook;
    /**
     * Endpointautenticacao through EndpointStatus hold one address each: authentication, sending,
     * token, QR code, text sending, image sending, number check and status. Each is kept
     * separately, so a change to one endpoint does not affect the others.
     */
    private String Endpointautenticacao;
    private String Endpointenvio;
    private String Endpointtoken;
    private String EndpointQrCode;
    private String EndpointEnvioTexto;
    private String EndpointEnvioImagem;
    private String EndpointVerificarNumero;
    private String EndpointStatus;
    /**
     * Instancia and Escopos are kept as free text, exactly as the setters receive them.
     */
    private String Instancia;
    private String Escopos;
    /**
     * CobraJuros, CobraMulta, Negativar and Protestar are String flags, not booleans. A caller
     * compares their text; nothing here turns them into true or false.
     */
    private String CobraJuros;
    private String CobraMulta;
    private String Negativar;
    private String Protestar;
    /**
     * Token and RefreshToken hold the current session values. Nothing in this class refreshes them
     * or checks when they expire.
     */
    private String Token;
    private String RefreshToken;
    /**
     * ValorJuros and ValorMulta are doubles that start at 0.0. Nothing here says whether they are
     * percentages or amounts.
     */
    private double ValorJuros;
    private double ValorMulta;
    /**
     * DiasNegativacao and DiasProtesto are day counts that default to 0 until they are set.
     */
    private int DiasNegativacao;
    private int DiasProtesto;

    public void setId(int Id) {
        this.Id = Id;
    }

    public void setNomeAPI(String NomeAPI) {
        this.NomeAPI = NomeAPI;
    }

    public void setInstituicao(String Instituicao) {
        this.Instituicao = Instituicao;
    }

    public void setAmbiente(String Ambiente) {
        this.Ambiente = Ambiente;
    }

    public void setTipoAPI(String TipoAPI) {
        this.TipoAPI = TipoAPI;
    }

    public void setChavePix(String ChavePix) {
        this.ChavePix = ChavePix;
    }

    public void setTipoPessoa(String TipoPessoa) {
        this.TipoPessoa = TipoPessoa;
    }

    public void setNumeroContrato(String NumeroContrato) {
        this.NumeroContrato = NumeroContrato;
    }

    public void setNumeroConta(String NumeroConta) {
        this.NumeroConta = NumeroConta;
    }

    public void setEmissor(String Emissor) {
        this.Emissor = Emissor;
    }

    public void setClientId(String ClientId) {
        this.ClientId = ClientId;
    }

    public void setClientSecret(String ClientSecret) {
        this.ClientSecret = ClientSecret;
    }

    public void setCredencial(String Credencial) {
        this.Credencial = Credencial;
    }

    public void setWebhook(String Webhook) {
        this.Webhook = Webhook;
    }

    public void setEndpointautenticacao(String Endpointautenticacao) {
        this.Endpointautenticacao = Endpointautenticacao;
    }

    public void setEndpointenvio(String Endpointenvio) {
        this.Endpointenvio = Endpointenvio;
    }

    public void setEndpointtoken(String Endpointtoken) {
        this.Endpointtoken = Endpointtoken;
    }

    public void setEndpointQrCode(String EndpointQrCode) {
        this.EndpointQrCode = EndpointQrCode;
    }

    public void setEndpointEnvioTexto(String EndpointEnvioTexto) {
        this.EndpointEnvioTexto = EndpointEnvioTexto;
    }

    public void setEndpointEnvioImagem(String EndpointEnvioImagem) {
        this.EndpointEnvioImagem = EndpointEnvioImagem;
    }

    public void setEndpointVerificarNumero(String EndpointVerificarNumero) {
        this.EndpointVerificarNumero = EndpointVerificarNumero;
    }

    public void setEndpointStatus(String EndpointStatus) {
        this.EndpointStatus = EndpointStatus;
    }

    public void setInstancia(String Instancia) {
        this.Instancia = Instancia;
    }

    public void setEscopos(String Escopos) {
        this.Escopos = Escopos;
    }

    public void setCobraJuros(String CobraJuros) {
        this.CobraJuros = CobraJuros;
    }

    public void setCobraMulta(String CobraMulta) {
        this.CobraMulta = CobraMulta;
    }

    public void setNegativar(String Negativar) {
        this.Negativar = Negativar;
    }

    public void setProtestar(String Protestar) {
        this.Protestar = Protestar;
    }

    public void setToken(String Token) {
        this.Token = Token;
    }

    public void setRefreshToken(String RefreshToken) {
        this.RefreshToken = RefreshToken;
    }

    public void setValorJuros(double ValorJuros) {
        this.ValorJuros = ValorJuros;
    }

    public void setValorMulta(double ValorMulta) {
        this.ValorMulta = ValorMulta;
    }

    public void setDiasNegativacao(int DiasNegativacao) {
        this.DiasNegativacao = DiasNegativacao;
    }

    public void setDiasProtesto(int DiasProtesto) {
        this.DiasProtesto = DiasProtesto;
    }
}
