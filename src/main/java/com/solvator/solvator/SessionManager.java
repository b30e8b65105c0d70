/*
 * Records a login in the private login_session preferences: createLoginSession sets is_logged_in
 * and stores the phone number, and apply writes both in the background.
 */
package com.solvator.solvator;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the login in the app's SharedPreferences.
 */
class SessionManager {
    private final SharedPreferences pref;

    SessionManager(Context context) {
        pref = context.getSharedPreferences("login_session", Context.MODE_PRIVATE);
    }

    void createLoginSession(String phone_number) {
        pref.edit().putBoolean("is_logged_in", true).putString("phone_number", phone_number).apply();
    }
}
