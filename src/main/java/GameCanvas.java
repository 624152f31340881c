/*
 * Runs a cruise-ship tycoon game on a full-screen MIDP canvas. paint draws one screen chosen by
 * the string field screen, and keyPressed moves between screens, edits the game state held in
 * gamemodule and calls refresh to redraw at once. Start-up loads one resource per paint behind a
 * progress bar, then shows a splash and the main menu. Saved games are comma-separated records in
 * the RecordStore "CST1", written by presaveContents and appendSlot and read back by position in
 * loadSlot; sound settings live in a second store. The inventory list is built from string rows
 * kept in toggledItems and locations, and the deck view draws shuffled item layouts with wandering
 * passenger sprites.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends FullCanvas {

    /**
     * Counts exit-screen paints; drawExitSplash exits the application once the count reaches 4, so
     * the exit image is shown for four frames.
     */
    int exitSplashStep = 0;

    /* Pause menu entries. */
    String[] menuItems = {"Resume", "Quit"};

    /**
     * Screen name saved by hideNotify before switching to the pause screen; the Resume entry
     * restores it, and it is blanked afterwards.
     */
    String previousScreen;
    /**
     * Menu position saved alongside previousScreen and restored on resume, except when resuming
     * the report screen, which restarts its timer instead.
     */
    int previouMenuIndex;
    /**
     * Stream of the sound resource last handed to a player by playSound.
     */
    InputStream is;

    /**
     * Static counts set by drawPassengers from the last event code; for example all three become 4
     * when reputation is zero and no earlier case matched.
     */
    static int[] placeCounts = new int[3];

    /* Set when the weather must be kept on the next visit to the destination screen. */
    boolean keepWeather = false;

    /* Holds all sprites in play. */
    Vector sprites;

    /**
     * Static mood index chosen in drawPassengers from the last event code; it keeps its old value
     * between calls when no case matches.
     */
    static int moodIndex = 0;

    Image manImage, womanImage, captainImage;

    /**
     * Nineteen flags, all cleared to 0 whenever the viewed deck changes or resetDecks runs.
     */
    int[] seatFlags = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Shuffled item type codes 0 to 4 for the top deck, filled from index 0 by shuffleServices and
     * read in the same order by drawTopDeck; the summed item counts must fit in the 400 entries.
     */
    int[] serviceSlots = new int[400];
    /**
     * Shuffled type codes 0 to 10 for the entertainment deck, written by shuffleEntertainment and
     * read by drawEntertainmentDeck.
     */
    int[] entertainSlots = new int[400];
    /**
     * Shuffled type codes 0 to 13 for the restaurant deck, written by shuffleFood and read by
     * drawRestaurantDeck.
     */
    int[] foodSlots = new int[400];
    /**
     * Bathroom codes 4 to 6 for the hotel deck, stored after the first n entries where n is the
     * room total, so the indexes line up with drawHotelDeck.
     */
    int[] hotelSlots = new int[400];
    /**
     * Shuffled office codes 0 to 3 for the service deck, written by shuffleOffices and read by
     * drawOfficeDeck.
     */
    int[] roomSlots = new int[400];

    /**
     * Per-deck shares of the three bathroom types from calculateBathrooms: suffix 1 goes to the
     * entertainment deck, 2 to the restaurant deck and 3 to the hotel deck.
     */
    int bathSlotA1, bathSlotA2, bathSlotA3, bathSlotB1, bathSlotB2, bathSlotB3, bathSlotC1, bathSlotC2, bathSlotC3 = 0;

    /**
     * Random value from 0 to 998, drawn again when the deck view opens or changes level; the deck
     * draw methods fold it into the passenger count.
     */
    int randomSeed;

    /**
     * True while the report screen shows the deck view instead of the text report; -6 toggles it,
     * and it decides what the arrow keys do there.
     */
    boolean deckView;

    /**
     * Right edge of the last drawn deck item, scrollOffset included; keyPressed allows panning
     * right only while deckEndX - w > -11.
     */
    int deckEndX = 0;

    /**
     * Viewed deck from 1 (service) to 5 (top), matching the title array in drawDeck; UP raises and
     * DOWN lowers it within that range.
     */
    int deckLevel = 5;

    /**
     * Horizontal pan of the deck view in pixels, added to each deck's start x of 5; LEFT adds 10
     * only while it is below 6, so it reaches at most 10, and RIGHT subtracts 10.
     */
    int scrollOffset = 0;

    /**
     * Four images per passenger colour set; drawPassengers picks one of the four sets at random
     * for each sprite.
     */
    Image[] YellowcharImage = new Image[4];
    Image[] greencharImage = new Image[4];
    Image[] redcharImage = new Image[4];
    Image[] whitecharImage = new Image[4];

    Image bathImage, drinkImage, happyImage, hungryImage,
            sadImage, serviceImage, pathImage, stressImage;

    /* Deck floors */
    Image[] deckImages = new Image[3];

    Image singleRoomImage, familyRoomImage, twinRoomImage, deluxeRoomImage;

    Image maintenanceImage, maidImage, securityImage, infirmaryImage;

    Image s_bathImage, d_bathImage, f_bathImage, hub_bub_pubImage, karaokeImage;

    Image pianoImage, discoImage, grinderImage, juicebarImage, deliImage;

    Image pizzaImage, tacosImage, sushiImage, worldbuffetImage, arcadeImage;

    Image spaImage, hottubImage, largepoolImage, shuffleboardImage, daycareImage;

    Image danceschoolImage, basketballImage, casinoImage, rockclimbingImage, onestopshopImage;

    Image clothesImage, jwelImage;

    /* Main menu background images */
    Image menuLogo, lp, rp, tp, bp;

    Image tci;
    Image[] feedbackFrames = new Image[3];

    /* Weather for each destination of the current ship level */
    String[] weather = new String[4];

    /**
     * Set when the player leaves the report screen with -7; while set, the ship screen's -7
     * returns to the report with the paused time restored, and the upgrade and booking keys are
     * blocked.
     */
    boolean reportPending = false;
    HighscoreFetcher scoreFetcher;

    /**
     * Hint shown under the quantity box after a rejected trade; cleared when a key is typed into
     * the box or the box is cancelled.
     */
    String quantityMessage = "";

    /**
     * Departure day, 1 to 30 in summer or 1 to 28 in winter, from randomizeDate or a loaded slot.
     */
    int date;
    /**
     * Zero-based month index into the months array of drawDestinationSelect, so 0 shows "Jan".
     */
    int month;
    /**
     * Either "summer" or "winter" as chosen by randomizeDate; it is saved and loaded as a plain
     * token.
     */
    String season;

    /* Holds logo visibility */
    boolean logo = true;

    /**
     * One random source for dates, weather, deck shuffles, passenger seeds and sprite placement.
     */
    Random rndSelector;

    /**
     * First draw of randomWeather, 0 or 1, choosing which odds table applies.
     */
    int randWeath;

    /**
     * Last condition produced by randomWeather; this value, not the weather array, is what
     * presaveContents writes into a slot.
     */
    String weatherCond;

    /**
     * Maps each group key, label`count^percent, to a Vector of its item strings
     * name*stock^cost%price; a lookup only succeeds when the key is rebuilt with the same counts
     * and percents.
     */
    Hashtable toggledItems;

    /**
     * Index of the expanded group in gamemodule.labels, or -1 when every group is collapsed;
     * renderRows lists item rows only under this group.
     */
    int loggedItemIndex = -1;

    /**
     * Rows on the ship screen, rebuilt by renderRows: group rows in key form, item rows with a
     * leading backquote.
     */
    Vector locations;
    /**
     * Row under the cursor, captured while drawShipScreen paints; RIGHT compares it with each
     * group key to find which group to expand.
     */
    String selectedRow;

    /**
     * Item name parsed from the selected item row during paint; it is null while a group row is
     * selected, which disables FIRE and the trade keys.
     */
    String selectedItemName;
    /**
     * Cost of the selected item kept as text and parsed wherever it is compared with cash or
     * charged.
     */
    String price;

    /**
     * Stock of the selected item parsed from its row; selling is offered only while it is above
     * zero.
     */
    int itemQtty;
    /**
     * Amount compared with gamemodule.freeSpace before a purchase is allowed and passed to
     * applyTransaction when a trade completes.
     */
    int requiredCount;

    /**
     * Value of the selected item taken from the part after % in its row and passed to
     * applyTransaction on a sale.
     */
    int resale;

    /**
     * Number typed in the quantity box, parsed from userAction after each key and handed to
     * updateInventory when the trade completes.
     */
    int quantity = 0;

    /**
     * Owning midlet; in this class it is used only to exit the application.
     */
    MyMidlet parent;

    GameTickTask tickTask;

    MenuController menu;
    PagedListView txtscreen;

    VoyageScreen gamemodule;
    TextEntry textEntry;

    /**
     * Canvas width and height, read once in the constructor; most layouts are computed from them.
     */
    int w, h;

    /* Current screen name */
    String screen = "logo";

    /**
     * Cursor position in whichever list the current screen shows; many screen changes reset it to
     * 0.
     */
    int menuIndex = 0;

    /* Key lock until the key is released */
    byte lock = 0;

    /**
     * Font most recently made by makeFont; textWidth and textHeight measure with it, so centring
     * is right only when it matches the font set on the Graphics.
     */
    Font font;

    /**
     * Graphics of the paint in progress, stored at the start of paint so drawBox, drawButton and
     * viewhelp can draw without a parameter.
     */
    Graphics g;

    /* Total loading steps */
    byte count = 104;
    /* Loading steps done */
    byte im = 0;

    /**
     * Single periodic timer; startTimer creates it only when null, so a new period takes effect
     * only after stopTimer.
     */
    Timer timer;

    Image logoImage, splashImage, exitSplashImage, tile, upgradeBgImage,
            mapArrowsImage, upArrowImage;
    /**
     * Ship images for levels 1 to 3, indexed by shipLevel - 1 on the ship screen.
     */
    Image[] shp;
    Image shipImage, tabImage;

    String[] mainMenuItems;
    String[] help;
    String[] about;
    String[] deckRoomText;

    int visibleRows;
    /**
     * Chosen destination from 0 to 11, used for the map image, the names, fuelNeeded and
     * cruiseDays; each ship level confines it to a block of four.
     */
    int destIndex;

    /* Destination names saved with a slot */
    Vector destinationLog;

    /**
     * Title and second text for each destination, indexed by destIndex; the mapDestination entries
     * are also written into saved slots.
     */
    String[] mapName;
    String[] mapDestination;

    /* Fuel needed and cost factor for each destination */
    int[] fuelNeeded;
    /**
     * Days per destination; departing charges cruiseDays * 300 and requires at least that much
     * cash.
     */
    int[] cruiseDays;

    /**
     * Map image for each of the twelve destinations, drawn on the selection screen.
     */
    Image[] map_;

    /**
     * Two-part prompt shown blinking on the naming screen, cleared by most keys there.
     */
    String slotMessage1;
    String slotMessage2;

    /**
     * 1 while the purchase panel of the selected item is open, 0 on the list.
     */
    byte purchaseMode;
    /**
     * 1 while the quantity box is open; paint then draws only the box, and the key handler reads
     * typed digits.
     */
    byte quantityMode;

    /**
     * Key of the expanded group, or empty; drawShipScreen marks that group with - and the others
     * with +.
     */
    String currentItem = "";

    /**
     * Image of the selected item, shown framed on the purchase panel; drawPurchase skips the frame
     * when it is null.
     */
    Image onShelf;
    /**
     * "buy" or "sell" while the quantity box is open, set by the key that opened it and cleared
     * after a completed trade.
     */
    String tradeType;

    /**
     * Digits typed into the quantity box, at most five, emptied whenever a panel closes or a trade
     * is rejected.
     */
    StringBuffer userAction;

    Image roomsImage;
    Image facilitiesImage;
    Image restaurantsImage;
    Image storesImage;

    /**
     * Start time of the running report, moved forward by each pause so paused time does not count;
     * set anew at departure and when bookings start.
     */
    long startMillis;

    /**
     * Report tab, 0 or 1, wrapped by LEFT and RIGHT.
     */
    int reportTab;

    /* Database related */
    RecordStore rms;

    /**
     * Name of the current slot; it is the first token of its record and the key that save and load
     * search for.
     */
    String slotName = "";
    /* Start offsets of the tokens of a loaded record */
    Vector numPointer;
    /* Set when an existing slot is about to be overridden */
    boolean overrideSlot = false;

    /**
     * First tokens of all saved records in record order, filled by loadSlotNames; null until a
     * record exists, which makes the load screen say no slots are available.
     */
    String[] slotNames;
    /**
     * Item names; while a report is pending, items matching the first four cannot be opened for
     * purchase.
     */
    String[] itemNames;
    /**
     * Soft key and button labels, looked up by fixed index.
     */
    String[] panelText;

    /**
     * Second timer, started with a GameWatchdog when bookings start; resetGame cancels it.
     */
    Timer bookingTimer;

    boolean scorePending;
    /* Set when the database is full and the oldest slot is about to be replaced */
    boolean replaceOldest;

    /**
     * Help texts indexed by helpIndex, which paint sets for each screen so that key 0 opens the
     * matching page.
     */
    String[] helpPages;
    int helpIndex;
    /**
     * Wrapped lines of the current help page, built by wrapHelpPage.
     */
    String[] helpLines;
    /**
     * While true, paint draws the help page instead of the screen, and keyPressed handles only -6
     * and the paging keys.
     */
    boolean openhelp;
    String helpTitle;

    /**
     * Set when a game starts from a saved slot; backing out of destination selection then returns
     * to the menu instead of the naming screen.
     */
    boolean loadedFromSlot;
    /**
     * Set on bankruptcy; quitting then offers to save a score.
     */
    boolean canSaveScore;

    /**
     * Time the report was paused; resuming adds now - pausedAt to startMillis, so a pause from
     * 10000 to 13000 moves startMillis forward by 3000.
     */
    long pausedAt;

    /* Audio objects */
    Player p;
    /* RecordStore for user settings */
    RecordStore prfile;
    /**
     * Name of the settings store; record 1 holds text like "1:0" whose part before the colon is
     * menu.soundIndex.
     */
    String name = "CST60Settings";
    byte prfdata[];
    byte prfdata0[];

    /**
     * Non-null once drawPassengers has created sprites for the viewed deck; cleared on a deck
     * change so the next draw creates them afresh.
     */
    WanderingSprite passenger;

    /* Releases the current audio resource */
    public final void stopPlayer() {
        // Closing releases the player; the field is nulled so callers can test p == null before
        // starting another sound.
        if (p != null) {
            p.close();
            p = null;
        }
    }

    /**
     * Plays a resource through a new player, calling realize, prefetch and start in that order; a
     * null song does nothing, and any I/O, media or security failure closes the player. Callers
     * call stopPlayer first so only one sound is held.
     */
    public final void playSound(String song, String mime) {
        if (song != null) {
            try {
                is = getClass().getResourceAsStream(song);
                // The stream and its MIME type, for example audio/midi, are handed to the platform
                // Manager.
                p = Manager.createPlayer(is, mime);
                p.realize();
                p.prefetch();
                p.start();
            } catch (IOException ioe) {
                stopPlayer();
            } catch (MediaException me) {
                stopPlayer();
            } catch (SecurityException se) {
                stopPlayer();
            }
        }
    }

    /* Wraps the help page for the current screen */
    private void wrapHelpPage() {
        // The second argument is passed to wrapText as is; the resulting Vector is copied into an
        // array because helpLines is a String array.
        Vector cVector = gamemodule.wrapText(helpPages[helpIndex], 5);
        helpLines = new String[cVector.size()];
        for (int c = 0; c < cVector.size(); c++) {
            helpLines[c] = (String) cVector.elementAt(c);
        }
    }

    /**
     * Draws the help page over the current screen with one button labelled panelText[1]; paint
     * calls it in place of the screen while openhelp is set. It also clears
     * gamemodule.upgradeAvailable.
     */
    private void viewhelp() {
        drawFrame(g, "", "");
        txtscreen.drawDetailPage(g, helpLines, null, helpTitle);
        drawButton(6, h - 21, 46, 15, panelText[1]);
        gamemodule.upgradeAvailable = false;
    }

    /**
     * Reads the name, the text before the first comma, of every record into slotNames, reading ids
     * 1 to the record count; this class only adds or overwrites records in this store. With no
     * records slotNames keeps its previous value.
     */
    public final void loadSlotNames() {
        try {
            // Passing true creates the store if it does not exist yet.
            rms = RecordStore.openRecordStore("CST1", true);
            int cntSlots = rms.getNumRecords();
            if (cntSlots > 0) {
                slotNames = new String[cntSlots];
                for (int i = 1; i <= cntSlots; i++) {
                    byte b[] = rms.getRecord(i);
                    String s = new String(b);
                    String carry = s.substring(0, s.indexOf(","));
                    slotNames[i - 1] = carry;
                }
            }
            rms.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("getSlotName" + ex);
        }
    }

    /* Saves the current state into the slot with the current name */
    public final void presaveContents(boolean newDestinations) {
        // Overwrites the record named slotName in place, or appends one through appendSlot when no
        // such record exists. With newDestinations the destinations come from mapDestination and
        // destinationLog is refilled; otherwise destinationLog, as loaded or last saved, is
        // written back.
        int cntSlots = 0;
        try {
            rms = RecordStore.openRecordStore("CST1", true);
            cntSlots = rms.getNumRecords();
            // slotExists was consulted first, so the loop below breaks on the matching record and
            // sno holds its id.
            if (cntSlots != 0 && slotExists()) {
                int sno;
                for (sno = 1; sno <= cntSlots; sno++) {
                    byte b[] = rms.getRecord(sno);
                    String s = new String(b);
                    // Extract the name
                    int slotNo = s.indexOf(",");
                    String carry = s.substring(0, slotNo);
                    if (carry.equals(slotName)) {
                        break;
                    }
                }
                // Tokens must stay in the order loadSlot reads them: 0 name, 1 screen, 2 ship
                // level, 3 destIndex, 4 weather, 5 elapsed time, 6 reputation, 7 cash, 8 to 42 the
                // seven stock arrays, 43 to 46 soldCounts, 47 to 62 purchaseCounts row by row, 63
                // season, 64 fuel, 65 month, 66 date.
                String stringTotoSave = slotName + "," + screen + "," + gamemodule.shipLevel + "," + destIndex
                        + "," + weatherCond + "," + gamemodule.elapsedTime + "," + gamemodule.reputation + ","
                        + gamemodule.cash + "," + gamemodule.stock0[0] + "," + gamemodule.stock0[1] + ","
                        + gamemodule.stock0[2] + "," + gamemodule.stock0[3] + "," + gamemodule.stock1[0] + ","
                        + gamemodule.stock1[1] + "," + gamemodule.stock1[2] + "," + gamemodule.stock1[3] + ","
                        + gamemodule.stock2[0] + "," + gamemodule.stock2[1] + "," + gamemodule.stock2[2] + ","
                        + gamemodule.stock3[0] + "," + gamemodule.stock3[1] + "," + gamemodule.stock3[2] + ","
                        + gamemodule.stock3[3] + "," + gamemodule.stock4[0] + "," + gamemodule.stock4[1] + ","
                        + gamemodule.stock4[2] + "," + gamemodule.stock4[3] + "," + gamemodule.stock4[4] + ","
                        + gamemodule.stock4[5] + "," + gamemodule.stock4[6] + "," + gamemodule.stock5[0] + ","
                        + gamemodule.stock5[1] + "," + gamemodule.stock5[2] + "," + gamemodule.stock5[3] + ","
                        + gamemodule.stock5[4] + "," + gamemodule.stock5[5] + "," + gamemodule.stock5[6] + ","
                        + gamemodule.stock5[7] + "," + gamemodule.stock5[8] + "," + gamemodule.stock5[9] + ","
                        + gamemodule.stock6[0] + "," + gamemodule.stock6[1] + "," + gamemodule.stock6[2]
                        + "," + gamemodule.soldCounts[0] + "," + gamemodule.soldCounts[1]
                        + "," + gamemodule.soldCounts[2] + "," + gamemodule.soldCounts[3]
                        + "," + gamemodule.purchaseCounts[0][0] + "," + gamemodule.purchaseCounts[0][1]
                        + "," + gamemodule.purchaseCounts[0][2] + "," + gamemodule.purchaseCounts[0][3]
                        + "," + gamemodule.purchaseCounts[1][0] + "," + gamemodule.purchaseCounts[1][1]
                        + "," + gamemodule.purchaseCounts[1][2] + "," + gamemodule.purchaseCounts[1][3]
                        + "," + gamemodule.purchaseCounts[2][0] + "," + gamemodule.purchaseCounts[2][1]
                        + "," + gamemodule.purchaseCounts[2][2] + "," + gamemodule.purchaseCounts[2][3]
                        + "," + gamemodule.purchaseCounts[3][0] + "," + gamemodule.purchaseCounts[3][1]
                        + "," + gamemodule.purchaseCounts[3][2] + "," + gamemodule.purchaseCounts[3][3]
                        + "," + season + "," + gamemodule.fuelLevel + "," + month + "," + date;

                // Destinations follow as tokens 67 onward; loadSlot reads exactly twelve of them,
                // so the list must hold twelve for freeSpace to land at token 79.
                if (!newDestinations) {
                    for (int i = 0; i < destinationLog.size(); i++) {
                        stringTotoSave = stringTotoSave + "," + destinationLog.elementAt(i);
                    }
                } else {
                    destinationLog.removeAllElements();
                    for (int i = 0; i < mapDestination.length; i++) {
                        stringTotoSave = stringTotoSave + "," + mapDestination[i];
                        destinationLog.addElement(mapDestination[i]);
                    }
                }
                // freeSpace and the four sale prices end the record as tokens 79 to 83.
                stringTotoSave = stringTotoSave + "," + gamemodule.freeSpace;
                for (int i = 0; i < 4; i++) {
                    stringTotoSave = stringTotoSave + "," + gamemodule.salePrice[i];
                }
                // getBytes uses the platform default encoding, and the readers decode with new
                // String(b), the same default.
                byte b[] = stringTotoSave.getBytes();
                // setRecord replaces the bytes under the same id, so the order of slots does not
                // change.
                rms.setRecord(sno, b, 0, b.length);
                rms.closeRecordStore();
            } else {
                // Closed before appendSlot, which opens the store again itself.
                rms.closeRecordStore();
                appendSlot();
            }
        } catch (Exception ex) {
            System.out.println("xxxx   " + ex);
        }
    }

    /**
     * Builds the same record layout as presaveContents, always with fresh destinations from
     * mapDestination, and either adds it as a new record or, when replaceOldest is set, rotates it
     * into the three-record store.
     */
    private void appendSlot() {
        try {
            rms = RecordStore.openRecordStore("CST1", true);

            String stringTotoSave = slotName + "," + screen + "," + gamemodule.shipLevel + "," + destIndex
                    + "," + weatherCond + "," + gamemodule.elapsedTime + "," + gamemodule.reputation + ","
                    + gamemodule.cash + "," + gamemodule.stock0[0] + "," + gamemodule.stock0[1] + ","
                    + gamemodule.stock0[2] + "," + gamemodule.stock0[3] + "," + gamemodule.stock1[0] + ","
                    + gamemodule.stock1[1] + "," + gamemodule.stock1[2] + "," + gamemodule.stock1[3] + ","
                    + gamemodule.stock2[0] + "," + gamemodule.stock2[1] + "," + gamemodule.stock2[2] + ","
                    + gamemodule.stock3[0] + "," + gamemodule.stock3[1] + "," + gamemodule.stock3[2] + ","
                    + gamemodule.stock3[3] + "," + gamemodule.stock4[0] + "," + gamemodule.stock4[1] + ","
                    + gamemodule.stock4[2] + "," + gamemodule.stock4[3] + "," + gamemodule.stock4[4] + ","
                    + gamemodule.stock4[5] + "," + gamemodule.stock4[6] + "," + gamemodule.stock5[0] + ","
                    + gamemodule.stock5[1] + "," + gamemodule.stock5[2] + "," + gamemodule.stock5[3] + ","
                    + gamemodule.stock5[4] + "," + gamemodule.stock5[5] + "," + gamemodule.stock5[6] + ","
                    + gamemodule.stock5[7] + "," + gamemodule.stock5[8] + "," + gamemodule.stock5[9] + ","
                    + gamemodule.stock6[0] + "," + gamemodule.stock6[1] + "," + gamemodule.stock6[2]
                    + "," + gamemodule.soldCounts[0] + "," + gamemodule.soldCounts[1]
                    + "," + gamemodule.soldCounts[2] + "," + gamemodule.soldCounts[3]
                    + "," + gamemodule.purchaseCounts[0][0] + "," + gamemodule.purchaseCounts[0][1]
                    + "," + gamemodule.purchaseCounts[0][2] + "," + gamemodule.purchaseCounts[0][3]
                    + "," + gamemodule.purchaseCounts[1][0] + "," + gamemodule.purchaseCounts[1][1]
                    + "," + gamemodule.purchaseCounts[1][2] + "," + gamemodule.purchaseCounts[1][3]
                    + "," + gamemodule.purchaseCounts[2][0] + "," + gamemodule.purchaseCounts[2][1]
                    + "," + gamemodule.purchaseCounts[2][2] + "," + gamemodule.purchaseCounts[2][3]
                    + "," + gamemodule.purchaseCounts[3][0] + "," + gamemodule.purchaseCounts[3][1]
                    + "," + gamemodule.purchaseCounts[3][2] + "," + gamemodule.purchaseCounts[3][3]
                    + "," + season + "," + gamemodule.fuelLevel + "," + month + "," + date;

            // destinationLog is refilled so later presaveContents(false) calls write the same list
            // back.
            destinationLog.removeAllElements();
            for (int i = 0; i < mapDestination.length; i++) {
                stringTotoSave = stringTotoSave + "," + mapDestination[i];
                destinationLog.addElement(mapDestination[i]);
            }
            stringTotoSave = stringTotoSave + "," + gamemodule.freeSpace;
            for (int i = 0; i < 4; i++) {
                stringTotoSave = stringTotoSave + "," + gamemodule.salePrice[i];
            }

            byte b[] = stringTotoSave.getBytes();
            // Example with records 1, 2 and 3 holding A, B and C: after the shift they hold B, C
            // and the new record, so A, stored first, is dropped and the order stays oldest first.
            // This needs records 2 and 3 to exist, which the threshold of three in isDatabaseFull
            // provides.
            if (replaceOldest) {
                // Drop the oldest slot and put the new one last
                byte x[] = rms.getRecord(2);
                rms.setRecord(1, x, 0, x.length);
                byte y[] = rms.getRecord(3);
                rms.setRecord(2, y, 0, y.length);
                rms.setRecord(3, b, 0, b.length);
            } else {
                // addRecord appends the slot under the next record id.
                rms.addRecord(b, 0, b.length);
            }
            rms.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("yyy   " + ex);
        }
    }

    /**
     * Treats the store as full at three or more records, which makes the naming screen ask to
     * replace the oldest; if the store cannot be opened it reports not full.
     */
    private boolean isDatabaseFull() {
        int cnt = 0;

        try {
            rms = RecordStore.openRecordStore("CST1", true);
            cnt = rms.getNumRecords();
            rms.closeRecordStore();
            if (cnt < 3) {
                return false;
            } else {
                return true;
            }
        } catch (Exception ex) {
            System.out.println("isExceeds " + ex);
            return false;
        }
    }

    /* Checks whether a slot with the current name exists */
    private boolean slotExists() {
        // Compares slotName with the text before the first comma of each record; returns true on
        // the first match, and false when none match or reading fails.
        try {
            rms = RecordStore.openRecordStore("CST1", true);
            int cnt = rms.getNumRecords();
            String s = "";
            for (int i = 1; i <= cnt; i++) {
                byte b[] = rms.getRecord(i);
                s = new String(b);
                // Extracts the value up to the first comma
                int slotNo = s.indexOf(",");
                String carry = s.substring(0, slotNo);
                if (carry.equals(slotName)) {
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            System.out.println("isExists  " + ex);
            return false;
        }
    }

    /* Loads the slot with the current name */
    public final void loadSlot() {

        try {
            // Finds the record whose first token equals slotName, then records where every token
            // starts so parseToken can cut tokens by position.
            rms = RecordStore.openRecordStore("CST1", true);
            int cnt = rms.getNumRecords();
            String stringToLoad = "";
            for (int i = 1; i <= cnt; i++) {
                byte b[] = rms.getRecord(i);
                stringToLoad = new String(b);
                int slotNo = stringToLoad.indexOf(",");
                String carry = stringToLoad.substring(0, slotNo);
                if (carry.equals(slotName)) {
                    break;
                }
            }

            // numPointer collects the start offset of each token. Example: for "ab,c,de" it holds
            // 0, 3 and 5; the last start is added when no further comma is found.
            int cursor = 0;
            int nvend = 0;
            numPointer.removeAllElements();
            while (true) {

                nvend = stringToLoad.indexOf(",", cursor);
                if (-1 == nvend) {
                    numPointer.addElement(new Integer(cursor));
                    break;
                }
                numPointer.addElement(new Integer(cursor));
                cursor = nvend + 1;
            }

            // Positions follow the layout written by presaveContents and appendSlot; changing a
            // position means changing all three methods.
            slotName = parseToken(0, stringToLoad);
            screen = parseToken(1, stringToLoad);

            gamemodule.shipLevel = Integer.parseInt(parseToken(2, stringToLoad));

            destIndex = Integer.parseInt(parseToken(3, stringToLoad));
            weatherCond = parseToken(4, stringToLoad);
            gamemodule.elapsedTime = Long.parseLong(parseToken(5, stringToLoad));
            gamemodule.reputation =
                    Integer.parseInt(parseToken(6, stringToLoad));
            gamemodule.cash = Integer.parseInt(parseToken(7, stringToLoad));

            for (int g = 0; g < 4; g++) {
                gamemodule.stock0[g] = Integer.parseInt(parseToken(8 + g, stringToLoad));
            }
            for (int g = 0; g < 4; g++) {
                gamemodule.stock1[g] = Integer.parseInt(parseToken(12 + g, stringToLoad));
            }
            for (int g = 0; g < 3; g++) {
                gamemodule.stock2[g] = Integer.parseInt(parseToken(16 + g, stringToLoad));
            }
            for (int g = 0; g < 4; g++) {
                gamemodule.stock3[g] = Integer.parseInt(parseToken(19 + g, stringToLoad));
            }
            for (int g = 0; g < 7; g++) {
                gamemodule.stock4[g] = Integer.parseInt(parseToken(23 + g, stringToLoad));
            }
            for (int g = 0; g < 10; g++) {
                gamemodule.stock5[g] = Integer.parseInt(parseToken(30 + g, stringToLoad));
            }
            for (int g = 0; g < 3; g++) {
                gamemodule.stock6[g] = Integer.parseInt(parseToken(40 + g, stringToLoad));
            }
            for (int g = 0; g < 4; g++) {
                gamemodule.soldCounts[g] = Integer.parseInt(parseToken(43 + g, stringToLoad));
            }
            // k walks the sixteen purchaseCounts tokens 47 to 62 row by row, in the order they
            // were written.
            int k = 0;
            for (int g = 0; g < 4; g++) {
                for (int b = 0; b < 4; b++) {
                    gamemodule.purchaseCounts[g][b] = Integer.parseInt(parseToken(47 + k, stringToLoad));
                    k++;
                }
            }

            season = parseToken(63, stringToLoad);
            gamemodule.fuelLevel = Integer.parseInt(parseToken(64, stringToLoad));
            month = Integer.parseInt(parseToken(65, stringToLoad));
            date = Integer.parseInt(parseToken(66, stringToLoad));

            // The twelve destination tokens 67 to 78 replace destinationLog, so a later
            // presaveContents(false) writes them back unchanged.
            destinationLog.removeAllElements();
            for (int i = 0; i < 12; i++) {
                destinationLog.addElement(parseToken(67 + i, stringToLoad));
            }

            gamemodule.freeSpace = Integer.parseInt(parseToken(79, stringToLoad));
            for (int i = 0; i < 4; i++) {
                gamemodule.salePrice[i] = Integer.parseInt(parseToken(80 + i, stringToLoad));
            }

            rms.closeRecordStore();
        } catch (Exception ex) {
            // A parse failure ends loading where it happened: fields assigned before it keep their
            // loaded values and later ones keep their old values.
            System.out.println("loadRecords  " + ex);
        }
    }

    /**
     * Returns the token at position location, cut from h between its start and the comma before
     * the next start; the last token runs to the end of h, and a position past the last token
     * gives null. Example: with "ab,c,de" and starts 0, 3, 5, location 1 gives substring(3, 4),
     * which is "c".
     */
    private String parseToken(int location, String h) {
        int st = 0;

        if (location > numPointer.size() - 1) {
            return null;
        }

        try {
            st = ((Integer) numPointer.elementAt(location)).intValue();
        } catch (Exception ex) {
            System.out.println("getToken  " + ex);
        }

        int nd = 0;

        if (location == numPointer.size() - 1) {
            nd = h.length();
        } else {
            try {
                nd = ((Integer) numPointer.elementAt(location + 1)).intValue() - 1;
            } catch (Exception ex) {
                System.out.println("getToken111  " + ex);
            }
        }
        return h.substring(st, nd);
    }

    /**
     * Called by the platform when the canvas is hidden; every screen except logo, splash and the
     * pause screen itself is replaced by the pause menu "callInter", remembering where to return,
     * while those three are just repainted.
     */
    public final void hideNotify() {
        if (!screen.equals("logo") && !screen.equals("splash") && !screen.equals("callInter")) {
            // The report keeps time, so its clock is marked paused and the timer stopped;
            // keyPressed adds the paused span to startMillis on resume.
            if (screen.equals("feedback")) {
                pausedAt = System.currentTimeMillis();
                stopTimer();
                previousScreen = screen;
                previouMenuIndex = menuIndex;
                screen = "callInter";
                refresh();
            } else {
                previousScreen = screen;
                previouMenuIndex = menuIndex;
                screen = "callInter";
                refresh();
            }
            // The pause menu opens on its first entry, Resume.
            menuIndex = 0;
        } else {
            refresh();
        }
    }

    /**
     * @param midlet the owning midlet
     */
    public GameCanvas(MyMidlet midlet) {
        super();

        int[] clr1 = {0xD7, 0x00, 255};
        int[] clr2 = {0xBD, 0x00, 255};
        int[] clr3 = {0xAC, 0x00, 255};

        shp = new Image[3];

        // Indexed by destIndex 0 to 11, the fuel that must be on board to depart; destination 3
        // needs 49, and each RIGHT press on the fuel screen adds 49 / 2 = 24.
        fuelNeeded =
                new int[]{14, 14, 21, 49, 84, 28, 56, 21, 70, 28, 100, 100};

        // Voyage length per destination; departure charges cruiseDays * 300, so destination 4
        // costs 12 * 300 = 3600.
        cruiseDays =
                new int[]{2, 2, 3, 7, 12, 4, 8, 3, 10, 4, 14, 14};

        map_ = new Image[12];
        slotMessage1 = "";
        slotMessage2 = "";
        numPointer = new Vector();

        parent = midlet;

        // The size is read once here and used by all later layouts.
        w = getWidth();
        h = getHeight();

        // The first paint shows the logo screen, which starts the 30 ms timer and the first
        // loading step.
        refresh();
    }

    /**
     * Creates the helper objects and shared collections; it runs in the second loading step so
     * later steps can fill gamemodule and use txtscreen. menu exists before readSettings writes
     * menu.soundIndex, and the settings record is created before it is read.
     */
    private void initGameObjects() {

        reportTab = 0;
        /* Menu rows per page */
        visibleRows = 7;

        txtscreen = new PagedListView(this);

        menu = new MenuController(this);

        initSettingsResources();
        readSettings();

        textEntry = new TextEntry(this);

        gamemodule = new VoyageScreen(this);

        userAction = new StringBuffer();

        // rndSelector must exist before randomizeDate runs below.
        rndSelector = new Random();
        toggledItems = new Hashtable();
        locations = new Vector();
        destinationLog = new Vector();

        /* Set random date of departure */
        randomizeDate();
        helpPages = txtscreen.loadTextLines("help0.txt", 2779);
        sprites = new Vector();

    }

    /* Creates the settings record with sound on if it does not exist */
    private void initSettingsResources() {
        try {

            prfile = RecordStore.openRecordStore(name, true);

            int records0 = prfile.getNumRecords();
            // Only an empty store receives the default "1:1", so saved settings survive restarts.
            if (records0 == 0) {
                prfdata = "1:1".getBytes();
                prfile.addRecord(prfdata, 0, prfdata.length);
            }
            prfile.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("storeSettings  " + ex);
        }
    }

    /**
     * Rewrites record 1 as soundIndex followed by ":0"; readSettings reads back only the part
     * before the colon. It relies on initSettingsResources having created record 1.
     */
    public final void saveSettings() {
        try {

            prfile = RecordStore.openRecordStore(name, true);

            prfdata = (menu.soundIndex + ":0").getBytes();
            prfile.setRecord(1, prfdata, 0, prfdata.length);
            prfile.closeRecordStore();
        } catch (Exception err) {
            System.out.println("updateSettings  " + err);
        }
    }

    /**
     * Sets menu.soundIndex from the text before the last colon of record 1, so "1:0" gives 1; on
     * any error the sound index keeps its current value.
     */
    private void readSettings() {
        try {

            prfile = RecordStore.openRecordStore(name, true);
            prfdata0 = prfile.getRecord(1);
            String tmp;
            tmp = new String(prfdata0);
            int detect = tmp.lastIndexOf(':');

            menu.soundIndex = Integer.parseInt(tmp.substring(0, detect));

            tmp = null;
            prfile.closeRecordStore();
        } catch (Exception err) {
            System.out.println("loadSettings  " + err);
        }
    }

    /* Sets a random date of departure */
    public final void randomizeDate() {
        try {
            // Zero-based months: the first six entries, March to August, form the summer pool and
            // the last six, September to February, the winter pool.
            int[] m = {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 0, 1};

            Calendar cl = Calendar.getInstance();
            // A coin flip picks the season; summer days run 1 to 30 and winter days 1 to 28, and
            // every month in each pool has at least that many days.
            byte s = (byte) (Math.abs(rndSelector.nextInt()) % 2);

            if (s == 0) {
                // Example: a draw of 2 gives m[2] = 4, shown as "May".
                month = m[(byte) (Math.abs(rndSelector.nextInt()) % 6)];
                date = (Math.abs(rndSelector.nextInt()) % 30) + 1;
                season = "summer";
            } else {
                // Adding 6 moves the draw into the winter half: a draw of 4 gives m[10] = 0, shown
                // as "Jan".
                month = m[(byte) (Math.abs(rndSelector.nextInt()) % 6 + 6)];
                date = (Math.abs(rndSelector.nextInt()) % 28) + 1;
                season = "winter";
            }
        } catch (Exception ex) {
            System.out.println("getDate  " + ex);
        }
    }

    /* Starts the repaint timer */
    public final void startTimer(int co) {
        // Schedules a GameTickTask every co milliseconds starting now, but only when no timer
        // exists; a call while one runs keeps the old period. drawLogo calls it with 30 on every
        // paint, yet only one timer is made.
        try {
            if (timer == null) {
                timer = new Timer();
                tickTask = new GameTickTask(this);
                timer.schedule(tickTask, 0, co);
            }
        } catch (Exception ex) {
            System.out.println("startTimer  " + ex);
        }
    }

    /* Stops the running timer */
    public final void stopTimer() {
        // Cancelling discards the timer; nulling the field lets the next startTimer create a new
        // one with its own period.
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception ex) {
            System.out.println("endTimer " + ex);
        }
    }

    /* Loads the item texts for the current ship level */
    public final void loadShipTexts() {
        // Reloads the item name lists for the ship level and sets the block of four destinations
        // it may visit: level 1 uses 0 to 3, level 2 uses 4 to 7 and level 3 uses 8 to 11, with
        // destIndex moved to the first. Other levels leave the lists null and the range unchanged.
        try {
            // The lists are cleared first, so if a load throws, the lists not yet loaded stay
            // null.
            gamemodule.roomNames = null;
            gamemodule.facilityNames = null;
            gamemodule.bathroomNames = null;
            gamemodule.barNames = null;
            gamemodule.restaurantNames = null;
            gamemodule.entertainmentNames = null;
            gamemodule.shopNames = null;

            if (gamemodule.shipLevel == 1) {
                gamemodule.roomNames = txtscreen.loadTextLines("roomtype.txt", 28);
                gamemodule.facilityNames = txtscreen.loadTextLines("facilitiesType.txt", 33);
                gamemodule.bathroomNames = txtscreen.loadTextLines("bathroomsType.txt", 8);
                gamemodule.barNames = txtscreen.loadTextLines("barsType.txt", 13);
                gamemodule.restaurantNames = txtscreen.loadTextLines("restaurantsType.txt", 42);
                gamemodule.entertainmentNames = txtscreen.loadTextLines("entertainmentType.txt", 48);
                gamemodule.shopNames = txtscreen.loadTextLines("shoppingType.txt", 11);
                gamemodule.firstDestination = 0;
                gamemodule.lastDestination = 3;
                destIndex = 0;

            } else if (gamemodule.shipLevel == 2) {
                gamemodule.roomNames = txtscreen.loadTextLines("roomtype.txt", 38);
                gamemodule.facilityNames = txtscreen.loadTextLines("facilitiesType.txt", 50);
                gamemodule.bathroomNames = txtscreen.loadTextLines("bathroomsType.txt", 27);
                gamemodule.barNames = txtscreen.loadTextLines("barsType.txt", 37);
                gamemodule.restaurantNames = txtscreen.loadTextLines("restaurantsType.txt", 62);
                gamemodule.entertainmentNames = txtscreen.loadTextLines("entertainmentType.txt", 90);
                gamemodule.shopNames = txtscreen.loadTextLines("shoppingType.txt", 22);
                gamemodule.firstDestination = 4;
                gamemodule.lastDestination = 7;
                destIndex = 4;
            } else if (gamemodule.shipLevel == 3) {
                gamemodule.roomNames = txtscreen.loadTextLines("roomtype.txt", 52);
                gamemodule.facilityNames = txtscreen.loadTextLines("facilitiesType.txt", 61);
                gamemodule.bathroomNames = txtscreen.loadTextLines("bathroomsType.txt", 27);
                gamemodule.barNames = txtscreen.loadTextLines("barsType.txt", 44);
                gamemodule.restaurantNames = txtscreen.loadTextLines("restaurantsType.txt", 76);
                gamemodule.entertainmentNames = txtscreen.loadTextLines("entertainmentType.txt", 107);
                gamemodule.shopNames = txtscreen.loadTextLines("shoppingType.txt", 34);
                gamemodule.firstDestination = 8;
                gamemodule.lastDestination = 11;
                destIndex = 8;
            }
            // The description text is reloaded for every level.
            deckRoomText = txtscreen.loadTextLines("droom.txt", 1950);

        } catch (Exception ex) {
            System.out.println("loadTextFile " + ex);
        }
    }

    /* Loads one resource per call; each step advances the loading bar */
    private void loadImages() {

        try {
            // Each call loads only the first null resource in this chain and adds one to im; the
            // chain has 104 branches, equal to count, so the bar fills exactly when the last one
            // loads. In branches that call Image.createImage directly, a failure leaves the field
            // null and im unchanged, so that step is tried again on the next paint.
            if (logoImage == null) {
                logoImage = Image.createImage("/init/airborne.png");
                im++;
            } else if (splashImage == null) {
                /* Initializes major class objects */
                initGameObjects();
                // This step must run second: the text files below and every later gamemodule step
                // need the objects initGameObjects creates.
                splashImage = Image.createImage("/init/intro_opt.png");

                mainMenuItems = txtscreen.loadTextLines("menuitem.txt", 62);
                help = txtscreen.loadTextLines("help.txt", 555);
                about = txtscreen.loadTextLines("about.txt", 271);
                gamemodule.labels = txtscreen.loadTextLines("servises.txt", 74);
                itemNames = txtscreen.loadTextLines("item.txt", 387);
                mapName = txtscreen.loadTextLines("mapname.txt", 242);
                mapDestination = txtscreen.loadTextLines("mapdest.txt", 257);
                panelText = txtscreen.loadTextLines("softkeys.txt", 125);

                im++;

            } else if (exitSplashImage == null) {
                exitSplashImage = Image.createImage("/init/airborneexit.png");
                im++;
            } else if (menuLogo == null) {
                menuLogo = Image.createImage("/menuItem/menu_logo.png");
                im++;
            } else if (lp == null) {
                lp = Image.createImage("/menuItem/lp.png");
                im++;
            } else if (rp == null) {
                rp = Image.createImage("/menuItem/rp.png");
                im++;
            } else if (tp == null) {
                tp = Image.createImage("/menuItem/tp.png");
                im++;
            } else if (bp == null) {
                bp = Image.createImage("/menuItem/bp.png");
                im++;
            } else if (mapArrowsImage == null) {
                mapArrowsImage = image2(mapArrowsImage, "/menuItem/arrows.png");
                im++;
            } else if (map_[0] == null) {
                map_[0] = Image.createImage("/maps/0.png");
                im++;
            } else if (map_[1] == null) {
                map_[1] = Image.createImage("/maps/1.png");
                im++;
            } else if (map_[2] == null) {
                map_[2] = Image.createImage("/maps/2.png");
                im++;
            } else if (map_[3] == null) {
                map_[3] = Image.createImage("/maps/3.png");
                im++;
            } else if (map_[4] == null) {
                map_[4] = Image.createImage("/maps/4.png");
                im++;
            } else if (map_[5] == null) {
                map_[5] = Image.createImage("/maps/5.png");
                im++;
            } else if (map_[6] == null) {
                map_[6] = Image.createImage("/maps/6.png");
                im++;
            } else if (map_[7] == null) {
                map_[7] = Image.createImage("/maps/7.png");
                im++;
            } else if (map_[8] == null) {
                map_[8] = Image.createImage("/maps/8.png");
                im++;
            } else if (map_[9] == null) {
                map_[9] = Image.createImage("/maps/9.png");
                im++;
            } else if (map_[10] == null) {
                map_[10] = Image.createImage("/maps/10.png");
                im++;
            } else if (map_[11] == null) {
                map_[11] = Image.createImage("/maps/11.png");
                im++;
            } /* Deck background images */ else if (deckImages[0] == null) {
                deckImages[0] = Image.createImage("/items/deck.png");
                im++;
            } else if (deckImages[1] == null) {
                deckImages[1] = Image.createImage("/items/bluedeck.png");
                im++;
            } else if (deckImages[2] == null) {
                deckImages[2] = Image.createImage("/items/steeldeck.png");
                im++;
            } else if (singleRoomImage == null) {
                singleRoomImage = Image.createImage("/items/s_room.png");
                im++;
            } else if (familyRoomImage == null) {
                familyRoomImage = Image.createImage("/items/f_room.png");
                im++;
            } else if (twinRoomImage == null) {
                twinRoomImage = Image.createImage("/items/t_room.png");
                im++;
            } else if (deluxeRoomImage == null) {
                deluxeRoomImage = Image.createImage("/items/d_room.png");
                im++;
            } else if (maintenanceImage == null) {
                maintenanceImage = Image.createImage("/items/maintenance_office.png");
                im++;
            } else if (maidImage == null) {
                maidImage = Image.createImage("/items/maid_office.png");
                im++;
            } else if (securityImage == null) {
                securityImage = Image.createImage("/items/security_office.png");
                im++;
            } else if (infirmaryImage == null) {
                infirmaryImage = Image.createImage("/items/infirmary.png");
                im++;
            } else if (s_bathImage == null) {
                s_bathImage = Image.createImage("/items/s_bathroom.png");
                im++;
            } else if (d_bathImage == null) {
                d_bathImage = Image.createImage("/items/d_bathroom.png");
                im++;
            } else if (f_bathImage == null) {
                f_bathImage = Image.createImage("/items/f_bathroom.png");
                im++;
            } else if (hub_bub_pubImage == null) {
                hub_bub_pubImage = Image.createImage("/items/hub_bub_pub.png");
                im++;
            } else if (karaokeImage == null) {
                karaokeImage = Image.createImage("/items/karaoke.png");
                im++;
            } else if (pianoImage == null) {
                pianoImage = Image.createImage("/items/piano.png");
                im++;
            } else if (discoImage == null) {
                discoImage = Image.createImage("/items/disco.png");
                im++;
            } else if (grinderImage == null) {
                grinderImage = Image.createImage("/items/grinder.png");
                im++;
            } else if (juicebarImage == null) {
                juicebarImage = Image.createImage("/items/juicebar.png");
                im++;
            } else if (deliImage == null) {
                deliImage = Image.createImage("/items/deli.png");
                im++;
            } else if (pizzaImage == null) {
                pizzaImage = Image.createImage("/items/pizza.png");
                im++;
            } else if (tacosImage == null) {
                tacosImage = Image.createImage("/items/tacos.png");
                im++;
            } else if (sushiImage == null) {
                sushiImage = Image.createImage("/items/sushi.png");
                im++;
            } else if (worldbuffetImage == null) {
                worldbuffetImage = Image.createImage("/items/world_buffet.png");
                im++;
            } else if (arcadeImage == null) {
                arcadeImage = Image.createImage("/items/arcade.png");
                im++;
            } else if (spaImage == null) {
                spaImage = Image.createImage("/items/spa.png");
                im++;
            } else if (hottubImage == null) {
                hottubImage = Image.createImage("/items/hottub.png");
                im++;
            } else if (largepoolImage == null) {
                largepoolImage = Image.createImage("/items/largepool.png");
                im++;
            } else if (shuffleboardImage == null) {
                shuffleboardImage = Image.createImage("/items/shuffl_eboard.png");
                im++;
            } else if (daycareImage == null) {
                daycareImage = Image.createImage("/items/daycare.png");
                im++;
            } else if (danceschoolImage == null) {
                danceschoolImage = Image.createImage("/items/danceschool.png");
                im++;
            } else if (basketballImage == null) {
                basketballImage = Image.createImage("/items/basketball.png");
                im++;
            } else if (casinoImage == null) {
                casinoImage = Image.createImage("/items/casino.png");
                im++;
            } else if (rockclimbingImage == null) {
                rockclimbingImage = Image.createImage("/items/rockclimbing.png");
                im++;
            } else if (onestopshopImage == null) {
                onestopshopImage = Image.createImage("/items/onestopshop.png");
                im++;
            } else if (clothesImage == null) {
                clothesImage = Image.createImage("/items/clothes.png");
                im++;
            } else if (jwelImage == null) {
                jwelImage = Image.createImage("/items/jwel.png");
                im++;
            } else if (shp[0] == null) {
                shp[0] = image2(shp[0], "/shp_small.png");
                im++;
            } else if (shp[1] == null) {
                shp[1] = image2(shp[1], "/shp_med.png");
                im++;
            } else if (shp[2] == null) {
                shp[2] = image2(shp[2], "/shp_big.png");
                im++;
            } else if (upArrowImage == null) {
                upArrowImage = image2(upArrowImage, "/up_arrow.png");
                im++;
            } else if (roomsImage == null) {
                roomsImage = image2(roomsImage, "/icon_rooms.png");
                im++;
            } else if (facilitiesImage == null) {
                facilitiesImage = image2(facilitiesImage, "/icon_fac.png");
                im++;
            } else if (restaurantsImage == null) {
                restaurantsImage = image2(restaurantsImage, "/icon_rest.png");
                im++;
            } else if (storesImage == null) {
                storesImage = image2(storesImage, "/icon_stores.png");
                im++;
            } else if (tile == null) {
                tile = image2(tile, "/menuItem/alpha.png");
                im++;
            } else if (upgradeBgImage == null) {
                upgradeBgImage = image2(upgradeBgImage, "/menuItem/upgrade_bg.png");
                im++;
            } else if (shipImage == null) {
                shipImage = image2(shipImage, "/ship.png");
                im++;
            } else if (gamemodule.eventTexts == null) {
                // Text tables for gamemodule are loading steps too, so they count towards the bar.
                gamemodule.eventTexts = txtscreen.loadTextLines("eventComments.txt", 1360);
                im++;
            } else if (gamemodule.messageTexts == null) {
                gamemodule.messageTexts = txtscreen.loadTextLines("cruiseReport.txt", 784);
                im++;
            } else if (tci == null) {
                tci = image2(tci, "/ft.png");
                im++;
            } else if (feedbackFrames[0] == null) {
                feedbackFrames[0] = image2(feedbackFrames[0], "/feedback_ani0.png");
                im++;
            } else if (feedbackFrames[1] == null) {
                feedbackFrames[1] = image2(feedbackFrames[1], "/feedback_ani1.png");
                im++;
            } else if (feedbackFrames[2] == null) {
                feedbackFrames[2] = image2(feedbackFrames[2], "/feedback_ani2.png");
                im++;
            } else if (tabImage == null) {
                tabImage = image2(tabImage, "/tab.png");
                im++;
            } else if (YellowcharImage[0] == null) {
                //Yellow people
                YellowcharImage[0] = image2(YellowcharImage[0], "/char/cy0.png");
                im++;
            } else if (YellowcharImage[1] == null) {
                YellowcharImage[1] = image2(YellowcharImage[1], "/char/cy1.png");
                im++;
            } else if (YellowcharImage[2] == null) {
                YellowcharImage[2] = image2(YellowcharImage[2], "/char/cy2.png");
                im++;
            } else if (YellowcharImage[3] == null) {
                YellowcharImage[3] = image2(YellowcharImage[3], "/char/cy3.png");
                im++;
            } //Red people
            else if (redcharImage[0] == null) {
                redcharImage[0] = image2(redcharImage[0], "/char/cr0.png");
                im++;
            } else if (redcharImage[1] == null) {
                redcharImage[1] = image2(redcharImage[1], "/char/cr1.png");
                im++;
            } else if (redcharImage[2] == null) {
                redcharImage[2] = image2(redcharImage[2], "/char/cr2.png");
                im++;
            } else if (redcharImage[3] == null) {
                redcharImage[3] = image2(redcharImage[3], "/char/cr3.png");
                im++;
            } //Green people
            else if (greencharImage[0] == null) {
                greencharImage[0] = image2(greencharImage[0], "/char/cg0.png");
                im++;
            } else if (greencharImage[1] == null) {
                greencharImage[1] = image2(greencharImage[1], "/char/cg1.png");
                im++;
            } else if (greencharImage[2] == null) {
                greencharImage[2] = image2(greencharImage[2], "/char/cg2.png");
                im++;
            } else if (greencharImage[3] == null) {
                greencharImage[3] = image2(greencharImage[3], "/char/cg3.png");
                im++;
            } //White people
            else if (whitecharImage[0] == null) {
                whitecharImage[0] = image2(whitecharImage[0], "/char/cw0.png");
                im++;
            } else if (whitecharImage[1] == null) {
                whitecharImage[1] = image2(whitecharImage[1], "/char/cw1.png");
                im++;
            } else if (whitecharImage[2] == null) {
                whitecharImage[2] = image2(whitecharImage[2], "/char/cw2.png");
                im++;
            } else if (whitecharImage[3] == null) {
                whitecharImage[3] = image2(whitecharImage[3], "/char/cw3.png");
                im++;
            } else if (bathImage == null) {
                bathImage = image2(bathImage, "/items/emo_bath.png");
                im++;
            } else if (drinkImage == null) {
                drinkImage = image2(drinkImage, "/items/emo_drink.png");
                im++;
            } else if (happyImage == null) {
                happyImage = image2(happyImage, "/items/emo_happy.png");
                im++;
            } else if (hungryImage == null) {
                hungryImage = image2(hungryImage, "/items/emo_hungry.png");
                im++;
            } else if (sadImage == null) {
                sadImage = image2(sadImage, "/items/emo_sad.png");
                im++;
            } else if (serviceImage == null) {
                serviceImage = image2(serviceImage, "/items/emo_service.png");
                im++;
            } else if (pathImage == null) {
                pathImage = image2(pathImage, "/items/emo_path.png");
                im++;
            } else if (stressImage == null) {
                stressImage = image2(stressImage, "/items/emo_stress.png");
                im++;
            } else if (manImage == null) {
                manImage = image2(manImage, "/man.png");
                im++;
            } else if (womanImage == null) {
                womanImage = image2(womanImage, "/woman.png");
                im++;
            } else if (captainImage == null) {
                captainImage = image2(captainImage, "/captain.png");
                im++;
            }
        } catch (Exception ex) {
            System.out.println("im is :   " + im);
        }
    }

    /* Draws the logo screen with the loading bar */
    private void drawLogo(Graphics g) {

        // Each paint runs one loading step; the 30 ms timer is created only on the first call.
        startTimer(30);
        try {
            if (logoImage != null) {
                g.drawImage(logoImage, w / 2 - logoImage.getWidth() / 2,
                        h / 2 - logoImage.getHeight() / 2, g.TOP | g.LEFT);
            } else {
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, w, h);
            }

            loadImages();

            // The bar is count pixels wide and centred: with w 176 it starts at (176 - 104) / 2 =
            // 36, and the red fill is im pixels wide, one per finished step.
            g.setColor(252, 255, 255);
            g.fillRect((w - count) / 2, h - 20,
                    count, 6);

            g.setColor(255, 0, 0);
            g.fillRect((w - count) / 2, h - 20, im, 6);
            g.setColor(252, 255, 0);
            g.drawRect((w - count) / 2, h - 20,
                    count, 6);
        } catch (Exception ex) {
            System.out.println("yahi par " + ex);
        }
    }

    /* Draws the splash screen */
    private void drawSplash(Graphics g) {
        // The 2000 ms period applies because keyPressed stopped the 30 ms loading timer when
        // leaving the logo.
        try {
            startTimer(2000);
            g.drawImage(splashImage, w / 2 - splashImage.getWidth() / 2,
                    h / 2 - splashImage.getHeight() / 2, g.TOP | g.LEFT);

        } catch (Exception ex) {
            System.out.println("displaySplash  " + ex);
        }
    }

    /* Draws the exit screen; exits the application after a few frames */
    private void drawExitSplash(Graphics g) {

        // The check comes before drawing, so paints with exitSplashStep 0 to 3 draw the image and
        // the fifth paint exits.
        if (exitSplashStep == 4) {
            parent.exitApp();
            return;
        }

        try {
            g.setColor(0xffffff);
            g.fillRect(0, 0, w, h);

            startTimer(2000);
            g.drawImage(exitSplashImage, w / 2 - exitSplashImage.getWidth() / 2,
                    h / 2 - exitSplashImage.getHeight() / 2, g.TOP | g.LEFT);

            ++exitSplashStep;
        } catch (Exception ex) {
            System.out.println("displaySplash  " + ex);
        }
    }

    /**
     * Switches to the main menu with the text pager on its first page and no timer running.
     */
    private void gotoMenu() {
        try {
            screen = "menupage";
            txtscreen.pageIndex = 0;
            stopTimer();
            refresh();
        } catch (Exception err) {
            System.out.println("gotoMenu  " + err);
        }
    }

    /* Draws the framed background and, if given, the two soft key labels */
    private void drawFrame(Graphics g, String leftLabel, String rightLabel) {

        // Fills the screen with the background colour, then draws the images lp, rp, tp and bp at
        // the left, right, top and bottom edges, using their sizes to align rp right and bp
        // bottom.
        g.setColor(215, 189, 172);
        g.fillRect(0, 0, w, h);

        g.drawImage(lp, 0, 0, g.TOP | g.LEFT);
        g.drawImage(rp, (int) (w - rp.getWidth()), 0, g.TOP | g.LEFT);

        g.drawImage(tp, 0, 0, g.TOP | g.LEFT);
        g.drawImage(bp, 0, h - bp.getHeight(), g.TOP | g.LEFT);

        // Draws the logo on the main menu page
        if (screen.equals("menupage")) {
            g.drawImage(menuLogo, 10, 11, g.TOP | g.LEFT);
        }

        // An empty left label means no soft key bar; otherwise the bar is a 15-pixel strip 22
        // pixels above the bottom, split at w / 2.
        if (!leftLabel.equals("")) {

            int offx = h - 22;
            int newW = w - 16;

            g.setColor(0, 0, 0);
            g.fillRect(8, offx, newW, 15);

            g.setColor(255, 255, 255);
            g.fillRect(9, offx + 1, newW - 2, 13);

            g.setColor(187, 142, 1);
            g.fillRect(10, offx + 2, newW - 3, 12);

            g.setColor(255, 204, 0);
            g.fillRect(10, offx + 2, newW - 4, 11);

            g.setColor(0, 0, 0);

            g.setFont(makeFont(32, 1, 8));

            // Each label is centered in its half
            g.drawString(leftLabel, (w / 2 - textWidth(leftLabel)) / 2,
                    offx + 3, g.TOP | g.LEFT);

            // Example with w 176 and a 30-pixel label: the left one starts at (88 - 30) / 2 = 29
            // and the right one at 88 + 29 = 117.
            g.drawString(rightLabel, w / 2 + (w / 2 - textWidth(rightLabel)) / 2,
                    offx + 3, g.TOP | g.LEFT);
            // One-pixel divider between the two halves of the bar.
            g.fillRect(w / 2, offx, 1, 15);
        }
    }

    /**
     * Draws the pause menu: the tile image four times side by side from the top left, a box, a
     * button labelled panelText[0] and the Resume and Quit entries of menuItems.
     */
    private void drawCallInterrupt(Graphics g) {

        if (tile != null) {
            int offx = 0;
            for (int k = 0; k < 4; k++) {
                g.drawImage(tile, offx, 0, g.TOP | g.LEFT);
                offx += tile.getWidth();
            }
        }

        drawBox(11, 50, 153, 108);

        drawButton(14, h - 50 - 16, 52, 15, panelText[0]);

        menu.drawMenu(g, menuItems, "");
    }

    /**
     * Stores the Graphics for the helper draw methods, then draws exactly one screen chosen by the
     * screen string; an exception is printed and the frame keeps whatever was drawn before it.
     */
    public final void paint(Graphics g) {
        try {
            this.g = g;
            if (screen.equals("callInter")) {
                drawCallInterrupt(g);
            } else if (screen.equals("logo")) {
                drawLogo(g);
            } else if (screen.equals("splash")) {
                drawSplash(g);
            } else if (screen.equals("exitsplash")) {
                drawExitSplash(g);
            } else if (screen.equals("exitGame")) {
                drawFrame(g, panelText[10], panelText[11]);
                drawCenteredText(g, "Do you want to ", "quit the game?", 0, 80, w, 0);
            } else if (screen.equals("menupage")) {
                drawFrame(g, "", "");
                drawButton(6, h - 21, 52, 15, panelText[0]);

                menu.drawMenu(g, mainMenuItems, "");
            } else if (screen.equals("gameslot")) {

                // While a replace confirmation is pending the soft keys show panelText[10] and
                // [11] instead of [12] and [6].
                if (!overrideSlot && !replaceOldest) {
                    drawFrame(g, panelText[12], panelText[6]);
                } else {
                    drawFrame(g, panelText[10], panelText[11]);
                }

                drawCenteredText(g, "Please select a name", "for your ship:", 0, 30, w, 0);
                drawCenteredText(g, "You will now be asked", "to select a cruise route", 0, 90, w, 0);
                drawCenteredText(g, "At any time press '0'", "for help.", 0, 120, w, 0);
                textEntry.showInput(g, screen);
                // The prompt blinks: it is hidden whenever textEntry.blinkCounter is a multiple of
                // 4.
                if (textEntry.blinkCounter % 4 != 0) {
                    drawCenteredText(g, slotMessage1, slotMessage2, 0, 150, w, 0);
                }
            } else if (screen.equals("loadGame")) {

                if (slotNames != null) {
                    drawFrame(g, panelText[1], panelText[0]);
                    menu.drawMenu(g, slotNames, "Choose Slot");

                } else {
                    drawFrame(g, "", "");
                    drawButton(6, h - 21, 48, 15, panelText[1]);
                    drawCenteredText(g, "No slots available.", "", 0, h / 2 - 5, w, 0);
                }
            } else if (screen.equals("destinationselaction")) {
                // Setting helpIndex and helpTitle while drawing makes key 0 open the help page for
                // the screen on view.
                helpIndex = 0;
                helpTitle = "Cruise Destination";
                drawDestinationSelect(g);
            } else if (screen.equals("shipCustomization")) {

                if (openhelp) {
                    viewhelp();
                } else {
                    // checkUpgrade runs on each paint of this screen, before drawShipScreen reads
                    // upgradeAvailable to decide on the upgrade button.
                    gamemodule.checkUpgrade();

                    // With quantityMode 1 only drawQuantity runs, because both other cases require
                    // it to be 0.
                    if (purchaseMode == 0 && quantityMode == 0) {
                        helpIndex = 1;
                        helpTitle = "Item Selection";
                        drawShipScreen(g, locations.size(), visibleRows);
                    }
                    if (purchaseMode == 1 && quantityMode == 0) {
                        helpIndex = 2;
                        helpTitle = "Item Purchase";
                        drawPurchase(g);
                    }
                    if (quantityMode == 1) {
                        drawQuantity(g);
                    }
                }
            } else if (screen.equals("shipUpgrade")) {
                if (openhelp) {
                    viewhelp();
                } else {
                    helpIndex = 3;
                    helpTitle = "Ship Purchase";
                    gamemodule.drawUpgradeScreen(g);
                }
            } else if (screen.equals("bookRooms")) {
                if (openhelp) {
                    viewhelp();
                } else {
                    helpIndex = 4;
                    helpTitle = "Room Booking";
                    gamemodule.drawSalesScreen(g);
                }
            } else if (screen.equals("fuleRoom")) {
                if (openhelp) {
                    viewhelp();
                } else {
                    helpIndex = 6;
                    helpTitle = "Purchasing Supplies";
                    gamemodule.drawFuelScreen(g);
                }
            } else if (screen.equals("feedback")) {
                if (openhelp) {
                    viewhelp();
                } else {
                    helpIndex = 5;
                    helpTitle = "Cruise Report";
                    gamemodule.drawFeedbackScreen(g);
                }
            } else if (screen.equals("help")) {
                drawFrame(g, "", "");
                txtscreen.drawDetailPage(g, help, null, "Help");
                drawButton(6, h - 21, 46, 15, panelText[2]);
            } else if (screen.equals("about")) {
                drawFrame(g, "", "");
                txtscreen.drawDetailPage(g, about, null, "About");
                drawButton(6, h - 21, 46, 15, panelText[2]);
            } else if (screen.equals("highscores")) {
                drawFrame(g, "", "");
                // Scores are drawn only after menu.loadScores is set; until then a wait message
                // shows.
                if (menu.loadScores) {
                    try {
                        drawButton(6, h - 21, 46, 15, panelText[2]);
                        txtscreen.drawDetailPage(g, menu.names, menu.scores, "Tycoon Scores");
                    } catch (Exception ex) {
                        System.out.println("highscores  " + ex);
                    }
                } else {
                    drawCenteredText(g, "Wait Loading....", "", 0, h / 2 - 5, w, 0);
                }

            } else if (screen.equals("gameOver") || screen.equals("gameEnd") || screen.equals("bankrrupt")) {
                drawFrame(g, "", "");

                // bankrrupt and gameEnd show one button label and gameOver another; gameOver's -6
                // continues to a new destination, while the other two return to the menu.
                if (screen.equals("bankrrupt") || screen.equals("gameEnd")) {
                    drawButton(6, h - 21, 56, 15, panelText[2]);
                } else {
                    drawButton(6, h - 21, 62, 15, panelText[3]);
                }

                if (screen.equals("bankrrupt")) {
                    drawCenteredText(g, "You're broke -- guess", "", 0, 35, w, 0);
                    drawCenteredText(g, "you're sunk, then.", "", 0, 65, w, 0);
                } /* Level completed */ else if (screen.equals("gameOver")) {
                    drawCenteredText(g, "CONGRATULATIONS!", "", 0, 35, w, 1);

                    drawCenteredText(g, "You successfully", "Completed a journey.", 0, 65, w, 0);
                    drawCenteredText(g, "Income by services: $" + gamemodule.incomeShown, "", 0, 100, w, 0);
                    // formatMoney adds separators by string length, so cash 12500 shows as 12,500.
                    drawCenteredText(g, "Cash Available: $" + formatMoney("" + gamemodule.cash), "", 0, 115, w, 0);
                    drawCenteredText(g, "Net Worth: $" + formatMoney("" + gamemodule.netWorth), "", 0, 130, w, 0);
                } else // Last level
                {
                    drawCenteredText(g, "CONGRATULATIONS!", "", 0, 35, w, 1);

                    drawCenteredText(g, "You are a true Tycoon!", "You can now retire to a", 0, 65, w, 0);
                    drawCenteredText(g, "paradise island... or else", "see how far you can go.", 0, 90, w, 0);
                }

            } else if (screen.equals("saveHighScore")) {
                drawFrame(g, panelText[10], panelText[11]);
                drawCenteredText(g, "Your tycoon score:", "" + gamemodule.cash, 0, 30, w, 0);
                drawCenteredText(g, "DO YOU WANT TO", "SAVE TYCOON SCORE", 0, 60, w, 0);
            }
        } catch (Exception er) {
            System.out.println("paint " + er);
        }
    }

    /**
     * Shows the map, name, weather and date for destIndex, or the help page when openhelp is set.
     */
    private void drawDestinationSelect(Graphics g) {

        if (openhelp) {
            viewhelp();
            return;
        }

        // The twelve month names appear twice, so indexes 12 to 23 also map to names.
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "July", "Aug", "Sep", "Oct", "Nov", "Dec",
            "Jan", "Feb", "Mar", "Apr", "May", "Jun", "July", "Aug", "Sep", "Oct", "Nov", "Dec"};
        drawFrame(g, panelText[4], "DEPART");

        //Arrows;
        g.drawImage(mapArrowsImage, 23, 69, g.TOP | g.LEFT);
        //Map;
        g.drawImage(map_[destIndex], 52, 37, g.TOP | g.LEFT);

        drawCenteredText(g, mapName[destIndex], "", 0, 125, w, 1);
        drawCenteredText(g, mapDestination[destIndex], "", 0, 140, w, 0);

        // The forecasts are generated here the first time; afterwards enterDestinationSelect
        // decides whether to regenerate them.
        if (weather[0] == null || weather[1] == null || weather[2] == null || weather[3] == null) {
            weather[0] = randomWeather();
            weather[1] = randomWeather();
            weather[2] = randomWeather();
            weather[3] = randomWeather();
        }

        // weather holds one entry per destination of the level, so destIndex is shifted by the
        // level's first destination: at level 2 destination 6 shows weather[2].
        if (gamemodule.shipLevel == 1) {
            drawCenteredText(g, "Weather: " + weather[destIndex], months[month] + " " + date, 0, 155, w, 0);
        } else if (gamemodule.shipLevel == 2) {
            drawCenteredText(g, "Weather: " + weather[(destIndex - 4)], months[month] + " " + date, 0, 155, w, 0);
        } else if (gamemodule.shipLevel == 3) {
            drawCenteredText(g, "Weather: " + weather[(destIndex - 8)], months[month] + " " + date, 0, 155, w, 0);
        } else {
            drawCenteredText(g, "Weather: " + weather[0], months[0] + " " + date, 0, 155, w, 0);
        }
    }

    /* Generates random weather */
    private String randomWeather() {
        // The first draw picks a table. With 0, values 0 to 7 of the second draw, which runs 0 to
        // 8, give Sunny and 8 gives Overcast; with 1, 0 to 4 give Sunny, 5 to 7 Overcast and 8
        // Rainy. The result is also left in weatherCond.
        randWeath = (Math.abs(rndSelector.nextInt() % 2));
        if (randWeath == 0) {
            weatherCond = "Sunny";
            int nv = Math.abs(rndSelector.nextInt() % 9);
            if (nv < 8) {
                weatherCond = "Sunny";
            } else if (nv == 8) {
                weatherCond = "Overcast";
            } else if (nv == 9) {
                weatherCond = "Rainy";
            }

        } else if (randWeath == 1) {
            weatherCond = "Overcast";
            int nv = Math.abs(rndSelector.nextInt() % 9);
            if (nv < 5) {
                weatherCond = "Sunny";
            } else if (nv == 5 || nv == 6 || nv == 7) {
                weatherCond = "Overcast";
            } else if (nv == 8 || nv == 9) {
                weatherCond = "Rainy";
            }
        }
        return weatherCond;
    }

    /* Draws two lines of text centered in the given width; k selects the style */
    public final void drawCenteredText(Graphics g, String text, String text2, int xpos, int ypos, int w, int k) {
        // Centres each text in the span xpos to xpos + w using the width of the font just set, the
        // second one text height lower. k 0 is plain, 1 bold, 2 bold dark red; any other k keeps
        // the current font. Example: xpos 88, w 20 and a 6-pixel text start at 88 + 7 = 95.
        g.setColor(0, 0, 0);

        if (k == 0) {
            g.setFont(makeFont(32, 0, 8));
        } else if (k == 1) {
            g.setFont(makeFont(32, 1, 8));
        } else if (k == 2) {
            g.setColor(153, 0, 0);
            g.setFont(makeFont(32, 1, 8));
        }

        g.drawString(text, xpos + (w - textWidth(text)) / 2, ypos,
                g.TOP | g.LEFT);

        g.drawString(text2, xpos + ((w - textWidth(text2)) / 2), ypos + textHeight(),
                g.TOP | g.LEFT);
    }

    /**
     * Loads the image only when p is null and returns p unchanged otherwise; a load failure is
     * printed and null is returned.
     */
    private static Image image2(Image p, String str) {
        try {
            if (p == null) {
                p = Image.createImage(str);
            }
        } catch (Exception e) {

            System.out.println("loadImage" + str);
        }
        return p;
    }

    /**
     * serviceRepaints makes the requested repaint run before refresh returns, so callers see the
     * new frame drawn from the state set just before the call.
     */
    public final void refresh() {
        repaint();
        serviceRepaints();
    }

    /**
     * Also stores the font in the field so textWidth and textHeight measure with it; Font.getFont
     * takes face, style and size in that order, with style 1 bold and size 8 small.
     */
    public final Font makeFont(int type, int format, int size) {
        font = Font.getFont(type, format, size);
        return font;
    }

    /**
     * Falls back to the default font when none has been made yet.
     */
    public final int textWidth(String arg) {
        if (font == null) {
            font = Font.getDefaultFont();
        }
        return font.stringWidth(arg);
    }

    public final int textHeight() {
        if (font == null) {
            font = Font.getDefaultFont();
        }
        return font.getHeight();
    }

    /* Submits the score, then exits */
    public final void submitScore() {
        // Hands the cash and slotName to a HighscoreFetcher, runs its download, marks the scores
        // loaded and exits the application; an exception skips the exit.
        try {
            scoreFetcher = new HighscoreFetcher(menu, 33, 9, 1, 5, 0, gamemodule.cash, slotName);

            scoreFetcher.download();
            menu.loadScores = true;
            scoreFetcher = null;
            stopTimer();
            parent.exitApp();
        } catch (Exception err) {
            System.out.println("Caught problem in fc");
        }
    }

    /* Fetches the scores */
    public final void fetchScores() {
        // Same fetch without a score or name; the application keeps running.
        try {
            scoreFetcher = new HighscoreFetcher(menu, 33, 9, 1, 1, 0, 0, null);
            scoreFetcher.download();
            menu.loadScores = true;
            scoreFetcher = null;
            stopTimer();
        } catch (Exception err) {
            System.out.println("Caught problem in fc");
        }
    }

    /**
     * Clears sales, the open list and the item groups, stops both timers and returns to the menu;
     * the timers are stopped even when the clearing throws.
     */
    private void resetGame() {
        try {

            helpIndex = 0;
            gamemodule.resetSales();
            gamemodule.recalcTotals();

            quantity = 0;
            itemQtty = 0;
            locations.removeAllElements();
            toggledItems.clear();

        } catch (Exception err) {
        }

        menuIndex = 0;
        stopTimer();
        if (bookingTimer != null) {
            bookingTimer.cancel();
        }
        bookingTimer = null;

        gotoMenu();
    }

    /* Continuous change while a key is held */
    public final void keyRepeated(int keyCode) {
        // Held keys act only on the fuel and booking screens: on fuel each repeat moves one unit
        // for 10 cash within 0 to 100, and on bookings it adjusts the selected sale price.
        int action = getGameAction(keyCode);

        if (screen.equals("fuleRoom")) {
            if (action == RIGHT && gamemodule.fuelLevel < 100) {
                gamemodule.fuelLevel = gamemodule.fuelLevel + 1;
                gamemodule.cash = gamemodule.cash - 10;
                refresh();
            } else if (action == LEFT && gamemodule.fuelLevel > 0) {
                gamemodule.fuelLevel = gamemodule.fuelLevel - 1;
                gamemodule.cash = gamemodule.cash + 10;
                refresh();
            }
        } else if (screen.equals("bookRooms")) {
            if (action == RIGHT || action == LEFT) {
                gamemodule.adjustSalePrice(action, menuIndex);
                refresh();
            }
        }
    }

    /**
     * Unlocks keyPressed so the next press is handled; presses while locked are ignored.
     */
    public final void keyReleased(int keyCode) {
        lock = 0;
    }

    /**
     * Handles one press per key-down: soft keys are normalised, then the start-up screens, help,
     * the pause menu, the star key and each game screen are checked in that order. Every branch
     * edits state and most end in refresh.
     */
    public final void keyPressed(int keyCode) {
        try {
            // getGameAction maps keys to UP, DOWN, LEFT, RIGHT or FIRE; the two soft keys, each
            // reported under two codes, are then forced to -6 and -7 so later checks can compare
            // action with them.
            int action = getGameAction(keyCode);

            // Soft keys are reported as -6 (left) and -7 (right)
            if (keyCode == -6 || keyCode == -20) {
                action = -6;
            } else if (keyCode == -7 || keyCode == -21) {
                action = -7;
            }

            // logo stays true until the splash is dismissed, so before the menu any key only
            // advances logo to splash, once loading is complete, and splash to the menu.
            if (logo) {
                if (screen.equals("logo") && im >= count) {
                    logoImage = null;
                    screen = "splash";
                    try {
                        stopPlayer();
                        // The start tune plays only when menu.soundIndex is not 0.
                        if (p == null
                                && menu.soundIndex != 0) {
                            playSound("/CST_sounds/CSt.mid", "audio/midi");
                        }
                    } catch (Exception ex) {
                        System.out.println("cst mid" + ex);
                    }
                    // Stopping the 30 ms loading timer lets drawSplash start its own 2000 ms
                    // timer.
                    stopTimer();
                } else if (screen.equals("splash")) {
                    splashImage = null;
                    gotoMenu();
                    logo = false;
                }
                refresh();
            } else {

                // lock is cleared only in keyReleased, so holding a key acts once.
                if (lock == 0) {
                    lock = 1;

                    // With help open only -6, which closes it, and UP or DOWN, which page through
                    // it, are handled.
                    if (openhelp) {
                        if (keyCode == -6) {
                            openhelp = false;
                            txtscreen.pageIndex = 0;
                            refresh();

                            // Closing help on the report resumes its clock, which was paused when
                            // help opened.
                            if (screen.equals("feedback")) {
                                startMillis += System.currentTimeMillis() - pausedAt;
                                pausedAt = 0;
                                startTimer(150);
                            }
                        } else if (action == UP || action == DOWN) {
                            txtscreen.changePage(helpLines, action);
                            refresh();
                        }
                    } else if (screen.equals("callInter")) {

                        if (action == UP || action == DOWN) {
                            menu.scrollMenu(action, menuItems, 2);
                        } else if (action == -6) {
                            // Entry 0 resumes the saved screen; entry 1 quits to the main menu.
                            if (menuIndex == 0) {
                                if (previousScreen.equals("feedback")) {
                                    screen = "feedback";
                                    startMillis += System.currentTimeMillis() - pausedAt;
                                    pausedAt = 0;
                                    startTimer(150);
                                    refresh();
                                } else {
                                    screen = previousScreen;
                                    menuIndex = previouMenuIndex;
                                    refresh();
                                }
                                previousScreen = "";
                                previouMenuIndex = 0;

                            } else if (menuIndex == 1) {
                                gotoMenu();
                                menuIndex = 0;
                                previousScreen = "";
                                previouMenuIndex = 0;
                            }
                        }
                        refresh();
                    } else if (!screen.equals("menupage") && keyCode == KEY_STAR) {
                        // The star key abandons the game from any screen but the main menu, once
                        // help and the pause menu have been ruled out.
                        resetGame();
                    } /* Quit game */ else if (screen.equals("exitGame")) {
                        if (action == -6) {
                            screen = "menupage";
                        } else if (action == -7) {
                            // After bankruptcy, quitting asks about saving the score first.
                            if (canSaveScore) {
                                screen = "saveHighScore";
                            } else {
                                screen = "exitsplash";
                            }
                        }
                        refresh();
                    } else if (screen.equals("menupage")) {

                        if (action == UP || action == DOWN) {
                            menu.scrollMenu(action, mainMenuItems, 7);
                        } else if (action == FIRE || action == -6) {
                            menu.activateSelection();
                        }
                    } else if (screen.equals("help") || screen.equals("highscores") || screen.equals("about")) {
                        if ((action == UP || action == DOWN) && screen.equals("help")) {
                            txtscreen.changePage(help, action);
                        } else if ((action == UP || action == DOWN) && screen.equals("highscores")) {
                            txtscreen.changePage(menu.names, action);
                        } else if ((action == UP || action == DOWN) && screen.equals("about")) {
                            txtscreen.changePage(about, action);
                        } else if (action == -6) {

                            // The score list cannot be left while it is still loading.
                            if (menu.loadScores || !screen.equals("highscores")) {
                                gotoMenu();
                            }

                        }
                        refresh();
                    } else if (screen.equals("loadGame")) {

                        if (action == -6) {
                            gotoMenu();
                        } else if (action == -7 && slotNames != null) {
                            // The game is marked as started from a slot before
                            // gamemodule.loadSavedGame runs.
                            slotName = slotNames[menuIndex];
                            loadedFromSlot = true;
                            gamemodule.loadSavedGame();
                        } else if (action == UP || action == DOWN) {
                            menu.scrollMenu(action, slotNames, slotNames.length);
                        }
                        refresh();
                    } else if (screen.equals("gameslot")) {

                        // -6 clears the prompt and any override request, then passes the key to
                        // the text entry like other keys.
                        if (action == -6) {
                            slotMessage1 = "";
                            slotMessage2 = "";
                            overrideSlot = false;

                            textEntry.handleKey(keyCode, action);

                        } else if (action == -7) {

                            // The trimmed text becomes the slot name. A first -7 only validates:
                            // an existing name or a full store sets a flag and asks; a second -7
                            // with a flag set confirms.
                            slotName = textEntry.text.toString().trim();
                            if (overrideSlot) {
                                slotMessage1 = "";
                                slotMessage2 = "";
                                overrideSlot = false;
                                replaceOldest = false;
                                loadedFromSlot = false;
                                // Destination selection is entered before saving so the record
                                // stores that screen; presaveContents(true) overwrites the named
                                // slot with fresh destinations.
                                enterDestinationSelect();

                                presaveContents(true);
                            } else if (replaceOldest) {
                                slotMessage1 = "";
                                slotMessage2 = "";
                                loadedFromSlot = false;
                                enterDestinationSelect();

                                // appendSlot reads replaceOldest, so the flags are cleared only
                                // after it has dropped the oldest record and stored this game
                                // last.
                                appendSlot();

                                overrideSlot = false;
                                replaceOldest = false;
                            } else if (slotName.equals("")) {
                                slotMessage1 = "Please enter a name";
                                slotMessage2 = "for your boat.";
                            } else if (slotExists()) {
                                slotMessage1 = "Slot already in use";
                                slotMessage2 = "You want to override?";
                                overrideSlot = true;
                            } else if (isDatabaseFull()) {
                                slotMessage1 = "Database full.";
                                slotMessage2 = "Do you want to override?";
                                replaceOldest = true;
                            } else {
                                // Nothing is saved yet; the later presaveContents call appends the
                                // record because the name is not found.
                                loadedFromSlot = false;
                                enterDestinationSelect();
                            }
                        } else {
                            slotMessage1 = "";
                            slotMessage2 = "";
                            textEntry.handleKey(keyCode, action);
                        }
                    } else if (screen.equals("destinationselaction")) {

                        // Destinations wrap inside the level's range: at level 1, LEFT from 0 goes
                        // to 3 and RIGHT from 3 goes to 0.
                        if (keyCode == KEY_NUM1 || action == LEFT) {
                            destIndex--;
                            if (destIndex < gamemodule.firstDestination) {
                                destIndex = gamemodule.lastDestination;
                            }
                            refresh();
                        } else if (keyCode == KEY_NUM3 || action == RIGHT) {
                            destIndex++;
                            if (destIndex > gamemodule.lastDestination) {
                                destIndex = gamemodule.firstDestination;
                            }
                            refresh();
                        } else if (keyCode == KEY_NUM0) {
                            openhelp = true;
                            wrapHelpPage();
                            refresh();
                        } else if (keyCode == KEY_NUM7 || keyCode == -6) {
                            // A game loaded from a slot backs out to the main menu with entry 1
                            // selected; a new game goes back to naming.
                            if (loadedFromSlot) {
                                menuIndex = 1;
                                gotoMenu();
                            } else {
                                screen = "gameslot";
                            }
                            refresh();
                        } else if (keyCode == KEY_NUM9 || keyCode == -7) {
                            // returnToShip sees the screen still set to destination selection, so
                            // it rebuilds the item groups before showing the ship screen.
                            returnToShip();
                            refresh();
                        }
                    } else if (screen.equals("shipCustomization")) {

                        // Arrow keys page the list only outside the purchase panel.
                        if (!openhelp && (action == UP || action == DOWN) && purchaseMode == 0) {
                            menu.scrollPaged(action, locations.size(), visibleRows);
                        } else if (keyCode == KEY_POUND && purchaseMode == 0 && quantityMode == 0) {
                            // keepWeather keeps the four forecasts for the next visit to
                            // destination selection.
                            keepWeather = true;
                            enterDestinationSelect();
                        } // Collapse the opened group
                        else if (action == LEFT && purchaseMode == 0 && loggedItemIndex != -1) {
                            // The cursor returns to the group row that was expanded.
                            menuIndex = loggedItemIndex;
                            loggedItemIndex = -1;
                            currentItem = "";
                            locations.removeAllElements();
                            renderRows();
                        } // Expand the selected group
                        else if (action == RIGHT && purchaseMode == 0) {
                            // The selected row is matched against each group key rebuilt from
                            // current counts; if an item row is selected no group matches and
                            // loggedItemIndex is unchanged.
                            for (int i = 0; i < gamemodule.labels.length; i++) {
                                String loggedItemName = gamemodule.labels[i] + "`" + gamemodule.groupCounts[i]
                                        + "^" + gamemodule.groupPercents[i];
                                if (loggedItemName.equals(selectedRow)) {
                                    loggedItemIndex = i;
                                    currentItem = gamemodule.labels[i] + "`" + gamemodule.groupCounts[i]
                                            + "^" + gamemodule.groupPercents[i];
                                    menuIndex = i;
                                    break;
                                }
                            }
                            locations.removeAllElements();
                            renderRows();
                        } else if (action == FIRE && selectedItemName != null && purchaseMode == 0 && quantityMode == 0) {
                            // While a report is pending the first four names in itemNames cannot
                            // be opened; any other item, or any item when no report is pending,
                            // opens the purchase panel.
                            if (!reportPending || (!selectedItemName.trim().equals(itemNames[0].trim()) && !selectedItemName.trim().equals(itemNames[1].trim())
                                    && !selectedItemName.trim().equals(itemNames[2].trim()) && !selectedItemName.trim().equals(itemNames[3].trim()))) {
                                purchaseMode = 1;
                                gamemodule.loadItemImage();
                            }
                        } else if (keyCode == KEY_NUM0 && quantityMode == 0) {
                            openhelp = true;
                            wrapHelpPage();
                        } else if (keyCode == -6 && gamemodule.upgradeAvailable && purchaseMode == 0 && quantityMode == 0 && !reportPending) {
                            screen = "shipUpgrade";
                        } else if (keyCode == -7 && purchaseMode == 0 && gamemodule.totalGroup0 > 0 && !reportPending) {
                            // Leaving for bookings needs gamemodule.totalGroup0 above zero and
                            // saves first, so the slot records the ship screen; resetDecks then
                            // lays out the decks from the current stock.
                            presaveContents(false);
                            screen = "bookRooms";
                            menuIndex = 0;
                            resetDecks();
                        } else if (keyCode == -7 && purchaseMode == 0 && gamemodule.totalGroup0 > 0 && reportPending) {
                            // With a report pending, -7 goes back to the report instead, adding
                            // the paused span to startMillis before restarting its timer.
                            screen = "feedback";
                            resetDecks();
                            startMillis += System.currentTimeMillis() - pausedAt;
                            pausedAt = 0;
                            reportPending = false;
                            startTimer(150);
                        } /* Buy */ else if ((keyCode == KEY_NUM3 || keyCode == -7) && selectedItemName != null && purchaseMode == 1 && quantityMode == 0
                                && gamemodule.canBuy == 1 && gamemodule.freeSpace >= requiredCount && gamemodule.cash > Integer.parseInt(price)) {
                            // Buying needs the canBuy flag set by the last paint of drawPurchase,
                            // enough free space and cash strictly above the price: with price 500,
                            // cash of 500 is refused.
                            quantityMode = 1;
                            tradeType = "buy";
                        } /* Sell */ else if (keyCode == KEY_NUM2 && selectedItemName != null && purchaseMode == 1 && quantityMode == 0
                                && gamemodule.canSell == 1 && itemQtty > 0) {
                            // Selling needs the canSell flag, which drawPurchase sets only when
                            // the item is in stock.
                            quantityMode = 1;
                            tradeType = "sell";
                        } else if ((keyCode == KEY_NUM1 || keyCode == -6) && selectedItemName != null && purchaseMode == 1 && quantityMode == 0) {
                            // Key 1 or -6 closes the purchase panel back to the list.
                            returnToShip();
                        } else if (keyCode == -6 && selectedItemName != null && quantityMode == 1) {
                            // This branch is checked before the digit branch, so -6 cancels the
                            // box instead of being typed.
                            returnToShip();
                            quantityMessage = "";
                        } /* Quantity entry */ else if (keyCode != -7 && selectedItemName != null && purchaseMode == 1 && quantityMode == 1) {
                            // At most five digits are accepted, so quantity stays below 100000; a
                            // key that is not a digit appends nothing and the old number is parsed
                            // again.
                            if (userAction.toString().length() < 5) {
                                appendDigit(keyCode);
                                try {
                                    quantity = Integer.parseInt(userAction.toString());
                                } catch (Exception ex) {
                                    System.out.println("dumpSelectedInv " + ex);
                                }
                            }
                        } /* Complete the transaction */ else if (keyCode == -7 && selectedItemName != null && purchaseMode == 1 && quantityMode == 1) {
                            // A buy completes only when getPurchaseStatus returns 0, a sale only
                            // when canSellQuantity agrees; on success the sale sound plays,
                            // applyTransaction receives the cost or the resale value, and
                            // completeTransaction rebuilds the list.
                            if (gamemodule.getPurchaseStatus() == 0 && tradeType.equals("buy")) {
                                try {
                                    stopPlayer();
                                    if (p == null
                                            && menu.soundIndex != 0) {
                                        playSound("/CST_sounds/sale.mid", "audio/midi");
                                    }
                                } catch (Exception ex) {
                                    stopPlayer();
                                }

                                gamemodule.applyTransaction(requiredCount, Integer.parseInt(price));
                                completeTransaction();
                            } else if (gamemodule.canSellQuantity() && tradeType.equals("sell")) {
                                try {
                                    stopPlayer();
                                    if (p == null
                                            && menu.soundIndex != 0) {
                                        playSound("/CST_sounds/sale.mid", "audio/midi");
                                    }
                                } catch (Exception ex) {
                                    stopPlayer();
                                }

                                gamemodule.applyTransaction(requiredCount, resale);
                                completeTransaction();
                            } else {
                                // Otherwise the typed number is cleared and a hint shown: status 1
                                // asks for more, anything else for less.
                                if (gamemodule.getPurchaseStatus() == 1) {
                                    quantityMessage = "please increase quantity";
                                } else {
                                    quantityMessage = "please reduce quantity";
                                }
                                userAction.delete(0, userAction.length());
                            }
                        }
                        refresh();

                    } else if (screen.equals("shipUpgrade")) {

                        // Buying the upgrade loads the next level's texts and destination range,
                        // sets cash to cash - upgradeCost + netWorth, for example 5000 - 8000 +
                        // 6000 = 3000, and saves after entering destination selection so the
                        // record holds the new level and that screen.
                        if (keyCode == -6) {
                            gamemodule.resetSales();
                            gamemodule.shipLevel = gamemodule.shipLevel + 1;
                            gamemodule.updateCapacity();
                            gamemodule.upgradeAvailable = false;
                            loadShipTexts();
                            gamemodule.resetFreeSpace();

                            gamemodule.cash = gamemodule.cash - gamemodule.upgradeCost + gamemodule.netWorth;
                            gamemodule.netWorth = 0;
                            gamemodule.upgradeCost = 0;

                            gamemodule.recalcTotals();
                            quantity = 0;
                            itemQtty = 0;

                            loggedItemIndex = -1;
                            menuIndex = 0;
                            enterDestinationSelect();
                            presaveContents(false);
                            refresh();
                        } else if (keyCode == KEY_NUM0) {
                            openhelp = true;
                            wrapHelpPage();
                            refresh();
                        } else if (keyCode == -7) {
                            returnToShip();
                            refresh();
                        }
                    } else if (screen.equals("gameOver") || screen.equals("gameEnd") || screen.equals("bankrrupt")) {
                        // Totals are recomputed before leaving; a completed voyage continues to
                        // destination selection and the other end screens go to the menu.
                        if (keyCode == -6) {
                            gamemodule.recalcTotals();

                            quantity = 0;
                            itemQtty = 0;

                            if (screen.equals("gameOver")) {
                                enterDestinationSelect();
                            } else {
                                gotoMenu();
                            }
                            refresh();
                        }
                    } else if (screen.equals("saveHighScore")) {
                        // -6 skips saving and shows the exit screen; -7 sets scorePending, opens
                        // the score list and starts a 200 ms RepaintTask timer if none runs.
                        if (action == -6) {
                            startTimer(2000);
                            screen = "exitsplash";
                        } else if (action == -7) {
                            menu.loadScores = false;
                            scorePending = true;
                            screen = "highscores";
                            if (timer == null) {
                                timer = new Timer();
                                RepaintTask cs = new RepaintTask(this);
                                timer.schedule(cs, 0, 200);
                            }
                        }
                    } /* Room bookings */ else if (screen.equals("bookRooms")) {
                        // Arrow keys act only when help is closed; UP and DOWN move through the
                        // room list.
                        if ((action == UP || action == DOWN) && !openhelp) {
                            menu.scrollMenu(action, gamemodule.roomNames, visibleRows);
                        } else if (keyCode == KEY_NUM0 && timer == null) {
                            // The timer == null tests keep help and the -7 actions idle while a
                            // timer is running.
                            openhelp = true;
                            wrapHelpPage();
                            refresh();
                        } else if (action == RIGHT || action == LEFT) {
                            gamemodule.adjustSalePrice(action, menuIndex);
                            refresh();
                        } else if (action == -7 && gamemodule.dirty && timer == null) {
                            // Starting bookings runs simulateDay, starts the clock and an 80 ms
                            // timer, and, if none exists, schedules a GameWatchdog timer whose
                            // period depends on reputation.
                            gamemodule.simulateDay();

                            startMillis = System.currentTimeMillis();
                            startTimer(80);
                            gamemodule.updateWeatherPenalty();

                            if (bookingTimer == null) {
                                bookingTimer = new Timer();
                                // Example: reputation 10 gives a 40 ms period, 5 gives 60 ms, and
                                // 0 or below gives 180 ms.
                                GameWatchdog peek = new GameWatchdog(this);
                                // Higher reputation runs the watchdog faster
                                if (gamemodule.reputation > 12) {
                                    bookingTimer.schedule(peek, 0, 20);
                                } else if (gamemodule.reputation > 8 && gamemodule.reputation <= 12) {
                                    bookingTimer.schedule(peek, 0, 40);
                                } else if (gamemodule.reputation > 0 && gamemodule.reputation <= 8) {
                                    bookingTimer.schedule(peek, 0, 60);
                                } else {
                                    bookingTimer.schedule(peek, 0, 180);
                                }
                            }
                            refresh();
                        } else if (action == -7 && gamemodule.totalSold == 0 && !gamemodule.dirty && timer == null) {
                            // If nothing was sold, -7 returns to the ship screen and sets dirty so
                            // bookings can be started again.
                            returnToShip();
                            gamemodule.dirty = true;
                        } else if (action == -7 && !gamemodule.dirty && timer == null) {

                            // After a run with sales, -7 continues to refuelling.
                            screen = "fuleRoom";
                            refresh();
                        }
                    } /* Refuelling */ else if (screen.equals("fuleRoom")) {
                        // Each RIGHT buys half the destination's fuel need at 10 cash per unit and
                        // refunds anything above 100. Example: destination 3 at fuel 90 buys 24
                        // units for 240, fuel would reach 114, so 14 units are refunded for 140
                        // and fuel stops at 100.
                        if (action == RIGHT && gamemodule.fuelLevel < 100) {
                            gamemodule.fuelLevel = gamemodule.fuelLevel + fuelNeeded[destIndex] / 2;
                            gamemodule.cash = gamemodule.cash - (fuelNeeded[destIndex] / 2) * 10;
                            if (gamemodule.fuelLevel > 100) {
                                // Refund the excess
                                int excess = gamemodule.fuelLevel - 100;
                                gamemodule.cash = gamemodule.cash + (excess * 10);
                                gamemodule.fuelLevel = 100;
                            }

                            // Bankruptcy is declared as soon as remaining cash cannot cover this
                            // voyage's cost of cruiseDays * 300.
                            if (gamemodule.cash < cruiseDays[destIndex] * 300) {
                                goBankrupt();
                            }
                        } else if (action == LEFT && gamemodule.fuelLevel > 0) {
                            gamemodule.fuelLevel = gamemodule.fuelLevel - 1;
                            gamemodule.cash += 10;

                        } /* Depart when enough fuel and cash are available */ else if (action == -7 && gamemodule.fuelLevel >= fuelNeeded[destIndex] && gamemodule.cash >= cruiseDays[destIndex] * 300) {

                            // Departure needs the fuel this destination requires and the full
                            // voyage cost; the cost is then charged, the report clock starts and
                            // the foghorn plays if sound is on.
                            startTimer(150);

                            try {
                                stopPlayer();
                                if (p == null
                                        && menu.soundIndex != 0) {
                                    playSound("/CST_sounds/Foghorn.mid", "audio/midi");
                                }
                            } catch (Exception ex) {
                                stopPlayer();
                            }

                            screen = "feedback";

                            gamemodule.cash = gamemodule.cash - (cruiseDays[destIndex] *
                                    300);
                            startMillis = System.currentTimeMillis();
                            gamemodule.recalcUsage();

                            startTimer(150);

                            // Report message state starts empty for the new voyage.
                            gamemodule.messageIndex = 0;
                            gamemodule.eventTimer = 0;
                            gamemodule.messageText = "";
                            refresh();
                        } else if (keyCode == KEY_NUM0) {
                            openhelp = true;
                            try {
                                stopPlayer();
                            } catch (Exception ex) {
                                System.out.println("keyCode==Canvas.KEY_NUM0 " + ex);
                            }

                            wrapHelpPage();
                            refresh();
                        }

                        refresh();
                    } else if (screen.equals("feedback")) {

                        // Without the deck view, LEFT and RIGHT switch between report tabs 0 and 1
                        // with wrap, and UP and DOWN page the report.
                        if (action == LEFT && !deckView) {
                            reportTab--;
                            if (reportTab < 0) {
                                reportTab = 1;
                            }
                        } else if (action == RIGHT && !deckView) {
                            reportTab++;
                            if (reportTab > 1) {
                                reportTab = 0;
                            }
                        } else if ((action == UP || action == DOWN) && !deckView) {
                            txtscreen.changePage(gamemodule.messageLines, action);
                            refresh();
                        } else if (action == LEFT && deckView && scrollOffset < 6) {
                            // In the deck view LEFT pans by +10 only while scrollOffset is below
                            // 6, and RIGHT pans by -10 while the deck's right end lies beyond w -
                            // 11.
                            scrollOffset = scrollOffset + 10;
                        } else if (action == RIGHT && deckView && deckEndX - w > -11) {
                            scrollOffset = scrollOffset - 10;
                        } else if (action == UP && deckView && deckLevel < 5) {
                            // Changing deck clears its sprites and seats and draws a new
                            // randomSeed, so drawPassengers creates a fresh set of passengers.
                            deckLevel = deckLevel + 1;

                            scrollOffset = 0;

                            sprites.removeAllElements();
                            passenger = null;

                            // Free all seats
                            for (int i = 0; i < seatFlags.length; i++) {
                                seatFlags[i] = 0;
                            }
                            randomSeed = Math.abs(rndSelector.nextInt() % 999);
                        } else if (action == DOWN && deckView && deckLevel > 1) {
                            deckLevel = deckLevel - 1;
                            scrollOffset = 0;

                            sprites.removeAllElements();
                            passenger = null;

                            // Free all seats
                            for (int i = 0; i < seatFlags.length; i++) {
                                seatFlags[i] = 0;
                            }
                            randomSeed = Math.abs(rndSelector.nextInt() % 999);
                        } else if (keyCode == -7) {

                            // -7 leaves the report: the list is reset, reportPending is set so the
                            // ship screen's -7 can resume it, and the clock is paused.
                            resetShipMenu();
                            reportPending = true;
                            returnToShip();

                            pausedAt = System.currentTimeMillis();

                            stopTimer();

                            gamemodule.messageLog = "";
                        } else if (keyCode == -6 && deckView) {
                            deckView = false;
                        } else if (keyCode == -6 && !deckView) {
                            // Opening the deck view draws a new randomSeed.
                            deckView = true;
                            randomSeed = Math.abs(rndSelector.nextInt() % 999);
                        } else if (keyCode == KEY_NUM0) {
                            // Help pauses the report clock; closing help resumes it.
                            pausedAt = System.currentTimeMillis();
                            stopTimer();
                            openhelp = true;
                            wrapHelpPage();
                            refresh();
                        }
                    }
                }
            }

        } catch (Exception err) {
            System.out.println("keyPressed " + err);
        }
    }

    /* Resets the deck view and shuffles the deck layouts */
    private void resetDecks() {

        // Clears the five layout arrays and the view state, then refills the layouts;
        // calculateBathrooms must run first because three of the shuffles read the bathroom shares
        // it sets.
        for (int i = 0; i < serviceSlots.length; i++) {
            serviceSlots[i] = 0;
        }
        for (int i = 0; i < entertainSlots.length; i++) {
            entertainSlots[i] = 0;
        }
        for (int i = 0; i < foodSlots.length; i++) {
            foodSlots[i] = 0;
        }
        for (int i = 0; i < hotelSlots.length; i++) {
            hotelSlots[i] = 0;
        }
        for (int i = 0; i < roomSlots.length; i++) {
            roomSlots[i] = 0;
        }

        scrollOffset = 0;

        sprites.removeAllElements();
        passenger = null;

        for (int i = 0; i < seatFlags.length; i++) {
            seatFlags[i] = 0;
        }
        // The view reopens on deck 5, the top deck.
        deckLevel = 5;
        menu.scroller = 0;

        calculateBathrooms();
        shuffleServices();
        shuffleEntertainment();
        shuffleFood();
        shuffleHotel();
        shuffleOffices();
    }

    /* Resets the inventory menu */
    private void resetShipMenu() {
        // Collapses every group and rebuilds the rows from toggledItems as it stands, without
        // registering the groups again.
        menuIndex = 0;
        menu.scroller = 0;
        loggedItemIndex = -1;
        currentItem = "";
        locations.removeAllElements();
        renderRows();
    }

    /* Draws the purchase screen of the selected item */
    private void drawPurchase(Graphics await) {

        // Draws the purchase panel and also sets gamemodule.canSell and canBuy, which the sell and
        // buy keys then require.
        int xx = 0;

        if (tile != null) {
            for (int i = 0; i < 4; i++) {
                await.drawImage(tile, xx, 0, await.TOP | await.LEFT);
                xx += tile.getWidth();
            }
        }

        drawBox(11, 28, 153, 149);

        drawButton(13, 161, 52, 15, panelText[4]);

        // Sell
        if (itemQtty > 0) {
            drawButton(66, 161, 52, 15, panelText[9]);
            gamemodule.canSell = 1;
        } else {
            gamemodule.canSell = 0;
        }

        // Buy
        if (gamemodule.freeSpace >= requiredCount && gamemodule.cash > Integer.parseInt(price)) {
            // The buy button follows the same rule as the buy key: free space at least
            // requiredCount and cash above the price.
            drawButton(w - 11 - 46, 161, 44, 15, panelText[5]);
            gamemodule.canBuy = 1;
        } else {
            gamemodule.canBuy = 0;
        }

        int shelves[] = {0, 42, 84, 126, 168, 210, 252, 294, 336, 378};

        if (onShelf != null) {
            await.setColor(120, 81, 3);
            // The item image is centred horizontally and within a 74-pixel band from y 46, on a
            // frame 2 pixels larger on each side.
            await.fillRect(((int) ((w - onShelf.getWidth())) / 2) - 2, 46 + ((74 - onShelf.getHeight()) / 2) - 2,
                    onShelf.getWidth() + 4, onShelf.getHeight() + 4);

            await.drawImage(onShelf, ((int) ((w - onShelf.getWidth())) / 2), 46 + ((74 - onShelf.getHeight()) / 2), await.TOP | await.LEFT);
        }

        drawCenteredText(await, selectedItemName.trim(), "", 11, 33, 153, 1);

        await.setFont(makeFont(32, 0, 8));

        // Lines descriptionStart to descriptionEnd of the shared description text are drawn by
        // txtscreen.
        txtscreen.drawRangeList(await, deckRoomText, gamemodule.descriptionStart, gamemodule.descriptionEnd);
        await.drawString("Inv " + itemQtty + "      Sell $" + resale + "    $" + price,
                16, 149, await.TOP | await.LEFT);
    }

    /**
     * Black outline with the panel colour filled one pixel inside; the parameters w and h shadow
     * the canvas size fields.
     */
    public final void drawBox(int x, int y, int w, int h) {
        g.setColor(0, 0, 0);
        g.drawRect(x, y, w, h);
        g.setColor(221, 187, 170);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
    }

    /**
     * Draws a layered button of black, white, dark gold and gold rectangles, each inset from the
     * last, then a bold label centred across w. Example: w 52 and a 30-pixel label put the text at
     * ax + 11.
     */
    public final void drawButton(int ax, int ay, int w, int h, String aText) {
        g.setColor(0, 0, 0);
        g.fillRect(ax, ay, w, h);

        g.setColor(255, 255, 255);
        g.fillRect(ax + 1, ay + 1, w - 2, h - 2);

        g.setColor(187, 142, 1);
        g.fillRect(ax + 2, ay + 2, w - 3, h - 3);

        g.setColor(255, 204, 0);
        g.fillRect(ax + 2, ay + 2, w - 4, h - 4);

        g.setColor(0, 0, 0);

        g.setFont(makeFont(32, 1, 8));

        g.drawString(aText, ((int) (w - textWidth(aText)) / 2) + ax, ay + 3, g.TOP | g.LEFT);
    }

    /* Draws the quantity entry box */
    private void drawQuantity(Graphics await) {
        // Draws the quantity box over the tiled top: a label, a white field showing the typed
        // digits, two buttons and the hint.
        int xx = 0;

        if (tile != null) {
            for (int i = 0; i < 4; i++) {
                await.drawImage(tile, xx, 0, await.TOP | await.LEFT);
                xx += tile.getWidth();
            }
        }

        int x = 28, y = 90, w = 130;
        int h = 60;

        drawBox(x, y, w, h);

        // Input field
        await.setColor(255, 255, 255);
        // The field is centred vertically on y + 22 using the current font height.
        await.fillRect(x + 62, y + 22 - textHeight() / 2, 50, 12);

        drawButton(30, 135, 63, 15, panelText[4]);

        drawButton(x + 65, y + 45, 63, 15, panelText[6]);

        drawCenteredText(await, "Quantity", "", x, y + 22 - textHeight() / 2, 60, 1);

        await.setFont(makeFont(32, 0, 8));
        await.drawString("" + userAction.toString(), x + 64, y + 22 - textHeight() / 2 + 1,
                await.TOP | await.LEFT);
        drawCenteredText(await, quantityMessage, "", x + 2, y + 30, w - 4, 0);
    }

    /* Draws the service list of the ship */
    private void drawShipScreen(Graphics g, int strLen, int len) {

        // Draws at most len rows starting at menu.scroller and, while doing so, parses the row at
        // menuIndex into the selection fields the key handler uses.
        try {
            gamemodule.drawBackground(g);
            gamemodule.drawStatusBar(g);
            gamemodule.drawScrollArrows(g, w - 8, shp[gamemodule.shipLevel - 1].getHeight() + 15, h - 22);
            if (gamemodule.upgradeAvailable && !reportPending) {
                drawButton(5, h - 15, 60, 15, panelText[7]);
            }

            if (gamemodule.totalGroup0 > 0 && !reportPending) {
                drawButton(w - 47, h - 15, 40, 15, panelText[8]);
            } else if (reportPending) {
                drawButton(w - 47, h - 15, 46, 15, panelText[15]);
            }

            g.setColor(0, 0, 0);

            g.setFont(makeFont(32, 1, 8));

            // A list shorter than a page reduces the number of rows drawn.
            if (strLen < len) {
                len = strLen;
            }

            g.drawString("Services          Inv.  Cost   %", 2, shp[gamemodule.shipLevel - 1].getHeight() + 2, g.TOP | g.LEFT);

            g.setFont(makeFont(32, 0, 8));

            g.drawString("$" + formatMoney("" + gamemodule.cash), w / 2 - 14, h - 12, g.TOP | g.LEFT);

            // Rows start below the ship image and the column header; each row is one text height
            // tall.
            int x = shp[gamemodule.shipLevel - 1].getHeight() + textHeight() + 5;

            for (int i = menu.scroller; i < menu.scroller + len; i++) {
                if (i >= locations.size()) {
                    break;
                }

                // The highlight and the selection parsing happen only for the row at menuIndex.
                if (i == menuIndex) {
                    g.setColor(255, 255, 255);
                    g.fillRoundRect(10, x - 1, w - 20, 12, 5, 5);

                    try {
                        selectedRow = (String) locations.elementAt(i);

                        // Child rows: "`name*inventory^price%resale"
                        if (selectedRow.startsWith("`")) {

                            // Example: "`Deluxe*2^300%150" gives name Deluxe, stock 2, price "300"
                            // and resale 150.
                            int idnExt = selectedRow.indexOf("*");
                            int idnExtr = selectedRow.indexOf("^");
                            int idnExtrr = selectedRow.indexOf("%");

                            selectedItemName = selectedRow.substring(1, idnExt);
                            itemQtty = Integer.parseInt(selectedRow.substring(idnExt + 1, idnExtr));
                            price = selectedRow.substring(idnExtr + 1, idnExtrr);
                            resale = Integer.parseInt(selectedRow.substring(idnExtrr + 1));
                        } else {
                            // A group row clears the selection, which disables FIRE and the trade
                            // keys.
                            selectedItemName = null;
                        }
                    } catch (Exception err) {
                        System.out.println("pChildMenu " + err);
                    }
                }

                String itx = (String) locations.elementAt(i);

                // Group rows: "name`count^percent"
                if (!itx.startsWith("`")) {
                    g.setColor(0, 0, 0);
                    g.setFont(makeFont(32, 0, 8));

                    int indexOfF = itx.indexOf("`");
                    int rd = itx.indexOf("^");
                    String rt = itx.substring(0, indexOfF);
                    String ry = itx.substring(indexOfF + 1, rd);
                    String ty = itx.substring(rd + 1);

                    // A group shows - when its label equals the label part of currentItem, the
                    // expanded group, and + otherwise.
                    if (currentItem.equals("") || !currentItem.substring(0, currentItem.indexOf("`")).equals(itx.substring(0, indexOfF))) {
                        VoyageScreen.drawLabel(g, "+", 0, x);
                    } else {
                        VoyageScreen.drawLabel(g, "-", 0, x);
                    }

                    g.drawString("" + rt.trim(), 12, x, g.TOP | g.LEFT);
                    // Count and percent are centred in 20-pixel spans at x 88 and 150.
                    drawCenteredText(g, "" + ry.trim(), "", 88, x, 20, 0);
                    drawCenteredText(g, "-", "", 120, x, 26, 0);
                    drawCenteredText(g, "" + ty.trim(), "", 150, x, 20, 0);
                } else {
                    g.setColor(0, 0, 0);
                    g.setFont(makeFont(32, 0, 8));

                    int indexOfF = itx.indexOf("*");
                    int rd = itx.indexOf("^");
                    int adr = itx.indexOf("%");
                    String rt = itx.substring(1, indexOfF);
                    String ry = itx.substring(indexOfF + 1, rd);
                    String ty = itx.substring(rd + 1, adr);
                    itx.substring(adr + 1);

                    g.drawString("" + rt.trim(), 12, x, g.TOP | g.LEFT);
                    drawCenteredText(g, "" + ry, "", 88, x, 20, 0);
                    drawCenteredText(g, "$" + ty, "", 120, x, 20, 0);
                }

                x += textHeight();
            }

            // The hint follows directly after the last drawn row.
            drawCenteredText(g, "Press '#' key to return to cruise", "destinations.", 0, x - 2, w, 0);
        } catch (Exception ex) {
            System.out.println("error # " + ex);
        }
    }

    /* Builds the list rows; the expanded group is followed by its items */
    public final void renderRows() {
        // Appends one row per group label in the same label`count^percent form as the toggledItems
        // keys, and after the group at loggedItemIndex appends its items with a leading backquote.
        // It only appends, so callers clear locations first.
        for (int i = 0; i <= gamemodule.labels.length - 1; i++) {
            String el = gamemodule.labels[i] + "`"
                    + gamemodule.groupCounts[i] + "^"
                    + gamemodule.groupPercents[i];

            locations.addElement(el);

            // The lookup rebuilds the key from current counts, so it finds nothing if they changed
            // since registerItems ran.
            if (loggedItemIndex == i && toggledItems.containsKey(gamemodule.labels[i] + "`"
                    + gamemodule.groupCounts[i] + "^"
                    + gamemodule.groupPercents[i])) {
                Vector childRows = (Vector) toggledItems.get(gamemodule.labels[i] + "`"
                        + gamemodule.groupCounts[i] + "^"
                        + gamemodule.groupPercents[i]);
                for (int v = 0; v < childRows.size(); v++) {
                    String grP = (String) childRows.elementAt(v);
                    locations.addElement("`" + grP);
                }
            }
        }
    }

    /**
     * Adds an empty item list for each group.
     *
     * @param keys group names
     * @param gQty group counts
     * @param cContent group percents
     */
    public final void registerItems(String[] keys, int[] gQty, int[] cContent) {
        // Each key joins name, count and percent as name`count^percent, mapped to a new empty
        // Vector; two groups giving the same key would share one entry.
        for (int i = 0; i < keys.length; i++) {
            toggledItems.put(keys[i] + "`" + gQty[i] + "^"
                    + cContent[i], new Vector());
        }
    }

    /* Fills the item list of each group */
    public final void supplyObjects() {

        // The four tables are parallel: group i uses the names, stock, cost and price arrays at
        // the same position, and each item's arrays must be at least as long as its names.
        String[][] itSet = {gamemodule.roomNames, gamemodule.facilityNames, gamemodule.bathroomNames, gamemodule.barNames,
            gamemodule.restaurantNames, gamemodule.entertainmentNames, gamemodule.shopNames};

        int[][] qtSet = {gamemodule.stock0, gamemodule.stock1, gamemodule.stock2, gamemodule.stock3,
            gamemodule.stock4, gamemodule.stock5, gamemodule.stock6};

        int[][] pcSet = {gamemodule.costTable0, gamemodule.costTable1, gamemodule.costTable2, gamemodule.costTable3,
            gamemodule.costTable4, gamemodule.costTable5, gamemodule.costTable6};

        int[][] prSet = {gamemodule.priceTable0, gamemodule.priceTable1, gamemodule.priceTable2, gamemodule.priceTable3,
            gamemodule.priceTable4, gamemodule.priceTable5, gamemodule.priceTable6};

        // Each item of the seven groups becomes name*stock^cost%price, the form drawShipScreen
        // parses once renderRows adds the backquote.
        for (int group = 0; group < 7; group++) {
            if (toggledItems.containsKey(gamemodule.labels[group] + "`"
                    + gamemodule.groupCounts[group] + "^"
                    + gamemodule.groupPercents[group])) {

                Vector loggedGroupVector = (Vector) toggledItems.get(gamemodule.labels[group]
                        + "`" + gamemodule.groupCounts[group] + "^"
                        + gamemodule.groupPercents[group]);

                for (int it = 0; it < itSet[group].length; it++) {
                    loggedGroupVector.addElement(itSet[group][it] + "*"
                            + qtSet[group][it] + "^"
                            + pcSet[group][it] + "%"
                            + prSet[group][it]);
                }
            }
        }
    }

    /**
     * Closes any purchase or quantity panel and shows the ship screen; when called from
     * destination selection it first rebuilds the item groups and rows from gamemodule.
     */
    public final void returnToShip() {
        keepWeather = false;

        userAction.delete(0, userAction.length());
        purchaseMode = 0;
        quantityMode = 0;

        if (screen.equals("destinationselaction")) {
            menuIndex = 0;
            menu.scroller = 0;
            loggedItemIndex = -1;
            currentItem = "";
            locations.removeAllElements();
            toggledItems.clear();
            registerItems(gamemodule.labels, gamemodule.groupCounts, gamemodule.groupPercents);
            supplyObjects();
            renderRows();
        }
        screen = "shipCustomization";
        refresh();
    }

    /* Appends the digit of the pressed key to the quantity */
    private void appendDigit(int keyCode) {

        // Maps number keys to their digit and ignores the rest; the hint is cleared on any key.
        quantityMessage = "";
        try {
            if (keyCode == KEY_NUM1) {
                // append returns the same buffer, so the assignment keeps userAction pointing at
                // one object.
                userAction = userAction.append("1");
            } else if (keyCode == KEY_NUM2) {
                userAction = userAction.append("2");
            } else if (keyCode == KEY_NUM3) {
                userAction = userAction.append("3");
            } else if (keyCode == KEY_NUM4) {
                userAction = userAction.append("4");
            } else if (keyCode == KEY_NUM5) {
                userAction = userAction.append("5");
            } else if (keyCode == KEY_NUM6) {
                userAction = userAction.append("6");
            } else if (keyCode == KEY_NUM7) {
                userAction = userAction.append("7");
            } else if (keyCode == KEY_NUM8) {
                userAction = userAction.append("8");
            } else if (keyCode == KEY_NUM9) {
                userAction = userAction.append("9");
            } else if (keyCode == KEY_NUM0) {
                userAction = userAction.append("0");
            }
        } catch (Exception err) {
            System.out.println("QuilityAction " + err);
        }
        refresh();
    }

    private void completeTransaction() {
        // Applies the typed quantity to the inventory and recomputes totals, then rebuilds
        // toggledItems and the rows from scratch so the group keys carry the new counts; the
        // panels close last.
        userAction.delete(0, userAction.length());

        gamemodule.updateInventory(quantity);
        tradeType = "";
        gamemodule.recalcTotals();
        quantity = 0;
        itemQtty = 0;

        locations.removeAllElements();
        toggledItems.clear();

        registerItems(gamemodule.labels, gamemodule.groupCounts, gamemodule.groupPercents);
        supplyObjects();
        renderRows();

        purchaseMode = 0;
        quantityMode = 0;
    }

    private void enterDestinationSelect() {

        // Clears the report messages and any typed quantity, shows destination selection and,
        // unless keepWeather was set, draws four new forecasts; keepWeather is consumed either
        // way.
        gamemodule.messages.removeAllElements();
        gamemodule.messageLog = "";

        txtscreen.pageIndex = 0;

        userAction.delete(0, userAction.length());
        screen = "destinationselaction";
        purchaseMode = 0;
        quantityMode = 0;

        slotMessage1 = "";
        slotMessage2 = "";
        if (keepWeather) {
            keepWeather = false;
        } else {
            weather[0] = randomWeather();
            weather[1] = randomWeather();
            weather[2] = randomWeather();
            weather[3] = randomWeather();
        }

        refresh();
    }

    public final void goBankrupt() {
        // Stops the timer, resets the inventory through gamemodule, allows saving the score on
        // quit and drops any pending report.
        screen = "bankrrupt";
        stopTimer();

        gamemodule.resetInventory();
        canSaveScore = true;
        reportPending = false;
    }

    /* Inserts thousands separators */
    public static String formatMoney(String s) {
        // Inserts commas by character count for four to seven characters: "1234" gives "1,234",
        // "123456" gives "123,456", and "1234567" gives "1,234,567" after the second insert at 5.
        // Other lengths come back unchanged.
        StringBuffer sb = new StringBuffer("" + s);

        // After the two inserts the length is 9, so none of the following cases applies.
        if (sb.length() == 7) {
            sb.insert(1, ',');
            sb.insert(5, ',');
        }

        if (sb.length() == 6) {
            sb.insert(3, ',');
        } else if (sb.length() == 5) {
            sb.insert(2, ',');
        } else if (sb.length() == 4) {
            sb.insert(1, ',');
        }

        return sb.toString();
    }

    /* Splits each bathroom type over three decks; the last gets the remainder */
    private void calculateBathrooms() {

        // Example: a stock of 7 gives shares 2, 2 and 3; a stock of 2 gives 0, 0 and 2.
        try {
            // Every share is zeroed first so a type without stock keeps none from an earlier call.
            bathSlotA1 = bathSlotA2 = bathSlotA3 = bathSlotB1 = bathSlotB2 = bathSlotB3 = bathSlotC1 = bathSlotC2 = bathSlotC3 = 0;
            if (gamemodule.stock2[0] != 0) {
                bathSlotA1 = gamemodule.stock2[0] / 3;
                bathSlotA2 = gamemodule.stock2[0] / 3;
                bathSlotA3 = (gamemodule.stock2[0] / 3) + (gamemodule.stock2[0] - ((gamemodule.stock2[0] / 3) * 3));
            }
            if (gamemodule.stock2[1] != 0) {
                bathSlotB1 = gamemodule.stock2[1] / 3;
                bathSlotB2 = gamemodule.stock2[1] / 3;
                bathSlotB3 = (gamemodule.stock2[1] / 3) + (gamemodule.stock2[1] - ((gamemodule.stock2[1] / 3) * 3));
            }
            if (gamemodule.stock2[2] != 0) {
                bathSlotC1 = gamemodule.stock2[2] / 3;
                bathSlotC2 = gamemodule.stock2[2] / 3;
                bathSlotC3 = (gamemodule.stock2[2] / 3) + (gamemodule.stock2[2] - ((gamemodule.stock2[2] / 3) * 3));
            }

        } catch (Exception err) {
            System.out.println("calculateBathRoom " + err);
        }
    }

    /* Random order of the top deck items */
    private void shuffleServices() {

        // Draws codes 0 to 4 at random, keeps a draw only while that type still has items left and
        // writes it to the next slot; it stops when all five counts reach zero. With a 2 and b 1,
        // one possible order is 0, 1, 0. With all counts zero it draws once and writes nothing.
        int a, b, c, d, e;

        int x = 0;
        // Counts come from stock5 positions 2, 3, 4, 7 and 9, in the order of drawTopDeck's image
        // array.
        a = gamemodule.stock5[2];
        b = gamemodule.stock5[3];
        c = gamemodule.stock5[4];
        d = gamemodule.stock5[7];
        e = gamemodule.stock5[9];

        int ah = 0;
        do {
            ah = (Math.abs(rndSelector.nextInt() % 5));
            if (ah == 0 && a != 0) {
                --a;
                serviceSlots[x++] = ah;
            } else if (ah == 1 && b != 0) {
                --b;
                serviceSlots[x++] = ah;
            } else if (ah == 2 && c != 0) {
                --c;
                serviceSlots[x++] = ah;
            } else if (ah == 3 && d != 0) {
                --d;
                serviceSlots[x++] = ah;
            } else if (ah == 4 && e != 0) {
                --e;
                serviceSlots[x++] = ah;
            }
        } while (a != 0 || b != 0 || c != 0 || d != 0 || e != 0);
    }

    /**
     * Draws pd items in their shuffled order, each overlapping the previous by 10 pixels and
     * centred vertically against the basketball image, then the passengers, and stores the right
     * end in deckEndX.
     */
    private void drawTopDeck(Graphics g, int xance) {
        // Precedence makes this (((xance * 15) / 100) * randomSeed) % 3 + 1, between 1 and 3 for
        // non-negative input. Example: xance 40 gives 6 * randomSeed; with randomSeed 7 that is 42
        // % 3 = 0, so 1.
        int nimmo = (((xance * 15) / 100) * randomSeed % 3) + 1;

        int sch = 0;
        int x = 5 + scrollOffset;

        int a, b, c, d, e;

        a = gamemodule.stock5[2];
        b = gamemodule.stock5[3];
        c = gamemodule.stock5[4];
        d = gamemodule.stock5[7];
        e = gamemodule.stock5[9];
        int pd = a + b + c + d + e;

        Image images[] = {hottubImage, largepoolImage, shuffleboardImage, basketballImage, rockclimbingImage};

        for (int i = 0; i < pd; i++) {
            g.drawImage(images[serviceSlots[i]], x, 37 + ((basketballImage.getHeight() - images[serviceSlots[i]].getHeight()) / 2),
                    g.TOP | g.LEFT);

            x += images[serviceSlots[i]].getWidth() - 10;
        }
        drawPassengers(g, nimmo);
        // deckEndX includes scrollOffset, as the RIGHT pan test in keyPressed expects.
        deckEndX = x;
    }

    /* Random order of the entertainment deck items */
    private void shuffleEntertainment() {

        // Same draw-until-empty shuffle over eleven codes: 0 to 3 from stock5 positions 0, 1, 5
        // and 6, 4 to 6 from stock6, 7 to 9 from the first bathroom shares and 10 from stock5
        // position 8.
        int a, b, c, d, h, k, l, holo, ht, by, m;

        a = gamemodule.stock5[0];
        b = gamemodule.stock5[1];
        c = gamemodule.stock5[5];
        d = gamemodule.stock5[6];
        h = gamemodule.stock6[0];
        k = gamemodule.stock6[1];
        l = gamemodule.stock6[2];

        by = gamemodule.stock5[8];

        holo = bathSlotA1;
        ht = bathSlotB1;
        m = bathSlotC1;
        int x = 0;
        int ah = 0;
        do {
            ah = (Math.abs(rndSelector.nextInt() % 11));
            if (ah == 0 && a != 0) {
                --a;
                entertainSlots[x++] = ah;
            } else if (ah == 1 && b != 0) {
                --b;
                entertainSlots[x++] = ah;
            } else if (ah == 2 && c != 0) {
                --c;
                entertainSlots[x++] = ah;
            } else if (ah == 3 && d != 0) {
                --d;
                entertainSlots[x++] = ah;
            } else if (ah == 4 && h != 0) {
                --h;
                entertainSlots[x++] = ah;
            } else if (ah == 5 && k != 0) {
                --k;
                entertainSlots[x++] = ah;
            } else if (ah == 6 && l != 0) {
                --l;
                entertainSlots[x++] = ah;
            } else if (ah == 7 && holo != 0) {
                --holo;
                entertainSlots[x++] = ah;
            } else if (ah == 8 && ht != 0) {
                --ht;
                entertainSlots[x++] = ah;
            } else if (ah == 9 && m != 0) {
                --m;
                entertainSlots[x++] = ah;
            } else if (ah == 10 && by != 0) {
                --by;
                entertainSlots[x++] = ah;
                System.out.println(ah);
            }
        } while (a != 0 || b != 0 || c != 0 || d != 0 || h != 0 || k != 0 || l != 0 || holo != 0 || ht != 0 || m != 0 || by != 0);
    }

    private void drawEntertainmentDeck(Graphics g, int nimmo) {
        // Same folding as the top deck, with 20 percent instead of 15.
        nimmo = (((nimmo * 20) / 100)) * randomSeed % 3 + 1;

        int x = 5 + scrollOffset;

        int a, b, c, d, h, k, l, by, holo, ht, m;
        a = gamemodule.stock5[0];
        b = gamemodule.stock5[1];
        c = gamemodule.stock5[5];
        d = gamemodule.stock5[6];
        h = gamemodule.stock6[0];
        k = gamemodule.stock6[1];
        l = gamemodule.stock6[2];

        by = gamemodule.stock5[8];

        holo = bathSlotA1;
        ht = bathSlotB1;
        m = bathSlotC1;

        // m is reused for the total item count, the length of the shuffled sequence.
        m = a + b + c + d + by + h + k + l + holo + ht + m;

        Image images[] = {arcadeImage, spaImage, daycareImage, danceschoolImage, onestopshopImage, clothesImage,
            jwelImage, s_bathImage, d_bathImage, f_bathImage, casinoImage};

        // Items sit edge to edge here, centred against the arcade image height.
        for (int i = 0; i < m; i++) {
            g.drawImage(images[entertainSlots[i]], x, 37 + ((arcadeImage.getHeight() - images[entertainSlots[i]].getHeight()) / 2),
                    g.TOP | g.LEFT);

            x += images[entertainSlots[i]].getWidth();
        }

        drawPassengers(g, nimmo);

        deckEndX = x;
    }

    /* Random order of the restaurant deck items */
    private void shuffleFood() {

        // Fourteen codes: 0 to 3 from stock3, 4 to 10 from stock4 and 11 to 13 from the second
        // bathroom shares.
        int h0, h1, h2, h3, l0, l1, l2, l3, l4, l5, l6, h, k, l;

        h0 = gamemodule.stock3[0];
        h1 = gamemodule.stock3[1];
        h2 = gamemodule.stock3[2];
        h3 = gamemodule.stock3[3];

        l0 = gamemodule.stock4[0];
        l1 = gamemodule.stock4[1];
        l2 = gamemodule.stock4[2];
        l3 = gamemodule.stock4[3];
        l4 = gamemodule.stock4[4];
        l5 = gamemodule.stock4[5];
        l6 = gamemodule.stock4[6];

        h = bathSlotA2;
        k = bathSlotB2;
        l = bathSlotC2;

        int x = 0;
        int ah = 0;
        do {
            ah = (Math.abs(rndSelector.nextInt() % 14));

            if (ah == 0 && h0 != 0) {
                --h0;
                foodSlots[x++] = ah;
            } else if (ah == 1 && h1 != 0) {
                --h1;
                foodSlots[x++] = ah;
            } else if (ah == 2 && h2 != 0) {
                --h2;
                foodSlots[x++] = ah;
            } else if (ah == 3 && h3 != 0) {
                --h3;
                foodSlots[x++] = ah;
            } else if (ah == 4 && l0 != 0) {
                --l0;
                foodSlots[x++] = ah;
            } else if (ah == 5 && l1 != 0) {
                --l1;
                foodSlots[x++] = ah;
            } else if (ah == 6 && l2 != 0) {
                --l2;
                foodSlots[x++] = ah;
            } else if (ah == 7 && l3 != 0) {
                --l3;
                foodSlots[x++] = ah;
            } else if (ah == 8 && l4 != 0) {
                --l4;
                foodSlots[x++] = ah;
            } else if (ah == 9 && l5 != 0) {
                --l5;
                foodSlots[x++] = ah;
            } else if (ah == 10 && l6 != 0) {
                --l6;
                foodSlots[x++] = ah;
            } else if (ah == 11 && h != 0) {
                --h;
                foodSlots[x++] = ah;
            } else if (ah == 12 && k != 0) {
                --k;
                foodSlots[x++] = ah;
            } else if (ah == 13 && l != 0) {
                --l;
                foodSlots[x++] = ah;
            }
        } while ((h0 != 0 || h1 != 0 || h2 != 0 || h3 != 0)
                || (l0 != 0 || l1 != 0 || l2 != 0 || l3 != 0 || l4 != 0 || l5 != 0 || l6 != 0)
                || (h != 0 || k != 0 || l != 0));
    }

    private void drawRestaurantDeck(Graphics g, int nimmo) {
        // The 25 percent variant of the passenger number; items are drawn edge to edge at y 37.
        nimmo = ((nimmo * 25) / 100) * randomSeed % 3 + 1;

        int x = 5 + scrollOffset;

        int h0, h1, h2, h3, l0, l1, l2, l3, l4, l5, l6, h, k, l;
        h0 = gamemodule.stock3[0];
        h1 = gamemodule.stock3[1];
        h2 = gamemodule.stock3[2];
        h3 = gamemodule.stock3[3];

        l0 = gamemodule.stock4[0];
        l1 = gamemodule.stock4[1];
        l2 = gamemodule.stock4[2];
        l3 = gamemodule.stock4[3];
        l4 = gamemodule.stock4[4];
        l5 = gamemodule.stock4[5];
        l6 = gamemodule.stock4[6];
        int ext = h0 + h1 + h2 + h3 + l0 + l1 + l2 + l3 + l4 + l5 + l6;

        h = bathSlotA2;
        k = bathSlotB2;
        l = bathSlotC2;
        // ext now counts every shuffled entry, including the three bathroom shares.
        ext = ext + h + k + l;

        Image images[] = {hub_bub_pubImage, karaokeImage, pianoImage, discoImage, grinderImage, juicebarImage,
            deliImage, pizzaImage, tacosImage, sushiImage, worldbuffetImage, s_bathImage, d_bathImage, f_bathImage};

        for (int i = 0; i < ext; i++) {
            g.drawImage(images[foodSlots[i]], x, 37, g.TOP | g.LEFT);
            x += images[foodSlots[i]].getWidth();
        }

        drawPassengers(g, nimmo);
        deckEndX = x;
    }

    /* Random order of the hotel deck bathrooms, placed after the rooms */
    private void shuffleHotel() {

        // Rooms are not shuffled; only bathrooms are, written after the room count so
        // drawHotelDeck reads them from the same index.
        int a0, a1, a2, a3, b1, b2, c3, x = 0;

        a0 = gamemodule.stock0[0];
        a1 = gamemodule.stock0[1];
        a2 = gamemodule.stock0[2];
        a3 = gamemodule.stock0[3];

        // Writing starts at the room total; x is still 0 here.
        int ld = a0 + a1 + a2 + a3 + x;
        int dv = 0;
        b1 = bathSlotA3;
        b2 = bathSlotB3;
        c3 = bathSlotC3;
        do {
            // Draws 0 to 2 and maps them to codes 4 to 6, the bathroom positions of
            // drawHotelDeck's image array.
            dv = (Math.abs(rndSelector.nextInt() % 3));
            if (dv == 0) {
                dv = 4;
            } else if (dv == 1) {
                dv = 5;
            } else if (dv == 2) {
                dv = 6;
            }

            try {
                if (dv == 4 && b1 != 0) {
                    --b1;
                    hotelSlots[ld++] = dv;
                } else if (dv == 5 && b2 != 0) {
                    --b2;
                    hotelSlots[ld++] = dv;
                } else if (dv == 6 && c3 != 0) {
                    --c3;
                    hotelSlots[ld++] = dv;
                }
            } catch (Exception err) {
                System.out.println("generateRndHotelDeck " + err);
            }
        } while (b1 != 0 || b2 != 0 || c3 != 0);
    }

    private void drawHotelDeck(Graphics g, int nimmo) {
        // The 30 percent variant; rooms are drawn grouped by type from stock0, then the shuffled
        // bathrooms, all overlapping by 10 pixels.
        nimmo = ((nimmo * 30) / 100) * randomSeed % 3 + 1;

        int x = 5 + scrollOffset;

        int a0, a1, a2, a3, lb;
        a0 = gamemodule.stock0[0];
        a1 = gamemodule.stock0[1];
        a2 = gamemodule.stock0[2];
        a3 = gamemodule.stock0[3];

        lb = a0 + a1 + a2 + a3;
        Image images[] = {singleRoomImage, familyRoomImage, twinRoomImage, deluxeRoomImage,
            s_bathImage, d_bathImage, f_bathImage};

        for (int i = 0; i < a0; i++) {
            g.drawImage(images[0], x, 37, g.TOP | g.LEFT);
            x += images[0].getWidth() - 10;
        }

        for (int i = 0; i < a1; i++) {
            g.drawImage(images[1], x, 37, g.TOP | g.LEFT);
            x += images[1].getWidth() - 10;
        }

        for (int i = 0; i < a2; i++) {
            g.drawImage(images[2], x, 37, g.TOP | g.LEFT);
            x += images[2].getWidth() - 10;
        }

        for (int i = 0; i < a3; i++) {
            g.drawImage(images[3], x, 37, g.TOP | g.LEFT);
            x += images[3].getWidth() - 10;
        }

        // Reads hotelSlots from lb, the room total, for as many entries as the third bathroom
        // shares, matching where shuffleHotel wrote them.
        for (int i = lb; i < (lb + bathSlotA3 + bathSlotB3 + bathSlotC3); i++) {
            try {
                g.drawImage(images[hotelSlots[i]], x, 37, g.TOP | g.LEFT);
                x += images[hotelSlots[i]].getWidth() - 10;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        drawPassengers(g, nimmo);
        deckEndX = x;
    }

    /* Random order of the service deck offices */
    private void shuffleOffices() {

        // Four office codes from stock1, shuffled the same draw-until-empty way.
        int a, b, c, d;

        a = gamemodule.stock1[0];
        b = gamemodule.stock1[1];
        c = gamemodule.stock1[2];
        d = gamemodule.stock1[3];

        int ah = 0;
        int x = 0;
        do {
            ah = (Math.abs(rndSelector.nextInt() % 4));
            if (ah == 0 && a != 0) {
                --a;
                roomSlots[x++] = ah;
            } else if (ah == 1 && b != 0) {
                --b;
                roomSlots[x++] = ah;
            } else if (ah == 2 && c != 0) {
                --c;
                roomSlots[x++] = ah;
            } else if (ah == 3 && d != 0) {
                --d;
                roomSlots[x++] = ah;
            }
        } while (a != 0 || b != 0 || c != 0 || d != 0);
    }

    private void drawOfficeDeck(Graphics g, int nimmo) {
        // Divides by 10 instead of taking a percentage: nimmo 25 gives (2 * randomSeed) % 3 + 1,
        // so randomSeed 4 gives 8 % 3 + 1 = 3.
        nimmo = ((nimmo) / 10) * randomSeed % 3 + 1;

        int x = 5 + scrollOffset;

        int a, b, c, d;
        a = gamemodule.stock1[0];
        b = gamemodule.stock1[1];
        c = gamemodule.stock1[2];
        d = gamemodule.stock1[3];

        int m = a + b + c + d;

        Image images[] = {maintenanceImage, maidImage, securityImage, infirmaryImage};

        for (int i = 0; i < m; i++) {
            g.drawImage(images[roomSlots[i]], x, 37, g.TOP | g.LEFT);
            // Offices overlap by 8 pixels.
            x += images[roomSlots[i]].getWidth() - 8;
        }
        drawPassengers(g, nimmo);

        deckEndX = x;
    }

    /* Draws the currently viewed deck */
    public final void drawDeck(Graphics g) {
        // nimmo is the sum of all sixteen purchaseCounts; each deck method reduces it to between 1
        // and 3, for non-negative counts, before drawPassengers.
        int nimmo = gamemodule.purchaseCounts[0][0] + gamemodule.purchaseCounts[0][1] + gamemodule.purchaseCounts[0][2] + gamemodule.purchaseCounts[0][3]
                + (gamemodule.purchaseCounts[1][0] + gamemodule.purchaseCounts[1][1] + gamemodule.purchaseCounts[1][2] + gamemodule.purchaseCounts[1][3])
                + (gamemodule.purchaseCounts[2][0] + gamemodule.purchaseCounts[2][1] + gamemodule.purchaseCounts[2][2] + gamemodule.purchaseCounts[2][3])
                + (gamemodule.purchaseCounts[3][0] + gamemodule.purchaseCounts[3][1] + gamemodule.purchaseCounts[3][2] + gamemodule.purchaseCounts[3][3]);
        String dk[] = {"", "Service Deck", "Hotel Deck", "Restaurant Deck", "Entertainment Deck", "Top Deck"};
        // Deck 1 uses the steel floor image, decks 2 to 4 the blue one and deck 5 the plain deck
        // image.
        if (deckLevel == 1) {
            g.drawImage(deckImages[2], 9, 36, g.TOP | g.LEFT);
            drawOfficeDeck(g, nimmo);

        } else if (deckLevel == 2) {
            g.drawImage(deckImages[1], 9, 36, g.TOP | g.LEFT);
            drawHotelDeck(g, nimmo);

        } else if (deckLevel == 3) {
            g.drawImage(deckImages[1], 9, 36, g.TOP | g.LEFT);
            drawRestaurantDeck(g, nimmo);

        } else if (deckLevel == 4) {
            g.drawImage(deckImages[1], 9, 36, g.TOP | g.LEFT);
            drawEntertainmentDeck(g, nimmo);

        } else if (deckLevel == 5) {
            g.drawImage(deckImages[0], 9, 36, g.TOP | g.LEFT);
            drawTopDeck(g, nimmo);

        }

        // The surround is painted after the deck so items panned past the frame are covered.
        drawDeckBackground(g);
        drawCenteredText(g, dk[deckLevel], "", 0, 10, w, 1);
    }

    /* Covers everything around the deck view and draws its border */
    private void drawDeckBackground(Graphics await) {
        // Masks a 10-pixel margin left and right, the area above y 36 and a 57-pixel band from y
        // 151, then draws a darker top and left edge and a lighter bottom and right edge.
        await.setColor(215, 189, 172);
        await.fillRect(0, 0, 10, h);
        await.fillRect(w - 10, 0, 10, h);

        await.fillRect(0, 0, w, 36);
        await.fillRect(0, 151, w, 57);

        await.setColor(178, 130, 95);
        await.fillRect(10, 35, 156, 2); // Top
        await.fillRect(9, 35, 2, 118); // Left

        await.setColor(233, 219, 209);
        await.fillRect(10, 152, 156, 2); // Bottom
        await.fillRect(w - 11, 35, 2, 118); // Right
    }

    /**
     * Sets the shared mood from the last event, creates passenger sprites once per deck visit and
     * paints every sprite in the sprites vector.
     */
    private void drawPassengers(Graphics g, int nimmo) {

        // Deck values of 1 to 3 become 3 to 5 sprites; the cap of 8 keeps i inside the ten y
        // positions of ordinatesYSp.
        nimmo += 2;
        if (nimmo > 8) {
            nimmo = 8;
        }

        Image imagesSet[] = {bathImage, drinkImage, happyImage, hungryImage,
            sadImage, serviceImage, pathImage, stressImage};
        int ordinatesYSp[] = {91, 91, 91, 100, 100, 100, 100, 95, 95, 103};

        // Cases are tried in order, so event codes 0 to 6 and 20 take effect even when reputation
        // is 0, while later codes give way to the reputation case: code 9 with reputation 0 sets
        // mood 6, not 2.
        int eventCode = gamemodule.lastMessageId;
        if (eventCode == 5 || eventCode == 6) {
            moodIndex = 0;
            placeCounts[0] = 1;
        } else if (eventCode == 0 || eventCode == 1 || eventCode == 3) {
            moodIndex = 3;
            placeCounts[1] = 2;
        } else if (eventCode == 2 || eventCode == 4 || eventCode == 20) {
            moodIndex = 1;
            placeCounts[1] = 3;
        } else if (gamemodule.reputation == 0) {
            moodIndex = 6;
            placeCounts[0] = 4;
            placeCounts[1] = 4;
            placeCounts[2] = 4;
        } else if (eventCode == 9) {
            moodIndex = 2;
        } else if (eventCode == 7 || eventCode == 8 || eventCode == 13 || eventCode == 22) {
            moodIndex = 4;
        } else if (eventCode == 16 || eventCode == 17 || eventCode == 18) {
            moodIndex = 5;
        } else if (eventCode == 14 || eventCode == 15) {
            moodIndex = 6;
        } else if (eventCode == 11 || eventCode == 19 || eventCode == 21) {
            moodIndex = 7;
        }

        int startX = 20;
        // Sprites are created only while passenger is null, which a deck change or resetDecks
        // arranges; they start at x 20, each 40 pixels right of the last.
        if (passenger == null) {
            for (int i = 0; i < nimmo; i++) {

                // Direction and colour set are random per sprite; sprites 1, 3 and 6 get
                // retreatFromShore 1.
                int drawDir = Math.abs(rndSelector.nextInt()) % 2;
                byte startPos = (byte) (Math.abs(rndSelector.nextInt()) % 4);

                int retreatFromShore;
                if (i != 1 && i != 3 && i != 6) {
                    retreatFromShore = 0;
                } else {
                    retreatFromShore = 1;
                }
                if (startPos == 0) {
                    // The horizontal bound is 176 plus deckEndX from the previous draw, because
                    // the callers set deckEndX after this method returns.
                    passenger = new WanderingSprite(YellowcharImage, startX, ordinatesYSp[i], 0, 0, 176 + deckEndX, this, drawDir, retreatFromShore);
                    startX += 40;
                } else if (startPos == 1) {
                    passenger = new WanderingSprite(redcharImage, startX, ordinatesYSp[i], 0, 0, 176 + deckEndX, this, drawDir, retreatFromShore);
                    startX += 40;
                } else if (startPos == 2) {
                    passenger = new WanderingSprite(greencharImage, startX, ordinatesYSp[i], 0, 0, 176 + deckEndX, this, drawDir, retreatFromShore);
                    startX += 40;
                } else if (startPos == 3) {
                    passenger = new WanderingSprite(whitecharImage, startX, ordinatesYSp[i], 0, 0, 176 + deckEndX, this, drawDir, retreatFromShore);
                    startX += 40;
                }
            }
        }
        // Painting walks the sprites vector, passing the mood images and scrollOffset to each
        // sprite.
        if (passenger != null) {
            for (int i = 0; i < sprites.size(); i++) {
                ((WanderingSprite) sprites.elementAt(i)).paint(g, imagesSet, scrollOffset);
            }
        }
    }
}
