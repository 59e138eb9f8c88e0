package com.bravidex.cobranca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Test helpers several test classes share: a view's text, a query's first value, the printer's bytes. */
final class Comum {
    private Comum() {
    }

    static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** The first column of the first row, null when there is no row. */
    static String valor(SQLiteDatabase db, String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The bytes the app writes to this Bluetooth socket (the printer's), read as they come. */
    static ByteArrayOutputStream impressora(BluetoothSocket socket) {
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Thread leitor = new Thread(() -> {
            byte[] b = new byte[8192];
            try {
                for (int n; (n = sink.read(b)) != -1; ) {
                    synchronized (bytes) {
                        bytes.write(b, 0, n);
                    }
                }
            } catch (IOException fim) {
                // the writing thread ended
            }
        });
        leitor.setDaemon(true);
        leitor.start();
        return bytes;
    }

    static String texto(ByteArrayOutputStream bytes) {
        synchronized (bytes) {
            return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }
}
