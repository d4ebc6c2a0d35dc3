/*
 * Moves between a category list, one category's games and a single game, all swapped into one
 * container. onCreate picks the first screen from the "fragmentToOpen" extra. Later screens
 * replace it with fade animations and are pushed onto the back stack. Fragments report through
 * onFragmentSelected, which records currentFragment and reconfigures the right button: a favourite
 * star on a game, an add button on category 7, hidden otherwise. Custom games in category 7 are
 * created, edited and removed through dialogs that write to GameDatabase and then refresh the list
 * fragment.
 */
package com.vellenex.juegosparabeber.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.vellenex.juegosparabeber.CustomViews.AvatarListItemView;
import com.vellenex.juegosparabeber.CustomViews.CardViewPro.CardViewPro;
import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.Series;
import com.vellenex.juegosparabeber.cardgames.BaseFragment;
import com.vellenex.juegosparabeber.cardgames.CategoriesFragment;
import com.vellenex.juegosparabeber.cardgames.GameFragment;
import com.vellenex.juegosparabeber.cardgames.ListFragment;
import com.vellenex.juegosparabeber.classes.CustomGame;
import com.vellenex.juegosparabeber.classes.Game;
import com.vellenex.juegosparabeber.classes.GameCategory;
import com.vellenex.juegosparabeber.classes.GameDetails;
import com.vellenex.juegosparabeber.classes.GameException;
import com.vellenex.juegosparabeber.dialogs.CreateCategoryDialog;
import com.vellenex.juegosparabeber.data.GameDatabase;
import com.vellenex.juegosparabeber.listeners.CardViewProListener;
import com.vellenex.juegosparabeber.listeners.FragmentListener;
import com.vellenex.juegosparabeber.newutilities.BitmapUtils2;

/**
 * This activity acts as parent for categories and games
 */
public class CategoriasI2TIActivity extends BaseListActivity implements BaseFragment.FragmentAttachListener, FragmentListener, CardViewProListener {

    /**
     * Each of these fields holds the latest fragment of its kind. The open methods and
     * onFragmentSelected overwrite them, so they can point at a fragment that is no longer on
     * screen.
     */
    private CategoriesFragment categoriesFragment;
    private ListFragment seriesFragment;
    private GameFragment gameFragment;
    /**
     * Names only the back stack entries pushed by openGameFull.
     */
    private final String backStackTag = "GameFull";
    /**
     * Set only by onFragmentSelected. The right button decides what a click does from this field's
     * type.
     */
    private Fragment currentFragment = null;
    /**
     * Stays -1 when the intent carried no mode, in which case the category list is shown.
     */
    private int openMode = -1;


    /**
     * Use this method to launch a certain game
     */
    public static void startGame(Activity parent, int gameCode){
        // Mode 1 makes onCreate open gameCode directly in a GameFragment, with no back stack entry
        // under it.
        Intent intent = new Intent(parent, CategoriasI2TIActivity.class);
        intent.putExtra("fragmentToOpen", 1);
        intent.putExtra("gameToOpen", gameCode);
        parent.startActivity(intent);
    }


