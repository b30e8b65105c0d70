/*
 * Runs product_list against the StoreServer process: with the categories file the icons fill rows
 * of two and download, and with an answer lacking the icon field the fragment shows its error
 * alert.
 */
package com.solvator.solvator;

import static com.solvator.solvator.LoginActivityTest.await;
import static com.solvator.solvator.LoginActivityTest.latest;
import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest {

    @Test
    public void iconsAreLaidOutTwoPerRowAndDownloaded() throws Exception {
        StandIn server = new StandIn("stubs/categories.tsv");
        try {
            ProductListActivity activity = Robolectric.buildActivity(ProductListActivity.class).setup().get();
            LinearLayout rows = activity.findViewById(R.id.product_images);
            // Both rows exist once the category answer has been laid out.
            await(() -> rows.getChildCount() == 2);
            // Three active top-level categories: a full row, then a row of one.
            assertEquals(2, ((LinearLayout) rows.getChildAt(0)).getChildCount());
            assertEquals(1, ((LinearLayout) rows.getChildAt(1)).getChildCount());
            ImageView last = (ImageView) ((LinearLayout) rows.getChildAt(1)).getChildAt(0);
            await(() -> last.getDrawable() != null);
            // The width comes from decoding the served file, so it shows the download finished and
            // reached the view.
            assertEquals(48, ((BitmapDrawable) last.getDrawable()).getBitmap().getWidth());
        } finally {
            server.stop();
        }
    }

    @Test
    public void anAnswerWithoutIconShowsTheUnknownError() throws Exception {
        Path data = Files.createTempFile("categories", ".tsv");
        // One row: id 1, parent 0, active 1, a title and no fifth column, so
        // StoreServer.categoryJson leaves out the icon key.
        Files.writeString(data, "1\t0\t1\tشارژ\n");
        StandIn server = new StandIn(data.toString());
        try {
            Robolectric.buildActivity(ProductListActivity.class).setup();
            // Waits for an error in particular, since other dialogs may be latest before it.
            await(() -> latest() != null && latest().getAlerType() == SweetAlertDialog.ERROR_TYPE);
            assertEquals("خطای ناشناسی رخ داده است.", latest().getTitleText());
        } finally {
            server.stop();
        }
    }
}
