import java.util.TimerTask;

final class GameWatchdog extends TimerTask {
	
    GameCanvas owner;
    int idleTicks;
    
    public GameWatchdog(GameCanvas owner)  {
		this.owner = owner;
	}
    
    public final void run() {
    	// stop after 15 s
        if (System.currentTimeMillis() - owner.elapsedMillis >= 15000L) {
            owner.ship.dirty = false;
            idleTicks = 0;
            owner.stopTimer();
            if (owner.animTimer != null) { owner.animTimer.cancel(); }
            owner.animTimer = null;           
            owner.refresh();
        } else {
            if (idleTicks == owner.ship.weatherPenalty) {
                owner.ship.runRandomSales();
                idleTicks = 0;
            }
            if (owner.ship.weatherPenalty != 0) {
                idleTicks++;
            }
            if (owner.ship.stock0[0] + owner.ship.stock0[1] + owner.ship.stock0[2] + owner.ship.stock0[3]
					== owner.ship.soldCounts[0] + owner.ship.soldCounts[1] + owner.ship.soldCounts[2] + owner.ship.soldCounts[3]) {
                owner.ship.dirty = false;
                idleTicks = 0;
                owner.stopTimer();
                if (owner.animTimer != null) { owner.animTimer.cancel(); }
                owner.animTimer = null;
                owner.refresh();
                return;
            }
        }
    }
    
}
