/*
 * On each run, submits the pending score or else fetches the score table, then repaints the
 * canvas.
 */
import java.util.TimerTask;

final class RepaintTask extends TimerTask
{
    GameCanvas game;

    public RepaintTask(GameCanvas g)
    {
        game = g;
    }

    public final void run()
    {
        if (game.scorePending)
        {
        	game.submitScore();
        }
        else
        {
        	game.fetchScores();
        }
        
        game.refresh();
    }
}
