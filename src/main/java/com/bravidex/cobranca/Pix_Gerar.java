/*
 * Collects a customer's name, CPF, amount, phone and description from the launching intent and
 * lets the user request a PIX charge from a server path chosen by the stored company id. Each
 * charge carries a txid built from "HSC", the customer and collector ids, the date, the time and a
 * zero-padded counter kept in default shared preferences. On a good reply the QR code is drawn
 * from the returned payload, the charge panels appear, and a handler asks the server for the
 * charge status every 20 seconds. When the server reports "CONCLUIDA", the txid goes back to the
 * caller as RESULT_OK and the activity finishes. The PixGerado flag makes Back ask for
 * confirmation once a charge exists.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravidex.cobranca.Utilitarios.MyApplication;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.github.rtoshiro.util.format.SimpleMaskFormatter;
import com.github.rtoshiro.util.format.text.MaskTextWatcher;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Pix_Gerar extends Activity {
    TextView tvNome, tvCPF, tvValor, tvDescricao, tvTelefone, tvTxId, tvAprovacao;
    ImageView ivQrCode;
    LinearLayout llQrCode, llGerarPix, lldadosqrcode, llAprovacao;
    /**
     * Values from the intent extras and from the server replies, shared by the button handlers and
     * the request callbacks.
     */
    String Nome, CPF, Valor, Descricao = "", ClienteId, CobradorId, EmpresaId,
            TxId, ImagemQrCode, CodigoPix, CopiaCola, Access_Token, Telefone, VendaId, VendedorId, Status;
    /**
     * Holds "NAO" or "SIM". It becomes "SIM" only after a charge reply has been parsed, and from
     * then on Back asks before closing.
     */
    String PixGerado = "NAO";
    /**
     * Created with the activity, so it is bound to the main thread; the progress dialog is shown
     * and dismissed through it.
     */
    private final Handler mHandler = new Handler();
    /**
     * Created by iniciarVerificacaoPix and cleared in onDestroy, which stops the recurring status
     * query.
     */
    Handler handler;
    Object objTitulosBaixados;
    private boolean success = false;
    /**
     * Counts status replies for the label. It starts at 1, so the first reply that is not
     * concluded shows 2.
     */
    int TentativasAprovacao =1;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back is handled here; every other key goes to the default handling.
        switch (keyCode) {

            //BOTÃO VOLTAR
            case KeyEvent.KEYCODE_BACK:
                // Before a charge exists Back closes at once; afterwards the custom dialog asks,
                // and only its Yes button finishes.
                if (PixGerado.equals("SIM")) {
                    LayoutInflater factory = LayoutInflater.from(Pix_Gerar.this);
                    final View view = factory.inflate(R.layout.alert_dialog_personalizada, null);
                    final AlertDialog deleteDialog = new AlertDialog.Builder(Pix_Gerar.this).create();
                    deleteDialog.setView(view);
                    ((TextView) view.findViewById(R.id.tvMensagem)).setText("Deseja realmente fechar a tela?");
                    view.findViewById(R.id.btoSim).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteDialog.dismiss();
                            finish();
                        }
                    });
                    view.findViewById(R.id.btoNao).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteDialog.dismiss();
                        }
                    });
                    deleteDialog.show();
                } else {
                        this.finish();
                }
                // Returning true consumes Back, so the default finish does not run while the
                // dialog is open.
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pix_gerar);
        //MANTEM A TELA LIGADA O TEMPO TODO
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        tvNome = (TextView) findViewById(R.id.tvNome);
        tvCPF = (TextView) findViewById(R.id.tvCPF);
        tvValor = (TextView) findViewById(R.id.tvValor);
        tvDescricao = (TextView) findViewById(R.id.tvDescricao);
        tvTelefone = (TextView) findViewById(R.id.tvTelefone);
        llQrCode = (LinearLayout) findViewById(R.id.llQrCode);
        llQrCode.setVisibility(View.GONE);
        llGerarPix = (LinearLayout) findViewById(R.id.llGerarPix);
        lldadosqrcode = (LinearLayout) findViewById(R.id.lldadosqrcode);
        llAprovacao = (LinearLayout) findViewById(R.id.llAprovacao);
        lldadosqrcode.setVisibility(View.GONE);
        llAprovacao.setVisibility(View.GONE);
        ivQrCode = (ImageView) findViewById(R.id.ivQrCode);
        tvTxId = (TextView) findViewById(R.id.tvTxId);
        tvAprovacao = (TextView) findViewById(R.id.tvAprovacao);

        // EmpresaId picks the server path for both the charge and status endpoints. It is empty if
        // it was never stored.
        SharedPreferences SharedPreferencesGeral = PreferenceManager.getDefaultSharedPreferences(Pix_Gerar.this);
        EmpresaId = SharedPreferencesGeral.getString("EmpresaId", "");

        //PEGA VALORES PASSADOS ANTERIORMENTE EM CHAMADA PARA OUTA TELA
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ClienteId = extras.getString("Chave_ClienteId");
            CobradorId = extras.getString("Chave_CobradorId");
            Nome = extras.getString("Chave_Nome");
            CPF = extras.getString("Chave_CPF");
            // This extra is dereferenced, so the caller must supply it. A decimal comma becomes a
            // dot, e.g. "150,00" becomes "150.00" before it is sent.
            Valor = extras.getString("Chave_Valor").replace(",", ".");
            // Appending "" turns a missing phone into the text "null" instead of a null reference.
            Telefone = extras.getString("Chave_Telefone") + "";
            Descricao = extras.getString("Chave_Descricao");
        }
        System.out.println("Resultado pix 1 " );


        // Punctuation is stripped, e.g. "123.456.789-00" becomes "12345678900"; a missing CPF
        // stays null, and PreeencheDados then asks for it.
        if (CPF == null || CPF.equals("")) {
            System.out.println("Resultado pix 2 ");
        } else {
            CPF = CPF.replace(".", "");
            CPF = CPF.replace("-", "");
            System.out.println("Resultado pix 3 ");
        }
        System.out.println("Resultado pix 4 " );

        //GERANDO O CODIGO DA COBRANÇA PIX
        TxId = gerarTxID(ClienteId, CobradorId);
        tvTxId.setText(TxId);

        //APENDE NA DESCRIÇÃO
        Descricao = "MENSALIDADES " + Descricao;
        tvDescricao.setText("" + Descricao);
        tvAprovacao.setText("AGUARDANDO APROVAÇÃO ");



        //PREENCHE VALORES DA TELA
        PreeencheDados();


    }
    /**
     * Removing the pending runnable stops the status query, which would otherwise keep posting
     * itself every 20 seconds.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * Copies the fields into the labels and, when CPF is null, opens a masked numeric prompt for
     * it.
     */
    public void PreeencheDados(){
        tvNome.setText(Nome);
        tvCPF.setText("CPF: " + CPF);
        tvValor.setText(Valor);
        tvDescricao.setText(Descricao);
        tvTelefone.setText(Telefone);

        //SE O CPF NAO TIVER PREENCHIDO PEDE PARA INFORMAR
        if(tvCPF.getText().toString().equals("CPF: null")){
            AlertDialog.Builder builder=new AlertDialog.Builder(Pix_Gerar.this);
            builder.setTitle("Informe o Numero do CPF  !");

            final EditText input = new EditText(this);

            input.setInputType(InputType.TYPE_CLASS_NUMBER );
            // The mask inserts the dots and the dash as digits are typed.
            SimpleMaskFormatter smfcpf = new SimpleMaskFormatter("NNN.NNN.NNN-NN");
            MaskTextWatcher mtwcpf = new MaskTextWatcher(input,smfcpf);
            input.addTextChangedListener(mtwcpf);

            builder.setView(input);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Removes the mask characters, so "123.456.789-00" leaves 11 characters and is
                    // accepted. A shorter entry only shows a toast, and CPF keeps its old value.
                    String CPFmanual = input.getText().toString().replaceAll("[^a-zA-Z0-9]", "");

                    if(CPFmanual.length() < 11){
                        Toast.makeText(Pix_Gerar.this,"Numero de CPF Invalido", Toast.LENGTH_SHORT).show();
                    }else{
                        CPF = CPFmanual;
                        tvCPF.setText("CPF: "+CPF);
                    }
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel only blanks the label; the CPF field is left as it was.
                    tvCPF.setText(" ");
                    dialog.cancel();
                }
            });
            builder.show();


        }
    }
    /**
     * Button handler: builds a new txid and posts the charge request to the company's endpoint.
     */
    public void GeraCobranca(View v) {

        // Formato do txId (32 caracteres):
        // "HSC" + Codigo do Cliente + Numero do Cobrador + Data Atual + Hora Atual + Sequencial
        TxId = gerarTxID(ClienteId,CobradorId);
        tvTxId.setText(TxId);



        String url = "https://www.servidor-cobranca.example/pix/" + EmpresaId + "/pix.php";

        GerarPixGN(url);

    }

    /**
     * Builds the txid by joining the ids, the date and the time, then filling up to 32 characters
     * with the counter. Day and month are not zero-padded, so the prefix length varies. With
     * client "15", collector "3", a four-digit year, month "7", day "9" and time "143005", the
     * prefix has 3+2+1+4+1+1+6 = 18 characters. Counter 42 is then padded to 14 digits,
     * "00000000000042". The counter starts at 1 and is committed after every call, even when the
     * txid is never sent.
     */
    public String gerarTxID (String ClienteId, String CobradorId){


        String year;
        String month;
        String day;
        String hour;
        String Numerador;

        SharedPreferences SharedPreferencesGeral = PreferenceManager.getDefaultSharedPreferences(Pix_Gerar.this);
        int NumeradorSequencialPix =  SharedPreferencesGeral.getInt("NumeradorSequencialPix", 1);

        Calendar calendario = Calendar.getInstance();
        day = String.valueOf(calendario.get(Calendar.DAY_OF_MONTH));
        month = String.valueOf(calendario.get(Calendar.MONTH)+1);
        year = String.valueOf(calendario.get(Calendar.YEAR));

        hour = new SimpleDateFormat("HHmmss", Locale.getDefault()).format(new Date());

        String Inicio = "HSC" + ClienteId + CobradorId + year + month + day + hour;

        // Completa com o sequencial ate 32 caracteres
        Numerador = String.format("%0" + (32 - Inicio.length()) + "d", NumeradorSequencialPix);

        String TxIdGerado = Inicio + Numerador;

        SharedPreferences.Editor editor = SharedPreferencesGeral.edit();
        editor.putInt("NumeradorSequencialPix", (NumeradorSequencialPix + 1));
        editor.commit();


        return TxIdGerado;
    }

    /**
     * Posts a multipart form carrying the txid, name, CPF, amount and description. The progress
     * dialog is posted first, and every outcome below dismisses it.
     */
    private void GerarPixGN(String url) {
        showProgress("Gerando cobrança PIX... Aguarde...");
        SimpleMultiPartRequest jsObjRequest = new SimpleMultiPartRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                try {
                    System.out.println("Resposta Total  >  " + response);
                    JSONObject jObj = new JSONObject(response);
                    // All four keys are read with getString, so a reply missing any of them throws
                    // JSONException. The screen then stays on the generate panel.
                    Access_Token = jObj.getString("access_token");
                    ImagemQrCode = jObj.getString("imagemQrcode");
                    CodigoPix = jObj.getString("qrcode");
                    CopiaCola = jObj.getString("pixCopiaECola");
                    CopiaCola = CopiaCola.replace("https://","");

                    System.out.println("Resposta TXiD  >  " + TxId);
                    System.out.println("Resposta Token  >  " + Access_Token);
                    // The location field is only rewritten for the log output.
                    System.out.println("Resposta Token loc  >  " +  jObj.getString("location").replace("qrcodes-pix.gerencianet.com.br/v2/","https://pix.gerencianet.com.br/cob/pagar/"));
                    System.out.println("Resposta QrCode  >  " +  jObj.getString("qrcode"));
                    System.out.println("Resposta Imagem QrCode  >  " +  jObj.getString("imagemQrcode"));
                    System.out.println("Resposta Copia e cola  >  " +  jObj.getString("pixCopiaECola"));

                    //GERA A IMAGEN QRCODE
                    gerarQRCode(jObj.getString("qrcode"));

                    llQrCode.setVisibility(View.VISIBLE);
                    lldadosqrcode.setVisibility(View.VISIBLE);
                    llAprovacao.setVisibility(View.VISIBLE);
                    llGerarPix.setVisibility(View.GONE);
                    dismissProgress();
                    // The flag and the status polling are set only after parsing succeeds, so a
                    // failed reply leaves Back closing directly.
                    PixGerado = "SIM";

                    iniciarVerificacaoPix();

                } catch (JSONException e) {
                    dismissProgress();
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    System.out.println("Resposta Json error: " + e.getMessage());
                } catch (Exception e) {
                    dismissProgress();

                    Toast.makeText(getApplicationContext(), "error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    System.out.println("Resposta error: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure only a toast is shown; the generate panel stays visible so
                // the user can try again.
                Toast.makeText(getApplicationContext(), "ERRO DE COMUNICAÇÃO COM O SERVIDOR - " + error.getMessage(), Toast.LENGTH_LONG).show();
                dismissProgress();
            }
        });

        jsObjRequest.addStringParam("txid", TxId);
        jsObjRequest.addStringParam("nome", Nome);
        jsObjRequest.addStringParam("cpf", CPF);
        jsObjRequest.addStringParam("valor", Valor);
        jsObjRequest.addStringParam("descricao", Descricao);
        MyApplication.getInstance().addToRequestQueue(jsObjRequest);

    }
    /**
     * Encodes the payload into a 70 by 70 QR bitmap for the ImageView. An encoding error is only
     * logged, and the image stays empty.
     */
    public void gerarQRCode(String mqrcode) {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // Tamanho do QRcode pode alterar aqui
            BitMatrix bitMatrix = multiFormatWriter.encode(mqrcode, BarcodeFormat.QR_CODE, 70, 70);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            // Adiciona o bitmap à ImageView
            ivQrCode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
    /**
     * The first status query runs 20 seconds after the charge is created. The runnable then posts
     * itself again with the same delay, so queries go on until onDestroy removes it; finish on a
     * concluded charge leads to that.
     */
    public void iniciarVerificacaoPix() {
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                String url = Access_Token;
                // The status endpoint sits under the same company path as the charge endpoint.
                url = "https://www.servidor-cobranca.example/pix/" + EmpresaId + "/consultapix.php";
                ConsultarPixGN(url, TxId, Access_Token);
                         handler.postDelayed(this, 20000);
        }
        }, 20000);  // 20000 milisegundos ou 20 segundos de delay
       }

    /**
     * Button handler for an immediate status query. Its reply is handled like a polled one, so it
     * also advances the attempt counter.
     */
    public void cmdConsultarPix(View v) {
        String url = Access_Token;
        url = "https://www.servidor-cobranca.example/pix/" + EmpresaId + "/consultapix.php";
        ConsultarPixGN(url, TxId, Access_Token);
    }

    /**
     * Sends the txid and the access token from the charge reply, and reads the "status" field of
     * the answer. The parameters shadow the fields of the same name.
     */
    private void ConsultarPixGN ( final String url, final String TxId, final String Access_Token){

        SimpleMultiPartRequest jsObjRequest = new SimpleMultiPartRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        try {

                            JSONObject jObj = new JSONObject(response);
                            Status = jObj.getString("status");
                            System.out.println("Resposta status  >  " + Status);

                            // Only the exact text "CONCLUIDA" ends the flow; any other status
                            // counts as one more attempt.
                            if (Status.equals("CONCLUIDA")) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(Pix_Gerar.this);
                                builder.setMessage(("PIX recebido com sucesso!!! "));
                                builder.setNeutralButton("OK", null);
                                builder.show();

                                //VOLTA PRO ACTIVITY ANTERIO, PARANDO A VERIFICAÇÃO DO PIX
                                Intent intent =new Intent();
                                // The caller gets the txid and the payment form "PIX QRCODE" as
                                // the result data.
                                intent.putExtra("Chave_TxId", TxId);
                                intent.putExtra("Chave_FormaPagamento", "PIX QRCODE");
                                setResult(Activity.RESULT_OK, intent);
                               finish();


                            } else {
                                TentativasAprovacao = TentativasAprovacao + 1;
                                tvAprovacao.setText("AGUARDANDO APROVAÇÃO "+TentativasAprovacao);

                                // At 19, which is 18 replies after the start or about 6 minutes of
                                // automatic polling, only the label changes; the 20-second queries
                                // keep running.
                                if(TentativasAprovacao >= 19){
									tvAprovacao.setText("PIX CANCELADO!, TENTE NOVAMENTE "+TentativasAprovacao);
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();

                            Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            System.out.println("Resposta Json error: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed query only shows a toast; the next scheduled query tries again.
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        //ADICIONANDO OS PARAMETROS DA REQUISIÇÃO
        jsObjRequest.addStringParam("txid", TxId);
        jsObjRequest.addStringParam("access_token", Access_Token);
        //ENVIA A REQUISIÇÃO
        MyApplication.getInstance().addToRequestQueue(jsObjRequest);
    }
    public void EnviaWhatsPixCopiaCola(View v) {

        String numerox = Telefone;
        // Needs 8 digits at least; the text "null" that onCreate makes of a missing phone has none.
        if(numerox != null && numerox.replaceAll("[^0-9]", "").length() >= 8) {
            numerox = numerox.replace("(", "");
            numerox = numerox.replace(")", "");
            numerox = numerox.replace("-", "");
            String inicial = numerox;
            // The first 2 characters are taken as the area code and the last 8 as the number,
            // and anything in between is dropped. Example:
            // "(11)99876-5432" gives "11998765432" and then "551198765432". Spaces are not
            // removed.
            String numero = numerox.substring(inicial.length() - 8);
            inicial = inicial.substring(0, Math.min(inicial.length(), 2));
            numero = "55" + inicial + numero;

            // The message text is the copy-and-paste code from the charge reply, opened through an
            // ACTION_VIEW intent.
            String link = "https://api.whatsapp.com/send?phone=" + numero
                    + " &text=" + this.CopiaCola;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(link));
            startActivityForResult(i, 500);
        }




    }
    /**
     * Button handler: puts the copy-and-paste code on the clipboard as plain text.
     */
    public void CopiarLink(View v) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Link`Pix`", CopiaCola);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, "Link copiado com sucesso !!! ", Toast.LENGTH_SHORT).show();

    }
    /**
     * The dialog is created inside a runnable posted to mHandler, so this can be called from any
     * thread. Each call replaces mProgressDialog.
     */
    private void showProgress(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog = ProgressDialog.show(Pix_Gerar.this,
                        getString(R.string.title_please_wait), msg, true);
            }
        });
    }

    /**
     * Overload for string resource ids.
     */
    private void showProgress(int msg) {
        showProgress(getString(msg));
    }

    /**
     * The runnable runs after any earlier posted show, because the handler runs posts in order, so
     * it closes the dialog that show created.
     */
    private void dismissProgress() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
            }
        });
    }
    /**
     * Assigned only inside the runnable posted by showProgress.
     */
    private ProgressDialog mProgressDialog;
}
