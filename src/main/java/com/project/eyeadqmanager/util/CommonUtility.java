package com.project.eyeadqmanager.util;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.project.eyeadqmanager.ChauffeurListActivity;
import com.project.eyeadqmanager.ChauffeurOperationActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Alerts and number formatting shared by every screen.
 */
public class CommonUtility {

    /** Mean radius of the earth in km. */
    private static final double EARTH_RADIUS = 6371.0;

    /**
     * Shows message with an OK button. When finish is true the screen is done after OK, and back
     * says where the user returns to: 2 reloads the request list (as the accept screen's cancel
     * does), 3 goes home (as the operation screen's gotoHome does); other values only close it.
     */
    public void funcAlert(final Activity activity, String message, final boolean finish, final int back) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (!finish) {
                            return;
                        }
                        if (back == 3) {
                            ((ChauffeurOperationActivity) activity).gotoHome();
                            return;
                        }
                        activity.finish();
                        if (back == 2) {
                            ((ChauffeurListActivity) ChauffeurListActivity.mContext).reLoad();
                        }
                    }
                })
                .show();
    }

    /**
     * A titled dialog for long text, such as the terms; the message scrolls.
     */
    public void noticeAlert(Activity activity, String title, String contents) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(contents)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * value rounded half up to places decimals, as plain text: MathRound(2.5, 4) is "2.5000".
     */
    public String MathRound(double value, int places) {
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Great-circle (haversine) distance between two points given longitude first, in km with two
     * decimals and the unit, such as "12.34 km".
     */
    public String getDistance(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double km = EARTH_RADIUS * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return MathRound(km, 2) + " km";
    }
}
