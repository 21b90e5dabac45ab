/*
 * Shows the result of a payment and lets the user share or print its receipt. onCreate fills the
 * fixed fields from intent extras and the parsed "pay_resp" JSON, then asks
 * PrinterUtil.getPrintData for payInfo and adds one label/value row per entry. Sharing sends
 * payInfo's "struk_share" text. Printing goes doCetak → (optional enable-Bluetooth prompt, request
 * code 14) → doCetakInternal, which connects on a worker thread. doCetak must run first because it
 * assigns bluetoothAdapter, and bluetoothSocket carries the last print connection until the next
 * print or onDestroy.
 */
package adt14.rbs.com.lunasin.ui.payment_result;

import adt14.rbs.com.lunasin.LunasinApplication;
import adt14.rbs.com.lunasin.R;
import adt14.rbs.com.lunasin.helper.BluetoothPrinter;
import adt14.rbs.com.lunasin.helper.LunasinUtil;
import adt14.rbs.com.lunasin.helper.PrinterUtil;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySuccessPayment extends AppCompatActivity {
    private static final String TAG = ActivitySuccessPayment.class.getSimpleName();

    private ImageView icon;
    private TextView textIdpel,
                textNama,
                textTagihan,
                textAdmin,
                textTotal,
                textLembar;

    private Button btnBagikan,btnCetak;
    private LinearLayout btnLayout;
    /**
     * payResp is the parsed payment response. payInfo is derived from it and must hold "keys",
     * "values", "struk_share" and "struk_text". It stays null if setup fails before getPrintData
     * runs.
     */
    private JSONObject payResp,payInfo;
    private ProgressBar loadingProgressBar;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Assigned on the print worker thread and read again by the next print and by onDestroy.
     */
    private BluetoothSocket bluetoothSocket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_payment);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //BUTTON
        btnBagikan = (Button) findViewById(R.id.btBagikan);
        btnBagikan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // A null payInfo or a missing "struk_share" key throws here; the catch below
                    // only logs it, so no share sheet opens.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, payInfo.getString("struk_share"));
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        btnCetak = (Button)findViewById(R.id.btCetak);
        btnCetak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doCetak();
            }
        });

        btnLayout = (LinearLayout)findViewById(R.id.btnLayout);


        //BUTTON DONE

        icon = (ImageView)findViewById(R.id.icon);
        textIdpel = (TextView)findViewById(R.id.text_idpel);
        textNama = (TextView)findViewById(R.id.text_nama);
        textTagihan = (TextView)findViewById(R.id.text_tagihan);
        textAdmin = (TextView)findViewById(R.id.text_admin);
        textTotal = (TextView)findViewById(R.id.text_total);
        textLembar = (TextView)findViewById(R.id.text_lembar);
        loadingProgressBar = (ProgressBar)findViewById(R.id.loading);

        // Any missing extra or JSON key ends the rest of setup at that point, leaving the later
        // fields and rows empty; the exception is only logged.
        try{
            Intent intent = getIntent();

            setTitle(intent.getStringExtra("title"));
            // Falls back to R.mipmap.logo when the caller passed no "res_icon" extra.
            icon.setImageResource(intent.getIntExtra("res_icon", R.mipmap.logo));

            String kodeProduk=intent.getStringExtra("kode_produk");
            boolean isCetakUlang = intent.getBooleanExtra("cetak_ulang",false);


            payResp = new JSONObject(intent.getStringExtra("pay_resp"));

            textIdpel.setText(intent.getStringExtra("input1"));

            textNama.setText(payResp.getString("nama"));
            textLembar.setText(payResp.getString("jum_bill"));

            // Amounts are read as strings, formatted by LunasinUtil.dotThousandSeparator and
            // prefixed with "Rp. ".
            textTagihan.setText("Rp. " + LunasinUtil.dotThousandSeparator(payResp.getString("rp_amount")));
            textAdmin.setText("Rp. " + LunasinUtil.dotThousandSeparator(payResp.getString("rp_admin")));
            textTotal.setText("Rp. " + LunasinUtil.dotThousandSeparator(payResp.getString("rp_total")));

            Log.d(TAG,"OAKSDOAKDOKS__: "+kodeProduk);
            Log.d(TAG,"OAKSDOAKDOKS__: "+payResp);
            payInfo = PrinterUtil.getPrintData(kodeProduk, payResp,isCetakUlang);

            // Holds the id of the previous row's label; -1 means no row yet, so the first label
            // gets no BELOW rule and sits at the top of r1.
            int lastGen=-1;
            RelativeLayout r1 = (RelativeLayout)findViewById(R.id.relativeLayoutCustom);
            JSONArray keys=payInfo.getJSONArray("keys");
            JSONArray values=payInfo.getJSONArray("values");

            // keys[i] and values[i] form one row, so values needs at least as many entries as
            // keys; a shorter values array throws, and the rows added so far remain. Example: keys
            // ["A","B"] gives label A at the top and label B below A's id.
            for(int i=0;i<keys.length();i++){
                int id = -1;
                TextView label = new TextView(this);
                RelativeLayout.LayoutParams pTag = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if(lastGen!=-1)pTag.addRule(RelativeLayout.BELOW,lastGen);

                pTag.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                pTag.setMargins(0, LunasinUtil.dpToPixel(this, 10), 0, 0);
                label.setText(keys.getString(i));
                label.setTextColor(Color.parseColor("#c1c1c1"));
                // A generated id is needed so the BELOW rule of the next label and this row's
                // ALIGN_BASELINE rule can reference this label.
                id = ViewCompat.generateViewId();
                lastGen=id;
                label.setId(id);

                r1.addView(label, pTag);

                TextView isi = new TextView(this);
                RelativeLayout.LayoutParams pTag2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // lastGen was just set to this row's label, so the value lines up on the label's
                // baseline at the right edge.
                pTag2.addRule(RelativeLayout.ALIGN_BASELINE, lastGen);
                pTag2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                isi.setText(values.getString(i));
                isi.setTextColor(Color.parseColor("#000000"));
                r1.addView(isi, pTag2);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

        @Override
        protected void onDestroy() {
            // bluetoothSocket is still null if nothing was printed; anything disconnectFromPrinter
            // throws is ignored.
            super.onDestroy();
            try{
                PrinterUtil.disconnectFromPrinter(bluetoothSocket);
            }catch (Exception e){

            }
        }
        @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Stores the adapter in the field that doCetakInternal needs. A null adapter ends silently. A
     * disabled adapter triggers the enable prompt, and printing continues in onActivityResult.
     */
    private void doCetak(){
        try{
            bluetoothAdapter = LunasinUtil.getBluetoothAdapter(this);

            if(bluetoothAdapter != null){
                if (!bluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 14);
                } else {
                    BluetoothPrinter printer = LunasinApplication.getPrinter();
                    doCetakInternal(printer);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 14 is the request code used by doCetak; a cancelled or refused prompt does nothing.
        // bluetoothAdapter was already assigned by doCetak.
        if(requestCode == 14){
            synchronized (this){
                if(resultCode == RESULT_OK){
                    BluetoothPrinter printer = LunasinApplication.getPrinter();

                    doCetakInternal(printer);
                }
            }
        }
    }
    /**
     * A null printer means none was chosen yet, so only a dialog is shown. Otherwise the buttons
     * are hidden behind the progress bar until the print finishes or fails.
     */
    private void doCetakInternal(final BluetoothPrinter printer){
        if(printer == null){
            LunasinUtil.showDialog(ActivitySuccessPayment.this, "", "Anda Belum Memilih Perangkat Printer", false);
        }else{
            loadingProgressBar.setVisibility(View.VISIBLE);
            btnLayout.setVisibility(View.GONE);
            try {
                // The saved printer is matched by address against the currently bonded devices. On
                // a match, its device reference is refreshed and saved back.
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

                boolean found = false;
                for (BluetoothDevice device : pairedDevices) {
                    if (device.getAddress().equals(printer.deviceAddress)) {
                        printer.device = device;

                        // save printer to app settings
                        LunasinApplication.setPrinter(printer);
                        found = true;
                    }
                }

                // Throwing jumps to the outer catch, which shows the not-connected dialog and
                // restores the buttons.
                if(!found){
                    throw new Exception("Printer tidak ditemukan di list paired");
                }

                Log.d("Lunasin","Halo raka");
                // The connect and write run off the UI thread; each view change is posted back
                // with runOnUiThread.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // The previous connection is closed before a new one is opened, so
                            // repeated presses don't leave earlier sockets open.
                            if (bluetoothSocket != null) {
                                PrinterUtil.disconnectFromPrinter(bluetoothSocket);
                            }

                            // The returned socket is kept open in the field until the next print
                            // or onDestroy.
                            bluetoothSocket = PrinterUtil.printToPrinter(printer.device, payInfo.getString("struk_text"));
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    loadingProgressBar.setVisibility(View.GONE);
                                    btnLayout.setVisibility(View.VISIBLE);
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();

                            // On failure the dialog is shown and the buttons come back, so the
                            // user can retry.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LunasinUtil.showDialog(ActivitySuccessPayment.this, "", "Gagal Terhubung ke Printer, Silahkan Periksa Kembali Printer Anda", false);
                                    loadingProgressBar.setVisibility(View.GONE);
                                    btnLayout.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                }).start();

            } catch (Exception e) {
                LunasinUtil.showDialog(ActivitySuccessPayment.this, "", "Gagal Terhubung ke Printer, Cek Apakah Printer Telah Terhubung ke Perangkat", false);
                loadingProgressBar.setVisibility(View.GONE);
                btnLayout.setVisibility(View.VISIBLE);
                e.printStackTrace();
            }
        }
    }
}
