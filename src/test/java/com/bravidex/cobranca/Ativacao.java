package com.bravidex.cobranca;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import servidores.AvantinoServidor;

/**
 * Test setup that a real activation would have written (the licence itself stays refused), and a
 * wait for work the app does on other threads.
 */
public final class Ativacao {
    private Ativacao() {
    }

    /** The prefs activation writes, pointing the company servers at this machine. */
    public static SharedPreferences ativar(Context context, String tipoConexao, String banco) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit()
                .putBoolean("Ativado", true)
                .putString("TipodeConexao", tipoConexao)
                .putString("IpServidor", "127.0.0.1")
                .putString("IpExternoServidor", "127.0.0.1")
                .putString("BancoDadosServidor", banco)
                .putString("UsuarioServidor", "root")
                .putString("SenhaUsuarioServidor", "")
                .putString("EmpresaId", "empresa1")
                .putString("NomeEmpresa", "Empresa Teste")
                .commit();
        return prefs;
    }

    /** The same for AVANTINO, with IpTerc and the login pointing at the API stand-in. */
    public static SharedPreferences ativarAvantino(Context context, String banco, AvantinoServidor api) {
        SharedPreferences prefs = ativar(context, "AVANTINO", banco);
        prefs.edit()
                .putString("IpTerc", "http://127.0.0.1:" + api.porta())
                .putString("UsuarioTer", "integracao")
                .putString("SenhaTerc", "avant2026")
                .commit();
        return prefs;
    }

    /** A port on this machine where nobody listens: a server out of reach. */
    public static int portaFechada() throws IOException {
        try (ServerSocket livre = new ServerSocket(0)) {
            return livre.getLocalPort();
        }
    }

    /**
     * Idles the main looper until the condition holds (work on other threads posts back to it). The
     * limit only ends a wait that would never end: a slow or busy machine takes long before failing.
     */
    public static void esperar(BooleanSupplier condicao) {
        long fim = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < fim) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        throw new AssertionError("tempo esgotado esperando o trabalho em segundo plano");
    }
}
