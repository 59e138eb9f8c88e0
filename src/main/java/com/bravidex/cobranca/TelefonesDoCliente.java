/*
 * Shows and adds the phone numbers stored for one client, whose id comes from the launching
 * intent. onCreate opens a writable database and fills the list from the telefonesporcliente
 * table. The add button asks whether the number is the contract's main one, and both answers go
 * through AddTelefone, which checks the number, inserts a row and rebuilds the list. A yes answer
 * also copies the number into the client's own record. The connection and client id set in
 * onCreate are used by every later method.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.Utilitarios.TelefonesDoClienteArrayAdapter;
import com.bravidex.cobranca.dominio.PonteTelefonesdoCliente;
import com.github.rtoshiro.util.format.SimpleMaskFormatter;
import com.github.rtoshiro.util.format.text.MaskTextWatcher;

public class TelefonesDoCliente extends Activity  {

	private ListView lstTelefones;
	EditText edtTelefone, edtProprietario;

	private BancodeDados database;
	private SQLiteDatabase conn;
	private ArrayAdapter<PonteTelefonesdoCliente> adpTelefones;
	private PonteTelefonesdoCliente ponteTelefones;

	/**
	 * Read from the "Chave_ClienteId" extra in onCreate; it stays null when the intent carries no
	 * extras.
	 */
	String Clienteid;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_telefones_do_cliente);

		lstTelefones = (ListView) findViewById(R.id.lstTelefones);
		edtTelefone = (EditText) findViewById(R.id.edtTelefone);
		edtProprietario = (EditText) findViewById(R.id.edtProprietario);	

		//***********MASCARAS***********/////
		SimpleMaskFormatter smf = new SimpleMaskFormatter("(NN)N-NNNN-NNNN");
		MaskTextWatcher mtw = new MaskTextWatcher(edtTelefone, smf);
		edtTelefone.addTextChangedListener(mtw);
		
		//*************PASSAGEM DE PARÂMETROS VIA BUNDLE***********/////
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			Clienteid = bundle.getString("Chave_ClienteId");			
						
		}
		// If the database cannot be opened, the error is shown in a dialog and both conn and
		// adpTelefones stay null.
		try {
			database = new BancodeDados(this);
			conn = database.getWritableDatabase();
			
			//***LOCAL DE ExIBIÇÂO DO BANCO DE DADOS***///
			adpTelefones = mostraTodosTelefones(this);
			// The field is typed as the base ArrayAdapter, so the cast gets back the custom
			// adapter that mostraTodosTelefones actually built.
			TelefonesDoClienteArrayAdapter novoadpFone = (TelefonesDoClienteArrayAdapter) adpTelefones;
			lstTelefones.setAdapter(novoadpFone);
			
		} catch (SQLException exception) {
			AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
			dialogo.setMessage("Falha na Conexao erro: " + exception.getMessage());
			dialogo.setNeutralButton("OK", null);
			dialogo.show();
		}

	}

	//*****************METODO PARA EXIBIÇÂO DO BANCO NA TELA***********//////
	public TelefonesDoClienteArrayAdapter mostraTodosTelefones(Context context) {
		TelefonesDoClienteArrayAdapter listaTelefones = new TelefonesDoClienteArrayAdapter(context, R.layout.linha_telefones);

		String query = "SELECT * FROM telefonesporcliente WHERE clienteid=?";
		Cursor c = conn.rawQuery(query, new String[] { String.valueOf(Clienteid) });

		// The count check keeps the do-while from reading a row when the query found nothing; an
		// empty result gives an empty adapter.
		if (c.getCount() > 0) {
			c.moveToFirst();

			do {
				PonteTelefonesdoCliente novoTelefoneCadastrado = new PonteTelefonesdoCliente();
				novoTelefoneCadastrado.setClienteid(c.getString(1));
				novoTelefoneCadastrado.setTelefone(c.getString(2));
				novoTelefoneCadastrado.setProprietario(c.getString(3));
				novoTelefoneCadastrado.setSituacao(c.getString(4));				
				listaTelefones.add(novoTelefoneCadastrado);
			} while (c.moveToNext());
		}
		return listaTelefones;

	}
	
	/**
	 * Takes a View so it can serve as a click handler. The dialog only chooses the "S" or "N"
	 * flag; the phone and owner are read from the fields when a button is pressed.
	 */
	public void AdicionarTelefone (View v) {
		
		AlertDialog.Builder dialogo = new AlertDialog.Builder(TelefonesDoCliente.this);
		dialogo.setTitle("Telefone Principal");
		dialogo.setIcon(R.drawable.pessoa);
		dialogo.setMessage("Deseja utilizar este numero como principal do contrato ?");
		dialogo.setPositiveButton("SIM", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				// AddTelefone reads both fields, so it must run before they are cleared below; a
				// number it refuses leaves the main phone as it was.
				if (AddTelefone("S")) {
				
				// Removes the mask characters again, so "(11)9-8765-4321" becomes "11987654321",
				// which matches what AddTelefone stored.
				String telefoneDigitado =  String.valueOf(edtTelefone.getText().toString());
				String fonePrincipal = telefoneDigitado.replaceAll("[^a-zA-Z0-9]", "");
				//***********DEFINE TELEFONE PRINCIPAL***********///
				conn.execSQL("UPDATE clientes SET telefone=? WHERE clienteid=?", new Object[] { fonePrincipal, String.valueOf(Clienteid) });
				}
				
				edtTelefone.setText("");
				edtProprietario.setText("");
				
			}
		});
		// Saves the number with "N" and then clears both fields whether or not AddTelefone
		// accepted it.
		dialogo.setNegativeButton("nao", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				
				AddTelefone("N");
				edtTelefone.setText("");
				edtProprietario.setText("");
				dialog.cancel();

			}
			
		});

		dialogo.show();		
		
	}
	
	
	/**
	 * Returns true only after inserting a row. After stripping, a number must keep at least 10
	 * characters: "(11)8765-4321" gives 10 and passes, while a partly typed "(11)9-87" gives 5 and
	 * is refused with a toast.
	 */
	private boolean AddTelefone (String principal){
		
		String telefoneDigitado =  String.valueOf(edtTelefone.getText().toString());
		String telefone = telefoneDigitado.replaceAll("[^a-zA-Z0-9]", "");
		
		if(telefone.length() < 10 ) {
			Toast.makeText(TelefonesDoCliente.this, "Numero Invalido, tente outro numero", Toast.LENGTH_SHORT).show();
			return false;
		}else {
		
		
		
		ContentValues values = new ContentValues();
		values.put("clienteid", Clienteid);
		values.put("telefone", telefone);
		// The owner name is stored in upper case.
		values.put("proprietario",String.valueOf(edtProprietario.getText().toString().toUpperCase()));
		values.put("situacao", "CADASTRADO");
		values.put("principal", principal);
		
		// insertOrThrow raises SQLException on failure, and nothing here catches it, so a failed
		// insert never reaches the list reload or return true.
		conn.insertOrThrow("telefonesporcliente", null, values);
		
		// Rebuilds the whole list from the table so the new row appears in the same form as the
		// stored rows.
		adpTelefones = mostraTodosTelefones(this);

		TelefonesDoClienteArrayAdapter ContatoRecebido = (TelefonesDoClienteArrayAdapter) adpTelefones;
		lstTelefones.setAdapter(ContatoRecebido);
		return true;
		}
		
	
	}
	
	
	/**
	 * Puts the first clipboard item's text into the phone field. Setting the text also runs the
	 * mask watcher, so pasted digits come out formatted.
	 */
	public void ColarNumero (View v) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);	
		ClipData clipData = clipboard.getPrimaryClip();
		// An empty clipboard has no clip, and then there is nothing to paste.
		if (clipData == null) {
			return;
		}
		ClipData.Item item = clipData.getItemAt(0);
		String text = String.valueOf(item.getText());	
		edtTelefone.setText(text);
		
	}
	
	
		
}
