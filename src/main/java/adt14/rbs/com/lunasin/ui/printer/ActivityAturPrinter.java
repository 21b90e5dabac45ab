/*
 * Lets the user pick a paired Bluetooth printer and send a test print to it. Both actions first
 * get the adapter. If Bluetooth is off, they launch the enable prompt with their own request code
 * (14 to choose, 15 to print), and onActivityResult resumes the matching action. The chosen
 * printer is stored through LunasinApplication.setPrinter, which is where the payment result
 * screen reads it, and onResume shows its name. bluetoothSocket keeps the last test connection
 * until the next test or onDestroy.
 */
package adt14.rbs.com.lunasin.ui.printer;

import adt14.rbs.com.lunasin.LunasinApplication;
import adt14.rbs.com.lunasin.R;
import adt14.rbs.com.lunasin.helper.BluetoothPrinter;
import adt14.rbs.com.lunasin.helper.LunasinUtil;
import adt14.rbs.com.lunasin.helper.PrinterUtil;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Set;

public class ActivityAturPrinter extends AppCompatActivity {
    /**
     * The two codes must differ, because onActivityResult uses them to tell which action to resume
     * after the enable prompt.
     */
    private static int REQUEST_ENABLE_BT_CHOOSE = 14;
    private static int REQUEST_ENABLE_BT_PRINT = 15;

