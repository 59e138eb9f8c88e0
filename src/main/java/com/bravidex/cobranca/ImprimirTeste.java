/*
 * Runs a test print on a Bluetooth printer whose address is stored in the default
 * SharedPreferences. A valid address starts a background thread behind a non-cancellable progress
 * dialog. That thread opens an RFCOMM socket, builds a Printer in protocol or raw mode, then
 * prints the logo and a fixed test text. Errors are logged and shown as toasts on the UI thread.
 * onStop closes the printer, the protocol adapter and the socket, in that order.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.datecs.api.emsr.EMSR;
import com.datecs.api.printer.Printer;
import com.datecs.api.printer.ProtocolAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class ImprimirTeste extends Activity {

    private static final String LOG_TAG = "PrinterSample ";
    private Printer mPrinter;
    private ProtocolAdapter mProtocolAdapter;
    /**
     * It defaults to an empty string when the preference is unset.
     */
    String EnderecoImpressora;

    private BluetoothSocket mBtSocket;
    private ProtocolAdapter.Channel mPrinterChannel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_imprimir_teste);


        // recupera Configuração
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        EnderecoImpressora = sp.getString("EnderecoImpressoraRecibo", "");


        // An empty or malformed address fails this check, so the screen opens without connecting
        // or printing.
        if (BluetoothAdapter.checkBluetoothAddress(EnderecoImpressora))
        {

            establishBluetoothConnection(EnderecoImpressora);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        closeActiveConnection();
    }

    private void printImage()
    {
        // Same folder and file name as the logo on the daily receipt screen.
        String CaminhoSD = Environment.getExternalStorageDirectory()+File.separator+"cobranca/";
        Bitmap bitmap = BitmapFactory.decodeFile(CaminhoSD+"logoimp.jpg");
        // A missing or undecodable logo is skipped, and the test text still prints.
        if (bitmap == null) return;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];

        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        try {

            mPrinter.reset();
            // Centered image
            mPrinter.printImage(pixels, width, height, Printer.ALIGN_CENTER, true);
            mPrinter.feedPaper(1);

        } catch (IOException e) {
            error("Erro: " + e.getMessage());
        }
    }


    private void printText()
    {

        StringBuffer buffer = new StringBuffer();

        buffer.append("{br}"); //Pular
        // Each test line starts with {reset}, so formatting does not carry over between lines.
        buffer.append("{reset}{center}{w}{h}IMPRESSAO DE TESTE");
        buffer.append("{br}"); //Pular

        buffer.append("{br}");
        buffer.append("{reset}Teste {b}");

        buffer.append("{reset}{center}{w}{h}T E S T E {br}");
        buffer.append("{reset}{center}{w}{h}T E S T E {br}");
        buffer.append("{reset}{center}{w}{h}T E S T E {br}");
        buffer.append("{reset}{center}{w}{h}T E S T E {br}");
        buffer.append("{br}");
        buffer.append("{br}");
        buffer.append("{br}");
        buffer.append("{br}");
        buffer.append("{br}");

        try {

            mPrinter.reset();
            mPrinter.printTaggedText(buffer.toString());
            // Feeds the paper past the tear point, and flush sends everything buffered before
            // returning.
            mPrinter.feedPaper(110);
            mPrinter.flush();

        } catch (IOException e)
        {
             error("erro " + e.getMessage());
        }

    }




    private void establishBluetoothConnection(final String address) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(getString(R.string.title_please_wait));
        dialog.setMessage(getString(R.string.msg_connecting));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "Connecting to " + address + "...");

                // Discovery is cancelled before connecting, because an active scan slows RFCOMM
                // connections.
                btAdapter.cancelDiscovery();

                try {

                    // A fixed service UUID is used to create the RFCOMM socket.
                    UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                    BluetoothDevice btDevice = btAdapter.getRemoteDevice(address);

                    InputStream inputStream = null;
                    OutputStream outputStream = null;
                    try
                    {
                        BluetoothSocket btSocket = btDevice.createRfcommSocketToServiceRecord(uuid);
                        btSocket.connect();
                        // mBtSocket is assigned only after connect returns, so a failed attempt
                        // leaves it as it was.
                        mBtSocket = btSocket;
                        inputStream = mBtSocket.getInputStream();
                        outputStream = mBtSocket.getOutputStream();
                    } catch (IOException e) {
                        // Returning still runs the outer finally, so the dialog closes on failure
                        // too.
                        error("FAILED to connect: " + e.getMessage());
                        return;
                    }

                    try {
                        // Both print methods catch their own IOException, so this catch only
                        // handles failures from initPrinter.
                        initPrinter(inputStream, outputStream);

                        printImage();
                        printText();

                    } catch (IOException e) {
                        error("FAILED to initiallize: " + e.getMessage());
                        return;
                    }

                } finally {
                    // Reached on every path, including the early returns, so the progress dialog
                    // never stays open.
                    dialog.dismiss();
                }
            }
        }).start();
    }



    /**
     * Runs on the worker thread. It stores mProtocolAdapter, mPrinterChannel and mPrinter for
     * closePrinterConnection, and turns on library debug logging.
     */
    protected void initPrinter(InputStream inputStream, OutputStream outputStream)
            throws IOException {
        Log.d(LOG_TAG, "Initialize printer...");

        Printer.setDebug(true);
        EMSR.setDebug(true);

        mProtocolAdapter = new ProtocolAdapter(inputStream, outputStream);
        // In protocol mode the printer uses channel 1 and listener events report heat, paper and
        // battery. Otherwise the Printer uses the adapter's raw streams.
        if (mProtocolAdapter.isProtocolEnabled()) {
            Log.d(LOG_TAG, "Protocol mode is enabled");

            // Set protocol listener.
            mProtocolAdapter.setPrinterListener(new ProtocolAdapter.PrinterListener() {
                @Override
                public void onThermalHeadStateChanged(boolean overheated) {
                    if (overheated) {
                        Log.d(LOG_TAG, "Thermal head is overheated");
                        status("OVERHEATED");
                    } else {
                        status(null);
                    }
                }

                @Override
                public void onPaperStateChanged(boolean out) {
                    if (out) {
                        Log.d(LOG_TAG, "Event: Paper out");
                        status("PAPER OUT");
                    } else {
                        status(null);
                    }
                }

                @Override
                public void onBatteryStateChanged(boolean lowBattery) {
                    if (lowBattery) {
                        Log.d(LOG_TAG, "Low battery");
                        status("LOW BATTERY");
                    } else {
                        status(null);
                    }
                }
            });

            // Open printer channel.
            mPrinterChannel = mProtocolAdapter.getChannel(1);
            // Create an instance of the printer object.
            mPrinter = new Printer(mPrinterChannel.getInputStream(), mPrinterChannel.getOutputStream());
        } else {
            Log.d(LOG_TAG, "Protocol mode is disabled");
            // In case of protocol is disabled.
            mPrinter = new Printer(mProtocolAdapter.getRawInputStream(),
                    mProtocolAdapter.getRawOutputStream());
        }

        // Set connection listener.
        mPrinter.setConnectionListener(new Printer.ConnectionListener() {

            @Override
            public void onDisconnect() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isFinishing();
                    }
                });
            }

        });

    }

    /**
     * Printer and adapter close before the socket they run over. The methods are synchronized on
     * the activity, so concurrent closes do not interleave.
     */
    private synchronized void closeActiveConnection() {
        // Close the active connection and protocol adapters.
        closePrinterConnection();
        closeBluetoothConnection();
    }

    /**
     * Close the Bluetooth connection.
     */
    private synchronized void closeBluetoothConnection() {
        // Close the socket.
        BluetoothSocket socket = mBtSocket;
        // The socket is copied to a local and the field is cleared first, so a repeated call finds
        // null and does not close it twice.
        mBtSocket = null;
        if (socket != null) {
            Log.d(LOG_TAG, "Close Bluetooth socket");
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Close the printer connection.
     */
    private synchronized void closePrinterConnection() {
        // Close printer protocol.
        if (mPrinter != null) {
            mPrinter.close();
        }

        // Close protocol adapter.
        if (mProtocolAdapter != null) {
            mProtocolAdapter.close();
        }
    }
    private void status(final String status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


    private void error(final String message) {
        // Logs the message at warning level, then shows it as a toast. The toast is posted with
        // runOnUiThread, so this is callable from the connect thread.
        Log.w(LOG_TAG, message);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

}
