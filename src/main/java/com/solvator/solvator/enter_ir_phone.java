/*
 * First login step. One tap checks the typed phone number locally and goes straight to code entry.
 * The other posts the number to the send-code endpoint. A numeric reply swaps in code_enter
 * through run_enter_code. A JSON reply shows its error, success or msg text, and the success case
 * also logs in and opens MainActivity. The Volley queue lives from onCreateView until
 * onDestroyView stops it.
 */
package com.solvator.solvator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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

public class enter_ir_phone extends Fragment {
    private RequestQueue queue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_enter_ir_phone, container, false);
        queue = Volley.newRequestQueue(view.getContext());
        // This path skips the server: only the local numeric check stands between the field and
        // code_enter.
        view.findViewById(R.id.have_code).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String phone_number = ((EditText)view.findViewById(R.id.ir_sms_phone)).getText().toString();
                // Only input that Number.isNumeric accepts moves on. Anything else shows an error
                // alert and the user stays on this screen.
                if(Number.isNumeric(phone_number)) {
                    run_enter_code(phone_number);
                }else{
                    SWDialog.make_alert(StringCls.get_utf8_form("شماره تلفن صحیح نیست") , SweetAlertDialog.ERROR_TYPE);
                }
            }
        });
        view.findViewById(R.id.get_code_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final SweetAlertDialog[] pDialog = {new SweetAlertDialog(v.getContext(), SweetAlertDialog.PROGRESS_TYPE)};
                // Read once per tap and captured for both getParams and the success branch, so
                // later edits don't change this request.
                final String phone_number = ((EditText)view.findViewById(R.id.ir_sms_phone)).getText().toString();
                pDialog[0].getProgressHelper().setBarColor(getResources().getColor(R.color.app_main));
                pDialog[0].setCancelable(true);
                pDialog[0].show();
                final String url = "https://topup-store.example/api/send_verification_code";
                StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String response) {
                                pDialog[0].dismiss();
                                // Only the numeric form of the body decides this branch. Its value
                                // is not used.
                                if(Number.isNumeric(response)) {
                                    run_enter_code(phone_number);
                                }else{
                                    try {
                                        JSONObject res = new JSONObject(response);
                                        // When several keys are present, error takes precedence
                                        // over success, and success over msg.
                                        if (res.has("error")) {
                                            SWDialog.make_alert(StringCls.get_utf8_form(res.getString("error")) , SweetAlertDialog.ERROR_TYPE);
                                        }else if (res.has("success")) {
                                            // Unlike code_enter, a success reply here logs in
                                            // directly with no code step. The alert is shown just
                                            // before the activity starts.
                                            SWDialog.make_alert(StringCls.get_utf8_form(res.getString("success")));
                                            SessionManager session = new SessionManager( view.getContext());
                                            session.createLoginSession(phone_number);
                                            Intent intent = new Intent(view.getContext(), MainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            view.getContext().startActivity(intent);
                                        }else if (res.has("msg")) {
                                            SWDialog.make_alert(StringCls.get_utf8_form(res.getString("msg")) , SweetAlertDialog.WARNING_TYPE);
                                        }else {
                                            SWDialog.make_alert("خطای ناشناسی رخ داده است." , SweetAlertDialog.ERROR_TYPE);
                                        }
                                    }catch (JSONException e) {
                                        // A body that is neither numeric nor valid JSON ends here.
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
                        // Only the phone number is sent, as a form field of the POST.
                        Map<String, String>  params = new HashMap<String, String>();
                        params.put("phone_number", phone_number);
                        return params;
                    }
                };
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

    /**
     * Replaces the fragment in the login container with code_enter, passing the phone number as
     * its phone_number argument. The transaction is not added to the back stack.
     */
    private void run_enter_code(String phone_number) {
        Bundle bundle1 = new Bundle();
        bundle1.putString("phone_number",phone_number);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter, R.anim.exit);
        Fragment myFragment = new code_enter();
        myFragment.setArguments(bundle1);
        ft.replace(R.id.login_activity_fr_replace, myFragment, "enter_code");
        // commit schedules the swap to run on a later main-thread pass, not immediately.
        ft.commit();
    }
}
