package com.solvator.solvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    static LoginActivity activity = null;

    static void type(int field, String text, int button) {
        ((EditText) activity.findViewById(field)).setText(text);
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.login_activity_fr_replace);
    }

    @Test
    public void haveCodeOpensCodeEntryOnlyForANumber() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(R.id.ir_sms_phone, "", R.id.have_code);
        assertEquals(SweetAlertDialog.ERROR_TYPE, SWDialog.dialog.getAlerType());
        assertEquals("شماره تلفن صحیح نیست", SWDialog.dialog.getTitleText());
        assertTrue(shown() instanceof enter_ir_phone);

        type(R.id.ir_sms_phone, "09121234567", R.id.have_code);
        assertTrue(shown() instanceof code_enter);
        assertEquals("09121234567", shown().getArguments().getString("phone_number"));
    }
}
