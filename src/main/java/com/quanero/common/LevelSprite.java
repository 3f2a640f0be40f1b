/*
 * Counts levels in an IntegerSprite, starting from 0, and shows the value as "Level: n", refitting
 * the sprite's size after each change.
 */
package com.quanero.common;

public class LevelSprite extends IntegerSprite {

    public LevelSprite() {
        super(0);
    }


    public void nextLevel() {
        setValue(getValue() + 1);
    }


    public void previousLevel() {
        final int newLevel = getValue() - 1;
        if (newLevel < 0) {
            setValue(1);
        } else {
            setValue(newLevel);
        }
    }


    public int getLevel() {
        // A stored 0, the reset state, is reported as level 1.
        return getValue() == 0 ? 1 : getValue();
    }


    public void reset() {
        setValue(0);
    }


    public void setValue(final Integer pValue) {
        super.setValue(pValue);
        setText("Level: " + getValue());
        calibrateSize();
    }
}
