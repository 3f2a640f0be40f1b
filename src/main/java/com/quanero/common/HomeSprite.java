package com.quanero.common;

/** This sprite overrides OptionSprite for the home button */
public class HomeSprite extends OptionSprite 
{
  /**
   * Fixes the OptionSprite argument to "Home" and adds nothing else.
   */
  public HomeSprite () 
  {
    super ( "Home" );
  }

}
