/*
 * Records follow-up requests for the client whose id is stored in column 4 of the first
 * configuracoes row: typed change requests, a new GPS position and a negotiator request, each
 * stored with status CADASTRADO for later sending. onCreate loads that id, the client's grupo and
 * matricula and the collector id into fields, and the button handlers reuse them through the
 * shared connection. A spinner listener keeps the chosen change type in DadosSpnTipo for
 * registraAlteracao.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.Utilitarios.GPSTracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Alteracoes extends Activity{
    private Spinner spnAlteracao;
    private EditText edtAlteracao;
    /**
     * The first entry is a placeholder that registraAlteracao rejects; any other entry's text is
     * stored as the tipo value.
     */
    private String[] OpcoesAlteracao = {"Escolha uma opcao","Dia de Cobranca","Endereco","Bairro","Ponto Referencia","Escritorio","Adicional"};
    private SQLiteDatabase conn;
    private BancodeDados database;
    /**
     * Filled in onCreate; each stays null when its table has no matching row.
     */
    String Clienteid,Cobradorid,Grupo,Matricula,DadosSpnTipo;
    private LocationManager locationManager;
    /**
     * Set from GPSTracker each time a position change is confirmed.
     */
    Double LatitudeGPS, LongitudeGPS;
    GPSTracker gps;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alteracoes);

        //Spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, OpcoesAlteracao);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnAlteracao = (Spinner) findViewById(R.id.spnAlteracao);
        spnAlteracao.setAdapter(adapter);

        //EditText
        edtAlteracao = (EditText) findViewById(R.id.edtAlteracao);


        //CRIA CONEXAO COM O BANCO E CARREGA OS DADOS DO CLIENTE
        try{
            database = new BancodeDados(this);
            conn = database.getWritableDatabase();

            // Pega o cliente atual na tabela configuracoes
            Cursor cursor = conn.rawQuery("SELECT * FROM configuracoes", null);
            if (cursor.moveToFirst()) {
                Clienteid = cursor.getString(4);
            }

            // With a null Clienteid, String.valueOf gives the text null, no client matches, and
            // Grupo and Matricula stay null.
            Cursor cursor2 = conn.rawQuery("SELECT * FROM clientes WHERE clienteid=?", new String[]{String.valueOf(Clienteid)});
            if (cursor2.moveToFirst()) {
                // Columns 3 and 4 are positions in SELECT *, so they follow the clientes column
                // order.
                Grupo = cursor2.getString(3);
                Matricula = cursor2.getString(4);
            }

            // Cobrador do aparelho, gravado no pedido de negociador
            Cursor cursor3 = conn.rawQuery("SELECT * FROM cobrador", null);
            if (cursor3.moveToFirst()) {
                // Column 1 of the first cobrador row, stored with negotiator requests.
                Cobradorid = cursor3.getString(1);
            }

        }catch (SQLException ex){
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setMessage("Falha na Conexao erro: " + ex.getMessage());
            dlg.setNeutralButton("OK", null);
            dlg.show();
        }



        spnAlteracao
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {

                        // Keeps the selected text for registraAlteracao, which reads this field
                        // rather than the spinner.
                        DadosSpnTipo = spnAlteracao.getSelectedItem() + "";



                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // Nothing

                    }
                });


    }

    //GRAVA PEDIDO DE ALTERACAO NA TABELA
    public void registraAlteracao(View view){
        // Checks run in order: placeholder choice, empty text, then digits only when the type is
        // Dia de Cobranca. Only input that passes all three is inserted, after which the screen
        // closes.
        String SpnTipo = DadosSpnTipo;
        if(SpnTipo.equals("Escolha uma opcao")){
            Toast.makeText(getApplicationContext(), "Voce deve escolher uma opcao", Toast.LENGTH_SHORT).show();
        }else{

            if (edtAlteracao.getText().toString().trim().equalsIgnoreCase("")) {
                Toast.makeText(getApplicationContext(), "Voce deve informar a alteração desejada", Toast.LENGTH_SHORT).show();
                return;

            }else {

                String TipoEntrada;
                // Verifica Entrada se é numero
                String strManyNumbers = edtAlteracao.getText().toString().trim();
                // The text is already non-empty here, so 15 counts as NUMEROS while 15a or 1 5
                // count as LETRAS.
                if (strManyNumbers.matches("^[0-9]*$")) {
                    TipoEntrada = "NUMEROS";
                }else {
                    TipoEntrada = "LETRAS";
                }


                if (SpnTipo.equals("Dia de Cobranca") && TipoEntrada.equals("LETRAS")){
                    Toast.makeText(getApplicationContext(), "Voce deve informar apenas o NÚMERO do dia", Toast.LENGTH_SHORT).show();
                }else {

                    // Grava Alteração
                    ContentValues cv = new ContentValues();
                    cv.put("clienteid", Clienteid);
                    cv.put("tipo", DadosSpnTipo);
                    cv.put("grupo", Grupo);
                    cv.put("matricula", Matricula);
                    // The stored value is the text as typed, not the trimmed text that was
                    // validated.
                    cv.put("alteracao", String.valueOf(edtAlteracao.getText()));
                    cv.put("situacaoenvio", "CADASTRADO");
                    // insertOrThrow throws on failure, so finish is not reached and the screen
                    // stays open.
                    conn.insertOrThrow("alteracoes", null, cv);


                    finish();


                }



            }
        }
    }


    // CHAMA GPS QUALQUER LATENCIA
    public void AlterarPosicaoGPS(View view){
        // On confirmation, reads the GPSTracker position once, writes it to the client's row in
        // clientes and adds a gpscliente row of type ALTERACAO, status CADASTRADO, for the
        // remittance export.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Mudanca de Posicao GPS");
        dialog.setIcon(R.drawable.sate);// seta icones
        dialog.setMessage("Deseja realmente mudar a posicao do associado");
        dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // gets GPS location
                gps = new GPSTracker(Alteracoes.this);
                LatitudeGPS = gps.getLatitude();
                LongitudeGPS = gps.getLongitude();


                // Atualiza Posicao do cliente
                conn.execSQL("UPDATE "+"clientes"+" SET latitude=?,longitude=? WHERE clienteid=?",
                        new Object[]{String.valueOf(LatitudeGPS), String.valueOf(LongitudeGPS), String.valueOf(Clienteid)});

                // Atualiza na TABELA gpscliente para gerar Remessa
                ContentValues CvGpsCliente = new ContentValues();
                CvGpsCliente.put("clienteid", Clienteid);
                CvGpsCliente.put("latitude", LatitudeGPS);
                CvGpsCliente.put("longitude", LongitudeGPS);
                CvGpsCliente.put("tipo", "ALTERACAO");
                CvGpsCliente.put("situacao", "CADASTRADO");
                conn.insertOrThrow("gpscliente", null, CvGpsCliente);

            }
        });

        dialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }});
        dialog.show();
    }

    //MENSAGEM APARECE SE GPS NAO ESTIVER ATIVO
    public void GPSAlertaDesligado() {
        // Offers to open the system location settings; Cancelar just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Configuracoes do GPS ");
        builder.setMessage("GPS esta deligado. Deseja ir para o menu de configuracoes?");
        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }// FIM DO GPS ALERTA DESLIGADO


    // CHAMA MODULO ATUALIZA DIVIDA
    public void AtualizaDividaAbre(View view){
        // CHAMA TELA COM DADOS DO CLIENTE
        Intent NovaTela = new Intent(getApplicationContext(),Atualizar_Divida.class);

        // id do cliente para a proxima tela
        Bundle webBundle = new Bundle();
        // The next screen reads the client id from the bundle under this key.
        webBundle.putString("Chave_ClienteId", Clienteid);

        NovaTela.putExtras(webBundle);
        startActivity(NovaTela);
    }

    // CHAMA NEGOCIADOR
    public void PedidodeCancelamento(View view){

        // Pega Data Atual
        final Calendar c = Calendar.getInstance();
        // Locale.ENGLISH keeps the date digits the same whatever the device language; the date is
        // captured when the dialog is built, not when Sim is pressed.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        final String dataatual = simpleDateFormat.format(c.getTime());

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Pedido de Negociador ");
        dialog.setIcon(R.drawable.negociador);// seta icones
        dialog.setMessage("Deseja realmente pedir a visita de um negociador para este associado?");
        dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Atualiza na TABELA pedido de cancelamento para posterior alteracao no servidor central
                ContentValues CvPedidoCancelamento = new ContentValues();
                CvPedidoCancelamento.put("clienteid", Clienteid);
                CvPedidoCancelamento.put("CobradorId", Cobradorid);
                CvPedidoCancelamento.put("DataPedido", dataatual);
                CvPedidoCancelamento.put("situacaoenvio", "CADASTRADO");
                // The request stays CADASTRADO until another process changes its situacaoenvio.
                conn.insertOrThrow("pedidocancelamento", null, CvPedidoCancelamento);

                Toast.makeText(Alteracoes.this, "Pedido de negociador realizado com sucesso!!!", Toast.LENGTH_SHORT).show();
            }
        });

        dialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }});
        dialog.show();
    }


}
