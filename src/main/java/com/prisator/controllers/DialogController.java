package com.prisator.controllers;

import android.app.Activity;
import android.app.ProgressDialog;

import com.prisator.R;

/**
 * The modal progress dialog of one activity.
 */
public class DialogController {

    private final Activity activity;
    private ProgressDialog progressDialog;

    public DialogController(Activity activity) {
        this.activity = activity;
    }

    /**
     * A dialog that is already showing is kept, so repeated calls do not stack dialogs.
     */
    public void showProgress() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(activity, "",
                    activity.getString(R.string.road_assistance_loading));
        }
    }

    public void dismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
