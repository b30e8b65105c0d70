package com.solvator.solvator;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Static dialog helpers shared by every screen. dialog holds the last loading dialog created
 * here, and context must be set before any call.
 */
class SWDialog{
    public static SweetAlertDialog dialog ;
    public static Context context;
    static void make_alert(String msg,int alert_type,String cancel_btn_title,SweetAlertDialog.OnSweetClickListener listener){
        // Any non-positive type falls back to the success style.
        if(alert_type<=0) alert_type = SweetAlertDialog.SUCCESS_TYPE ;
        // A local, as in confirm, so dismis_loading closes the spinner and never an alert.
        SweetAlertDialog dialog = new SweetAlertDialog(context, alert_type);
        // The alert cannot be closed by back or outside taps, only by the confirm button.
        dialog.setCancelable(false);
        if(cancel_btn_title==null) cancel_btn_title="باشه";
        dialog.setConfirmText(cancel_btn_title);
        dialog.setTitleText(msg);
        // With no listener, the library's own confirm behaviour applies.
        if(listener!=null) dialog.setConfirmClickListener(listener);
        dialog.show();
    }

    static void make_alert(String msg,int alert_type) {
        if(alert_type <=0) alert_type = SweetAlertDialog.SUCCESS_TYPE ;
        make_alert(msg,alert_type,"باشه",null);
    }

    static void make_alert(String msg) {
        make_alert(msg,SweetAlertDialog.SUCCESS_TYPE,"باشه",null);
    }

    static void confirm(String msg_text, SweetAlertDialog.OnSweetClickListener listener) {
        // Kept in a local variable rather than in dialog, so dismis_loading never closes a confirm
        // prompt.
        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
        pDialog.setCancelable(true);
        pDialog.setCancelText("لغو");
        pDialog.setConfirmText("تایید");
        pDialog.setConfirmClickListener(listener);
        pDialog.setTitleText(msg_text);
        pDialog.show();
    }

    static void show_loading(String title) {
        dialog = new SweetAlertDialog(context , SweetAlertDialog.PROGRESS_TYPE);
        dialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.app_main));
        dialog.setCancelable(false);
        dialog.setTitleText(title);
        dialog.show();
    }

    /**
     * Closes only the dialog currently held in dialog. Before any show_loading, that field is
     * null.
     */
    static void dismis_loading() {
        dialog.dismiss();
    }
}
