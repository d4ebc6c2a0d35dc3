/*
 * Runs a two-team hangman game in one activity with two modes, chosen by the boolean extra
 * "preparacionAhorcado". In preparation mode a dialog collects the red phrase and then the blue
 * one. It then relaunches the activity in game mode with both phrases and the running win counts,
 * and finishes itself. In game mode each Team keeps its own phrase, remaining letters, error count
 * and hangman image, while one shared keyboard of LetterKey buttons always acts on currentTeam.
 * Each key press runs LetterKey.onLetterClicked, then checkPhraseSolved, then checkGameOver, which
 * counts the pick toward the turn, offers the turn to the other team through showNextTurn, or
 * shows the final dialog that leads back to preparation.
 */
package com.vellenex.juegosparabeber;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenex.juegosparabeber.activities.BaseActivity;
import com.vellenex.juegosparabeber.newutilities.BitmapUtils2;

import java.util.ArrayList;
import java.util.Locale;

public class Ahorcado extends BaseActivity {

    /**
     * Language code of the default locale. It is set in onCreate before the teams are built
     * because alphabet() reads it to add Ç or Ñ.
     */
    String language = "";
    LinearLayout parentLayout, keyboardLayout, pureKeyboardLayout;
    LetterSpacingTextView phraseView;
    String blueWord, redWord;
    Team blueTeam, redTeam;
    Team currentTeam;
    ArrayList<Team> teams;
    Context context;
    InputMethodManager inputMethodManager;
    ActionBar actionBar;
    ArrayList<Button> letterButtons;
    ArrayList<LetterKey> letterSlots;
    ArrayList<String> vowels;
    /**
     * True while this instance only collects phrases; onCreate uses it to decide which layout is
     * inflated and whether any game state is built.
     */
    boolean preparation;
    Dialog endDialog;

    Button nextButton;

    MenuInflater menuInflater;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;

    Locale locale;
    /**
     * maxErrors is the miss count that ends a team's round, and turnLimit is how many letters a
     * team picks before the turn passes. turnCount is the 1-based number of the pick being made in
     * the current turn, so with turnLimit 3 the third pick hands over the turn.
     */
    int maxErrors = 8, turnLimit = 3, turnCount = 1;
    Button letterButton0;
    Button letterButton1;
    Button letterButton2;
    Button letterButton3;
    Button letterButton4;
    Button letterButton5;
    Button letterButton6;
    Button letterButton7;
    Button letterButton8;
    Button letterButton9;
    Button letterButton10;
    Button letterButton11;
    Button letterButton12;
    Button letterButton13;
    Button letterButton14;
    Button letterButton15;
    Button letterButton16;
    Button letterButton17;
    Button letterButton18;
    Button letterButton19;
    Button letterButton20;
    Button letterButton21;
    Button letterButton22;
    Button letterButton23;
    Button letterButton24;
    Button letterButton25;
    Button letterButton26;

