// Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves:
// draws an image flipped or turned counter-clockwise by 90 or 270 degrees.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Nokia's interface also defines FLIP_HORIZONTAL, rotation constants and pixel methods.
 */
public interface DirectGraphics
{
    int FLIP_VERTICAL = 16384;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
