/*
 * Checks that the two-button dialog row, inflated from its layout under Robolectric, passes each
 * setter's text and colour to the matching TextView and sends each click only to the handler set
 * for that button.
 */
package com.dialog.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.splits.installer.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DlgTwoBtnTest {

    @Test
    public void eachButtonShowsItsTextAndColourAndRunsItsOwnHandler() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The row is inflated with a null parent, so it is attached to no window; performClick
        // still runs the click listeners.
        DlgTwoBtn row = (DlgTwoBtn) LayoutInflater.from(activity).inflate(R.layout.dlg_two_btn, null);
        List<String> clicks = new ArrayList<>();
        row.setCancelText("No");
        row.setSureText("Yes");
        row.setCancelColor(Color.RED);
        row.setSureColor(Color.GREEN);
        row.setCancelClick(v -> clicks.add("cancel"));
        row.setSureClick(v -> clicks.add("sure"));

        TextView cancel = row.findViewById(R.id.dlg_two_btn_cancel);
        TextView sure = row.findViewById(R.id.dlg_two_btn_sure);
        assertEquals("No", cancel.getText().toString());
        assertEquals("Yes", sure.getText().toString());
        assertEquals(Color.RED, cancel.getCurrentTextColor());
        assertEquals(Color.GREEN, sure.getCurrentTextColor());
        cancel.performClick();
        // Checking after each click, not only at the end, shows that the cancel click did not also
        // run the sure handler.
        assertEquals(List.of("cancel"), clicks);
        sure.performClick();
        assertEquals(List.of("cancel", "sure"), clicks);
    }
}
