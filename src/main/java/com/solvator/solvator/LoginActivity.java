/*
 * Starts the login flow: sets SWDialog's context, inflates the login layout and, on a fresh start
 * only, adds enter_ir_phone into login_activity_fr_replace.
 */
package com.solvator.solvator;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts the login steps: enter_ir_phone first, which replaces itself with code_enter.
 */
public class LoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SWDialog builds its dialogs on this context.
        SWDialog.context = this;
        setContentView(R.layout.activity_login);
        // After a restore the fragment manager has already put the fragment back, so adding
        // another would stack a second phone screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.login_activity_fr_replace, new enter_ir_phone()).commit();
        }
    }
}
