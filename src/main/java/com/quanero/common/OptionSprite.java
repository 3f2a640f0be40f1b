/*
 * A sprite that carries an option name and loads a matching image from the classpath; for example,
 * "Play Again" loads com/quanero/common/images/play_again.png.
 */
package com.quanero.common;

public class OptionSprite extends Sprite {

    private final String option;

    public OptionSprite(final String pOption) {
        this.option = pOption;
        setBitmap(
                GfxUtil
                        .loadFromClassPath("com/quanero/common/images/" +
                                pOption.toLowerCase().replaceAll(" ", "_") + ".png"));
    }


    public String getOption() {
        return option;
    }
}
