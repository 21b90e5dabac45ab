package adt14.rbs.com.lunasin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import adt14.rbs.com.lunasin.AppTest;
import adt14.rbs.com.lunasin.R;
import adt14.rbs.com.lunasin.ui.history.HistoryActivity;
import adt14.rbs.com.lunasin.ui.history.filter.FilterBottomSheetDialog;
import adt14.rbs.com.lunasin.ui.history_tiket_deposit.ActivityRiwayatTiketDeposit;
import adt14.rbs.com.lunasin.ui.main.MainActivity;
import adt14.rbs.com.lunasin.ui.main.top_up.FragmentTopup;
import adt14.rbs.com.lunasin.ui.mutasi_saldo.ActivityMutasiSaldo;
import adt14.rbs.com.lunasin.ui.payment.ActivityPayment;
import adt14.rbs.com.lunasin.ui.payment_result.ActivitySuccessPayment;
import adt14.rbs.com.lunasin.ui.transaction_mode1.ActivityTransaksiMode1;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class HistoryTest extends AppTest {

    /** Pays the given customer's bill through the screens, leaving a LUNAS transaction. */
    private void pay(MainActivity home, int tile, String idpel) {
        // The tile opens the mode-1 transaction screen. The customer number is queried, the
        // payment is confirmed with the dialog's positive button, and the result screen ends the
        // flow.
        click(home, tile);
        ActivityTransaksiMode1 mode1 = next(ActivityTransaksiMode1.class);
        type(mode1, R.id.textIdpel, idpel);
        click(mode1, R.id.btInquiry);
        ActivityPayment payment = next(ActivityPayment.class);
        click(payment, R.id.btBayar);
        // The confirmation is taken to be the latest framework AlertDialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        next(ActivitySuccessPayment.class);
    }

    /** A row of the list, laid out as on screen. */
    private static View row(RecyclerView list, int position) {
        // Without a measure and layout pass the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition would return null; 480 by 800 is the size it is laid
        // out at.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void historyListsTheMonthFiltersAndReprints() {
        MainActivity home = login();
        pay(home, R.id.btn_telkom, "0215551234");
        pay(home, R.id.btn_gas, "0400123456");

        ((BottomNavigationView) home.findViewById(R.id.nav_bottom)).setSelectedItemId(R.id.navigation_history);
        HistoryActivity history = next(HistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.rv_history);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // The sub total sums both payments: 247.500 for Telkom plus 66.500 for gas gives 314.000.
        assertEquals("Rp. 314.000", text(history, R.id.label_sub_total));
        assertEquals("2", text(history, R.id.label_total_lembar));

        history.findViewById(R.id.view_filter).performClick();
        idle();
        FilterBottomSheetDialog sheet = (FilterBottomSheetDialog) history.getSupportFragmentManager().findFragmentByTag("FilterBottomSheetDialog");
        AutoCompleteTextView status = sheet.getView().findViewById(R.id.act_status);
        status.showDropDown();
        // AutoCompleteTextView keeps its drop-down in the private mPopup field, read by reflection
        // to reach the option list.
        ListView options = ((ListPopupWindow) ReflectionHelpers.getField(status, "mPopup")).getListView();
        idle();
        // Picks the second status option, which the filter label then shows as LUNAS.
        options.performItemClick(options.getChildAt(1), 1, options.getAdapter().getItemId(1));
        ((EditText) sheet.getView().findViewById(R.id.et_id_pel)).setText("0400123456");
        String today = new SimpleDateFormat("dd/MM/yy").format(new Date());
        sheet.getView().findViewById(R.id.btn_filter).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // The label joins the date range, status and customer number with ' | ', and the range
        // starts and ends today.
        assertEquals(today + " - " + today + " | LUNAS | 0400123456", text(history, R.id.tv_label_filter));
        assertEquals("Rp. 66.500", text(history, R.id.label_sub_total));

        history.findViewById(R.id.view_filter).performClick();
        idle();
        sheet.getView().findViewById(R.id.btn_reset).performClick();
        // Reset shows the default label at once, before the list reloads to both rows.
        assertEquals("Sebulan Terakhir", text(history, R.id.tv_label_filter));
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Rp. 314.000", text(history, R.id.label_sub_total));

        // Tapping a row opens the success screen in reprint mode with the stored customer name.
        row(list, 0).performClick();
        ActivitySuccessPayment reprint = next(ActivitySuccessPayment.class);
        assertEquals("HENDRA GUNAWAN", text(reprint, R.id.text_nama));
        assertTrue(reprint.getIntent().getBooleanExtra("cetak_ulang", false));
    }

    @Test
    public void depositTicketIsGroupedSentAndListed() {
        MainActivity home = login();
        ((BottomNavigationView) home.findViewById(R.id.nav_bottom)).setSelectedItemId(R.id.navigation_topup);
        idle();
        // The top-up tab's fragment is registered under tag 3.
        FragmentTopup topup = (FragmentTopup) home.getSupportFragmentManager().findFragmentByTag("3");
        EditText nominal = topup.getView().findViewById(R.id.nominalTiket);
        nominal.setText("1500000");
        // The field's watcher groups the amount as soon as it is set.
        assertEquals("1.500.000", nominal.getText().toString());
        topup.getView().findViewById(R.id.btTiket).performClick();

        ActivityRiwayatTiketDeposit tickets = next(ActivityRiwayatTiketDeposit.class);
        JsonObject ticket = backend.db.getAsJsonArray("tickets").get(0).getAsJsonObject();
        // The server stores the amount without dots, while the list shows the stored nominal_unik
        // grouped with dots.
        assertEquals(1500000, ticket.get("nominal_asli").getAsLong());
        RecyclerView list = tickets.findViewById(R.id.list_history);
        // Waits for both the list and the transfer instructions, since they are filled separately.
        waitUntil(() -> list.getAdapter().getItemCount() == 1 && !text(tickets, R.id.label_keterangan).isEmpty());
        assertTrue(text(tickets, R.id.label_keterangan).contains("123-456-7890\na.n."));
        assertEquals("Menunggu Transfer", row(list, 0).<TextView>findViewById(R.id.status_tiket_deposit).getText().toString());
        assertTrue(row(list, 0).<TextView>findViewById(R.id.nominal_tiket_deposit).getText().toString().contains(
                adt14.rbs.com.lunasin.helper.LunasinUtil.dotThousandSeparator(ticket.get("nominal_unik").getAsLong())));
    }

    @Test
    public void mutationsShowCreditsGreenAndDebitsRed() {
        MainActivity home = login();
        pay(home, R.id.btn_telkom, "0215551234");
        JsonObject credit = new JsonObject();
        credit.addProperty("kode_loket", "LK0001");
        credit.addProperty("waktu", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        credit.addProperty("catatan", "Top up deposit");
        credit.addProperty("nominal", 500000);
        backend.db.getAsJsonArray("mutations").add(credit);

        home.onNavigationItemSelected(home.<NavigationView>findViewById(R.id.nav_view).getMenu().findItem(R.id.nav_riwayat_saldo));
        ActivityMutasiSaldo mutations = next(ActivityMutasiSaldo.class);
        RecyclerView list = mutations.findViewById(R.id.list_history);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // Row 0 is the payment debit in red and row 1 the added credit in green; the debit's note
        // names the product code.
        assertEquals(Color.parseColor("#990000"), row(list, 0).<TextView>findViewById(R.id.nominal_mutasi_saldo).getCurrentTextColor());
        assertEquals(Color.parseColor("#009900"), row(list, 1).<TextView>findViewById(R.id.nominal_mutasi_saldo).getCurrentTextColor());
        assertTrue(row(list, 0).<TextView>findViewById(R.id.keterangan_mutasi_saldo).getText().toString().contains("telkom-pstn"));
    }
}
