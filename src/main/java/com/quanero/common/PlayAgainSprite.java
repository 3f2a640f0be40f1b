/*
 * An option sprite fixed to the "Play Again" option and its image.
 */
package com.quanero.common;

public class PlayAgainSprite extends OptionSprite {

    public PlayAgainSprite() {
        super("Play Again");
    }
}
