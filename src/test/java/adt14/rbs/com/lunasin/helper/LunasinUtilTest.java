/*
 * Checks LunasinUtil's formatting and validation helpers and NumberTextWatcher against fixed
 * inputs and expected outputs. The tests do not depend on each other. The only shared state
 * touched is the default Locale, which one test changes and then restores.
 */
package adt14.rbs.com.lunasin.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: hashing, amounts, padding, password and e-mail checks, periods, grouping. */
@RunWith(RobolectricTestRunner.class)
public class LunasinUtilTest {

    @Test
    public void md5IsLowercaseHexWithLeadingZeros() throws Exception {
        // The second expected digest starts with 0, so a hex conversion that dropped a leading
        // zero from a byte would fail here.
        assertEquals("33b2e7f44f3c403ba522549936ddf2f9", LunasinUtil.md5("Rahasia123"));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", LunasinUtil.md5("a"));
    }

    @Test
    public void amountsUseDotsForThousandsAndCommasForDecimals() {
        // Whole numbers get a dot every three digits, negatives included; doubles get two decimals
        // after a comma unless a decimal count is passed, such as 3 in the last case.
        assertEquals("1.234.567", LunasinUtil.dotThousandSeparator(1234567L));
        assertEquals("0", LunasinUtil.dotThousandSeparator("0"));
        assertEquals("-360.000", LunasinUtil.dotThousandSeparator(-360000L));
        assertEquals("1.234,50", LunasinUtil.dotThousandSeparator(1234.5));
        assertEquals("0,50", LunasinUtil.dotThousandSeparator(0.5));
        assertEquals("12,345", LunasinUtil.dotThousandSeparator(12.345, 3));
        // Repeats two cases under the Indonesian locale to show the output does not follow the
        // device locale; the finally block restores the default so later tests see the original
        // locale.
        Locale device = Locale.getDefault();
        Locale.setDefault(new Locale("in", "ID"));
        try {
            assertEquals("1.234,50", LunasinUtil.dotThousandSeparator(1234.5));
            assertEquals("0,500", LunasinUtil.dotThousandSeparator(0.5, 3));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void paddingFillsOrCutsToTheWidth() {
        // padLeft fills to the width on the left, and when the text is longer it keeps the first
        // characters, so 12345 at width 3 gives 123; padRight cuts the same way.
        assertEquals("00042", LunasinUtil.padLeft('0', 42, 5));
        assertEquals("123", LunasinUtil.padLeft('0', "12345", 3));
        assertEquals("ab  ", LunasinUtil.padRight(' ', "ab", 4));
        assertEquals("abc", LunasinUtil.padRight(' ', "abcdef", 3));
    }

    @Test
    public void passwordStrengthReportsTheFirstFailure() {
        // Checks run in the order length, letters with digits, then guessability, and only the
        // first failure is returned; an empty string means accepted. Budi12345 fails for user budi
        // yet passes with a null user, while Budi9876x passes for budi.
        assertEquals("Password Minimal 8 Karakter", LunasinUtil.checkPasswordStrong("budi", "Ab1"));
        assertEquals("Password harus mengandung angka dan huruf", LunasinUtil.checkPasswordStrong("budi", "abcdefgh"));
        assertEquals("Password terlalu mudah ditebak", LunasinUtil.checkPasswordStrong("budi", "Budi12345"));
        assertEquals("", LunasinUtil.checkPasswordStrong("budi", "Budi9876x"));
        assertEquals("", LunasinUtil.checkPasswordStrong(null, "Budi12345"));
    }

    @Test
    public void emailNeedsALetterTopLevelDomain() {
        // Addresses without a letter top-level domain after a dot, with a hyphen in the host, or
        // containing a space are rejected.
        assertTrue(LunasinUtil.validateEmail("loket01@lunasin.test"));
        assertFalse(LunasinUtil.validateEmail("loket01@lunasin"));
        assertFalse(LunasinUtil.validateEmail("loket01@my-host.com"));
        assertFalse(LunasinUtil.validateEmail("loket 01@lunasin.test"));
    }

    @Test
    public void periodsBecomeMonthSlashYear() {
        // Six digits yyyyMM become MM/yyyy, twelve digits are read as a start and an end period
        // joined by a dash, and empty input stays empty.
        assertEquals("11/2026", LunasinUtil.dateFormatter("202611"));
        assertEquals("10/2026 - 12/2026", LunasinUtil.dateFormatter("202610202612"));
        assertEquals("", LunasinUtil.dateFormatter(""));
    }

    @Test
    public void typedAmountsAreGroupedAndLeadingZerosCleared() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.addTextChangedListener(new NumberTextWatcher(field));
        // Each setText fires the watcher, which strips the dots and regroups: 1.500.0001 becomes
        // 15000001 and then 15.000.001, and a lone 0 is cleared to empty.
        field.setText("1500000");
        assertEquals("1.500.000", field.getText().toString());
        field.setText("1.500.0001");
        assertEquals("15.000.001", field.getText().toString());
        field.setText("0");
        assertEquals("", field.getText().toString());
        assertEquals("1.234.567", NumberTextWatcher.getDecimalFormattedString("1234567"));
        assertEquals("1500", NumberTextWatcher.trimDotOfString("1.500"));
    }
}