    @Override protected void onCreate(@Nullable final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Mode 1 opens one game and mode 2 opens one category's list. No extra opens the category
        // list. Any other value adds no fragment at all.
        openMode = getIntent().getIntExtra("fragmentToOpen", -1);
        if(openMode == -1){
            categoriesFragment = new CategoriesFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.reservedNamedId , categoriesFragment).commit();
        } else {
            switch(openMode){
                case 1:
                    int gameOpened = getIntent().getIntExtra("gameToOpen", -1);
                    if(gameOpened == -1){
                        // A mode 1 launch without "gameToOpen" throws immediately instead of
                        // showing an empty game.
                        throw new GameException("Indica un juego a abrir con putextra GAME_TO_OPEN");
                    }
                    gameFragment = new GameFragment();
                    final Bundle gameBundle = new Bundle();
                    gameBundle.putInt("game_id", gameOpened);
                    gameFragment.setArguments(gameBundle);

                    getSupportFragmentManager().beginTransaction().add(R.id.reservedNamedId, gameFragment).commit();
                    break;
                case 2:
                    final String whereCat = getIntent().getStringExtra("where_categoria");
                    final String nameCat = getIntent().getStringExtra("name_categoria");
                    // The category id defaults to 1 when the extra is absent. The keys match those
                    // openCategory uses.
                    final int id = getIntent().getIntExtra("id_categoria", 1);
                    final Bundle categoryBundle = new Bundle();
                    categoryBundle.putString("where_categoria", whereCat);
                    categoryBundle.putString("name_categoria", nameCat);
                    categoryBundle.putInt("id_categoria", id);
                    seriesFragment = new ListFragment();
                    seriesFragment.setArguments(categoryBundle);

                    getSupportFragmentManager().beginTransaction().add(R.id.reservedNamedId, seriesFragment).commit();
                    break;
            }
        }

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Once the back stack is empty again the right button is hidden, because the first screen
        // never needs it.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if(getSupportFragmentManager().getBackStackEntryCount() <= 0){
                    fabRight.hide();
                }
            }
        });

        // On a game, the right button toggles the favourite. The star and the fragment are updated
        // only if toggleFavorite reports success. On the list for category 7, it starts creating a
        // custom game. Anywhere else the click does nothing.
        fabRight.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                if(currentFragment != null){
                    if(currentFragment instanceof GameFragment){
                        // Reads gameFragment, which onFragmentSelected set alongside
                        // currentFragment.
                        final GameDetails details = gameFragment.getGameInfo();
                        if(details != null){
                            if(details.toggleFavorite(CategoriasI2TIActivity.this)){
                                CategoriasI2TIActivity.this.setFavouriteIcon(details.isFavorite());
                                gameFragment.showFavoriteAdded(details.isFavorite());
                            }
                        }
                    } else if(currentFragment instanceof ListFragment){
                        if(((ListFragment) currentFragment).getCategoryId() == 7) {
                            CategoriasI2TIActivity.this.createCustomGame();
                        }
                    }

                }
            }
        });
    }


    /**
     * Collapsing a list item opens its game.
     */
    @Override public void onViewCollapse(final AvatarListItemView item, final int position) {
        super.onViewCollapse(item, position);
        // In a visible game list, entries of type 0 launch as custom games. All other entries go
        // through openGameById.
        if(seriesFragment != null && seriesFragment.isVisible()) {
            final CustomGame game = seriesFragment.getGameAt(position);
            if(game.getCategory() == 0){
                CustomGame.launchGame(this, game.getGameId());
            } else {
                openGameById(seriesFragment.getGameIdAt(position));
            }
        } else if(gameFragment != null) {
            openGameFull(gameFragment.getRecommendedGameId(position));
        }

    }

    /**
     * Replaces the screen with the category's game list, using the same argument keys as mode 2.
     * The back stack entry makes Back return to the categories.
     */
    private void openCategory(GameCategory category){
        final Bundle bundle = new Bundle();
        bundle.putString("where_categoria", category.getFilter());
        bundle.putString("name_categoria", category.getName());
        bundle.putInt("id_categoria", category.getCategory());

        seriesFragment = new ListFragment();
        seriesFragment.setArguments(bundle);
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        transaction.replace(R.id.reservedNamedId, seriesFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void openGameById(final int id){
        // Integer division truncates toward zero, so every id from 700 to 799 and from -799 to
        // -700 qualifies. For example, -705/100 is -7. These ids open the Series activity, with
        // strings found by names built from the id, such as game_title_-705. All other ids replace
        // the screen with a GameFragment.
        if(Math.abs(id/100) == 7){

            final Intent intent = new Intent(this, Series.class);
            intent.putExtra("sp", "fav" + String.valueOf(id));
            intent.putExtra("titulo", BitmapUtils2.getString(this, "game_title_" + String.valueOf(id)));
            intent.putExtra("pretexto", BitmapUtils2.getString(this, "game_summary_" + String.valueOf(id)));
            intent.putExtra("arrayFrases", BitmapUtils2.getStringArray(this, "series_" + String.valueOf(id)));
            startActivity(intent);

        } else {

            gameFragment = createGameFragment(id);
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            transaction.replace(R.id.reservedNamedId, gameFragment);
            transaction.addToBackStack(null);
            transaction.commit();

        }
    }
    /**
     * Same transaction as the GameFragment path in openGameById, but with no Series check and with
     * the entry named backStackTag.
     */
    private void openGameFull(final int id){
        gameFragment = createGameFragment(id);
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        transaction.replace(R.id.reservedNamedId, gameFragment);
        transaction.addToBackStack(backStackTag);
        transaction.commit();
    }

    private GameFragment createGameFragment(int id){
        final Bundle bundle = new Bundle();
        bundle.putInt("game_id", id);
        final GameFragment fragment = new GameFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override public void setAppBarTitle(final String title) {
        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle(title);
        }
    }

    @Override public void setAppBarSubtitle(final String subtitle) {
        if(getSupportActionBar() != null){
            getSupportActionBar().setSubtitle(subtitle);
        }
    }

    /**
     * Only a visible category list reacts: expanding a card opens that category. The remaining
     * card callbacks below do nothing.
     */
    @Override
    public void onCardExpand(final CardViewPro cardView, final int viewPosition) {
        if(categoriesFragment != null && categoriesFragment.isVisible()){
            openCategory(categoriesFragment.getCategory(viewPosition));
        }
    }

    @Override public void onCardCollapse(final CardViewPro cardView, final int viewPosition) {

    }

    @Override public void onCardSelect(final CardViewPro cardView, final int viewPosition) {

    }

    @Override public void onCardDelete(final CardViewPro cardView, final int viewPosition) {

    }

    @Override public void onCardMove(final CardViewPro cardView, final int viewPosition) {

    }

    @Override public void onCardEdit(final CardViewPro cardView, final int viewPosition) {

    }

    @Override public void onCardShare(final CardViewPro cardView, final int viewPosition) {

    }

    /**
     * Reconfigures the right button every time a fragment reports itself, which includes returning
     * to a screen with Back.
     */
    @Override public void onFragmentSelected(final Fragment fragment) {
        currentFragment = fragment;
        if(fragment instanceof GameFragment){
            gameFragment = (GameFragment) fragment;
            // The star shows the game's favourite state, as a click sets it.
            setFavouriteIcon(gameFragment.getGameInfo().isFavorite());
        } else if( fragment instanceof  ListFragment) {
            seriesFragment = (ListFragment) fragment;
            final int myId = seriesFragment.getCategoryId();
            // Only category 7 offers the add button, matching the click handler's check.
            if(myId == 7) {
                updateAddButton();
            } else {
                fabRight.hide();
            }
        } else {
            fabRight.hide();
        }
    }


    /**
     * A visible button hides first and swaps to the add icon once hidden, then shows again. A
     * hidden button just gets the icon and is shown.
     */
    private void updateAddButton(){
        if (fabRight.isShown()) {
            fabRight.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    fabRight.setImageResource(R.drawable.ic_add_white_24dp);
                    fabRight.show();
                }
            });
        } else {
            fabRight.setImageResource(R.drawable.ic_add_white_24dp);
            fabRight.show();
        }
    }
    /**
     * Forcing a show first ensures the hide that follows always runs. The star is filled when
     * status is true and outlined otherwise; it is set while the button is hidden, and then the
     * button is shown again.
     */
    private void setFavouriteIcon(final boolean status) {
        if (!fabRight.isShown()) fabRight.show();
        fabRight.hide(new FloatingActionButton.OnVisibilityChangedListener() {
            @Override
            public void onHidden(FloatingActionButton fab) {
                fabRight.setImageResource(status ? R.drawable.ic_star_white_24dp : R.drawable.ic_star_border_white_24dp);
                fabRight.show();

            }
        });
    }

    private void createCustomGame(){
        CreateCategoryDialog.showDialog(this, new CreateCategoryDialog.CreateResultListener() {
            @Override public void onSubmit(final String name, final String description) {
                // Look for a free id between -701 and -800
                int potentialGameId = -700;
                boolean currentSpaceIsTaken;
                // The decrement comes first, so the first id checked is -701. The loop stops at
                // the first free id or after checking -800. If every id up to -800 is taken,
                // currentSpaceIsTaken stays true and nothing is created. For example, with -701
                // and -702 taken, the third pass checks -703, finds it free and exits.
                do{
                    --potentialGameId;
                    currentSpaceIsTaken = Game.existsInDatabase(potentialGameId, GameDatabase.getInstance(CategoriasI2TIActivity.this).getReadableDatabase());
                } while(currentSpaceIsTaken && potentialGameId > -800);
                if(!currentSpaceIsTaken){

                    // Stored in category 7, so the game appears in the list whose button created
                    // it. Its id, such as -703, passes the Series check in openGameById.
                    final Game game = new Game(potentialGameId, 7, 2, 2, 99, 1, 1, 0);
                    game.insert(GameDatabase.getInstance(CategoriasI2TIActivity.this).getReadableDatabase());
                    // The name and description are saved separately from the database row. The
                    // list is refreshed before the Series screen for the new id opens.
                    CustomGame.saveCustomGame(CategoriasI2TIActivity.this, potentialGameId, name, description);
                    seriesFragment.refresh();

                    startActivity(Series.getIntent(CategoriasI2TIActivity.this, potentialGameId));
                }
            }

            // Dialog failures arrive as a string resource id, which is shown in the shared toast.
            @Override public void onError(final int messageId) {
                toast.setText(messageId);
                toast.show();
            }
        });
    }

    /**
     * In the lists for categories 7 and -3, selecting an item opens an edit and remove popup
     * anchored on its icon. Other lists get only the base behaviour.
     */
    @Override public void onViewSelect(final AvatarListItemView item, final int position) {
        super.onViewSelect(item, position);

        if(seriesFragment != null && seriesFragment.isVisible() && (seriesFragment.getCategoryId() == 7 || seriesFragment.getCategoryId() == -3)){
            final CustomGame game = seriesFragment.getGameAt(position);
            final PopupMenu popupMenu = new PopupMenu(this, item.getCvpIcon());
            popupMenu.inflate(R.menu.menu_popup_edit_remove);
            popupMenu.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem menuItem) {
                    switch(menuItem.getItemId()){
                        case R.id.action_edit:
                            // Editing saves the new name and description under the same game id,
                            // then refreshes the list.
                            CreateCategoryDialog.showEditDialog(CategoriasI2TIActivity.this, game, new CreateCategoryDialog.CreateResultListener() {
                                @Override public void onSubmit(final String name, final String description) {
                                    CustomGame.saveCustomGame(CategoriasI2TIActivity.this, game.getGameId(), name, description);
                                    seriesFragment.refresh();
                                }

                                @Override public void onError(final int messageId) {
                                    CategoriasI2TIActivity.this.toast.setText(messageId);
                                    CategoriasI2TIActivity.this.toast.show();
                                }
                            });
                            break;
                        case R.id.action_remove:
                            final AlertDialog.Builder builder = new AlertDialog.Builder(CategoriasI2TIActivity.this);
                            builder.setMessage(R.string.Remove_game_);
                            builder.setNegativeButton(android.R.string.cancel, null);
                            builder.setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                                @Override public void onClick(final DialogInterface dialogInterface, final int i) {

                                    // Only exactly one deleted row counts as success. Zero or
                                    // several rows show the generic error toast.
                                    final int deletedRows = game.delete(GameDatabase.getInstance(CategoriasI2TIActivity.this).getWritableDatabase());
                                    if(deletedRows == 1){
                                        seriesFragment.refresh();
                                        // The empty view update is posted one second later on the
                                        // main thread. Any exception it throws is swallowed.
                                        final Handler handler = new Handler(Looper.getMainLooper());
                                        handler.postDelayed(new Runnable() {
                                            @Override public void run() {
                                                try{
                                                    seriesFragment.updateEmptyView();
                                                } catch(Exception e){

                                                }

                                            }
                                        }, 1000);
                                    } else {
                                        toast.setText(R.string.Error);
                                        toast.show();
                                    }
                                }
                            });
                            builder.show();
                            break;
                    }
                    // Returning false reports the click as not consumed. Both menu cases have
                    // already acted by this point.
                    return false;
                }
            });
            popupMenu.show();
        }
    }

}
