/*
 * Runs a hot-potato drinking game screen. Each round picks a random duration from the selected set
 * and shows the next phrase from a shuffled queue. It also starts a looping tick sound. A
 * countdown timer then steps the potato through its images, and at the end the potato explodes
 * with vibration, a ring sound and an optional ad. The round methods share tickIndex, the sound
 * stream ids and the floating button state. The chosen duration set is persisted in the
 * "customPatata" preferences as "idTimers". The timer must receive its times through setTimes
 * before each start, and onPause releases the round, freeing the sound pool only when the activity
 * is finishing.
 */
package com.vellenex.juegosparabeber;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenex.juegosparabeber.activities.BaseActivity;
import com.vellenex.juegosparabeber.classes.PhraseRecord;
import com.vellenex.juegosparabeber.data.GameDatabase;
import com.vellenex.juegosparabeber.newutilities.BitmapUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

/**
 * Screen for one game round at a time; the floating button starts a round and the refresh button
 * restarts it.
 */
public class AppPatata extends BaseActivity {
  CardView refreshCard;
  FloatingActionButton fab;
  LinearLayout textRefreshLayout;
  Context context;
  ImageView patataImage;
  TextView counterText;
  ImageButton refreshButton;
  CountdownTimer roundTimer;
  SoundPool soundPool;
  ArrayList<Integer> imageResIds;
  ArrayList<String> phrases, customPhrases;
  /**
   * Index positions match the stored "idTimers" value: 0 to 3 are the preset sets and 4 is the
   * custom single-value set.
   */
  ArrayList<Integer[]> timerOptions;
  Animation animation;
  MenuItem sortMenuItem;
  Integer[] selectedDurations, customDuration;
  SharedPreferences prefs;
  SharedPreferences.Editor prefsEditor;
  /**
   * Counts refresh taps between finished rounds; the fourth tap sets abuseLimitReached, after
   * which the counter stays at 0 because nothing in this class clears the flag.
   */
  int abuseCounter = 0;
  /**
   * Index into imageResIds for the next timer tick; every start, reset, release and end sets it
   * back to 0.
   */
  int tickIndex = 0;
  final Integer[] durationsShort = new Integer[]{30, 35, 40, 45};
  final Integer[] durationsMedium = new Integer[]{60, 70, 80};
  final Integer[] durationsLong = new Integer[]{90, 100, 110, 120};
  final Integer[] durationsLongest = new Integer[]{150, 180, 210, 240};
  private final String prefKeyCustomSeconds = "CustomSegundos";
  long timerTotalMillis, timerIntervalMillis;
  /**
   * Sound ids stay -1 unless loading succeeds, and areSoundsLoaded relies on that sentinel; stream
   * ids come from SoundPool.play.
   */
  int tickSoundId = -1, tick2SoundId = -1, ringSoundId = -1, tickStreamId = -1, tick2StreamId = -1;
  boolean abuseLimitReached = false;


