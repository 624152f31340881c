import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/** MyMidlet in MicroEmulator's headless device, driven by key presses on the GameCanvas it holds. */
final class Phone
{
    /**
     * Soft keys have no Canvas constant, so these are the codes pressed for them.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    /** "SEA" on a multi-tap keypad */
    static final int[] SEA = { Canvas.KEY_NUM7, Canvas.KEY_NUM7, Canvas.KEY_NUM7, Canvas.KEY_NUM7,
            Canvas.KEY_NUM3, Canvas.KEY_NUM3, Canvas.KEY_NUM2 };
    /**
     * These are group indices for trade and firstItem: RESTAURANTS, 4, starts at item 15.
     */
    static final int ROOMS = 0, RESTAURANTS = 4, ENTERTAINMENT = 5;
    /**
     * There is one emulator per JVM, because Headless.main runs only on the first start.
     */
    private static Common emulator;
    /**
     * Every start sets this, so a restart can end the previous MIDlet's timers.
     */
    private static Phone current;

    final MyMidlet midlet;
    final GameCanvas game;
    VoyageScreen ship;
    /**
     * These are read from the canvas because game actions map to device-specific key codes.
     */
    final int up, down, left, right, fire;

    private Phone(MyMidlet midlet)
    {
        this.midlet = midlet;
        game = midlet.game;
        up = game.getKeyCode(Canvas.UP);
        down = game.getKeyCode(Canvas.DOWN);
        left = game.getKeyCode(Canvas.LEFT);
        right = game.getKeyCode(Canvas.RIGHT);
        fire = game.getKeyCode(Canvas.FIRE);
    }

    /** Starts MyMidlet, on a phone with empty record stores or (a restart) with the ones it has; waits for the loading. */
    static Phone start(boolean emptyStores) throws Exception
    {
        if (emulator == null)
        {
            Headless.main(new String[] { "--usesystemclassloader", "MyMidlet" });
            emulator = (Common) MIDletBridge.getMicroEmulator();
        }
        else
        {
            // Current is set whenever emulator is, so a previous phone is always here.
            current.endTimers();
            if (emptyStores)
            {
                // The stores are wiped only here; a restart with false keeps the saved slot.
                MIDletBridge.getRecordStoreManager().deleteStores();
            }
            emulator.initMIDlet(true);
        }
        final Phone phone = new Phone((MyMidlet) MIDletBridge.getCurrentMIDlet());
        // Loading is done when the counter im reaches count.
        phone.waitFor("the loading", () -> phone.game.im >= phone.game.count);
        phone.ship = phone.game.gamemodule;
        current = phone;
        return phone;
    }

    /** A phone ends a MIDlet's timers with it; MicroEmulator leaves them running under the system class loader. */
    private void endTimers()
    {
        game.stopTimer();
        if (game.bookingTimer != null)
        {
            game.bookingTimer.cancel();
        }
        if (game.textEntry.blinkTimer != null)
        {
            game.textEntry.blinkTimer.cancel();
        }
    }

    /** A new phone at the main menu, past the logo and splash. */
    static Phone atMenu() throws Exception
    {
        Phone phone = start(true);
        phone.skipIntro();
        return phone;
    }

    void skipIntro()
    {
        // One 5 is pressed per poll, so there are as many presses as the logo and splash take.
        waitFor("the main menu", () -> {
            press(Canvas.KEY_NUM5);
            return game.screen.equals("menupage");
        });
    }

    void press(int... keys)
    {
        for (int key : keys)
        {
            game.keyPressed(key);
            game.keyReleased(key);
        }
    }

    /** Main menu row by row down to the given one, then fire. */
    void menu(int row)
    {
        // At most 7 presses are made, so an unreachable row fails the assert rather than looping.
        for (int i = 0; i < 7 && game.menuIndex != row; i++)
        {
            press(down);
        }
        assertTrue("main menu row " + row + " on screen " + game.screen, game.menuIndex == row);
        press(fire);
    }

    /** From the main menu: New Game, the ship's name on the keypad, OK: the cruise destinations. */
    void newGame(int... name)
    {
        menu(0);
        press(name);
        press(RIGHT_SOFT);
    }

