/*
 * Robolectric tests that drive MiningActivity through its own buttons and dialogs, and check its
 * SQLite store directly. views() flattens a view tree depth-first into every TextView in layout
 * order, which includes Buttons and EditTexts. text() joins their texts with newlines, so a card's
 * assertions read as one block. click() finds a view by exact label, and press() clicks a button
 * of the latest AlertDialog. Both then idle the main looper so that queued work, such as
 * dismissing a dialog or refreshing the list, runs before the next assertion.
 */
package com.ralmeria.nmsatlas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MiningTest {
    /**
     * JUnit makes a new instance for each test, so each test starts with a freshly set up
     * activity.
     */
    MiningActivity a = Robolectric.buildActivity(MiningActivity.class).setup().get();

    static void views(View v, ArrayList<TextView> out) {
        if (v instanceof TextView) out.add((TextView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
    }
    static ArrayList<TextView> views(View v) { ArrayList<TextView> l = new ArrayList<>(); views(v, l); return l; }
    static String text(View v) { StringBuilder s = new StringBuilder(); for (TextView t : views(v)) s.append(t.getText()).append('\n'); return s.toString(); }
    static void click(View root, String label) {
        // Only the first view with the label is clicked; with several cards that is the topmost
        // one.
        for (TextView t : views(root)) if (t.getText().toString().equals(label)) { t.performClick(); shadowOf(Looper.getMainLooper()).idle(); return; }
        throw new AssertionError("no " + label);
    }
    static void press(int which) { ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick(); shadowOf(Looper.getMainLooper()).idle(); }
    String cards() { return text(a.list); }

    /** Fills the open form's fields in order and presses Save. */
    void save(String... values) {
        int i = 0;
        // Values go to EditTexts in layout order. Extra values are dropped, and fields past the
        // last value keep their current text.
        for (TextView t : views(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()))
            if (t instanceof EditText && i < values.length) t.setText(values[i++]);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    @Test public void launcherButtonOpensMining() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.getWindow().getDecorView(), "Mining Facilities");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MiningActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test public void addShowsCardAndEmptyNameSavesNothing() {
        assertTrue(cards().contains("No mines yet."));
        click(a.getWindow().getDecorView(), "+ Add Mine / Farm");
        // The name is padded with spaces, and the card assertion expects it shown without them.
        save(" Copper Mine ", "Copper", "12000", "6 hours", "2000/hr", "Base", "");
        assertTrue(cards(), cards().contains("Copper Mine\nResource: Copper | Storage: 12000\nPer hour: 2000/hr | Full in: 6 hours\nLocation: Base\nCollected"));
        click(a.getWindow().getDecorView(), "+ Add Mine / Farm");
        // A blank name must save nothing, so the store still holds one mine.
        save("  ", "Gold");
        assertEquals(1, a.db.mines().size());
    }

    @Test public void collectedShowsLastCollectedAndEditKeepsIt() {
        click(a.getWindow().getDecorView(), "+ Add Mine / Farm");
        save("Copper Mine");
        assertFalse(cards().contains("Last collected: "));
        click(a.list, "Collected");
        String collected = a.db.mines().get(0).lastCollected;
        assertTrue(cards().contains("Last collected: " + collected));
        click(a.list, "Edit");
        save("Iron Mine", "Ferrite");
        // After the edit, lastCollected is unchanged, empty fields show "—", and the empty
        // location and notes give no line.
        assertEquals("Iron Mine\nResource: Ferrite | Storage: —\nPer hour: — | Full in: —\nLast collected: " + collected + "\nCollected\nEdit\nDelete\n", cards());
    }

    @Test public void deleteFromCardAndFromEditDialogAfterConfirmation() {
        for (String n : new String[]{"Copper Mine", "Gold Farm"}) { click(a.getWindow().getDecorView(), "+ Add Mine / Farm"); save(n); }
        // Mines are listed oldest first, so this Delete belongs to Copper Mine.
        click(a.list, "Delete");
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, a.db.mines().size());
        click(a.list, "Delete");
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(cards().contains("Copper Mine"));
        click(a.list, "Edit");
        // The neutral button of the edit form opens the same delete confirmation as the card.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("Delete mine?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(cards().contains("No mines yet."));
    }

    @Test public void dbInsertsNewAndUpdatesByIdAndReadsNullAsEmpty() {
        MainActivity.Mine m = new MainActivity.Mine();
        // A null field is written as NULL and must read back as "".
        m.name = "Copper Mine"; m.notes = null;
        // saveMine does not set m.id, so the second call still sees -1 and inserts a second row.
        a.db.saveMine(m); a.db.saveMine(m);
        ArrayList<MainActivity.Mine> all = a.db.mines();
        assertEquals(2, all.size());
        assertEquals("", all.get(0).notes);
        MainActivity.Mine first = all.get(0);
        first.name = "Iron Mine";
        // first carries its id from the table, so this call updates that row rather than
        // inserting.
        a.db.saveMine(first);
        assertEquals("Iron Mine", a.db.mine(first.id).name);
        assertEquals("Copper Mine", a.db.mine(all.get(1).id).name);
        assertEquals(2, a.db.mines().size());
    }
}
