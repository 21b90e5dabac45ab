/*
 * Robolectric tests of paying bills from the home screen against BackendStub. They cover the
 * inquiry for a product tile, an unknown customer, top-up categories, and how the prepaid
 * electricity and BPJS screens send their second input. They also cover a payment that debits the
 * deposit and shows and shares the receipt, and a payment refused for too small a deposit. Every
 * test logs in and opens a transaction screen from a home tile. Most then run an inquiry and check
 * the payment screen or its inq_resp extra.
 */
package adt14.rbs.com.lunasin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import adt14.rbs.com.lunasin.AppTest;
import adt14.rbs.com.lunasin.LunasinApplication;
import adt14.rbs.com.lunasin.R;
import adt14.rbs.com.lunasin.ui.main.MainActivity;
import adt14.rbs.com.lunasin.ui.payment.ActivityPayment;
import adt14.rbs.com.lunasin.ui.payment_result.ActivitySuccessPayment;
import adt14.rbs.com.lunasin.ui.transaction_mode1.ActivityTransaksiMode1;
import adt14.rbs.com.lunasin.ui.transaction_mode2.ActivityTransaksiMode2;
import adt14.rbs.com.lunasin.ui.transaction_mode_bpjs.ActivityTransaksiModeBPJS;
import adt14.rbs.com.lunasin.ui.transaction_mode_plnpre.ActivityTransaksiModePlnPrepaid;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class TransactionTest extends AppTest {

    /** From the home tile to the payment screen for a PLN postpaid customer with two bills. */
    private ActivityPayment inquirePlnPostpaid() {
        MainActivity home = login();
        click(home, R.id.btn_pln_postpaid);
        ActivityTransaksiMode1 mode1 = next(ActivityTransaksiMode1.class);
        // The test data is expected to hold two unpaid bills for this number. BackendStub sums all
        // unpaid bills into one inquiry.
        type(mode1, R.id.textIdpel, "512345678901");
        click(mode1, R.id.btInquiry);
        return next(ActivityPayment.class);
    }

    private static JSONObject inquiry(ActivityPayment payment) throws Exception {
        // inq_resp holds the inquiry reply as JSON text. Besides data, it echoes the request's
        // kode_produk, id_trx and input1 to input3 as top-level fields.
        return new JSONObject(payment.getIntent().getStringExtra("inq_resp"));
    }

    @Test
    public void billInquiryOffersTheTilesProductsAndShowsTheBill() {
        MainActivity home = login();
        click(home, R.id.btn_telkom);
        ActivityTransaksiMode1 mode1 = next(ActivityTransaksiMode1.class);
        Spinner produk = mode1.findViewById(R.id.spinnerProduk);
        // The btn_telkom tile limits the spinner to its own product, a single one here.
        assertEquals(1, produk.getCount());
        assertEquals("Telkom PSTN", produk.getItemAtPosition(0));
        assertEquals("Nomor Pelanggan", text(mode1, R.id.labelIdpel));
        type(mode1, R.id.textIdpel, "0215551234");
        click(mode1, R.id.btInquiry);
        ActivityPayment payment = next(ActivityPayment.class);
        assertEquals("HENDRA GUNAWAN", text(payment, R.id.text_nama));
        // The total is amount plus admin, shown with "Rp. " and dot grouping.
        assertEquals("Rp. 247.500", text(payment, R.id.text_total));
    }

    @Test
    public void anUnknownCustomerGetsTheServersMessage() {
        MainActivity home = login();
        click(home, R.id.btn_pdam);
        ActivityTransaksiMode1 mode1 = next(ActivityTransaksiMode1.class);
        type(mode1, R.id.textIdpel, "PB-999999");
        click(mode1, R.id.btInquiry);
        // No customer matches this number, and the product has no fixed harga, so BackendStub
        // refuses with this message.
        assertEquals("ID pelanggan tidak ditemukan", dialogMessage());
    }

    @Test
    public void topUpCategoryFillsTheProductSpinner() throws Exception {
        MainActivity home = login();
        click(home, R.id.btn_pulsa);
        ActivityTransaksiMode2 mode2 = next(ActivityTransaksiMode2.class);
        Spinner kategori = mode2.findViewById(R.id.spinnerKategori);
        Spinner produk = mode2.findViewById(R.id.spinnerProduk);
        // Two categories are offered. Choosing the second must refill the product spinner with
        // that category's products only.
        assertEquals(2, kategori.getCount());
        kategori.setSelection(1);
        // idle() lets the selection listener run before the spinners are read.
        idle();
        assertEquals("Pulsa XL", kategori.getSelectedItem());
        assertEquals(1, produk.getCount());
        assertEquals("XL 10.000", produk.getItemAtPosition(0));
        type(mode2, R.id.textIdpel, "081911112222");
        click(mode2, R.id.btInquiry);
        ActivityPayment payment = next(ActivityPayment.class);
        // BackendStub echoes kode_produk from the request, which proves the selected product's
        // code was sent.
        assertEquals("pulsa-xl-10", inquiry(payment).getString("kode_produk"));
        // A fixed-price product is billed its harga plus admin, Rp. 10.400 in all here.
        assertEquals("Rp. 10.400", text(payment, R.id.text_total));
    }

    @Test
    public void plnPrepaidSendsTheDenominationWithoutDots() throws Exception {
        MainActivity home = login();
        click(home, R.id.btn_pln_prepaid);
        ActivityTransaksiModePlnPrepaid prepaid = next(ActivityTransaksiModePlnPrepaid.class);
        ((Spinner) prepaid.findViewById(R.id.spinnerDenom)).setSelection(5);
        // Position 5 of the denomination spinner is the one-million entry. For a customer with a
        // kWh rate, BackendStub charges input2 itself as the amount.
        type(prepaid, R.id.textIdpel, "14123456789");
        click(prepaid, R.id.btInquiry);
        ActivityPayment payment = next(ActivityPayment.class);
        // The screen shows dots, but input2 must be plain digits, because BackendStub reads it
        // with Long.parseLong, which would throw on "1.000.000".
        assertEquals("1000000", inquiry(payment).getString("input2"));
        assertEquals("Rp. 1.000.000", text(payment, R.id.text_tagihan));
    }

    @Test
    public void bpjsSendsThePeriodInMonths() throws Exception {
        MainActivity home = login();
        click(home, R.id.btn_bpjs);
        ActivityTransaksiModeBPJS bpjs = next(ActivityTransaksiModeBPJS.class);
        ((Spinner) bpjs.findViewById(R.id.spinnerPeriode)).setSelection(2);
        // Position 2 of the period spinner is sent as three months.
        type(bpjs, R.id.textIdpel, "8888801234567890");
        click(bpjs, R.id.btInquiry);
        ActivityPayment payment = next(ActivityPayment.class);
        // BackendStub multiplies iuran by jum_peserta and by input2. So 315.000 for three months
        // means 105.000 for each month.
        assertEquals("3", inquiry(payment).getString("input2"));
        assertEquals("Rp. 315.000", text(payment, R.id.text_tagihan));
    }

    @Test
    public void payingDebitsTheDepositAndShowsTheReceipt() {
        ActivityPayment payment = inquirePlnPostpaid();
        // jum_bill counts the unpaid bills, two for this customer.
        assertEquals("2", text(payment, R.id.text_lembar));
        assertEquals("Rp. 360.000", text(payment, R.id.text_total));
        click(payment, R.id.btBayar);
        // The pay button first asks for confirmation, and only the positive button sends the
        // payment.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ActivitySuccessPayment receipt = next(ActivitySuccessPayment.class);

        // The deposit drops by the total: 1.000.000 minus 360.000 leaves 640.000. The starting
        // balance is the 1.000.000 that LoginTest reads on the home screen.
        assertEquals(640000, outlet().get("deposit").getAsLong());
        // The flag is raised after a payment, and this test only checks that it is set.
        assertTrue(LunasinApplication.needRefreshSaldo);
        assertEquals("BUDI SANTOSO", text(receipt, R.id.text_nama));
        RelativeLayout rows = receipt.findViewById(R.id.relativeLayoutCustom);
        // The receipt's rows are children of one RelativeLayout, and the child indexes below
        // depend on that order.
        assertEquals(8, rows.getChildCount());
        // Two bills show as one range, from the first period to the last.
        assertEquals("10/2026 - 11/2026", ((android.widget.TextView) rows.getChildAt(3)).getText().toString());
        assertEquals("00012150-00012290", ((android.widget.TextView) rows.getChildAt(5)).getText().toString());

        click(receipt, R.id.btBagikan);
        // Robolectric records the started intent instead of launching anything. ACTION_SEND here
        // means the text is shared without a chooser wrapped around it.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("STRUK PEMBAYARAN TAGIHAN LISTRIK PLN"));
    }

    @Test
    public void aDepositTooLowIsRefused() {
        ActivityPayment payment = inquirePlnPostpaid();
        // The deposit is lowered after the inquiry, so the refusal comes from the check at payment
        // time against amount plus admin.
        outlet().addProperty("deposit", 1000);
        click(payment, R.id.btBayar);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refusal arrives asynchronously as a new alert dialog, and String.valueOf keeps a
        // null message from throwing while waiting.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Saldo deposit tidak mencukupi".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // A refused payment returns before the deposit is debited or the inquiry removed.
        assertEquals(1000, outlet().get("deposit").getAsLong());
    }
}
