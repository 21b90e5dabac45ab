/*
 * Lets a logged-in user request a deposit ticket for an amount typed into a formatted field.
 * Tapping the button sends a JSON request through the application's asynchronous helper to the
 * session's transaction URL. The listener then opens the deposit ticket history on success, or
 * shows the server message or an error text otherwise. While a request is in flight the progress
 * bar replaces the button, and onFinish swaps them back.
 */
package adt14.rbs.com.lunasin.ui.main.top_up;

import adt14.rbs.com.lunasin.LunasinApplication;
import adt14.rbs.com.lunasin.R;
import adt14.rbs.com.lunasin.data.network.ResponseCode;
import adt14.rbs.com.lunasin.helper.HttpListener;
import adt14.rbs.com.lunasin.helper.LunasinUtil;
import adt14.rbs.com.lunasin.helper.NumberTextWatcher;
import adt14.rbs.com.lunasin.ui.history_tiket_deposit.ActivityRiwayatTiketDeposit;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

/**
 * Fragment untuk membuat tiket deposit.
 */

public class FragmentTopup extends Fragment {

    private EditText textNominal;
    private TextView errorMessage;
    private ProgressBar loading;
    private Button btnTiket;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topup_new, container, false);

        textNominal = (EditText) view.findViewById(R.id.nominalTiket);
        // The watcher formats the amount as it is typed, and its dot separators are stripped again
        // before the value is sent.
        textNominal.addTextChangedListener(new NumberTextWatcher(textNominal));
        errorMessage = (TextView) view.findViewById(R.id.errorMessage);
        loading = (ProgressBar) view.findViewById(R.id.loading);
        btnTiket = (Button) view.findViewById(R.id.btTiket);
        btnTiket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doBuatTiket();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the fragment clears the amount, and focus is requested only while the
        // fragment is visible.
        textNominal.setText("");

        if (isVisible()) {
            textNominal.requestFocus();
        }
    }

    private void doBuatTiket(){
        // Without a session there is no token, counter code or URL to send, so the request is
        // refused before the UI switches to its loading state.
        if(LunasinApplication.getSession()==null) {
            errorMessage.setText("Anda Belum Melakukan Login");
            return;
        }
        loading.setVisibility(View.VISIBLE);
        btnTiket.setVisibility(View.GONE);

        try{
            String androidID = LunasinApplication.getAndroidID();

            JSONObject data = new JSONObject();
            data.put("kode_produk","internal");
            data.put("tipe_pesan","tiketdeposit");
            // Removing every dot turns a formatted amount such as 1.500.000 into 1500000, and
            // because replaceAll takes a regex the dot has to be escaped.
            data.put("nominal", textNominal.getText().toString().replaceAll("\\.",""));
            data.put("kode_loket", LunasinApplication.getSession().kodeLoket);
            data.put("access_token", LunasinApplication.getSession().token);
            data.put("id_app", androidID);
            data.put("phone_number", LunasinUtil.getPhoneNumber());
            data.put("tipe_device","0");
            data.put("version","1.14");

            // The listener below receives the reply or an error and then onFinish, and every view
            // change inside it is posted with runOnUiThread.
            LunasinApplication.communicateAsync(LunasinApplication.getSession().urlTrx, data.toString(), 35000, new HttpListener() {
                @Override
                public void onResponse(String response) {
                    // A detached fragment has no activity, so the reply is dropped rather than
                    // touching views or starting an activity.
                    if(getActivity()==null) return;
                    try{
                        JSONObject jsonObject = new JSONObject(response);

                        final String rc = jsonObject.getString("rc");
                        final String rcMsg = jsonObject.getString("rc_msg");
                        // Only the success code leads to the history screen, and any other code
                        // shows the reply's rc_msg in the error view.
                        if(rc.equals(ResponseCode.SUCCESS)){
                            Intent intent = new Intent(getActivity(), ActivityRiwayatTiketDeposit.class);
                            startActivity(intent);
                        }else if(getActivity()!=null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    errorMessage.setText(rcMsg);
                                }
                            });
                        }
                    }catch (Exception e){
                        // A reply that is not JSON, or that lacks rc or rc_msg, lands here and
                        // shows a generic failure text.
                        e.printStackTrace();
                        if(getActivity()!=null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    errorMessage.setText("Terjadi Kesalahan Saat Membuat Tiket Deposit");
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    if(getActivity()!=null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                errorMessage.setText("Gagal Menghubungi Server, Periksa Koneksi Anda");
                            }
                        });
                    }
                }

                @Override
                public void onFinish() {
                    // The loading state is undone here rather than in onResponse or onError, so
                    // both paths share one reset.
                    if(getActivity()!=null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading.setVisibility(View.GONE);
                                btnTiket.setVisibility(View.VISIBLE);
                            }
                        });

                    }
                }
            });
        }catch (Exception e){
            // Reached if building the payload or starting the request throws, so the loading state
            // set above is undone here directly.
            errorMessage.setText("Terjadi Kesalahan Saat Buat Tiket");
            loading.setVisibility(View.GONE);
            btnTiket.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }

    }
}
