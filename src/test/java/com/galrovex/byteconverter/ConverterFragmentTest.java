/*
 * Drives the converter screen through Robolectric by typing into the value field, opening the unit
 * popup and reading the result views and default SharedPreferences. The chosen source unit is
 * stored under "convertFrom" as its display label. The tests check that the label and the byte
 * results follow that unit, including across an activity recreate.
 */
package com.galrovex.byteconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConverterFragmentTest {
    /**
     * These are the popup's unit views from Bytes to Petabytes, and exactly one of them should
     * carry the check drawable.
     */
    private static final int[] UNIT_IDS =
            {R.id.byteimg, R.id.kilobyte, R.id.megabyte, R.id.gigabyte, R.id.terabyte, R.id.petabyte};

    /**
     * JUnit makes a new instance for each test, so every test starts with a freshly set-up
     * activity.
     */
    private final ActivityController<MainActivity> controller =
            Robolectric.buildActivity(MainActivity.class).setup();

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    private void type(String value) {
        ((EditText) controller.get().findViewById(R.id.value)).setText(value);
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(controller.get());
    }

    /**
     * This returns the latest shown dialog, so it is valid only right after the click that opens
     * the popup.
     */
    private AlertDialog openPopup() {
        controller.get().findViewById(R.id.convertFromEdit).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Drawables are compared by the resource id Robolectric recorded for them.
     */
    private static int drawableOf(AlertDialog dialog, int id) {
        return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsConverterWithDefaultUnit() {
        assertEquals("Bytes", text(R.id.convertFromText));
        assertEquals("", text(R.id.ansB));
    }

    @Test
    public void convertShowsAllSixUnits() {
        // A lone decimal point must leave the results empty.
        type(".");
        assertEquals("", text(R.id.ansB));
        type("1048576");
        assertEquals("1,048,576", text(R.id.ansB));
        assertEquals("1,024", text(R.id.ansKb));
        assertEquals("1", text(R.id.ansMb));
        // 1048576 bytes is 1 MB, so GB is 1/1024 and TB is 1/1024²; the PB value is rounded to 20
        // decimal places.
        assertEquals("0.0009765625", text(R.id.ansGb));
        assertEquals("0.00000095367431640625", text(R.id.ansTb));
        assertEquals("0.00000000093132257462", text(R.id.ansPb));
    }

    @Test
    public void chooseUnitStoresItAndConvertsFromIt() {
        type("1");
        AlertDialog dialog = openPopup();
        assertTrue(dialog.isShowing());
        // Back must not dismiss the popup, while choosing a unit does.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertEquals(R.drawable.check, drawableOf(dialog, R.id.byteimg));
        assertEquals(R.drawable.uncheck, drawableOf(dialog, R.id.kilobyte));

        dialog.findViewById(R.id.kilobyte).performClick();
        assertFalse(dialog.isShowing());
        for (int id : UNIT_IDS) {
            assertEquals(id == R.id.kilobyte ? R.drawable.check : R.drawable.uncheck, drawableOf(dialog, id));
        }
        // The stored value is the same label shown in convertFromText.
        assertEquals("KB Kilo Bytes", preferences().getString("convertFrom", null));
        assertEquals("KB Kilo Bytes", text(R.id.convertFromText));
        // The typed 1 is reconverted at once from the new unit, so 1 KB gives 1,024 bytes.
        assertEquals("1,024", text(R.id.ansB));
        type("2");
        assertEquals("2,048", text(R.id.ansB));

        // After recreate, both the label and the check mark come back from the stored preference.
        controller.recreate();
        assertEquals("KB Kilo Bytes", text(R.id.convertFromText));
        assertEquals(R.drawable.check, drawableOf(openPopup(), R.id.kilobyte));
    }

    @Test
    public void closeLeavesUnitAsItWas() {
        AlertDialog dialog = openPopup();
        dialog.findViewById(R.id.closeImg).performClick();
        assertFalse(dialog.isShowing());
        // Closing writes nothing, so the key stays absent and the default label remains.
        assertFalse(preferences().contains("convertFrom"));
        assertEquals("Bytes", text(R.id.convertFromText));
    }

    @Test
    public void eachUnitConvertsToBytes() {
        String[][] cases = {
            {"Bytes", "1"},
            {"KB Kilo Bytes", "1,024"},
            {"MB Mega Bytes", "1,048,576"},
            {"GB Giga Bytes", "1,073,741,824"},
            {"TB Tera Bytes", "1,099,511,627,776"},
            {"PB Peta Bytes", "1,125,899,906,842,624"},
        };
        for (String[] c : cases) {
            // commit() writes synchronously, so the value typed next is converted from this unit.
            preferences().edit().putString("convertFrom", c[0]).commit();
            type("1");
            assertEquals(c[0], c[1], text(R.id.ansB));
        }
    }

    @Test
    public void clearingTheFieldKeepsLastResults() {
        type("5");
        // An empty field keeps the last answers: those for 5 bytes, where 5/1024 gives
        // 0.0048828125 KB.
        type("");
        assertEquals("5", text(R.id.ansB));
        assertEquals("0.0048828125", text(R.id.ansKb));
    }
}
