import java.util.TimerTask;
import java.util.Vector;

final class GameTickTask extends TimerTask
{
    GameCanvas game;
    int timerTicks;
    int someToggle=0;
    
    public GameTickTask(GameCanvas g)
    {
        game = g;
    }

    public final void run()
    {
        timerTicks++;
        if (game.currentScreen.equals( "logo" ) && timerTicks >= 33 && game.loadedCount >= game.loadTotal)
        {
            game.logoImage = null;
            
            try 
            {
                game.prepareScreen();
                if (game.player == null && game.menuPanel.soundIndex != 0)
                {
                    game.playSound("/CST_sounds/CSt.mid", "audio/midi");
                }
            }
            catch (Exception e) {}
            
            game.currentScreen = "splash";
            
            game.stopTimer();
            timerTicks = 0;
        }
        else if (game.currentScreen.equals("splash") && timerTicks == 2)
        {
            game.splashImage = null;
            game.currentScreen = "menupage";
            game.introPending = false;
            
            game.stopTimer();
            timerTicks = 0;
        }
        else if (game.currentScreen.equals( "bookRooms" ) && game.ship.dirty)
        {
        }
        else if (game.currentScreen.equals("feedback") && !game.reportPending)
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
            
            if (game.ship.cash < 0)
            {
                game.goBankrupt();
            }
            else if (System.currentTimeMillis() - game.elapsedMillis > (game.fuelCosts[game.destIndex]) * 24 * 1000 / 3)
            {                
                game.randomizeDate();
                if(game.selectedExtras.contains(game.mapDestinations[game.destIndex]))
                {
                    int x = game.selectedExtras.indexOf(game.mapDestinations[game.destIndex]);
                    game.selectedExtras.setElementAt("null", x);
                    
                }
                game.stopTimer();                
                game.ship.resetSales();
                game.currentScreen = "destinationselaction";
                game.saveSlot(false);
                
                int k=0;
                while(k <game.selectedExtras.size())
                {
                    if(game.selectedExtras.elementAt(k).equals("null"))
                        k++;
                    else
                        break;
                }
                game.bankrupt = true;
                game.reportPending = false;
                
                if(game.ship.cash >= 1000000)
                {
                   game.currentScreen = "gameEnd";
                   game.feedbackEditing = false;
                }
                else
                {
                    game.currentScreen = "gameOver";
                    game.feedbackEditing = false;
                    try 
                    {
                        game.prepareScreen();
                    }
                    catch (Exception e)
                    {
                        game.prepareScreen();
                    }
                }
                
                game.ship.messages.removeAllElements();
                game.ship.messages = null;
                game.ship.messages = new Vector();
                game.ship.messageLog = "";
                game.textPanel.pageIndex = 0;
                game.ship.eventTimer = 0;
                game.ship.textMode = 0;
                
            }
        }
        game.refresh();
    }
}
