/*
 * Keeps one process-wide application object that holds the logged-in user's fields and owns a
 * single non-cancelable loading dialog. onCreate stores the instance in a static field, so
 * getInstance returns null until the platform has created the application. progressON builds a new
 * dialog on the given activity and progressOFF hides whichever one was shown last. The login
 * getters return what setLoginData last stored, and return null before then, except getdeId, which
 * has a preset value.
 */
package com.project.eyeadqmanager.util;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.AppCompatDialog;

import com.project.eyeadqmanager.R;

public class BaseApplication extends Application {

    private static BaseApplication baseApplication;
    AppCompatDialog progressDialog;

    private String user_deId = "d39818ec5499754ccebd58076cfe42468f60a4245828dafbaf7103f37fbbea42";
    private String user_id;
    private String user_ch_accept;
    private String center_call;

    public static BaseApplication getInstance() {
        return baseApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        baseApplication = this;
    }

    public void progressON(Activity activity) {

        if (activity == null || activity.isFinishing()) {
            return;
        }
        // One dialog at a time: one still on its window is hidden, not lost, when the next
        // replaces it. One whose activity is gone is left alone, as dismissing it would throw.
        if (progressDialog != null && progressDialog.getWindow().getDecorView().isAttachedToWindow()) {
            progressDialog.dismiss();
        }
        progressDialog = new AppCompatDialog(activity);
        // Not cancelable, so back presses and outside taps cannot close it; only progressOFF or
        // the next progressON removes it.
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progress_loading);

        progressDialog.show();
    }

    public void progressOFF() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public String getdeId(){
        return user_deId;
    }

    public String getID() {
        return user_id;
    }

    public String getChAccept(){
        return user_ch_accept;
    }

    public String getCenterCall(){
        return center_call;
    }


    /**
     * Overwrites all four login fields at once, including the preset deId value; null arguments
     * are stored as given and later returned by the getters.
     */
    public void setLoginData(String idData, String deIdData, String ch_accept, String center_call){
        this.user_id = idData;
        this.user_deId = deIdData;
        this.user_ch_accept = ch_accept;
        this.center_call = center_call;
    }
}