  @Override
  @SuppressLint("NewApi")
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.app_patata);

    context = this;
    refreshCard = (CardView) findViewById(R.id.cv_refresh);
    fab = (FloatingActionButton) findViewById(R.id.fab_right);
    textRefreshLayout = (LinearLayout) findViewById(R.id.patata_ll_textorefresh);
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    // Up to 20 simultaneous streams on the music stream, which also matches the volume keys set
    // just above.
    soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
    // If any asset fails to open, the loads after it are skipped and their ids stay -1, so every
    // stop call guarded by areSoundsLoaded is skipped.
    AssetFileDescriptor afd1 = null, afd2 = null, afd3 = null;
    try {
      afd1 = getAssets().openFd("audio/ticktack.ogg");
      afd2 = getAssets().openFd("audio/ticktack2.ogg");
      afd3 = getAssets().openFd("audio/ringfin.ogg");
      tickSoundId = soundPool.load(afd1, 1);
      tick2SoundId = soundPool.load(afd2, 1);
      ringSoundId = soundPool.load(afd3, 1);
    } catch (Exception ignored) {
    } finally {
      BitmapUtils.closeQuietly(afd1);
      BitmapUtils.closeQuietly(afd2);
      BitmapUtils.closeQuietly(afd3);
    }
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    prefs = this.getSharedPreferences("customPatata", Context.MODE_PRIVATE);
    prefsEditor = prefs.edit();
    // A one-element array, so the random pick in startRound always yields the custom seconds; the
    // default is 60.
    customDuration = new Integer[]{prefs.getInt(prefKeyCustomSeconds, 60)};
    customPhrases = PhraseRecord.getTexts(GameDatabase.getPatataPhrases(GameDatabase.getInstance(this).getReadableDatabase()));
    timerOptions = new ArrayList<>();
    timerOptions.add(durationsShort);
    timerOptions.add(durationsMedium);
    timerOptions.add(durationsLong);
    timerOptions.add(durationsLongest);
    timerOptions.add(customDuration);
    // With no stored choice, index 2 selects the 90 to 120 second set.
    selectedDurations = timerOptions.get(prefs.getInt("idTimers", 2));
    // Built-in phrases plus user phrases from the database form one queue, which startRound
    // consumes from the front.
    phrases = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.frases_patata)));
    if (customPhrases.size() > 0) {
      for (int i = 0; i < customPhrases.size(); i++) {
        phrases.add(customPhrases.get(i));
      }
    }
    Collections.shuffle(phrases);
    // Both time fields are still 0 here, so the real duration and interval are only supplied
    // through setTimes in startRound.
    roundTimer = new CountdownTimer(timerTotalMillis, timerIntervalMillis) {
      @Override
      public void onTick(long millisUntilFinished) {
        // The first tick hides the refresh card and each of the first three ticks starts a
        // stronger animation. The image shown is always imageResIds at the current tickIndex
        // before it is incremented.
        if (tickIndex == 0) {
          refreshCard.setVisibility(View.GONE);
          animation = AnimationUtils.loadAnimation(context, R.anim.patata1);
          patataImage.startAnimation(animation);
        } else if (tickIndex == 1) {
          animation = AnimationUtils.loadAnimation(context, R.anim.patata2_scale);
          patataImage.startAnimation(animation);
        } else if (tickIndex == 2) {
          animation = AnimationUtils.loadAnimation(context, R.anim.patata3_scale);
          patataImage.startAnimation(animation);
          // At the third tick, the normal tick loop is swapped for the second tick sound; loop -1
          // repeats it until stopped.
          if (areSoundsLoaded()) {
            soundPool.stop(tickStreamId);
            tick2StreamId = soundPool.play(tick2SoundId, 1, 1, 0, -1, 1.01f);
          }
        }
        patataImage.setImageResource(imageResIds.get(tickIndex));
        tickIndex++;
      }

      @Override
      public void onFinish() {
        animation = AnimationUtils.loadAnimation(context, R.anim.patataexplosion);
        patataImage.startAnimation(animation);
        // endRound stops the tick streams and restores the floating button before the ring plays.
        endRound();
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500);
        if (ringSoundId != 0) {
          // Loop 0 plays the ring once at three-quarter volume.
          soundPool.play(ringSoundId, (float) 0.75, (float) 0.75, 0, 0, 1.01f);
        }
        // A round that runs to the end clears the tap count, so only four refreshes without a
        // finished round trigger the warning.
        if (!abuseLimitReached) {
          abuseCounter = 0;
        }
        if (getAdDispenser() != null) {
          // Exceptions from the ad call are swallowed so that the end of the round is never
          // interrupted.
          try {
            getAdDispenser().showInterstitialAfterDelay(1500);
          } catch (Exception ignored) {
          }
        }
      }
    };
    counterText = (TextView) findViewById(R.id.tv_prueba_counter);
    imageResIds = new ArrayList<>();
    imageResIds.add(R.drawable.patata1);
    imageResIds.add(R.drawable.patata2);
    imageResIds.add(R.drawable.patata3);
    imageResIds.add(R.drawable.patata4);
    patataImage = (ImageView) findViewById(R.id.patata_iv);
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      patataImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }
    refreshButton = (ImageButton) findViewById(R.id.patata_bt_refresh);
    refreshButton.setColorFilter(getResources().getColor(R.color.black_87), PorterDuff.Mode.SRC_IN);
    refreshButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each refresh cancels the running round and starts a new one with a fresh phrase and
        // duration.
        if (!abuseLimitReached) {
          abuseCounter++;
        }
        // On the fourth counted tap the warning toast shows once, and the round still restarts.
        if (abuseCounter == 4) {
          abuseLimitReached = true;
          abuseCounter = 0;
          Toast.makeText(AppPatata.this, getResources().getString(R.string.patata_abuse), Toast.LENGTH_LONG).show();
        }
        resetRound();
        startRound();
      }
    });
    fab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startRound();
      }
    });
    showFirstTimeHelp();
    fixFabUnderLollipop(fab);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_patata, menu);
    SharedPreferences prefs1 = getSharedPreferences("customPatata", Context.MODE_PRIVATE);
    // Restores the check mark from the stored index; any value other than 0 to 3 checks the custom
    // item.
    int optionId = prefs1.getInt("idTimers", 2);
    if (optionId == 0) {
      sortMenuItem = menu.findItem(R.id.ordenar_1);
    } else if (optionId == 1) {
      sortMenuItem = menu.findItem(R.id.ordenar_2);
    } else if (optionId == 2) {
      sortMenuItem = menu.findItem(R.id.ordenar_3);
    } else if (optionId == 3) {
      sortMenuItem = menu.findItem(R.id.ordenar_4);
    } else {
      sortMenuItem = menu.findItem(R.id.ordenar_5);
    }
    sortMenuItem.setChecked(true);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_new_event:
        Intent intent = new Intent(this, CustomPatata.class);
        startActivity(intent);
        return true;
      case R.id.action_help:
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.label_patata)
                .setMessage(R.string.help_patata)
                .setPositiveButton(R.string.ok_dialog, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                  }
                });
        AlertDialog dialog1 = builder.create();
        dialog1.show();
        return true;
      case R.id.action_about:
        AppUtils.trackEvent(this, "Patata caliente", "ac_agradecimientos", null, null);
        AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
        builder2.setTitle(R.string.agradecimientos)
                .setMessage(getResources().getString(R.string.patata_agradecimientos) + getResources().getString(R.string.patata_agradecimientos_fin))
                .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                  }
                });
        AlertDialog dialog2 = builder2.create();
        dialog2.show();
        return true;
      // Each preset case stores the index that matches its position in timerOptions and commits
      // synchronously, so onCreate reads the same set later.
      case R.id.ordenar_1: // 30,35,40,45
        selectedDurations = durationsShort;
        prefsEditor.putInt("idTimers", 0);
        prefsEditor.commit();
        item.setChecked(true);
        return true;
      case R.id.ordenar_2: // 60,70,80
        selectedDurations = durationsMedium;
        prefsEditor.putInt("idTimers", 1);
        prefsEditor.commit();
        item.setChecked(true);
        return true;
      case R.id.ordenar_3: // 90, 100, 110, 120
        selectedDurations = durationsLong;
        prefsEditor.putInt("idTimers", 2);
        prefsEditor.commit();
        item.setChecked(true);
        return true;
      case R.id.ordenar_4: // 150, 180, 210, 240
        selectedDurations = durationsLongest;
        prefsEditor.putInt("idTimers", 3);
        prefsEditor.commit();
        item.setChecked(true);
        return true;
      case R.id.ordenar_5: // custom
        // The custom item is checked only after the dialog accepts a valid value, not here.
        showCustomDurationDialog(item);
        return true;
      // Consumed without doing anything.
      case R.id.action_alarm:
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stops the timer and sounds so that nothing keeps playing while the screen is hidden.
    releaseRound();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Shows the idle image again after a pause, even if a round had ended on the exploded image.
    patataImage.setImageResource(R.drawable.patatainicial);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    soundPool.release();
  }

  /**
   * Runs from the timer's onFinish. It leaves the last image in place and does not hide the
   * refresh text, unlike resetRound.
   */
  private void endRound() {
    if (areSoundsLoaded()) {
      soundPool.stop(tickStreamId);
      soundPool.stop(tick2StreamId);
    }
    patataImage.setImageResource(imageResIds.get(imageResIds.size() - 1)); // final image: patata4
    tickIndex = 0;
    fab.show();
    fab.setClickable(true);
  }

  /**
   * True only if all three sounds got an id, including the ring.
   */
  private boolean areSoundsLoaded() {
    return tickSoundId != -1 && tick2SoundId != -1 && ringSoundId != -1;
  }

  /**
   * Used by the refresh button just before startRound, so the old timer and streams must stop
   * first or two loops would overlap.
   */
  private void resetRound() {
    roundTimer.cancel();
    if (areSoundsLoaded()) {
      soundPool.stop(tickStreamId);
      soundPool.stop(tick2StreamId);
    }
    textRefreshLayout.setVisibility(View.INVISIBLE);
    tickIndex = 0;
    fab.show();
    fab.setClickable(true);
  }

  /**
   * Like resetRound, but it also clears the running animation and frees the pool when the activity
   * is closing.
   */
  private void releaseRound() {
    roundTimer.cancel();
    patataImage.clearAnimation();
    if (areSoundsLoaded()) {
      soundPool.stop(tickStreamId);
      soundPool.stop(tick2StreamId);
    }
    textRefreshLayout.setVisibility(View.INVISIBLE);
    tickIndex = 0;
    fab.show();
    fab.setClickable(true);
    // Releasing only on finish keeps the loaded sounds usable after an ordinary pause and resume.
    if (isFinishing() && areSoundsLoaded()) {
      soundPool.release();
    }
  }

  /**
   * Hides the floating button so that a round cannot be started twice, then sets up the phrase,
   * the duration and the timer.
   */
  private void startRound() {
    tickIndex = 0;
    fab.setClickable(false);
    fab.hide();
    refreshCard.setVisibility(View.VISIBLE);
    if (textRefreshLayout.getVisibility() == View.INVISIBLE) {
      textRefreshLayout.setVisibility(View.VISIBLE);
    }
    patataImage.setImageResource(R.drawable.patata0);
    // A new time-seeded generator picks one entry of the current set; for example, with the short
    // set, idx 1 gives 35 seconds.
    Random random = new Random(System.currentTimeMillis());
    int idx = random.nextInt(selectedDurations.length);
    int totalSeconds = selectedDurations[idx];
    // When every phrase has been used, the queue is refilled from both sources and reshuffled, so
    // phrases repeat only after a full pass.
    if (phrases.size() == 0) {
      phrases.addAll(Arrays.asList(getResources().getStringArray(R.array.frases_patata)));
      if (customPhrases.size() > 0) {
        phrases.addAll(customPhrases);
      }
      Collections.shuffle(phrases);
    }
    counterText.setText(phrases.remove(0));
    // For example, 35 seconds gives 35000 ms, and dividing by the four images gives a 8750 ms tick
    // interval.
    timerTotalMillis = totalSeconds * 1000;
    timerIntervalMillis = timerTotalMillis / imageResIds.size();
    // start the looping tick sound; 0 means the sound pool handed out no stream
    tickStreamId = soundPool.play(tickSoundId, 1, 1, 0, -1, 1.01f);
    animation = AnimationUtils.loadAnimation(context, R.anim.rotation);
    patataImage.startAnimation(animation);
    // This must come before start because the timer was built with zero times.
    roundTimer.setTimes(timerTotalMillis, timerIntervalMillis);
    roundTimer.start();
  }

  /**
   * The positive button gets no listener in the builder and one is attached after show, so invalid
   * input leaves the dialog open instead of dismissing it.
   */
  private void showCustomDurationDialog(final MenuItem item) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.patata_duracion);
    LayoutInflater adbInflater = LayoutInflater.from(context);
    View eulaLayout = adbInflater.inflate(R.layout.alertdialogcontent_et_patata, null);
    final EditText editText = (EditText) eulaLayout.findViewById(R.id.et);
    editText.setText(String.valueOf(prefs.getInt(prefKeyCustomSeconds, 60)));
    builder.setView(eulaLayout);
    builder.setPositiveButton(R.string.save, null);
    final AlertDialog dialog = builder.show();
    Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
    positiveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String str = editText.getText().toString();
        // Input must pass the number check and parse. Then 30 to 300 seconds inclusive is
        // accepted; for example, 25 shows the range toast and 300 is saved.
        if (AppUtils.isValidNumber(str, 10)) {
          try {
            int seconds = Integer.parseInt(str);
            if (seconds >= 30 && seconds <= 300) {
              // A new one-element array becomes the selection, and both the seconds and index 4
              // are committed so that the next onCreate rebuilds it.
              customDuration = new Integer[]{seconds};
              selectedDurations = customDuration;
              prefsEditor.putInt(prefKeyCustomSeconds, seconds);
              prefsEditor.putInt("idTimers", 4);
              prefsEditor.commit();
              item.setChecked(true);
              dialog.dismiss();
            } else {
              Toast.makeText(context, R.string.patata_custom_min_max, Toast.LENGTH_LONG).show();
            }
          } catch (Exception e) {
            Toast.makeText(context, R.string.error_has_occurred, Toast.LENGTH_SHORT).show();
          }
        } else {
          Toast.makeText(context, R.string.error_has_occurred, Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  /**
   * Uses a separate "dontshow" preferences file. The flag is written only when the user presses
   * the dialog button, so dismissing the dialog any other way shows it again next time.
   */
  private void showFirstTimeHelp() {
    final SharedPreferences prefs = getSharedPreferences("dontshow", Context.MODE_PRIVATE);
    boolean hasShowedHelpBefore = prefs.getBoolean("primerpatata", false);
    if (!hasShowedHelpBefore) {
      showHelpDialog(prefs);
    }
  }

  /**
   * Same text as the menu help, but its button marks the first-time help as seen.
   */
  private void showHelpDialog(final SharedPreferences prefs) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.label_patata)
            .setMessage(R.string.help_patata)
            .setPositiveButton(R.string.norecordar, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putBoolean("primerpatata", true);
                prefsEditor.apply();
                dialog.dismiss();
              }
            });
    AlertDialog dialog = builder.create();
    dialog.show();
  }
}