    private Button btnTestCetak, btnPilihPrinter;
    private TextView labelPrinter;
    private ProgressBar loading;
    /**
     * Set by doPilihPrinter or doTestCetak; openChoosePrinterDialog and doTestCetakInternal rely
     * on it already being assigned.
     */
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothSocket bluetoothSocket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atur_printer);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnTestCetak = (Button)findViewById(R.id.btTestCetak);
        btnTestCetak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doTestCetak();
            }
        });

        btnPilihPrinter = (Button)findViewById(R.id.btPilihPrinter);
        btnPilihPrinter.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               doPilihPrinter();
           }
        });



        labelPrinter = (TextView)findViewById(R.id.labelPrinter);
        loading = (ProgressBar)findViewById(R.id.loading);
    }


    @Override
    public void onResume(){
        super.onResume();
        Log.d("LUNASIN RAKA ENTER2","");
        // Re-read on every resume so the label reflects the stored printer; "-" is shown when none
        // is saved or reading its name fails.
        BluetoothPrinter printer = LunasinApplication.getPrinter();
        try{
            String printerStr = "-";
            if(printer != null){
                printerStr = printer.deviceName;
            }

            labelPrinter.setText(printerStr);
        }catch (Exception e){
            e.printStackTrace();
            labelPrinter.setText("-");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try{
            // bluetoothSocket is null if no test print ran; any exception from closing is ignored.
            PrinterUtil.disconnectFromPrinter(bluetoothSocket);
        }catch (Exception e){

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }
///////////////////////////
    ///////////////////////////
    ///////////////////////////
    //////PILIH PRINTER    ///////
    ///////////////////////////
    ///////////////////////////
    ///////////////////////////
    private void doPilihPrinter(){
        // A null adapter ends silently; otherwise the dialog opens now or after the user enables
        // Bluetooth.
        try{
            bluetoothAdapter = LunasinUtil.getBluetoothAdapter(this);

            if(bluetoothAdapter != null){
                if (!bluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT_CHOOSE);
                } else {
                    openChoosePrinterDialog();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK continues; refusing the prompt leaves the screen unchanged.
        if(requestCode == REQUEST_ENABLE_BT_CHOOSE){
            synchronized (this){
                if(resultCode == RESULT_OK){
                    openChoosePrinterDialog();
                }
            }
        }else if(requestCode == REQUEST_ENABLE_BT_PRINT){
            synchronized (this){
                if(resultCode == RESULT_OK){
                    BluetoothPrinter printer = LunasinApplication.getPrinter();

                    doTestCetakInternal(printer);
                }
            }
        }
    }

    private void openChoosePrinterDialog(){
        // bluetoothDevices and deviceStrings are parallel arrays, so a list position in the dialog
        // indexes the same device. An empty bonded set shows an empty list.
        final Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        final BluetoothDevice[] bluetoothDevices = new BluetoothDevice[pairedDevices.size()];
        final String[] deviceStrings = new String[pairedDevices.size()];
        int i = 0;
        for (BluetoothDevice device : pairedDevices) {
            bluetoothDevices[i] = device;
            // The index i++ is evaluated before the right side, so i - 1 points at the device just
            // stored. Example: with i = 0, the name goes to deviceStrings[0], i becomes 1, and the
            // right side reads bluetoothDevices[0].
            deviceStrings[i++] = bluetoothDevices[i - 1].getName();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAturPrinter.this);
        builder.setTitle("Pilih Printer Bluetooth");
        builder.setItems(deviceStrings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped position in deviceStrings, which is also its index in
                // bluetoothDevices.
                BluetoothDevice device = bluetoothDevices[which];
                labelPrinter.setText(device.getName());

                // Name and address are stored along with the device; the address is what later
                // prints use to find the device among bonded ones.
                BluetoothPrinter printer = new BluetoothPrinter();
                printer.deviceName = device.getName();
                printer.deviceAddress = device.getAddress();
                printer.device = device;

                // save printer to app settings
                LunasinApplication.setPrinter(printer);
            }
        });
        builder.create().show();
    }
///////////////////////////
    ///////////////////////////
    ///////////////////////////
    ///// TEST CETAK ///////
    ///////////////////////////
    ///////////////////////////
    ///////////////////////////

    private void doTestCetak(){
        try{
            bluetoothAdapter = LunasinUtil.getBluetoothAdapter(this);

            if(bluetoothAdapter != null){
                if (!bluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT_PRINT);
                } else {
                    BluetoothPrinter printer = LunasinApplication.getPrinter();
                    doTestCetakInternal(printer);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A null printer only shows a dialog. Otherwise the progress bar stays visible until the
     * worker thread reports success or failure.
     */
    private void doTestCetakInternal(final BluetoothPrinter printer){
        if(printer == null){
            LunasinUtil.showDialog(ActivityAturPrinter.this, "", "Anda Belum Memilih Perangkat Printer", false);
        }else{
            loading.setVisibility(View.VISIBLE);
            try {
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

                boolean found = false;
                for (BluetoothDevice device : pairedDevices) {
                    // Matching by address refreshes the device reference and stores the printer
                    // again.
                    if (device.getAddress().equals(printer.deviceAddress)) {
                        printer.device = device;

                        // save printer to app settings
                        LunasinApplication.setPrinter(printer);
                        found = true;
                    }
                }

                // With no match, the outer catch shows the dialog and hides the progress bar.
                if(!found){
                    throw new Exception("Printer tidak ditemukan di list paired");
                }

                Log.d("Lunasin","Halo raka");
                // Connecting and printing block, so they run on a new thread and post UI changes
                // back.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            if (bluetoothSocket != null) {
                                PrinterUtil.disconnectFromPrinter(bluetoothSocket);
                            }

                            // Sends a fixed test line; the returned socket stays open until the
                            // next test or onDestroy.
                            bluetoothSocket = PrinterUtil.printToPrinter(printer.device, "Test Cetak Aplikasi Versi 1.14");
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    loading.setVisibility(View.GONE);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LunasinUtil.showDialog(ActivityAturPrinter.this, "", "Gagal Terhubung ke Printer, Silahkan Periksa Kembali Printer Anda", false);
                                    loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                }).start();

            } catch (Exception e) {
                // Covers failures before the thread starts, such as the printer not being among
                // the bonded devices.
                LunasinUtil.showDialog(ActivityAturPrinter.this, "", "Gagal Terhubung ke Printer, Cek Apakah Printer Telah Terhubung ke Perangkat", false);
                loading.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
    }
}
