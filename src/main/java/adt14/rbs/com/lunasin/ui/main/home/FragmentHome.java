/*
 * Runs the home screen: it shows the logged-in outlet's code, name and deposit balance, refreshes
 * that balance from the transaction server, and sends each product tile to a transaction screen.
 * onCreateView binds every view and listener, and it must run before onResume, onClick or any
 * refresh, because those read the fields it fills. onResume copies values from the
 * application-wide session and may start a balance refresh. doRefreshSaldo sends a "cekdeposit"
 * request without blocking, then writes the returned deposit and bailout back into the shared
 * session. onClick turns each tile into an Intent whose extras set up a generic transaction
 * screen.
 */
package adt14.rbs.com.lunasin.ui.main.home;

import adt14.rbs.com.lunasin.LunasinApplication;
import adt14.rbs.com.lunasin.R;
import adt14.rbs.com.lunasin.data.network.ResponseCode;
import adt14.rbs.com.lunasin.helper.HttpListener;
import adt14.rbs.com.lunasin.helper.LunasinUtil;
import adt14.rbs.com.lunasin.helper.UserSession;
import adt14.rbs.com.lunasin.ui.login.ActivityLogin;
import adt14.rbs.com.lunasin.ui.main.MainActivity;
import adt14.rbs.com.lunasin.ui.transaction_mode1.ActivityTransaksiMode1;
import adt14.rbs.com.lunasin.ui.transaction_mode2.ActivityTransaksiMode2;
import adt14.rbs.com.lunasin.ui.transaction_mode_bpjs.ActivityTransaksiModeBPJS;
import adt14.rbs.com.lunasin.ui.transaction_mode_plnpre.ActivityTransaksiModePlnPrepaid;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONObject;

/**
 * Acts as the click listener for every button and as the pull-to-refresh listener, so onClick and
 * onRefresh both go through this one instance.
 */
