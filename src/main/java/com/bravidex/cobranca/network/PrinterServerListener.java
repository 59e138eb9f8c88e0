/*
 * Callback contract through which a connected Socket is handed to its handler.
 */
package com.bravidex.cobranca.network;

import java.net.Socket;

public interface PrinterServerListener {

    void onConnect(Socket socket);

}
