package com.vellenex.juegosparabeber.classes;

/**
 * Atributos con los que se crea un pulsador desde el constructor.
 * @see PulsadorView
 */
public class PulsadorStyle
{
  public int color;
  public String colorName;
}
