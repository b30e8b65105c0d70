/*
 * Exercises MainActivity's WebView store under Robolectric: setNetwork fakes the active network's
 * capabilities, and the tests call the activity's WebViewClient callbacks by hand, checking the
 * spinner held in SWDialog.dialog, the connection alert and image files in the app's cache
 * directory.
 */
package com.solvator.solvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static void setNetwork(boolean validated) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // Without VALIDATED the activity builds no WebView and shows only the connection alert, as
        // the offline test checks.
        if (validated) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    static WebView startStore() {
        setNetwork(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The WebView is the first child of the content frame, with no layout around it.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void storeLoadsWithSpinnerUntilPageFinishes() {
        WebView web = startStore();
        assertEquals("https://topup-store.example/?view=app_view", shadowOf(web).getLastLoadedUrl());
        assertEquals(SweetAlertDialog.PROGRESS_TYPE, SWDialog.dialog.getAlerType());
        assertTrue(SWDialog.dialog.isShowing());
        // Robolectric does not run page loads, so each load's end is signalled by calling
        // onPageFinished here.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertFalse(SWDialog.dialog.isShowing());

        // A store link shows the spinner again and loads in the same view; another host does not.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://topup-store.example/cart"));
        assertTrue(SWDialog.dialog.isShowing());
        assertEquals("https://topup-store.example/cart", shadowOf(web).getLastLoadedUrl());
        client.onPageFinished(web, "https://topup-store.example/cart");
        client.shouldOverrideUrlLoading(web, "https://other.example/");
        // The other host gets no spinner, so it stays hidden after the cart page finished.
        assertFalse(SWDialog.dialog.isShowing());

        // -2 is WebViewClient.ERROR_HOST_LOOKUP; this error must turn into the connection alert.
        client.onReceivedError(web, -2, "failed", "https://topup-store.example/");
        assertConnectionAlert();
    }

    @Test
    public void offlineStartShowsOnlyTheConnectionAlert() {
        setNetwork(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No child in the content frame: an offline start never adds the WebView.
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        assertConnectionAlert();
    }

    @Test
    public void storeImagesAreDownloadedOnceThenServedFromTheCache() throws Exception {
        WebView web = startStore();
        WebViewClient client = shadowOf(web).getWebViewClient();
        String icon = "https://topup-store.example/images/mci.png";
        File cached = new File(web.getContext().getCacheDir(), "mci.png");
        StandIn server = new StandIn("stubs/categories.tsv");
        try {
            // The first request is fetched from the server and answered; the file is saved under
            // the URL's last path name, and bytes 1 to 3 of a PNG read PNG.
            assertNotNull(client.shouldInterceptRequest(web, icon));
            assertEquals("PNG", new String(Files.readAllBytes(cached.toPath()), 1, 3));
            // A slash in the query leaves the file name to the path.
            assertNotNull(client.shouldInterceptRequest(web, "https://topup-store.example/images/rightel.png?from=/list.png"));
            assertTrue(new File(web.getContext().getCacheDir(), "rightel.png").exists());
            // An answer that is no image is left to the WebView, and nothing is cached.
            ShadowBitmapFactory.setAllowInvalidImageData(false);
            assertNull(client.shouldInterceptRequest(web, "https://topup-store.example/api/get_tr_category?as=.png"));
            assertFalse(new File(web.getContext().getCacheDir(), "get_tr_category").exists());
        } finally {
            server.stop();
        }
        // No server answers after stop, so this response can only come from the cached file, and
        // its length must match it.
        WebResourceResponse fromCache = client.shouldInterceptRequest(web, icon);
        assertEquals(cached.length(), fromCache.getData().readAllBytes().length);
        // The page URL names no image, so it gets null and loads normally.
        assertNull(client.shouldInterceptRequest(web, "https://topup-store.example/?view=app_view"));
    }

    /**
     * Every path that loses the connection must end in this showing warning with this confirm
     * text.
     */
    static void assertConnectionAlert() {
        SweetAlertDialog alert = LoginActivityTest.latest();
        assertTrue(alert.isShowing());
        assertEquals(SweetAlertDialog.WARNING_TYPE, alert.getAlerType());
        assertEquals("خروج", alert.getConfirmText());
    }
}
