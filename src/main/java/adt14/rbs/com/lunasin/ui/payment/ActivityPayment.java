/*
 * Shows a bill from an inquiry result and pays it once the user confirms. The inquiry JSON arrives
 * as the inq_resp intent extra. onCreate fills the views from it and keeps it in inqResp, and
 * doPayment copies its product, transaction and input fields into a payment request sent to the
 * session's urlTrx. A success rc opens ActivitySuccessPayment, and a session-failure rc clears the
 * session and opens login. Any other outcome shows a dialog, and onFinish resets the loading
 * state.
 */
package adt14.rbs.com.lunasin.ui.payment;

import adt14.rbs.com.lunasin.LunasinApplication;
import adt14.rbs.com.lunasin.R;
import adt14.rbs.com.lunasin.data.network.ResponseCode;
import adt14.rbs.com.lunasin.helper.HttpListener;
import adt14.rbs.com.lunasin.helper.LunasinUtil;
import adt14.rbs.com.lunasin.ui.login.ActivityLogin;
import adt14.rbs.com.lunasin.ui.payment_result.ActivitySuccessPayment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class ActivityPayment extends AppCompatActivity {

    private ImageView icon;
    private TextView textIdpel;
    private TextView textNama;
    private TextView textTagihan;
    private TextView textAdmin;
    private TextView textTotal;
    private TextView textLembar;
    private Button btnPayment;
    private ProgressBar loadingProgressBar;

    /**
     * Parsed inquiry response. doPayment reads kode_produk, id_trx and input1 to input3 from it,
     * so the payment reuses the inquiry's identifiers.
     */
    private JSONObject inqResp;
    /**
     * Icon resource taken from the res_icon extra and passed on to the success screen.
     */
    private int resIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnPayment = findViewById(R.id.btBayar);
        // Payment runs only after the user picks "Ya" in the confirmation dialog; "Tidak" just
        // dismisses it.
        btnPayment.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                new AlertDialog.Builder(ActivityPayment.this)
                        .setTitle("Bayar Tagihan")
                        .setMessage("Apakah Anda Yakin Melakukan Pembayaran Tagihan Ini?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                doPayment();
                            }})
                        .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
        icon = (ImageView) findViewById(R.id.icon);
        textIdpel = (TextView) findViewById(R.id.text_idpel);
        textNama = (TextView) findViewById(R.id.text_nama);
        textTagihan = (TextView) findViewById(R.id.text_tagihan);
        textAdmin = (TextView) findViewById(R.id.text_admin);
        textTotal = (TextView) findViewById(R.id.text_total);
        textLembar = (TextView) findViewById(R.id.text_lembar);
        loadingProgressBar = (ProgressBar) findViewById(R.id.loading);

        // Any failure here, such as a missing extra or a missing key in inq_resp or its data
        // object, closes the screen rather than showing a partial bill.
        try {
            Intent intent = getIntent();

            setTitle("Bayar " + intent.getStringExtra("title"));

            // Falls back to logo_blue when the caller sent no res_icon.
            resIcon = intent.getIntExtra("res_icon", R.drawable.logo_blue);
            icon.setImageResource(resIcon);
            inqResp = new JSONObject(intent.getStringExtra("inq_resp"));
            // inq_resp must carry input1 at the top level and nama, jum_bill, rp_amount, rp_admin
            // and rp_total inside data. Amounts get an "Rp. " prefix and dot thousand separators.
            textIdpel.setText(inqResp.getString("input1"));
            textNama.setText(inqResp.getJSONObject("data").getString("nama"));
            textLembar.setText(inqResp.getJSONObject("data").getString("jum_bill"));
            textTagihan.setText("Rp. " + LunasinUtil.dotThousandSeparator(inqResp.getJSONObject("data").getString("rp_amount")));
            textAdmin.setText("Rp. " + LunasinUtil.dotThousandSeparator(inqResp.getJSONObject("data").getString("rp_admin")));
            textTotal.setText("Rp. " + LunasinUtil.dotThousandSeparator(inqResp.getJSONObject("data").getString("rp_total")));
        } catch (Exception ex) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // The action bar Up arrow behaves like Back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void doPayment() {
        // Without a session there is no token or urlTrx to send, so the screen just closes.
        if (LunasinApplication.getSession() == null) {
            finish();
            return;
        }

        // The pay button is hidden while the request runs so the payment cannot be submitted
        // twice. Either onFinish or the catch below brings it back.
        loadingProgressBar.setVisibility(View.VISIBLE);
        btnPayment.setVisibility(View.GONE);

        try {
            String ANDROID_ID = LunasinApplication.getAndroidID();

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("tipe_pesan", "payment");
            jsonBody.put("kode_loket", LunasinApplication.getSession().kodeLoket);
            jsonBody.put("access_token", LunasinApplication.getSession().token);
            jsonBody.put("id_app", ANDROID_ID);
            jsonBody.put("kode_produk", inqResp.getString("kode_produk"));
            jsonBody.put("id_trx", inqResp.getString("id_trx"));
            jsonBody.put("input1", inqResp.getString("input1"));
            jsonBody.put("input2", inqResp.getString("input2"));
            jsonBody.put("input3", inqResp.getString("input3"));
            jsonBody.put("phone_number", LunasinUtil.getPhoneNumber());
            jsonBody.put("tipe_device", "0");
            jsonBody.put("version", "1.14");

            // Uses the session's urlTrx rather than BASE_URL, and passes 60000 where the OTP calls
            // pass 35000.
            LunasinApplication.communicateAsync(LunasinApplication.getSession().urlTrx, jsonBody.toString(), 60000, new HttpListener() {
                @Override
                public void onResponse(String responseText) {
                    try {
                        final JSONObject jsonResp = new JSONObject(responseText);
                        final String rc = jsonResp.getString("rc");
                        final String rcMsg = jsonResp.getString("rc_msg");
                        if (rc.equals(ResponseCode.SUCCESS)) {
                            LunasinApplication.needRefreshSaldo = true;
                            Intent intentSuccessPayment = new Intent(LunasinApplication.getAppContext(), ActivitySuccessPayment.class);
                            intentSuccessPayment.putExtra("kode_produk", jsonResp.getString("kode_produk"));
                            // The success screen receives the reply's data object as a JSON
                            // string, together with the product code, input1, the icon and this
                            // screen's title.
                            intentSuccessPayment.putExtra("pay_resp", jsonResp.getJSONObject("data").toString());
                            intentSuccessPayment.putExtra("input1", jsonResp.getString("input1"));
                            intentSuccessPayment.putExtra("res_icon", resIcon);
                            intentSuccessPayment.putExtra("title", getIntent().getStringExtra("title"));
                            startActivity(intentSuccessPayment);
                            overridePendingTransition(R.anim.slide_in, 0);
                            // Finishing removes the payment screen, so Back from the result screen
                            // does not lead back to paying.
                            finish();
                        } else if (rc.equals(ResponseCode.FAILED_SESSION)) {
                            // The stored session is cleared, and the user is sent to login with a
                            // message before this screen finishes.
                            LunasinApplication.clearSession();
                            runOnUiThread(new Runnable(){
                                public void run(){
                                    Intent intentLogin = new Intent(LunasinApplication.getAppContext(), ActivityLogin.class);
                                    intentLogin.putExtra("message", "Sesi anda telah berakhir, silahkan melakukan login ulang");
                                    startActivity(intentLogin);
                                    overridePendingTransition(R.anim.slide_in, 0);
                                    finish();
                                }
                            });
                        } else {
                            // Any other rc shows the server's rc_msg.
                            runOnUiThread(new Runnable(){
                                public void run(){
                                    LunasinUtil.showDialog(ActivityPayment.this, "", rcMsg, true);
                                }
                            });
                        }
                    } catch (Exception ex) {
                        // A malformed or incomplete reply ends here. The request was already sent,
                        // so its outcome is unknown and the message points to the transaction
                        // history.
                        runOnUiThread(new Runnable(){
                            public void run(){
                                LunasinUtil.showDialog(ActivityPayment.this, "", "Terjadi Gangguan Saat Melakukan Pembayaran, Cek Riwayat Untuk Melihat Status Transaksi", true);
                            }
                        });
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onError(Exception exception) {
                    // Network failure; as above, the outcome is unknown, so the message refers to
                    // the transaction history.
                    runOnUiThread(new Runnable(){
                        public void run(){
                            LunasinUtil.showDialog(ActivityPayment.this, "", "Gagal Menghubungi Server, Cek Riwayat Untuk Melihat Status Transaksi", true);
                        }
                    });
                    exception.printStackTrace();
                }

                @Override
                public void onFinish() {
                    // Posted to the UI thread like the other callbacks. It hides the progress bar
                    // and brings the pay button back after the request.
                    runOnUiThread(new Runnable(){
                        public void run(){
                            loadingProgressBar.setVisibility(View.GONE);
                            btnPayment.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
        } catch (Exception ex) {
            // Reached if building the body fails (for example, inqResp lacks input2) or if
            // communicateAsync throws. The listener may never run then, so the button is restored
            // here.
            ex.printStackTrace();
            LunasinUtil.showDialog(this, "", "Gagal Melakukan Cek Tagihan", true);
            loadingProgressBar.setVisibility(View.GONE);
            btnPayment.setVisibility(View.VISIBLE);
        }
    }
}
