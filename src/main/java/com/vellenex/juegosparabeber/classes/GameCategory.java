/*
 * Describes one game category. The constructor loads the name and description from string
 * resources and the icon from the category number. That number alone also picks a filter condition
 * and a pair of colors. Categories 0 to 7 map one to one, while -1 and -2 filter on other columns;
 * numbers outside -2..7 get no filter, no icon and white colors.
 */
package com.vellenex.juegosparabeber.classes;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.vellenex.juegosparabeber.R;

public class GameCategory
{
  protected Drawable icon;
  protected String name;
  protected String description;
  protected int category;
  
  public GameCategory(Context context, int resourceName, int resourceDescription ,int category)
  {
    Resources resources = context.getResources();
    // The icon comes from category, not from the resource ids passed in, so it is null for any
    // number outside -2..7.
    this.icon = loadIcon(context,category);
    this.name = resources.getString(resourceName);
    this.description = resources.getString(resourceDescription);
    this.category = category;
  }
  
  
  public Drawable getIcon ()
  {
    return this.icon;
  }
  
  
  public String getName ()
  {
    return this.name;
  }
  
  
  public String getDescription ()
  {
    return this.description;
  }
  
  
  public int getCategory ()
  {
    return category;
  }
  
  
  public String getFilter()
  {
    String s = null;
    
    // -1 and -2 test other columns rather than the category. For 0..7 the number is written into
    // the condition, so 3 yields "category = 3", and any other value gives null.
    switch(category)
    {
      case -1 :
      {
        s = "minPlayers = 2 AND category != 7";
        break;
      }
      case -2 :
      {
        s = "alcoholNeeded = 0";
        break;
      }
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      {
        s = "category = " + String.valueOf(category);
        break;
      }
      default:
      {
        s = null;
        break;
      }
    }
    
    return s;
  }
  
  
  public static Drawable loadIcon(Context context, int category)
  {
    Resources resources = context.getResources();
    int icon;
    
    switch (category)
    {
      case -1:
      {
        icon = R.drawable.icon_category_para2;
        break;
      }
      case -2:
      {
        icon = R.drawable.icon_category_no_alcohol;
        break;
      }
      case 1:
      {
        icon = R.drawable.icon_category_bebida_y_amigos;
        break;
      }
      case 0:
      {
        icon = R.drawable.icon_category_juegaya;
        break;
      }
      case 2:
      {
        icon = R.drawable.icon_category_dados;
        break;
      }
      case 3:
      {
        icon = R.drawable.icon_category_cartas;
        break;
      }
      case 4:
      {
        icon = R.drawable.icon_category_objetos;
        break;
      }
      case 5:
      {
        icon = R.drawable.icon_category_toda_la_noche;
        break;
      }
      case 6:
      {
        icon = R.drawable.icon_category_mas18;
        break;
      }
      case 7:
      {
        icon = R.drawable.icon_category_pelis_y_series;
        break;
      }
      default :
      {
        // -1 marks an unknown category, so the method returns null instead of calling getDrawable.
        icon = -1;
      }
    }
    
    return icon > -1 ? resources.getDrawable(icon) : null;
  }
  
  
  public static int[] loadColors(Context context, int category)
  {
    Resources resources = context.getResources();
    int color0, color1;
    
    // Each case picks a darker 300 shade and a light 50 shade; 0 and 6 share red, and 2 and 7
    // share grey.
    switch (category)
    {
      case -1:
      {
        color0 = R.color.md_light_green_300;
        color1 = R.color.md_light_green_50;
        break;
      }
      case -2:
      {
        color0 = R.color.md_blue_300;
        color1 = R.color.md_blue_50;
        break;
      }
      case 1:
      {
        color0 = R.color.md_amber_300;
        color1 = R.color.md_amber_50;
        break;
      }
      case 0:
      {
        color0 = R.color.md_red_300;
        color1 = R.color.md_red_50;
        break;
      }
      case 2:
      {
        color0 = R.color.md_grey_300;
        color1 = R.color.md_grey_50;
        break;
      }
      case 3:
      {
        color0 = R.color.md_green_300;
        color1 = R.color.md_green_50;
        break;
      }
      case 4:
      {
        color0 = R.color.md_brown_300;
        color1 = R.color.md_brown_50;
        break;
      }
      case 5:
      {
        color0 = R.color.md_indigo_300;
        color1 = R.color.md_indigo_50;
        break;
      }
      case 6:
      {
        color0 = R.color.md_red_300;
        color1 = R.color.md_red_50;
        break;
      }
      case 7:
      {
        color0 = R.color.md_grey_300;
        color1 = R.color.md_grey_50;
        break;
      }
      default :
      {
        color0 = R.color.white;
        color1 = R.color.white;
      }
    }
    
    // The resource ids are resolved to color ints, darker shade first.
    return new int[]{ resources.getColor(color0), resources.getColor(color1) };
  }
  
}
