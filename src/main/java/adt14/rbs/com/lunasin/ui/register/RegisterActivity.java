/*
 * Collects registration details, checks them one field at a time, and sends them through
 * RegisterViewModel. When the response code equals ResponseCode.SUCCESS it opens OtpActivity with
 * the returned email. Before each submit the form is saved as JSON in AppPreferencesHelper with
 * the password left blank. If that saved form exists when the screen next opens, a dialog offers
 * to refill the fields or discard it. The saved form is cleared on success or when the user
 * declines the dialog.
 */
package adt14.rbs.com.lunasin.ui.register;

import adt14.rbs.com.lunasin.LunasinApplication;
import adt14.rbs.com.lunasin.R;
import adt14.rbs.com.lunasin.data.local.prefs.AppPreferencesHelper;
import adt14.rbs.com.lunasin.data.network.ResponseCode;
import adt14.rbs.com.lunasin.helper.LunasinUtil;
import adt14.rbs.com.lunasin.model.register.RegisterRequest;
import adt14.rbs.com.lunasin.model.register.RegisterResponse;
import adt14.rbs.com.lunasin.ui.otp.OtpActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "RegisterActivity";
    private ImageButton btnClose, btnRegister;
    private EditText etNama, etNamaLoket, etNomorHp, etEmail, etAlamat, etReferal, etKataSandi, etKonfirmasiKataSandi;
    /**
     * Shown when a request starts and hidden again by both the response observer and the error
     * observer.
     */
    private View loading;
    private RegisterViewModel mViewModel;
    private AppPreferencesHelper preferencesHelper;

    public static Intent newIntent(Context context) {
        return new Intent(context, RegisterActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // The null check covers themes that have no support action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        prepare();
    }

    private void prepare() {
        etNama = findViewById(R.id.et_nama);
        etNamaLoket = findViewById(R.id.et_nama_loket);
        etNomorHp = findViewById(R.id.et_no_hp);
        etEmail = findViewById(R.id.et_email);
        etAlamat = findViewById(R.id.et_alamat);
        etReferal = findViewById(R.id.et_referal);
        etKataSandi = findViewById(R.id.et_kata_sandi);
        etKonfirmasiKataSandi = findViewById(R.id.et_konfirmasi_kata_sandi);

        btnClose = findViewById(R.id.img_btn_close);
        btnRegister = findViewById(R.id.img_btn_done);
        loading = findViewById(R.id.loading);

        btnClose.setOnClickListener(this);
        btnRegister.setOnClickListener(this);

        preferencesHelper = new AppPreferencesHelper(this);

        // A non-null cache means an earlier submit never got a success response, because only
        // success and the dialog's negative button set it back to null.
        if (preferencesHelper.getCacheRegister() != null) {
            refillRegisterAlert().show();
        }

        // NewInstanceFactory builds RegisterViewModel through its no-arg constructor. The provider
        // keeps the same instance across configuration changes, so a result from a request already
        // in flight is still delivered.
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory())
                .get(RegisterViewModel.class);
        // A network failure hides the loading view and shows the error message. The saved form is
        // left in place, so it can be offered again on the next visit.
        mViewModel.error.observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                loading.setVisibility(View.GONE);
                Toast.makeText(RegisterActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        mViewModel.getRegisterResponse().observe(this, new Observer<RegisterResponse>() {
            @Override
            public void onChanged(RegisterResponse registerResponse) {
                loading.setVisibility(View.GONE);
                // Any code other than SUCCESS keeps the saved form and shows the server's rcMsg.
                if (registerResponse.getRc().equals(ResponseCode.SUCCESS)) {
                    // Clearing the saved form here stops the refill dialog from appearing on later
                    // visits.
                    preferencesHelper.setCacheRegister(null);
                    Intent intent = OtpActivity.newIntent(RegisterActivity.this);
                    intent.putExtra("KEY_EMAIL", registerResponse.getEmail());
                    startActivity(intent);
                    // Finishing removes this screen, so pressing back from the OTP screen skips
                    // the form.
                    finish();
                } else {
                    Toast.makeText(RegisterActivity.this, registerResponse.getRcMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Pre-fills the referral code from the "referral" entry in the app's private preferences
        // file. Any exception is ignored and the field keeps whatever it held.
        try {
            SharedPreferences prefs = LunasinApplication.getAppContext().getSharedPreferences("adt14.rbs.com.lunasin", Context.MODE_PRIVATE);
            if (prefs.contains("referral")) {
                String referral = prefs.getString("referral", "");
                etReferal.setText(referral);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Restores only name, counter name, email, phone and address. The saved passwords are always
     * blank, and the referral is filled from preferences in prepare().
     */
    private void refillRegister(RegisterRequest request) {
        etNama.setText(request.getNamaUser());
        etNamaLoket.setText(request.getNamaLoket());
        etEmail.setText(request.getEmail());
        etNomorHp.setText(request.getTelp());
        etAlamat.setText(request.getAlamat());
    }

    @Override
    public void onClick(View v) {
        // The close button behaves exactly like the system back button.
        if (v.getId() == R.id.img_btn_close) {
            onBackPressed();
        } else if (v.getId() == R.id.img_btn_done) {
            // The checks run in a fixed order: name, counter, phone, email empty, email format,
            // address, password, password strength, confirmation empty, confirmation match. Only
            // the first failing field gets an error and the request is not sent.
            if (LunasinUtil.emptyFormChecker(etNama)) {
                LunasinUtil.errorEmpty(etNama);
            } else if (LunasinUtil.emptyFormChecker(etNamaLoket)) {
                LunasinUtil.errorEmpty(etNamaLoket);
            } else if (LunasinUtil.emptyFormChecker(etNomorHp)) {
                LunasinUtil.errorEmpty(etNomorHp);
            } else if (LunasinUtil.emptyFormChecker(etEmail)) {
                LunasinUtil.errorEmpty(etEmail);
            } else if (!LunasinUtil.validateEmail(etEmail.getText().toString())) {
                etEmail.setError(getResources().getString(R.string.not_email));
                etEmail.requestFocus();
            } else if (LunasinUtil.emptyFormChecker(etAlamat)) {
                LunasinUtil.errorEmpty(etAlamat);
            } else if (LunasinUtil.emptyFormChecker(etKataSandi)) {
                LunasinUtil.errorEmpty(etKataSandi);
            } else if (!LunasinUtil.checkPasswordStrong(etNama.getText().toString(),
                    etKataSandi.getText().toString()).equals("")) {
                etKataSandi.setError(LunasinUtil.checkPasswordStrong(etNama.getText().toString(),
                        etKataSandi.getText().toString()));
                etKataSandi.requestFocus();
            } else if (LunasinUtil.emptyFormChecker(etKonfirmasiKataSandi)) {
                LunasinUtil.errorEmpty(etKonfirmasiKataSandi);
            } else if (!etKataSandi.getText().toString().equals(etKonfirmasiKataSandi.getText().toString())) {
                // A mismatch sets the error without requesting focus, unlike the email and
                // password checks.
                etKonfirmasiKataSandi.setError(getResources().getString(R.string.password_not_equal));
            } else {
                loading.setVisibility(View.VISIBLE);
                RegisterRequest request = new RegisterRequest(etNama.getText().toString(),
                        etNamaLoket.getText().toString(),
                        etNomorHp.getText().toString(),
                        etKataSandi.getText().toString(),
                        etEmail.getText().toString(),
                        etAlamat.getText().toString(),
                        etReferal.getText().toString());
                // Same values as the request except the fourth argument, the password, which is
                // "". The stored JSON therefore holds no password.
                RegisterRequest cachedRequest = new RegisterRequest(etNama.getText().toString(),
                        etNamaLoket.getText().toString(),
                        etNomorHp.getText().toString(),
                        "",
                        etEmail.getText().toString(),
                        etAlamat.getText().toString(),
                        etReferal.getText().toString());
                // Written before the network call, so a failed or interrupted attempt can still be
                // refilled on the next visit.
                preferencesHelper.setCacheRegister(new Gson().toJson(cachedRequest));
                mViewModel.registerUser(request);
            }
        }
    }

    /**
     * The positive button parses the saved JSON with Gson and refills the fields. The saved form
     * is not cleared at that point, so it remains until a success or a decline. The negative
     * button sets the cache to null.
     */
    private AlertDialog refillRegisterAlert() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(getResources().getString(R.string.refill_register_alert_title));
        dialog.setMessage(getResources().getString(R.string.refill_register_message));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.lanjutkan),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RegisterRequest request = new Gson().fromJson(
                                preferencesHelper.getCacheRegister(),
                                RegisterRequest.class);
                        refillRegister(request);
                        dialog.dismiss();
                    }
                });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.tidak),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        preferencesHelper.setCacheRegister(null);
                        dialogInterface.dismiss();
                    }
                });

        return dialog;
    }
}
