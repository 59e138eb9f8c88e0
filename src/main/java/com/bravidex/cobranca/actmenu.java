/*
 * Checks activation before any layout is shown, then opens the chosen screen from each menu
 * button. Most buttons start a screen with a plain intent. CarregarDados instead picks the
 * data-loading screen from the TipodeConexao pref and passes Chave_TipoConexao with the value
 * CARREGARDADOS.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

/**
 * Main menu. Without activation (pref Ativado) it hands over to BoasVindas; otherwise it offers
 * the screens that need no client.
 */
public class actmenu extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!prefs.getBoolean("Ativado", false)) {
            startActivity(new Intent(this, BoasVindas.class));
            // finish and return skip setContentView and take this menu off the back stack, so
            // going back from BoasVindas does not land here.
            finish();
            return;
        }
        setContentView(R.layout.activity_actmenu);
    }

    public void Cobranca(View v) { abrir(cobrancapesquisa.class); }

    public void AberturaDoDia(View v) { abrir(AberturaDoDia.class); }

    public void AberturaCobranca(View v) { abrir(AberturaCobranca.class); }

    public void Acerto(View v) { abrir(Acerto.class); }

    public void Historico(View v) { abrir(HistoricoPagamento.class); }

    public void Graficos(View v) { abrir(GraficoClientes.class); }

    public void Configuracoes(View v) { abrir(configuracoes.class); }

    /**
     * The match is exact and case-sensitive: AVANTINO, MYSQL and SQLSERVER each open their own
     * screen. Any other value, empty included, only shows a toast naming it.
     */
    public void CarregarDados(View v) {
        String tipo = PreferenceManager.getDefaultSharedPreferences(this).getString("TipodeConexao", "");
        Class<?> tela = null;
        if (tipo.equals("AVANTINO")) {
            tela = ConexaoDeDadosAvant.class;
        } else if (tipo.equals("MYSQL")) {
            tela = ConexaoDeDadosMySql.class;
        } else if (tipo.equals("SQLSERVER")) {
            tela = ConexaoDadosSqlLogin.class;
        }
        if (tela == null) {
            Toast.makeText(this, "Tipo de conexão sem carga de dados: " + tipo, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, tela);
        intent.putExtra("Chave_TipoConexao", "CARREGARDADOS");
        startActivity(intent);
    }

    public void RotaGps(View v) { abrir(testes.class); }

    /**
     * Starts the screen with no extras; this menu stays below it.
     */
    private void abrir(Class<?> tela) {
        startActivity(new Intent(this, tela));
    }
}
