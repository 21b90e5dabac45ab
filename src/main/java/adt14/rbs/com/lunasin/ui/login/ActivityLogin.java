/*
 * Signs a user in from a username/password form. It checks for blank fields, posts a JSON login
 * message in the background, and lets the reply pick the next screen. On success the reply's
 * fields fill a UserSession, the product list is fetched with the returned token and transaction
 * URL, and the session is saved before moving to the password-change screen or the main screen. A
 * reply that asks for OTP opens the OTP screen; any other reply shows its message. The progress
 * view is shown before the request and hidden in the listener's finish callback, and errors are
 * written to an on-screen text view on the UI thread.
 */
package adt14.rbs.com.lunasin.ui.login;

import adt14.rbs.com.lunasin.BuildConfig;
import adt14.rbs.com.lunasin.LunasinApplication;
import adt14.rbs.com.lunasin.R;
import adt14.rbs.com.lunasin.data.network.ResponseCode;
import adt14.rbs.com.lunasin.helper.HttpListener;
import adt14.rbs.com.lunasin.helper.LunasinUtil;
import adt14.rbs.com.lunasin.helper.UserSession;
import adt14.rbs.com.lunasin.ui.forget_password.ActivityUbahPass;
import adt14.rbs.com.lunasin.ui.main.MainActivity;
import adt14.rbs.com.lunasin.ui.otp.OtpActivity;
import adt14.rbs.com.lunasin.ui.register.RegisterActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityLogin extends AppCompatActivity implements View.OnClickListener {
    private final static String TAG = "ActivityLogin";

    private EditText textUsername, textPassword;
    private LoginViewModel mViewModel;
    private TextView errorMessage, tvRegister;
    private ImageView imgClose;
    private Button btnLogin;
    /**
     * Visible for the whole login round trip; it is hidden only in the listener's onFinish or in
     * the outer catch of doLogin.
     */
    private View loadingProgressBar;

    public static Intent newIntent(Context context) {
        return new Intent(context, ActivityLogin.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);

        // Hidden only when present; the close image set up below handles leaving the screen
        // instead.
        if (getSupportActionBar() != null) getSupportActionBar().hide();

        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);

        textUsername = (EditText) findViewById(R.id.textUsername);
        textPassword = (EditText) findViewById(R.id.textPassword);

        tvRegister = (TextView) findViewById(R.id.tv_register);
        tvRegister.setOnClickListener(this);

        imgClose = findViewById(R.id.img_close);
        imgClose.setOnClickListener(this);

        loadingProgressBar = findViewById(R.id.loading);
        // Raised above sibling views so the form does not cover the loading indicator.
        loadingProgressBar.bringToFront();

        errorMessage = (TextView) findViewById(R.id.errorMessage);

        // Pressing Done on the keyboard skips the button and goes straight to checkBeforeLogin,
        // which repeats the blank-field checks. Returning false leaves the event unconsumed, so
        // the keyboard's default handling still runs.
        textPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkBeforeLogin();
                }
                return false;
            }
        });

        // Callers may pass a "message" extra; when it is present it is shown in a dialog as the
        // screen opens.
        String errorMsg = getIntent().getStringExtra("message");
        if (errorMsg != null) {
            LunasinUtil.showDialog(ActivityLogin.this, "", errorMsg, false);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Username is checked before password, so each tap flags only the first empty field.
        if (view == btnLogin) {
            if (LunasinUtil.emptyFormChecker(textUsername)) {
                LunasinUtil.errorEmpty(textUsername);
                return;
            }
            if (LunasinUtil.emptyFormChecker(textPassword)) {
                LunasinUtil.errorEmpty(textPassword);
                return;
            }
            checkBeforeLogin();
        } else if (view == tvRegister) {
            startActivity(RegisterActivity.newIntent(this));
        } else if (view == imgClose) {
            onBackPressed();
        }
    }

    /**
     * Shared entry for the button and the keyboard Done action: it flags the first blank field, or
     * else shows the progress view and starts the request. doLogin catches its own errors, so this
     * catch only logs.
     */
    private void checkBeforeLogin() {
        if (LunasinUtil.emptyFormChecker(textUsername)) {
            LunasinUtil.errorEmpty(textUsername);
        } else if (LunasinUtil.emptyFormChecker(textPassword)) {
            LunasinUtil.errorEmpty(textPassword);
        } else {
            loadingProgressBar.setVisibility(View.VISIBLE);
            try {
                doLogin();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void doLogin() {
        loadingProgressBar.setVisibility(View.VISIBLE);
        try {
            // The same device ID goes into the password hash and into id_app, so the two fields
            // always agree.
            String id_app = LunasinApplication.getAndroidID();
            String paswd = textPassword.getText().toString();
            JSONObject postdata = new JSONObject();
            postdata.put("kode_produk", "internal");
            postdata.put("tipe_pesan", "login");
            postdata.put("username", textUsername.getText());
            // password is sent as md5(md5(password) + device id)
            postdata.put("password", LunasinUtil.md5(LunasinUtil.md5(paswd) + id_app));
            postdata.put("id_app", id_app);
            postdata.put("phone_number", LunasinUtil.getPhoneNumber());
            postdata.put("tipe_device", "0");
            postdata.put("version", "1.14");
            // The request runs in the background and its results arrive through the listener
            // below; onFinish is where the progress view is hidden again.
            LunasinApplication.communicateAsync(BuildConfig.BASE_URL, postdata.toString(), 35000, new HttpListener() {
                public void onResponse(String tmp) {
                    try {
                        // getString throws on any missing key and parseLong throws on a
                        // non-numeric deposit or bailout. A malformed reply therefore lands in the
                        // catch below instead of half-completing the login.
                        JSONObject jObj = new JSONObject(tmp);

                        String rc = jObj.getString("rc");
                        String rc_msg = jObj.getString("rc_msg");
                        Log.d(ActivityLogin.class.getSimpleName(), "onResponseASDAD: "+rc);
                        if (rc.equals(ResponseCode.SUCCESS)) {
                            UserSession session = new UserSession();
                            session.username = jObj.getString("username");
                            session.kodeLoket = jObj.getString("kode_loket");
                            session.namaLoket = jObj.getString("nama_loket");
                            session.kodeKorwil = jObj.getString("kode_korwil");
                            session.kodeCA = jObj.getString("kode_ca");
                            session.deposit = Long.parseLong(jObj.getString("deposit"));
                            session.bailout = Long.parseLong(jObj.getString("bailout"));
                            session.token = jObj.getString("token");
                            session.urlTrx = jObj.getString("url_trx");
                            session.is_blocked = jObj.getString("is_blocked");
                            session.keteranganHelpdesk = jObj.getString("keterangan_helpdesk");
                            // sessionCreated stamps the local clock in milliseconds at the moment
                            // the reply was parsed.
                            session.sessionCreated = System.currentTimeMillis();

                            // Products are fetched and waited for before saveSession, so the saved
                            // session already carries them. If this call throws, saving and
                            // navigation are both skipped and the error text is shown.
                            doGetProducts(session);
                            LunasinApplication.saveSession(session);

                            // A change is forced when the server sends force_ubah_pass "1" or when
                            // checkPasswordStrong returns any non-empty string for the typed
                            // password. The flag is also stored in the application so
                            // MainActivity.onResume redirects again if the user gets there.
                            if (jObj.getString("force_ubah_pass").equals("1") || !LunasinUtil.checkPasswordStrong(jObj.getString("username"), paswd).equals("")) {
                                LunasinApplication.setForceUbahPassword(true);
                                Intent i = new Intent(ActivityLogin.this, ActivityUbahPass.class);
                                i.putExtra("forceUbahPass", true);
                                // Clearing the task means Back cannot return from the password
                                // change to the login screen or any earlier screen.
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                                finish();
                            } else {
                                Intent i = new Intent(ActivityLogin.this, MainActivity.class);
                                startActivity(i);
                                finish();
                            }
                        } else {
                            // A non-success reply with need_otp "1" goes to OTP verification with
                            // the username and a FROM_LOGIN marker; otherwise rc_msg is shown as
                            // the server sent it.
                            if (jObj.getString("need_otp").equals("1")) {
                                Intent i = new Intent(ActivityLogin.this, OtpActivity.class);
                                i.putExtra("KEY_EMAIL", jObj.getString("username"));
                                i.putExtra("FROM_LOGIN", "1");
                                startActivity(i);
                                finish();
                            } else showErrorText(rc_msg);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // The full stack trace is appended to the message shown on screen.
                        StringWriter sw = new StringWriter();
                        ex.printStackTrace(new PrintWriter(sw));
                        showErrorText("Terjadi Kesalahan Saat Melakukan Login " + sw.toString());
                    }
                }

                @Override
                public void onError(Exception anError) {
                    // Transport failures get a fixed connection message instead of server text.
                    showErrorText("Gagal Menghubungi Server, Periksa Koneksi Anda");
                }

                @Override
                public void onFinish() {
                    // Posted to the UI thread because the listener callbacks are not assumed to
                    // run there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingProgressBar.setVisibility(View.GONE);
                        }
                    });
                }
            });
        } catch (Exception ex) {
            // Reached when building the JSON or starting the request throws; this runs on the
            // calling thread, so the views are updated directly.
            errorMessage.setText("Terjadi Kesalahan Saat Login");
            loadingProgressBar.setVisibility(View.GONE);
            ex.printStackTrace();
        }
    }

    /**
     * Waits for communicate to return a getproduk reply from the session's url_trx, sending the
     * login token and counter code. It stores the reply's produk array in the session as a JSON
     * string. Network or parse failures propagate to the caller.
     */
    private void doGetProducts(UserSession session) throws Exception {
        String id_app = LunasinApplication.getAndroidID();
        JSONObject postData = new JSONObject();
        postData.put("kode_produk", "internal");
        postData.put("kode_loket", session.kodeLoket);
        postData.put("tipe_pesan", "getproduk");
        postData.put("access_token", session.token);
        postData.put("id_app", id_app);
        postData.put("phone_number", LunasinUtil.getPhoneNumber());
        postData.put("tipe_device", "0");
        postData.put("version", "1.14");
        String tmp = LunasinApplication.communicate(session.urlTrx, postData.toString(), 35000);
        JSONObject jObj = new JSONObject(tmp);
        JSONArray produk = jObj.getJSONArray("produk");

        session.products = produk.toString();
    }// doGetProducts

    /**
     * Posts the text change to the UI thread, so both the background callbacks and UI code can
     * call it.
     */
    private void showErrorText(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                errorMessage.setText(msg);
            }
        });
    }
}
