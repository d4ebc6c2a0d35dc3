/*
 * Runs a phrase-drawing game with three pools: two read from string-array resources, and one of
 * user phrases read from SharedPreferences. onCreate loads the pools, moves custom phrases that
 * carry a category prefix into the matching resource pool, and shuffles all three. Each category
 * button moves the first phrase of its pool into the shownPhrases history. Next and previous move
 * currentIndex through that history, and refreshPhrase redraws the text and the arrow buttons. The
 * random button picks among the non-empty pools, and a custom phrase it picks is shown directly
 * without joining the history. Every tenth enabled category click asks the base activity's ad
 * dispenser for an ad.
 */
package com.vellenex.juegosparabeber;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenex.juegosparabeber.activities.BaseActivity;
import com.vellenex.juegosparabeber.activities.CategoriasI2TIActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

public class Appnunca extends BaseActivity implements View.OnClickListener {

    TextView phraseText;

    /**
     * normalPhrases and eroPhrases are consumed from the front as phrases are drawn. Once a phrase
     * is removed it is not put back for as long as this activity lives.
     */
    ArrayList<String> normalPhrases;
    ArrayList<String> eroPhrases;
    ArrayList<String> customPhrases;
    /**
     * Keeps every phrase drawn through drawPhrase, in the order drawn, so the arrows can revisit
     * them.
     */
    ArrayList<String> shownPhrases;

    /**
     * Serves as the interval for ads in countAdClick, not as a limit on the number of phrases.
     */
    private final int maxPhrases = 10;
    private int adClickCount = 0;
    short phrasesPerSession = 0;
    /**
     * Index into shownPhrases of the phrase on screen. drawPhrase moves it to the newest entry,
     * and the arrows keep it between 0 and size minus 1.
     */
    int currentIndex = 0;

    ImageView nextButton;
    ImageView previousButton;

