package com.vellenex.juegosparabeber;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.vellenex.juegosparabeber.activities.MainMenuActivity;
import com.vellenex.juegosparabeber.data.GameDatabase;
import com.vellenex.juegosparabeber.data.MimicGroup;
import com.vellenex.juegosparabeber.data.MimicPhrase;
import com.vellenex.juegosparabeber.newutilities.AdUtils;
import com.vellenex.juegosparabeber.newutilities.RewardPersistence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static com.vellenex.juegosparabeber.Host.idle;
import static com.vellenex.juegosparabeber.Host.latest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the points, premium and purchase gates rest on, driven through real screens:
 * CustomMimicaFrases (one point per phrase added) and MainMenuActivity (the premium tile).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaseTest {

    private SQLiteDatabase db;
    private int groupId;

    /** Opens CustomMimicaFrases on a new custom group, as CustomMimicaGrupos opens it. */
    private CustomMimicaFrases openPhrases() {
        db = GameDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        groupId = (int) MimicGroup.insert(db, "Grupo de prueba", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomMimicaFrases.class);
        intent.putExtra("idGroup", groupId);
        return Robolectric.buildActivity(CustomMimicaFrases.class, intent).setup().get();
    }

    private void addPhrase(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_nombregrupo)).setText(text);
        activity.findViewById(R.id.iv_addgroup).performClick();
        idle();
    }

    private int phrases() {
        return MimicPhrase.findByGroup(db, groupId).size();
    }

    /** Two phrases are free, each one spends a point; with none left the premium-or-video dialog
     *  opens instead, and its video choice says no video is available (no ad ever loads). */
    @Test
    public void pointsTwoFreeThenPremiumOrVideoDialog() throws Exception {
        CustomMimicaFrases activity = openPhrases();
        addPhrase(activity, "uno");
        assertEquals(1, RewardPersistence.getPoints(activity));
        addPhrase(activity, "dos");
        assertEquals(2, phrases());
        assertEquals(0, RewardPersistence.getPoints(activity));

        addPhrase(activity, "tres");
        assertEquals(2, phrases());
        AlertDialog ask = (AlertDialog) latest();
        assertTrue(ask.isShowing());
        assertEquals(activity.getString(R.string.ask_for_premium_or_video_message),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        Screens.save(activity, "base_points_dialog");

        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(activity.getString(R.string.video_not_available_try_again_later), ShadowToast.getTextOfLatestToast());
        assertEquals(0, RewardPersistence.getPoints(activity));
    }

    /** Premium (set here by the test only) adds without limit and spends no points. */
    @Test
    public void premiumAddsWithoutLimit() {
        AdUtils.setPremium(RuntimeEnvironment.getApplication(), true);
        CustomMimicaFrases activity = openPhrases();
        addPhrase(activity, "uno");
        addPhrase(activity, "dos");
        addPhrase(activity, "tres");
        assertEquals(3, phrases());
        assertEquals(2, activity.getSharedPreferences("sharedprefs_rewarded_points", 0).getInt("sharedprefs_rewarded_points", 2));
    }

    /** The premium tile's dialog lists the five prices; buying answers unpaid and premium stays off. */
    @Test
    public void premiumPurchaseStaysUnpaid() throws Exception {
        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        activity.findViewById(R.id.tile_premium).performClick();
        AlertDialog premium = (AlertDialog) latest();
        assertEquals("2 €", ((TextView) premium.findViewById(R.id.bt2e)).getText().toString());
        Screens.save(activity, "base_premium_dialog");

        premium.findViewById(R.id.bt2e).performClick();
        idle();
        assertFalse(premium.isShowing());
        assertFalse(AdUtils.isPremium(activity));
        assertEquals(activity.getString(R.string.premium_error), ShadowToast.getTextOfLatestToast());
    }

    /** The action bar's Up arrow acts as Back. */
    @Test
    public void upArrowGoesBack() {
        CustomMimicaFrases activity = openPhrases();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
