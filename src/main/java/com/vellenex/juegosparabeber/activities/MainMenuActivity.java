/*
 * The app's hub, opened by the splash screen. Each tile opens one part of the app: the category
 * catalogue, the favourites list, the most played games, the dice roller, the card viewer and the
 * premium offer. It also hosts the list of MostPlayedDialogFragment, so it answers that list's
 * callbacks, and a row tapped there launches its game.
 */
package com.vellenex.juegosparabeber.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.vellenex.juegosparabeber.AppRater;
import com.vellenex.juegosparabeber.Appcartas;
import com.vellenex.juegosparabeber.AppdadosNueva;
import com.vellenex.juegosparabeber.CustomViews.AvatarListItemView;
import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.cardgames.BaseListFragment;
import com.vellenex.juegosparabeber.classes.CustomGame;
import com.vellenex.juegosparabeber.dialogs.MostPlayedDialogFragment;
import com.vellenex.juegosparabeber.listeners.CustomViewListener;
import com.vellenex.juegosparabeber.listeners.FragmentListener;
import com.vellenex.juegosparabeber.listeners.PageListener;

public class MainMenuActivity extends BaseActivity implements View.OnClickListener,
        PageListener<Object>, BaseListFragment.OnWindowFocusListener, CustomViewListener,
        FragmentListener {

    private MostPlayedDialogFragment mostPlayedDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        mostPlayedDialog = (MostPlayedDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("most_played");

        findViewById(R.id.tile_categories).setOnClickListener(this);
        findViewById(R.id.tile_favourites).setOnClickListener(this);
        findViewById(R.id.tile_most_played).setOnClickListener(this);
        findViewById(R.id.tile_dice).setOnClickListener(this);
        findViewById(R.id.tile_cards).setOnClickListener(this);
        findViewById(R.id.tile_premium).setOnClickListener(this);

        // Counts this launch and asks for a rating once it is due.
        AppRater.checkRate(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tile_categories:
                // No extra: the catalogue opens on its category list.
                startActivity(new Intent(this, CategoriasI2TIActivity.class));
                break;
            case R.id.tile_favourites:
                // Mode 2 opens one game list; list id -3 is the favourites, custom games included.
                Intent intent = new Intent(this, CategoriasI2TIActivity.class);
                intent.putExtra("fragmentToOpen", 2);
                intent.putExtra("where_categoria", "favorite = 1");
                intent.putExtra("name_categoria", getString(R.string.favoritos_titulo));
                intent.putExtra("id_categoria", -3);
                startActivity(intent);
                break;
            case R.id.tile_most_played:
                mostPlayedDialog = new MostPlayedDialogFragment();
                mostPlayedDialog.show(getSupportFragmentManager(), "most_played");
                break;
            case R.id.tile_dice:
                startActivity(new Intent(this, AppdadosNueva.class));
                break;
            case R.id.tile_cards:
                startActivity(new Intent(this, Appcartas.class));
                break;
            case R.id.tile_premium:
                showDialogPremium();
                break;
        }
    }

    /**
     * A row tapped in the most played list launches its game.
     */
    @Override
    public void onViewCollapse(AvatarListItemView view, int position) {
        if (mostPlayedDialog != null && mostPlayedDialog.getList() != null) {
            CustomGame.launchGame(this, mostPlayedDialog.getList().getGameIdAt(position));
        }
    }

    /**
     * The most played list loads while its dialog holds the window focus, so the menu does not
     * make it wait for focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    /**
     * The most played list names itself and counts its games for a list screen's app bar; the
     * menu's own bar keeps its title.
     */
    @Override
    public void setAppBarTitle(String title) {
    }

    @Override
    public void setAppBarSubtitle(String subtitle) {
    }

    @Override
    public void onViewExpand(AvatarListItemView view, int position) {
    }

    @Override
    public void onViewSelect(AvatarListItemView view, int position) {
    }

    @Override
    public void onViewDelete(AvatarListItemView view, int position) {
    }

    @Override
    public void onViewMove(AvatarListItemView view, int position) {
    }

    @Override
    public void onViewEdit(AvatarListItemView view, int position) {
    }

    @Override
    public void onItemChanged(Object object, Fragment fragment, boolean selectFragment) {
    }

    @Override
    public void onPageShown() {
    }

    @Override
    public void onPageHidden() {
    }

    @Override
    public void onFragmentSelected(Fragment fragment) {
    }
}
