/*
 * Drives LoginActivity under Robolectric against the StoreServer process: the tests type into
 * fields, click buttons, idle the paused main looper and read back the latest SweetAlertDialog,
 * the fragment in login_activity_fr_replace and the login_session preferences. The static helpers
 * all act on the shared activity field, so a test must point it at the screen it works on before
 * calling them; other test classes reuse await and latest.
 */
package com.solvator.solvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * A test switches screens by assigning this, as the get-code test does to return to an earlier
     * code entry screen after opening a new phone screen.
     */
    static LoginActivity activity = null;

    /** Idles the paused main looper until done holds, for at most ten seconds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms make the ten seconds; idling after each sleep runs the callbacks
        // that network threads posted to the main looper in the meantime.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the condition still does not hold when the rounds run out.
        assertTrue(done.getAsBoolean());
    }

    static void type(int field, String text, int button) {
        ((EditText) activity.findViewById(field)).setText(text);
        activity.findViewById(button).performClick();
        // One idle runs the click's direct work, so a fragment swap made in the handler is visible
        // on return; server answers still need await.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SweetAlertDialog latest() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types text into field, clicks button and waits for the next alert after the spinner. */
    static SweetAlertDialog alertAfter(int field, String text, int button) throws InterruptedException {
        SweetAlertDialog before = latest();
        type(field, text, button);
        // Comparing with the dialog that was latest before typing keeps an earlier alert from
        // passing as the answer, and the type check skips the progress spinner that is latest
        // while the request runs.
        await(() -> latest() != before && latest().getAlerType() != SweetAlertDialog.PROGRESS_TYPE);
        return latest();
    }

    static Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.login_activity_fr_replace);
    }

    static LoginActivity openCodeEntry(String phone) throws InterruptedException {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(R.id.ir_sms_phone, phone, R.id.get_code_btn);
        await(() -> shown() instanceof code_enter);
        // code_enter must receive the typed number in its arguments under phone_number.
        assertEquals(phone, shown().getArguments().getString("phone_number"));
        return activity;
    }

    static SharedPreferences session() {
        return activity.getSharedPreferences("login_session", Context.MODE_PRIVATE);
    }

    static void assertStoreStartedWithSession(String phone) throws InterruptedException {
        // peek leaves the intent queued, so getNextStartedActivity can still take it afterwards.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(session().getBoolean("is_logged_in", false));
        assertEquals(phone, session().getString("phone_number", null));
    }

    @Test
    public void haveCodeOpensCodeEntryOnlyForANumber() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No server runs in this test, so both results come from the click alone, with no request
        // answered.
        type(R.id.ir_sms_phone, "", R.id.have_code);
        assertEquals(SweetAlertDialog.ERROR_TYPE, latest().getAlerType());
        assertEquals("شماره تلفن صحیح نیست", latest().getTitleText());
        assertTrue(shown() instanceof enter_ir_phone);

        type(R.id.ir_sms_phone, "09121234567", R.id.have_code);
        assertTrue(shown() instanceof code_enter);
        assertEquals("09121234567", shown().getArguments().getString("phone_number"));
    }

    @Test
    public void getCodeThenEnterItAgainstTheStandIn() throws Exception {
        StandIn server = new StandIn("stubs/categories.tsv");
        try {
            activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // StoreServer.sendCode rejects anything not shaped as 09 plus nine digits, so an empty
            // number gets its error title.
            SweetAlertDialog alert = alertAfter(R.id.ir_sms_phone, "", R.id.get_code_btn);
            assertEquals(SweetAlertDialog.ERROR_TYPE, alert.getAlerType());
            assertEquals("شماره تلفن معتبر نیست", alert.getTitleText());

            LoginActivity codeEntry = openCodeEntry("09121234567");
            activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // The same number again while its code is within its 120 seconds gets the msg answer,
            // shown as a warning, and no new code is printed.
            alert = alertAfter(R.id.ir_sms_phone, "09121234567", R.id.get_code_btn);
            assertEquals(SweetAlertDialog.WARNING_TYPE, alert.getAlerType());
            assertEquals("کد تایید قبلاً ارسال شده است", alert.getTitleText());

            activity = codeEntry;
            String printed = server.printedCode("09121234567");
            // Picks an entry that surely differs from the printed code, so this first attempt must
            // fail.
            alert = alertAfter(R.id.enter_code_txt, printed.equals("00000") ? "11111" : "00000", R.id.enter_btn);
            assertEquals(SweetAlertDialog.ERROR_TYPE, alert.getAlerType());
            assertEquals("کد تایید صحیح نیست", alert.getTitleText());
            // A failed check must not write a session.
            assertFalse(session().contains("phone_number"));
            type(R.id.enter_code_txt, printed, R.id.enter_btn);
            assertStoreStartedWithSession("09121234567");

            // The number is verified now: get code answers success, logs in and opens the store.
            session().edit().clear().commit();
            activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            alert = alertAfter(R.id.ir_sms_phone, "09121234567", R.id.get_code_btn);
            assertEquals(SweetAlertDialog.SUCCESS_TYPE, alert.getAlerType());
            assertEquals("شماره شما تایید شده است", alert.getTitleText());
            // The server now lists the number as verified, so no code is sent and the session
            // comes straight from the success answer.
            assertStoreStartedWithSession("09121234567");
        } finally {
            server.stop();
        }
    }
}
