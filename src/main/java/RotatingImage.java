/*
 * Draws one image at a stored position, turned by a quarter-turn index, using DirectGraphics to
 * rotate it while drawing. Callers set the position and index, then call paint with a Graphics
 * each frame.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RotatingImage {

    private short x;
    private short y;
    private int rotation = 0;
    private short width;
    private short height;
    private Image image;
    private short cachedAngle;
    
    public RotatingImage(Image image, int rotation) {
        this.image = image;
        width = (short)image.getWidth();
        height = (short)image.getHeight();
        cachedAngle = -1;
        this.rotation = rotation;
    }
    
    /**
     * Coordinates are cast to short, so values outside -32768..32767 wrap.
     */
    public void setPosition(int x, int y) {
        this.x = (short)x;
        this.y = (short)y;
    }
    
    public void paint(Graphics g) {
        
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
        // The clip starts at the image's position and spans 352 by 416, so nothing is drawn left
        // of or above that point.
        g.setClip(x, y, 352, 416);
        // rotation is a quarter-turn index: 0..3 maps to 0, 90, 180 and 270 degrees
        switch (rotation) {
            case 1:
                directGraphics.drawImage(image, x, y, 0, DirectGraphics.ROTATE_90);
                break;
            case 2:
                directGraphics.drawImage(image, x, y, 0, DirectGraphics.ROTATE_180);
                break;
            case 3:
                directGraphics.drawImage(image, x, y, 0, DirectGraphics.ROTATE_270);
                break;
            // Any index outside 0..3 matches no case and draws nothing.
            case 0:
                directGraphics.drawImage(image, x, y, 0, 0);
        }
        // Resets the clip to 352 by 416 from the origin so later drawing on the same Graphics is
        // not cut by the clip above.
        g.setClip(0, 0, 352, 416);
    }
    
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
