/*
 * Lists the user's custom dice games from a cursor supplied by GameDao and lets the user open,
 * rename, edit, delete, create or share them. Each row's values come from the columns _id, nombre,
 * nombreTablaJuego and config1. A tap passes them to CustomDados, a long press renames through a
 * dialog, and the row's overflow menu opens CustomDadosCrear or drops the game's table and its
 * list row. The floating button creates a new game, gated and charged through RewardPersistence.
 * The shareMode flag changes what a tap does and how rows are drawn, and every change to it is
 * followed by notifyDataSetChanged so the rows rebind.
 */
package com.vellenex.juegosparabeber;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenex.juegosparabeber.activities.BaseActivity;
import com.vellenex.juegosparabeber.classes.FabScrollController;
import com.vellenex.juegosparabeber.data.GameDao;
import com.vellenex.juegosparabeber.data.GameDatabase;
import com.vellenex.juegosparabeber.newutilities.RewardPersistence;

import java.util.ArrayList;

//La clase CustomDadosLista crea un menú donde se listan todos los juegos de dados creados por el usuario
public class CustomDadosLista extends BaseActivity implements View.OnClickListener {
    /**
     * Reads and renames games through GameDao, while creation and removal go through dbHelper and
     * database directly.
     */
    private GameDao gameStore;
    Context context;
    ActionBar actionBar;
    GameDatabase dbHelper;
    /**
     * Writable handle opened once in onCreate and reused for creating games and for the drop and
     * delete on removal.
     */
    SQLiteDatabase database;
    /**
     * Holds the id computed for the most recently created game and stays -1 until a game is
     * created.
     */
    int newGameId = -1;
    FabScrollController listFabScroller;
    GameListAdapter gameAdapter;
    /**
     * Created on the first tick of the creation timer and dismissed in onFinish; it stays null if
     * no tick ran, which is why onFinish checks it.
     */
    Dialog loadingDialog = null;
    FloatingActionButton fab;
    private ListView listView;
    /**
     * When true, a tap shares the game instead of opening it, and rows hide their avatar and
     * overflow icon. It is cleared after a share, on back, on pause or by the action bar toggle.
     */
    boolean shareMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customdadoslista);
        fab = (FloatingActionButton) findViewById(R.id.fab_right);
        listView = (ListView) findViewById(R.id.lv_customdadoslista);
        context = this;
        gameStore = new GameDao(context);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        dbHelper = GameDatabase.getInstance(this);
        database = dbHelper.getWritableDatabase();

        // The adapter now owns this cursor; refreshList later swaps it through changeCursor, which
        // closes the previous one.
        Cursor cursor = gameStore.queryGames();
        gameAdapter = new GameListAdapter(context, cursor);
        listView.setAdapter(gameAdapter);

        //  LONG CLICK EN LISTA: Si el usuario quiere cambiar el nombre de un juego que ha creado,
        //  basta con que mantenga pulsado su nombre en la lista.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Long press opens a rename dialog prefilled with the current name; id is the row's
            // _id, which CursorAdapter reports as the item id, and it is what updateGameName
            // receives.
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, final long id) {
                final Dialog dialog = AppUtils.createTransparentDialog(context, R.layout.alertdialog_customjuegodado);
                final EditText nameEdit = (EditText) dialog.findViewById(R.id.et_customdados);

                // Mostramos siempre el nombre actual del juego en el diálogo de edición
                Cursor selected = gameAdapter.getCursor();
                // The adapter's single cursor is moved to the pressed row before reading, because
                // binding other rows moves the same cursor.
                selected.moveToPosition(i);
                nameEdit.setText(selected.getString(selected.getColumnIndex("nombre")));
                // Puts the caret after the last character so typing appends to the name.
                nameEdit.setSelection(nameEdit.getText().length());


                // Guardamos el nombre del juego y cerramos el diálogo.
                ((ImageView) dialog.findViewById(R.id.check_customdados)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saves the text untrimmed, closes the dialog and reloads the cursor so
                        // the row shows the new name.
                        gameStore.updateGameName(nameEdit.getText().toString(), id);
                        dialog.dismiss();
                        refreshList();
                    }
                });

                nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        // Masking with IME_MASK_ACTION strips option flags, so only the Done
                        // action saves; any other action returns false and the editor keeps
                        // handling it.
                        switch(actionId & EditorInfo.IME_MASK_ACTION) {
                            case EditorInfo.IME_ACTION_DONE: {
                                gameStore.updateGameName(nameEdit.getText().toString(), id);
                                dialog.dismiss();
                                refreshList();
                                handled = true;
                                break;
                            }
                        }
                        return handled;
                    }
                });

                // Mostramos el teclado al abrir el diálogo
                dialog.show();
                AppUtils.showKeyboardOnOpen(dialog);

                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });

        //  CLICK EN LISTA
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // A tap reads the row's table name, name, config1 and _id; outside share mode they go
            // to CustomDados as the extras tabla, config1 and id.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor selected = gameAdapter.getCursor();
                selected.moveToPosition(position);
                String gameTableName;
                String gameName;
                int gameConfig;
                int gameId;
                gameTableName = selected.getString(selected.getColumnIndex("nombreTablaJuego"));
                gameName = selected.getString(selected.getColumnIndex("nombre"));
                gameConfig = selected.getInt(selected.getColumnIndex("config1"));
                gameId = selected.getInt(selected.getColumnIndex("_id"));
                if(!shareMode) {
                    Intent gameCreation = new Intent(context, CustomDados.class);
                    gameCreation.putExtra("tabla", gameTableName);
                    gameCreation.putExtra("config1", gameConfig);
                    gameCreation.putExtra("id", gameId);
                    startActivity(gameCreation);
                } else {
                    // In share mode one tap opens the share dialog, then share mode ends and rows
                    // rebind so the avatars and overflow icons come back.
                    shareGame(gameTableName, gameName);
                    shareMode = false;
                    gameAdapter.notifyDataSetChanged();
                }
            }
        });

        fab.setOnClickListener(this);
        fixFabUnderLollipop(fab);
        loadRewardedVideo(fab);
    }

    @Override
    public void onClick(View v) {
        // Only the floating button is handled here; onCreate registers this activity as its
        // listener.
        switch (v.getId()) {
            case R.id.fab_right:
                // Creating a game needs premium or points; otherwise the user is offered premium
                // or a video to earn points and no dialog opens.
                if(RewardPersistence.canUsePremiumOrPoints(this)){
                    final Dialog dialog = AppUtils.createTransparentDialog(context, R.layout.alertdialog_customjuegodado);
                    final EditText nameEdit = (EditText) dialog.findViewById(R.id.et_customdados);
                    final ImageView checkButton = (ImageView) dialog.findViewById(R.id.check_customdados);


                    checkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The name dialog closes before the timer starts, so the loading
                            // dialog appears on its own.
                            dialog.dismiss();
                            // Creamos un nuevo CountdownTimer para que se muestre un mensaje de progreso mientras
                            // se crea el juego personalizado
                            new CountdownTimer(500, 100){
                                // Counts ticks so the loading dialog is created only on the first
                                // one and later ticks do not stack more dialogs.
                                int tickCount = 0;

                                @Override
                                public void onTick(long millisUntilFinished) {
                                    if(tickCount == 0) {
                                        loadingDialog = AppUtils.createLoadingDialog(context);
                                        loadingDialog.show();
                                    }
                                    tickCount++;
                                }

                                @Override
                                public void onFinish() {
                                    // The new id is one above the highest existing dice game id,
                                    // and the table name adds one more: with a last id of 4,
                                    // newGameId is 5 and the table is juegodados6. The else branch
                                    // is reached only when getLastDiceGameId returns a value below
                                    // -1.
                                    newGameId = dbHelper.getLastDiceGameId(database) + 1;
                                    if(newGameId >= 0) {
                                        String newTableName;
                                        newTableName = "juegodados" + String.valueOf(newGameId + 1);
                                        // Here the name is trimmed, unlike in rename; the game row
                                        // and its table exist before the list reloads and
                                        // CustomDadosCrear opens on the new table.
                                        dbHelper.createDiceGame(database, nameEdit.getText().toString().trim(), newTableName);
                                        refreshList();
                                        Intent customDadosCreation = new Intent(context, CustomDadosCrear.class);
                                        customDadosCreation.putExtra("tabla", newTableName);
                                        startActivity(customDadosCreation);
                                        // The point is charged only after the game was created and
                                        // its editor started.
                                        RewardPersistence.removePoints(CustomDadosLista.this, 1);

                                    } else {
                                        Toast.makeText(context, R.string.error_creating_game, Toast.LENGTH_LONG).show();
                                    }

                                    // Runs on both the success and the error path, so the loading
                                    // dialog never stays up.
                                    if(loadingDialog != null){
                                        loadingDialog.dismiss();
                                    }
                                }
                            }.start();
                        }
                    });

                    nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            boolean handled = false;
                            switch(actionId & EditorInfo.IME_MASK_ACTION) {
                                case EditorInfo.IME_ACTION_DONE: {
                                    // Done on the keyboard reuses the check button's handler, so
                                    // both paths create the game the same way.
                                    checkButton.performClick();
                                    handled = true;
                                    break;
                                }
                            }
                            return handled;
                        }
                    });

                    dialog.show();

                        // Mostramos el teclado al abrir el diálogo
                    AppUtils.showKeyboardOnOpen(dialog);

                    break;} else {
                    askForPremiumOrVideoToGetPoints();
                }
        }
    }

    /**
     * Draws one row per game from the cursor. Flags 0 means the adapter registers no content
     * observer, so the list changes only through refreshList or notifyDataSetChanged.
     */
    private class GameListAdapter extends CursorAdapter {
        public GameListAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }



        // The newView method is used to inflate a new view and return it,
        // you don't bind any data to the view at this point.
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_playerscreation, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Values are copied into finals because the listeners below run later, when the shared
            // cursor points at other rows.
            final int gameId = cursor.getInt(cursor.getColumnIndex("_id"));
            final String gameName = cursor.getString(cursor.getColumnIndex("nombre"));
            final String tableName = cursor.getString(cursor.getColumnIndex("nombreTablaJuego"));
            final int config = cursor.getInt(cursor.getColumnIndex("config1"));

            ImageView avatar = (ImageView) view.findViewById(R.id.adapterplayers_avatar);
            avatar.setImageResource(R.drawable.icon_category_dados);

            ImageView checkbox = (ImageView) view.findViewById(R.id.checkbox_pj);
            // The checkbox in the shared row layout has no use for games and stays hidden.
            checkbox.setVisibility(View.GONE);

            final TextView nameView = (TextView) view.findViewById(R.id.adapterplayers_nombre);
            final ImageView overflow = (ImageView) view.findViewById(R.id.iv_overflow);
            // A new PopupMenu is built on every bind and tied to this row's overflow icon, so its
            // handlers always use the values of the row being bound, even on a recycled view.
            final PopupMenu popup = new PopupMenu(CustomDadosLista.this, overflow);
            popup.getMenuInflater().inflate(R.menu.menu_player_list, popup.getMenu());

            overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.show();
                }
            });

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch(menuItem.getItemId()) {
                        case R.id.action_edit:
                            // Edit opens CustomDadosCrear with the table and config1, but without
                            // the id extra that a tap sends to CustomDados.
                            Intent gameCreation = new Intent(mContext, CustomDadosCrear.class);
                            gameCreation.putExtra("tabla", tableName);
                            gameCreation.putExtra("config1", config);
                            startActivity(gameCreation);
                            break;

                        case R.id.action_remove:

                            // Removal asks for confirmation first, with the game name filled into
                            // the message.
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle(R.string.erase_game);
                            builder.setMessage(String.format(getResources().getString(R.string.confirmation_erase_game), gameName));
                            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Drops the game's own table, then deletes its row in
                                            // listaJuegosDados by _id, so the stored table and the
                                            // list row go together before the list reloads.
                                            database.execSQL("DROP TABLE IF EXISTS " + tableName);
                                            database.delete("listaJuegosDados", "_id = " + gameId, null);
                                            dialog.dismiss();
                                            refreshList();
                                        }
                                    });
                            builder.setNegativeButton(R.string.no, null);
                            builder.show();
                            break;
                    }
                    // Returns false for both items; their actions have already run by then.
                    return false;
                }
            });

            // Both layouts are set on every bind because a recycled view may still carry the other
            // mode's visibility and gravity.
            if(shareMode){
                overflow.setVisibility(View.GONE);
                nameView.setGravity(Gravity.CENTER);
                avatar.setVisibility(View.GONE);
            } else {
                overflow.setVisibility(View.VISIBLE);
                nameView.setGravity(Gravity.START);
                avatar.setVisibility(View.VISIBLE);
            }

            nameView.setText(gameName);
        }
    }



    private void refreshList() {
        // changeCursor closes the old cursor and binds a fresh query result; the notify call then
        // redraws the rows.
        gameAdapter.changeCursor(gameStore.queryGames());
        gameAdapter.notifyDataSetChanged();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the share action that onOptionsItemSelected toggles.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch(item.getItemId()) {
            case R.id.action_share:

                // The share action toggles share mode; entering it needs at least one game,
                // otherwise only a toast is shown.
                if(!shareMode) {
                    int games = gameAdapter.getCount();
                    if(games > 0){
                        Toast.makeText(context, R.string.select_game_share, Toast.LENGTH_SHORT).show();
                        shareMode = true;
                        gameAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, R.string.no_games_share, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    shareMode = false;
                    gameAdapter.notifyDataSetChanged();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // Agregamos el listener de la lista del Fab en el onResume
    @Override
    protected void onResume() {
        super.onResume();
        // A new controller is built on every resume, linking the list's scrolling to the floating
        // button.
        listFabScroller = new FabScrollController(listView, fab);
    }

    // Desactivamos el listener de la lista del Fab en el onPause
    @Override
    protected void onPause() {
        // Share mode is dropped whenever the screen is left, so it always reopens in normal mode.
        shareMode = false;
        // Paired with the controller created in onResume, which always runs before onPause, so the
        // field is set here.
        listFabScroller.detachScrollListener();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // changeCursor with null closes the adapter's current cursor.
        gameAdapter.changeCursor(null);
        super.onDestroy();
    }

    public void shareGame(final String gameTableName, final String gamename) {
        // Holds the checked indexes of the choice list. It starts with 2 to match the only item
        // pre-checked in the boolean array below, and the two must stay in step.
        final ArrayList selectedItems = new ArrayList();
        selectedItems.add(2);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.share_game);
        builder.setMultiChoiceItems(R.array.sharecustomdados_choices, new boolean[]{false, false, true, false}, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    selectedItems.add(which);
                } else if (selectedItems.contains(which)) {
                    // Integer.valueOf makes remove look up the value; with a plain int it would
                    // remove by position instead.
                    selectedItems.remove(Integer.valueOf(which));
                }
            }
        });
        builder.setPositiveButton(R.string.action_share, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent in = new Intent(Intent.ACTION_SEND);
                // The rfc822 type aims the chooser at apps that send email.
                in.setType("message/rfc822");
                // Choice 3 adds a fixed recipient; without it the user picks the recipient in the
                // mail app.
                if (selectedItems.contains(3)) {
                    in.putExtra(Intent.EXTRA_EMAIL,
                            new String[]{"contact@games.example"});
                }
                in.putExtra(Intent.EXTRA_SUBJECT,
                        String.format(context.getResources().getString(R.string.customdados_email_subject), gamename));
                // The mail body is built by buildSummary from the game's table and the checked
                // indexes.
                in.putExtra(Intent.EXTRA_TEXT, gameStore.buildSummary(context, gameTableName, selectedItems));
                try {
                    startActivity(Intent.createChooser(in, context.getResources().getString(R.string.contacto_enviarmail)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_email_clients), Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves share mode, and only a second press leaves the screen.
        if(shareMode){
            shareMode = false;
            gameAdapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }
}
