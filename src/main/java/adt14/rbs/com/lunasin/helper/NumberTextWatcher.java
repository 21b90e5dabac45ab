/*
 * Keeps an EditText formatted as a whole number with '.' between groups of three digits while the
 * user types. afterTextChanged strips dots and non-digits from the field, regroups the digits with
 * getDecimalFormattedString and puts the cursor at the end. trimDotOfString undoes the grouping so
 * the plain number can be read back.
 */
package adt14.rbs.com.lunasin.helper;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.StringTokenizer;

public class NumberTextWatcher implements TextWatcher {
    EditText editText;
    public NumberTextWatcher(EditText editText) {
        this.editText = editText;
    }
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    public void afterTextChanged(Editable editable) {
        try {
            // The watcher is detached first because setText below would fire it again and recurse;
            // it is reattached on both the normal path and the exception path.
            editText.removeTextChangedListener(this);
            String value = editText.getText().toString();
            if (value != null && !value.equals("")) {
                if (value.startsWith(".")) {
                    editText.setText("0.");
                }
                // A leading zero not followed by a dot clears the field, so typing "0" or "05"
                // leaves it empty.
                if (value.startsWith("0") && !value.startsWith("0.")) {
                    editText.setText("");
                }
                // Removes grouping dots and anything that is not a digit, so "1.2345" after a
                // keystroke becomes "12345" and is shown as "12.345".
                String str = editText.getText().toString().replaceAll("\\.", "").replaceAll("[^\\d.]", "");
                if (!str.equals(""))
                    editText.setText(getDecimalFormattedString(str));
                editText.setSelection(editText.getText().toString().length());
            }
            editText.addTextChangedListener(this);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            editText.addTextChangedListener(this);
        }
    }


    /**
     * Groups digits by walking from the last character to the first and putting a '.' in front of
     * every fourth one: "1234567" gives "1.234.567". Text that contains a dot is split on it; only
     * the first two pieces are kept, with the second appended after a dot. Empty text throws from
     * charAt.
     */
    public static String getDecimalFormattedString(String value) {
        StringTokenizer lst;
        String str = "";
        String str1 = value;
        String str3 = "";
        lst = new StringTokenizer(value, ".");
        if (lst.countTokens() > 1) {
            str1 = lst.nextToken();
            str = lst.nextToken();
        }
        int i = str1.length() - 1;
        // a trailing dot is kept as-is and skipped when grouping
        if (str1.charAt(str1.length() - 1) == '.') {
            i--;
            str3 = ".";
        }
        int c = 0;
        while (i >= 0) {
            if (c == 3) {
                str3 = "." + str3;
                c = 0;
            }
            str3 = str1.charAt(i) + str3;
            c++;
            i--;
        }
        if (str.length() > 0) {
            return str3 + "." + str;
        } else {
            return str3;
        }

    }

    /**
     * Reverses the grouping: "1.234.567" gives "1234567".
     */
    public static String trimDotOfString(String string) {
        String returnString;
        if (string.contains(".")) {
            returnString = string.replaceAll("\\.", "");
        } else {
            returnString = string;
        }
        return returnString;
    }

}
