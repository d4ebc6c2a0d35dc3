package com.vellenex.juegosparabeber.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;

/**
 * @see Esta clase es un Layout con veticalidad como la de LinearLayout, pero
 * que se división automaticamente usando Tablas.
 */
public class DivisibleLayout extends TableLayout
{
  float heightDivisor;
  float widthDivisor;
  private int widthDivisions = 0;
  private int heightDivisions = 0;
  private int rows;
  private int columns;
  public ArrayList<View> views;
  
  public DivisibleLayout(Context context)
  {
    super(context);
  }
  
  
  public DivisibleLayout(Context context,float widthDivisor,float heightDivisor)
  {
    super(context);
    
    this.heightDivisor = heightDivisor;
    this.widthDivisor = widthDivisor;
   
    setStretchAllColumns(true);
  }


  public DivisibleLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    
    heightDivisor = 100;
    widthDivisor = 100;
    setStretchAllColumns(true);
  }
  
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    
    // Divisions are how many divisor-sized cells fit; e.g. 1080 px wide with divisor 100 gives 10.
    // A divisor of 0 gives an infinite float, which the int cast clamps.
    widthDivisions = (int)(this.getMeasuredWidth()/widthDivisor);
    heightDivisions = (int)(this.getMeasuredHeight()/heightDivisor);
  }
  
  
  public int getNumberOfDivs()
  {
    return columns * rows;
  }
  
  
  public int getMaxDivs()
  {
    // This is a sum, not a product: 10 across and 18 down gives 28, whereas getNumberOfDivs
    // multiplies.
    return widthDivisions + heightDivisions;
  }
  
  
  /**
   * Coloca los {@link View}s en la tabla de izquierda a derecha y de arriba a abajo
   */
  @SuppressWarnings("deprecation")
  public void fillRows()
  {
    // The rows are rebuilt from scratch on each call, so calling this twice never doubles the
    // rows.
    removeAllViewsInLayout();
    setStretchAllColumns(true);
    int childIndex = 0;
    
    for(int i = 0; i<rows; i++)
    {
      TableRow row = new TableRow(this.getContext());
      TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,1.0f);
      rowParams.gravity = Gravity.CENTER;
      
      row.setLayoutParams(rowParams);
      row.setGravity(Gravity.CENTER);
      this.addView(row);
      
      for(int j=0; j<columns; j++)
      {
        // When there are fewer views than cells, the remaining cells of the grid stay empty; views
        // beyond rows*columns are never added. views must be set before this runs.
        if( views.size() > childIndex )
        {
          View child = views.get(childIndex);
          
          TableRow.LayoutParams childParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
          childParams.gravity = Gravity.CENTER;
          // This replaces any layout params the child already had with ones that fill its cell.
          child.setLayoutParams(childParams);
          
          if( child.getParent() instanceof ViewGroup )
          {
            ((ViewGroup) child.getParent()).removeView(child);
          }
          
          row.addView(child);
        }
        
        childIndex++;
      }
    }
  }
  
  
  public void setViewsList(ArrayList<View> views)
  {
    this.views = views;
  }
  
  /**
   * Recibe la cantidad de filas y columnas y establece ese tamaño como base para llenar la {@link DivisibleLayout}; Ojo! Filas por columnas.
   * @param columns Número de columnas de la tabla
   * @param rows Número de filas de la tabla
   */
  public void setGridSize(int columns,int rows)
  {
    this.columns = columns;
    this.rows = rows;
  }
  
  
  public ArrayList<View> getViewsList()
  {
    return views;
  }
  
  
  /**
   * This group never steals touches from its children, so each pulsador receives its own gestures.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev)
  {
    return false;
  }
}
