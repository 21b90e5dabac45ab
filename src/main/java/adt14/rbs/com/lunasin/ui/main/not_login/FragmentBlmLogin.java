/*
 * Shown when there is no session, this fragment inflates a layout with two buttons that share one
 * click handler. One button opens the login screen with a slide-in animation, and the other opens
 * registration.
 */
package adt14.rbs.com.lunasin.ui.main.not_login;

import adt14.rbs.com.lunasin.R;
import adt14.rbs.com.lunasin.ui.login.ActivityLogin;
import adt14.rbs.com.lunasin.ui.register.RegisterActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

/**
 * Fragment untuk maengatasi jika session masih kosong.
 */

public class FragmentBlmLogin extends Fragment implements View.OnClickListener {
    private Button btnLogin;
    private Button btnRegister;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blm_login, container, false);
        btnLogin = (Button)view.findViewById(R.id.btLogin);
        btnRegister = (Button)view.findViewById(R.id.btn_register);
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The buttons are told apart by reference, so the fields set in onCreateView must be the
        // same views that were given this listener.
        if(v == btnLogin){
            startActivity(ActivityLogin.newIntent(getActivity()));
            getActivity().overridePendingTransition(R.anim.slide_in, 0);
        }else if(v == btnRegister){
            startActivity(RegisterActivity.newIntent(getActivity()));
        }

    }
}
