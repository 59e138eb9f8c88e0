/*
 * Shows a list of alert texts passed in by the calling screen, one row per alert. onCreate reads
 * the "Chave_Alertas" extra and strips every "null" substring from it. Carregaralertas then splits
 * the text on "@", wraps each piece in a PonteAlertas and hands the list to the inner adapter,
 * which draws each row's text. FecharTela returns the cleaned string to the caller under the same
 * key and closes the screen.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravidex.cobranca.dominio.PonteAlertas;

import java.util.ArrayList;
import java.util.List;

public class Associado_Alertas extends Activity {
    ListView lvAlertas;
    private ArrayList<PonteAlertas> itemArrayList;
    private ProgressDialog mProgressDialog;
    private final Handler mHandler = new Handler();
    private MyAppAdapter myAppAdapter;
    private boolean success = false;
    private PonteAlertas ponteAlertas;
    String Alertas = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_associado__alertas);

        lvAlertas = (ListView)findViewById(R.id.lvAlertas);

        itemArrayList = new ArrayList<PonteAlertas>();

        Bundle extras = getIntent().getExtras();

        if(extras != null){
            Alertas = extras.getString("Chave_Alertas");
            if(Alertas != null){
                // Removes "null" wherever it occurs, so "a@null@b" becomes "a@@b" and then yields
                // an empty middle row.
                Alertas = Alertas.replace("null", "");
            }
        }

        // On a null or empty string no adapter is set, so the list stays blank.
        if(Alertas != null && !Alertas.isEmpty()){//Verifica se o texto está nulo ou vazio
            Carregaralertas();
        }
    }

    public void Carregaralertas(){

        try {
            // String.split drops trailing empty pieces, so "a@b@" gives two rows, while a leading
            // "@" still gives an empty first row.
            String[] linhas = Alertas.split("@");//caractere que sera quebrado

            int tamanhoArray = linhas.length; //guarda a quantidade de linhas

            System.out.println("array " + linhas);
            System.out.println("array quantidade "+ tamanhoArray);

            // Clearing first keeps a repeated call from adding the same rows again.
            itemArrayList.clear();

            for (int i = 0; i < linhas.length ; i++){

                System.out.println("array: " + i + "-"+ linhas[i]);

                PonteAlertas ponteAlertas = new PonteAlertas();

                //preenche o alerta com o texto da linha
                try {
                    // The id is the piece's zero-based position in the split text.
                    ponteAlertas.setId(i);
                    ponteAlertas.setAlerta(linhas[i]);
                    itemArrayList.add(ponteAlertas);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The adapter keeps a reference to itemArrayList, so its row count follows that list.
            myAppAdapter = new MyAppAdapter(itemArrayList, this);
            lvAlertas.setAdapter(myAppAdapter);
        }catch (Exception e){
            System.out.println("erro: "+e.getMessage());
        }
    }

    // ---------------------------------------------------------- CLASSE ADAPTER ---------------------------------------------------------- //

    public class MyAppAdapter extends BaseAdapter{
        public List<PonteAlertas> listaItens;
        public Context context;
        ArrayList<PonteAlertas> arraylist;

        private MyAppAdapter(List<PonteAlertas> apps, Context context){
            this.listaItens = apps;
            this.context = context;
            arraylist = new ArrayList<PonteAlertas>();
            arraylist.removeAll(listaItens);
            arraylist.addAll(listaItens);

        }

        @Override
        public int getCount() {
            return listaItens.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // A row layout is inflated only when no recycled view is offered; the holder stored in
            // the tag lets reused rows skip findViewById.
            if(convertView == null){
                LayoutInflater layoutInflater = getLayoutInflater();
                convertView = layoutInflater.inflate(R.layout.linha_associados_alertas, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tvCidade = (TextView)convertView.findViewById(R.id.tvCidade);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Appending "" turns a null alert into the visible text "null" rather than passing
            // null to setText.
            viewHolder.tvCidade.setText(listaItens.get(position).getAlerta()+"");

            return convertView;
        }

        public class ViewHolder {
            TextView tvCidade;
            ImageView ivExcluir;
            LinearLayout linha;
        }
    }

    // ---------------------------------------------------------- BOTÕES ---------------------------------------------------------- //

    public void FecharTela(View view) {
        Intent intent = new Intent();

        // If the extra was present but had no "Chave_Alertas" string, Alertas is null here and
        // null is sent back; with no extras at all it is the empty string.
        intent.putExtra("Chave_Alertas", Alertas);

        setResult(RESULT_OK, intent);

        finish();
    }
}
