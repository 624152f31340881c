/*
 * Repaints the TextEntry's canvas on each run. Once the screen differs from the one given at
 * creation, it cancels the entry's blink timer.
 */
import java.util.TimerTask;

final class ScreenWatchTask extends TimerTask
{
    TextEntry owner;
    String expectedScreen;

    public ScreenWatchTask(TextEntry t, String s)
    {
        owner = t;
        expectedScreen = s;
    }

    public final void run()
    {
        String x;
        try 
        {
           owner.owner.refresh();
           x = owner.owner.screen;
           if (!x.equals(expectedScreen))
           {
               owner.blinkTimer.cancel();
               owner.blinkTimer = null;
           }
        }
        catch (Exception e) {}
    }
}
