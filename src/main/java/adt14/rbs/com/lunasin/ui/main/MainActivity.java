/*
 * Hosts the main screen, where a drawer and a bottom bar switch among tab fragments kept in one
 * container. A tab switch hides the current fragment and shows the target instead of replacing it.
 * The account tab holds an account fragment when a session exists and a not-logged-in fragment
 * otherwise, and onResume swaps it whenever that state has changed. Most drawer entries tap the
 * matching bottom-bar item so that one listener holds the switching logic; the history tab opens a
 * separate screen. A pending forced password change takes over the whole task on resume.
 */
package adt14.rbs.com.lunasin.ui.main;

import adt14.rbs.com.lunasin.LunasinApplication;
import adt14.rbs.com.lunasin.R;
import adt14.rbs.com.lunasin.helper.LunasinUtil;
import adt14.rbs.com.lunasin.helper.RefererReceiver;
import adt14.rbs.com.lunasin.helper.UserSession;
import adt14.rbs.com.lunasin.ui.forget_password.ActivityUbahPass;
import adt14.rbs.com.lunasin.ui.history.HistoryActivity;
import adt14.rbs.com.lunasin.ui.history_tiket_deposit.ActivityRiwayatTiketDeposit;
import adt14.rbs.com.lunasin.ui.login.ActivityLogin;
import adt14.rbs.com.lunasin.ui.main.account.FragmentAkun;
import adt14.rbs.com.lunasin.ui.main.history.FragmentRiwayat;
import adt14.rbs.com.lunasin.ui.main.home.FragmentHome;
import adt14.rbs.com.lunasin.ui.main.not_login.FragmentBlmLogin;
import adt14.rbs.com.lunasin.ui.main.top_up.FragmentTopup;
import adt14.rbs.com.lunasin.ui.mutasi_saldo.ActivityMutasiSaldo;
import adt14.rbs.com.lunasin.ui.setting.ActivitySetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private BottomNavigationView navView;
    private NavigationView navigationView;
    private TextView menuKodeLoket, menuNamaLoket;

    /**
     * fragment1 exists from construction, while the others are created in onCreate once the
     * session state is known. active tracks the visible tab, which is the one hidden on the next
     * switch.
     */
    Fragment fragment1 = new FragmentHome();
    Fragment fragment2,fragment3, fragment4;
    final FragmentManager fm = getSupportFragmentManager();
    Fragment active = fragment1;

    public static Intent newIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    /**
     * Returning true selects the tab. History returns false and is made non-checkable, so the bar
     * keeps its previous selection while another screen opens.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    fm.beginTransaction().hide(active).show(fragment1).commit();
                    active = fragment1;
                    return true;
                case R.id.navigation_history:
                    item.setCheckable(false);
                    Intent intent = HistoryActivity.newIntent(MainActivity.this);
                    // Without a session, the history tap opens login instead of the history
                    // screen.
                    if (LunasinApplication.getSession() == null) {
                        intent = ActivityLogin.newIntent(MainActivity.this);
                    }
                    startActivity(intent);
                    return false;
                case R.id.navigation_topup:
                    fm.beginTransaction().hide(active).show(fragment3).commit();
                    active = fragment3;
                    return true;
                case R.id.navigation_akun:
                    fm.beginTransaction().hide(active).show(fragment4).commit();
                    active = fragment4;
                    // The account fragment reloads its info each time it is shown; the
                    // not-logged-in fragment has no such call.
                    if (fragment4 instanceof FragmentAkun) ((FragmentAkun) fragment4).refreshInfo();
                    return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was just set as the action bar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // These header labels are filled from the session, or cleared, in onResume.
        menuKodeLoket = navigationView.getHeaderView(0).findViewById(R.id.menu_kode_loket);
        menuNamaLoket = navigationView.getHeaderView(0).findViewById(R.id.menu_nama_loket);

        navView = findViewById(R.id.nav_bottom);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        if (LunasinApplication.getSession() != null) {
            fragment2 = new FragmentRiwayat();
            fragment3 = new FragmentTopup();
            fragment4 = new FragmentAkun();
        } else {
            fragment2 = new FragmentRiwayat();
            fragment3 = new FragmentTopup();
            fragment4 = new FragmentBlmLogin();
        }

        if (savedInstanceState == null) {
            // On a fresh start all four fragments are added under tags "1" to "4", with 2 to 4
            // hidden and home added last and left visible. The tags let a recreated activity find
            // the same fragments again.
            fm.beginTransaction().add(R.id.main_container, fragment2, "2").hide(fragment2).commit();
            fm.beginTransaction().add(R.id.main_container, fragment3, "3").hide(fragment3).commit();
            fm.beginTransaction().add(R.id.main_container, fragment4, "4").hide(fragment4).commit();
            fm.beginTransaction().add(R.id.main_container, fragment1,"1").commit();
        } else {
            // The fragment manager has brought the four tabs back; the screen goes on with them.
            fragment1 = fm.findFragmentByTag("1");
            fragment2 = fm.findFragmentByTag("2");
            fragment3 = fm.findFragmentByTag("3");
            fragment4 = fm.findFragmentByTag("4");
            // The fragments created above are discarded in favour of the restored ones, and active
            // becomes the last of the four that is not hidden.
            for (Fragment f : new Fragment[]{fragment1, fragment2, fragment3, fragment4}) if (!f.isHidden()) active = f;
        }


        new RefererReceiver().startGetReferrer(this);
    }

    public void openTopUp() {
        // Goes through the bottom bar's item view, so the tab listener does the switching and the
        // bar shows the selection.
        navView.findViewById(R.id.navigation_topup).performClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (LunasinApplication.getSession() != null) {
            // The forced-password flag set at login comes before everything else: the task is
            // cleared and this activity finishes before any refresh or header update.
            if (LunasinApplication.getForceUbahPassword()){
                Intent i = new Intent(this, ActivityUbahPass.class);
                i.putExtra("forceUbahPass", true);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
                return;
            }
            LunasinApplication.refreshInfo(false);
            LunasinApplication.refreshProducts(false);
            // After a login the account tab may still hold the not-logged-in fragment. It is
            // removed and a FragmentAkun is added hidden under the same tag "4". If the old
            // fragment was on screen, selecting the account item again runs the tab listener so
            // the new fragment is shown and becomes active.
            if (!(fragment4 instanceof FragmentAkun)) {
                fm.beginTransaction().remove(fragment4).commit();
                boolean shown = active == fragment4;
                fragment4 = new FragmentAkun();
                fm.beginTransaction().add(R.id.main_container, fragment4,"4").hide(fragment4).commit();
                if (shown) navView.setSelectedItemId(R.id.navigation_akun);
            }
            menuKodeLoket.setText(LunasinApplication.getSession().kodeLoket);
            menuNamaLoket.setText(LunasinApplication.getSession().namaLoket);
            String helpDesk = LunasinApplication.getSession().keteranganHelpdesk;
            // The help entry is shown only when the helpdesk text is non-null and non-empty.
            navigationView.getMenu().findItem(R.id.nav_bantuan).setVisible(helpDesk != null && !helpDesk.equals(""));
        } else {
            // When logged out, the header shows no code and a greeting, help is hidden, and the
            // account tab is swapped back to the not-logged-in fragment by the same steps as
            // above.
            menuKodeLoket.setText("");
            menuNamaLoket.setText("Selamat Datang");
            navigationView.getMenu().findItem(R.id.nav_bantuan).setVisible(false);
            if (!(fragment4 instanceof FragmentBlmLogin)) {
                fm.beginTransaction().remove(fragment4).commit();
                boolean shown = active == fragment4;
                fragment4 = new FragmentBlmLogin();
                fm.beginTransaction().add(R.id.main_container, fragment4,"4").hide(fragment4).commit();
                if (shown) navView.setSelectedItemId(R.id.navigation_akun);
            }
        }
    }// onResume

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; it leaves the activity only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }// onBackPressed

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning false keeps the inflated menu from being displayed.
        return false;
    }// onCreateOptionsMenu

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            startActivity(new Intent(this, ActivitySetting.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }// onOptionsItemSelected

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            // Tab entries tap the bottom bar so both controls stay in step. Entries that open
            // other screens are made non-checkable so the drawer does not keep them highlighted.
            navView.findViewById(R.id.navigation_home).performClick();
        } else if (id == R.id.nav_riwayat) {
            item.setCheckable(false);
            navView.findViewById(R.id.navigation_history).performClick();
        } else if (id == R.id.nav_topup) {
            navView.findViewById(R.id.navigation_topup).performClick();
        } else if (id == R.id.nav_riwayat_tiket_deposit) {
            item.setCheckable(false);
            Intent intent = new Intent(this, ActivityRiwayatTiketDeposit.class);
            startActivity(intent);
            // Returns before the drawer is closed and reports the item as not selected.
            return false;
        } else if (id == R.id.nav_riwayat_saldo) {
            item.setCheckable(false);
            startActivity(new Intent(this, ActivityMutasiSaldo.class));
        } else if (id == R.id.nav_setting) {
            item.setCheckable(false);
            startActivity(new Intent(this, ActivitySetting.class));
        } else if (id == R.id.nav_bantuan) {
            if (LunasinApplication.getSession() != null) {
                String helpDesk = LunasinApplication.getSession().keteranganHelpdesk;
                if (helpDesk != null && !helpDesk.equals("")) {
                    // The helpdesk text marks line breaks as <br>, and these become newlines for
                    // the dialog; nothing is shown without a session or without text.
                    LunasinUtil.showDialog(this, "", helpDesk.replaceAll("<br>", "\n"), false);
                }
            }
        }else if (id == R.id.nav_akun) {
            navView.findViewById(R.id.navigation_akun).performClick();
        }

        // Every path except the deposit-ticket entry ends here, closing the drawer and returning
        // true.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
