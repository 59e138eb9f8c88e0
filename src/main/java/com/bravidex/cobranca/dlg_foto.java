/*
 * Shows the registration photo of the client whose id is stored in configuracoes, read from a
 * folder under external storage. It also lets the user start the camera to capture into a new
 * file. TiraFoto gets that file from getImageFile, which also records its path in
 * currentPhotoPath, and starts the camera with request code 25; onActivityResult checks that same
 * code.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bravidex.cobranca.DataBase.BancodeDados;

import java.io.File;
import java.io.IOException;

public class dlg_foto extends Activity {

    private BancodeDados database;
	private SQLiteDatabase conn;
	
	/**
	 * Base folder; onCreate appends fotosassociados/ only when a configuracoes row exists.
	 */
	String CaminhoSD           = Environment.getExternalStorageDirectory()+File.separator+"cobranca/";
	String Clienteid           ;

	private Uri picUri;
	final int CAMERA_CAPTURE = 1;
	/**
	 * Set by getImageFile to a file: URI string; it stays empty until a file is created.
	 */
	String currentPhotoPath="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int Largura             = dm.widthPixels;
		setContentView(R.layout.activity_dlg_foto);
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

	     try{
			database   = new BancodeDados(this);
			conn       = database.getWritableDatabase();
	 		String stringSQL  	= "SELECT * FROM configuracoes";
			Cursor cursor       = conn.rawQuery(stringSQL, null);
			if (cursor.moveToFirst()) {
				// The client id comes from the first configuracoes row; with no rows it stays
				// null.
				Clienteid           = cursor.getString(4); 
				CaminhoSD           = CaminhoSD +"fotosassociados/";
			}


			
	 			ImageView imageview = (ImageView) findViewById(R.id.fotoAssociado);
	 			// The photo file is named client id plus "-CADASTRO.jpg". decodeFile returns null
	 			// for a missing or undecodable file, which leaves the view without an image.
	 			Bitmap bMap = BitmapFactory.decodeFile(CaminhoSD+Clienteid+"-CADASTRO.jpg");
	 			imageview.setImageBitmap(bMap);

	   
		}catch (SQLException ex) {     
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setMessage("Falha na Conexao erro: " + ex.getMessage());
			dlg.setNeutralButton("OK", null);
			dlg.show();
		}    
		

		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Must match the request code used in TiraFoto.
		if (requestCode == 25) {
			if (resultCode == RESULT_OK) {
				// Parses the path that getImageFile stored before the camera started.
				Uri imageUri = Uri.parse(currentPhotoPath);
			}
		}
	}
	
	/**
	 * Does nothing when the target file cannot be created; getImageFile has already shown a toast
	 * in that case.
	 */
	public void TiraFoto(View v){

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File imageFile = getImageFile();
		if (imageFile == null) {
			return;
		}
		Uri uri;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			uri = FileProvider.getUriForFile(this, "com.bravidex.cobranca" + ".provider", imageFile);
		}else {
			uri = Uri.fromFile(imageFile);
		}
		// EXTRA_OUTPUT makes the camera write the full image into that file instead of returning a
		// thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 25);
	}
	
	/**
	 * createTempFile adds random digits after the prefix, so the prefix JPEG_123_ gives a name
	 * like JPEG_123_<digits>.jpg. Two calls in the same millisecond still get distinct names.
	 */
	private File getImageFile() {
		// Cria uma imagem de nome único:
		String timestamp = "JPEG_" + System.currentTimeMillis() + "_";
		File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		File imageFile = null;
		try {
			// The camera folder is made when the device has none yet.
			storageDir.mkdirs();
			imageFile = File.createTempFile(timestamp, ".jpg", storageDir);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "Nao foi possivel criar o arquivo da foto", Toast.LENGTH_SHORT).show();
			return null;
		}
		// The file: prefix makes Uri.parse in onActivityResult produce a file-scheme URI.
		currentPhotoPath = "file:" + imageFile.getAbsolutePath();
		return imageFile;
	}
	
}
