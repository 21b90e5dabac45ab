/*
 * Verifies a six-character OTP code for either login or registration and lets the user request a
 * new code once a five-minute countdown ends. The mode is held in status: "0" by default, or
 * LOGIN_TYPE when the launching intent carries FROM_LOGIN, and it is sent with every OtpRequest.
 * Taps go through onClick to OtpViewModel. Results come back on three LiveData streams observed in
 * prepare, which reset the loading state, show toasts, open the success dialog or restart the
 * countdown.
 */
package adt14.rbs.com.lunasin.ui.otp;

import adt14.rbs.com.lunasin.R;
import adt14.rbs.com.lunasin.data.network.ResponseCode;
import adt14.rbs.com.lunasin.model.otp.OtpRequest;
import adt14.rbs.com.lunasin.model.otp.OtpResponse;
import adt14.rbs.com.lunasin.ui.login.ActivityLogin;
import adt14.rbs.com.lunasin.ui.main.MainActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class OtpActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String LOGIN_TYPE = "1";
    public static final String FROM_LOGIN = "FROM_LOGIN";
    private boolean isFromLogin = false;

    private EditText etOtp;
    private Button btnSendOtp;
    private ProgressBar progressBar;
    private TextView tvCountdown, tvDesc;
    private CountDownTimer countDownTimer;

    private OtpViewModel mViewModel;
    private String mEmail;

    /**
     * Mode flag sent as the first OtpRequest field. It also picks the verify call, the dialog text
     * and the next screen, and it changes only in prepare.
     */
    private String status = "0";

    public static final String KEY_EMAIL = "KEY_EMAIL";

    public static Intent newIntent(Context context) {
        return new Intent(context, OtpActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        prepare();
    }

    private void prepare() {
        etOtp = findViewById(R.id.et_otp);
        btnSendOtp = findViewById(R.id.btn_send_otp);
        progressBar = findViewById(R.id.progress_bar);
        tvCountdown = findViewById(R.id.tv_coundown);
        tvDesc = findViewById(R.id.tv_desc);

        tvCountdown.setOnClickListener(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.verifikasi));
        }

        // Any non-null FROM_LOGIN value switches to login mode, whatever its content.
        if (getIntent().getStringExtra(FROM_LOGIN) != null) status = LOGIN_TYPE;
        countDownTime();

        btnSendOtp.setOnClickListener(this);

        // The provider scopes the ViewModel to this activity, so the same instance and its
        // LiveData survive configuration changes.
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory())
                .get(OtpViewModel.class);

        // May be null if the caller sent no KEY_EMAIL; it goes into every OtpRequest as is.
        mEmail = getIntent().getStringExtra(KEY_EMAIL);

        tvDesc.setText("Kode OTP sudah dikirimkan ke email anda, silahkan masukkan dibawah");

        // Shared by all three requests. After a failed call or parse error, this observer is the
        // only path that brings the submit button back.
        mViewModel.error.observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                isLoading(false);
                Toast.makeText(OtpActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT)
                        .show();
            }
        });

        // Receives both the login result from sendOtp and the registration result from
        // sendOtpRegister, since both post to this same LiveData. An rc equal to
        // ResponseCode.SUCCESS opens the dialog; anything else shows rc_msg.
        mViewModel.getOtpResponse().observe(this, new Observer<OtpResponse>() {
            @Override
            public void onChanged(OtpResponse otpResponse) {
                isLoading(false);

                Log.d("OTPActivity", "onChanged: ");

                // Do show OTP Success Register dialog at here

                if (otpResponse.getRc().equals(ResponseCode.SUCCESS)) {
                    showSuccessDialog();
                } else {
                    Toast.makeText(OtpActivity.this, otpResponse.getRcMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The resend message is always shown. Only a successful rc restarts the five-minute
        // countdown, which disables the resend text again.
        mViewModel.resendOtpResponse.observe(this, new Observer<OtpResponse>() {
            @Override
            public void onChanged(OtpResponse otpResponse) {
                Toast.makeText(OtpActivity.this, otpResponse.getRcMsg(), Toast.LENGTH_SHORT)
                        .show();

                if (otpResponse.getRc().equals(ResponseCode.SUCCESS)) {
                    countDownTime();
                }
            }
        });

    }

    /**
     * Builds the completion dialog. In registration mode tv_message keeps whatever text the layout
     * defines.
     */
    private void showSuccessDialog() {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.simple_information_dialog, viewGroup, false);

        TextView tvMessage = dialogView.findViewById(R.id.tv_message);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (status.equals(LOGIN_TYPE)) {
            tvMessage.setText(getResources().getString(R.string.login_success));
        }

        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();

        Button btnDone = dialogView.findViewById(R.id.btn_done);

        if (btnDone != null) {
            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Registration leads to the login screen and login leads to the main screen.
                    // NEW_TASK with CLEAR_TASK drops the existing back stack, so Back cannot
                    // return to OTP entry.
                    Intent intent = ActivityLogin.newIntent(OtpActivity.this);
                    if (status.equals(LOGIN_TYPE))
                        intent = MainActivity.newIntent(OtpActivity.this);

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                }
            });
        }

        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v == btnSendOtp) {
            // Only exactly six characters pass, and an empty field fails because its length is 0.
            // The characters themselves are not checked for digits.
            if (etOtp.getText().toString().equals("") || etOtp.getText().toString().isEmpty()
                    || etOtp.getText().toString().length() != 6) {
                Toast.makeText(this, getResources().getString(R.string.otp_tidak_valid)
                        , Toast.LENGTH_SHORT)
                        .show();
            } else {
                // Swaps the button for the progress bar so the same code cannot be submitted twice
                // while a request is pending.
                isLoading(true);

                // The login flow goes through sendOtp, which also builds and saves the session.
                // Registration uses sendOtpRegister, which only returns the result code.
                if (status.equals(LOGIN_TYPE)) {
                    mViewModel.sendOtp(new OtpRequest(status, etOtp.getText().toString(), mEmail));
                } else {
                    mViewModel.sendOtpRegister(new OtpRequest(status, etOtp.getText().toString(), mEmail));
                }
            }
        } else if (v == tvCountdown) {
            // The resend request uses the two-argument OtpRequest constructor, which carries the
            // mode and email but no code.
            mViewModel.resendOtp(new OtpRequest(status, mEmail));
            Toast.makeText(this, getResources().getString(R.string.resending_otp)
                    , Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void isLoading(boolean b) {
        if (b) {
            btnSendOtp.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            btnSendOtp.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a 300000 ms (five-minute) timer that ticks every 1000 ms. Each call creates a new
     * timer and replaces the reference held in countDownTimer.
     */
    private void countDownTime() {
        countDownTimer = new CountDownTimer(60000 * 5, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvCountdown.setEnabled(false);
                // Example: with 125000 ms left, toMinutes gives 2 and toSeconds gives 125 % 60 =
                // 5, so the text reads 02:05.
                String time = String.format(Locale.getDefault(), "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);

                tvCountdown.setText(time);
            }

            @Override
            public void onFinish() {
                // Re-enabling here is what turns the countdown text into a working resend link;
                // every tick disables it.
                tvCountdown.setEnabled(true);
                tvCountdown.setText(getResources().getString(R.string.kirim_ulang));
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer referenced by countDownTimer so its callbacks stop touching views
        // after the activity is gone.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
