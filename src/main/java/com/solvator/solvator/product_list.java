/*
 * Requests a category list from the server with the fixed filters no_limit=true, parent_id=0 and
 * active=1. It lays the icons out two to a row inside the product_images layout, and each
 * ImageView is filled by its own imageDownload. A spinner covers the wait until the answer or a
 * network error arrives. The Volley queue lives from onCreateView until onDestroyView stops it.
 */
package com.solvator.solvator;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class product_list extends Fragment {
    private RequestQueue queue;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_product_list, container, false);
        queue = Volley.newRequestQueue(view.getContext());
        // Kept in a one-element final array so the anonymous callbacks below can reach the
        // spinner.
        final SweetAlertDialog[] pDialog = {new SweetAlertDialog(view.getContext(), SweetAlertDialog.PROGRESS_TYPE)};
        pDialog[0].getProgressHelper().setBarColor(getResources().getColor(R.color.app_main));
        pDialog[0].setCancelable(true);
        // Dismissed when the answer or a network error comes in.
        pDialog[0].show();
        final String url = "https://topup-store.example/api/get_tr_category";
        final LinearLayout product_img_ly = view.findViewById(R.id.product_images);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        pDialog[0].dismiss();
                        try {
                            // The body must be a JSON array. Anything else throws JSONException
                            // and shows the generic error alert. An empty array adds nothing and
                            // shows no alert.
                            JSONArray jsonArray = new JSONArray(response);
                            // The row reference carries across iterations: each even index creates
                            // it, and the odd index after it reuses it.
                            LinearLayout product_col_img_ly = null;
                            for(int i=0;i<jsonArray.length();i++){
                                // two images per row
                                if(i%2 == 0) {
                                    // With 5 items, rows are made at i = 0, 2 and 4. The last row
                                    // holds one image, which takes the full width because it is
                                    // the only weighted child.
                                    product_col_img_ly = new LinearLayout(view.getContext());
                                    LinearLayout.LayoutParams product_col_img_ly_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                                    product_col_img_ly.setLayoutParams(product_col_img_ly_params);product_col_img_ly.setOrientation(LinearLayout.HORIZONTAL);
                                    product_img_ly.addView(product_col_img_ly);
                                }
                                // An element that is not an object, or one without an "icon" key,
                                // throws and stops the loop. Images already added stay on screen.
                                JSONObject product_obj = new JSONObject(jsonArray.get(i).toString());
                                ImageView product_img = new ImageView(view.getContext());
                                // The height is fixed at 350 pixels. Weight 1 on both children of
                                // a row splits its width equally between the two images.
                                LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,350);
                                img_params.weight = 1.0f;
                                product_img.setLayoutParams(img_params);
                                product_img.setMaxHeight(500);
                                product_img.setMaxWidth(500);
                                product_col_img_ly.addView(product_img);
                                imageDownload image = new imageDownload(view.getContext(),product_img);
                                image.get_image(product_obj.getString("icon"));
                            }
                        }catch (JSONException e) {
                            SWDialog.make_alert("خطای ناشناسی رخ داده است." , SweetAlertDialog.ERROR_TYPE);
                            e.printStackTrace();
                        }
                    }},
                new Response.ErrorListener()
                {@Override
                public void onErrorResponse(VolleyError error) {
                    pDialog[0].dismiss();
                    SWDialog.make_alert("خطا در اتصال به سرور، لطفا بعداً امتحان نمایید." , SweetAlertDialog.ERROR_TYPE);
                }})
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                // Volley sends these fixed filters as form fields of the POST.
                params.put("no_limit", "true");
                params.put("parent_id", "0");
                params.put("active", "1");
                return params;
            }
        };
        queue.add(postRequest);
 return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the dispatcher threads of the queue that onCreateView started.
        queue.stop();
        super.onDestroyView();
    }
}
