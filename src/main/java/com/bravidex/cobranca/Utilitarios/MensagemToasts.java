/*
 * Two static helpers that show a text as a toast, MsgAlerta for the long duration and
 * MsgConfirmacao for the short one.
 */
package com.bravidex.cobranca.Utilitarios;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages shown to the collector as toasts.
 */
public class MensagemToasts {

    public static void MsgAlerta(Context context, String mensagem) {
        Toast.makeText(context, mensagem, Toast.LENGTH_LONG).show();
    }

    public static void MsgConfirmacao(Context context, String mensagem) {
        Toast.makeText(context, mensagem, Toast.LENGTH_SHORT).show();
    }
}
