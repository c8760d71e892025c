package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for Nokia's UI API DirectUtils, which no registry serves: hands the turning to MIDP
 * 2.0's Graphics.drawRegion. Sprite.TRANS_ROT90 turns clockwise, so ROTATE_90 maps to TRANS_ROT270.
 */
public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                int transform = Sprite.TRANS_NONE;
                if (manipulation == ROTATE_90) {
                    transform = Sprite.TRANS_ROT270;
                } else if (manipulation == ROTATE_180) {
                    transform = Sprite.TRANS_ROT180;
                } else if (manipulation == ROTATE_270) {
                    transform = Sprite.TRANS_ROT90;
                }
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
                        anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
            }
        };
    }
}
