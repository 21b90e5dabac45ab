/*
 * Shows a list of past transactions with running totals and lets the user narrow it through a
 * filter bottom sheet. The screen opens with the last 30 days, filter "0" and no ID. The sheet
 * reports back through filterResult and resetFilter, and both reload through doRiwayatTransaksi.
 * That method converts the dates, sends a history request, parses the "transaksi" array into
 * RiwayatTransaksiItem objects, sums four totals and hands everything to AdapterRiwayat on the
 * main thread. Tapping an item whose status is "LUNAS" sends a second request through doCetakUlang
 * and opens ActivitySuccessPayment with the returned payload. A FAILED_SESSION reply to either
 * request clears the session and replaces this screen with ActivityLogin.
 */
package adt14.rbs.com.lunasin.ui.history;

import adt14.rbs.com.lunasin.LunasinApplication;
import adt14.rbs.com.lunasin.R;
import adt14.rbs.com.lunasin.data.network.ResponseCode;
import adt14.rbs.com.lunasin.helper.HttpListener;
import adt14.rbs.com.lunasin.helper.LunasinUtil;
import adt14.rbs.com.lunasin.model.RiwayatTransaksiItem;
import adt14.rbs.com.lunasin.ui.adapter.AdapterRiwayat;
import adt14.rbs.com.lunasin.ui.history.filter.FilterBottomSheetDialog;
import adt14.rbs.com.lunasin.ui.history.filter.FilterCallback;
import adt14.rbs.com.lunasin.ui.login.ActivityLogin;
import adt14.rbs.com.lunasin.ui.payment_result.ActivitySuccessPayment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryActivity extends AppCompatActivity implements View.OnClickListener, FilterCallback {

  private static final String TAG = "HistoryActivity";

  private AdapterRiwayat adapter;
  /**
   * Created once in prepare() and reused for every show. Because setCancelable(false) is set, a
   * back press or an outside tap does not dismiss it.
   */
  private FilterBottomSheetDialog filterBottomSheetDialog;

  private RecyclerView rvHistory;
  private TextView textTotalLembar, textTotalTagihan, textTotalAdmin, textSubTotal;
  private View loadingProgressBar;
  private View viewEmpty, viewFilter;
  private ImageView imgFilter;

  /**
   * Shows the active filter. filterResult sets it to the filter summary, and resetFilter sets it
   * back to the last-month string.
   */
  private TextView tvLabelFilter;

  public static Intent newIntent(Context context) {
    return new Intent(context, HistoryActivity.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_history);
    prepare();
  }

  private void prepare() {
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      getSupportActionBar().setTitle("Riwayat Transaksi");
    }

    adapter = new AdapterRiwayat(this);
    filterBottomSheetDialog = FilterBottomSheetDialog.newInstance();
    filterBottomSheetDialog.setFilterCallback(this);
    filterBottomSheetDialog.setCancelable(false);

    tvLabelFilter = findViewById(R.id.tv_label_filter);
    viewFilter = findViewById(R.id.view_filter);
    viewFilter.setOnClickListener(this);
    imgFilter = findViewById(R.id.img_filter);
    viewEmpty = findViewById(R.id.view_empty_history);
    textSubTotal = findViewById(R.id.label_sub_total);
    textTotalLembar = findViewById(R.id.label_total_lembar);
    textTotalAdmin = findViewById(R.id.label_total_admin);
    textTotalTagihan = findViewById(R.id.label_total_tagihan);
    rvHistory = findViewById(R.id.rv_history);
    rvHistory.setLayoutManager(new LinearLayoutManager(this));
    rvHistory.setAdapter(adapter);

    loadingProgressBar = findViewById(R.id.progressBar);

    // The default date range comes from LunasinUtil and must use the layout that
    // doRiwayatTransaksi slices by position (day, month, two-digit year). Filter "0" and an empty
    // ID match the values used by resetFilter.
    doRiwayatTransaksi(LunasinUtil.getDaysCounter(-30), LunasinUtil.getToday(), "0", "");

  }

  @Override
  public boolean onSupportNavigateUp() {
    onBackPressed();
    return true;
  }

  /**
   * Only items whose status is exactly "LUNAS" trigger a reprint; other taps do nothing. The date
   * sent is the first ten characters of the server's "waktu" value, and refnum and idpel come from
   * the same item.
   */
  public void onItemClicked(AdapterRiwayat.RiwayatTransaksiHolder item) {
    if ("LUNAS".equals(item.laporanPelunasanItem.status)) {
      doCetakUlang(item.laporanPelunasanItem.kodeProduk, item.laporanPelunasanItem.tglText.substring(0, 10),
          item.laporanPelunasanItem.idpel, item.laporanPelunasanItem.refnum);
    }
  }

  @Override
  public void onClick(View v) {
    if (v == viewFilter) {
      filterBottomSheetDialog.show(getSupportFragmentManager(), "FilterBottomSheetDialog");
    }
  }

  @Override
  public void filterResult(String startDate, String stopDate, String filter, String noId) {

    // If all four values are empty the current list, icon and label stay unchanged. Otherwise
    // filter must be a numeric string, because it is parsed as an index into the spinner_status
    // array: filter "0" selects the first entry, and "2" selects the third. A non-numeric or
    // out-of-range value throws here, before any reload.
    if (startDate.isEmpty() && stopDate.isEmpty() && filter.isEmpty() && noId.isEmpty()) {
      return;
    } else {
      imgFilter.setImageResource(R.drawable.ic_done_blue);
      String label = startDate + " - " + stopDate + " | " + Arrays.asList(getResources().getStringArray(R.array.spinner_status)).get(Integer.parseInt(filter))
          + " | " + noId;
      tvLabelFilter.setText(label);
      doRiwayatTransaksi(startDate, stopDate, filter, noId);
    }
  }

  @Override
  public void resetFilter() {
    imgFilter.setImageResource(R.drawable.ic_filter);
    // Restores the same 30-day default query that prepare() issues, and switches the icon back to
    // the unfiltered one.
    tvLabelFilter.setText(getResources().getString(R.string.sebulan_terakhir));
    doRiwayatTransaksi(LunasinUtil.getDaysCounter(-30), LunasinUtil.getToday(), "0", "");
  }

  private void doRiwayatTransaksi(String awal, String akhir, String filter, String noId) {
    // Without a session no request is made. The adapter instead receives a single placeholder item
    // flagged isMessage with the text "Belum Ada Data".
    if (LunasinApplication.getSession() == null) {
      RiwayatTransaksiItem item = new RiwayatTransaksiItem();
      item.tglText = "Belum Ada Data";
      item.isMessage = true;
      ArrayList<RiwayatTransaksiItem> list = new ArrayList<>();
      list.add(item);

      adapter.setListItem(list);
      adapter.notifyDataSetChanged();
      return;
    }

    try {
      loadingProgressBar.setVisibility(View.VISIBLE);

      String idApp = LunasinApplication.getAndroidID();
      // Dates are sliced by fixed position: characters 0-1 are the day, 3-4 the month and 6-7 the
      // year, so a value shaped dd-MM-yy becomes 20yy-MM-dd. The characters at positions 2 and 5
      // are ignored. An input shorter than eight characters throws, which the outer catch turns
      // into the empty-data view.
      String tglAwal = "20" + awal.substring(6, 8) + "-" + awal.substring(3, 5) + "-" + awal.substring(0, 2);
      String tglAkhir = "20" + akhir.substring(6, 8) + "-" + akhir.substring(3, 5) + "-" + akhir.substring(0, 2);
      JSONObject jsonRequest = new JSONObject();
      jsonRequest.put("kode_produk", "internal");
      jsonRequest.put("tipe_pesan", "historytransaksi");
      jsonRequest.put("filter", "" + filter);
      jsonRequest.put("idpels", noId);
      jsonRequest.put("tgl_awal", tglAwal);
      jsonRequest.put("tgl_akhir", tglAkhir);
      jsonRequest.put("kode_loket", LunasinApplication.getSession().kodeLoket);
      jsonRequest.put("access_token", LunasinApplication.getSession().token);
      jsonRequest.put("id_app", idApp);
      jsonRequest.put("phone_number", LunasinUtil.getPhoneNumber());
      jsonRequest.put("tipe_device", "0");
      jsonRequest.put("version", "1.14");

      LunasinApplication.communicateAsync(LunasinApplication.getSession().urlTrx, jsonRequest.toString(), 35000, new HttpListener() {
        @Override
        public void onResponse(String s) {
          // The list and all four totals start empty or zero on every response. Whatever the
          // outcome below, they are pushed to the adapter, so a failed or non-success reply
          // replaces the previous list with an empty one and sets the totals to zero.
          final ArrayList<RiwayatTransaksiItem> listItem = new ArrayList<>();

          long totalLembar = 0;
          long totalTagihan = 0;
          long totalFee = 0;
          long subTotal = 0;

          try {
            JSONObject jsonObject = new JSONObject(s);

            String rc = jsonObject.getString("rc");
            final String rcMsg = jsonObject.getString("rc_msg");

            if (rc.equals(ResponseCode.SUCCESS)) {
              JSONArray jsonArray = jsonObject.getJSONArray("transaksi");
              // Each item is added to the list before its values are summed. If a later element is
              // missing a field, getString, getLong or getInt throws, and the items parsed before
              // it stay in the list and in the totals. The error dialog is then shown over that
              // partial list.
              for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObject = jsonArray.getJSONObject(i);
                RiwayatTransaksiItem mItem = new RiwayatTransaksiItem();
                mItem.tglText = jObject.getString("waktu");
                mItem.kodeProduk = jObject.getString("kode_produk");
                mItem.idpel = jObject.getString("identifier1");
                mItem.amount = jObject.getLong("amount");
                mItem.admin = jObject.getLong("admin");
                mItem.total = jObject.getLong("amount_total");
                mItem.idTransaksi = jObject.getString("id_trx");
                mItem.nama = jObject.getString("nama");
                mItem.lembar = jObject.getInt("jum_bill");
                mItem.refnum = jObject.getString("refnum");
                mItem.status = jObject.getString("status");

                listItem.add(mItem);

                // The totals are kept as long, and each item's int lembar count is widened into
                // the total. For two items with amount 10000 and 5000 and admin 2500 each,
                // totalTagihan is 15000 and totalFee is 5000.
                totalLembar = totalLembar + mItem.lembar;
                totalTagihan = totalTagihan + mItem.amount;
                totalFee = totalFee + mItem.admin;
                subTotal = subTotal + mItem.total;
              }

              // A successful reply with an empty array only shows a toast. isEmptyData is not
              // called, so the list and empty-view visibility stay as they were.
              if (listItem.size() == 0) {
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    Toast.makeText(HistoryActivity.this, getResources().getString(R.string.pesan_data_kosong), Toast.LENGTH_SHORT).show();
                  }
                });
              }
            } else if (rc.equals(ResponseCode.FAILED_SESSION)) {
              // Unlike the other branches, the login redirect is started directly from the
              // callback rather than through runOnUiThread. finish() then removes the history
              // screen.
              LunasinApplication.clearSession();
              Intent intent = new Intent(LunasinApplication.getAppContext(), ActivityLogin.class);
              intent.putExtra("message", "Sesi anda telah berakhir, silahkan melakukan login ulang");
              startActivity(intent);
              overridePendingTransition(R.anim.slide_in, 0);
              finish();
            } else {
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  LunasinUtil.simpleInformationDialog(HistoryActivity.this
                      , getResources().getString(R.string.data_kosong)
                      , rcMsg
                      , getResources().getString(R.string.tutup)
                      , 2).show();
                }
              });
            }

          } catch (Exception e) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                LunasinUtil.simpleInformationDialog(HistoryActivity.this
                    , getResources().getString(R.string.data_kosong)
                    , getResources().getString(R.string.gagal_menampilkan_data)
                    , getResources().getString(R.string.tutup)
                    , 2).show();
              }
            });
            e.printStackTrace();
          }

          // Only switches to the list-and-totals layout when something was parsed. Nothing on the
          // response path switches to the empty view; only the synchronous catch in this method
          // does that.
          if (listItem.size() >= 1) isEmptyData(false);

          // Copies the totals into final locals because the anonymous Runnable can only capture
          // effectively final variables, and the running totals are reassigned in the loop.
          final long finalTotalLembar = totalLembar;
          final long finalTotalTagihan = totalTagihan;
          final long finalTotalFee = totalFee;
          final long finalSubTotal = subTotal;
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              adapter.setListItem(listItem);
              textTotalLembar.setText(finalTotalLembar + "");
              // Each money total is formatted by dotThousandSeparator and prefixed with "Rp. ";
              // the sheet count is shown as a plain number.
              textTotalTagihan.setText("Rp. " + LunasinUtil.dotThousandSeparator(finalTotalTagihan));
              textTotalAdmin.setText("Rp. " + LunasinUtil.dotThousandSeparator(finalTotalFee));
              textSubTotal.setText("Rp. " + LunasinUtil.dotThousandSeparator(finalSubTotal));
              loadingProgressBar.setVisibility(View.INVISIBLE);
              adapter.notifyDataSetChanged();
            }
          });
        }

        @Override
        public void onError(Exception e) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              loadingProgressBar.setVisibility(View.GONE);
              LunasinUtil.showDialog(HistoryActivity.this, "", "Gagal Berkomunikasi dengan Server", false);
            }
          });
          e.printStackTrace();
        }

        @Override
        public void onFinish() {
          // Posted after the response or error handling has queued its own UI work, and it sets
          // the bar to GONE, overriding the INVISIBLE set on the response path.
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              loadingProgressBar.setVisibility(View.GONE);
            }
          });
        }
      });
    } catch (Exception e) {
      isEmptyData(true);
      e.printStackTrace();
    }
  }

  /**
   * Toggles between the empty placeholder and the list together with its totals section and
   * divider. The work is posted to the main thread, so it can be called from network callbacks.
   */
  private void isEmptyData(final boolean status) {

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        loadingProgressBar.setVisibility(View.GONE);
        if (status) {
          viewEmpty.setVisibility(View.VISIBLE);
          rvHistory.setVisibility(View.GONE);
          findViewById(R.id.layout_total).setVisibility(View.GONE);
          findViewById(R.id.view5).setVisibility(View.GONE);
        } else {
          viewEmpty.setVisibility(View.GONE);
          rvHistory.setVisibility(View.VISIBLE);
          findViewById(R.id.layout_total).setVisibility(View.VISIBLE);
          findViewById(R.id.view5).setVisibility(View.VISIBLE);
        }
      }
    });
  }

  /**
   * The session is read without a null check; if it is null, the resulting exception is handled by
   * the catch below, which shows the reprint-failure dialog. The filter is always "0" here, and
   * the ID and refnum come from the tapped item.
   */
  private void doCetakUlang(final String inputKodeProduk, final String inputTgl, final String inputIdpel, String refnum) {
    // Cetak Ulang
    try {
      loadingProgressBar.setVisibility(View.VISIBLE);

      String idApp = LunasinApplication.getAndroidID();
      JSONObject jsonRequest = new JSONObject();
      jsonRequest.put("kode_produk", "internal");
      jsonRequest.put("tipe_pesan", "cetakulang");
      jsonRequest.put("filter", "0");
      jsonRequest.put("tgl", inputTgl);
      jsonRequest.put("refnum", refnum);
      jsonRequest.put("input1", inputIdpel);
      jsonRequest.put("kode_loket", LunasinApplication.getSession().kodeLoket);
      jsonRequest.put("access_token", LunasinApplication.getSession().token);
      jsonRequest.put("id_app", idApp);
      jsonRequest.put("phone_number", LunasinUtil.getPhoneNumber());
      jsonRequest.put("tipe_device", "0");
      jsonRequest.put("version", "1.14");

      LunasinApplication.communicateAsync(LunasinApplication.getSession().urlTrx, jsonRequest.toString(), 35000, new HttpListener() {
        @Override
        public void onResponse(String s) {
          try {
            JSONObject jsonObject = new JSONObject(s);

            String rc = jsonObject.getString("rc");
            final String rcMsg = jsonObject.getString("rc_msg");

            if (rc.equals(ResponseCode.SUCCESS)) {
              Intent intent = new Intent(LunasinApplication.getAppContext(), ActivitySuccessPayment.class);
              intent.putExtra("kode_produk", inputKodeProduk);
              // A missing "data" object or "payload_lunasin_1" field throws and lands in the catch
              // that shows the reprint-failure dialog. On success the history screen is not
              // finished, so going back from the result screen returns here.
              JSONObject jObject = jsonObject.getJSONObject("data");
              intent.putExtra("pay_resp", jObject.getString("payload_lunasin_1"));
              intent.putExtra("input1", inputIdpel);
              intent.putExtra("title", "Cetak Ulang");
              // The "cetak_ulang" flag and the "Cetak Ulang" title are how the result screen
              // receives this launch; kode_produk and input1 are passed through from the tapped
              // item.
              intent.putExtra("cetak_ulang", true);
              startActivity(intent);
            } else if (rc.equals(ResponseCode.FAILED_SESSION)) {
              LunasinApplication.clearSession();
              Intent intent = new Intent(LunasinApplication.getAppContext(), ActivityLogin.class);
              intent.putExtra("message", "Sesi anda telah berakhir, silahkan melakukan login ulang");
              startActivity(intent);
              overridePendingTransition(R.anim.slide_in, 0);
              finish();
            } else {
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  LunasinUtil.showDialog(HistoryActivity.this, "", rcMsg, false);
                }
              });
            }

          } catch (Exception e) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                LunasinUtil.showDialog(HistoryActivity.this, "", "Gagal Melakukan Cetak Ulang", false);
              }
            });
            e.printStackTrace();
          }
        }

        @Override
        public void onError(Exception e) {
          e.printStackTrace();

          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              LunasinUtil.showDialog(HistoryActivity.this, "", "Gagal Berkomunikasi dengan Server", false);
            }
          });
        }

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
    } catch (Exception e) {
      // Handles failures that happen before the request is sent, such as a missing session or an
      // error building the JSON. It resets the progress bar and shows the same failure dialog as a
      // bad response.
      loadingProgressBar.setVisibility(View.INVISIBLE);
      LunasinUtil.showDialog(HistoryActivity.this, "", "Gagal Melakukan Cetak Ulang", false);
      e.printStackTrace();
    }
  }

}
