/*
 * Reads and writes a premium flag in shared preferences and builds the dialogs around buying it.
 * buildPremiumDialog inflates five price buttons and hands them, with removeAdsSkus, to
 * bindSkuButtons. That method pairs buttons and SKUs by index, fills in prices and tags each
 * button with its SKU, so a click passes that tag to the caller's InventoryCallback. If the
 * inventory is null or any SKU lacks details, the dialog shows an error message instead. Both
 * builders return an AlertDialog.Builder that has not been shown.
 */
package com.vellenex.juegosparabeber.newutilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.billing.Inventory;
import com.vellenex.juegosparabeber.billing.SkuDetails;

public class AdUtils {
    /**
     * Premium status is a boolean under the key "PremiumPrefs" in the preferences file of the same
     * name; it reads false until setPremium has stored a value.
     */
    public static boolean isPremium(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PremiumPrefs", Context.MODE_PRIVATE);
        return prefs.getBoolean("PremiumPrefs", false);
    }

    public static void setPremium(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("PremiumPrefs", Context.MODE_PRIVATE);
        // apply() writes to disk asynchronously, but the in-memory preferences change at once, so
        // an isPremium call right after this sees the new value.
        prefs.edit().putBoolean("PremiumPrefs", value).apply();
    }

    public static AlertDialog.Builder buildMessageDialog(Context context, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(message);
        // A null listener on the OK button just lets the button dismiss the dialog.
        dialog.setPositiveButton(android.R.string.ok, null);
        return dialog;
    }

    public static AlertDialog.Builder buildPremiumDialog(Activity activity, Inventory inventory, final InventoryCallback callback) {
// xml alertdialog content
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        final View content = LayoutInflater.from(activity).inflate(R.layout.alertdialog_premium_content, null, true);
        Button bt1e = (Button) content.findViewById(R.id.bt1e);
        Button bt2e = (Button) content.findViewById(R.id.bt2e);
        Button bt3e = (Button) content.findViewById(R.id.bt3e);
        Button bt5e = (Button) content.findViewById(R.id.bt5e);
        Button bt10e = (Button) content.findViewById(R.id.bt10e);
        // The order must match removeAdsSkus, because bindSkuButtons pairs skus[i] with
        // buttons[i]: bt1e gets "remove_ads_1e" and bt10e gets "remove_ads_10e".
        Button[] buttons = new Button[]{bt1e, bt2e, bt3e, bt5e, bt10e};
        // Build the dialog to buy premium
        if (inventory == null) {
            dialog.setMessage(activity.getResources().getString(R.string.premium_error) + ".");
            dialog.setPositiveButton(android.R.string.ok, null);
        } else {
            // The custom view is attached only when every SKU resolved; one missing SKU sends the
            // dialog to the error branch, even though the other buttons were already priced.
            if (AdUtils.bindSkuButtons(inventory, AdUtils.removeAdsSkus, buttons)) {
                dialog.setMessage(R.string.premium_message2);
                bt1e.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is the SKU string set by bindSkuButtons, so the callback learns
                        // which product was chosen.
                        callback.onPurchase(v.getTag());
                    }
                });
                bt2e.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onPurchase(v.getTag());
                    }
                });
                bt3e.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onPurchase(v.getTag());
                    }
                });
                bt5e.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onPurchase(v.getTag());
                    }
                });
                bt10e.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onPurchase(v.getTag());
                    }
                });
                dialog.setView(content);
            } else {
                dialog.setMessage(R.string.premium_error);
                dialog.setPositiveButton(android.R.string.ok, null);
            }
        }

        return dialog;
    }


    public interface InventoryCallback {
        void onPurchase(Object arguments);
    }

    public static final String[] removeAdsSkus = new String[]{"remove_ads_1e", "remove_ads_2e", "remove_ads_3e", "remove_ads_5e", "remove_ads_10e"};

    public static boolean bindSkuButtons(Inventory inventory, String[] skus, Button[] buttons) {
        // A null inventory and a length mismatch both throw ArithmeticException with the same
        // message; buildPremiumDialog checks for null first, so from there only a mismatch can
        // reach this throw.
        if (inventory == null || skus.length != buttons.length)
            throw new ArithmeticException("SKUS and buttons sizes are different");
        boolean ok = true;
        for (int i = 0; i < skus.length; i++) {
            String sku = skus[i];
            Button button = buttons[i];
            SkuDetails skuDetails = inventory.getSkuDetails(sku);
            // A SKU with no details leaves its button's text and tag untouched and makes the whole
            // result false, but the loop still binds the remaining buttons.
            if (skuDetails != null) {
                button.setText(skuDetails.getPrice() +"");
                button.setTag(sku);
            }
            else ok = false;
        }
        return ok;
    }

}
