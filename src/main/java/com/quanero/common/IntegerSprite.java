package com.quanero.common;

/** A text sprite that shows an integer value. */

public class IntegerSprite extends TextSprite < Integer > 
{
  public IntegerSprite (int value) 
  {
    super (Integer.toString (value));
    this.setValue ( value );
  }

  @Override
  public void setValue (Integer value) 
  {
    super.setValue (value);
    // Keeps the text in step with the value. A null value throws when unboxed.
    this.setText (Integer.toString (value));
  }
}
