package adt14.rbs.com.lunasin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import adt14.rbs.com.lunasin.AppTest;
import adt14.rbs.com.lunasin.LunasinApplication;
import adt14.rbs.com.lunasin.R;
import adt14.rbs.com.lunasin.helper.LunasinUtil;
import adt14.rbs.com.lunasin.ui.forget_password.ActivityUbahPass;
import adt14.rbs.com.lunasin.ui.login.ActivityLogin;
import adt14.rbs.com.lunasin.ui.main.MainActivity;
import adt14.rbs.com.lunasin.ui.main.not_login.FragmentBlmLogin;
import adt14.rbs.com.lunasin.ui.printer.ActivityAturPrinter;
import adt14.rbs.com.lunasin.ui.setting.ActivitySetting;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

public class AccountTest extends AppTest {

    @Test
    public void refreshShowsAndSavesTheNewDeposit() {
        MainActivity home = login();
        // Changed on the server only, so the refresh button must fetch it and store it in the
        // session.
        outlet().addProperty("deposit", 1234567);
        click(home, R.id.btn_refresh);
        // The label groups the deposit with dots, so 1234567 shows as 1.234.567.
        waitUntil(() -> text(home, R.id.text_saldo).equals("1.234.567"));
        assertEquals(1234567, LunasinApplication.getSession().deposit);
    }

    @Test
    public void anEndedSessionIsClearedAndLoginOpensWithAMessage() {
        MainActivity home = login();
        // A different token on the server makes the app's token stale, so the next refresh is
        // refused.
        outlet().addProperty("token", "taken-over-elsewhere");
        click(home, R.id.btn_refresh);
        ActivityLogin login = next(ActivityLogin.class);
        assertNull(LunasinApplication.getSession());
        // The login screen receives the reason as its message extra.
        assertEquals("Sesi anda telah berakhir, silahkan melakukan login ulang", login.getIntent().getStringExtra("message"));
    }

    @Test
    public void accountTabShowsRefreshesAndLogsOut() {
        MainActivity home = login();
        outlet().addProperty("nama_loket", "Loket Makmur");
        ((BottomNavigationView) home.findViewById(R.id.nav_bottom)).setSelectedItemId(R.id.navigation_akun);
        // The username is already in the session and shows at once; the new outlet name appears
        // only after a server refresh, hence the wait.
        assertEquals(USERNAME, text(home, R.id.text_username));
        waitUntil(() -> text(home, R.id.text_nama_loket).equals("Loket Makmur"));
        assertEquals("Loket Makmur", LunasinApplication.getSession().namaLoket);

        click(home, R.id.btn_logout);
        assertNull(LunasinApplication.getSession());
        // Logout starts a new MainActivity in the logged-out state, whose fragment under tag 4 is
        // FragmentBlmLogin.
        MainActivity guest = next(MainActivity.class);
        assertEquals("Selamat Datang,", text(guest, R.id.text_kode_mitra));
        assertTrue(guest.getSupportFragmentManager().findFragmentByTag("4") instanceof FragmentBlmLogin);
    }

    @Test
    public void helpIsOfferedOnlyWithAHelpdeskText() {
        MainActivity home = login();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        MenuItem help = drawer.getMenu().findItem(R.id.nav_bantuan);
        assertTrue(help.isVisible());
        home.onNavigationItemSelected(help);
        // Choosing the help item opens a framework dialog with the helpdesk text.
        assertEquals("Layanan pelanggan 0800-100-200\nSenin - Jumat 08.00 - 17.00", dialogMessage());

        LunasinApplication.clearSession();
        // A new main screen started without a session hides the help item.
        assertFalse(start(MainActivity.class).<NavigationView>findViewById(R.id.nav_view).getMenu().findItem(R.id.nav_bantuan).isVisible());
    }

    @Test
    public void settingsOpenItsScreensAndRefreshData() {
        MainActivity home = login();
        outlet().addProperty("deposit", 777000);
        home.onNavigationItemSelected(home.<NavigationView>findViewById(R.id.nav_view).getMenu().findItem(R.id.nav_setting));
        ActivitySetting settings = next(ActivitySetting.class);
        PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        // The preference fragment is found in android.R.id.content, where the settings screen
        // hosts it.
        assertEquals("Versi : 1.14", screen.findPreference("versi").getTitle());

        Preference refresh = screen.findPreference("perbarui_data");
        String summary = refresh.getSummary().toString();
        settings.onPreferenceClick(refresh);
        assertEquals("Perbarui data selesai", dialogMessage());
        // The refresh preference keeps its summary after the refresh, while the session deposit
        // takes the server's 777000.
        assertEquals(summary, refresh.getSummary().toString());
        assertEquals(777000, LunasinApplication.getSession().deposit);

        settings.onPreferenceClick(screen.findPreference("ubah_pass"));
        next(ActivityUbahPass.class);
        settings.onPreferenceClick(screen.findPreference("setting_printer"));
        next(ActivityAturPrinter.class);
    }

    @Test
    public void passwordChangeChecksStrengthAndMatchThenSendsTheHashes() throws Exception {
        login();
        ActivityUbahPass change = start(ActivityUbahPass.class);
        type(change, R.id.textPassLama, PASSWORD);
        type(change, R.id.textPassBaru1, "pendek");
        // Strength is checked before the two new fields are compared: 'pendek' fails on length
        // while the repeat field is still empty.
        click(change, R.id.btUbahPass);
        assertEquals("Password Minimal 8 Karakter", text(change, R.id.errorMessage));
        type(change, R.id.textPassBaru1, "Anggrek2027");
        type(change, R.id.textPassBaru2, "Anggrek2028");
        click(change, R.id.btUbahPass);
        assertEquals("Ulangi Password Tidak Sama", text(change, R.id.errorMessage));

        type(change, R.id.textPassBaru2, "Anggrek2027");
        click(change, R.id.btUbahPass);
        waitUntil(() -> text(change, R.id.errorMessage).equals("Ubah Password Sukses"));
        // The server stores the MD5 of the new password, so the app must send the hash rather than
        // the plain text.
        assertEquals(LunasinUtil.md5("Anggrek2027"), outlet().get("password").getAsString());
    }

    @Test
    public void aForcedChangeAfterLoginReturnsToTheMainScreen() {
        // With the force flag set, login leads to the password change screen instead of the main
        // screen.
        outlet().addProperty("force_ubah_pass", "1");
        submitLogin();
        ActivityUbahPass change = next(ActivityUbahPass.class);
        assertTrue(LunasinApplication.getForceUbahPassword());
        type(change, R.id.textPassLama, PASSWORD);
        type(change, R.id.textPassBaru1, "Anggrek2027");
        type(change, R.id.textPassBaru2, "Anggrek2027");
        click(change, R.id.btUbahPass);
        next(MainActivity.class);
        assertFalse(LunasinApplication.getForceUbahPassword());
        // After the change, the app's flag is cleared and the server's flag is set to 0.
        assertEquals("0", outlet().get("force_ubah_pass").getAsString());
    }
}
