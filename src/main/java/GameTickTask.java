/*
 * Drives screen changes and the voyage simulation on each timer tick, using state shared on the
 * GameCanvas. Each tick bumps a counter, then at most one screen branch runs. The logo screen
 * waits for its tick count and for loading to finish, then moves to splash, and splash moves on to
 * the menu. The feedback screen moves the sprites and ends the voyage when cash runs out or time
 * is up, choosing the end screen by cash. A repaint is requested after every tick.
 */
import java.util.TimerTask;
import java.util.Vector;

final class GameTickTask extends TimerTask
{
    GameCanvas game;
    /**
     * Counts ticks since this task started or since a screen branch last zeroed it. The logo and
     * splash checks both compare against it.
     */
    int timerTicks;
    int someToggle=0;
    
    public GameTickTask(GameCanvas g)
    {
        game = g;
    }

    public final void run()
    {
        timerTicks++;
        // The logo stays up for at least 33 ticks, and also until game.im has reached game.count.
        if (game.screen.equals( "logo" ) && timerTicks >= 33 && game.im >= game.count)
        {
            game.logoImage = null;
            
            try 
            {
                game.stopPlayer();
                if (game.p == null && game.menu.soundIndex != 0)
                {
                    game.playSound("/CST_sounds/CSt.mid", "audio/midi");
                }
            }
            catch (Exception e) {}
            
            game.screen = "splash";
            
            game.stopTimer();
            // Zeroing matters because the splash branch fires only when the counter equals exactly
            // 2.
            timerTicks = 0;
        }
        else if (game.screen.equals("splash") && timerTicks == 2)
        {
            game.splashImage = null;
            game.screen = "menupage";
            game.logo = false;
            
            game.stopTimer();
            timerTicks = 0;
        }
        else if (game.screen.equals( "bookRooms" ) && game.gamemodule.dirty)
        {
        }
        else if (game.screen.equals("feedback") && !game.reportPending)
        {
            for(int i=0 ;i < game.sprites.size(); i++)  
            {
                Sprite mm;
                mm= (Sprite)(game.sprites.elementAt(i));
                mm.move();
            }
            if(someToggle ==1)
            {
                 someToggle=0;
            }
            else if(someToggle ==0)
            {
                 someToggle=1;
            }
            
            if (game.gamemodule.cash < 0)
            {
                game.goBankrupt();
            }
            else if (System.currentTimeMillis() - game.startMillis > (game.cruiseDays[game.destIndex]) * 24 * 1000 / 3)
            {                
                game.randomizeDate();
                if(game.destinationLog.contains(game.mapDestination[game.destIndex]))
                {
                    int x = game.destinationLog.indexOf(game.mapDestination[game.destIndex]);
                    // The literal string "null" overwrites the first matching log entry, so that
                    // entry no longer matches this destination name.
                    game.destinationLog.setElementAt("null", x);
                    
                }
                game.stopTimer();                
                game.gamemodule.resetSales();
                game.screen = "destinationselaction";
                game.presaveContents(false);
                
                int k=0;
                while(k <game.destinationLog.size())
                {
                    if(game.destinationLog.elementAt(k).equals("null"))
                        k++;
                    else
                        break;
                }
                game.canSaveScore = true;
                game.reportPending = false;
                
                // Cash is at least 0 here, since negative cash went bankrupt above. A total of
                // 1000000 or more reaches gameEnd; anything lower ends on gameOver with the player
                // stopped.
                if(game.gamemodule.cash >= 1000000)
                {
                   game.screen = "gameEnd";
                   game.deckView = false;
                }
                else
                {
                    game.screen = "gameOver";
                    game.deckView = false;
                    try 
                    {
                        game.stopPlayer();
                    }
                    catch (Exception e)
                    {
                        game.stopPlayer();
                    }
                }
                
                game.gamemodule.messages.removeAllElements();
                game.gamemodule.messages = null;
                game.gamemodule.messages = new Vector();
                game.gamemodule.messageLog = "";
                game.txtscreen.pageIndex = 0;
                game.gamemodule.eventTimer = 0;
                game.gamemodule.textMode = 0;
                
            }
        }
        game.refresh();
    }
}
