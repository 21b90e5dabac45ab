/*
 * Runs a password-change screen: it validates the entered passwords locally, then sends a change
 * request built from hashed passwords and the current session to the session's transaction URL
 * through LunasinApplication.communicateAsync. Every listener callback moves its UI work onto the
 * main thread with runOnUiThread, so the callbacks are treated as possibly running off it. The
 * forceUbahPass flag, read once from the launching intent, controls three things: whether the up
 * arrow is shown, whether a mandatory-change dialog appears on each resume, and whether a
 * successful change moves on to MainActivity. While a request is in flight the submit button is
 * swapped for the progress bar, and onFinish swaps them back.
 */
package adt14.rbs.com.lunasin.ui.forget_password;

import adt14.rbs.com.lunasin.LunasinApplication;
import adt14.rbs.com.lunasin.R;
import adt14.rbs.com.lunasin.data.network.ResponseCode;
import adt14.rbs.com.lunasin.helper.HttpListener;
import adt14.rbs.com.lunasin.helper.LunasinUtil;
import adt14.rbs.com.lunasin.ui.main.MainActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class ActivityUbahPass extends AppCompatActivity {

      private Button btnUbahPass;
      private EditText passLama, passBaru1, passBaru2;
      private TextView errorMessage;
      private ProgressBar loadingProgressBar;

      /**
       * Set only from the "forceUbahPass" intent extra and false when absent. It is cleared on a
       * successful change before this screen hands over to MainActivity.
       */
      private boolean forceUbahPass;

      /**
       * Adds no extras, so an activity started from this intent always runs in non-forced mode;
       * forced mode needs the caller to add the "forceUbahPass" extra itself.
       */
      public static Intent newIntent(Context context) {
            return new Intent(context, ActivityUbahPass.class);
      }

      @Override
      protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_ubah_pass);

            forceUbahPass = getIntent().getBooleanExtra("forceUbahPass", false);
            // In forced mode the action-bar up arrow is left hidden, so onOptionsItemSelected
            // never receives the home item there.
            if (!forceUbahPass) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            btnUbahPass = findViewById(R.id.btUbahPass);
            btnUbahPass.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                        doUbahPass();
                  }
            });

            passLama = findViewById(R.id.textPassLama);
            passBaru1 = findViewById(R.id.textPassBaru1);
            passBaru2 = findViewById(R.id.textPassBaru2);
            loadingProgressBar = findViewById(R.id.loading);
            errorMessage = findViewById(R.id.errorMessage);

            // Pressing Done on the confirmation field submits just as the button does; returning
            // false lets the editor also run its default Done handling.
            passBaru2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                  @Override
                  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                              doUbahPass();
                        }
                        return false;
                  }
            });
      }

      @Override
      public void onResume() {
            super.onResume();

            // This runs in onResume rather than onCreate, so the dialog is shown again every time
            // the forced screen comes back to the foreground.
            if (forceUbahPass) {
                  LunasinUtil.showDialog(this, "", "Demi alasan keamanan, anda diwajibkan untuk mengubah password", false);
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

      /**
       * Checks run in this order: session present, new-password strength, confirmation match. The
       * first failure writes its message to errorMessage and stops, so only one error is shown at
       * a time. The old password is not checked locally and is sent even when empty.
       */
      private void doUbahPass() {

            if (LunasinApplication.getSession() == null) {
                  errorMessage.setText("Anda Belum Melakukan Login");
                  return;
            }

            String oldPass = passLama.getText().toString();
            String newPass = passBaru1.getText().toString();
            String matchPass = passBaru2.getText().toString();
            String username = LunasinApplication.getSession().username;

            // checkPasswordStrong returns an empty string when the new password is accepted; any
            // other value is the message to display. The username is passed so the check can
            // compare the password against it.
            String cekPass = LunasinUtil.checkPasswordStrong(username, newPass);
            if (!cekPass.equals("")) {
                  errorMessage.setText(cekPass);
                  return;
            }

            if (!newPass.equals(matchPass)) {
                  errorMessage.setText("Ulangi Password Tidak Sama");
                  return;
            }

            // Hiding the button blocks a second submission while this request is pending. The
            // button comes back in onFinish, or in the catch below if the request is never sent.
            loadingProgressBar.setVisibility(View.VISIBLE);
            btnUbahPass.setVisibility(View.GONE);

            // proses ubah password
            try {

                  String idApp = LunasinApplication.getAndroidID();
                  JSONObject jsonRequest = new JSONObject();
                  jsonRequest.put("kode_produk", "internal");
                  jsonRequest.put("tipe_pesan", "ubahpass");
                  // The two passwords are hashed differently: password_lama is md5 applied to
                  // md5(old password) concatenated with the Android ID, which ties it to this
                  // device, while password_baru is a single md5 of the new password.
                  jsonRequest.put("password_lama", LunasinUtil.md5(LunasinUtil.md5(oldPass) + idApp));
                  jsonRequest.put("password_baru", LunasinUtil.md5(newPass));
                  jsonRequest.put("kode_loket", LunasinApplication.getSession().kodeLoket);
                  jsonRequest.put("access_token", LunasinApplication.getSession().token);
                  jsonRequest.put("id_app", idApp);
                  jsonRequest.put("phone_number", LunasinUtil.getPhoneNumber());
                  jsonRequest.put("tipe_device", "0");
                  jsonRequest.put("version", "1.14");

                  LunasinApplication.communicateAsync(LunasinApplication.getSession().urlTrx, jsonRequest.toString(), 35000, new HttpListener() {
                        @Override
                        public void onResponse(String s) {
                              try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    // getString throws if "rc" or "rc_msg" is missing or the body
                                    // is not JSON; the catch below then shows the generic failure
                                    // text.
                                    final String rc = jsonObject.getString("rc");
                                    final String rcMsg = jsonObject.getString("rc_msg");

                                    if (rc.equals(ResponseCode.SUCCESS)) {
                                          runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                      passLama.setText("");
                                                      passBaru1.setText("");
                                                      passBaru2.setText("");
                                                      errorMessage.setText("Ubah Password Sukses");
                                                      // The application-wide force flag is cleared on
                                                      // every success, including non-forced changes. The
                                                      // local flag and the jump to MainActivity apply only
                                                      // in forced mode, and finish() removes this screen
                                                      // so going back from MainActivity does not return to
                                                      // it.
                                                      LunasinApplication.setForceUbahPassword(false);
                                                      if (forceUbahPass) {
                                                            forceUbahPass = false;
                                                            Intent intent = new Intent(ActivityUbahPass.this, MainActivity.class);
                                                            startActivity(intent);
                                                            finish();
                                                      }
                                                }
                                          });
                                    } else {
                                          runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                      // The server's rc_msg is shown as-is for any
                                                      // non-success code. The form fields keep their
                                                      // contents so the user can correct them.
                                                      errorMessage.setText(rcMsg);
                                                }
                                          });
                                    }
                              } catch (Exception e) {
                                    e.printStackTrace();

                                    runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {
                                                errorMessage.setText("Terjadi Kesalahan Saat Ubah Password");
                                          }
                                    });
                              }
                        }

                        @Override
                        public void onError(Exception e) {
                              runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                          errorMessage.setText("Gagal Menghubungi Server, Periksa Koneksi Anda");
                                    }
                              });
                        }

                        @Override
                        public void onFinish() {
                              runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                          loadingProgressBar.setVisibility(View.GONE);
                                          btnUbahPass.setVisibility(View.VISIBLE);
                                    }
                              });
                        }
                  });

            } catch (Exception e) {
                  // Reached only when building or sending the request fails before dispatch, for
                  // example in JSON building or hashing. doUbahPass is called from click and
                  // editor listeners on the main thread, so the views are reset directly here
                  // without runOnUiThread.
                  errorMessage.setText("Terjadi Kesalahan Saat Ubah Password");
                  loadingProgressBar.setVisibility(View.GONE);
                  btnUbahPass.setVisibility(View.VISIBLE);
                  e.printStackTrace();
            }
      }
}
