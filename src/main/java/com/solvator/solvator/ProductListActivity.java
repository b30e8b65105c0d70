/*
 * Sets SWDialog's context and, on a fresh start, puts product_list straight into the window's
 * content frame, with no layout of its own.
 */
package com.solvator.solvator;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts product_list.
 */
public class ProductListActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SWDialog builds its dialogs on this context.
        SWDialog.context = this;
        // Skipped after a restore, when the fragment manager brings the fragment back itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new product_list()).commit();
        }
    }
}