    /** On the ship: opens the group, picks its item, buys (key 3) or sells (key 2) the quantity typed, OK. */
    void trade(int group, int item, int tradeKey, String quantity)
    {
        // -1 means no group is open; another open group is closed with left first.
        if (game.loggedItemIndex != group)
        {
            if (game.loggedItemIndex != -1)
            {
                press(left);
            }
            for (int i = 0; i < 40 && game.menuIndex != group; i++)
            {
                press(game.menuIndex < group ? down : up);
            }
            // The backquote ends the label, so a label that begins another label does not match.
            waitFor("the group row", () -> game.selectedRow != null && game.selectedRow.startsWith(ship.labels[group] + "`"));
            press(right);
        }
        // Item i of an open group sits at row group + 1 + i, so group 4, item 0 is row 5.
        for (int i = 0; i < 40 && game.menuIndex != group + 1 + item; i++)
        {
            press(game.menuIndex < group + 1 + item ? down : up);
        }
        // itemNames runs over all groups, and firstItem gives each group's offset into it.
        waitFor("the item row", () -> game.selectedItemName != null && game.selectedItemName.equals(game.itemNames[firstItem(group) + item]));
        press(fire);
        waitFor("the item page", () -> tradeKey == Canvas.KEY_NUM3 ? ship.canBuy == 1 : ship.canSell == 1);
        press(tradeKey);
        typeAndConfirm(quantity);
    }

    void typeAndConfirm(String digits)
    {
        for (char c : digits.toCharArray())
        {
            // Digit key codes are consecutive, so '7' gives KEY_NUM0 + 7, which is KEY_NUM7.
            press(Canvas.KEY_NUM0 + c - '0');
        }
        press(RIGHT_SOFT);
    }

    static int firstItem(int group)
    {
        // This is the index in itemNames of each group's first item; group 3 holds items 11 to 14.
        // A group above 6 throws.
        return new int[] { 0, 4, 8, 11, 15, 22, 32 }[group];
    }

    /** From the ship: Book, then the bookings. */
    void book(int rooms)
    {
        press(RIGHT_SOFT);
        takeBookings(rooms);
    }

    /** On the room booking screen: start the bookings, end them once enough rooms are booked. */
    void takeBookings(int rooms)
    {
        press(RIGHT_SOFT);
        waitFor(rooms + " bookings", () -> ship.soldCounts[0] + ship.soldCounts[1] >= rooms);
        game.startMillis -= 15000; // the bookings stop 15 s after they started
        // ended, and drawn: the booking screen counts the bookings as it draws them
        waitFor("the end of the bookings", () -> !ship.dirty && game.timer == null
                && ship.totalSold == ship.soldCounts[0] + ship.soldCounts[1] + ship.soldCounts[2] + ship.soldCounts[3]);
    }

    /** From the finished bookings: Next, fuel enough for the cruise. */
    void fuel()
    {
        press(RIGHT_SOFT);
        assertTrue("the fuel screen, not " + game.screen, game.screen.equals("fuleRoom"));
        // This stops after 30 presses without checking that the level was reached.
        for (int i = 0; i < 30 && ship.fuelLevel < game.fuelNeeded[game.destIndex]; i++)
        {
            press(right);
        }
    }

    void fuelAndDepart()
    {
        fuel();
        press(RIGHT_SOFT);
    }

    /** From the main menu: a new ship "SEA" with the given number of single rooms. */
    void outfit(int singleRooms)
    {
        newGame(SEA);
        press(RIGHT_SOFT);
        trade(ROOMS, 0, Canvas.KEY_NUM3, "" + singleRooms);
    }

    /** From the main menu: a new ship "SEA" with 10 single rooms on its first cruise. */
    void firstCruise()
    {
        outfit(10);
        book(5);
        fuelAndDepart();
    }

    /** Restarts the phone after "SEA" with 10 single rooms was saved, its cash set in the slot, and loads it. */
    static Phone loadSavedShip(int cash) throws Exception
    {
        Phone phone = atMenu();
        phone.outfit(10);
        phone.press(RIGHT_SOFT); // Book saves the slot
        // With false, the slot store must already exist, saved by Book above.
        RecordStore slots = RecordStore.openRecordStore("CST1", false);
        // Limit -1 keeps trailing empty fields, so the record keeps its field count.
        String[] fields = new String(slots.getRecord(1)).split(",", -1);
        fields[7] = "" + cash;
        byte[] record = String.join(",", fields).getBytes();
        slots.setRecord(1, record, 0, record.length);
        slots.closeRecordStore();

        // False keeps the stores, so the edited slot is what gets loaded.
        Phone loaded = start(false);
        loaded.skipIntro();
        loaded.menu(1);
        loaded.press(RIGHT_SOFT);
        return loaded;
    }

    /** Shifts the cruise's start back by the given part of its length, as pause/resume shift it. */
    void sail(double part)
    {
        // A cruise day is 24 * 1000 / 3 = 8000 ms, so 5 days at part 0.5 shift the start by 20000
        // ms.
        game.startMillis -= (long) (game.cruiseDays[game.destIndex] * 24 * 1000 / 3 * part);
    }

    void waitFor(String what, BooleanSupplier done)
    {
        // This fails after 20 s; the condition is polled every 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean())
        {
            assertTrue("timed out waiting for " + what + " on screen " + game.screen, System.currentTimeMillis() < end);
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                // This is rethrown unchecked, so callers need no throws clause.
                throw new RuntimeException(e);
            }
        }
    }
}
