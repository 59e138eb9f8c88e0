/*
 * Holds the SQLiteDatabase passed to its constructor in a private field.
 */
package com.bravidex.cobranca.dominio;

import android.database.sqlite.SQLiteDatabase;

public class RepositorioTitulos {
        private SQLiteDatabase conn;

        public RepositorioTitulos(SQLiteDatabase conn) {
                this.conn = conn;
        }
}
