/*
 * Collects the card data of a payment and hands it back to the calling screen as extras. onCreate
 * fills the brand spinner from the local tblBandeiras and keeps the matching ids in BandeirasId,
 * in the same order. ConfirmarFormaPagamento maps the selected position back to its id and returns
 * RESULT_OK. CancelarFormaPagamento returns RESULT_CANCELED with no data.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.bravidex.cobranca.DataBase.BancodeDados;

import java.util.ArrayList;

/**
 * Card details of a payment, opened by cobrancatitulosbaixados.RecebimentoEmCartao (request 8).
 * Returns the card type (CREDITO, DEBITO or CREDITO PARCELADO), the brand id from tblBandeiras,
 * the installments, the NSU and the card's last digits in the extras the payment screen reads.
 */
public class CobrancaFormaPagamento extends Activity {

    private BancodeDados database;
    private SQLiteDatabase conn;
    Spinner spnTipoCartao, spnBandeira;
    EditText edtParcelas, edtNSU, edtUltimosDigitos;
    /**
     * Runs parallel to the spinner's list: index i holds the id of the brand shown at position i.
     * Both lists are filled by the same cursor loop, sorted by brand name.
     */
    ArrayList<String> BandeirasId = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cobranca_forma_pagamento);

        spnTipoCartao = (Spinner) findViewById(R.id.spnTipoCartao);
        spnBandeira = (Spinner) findViewById(R.id.spnBandeira);
        edtParcelas = (EditText) findViewById(R.id.edtParcelas);
        edtNSU = (EditText) findViewById(R.id.edtNSU);
        edtUltimosDigitos = (EditText) findViewById(R.id.edtUltimosDigitos);

        //Bandeiras carregadas do servidor (tblBandeiras)
        ArrayList<String> Bandeiras = new ArrayList<>();
        try {
            database = new BancodeDados(this);
            conn = database.getWritableDatabase();
            Cursor cursor = conn.rawQuery("SELECT BandeiraId, Bandeira FROM tblBandeiras ORDER BY Bandeira", null);
            while (cursor.moveToNext()) {
                BandeirasId.add(cursor.getString(0));
                Bandeiras.add(cursor.getString(1));
            }
            cursor.close();
        } catch (SQLException e) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("Falha na Conexao erro: " + e.getMessage());
            dialog.setNeutralButton("OK", null);
            dialog.show();
        }
        ArrayAdapter<String> adpBandeiras = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, Bandeiras);
        adpBandeiras.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnBandeira.setAdapter(adpBandeiras);
    }

    public void ConfirmarFormaPagamento(View view) {
        String Bandeira = null;
        int posicao = spnBandeira.getSelectedItemPosition();
        // With no brands loaded, the position is -1 or outside the list. The brand extra is then
        // sent as null instead of throwing.
        if (posicao >= 0 && posicao < BandeirasId.size()) {
            Bandeira = BandeirasId.get(posicao);
        }
        Intent retorno = new Intent();
        retorno.putExtra("Chave_FormaPagamento", spnTipoCartao.getSelectedItem().toString());
        // Installments, NSU and last digits are returned as the typed text; nothing here validates
        // or converts them.
        retorno.putExtra("Chave_FormaPagamentoParcelas", edtParcelas.getText().toString());
        retorno.putExtra("Chave_FormaPagamentoBandeira", Bandeira);
        retorno.putExtra("Chave_FormaPagamentoNSU", edtNSU.getText().toString());
        retorno.putExtra("Chave_FormaPagamentoUD", edtUltimosDigitos.getText().toString());
        setResult(Activity.RESULT_OK, retorno);
        finish();
    }

    public void CancelarFormaPagamento(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
