package com.bravidex.cobranca.Utilitarios;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the app's settings from the default SharedPreferences, where activation and the settings
 * screen write them (TipodeConexao and the others). A missing key reads as "".
 */
public class PrefsManager {

    private final SharedPreferences preferencias;

    public PrefsManager(Context context) {
        preferencias = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String obterString(String chave) {
        return preferencias.getString(chave, "");
    }
}
