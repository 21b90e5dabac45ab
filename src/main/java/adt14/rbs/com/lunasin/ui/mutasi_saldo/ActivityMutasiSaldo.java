/*
 * Shows the user's balance movements between two dates chosen with date pickers. The two date
 * buttons hold their dates as dd/MM/yy text, and that text is read back both when a picker opens
 * and when the request is built. doGetMutasiSaldo converts both dates to yyyy-MM-dd and posts a
 * JSON query to the session's transaction URL. It then fills the adapter with one row per returned
 * entry or with a message row, while an expired session sends the user to login. onResume sets
 * both dates to today and loads once while either button still shows its placeholder text.
 */
package adt14.rbs.com.lunasin.ui.mutasi_saldo;

import adt14.rbs.com.lunasin.LunasinApplication;
import adt14.rbs.com.lunasin.R;
import adt14.rbs.com.lunasin.data.network.ResponseCode;
import adt14.rbs.com.lunasin.helper.HttpListener;
import adt14.rbs.com.lunasin.helper.LunasinUtil;
import adt14.rbs.com.lunasin.model.RiwayatMutasiSaldoItem;
import adt14.rbs.com.lunasin.ui.adapter.AdapterMutasiSaldo;
import adt14.rbs.com.lunasin.ui.login.ActivityLogin;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity untuk menampilkan riwayat nutasi saldo user berdasarkan tanggal
 */

public class ActivityMutasiSaldo extends AppCompatActivity {

