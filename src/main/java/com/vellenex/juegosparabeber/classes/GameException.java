package com.vellenex.juegosparabeber.classes;

/**
 * Excepción de los juegos
 */
public class GameException extends RuntimeException
{
  public GameException(String message)
  {
    super(message);
  }
}
