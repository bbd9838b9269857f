package com.netease.unisdk.ally.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.netease.unisdk.ally.pay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private int backs;

    private ConfirmDialog showDialog() {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.show(() -> backs++);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void backTellsTheListenerAndCloses() {
        ConfirmDialog dialog = showDialog();
        Dialog shown = ShadowDialog.getLatestDialog();
        TextView back = shown.findViewById(R.id.back_btn);
        assertEquals(activity.getString(R.string.ally_b_back), back.getText().toString());
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.ally_confirm_dialog_width),
                shown.getWindow().getAttributes().width);
        back.performClick();
        assertEquals(1, backs);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void continueOnlyCloses() {
        ConfirmDialog dialog = showDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.continue_btn).performClick();
        assertEquals(0, backs);
        assertFalse(dialog.isShowing());
    }
}
