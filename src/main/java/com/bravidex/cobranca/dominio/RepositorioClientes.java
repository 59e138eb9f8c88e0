/*
 * Reads and seeds the clients table through one SQLiteDatabase handed in by the caller, turning
 * rows into PonteClientes objects held in Android adapters. Both queries filter on today's day of
 * month from Calendar and on the fixed value in sitCob. Each then walks its cursor row by row and
 * closes it before returning, so the adapters hold plain objects rather than live cursor data. The
 * connection is never opened or closed here, so its owner must keep it open for every call.
 */
package com.bravidex.cobranca.dominio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ArrayAdapter;

import com.bravidex.cobranca.R;
import com.bravidex.cobranca.Utilitarios.ClienteArrayAdapter;

import java.util.Calendar;

public class RepositorioClientes {
        public static final String KEY_BAIRRO= "bairro";
        /**
         * Shared by every method; this class never closes it.
         */
        private SQLiteDatabase conn;
        /**
         * Every query here matches situacaocob against this value, so changing it changes which
         * clients both lists include.
         */
        String sitCob = "COBRANCA";
        String CidadePadrao;

        public RepositorioClientes(SQLiteDatabase conn) {
                this.conn = conn;
        }


        /**
         * Inserts four sample clients with one insertOrThrow each and no transaction, so an
         * SQLException on a later row leaves the earlier rows in place. All four carry situacaocob
         * "COBRANCA", so they pass the sitCob filter of both queries.
         */
        public void testeInserirClientes(){

                ContentValues contentValues = new ContentValues();
                contentValues.put("clienteid", "220001");
                contentValues.put("grupo", "999");
                contentValues.put("matricula", "15478");
                contentValues.put("cliente", "123CLIENTE TESTE UM");
                contentValues.put("endereco", "Rua Exemplo 1");
                contentValues.put("endcob", "Referencia exemplo 1");
                contentValues.put("bairro", "Bairro Exemplo");
                contentValues.put("txqtaberto", "2");
                contentValues.put("telefone", "99990000");
                contentValues.put("receberdia", "1");
                contentValues.put("situacao", "ATIVO");
                contentValues.put("situacaocob", "COBRANCA");
                contentValues.put("latitude", "0");
                contentValues.put("longitude", "0");
                conn.insertOrThrow("clientes", null, contentValues);

                ContentValues contentValues2 = new ContentValues();
                contentValues2.put("clienteid", "0002");
                contentValues2.put("grupo", "999");
                contentValues2.put("matricula", "18096");
                contentValues2.put("cliente", "CLIENTE TESTE DOIS");
                contentValues2.put("endereco", "Rua Exemplo 2");
                contentValues2.put("endcob", "Referencia exemplo 2");
                contentValues2.put("bairro", "Bairro Exemplo");
                contentValues2.put("txqtaberto", "5");
                contentValues2.put("receberdia", "1");
                contentValues2.put("situacao", "EM CARENCIA");
                contentValues2.put("situacaocob", "COBRANCA");
                contentValues2.put("latitude", "0");
                contentValues2.put("longitude", "0");
                conn.insertOrThrow("clientes", null, contentValues2);

                ContentValues contentValues3 = new ContentValues();
                contentValues3.put("clienteid", "0003");
                contentValues3.put("grupo", "999");
                contentValues3.put("matricula", "10325");
                contentValues3.put("cliente", "CLIENTE TESTE TRES");
                contentValues3.put("endereco", "Rua Exemplo 2");
                contentValues3.put("endcob", "Referencia exemplo 3");
                contentValues3.put("bairro", "Centro");
                contentValues3.put("txqtaberto", "1");
                contentValues3.put("receberdia", "1");
                contentValues3.put("situacao", "ATIVO");
                contentValues3.put("situacaocob", "COBRANCA");
                contentValues3.put("latitude", "0");
                contentValues3.put("longitude", "0");
                conn.insertOrThrow("clientes", null, contentValues3);

                ContentValues contentValues4 = new ContentValues();
                contentValues4.put("clienteid", "0004");
                contentValues4.put("grupo", "999");
                contentValues4.put("matricula", "10328");
                contentValues4.put("cliente", "CLIENTE TESTE QUATRO");
                contentValues4.put("endereco", "Rua Exemplo 3");
                contentValues4.put("endcob", "Referencia exemplo 4");
                contentValues4.put("bairro", "Bairro Exemplo Dois");
                contentValues4.put("txqtaberto", "18");
                contentValues4.put("receberdia", "15");
                contentValues4.put("situacao", "EM CARENCIA");
                contentValues4.put("situacaocob", "COBRANCA");
                contentValues4.put("latitude", "0");
                contentValues4.put("longitude", "0");
                conn.insertOrThrow("clientes", null, contentValues4);

        }
    /**
     * Builds today's client list: only rows whose receberdia is not above the current day of month
     * and whose situacaocob equals sitCob, ordered by endereco. On day 10 the WHERE text reads
     * receberdia<='10'AND situacaocob='COBRANCA'ORDER BY endereco.
     */
    public ClienteArrayAdapter mostraTodosClientes(Context contex) {
        Calendar c = Calendar.getInstance();
        int dia = c.get(Calendar.DAY_OF_MONTH);
        ClienteArrayAdapter arrayAdapter;
        arrayAdapter = new ClienteArrayAdapter(contex,R.layout.linha_clientes);
        String sql = "SELECT * FROM clientes WHERE receberdia<='"+dia+ "'AND situacaocob='"+sitCob+"'ORDER BY endereco";
        Cursor acClientes = conn.rawQuery(sql, null);

        // The count check keeps the do-while from reading a row when the result is empty; with no
        // rows the adapter comes back empty.
        if (acClientes.getCount()>0){
            acClientes.moveToFirst();
            do {
                PonteClientes pontes = new PonteClientes();
                // Columns are read by position, so these indexes depend on the column order of
                // SELECT * on clients; indexes 0, 11 and 16 are not read, and every field without
                // a setter call below stays null or 0.
                pontes.setClienteid(acClientes.getString(1));
                pontes.setCliente(acClientes.getString(2));
                pontes.setGrupo(acClientes.getString(3));
                pontes.setMatricula(acClientes.getString(4));
                pontes.setEndereco(acClientes.getString(5));
                pontes.setEndcob(acClientes.getString(6));
                pontes.setBairro(acClientes.getString(7));
                pontes.setCidade(acClientes.getString(8));
                pontes.setCobradorid(acClientes.getString(9));
                pontes.setIdade(acClientes.getString(10));
                pontes.setTxqtaberto(acClientes.getString(12));
                pontes.setTxvraberto(acClientes.getString(13));
                pontes.setSituacao(acClientes.getString(14));
                pontes.setReceberdia(acClientes.getString(15));
                pontes.setTelefone(acClientes.getString(17));
                arrayAdapter.add(pontes);
            }while(acClientes.moveToNext());
        }
        // Closing here is possible because the adapter holds the built objects, not the cursor.
        acClientes.close();
        return arrayAdapter;
    }

