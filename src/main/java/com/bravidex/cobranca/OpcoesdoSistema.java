/*
 * Settings screen that loads the first row of the configuracoes table into text fields and
 * switches, writes each switch change straight to that table, and writes the text fields only when
 * SalvarDados runs. The connection in conn is opened in onCreate and shared by the switch
 * listeners and SalvarDados, and copiarbcRestaurar reopens it. It can also copy the COBRANCA
 * database file into the app's private files directory and post that copy to a server whose host
 * comes from the IpServidorImagens preference, or copy it back over the live database. The public
 * methods taking a View have the signature of layout click handlers.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.bravidex.cobranca.DataBase.BancodeDados;
import com.bravidex.cobranca.Utilitarios.MyApplication;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class OpcoesdoSistema extends Activity {

	/**
	 * Each switch mirrors one column of configuracoes holding the text SIM or NAO.
	 */
	Switch swImprimirIdade, swTravarBairros, swRotaPorGPS, swFalaNome,
			swPesquisaNome, swEnviaReciboDigital;
	/**
	 * Open helper for the app database; copiarbcRestaurar closes it and gets a new connection from
	 * it.
	 */
	private BancodeDados database;
	private SQLiteDatabase conn;

	private EditText edtCaminhoSD, edtQtdRegistros, edtSairCarencia,
			edtSenha, edtTipoConexao, edtImpIdade, edtTravaBairro,
			edtRotaGPS, edtFalaNome, edtPesquisaNome, edtSmsReceber,
			edtServidorImagens;
	/**
	 * Company id read from the configuracoes row; it becomes part of the upload directory sent by
	 * imageUpload.
	 */
	String EmpresaId;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		setContentView(R.layout.activity_opcoesdo_sistema);
		// Sizes the window to its content instead of the full screen.
		getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		edtServidorImagens = (EditText) findViewById(R.id.edtServidorImagem);
		edtCaminhoSD = (EditText) findViewById(R.id.edtCaminhoSD);
		edtQtdRegistros = (EditText) findViewById(R.id.edtQtRegistros);
		edtSairCarencia = (EditText) findViewById(R.id.edtSaidaCarencia);
		edtSenha = (EditText) findViewById(R.id.edtSenha);
		edtTipoConexao = (EditText) findViewById(R.id.edtTipoConexao);

		swImprimirIdade = (Switch) findViewById(R.id.swImprimirIdade);
		swTravarBairros = (Switch) findViewById(R.id.swTravarBairros);
		swRotaPorGPS = (Switch) findViewById(R.id.swRotaPorGPS);
		swFalaNome = (Switch) findViewById(R.id.swFalaNome);
		swPesquisaNome = (Switch) findViewById(R.id.swPesquisaNome);
		swEnviaReciboDigital = (Switch) findViewById(R.id.swEnviaReciboDigital);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Falls back to an empty string when the preference was never saved.
		edtServidorImagens.setText(prefs.getString("IpServidorImagens", ""));

		try {
			database = new BancodeDados(this);
			conn = database.getWritableDatabase();
			// Columns are read by position, not by name, so the indices below depend on the
			// table's column order.
			Cursor cursor = conn
					.rawQuery("SELECT * FROM configuracoes", null);
			// Only the first row is read; with an empty table the fields keep their layout
			// defaults and EmpresaId stays null.
			if (cursor.moveToFirst()) {
				// empresaId
				EmpresaId = cursor.getString(35);
				// Caminho SD card
				edtCaminhoSD.setText(cursor.getString(18));
				// Quantidade de registros
				edtQtdRegistros.setText(cursor.getString(25));
				// Saida da carencia
				edtSairCarencia.setText(cursor.getString(28));
				// Senha
				edtSenha.setText(cursor.getString(29));
				// Tipo de Conexao
				edtTipoConexao.setText(cursor.getString(41));

				// Enviar Recibo Digital
				if (cursor.getString(26).equals("SIM"))
					swEnviaReciboDigital.setChecked(true);
				else
					swEnviaReciboDigital.setChecked(false);

				// Pesquisar por nome
				if (cursor.getString(32).equals("SIM"))
					swPesquisaNome.setChecked(true);
				else
					swPesquisaNome.setChecked(false);

				// Imprimir Idade
				if (cursor.getString(16).equals("SIM"))
					swImprimirIdade.setChecked(true);
				else
					swImprimirIdade.setChecked(false);

				// Travar Bairros
				if (cursor.getString(15).equals("SIM"))
					swTravarBairros.setChecked(true);
				else
					swTravarBairros.setChecked(false);

				// Rota por GPS
				if (cursor.getString(30).equals("SIM"))
					swRotaPorGPS.setChecked(true);
				else
					swRotaPorGPS.setChecked(false);

				// Fala Nome
				if (cursor.getString(24).equals("SIM"))
					swFalaNome.setChecked(true);
				else
					swFalaNome.setChecked(false);

			}
		} catch (SQLException ex) {
			// The dialog shows the SQLite error message, and the screen stays open.
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setMessage("Falha na Conexao erro: " + ex.getMessage());
			dlg.setNeutralButton("OK", null);
			dlg.show();
		}

		// Listeners are attached after the initial setChecked calls, so loading the stored values
		// does not write them back. Each UPDATE has no WHERE clause and so applies to every row of
		// configuracoes.
		swImprimirIdade
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							conn.execSQL(
									"UPDATE configuracoes SET imprimeidade='SIM'");
						else
							conn.execSQL(
									"UPDATE configuracoes SET imprimeidade='NAO'");
					}
				});

		swTravarBairros
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							conn.execSQL(
									"UPDATE configuracoes SET travabairro='SIM'");
						else
							conn.execSQL(
									"UPDATE configuracoes SET travabairro='NAO'");
					}
				});

		swRotaPorGPS
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							conn.execSQL(
									"UPDATE configuracoes SET rotaporgps='SIM'");
						else
							conn.execSQL(
									"UPDATE configuracoes SET rotaporgps='NAO'");
					}
				});

		swFalaNome.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked)
					conn.execSQL(
							"UPDATE configuracoes SET falanome='SIM'");
				else
					conn.execSQL(
							"UPDATE configuracoes SET falanome='NAO'");
			}
		});
		swPesquisaNome
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							conn.execSQL(
									"UPDATE configuracoes SET pesquisanome='SIM'");
						else
							conn.execSQL(
									"UPDATE configuracoes SET pesquisanome='NAO'");
					}
				});

		// This switch stores its state in the smsreceber column.
		swEnviaReciboDigital
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							conn.execSQL(
									"UPDATE configuracoes SET smsreceber='SIM'");
						else
							conn.execSQL(
									"UPDATE configuracoes SET smsreceber='NAO'");
					}
				});

	}

	/**
	 * Saves the five text fields as five separate UPDATEs, each applied to every row, and then
	 * shows a confirmation dialog.
	 */
	public void SalvarDados(View v) {
		// The field text is passed as a bound argument, so quotes in it are stored as typed rather
		// than becoming part of the SQL.
		conn.execSQL("UPDATE configuracoes SET caminhosd=?",
				new Object[] { edtCaminhoSD.getText().toString() });
		conn.execSQL("UPDATE configuracoes SET qtdregistros=?",
				new Object[] { edtQtdRegistros.getText().toString() });
		conn.execSQL("UPDATE configuracoes SET saidacarencia=?",
				new Object[] { edtSairCarencia.getText().toString() });
		conn.execSQL("UPDATE configuracoes SET senhaabertura=?",
				new Object[] { edtSenha.getText().toString() });
		conn.execSQL("UPDATE configuracoes SET tipodeconexao=?",
				new Object[] { edtTipoConexao.getText().toString() });
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setMessage("Dados Salvos com sucesso!");
		dlg.setNeutralButton("OK", null);
		dlg.show();
	}

	/**
	 * Stores the server host used to build the upload URL in UploadBD.
	 */
	public void salvarServidorImagem(View v) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		Editor editor = prefs.edit();
		editor.putString("IpServidorImagens",
				String.valueOf(edtServidorImagens.getText().toString()));
		// commit writes synchronously, so the value is on disk before the method returns.
		editor.commit();
	}

	/**
	 * Asks for confirmation in a dialog titled BAIXAR TUDO; Cancelar dismisses it.
	 */
	public void BaixarTudo(View v) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("BAIXAR TUDO");
		alert.setIcon(R.drawable.bairro);
		alert.setMessage("Deseja realmente baixar todos recebimentos !!!");
		alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		alert.setNegativeButton("Cancelar",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alert.show();
	}

	// copiando o bd
	public void copiarbc(View v) {
		// Path of the live SQLite file named COBRANCA that the app uses.
		File dbFile = getDatabasePath("COBRANCA");
		FileInputStream ler = null;
		FileOutputStream escrever = null;
		try {

			ler = new FileInputStream(dbFile);
			// Any earlier copy in the files directory is overwritten.
			escrever = new FileOutputStream(
					getFilesDir() + File.separator + "COBRANCA");

			// Copies one byte per read until read returns -1 at end of file.
			int data = ler.read();
			while (data != -1) {
				escrever.write(data);
				data = ler.read();
			}
			escrever.flush();
			Toast.makeText(this, "DB dump OK", Toast.LENGTH_LONG).show();
			// Runs only when the whole copy succeeded, because any exception jumps to the catch
			// before this line.
			UploadBD();
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(this, "DB dump ERROR", Toast.LENGTH_LONG).show();
		} finally {
			// The output stream is closed first; a failure while closing is ignored.
			try {
				if (escrever != null)
					escrever.close();
				if (ler != null)
					ler.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Restores the database by copying the file saved by copiarbc over the live database file.
	 */
	public void copiarbcRestaurar(View v) {
		FileInputStream ler = null;
		FileOutputStream escrever = null;

		File dbFile = new File(getFilesDir() + File.separator + "COBRANCA");
		try {

			// The source is opened before the database is closed, so a missing backup throws here
			// and the live database is left open and untouched.
			ler = new FileInputStream(dbFile);
			// this screen's connection is closed before its file is replaced
			database.close();
			escrever = new FileOutputStream(getDatabasePath("COBRANCA"));

			int data = ler.read();
			while (data != -1) {
				escrever.write(data);
				data = ler.read();
			}
			escrever.flush();
			Toast.makeText(this, "DB dump OK", Toast.LENGTH_LONG).show();
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(this, "DB dump ERROR", Toast.LENGTH_LONG).show();
		} finally {
			try {
				if (escrever != null)
					escrever.close();
				if (ler != null)
					ler.close();
			} catch (IOException e) {
			}
			// Runs on success and on failure, so conn always points to a freshly opened connection
			// after a restore attempt.
			conn = database.getWritableDatabase();
		}
	}

	/**
	 * Opens the ScriptSql screen.
	 */
	public void ExecutarStringSql(View v) {
		Intent i = new Intent(this, ScriptSql.class);
		startActivity(i);

	}

	/**
	 * Uploads the copy made by copiarbc under the remote name COBRANCA.
	 */
	public void UploadBD() {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		String sourceBCPath = getFilesDir() + File.separator + "COBRANCA";
		// The URL is built from the saved host over HTTPS, with a fixed upload script path.
		String urlRemote = "https://"
				+ prefs.getString("IpServidorImagens", "") + "/uploads2.php";
		imageUpload("" + sourceBCPath, urlRemote, "COBRANCA");
	}

	/**
	 * Builds a multipart POST carrying the file and two text fields, and hands it to the app-wide
	 * request queue; the result is reported only through toasts.
	 */
	private void imageUpload(final String sourceImageFile,
			final String urlRemote, final String nameRemote) {

		SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST,
				urlRemote, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The raw server reply is logged before it is parsed.
						Log.d("Response", response);
						JSONObject jsonObject;

						try {
							jsonObject = new JSONObject(response);
							String message = jsonObject.getString("message");
							// Both branches show the same toast, so whatever the server put in
							// message is displayed.
							if (message.equals("Imagem Recebida")) {
								Toast.makeText(getApplicationContext(),
										message, Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(getApplicationContext(),
										message, Toast.LENGTH_LONG).show();
							}

						} catch (JSONException ex) {
							// A reply that is not JSON or has no message key ends up here.
							ex.printStackTrace();
							Toast.makeText(getApplicationContext(),
									"Json error: " + ex.getMessage(),
									Toast.LENGTH_LONG).show();
						}

					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network and HTTP failures are shown using the error's own message.
						Toast.makeText(getApplicationContext(),
								error.getMessage(), Toast.LENGTH_LONG).show();

					}
				});

		// The file goes in the multipart part named image, read from the given local path.
		smr.addFile("image", sourceImageFile);
		// If no configuracoes row was loaded, EmpresaId is null and string concatenation puts the
		// text null into this path.
		smr.addStringParam("diretorio", "/imagens/" + EmpresaId + "/");
		smr.addStringParam("nomearquivo", nameRemote);
		// The request runs asynchronously, and the listeners above receive its outcome.
		MyApplication.getInstance().addToRequestQueue(smr);
	}
}
