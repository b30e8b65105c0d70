/*
 * Second login step: it posts the phone number from the fragment arguments, together with the
 * typed code, to the verification endpoint. A body that parses as boolean true creates a login
 * session through SessionManager and starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP. Any other
 * body is read as JSON, and its error, success or msg text is shown through SWDialog, which needs
 * its context set beforehand. The Volley queue lives from onCreateView until onDestroyView stops
 * it.
 */
package com.solvator.solvator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class code_enter extends Fragment {
    private RequestQueue queue;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must be set before the fragment is shown, as run_enter_code in
        // enter_ir_phone does. Without them, getArguments returns null and the next line throws.
        Bundle args = getArguments();
        final String phone_number = args.getString("phone_number");
        final View view = inflater.inflate(R.layout.fragment_code_enter, container, false);
        queue = Volley.newRequestQueue(view.getContext());
        view.findViewById(R.id.enter_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A fresh spinner is made on each tap. It is kept in a one-element final array so
                // the anonymous callbacks below can reach it.
                final SweetAlertDialog[] pDialog = {new SweetAlertDialog(v.getContext(), SweetAlertDialog.PROGRESS_TYPE)};
                // The code is read at tap time and captured for getParams, so later edits don't
                // change a request that has already been sent.
                final String entered_code = ((EditText)view.findViewById(R.id.enter_code_txt)).getText().toString();
                pDialog[0].getProgressHelper().setBarColor(getResources().getColor(R.color.app_main));
                // The user can cancel the spinner while the request keeps running. The callbacks
                // still call dismiss afterwards.
                pDialog[0].setCancelable(true);
                pDialog[0].show();
                final String url = "https://topup-store.example/api/check_verification_code";
                StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String response) {
                                pDialog[0].dismiss();
                                // parseBoolean is true only for "true", in any case. "TRUE" logs
                                // in, while "false" or any JSON body falls through to the else
                                // branch.
                                if(Boolean.parseBoolean(response)) {
                                    SessionManager session = new SessionManager( view.getContext());
                                    session.createLoginSession(phone_number);
                                    Intent intent = new Intent(view.getContext(), MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    view.getContext().startActivity(intent);
                                }else{
                                    try {
                                        JSONObject res = new JSONObject(response);
                                        // When several keys are present, error takes precedence
                                        // over success, and success over msg.
                                        if (res.has("error")) {
                                            SWDialog.make_alert(StringCls.get_utf8_form(res.getString("error")) , SweetAlertDialog.ERROR_TYPE);
                                        }else if (res.has("success")) {
                                            // The one-argument make_alert shows a success-type
                                            // alert.
                                            SWDialog.make_alert(StringCls.get_utf8_form(res.getString("success")));
                                        }else if (res.has("msg")) {
                                            SWDialog.make_alert(StringCls.get_utf8_form(res.getString("msg")) , SweetAlertDialog.WARNING_TYPE);
                                        }else {
                                            SWDialog.make_alert("خطای ناشناسی رخ داده است." , SweetAlertDialog.ERROR_TYPE);
                                        }
                                    }catch (JSONException e) {
                                        // A body that is neither "true" nor valid JSON, such as
                                        // "false", ends here.
                                        SWDialog.make_alert("خطای ناشناسی رخ داده است." , SweetAlertDialog.ERROR_TYPE);
                                        e.printStackTrace();
                                    }
                                }
                            }},
                        new Response.ErrorListener()
                        {@Override
                        public void onErrorResponse(VolleyError error) {
                            pDialog[0].dismiss();
                            // Volley sends any transport failure, timeout or non-2xx status here.
                            SWDialog.make_alert("خطا در اتصال به سرور، لطفا بعداً امتحان نمایید." , SweetAlertDialog.ERROR_TYPE);
                            Log.d("Error.Response", error.toString());
                        }})
                {
                    @Override
                    protected Map<String, String> getParams()
                    {
                        // Volley sends these as the form-encoded body of the POST.
                        Map<String, String>  params = new HashMap<String, String>();
                        params.put("phone_number", phone_number);
                        params.put("code",entered_code);
                        return params;
                    }
                };
                // The request runs asynchronously. Volley delivers both callbacks on the main
                // thread.
                queue.add(postRequest);

            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the dispatcher threads of the queue that onCreateView started.
        queue.stop();
        super.onDestroyView();
    }
}
