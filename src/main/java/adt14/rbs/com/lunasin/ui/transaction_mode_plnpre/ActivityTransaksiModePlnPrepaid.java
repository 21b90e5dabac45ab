/*
 * Collects a meter or customer ID, a product and a top-up amount for a prepaid electricity
 * purchase check, sends them as a JSON inquiry to the session's transaction URL, and routes the
 * reply. onCreate reads the launching Intent's extras and fills two spinners. The product spinner
 * lists session products whose kode_kategori starts with the passed category code, and the amount
 * spinner lists six fixed amounts. doInquiry needs a session: it looks up the chosen product's
 * code by spinner position, strips the dots from the amount, and posts the request through
 * LunasinApplication.communicateAsync. The listener opens the payment screen, forces a new login,
 * or shows the server's message, and onFinish restores the button.
 */
package adt14.rbs.com.lunasin.ui.transaction_mode_plnpre;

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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityTransaksiModePlnPrepaid extends AppCompatActivity {

    private EditText textIdpel;
    private TextView labelIdpel;
    private Spinner spinnerProduk;
    private Spinner spinnerDenom;
    private ProgressBar loadingProgressBar;
    private Button btnInquiry;
    private String kodeKategori;
    private int resIcon;
    /**
     * Holds the product objects that passed the category filter, in the same order as the product
     * spinner's names, so a spinner position is also an index into this array.
     */
    private JSONArray listProduk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaksi_modeplnprepaid);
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

        spinnerProduk = (Spinner) findViewById(R.id.spinnerProduk);
        spinnerDenom = (Spinner) findViewById(R.id.spinnerDenom);
        Intent i = getIntent();
        setTitle(i.getStringExtra("title"));

        kodeKategori = i.getStringExtra("kode_kategori");
        resIcon = i.getIntExtra("res_icon", R.drawable.logo_blue);

        // When the extra is missing, the field defaults to a numeric keyboard.
        boolean number = i.getBooleanExtra("number_only", true);
        textIdpel.setInputType(number ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
        String labelIdpelText = i.getStringExtra("label_idpel");
        if(labelIdpelText!=null){
            labelIdpel.setText(labelIdpelText);
        }

        try{
            ArrayList<String> produk = new ArrayList<String>();
            // Set to an empty array even when there is no session, so doInquiry's lookup still has
            // an array to read from.
            listProduk = new JSONArray();
            // The session's products field is parsed as a JSON array; with no session nothing is
            // parsed, and both spinners are left without adapters.
            JSONArray data_produk_filtered = LunasinApplication.getSession()!=null ? new JSONArray(LunasinApplication.getSession().products) : null;
            if(data_produk_filtered != null){
                for (int j=0; j<data_produk_filtered.length(); j++){
                    // A prefix match on the category code, so code "1" also matches "10" and "12";
                    // if the extra is null, the concatenation turns it into the text "null".
                    if(data_produk_filtered.getJSONObject(j).getString("kode_kategori").startsWith(kodeKategori+"")){
                        // The object and its display name are added together, which keeps
                        // listProduk and the spinner's list aligned index for index.
                        listProduk.put(data_produk_filtered.getJSONObject(j));
                        produk.add(data_produk_filtered.getJSONObject(j).getString("nama_produk"));
                    }
                }

                ArrayAdapter<String> adapterProduk = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, produk);
                adapterProduk.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerProduk.setAdapter(adapterProduk);

                // Amounts are displayed with dots between thousands; doInquiry removes the dots
                // before sending.
                String[] denom20to1m = {"20.000", "50.000", "100.000", "200.000", "500.000", "1.000.000"};
                ArrayAdapter<String> adapterDenom = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, denom20to1m);
                adapterDenom.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerDenom.setAdapter(adapterDenom);
            }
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
            // If the product spinner is empty, the position is -1; getJSONObject then throws, and
            // the catch block at the end handles it.
            String kodeProduk = listProduk.getJSONObject(spinnerProduk.getSelectedItemPosition()).getString("kode_produk");
            // The dot is escaped because replaceAll takes a regular expression; "1.000.000"
            // becomes "1000000", while a bare "." would match every character.
            String denom = spinnerDenom.getSelectedItem().toString().replaceAll("\\.", "");
            JSONObject request = new JSONObject();
            request.put("tipe_pesan", "inquiry");
            request.put("kode_loket", LunasinApplication.getSession().kodeLoket);
            request.put("access_token", LunasinApplication.getSession().token);
            request.put("id_app", androidID);
            request.put("kode_produk", kodeProduk);
            // The current epoch time in milliseconds, turned into text, serves as the transaction
            // ID.
            request.put("id_trx", ""+System.currentTimeMillis());
            request.put("input1", idpel);
            request.put("input2", denom);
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
                                    LunasinUtil.showDialog(ActivityTransaksiModePlnPrepaid.this, "", rcMsg, false);
                                }
                            });
                        }

                    }catch (Exception e){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LunasinUtil.showDialog(ActivityTransaksiModePlnPrepaid.this, "", "Terjadi Gangguan Saat Cek Tagihan", false);
                            }
                        });

                        e.printStackTrace();
                    }
                }

                // Called when the request itself fails; a fixed message about not reaching the
                // server is shown instead of any server text.
                @Override
                public void onError(Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LunasinUtil.showDialog(ActivityTransaksiModePlnPrepaid.this, "", "Gagal Menghubungi Server", false);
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
            LunasinUtil.showDialog(ActivityTransaksiModePlnPrepaid.this, "", "Gagal Melakukan Cek Tagihan", false);
            loadingProgressBar.setVisibility(View.GONE);
            btnInquiry.setVisibility(View.VISIBLE);
        }
    }

}
