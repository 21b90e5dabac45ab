/*
 * Shows a list of deposit tickets for a date range. The range is chosen on two buttons whose text
 * holds the dates as dd/MM/yy. Either button opens a DatePickerDialog seeded from its own text.
 * doGetTiketDeposit runs when the view button is tapped, or on resume while a button still reads
 * 00/00/0000. It turns both dates into yyyy-MM-dd, sends a JSON request built from the current
 * session to the session's urlTrx, and maps the reply into adapter rows. A missing session, empty
 * results and error replies are shown as rows flagged isMessage instead of ticket rows.
 */
package adt14.rbs.com.lunasin.ui.history_tiket_deposit;

import adt14.rbs.com.lunasin.LunasinApplication;
import adt14.rbs.com.lunasin.R;
import adt14.rbs.com.lunasin.data.network.ResponseCode;
import adt14.rbs.com.lunasin.helper.HttpListener;
import adt14.rbs.com.lunasin.helper.LunasinUtil;
import adt14.rbs.com.lunasin.model.RiwayatTiketDepositItem;
import adt14.rbs.com.lunasin.ui.adapter.AdapterTiketDeposit;
import adt14.rbs.com.lunasin.ui.login.ActivityLogin;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityRiwayatTiketDeposit extends AppCompatActivity {

    /**
     * Holds the rows; onResponse replaces its list, and the UI thread then refreshes it.
     */
    private AdapterTiketDeposit adapter;
    private Button btnTglAwal;
    private Button btnTglAkhir;
    private Button btnLihat;
    private DatePickerDialog datePickerDialog;
    /**
     * showDateDialog and doGetTiketDeposit read this text back by character offset, so button text
     * must keep exactly this dd/MM/yy layout.
     */
    private SimpleDateFormat dateFormatter;
    private TextView textKeterangan;
    private ProgressBar loadingProgressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_riwayat_tiket_deposit);
        // Enables the up arrow that onOptionsItemSelected handles as back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView rvRiwayat = findViewById(R.id.list_history);
        rvRiwayat.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AdapterTiketDeposit(this);
        rvRiwayat.setAdapter(adapter);

        textKeterangan = findViewById(R.id.label_keterangan);
        // Emptied at start so no keterangan text shows before a successful reply.
        textKeterangan.setText("");
        loadingProgressBar = findViewById(R.id.loading);

        btnTglAwal = findViewById(R.id.history_deposit_date_awal);
        btnTglAkhir = findViewById(R.id.history_deposit_date_akhir);
        btnLihat = findViewById(R.id.history_deposit_proses);

        dateFormatter = new SimpleDateFormat("dd/MM/yy", Locale.US);

        btnTglAwal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateDialog(1);
            }
        });
        btnTglAkhir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateDialog(2);
            }
        });
        btnLihat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doGetTiketDeposit();
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Both dates are set to today and the list is fetched only while either button still shows
        // 00/00/0000. Once the dates are set, later resumes keep them and do not reload.
        if(btnTglAwal.getText().equals("00/00/0000") || btnTglAkhir.getText().equals("00/00/0000")) {
            Calendar newCalendar = Calendar.getInstance();
            btnTglAwal.setText(dateFormatter.format(newCalendar.getTime()));
            btnTglAkhir.setText(dateFormatter.format(newCalendar.getTime()));
            doGetTiketDeposit();
        }
    }

    private void showDateDialog(final int tipe){
        Button btnTemp;
        if(tipe == 1){
            btnTemp = btnTglAwal;
        }else {
            btnTemp = btnTglAkhir;
        }
        String currentDate = btnTemp.getText().toString();
        // For example, "15/11/23" gives year 2023, month 10 (zero-based for the picker) and day
        // 15.
        int year = Integer.parseInt(currentDate.substring(6, 8)) + 2000;
        int month = Integer.parseInt(currentDate.substring(3, 5)) - 1;
        int day = Integer.parseInt(currentDate.substring(0, 2));
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // tipe 1 updates the start button and 2 the end button; the new range is fetched
                // only when the view button is tapped.
                newDate.set(year, monthOfYear, dayOfMonth);
                if(tipe == 1) {
                    btnTglAwal.setText(dateFormatter.format(newDate.getTime()));
                }else if(tipe == 2){
                    btnTglAkhir.setText(dateFormatter.format(newDate.getTime()));
                }
            }

        }, year, month, day);
        datePickerDialog.show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    public void onItemClicked(AdapterTiketDeposit.RiwayatTiketDepositHolder holder){
        return;
    }

    /**
     * Builds and sends the history request for the two button dates, then fills the adapter from
     * the reply.
     */
    private void doGetTiketDeposit(){
        // Without a session no request is sent, and the list shows a single "Belum Ada Data"
        // message row.
        if (LunasinApplication.getSession() == null) {
            RiwayatTiketDepositItem item = new RiwayatTiketDepositItem();
            item.waktu = "Belum Ada Data";
            item.isMessage = true;
            ArrayList<RiwayatTiketDepositItem> list = new ArrayList<>();
            list.add(item);
            adapter.setListItem(list);
            adapter.notifyDataSetChanged();
            return;
        }
        try {
            // An exception while building the request goes to the outer catch, which hides the
            // spinner again. A date text shorter than 8 characters makes substring throw, for
            // example.
            loadingProgressBar.setVisibility(View.VISIBLE);
            final String androidId = LunasinApplication.getAndroidID();
            // "dd/MM/yy" -> "yyyy-MM-dd"
            String tglAwal = btnTglAwal.getText().toString();
            // For "07/03/24" this yields "2024-03-07"; the century is always taken as 20.
            String dateAwal = "20" + tglAwal.substring(6, 8) + "-" + tglAwal.substring(3, 5) + "-" + tglAwal.substring(0, 2);
            String tglAkhir = btnTglAkhir.getText().toString();
            String dateAkhir = "20" + tglAkhir.substring(6, 8) + "-" + tglAkhir.substring(3, 5) + "-" + tglAkhir.substring(0, 2);
            JSONObject jo = new JSONObject();
            jo.put("kode_produk", "internal");
            jo.put("tipe_pesan", "gettiketdeposit");
            jo.put("tgl_awal", dateAwal);
            jo.put("tgl_akhir", dateAkhir);
            // kodeLoket, the token and urlTrx come from the stored session; the device id and
            // phone number come from the helpers.
            jo.put("kode_loket", LunasinApplication.getSession().kodeLoket);
            jo.put("access_token", LunasinApplication.getSession().token);
            jo.put("id_app", androidId);
            jo.put("phone_number", LunasinUtil.getPhoneNumber());
            jo.put("tipe_device", "0");
            jo.put("version", "1.14");

            // The request is sent asynchronously with a timeout value of 35000. Results arrive
            // through the listener below, so this method returns before any row changes.
            LunasinApplication.communicateAsync(LunasinApplication.getSession().urlTrx, jo.toString(), 35000, new HttpListener() {
                @Override
                public void onResponse(String message) {
                    final ArrayList<RiwayatTiketDepositItem> list = new ArrayList<>();
                    String keterangan = "";
                    try {
                        JSONObject jo = new JSONObject(message);
                        String rc = jo.getString("rc");
                        String rc_msg = jo.getString("rc_msg");
                        if (rc.equals(ResponseCode.SUCCESS)) {

                            // Each tiketdeposit entry needs all five fields with the right types;
                            // a missing one throws, and the reply is then shown through the
                            // failure row.
                            JSONArray list_array = jo.getJSONArray("tiketdeposit");
                            for (int i = 0; i < list_array.length(); ++i) {
                                JSONObject obj = list_array.getJSONObject(i);

                                RiwayatTiketDepositItem item = new RiwayatTiketDepositItem();
                                item.waktu = obj.getString("waktu");
                                item.expired = obj.getString("expired");
                                item.nominalAsli = obj.getLong("nominal_asli");
                                item.nominalUnik = obj.getLong("nominal_unik");
                                item.status = obj.getString("status");
                                list.add(item);
                            }
                            // A successful reply with no entries still yields one "Tidak Ada Data"
                            // row, so the list is not blank on success.
                            if(list.size() == 0){
                                RiwayatTiketDepositItem item = new RiwayatTiketDepositItem();
                                item.waktu = "Tidak Ada Data";
                                item.isMessage = true;
                                list.add(item);
                            }

                            // keterangan is read after the tickets. If it is missing, the rows
                            // already parsed stay and the failure row is appended after them.
                            keterangan = jo.getString("keterangan").replaceAll("<br>","\n");
                            keterangan = keterangan.replaceAll("<br/>","\n");

                        } else if(rc.equals(ResponseCode.FAILED_SESSION)) {
                            // An expired session clears the stored session, opens login with a
                            // message and finishes this screen; the adapter then gets an empty
                            // list.
                            LunasinApplication.clearSession();
                            Intent intent = new Intent(LunasinApplication.getAppContext(), ActivityLogin.class);
                            intent.putExtra("message", "Sesi anda telah berakhir, silahkan melakukan login ulang");
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in, 0);
                            finish();
                        }else {
                            // Any other code shows the server's rc_msg as the only row.
                            RiwayatTiketDepositItem item = new RiwayatTiketDepositItem();
                            item.waktu = rc_msg;
                            item.isMessage = true;
                            list.add(item);
                        }

                    } catch (Exception e) {
                        // Unparseable replies end here, including the empty string passed from
                        // onError.
                        RiwayatTiketDepositItem item = new RiwayatTiketDepositItem();
                        item.waktu = "Gagal Tampilkan Data";
                        item.isMessage = true;
                        list.add(item);
                        e.printStackTrace();
                    }
                    // The list is swapped here, while the refresh, the spinner and the keterangan
                    // text are posted to the UI thread. keterangan stays empty unless the reply
                    // succeeded.
                    adapter.setListItem(list);
                    final String kettemp = keterangan;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingProgressBar.setVisibility(View.INVISIBLE);
                            adapter.notifyDataSetChanged();
                            textKeterangan.setText(kettemp);
                        }
                    });
                }

                // The spinner is hidden by onFinish, and the list ends as the single message row of
                // an unreadable reply.
                @Override
                public void onError(Exception ex) {
                    ex.printStackTrace();
                    onResponse("");
                }

                @Override
                public void onFinish() {
                    // Hides the spinner again from the UI thread; onResponse hides it as well.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingProgressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            });
        } catch (Exception ex) {
            loadingProgressBar.setVisibility(View.INVISIBLE);
            ex.printStackTrace();
        }
    }
}
