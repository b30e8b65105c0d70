/*
 * Checks for a validated network when the activity starts. When there is none, it shows a warning
 * alert that cannot be cancelled, and its button ends the process. When there is one, it builds a
 * WebView with JavaScript enabled, loads the storefront page and makes that view the screen. The
 * WebViewClient opens and closes SWDialog loading spinners around page loads and shows the same
 * exit alert on any load error. It also serves image requests from the app cache directory,
 * downloading each image and re-encoding it as PNG the first time it is requested.
 */
package com.solvator.solvator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class MainActivity extends AppCompatActivity {

    /**
     * Returns true only when the active network reports the validated capability. A null
     * capabilities object counts as offline.
     */
    public boolean hasInternetConnection(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities connection = connectivityManager.getNetworkCapabilities(network);
        return (connection != null &&
                connection.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because every SWDialog helper builds its dialog on this context.
        SWDialog.context = this;
        // This check is synchronous, so the loading dialog is dismissed right after it.
        // dismis_loading closes the loading dialog shown last, so no other show_loading may come
        // between these two lines.
        SWDialog.show_loading("درحال بارگذاری...");
        boolean stats = hasInternetConnection(SWDialog.context);
        SWDialog.dismis_loading();
        Log.d("MainActivity",""+stats);
        if(!stats) {
            // Offline path: no content view is ever set, and the alert cannot be cancelled, so its
            // button is the only way on; that button exits the whole process with status 1.
            SWDialog.make_alert("خطا در اتصال به سرور، لطفا بعداً امتحان نمایید.", SweetAlertDialog.WARNING_TYPE,"خروج", new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    System.exit(1);
                }
            });
        }else{
            // This spinner stays up until onPageFinished closes it, once the first page has
            // loaded.
            SWDialog.show_loading("درحال بارگذاری...");
            // The view is built in code and only becomes visible through setContentView after the
            // first load has started.
            final WebView mWebview  = new WebView(getBaseContext());
            mWebview.getSettings().setJavaScriptEnabled(true);
            mWebview.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    SWDialog.make_alert("خطا در اتصال به سرور، لطفا بعداً امتحان نمایید.", SweetAlertDialog.WARNING_TYPE,"خروج", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            System.exit(1);
                        }
                    });
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Only the loading dialog most recently shown through SWDialog is closed here.
                    SWDialog.dismis_loading();
                    super.onPageFinished(view, url);
                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Only links containing the site host get a spinner. The next onPageFinished
                    // closes it. Other links load with no spinner.
                    if(url.toLowerCase().contains("topup-store.example")) {
                        SWDialog.show_loading("درحال بارگذاری...");
                    }
                    // Every link, on the site or off it, is loaded in this same WebView.
                    view.loadUrl(url);
                    return true; // then it is not handled by default action
                }
                public WebResourceResponse shouldInterceptRequest(final WebView view, final String url)
                {
                    try {
                        if(isImage(url)) {
                            File f  = new File(getCacheDir().getAbsolutePath() + "/" + get_file_name_from_url(url));
                            // A cache hit skips the download and goes straight to reading the
                            // stored file.
                            if (!f.exists())
                            {
                                InputStream in = new URL(url).openStream();
                                Bitmap image = BitmapFactory.decodeStream(in);
                                in.close();
                                // Data that does not decode is left to the WebView and not cached.
                                if (image == null) return null;
                                FileOutputStream fos = new FileOutputStream(new File(getCacheDir().getAbsolutePath() + "/" + get_file_name_from_url(url)));
                                // The decoded bitmap is stored as PNG, so the cached bytes are PNG
                                // whatever format the server sent.
                                image.compress(Bitmap.CompressFormat.PNG, 100, fos );
                                fos.close();
                            }
                            // Reached both after a fresh download and on a cache hit. The stream
                            // is handed to the WebView, which reads the body from it.
                            FileInputStream fs = new FileInputStream(new File(getCacheDir().getAbsolutePath() + "/" + get_file_name_from_url(url)));
                            return new WebResourceResponse("image/jpeg", "utf-8", fs);
                        }
                    }
                    catch (IOException e) {
                        // Any I/O failure, in the download or in the file access, falls back to
                        // normal WebView loading.
                        return null;
                    }
                    return null;
                }
                @Override
                public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                    SWDialog.make_alert("خطا در اتصال به سرور، لطفا بعداً امتحان نمایید.", SweetAlertDialog.WARNING_TYPE,"خروج", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            System.exit(1);
                        }
                    });
                }
            });
            // Loading starts before the view is attached. The WebViewClient callbacks close the
            // spinner or raise the alert later.
            mWebview.loadUrl("https://topup-store.example/?view=app_view");
            setContentView(mWebview);
        }
    }



    /**
     * A case-sensitive suffix test against the eight listed forms only. "photo.JPG" matches, but
     * "photo.Png" does not, and neither does "a.png?v=2", because the query comes last.
     */
    Boolean isImage(String path) {
        final String[] imageExtensions = new String[] { "jpg", "jpeg", "png", "gif", "JPG", "JPEG", "PNG", "GIF" };
        for (final String extension: imageExtensions) {
            if (path.endsWith(extension)) return true;
        }
        return false;
    }

    private String get_file_name_from_url(String url) {
        if (url == null) return "";
        try {
            URL resource = new URL(url);
            String host = resource.getHost();
            if (host.length() > 0 && url.endsWith(host)) return "";
        }
        catch(MalformedURLException e) {
            return "";
        }
        int length = url.length();
        int lastQMPos = url.lastIndexOf('?');
        // A missing '?' or '#' becomes the string length, so Math.min picks the other marker or
        // the end of the string.
        if (lastQMPos == -1) lastQMPos = length;
        int lastHashPos = url.lastIndexOf('#');
        if (lastHashPos == -1) lastHashPos = length;
        int endIndex = Math.min(lastQMPos, lastHashPos);
        // The name starts after the last '/' before that end, so a '/' in the query is not taken.
        int startIndex = url.lastIndexOf('/', endIndex - 1) + 1;
        return url.substring(startIndex, endIndex);
    }


}
