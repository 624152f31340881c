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
        if (game.appendxscore)
        {
        	game.submitScore();
        }
        else
        {
        	game.resetScore();
        }
        
        game.refresh();
    }
}
