/*
 * Presents a full-height bottom sheet where the user picks a start date, an end date, a status and
 * an id, then hands all four to a FilterCallback as strings. The two date fields hold their dates
 * as dd/MM/yy text. Tapping either field parses that text to seed a DatePickerDialog and writes
 * the picked date back. The status choices are loaded in onResume, and the picked position is kept
 * in mStatus until the filter button sends the values and dismisses the sheet. setFilterCallback
 * must be called before filter or reset is tapped, since both call the callback directly.
 */
package adt14.rbs.com.lunasin.ui.history.filter;

import adt14.rbs.com.lunasin.R;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class FilterBottomSheetDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    public static final String TAG = "FilterBottomSheetDialog";
    /**
     * Receives the filter and reset events; it is set only through setFilterCallback.
     */
    private FilterCallback filterCallback;
    public void setFilterCallback( FilterCallback callback){
        filterCallback = callback;
    }



    private ArrayAdapter statusAdapter;
    private Button btnFilter;
    private AutoCompleteTextView actStatus;
    private AutoCompleteTextView actStartDate;
    private AutoCompleteTextView actEndDate;
    private EditText etIdPel;
    private Button btnReset;
    private ImageView imgClose;

    private SimpleDateFormat dateFormatter;
    private DatePickerDialog datePickerDialog;
    private List<String> statusList = new ArrayList<>();

    /**
     * While this is false, onCreateView fills both date fields with today's date.
     */
    private boolean isFiltered = false;
    /**
     * Zero-based position of the last status clicked in the dropdown, sent as its decimal string,
     * so the third entry gives "2"; reset puts it back to 0.
     */
    private int mStatus = 0;


    public static FilterBottomSheetDialog newInstance(){
        FilterBottomSheetDialog fragment = new FilterBottomSheetDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public FilterBottomSheetDialog() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_filter_bottom_sheet_dialog, container, false);
        // showDateDialog reads day, month and year from this text at character offsets 0, 3 and 6,
        // so the fields must keep exactly this layout.
        dateFormatter = new SimpleDateFormat("dd/MM/yy", Locale.US);
        btnFilter = v.findViewById(R.id.btn_filter);
        btnFilter.setOnClickListener(this);
        actStatus = v.findViewById(R.id.act_status);
        actStartDate = v.findViewById(R.id.act_start_date);
        actStartDate.setOnClickListener(this);
        actEndDate = v.findViewById(R.id.act_end_date);
        actEndDate.setOnClickListener(this);
        etIdPel = v.findViewById(R.id.et_id_pel);
        btnReset= v.findViewById(R.id.btn_reset);
        btnReset.setOnClickListener(this);
        imgClose  = v.findViewById(R.id.img_close);
        imgClose.setOnClickListener(this);

        // Both fields get the same date, so the default range covers today only.
        if(!isFiltered){
            Calendar newCalendar = Calendar.getInstance();
            actStartDate.setText(dateFormatter.format(newCalendar.getTime()));
            actEndDate.setText(dateFormatter.format(newCalendar.getTime()));
        }



        return  v;

    }

    @Override
    public void onResume() {
        super.onResume();


        // The choices are rebuilt from the spinner_status array on every resume and the field
        // shows the first entry, while mStatus keeps the position last clicked.
        statusList = Arrays.asList(getActivity().getResources().getStringArray(R.array.spinner_status));
        actStatus.setText(statusList.get(0));
        statusAdapter = new ArrayAdapter<String>(getActivity(), R.layout.support_simple_spinner_dropdown_item, statusList);
        actStatus.setAdapter(statusAdapter);
        actStatus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mStatus = position;
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog sheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Asks the dialog not to be cancelable; the close image and the filter button close it
        // through dismiss().
        sheetDialog.setCancelable(false);
        sheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Once the sheet is shown, it is found by the Material library's
                // design_bottom_sheet id. A peek height of the full screen height plus the
                // expanded state make it open at full size rather than stopping part way.
                FrameLayout bottomSheet = ((BottomSheetDialog)dialogInterface).findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return sheetDialog;
    }

    private void showDateDialog(final int tipe){
        AutoCompleteTextView btnTemp;
        if(tipe == 1){
            btnTemp = actStartDate;
        }else {
            btnTemp = actEndDate;
        }
        String currentDate = btnTemp.getText().toString();
        // Reads the field text by position: "07/03/24" gives year 24 + 2000 = 2024, month 3 - 1 =
        // 2 because Calendar months start at 0, and day 7.
        int year = Integer.parseInt(currentDate.substring(6, 8)) + 2000;
        int month = Integer.parseInt(currentDate.substring(3, 5)) - 1;
        int day = Integer.parseInt(currentDate.substring(0, 2));
        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                // tipe 1 writes to the start field and 2 to the end field; the picker's month is
                // already zero-based, as Calendar.set expects.
                if(tipe == 1) {
                    actStartDate.setText(dateFormatter.format(newDate.getTime()));
                }else if(tipe == 2){
                    actEndDate.setText(dateFormatter.format(newDate.getTime()));
                }
            }

        }, year, month, day);
        datePickerDialog.show();
    }
    @Override
    public void onClick(View v) {
        // Clicks are routed by comparing the view reference with each stored widget.
        if(v == actStartDate){
            showDateDialog(1);
        }else if( v == actEndDate){
            showDateDialog(2);
        }else if( v == btnFilter){
            // The dates go out as the dd/MM/yy text shown and the id as typed, which may be empty.
            filterCallback.filterResult(actStartDate.getText().toString(),actEndDate.getText().toString(),String.valueOf(mStatus),etIdPel.getText().toString());
            dismiss();
        }else if( v == imgClose){
            dismiss();
        }else if( v == btnReset){
            // Reset sets both dates to the default_date string, clears the other inputs and tells
            // the callback, but leaves the sheet open.
            actStartDate.setText(getResources().getString(R.string.default_date));
            actEndDate.setText(getResources().getString(R.string.default_date));
            actStatus.setText("");
            mStatus = 0;
            etIdPel.setText("");
            filterCallback.resetFilter();
        }
    }
}
