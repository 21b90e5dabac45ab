/*
 * Static helpers used across screens: an MD5 hex digest, Indonesian-style number text with '.' for
 * thousands and ',' for decimals, fixed-width padding, alert and information dialogs, password and
 * email checks, and period and date strings. Each method works only on its arguments, the clock or
 * the device, so calls need no particular order. The dialog helpers need an Activity context to
 * build their windows.
 */
package adt14.rbs.com.lunasin.helper;

import adt14.rbs.com.lunasin.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Silences the deprecated Resources.getDrawable(int) that simpleInformationDialog uses.
 */
@SuppressWarnings("deprecation")
public class LunasinUtil {
    private static final String TAG = LunasinUtil.class.getSimpleName();

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
     * characters.
     */
    public static String md5(String strValue) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.reset();
        byte[] byteData = md5.digest(strValue.getBytes());
        StringBuilder sb = new StringBuilder();
        for (byte aByteData : byteData) {
            String hex = Integer.toHexString(0xff & aByteData);
            // toHexString drops a leading zero, so byte 0x0A gives "a"; this padding turns it into
            // "0a" and keeps each byte at two characters.
            if (hex.length() == 1) sb.append('0');
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Italian symbols use '.' for grouping, so 1234567 gives "1.234.567"; the pattern has no
     * decimals, so the long prints as a whole number.
     */
    public static String dotThousandSeparator(long value) {
        String pattern = "#,###";
        DecimalFormat decimalFormat = new DecimalFormat(pattern);
        DecimalFormatSymbols formatThousandSeparator = new DecimalFormatSymbols(Locale.ITALY);
        decimalFormat.setDecimalFormatSymbols(formatThousandSeparator);
        return decimalFormat.format(value);
    }

    public static String dotThousandSeparator(String value) {
        // Throws NumberFormatException for text that is not a plain integer, including text that
        // is already formatted, such as "1.000".
        return dotThousandSeparator(Long.parseLong(value));
    }

    /**
     * Formats to two decimals with US symbols, whatever the device's locale, then swaps '.' and ','
     * through a '#' placeholder, so 1234.5 becomes "1.234,50".
     */
    public static String dotThousandSeparator(double value) {
        String pattern = "###,###,###.00";
        DecimalFormat decimalFormat = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US));
        String returnVal = decimalFormat.format(value).replaceAll("\\.", "#").replaceAll(",", ".").replaceAll("#", ",");
        // The pattern needs no integer digit, so 0.5 formats as ".50" and swaps to ",50"; this
        // branch adds a leading "0", giving "0,50".
        if (returnVal.charAt(0) == ',') {
            return "0" + returnVal;
        } else {
            return returnVal;
        }
    }

    /**
     * decimalPlaces of 2 gives the same pattern as the overload above.
     */
    public static String dotThousandSeparator(double value, int decimalPlaces) {
        // Each decimal place adds a mandatory '0', so 3 gives "###,###,###.000", and 1234.5
        // becomes "1.234,500" after the swap below.
        String pattern = "###,###,###.";
        for (int i = 0; i < decimalPlaces; i++) {
            pattern += "0";
        }
        DecimalFormat decimalFormat = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US));
        String returnVal = decimalFormat.format(value).replaceAll("\\.", "#").replaceAll(",", ".").replaceAll("#", ",");
        if (returnVal.charAt(0) == ',') {
            return "0" + returnVal;
        } else {
            return returnVal;
        }
    }

    /**
     * Fits the value's text into exactly totalPadding characters: shorter text gets pad characters
     * in front, and longer text keeps only its first totalPadding characters. For padLeft('0', 42,
     * 5) the loop runs i from 2 down to 0, adds three zeros and gives "00042".
     */
    public static String padLeft(char pad, Object objectvalue, int totalPadding) {
        String value = objectvalue.toString();
        if (value.length() == totalPadding) return value;
        if (value.length() > totalPadding)
            return value.substring(0, totalPadding);
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = totalPadding - value.length() - 1; i >= 0; i--) {
            stringBuilder.append(pad);
        }
        stringBuilder.append(value);
        return stringBuilder.toString();
    }

    /**
     * Works like padLeft, but the pad characters go after the text; longer text is cut to its
     * first totalPadding characters. padRight(' ', "ab", 4) gives "ab  ".
     */
    public static String padRight(char pad, Object objectvalue, final int totalPadding) {
        String value = objectvalue.toString();
        if (value.length() == totalPadding) return value;
        StringBuilder stringBuilder = new StringBuilder();
        if (value.length() > totalPadding) {
            value = value.substring(0, totalPadding);
            return value;
        } else
            stringBuilder.append(value);

        for (int i = totalPadding - value.length() - 1; i >= 0; i--) {
            stringBuilder.append(pad);
        }
        return stringBuilder.toString();
    }

    public static String getPhoneNumber() {
        return "";
    }

    public static void showDialog(final Context ctx, String title, String message, final boolean finishActivityWhenDismiss) {
        // A finishing Activity can no longer host a window, so the dialog is skipped instead of
        // being shown on it.
        if (ctx instanceof Activity)
            if (((Activity) ctx).isFinishing()) {
                return;
            }
        AlertDialog.Builder b = new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The Activity is closed only after the user taps the button, and only
                        // when the context really is an Activity.
                        if (finishActivityWhenDismiss)
                            if (ctx instanceof Activity) {
                                ((Activity) ctx).finish();
                            }
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert);
                b.show();
    }

    /**
     * When the device has no Bluetooth adapter, this tells the user and returns null, so callers
     * must check for null before use.
     */
    public static BluetoothAdapter getBluetoothAdapter(Activity activity) throws Exception {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            showDialog(activity, "", "Maaf, perangkat anda tidak mendukung bluetooth, transaksi tidak bisa dilanjutkan", false);
            return null;
        }
        return bluetoothAdapter;
    }

    public static int dpToPixel(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Multiplies by screen density and truncates, so 10 dp at density 2.75 gives 27 px.
        return (int) (dp * density);
    }

    /**
     * Returns an empty string when the password passes, otherwise the message of the first rule it
     * fails. The checks run in order: at least eight characters, then a digit and a letter. Last,
     * only when a username is given, it rejects passwords that contain both the username (ignoring
     * case) and "123": with username "agent", "Agent1234" fails and "Agent5678" passes.
     */
    public static String checkPasswordStrong(String username, String password) {
        if (password.length() < 8) return "Password Minimal 8 Karakter";
        if (!isPasswordAlphaNumeric(password)) return  "Password harus mengandung angka dan huruf";
        if (username == null) return "";
        if (password.toLowerCase().contains(username.toLowerCase()) && password.contains("123"))
            return "Password terlalu mudah ditebak";
        return "";
    }

    private static boolean isPasswordAlphaNumeric(String password) {
        // String.matches must cover the whole string, so the leading and trailing .* let a single
        // digit or ASCII letter anywhere satisfy each check.
        return password.matches(".*[0-9].*") && password.matches(".*[A-Za-z].*");
    }

   public static boolean validateEmail(String emailStr) {
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = pattern.matcher(emailStr);
         return matcher.matches();
    }

    /**
     * Turns a yyyyMM period, or two periods run together as yyyyMMyyyyMM, into "MM/yyyy" or
     * "MM/yyyy - MM/yyyy". Null or empty input gives an empty string. Text shorter than six
     * characters, or seven to eleven characters long, throws from substring.
     */
    public static String dateFormatter(String date) {
        if (date == null || date.equals(""))
            return "";
        boolean isRangePeriod = isRangePeriod(date);
        Date firstDate = new Date();
        Date lastDate = new Date();
        Locale locale = new Locale("id-ID");
        String firstDateString = date.substring(0, 6);
        SimpleDateFormat format1 = new SimpleDateFormat("yyyyMM");
        // If parsing fails, the stack trace is printed and the Date still holds the current time,
        // so the current month is shown.
        try {
            firstDate = format1.parse(firstDateString);

            if (isRangePeriod) {
                lastDate = format1.parse(date.substring(6, 12));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (!isRangePeriod) {
            return new SimpleDateFormat("MM/yyyy", locale).format(firstDate.getTime());
        } else {
            return new SimpleDateFormat("MM/yyyy", locale).format(firstDate.getTime()) + " - " + new SimpleDateFormat("MM/yyyy", locale).format(lastDate.getTime());
        }
    }

    private static boolean isRangePeriod(String date) {
        // Any text longer than six characters counts as a range, and the second period is read
        // from characters 6 to 12.
        if (date.length() > 6)
            return true;
        return false;
    }

    public static boolean emptyFormChecker(EditText editText) {
        // True only when the field holds no characters; spaces count as content.
        return editText.getText().toString().equals("") && editText.getText().toString().isEmpty();
    }

    /**
     * Shows the shared empty-field message on the field and moves focus to it, so the user sees
     * which field to fill.
     */
    public static void errorEmpty(EditText editText) {
        editText.setError(editText.getContext().getResources().getString(R.string.empty_form_message));
        editText.requestFocus();
    }

    /**
     * Builds a dialog from simple_information_dialog but does not show it, so the caller must call
     * show() on the result. A type of 1 picks the done icon and any other value the close icon;
     * the button only dismisses the dialog.
     */
    public static androidx.appcompat.app.AlertDialog simpleInformationDialog(Activity activity, String title, String message, String textbutton, int type){
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);

        // The content view is passed as parent only so that layout parameters resolve;
        // attachToRoot false leaves the view free for the dialog.
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.simple_information_dialog, viewGroup, false);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setView(dialogView);
        final androidx.appcompat.app.AlertDialog alert = builder.create();
        Button buttonPositive = dialogView.findViewById(R.id.btn_done);
        TextView tvTitle = dialogView.findViewById(R.id.tv_title);
        TextView tvMessage = dialogView.findViewById(R.id.tv_message);
        ImageView imgType = dialogView.findViewById(R.id.img_type);
        tvTitle.setText(title);
        tvMessage.setText(message);
        buttonPositive.setText(textbutton);
        if(type == 1) {
            imgType.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_done));
        } else {
            imgType.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_close));
        }
        if (buttonPositive != null) {
            buttonPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert.dismiss();
                }
            });
        }
        return alert;
    }

    /**
     * Formats the current day in the device's default time zone as dd/MM/yy.
     */
    public static String getToday() {
        Calendar c = Calendar.getInstance();

        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy", Locale.US);
        String todayDate = df.format(c.getTime());
        return todayDate;
    }


    /**
     * Moves today by i days, negative for the past, with Calendar carrying over month and year
     * ends, and formats the result as dd/MM/yy.
     */
    public static String getDaysCounter(int i) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, i);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.US);
        String resultDate = sdf.format(c.getTime());
        return resultDate;
    }


}