public class FragmentHome extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private TextView textKodeMitra;
    private TextView textNamaMitra;
    private TextView textSaldo;

    private ImageButton btnRefreshSaldo;
    private ImageButton btnPlnPostpaid;
    private ImageButton btnPlnPrepaid;
    private ImageButton btnBPJS;
    private ImageButton btnTelkom;
    private ImageButton btnPulsa;
    private ImageButton btnPlnNonrek;
    private ImageButton btnPdam;
    private ImageButton btnTV;
    private ImageButton btnAngsuran;
    private ImageButton btnSeluler;
    private ImageButton btnEmoney;
    private ImageButton btnPaketData;
    private ImageButton btnGames;
    private ImageButton btnPgn;

    private Button btnDeposit;

    /**
     * Card that holds the balance; it is hidden when no session exists.
     */
    private CardView cvBalanceInfo;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * A single spin animation shared by every refresh; it is built once in onCreateView and
     * restarted on the refresh button each time.
     */
    private Animation animation;

    /**
     * Public no-argument constructor, which the framework needs so it can recreate the fragment
     * after a configuration change or process restart.
     */
    public FragmentHome(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_home_new,container,false);

        textKodeMitra = view.findViewById(R.id.text_kode_mitra);
        textNamaMitra = view.findViewById(R.id.text_nama_mitra);
        textSaldo = view.findViewById(R.id.text_saldo);

        btnRefreshSaldo = view.findViewById(R.id.btn_refresh);
        btnRefreshSaldo.setOnClickListener(this);

        btnPlnPostpaid = view.findViewById(R.id.btn_pln_postpaid);
        btnPlnPostpaid.setOnClickListener(this);

        btnPlnPrepaid = view.findViewById(R.id.btn_pln_prepaid);
        btnPlnPrepaid.setOnClickListener(this);

        btnBPJS = view.findViewById(R.id.btn_bpjs);
        btnBPJS.setOnClickListener(this);

        btnTelkom = view.findViewById(R.id.btn_telkom);
        btnTelkom.setOnClickListener(this);

        btnPulsa = view.findViewById(R.id.btn_pulsa);
        btnPulsa.setOnClickListener(this);

        btnPlnNonrek = view.findViewById(R.id.btn_pln_nonrek);
        btnPlnNonrek.setOnClickListener(this);

        btnPdam = view.findViewById(R.id.btn_pdam);
        btnPdam.setOnClickListener(this);

        btnTV = view.findViewById(R.id.btn_tv);
        btnTV.setOnClickListener(this);

        btnAngsuran = view.findViewById(R.id.btn_angsuran);
        btnAngsuran.setOnClickListener(this);

        btnSeluler = view.findViewById(R.id.btn_seluler);
        btnSeluler.setOnClickListener(this);

        btnEmoney = view.findViewById(R.id.btn_emoney);
        btnEmoney.setOnClickListener(this);

        btnPaketData = view.findViewById(R.id.btn_paketdata);
        btnPaketData.setOnClickListener(this);

        btnGames = view.findViewById(R.id.btn_voucher_game);
        btnGames.setOnClickListener(this);

        btnPgn = view.findViewById(R.id.btn_gas);
        btnPgn.setOnClickListener(this);

        btnDeposit = view.findViewById(R.id.btn_deposit);
        btnDeposit.setOnClickListener(this);

        swipeRefreshLayout = view.findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        cvBalanceInfo = view.findViewById(R.id.cv_balance_info);

        // Rotates a full turn about the view's own center, since both pivots are 0.5 of its size.
        animation = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF ,0.5f);
        // A repeat count of 2 plays the turn three times in all. At 700 ms per turn, the refresh
        // icon spins for about 2100 ms whatever the network does.
        animation.setRepeatCount(2);
        animation.setDuration(700);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // getSession is read again for each field rather than cached. The branch is chosen once,
        // so a session cleared in between would not be caught here.
        if (LunasinApplication.getSession()!=null){
            cvBalanceInfo.setVisibility(View.VISIBLE);

            textKodeMitra.setVisibility(View.VISIBLE);
            textNamaMitra.setVisibility(View.VISIBLE);
            textKodeMitra.setText(LunasinApplication.getSession().kodeLoket);
            textNamaMitra.setText(LunasinApplication.getSession().namaLoket);

            // The balance first shows the cached session value. A network refresh follows only
            // when another part of the app has set needRefreshSaldo.
            textSaldo.setText(LunasinUtil.dotThousandSeparator(LunasinApplication.getSession().deposit));
            if (LunasinApplication.needRefreshSaldo)
                doRefreshSaldo();
        } else {
            // Logged-out state: the balance card is hidden and the name lines are reused for a
            // welcome prompt instead of outlet data.
            cvBalanceInfo.setVisibility(View.GONE);

            textKodeMitra.setText("Selamat Datang,");
            textNamaMitra.setText("Masuk atau Mendaftar untuk melanjutkan");
            textSaldo.setText("-");
        }
    }

    @Override
    public void onClick(View view) {
        if (view==btnRefreshSaldo){
            doRefreshSaldo();
        }
        else if (view==btnPlnPostpaid) {
            // Every tile sends the same five extras: title, kode_kategori, number_only,
            // label_idpel and res_icon. The receiving activity decides what each one does.
            // Bill-style categories go to ActivityTransaksiMode1, while pulsa, data package and
            // e-money go to ActivityTransaksiMode2.
            Intent intent = new Intent(LunasinApplication.getAppContext(), ActivityTransaksiMode1.class);
            intent.putExtra("title", "Tagihan Listrik");
            intent.putExtra("kode_kategori", "PLN Postpaid");
            intent.putExtra("number_only", true);
            intent.putExtra("label_idpel", "IDPEL");
            intent.putExtra("res_icon", R.mipmap.listrik);
            startActivity(intent);
        } else if (view==btnTelkom) {
            Intent intent = new Intent(LunasinApplication.getAppContext(), ActivityTransaksiMode1.class);
            intent.putExtra("title", "Telkom");
            intent.putExtra("kode_kategori", "Telkom");
            intent.putExtra("number_only", true);
            intent.putExtra("label_idpel", "Nomor Pelanggan");
            intent.putExtra("res_icon", R.mipmap.telkom);
            startActivity(intent);
        } else if (view==btnPlnNonrek) {
            Intent intent = new Intent(LunasinApplication.getAppContext(), ActivityTransaksiMode1.class);
            intent.putExtra("title", "PLN Nontaglist");
            intent.putExtra("kode_kategori", "PLN Nontaglist");
            intent.putExtra("number_only", true);
            intent.putExtra("label_idpel", "Nomor Registrasi");
            intent.putExtra("res_icon", R.mipmap.listrik);
            startActivity(intent);
        } else if (view==btnPdam) {
            Intent intent = new Intent(LunasinApplication.getAppContext(), ActivityTransaksiMode1.class);
            intent.putExtra("title", "PDAM");
            // The category code keeps its trailing space, and number_only is false here. The
            // receiving screen gets both exactly as written.
            intent.putExtra("kode_kategori", "PDAM ");
            intent.putExtra("number_only", false);
            intent.putExtra("label_idpel", "Nomor Pelanggan");
            intent.putExtra("res_icon", R.mipmap.pdam);
            startActivity(intent);
        } else if (view==btnTV) {
            Intent intent = new Intent(LunasinApplication.getAppContext(), ActivityTransaksiMode1.class);
            intent.putExtra("title", "TV Berbayar");
            intent.putExtra("kode_kategori", "TV Berbayar");
            intent.putExtra("number_only", true);
            intent.putExtra("label_idpel", "Nomor Pelanggan");
            intent.putExtra("res_icon", R.mipmap.tv);
            startActivity(intent);
        } else if (view==btnAngsuran) {
            Intent intent = new Intent(LunasinApplication.getAppContext(), ActivityTransaksiMode1.class);
            intent.putExtra("title", "Angsuran Multifinance");
            intent.putExtra("kode_kategori", "Multifinance");
            intent.putExtra("number_only", true);
            intent.putExtra("label_idpel", "Nomor Pelanggan");
            intent.putExtra("res_icon", R.mipmap.angsuran);
            startActivity(intent);
        } else if (view==btnSeluler) {
            Intent intent = new Intent(LunasinApplication.getAppContext(), ActivityTransaksiMode1.class);
            intent.putExtra("title", "Seluler Pascabayar");
            intent.putExtra("kode_kategori", "Seluler Pascabayar");
            intent.putExtra("number_only", true);
            intent.putExtra("label_idpel", "Nomor Handphone");
            intent.putExtra("res_icon", R.mipmap.telco);
            startActivity(intent);
        } else if (view==btnGames) {
            Intent intent = new Intent(LunasinApplication.getAppContext(), ActivityTransaksiMode1.class);
            intent.putExtra("title", "Voucher Game");
            intent.putExtra("kode_kategori", "Game");
            // number_only is false because a game account may be a user name as well as a number.
            intent.putExtra("number_only", false);
            intent.putExtra("label_idpel", "Nomor / User Pelanggan");
            intent.putExtra("res_icon", R.mipmap.game);
            startActivity(intent);
        } else if (view==btnPulsa) {
            Intent intent = new Intent(LunasinApplication.getAppContext(), ActivityTransaksiMode2.class);
            intent.putExtra("title", "Pulsa");
            intent.putExtra("kode_kategori", "Pulsa ");
            intent.putExtra("number_only", true);
            intent.putExtra("label_idpel", "Nomor Handphone");
            intent.putExtra("res_icon", R.mipmap.pulsa);
            startActivity(intent);
        } else if (view==btnPaketData) {
            Intent intent = new Intent(LunasinApplication.getAppContext(), ActivityTransaksiMode2.class);
            intent.putExtra("title", "Paket Data");
            intent.putExtra("kode_kategori", "Paket Data ");
            intent.putExtra("number_only", true);
            intent.putExtra("label_idpel", "Nomor Handphone");
            intent.putExtra("res_icon", R.mipmap.pulsa);
            startActivity(intent);
        } else if (view==btnEmoney) {
            Intent intent = new Intent(LunasinApplication.getAppContext(), ActivityTransaksiMode2.class);
            intent.putExtra("title", "E-money");
            intent.putExtra("kode_kategori", "Emoney ");
            intent.putExtra("number_only", true);
            intent.putExtra("label_idpel", "Nomor Pelanggan");
            intent.putExtra("res_icon", R.mipmap.emoney);
            startActivity(intent);
        } else if (view==btnPlnPrepaid) {
            // Prepaid electricity uses its own activity, but it still receives the same extras as
            // the generic screens.
            Intent intent = new Intent(LunasinApplication.getAppContext(), ActivityTransaksiModePlnPrepaid.class);
            intent.putExtra("title", "Token PLN");
            intent.putExtra("kode_kategori", "PLN Prepaid");
            intent.putExtra("number_only", true);
            intent.putExtra("label_idpel", "No Meter / ID Pelanggan");
            intent.putExtra("res_icon", R.mipmap.listrik);
            startActivity(intent);
        } else if (view==btnBPJS) {
            // BPJS also has its own activity. The customer id here is a virtual account number.
            Intent intent = new Intent(LunasinApplication.getAppContext(), ActivityTransaksiModeBPJS.class);
            intent.putExtra("title", "BPJS Kesehatan");
            intent.putExtra("kode_kategori", "BPJS Kesehatan");
            intent.putExtra("number_only", true);
            intent.putExtra("label_idpel", "Nomor VA");
            intent.putExtra("res_icon", R.mipmap.bpjs);
            startActivity(intent);
        } else if (view==btnPgn) {
            Intent intent = new Intent(LunasinApplication.getAppContext(), ActivityTransaksiMode1.class);
            intent.putExtra("title", "PGN");
            intent.putExtra("kode_kategori", "Gas PGN");
            intent.putExtra("number_only", true);
            intent.putExtra("label_idpel", "Nomor Pelanggan");
            // This tile alone passes a drawable instead of a mipmap as res_icon, so the receiver
            // must accept either resource type.
            intent.putExtra("res_icon", R.drawable.ic_gas);
            startActivity(intent);
        } else if (view==btnDeposit) {
            ((MainActivity) getActivity()).openTopUp();
        }
    }

    /**
     * Shows the spinners at once, then asks the server for the current deposit without blocking.
     * Success and session-expiry replies are handled in the callback. needRefreshSaldo is cleared
     * before the session check, so one pending request is used up even when no one is logged in.
     */
    private void doRefreshSaldo() {
        swipeRefreshLayout.setRefreshing(true);
        btnRefreshSaldo.startAnimation(animation);
        LunasinApplication.needRefreshSaldo = false;
        // With no session the method returns here, after the spinner and animation have already
        // started.
        if (LunasinApplication.getSession()==null) return;
        try {
            final String androidID = LunasinApplication.getAndroidID();
            final JSONObject jsonRequest = new JSONObject();
            // Request body for the balance query. The session's outlet code and access token
            // identify the caller, and the device id and phone number come from the helpers.
            jsonRequest.put("kode_produk", "internal");
            jsonRequest.put("tipe_pesan", "cekdeposit");
            jsonRequest.put("kode_loket", LunasinApplication.getSession().kodeLoket);
            jsonRequest.put("access_token", LunasinApplication.getSession().token);
            jsonRequest.put("id_app", androidID);
            jsonRequest.put("phone_number", LunasinUtil.getPhoneNumber());
            jsonRequest.put("tipe_device", "0");
            jsonRequest.put("version", "1.3.1");

            // The reply is awaited for up to 35000. The callbacks may run off the main thread, so
            // every view change below is posted through runOnUiThread.
            LunasinApplication.communicateAsync(LunasinApplication.getSession().urlTrx, jsonRequest.toString(), 35000, new HttpListener() {
                @Override
                public void onResponse(String response) {
                    // Drops the reply if the fragment is no longer attached, because getActivity
                    // and the views cannot be used then.
                    if (getActivity()==null) return;
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        // getString throws if "rc" or "rc_msg" is missing. The catch below then
                        // swallows it and the balance stays unchanged.
                        String rc = jsonResponse.getString("rc");
                        String rcMsg = jsonResponse.getString("rc_msg");
                        if (rc.equals(ResponseCode.SUCCESS)) {
                            UserSession session = LunasinApplication.getSession();
                            // The server sends the amounts as strings. A value that does not parse
                            // throws NumberFormatException into the same catch, so neither the
                            // display nor the saved session is updated.
                            session.deposit = Long.parseLong(jsonResponse.getString("deposit"));
                            session.bailout = Long.parseLong(jsonResponse.getString("bailout"));

                            // The label reads deposit back from the session, so it shows the value
                            // just parsed.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(false);
                                    textSaldo.setText(LunasinUtil.dotThousandSeparator(LunasinApplication.getSession().deposit));
                                }
                            });
                            // Saves the session after the UI update has been queued, so the new
                            // balance also survives an app restart.
                            LunasinApplication.saveSession(session);

                        }else if (rc.equals(ResponseCode.FAILED_SESSION)){
                            // On an expired session the stored session is cleared before login
                            // opens, so onResume shows the logged-out state when the user returns
                            // without logging in.
                            LunasinApplication.clearSession();
                            Intent intent = new Intent(LunasinApplication.getAppContext(), ActivityLogin.class);
                            intent.putExtra("message", "Sesi anda telah berakhir, silahkan melakukan login ulang");
                            startActivity(intent);
                            // Slides the login screen in, with no exit animation for the current
                            // screen.
                            getActivity().overridePendingTransition(R.anim.slide_in, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Exception e) {
                    // Network errors are only logged. The spinner is still cleared in onFinish.
                    e.printStackTrace();
                }

                @Override
                public void onFinish() {
                    // Clears the spinner separately from onResponse, whose expired-session and
                    // other non-success paths never stop it.
                    if (getActivity()==null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


//Update Produk
    private void doGetProducts(UserSession loginData) throws Exception {
        final String androidID = LunasinApplication.getAndroidID();
        final JSONObject jsonParam = new JSONObject();
        jsonParam.put("kode_produk", "internal");
        jsonParam.put("kode_loket", loginData.kodeLoket);
        jsonParam.put("tipe_pesan", "getproduk");
        jsonParam.put("access_token", loginData.token);
        jsonParam.put("id_app", androidID);
        jsonParam.put("phone_number", LunasinUtil.getPhoneNumber());
        jsonParam.put("tipe_device", "0");
        jsonParam.put("version", "1.14");

        // This call waits for the reply, with the same 35000 timeout as the balance request.
        final String response = LunasinApplication.communicate(loginData.urlTrx, jsonParam.toString(), 35000);
        final JSONObject jsonResponse = new JSONObject(response);
        // getJSONArray throws if "produk" is missing or not an array. In that case products stays
        // as it was.
        loginData.products = jsonResponse.getJSONArray("produk").toString();
    }

    /**
     * Updates products and then the balance, but only when logged in. If the product request
     * throws, the balance refresh is skipped and the error is only logged.
     */
    private void refreshMain() {
        if (LunasinApplication.getSession()!=null)
            try {
                doGetProducts(LunasinApplication.getSession());
                doRefreshSaldo();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    public void onRefresh() {
        doRefreshSaldo();

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stopping an indicator that is already stopped does nothing, so this clear and
                // the one in onFinish can both run safely in either order.
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 1500);
    }
}
