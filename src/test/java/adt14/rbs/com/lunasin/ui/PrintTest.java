/*
 * Robolectric tests of Bluetooth printing: choosing the paired printer on the settings screen,
 * printing a test page, and printing a payment receipt to the saved printer. pairPrinter runs
 * before each test and sets up the shadows. The socket's output is set to a Printed stream, so the
 * tests read what the app printed as text. An address that isn't bonded must end in a failure
 * dialog.
 */
package adt14.rbs.com.lunasin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;

import adt14.rbs.com.lunasin.AppTest;
import adt14.rbs.com.lunasin.LunasinApplication;
import adt14.rbs.com.lunasin.R;
import adt14.rbs.com.lunasin.helper.BluetoothPrinter;
import adt14.rbs.com.lunasin.ui.payment_result.ActivitySuccessPayment;
import adt14.rbs.com.lunasin.ui.printer.ActivityAturPrinter;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.util.Collections;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** Robolectric's Bluetooth shadows are the device: an enabled adapter with one bonded printer. */
public class PrintTest extends AppTest {
    private BluetoothDevice device;
    /**
     * Written by the app, possibly off the test thread, and read by the waitUntil checks while
     * printing may still be running.
     */
    private final Printed printed = new Printed();

    /** What the app writes to the printer's socket. */
    private static class Printed extends PipedOutputStream {
        /**
         * Both write overloads are overridden, so every byte lands here instead of going to a
         * connected pipe. PipedOutputStream only serves as the stream type handed to the shadow
         * socket.
         */
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        @Override
        public synchronized void write(int b) {
            bytes.write(b);
        }

        @Override
        public synchronized void write(byte[] b, int off, int len) {
            bytes.write(b, off, len);
        }

        synchronized String text() {
            // The bytes are decoded with the platform default charset, which is enough because the
            // checks only look for plain ASCII text.
            return bytes.toString();
        }
    }

    @Before
    public void pairPrinter() throws Exception {
        // BLUETOOTH_CONNECT is the runtime permission that newer Android versions require before
        // bonded devices can be listed or a socket opened.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Printer58");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // This UUID is the standard Serial Port Profile one. The test depends on the socket the
        // app opens with it writing into printed.
        shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")))
                .setOutputStream(printed);
    }

    @Test
    public void chooseThePrinterThenTestPrint() {
        ActivityAturPrinter settings = start(ActivityAturPrinter.class);
        // "-" stands for no printer chosen yet.
        assertEquals("-", text(settings, R.id.labelPrinter));
        click(settings, R.id.btTestCetak);
        // Trying a test print with no printer chosen must only show this dialog.
        assertEquals("Anda Belum Memilih Perangkat Printer", dialogMessage());

        click(settings, R.id.btPilihPrinter);
        // Item 0 of the device list is the only bonded device, Printer58.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Printer58", text(settings, R.id.labelPrinter));
        // The choice is kept by LunasinApplication as an address, which the receipt test sets
        // directly.
        assertEquals("00:11:22:33:44:55", LunasinApplication.getPrinter().deviceAddress);

        click(settings, R.id.btTestCetak);
        // The loading indicator going back to GONE shows that the print job has finished, not just
        // started.
        waitUntil(() -> printed.text().contains("Test Cetak Aplikasi Versi 1.14")
                && settings.findViewById(R.id.loading).getVisibility() == View.GONE);
    }

    @Test
    public void receiptPrintsToTheSavedPrinterAndAnUnpairedOneIsReported() throws Exception {
        login();
        // The printer is saved directly, skipping the settings screen, using the bonded shadow
        // device's address.
        BluetoothPrinter printer = new BluetoothPrinter();
        printer.deviceAddress = "00:11:22:33:44:55";
        printer.deviceName = "Printer58";
        LunasinApplication.setPrinter(printer);
        // pay_resp carries the payment reply fields the receipt reads. kode_produk gas-pgn is what
        // leads to the gas heading checked below.
        Intent intent = new Intent(app, ActivitySuccessPayment.class)
                .putExtra("kode_produk", "gas-pgn")
                .putExtra("pay_resp", "{\"nama\":\"BAMBANG\",\"jum_bill\":1,\"rp_amount\":\"64000\",\"rp_admin\":\"2500\","
                        + "\"rp_total\":\"66500\",\"periode\":\"202611\",\"idpel\":\"0400123456\",\"refnum\":\"REF77\"}")
                .putExtra("input1", "0400123456");
        ActivitySuccessPayment receipt = org.robolectric.Robolectric.buildActivity(ActivitySuccessPayment.class, intent).setup().get();
        click(receipt, R.id.btCetak);
        // Printing counts as done once btnLayout is visible again, so the second click below
        // doesn't overlap the first job.
        waitUntil(() -> printed.text().contains("TAGIHAN GAS PGN") && printed.text().contains("REF77")
                && receipt.findViewById(R.id.btnLayout).getVisibility() == View.VISIBLE);

        // This address belongs to no bonded device, so connecting must fail and show a dialog
        // instead of printing.
        printer.deviceAddress = "66:77:88:99:AA:BB";
        LunasinApplication.setPrinter(printer);
        click(receipt, R.id.btCetak);
        assertTrue(dialogMessage().startsWith("Gagal Terhubung ke Printer, Cek Apakah Printer"));
    }
}
