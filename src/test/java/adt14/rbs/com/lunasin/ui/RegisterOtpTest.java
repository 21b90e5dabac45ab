/*
 * Robolectric tests of registering and of OTP verification against BackendStub running in the same
 * process. They cover a full register, verify and log-in run, the order in which the form checks
 * its fields, and the form cached after an e-mail is refused. They also cover a referral code
 * prefilled from preferences, the OTP login from an unknown device, and the resend countdown. The
 * helpers read the backend's database directly, both its accounts and the OTPs it generated. That
 * lets a test type the correct code and check what changed on the server.
 */
package adt14.rbs.com.lunasin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import adt14.rbs.com.lunasin.AppTest;
import adt14.rbs.com.lunasin.LunasinApplication;
import adt14.rbs.com.lunasin.R;
import adt14.rbs.com.lunasin.ui.login.ActivityLogin;
import adt14.rbs.com.lunasin.ui.main.MainActivity;
import adt14.rbs.com.lunasin.ui.otp.OtpActivity;
import adt14.rbs.com.lunasin.ui.register.RegisterActivity;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterOtpTest extends AppTest {
    private static final String EMAIL = "baru@lunasin.test";

    /**
     * Every field gets a valid value, and tests then overwrite single fields to reach one
     * validation error at a time.
     */
    private RegisterActivity fillRegister() {
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.et_nama, "Sari");
        type(register, R.id.et_nama_loket, "Loket Sari");
        type(register, R.id.et_no_hp, "081200001111");
        type(register, R.id.et_email, EMAIL);
        type(register, R.id.et_alamat, "Jl. Melati 3");
        type(register, R.id.et_kata_sandi, "Melati2026");
        type(register, R.id.et_konfirmasi_kata_sandi, "Melati2026");
        return register;
    }

    /**
     * Searches the backend's accounts by username, which register sets to the e-mail. It returns
     * null when no account matches, which is how fieldsAreCheckedInOrder shows that nothing was
     * registered.
     */
    private JsonObject account(String username) {
        for (com.google.gson.JsonElement a : backend.db.getAsJsonArray("accounts")) {
            if (a.getAsJsonObject().get("username").getAsString().equals(username)) return a.getAsJsonObject();
        }
        return null;
    }

    private String otpOf(String username) {
        // This is the code BackendStub.sendOtp stored. If none was sent, or it was already used
        // (validateOtp removes it on success), get() gives null and getAsString throws
        // NullPointerException.
        return backend.db.getAsJsonObject("otps").get(username).getAsString();
    }

    private void clickDialogDone() {
        // The done button lives in the dialog's own layout, so it is found by id. performClick
        // returns true only if a click listener ran, so the assert also proves that a handler was
        // set.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.btn_done).performClick());
    }

    @Test
    public void registerThenVerifyThenLogIn() {
        RegisterActivity register = fillRegister();
        click(register, R.id.img_btn_done);
        // The registration reply is expected to open the OTP screen with the e-mail passed as
        // KEY_EMAIL.
        OtpActivity otp = next(OtpActivity.class);
        assertEquals(EMAIL, otp.getIntent().getStringExtra("KEY_EMAIL"));
        // register() stores the account unverified and keeps a six-digit OTP for it.
        assertFalse(account(EMAIL).get("verified").getAsBoolean());

        type(otp, R.id.et_otp, otpOf(EMAIL));
        click(otp, R.id.btn_send_otp);
        // The OTP check goes through an asynchronous request, and its dialog only appears once the
        // reply has been handled.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        clickDialogDone();
        // validateOtp marks the account verified and adds the sent id_app to its devices, so the
        // login below needs no OTP.
        assertTrue(account(EMAIL).get("verified").getAsBoolean());

        ActivityLogin login = next(ActivityLogin.class);
        type(login, R.id.textUsername, EMAIL);
        type(login, R.id.textPassword, "Melati2026");
        click(login, R.id.btnLogin);
        next(MainActivity.class);
        // The stub builds kode_loket as "LK" plus the account count, padded to four digits. With
        // four accounts already loaded, for example, the new one would be LK0005, so the value is
        // read back instead of being written into the test.
        assertEquals(account(EMAIL).get("kode_loket").getAsString(), LunasinApplication.getSession().kodeLoket);
    }

    @Test
    public void fieldsAreCheckedInOrder() {
        RegisterActivity register = fillRegister();
        // Two fields are made invalid at once to show that the e-mail is checked first.
        type(register, R.id.et_email, "bukan-email");
        type(register, R.id.et_kata_sandi, "pendek");
        click(register, R.id.img_btn_done);
        assertEquals("Format email tidak valid", ((EditText) register.findViewById(R.id.et_email)).getError().toString());
        // Null here proves that validation stopped at the first failing field.
        assertNull(((EditText) register.findViewById(R.id.et_kata_sandi)).getError());

        type(register, R.id.et_email, EMAIL);
        click(register, R.id.img_btn_done);
        // "pendek" has six characters, under the eight required.
        assertEquals("Password Minimal 8 Karakter", ((EditText) register.findViewById(R.id.et_kata_sandi)).getError().toString());

        type(register, R.id.et_kata_sandi, "Melati2026");
        type(register, R.id.et_konfirmasi_kata_sandi, "Melati2027");
        click(register, R.id.img_btn_done);
        // The confirmation now differs from the password, and any error on that field is enough.
        assertNotNull(((EditText) register.findViewById(R.id.et_konfirmasi_kata_sandi)).getError());
        // None of the three attempts may have reached a successful register.
        assertNull(account(EMAIL));
    }

    @Test
    public void aTakenEmailKeepsTheFormCachedWithoutPasswordAndOffersItBack() {
        RegisterActivity register = fillRegister();
        // USERNAME already belongs to an account, so BackendStub.register refuses it with the
        // duplicate message.
        type(register, R.id.et_email, USERNAME);
        click(register, R.id.img_btn_done);
        // String.valueOf turns a missing toast into "null" instead of an exception while the reply
        // is pending.
        waitUntil(() -> "Email sudah terdaftar".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The cache lives in the "lunasin.id" preferences. It must keep the outlet name but never
        // the password typed earlier.
        String cached = app.getSharedPreferences("lunasin.id", Context.MODE_PRIVATE).getString("PREF_KEY_CACHE_REGISTER", null);
        assertTrue(cached.contains("Loket Sari") && !cached.contains("Melati2026"));

        RegisterActivity again = start(RegisterActivity.class);
        // A new register screen finds the cache and offers it in a dialog. Accepting refills the
        // fields, but the password stays empty.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Loket Sari", text(again, R.id.et_nama_loket));
        assertEquals("", text(again, R.id.et_kata_sandi));
    }

    @Test
    public void anInstallReferralPrefillsTheReferralField() {
        // commit() writes synchronously, so the value is stored before the activity reads it. The
        // referral comes from the preferences file named like the package, not from the register
        // cache's file.
        app.getSharedPreferences("adt14.rbs.com.lunasin", Context.MODE_PRIVATE).edit().putString("referral", "1234").commit();
        assertEquals("1234", text(start(RegisterActivity.class), R.id.et_referal));
    }

    @Test
    public void otpLoginFlowRefusesBadCodesThenBuildsTheSession() {
        String newDevice = "0000111122223333";
        // A new ANDROID_ID is a device the account hasn't trusted, so BackendStub.login answers
        // need_otp "1" and sends an OTP instead of opening a session.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, newDevice);
        submitLogin();
        OtpActivity otp = next(OtpActivity.class);
        assertEquals(USERNAME, otp.getIntent().getStringExtra("KEY_EMAIL"));
        assertEquals("1", otp.getIntent().getStringExtra("FROM_LOGIN"));

        type(otp, R.id.et_otp, "123");
        click(otp, R.id.btn_send_otp);
        // The length check is local: the toast is there right after the click, with no wait.
        assertEquals("Kode OTP harus 6 digit", ShadowToast.getTextOfLatestToast());

        String right = otpOf(USERNAME);
        // Picks six digits that surely differ from the stored code: "000000", or "111111" when the
        // stored code is "000000".
        type(otp, R.id.et_otp, right.equals("000000") ? "111111" : "000000");
        click(otp, R.id.btn_send_otp);
        // validateOtp keeps the stored code after a wrong attempt, so the right code still works
        // on the next try.
        waitUntil(() -> "Kode OTP salah".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        type(otp, R.id.et_otp, right);
        click(otp, R.id.btn_send_otp);
        // A successful login verification must both build a session and show the done dialog, and
        // the wait covers both.
        waitUntil(() -> LunasinApplication.getSession() != null && ShadowDialog.getLatestDialog() != null);
        // validateOtp's trust step added the new ANDROID_ID to the account's devices.
        assertTrue(account(USERNAME).getAsJsonArray("devices").toString().contains(newDevice));
        clickDialogDone();
        next(MainActivity.class);
    }

    @Test
    public void resendIsOfferedAfterTheCountdown() {
        RegisterActivity register = fillRegister();
        click(register, R.id.img_btn_done);
        OtpActivity otp = next(OtpActivity.class);
        // Dropping the pending code means the final length check can only pass on a code the
        // resend created.
        backend.db.getAsJsonObject("otps").remove(EMAIL);
        // The resend link stays disabled while the countdown runs.
        assertFalse(otp.findViewById(R.id.tv_coundown).isEnabled());

        // Moving the main looper's clock ahead five minutes runs the countdown's delayed callbacks
        // to their end without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals("Kirim Ulang", text(otp, R.id.tv_coundown));
        click(otp, R.id.tv_coundown);
        waitUntil(() -> "Kode OTP baru telah dikirim ke email anda".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A successful resend starts the countdown again, which disables the link.
        assertFalse(otp.findViewById(R.id.tv_coundown).isEnabled());
        // sendOtp always stores six random digits.
        assertEquals(6, otpOf(EMAIL).length());
    }
}
