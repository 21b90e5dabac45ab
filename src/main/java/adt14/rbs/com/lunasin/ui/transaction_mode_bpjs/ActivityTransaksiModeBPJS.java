/*
 * Collects a customer ID and a period of 1 to 12 for a bpjs-kesehatan bill check, sends them as a
 * JSON inquiry to the session's transaction URL, and routes the reply. onCreate reads the
 * launching Intent's extras (title, icon, keyboard type, field label) and fills the period
 * spinner. Both the Inquiry button and the keyboard Done action lead into doInquiry. doInquiry
 * needs a logged-in session; with one, it swaps the button for a progress bar and posts the
 * request through LunasinApplication.communicateAsync. The HttpListener opens the payment screen
 * on success, forces a new login when the session has failed, and shows the server's message
 * otherwise; onFinish brings the button back.
 */
package adt14.rbs.com.lunasin.ui.transaction_mode_bpjs;

import adt14.rbs.com.lunasin.LunasinApplication;
import adt14.rbs.com.lunasin.R;
import adt14.rbs.com.lunasin.data.network.ResponseCode;
import adt14.rbs.com.lunasin.helper.HttpListener;
import adt14.rbs.com.lunasin.helper.LunasinUtil;
import adt14.rbs.com.lunasin.ui.login.ActivityLogin;
import adt14.rbs.com.lunasin.ui.payment.ActivityPayment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class ActivityTransaksiModeBPJS extends AppCompatActivity {

    private EditText textIdpel;
    private TextView labelIdpel;
    private ProgressBar loadingProgressBar;
    private Button btnInquiry;
    private String kodeKategori;
    /**
     * Drawable ID taken from the "res_icon" extra, with R.drawable.logo_blue as the default; it is
     * passed on unchanged to the payment screen.
     */
    private int resIcon;
    private Spinner spinnerPeriode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaksi_modebpjs);
        // Turns on the up arrow in the action bar; a tap on it arrives in onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnInquiry = findViewById(R.id.btInquiry);
        btnInquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doInquiry();
            }
        });

        textIdpel = (EditText) findViewById(R.id.textIdpel);

        labelIdpel = (TextView) findViewById(R.id.labelIdpel);
        loadingProgressBar = (ProgressBar) findViewById(R.id.loading);

        textIdpel.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent event) {
                // Only the Done action starts an inquiry; returning false leaves the event
                // unconsumed, so the editor's default Done handling still runs.
                if(i == EditorInfo.IME_ACTION_DONE){
                    doInquiry();
                }
                return false;
            }
        });

        spinnerPeriode = (Spinner) findViewById(R.id.spinnerPeriode);
        Intent i = getIntent();
        setTitle(i.getStringExtra("title"));

        kodeKategori = i.getStringExtra("kode_kategori");
        resIcon = i.getIntExtra("res_icon", R.drawable.logo_blue);

        // When the extra is missing, the field defaults to a numeric keyboard.
        boolean number = i.getBooleanExtra("number_only", true);
        textIdpel.setInputType(number ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
        String labelIdpelText = i.getStringExtra("label_idpel");
        // Without a "label_idpel" extra, the label keeps whatever text the layout gives it.
        if(labelIdpelText!=null){
            labelIdpel.setText(labelIdpelText);
        }

        try{
            // The chosen entry is sent as input2 exactly as shown, so picking "3" sends "3".
            String[] periode = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
            ArrayAdapter<String> adapterPeriode = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, periode);
            adapterPeriode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerPeriode.setAdapter(adapterPeriode);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back key, and returning true marks the tap as handled.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void doInquiry(){
        // Checked before any UI change, so a missing session opens the login screen and leaves the
        // button and progress bar as they are.
        if(LunasinApplication.getSession()==null){
            startActivity(new Intent(LunasinApplication.getAppContext(), ActivityLogin.class));
            overridePendingTransition(R.anim.slide_in, 0);
            return;
        }

        // Hiding the button blocks further taps until onFinish or the catch block below makes it
        // visible again.
        loadingProgressBar.setVisibility(View.VISIBLE);
        btnInquiry.setVisibility(View.GONE);

        try{
            String androidID = LunasinApplication.getAndroidID();
            String idpel = textIdpel.getText().toString();
            // The spinner always holds twelve entries and starts on "1", so a selected item is
            // present here.
            String bpjsPeriode = spinnerPeriode.getSelectedItem().toString();
            JSONObject request = new JSONObject();
            request.put("tipe_pesan", "inquiry");
            request.put("kode_loket", LunasinApplication.getSession().kodeLoket);
            request.put("access_token", LunasinApplication.getSession().token);
            request.put("id_app", androidID);
            request.put("kode_produk", "bpjs-kesehatan");
            // The current epoch time in milliseconds, turned into text, serves as the transaction
            // ID.
            request.put("id_trx", ""+System.currentTimeMillis());
            request.put("input1", idpel);
            request.put("input2", bpjsPeriode);
            request.put("input3", "");
            request.put("phone_number", LunasinUtil.getPhoneNumber());
            request.put("tipe_device", "0");
            request.put("version", "1.14");

            // The callbacks below wrap their UI work in runOnUiThread, so none of them assumes it
            // is already on the main thread.
            LunasinApplication.communicateAsync(LunasinApplication.getSession().urlTrx, request.toString(), 60000, new HttpListener() {
            @Override
                public void onResponse(String xml) {
                    try{
                        JSONObject response = new JSONObject(xml);
                        String rc = response.getString("rc");
                        final String rcMsg = response.getString("rc_msg");

                        // The whole raw response is forwarded as "inq_resp", so the payment screen
                        // parses it itself; the title is read again from this activity's own
                        // Intent.
                        if(rc.equals(ResponseCode.SUCCESS)){
                            Intent intent = new Intent(LunasinApplication.getAppContext(), ActivityPayment.class);
                            intent.putExtra("inq_resp", xml);
                            intent.putExtra("res_icon", resIcon);
                            intent.putExtra("title", getIntent().getStringExtra("title"));
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in, 0);
                        }else if(rc.equals(ResponseCode.FAILED_SESSION)){
                            // The session is cleared first, and finish() then removes this screen,
                            // so going back from the login page does not return to it.
                            LunasinApplication.clearSession();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(LunasinApplication.getAppContext(), ActivityLogin.class);
                                    intent.putExtra("message", "Sesi anda telah berakhir, silahkan melakukan login ulang");
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in, 0);
                                    finish();
                                }
                            });
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LunasinUtil.showDialog(ActivityTransaksiModeBPJS.this, "", rcMsg, false);
                                }
                            });
                        }

                    }catch (Exception e){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LunasinUtil.showDialog(ActivityTransaksiModeBPJS.this, "", "Terjadi Gangguan Saat Cek Tagihan", false);
                            }
                        });

                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LunasinUtil.showDialog(ActivityTransaksiModeBPJS.this, "", "Gagal Menghubungi Server", false);
                        }
                    });

                    e.printStackTrace();
                }

                // Restores the button and hides the progress bar on the main thread, whatever the
                // outcome.
                @Override
                public void onFinish() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingProgressBar.setVisibility(View.GONE);
                            btnInquiry.setVisibility(View.VISIBLE);
                        }
                    });

                }
            });


        }catch(Exception e){
            e.printStackTrace();
            LunasinUtil.showDialog(ActivityTransaksiModeBPJS.this, "", "Gagal Melakukan Cek Tagihan", false);
            loadingProgressBar.setVisibility(View.GONE);
            btnInquiry.setVisibility(View.VISIBLE);
        }
    }
}
