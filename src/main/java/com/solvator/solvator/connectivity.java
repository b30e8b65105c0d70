/*
 * Background task that reports whether the site host accepts a TCP connection on port 80 within
 * five seconds. The result goes to the cennectivity_call_back on the main thread after the task
 * finishes. An AsyncTask runs only once, so each instance supports a single hasInternetConnection
 * call.
 */
package com.solvator.solvator;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

class connectivity extends AsyncTask<String, Void, Boolean> {

    private boolean status=false;
    private cennectivity_call_back call_back;

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            Socket sock = new Socket();
            // host name only; a URL scheme here never resolves
            InetAddress host = InetAddress.getByName("topup-store.example");
            InetSocketAddress address = new InetSocketAddress(host,80);
            // The 5000 ms timeout covers only the connect. The name lookup above has no bound of
            // its own here.
            sock.connect( address,  5000);
            sock.close();
            status = true;
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            status = false;
            return false;
        }
    }

    @Override
    protected void onPreExecute() {}

    void hasInternetConnection(cennectivity_call_back callback) {
        this.call_back=callback;
        this.execute();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        call_back.call_back(status);
    }
}