    /**
     * Lists one entry per bairro among clients passing the same day and sitCob filter, most
     * clients first. With the test rows on day 20, "Bairro Exemplo" (2 rows) comes before "Centro"
     * and "Bairro Exemplo Dois" (1 each), whose relative order the SQL leaves open.
     */
    public ArrayAdapter<PonteClientes> filtraBairrosPorCliente(Context context) {
        Calendar c = Calendar.getInstance();
        int dia = c.get(Calendar.DAY_OF_MONTH);
        String[] colunas = new String[]{KEY_BAIRRO};

        ArrayAdapter<PonteClientes> arrayAdapter;
        // Uses the platform spinner layouts, so each item is shown through PonteClientes.toString,
        // which returns only bairro.
        arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        String sql = "SELECT bairro, count(id) AS quant FROM clientes WHERE receberdia<='" + dia + "'AND situacaocob='" + sitCob + "'GROUP BY bairro ORDER BY quant DESC";
        Cursor acBairros = conn.rawQuery(sql, null);

        if (acBairros.getCount() > 0) {
            acBairros.moveToFirst();
            do {
                PonteClientes pontes = new PonteClientes();
                // Only column 0 is read; the quant count orders the rows but is not kept, and each
                // object gets nothing but bairro.
                pontes.setBairro(acBairros.getString(0));
                arrayAdapter.add(pontes);
            } while (acBairros.moveToNext());
        }
        acBairros.close();
        return arrayAdapter;
    }
}
