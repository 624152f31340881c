/*
 * Shows the GameCanvas built with this MIDlet when the application starts.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// MIDlet entry point
public class MyMidlet extends MIDlet
{
    GameCanvas game = new GameCanvas(this);
    Display display = Display.getDisplay(this);

    public final void startApp()
    {
        display.setCurrent(game);
    }

    public final void pauseApp()
    {
    }

    public final void exitApp()
    {
        // Tells the platform the MIDlet has finished.
        notifyDestroyed();
    }

    public final void destroyApp(boolean unconditional)
    {
    }
}