    /**
     * Holds the rows for the list, and each load replaces its whole list rather than appending to
     * it.
     */
    private AdapterMutasiSaldo adapter;
    private DatePickerDialog datePickerDialog;
    /**
     * The parsing in showDateDialog and doGetMutasiSaldo depends on this exact dd/MM/yy layout and
     * its fixed character positions.
     */
    private SimpleDateFormat dateFormatter;
    private Button btnTglAwal, btnTglAkhir, btnLihat;
    private ProgressBar loadingProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mutasi_saldo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.list_history);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AdapterMutasiSaldo(this);
        recyclerView.setAdapter(adapter);

        loadingProgressBar=findViewById(R.id.loading);
        btnTglAwal=findViewById(R.id.history_deposit_date_awal);
        btnTglAkhir=findViewById(R.id.history_deposit_date_akhir);
        btnLihat=findViewById(R.id.history_deposit_proses);

        // Locale.US keeps the digits ASCII, so the substring and parseInt steps below can read
        // them back.
        dateFormatter = new SimpleDateFormat("dd/MM/yy", Locale.US);

        btnTglAwal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog(1);
            }
        });

        btnTglAkhir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog(2);
            }
        });

        btnLihat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGetMutasiSaldo();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The placeholder test holds only until this first load sets real dates, so later resumes
        // keep the user's chosen range and do not reload.
        if (btnTglAwal.getText().equals("00/00/0000") || btnTglAkhir.getText().equals("00/00/0000")) {
            Calendar newCalendar = Calendar.getInstance();
            btnTglAwal.setText(dateFormatter.format(newCalendar.getTime()));
            btnTglAkhir.setText(dateFormatter.format(newCalendar.getTime()));

            doGetMutasiSaldo();
        }
    }

    private void showDateDialog(final int tipe) {
        // tipe 1 selects the start-date button and 2 the end-date button. Any other value reads
        // the start date but updates neither button.
        Button temp = btnTglAwal;
        if (tipe == 2) {
            temp = btnTglAkhir;
        }

        String temp_date = temp.getText().toString();
        // For the text 05/03/24 this gives year 24+2000=2024, month 03-1=2 because the picker
        // counts months from zero, and day 5.
        int year = Integer.parseInt(temp_date.substring(6,8)) + 2000;
        int month = Integer.parseInt(temp_date.substring(3,5)) - 1;
        int dayOfMonth = Integer.parseInt(temp_date.substring(0,2));

        datePickerDialog = new DatePickerDialog(ActivityMutasiSaldo.this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // The picker's month is zero-based like Calendar's, so it is passed to set
                // unchanged. The chosen date only updates the button text, and nothing reloads
                // until the view button is pressed.
                newDate.set(year, monthOfYear, dayOfMonth);
                if (tipe == 1) {
                    btnTglAwal.setText(dateFormatter.format(newDate.getTime()));
                }
                else if (tipe == 2) {
                    btnTglAkhir.setText(dateFormatter.format(newDate.getTime()));
                }
            }
        },year, month, dayOfMonth);

        datePickerDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow, enabled in onCreate, behaves like the back button.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void doGetMutasiSaldo(){
        // Without a session the list shows one message row and no request is sent.
        if(LunasinApplication.getSession()==null) {
            RiwayatMutasiSaldoItem item = new RiwayatMutasiSaldoItem();
            item.waktu = "Belum Ada Data";
            item.isMessage = true;
            ArrayList<RiwayatMutasiSaldoItem> listItem = new ArrayList<>();
            listItem.add(item);
            adapter.setListItem(listItem);
            adapter.notifyDataSetChanged();
            return;
        }
        try{
            loadingProgressBar.setVisibility(View.VISIBLE);
            String androidID = LunasinApplication.getAndroidID();

            String temp_date = btnTglAwal.getText().toString();
            // Rebuilds the server date from fixed positions, so 05/03/24 becomes 2024-03-05,
            // always with a year in the 2000s.
            String tglAwal = "20" + temp_date.substring(6,8) + "-" + temp_date.substring(3,5) + "-" + temp_date.substring(0,2);

            temp_date = btnTglAkhir.getText().toString();
            String tglAkhir = "20" + temp_date.substring(6,8) + "-" + temp_date.substring(3,5) + "-" + temp_date.substring(0,2);

            JSONObject data = new JSONObject();
            data.put("kode_produk","internal");
            data.put("tipe_pesan","getdeposit");

            data.put("tgl_awal", tglAwal);
            data.put("tgl_akhir", tglAkhir);

            data.put("kode_loket", LunasinApplication.getSession().kodeLoket);
            data.put("access_token", LunasinApplication.getSession().token);
            data.put("id_app", androidID);
            data.put("phone_number", LunasinUtil.getPhoneNumber());
            data.put("tipe_device","0");
            data.put("version","1.3.1");
            LunasinApplication.communicateAsync(LunasinApplication.getSession().urlTrx, data.toString(), 35000, new HttpListener() {
                @Override
                public void onResponse(String response) {
                    // Collects the rows to show. If parsing fails midway, the rows already added
                    // stay and the error message row is appended after them.
                    ArrayList<RiwayatMutasiSaldoItem> listItem = new ArrayList<>();

                    try{
                        JSONObject jsonObject = new JSONObject(response);

                        String rc = jsonObject.getString("rc");
                        final String rcMsg = jsonObject.getString("rc_msg");
                        if(rc.equals(ResponseCode.SUCCESS)){
                            // Each element of the deposit array must have waktu, catatan and
                            // nominal, and a missing key throws and ends in the catch below.
                            JSONArray jsonArray = jsonObject.getJSONArray("deposit");
                            for(int i=0; i < jsonArray.length(); i++){
                                JSONObject o = jsonArray.getJSONObject(i);

                                RiwayatMutasiSaldoItem item = new RiwayatMutasiSaldoItem();
                                item.waktu = o.getString("waktu");
                                item.catatan = o.getString("catatan");
                                item.nominal = o.getLong("nominal");
                                listItem.add(item);
                            }

                            // A successful query with no entries still shows one message row
                            // instead of an empty list.
                            if(listItem.size()==0){
                                RiwayatMutasiSaldoItem item = new RiwayatMutasiSaldoItem();
                                item.waktu = "Tidak Ada Data";
                                item.isMessage = true;
                                listItem.add(item);
                            }
                        }else if(rc.equals(ResponseCode.FAILED_SESSION)){//sesi habis
                            // The session is cleared and login is started with an explanatory
                            // message extra. finish then closes this screen so that back does not
                            // return to it.
                            LunasinApplication.clearSession();
                            Intent intent = new Intent(LunasinApplication.getAppContext(), ActivityLogin.class);
                            intent.putExtra("message","Sesi anda telah berakhir, silahkan melakukan login ulang");
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in, 0);
                            finish();
                        }else{
                            RiwayatMutasiSaldoItem item = new RiwayatMutasiSaldoItem();
                            // Any other code shows the server's rc_msg as a message row in the
                            // list.
                            item.waktu = rcMsg;
                            item.isMessage = true;
                            listItem.add(item);
                        }
                    }catch (Exception e){
                        RiwayatMutasiSaldoItem item = new RiwayatMutasiSaldoItem();
                        item.waktu = "Gagal Tampilkan Data";
                        item.isMessage = true;
                        listItem.add(item);
                        e.printStackTrace();
                    }

                    // The new list replaces the old one before notifyDataSetChanged is posted to
                    // the main thread together with the progress bar change.
                    adapter.setListItem(listItem);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingProgressBar.setVisibility(View.INVISIBLE);
                            adapter.notifyDataSetChanged();
                        }
                    });

                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    // A failed request ends as the single message row of an unreadable reply.
                    onResponse("");
                }

                // Hides the progress bar again, matching the same step at the end of onResponse.
                @Override
                public void onFinish() {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingProgressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            });
        }catch (Exception e){
            // Reached if reading the dates or building the payload throws, for example when a date
            // text is shorter than eight characters, and the list is left unchanged.
            loadingProgressBar.setVisibility(View.INVISIBLE);
            e.printStackTrace();
        }
    }

    public void onItemClicked(AdapterMutasiSaldo.RiwayatMutasiSaldoHolder holder) {
    }
}
