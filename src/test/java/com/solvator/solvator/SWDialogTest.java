/*
 * Checks SWDialog's static helpers on a plain Activity: make_alert's defaults, confirm's buttons
 * and callback, and that dismis_loading closes only the dialog held in SWDialog.dialog.
 */
package com.solvator.solvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SWDialogTest {

    @Test
    public void alertDefaultsAndConfirmPrompt() {
        // SWDialog builds every dialog on this static context, so it must be set before any helper
        // runs.
        SWDialog.context = Robolectric.buildActivity(Activity.class).setup().get();
        SWDialog.show_loading("...");
        SweetAlertDialog loading = SWDialog.dialog;
        // Type 0 gives a SUCCESS alert with the default confirm text.
        SWDialog.make_alert("done", 0);
        SweetAlertDialog alert = LoginActivityTest.latest();
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, alert.getAlerType());
        assertEquals("باشه", alert.getConfirmText());

        final boolean[] confirmed = {false};
        SWDialog.confirm("sure?", d -> confirmed[0] = true);
        SweetAlertDialog prompt = LoginActivityTest.latest();
        assertEquals(SweetAlertDialog.NORMAL_TYPE, prompt.getAlerType());
        assertEquals("لغو", prompt.getCancelText());
        assertEquals("تایید", prompt.getConfirmText());
        // The prompt is not SWDialog.dialog, so dismis_loading leaves it up.
        SWDialog.dismis_loading();
        assertFalse(loading.isShowing());
        assertTrue(prompt.isShowing());
        // Clicking the library's confirm button must run the listener given to confirm.
        prompt.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(confirmed[0]);
    }
}
