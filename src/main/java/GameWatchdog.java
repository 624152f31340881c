/*
 * Ends a selling round for the owning GameCanvas once 15 s have passed since owner.startMillis or
 * all stock is sold, and until then calls owner.gamemodule.runRandomSales at a pace set by
 * weatherPenalty. Both stop paths clear dirty, stop the owner's timer, cancel and drop
 * bookingTimer, then refresh.
 */
import java.util.TimerTask;

final class GameWatchdog extends TimerTask {
	
    GameCanvas owner;
    int idleTicks;
    
    public GameWatchdog(GameCanvas owner)  {
		this.owner = owner;
	}
    
    public final void run() {
    	// stop after 15 s
        if (System.currentTimeMillis() - owner.startMillis >= 15000L) {
            owner.gamemodule.dirty = false;
            idleTicks = 0;
            owner.stopTimer();
            if (owner.bookingTimer != null) { owner.bookingTimer.cancel(); }
            owner.bookingTimer = null;           
            owner.refresh();
        } else {
            // Sales fire when the counter reaches weatherPenalty. With penalty 3, runs 4, 7, 10
            // and so on sell. A penalty of 0 keeps the counter at 0, so every run sells.
            if (idleTicks == owner.gamemodule.weatherPenalty) {
                owner.gamemodule.runRandomSales();
                idleTicks = 0;
            }
            if (owner.gamemodule.weatherPenalty != 0) {
                idleTicks++;
            }
            if (owner.gamemodule.stock0[0] + owner.gamemodule.stock0[1] + owner.gamemodule.stock0[2] + owner.gamemodule.stock0[3]
					== owner.gamemodule.soldCounts[0] + owner.gamemodule.soldCounts[1] + owner.gamemodule.soldCounts[2] + owner.gamemodule.soldCounts[3]) {
                owner.gamemodule.dirty = false;
                idleTicks = 0;
                owner.stopTimer();
                if (owner.bookingTimer != null) { owner.bookingTimer.cancel(); }
                owner.bookingTimer = null;
                owner.refresh();
                return;
            }
        }
    }
    
}