    CardView allCard;
    CardView xxxCard;
    CardView randomCard;

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appyonunca2);

        // Must be assigned before showHelpDialog runs, because that method builds its dialog from
        // context.
        context = this;

        shownPhrases = new ArrayList<>();

        showHelpDialog();

        phraseText = (TextView) findViewById(R.id.placenunca);

        // Registramos los botones
        allCard = (CardView) findViewById(R.id.bt_yonunca_all);
        allCard.setOnClickListener(this);

        xxxCard = (CardView) findViewById(R.id.bt_yonunca_xxx);
        xxxCard.setOnClickListener(this);

        randomCard = (CardView) findViewById(R.id.bt_yonunca_random);
        randomCard.setOnClickListener(this);

        nextButton = (ImageView) findViewById(R.id.iv_next);
        nextButton.setOnClickListener(this);

        previousButton = (ImageView) findViewById(R.id.iv_previous);
        previousButton.setOnClickListener(this);

        // Display the up arrow in the toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Creamos un array list para cada clase de frases con las frases de su
        // recurso
        normalPhrases = new ArrayList<String>(Arrays.asList(getResources()
                .getStringArray(R.array.array_yn01)));
        eroPhrases = new ArrayList<String>(Arrays.asList(getResources()
                .getStringArray(R.array.array_yn02)));
        // Reads the list stored under the key tupuprueba. An empty list simply leaves the random
        // button with only the resource pools.
        customPhrases = new ArrayList<String>(
                Arrays.asList(loadStringArray("tupuprueba", this)));

        // Uses the same preferences file that loadStringArray reads the custom phrases from.
        final SharedPreferences settings = getSharedPreferences(
                "preferencename", Context.MODE_PRIVATE);

        // A one-time notice: the flag is written on the first run whether or not any custom
        // phrases exist, so the dialog can appear at most once.
        if (!settings.getBoolean("frasesPrevias", false)) {
            // Avisamos de que hay frases para clasificar
            if (customPhrases.size() > 0) {
                // Initialize a new instance of AlertDialog.Builder
                AlertDialog.Builder builder = new AlertDialog.Builder(Appnunca.this);

                // Set the alert dialog icon
                builder.setIcon(R.drawable.ic_action_warning);

                // Set the alert dialog title
                builder.setTitle(R.string.customnunca_check31_title);

                // Display a message on alert dialog
                builder.setMessage(R.string.customnunca_check31_message);

                // Set a positive button and its click listener on alert dialog
                builder.setPositiveButton(R.string.customnunca_check31_classify,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Redirigimos al usuario al activiy para clasificar
                                Intent yncucarejo = new Intent(Appnunca.this,
                                        CustomYoNunca.class);
                                startActivity(yncucarejo);
                            }
                        });

                // Set a negative button and its click listener on alert dialog
                builder.setNegativeButton(R.string.customnunca_check31_later,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                // Finally, make the alert dialog using builder
                AlertDialog dialog = builder.create();

                // Display the alert dialog on app interface
                dialog.show();

            }

            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("frasesPrevias", true);
            editor.commit();
        }

        // Classify custom phrases that carry a category prefix
        for (int i = 0; i < customPhrases.size(); ) {
            String phrase = customPhrases.get(i);
            if (phrase.startsWith(context.getResources().getString(
                    R.string.yonunca_prefijo_normal))) {
                // Strips the first three characters before moving the phrase into the normal pool.
                // The ero branch below does the same.
                String finalPhrase = customPhrases.remove(i).substring(3);
                normalPhrases.add(finalPhrase);
            } else if (phrase.startsWith(context.getResources().getString(
                    R.string.yonunca_prefijo_ero))) {
                String finalPhrase = customPhrases.remove(i).substring(3);
                eroPhrases.add(finalPhrase);
            } else i++;
        }

        // Barajamos las frases de cada lista
        Collections.shuffle(normalPhrases);
        Collections.shuffle(eroPhrases);
        Collections.shuffle(customPhrases);

    }

    /**
     * Reports the phrasesPerSession counter, then resets it to zero so that each stop reports its
     * own count.
     */
    @Override
    public void onStop() {
        super.onStop();
        AppUtils.trackEvent(this, "Yo nunca", "Frases por sesion",
                String.valueOf(phrasesPerSession), null);

        phrasesPerSession = 0;

    }

    /**
     * Reads an array stored as a count under key_size plus one entry per index. For example, a
     * size of 2 reads tupuprueba_0 and tupuprueba_1. A missing entry becomes null, and a missing
     * size gives an empty array.
     */
    public String[] loadStringArray(String key, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("preferencename",
                Context.MODE_PRIVATE);
        int size = prefs.getInt(key + "_size", 0);
        String array[] = new String[size];
        for (int i = 0; i < size; i++)
            array[i] = prefs.getString(key + "_" + i, null);
        return array;
    }

    // /////////////////////////////MENU /////////////////////////////////////

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_yonunca2, menu);

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_help: {
                CategoriasI2TIActivity.startGame(this, 603);
                return true;
            }
            case R.id.action_new_event: {

                AppUtils.trackEvent(this, "Yo nunca", "ac_frasespropias", null, null);

                Intent intenttodos = new Intent(this, CustomYoNunca.class);
                this.startActivity(intenttodos);
                return true;
            }
            case R.id.action_about: {
                AppUtils.trackEvent(this, "Yo nunca", "ac_agradecimientos", null, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.agradecimientos)
                        .setMessage(getResources().getString(R.string.agradecimientos_yonunca_texto) +
                                getResources().getString(R.string.agradecimientos_yonunca_texto_fin))
                        .setPositiveButton(R.string.close,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.dismiss();
                                    }
                                });
                builder.create().show();
                return true;
            }
            case R.id.action_share: {
                AppUtils.trackEvent(this, "Yo nunca", "ac_share", null, null);

                // Shares only when a phrase is on screen. Otherwise it shows a toast.
                String textoshare = phraseText.getText().toString();
                if (!textoshare.equals("")) {
                    AppUtils.shareText(this, textoshare);
                } else {
                    Toast.makeText(this, R.string.noshare,
                            Toast.LENGTH_SHORT).show();
                }
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // ///////////////////// Selector de random, todos, xxx///////////

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.bt_yonunca_all:
                // The ad counter is updated before drawing, so a click on an empty pool still
                // counts toward the next ad.
                countAdClick(v);
                drawPhrase(normalPhrases, allCard);
                break;
            case R.id.bt_yonunca_xxx:
                countAdClick(v);
                drawPhrase(eroPhrases, xxxCard);
                break;
            case R.id.bt_yonunca_random:
                countAdClick(v);
                // Creamos un array con las listas que no estén vacías
                ArrayList<ArrayList<String>> listasNoVacias = new ArrayList<>();

                // Introducimos solo las que no esten vacias
                if (!normalPhrases.isEmpty()) {
                    listasNoVacias.add(normalPhrases);
                }
                if (!eroPhrases.isEmpty()) {
                    listasNoVacias.add(eroPhrases);
                }
                if (!customPhrases.isEmpty()) {
                    listasNoVacias.add(customPhrases);
                }

                // Si están todas vacías tiramos ese toast
                if (!listasNoVacias.isEmpty()) {

                    ArrayList<String> miLista = listasNoVacias.get(new Random(System.currentTimeMillis())
                            .nextInt(listasNoVacias.size()));

                    if (miLista.equals(normalPhrases)) {

                        drawPhrase(normalPhrases, allCard);

                    } else if (miLista.equals(eroPhrases)) {

                        drawPhrase(eroPhrases, xxxCard);

                    } else if (miLista.equals(customPhrases)) { // Frases custom

                        // A custom phrase is removed and shown, but it is not added to
                        // shownPhrases, and the arrows are not updated. Pressing next or previous
                        // afterwards shows a phrase from the history again.
                        String titulo = customPhrases.remove(0);
                        phraseText.setText(titulo);
                        phrasesPerSession++;
                    }

                } else {
                    Toast.makeText(this,
                            R.string.yn_sizezero2, Toast.LENGTH_SHORT)
                            .show();
                }

                break;

            case R.id.iv_next:

                // Stops at the newest entry, so repeated presses redraw the last phrase.
                if (currentIndex < shownPhrases.size() - 1) {

                    currentIndex++;

                }

                refreshPhrase();

                break;

            case R.id.iv_previous:

                // Stops at the oldest entry, index 0.
                if (currentIndex > 0) {

                    currentIndex--;
                }

                refreshPhrase();

                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when there is no ad dispenser or the view is disabled. Otherwise an ad appears
     * on every multiple of maxPhrases clicks, that is on the 10th, 20th and so on.
     */
    private void countAdClick(View view) {
        if (getAdDispenser() == null || !view.isEnabled()) {
            return;
        }

        adClickCount++;
        if (adClickCount % maxPhrases == 0) {
            getAdDispenser().showInterstitial();
        }
    }

    /**
     * Moves the first phrase of the given pool into the history and shows it. When the pool is
     * empty it shows a toast instead.
     */
    private void drawPhrase(ArrayList<String> list, CardView card) {

        if (!list.isEmpty()) {

            // Pasamos la frase a las ya mostradas y marcamos la categoria
            // cuando se queda sin frases

            shownPhrases.add(list.remove(0));
            phrasesPerSession++;
            // Jumps to the phrase just added, even if the user had stepped back through the
            // history.
            currentIndex = shownPhrases.size() - 1;

            // Tints the category card once its last phrase is taken. Later clicks on that card
            // reach the empty-pool toast.
            if (list.isEmpty()) {
                card.setCardBackgroundColor(getResources().getColor(
                        R.color.reto_evento));
            }

            refreshPhrase();
        } else {
            Toast.makeText(this, R.string.yn_sizezero,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void refreshPhrase() {
        showCurrentPhrase();

        updateNavButtons();
    }

    private void showCurrentPhrase() {

        // Requires currentIndex to point into shownPhrases. An empty history would throw here.
        phraseText.setText(shownPhrases.get(currentIndex));
    }

    /**
     * Hides each arrow at its end of the history. With a single phrase, both arrows are hidden.
     */
    private void updateNavButtons() {

        // Set visibilities
        int previousVisibility = currentIndex == 0 ? View.INVISIBLE : View.VISIBLE;
        int nextVisibility = currentIndex == shownPhrases.size() - 1 ? View.INVISIBLE : View.VISIBLE;

        nextButton.setVisibility(nextVisibility);
        previousButton.setVisibility(previousVisibility);

    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The flag is kept in a separate "dontshow" preferences file and is set only by the positive
     * button. Closing the dialog any other way shows it again the next time the screen opens.
     */
    private void showHelpDialog() {
        final SharedPreferences dontShowPrefs = getSharedPreferences(
                "dontshow", Context.MODE_PRIVATE);
        boolean dontShow = dontShowPrefs.getBoolean("primeryonunca", false);
        if (!dontShow) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.action_help);
            builder.setMessage(R.string.yonunca_help_msg);
            builder.setPositiveButton(R.string.norecordar,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            SharedPreferences.Editor editor = dontShowPrefs
                                    .edit();
                            editor.putBoolean("primeryonunca", true);
                            editor.apply();
                        }
                    });

            builder.show();
        }
    }

}
