/*
 * Binds each client phone record to a list row that shows the number and its owner, and gives each
 * row three tap actions: open a WhatsApp chat link, place a direct call, or delete the number
 * after a confirmation dialog. getView inflates a row only when no recycled view is passed in,
 * caches its widgets in a ViewHolder kept as the view's tag, and then re-attaches all three click
 * listeners for the current position on every bind. The delete action writes through a writable
 * SQLite handle held in a field and then drops the item from the adapter's own list.
 */
package com.bravidex.cobranca.Utilitarios;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.R;
import com.bravidex.cobranca.dominio.PonteTelefonesdoCliente;

public class TelefonesDoClienteArrayAdapter extends ArrayAdapter<PonteTelefonesdoCliente> {

    private LayoutInflater inflater;
    private int resource = 0;
    String ClienteId,NrTelefone;
    private Context context;

    /**
     * Writable handle used by every row's delete listener; it is assigned when a new row view is
     * inflated and replaced by each later inflation.
     */
    private SQLiteDatabase conn;
    private BancodeDados database;

    private int IdTelefone;

    /**
     * resource is the row layout inflated for every item; the adapter starts with no items, so
     * rows appear only after items are added through the ArrayAdapter list methods.
     */
    public TelefonesDoClienteArrayAdapter(Context context, int resource) {
        super(context, resource);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resource = resource;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        ViewHolder viewHolder;
        // Only a fresh view pays for inflation and the findViewById lookups; a recycled view
        // reuses the holder stored in its tag.
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(resource, parent, false);
            viewHolder.txtTelefone = (TextView) convertView.findViewById(R.id.txtTelefone);
            viewHolder.txtProprietario = (TextView) convertView.findViewById(R.id.txtProprietario);
            viewHolder.imgWhatsApp = (ImageView) convertView.findViewById(R.id.imgWhatsApp);
            viewHolder.imgTelefone = (ImageView) convertView.findViewById(R.id.imgTelefone);
            viewHolder.imgExcluir = (ImageView) convertView.findViewById(R.id.imgExcluir);

            // A new database helper and handle are opened for each inflated row, not for each
            // bind.
            database = new BancodeDados(getContext());
            conn = database.getWritableDatabase();


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }



        // Listeners are replaced on every bind, so a recycled row acts on the item it now shows;
        // each listener reads the item for its final position only when tapped.
        viewHolder.imgWhatsApp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String TelefoneWhatsApp= getItem(position).getTelefone();

                // ultimos 8 digitos do numero
                String NEW_Telefone= TelefoneWhatsApp.substring(TelefoneWhatsApp.length() - 8);

                // primeiros 2 digitos (DDD) precedidos do codigo do pais
                String NEW_DDDSample= TelefoneWhatsApp.substring(0,Math.min(TelefoneWhatsApp.length(), 2));
                // Worked example: for a stored "11987654321" the code keeps "87654321" and "11",
                // giving phone=551187654321, so any digits between the first two and the last
                // eight are dropped; the number must hold at least eight characters or substring
                // throws.
                String NEW_DDD=("55"+NEW_DDDSample);
                //Concatena o numero do phoneNumber com o texto
                String url = "https://api.whatsapp.com/send?phone="+ ""+NEW_DDD+NEW_Telefone;
                //abre ActivityIntent para abrir app WhatsApp
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                context.startActivity(i);



            }
        });


        viewHolder.imgTelefone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String NrTelefone= getItem(position).getTelefone();

                // Only a null number is stopped here; an empty string still goes on to build the
                // tel: intent.
                if (NrTelefone == null) {
                    // Mensagem na Tela Nr Telefone
                    Toast.makeText(context.getApplicationContext(), "Nao existe um Nr de telefone !!!", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+NrTelefone));
                        // ACTION_CALL needs the CALL_PHONE runtime permission; without it the tap
                        // does nothing and no permission request is made here.
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            // sem permissao de ligacao, nao faz nada
                            return;
                        }else context.startActivity(i);
                    } catch (android.content.ActivityNotFoundException ex) {
                        // Only a missing call handler is caught and logged; other exceptions
                        // propagate.
                        Log.e("Ligacao","Ligacao Falhou ",ex);
                    }
                }

            }
        });


        viewHolder.imgExcluir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                AlertDialog.Builder builder_excluir = new AlertDialog.Builder(context);
                builder_excluir.setTitle("Esclusa de Registro");
                builder_excluir.setMessage("Deseja Realmente Excluir definitivamente este telefone");
                builder_excluir.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {

                        // The item is looked up again when the user confirms, using the position
                        // captured at bind time.
                        PonteTelefonesdoCliente telefonesclientes= getItem(position);
                        IdTelefone = telefonesclientes.getId();
                        String Telefone= telefonesclientes.getTelefone();
                        String ClienteID=telefonesclientes.getClienteid();
                        // Rows are matched on telefone and clienteid, not on the id read into IdTelefone,
                        // so every stored row with this number for this client is removed, and the
                        // row leaves the list on screen.
                        conn.execSQL("DELETE FROM telefonesporcliente WHERE  telefone=? AND clienteid=?", new Object[]{Telefone, ClienteID});
                        // With ArrayAdapter's default settings, remove also notifies the list so
                        // the row disappears.
                        remove(telefonesclientes);

                        Toast.makeText(context.getApplicationContext(), "Nr Excluido com sucesso ", Toast.LENGTH_LONG).show();

                    }
                });
                builder_excluir.setNegativeButton("NAO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {

                        // Cancelling leaves both the database and the list untouched.
                        dialog.cancel();

                    }
                });
                //Exibe a caixa de dialogo
                builder_excluir.show();
            }
        });

        final PonteTelefonesdoCliente dados = getItem(position);

        // These fields end up holding the values of whichever row was bound last, not of the row a
        // user taps.
        ClienteId= dados.getClienteid();
        NrTelefone= dados.getTelefone();

        viewHolder.txtTelefone.setText(dados.getTelefone());
        viewHolder.txtProprietario.setText(dados.getProprietario());
        return convertView;
    }

    static class ViewHolder {
        TextView txtTelefone;
        TextView txtProprietario;
        ImageView imgWhatsApp;
        ImageView imgTelefone;
        ImageView imgExcluir;

        String ClienteId;
        String NrTelefone;

    }

}
