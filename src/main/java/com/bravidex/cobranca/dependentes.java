/*
 * Lists the dependents of the client whose id sits in the first configuracoes row, and records
 * card requests in pedidocarteirinha. GerarCarteirinhas asks whether the card is for the holder or
 * a dependent. The holder choice inserts a request at once. The dependent choice sets
 * SelecionarDependente so that later taps on list rows insert requests, and list taps before that
 * choice do nothing.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.Utilitarios.DependenteArrayAdapter;
import com.bravidex.cobranca.dominio.PonteDependentes;

public class dependentes extends Activity implements AdapterView.OnItemClickListener {

    private ListView lstDependentes;
    private ArrayAdapter<PonteDependentes> adpDependentes;
    private PonteDependentes ponteDependentes;
    private BancodeDados database;
    private SQLiteDatabase conn;
    String Clienteid;
    String NomeTitular;
    /**
     * Stays "SIM" for the rest of the activity once set, so each later tap on a name, even the
     * same one, inserts another request.
     */
    String SelecionarDependente = "NAO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int larguraCelular = metrics.widthPixels;

        setContentView(R.layout.activity_dependentes);
        lstDependentes = (ListView)findViewById(R.id.lstDependentes);

        lstDependentes.setOnItemClickListener(this);

        try{
            database = new BancodeDados(dependentes.this);
            conn = database.getWritableDatabase();
            String buscarConfiguracoes = "SELECT * FROM configuracoes";
            Cursor resultadoConfiguracoes = conn.rawQuery(buscarConfiguracoes, null);
            if (resultadoConfiguracoes.moveToFirst()) {
                // Column index 4 of the first configuracoes row holds the client id; with no row
                // Clienteid stays null, the query binds the text "null" and the list comes out
                // empty.
                Clienteid = resultadoConfiguracoes.getString(4);
            }
            adpDependentes = mostraDependentes(dependentes.this);
            lstDependentes.setAdapter(adpDependentes);
        }
        catch (Exception e)
        {
            // Any failure while opening or querying shows both messages and then finishes the
            // screen.
            Toast toast = Toast.makeText(getApplicationContext(),"Nao ha dependentes neste contrato" ,Toast.LENGTH_LONG);
            toast.show();
            AlertDialog.Builder dialog = new AlertDialog.Builder(dependentes.this);
            dialog.setMessage("Falha na Conexao erro: " + e.getMessage());
            dialog.setNeutralButton("OK", null);
            dialog.show();
            finish();
        }

    }

    public DependenteArrayAdapter mostraDependentes(Context ctx){
        DependenteArrayAdapter adapter = new DependenteArrayAdapter(ctx, R.layout.linha_dependentes);
        String buscarDependentes = "SELECT * FROM dependentes WHERE clienteid=?";
        Cursor resultado = conn.rawQuery(buscarDependentes, new String[]{String.valueOf(Clienteid)});
        if(resultado.getCount() > 0){
            resultado.moveToFirst();
            do{
                PonteDependentes ponteDependente = new PonteDependentes();
                // Fields are read by positions 1 to 5 of the dependentes table, so they follow its
                // column order.
                ponteDependente.setClienteid(resultado.getString(1));
                ponteDependente.setDependenteid(resultado.getString(2));
                ponteDependente.setDependente(resultado.getString(3));
                ponteDependente.setGrau(resultado.getString(4));
                ponteDependente.setSituacao(resultado.getString(5));
                adapter.add(ponteDependente);
            }while(resultado.moveToNext());
        }
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemClick, int position, long id) {
        // The name comes from the adapter item at the tapped position, which matches the row order
        // of mostraDependentes.
        String NomeDependente = adpDependentes.getItem(position).getDependente();
        if (SelecionarDependente.equals("SIM")){
            ContentValues valores = new ContentValues();
            valores.put("clienteid", Clienteid);
            valores.put("tipo", "DEPENDENTE");
            valores.put("portador", NomeDependente);
            valores.put("situacaoenvio", "CADASTRADO");
            // insertOrThrow raises SQLException instead of returning -1 when the insert fails.
            conn.insertOrThrow("pedidocarteirinha", null, valores);
            Toast.makeText(getApplicationContext(), "Pedido para: " + " " + NomeDependente + " Realizado", Toast.LENGTH_SHORT).show();
        }
    }

    public void GerarCarteirinhas(View view) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(dependentes.this);
        dialog.setTitle("PEDIDO DE CARTEIRINHA");
        dialog.setMessage("Voce deseja pedir carteirinha para?");
        dialog.setPositiveButton("TITULAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String buscarTitular = "SELECT * FROM clientes WHERE clienteid=?";
                Cursor resultadoTitulo = conn.rawQuery(buscarTitular, new String[]{String.valueOf(Clienteid)});
                // With no client row NomeTitular keeps its earlier value, null on first use, and
                // the request is still inserted with it.
                if (resultadoTitulo.moveToFirst()) {
                    NomeTitular = resultadoTitulo.getString(2);
                }

                ContentValues valores = new ContentValues();
                valores.put("clienteid", Clienteid);
                valores.put("tipo", "TITULAR");
                valores.put("portador", NomeTitular);
                valores.put("situacaoenvio", "CADASTRADO");
                conn.insertOrThrow("pedidocarteirinha", null, valores);

                Toast.makeText(getApplicationContext(), "Pedido para: " + " " + NomeTitular + " Realizado", Toast.LENGTH_LONG).show();
            }
        });

        dialog.setNegativeButton("DEPENDENTE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only sets the flag; the request itself is made by onItemClick on the next tap of
                // a name.
                SelecionarDependente = "SIM";
                Toast.makeText(getApplicationContext(), "Toque no NOME do dependente para realizar o pedido.", Toast.LENGTH_LONG).show();
            }
        });

        dialog.show();
    }

}
