// Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves:
// a Canvas that covers the whole screen, as GameCanvas extends it.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
    protected FullCanvas()
    {
        // Nokia's FullCanvas also rejects addCommand, which this stub does not.
        setFullScreenMode(true);
    }
}
