/*
 * Checks that connectivity's probe reports true while the StoreServer process runs and false once
 * it is stopped.
 */
package com.solvator.solvator;

import static com.solvator.solvator.LoginActivityTest.await;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    /**
     * hasInternetConnection answers through a callback, so probe keeps the result in an array the
     * lambda can write and idles the main looper until it is set.
     */
    static Boolean probe() throws InterruptedException {
        Boolean[] result = {null};
        new connectivity().hasInternetConnection(stats -> result[0] = stats);
        await(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void probeReachesTheStoreHostOnPort80() throws Exception {
        StandIn server = new StandIn("stubs/categories.tsv");
        try {
            assertEquals(true, probe());
        } finally {
            server.stop();
        }
        assertEquals(false, probe());
    }
}
