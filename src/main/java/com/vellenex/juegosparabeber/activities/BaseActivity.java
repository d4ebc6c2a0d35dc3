/*
 * Base of the app's screens. It keeps a reusable toast, hands out the ad manager, holds the
 * store's inventory for the premium offer, asks for premium or a rewarded video when the points
 * run out, and makes the action bar's Up arrow act as Back.
 */
package com.vellenex.juegosparabeber.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.vending.billing.BillingService;
import com.google.android.gms.ads.reward.RewardItem;
import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.billing.Inventory;
import com.vellenex.juegosparabeber.billing.SkuDetails;
import com.vellenex.juegosparabeber.cardgames.BaseFragment;
import com.vellenex.juegosparabeber.listeners.AdLoadedListener;
import com.vellenex.juegosparabeber.listeners.TwoActionListener;
import com.vellenex.juegosparabeber.newutilities.AdManager;
import com.vellenex.juegosparabeber.newutilities.AdUtils;
import com.vellenex.juegosparabeber.newutilities.RewardPersistence;

public class BaseActivity extends AppCompatActivity implements BaseFragment.FragmentAttachListener {

    protected Toast toast;
    private boolean active;
    private BillingService billingService;
    private Inventory inventory;
    private AlertDialog premiumDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        // The store lists the remove-ads products; a product it does not report has no details.
        billingService = new BillingService();
        inventory = new Inventory();
        for (String sku : AdUtils.removeAdsSkus) {
            String price = billingService.getPrice(sku);
            if (price != null) inventory.addSkuDetails(sku, new SkuDetails(price));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public AdManager getAdDispenser() {
        return AdManager.getInstance(this);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setHomeAsBackButton() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void setAppBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void setAppBarSubtitle(String subtitle) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(subtitle);
        }
    }

    /**
     * Before Lollipop the button draws its shadow inside its margins, so they are dropped there.
     */
    public void fixFabUnderLollipop(FloatingActionButton fab) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fab.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            fab.setLayoutParams(params);
        }
    }

    /**
     * Loads a rewarded video; once it has paid its points (AdManager saves them), the given
     * control, if any, is pressed again so the gated action goes on.
     */
    public void loadRewardedVideo(final View v) {
        getAdDispenser().loadRewardedVideo(new AdLoadedListener() {
            @Override
            public void onAdLoaded(RewardItem ad) {
                if (v != null) v.performClick();
            }
        });
    }

    /**
     * Called when there are no points left: premium, or a rewarded video for more points.
     */
    public void askForPremiumOrVideoToGetPoints() {
        RewardPersistence.showPremiumOrVideoDialog(this, new TwoActionListener() {
            @Override
            public void onConfirm() {
                showDialogPremium();
            }

            @Override
            public void onCancel() {
                getAdDispenser().showRewardedVideo();
            }
        });
    }

    public void showDialogPremium() {
        premiumDialog = AdUtils.buildPremiumDialog(this, getInventory(), new AdUtils.InventoryCallback() {
            @Override
            public void onPurchase(Object arguments) {
                premiumDialog.dismiss();
                launchPurchasePremium((String) arguments);
            }
        }).show();
    }

    /**
     * Premium is stored only when the store reports the purchase as paid.
     */
    public void launchPurchasePremium(String sku) {
        if (billingService.purchase(sku) == BillingService.RESULT_OK) {
            AdUtils.setPremium(this, true);
        } else {
            toast.setText(R.string.premium_error);
            toast.show();
        }
        refreshUiAccordingToPurchases(AdUtils.isPremium(this));
    }

    /**
     * Subclasses update their own views and call super.
     */
    protected void refreshUiAccordingToPurchases(boolean isPro) {
        getAdDispenser().refreshBanner();
    }
}
