/*
 * A button view that shows its idle overlay only while a finger is held on it. Touches set the
 * inherited active flag instead of touched, and the parent's onDraw paints the idleColor circle
 * over the button whenever active is set.
 */
package com.vellenex.juegosparabeber.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Esta clase es un derivado de {@link PulsadorView} que se resalta mientras se mantiene pulsado
 */
public class PulsadorDE2View extends PulsadorView
{  
  @SuppressWarnings("unused")
  public PulsadorDE2View(Context context, AttributeSet attrs, int defStyle)
  {
    super(context,attrs,defStyle);
    initDefaultColor();
  }
  
  
  @SuppressWarnings("unused")
  public PulsadorDE2View(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initDefaultColor();
  }
  
  
  public PulsadorDE2View(Context context, PulsadorStyle ps)
  {
    super(context, ps);
    initDefaultColor();
  }
  
  
  public PulsadorDE2View(Context context, int color)
  {
    super(context, color);
    initDefaultColor();
  }

  
  @SuppressWarnings("unused")
  public PulsadorDE2View(Context context)
  {
    super(context);
    initDefaultColor();
  }
  
  
  private void initDefaultColor()
  {
    // Runs after the parent constructor, so it replaces the parent's default idleColor in every
    // constructor.
    idleColor = 0xb3d3d3d3;
  }
  
  
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    switch (event.getAction())
    {
      case MotionEvent.ACTION_DOWN:
      {
        active = true;
        break;
      }
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
      {
        active = false;
        break;
      }
    }
    
    // Redraws and consumes every event, moves included, so the view keeps receiving the rest of
    // the gesture.
    invalidate();
    return true;
  }
}
