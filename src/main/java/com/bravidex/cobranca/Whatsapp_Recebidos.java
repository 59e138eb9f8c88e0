/*
 * Lists the calls received that are still waiting to be handled, newest first, each with the
 * client's name when one is linked. onCreate opens a writable database and loads the list with
 * mostraTodosContatos. Tapping an entry opens LigacaoRecebida with that call's number, client id
 * and contact type. When that screen returns, onActivityResult queries the list again, so entries
 * whose status is no longer AGUARDANDO drop out.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.Utilitarios.ContatosRecebidosArrayAdapter;
import com.bravidex.cobranca.dominio.PonteContatoRecebido;

public class Whatsapp_Recebidos extends Activity implements AdapterView.OnItemClickListener{

	ListView lvContatosRecebidos;
	private BancodeDados database;
	private SQLiteDatabase conn;
	/**
	 * Kept as a field so onItemClick can find the row behind a tapped position.
	 */
	private ArrayAdapter<PonteContatoRecebido> adpContatoRecebido;
	private PonteContatoRecebido ponteContatoRecebido;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whatsapp__recebidos);
		
		lvContatosRecebidos = (ListView) findViewById(R.id.lvContatosRecebidos);	
		lvContatosRecebidos.setOnItemClickListener(this);
		
		
		// On failure, a dialog shows the error and the list stays without an adapter.
		try {
			database = new BancodeDados(this);
			conn = database.getWritableDatabase();
			
			//***LOCAL DE ExIBIÇÂO DO BANCO DE DADOS***///
			adpContatoRecebido = mostraTodosContatos(this);
			ContatosRecebidosArrayAdapter novoadpContatosRecebidos = (ContatosRecebidosArrayAdapter) adpContatoRecebido;
			lvContatosRecebidos.setAdapter(novoadpContatosRecebidos);
			
		} catch (SQLException exception) {
			AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
			dialogo.setMessage("Falha na Conexao erro: " + exception.getMessage());
			dialogo.setNeutralButton("OK", null);
			dialogo.show();
		}

	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int posicao, long id) {
		
		// The position indexes the adapter directly, which holds the rows in the same
		// id-descending order as the query.
		PonteContatoRecebido ContatosRecebidos = adpContatoRecebido.getItem(posicao);
		Intent intent = new Intent(
				getApplicationContext(), 
				LigacaoRecebida.class);
		Bundle dados = new Bundle();
		dados.putString("Chave_Telefone", ContatosRecebidos.getNumero());
		dados.putString("Chave_ClienteId", ContatosRecebidos.getClienteid());
		dados.putString("Chave_TipoContato", ContatosRecebidos.getTipo());
		intent.putExtras(dados);
		// Coming back from LigacaoRecebida reloads the list, in onActivityResult.
		startActivityForResult(intent, 0);		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		adpContatoRecebido = mostraTodosContatos(this);
		lvContatosRecebidos.setAdapter(adpContatoRecebido);
	}

	
		//*****************METODO PARA EXIBIÇÂO DO BANCO NA TELA***********//////
		public ContatosRecebidosArrayAdapter mostraTodosContatos(Context context) {
			ContatosRecebidosArrayAdapter listaContatosRecebidos = new ContatosRecebidosArrayAdapter(context, R.layout.linha_contatos_recebidos);

			// The LEFT JOIN keeps calls that have no matching client; their name column comes back
			// null. Only status AGUARDANDO is listed, highest id first.
			String query = "SELECT ligacaorecebida.*, clientes.cliente FROM ligacaorecebida LEFT JOIN clientes ON ligacaorecebida.clienteid = clientes.clienteid WHERE status='AGUARDANDO' Order By id Desc";
			Cursor contatoRecebido = conn.rawQuery(query, null);

			if (contatoRecebido.getCount() > 0) {
				contatoRecebido.moveToFirst();

				do {
					PonteContatoRecebido novoContato = new PonteContatoRecebido();
					// Positions 0 to 6 are the ligacaorecebida columns in table order and 7 is
					// clientes.cliente, which comes after them in the select. This only holds
					// while ligacaorecebida has exactly seven columns.
					novoContato.setId(contatoRecebido.getInt(0));
					novoContato.setNumero(contatoRecebido.getString(1));
					novoContato.setClienteid(contatoRecebido.getString(2));
					novoContato.setTipo(contatoRecebido.getString(3));
					novoContato.setData(contatoRecebido.getString(4));
					novoContato.setHora(contatoRecebido.getString(5));
					novoContato.setStatus(contatoRecebido.getString(6));
					novoContato.setNome(contatoRecebido.getString(7));
					
					listaContatosRecebidos.add(novoContato);
				} while (contatoRecebido.moveToNext());
			}
			return listaContatosRecebidos;

	}
	
	
}
