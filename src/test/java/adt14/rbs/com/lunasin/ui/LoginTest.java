/*
 * Robolectric tests of signing in: how the main screen looks as a guest and once signed in, the
 * session stored after a login, and how the login form reports empty fields, a wrong password and
 * an unreachable server. The tests drive real activities through helpers inherited from AppTest,
 * such as login(), start(), click() and waitUntil(). They then check views, the main screen's
 * fragments and the session held by LunasinApplication.
 */
package adt14.rbs.com.lunasin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import adt14.rbs.com.lunasin.AppTest;
import adt14.rbs.com.lunasin.LunasinApplication;
import adt14.rbs.com.lunasin.R;
import adt14.rbs.com.lunasin.ui.login.ActivityLogin;
import adt14.rbs.com.lunasin.helper.UserSession;
import adt14.rbs.com.lunasin.ui.main.MainActivity;
import adt14.rbs.com.lunasin.ui.main.account.FragmentAkun;
import adt14.rbs.com.lunasin.ui.main.not_login.FragmentBlmLogin;

import backend.BackendStub;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LoginTest extends AppTest {

    @Test
    public void homeShowsGuestThenTheLoggedInOutlet() {
        // The controller is kept so that this same guest activity can be paused, resumed and
        // recreated after a second activity has logged in.
        ActivityController<MainActivity> guestScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity guest = guestScreen.get();
        assertEquals("Selamat Datang,", text(guest, R.id.text_kode_mitra));
        // A guest gets no balance card, and the check is for GONE, not just INVISIBLE.
        assertEquals(View.GONE, guest.findViewById(R.id.cv_balance_info).getVisibility());
        ((BottomNavigationView) guest.findViewById(R.id.nav_bottom)).setSelectedItemId(R.id.navigation_akun);
        idle();
        // The account tab is looked up by tag "4", the same tag assertTabs and the signed-in check
        // below use.
        Fragment akun = guest.getSupportFragmentManager().findFragmentByTag("4");
        assertTrue(akun instanceof FragmentBlmLogin && akun.isVisible());

        // login() comes from AppTest and returns a second MainActivity, this one signed in, while
        // guestScreen is still alive.
        MainActivity home = login();
        assertEquals("LK0001", text(home, R.id.text_kode_mitra));
        assertEquals("Loket Sejahtera", text(home, R.id.text_nama_mitra));
        // The balance is shown with dot grouping, so one million appears as 1.000.000.
        assertEquals("1.000.000", text(home, R.id.text_saldo));
        assertEquals("Loket Sejahtera", text(home, R.id.menu_nama_loket));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("4") instanceof FragmentAkun);

        // Back on the guest screen, its account tab now holds the outlet, also once recreated.
        guestScreen.pause().resume();
        idle();
        assertTabs(guestScreen.get(), FragmentAkun.class);
        // recreate() rebuilds the activity from saved state, and assertTabs then catches any tab
        // fragments that were added twice.
        guestScreen.recreate();
        idle();
        assertTabs(guestScreen.get(), FragmentAkun.class);
        // Clearing the session while the activity lives on must swap the account tab back to the
        // guest fragment on the next resume.
        LunasinApplication.clearSession();
        guestScreen.pause().resume();
        idle();
        assertTabs(guestScreen.get(), FragmentBlmLogin.class);
    }

    /** The main screen holds its four tabs once, the account tab of the given kind and shown. */
    private static void assertTabs(MainActivity main, Class<? extends Fragment> account) {
        // Exactly four fragments must exist, so a rebuild that added the tabs again instead of
        // reusing the restored ones fails here.
        assertEquals(4, main.getSupportFragmentManager().getFragments().size());
        Fragment akun = main.getSupportFragmentManager().findFragmentByTag("4");
        assertTrue(account.isInstance(akun) && akun.isVisible());
    }

    @Test
    public void loginSavesTheSessionWithProducts() {
        login();
        UserSession session = LunasinApplication.getSession();
        // BackendStub.login stores a fresh random token on the account at each login, so the saved
        // token must be that one.
        assertEquals(outlet().get("token").getAsString(), session.token);
        assertTrue(session.products.contains("pln-postpaid-01"));
    }

    @Test
    public void emptyFieldsAreRefusedAndAWrongPasswordShowsTheServersMessage() {
        ActivityLogin login = start(ActivityLogin.class);
        // With nothing typed, the click must stop at local validation and put an error on the
        // username field.
        click(login, R.id.btnLogin);
        assertNotNull(((EditText) login.findViewById(R.id.textUsername)).getError());

        type(login, R.id.textUsername, USERNAME);
        type(login, R.id.textPassword, "Salah12345");
        click(login, R.id.btnLogin);
        // BackendStub answers a wrong password with this message, and the reply arrives later
        // through a main-thread post, hence waitUntil.
        waitUntil(() -> text(login, R.id.errorMessage).equals("Username atau password salah"));
        // A refused login must leave no session behind.
        assertNull(LunasinApplication.getSession());
    }

    @Test
    public void anUnreachableServerIsReported() {
        // Once the server is stopped, the request fails with an I/O error, which the login screen
        // reports with its own message.
        BackendStub.stop();
        ActivityLogin login = submitLogin();
        waitUntil(() -> text(login, R.id.errorMessage).equals("Gagal Menghubungi Server, Periksa Koneksi Anda"));
    }
}
