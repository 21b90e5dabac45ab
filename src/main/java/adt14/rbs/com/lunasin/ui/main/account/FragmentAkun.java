/*
 * Shows the logged-in outlet's username, outlet code, outlet name and deposit from the session
 * held by LunasinApplication, and offers logout. onCreateView binds the text views and the button.
 * onResume shows the stored session. refreshInfo reloads the session on a worker thread and then
 * shows it on the UI thread. Logout clears the session and restarts MainActivity as the only
 * activity of a new task.
 */
package adt14.rbs.com.lunasin.ui.main.account;

import adt14.rbs.com.lunasin.LunasinApplication;
import adt14.rbs.com.lunasin.R;
import adt14.rbs.com.lunasin.helper.LunasinUtil;
import adt14.rbs.com.lunasin.helper.UserSession;
import adt14.rbs.com.lunasin.ui.main.MainActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Fragment untuk menampilkan akun loket yang sedang login.
 */
public class FragmentAkun extends Fragment implements View.OnClickListener {

    /**
     * Bound in onCreateView and null before it; showSession treats a null textUsername as having
     * no view to fill.
     */
    private TextView textUsername;
    private TextView textKodeLoket;
    private TextView textNamaLoket;
    private TextView textDeposit;
    private Button btnLogout;

    /**
     * Inflates without attaching, because the fragment manager adds the returned view to container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_akun, container, false);
        textUsername = view.findViewById(R.id.text_username);
        textKodeLoket = view.findViewById(R.id.text_kode_loket);
        textNamaLoket = view.findViewById(R.id.text_nama_loket);
        textDeposit = view.findViewById(R.id.text_deposit);
        btnLogout = view.findViewById(R.id.btn_logout);
        btnLogout.setOnClickListener(this);
        return view;
    }

    /**
     * Runs each time the fragment comes back to the foreground and shows the session as last
     * stored, without asking the server.
     */
    @Override
    public void onResume() {
        super.onResume();
        showSession();
    }

    /**
     * Reloads the account from the server off the main thread, then shows it. Nothing is shown
     * when the fragment has left its activity by then.
     */
    public void refreshInfo() {
        // Each call starts its own thread, so two quick calls can reload at the same time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LunasinApplication.refreshInfo(true);
                // getActivity is null once the fragment has been detached while the reload ran;
                // the result is then not shown, since runOnUiThread needs an activity.
                Activity activity = getActivity();
                if (activity == null) return;
                // Views may only be changed on the UI thread, so the session is shown from there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSession();
                    }
                });
            }
        }).start();
    }

    private void showSession() {
        UserSession session = LunasinApplication.getSession();
        // Returns quietly when logged out (no session) or when the view does not exist yet.
        if (session == null || textUsername == null) return;
        textUsername.setText(session.username);
        textKodeLoket.setText(session.kodeLoket);
        textNamaLoket.setText(session.namaLoket);
        // The deposit gets a dot for every thousands group, so 1234567 shows as 1.234.567.
        textDeposit.setText(LunasinUtil.dotThousandSeparator(session.deposit));
    }

    @Override
    public void onClick(View v) {
        if (v == btnLogout) {
            // Leaving the session brings back the main screen in its logged-out state.
            LunasinApplication.clearSession();
            Intent intent = MainActivity.newIntent(getActivity());
            // NEW_TASK together with CLEAR_TASK drops every activity of the task, so Back cannot
            // return to the logged-in screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
}
