/*
 * Runs the economy and the in-voyage display of a cruise-ship management game on a MIDP Canvas. It
 * holds the ship's cash, reputation, stocked rooms and facilities, and room bookings for one
 * GameCanvas. A game starts through resetVoyage, or loadSavedGame for a save. Trades then pass
 * through getPurchaseStatus, applyTransaction and updateInventory, followed by recalcTotals so the
 * usage bar and space counters track the stock arrays. Bookings build up through runRandomSales
 * and tryAddSale. While sailing, each paint of the feedback screen steps drawVoyageScreen, which
 * runs simulateDay and addRandomEvent on a 30-tick cycle and feeds their messages into a paged
 * text box.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class VoyageScreen {

    /**
     * Text of the paged message box, built newest first: each shown message is put in front of the
     * old text with a " ~nl " separator, which wrapText turns into a blank line.
     */
    String messageText = "";
    /**
     * Index into messages of the next entry to move into messageText. simulateDay sets it back to
     * 0 when it clears the list.
     */
    int messageIndex = 0;
    /**
     * Running log of every complaint and event text, newest first, joined by single spaces. It is
     * only ever prepended to, never trimmed here.
     */
    String messageLog = "";
    /**
     * 0 draws the first queued message wrapped directly; 1 draws messageLines through the paged
     * text screen. drawVoyageScreen switches to 1 the first time it moves a message into
     * messageText.
     */
    int textMode = 0;
    String[] messageLines;
    int incomeShown = 0;
    /**
     * Picks the passenger portrait for the message box: 0 for the man image, 1 for the woman
     * image. It is rerolled each time a new message is shown.
     */
    int faceIndex = 0;
    /**
     * Set to 3 when the first queued message matches one of the alarm texts, which swaps the
     * portrait for the captain. Reset to 0 when the next message is shown.
     */
    int alertState = 0;
    /**
     * Cost of the cruise so far, at 300 per elapsed game day, computed in drawVoyageScreen and
     * shown on the finance tab.
     */
    int operatingCost;
    /**
     * Index into messageTexts of the most recent complaint simulateDay added.
     */
    int lastMessageId;
    /**
     * Cycles 0..3; frames 0 to 2 draw feedbackFrames at their own x offset and frame 3 draws
     * nothing, which gives the animation a pause.
     */
    int animFrame = 0;
    /**
     * Event texts read by addRandomEvent at textOffsets[eventType] + variant, so its length and
     * order must match those two tables.
     */
    String[] eventTexts;
    int cash;
    /**
     * Kept between 0 and 20 by the updates in simulateDay and addRandomEvent. It starts at 10 and
     * lowers weatherPenalty by one for every 5 points.
     */
    int reputation;
    int smallShipPrice = 50000;
    int linerPrice = 80000;
    int transoceanicPrice = 250000;
    /**
     * Space of the ship offered by checkUpgrade; it matches the maxSpace that updateCapacity sets
     * for that level.
     */
    int capacity;
    String shipClassName;
    boolean upgradeAvailable;
    int netWorth = 0;
    int upgradeCost = 0;
    /**
     * firstDestination and lastDestination are not read anywhere in this class.
     */
    byte firstDestination = 0;
    byte lastDestination = 0;
    GameCanvas game;
    int shipLevel;
    /**
     * Space units still free. Buying through applyTransaction lowers it, and selling or
     * removeRandomItem raises it. resetFreeSpace sets it back to maxSpace.
     */
    int freeSpace;
    /**
     * Total space units of the current ship level, from updateCapacity. recalcUsage divides by it,
     * so it must be set before any usage is computed.
     */
    int maxSpace;
    /**
     * Sum of every stock count times its item size, rebuilt by recalcUsage. It is shown against
     * maxSpace in the status bar.
     */
    int usedSpace;
    String[] labels;
    String[] roomNames;
    String[] facilityNames;
    String[] bathroomNames;
    String[] barNames;
    String[] restaurantNames;
    String[] entertainmentNames;
    String[] shopNames;
    /**
     * Item counts per group (totalGroup0..6), summed from the stock arrays by recalcTotals and
     * copied into groupCounts by recalcUsage.
     */
    int totalGroup0;
    int totalGroup1;
    int totalGroup2;
    int totalGroup3;
    int totalGroup4;
    int totalGroup5;
    int totalGroup6;
    /**
     * groupCounts, groupPercents and groupWidths hold one slot per item group. groupWidths is in
     * pixels and, after recalcUsage merges slots, only indexes 0, 1, 4 and 6 are drawn.
     */
    int[] groupCounts;
    int[] groupPercents;
    int[] groupWidths;
    /**
     * Each item group has a stock array of owned counts plus parallel tables of equal length:
     * cost, size in space units, and resale price. Group 0 holds the four room types. Item indexes
     * 0..34 across the game's item list map onto these groups in order.
     */
    int[] stock0;
    int[] costTable0 = {300, 1000, 750, 1200};
    int[] sizeTable0 = {1, 4, 2, 9};
    int[] priceTable0 = {150, 500, 375, 600};
    int[] stock1;
    int[] costTable1 = {1700, 1200, 1700, 2100};
    int[] sizeTable1 = {2, 2, 2, 4};
    int[] priceTable1 = {850, 600, 850, 1050};
    int[] stock2;
    int[] costTable2 = {200, 500, 1000};
    int[] sizeTable2 = {1, 2, 4};
    int[] priceTable2 = {100, 250, 500};
    int[] stock3;
    int[] costTable3 = {2400, 5600, 4500, 3600};
    int[] sizeTable3 = {4, 4, 4, 9};
    int[] priceTable3 = {1200, 2800, 2250, 1800};
    int[] stock4;
    int[] costTable4 = {1500, 3300, 1800, 3000, 3000, 3900, 3000};
    int[] sizeTable4 = {4, 4, 4, 4, 4, 4, 9};
    int[] priceTable4 = {750, 1650, 900, 1500, 1500, 1850, 1500};
    int[] stock5;
    int[] costTable5 = {3500, 8400, 2570, 8000, 1200, 2500, 3900, 3500, 5600, 5200};
    int[] sizeTable5 = {4, 4, 1, 9, 4, 4, 4, 9, 9, 2};
    int[] priceTable5 = {1750, 4200, 1285, 4000, 600, 1250, 1850, 1750, 2800, 2600};
    int[] stock6;
    int[] costTable6 = {2400, 3600, 5600};
    int[] sizeTable6 = {4, 9, 2};
    int[] priceTable6 = {1200, 1800, 2800};
    /**
     * Current asking price per room type, changed in 10% steps by adjustSalePrice and kept within
     * a third to three times basePrice.
     */
    int[] salePrice;
    /**
     * Anchor prices for the four room types. adjustSalePrice derives the price limits from these,
     * e.g. 150 allows 50..450.
     */
    int[] basePrice = {150, 500, 325, 600};
    /**
     * Bookings made this round per room type. They cap new bookings at the room stock and weight
     * the passenger count in simulateDay.
     */
    int[] soldCounts;
    /**
     * Per room type, bookings times the current salePrice. It is recomputed on every booking, so a
     * price change is applied to all earlier bookings of that type.
     */
    int[] revenue;
    int totalSold;
    int totalRevenue;
    /**
     * Scratch value that adjustTempPrice changes in place for adjustSalePrice.
     */
    int tempPrice = 0;
    Random random;
    /**
     * True after resetSales or resetInventory. drawSalesScreen shows the start-booking button
     * while it is set and no timer is running.
     */
    boolean dirty;
    /**
     * Width in pixels of the green part of the fuel gauge, from 0 to 100. Each pixel costs 10 on
     * the fuel screen.
     */
    int fuelLevel;
    /**
     * Rows of game.deckRoomText describing the selected item, found by loadItemImage from its "1 "
     * and "2 " marker lines.
     */
    int descriptionStart = 0;
    int descriptionEnd = 1;
    int canSell = 0;
    int canBuy = 0;
    /**
     * Set by updateWeatherPenalty from season, weather, destination and reputation. Combinations
     * it does not list leave the old value.
     */
    int weatherPenalty;
    /**
     * Bookings per [room type][customer type]. tryAddSale uses it to keep each customer type
     * within its share of a room type's stock.
     */
    int[][] purchaseCounts;
    /**
     * Income from on-board services this round, added by simulateDay alongside cash and cleared by
     * resetSales.
     */
    int incomeTotal;
    /**
     * Messages produced for the current day. simulateDay clears it and addRandomEvent inserts at
     * index 1 when two or more are waiting, so the first message stays in place.
     */
    Vector messages;
    /**
     * Tick counter 0..29 advanced by drawVoyageScreen. Tick 0 runs simulateDay, tick 10 a random
     * event, and tick 20 shows the next message.
     */
    int eventTimer = 0;
    /**
     * Complaint texts used by simulateDay. Offsets 0-4, 5-6, 8-9, 10-12, 13-15, 16-17, 18-19 and
     * 20-22 are separate complaint groups, so the array must reach at least index 22.
     */
    String[] messageTexts;
    /**
     * Milliseconds since game.startMillis, updated on every formatTimeRemaining call.
     * loadSavedGame uses it to rewind startMillis so a resumed cruise continues where it stopped.
     */
    long elapsedTime;
    /**
     * Counts met service demands minus unmet ones. A run to +5 raises reputation and a run to -5
     * lowers it, then the counter restarts at 0.
     */
    int streak;
    /**
     * Holds remaining game hours rather than days: formatTimeRemaining and the operating cost
     * divide it by 24.
     */
    int daysRemaining;

    public VoyageScreen(GameCanvas game) {
        this.game = game;
    }

    /**
     * Maps ship levels 1, 2 and 3 to 125, 300 and 475 space units. Any other level leaves maxSpace
     * unchanged, and an unset maxSpace of 0 would make recalcUsage divide by zero.
     */
    public final void updateCapacity() {
        if (this.shipLevel == 1) {
            this.maxSpace = 125;
        } else if (this.shipLevel == 2) {
            this.maxSpace = 300;
        } else if (this.shipLevel == 3) {
            this.maxSpace = 475;
        }

    }

    /**
     * The order matters. initState allocates the arrays and sets shipLevel to 1, updateCapacity
     * then sets maxSpace, and only after that can freeSpace and recalcUsage use maxSpace without a
     * zero divisor.
     */
    public final void resetVoyage() {
        this.initState();
        this.updateCapacity();
        this.resetFreeSpace();
        this.recalcUsage();
        this.fuelLevel = 0;
        this.streak = 0;
    }

    /**
     * streak is cleared before the load, so only what the slot load and the steps below set will
     * differ from new-game defaults.
     */
    public final void loadSavedGame() {
        this.streak = 0;
        // initState runs before game.loadSlot, so the slot load starts from fresh arrays and
        // default values.
        this.initState();
        this.game.loadSlot();
        // updateCapacity follows the load so that maxSpace matches whatever shipLevel holds
        // afterwards, before recalcTotals and recalcUsage divide by it.
        this.updateCapacity();
        this.game.loadShipTexts();
        this.game.purchaseMode = 0;
        this.game.quantityMode = 0;
        // The group totals, bar widths, percentages and used space are rebuilt from the stock
        // arrays rather than kept separately.
        this.recalcTotals();
        this.recalcUsage();
        // A save made on the customization screen rebuilds that screen's menu from labels and the
        // recomputed group counts and percentages, so recalcTotals must run first.
        if (this.game.screen.equals("shipCustomization")) {
            this.game.menuIndex = 0;
            this.game.menu.scroller = 0;
            this.game.loggedItemIndex = -1;
            this.game.currentItem = "";
            this.game.locations.removeAllElements();
            this.game.toggledItems.clear();
            this.game.registerItems(this.labels, this.groupCounts, this.groupPercents);
            this.game.supplyObjects();
            this.game.renderRows();
            this.game.returnToShip();
        } else if (this.game.screen.equals("feedback")) {
            // Rewinds the start time by the saved elapsedTime. formatTimeRemaining then carries on
            // from the same remaining time instead of restarting the cruise.
            this.game.startMillis = System.currentTimeMillis() - this.elapsedTime;
            this.game.startTimer(50);
        }

        this.fuelLevel = 0;
    }

    /**
     * Sets new-game values: level 1, reputation 10, and cash of 100000 less the small ship's
     * 50000, which leaves 50000. Every array is replaced, so earlier references to the old arrays
     * no longer track this object.
     */
    private void initState() {
        this.upgradeAvailable = false;
        this.shipLevel = 1;
        this.messages = new Vector();
        this.reputation = 10;
        this.cash = 100000;
        this.cash -= this.smallShipPrice;
        this.usedSpace = 0;
        this.game.loadShipTexts();
        // Marks the sales screen as ready for a new booking run.
        this.dirty = true;
        this.random = new Random();
        this.purchaseCounts = new int[4][4];
        this.groupCounts = new int[7];
        this.groupPercents = new int[7];
        this.groupWidths = new int[7];
        this.stock0 = new int[4];
        this.stock1 = new int[4];
        this.stock2 = new int[3];
        this.stock3 = new int[4];
        this.stock4 = new int[7];
        this.stock5 = new int[10];
        this.stock6 = new int[3];
        this.salePrice = new int[4];
        // Same values as basePrice, so each room starts at its anchor price.
        this.salePrice[0] = 150;
        this.salePrice[1] = 500;
        this.salePrice[2] = 325;
        this.salePrice[3] = 600;
        this.soldCounts = new int[4];
        this.revenue = new int[4];
        this.totalGroup0 = 0;
        this.totalGroup1 = 0;
        this.totalGroup2 = 0;
        this.totalGroup3 = 0;
        this.totalGroup4 = 0;
        this.totalGroup5 = 0;
        this.totalGroup6 = 0;
        this.fuelLevel = 0;
    }

    /**
     * Turns stock into display data: each group's space units are scaled to a bar width and a
     * percentage of maxSpace, and summed into usedSpace. groupCounts is only copied from the
     * totals, so recalcTotals must have run for it to be current.
     */
    final void recalcUsage() {
        this.groupCounts[0] = this.totalGroup0;
        this.groupCounts[1] = this.totalGroup1;
        this.groupCounts[2] = this.totalGroup2;
        this.groupCounts[3] = this.totalGroup3;
        this.groupCounts[4] = this.totalGroup4;
        this.groupCounts[5] = this.totalGroup5;
        this.groupCounts[6] = this.totalGroup6;
        // bar length in pixels for each ship level
        int[] barScale = {100, 132, 150, 166};
        this.groupWidths[0] = (this.stock0[0] * this.sizeTable0[0] + this.stock0[1] * this.sizeTable0[1] + this.stock0[2] * this.sizeTable0[2] + this.stock0[3] * this.sizeTable0[3]) * barScale[this.shipLevel] / this.maxSpace;
        this.groupWidths[1] = (this.stock1[0] * this.sizeTable1[0] + this.stock1[1] * this.sizeTable1[1] + this.stock1[2] * this.sizeTable1[2] + this.stock1[3] * this.sizeTable1[3]) * barScale[this.shipLevel] / this.maxSpace;
        this.groupWidths[2] = (this.stock2[0] * this.sizeTable2[0] + this.stock2[1] * this.sizeTable2[1] + this.stock2[2] * this.sizeTable2[2]) * barScale[this.shipLevel] / this.maxSpace;
        this.groupWidths[3] = (this.stock3[0] * this.sizeTable3[0] + this.stock3[1] * this.sizeTable3[1] + this.stock3[2] * this.sizeTable3[2] + this.stock3[3] * this.sizeTable3[3]) * barScale[this.shipLevel] / this.maxSpace;
        this.groupWidths[4] = (this.stock4[0] * this.sizeTable4[0] + this.stock4[1] * this.sizeTable4[1] + this.stock4[2] * this.sizeTable4[2] + this.stock4[3] * this.sizeTable4[3] + this.stock4[4] * this.sizeTable4[4] + this.stock4[5] * this.sizeTable4[5] + this.stock4[6] * this.sizeTable4[6]) * barScale[this.shipLevel] / this.maxSpace;
        this.groupWidths[5] = (this.stock5[0] * this.sizeTable5[0] + this.stock5[1] * this.sizeTable5[1] + this.stock5[2] * this.sizeTable5[2] + this.stock5[3] * this.sizeTable5[3] + this.stock5[4] * this.sizeTable5[4] + this.stock5[5] * this.sizeTable5[5] + this.stock5[6] * this.sizeTable5[6] + this.stock5[7] * this.sizeTable5[7] + this.stock5[8] * this.sizeTable5[8] + this.stock5[9] * this.sizeTable5[9]) * barScale[this.shipLevel] / this.maxSpace;
        this.groupWidths[6] = (this.stock6[0] * this.sizeTable6[0] + this.stock6[1] * this.sizeTable6[1] + this.stock6[2] * this.sizeTable6[2]) * barScale[this.shipLevel] / this.maxSpace;
        // Merges groups for the four drawn segments: group 3 is folded into 4, and groups 2 and 5
        // into 1. Slots 2, 3 and 5 are not drawn after this.
        this.groupWidths[4] += this.groupWidths[3];
        this.groupWidths[1] = this.groupWidths[1] + this.groupWidths[2] + this.groupWidths[5];
        // Integer percent of capacity per group, unmerged. Example: 10 units of 125 gives 1000/125
        // = 8.
        this.groupPercents[0] = (this.stock0[0] * this.sizeTable0[0] + this.stock0[1] * this.sizeTable0[1] + this.stock0[2] * this.sizeTable0[2] + this.stock0[3] * this.sizeTable0[3]) * 100 / this.maxSpace;
        this.groupPercents[1] = (this.stock1[0] * this.sizeTable1[0] + this.stock1[1] * this.sizeTable1[1] + this.stock1[2] * this.sizeTable1[2] + this.stock1[3] * this.sizeTable1[3]) * 100 / this.maxSpace;
        this.groupPercents[2] = (this.stock2[0] * this.sizeTable2[0] + this.stock2[1] * this.sizeTable2[1] + this.stock2[2] * this.sizeTable2[2]) * 100 / this.maxSpace;
        this.groupPercents[3] = (this.stock3[0] * this.sizeTable3[0] + this.stock3[1] * this.sizeTable3[1] + this.stock3[2] * this.sizeTable3[2] + this.stock3[3] * this.sizeTable3[3]) * 100 / this.maxSpace;
        this.groupPercents[4] = (this.stock4[0] * this.sizeTable4[0] + this.stock4[1] * this.sizeTable4[1] + this.stock4[2] * this.sizeTable4[2] + this.stock4[3] * this.sizeTable4[3] + this.stock4[4] * this.sizeTable4[4] + this.stock4[5] * this.sizeTable4[5] + this.stock4[6] * this.sizeTable4[6]) * 100 / this.maxSpace;
        this.groupPercents[5] = (this.stock5[0] * this.sizeTable5[0] + this.stock5[1] * this.sizeTable5[1] + this.stock5[2] * this.sizeTable5[2] + this.stock5[3] * this.sizeTable5[3] + this.stock5[4] * this.sizeTable5[4] + this.stock5[5] * this.sizeTable5[5] + this.stock5[6] * this.sizeTable5[6] + this.stock5[7] * this.sizeTable5[7] + this.stock5[8] * this.sizeTable5[8] + this.stock5[9] * this.sizeTable5[9]) * 100 / this.maxSpace;
        this.groupPercents[6] = (this.stock6[0] * this.sizeTable6[0] + this.stock6[1] * this.sizeTable6[1] + this.stock6[2] * this.sizeTable6[2]) * 100 / this.maxSpace;
        // Raw space units per group, summed into usedSpace. The same sums appear in the width and
        // percent lines above, so a change to a size table must be made the same way in all three.
        int[] groupSizes;
        (groupSizes = new int[7])[0] = this.stock0[0] * this.sizeTable0[0] + this.stock0[1] * this.sizeTable0[1] + this.stock0[2] * this.sizeTable0[2] + this.stock0[3] * this.sizeTable0[3];
        groupSizes[1] = this.stock1[0] * this.sizeTable1[0] + this.stock1[1] * this.sizeTable1[1] + this.stock1[2] * this.sizeTable1[2] + this.stock1[3] * this.sizeTable1[3];
        groupSizes[2] = this.stock2[0] * this.sizeTable2[0] + this.stock2[1] * this.sizeTable2[1] + this.stock2[2] * this.sizeTable2[2];
        groupSizes[3] = this.stock3[0] * this.sizeTable3[0] + this.stock3[1] * this.sizeTable3[1] + this.stock3[2] * this.sizeTable3[2] + this.stock3[3] * this.sizeTable3[3];
        groupSizes[4] = this.stock4[0] * this.sizeTable4[0] + this.stock4[1] * this.sizeTable4[1] + this.stock4[2] * this.sizeTable4[2] + this.stock4[3] * this.sizeTable4[3] + this.stock4[4] * this.sizeTable4[4] + this.stock4[5] * this.sizeTable4[5] + this.stock4[6] * this.sizeTable4[6];
        groupSizes[5] = this.stock5[0] * this.sizeTable5[0] + this.stock5[1] * this.sizeTable5[1] + this.stock5[2] * this.sizeTable5[2] + this.stock5[3] * this.sizeTable5[3] + this.stock5[4] * this.sizeTable5[4] + this.stock5[5] * this.sizeTable5[5] + this.stock5[6] * this.sizeTable5[6] + this.stock5[7] * this.sizeTable5[7] + this.stock5[8] * this.sizeTable5[8] + this.stock5[9] * this.sizeTable5[9];
        groupSizes[6] = this.stock6[0] * this.sizeTable6[0] + this.stock6[1] * this.sizeTable6[1] + this.stock6[2] * this.sizeTable6[2];
        this.usedSpace = groupSizes[0] + groupSizes[1] + groupSizes[2] + groupSizes[3] + groupSizes[4] + groupSizes[5] + groupSizes[6];
    }

    /**
     * Moves the price by 10% with integer division. RIGHT on 165 adds 16 to give 181, and LEFT on
     * 165 takes 16 to give 149. Prices under 10 do not move because the step rounds to 0.
     */
    private void adjustTempPrice(int key) {
        if (key == Canvas.RIGHT) {
            if (this.tempPrice >= 0) {
                this.tempPrice += this.tempPrice * 10 / 100;
            }
        } else if (key == Canvas.LEFT && this.tempPrice > 0) {
            this.tempPrice -= this.tempPrice * 10 / 100;
        }

    }

    /**
     * A step is taken only while the price is inside its limits in that direction. The clamp then
     * pulls any overshoot back. Example with base 150: RIGHT from 420 gives 462, which is clamped
     * to 450.
     */
    public final void adjustSalePrice(int key, int type) {
        if (this.basePrice[type] * 3 > this.salePrice[type] && key == Canvas.RIGHT || this.basePrice[type] / 3 < this.salePrice[type] && key == Canvas.LEFT) {
            this.tempPrice = this.salePrice[type];
            this.adjustTempPrice(key);
            this.salePrice[type] = this.tempPrice;
        }

        if (this.salePrice[type] > this.basePrice[type] * 3) {
            this.salePrice[type] = this.basePrice[type] * 3;
        } else if (this.salePrice[type] < this.basePrice[type] / 3) {
            this.salePrice[type] = this.basePrice[type] / 3;
        }

    }

    /**
     * Returns 0 when the order can go ahead, 1 for a quantity of zero or less, and 2 when free
     * space or cash is short. game.price is parsed on each call and must hold a plain integer,
     * otherwise parseInt throws NumberFormatException.
     */
    public final int getPurchaseStatus() {
        byte status = 0;
        if (this.game.quantity <= 0) {
            status = 1;
        } else if (this.freeSpace < this.game.requiredCount * this.game.quantity) {
            status = 2;
        } else if (this.cash < Integer.parseInt(this.game.price) * this.game.quantity) {
            status = 2;
        } else if (this.game.quantity > 0 && this.freeSpace >= this.game.requiredCount * this.game.quantity && this.cash > Integer.parseInt(this.game.price) * this.game.quantity) {
            status = 0;
        }

        return status;
    }

    public final boolean canSellQuantity() {
        // A sale needs a positive quantity no larger than the owned count in game.itemQtty.
        return this.game.quantity > 0 && this.game.itemQtty >= this.game.quantity;
    }

    /**
     * Recounts each group's items from the stock arrays, then calls recalcUsage. Call it after any
     * stock change so the bar and usedSpace are refreshed.
     */
    public final void recalcTotals() {
        this.totalGroup0 = this.stock0[0] + this.stock0[1] + this.stock0[2] + this.stock0[3];
        this.totalGroup1 = this.stock1[0] + this.stock1[1] + this.stock1[2] + this.stock1[3];
        this.totalGroup2 = this.stock2[0] + this.stock2[1] + this.stock2[2];
        this.totalGroup3 = this.stock3[0] + this.stock3[1] + this.stock3[2] + this.stock3[3];
        this.totalGroup4 = this.stock4[0] + this.stock4[1] + this.stock4[2] + this.stock4[3] + this.stock4[4] + this.stock4[5] + this.stock4[6];
        this.totalGroup5 = this.stock5[0] + this.stock5[1] + this.stock5[2] + this.stock5[3] + this.stock5[4] + this.stock5[5] + this.stock5[6] + this.stock5[7] + this.stock5[8] + this.stock5[9];
        this.totalGroup6 = this.stock6[0] + this.stock6[1] + this.stock6[2];
        this.recalcUsage();
    }

    public final void resetFreeSpace() {
        this.freeSpace = this.maxSpace;
    }

    /**
     * Moves space and money only. The stock arrays are changed separately by updateInventory. A
     * tradeType other than "buy" or "sell" changes nothing.
     */
    public final void applyTransaction(int space, int price) {
        if (this.game.tradeType.equals("buy")) {
            this.freeSpace -= space * this.game.quantity;
            this.cash -= price * this.game.quantity;
        } else if (this.game.tradeType.equals("sell")) {
            this.freeSpace += space * this.game.quantity;
            this.cash += price * this.game.quantity;
        }

    }

    /**
     * Takes one item from a random group among stock1..stock6; rooms in stock0 are never chosen.
     * In that group the first index with stock loses one and its space is freed. If the group is
     * empty nothing happens. Group totals and bar widths are left for recalcTotals to rebuild.
     */
    private void removeRandomItem() {
        byte group;
        if ((group = (byte) (Math.abs(this.random.nextInt()) % 6)) == 0) {
            for (byte index = 0; index < 4; ++index) {
                if (this.stock1[index] > 0) {
                    this.stock1[index] = this.stock1[index] - 1;
                    this.freeSpace += this.sizeTable1[index];
                    break;
                }
            }
        } else if (group == 1) {
            for (byte index = 0; index < 3; ++index) {
                if (this.stock2[index] > 0) {
                    this.stock2[index] = this.stock2[index] - 1;
                    this.freeSpace += this.sizeTable2[index];
                    break;
                }
            }
        } else if (group == 2) {
            for (byte index = 0; index < 4; ++index) {
                if (this.stock3[index] > 0) {
                    this.stock3[index] = this.stock3[index] - 1;
                    this.freeSpace += this.sizeTable3[index];
                    break;
                }
            }
        } else if (group == 3) {
            for (byte index = 0; index < 7; ++index) {
                if (this.stock4[index] > 0) {
                    this.stock4[index] = this.stock4[index] - 1;
                    this.freeSpace += this.sizeTable4[index];
                    break;
                }
            }
        } else if (group == 4) {
            for (byte index = 0; index < 10; ++index) {
                if (this.stock5[index] > 0) {
                    this.stock5[index] = this.stock5[index] - 1;
                    this.freeSpace += this.sizeTable5[index];
                    break;
                }
            }
        } else if (group == 5) {
            for (byte index = 0; index < 3; ++index) {
                if (this.stock6[index] > 0) {
                    this.stock6[index] = this.stock6[index] - 1;
                    this.freeSpace += this.sizeTable6[index];
                    break;
                }
            }
        }

    }

    /**
     * Picks one of 14 event types and a variant. textOffsets is the running sum of variantCounts,
     * so type 4 owns texts 8..10 and type 5 variant 1 reads eventTexts[12].
     */
    private void addRandomEvent() {
        int eventType = Math.abs(this.random.nextInt()) % 14;
        int[] variantCounts = new int[]{2, 2, 2, 2, 3, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        int[] textOffsets = new int[]{0, 2, 4, 6, 8, 11, 13, 15, 17, 19, 21, 23, 25, 27};
        int variant = Math.abs(this.random.nextInt()) % variantCounts[eventType];
        // Reputation drops by one, never below 0, for type 2, type 8 without stock1[2], and type 5
        // without stock1[1].
        if ((eventType == 8 && this.stock1[2] == 0 || eventType == 5 && this.stock1[1] == 0 || eventType == 2 || eventType == 15 || eventType == 16 && this.stock3[0] + this.stock3[1] + this.stock3[2] + this.stock3[3] > 0) && this.reputation > 0) {
            --this.reputation;
        }

        // Type 6 produces no message, and type 0 only appears once reputation is at least 10.
        if (eventType != 6 && (eventType != 0 || this.reputation >= 10)) {
            if (eventType == 5) {
                // Type 5 also costs one random non-room item.
                this.removeRandomItem();
            }

            // With two or more messages waiting, the event goes in at index 1, so the message at
            // index 0 stays first and the event is shown next.
            if (this.messages.size() >= 2) {
                this.messages.insertElementAt(this.eventTexts[textOffsets[eventType] + variant], 1);
            } else {
                this.messages.addElement(this.eventTexts[textOffsets[eventType] + variant]);
            }

            this.messageLog = (new StringBuffer()).append(this.eventTexts[textOffsets[eventType] + variant]).append(" ").append(this.messageLog).toString();
        }

    }

    /**
     * Simulates one day of on-board service demand. The passenger count comes from the bookings,
     * each passenger asks for one random service, and each service's requests are checked against
     * the stock that serves it. Met demand earns income and builds the streak. Unmet demand is cut
     * back, adds a complaint message and lowers the streak.
     */
    final void simulateDay() {
        int[] requests = new int[27];
        this.messages.removeAllElements();
        this.messageIndex = 0;
        // Passengers weighted by room type (1, 2, 4, 2). Bookings {3,1,0,2} give 3+2+0+4 = 9
        // requests.
        int demand = this.soldCounts[0] * 1 + this.soldCounts[1] * 2 + this.soldCounts[2] * 4 + this.soldCounts[3] * 2;

        for (int count = 0; count < demand; ++count) {
            int service = Math.abs(this.random.nextInt()) % 27;
            // Smaller ships fold service numbers they lack onto one that exists in the same range.
            // On level 1, for example, 1 and 2 become 0, and 4 to 6 become 3. Level 3 uses all 27
            // values as drawn.
            if (this.shipLevel == 1) {
                if (service > 0 && service < 3) {
                    service = 0;
                } else if (service > 3 && service < 7) {
                    service = 3;
                } else if (service > 10 && service < 14) {
                    service = 10;
                } else if (service > 13 && service < 19 && service != 14 && service != 16) {
                    service = 14;
                } else if (service > 20 && service < 24 && service != 22) {
                    service = 22;
                } else if (service > 24 && service < 27) {
                    service = 24;
                }
            } else if (this.shipLevel == 2) {
                if (service == 6) {
                    service = 5;
                } else if (service == 13) {
                    service = 12;
                } else if (service == 18) {
                    service = 17;
                } else if (service == 23) {
                    service = 22;
                } else if (service == 26) {
                    service = 25;
                }
            }

            ++requests[service];
        }

        int[] weights = new int[]{1, 2, 4, 2};

        byte pick;
        for (int service = 0; service < requests.length; ++service) {
            if (requests[service] <= 0) {
                continue;
            }

            // Services 0-2 are served by stock2, where one item covers 1, 2 or 5 requests. When
            // demand is over that, a complaint from texts 5-6 is added and the count is reduced to
            // the stock count. These services earn nothing and leave the streak unchanged.
            if (service < 3) {
                if ((service != 0 || requests[service] <= this.stock2[service]) && (service != 1 || requests[service] <= this.stock2[service] * 2) && (service != 2 || requests[service] <= this.stock2[service] * 5)) {
                    continue;
                }

                pick = (byte) (Math.abs(this.random.nextInt()) % 2);
                this.messageLog = (new StringBuffer()).append(this.messageTexts[5 + pick]).append(" ").append(this.messageLog).toString();
                this.messages.addElement(this.messageTexts[5 + pick]);
                this.lastMessageId = 5 + pick;
                requests[service] = this.stock2[service];
            } else if (service > 2 && service < 7) {
                // Each stock3 item serves 10 requests. Example: 2 items cover 20, so 25 requests
                // miss, lower the streak and are cut to 2 paid requests.
                if (requests[service] > this.stock3[service - 3] * 10) {
                    --this.streak;
                    if (this.streak <= -5) {
                        this.streak = 0;
                        if (this.reputation > 0) {
                            --this.reputation;
                        }
                    }

                    pick = (byte) (Math.abs(this.random.nextInt()) % 5);
                    this.messageLog = (new StringBuffer()).append(this.messageTexts[pick]).append(" ").append(this.messageLog).toString();
                    this.messages.addElement(this.messageTexts[pick]);
                    this.lastMessageId = pick;
                    requests[service] = this.stock3[service - 3];
                } else {
                    ++this.streak;
                    if (this.streak >= 5) {
                        this.streak = 0;
                        if (this.reputation < 20) {
                            ++this.reputation;
                        }
                    }
                }

                // Rates per request for services 3..6 are 24, 56, 45 and 36, added to both
                // incomeTotal and cash.
                if (service == 3) {
                    this.incomeTotal += 24 * requests[service];
                    this.cash += 24 * requests[service];
                } else if (service == 4) {
                    this.incomeTotal += 56 * requests[service];
                    this.cash += 56 * requests[service];
                } else if (service == 5) {
                    this.incomeTotal += 45 * requests[service];
                    this.cash += 45 * requests[service];
                } else if (service == 6) {
                    this.incomeTotal += 36 * requests[service];
                    this.cash += 36 * requests[service];
                }
            } else if (service > 6 && service < 13) {
                // Services 7..12 use stock4 at 20 requests per item. Complaints come from texts
                // 0-4, like the group above.
                if (requests[service] > this.stock4[service - 7] * 20) {
                    --this.streak;
                    if (this.streak <= -5) {
                        this.streak = 0;
                        if (this.reputation > 0) {
                            --this.reputation;
                        }
                    }

                    pick = (byte) (Math.abs(this.random.nextInt()) % 5);
                    this.messageLog = (new StringBuffer()).append(this.messageTexts[pick]).append(" ").append(this.messageLog).toString();
                    this.messages.addElement(this.messageTexts[pick]);
                    this.lastMessageId = pick;
                    requests[service] = this.stock4[service - 7];
                } else {
                    ++this.streak;
                    if (this.streak >= 5) {
                        this.streak = 0;
                        if (this.reputation < 20) {
                            ++this.reputation;
                        }
                    }
                }

                if (service == 7) {
                    this.incomeTotal += 15 * requests[service];
                    this.cash += 15 * requests[service];
                } else if (service == 8) {
                    this.incomeTotal += 33 * requests[service];
                    this.cash += 33 * requests[service];
                } else if (service == 9) {
                    this.incomeTotal += 18 * requests[service];
                    this.cash += 18 * requests[service];
                } else if (service == 10) {
                    this.incomeTotal += 30 * requests[service];
                    this.cash += 30 * requests[service];
                } else if (service == 11) {
                    this.incomeTotal += 30 * requests[service];
                    this.cash += 30 * requests[service];
                } else if (service == 12) {
                    this.incomeTotal += 39 * requests[service];
                    this.cash += 39 * requests[service];
                } else if (service == 13) {
                    this.incomeTotal += 30 * requests[service];
                    this.cash += 30 * requests[service];
                }
            } else if (service > 13 && service < 22) {
                // Services 14..21 use stock5 at 20 requests per item. The complaint group depends
                // on the service: 14 and 18 use texts 13-15; 15, 16, 19 and 20 use texts 10-12; 17
                // and 21 use texts 20-22.
                if (requests[service] > this.stock5[service - 14] * 20) {
                    --this.streak;
                    if (this.streak <= -5) {
                        this.streak = 0;
                        if (this.reputation > 0) {
                            --this.reputation;
                        }
                    }

                    requests[service] = this.stock5[service - 14];
                    if (service != 14 && service != 18) {
                        if (service != 15 && service != 16 && service != 19 && service != 20) {
                            if (service == 17 || service == 21 || service == 22) {
                                pick = (byte) (Math.abs(this.random.nextInt()) % 3);
                                this.messageLog = (new StringBuffer()).append(this.messageTexts[20 + pick]).append(" ").append(this.messageLog).toString();
                                this.messages.addElement(this.messageTexts[20 + pick]);
                                this.lastMessageId = 20 + pick;
                            }
                        } else {
                            pick = (byte) (Math.abs(this.random.nextInt()) % 3);
                            this.messageLog = (new StringBuffer()).append(this.messageTexts[10 + pick]).append(" ").append(this.messageLog).toString();
                            this.messages.addElement(this.messageTexts[10 + pick]);
                            this.lastMessageId = 10 + pick;
                        }
                    } else {
                        pick = (byte) (Math.abs(this.random.nextInt()) % 3);
                        this.messageLog = (new StringBuffer()).append(this.messageTexts[13 + pick]).append(" ").append(this.messageLog).toString();
                        this.messages.addElement(this.messageTexts[13 + pick]);
                        this.lastMessageId = 13 + pick;
                    }
                } else {
                    ++this.streak;
                    if (this.streak >= 5) {
                        this.streak = 0;
                        if (this.reputation < 20) {
                            ++this.reputation;
                        }
                    }
                }

                // Only services 14..18 earn income in this group, at 35, 25, 84, 39 and 56 per
                // request.
                if (service == 14) {
                    this.incomeTotal += 35 * requests[service];
                    this.cash += 35 * requests[service];
                } else if (service == 15) {
                    this.incomeTotal += 25 * requests[service];
                    this.cash += 25 * requests[service];
                } else if (service == 16) {
                    this.incomeTotal += 84 * requests[service];
                    this.cash += 84 * requests[service];
                } else if (service == 17) {
                    this.incomeTotal += 39 * requests[service];
                    this.cash += 39 * requests[service];
                } else if (service == 18) {
                    this.incomeTotal += 56 * requests[service];
                    this.cash += 56 * requests[service];
                }
            } else if (service > 23) {
                // Services 24..26 use stock6 at 30 requests per item, complain from texts 8-9, and
                // earn 24, 36 or 56 per request.
                if (requests[service] > this.stock6[service - 24] * 30) {
                    --this.streak;
                    if (this.streak <= -5) {
                        this.streak = 0;
                        if (this.reputation > 0) {
                            --this.reputation;
                        }
                    }

                    pick = (byte) (Math.abs(this.random.nextInt()) % 2);
                    this.messageLog = (new StringBuffer()).append(this.messageTexts[8 + pick]).append(" ").append(this.messageLog).toString();
                    this.messages.addElement(this.messageTexts[8 + pick]);
                    this.lastMessageId = 8 + pick;
                    requests[service] = this.stock6[service - 24];
                } else {
                    ++this.streak;
                    if (this.streak >= 5) {
                        this.streak = 0;
                        if (this.reputation < 20) {
                            ++this.reputation;
                        }
                    }
                }

                if (service == 24) {
                    this.incomeTotal += 24 * requests[service];
                    this.cash += 24 * requests[service];
                } else if (service == 25) {
                    this.incomeTotal += 36 * requests[service];
                    this.cash += 36 * requests[service];
                } else if (service == 26) {
                    this.incomeTotal += 56 * requests[service];
                    this.cash += 56 * requests[service];
                }
            }
        }

        // Compares stock1 counts against demand/50, e.g. 100 passengers give 2. Texts 18-19 are
        // added unless stock1[0] and stock1[3] are both nonzero and at most that value. When they
        // are, texts 16-17 are added if stock1[1] or stock1[2] is zero or over it.
        if (this.stock1[0] != 0 && this.stock1[3] != 0 && demand / 50 >= this.stock1[0] && demand / 50 >= this.stock1[3]) {
            if (this.stock1[1] == 0 || this.stock1[2] == 0 || demand / 50 < this.stock1[1] || demand / 50 < this.stock1[2]) {
                pick = (byte) (Math.abs(this.random.nextInt()) % 2);
                this.messageLog = (new StringBuffer()).append(this.messageTexts[16 + pick]).append(" ").append(this.messageLog).toString();
                this.messages.addElement(this.messageTexts[16 + pick]);
                this.lastMessageId = 16 + pick;
            }
        } else {
            pick = (byte) (Math.abs(this.random.nextInt()) % 2);
            this.messageLog = (new StringBuffer()).append(this.messageTexts[18 + pick]).append(" ").append(this.messageLog).toString();
            this.messages.addElement(this.messageTexts[18 + pick]);
            this.lastMessageId = 18 + pick;
        }

    }

    /**
     * Base value by season, destination and weather, less reputation/5. Destinations 4 and 8 swap
     * the summer and winter bases of the others. Example: summer, destination 4, rainy, reputation
     * 10 gives 8 - 2 = 6. With reputation in 0..20 the result stays between 0 and the base.
     */
    public final void updateWeatherPenalty() {
        if (this.game.season.equals("summer") && this.game.destIndex != 4 && this.game.destIndex != 8) {
            if (this.game.weatherCond.equalsIgnoreCase("sunny")) {
                this.weatherPenalty = 4 - this.reputation / 5;
            } else if (this.game.weatherCond.equalsIgnoreCase("overcast")) {
                this.weatherPenalty = 5 - this.reputation / 5;
            } else if (this.game.weatherCond.equalsIgnoreCase("rainy")) {
                this.weatherPenalty = 6 - this.reputation / 5;
            }
        } else if (this.game.season.equals("summer") && (this.game.destIndex == 4 || this.game.destIndex == 8)) {
            if (this.game.weatherCond.equalsIgnoreCase("sunny")) {
                this.weatherPenalty = 5 - this.reputation / 5;
            } else if (this.game.weatherCond.equalsIgnoreCase("overcast")) {
                this.weatherPenalty = 6 - this.reputation / 5;
            } else if (this.game.weatherCond.equalsIgnoreCase("rainy")) {
                this.weatherPenalty = 8 - this.reputation / 5;
            }
        } else if (this.game.season.equals("winter") && this.game.destIndex != 4 && this.game.destIndex != 8) {
            if (this.game.weatherCond.equalsIgnoreCase("sunny")) {
                this.weatherPenalty = 5 - this.reputation / 5;
            } else if (this.game.weatherCond.equalsIgnoreCase("overcast")) {
                this.weatherPenalty = 6 - this.reputation / 5;
            } else if (this.game.weatherCond.equalsIgnoreCase("rainy")) {
                this.weatherPenalty = 8 - this.reputation / 5;
            }
        } else if (this.game.season.equals("winter") && (this.game.destIndex == 4 || this.game.destIndex == 8)) {
            if (this.game.weatherCond.equalsIgnoreCase("sunny")) {
                this.weatherPenalty = 4 - this.reputation / 5;
            } else if (this.game.weatherCond.equalsIgnoreCase("overcast")) {
                this.weatherPenalty = 5 - this.reputation / 5;
            } else if (this.game.weatherCond.equalsIgnoreCase("rainy")) {
                this.weatherPenalty = 6 - this.reputation / 5;
            }
        }

    }

    /**
     * Makes one booking attempt with a random customer type and room type. Level 1 only offers
     * room types 0 and 1, and level 2 maps type 3 to 1. The chance of a booking falls in five
     * price tiers: two tries, one try, 1 in 10, 1 in 20, then 1 in 35.
     */
    public final void runRandomSales() {
        byte customerType = (byte) (Math.abs(this.random.nextInt()) % 4);
        byte roomType = (byte) (Math.abs(this.random.nextInt()) % 4);
        if (this.shipLevel == 1) {
            if (roomType == 2) {
                roomType = 0;
            } else if (roomType == 3) {
                roomType = 1;
            }
        } else if (this.shipLevel == 2 && roomType == 3) {
            roomType = 1;
        }

        byte roll;
        // Tier limits for a single room are 50, 150, 300 and 500. Example: a price of 200 books
        // only when the roll of 0..9 is 0.
        if (roomType == 0) {
            if (this.salePrice[roomType] < 50) {
                this.tryAddSale(customerType, roomType);
                this.tryAddSale(customerType, roomType);
            } else if (this.salePrice[roomType] <= 150) {
                this.tryAddSale(customerType, roomType);
            } else if (this.salePrice[roomType] < 300) {
                if ((roll = (byte) (Math.abs(this.random.nextInt()) % 10)) == 0) {
                    this.tryAddSale(customerType, roomType);
                }
            } else if (this.salePrice[roomType] < 500) {
                if ((roll = (byte) (Math.abs(this.random.nextInt()) % 20)) == 0) {
                    this.tryAddSale(customerType, roomType);
                }
            } else if ((roll = (byte) (Math.abs(this.random.nextInt()) % 35)) == roomType) {
                this.tryAddSale(customerType, roomType);
            }
        } else if (roomType == 1) {
            // For room type 1 the tier limits are 200, 500, 800 and 1000.
            if (this.salePrice[roomType] < 200) {
                this.tryAddSale(customerType, roomType);
                this.tryAddSale(customerType, roomType);
            } else if (this.salePrice[roomType] <= 500) {
                this.tryAddSale(customerType, roomType);
            } else if (this.salePrice[roomType] < 800) {
                if ((roll = (byte) (Math.abs(this.random.nextInt()) % 10)) == 0) {
                    this.tryAddSale(customerType, roomType);
                }
            } else if (this.salePrice[roomType] < 1000) {
                if ((roll = (byte) (Math.abs(this.random.nextInt()) % 20)) == 0) {
                    this.tryAddSale(customerType, roomType);
                }
            } else if ((roll = (byte) (Math.abs(this.random.nextInt()) % 35)) == roomType) {
                this.tryAddSale(customerType, roomType);
            }
        } else if (roomType == 2) {
            // For room type 2 the tier limits are 75, 375, 575 and 800.
            if (this.salePrice[roomType] < 75) {
                this.tryAddSale(customerType, roomType);
                this.tryAddSale(customerType, roomType);
            } else if (this.salePrice[roomType] <= 375) {
                this.tryAddSale(customerType, roomType);
            } else if (this.salePrice[roomType] < 575) {
                if ((roll = (byte) (Math.abs(this.random.nextInt()) % 10)) == 0) {
                    this.tryAddSale(customerType, roomType);
                }
            } else if (this.salePrice[roomType] < 800) {
                if ((roll = (byte) (Math.abs(this.random.nextInt()) % 20)) == 0) {
                    this.tryAddSale(customerType, roomType);
                }
            } else if ((roll = (byte) (Math.abs(this.random.nextInt()) % 35)) == roomType) {
                this.tryAddSale(customerType, roomType);
            }
        }

        // This is a separate if rather than part of the chain above, but roomType is only ever one
        // value, so at most one branch runs. The tier limits here are 200, 600, 800 and 1000.
        if (roomType == 3) {
            if (this.salePrice[roomType] < 200) {
                this.tryAddSale(customerType, roomType);
                this.tryAddSale(customerType, roomType);
            } else if (this.salePrice[roomType] <= 600) {
                this.tryAddSale(customerType, roomType);
            } else if (this.salePrice[roomType] < 800) {
                if ((roll = (byte) (Math.abs(this.random.nextInt()) % 10)) == 0) {
                    this.tryAddSale(customerType, roomType);
                }
            } else if (this.salePrice[roomType] < 1000) {
                if ((roll = (byte) (Math.abs(this.random.nextInt()) % 20)) == 0) {
                    this.tryAddSale(customerType, roomType);
                }
            } else if ((roll = (byte) (Math.abs(this.random.nextInt()) % 35)) == roomType) {
                this.tryAddSale(customerType, roomType);
            }
        }

    }

    /**
     * Books one room only if rooms of that type remain unsold and this customer type is under its
     * share. Example: 10 single rooms with customer type 0's 80% share allow 8 bookings by that
     * type. A share of 0 blocks that pairing completely. Each booking adds the current price to
     * cash and recomputes that type's revenue.
     */
    private void tryAddSale(byte customerType, byte roomType) {
        if (customerType == 0) {
            int[] shares = new int[]{80, 5, 5, 10};
            if (this.stock0[roomType] > this.soldCounts[roomType] && this.stock0[roomType] * shares[roomType] / 100 > this.purchaseCounts[roomType][customerType]) {
                int[] counts = this.purchaseCounts[roomType];
                ++counts[customerType];
                ++this.soldCounts[roomType];
                this.revenue[roomType] = this.soldCounts[roomType] * this.salePrice[roomType];
                this.cash += this.salePrice[roomType];
            }
        } else if (customerType == 1) {
            int[] shares = new int[]{0, 5, 80, 10};
            if (this.stock0[roomType] > this.soldCounts[roomType] && this.stock0[roomType] * shares[roomType] / 100 > this.purchaseCounts[roomType][customerType]) {
                int[] counts = this.purchaseCounts[roomType];
                ++counts[customerType];
                ++this.soldCounts[roomType];
                this.revenue[roomType] = this.soldCounts[roomType] * this.salePrice[roomType];
                this.cash += this.salePrice[roomType];
            }
        } else if (customerType == 2) {
            int[] shares = new int[]{0, 70, 10, 20};
            if (this.stock0[roomType] > this.soldCounts[roomType] && this.stock0[roomType] * shares[roomType] / 100 > this.purchaseCounts[roomType][customerType]) {
                int[] counts = this.purchaseCounts[roomType];
                ++counts[customerType];
                ++this.soldCounts[roomType];
                this.revenue[roomType] = this.soldCounts[roomType] * this.salePrice[roomType];
                this.cash += this.salePrice[roomType];
            }
        } else if (customerType == 3) {
            int[] shares = new int[]{20, 20, 5, 60};
            if (this.stock0[roomType] > this.soldCounts[roomType] && this.stock0[roomType] * shares[roomType] / 100 > this.purchaseCounts[roomType][customerType]) {
                int[] counts = this.purchaseCounts[roomType];
                ++counts[customerType];
                ++this.soldCounts[roomType];
                this.revenue[roomType] = this.soldCounts[roomType] * this.salePrice[roomType];
                this.cash += this.salePrice[roomType];
            }
        }

    }

    /**
     * Finds the selected item's description rows, its picture and its size, matching names after
     * trimming. Any exception, such as an item list longer than the 35 images, is caught and only
     * printed.
     */
    public final void loadItemImage() {
        try {
            for (int row = 0; row < this.game.deckRoomText.length; ++row) {
                // A "1 <name>" line marks the row before the description and a "2 <name>" line the
                // row after it. The loop stops at the end marker, so a later duplicate name is not
                // searched.
                if (this.game.deckRoomText[row].trim().equals((new StringBuffer()).append("1 ").append(this.game.selectedItemName.trim()).toString())) {
                    this.descriptionStart = row + 1;
                }

                if (this.game.deckRoomText[row].trim().equals((new StringBuffer()).append("2 ").append(this.game.selectedItemName.trim()).toString())) {
                    this.descriptionEnd = row - 1;
                    break;
                }
            }

            // Image order must follow game.itemNames index for index.
            Image[] images = new Image[]{this.game.singleRoomImage, this.game.familyRoomImage, this.game.twinRoomImage, this.game.deluxeRoomImage, this.game.maintenanceImage, this.game.maidImage, this.game.securityImage, this.game.infirmaryImage, this.game.s_bathImage, this.game.d_bathImage, this.game.f_bathImage, this.game.hub_bub_pubImage, this.game.karaokeImage, this.game.pianoImage, this.game.discoImage, this.game.grinderImage, this.game.juicebarImage, this.game.deliImage, this.game.pizzaImage, this.game.tacosImage, this.game.sushiImage, this.game.worldbuffetImage, this.game.arcadeImage, this.game.spaImage, this.game.hottubImage, this.game.largepoolImage, this.game.shuffleboardImage, this.game.daycareImage, this.game.danceschoolImage, this.game.basketballImage, this.game.casinoImage, this.game.rockclimbingImage, this.game.onestopshopImage, this.game.clothesImage, this.game.jwelImage};

            for (int index = 0; index < this.game.itemNames.length; ++index) {
                if (this.game.selectedItemName.trim().equals(this.game.itemNames[index].trim())) {
                    this.game.onShelf = images[index];
                    // Item index ranges select the size table: 0-3 rooms, 4-7, 8-10, 11-14, 15-21,
                    // 22-31 and 32-34. Example: index 24 reads sizeTable5[2], which is 1.
                    if (index < 4) {
                        this.game.requiredCount = this.sizeTable0[index];
                    } else if (index > 3 && index < 8) {
                        this.game.requiredCount = this.sizeTable1[index - 4];
                    } else if (index > 7 && index <= 10) {
                        this.game.requiredCount = this.sizeTable2[index - 8];
                    } else if (index > 10 && index <= 14) {
                        this.game.requiredCount = this.sizeTable3[index - 11];
                    } else if (index > 14 && index <= 21) {
                        this.game.requiredCount = this.sizeTable4[index - 15];
                    } else if (index > 21 && index <= 31) {
                        this.game.requiredCount = this.sizeTable5[index - 22];
                    } else if (index > 31 && index <= 34) {
                        this.game.requiredCount = this.sizeTable6[index - 32];
                    }
                }
            }

        } catch (Exception e) {
            System.out.println("problem in load itemim image");
        }
    }

    /**
     * Adds or removes amount of the selected item in its group's stock array, using the same index
     * ranges as loadItemImage. No lower bound is applied on sale, so the caller must check the
     * owned count first, as canSellQuantity does.
     */
    public final void updateInventory(int amount) {
        try {
            for (int index = 0; index < this.game.itemNames.length; ++index) {
                if (this.game.selectedItemName.trim().equals(this.game.itemNames[index].trim()) && this.game.tradeType.trim().equals("buy")) {
                    if (index <= 3) {
                        this.stock0[index] = this.stock0[index] + amount;
                    } else if (index > 3 && index <= 7) {
                        this.stock1[index - 4] = this.stock1[index - 4] + amount;
                    } else if (index > 7 && index <= 10) {
                        this.stock2[index - 8] = this.stock2[index - 8] + amount;
                    } else if (index > 10 && index <= 14) {
                        this.stock3[index - 11] = this.stock3[index - 11] + amount;
                    } else if (index > 14 && index <= 21) {
                        this.stock4[index - 15] = this.stock4[index - 15] + amount;
                    } else if (index > 21 && index <= 31) {
                        this.stock5[index - 22] = this.stock5[index - 22] + amount;
                    } else if (index > 31 && index <= 34) {
                        this.stock6[index - 32] = this.stock6[index - 32] + amount;
                    }
                } else if (this.game.selectedItemName.trim().equals(this.game.itemNames[index].trim()) && this.game.tradeType.trim().equals("sell")) {
                    if (index <= 3) {
                        this.stock0[index] = this.stock0[index] - amount;
                    } else if (index > 3 && index <= 7) {
                        this.stock1[index - 4] = this.stock1[index - 4] - amount;
                    } else if (index > 7 && index <= 10) {
                        this.stock2[index - 8] = this.stock2[index - 8] - amount;
                    } else if (index > 10 && index <= 14) {
                        this.stock3[index - 11] = this.stock3[index - 11] - amount;
                    } else if (index > 14 && index <= 21) {
                        this.stock4[index - 15] = this.stock4[index - 15] - amount;
                    } else if (index > 21 && index <= 31) {
                        this.stock5[index - 22] = this.stock5[index - 22] - amount;
                    } else if (index > 31 && index <= 34) {
                        this.stock6[index - 32] = this.stock6[index - 32] - amount;
                    }
                }
            }

        } catch (Exception e) {
            System.out.println("problem in updateVaribleValue");
        }
    }

    /**
     * Offers the next ship class the cash can pay for: a liner from level 1 at 80000, or a
     * transoceanic from level 2 at 250000. On levels 1 and 2, when cash falls short,
     * upgradeAvailable keeps its earlier value.
     */
    public final void checkUpgrade() {
        if (this.shipLevel == 1) {
            if (this.cash >= this.linerPrice) {
                this.shipClassName = "liner";
                this.upgradeAvailable = true;
                this.capacity = 300;
            } else if (this.cash >= this.transoceanicPrice) {
                this.shipClassName = "transoceanic";
                this.upgradeAvailable = true;
                this.capacity = 475;
            }
        } else if (this.shipLevel == 2) {
            if (this.cash >= this.transoceanicPrice) {
                this.shipClassName = "transoceanic";
                this.upgradeAvailable = true;
                this.capacity = 475;
            }
        } else {
            this.upgradeAvailable = false;
        }

    }

    /**
     * Sale value of the ship: half its purchase price plus every owned item at its priceTable
     * value. Example: level 1 with ten single rooms gives 25000 + 10*150 = 26500.
     */
    public final void computeNetWorth() {
        int total = 0;
        if (this.shipLevel == 1) {
            this.netWorth = this.smallShipPrice / 2;
        } else if (this.shipLevel == 2) {
            this.netWorth = this.linerPrice / 2;
        }

        byte index;
        for (index = 0; index < 4; ++index) {
            total += this.stock0[index] * this.priceTable0[index];
        }

        for (index = 0; index < 4; ++index) {
            total += this.stock1[index] * this.priceTable1[index];
        }

        for (index = 0; index < 3; ++index) {
            total += this.stock2[index] * this.priceTable2[index];
        }

        for (index = 0; index < 4; ++index) {
            total += this.stock3[index] * this.priceTable3[index];
        }

        for (index = 0; index < 7; ++index) {
            total += this.stock4[index] * this.priceTable4[index];
        }

        for (index = 0; index < 10; ++index) {
            total += this.stock5[index] * this.priceTable5[index];
        }

        for (index = 0; index < 3; ++index) {
            total += this.stock6[index] * this.priceTable6[index];
        }

        this.netWorth += total;
    }

    /**
     * Clears one booking round: counts, per-customer counts, revenue totals and service income.
     * The report tab goes back to 0 and the sales screen is marked ready to book again.
     */
    public final void resetSales() {
        byte i;
        for (i = 0; i < 4; ++i) {
            this.soldCounts[i] = 0;
        }

        for (i = 0; i < 4; ++i) {
            for (byte j = 0; j < 4; ++j) {
                this.purchaseCounts[i][j] = 0;
                this.fuelLevel = 0;
            }
        }

        this.totalSold = 0;
        this.totalRevenue = 0;

        for (i = 0; i < 4; ++i) {
            this.revenue[i] = 0;
        }

        this.incomeTotal = 0;
        this.game.reportTab = 0;
        this.dirty = true;
    }

    /**
     * Empties every stock group and the booking counts. Of the group totals only totalGroup0 is
     * zeroed here; the others come back in line on the next recalcTotals.
     */
    public final void resetInventory() {
        byte i;
        for (i = 0; i < 4; ++i) {
            this.stock0[i] = 0;
        }

        for (i = 0; i < 4; ++i) {
            this.stock1[i] = 0;
        }

        for (i = 0; i < 3; ++i) {
            this.stock2[i] = 0;
        }

        for (i = 0; i < 4; ++i) {
            this.stock3[i] = 0;
        }

        for (i = 0; i < 7; ++i) {
            this.stock4[i] = 0;
        }

        for (i = 0; i < 10; ++i) {
            this.stock5[i] = 0;
        }

        for (i = 0; i < 3; ++i) {
            this.stock6[i] = 0;
        }

        for (i = 0; i < 4; ++i) {
            this.soldCounts[i] = 0;
        }

        for (i = 0; i < 4; ++i) {
            for (byte j = 0; j < 4; ++j) {
                this.purchaseCounts[i][j] = 0;
                this.fuelLevel = 0;
            }
        }

        this.totalSold = 0;
        this.game.reportTab = 0;
        this.totalGroup0 = 0;
        this.dirty = true;
    }

    /**
     * Draws a one-pixel dark line at topY and a light one at bottomY across the width. Callers
     * pass adjacent rows to get an engraved ridge.
     */
    private void drawDivider(Graphics g, int topY, int bottomY) {
        g.setColor(178, 130, 95);
        g.fillRect(0, topY, this.game.w, 1);
        g.setColor(233, 219, 209);
        g.fillRect(0, bottomY, this.game.w, 1);
    }

    /**
     * Draws a dialog over the ship header offering the class chosen by checkUpgrade, so
     * shipClassName must already be set. It shows the cost and what the current ship would sell
     * for.
     */
    public final void drawUpgradeScreen(Graphics g) {
        g.drawImage(this.game.shipImage, 0, 0, 20);
        if (this.game.upgradeBgImage != null) {
            int x = 0;

            for (byte tile = 0; tile < 4; ++tile) {
                g.drawImage(this.game.upgradeBgImage, x, this.game.shipImage.getHeight(), 20);
                x += this.game.upgradeBgImage.getWidth();
            }
        }

        int top;
        // The box runs from the bottom of the header to h - top. Its buttons sit 16 pixels above
        // the box bottom, at h - top - 16.
        int buttonY = (top = this.game.shipImage.getHeight()) + this.game.h - top * 2 - 16;
        int boxWidth = this.game.w - this.game.w / 12 * 2;
        int boxX = this.game.w / 12;
        this.game.drawBox(boxX, top, boxWidth, this.game.h - top * 2);
        this.game.drawButton(boxX + 2, buttonY - 1, 52, 15, this.game.panelText[17]);
        this.game.drawButton(boxX + 2 + (boxWidth - 56), buttonY - 1, 52, 15, this.game.panelText[4]);
        this.game.drawCenteredText(g, "Upgrade Ship", "", boxX, top + 10, boxWidth, 1);
        g.setColor(0, 0, 0);
        g.setFont(this.game.makeFont(64, 0, 8));
        if (this.shipClassName.equals("transoceanic")) {
            g.drawString((new StringBuffer()).append("A ").append(this.shipClassName).append(" with").toString(), boxX + 10, top + 30, 20);
        } else {
            g.drawString((new StringBuffer()).append("A cruise ").append(this.shipClassName).append(" with").toString(), boxX + 10, top + 30, 20);
        }

        g.drawString((new StringBuffer()).append("a capacity of ").append(this.capacity).append(".").toString(), boxX + 10, top + 45, 20);
        // upgradeCost is set while painting, so it is only current after this screen has been
        // drawn once.
        if (this.shipClassName.equals("liner")) {
            this.upgradeCost = this.linerPrice;
        } else if (this.shipClassName.equals("transoceanic")) {
            this.upgradeCost = this.transoceanicPrice;
        }

        g.drawString((new StringBuffer()).append("Cost: $").append(GameCanvas.formatMoney((new StringBuffer()).append("").append(this.upgradeCost).toString())).toString(), boxX + 10, top + 60, 20);
        // Computed on every paint so the sell value follows current stock.
        this.computeNetWorth();
        g.drawString((new StringBuffer()).append("Sell: $").append(GameCanvas.formatMoney((new StringBuffer()).append("").append(this.netWorth).toString())).toString(), boxX + 10, top + 75, 20);
    }

    /**
     * Draws the capacity bar behind the ship icon: four coloured segments placed one after another
     * from a level-specific x offset. A group icon is centred on its segment only when the segment
     * is wider than the icon.
     */
    private void drawUsageBar(Graphics g) {
        int[] offsets = new int[]{0, 23, 14, 5};
        int barHeight = this.game.shp[this.shipLevel - 1].getHeight();
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, this.game.w, barHeight);
        g.setColor(0, 0, 255);
        g.fillRect(offsets[this.shipLevel], 0, this.groupWidths[0], barHeight);
        g.setColor(15, 162, 255);
        g.fillRect(offsets[this.shipLevel] + this.groupWidths[0], 0, this.groupWidths[1], barHeight);
        g.setColor(196, 130, 36);
        g.fillRect(offsets[this.shipLevel] + this.groupWidths[0] + this.groupWidths[1], 0, this.groupWidths[4], barHeight);
        g.setColor(58, 190, 19);
        g.fillRect(offsets[this.shipLevel] + this.groupWidths[0] + this.groupWidths[1] + this.groupWidths[4], 0, this.groupWidths[6], barHeight);
        if (this.groupWidths[0] > this.game.roomsImage.getWidth() && this.game.roomsImage != null) {
            g.drawImage(this.game.roomsImage, offsets[this.shipLevel] + (this.groupWidths[0] / 2 - this.game.roomsImage.getWidth() / 2), barHeight / 2, 20);
        }

        if (this.groupWidths[1] > this.game.facilitiesImage.getWidth() && this.game.facilitiesImage != null) {
            g.drawImage(this.game.facilitiesImage, offsets[this.shipLevel] + this.groupWidths[0] + (this.groupWidths[1] / 2 - this.game.facilitiesImage.getWidth() / 2), barHeight / 2, 20);
        }

        if (this.groupWidths[4] > this.game.restaurantsImage.getWidth() && this.game.restaurantsImage != null) {
            g.drawImage(this.game.restaurantsImage, offsets[this.shipLevel] + this.groupWidths[0] + this.groupWidths[1] + (this.groupWidths[4] / 2 - this.game.restaurantsImage.getWidth() / 2), barHeight / 2, 20);
        }

        if (this.groupWidths[6] > this.game.storesImage.getWidth() && this.game.storesImage != null) {
            g.drawImage(this.game.storesImage, offsets[this.shipLevel] + this.groupWidths[0] + this.groupWidths[1] + this.groupWidths[4] + (this.groupWidths[6] / 2 - this.game.storesImage.getWidth() / 2), barHeight / 2, 20);
        }

    }

    public final void drawStatusBar(Graphics g) {
        // The icon is drawn after the bar, so it sits on top of the bar.
        this.drawUsageBar(g);
        g.drawImage(this.game.shp[this.shipLevel - 1], 0, 0, 20);
        g.setColor(0, 0, 0);
        g.setFont(this.game.makeFont(64, 0, 8));
        // Shows used over total space, e.g. "37/125".
        g.drawString((new StringBuffer()).append("").append(this.usedSpace).append("/").append(this.maxSpace).toString(), this.game.w - 43, 5, 20);
    }

    /**
     * Fills the area below the header and draws ridges under the column-title row and above the
     * 16-pixel bottom button strip.
     */
    final void drawBackground(Graphics g) {
        g.setColor(215, 189, 172);
        if (this.game.shp != null) {
            g.fillRect(0, this.game.shp[this.shipLevel - 1].getHeight(), this.game.w, this.game.h);
            this.drawDivider(g, this.game.shp[this.shipLevel - 1].getHeight() + this.game.textHeight(), this.game.shp[this.shipLevel - 1].getHeight() + this.game.textHeight() + 1);
        }

        this.drawDivider(g, this.game.h - 17, this.game.h - 16);
    }

    /**
     * Uses the Nokia DirectGraphics flip so the single up-arrow image also serves as the down
     * arrow.
     */
    public final void drawScrollArrows(Graphics g, int x, int topY, int bottomY) {
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
        g.drawImage(this.game.upArrowImage, x, topY, 20);
        directGraphics.drawImage(this.game.upArrowImage, x, bottomY, 20, DirectGraphics.FLIP_VERTICAL);
    }

    /**
     * Draws the room-pricing table, totals, and a bottom button that depends on state. While ready
     * and idle it shows panelText[8]; while the booking timer runs it shows a progress label;
     * after a run with no bookings it shows panelText[1]; otherwise it shows panelText[14].
     */
    public final synchronized void drawSalesScreen(Graphics g) {
        this.drawStatusBar(g);
        this.drawBackground(g);
        g.setColor(0, 0, 0);
        g.setFont(this.game.makeFont(32, 1, 8));
        g.drawString("Types   Inv.  Sell      Bkd  Ttl.", 2, this.game.shp[this.shipLevel - 1].getHeight() + 2, 20);
        g.setFont(this.game.makeFont(32, 0, 8));
        g.drawString((new StringBuffer()).append("$").append(GameCanvas.formatMoney((new StringBuffer()).append("").append(this.cash).toString())).toString(), this.game.w / 2 - 29, this.game.h - 12, 20);
        this.game.menu.drawRoomTable(g, this.roomNames, this.game.visibleRows, this.stock0, this.salePrice, this.soldCounts, this.revenue);
        g.setColor(0, 0, 0);
        g.fillRect(0, 150, this.game.w, 2);
        g.setFont(this.game.makeFont(32, 1, 8));
        g.drawString("Total", 2, 155, 20);
        this.game.drawCenteredText(g, (new StringBuffer()).append("").append(this.totalGroup0).toString(), "", 45, 155, 20, 0);
        // totalSold and totalRevenue are recomputed on every paint, so other code reads values
        // from the last frame drawn.
        this.totalSold = this.soldCounts[0] + this.soldCounts[1] + this.soldCounts[2] + this.soldCounts[3];
        this.game.drawCenteredText(g, (new StringBuffer()).append("").append(this.totalSold).toString(), "", 110, 155, 30, 0);
        this.totalRevenue = this.revenue[0] + this.revenue[1] + this.revenue[2] + this.revenue[3];
        this.game.drawCenteredText(g, (new StringBuffer()).append("$").append(this.totalRevenue).toString(), "", 140, 155, 30, 0);
        if (this.dirty && this.game.timer == null) {
            this.game.drawCenteredText(g, (new StringBuffer()).append("Overall Reputation:").append(this.reputation).toString(), "", 0, 175, this.game.w, 1);
            this.game.drawButton(this.game.w - 50, this.game.h - 16, 48, 15, this.game.panelText[8]);
        } else if (this.game.timer != null) {
            this.game.drawCenteredText(g, (new StringBuffer()).append("Overall Reputation:").append(this.reputation).toString(), "", 0, 175, this.game.w, 1);
            g.drawString("Booking......", 120, this.game.h - 12, 20);
        } else if (this.totalSold == 0) {
            this.game.drawCenteredText(g, "There were no bookings", "", 0, 175, this.game.w, 1);
            this.game.drawButton(this.game.w - 50, this.game.h - 16, 48, 15, this.game.panelText[1]);
        } else {
            this.game.drawCenteredText(g, (new StringBuffer()).append("Overall Reputation:").append(this.reputation).toString(), "", 0, 175, this.game.w, 1);
            this.game.drawButton(this.game.w - 60, this.game.h - 16, 58, 15, this.game.panelText[14]);
        }

    }

    /**
     * Shows the fuel gauge for the chosen destination. The gauge is 100 pixels wide with fuelLevel
     * in green, and a marker at fuelNeeded shows the amount required.
     */
    public final void drawFuelScreen(Graphics g) {
        this.drawStatusBar(g);
        this.drawBackground(g);
        g.setFont(this.game.makeFont(32, 0, 8));
        g.setColor(0, 0, 0);
        g.drawString((new StringBuffer()).append("$").append(GameCanvas.formatMoney((new StringBuffer()).append("").append(this.cash).toString())).toString(), this.game.w / 2 - 29, this.game.h - 12, 20);
        int top = this.game.shp[this.shipLevel - 1].getHeight();
        g.setColor(153, 0, 0);
        g.setFont(this.game.makeFont(32, 1, 8));
        this.game.drawCenteredText(g, "Buy fuel for the cruise", "", 0, top + 2, this.game.w, 2);
        this.game.drawCenteredText(g, this.game.mapName[this.game.destIndex], "", 0, top + 40, this.game.w, 1);
        this.game.drawCenteredText(g, this.game.mapDestination[this.game.destIndex], "", 0, top + 55, this.game.w, 0);
        g.setColor(0, 0, 0);
        g.drawRect(36, top + 75, 104, 10);
        g.setColor(255, 255, 255);
        g.drawRect(37, top + 76, 102, 8);
        g.setColor(153, 0, 0);
        g.fillRect(38, top + 77, 100, 6);
        g.setColor(0, 153, 0);
        g.fillRect(38, top + 77, this.fuelLevel, 6);
        g.setColor(0, 0, 0);
        g.drawImage(this.game.upArrowImage, 36, top + 86, 20);
        g.drawString("Start", 5, top + 94, 20);
        g.drawImage(this.game.upArrowImage, 37 + this.game.fuelNeeded[this.game.destIndex], top + 86, 20);
        // Past 56 pixels the "Destination" label starts 17 pixels further left so it stays on
        // screen. Example: fuelNeeded 70 puts the label at x 90 instead of 107.
        if (this.game.fuelNeeded[this.game.destIndex] > 56) {
            g.drawString("Destination", 20 + this.game.fuelNeeded[this.game.destIndex], top + 94, 20);
        } else {
            g.drawString("Destination", 37 + this.game.fuelNeeded[this.game.destIndex], top + 94, 20);
        }

        g.setColor(0, 0, 0);
        g.drawRect(63, top + 112, 50, 20);
        g.setColor(255, 255, 255);
        g.fillRect(64, top + 113, 48, 18);
        this.game.drawCenteredText(g, (new StringBuffer()).append("$").append(this.fuelLevel * 10).toString(), "", 64, top + 118, 50, 0);
        // Continuing needs enough fuel and cash for the running costs at 300 per cruise day.
        // Example: a 5-day cruise needs 1500.
        if (this.fuelLevel >= this.game.fuelNeeded[this.game.destIndex] && this.cash >= this.game.cruiseDays[this.game.destIndex] * 300) {
            this.game.drawButton(this.game.w - 59, this.game.h - 16, 59, 15, this.game.panelText[14]);
        }

    }

    /**
     * Paints the voyage view with the message panel at y 60, then keeps the background music
     * going. A prefetched player is closed, and the tune starts again when no player exists and
     * sound is on. Errors in either part are caught so the other still runs.
     */
    public final void drawFeedbackScreen(Graphics g) {
        try {
            this.drawVoyageScreen(g, 60);
        } catch (Exception e) {
            System.out.println((new StringBuffer()).append("feedBackScreen ").append(e).toString());
        }

        try {
            if (this.game.p.getState() == Player.PREFETCHED) {
                this.game.p.close();
                this.game.p = null;
            }

            if (this.game.p == null && this.game.menu.soundIndex != 0) {
                this.game.playSound("/CST_sounds/CSt.mid", "audio/midi");
            }
        } catch (Exception e) {
            this.game.stopPlayer();
        }

    }

    /**
     * Game time runs at three game hours per real second, so one cruise day passes in 8 seconds.
     * Example: a 5-day cruise after 10 s gives 120000 - 30000, which is 90 hours, shown as "3 DAYS
     * 18 HOURS". Negative parts are shown as 0.
     */
    private String formatTimeRemaining() {
        this.elapsedTime = System.currentTimeMillis() - this.game.startMillis;
        this.daysRemaining = (int) (this.game.cruiseDays[this.game.destIndex] * 24 * 1000 - this.elapsedTime * 3L) / 1000;
        int days = this.daysRemaining / 24;
        int hours = this.daysRemaining % 24;
        if (days < 0) {
            days = 0;
        }

        if (hours < 0) {
            hours = 0;
        }

        return (new StringBuffer()).append(days).append(" DAYS ").append(hours).append(" HOURS").toString();
    }

    /**
     * Called on each paint of the feedback screen; it advances the simulation and animation by one
     * tick and draws either the deck view or the report panel. panelY is the top of the message or
     * finance area.
     */
    private void drawVoyageScreen(Graphics g, int panelY) {
        String[] alarms = new String[]{"Ladies and Gentlemen, We seem to have hit an iceberg...", "Ladies and Gentlemen, We seem to have hit another boat...", "Oh no -- skull and Crossbones usually mean trouble...", "Ladies and Gentlemen, We have some engine troubles...", "Number 2 engine just blew. This cruise's over - call the tug!"};
        g.setColor(0, 0, 0);
        g.setFont(this.game.makeFont(32, 0, 8));
        // A full cycle is 30 paints: tick 0 starts a new day, which clears the messages, and tick
        // 10 adds a random event.
        if (this.eventTimer == 0) {
            this.simulateDay();
        } else if (this.eventTimer == 10) {
            this.addRandomEvent();
        }

        ++this.eventTimer;
        if (this.eventTimer == 30) {
            this.eventTimer = 0;
        }

        // Uses daysRemaining from the previous frame's formatTimeRemaining call, since
        // drawStatusLine runs later. Example: 5 cruise days with 90 hours left gives (5 - 3) * 300
        // = 600.
        this.operatingCost = (this.game.cruiseDays[this.game.destIndex] - this.daysRemaining / 24) * 300;
        // After the reset at 30 this only fires at tick 20. Each firing moves one waiting message
        // to the top of messageText and rewraps it from page 0.
        if (this.eventTimer > 0 && this.eventTimer % 20 == 0) {
            if (this.messageIndex < this.messages.size()) {
                this.messageText = (new StringBuffer()).append((String) this.messages.elementAt(this.messageIndex)).append(" ~nl ").append(this.messageText).toString();
                ++this.messageIndex;
            }

            this.splitMessage(this.messageText);
            this.game.txtscreen.pageIndex = 0;
            this.textMode = 1;
            this.alertState = 0;
            this.faceIndex = Math.abs(this.random.nextInt()) % 2;
        }

        if (this.game.deckView) {
            this.game.drawDeck(g);
            this.drawStatusLine(g);
        } else if (!this.game.deckView) {
            int[] animX = new int[]{1, 4, 0};
            g.setColor(215, 189, 172);
            g.fillRect(0, 0, this.game.w, this.game.h);
            g.drawImage(this.game.shipImage, 0, 0, 20);
            g.drawImage(this.game.tci, 0, 35, 20);
            g.setColor(0, 0, 0);
            g.fillRoundRect(4, 58, 167, 101, 6, 6);
            g.setColor(255, 255, 255);
            g.fillRoundRect(5, 59, 165, 99, 6, 6);
            this.drawDivider(g, this.game.h - 18, this.game.h - 17);
            this.drawStatusLine(g);
            if (this.animFrame != 3) {
                g.drawImage(this.game.feedbackFrames[this.animFrame], animX[this.animFrame], 28, 20);
            }

            ++this.animFrame;
            if (this.animFrame == 4) {
                this.animFrame = 0;
            }

            // Tab 0 shows a portrait and the messages, and tab 1 shows the finance summary.
            if (this.game.reportTab == 0) {
                // The captain portrait appears when the first message of the day matches an alarm
                // text exactly after trimming.
                for (byte index = 0; index < 5; ++index) {
                    if (!this.messages.isEmpty() && this.messages.elementAt(0).toString().trim().equals(alarms[index])) {
                        this.alertState = 3;
                    }
                }

                if (this.alertState == 3) {
                    g.drawImage(this.game.captainImage, 6, panelY, 20);
                } else if (this.faceIndex == 0) {
                    g.drawImage(this.game.manImage, 6, panelY, 20);
                } else if (this.faceIndex == 1) {
                    g.drawImage(this.game.womanImage, 6, panelY, 20);
                }

                g.setFont(this.game.makeFont(32, 0, 8));
                if (this.textMode == 0) {
                    drawTextLines(g, this.wrapText(this.messages.isEmpty() ? "" : (String) this.messages.elementAt(0), 4), 55);
                } else {
                    this.drawMessageLines(g);
                }
            } else if (this.game.reportTab == 1) {
                g.setFont(this.game.makeFont(32, 0, 8));
                g.drawImage(this.game.tabImage, 0, 39, 20);
                g.drawString((new StringBuffer()).append("Income by services: $").append(this.incomeTotal).toString(), 10, panelY + 5, 20);
                this.incomeShown = this.incomeTotal;
                g.drawString((new StringBuffer()).append("Cash Available: $").append(this.cash).toString(), 10, panelY + 20, 20);
                g.drawString((new StringBuffer()).append("Net Worth: $").append(this.netWorth).toString(), 10, panelY + 35, 20);
                g.drawString((new StringBuffer()).append("Operating Costs: $").append(this.operatingCost).toString(), 10, panelY + 50, 20);
            }

            this.incomeShown = this.incomeTotal;
        }

    }

    /**
     * Copies the wrapped lines into an array for the paged text screen.
     */
    private void splitMessage(String text) {
        Vector lines = this.wrapText(text, 4);
        this.messageLines = new String[lines.size()];

        for (int index = 0; index < lines.size(); ++index) {
            this.messageLines[index] = (String) lines.elementAt(index);
        }
    }

    private void drawMessageLines(Graphics g) {
        this.game.txtscreen.drawPagedList(g, this.messageLines);
    }

    /**
     * In deck view only the time is shown. Otherwise reputation is shown above it, and the left
     * button changes between the camera label and panelText[15].
     */
    private void drawStatusLine(Graphics g) {
        if (this.game.deckView) {
            this.game.drawCenteredText(g, (new StringBuffer()).append("TIME REMAINING:").append(this.formatTimeRemaining()).toString(), "", 0, this.game.h - 32, this.game.w, 0);
        } else {
            this.game.drawCenteredText(g, (new StringBuffer()).append("Overall Reputation:").append(this.reputation).toString(), "", 0, this.game.h - 45, this.game.w, 1);
            this.game.drawCenteredText(g, (new StringBuffer()).append("TIME REMAINING:").append(this.formatTimeRemaining()).toString(), "", 0, this.game.h - 32, this.game.w, 0);
        }

        g.drawString((new StringBuffer()).append("$").append(GameCanvas.formatMoney((new StringBuffer()).append("").append(this.cash).toString())).toString(), this.game.w / 2 - 20, this.game.h - 12, 20);
        this.game.drawButton(this.game.w - 42, this.game.h - 16, 42, 15, this.game.panelText[16]);
        if (!this.game.deckView) {
            this.game.drawButton(1, this.game.h - 16, 54, 15, "CAMERA");
        } else {
            this.game.drawButton(1, this.game.h - 16, 54, 15, this.game.panelText[15]);
        }

    }

    // splits text into words and packs them into lines; "~nl " forces a blank line
    final Vector wrapText(String text, int charWidth) {
        // Each word keeps its trailing space, and the last piece is added as it is. A line fits
        // while its character count times charWidth stays under maxWidth. With charWidth 4 that is
        // under 25 characters on the feedback screen and under 35 characters elsewhere.
        Vector words = new Vector();
        Vector lines = new Vector();

        int spaceIndex;
        for (words.removeAllElements(); (spaceIndex = text.indexOf(" ")) != -1; text = text.substring(spaceIndex + 1)) {
            words.addElement(text.substring(0, spaceIndex + 1));
        }

        words.addElement(text);
        int maxWidth;
        if (this.game.screen.equals("feedback") && !this.game.openhelp) {
            maxWidth = 100;
        } else {
            maxWidth = 140;
        }

        String line = "";
        int index = 0;

        while (true) {
            if (index >= words.size()) {
                return lines;
            }

            // A word that does not fit closes the current line, which may be empty, and starts the
            // next line. A "~nl " word closes the line and adds an empty one.
            if ((new StringBuffer()).append(line).append((String) words.elementAt(index)).toString().length() * charWidth < maxWidth && !words.elementAt(index).toString().equals("~nl ")) {
                line = (new StringBuffer()).append(line).append((String) words.elementAt(index)).toString();
                // The last word must be emitted here because the loop ends without flushing line.
                if (index == words.size() - 1) {
                    lines.addElement(line);
                    line = "";
                }
            } else {
                lines.addElement(line);
                line = "";
                if (!words.elementAt(index).toString().equals("~nl ")) {
                    line = (new StringBuffer()).append(line).append((String) words.elementAt(index)).toString();
                } else if (words.elementAt(index).toString().equals("~nl ")) {
                    lines.addElement("");
                }

                if (index == words.size() - 1) {
                    lines.addElement(line);
                    line = "";
                }
            }

            ++index;
        }
    }

    /**
     * Draws the lines at x 40, the first 5 pixels below y and each later one 15 pixels further
     * down.
     */
    private static void drawTextLines(Graphics g, Vector lines, int y) {
        for (byte index = 0; index < lines.size(); ++index) {
            g.drawString((new StringBuffer()).append("").append(lines.elementAt(index).toString()).toString(), 40, y + 5, 20);
            y += 15;
        }

    }

    /**
     * Draws text on a small yellow patch. Font.getFont(32, 0, 8) is the proportional face, plain
     * style and small size.
     */
    static void drawLabel(Graphics g, String text, int x, int y) {
        g.setColor(255, 204, 0);
        g.fillRect(x, y, 8, 10);
        g.setFont(Font.getFont(32, 0, 8));
        g.setColor(0, 0, 0);
        g.drawString(text, x + 2, y - 1, 20);
    }
}
