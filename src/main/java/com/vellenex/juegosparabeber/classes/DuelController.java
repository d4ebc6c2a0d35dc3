/*
 * Runs a reaction duel on an inflated board, with two to four CountdownPulsadorView buttons split
 * between two facing rows. The controller is registered as each button's ViewListener and reacts
 * to their press and release callbacks. When no round is running and every button reports pressed,
 * startGame starts all countdowns. Once a round is running and every button is released,
 * finishRound waits off the UI thread for each countdown task to finish, then highlights the
 * fastest button and marks the others to drink. The running flag gates both dialogs and the
 * callbacks, while timeLimit, invisibleLimit and invisibleMode are shared between the options
 * dialog and the buttons.
 */
package com.vellenex.juegosparabeber.classes;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.listeners.ViewListener;

import java.util.ArrayList;

public class DuelController implements ViewListener
{
  Context context;
  public final View boardView;
  
  ImageView settingsButton;
  ImageView helpButton;
  TextView orangePoints;
  TextView bluePoints;
  LinearLayout oddRow;
  LinearLayout evenRow;
  
  ArrayList<CountdownPulsadorView> pulsadors;
  
  /**
   * Countdown length given to each button as defaultTime; the options dialog keeps it equal to 100
   * plus the time bar's progress.
   */
  int timeLimit = 500;
  
  
  public SoundFeedback feedback;
  
  boolean running = false;
  boolean invisibleMode = false;
  /**
   * Computed once from the initial timeLimit, so it starts at 250; later changes to timeLimit do
   * not rescale it.
   */
  int invisibleLimit = timeLimit/2;
  
