/*
 * Lets the user pick one product from the session's product list, filtered by a category-code
 * prefix from the launching intent, then enter a customer ID and send an inquiry request for it.
 * onCreate reads the intent extras, then fills listProduk and the spinner's names in one pass, so
 * a spinner position is also an index into listProduk. doInquiry relies on that alignment and
 * sends the request asynchronously. On a success code it opens the payment screen with the raw
 * response; other codes show a dialog, or clear the session and return to login. The progress bar
 * and inquiry button swap visibility while a request is in flight.
 */
package adt14.rbs.com.lunasin.ui.transaction_mode1;

import adt14.rbs.com.lunasin.LunasinApplication;
import adt14.rbs.com.lunasin.R;
import adt14.rbs.com.lunasin.data.network.ResponseCode;
import adt14.rbs.com.lunasin.helper.HttpListener;
import adt14.rbs.com.lunasin.helper.LunasinUtil;
import adt14.rbs.com.lunasin.ui.login.ActivityLogin;
import adt14.rbs.com.lunasin.ui.payment.ActivityPayment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Transaksi Mode 1 adalah transaksi dengan hanya melakukan pemilihan produk (tanpa kategori)
 */
public class ActivityTransaksiMode1 extends AppCompatActivity {
	private static final String TAG = ActivityTransaksiMode1.class.getSimpleName();
	/**
	 * Intent extra keys read in onCreate; KEY_ICON and KEY_TITLE are reused as the keys when the
	 * icon and title are forwarded to the payment screen.
	 */
	public static final String KEY_TITLE = "title";
	public static final String KEY_CATEGORY = "kode_kategori";
	public static final String KEY_ICON = "res_icon";
	public static final String KEY_ID_PEL = "label_idpel";
	public static final String KEY_NUMBER_ONLY = "number_only";
	
