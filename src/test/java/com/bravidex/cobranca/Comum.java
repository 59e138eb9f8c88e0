package com.bravidex.cobranca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import androidx.core.content.FileProvider;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helpers several test classes share: a view's text, a query's first value, the screen started
 * next, a screen's map, the printer's bytes, FileProvider's roots.
 */
final class Comum {
    private Comum() {
    }

    static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** The Intent of the screen started next, checked to be {@code tela}. */
    static Intent proxima(Activity de, Class<?> tela) {
        Intent i = shadowOf(de).getNextStartedActivity();
        assertNotNull("nenhuma tela aberta, esperada " + tela.getSimpleName(), i);
        assertEquals(tela.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Checks that the screen started next is {@code tela} and opens it with that Intent. */
    static <T extends Activity> T seguir(Activity de, Class<T> tela) {
        return Robolectric.buildActivity(tela, proxima(de, tela)).setup().get();
    }

    /** The map of the screen's MapFragment {@code id}, once it is ready. */
    static GoogleMap mapa(Activity a, int id) {
        GoogleMap[] m = new GoogleMap[1];
        ((MapFragment) a.getFragmentManager().findFragmentById(id)).getMapAsync(g -> m[0] = g);
        shadowOf(Looper.getMainLooper()).idle();
        return m[0];
    }

    /** The first column of the first row, null when there is no row. */
    static String valor(SQLiteDatabase db, String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * The bytes the app writes to this Bluetooth socket (the printer's), read as they come. A print
     * job whose thread ends leaves the pipe "broken" until the next job writes: the reader waits
     * for it, and stops when the app closes the stream or nothing more comes for a minute.
     */
    static ByteArrayOutputStream impressora(BluetoothSocket socket) {
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Thread leitor = new Thread(() -> {
            byte[] b = new byte[8192];
            long quebrado = 0;
            while (true) {
                try {
                    for (int n; (n = sink.read(b)) != -1; quebrado = 0) {
                        synchronized (bytes) {
                            bytes.write(b, 0, n);
                        }
                    }
                    return;
                } catch (IOException pausa) {
                    long agora = System.currentTimeMillis();
                    quebrado = quebrado == 0 ? agora : quebrado;
                    if ("Pipe closed".equals(pausa.getMessage()) || agora - quebrado > 60000) {
                        return;
                    }
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException fim) {
                        return;
                    }
                }
            }
        });
        leitor.setDaemon(true);
        leitor.start();
        return bytes;
    }

    /**
     * FileProvider keeps, in a static cache, the roots of the first test that used it; each test
     * has its own external storage folder, so a later test clears them before the app shares a file.
     */
    static void raizesNovasDoFileProvider() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    static String texto(ByteArrayOutputStream bytes) {
        synchronized (bytes) {
            return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }
}