    /**
     * Indexed by a team's error count, 0 to maxErrors (8), during play; index 9 is shown only when
     * a team solves its phrase.
     */
    Integer[] hangmanImages = {
            R.drawable.ahorcado0,
            R.drawable.ahorcado1,
            R.drawable.ahorcado2,
            R.drawable.ahorcado3,
            R.drawable.ahorcado4,
            R.drawable.ahorcado5,
            R.drawable.ahorcado6,
            R.drawable.ahorcado7,
            R.drawable.ahorcado8,
            R.drawable.ahorcado9};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to true, so an intent without this extra opens the phrase dialog on an empty
        // layout.
        preparation = getIntent().getBooleanExtra("preparacionAhorcado", true);
        context = Ahorcado.this;
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.ahorcado);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Preparation mode only shows the dialog; none of the game fields below are set up in that
        // case.
        if (preparation) {
            setContentView(R.layout.vacio);
            showPreparationDialog();
        } else {
            setContentView(R.layout.appahorcado);

            ImageView redImage = (ImageView) findViewById(R.id.ivRojo);
            ImageView blueImage = (ImageView) findViewById(R.id.ivAzul);
            pureKeyboardLayout = (LinearLayout) findViewById(R.id.ll_pureteclado);
            nextButton = (Button) findViewById(R.id.bt_siguiente);

            // Plain vowels only; isVowel compares letters against these after
            // BitmapUtils2.stripAccent, so accented vowels match them too.
            vowels = new ArrayList<String>();
            vowels.add("A");
            vowels.add("E");
            vowels.add("I");
            vowels.add("O");
            vowels.add("U");

            // locale and language must be set before the Team objects are created, since the Team
            // constructor calls alphabet() and isVowel.
            locale = Locale.getDefault();
            language = Locale.getDefault().getLanguage();
            parentLayout = (LinearLayout) findViewById(R.id.llparent);
            keyboardLayout = (LinearLayout) findViewById(R.id.ll_teclado);
            // Phrases arrive trimmed but in the case the players typed; upper-casing them here
            // lets them match the upper-case alphabet letters.
            blueWord = getIntent().getStringExtra("fraseAzul");
            blueWord = blueWord.toUpperCase(locale);
            redWord = getIntent().getStringExtra("fraseRojo");
            redWord = redWord.toUpperCase(locale);

            blueTeam = new Team(blueWord, getResources().getColor(R.color.m_cyan_500), blueImage);
            redTeam = new Team(redWord, getResources().getColor(R.color.m_red_500), redImage);
            // blueTeam always starts. teams holds both teams with the playing team at index 0, and
            // showNextTurn rotates it so that teams.get(0) stays equal to currentTeam and
            // teams.get(1) is always the waiting team.
            currentTeam = blueTeam;
            teams = new ArrayList<Team>();
            teams.add(blueTeam);
            teams.add(redTeam);
            // Assigned after construction because the Team constructor resets wins to 0; the
            // counts are carried between rounds only through these extras.
            blueTeam.wins = getIntent().getIntExtra("partidasGanadasAzul", 0);
            redTeam.wins = getIntent().getIntExtra("partidasGanadasRojo", 0);

            letterButton0 = (Button) findViewById(R.id.b00);
            letterButton1 = (Button) findViewById(R.id.b01);
            letterButton2 = (Button) findViewById(R.id.b02);
            letterButton3 = (Button) findViewById(R.id.b03);
            letterButton4 = (Button) findViewById(R.id.b04);
            letterButton5 = (Button) findViewById(R.id.b05);
            letterButton6 = (Button) findViewById(R.id.b06);
            letterButton7 = (Button) findViewById(R.id.b07);
            letterButton8 = (Button) findViewById(R.id.b08);
            letterButton9 = (Button) findViewById(R.id.b09);
            letterButton10 = (Button) findViewById(R.id.b10);
            letterButton11 = (Button) findViewById(R.id.b11);
            letterButton12 = (Button) findViewById(R.id.b12);
            letterButton13 = (Button) findViewById(R.id.b13);
            letterButton14 = (Button) findViewById(R.id.b14);
            letterButton15 = (Button) findViewById(R.id.b15);
            letterButton16 = (Button) findViewById(R.id.b16);
            letterButton17 = (Button) findViewById(R.id.b17);
            letterButton18 = (Button) findViewById(R.id.b18);
            letterButton19 = (Button) findViewById(R.id.b19);
            letterButton20 = (Button) findViewById(R.id.b20);
            letterButton21 = (Button) findViewById(R.id.b21);
            letterButton22 = (Button) findViewById(R.id.b22);
            letterButton23 = (Button) findViewById(R.id.b23);
            letterButton24 = (Button) findViewById(R.id.b24);
            letterButton25 = (Button) findViewById(R.id.b25);
            letterButton26 = (Button) findViewById(R.id.b26);

            letterButtons = new ArrayList<Button>();
            letterButtons.add(letterButton0);
            letterButtons.add(letterButton1);
            letterButtons.add(letterButton2);
            letterButtons.add(letterButton3);
            letterButtons.add(letterButton4);
            letterButtons.add(letterButton5);
            letterButtons.add(letterButton6);
            letterButtons.add(letterButton7);
            letterButtons.add(letterButton8);
            letterButtons.add(letterButton9);
            letterButtons.add(letterButton10);
            letterButtons.add(letterButton11);
            letterButtons.add(letterButton12);
            letterButtons.add(letterButton13);
            letterButtons.add(letterButton14);
            letterButtons.add(letterButton15);
            letterButtons.add(letterButton16);
            letterButtons.add(letterButton17);
            letterButtons.add(letterButton18);
            letterButtons.add(letterButton19);
            letterButtons.add(letterButton20);
            letterButtons.add(letterButton21);
            letterButtons.add(letterButton22);
            letterButtons.add(letterButton23);
            letterButtons.add(letterButton24);
            letterButtons.add(letterButton25);
            letterButtons.add(letterButton26);

            // Holds only the keys that map to a letter, so setKeyboardEnabled and updateKeyState
            // never touch the hidden buttons.
            letterSlots = new ArrayList<>();

            // One key per letter of the alphabet; unused buttons are hidden
            for (int i = 0; i < letterButtons.size(); i++) {
                // Both teams have the same alphabet at this point, so the blue team's list sets
                // the labels. There are 27 buttons: Spanish and Catalan fill all 27, while any
                // other language uses 26 letters and the last button is hidden.
                if (i < currentTeam.availableLetters.size()) {
                    letterSlots.add(new LetterKey(letterButtons.get(i), currentTeam.availableLetters.get(i)));
                } else
                    letterButtons.get(i).setVisibility(View.GONE);
            }

            // key is final so each listener calls the LetterKey it was created with.
            for (final LetterKey key : letterSlots) {
                key.button.setText(key.letter);
                key.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        key.onLetterClicked();
                    }
                });
            }

            phraseView = (LetterSpacingTextView) findViewById(R.id.tvfrase);
            phraseView.setSpacing(10);
            phraseView.setText(buildPhraseText());
        }
    }

    /**
     * Builds the text shown for currentTeam's phrase: a letter still in that team's
     * availableLetters appears as "_", and every other character appears as written. Spaces,
     * digits and punctuation are never in availableLetters, so they are always visible. For
     * example, "LA CASA" with only A guessed gives "_A _A_A".
     */
    public String buildPhraseText() {

        String solution = currentTeam.phrase;
        StringBuilder solutionBuilder = new StringBuilder();

        for (int i = 0; i < solution.length(); i++) {
            String actualLetter = String.valueOf(solution.charAt(i));
            String actualComparedLetter = String.valueOf(solution.charAt(i));

            // Consonants, including Ç and Ñ, are compared exactly as written.
            if (!isVowel(actualComparedLetter)) {
                if (currentTeam.availableLetters.contains(actualComparedLetter))
                    actualComparedLetter = "_";
            } else {
                // Vowels are compared without accent but shown as written once guessed
                actualComparedLetter = BitmapUtils2.stripAccent(actualComparedLetter);
                if (currentTeam.availableLetters.contains(actualComparedLetter))
                    actualComparedLetter = "_";
                else
                    actualComparedLetter = actualLetter;
            }
            solutionBuilder.append(actualComparedLetter);
        }
        return solutionBuilder.toString();
    }

     /**
      * Builds a new list on every call, and each Team removes letters from its own list as it
      * guesses, so the teams never share one list. The order sets the keyboard layout: Ç follows C
      * only for Catalan, and Ñ follows N only for Spanish.
      */
     private ArrayList<String> alphabet() {
        ArrayList<String> letters = new ArrayList<String>();
        letters.add("A");
        letters.add("B");
        letters.add("C");
        if (language.equals("ca")) letters.add("Ç");
        letters.add("D");
        letters.add("E");
        letters.add("F");
        letters.add("G");
        letters.add("H");
        letters.add("I");
        letters.add("J");
        letters.add("K");
        letters.add("L");
        letters.add("M");
        letters.add("N");
        if (language.equals("es")) letters.add("Ñ");
        letters.add("O");
        letters.add("P");
        letters.add("Q");
        letters.add("R");
        letters.add("S");
        letters.add("T");
        letters.add("U");
        letters.add("V");
        letters.add("W");
        letters.add("X");
        letters.add("Y");
        letters.add("Z");
        return letters;
    }

    /**
     * Runs after every pick. When both teams are finished it locks every key and shows the
     * results; otherwise it decides whether this pick ends the turn. The final button reopens the
     * preparation dialog in this same activity, where blueTeam and redTeam exist, so the win
     * counts are passed to the next round.
     */
    private void checkGameOver() {
        if (teams.get(0).finished && teams.get(1).finished) {
            // Uses letterButtons rather than letterSlots, so the hidden buttons are included too.
            for (Button key : letterButtons) key.setClickable(false);
            endDialog = AppUtils.createTransparentDialog(context, R.layout.alertdialog_ahorcado_fin);
            endDialog.setCancelable(false);
            ImageView ivAzul = (ImageView) endDialog.findViewById(R.id.dialogahorcado_fin_ivazul);
            ImageView ivRojo = (ImageView) endDialog.findViewById(R.id.dialogahorcado_fin_ivrojo);
            TextView tvAzul = (TextView) endDialog.findViewById(R.id.dialogahorcado_fin_tvazul);
            TextView tvRojo = (TextView) endDialog.findViewById(R.id.dialogahorcado_fin_tvrojo);
            TextView tvPuntosAzul = (TextView) endDialog.findViewById(R.id.dialogahorcado_fin_puntosazul);
            TextView tvPuntosRojo = (TextView) endDialog.findViewById(R.id.dialogahorcado_fin_puntosrojo);
            Button btFinal = (Button) endDialog.findViewById(R.id.dialogahorcado_fin_bt);
            tvPuntosAzul.setText(getResources().getString(R.string.EQUIPO_AZUL) + ": " + blueTeam.wins);
            tvPuntosRojo.setText(getResources().getString(R.string.EQUIPO_ROJO) + ": " + redTeam.wins);
            // A tick means the team finished below maxErrors, which only happens by solving its
            // phrase.
            ivAzul.setImageResource(blueTeam.errors < maxErrors ? R.drawable.tick : R.drawable.cross);
            ivRojo.setImageResource(redTeam.errors < maxErrors ? R.drawable.tick : R.drawable.cross);
            tvAzul.setText(blueWord.toUpperCase(locale));
            tvRojo.setText(redWord.toUpperCase(locale));
            btFinal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPreparationDialog();
                    endDialog.cancel();
                }
            });
            endDialog.show();
        } else {
            // Since teams.get(0) is currentTeam, this branch runs when some team is finished. If
            // only the playing team is finished, the turn passes. If only the waiting team is
            // finished, the playing team keeps picking with no turn limit, because turnCount is no
            // longer checked.
            if (currentTeam.finished || teams.get(1).finished) {
                if (currentTeam.finished && !teams.get(1).finished) {
                    showNextTurn();
                }
            } else {
                // Every pick, hit or miss, counts. With turnLimit 3 the counter goes from 1 to 2,
                // then from 2 to 3, and the third pick calls showNextTurn. With 99 a turn lasts
                // longer than the alphabet, so it passes only when the team finishes.
                if (turnCount >= turnLimit) {
                    showNextTurn();
                } else {
                    turnCount++;
                }
            }
        }
    }

    /**
     * Marks currentTeam finished when its misses reach maxErrors, or when no letter left in
     * availableLetters occurs in maskedPhrase. The accent-free maskedPhrase is used so that a
     * guessed plain vowel also covers its accented forms. A phrase with no alphabet letters at all
     * counts as solved on the first pick.
     */
    private void checkPhraseSolved() {
        if (!currentTeam.finished) {
            if (currentTeam.errors >= maxErrors) {
                currentTeam.finished = true;
            } else {
                boolean solved = true;

                // The solved flag in the loop condition stops the scan at the first remaining
                // letter still found in the phrase.
                for (int i = 0; i < currentTeam.availableLetters.size() && solved; i++) {
                    if (currentTeam.maskedPhrase.contains(currentTeam.availableLetters.get(i))) {
                        solved = false;
                    }
                }

                // A solve adds a win and shows the last hangman image.
                if (solved) {
                    currentTeam.finished = true;
                    if (currentTeam.errors != maxErrors) {
                        currentTeam.wins++;
                        currentTeam.hangmanView.setImageResource(hangmanImages[9]);
                    }
                }
            }
        }
    }

    /**
     * Locks the keyboard and shows nextButton in the waiting team's colour, labelled with that
     * team's name. The switch happens only when a player presses the button, so no key can be used
     * while the handover is pending.
     */
    private void showNextTurn() {
        setKeyboardEnabled(false);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.getBackground().setColorFilter(teams.get(1).color, PorterDuff.Mode.SRC_ATOP);
        // White text on the red team colour and black otherwise, the same rule updateKeyState uses
        // for the keys.
        nextButton.setTextColor(teams.get(1).color == getResources().getColor(R.color.m_red_500) ? Color.WHITE : Color.BLACK);
        nextButton.setMinHeight((int)AppUtils.dpToPx(context, 48));
        int padding    =(int) AppUtils.dpToPx(context, 20);
        nextButton.setPadding(0, padding, 0, padding);
        nextButton.setMinWidth(64);
        // currentTeam is still the outgoing team here, so the label names the other one.
        String name = currentTeam==blueTeam?getResources().getString(R.string.equipo_rojo):getResources().getString(R.string.equipo_azul);
        nextButton.setText(String.format( getResources().getString(R.string.turno_para_x), name));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Order matters: the list is rotated before currentTeam is read. The phrase and
                // every key are then redrawn from the new team's own availableLetters and colour
                // before input is enabled again.
                turnCount = 1;
                // Moves the outgoing team to the end, so [blue, red] becomes [red, blue].
                teams.add(teams.remove(0));
                currentTeam = teams.get(0);
                phraseView.setText(buildPhraseText());
                // Letters are tracked per team, so a key used by one team becomes pressable again
                // if the other team has not used it.
                for (LetterKey key : letterSlots) {
                    key.updateKeyState();
                }

                // setKeyboardEnabled changes only each Button's enabled state; keys this team has
                // already used stay unclickable through updateKeyState.
                setKeyboardEnabled(true);
                nextButton.setVisibility(View.GONE);
                // The incoming team's image grows from 70% to full size and opacity, and the
                // outgoing one shrinks to 70% at 40% opacity. setFillAfter keeps those end states
                // until the next handover.
                AlphaAnimation alphaFadein = new AlphaAnimation(0.4f, 1f);
                AlphaAnimation alphaFadeout = new AlphaAnimation(1f, 0.4f);
                ScaleAnimation grow = new ScaleAnimation(0.7f, 1f, 0.7f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                ScaleAnimation shrink = new ScaleAnimation(1f, 0.7f, 1f, 0.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                AnimationSet fadeElGrow = new AnimationSet(false);
                fadeElGrow.addAnimation(alphaFadein);
                fadeElGrow.addAnimation(grow);
                fadeElGrow.setFillAfter(true);
                fadeElGrow.setDuration(800);
                AnimationSet fadeElShrink = new AnimationSet(false);
                fadeElShrink.addAnimation(alphaFadeout);
                fadeElShrink.addAnimation(shrink);
                fadeElShrink.setFillAfter(true);
                fadeElShrink.setDuration(800);

                currentTeam.hangmanView.setAnimation(fadeElGrow);
                currentTeam.hangmanView.startAnimation(fadeElGrow);
                teams.get(1).hangmanView.setAnimation(fadeElShrink);
                teams.get(1).hangmanView.startAnimation(fadeElShrink);
            }
        });
    }

    /**
     * Accent-insensitive: the letter is passed through BitmapUtils2.stripAccent before it is
     * looked up among A, E, I, O and U.
     */
    private boolean isVowel(String letter) {
        return vowels.contains(BitmapUtils2.stripAccent(letter));
    }

    /**
     * Works in two steps within one dialog. The continue button takes the red phrase and swaps the
     * visible panel, and the play button takes the blue phrase and relaunches the activity in game
     * mode. Empty or whitespace-only input only shows a toast and keeps the dialog open. The
     * dialog cannot be cancelled, so the only way out is the exit buttons, which finish the
     * activity.
     */
    private void showPreparationDialog() {
        final Dialog prepDialog = AppUtils.createTransparentDialog(context, R.layout.alertdialog_ahorcado_preparacion);
        prepDialog.setCancelable(false);
        final LinearLayout llredteam, llblueteam;
        Button btContinue, btPlay;
        final Button btExit1, btExit2;

        llredteam = (LinearLayout) prepDialog.findViewById(R.id.ll_eqazul);
        llblueteam = (LinearLayout) prepDialog.findViewById(R.id.ll_eqrojo);
        btContinue = (Button) prepDialog.findViewById(R.id.bt_continuar);
        btPlay = (Button) prepDialog.findViewById(R.id.bt_jugar);
        final EditText etredteam = (EditText) prepDialog.findViewById(R.id.fraserojo);
        final EditText etblueteam = (EditText) prepDialog.findViewById(R.id.fraseazul);
        btExit1 = (Button) prepDialog.findViewById(R.id.bt_salir1);
        btExit2 = (Button) prepDialog.findViewById(R.id.bt_salir2);

        etredteam.requestFocus();
        // Short delay so the keyboard opens once the dialog is shown
        new CountdownTimer(200, 200) {
            @Override
            public void onFinish() {
                inputMethodManager.showSoftInput(etredteam,InputMethodManager.SHOW_IMPLICIT);
            }
            @Override
            public void onTick(long millisUntilFinished) {}
        }.start();


        btContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etredteam.getText().toString().trim().equals("")) {
                    Toast.makeText(context, getResources().getString(R.string.no_vacio), Toast.LENGTH_SHORT).show();
                } else {
                    // Stored trimmed; it is upper-cased only after the relaunch, in onCreate.
                    redWord = etredteam.getText().toString().trim();
                    llredteam.setVisibility(View.GONE);
                    llblueteam.setVisibility(View.VISIBLE);
                    etblueteam.requestFocus();
                    inputMethodManager.showSoftInput(etblueteam,InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });


        btPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etblueteam.getText().toString().trim().equals("")) {
                    Toast.makeText(context, getResources().getString(R.string.no_vacio), Toast.LENGTH_SHORT).show();
                } else {
                    blueWord = etblueteam.getText().toString().trim();
                    Intent intent = new Intent(Ahorcado.this, Ahorcado.class);
                    intent.putExtra("fraseAzul", blueWord);
                    intent.putExtra("fraseRojo", redWord);
                    // The teams exist only when this dialog is opened from the end-of-game dialog;
                    // on a first launch no counts are sent and onCreate falls back to 0.
                    if (blueTeam != null && redTeam != null) {
                        intent.putExtra("partidasGanadasAzul", blueTeam.wins);
                        intent.putExtra("partidasGanadasRojo", redTeam.wins);
                    }
                    intent.putExtra("preparacionAhorcado", false);
                    // A new instance is started and this one is finished, so each round begins
                    // with new Team objects, full alphabets and zero errors.
                    startActivity(intent);
                    finish();
                }
            }
        });

        btExit1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btExit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        prepDialog.show();
    }

    /**
     * Toggles the Button enabled state of every visible key; it does not change LetterKey.enabled
     * or clickability.
     */
    public void setKeyboardEnabled(boolean enabled) {
        for (LetterKey key : letterSlots) {
            key.button.setEnabled(enabled);
        }
    }

    /**
     * Holds one team's round state. availableLetters shrinks as the team picks, errors drives the
     * hangman image, and finished is set on a solve or on reaching maxErrors. wins is set by the
     * activity from the intent extras.
     */
    private class Team {
        String phrase;
        int errors, wins, color;
        boolean finished;
        // Phrase with accents removed from its vowels
        String maskedPhrase;
        ArrayList<String> availableLetters;
        ImageView hangmanView;

        private Team(String phrase, int color, ImageView hangmanView) {
            // Relies on language and vowels already being set in the activity.
            availableLetters = alphabet();
            this.phrase = phrase;
            this.color = color;
            errors = 0;
            finished = false;
            StringBuilder maskedPhraseBuilder = new StringBuilder();
            // Only vowels go through stripAccent, so consonants such as Ñ and Ç, spaces and
            // punctuation keep their exact characters in maskedPhrase.
            for (int i = 0; i < phrase.length(); i++) {
                String actualLetter = String.valueOf(phrase.charAt(i));
                if (isVowel(actualLetter)) actualLetter = BitmapUtils2.stripAccent(actualLetter);
                maskedPhraseBuilder.append(actualLetter);
            }
            maskedPhrase = maskedPhraseBuilder.toString();
            this.hangmanView = hangmanView;
            wins = 0;
        }
    }

    /**
     * Binds one keyboard button to one letter. enabled records whether the letter is still
     * pressable for currentTeam and blocks repeated presses; both a press and updateKeyState
     * change it.
     */
    private class LetterKey {
        private final String letter;
        private boolean enabled;
        private final Button button;

        private LetterKey(Button button, String letter) {
            this.button = button;
            this.letter = letter;
            this.enabled = true;
        }

        /**
         * Handles a pick for currentTeam. It locks the key, removes the letter from that team's
         * availableLetters, then redraws the phrase on a hit or adds a miss and advances the
         * hangman image. checkPhraseSolved and checkGameOver must run after these changes because
         * they read the updated letters and errors.
         */
        private void onLetterClicked() {
            if (enabled) {
                enabled = false;
                button.setClickable(false);

                for (int i = 0; i < currentTeam.availableLetters.size(); i++) {
                    if (letter.equals(currentTeam.availableLetters.get(i)))
                        currentTeam.availableLetters.remove(i);
                }
                button.setAlpha(0.25f);

                // Tested against maskedPhrase, so a plain vowel also matches accented forms of it
                // in the phrase.
                if (currentTeam.maskedPhrase.contains(letter)) {
                    phraseView.setText(buildPhraseText());
                } else {
                    // The team is marked finished when errors reaches maxErrors (8), after which
                    // checkGameOver passes the turn or ends the game. The index therefore stays
                    // within the ten images.
                    currentTeam.errors++;
                    currentTeam.hangmanView.setImageResource(hangmanImages[currentTeam.errors]);
                    if (currentTeam.errors == maxErrors)
                        currentTeam.finished = true;
                }
                checkPhraseSolved();
                checkGameOver();
            }
        }

        /**
         * Redraws the key for the team that has just taken the turn. Letters that team has not
         * used become clickable, fully opaque and tinted in its colour; letters it has used are
         * greyed out and locked.
         */
        private void updateKeyState() {
            if (currentTeam.availableLetters.contains(letter)) {
                enabled = true;
                button.setClickable(true);
                button.getBackground().setColorFilter(currentTeam.color, PorterDuff.Mode.SRC_ATOP);
                button.setTextColor(currentTeam.color == getResources().getColor(R.color.m_red_500) ? Color.WHITE : Color.BLACK);
                button.setAlpha(1.0f);
            } else {
                enabled = false;
                button.setClickable(false);
                // Used keys get a neutral tint instead of the team colour.
                button.getBackground().setColorFilter(getResources().getColor(R.color.white_50), PorterDuff.Mode.SRC_ATOP);
                button.setTextColor(getResources().getColor(R.color.black_50));
                button.setAlpha(0.25f);
            }
        }
    }


    /**
     * Also runs in preparation mode. It reads the saved option index (default 1, three turns),
     * checks the matching submenu item and maps it: 0 to 1 turn, 1 to 3, 2 to 5, 3 to 99. The
     * editor is created here, so onOptionsItemSelected relies on this method having run first.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_ahorcado, menu);
        preferences = getSharedPreferences("spahorcado", MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        int turns = preferences.getInt("opcionturnos", 1);
        menu.getItem(0).getSubMenu().getItem(turns).setChecked(true);
        switch (turns) {
            case 0:
                turnLimit = 1;
                break;
            case 1:
                turnLimit = 3;
                break;
            case 2:
                turnLimit = 5;
                break;
            case 3:
                turnLimit = 99;
                break;
        }
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Each turn choice updates turnLimit at once and saves its index under the key read in
     * onCreateOptionsMenu. A new limit applies to the turn in progress: if turnCount already
     * reaches it, the next pick passes the turn.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_help:
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.action_help);
                builder.setMessage(R.string.ahorcado_ayuda);
                builder.setPositiveButton(R.string.ok_dialog, null);
                builder.show();
                break;

            case R.id.unturno:
                turnLimit = 1;
                item.setChecked(true);
                preferencesEditor.putInt("opcionturnos", 0);
                preferencesEditor.commit();
                break;

            case R.id.tresturnos:
                turnLimit = 3;
                item.setChecked(true);
                preferencesEditor.putInt("opcionturnos", 1);
                preferencesEditor.commit();
                break;

            case R.id.cincoturnos:
                turnLimit = 5;
                item.setChecked(true);
                preferencesEditor.putInt("opcionturnos", 2);
                preferencesEditor.commit();
                break;

            case R.id.nunca:
                turnLimit = 99;
                item.setChecked(true);
                preferencesEditor.putInt("opcionturnos", 3);
                preferencesEditor.commit();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