	private Button btnInquiry;
	private EditText textIdpel;
	private ProgressBar loadingProgressBar;
    private TextView labelIdpel;
    private int resIcon;
    private String kodeKategori;
    /**
     * Matching product objects, in the same order as the spinner entries, so the spinner's
     * selected position indexes this array directly; it stays empty when there is no session.
     */
    private JSONArray listProduk;
    private Spinner spinnerProduk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transaksi_mode1);
		
		//set back button in action bar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		//init component
		btnInquiry = findViewById(R.id.btInquiry);
		btnInquiry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doInquiry();
			}
		});
		textIdpel = findViewById(R.id.textIdpel);
        labelIdpel = findViewById(R.id.labelIdpel);
		
		loadingProgressBar = findViewById(R.id.loading);
		
		// The keyboard's done action triggers the same inquiry as the button; returning false
		// leaves the event unconsumed, so the editor's default handling still runs.
		textIdpel.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					doInquiry();
				}
				return false;
			}
		});

        spinnerProduk = findViewById(R.id.spinnerProduk);
        
		//get called intent
		Intent intent = getIntent();
		setTitle(intent.getStringExtra(KEY_TITLE));
		kodeKategori = intent.getStringExtra(KEY_CATEGORY);
		// Falls back to logo_blue when the caller gives no icon; numeric input is the default when
		// number_only is absent.
		resIcon = intent.getIntExtra(KEY_ICON, R.drawable.logo_blue);
		boolean numberOnly = intent.getBooleanExtra(KEY_NUMBER_ONLY, true);
		
		//init idpel layout
		textIdpel.setInputType(numberOnly ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
        // Without this extra the label keeps the text set in the layout.
        String idpelLabel = intent.getStringExtra(KEY_ID_PEL);
        if (idpelLabel != null) {
            labelIdpel.setText(idpelLabel);
        }

		//get products available in client
        try {
	        List<String> arrayList = new ArrayList<String>();
	        listProduk = new JSONArray();
            // With no session the list is never built and the spinner gets no adapter; doInquiry
            // redirects to login before it touches the spinner.
            JSONArray jsonArray = LunasinApplication.getSession() == null ? null : 
	        	new JSONArray(LunasinApplication.getSession().products);
            if (jsonArray != null) {
	            for (int i = 0; i < jsonArray.length(); i++) {
	                // Prefix match on the category code: with kodeKategori "10", products in "10"
	                // or "101" are kept and "201" is dropped. An empty code keeps every product,
	                // and a null code becomes the text "null" through the concatenation.
	                if (jsonArray.getJSONObject(i).getString("kode_kategori").startsWith(kodeKategori + "")) {
	                	Log.d(TAG, "cekTrannsaksiaje: " + jsonArray.getJSONObject(i).getString("nama_produk"));
	                    // Appending to both collections in the same iteration keeps spinner entry
	                    // i and listProduk index i on the same product.
	                    listProduk.put(jsonArray.getJSONObject(i));
	                    arrayList.add(jsonArray.getJSONObject(i).getString("nama_produk"));
	                }
	            }
	            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
	                        this, android.R.layout.simple_spinner_item, arrayList);
	            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	            spinnerProduk.setAdapter(arrayAdapter);
            }
        } catch (Exception e) {
        	// A JSON error inside the loop skips the adapter setup below it, leaving the spinner
        	// empty while listProduk holds the products read so far.
        	e.printStackTrace();
        }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			//handle back button in navigation
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Do remote call with INQUIRY message_type
	 * if the procedure was successful, change activity to ActivityPayment
	 * if failed, show dialog with message from response
	 */
	private void doInquiry() {
		// No request can carry a token without a session, so the login screen opens on top of this
		// one, which is not finished.
		if (LunasinApplication.getSession() == null) {
			startActivity(new Intent(LunasinApplication.getAppContext(), ActivityLogin.class));
			overridePendingTransition(R.anim.slide_in, 0);
			return;
		}
		
		// Hiding the button stops it from starting a second inquiry while one runs; onFinish or
		// the catch below shows it again.
		loadingProgressBar.setVisibility(View.VISIBLE);
		btnInquiry.setVisibility(View.GONE);
		
		try {
			String appID = LunasinApplication.getAndroidID();
			String idpel = textIdpel.getText().toString();
			// With nothing selected the spinner reports position -1, so getJSONObject throws and
			// the outer catch reports a failed inquiry.
			String idproduk = listProduk.getJSONObject(spinnerProduk.getSelectedItemPosition())
					.getString("kode_produk");
			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("tipe_pesan", "inquiry");
			jsonObject.put("kode_loket", LunasinApplication.getSession().kodeLoket);
			jsonObject.put("access_token", LunasinApplication.getSession().token);
			jsonObject.put("id_app", appID);
			jsonObject.put("kode_produk", idproduk);
			// The current time in milliseconds, as a decimal string, serves as the transaction ID.
			jsonObject.put("id_trx", System.currentTimeMillis() + "");
			jsonObject.put("input1", idpel);
			jsonObject.put("input2", "");
			jsonObject.put("input3", "");
			jsonObject.put("phone_number", LunasinUtil.getPhoneNumber());
			jsonObject.put("tipe_device","0");
			jsonObject.put("version","1.14");
			
			//do request
			LunasinApplication.communicateAsync(LunasinApplication.getSession().urlTrx, jsonObject.toString(), 60000, new HttpListener() {
				@Override
				public void onResponse(final String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						String resp = jsonObject.getString("rc");
						final String message = jsonObject.getString("rc_msg");
						// On success the whole response text goes to the payment screen under
						// "inq_resp", along with this screen's icon and title, and this screen
						// stays open behind it.
						if (resp.equals(ResponseCode.SUCCESS)) {
							Intent intent = new Intent(LunasinApplication.getAppContext(), ActivityPayment.class);
							intent.putExtra("inq_resp", response);
							intent.putExtra(KEY_ICON, resIcon);
							intent.putExtra(KEY_TITLE, getIntent().getStringExtra(KEY_TITLE));
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in, 0);
						} else if (resp.equals(ResponseCode.FAILED_SESSION)) {
							// The session is cleared before login opens, so a later doInquiry sees
							// no session; finish() removes this screen, so back does not return to
							// it.
							LunasinApplication.clearSession();//invalid client access token
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent(LunasinApplication.getAppContext(), ActivityLogin.class);
									intent.putExtra("message", "Sesi anda telah berakhir, silahkan melakukan login ulang");
									startActivity(intent);
									overridePendingTransition(R.anim.slide_in, 0);
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LunasinUtil.showDialog(ActivityTransaksiMode1.this, "", message, false);
								}
							});
						}
					} catch (final Exception ex) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LunasinUtil.showDialog(ActivityTransaksiMode1.this, "", "Terjadi Gangguan Saat Cek Tagihan", false);
							}
						});
						ex.printStackTrace();
					}
				}
				
				@Override
				public void onError(Exception ex) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LunasinUtil.showDialog(ActivityTransaksiMode1.this, "", "Gagal Menghubungi Server", false);
						}
					});
					ex.printStackTrace();
				}
				
				@Override
				public void onFinish() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingProgressBar.setVisibility(View.GONE);
							btnInquiry.setVisibility(View.VISIBLE);
						}
					});
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
			LunasinUtil.showDialog(this, "", "Gagal Melakukan Cek Tagihan", false);
			loadingProgressBar.setVisibility(View.GONE);
			btnInquiry.setVisibility(View.VISIBLE);
		}
	}
}
