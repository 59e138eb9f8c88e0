package com.bravidex.cobranca.Utilitarios;

import android.util.Log;

import it.sauronsoftware.ftp4j.FTPDataTransferListener;

/**
 * Progress of an FTP transfer (ftp4j): counts the bytes sent or received and logs each step, so
 * the log shows how far a database or image upload got and how it ended.
 */
public class MyTransferListener implements FTPDataTransferListener {

    private static final String TAG = "TransferenciaFTP";
    private long bytesTransferidos;

    public void started() {
        bytesTransferidos = 0;
        Log.d(TAG, "Transferencia iniciada");
    }

    public void transferred(int length) {
        bytesTransferidos += length;
        Log.d(TAG, "Transferidos " + bytesTransferidos + " bytes");
    }

    public void completed() {
        Log.d(TAG, "Transferencia concluida: " + bytesTransferidos + " bytes");
    }

    public void aborted() {
        Log.w(TAG, "Transferencia interrompida em " + bytesTransferidos + " bytes");
    }

    public void failed() {
        Log.w(TAG, "Transferencia falhou em " + bytesTransferidos + " bytes");
    }
}
