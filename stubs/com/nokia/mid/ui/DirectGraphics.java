package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for Nokia's UI API DirectGraphics, which no registry serves: draws an image turned by
 * quarter turns. ROTATE_90 turns counter-clockwise, ROTATE_270 clockwise.
 */
public interface DirectGraphics {

    int ROTATE_90 = 90;
    int ROTATE_180 = 180;
    int ROTATE_270 = 270;

    /**
     * Anchor 0 is top-left; manipulation 0 draws the image unturned.
     */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