  public DuelController(Context context, int pulsadorsCount)
  {
    this.context = context;
    // createBoardView must run before createPulsadors, because the rows and score TextViews that
    // the buttons are placed into are looked up there.
    boardView = createBoardView();
    pulsadors = createPulsadors(pulsadorsCount);
    feedback = new SoundFeedback(context);
  }
  
  
  private View createBoardView()
  {
    View v = LayoutInflater.from(this.context.getApplicationContext()).inflate(R.layout.dueloetilico2_tablero, null);
    
    oddRow = (LinearLayout) v.findViewById(R.id.ll1);
    evenRow = (LinearLayout) v.findViewById(R.id.ll2);
    orangePoints = (TextView) v.findViewById(R.id.tv_points_orange);
    bluePoints = (TextView) v.findViewById(R.id.tv_points_blue);
    
    helpButton = (ImageView) v.findViewById(R.id.iv_help);
    settingsButton = (ImageView) v.findViewById(R.id.iv_settings);
    
    helpButton.setOnClickListener(new View.OnClickListener()
    { 
      @Override
      public void onClick(View arg0)
      {
        // Both dialogs open only between rounds, so the settings cannot change while countdowns
        // run.
        if(!running)
        {
          buildHelpDialog().show();
        }
      }
    });
    
    settingsButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if(!running)
        {
          buildOptionsDialog().show();
        }
      }
    });
    
    // Both icons are tinted with the black_87 color; SRC_IN keeps each icon's shape and replaces
    // its color.
    helpButton.setColorFilter(context.getResources().getColor(R.color.black_87),PorterDuff.Mode.SRC_IN);
    settingsButton.setColorFilter(context.getResources().getColor(R.color.black_87),PorterDuff.Mode.SRC_IN);
    
    return v;
  }
  
  
  private ArrayList<CountdownPulsadorView> createPulsadors (int pulsadorsNumber)
  {
    int[] colors = new int[]{0xff0000ff,0xffffa500,0xffffff00,0xffff00ff};
    // Any count outside 2..4 falls back to 2, which keeps the index within the four-entry colors
    // array.
    if(pulsadorsNumber < 2 || pulsadorsNumber > 4)
    {
      pulsadorsNumber = 2;
    }
    
    ArrayList<CountdownPulsadorView> pulsos = new ArrayList<CountdownPulsadorView>();
    
    for(int i = 0 ; i < pulsadorsNumber ; i++)
    {
      // Even indexes sit unrotated in evenRow and score into bluePoints; odd indexes are turned
      // 180 degrees, go into oddRow and score into orangePoints. With four buttons, 0 and 2 share
      // one row and 1 and 3 the facing row.
      boolean reverse = (i % 2 == 0) ? false : true;
      int rotation = reverse ? 180 : 0;
      LinearLayout container = (reverse) ? oddRow : evenRow;
      TextView scoreboard = reverse ? orangePoints : bluePoints;
      
      CountdownPulsadorView ve =  new CountdownPulsadorView(context);
      ve.defaultTime = timeLimit;
      ve.delayTime = invisibleLimit;
      ve.pulsador.setRotation(rotation);
      ve.setColor(colors[i]);
      ve.setOnDE2InteractionListener(this);
      ve.pointsText = scoreboard;
      ve.setRotation(rotation);
      container.addView(ve);
      
      // Zero width with weight 1 gives every button in a row an equal share of that row's width.
      ve.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,1));
      pulsos.add(ve);
    }
    
    return pulsos;
  }

  
  @Override
  public void onItemClick(View v)
  {
    // While a round runs, clicks change nothing. Between rounds the press either starts the round,
    // if every button is held, or refreshes every label: pressed buttons show the time limit and
    // the rest show the Press_ text.
    if(!running && allPressed())
    {
      startGame();
    }
    else if (!running)
    {
      for (CountdownPulsadorView c : pulsadors)
      {
        if(c.isPressed())
        {
          c.countdownText.setText(String.valueOf(timeLimit));
        }
        else
        {
          c.countdownText.setText(R.string.Press_);
        }
      }
    }
  }

  
  @Override
  public void onItemLongClickAt(View view,int position)
  {
    if(invisibleMode)
    {
      CountdownPulsadorView cpv = (CountdownPulsadorView) view;
      
      // Fades a button only when it is not already animating and the reported position is at or
      // below invisibleLimit.
      if(!cpv.animating && position <= invisibleLimit)
      {
        // 1: desvanecer
        cpv.playAnimation(1);
      }
    }
  }

  
  @Override
  public void onItemLongClick(View v)
  {
    // A release always stops that button's countdown; the round ends only when the last held
    // button is let go.
    if(v instanceof CountdownPulsadorView)
    {
      ((CountdownPulsadorView) v).cancelCountdown();
    }
    if(running && allReleased())
    {
      // Cleared before finishRound so the help and settings buttons work again and a new set of
      // presses can start the next round.
      running = false;
      finishRound();
    }
    else if(!running)
    {
      ((CountdownPulsadorView) v).countdownText.setText(R.string.Press_);
    }
  }

  
  @Override
  public void onItemClickAt(View v, int el)
  {
    if(v instanceof CountdownPulsadorView)
    {
      ((CountdownPulsadorView) v).pointsText.setText(String.valueOf(el));
    }
  }
  
  
  private void startGame()
  {
    if(feedback!=null)
    {
      feedback.playPrebip();
    }
    
    running = true;
    
    // Every button starts its countdown in the same loop, right after the pre-beep.
    for(CountdownPulsadorView c : pulsadors)
    {
      Log.d("tupu", "Pulsadores size = " + pulsadors.size());
      c.startCountdown();
    }
  }
  
  
  private boolean allPressed()
  {
    // Scans every button; a single unpressed button makes the result false.
    boolean res = true;
    
    for(CountdownPulsadorView c : pulsadors)
    {
      Log.d("tupu", "Pulsador isPressed: " + String.valueOf(c.isPressed()));
      
      if(!c.isPressed())
      {
        res = false;
      }
    }
    
    return res;
  }
  
  
  private boolean allReleased()
  {
    boolean res = true;
    
    for(CountdownPulsadorView c : pulsadors)
    {
      if(c.isPressed())
      {
        res = false;
      }
    }
    
    return res;
  }
  
  
  private CountdownPulsadorView fastestPulsador()
  {
    CountdownPulsadorView winner = null;
    boolean tie = false;
    
    for (CountdownPulsadorView c : pulsadors)
    {
      Log.d("tupu", "Time done: " + c.getTimeDone());

      // Buttons with a negative getTimeDone are skipped. The lowest time wins, and an equal time
      // flags a tie that a later strictly lower time clears. Example: times 300, 300, 250 end with
      // the third button winning, while 250, 300, 250 give null.
      if(c.getTimeDone() >= 0)
      {
        if(winner == null || c.getTimeDone() <winner.getTimeDone())
        {
          winner = c;
          tie = false;
        }
        else if (c.getTimeDone() == winner.getTimeDone())
        {
          tie = true;
        }
      }
    }
    
    // Null means either a tie or no button with a non-negative time.
    return tie ? null:winner;
  }
  
  
  private void finishRound()
  {
    new AsyncTask<ArrayList<CountdownPulsadorView>, Void, Void>()
    {
      @Override
      protected Void doInBackground(ArrayList<CountdownPulsadorView>... ap)
      {
        // Runs off the UI thread and polls each button's countdown task until all report finished.
        // Setting i to the list size stops the scan at the first unfinished task, and the outer
        // loop then starts a new pass.
        ArrayList<CountdownPulsadorView>apa = ap[0];
        boolean done = true;
        
        // Espera a que terminen todas las cuentas atrás
        while( done )
        {
          done = false;
          
          for (int i = 0 ; i < apa.size() ;i++)
          {
            if(!apa.get(i).countdownTask.isFinished())
            {
              done = true;
              i = apa.size();
            }
          }
        }
        
        return null;
      }

      
      @Override
      protected void onPostExecute(Void result)
      {
        // Runs back on the UI thread, so the buttons' views can be changed here.
        CountdownPulsadorView winner = fastestPulsador();

        for(CountdownPulsadorView c : pulsadors)
        {
          // With a null winner, no button is highlighted, every label gets the drink suffix, and
          // the incorrect sound plays instead of the success feedback.
          c.setHighlighted(c == winner);
          
          if(c != winner)
          {
            String str = c.countdownText.getText().toString();
            str = str + " - " + context.getResources().getString(R.string.drink_);
            c.countdownText.setText(str);
          }
        }

        if(feedback != null)
        {
          if(winner != null)
          {
            feedback.playFeedback(null);
          }
          else
          {
            feedback.playIncorrect();
          }
        }

        resetPulsadors();
      }
    }
    .execute(pulsadors);
  }
  
  
  public void resetPulsadors()
  {
    for(CountdownPulsadorView c : pulsadors)
    {
      // Only in invisible mode, any button still marked as animating after the round plays
      // animation 2.
      if(invisibleMode && c.animating)
      {
        // 2: aparecer
        c.playAnimation(2);
      }
    }
  }
  
  
  public AlertDialog buildHelpDialog()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
    
    builder.setTitle(R.string.action_help);
    builder.setMessage(R.string.dueloetilico_help);
    builder.setPositiveButton(R.string.ok_dialog,null);
    
    return builder.create();
  }

  
  public AlertDialog buildOptionsDialog()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    View v = LayoutInflater.from(context).inflate(R.layout.alertdialog_de2options,null);
    
    final SeekBar seekTime = (SeekBar) v.findViewById(R.id.seekbar_time);
    final SeekBar seekInvisible = (SeekBar) v.findViewById(R.id.seekbar_invisible);
    final TextView seconds = (TextView) v.findViewById(R.id.tv_seekbar_seconds);
    final TextView invisible = (TextView) v.findViewById(R.id.tv_seekbar_invisible);
    // This local CheckedTextView shadows the invisibleMode field, so the listener below reaches
    // the field through DuelController.this.
    final CheckedTextView invisibleMode = (CheckedTextView) v.findViewById(R.id.ctv_invisible);
    final LinearLayout invisibleContainer = (LinearLayout) v.findViewById(R.id.ll_invisible);
    
    invisibleMode.setChecked(this.invisibleMode);
    invisibleContainer.setVisibility(this.invisibleMode ? View.VISIBLE : View.GONE);
    // The time bar's progress is timeLimit minus 100; with the default 500 it opens at 400.
    seekTime.setProgress(timeLimit - 100);
    seekInvisible.setProgress(invisibleLimit);
    // When the dialog opens, the invisible bar is capped at the time bar's progress.
    seekInvisible.setMax(seekTime.getProgress());
    seconds.setText(String.valueOf(timeLimit));
    invisible.setText(String.valueOf(invisibleLimit));
    
    invisibleMode.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The check state is toggled by hand and copied into the field, which also shows or hides
        // the invisible-mode controls.
        invisibleMode.setChecked(!invisibleMode.isChecked());
        DuelController.this.invisibleMode = invisibleMode.isChecked();
        invisibleContainer.setVisibility(DuelController.this.invisibleMode ? View.VISIBLE : View.GONE);
      }
    });
    
    seekTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
    {
      /**
       * Guarda el tiempo para responder y actualiza los componentes relacionados
       *
       * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
       */
      @Override
      public void onProgressChanged(SeekBar s, int value,boolean fromUser)
      {
        // Example: progress 250 gives a limit of 350.
        timeLimit = 100 + value;
        
        seconds.setText(String.valueOf(timeLimit));
        
        // If the new value drops below the invisible bar's progress, that bar is set to timeLimit,
        // and its max then follows timeLimit.
        if( value < seekInvisible.getProgress())
        {
          seekInvisible.setProgress(timeLimit);
        }
        
        seekInvisible.setMax(timeLimit);
      }
      
      public void onStartTrackingTouch(SeekBar s)
      {
        
      }
      
      @Override
      public void onStopTrackingTouch(SeekBar s)
      {
        // The new limit reaches the buttons only when the drag ends, not while the thumb moves.
        for (CountdownPulsadorView c : pulsadors)
        {
          c.defaultTime = timeLimit;
          c.countdownText.setText(String.valueOf(timeLimit));
        }
      }
      
    });
    
    
    seekInvisible.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
    {
      @Override
      public void onProgressChanged(SeekBar s, int value,boolean fromUser)
      {
        // This is the field onItemLongClickAt compares positions against to decide on a fade.
        invisibleLimit = value;
        invisible.setText(String.valueOf(invisibleLimit));
      }
      
      public void onStartTrackingTouch(SeekBar s)
      {
        
      }
      
      @Override
      public void onStopTrackingTouch(SeekBar s)
      {
      }
      
    });
    
    builder.setTitle(R.string.configuracion);
    builder.setView(v);
    builder.setPositiveButton(R.string.ok_dialog,null);
    
    return builder.create();
  }
}
