/*
 * Draws a round, shadowed button that is measured as a square, and its look depends on flags set
 * by touches and by callers. A touch sets touched, which darkens the button and widens the shadow.
 * memorizeMode hides the color under the idleColor circle unless the button is animating or
 * touched, and active forces that circle. onSpeedChanged sets animating for a given number of
 * milliseconds, which reveals the color in memorize mode for that time.
 */
package com.vellenex.juegosparabeber.classes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Esta clase representa un pulsador, controlable por la interfaz {@link SpeedListener}
 * Se puede añadir como una {@link android.view.View} de código Java o desde XML
 */
public class PulsadorView extends View implements SpeedListener
{
  private int color;
  public static final int[] PALETTE = {0xffff0000, 0xff0000ff, 0xff00ff00, 0xffffff00, 0xffff69b4, 0xffffa500, 0xff000000, 0xff00ffff, 0xffff00ff};
  protected boolean active = false;
  protected int idleColor = 0xe6d3d3d3;
  protected boolean touched = false;
  private int pulsaciones = 0;
  private String colorName;
  protected boolean animating = false;
  protected boolean memorizeMode = false;
  
  boolean layerTypeSet = false;
  
  
  public PulsadorView(Context context)
  {
    super(context);
    color = 0xffff0000;
  }
  
  
  public PulsadorView(Context context,int color)
  {
    super(context);
    this.color = color;
  }
  
  
  public PulsadorView(Context context, AttributeSet attrs)
  {
    super(context,attrs);
    color = 0xffff0000;
  }
  
  
  @SuppressWarnings("unused")
  public PulsadorView(Context context, AttributeSet attrs,int default_style)
  {
    super(context,attrs,default_style);
    color = 0xffff0000;
  }
  
  
  public PulsadorView(Context context,PulsadorStyle ps)
  {
    super(context);
    color = ps.color;
    colorName = ps.colorName;
  }
  
  
  @Override
  @SuppressLint("NewApi")
  protected void onDraw(Canvas canvas)
  {
    // Sizes come from the smaller measured side with a 20% margin. For a 200 by 300 view, density
    // is 200 and the diameter 160, so the circle is centered at (100, 100) with radius 80 and a
    // shadow offset of 8 in x and y.
    float shadowRadius = touched ? 12:6;
    int density = Math.min(getMeasuredHeight(), getMeasuredWidth());
    int diameter = (int)(density - (density*0.2f));
    
    final Paint bg = new Paint();
    bg.setStyle(Paint.Style.FILL);
    bg.setColor(color);
    bg.setAntiAlias(true);
    bg.setShadowLayer(shadowRadius,(diameter * 0.05f),((int)(density - (density*0.2f))*0.05f),0x80000000);
    
    // Shadow layers on shapes render only in software on hardware-accelerated views, so the layer
    // type is switched once, on API 11 and later, where setLayerType exists.
    if(Build.VERSION.SDK_INT >= 11)
    {
      if(!layerTypeSet)
      {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        layerTypeSet = true;
      }
    }
    
    canvas.drawCircle(density / 2, density / 2, diameter/2, bg);
    
    bg.setStyle(Paint.Style.STROKE);
    bg.setColor(Color.WHITE);
    bg.setStrokeWidth(5f);
    // The white outline is drawn without the shadow, over the filled circle.
    bg.clearShadowLayer();
    canvas.drawCircle(density / 2, density / 2, diameter/2, bg);
    
    
    // A pressed button gets a faint dark wash, except in memorize mode, where touching instead
    // lifts the idle overlay.
    if(touched && !memorizeMode)
    {
      Paint c = new Paint();
      c.setStyle(Paint.Style.FILL);
      c.setAntiAlias(true);
      c.setColor(0x1A000000);
      canvas.drawCircle(density / 2, density / 2, diameter/2, c);
    }
    
    if((memorizeMode && !animating && !touched) || active)
    {
      Paint s = new Paint();
      s.setStyle(Paint.Style.FILL);
      s.setAntiAlias(true);
      s.setColor(idleColor);
      canvas.drawCircle(density / 2, density / 2, diameter/2, s);
    }
    

    // Anillo y punto central
    Paint p2 = new Paint();
    p2.setAntiAlias(true);
    p2.setStyle(Paint.Style.STROKE);
    p2.setColor(0xccffffff);
    p2.setStrokeWidth(2f);
    // The ring and dot scale with the diameter: 160 gives a ring of radius 32 and, after integer
    // division, a dot of radius 22.
    canvas.drawCircle(density / 2, density / 2, diameter/5, p2);

    p2.setStyle(Paint.Style.FILL);
    canvas.drawCircle(density / 2, density / 2, diameter/7, p2);
  }
  
  
  public void setColor(int nColor)
  {
    color = nColor;
  }
  
  
  public void setColorName(String nColor)
  {
    colorName = nColor;
  }
  
  
  public String getColorName()
  {
    return colorName;
  }
  
  
  public int getColor()
  {
    return color;
  }
  
  
  public int getPulsaciones()
  {
    return pulsaciones;
  }
  
  
  @Override
  public void onSpeedChanged(final int speed)
  {
    // The flag is set and the view redrawn at once; a background task then sleeps for speed
    // milliseconds before clearing the flag on the UI thread and redrawing again.
    animating = true;
    invalidate();
    
    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
    {
      @Override
      protected Void doInBackground(Void... arg0)
      {
        try
        {
          Thread.sleep(speed);
        }
        catch( InterruptedException e)
        {
          e.printStackTrace();
        }
        
        return null;
      }
      
      @Override
      protected void onPostExecute(Void arg0) {
        super.onPostExecute(arg0);
        animating = false;
        invalidate();
      }
    };
    
    task.execute();
  }
  
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int width = measureSize(widthMeasureSpec);
    int height = measureSize(heightMeasureSpec);
    
    // Keeps the view square by shrinking the larger side, so both dimensions end equal. For
    // example, an AT_MOST width of 300 and an EXACTLY height of 200 give 200 by 200.
    if(width < height)
    {
      height = width;
    }
    else
    {
      width = height;
    }
    
    setMeasuredDimension(height, width);
  }
  
  
  private int measureSize(int size)
  {
    int mode = MeasureSpec.getMode(size);
    size = MeasureSpec.getSize(size);
    
    // An UNSPECIFIED spec falls back to 100 pixels.
    if (mode != MeasureSpec.AT_MOST && mode != MeasureSpec.EXACTLY)
    {
      size = 100;
    }
    
    return size;
  }
  
  
  public void setMemorizeMode(boolean value)
  {
    memorizeMode = value;
  }
  
  
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    switch (event.getAction())
    {
      case MotionEvent.ACTION_DOWN:
      {
        touched = true;
        invalidate();
        break;
      }
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
      {
        touched = false;
        invalidate();
        break;
      }
    }
    
    // Returning true claims the whole gesture, so ACTION_UP arrives and clears touched.
    return true;
  }
}
