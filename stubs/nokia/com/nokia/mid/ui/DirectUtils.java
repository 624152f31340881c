// Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves:
// hands out a DirectGraphics that draws through MIDP 2.0's Graphics.drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils
{
    public static DirectGraphics getDirectGraphics(final Graphics g)
    {
        return new DirectGraphics()
        {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation)
            {
                int transform = Sprite.TRANS_NONE;
                // Combined or 180-degree manipulations, which Nokia accepts, are drawn unturned
                // here.
                if (manipulation == FLIP_VERTICAL)
                {
                    transform = Sprite.TRANS_MIRROR_ROT180;
                }
                else if (manipulation == 90)
                {
                    transform = Sprite.TRANS_ROT270;
                }
                else if (manipulation == 270)
                {
                    transform = Sprite.TRANS_ROT90;
                }
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
            }
        };
    }
}
