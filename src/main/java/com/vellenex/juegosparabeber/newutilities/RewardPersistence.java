/*
 * Tracks a point balance in shared preferences that premium users bypass: for them getPoints
 * reports 999999, and adding or removing points does nothing. A fresh install starts at 2 points,
 * and canUsePremiumOrPoints allows use while the balance is above zero. showPremiumOrVideoDialog
 * only passes the user's choice on to a TwoActionListener.
 */
package com.vellenex.juegosparabeber.newutilities;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.listeners.TwoActionListener;

public class RewardPersistence {

    public static boolean canUsePremiumOrPoints(Context context) {
        boolean yes = isPremium(context) || (getPoints(context) > 0);
        Log.d("tupu", "puntos: " + getPoints(context));
        return yes;
    }

    public static void addPoints(Context context, int points) {
        if (!isPremium(context)) {
            // getPoints returns the stored value here, never 999999, because this branch runs only
            // for non-premium users. Nothing clamps the result: removing 3 from the default 2
            // stores -1.
            context.getSharedPreferences("sharedprefs_rewarded_points", Context.MODE_PRIVATE).edit().putInt("sharedprefs_rewarded_points", getPoints(context) + points).apply();
        }
    }

    public static int getPoints(Context context) {
        return isPremium(context) ? 999999 : context.getSharedPreferences("sharedprefs_rewarded_points", Context.MODE_PRIVATE).getInt("sharedprefs_rewarded_points", 2);
    }

    public static void removePoints(Context context, int points) {
        if (!isPremium(context)) {
            // Same as addPoints with the amount negated: 2 points minus 1 leaves 1, which is still
            // usable, and a second removal leaves 0, which canUsePremiumOrPoints rejects.
            addPoints(context, -points);
        }
    }

    public static void showPremiumOrVideoDialog(Context context, @NonNull final TwoActionListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.ask_for_premium_or_video_message));
        builder.setPositiveButton(R.string.eliminar_anuncios, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onConfirm();
            }
        });
        builder.setNegativeButton(R.string.Watch_ad, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel();
            }
        });
        builder.show();
    }

    private static boolean isPremium(Context c) {
        return AdUtils.isPremium(c);
    }
}
