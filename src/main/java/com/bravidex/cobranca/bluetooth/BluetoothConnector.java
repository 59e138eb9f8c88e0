package com.bravidex.cobranca.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Serial (RFCOMM, Serial Port Profile) link to a Bluetooth printer given by its address. The
 * printer screens take its streams for the Datecs Printer and close it when they stop.
 */
public class BluetoothConnector {

    // The standard Serial Port Profile UUID, the one the printers answer on.
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothAdapter adapter;
    private BluetoothSocket socket;

    private BluetoothConnector(Context context) {
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public static BluetoothConnector getConnector(Context context) {
        return new BluetoothConnector(context);
    }

    /** Opens the link to the device at this address (e.g. "00:11:22:33:44:55"). */
    public synchronized void connect(String address) throws IOException {
        if (adapter == null) {
            throw new IOException("Bluetooth nao disponivel");
        }
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            throw new IOException("Endereco de impressora invalido: " + address);
        }
        close();
        // An ongoing scan slows down or breaks an RFCOMM connect.
        adapter.cancelDiscovery();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        BluetoothSocket novo = device.createRfcommSocketToServiceRecord(SPP_UUID);
        try {
            novo.connect();
        } catch (IOException e) {
            try {
                novo.close();
            } catch (IOException ignorado) {
            }
            throw e;
        }
        socket = novo;
    }

    public synchronized InputStream getInputStream() throws IOException {
        if (socket == null) {
            throw new IOException("Impressora nao conectada");
        }
        return socket.getInputStream();
    }

    public synchronized OutputStream getOutputStream() throws IOException {
        if (socket == null) {
            throw new IOException("Impressora nao conectada");
        }
        return socket.getOutputStream();
    }

    public synchronized void close() throws IOException {
        BluetoothSocket atual = socket;
        socket = null;
        if (atual != null) {
            atual.close();
        }
    }
}
