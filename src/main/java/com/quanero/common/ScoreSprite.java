/*
 * Keeps a running score in an IntegerSprite, shows it as "Score: n" and refits the sprite's size
 * after each change.
 */
package com.quanero.common;

public class ScoreSprite extends IntegerSprite {

    public ScoreSprite() {
        super(0);
    }


    public void addScore(final int pScore) {
        setValue(getValue() + pScore);
    }


    public int getScore() {
        return getValue();
    }


    public void reset() {
        setValue(0);
    }


    public void setValue(final Integer pValue) {
        super.setValue(pValue);
        setText("Score: " + getValue());
        calibrateSize();
    }
}
