/*
 * Fetches one bitmap from a URL in doInBackground and hands it to onPostExecute on the UI thread,
 * which sets it on the ImageView fixed at construction.
 */
package com.solvator.solvator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads one image off the UI thread and sets it on the given ImageView.
 */
class imageDownload extends AsyncTask<String, Void, Bitmap> {

    private final ImageView image_view;

    imageDownload(Context context, ImageView image_view) {
        this.image_view = image_view;
    }

    /**
     * An AsyncTask runs only once, so each image needs a fresh instance.
     */
    void get_image(String url) {
        this.execute(url);
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only urls[0] is read, the single URL get_image passes; try-with-resources closes the
        // stream whether or not decoding succeeds.
        try (InputStream in = new URL(urls[0]).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap, from a failed download or from data decodeStream cannot read, leaves the
        // view's current image in place.
        if (bitmap != null) image_view.setImageBitmap(bitmap);
    }
}
