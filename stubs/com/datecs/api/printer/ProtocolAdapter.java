package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the Datecs printer protocol adapter (com.datecs.api.printer.ProtocolAdapter), which
 * no public repository serves. It speaks only the raw mode: the protocol is reported as off and
 * the streams it was given are handed on as they are, directly or through a channel.
 */
public class ProtocolAdapter {

    /** Printer status events (sent by the device only in protocol mode). */
    public interface PrinterListener {
        void onThermalHeadStateChanged(boolean overheated);

        void onPaperStateChanged(boolean paperOut);

        void onBatteryStateChanged(boolean lowBattery);
    }

    /** A logical channel of the adapter; here it carries the raw streams. */
    public class Channel {
        public InputStream getInputStream() {
            return entrada;
        }

        public OutputStream getOutputStream() {
            return saida;
        }
    }

    private final InputStream entrada;
    private final OutputStream saida;
    private boolean fechado;

    public ProtocolAdapter(InputStream in, OutputStream out) {
        this.entrada = in;
        this.saida = out;
    }

    /** The raw streams carry no protocol framing, so protocol mode is off. */
    public boolean isProtocolEnabled() {
        return false;
    }

    public void setPrinterListener(PrinterListener listener) {
    }

    public Channel getChannel(int numero) throws IOException {
        if (fechado) {
            throw new IOException("Adapter closed");
        }
        return new Channel();
    }

    public InputStream getRawInputStream() {
        return entrada;
    }

    public OutputStream getRawOutputStream() {
        return saida;
    }

    /** Releases the adapter; the streams belong to their socket and are closed with it. */
    public void close() {
        fechado = true;
    }
}
