/*
 * Runs whole game jobs by pressing keys on a running game through the Phone helper, then checks
 * the GameCanvas and VoyageScreen fields that each job changes. Most tests start at the main menu
 * and follow a player's path: new game, slot name, destination, outfitting, booking, fuel, the
 * cruise and its end. Where a screen changes by itself rather than on a key press, the test polls
 * it with waitFor instead of asserting at once. Some tests start a second Phone with false and
 * check what the first one stored. The score tests send HTTP through a local ScoreServer by
 * setting proxy properties.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

/** One test a job, driven the way a player drives MyMidlet. */
public class GameJobsTest
{
    @Test
    public void startLoadsThenShowsSplashThenMainMenu() throws Exception
    {
        // Neither the splash nor the menu is reached by a key press, so each is awaited in turn.
        Phone phone = Phone.start(true);
        GameCanvas game = phone.game;
        phone.waitFor("the splash", () -> game.screen.equals("splash"));
        phone.waitFor("the main menu", () -> game.screen.equals("menupage"));
        // By the time the menu is shown, the logo flag is off and the image the message calls the
        // last resource is loaded, so loading has finished.
        assertFalse(game.logo);
        assertNotNull("the last resource loaded", game.captainImage);
        // Seven entries, so menu(6) in other tests selects the last one, which leads to exitGame.
        assertEquals(7, game.mainMenuItems.length);
        assertEquals("New Game", game.mainMenuItems[0]);
        assertEquals(18, game.panelText.length);
    }

    @Test
    public void soundSettingIsKeptAcrossARestart() throws Exception
    {
        Phone phone = Phone.atMenu();
        // This phone starts with soundIndex 1, and main menu entry 2 switches it to 0.
        assertEquals(1, phone.game.menu.soundIndex);
        phone.menu(2);
        assertEquals(0, phone.game.menu.soundIndex);

        // A fresh Phone started with false reads 0, so the choice must have been stored where a
        // new start reads it back.
        Phone restarted = Phone.start(false);
        assertEquals(0, restarted.game.menu.soundIndex);
    }

    @Test
    public void helpAndAboutPageUpAndDownThenBackToMenu() throws Exception
    {
        Phone phone = Phone.atMenu();
        GameCanvas game = phone.game;
        // Entry 4 opens help. pageSize becomes 10 only once the text is set up, so the presses
        // wait for it.
        phone.menu(4);
        assertEquals("help", game.screen);
        phone.waitFor("the help page", () -> game.txtscreen.pageSize == 10);
        phone.press(phone.down, phone.down, phone.down);
        assertEquals(1, game.txtscreen.pageIndex);
        phone.press(phone.up);
        assertEquals(0, game.txtscreen.pageIndex);
        phone.press(Phone.LEFT_SOFT);
        assertEquals("menupage", game.screen);

        // Entry 5 opens about through the same pager. Leaving with LEFT_SOFT puts pageIndex back
        // to 0.
        phone.menu(5);
        assertEquals("about", game.screen);
        phone.press(phone.down);
        assertEquals(1, game.txtscreen.pageIndex);
        phone.press(Phone.LEFT_SOFT);
        assertEquals("menupage", game.screen);
        assertEquals(0, game.txtscreen.pageIndex);
    }

    @Test
    public void newGameNamesTheShipAndKeepsThreeSlots() throws Exception
    {
        Phone phone = Phone.atMenu();
        GameCanvas game = phone.game;
        // Entry 0 starts a new game, and RIGHT_SOFT moves on to the slot screen, which asks for a
        // name.
        phone.menu(0);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals("gameslot", game.screen);
        assertEquals("Please enter a name", game.slotMessage1);

        // Three slots are filled in turn: SEA, then A from one press of key 2 and D from one press
        // of key 3.
        for (int[] name : new int[][] { Phone.SEA, { Canvas.KEY_NUM2 }, { Canvas.KEY_NUM3 } })
        {
            // Four deletions clear the name typed on the previous pass, which has three letters at
            // most.
            phone.press(Phone.LEFT_SOFT, Phone.LEFT_SOFT, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
            phone.press(name);
            // The first RIGHT_SOFT takes the name and the second the destination, reaching
            // outfitting, where five single rooms are bought.
            phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
            phone.trade(Phone.ROOMS, 0, Canvas.KEY_NUM3, "5");
            phone.press(Phone.RIGHT_SOFT); // Book saves the slot
            // Star returns to the menu, so the next pass can start a new game.
            phone.press(Canvas.KEY_STAR);
            phone.menu(0);
        }
        assertEquals("D", game.slotName);

        // The field still holds D, which is taken, so the slot screen refuses it. One LEFT_SOFT
        // then deletes that single letter.
        phone.press(Phone.RIGHT_SOFT);
        assertEquals("Slot already in use", game.slotMessage1);
        phone.press(Phone.LEFT_SOFT);
        assertEquals("", game.textEntry.text.toString());

        // G would need a fourth slot, so the full message appears. Confirming again goes on to
        // destinations, and the list read back shows G stored in place of SEA, the first slot
        // filled.
        phone.press(Canvas.KEY_NUM4, Phone.RIGHT_SOFT);
        assertEquals("Database full.", game.slotMessage1);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals("destinationselaction", game.screen);
        game.loadSlotNames();
        assertArrayEquals(new String[] { "A", "D", "G" }, game.slotNames);
        phone.press(Phone.LEFT_SOFT, Canvas.KEY_NUM5, Phone.RIGHT_SOFT, Phone.RIGHT_SOFT); // back, "GJ", a new slot again
        assertEquals("the last new slot's ports only", 12, game.destinationLog.size());
    }

    @Test
    public void destinationsCycleWithWeatherAndDateThenDepart() throws Exception
    {
        Phone phone = Phone.atMenu();
        GameCanvas game = phone.game;
        // Phone.newGame stops on the destination choice with the first cruise selected.
        phone.newGame(Phone.SEA);
        assertEquals("destinationselaction", game.screen);
        assertEquals(0, game.destIndex);
        int[] seen = new int[5];
        // Right steps through four cruises and wraps from 3 to 0, so five presses give 1, 2, 3, 0,
        // 1.
        for (int i = 0; i < 5; i++)
        {
            phone.press(phone.right);
            seen[i] = game.destIndex;
        }
        assertArrayEquals(new int[] { 1, 2, 3, 0, 1 }, seen);
        // Left wraps the other way: from 1, two presses reach 0 and then 3.
        phone.press(phone.left, phone.left);
        assertEquals(3, game.destIndex);
        // Weather, date and season are checked only against their allowed values, not exact ones.
        for (String weather : game.weather)
        {
            assertTrue(weather, Arrays.asList("Sunny", "Overcast", "Rainy").contains(weather));
        }
        assertTrue(game.date >= 1 && game.date <= 30);
        assertTrue(game.season.equals("summer") || game.season.equals("winter"));

        // LEFT_SOFT goes back one screen, to the slot name. Two RIGHT_SOFTs then pass the name and
        // the destination again.
        phone.press(Phone.LEFT_SOFT);
        assertEquals("gameslot", game.screen);
        phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
        assertEquals("shipCustomization", game.screen);
        assertEquals(7, game.locations.size());
    }

    @Test
    public void outfittingBuysAndSellsAndRefusesBadQuantities() throws Exception
    {
        Phone phone = Phone.atMenu();
        GameCanvas game = phone.game;
        VoyageScreen ship = phone.ship;
        // After newGame, one RIGHT_SOFT chooses the first cruise and opens outfitting with the
        // starting cash and space.
        phone.newGame(Phone.SEA);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(50000, ship.cash);
        assertEquals(125, ship.freeSpace);

        // A quantity of 0 is refused, and the prompt stays open so the next typed amount is read.
        phone.trade(Phone.ROOMS, 1, Canvas.KEY_NUM3, "0");
        assertEquals("please increase quantity", game.quantityMessage);
        phone.typeAndConfirm("32"); // 32 family rooms take 128 units of space
        assertEquals("please reduce quantity", game.quantityMessage);
        assertEquals(1, game.quantityMode);
        // Ten family rooms at 1000 each, taking 4 units each, fit: cash falls from 50000 to 40000,
        // free space from 125 to 85, and quantityMode returns to 0.
        phone.typeAndConfirm("10");
        assertEquals(0, game.quantityMode);
        assertEquals(50000 - 10 * 1000, ship.cash);
        assertEquals(125 - 10 * 4, ship.freeSpace);
        assertEquals(10, ship.stock0[1]);

        // Selling 4 of the 10 pays back 500 each, half the price. That leaves 6 in stock, 42000 in
        // cash, and 125 - 24 = 101 units free with 24 used.
        phone.trade(Phone.ROOMS, 1, Canvas.KEY_NUM2, "4");
        assertEquals(6, ship.stock0[1]);
        assertEquals(50000 - 10000 + 4 * 500, ship.cash);
        assertEquals(125 - 6 * 4, ship.freeSpace);
        assertEquals(6 * 4, ship.usedSpace);

        // KEY_POUND leaves outfitting for the destination choice.
        phone.press(Canvas.KEY_POUND);
        assertEquals("destinationselaction", game.screen);
    }

    @Test
    public void bookingPricesMoveInStepsAndBookingsFillRooms() throws Exception
    {
        Phone phone = Phone.atMenu();
        GameCanvas game = phone.game;
        VoyageScreen ship = phone.ship;
        // After Phone.outfit, RIGHT_SOFT opens booking, where the first price is for single rooms.
        phone.outfit(10);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals("bookRooms", game.screen);

        // One press each way shows that prices move in steps, not single dollars: right gives 165,
        // then left gives 149.
        phone.press(phone.right);
        assertEquals(165, ship.salePrice[0]);
        phone.press(phone.left);
        assertEquals(149, ship.salePrice[0]);
        // Thirty presses each way pass both limits, so the price stops at 50 at the bottom and 450
        // at the top.
        for (int i = 0; i < 30; i++)
        {
            phone.press(phone.left);
        }
        assertEquals(50, ship.salePrice[0]);
        for (int i = 0; i < 30; i++)
        {
            phone.press(phone.right);
        }
        assertEquals(450, ship.salePrice[0]);
        // the price sets the chance: at $450 a single room books on one roll in 20, and a roll of 5 misses
        ship.random = new Random()
        {
            int[] rolls = { 0, 0, 5 }; // the customer, the room type (single), the chance
            int next;

            // Only the no-argument nextInt is overridden, so these rolls reach the sale only if
            // runRandomSales draws with nextInt(). A fourth draw would run past the array and
            // throw.
            public int nextInt()
            {
                return rolls[next++];
            }
        };
        // The roll of 5 misses, so no single room is sold.
        ship.runRandomSales();
        assertEquals(0, ship.soldCounts[0]);
        // A plain Random is put back before the real bookings.
        ship.random = new Random();
        // Eleven lefts from 450 settle on 145, the price that the cash and revenue checks below
        // use.
        for (int i = 0; i < 11; i++)
        {
            phone.press(phone.left);
        }
        assertEquals(145, ship.salePrice[0]);

        int cash = ship.cash;
        // When booking ends, the booking timer is cleared and each single room sold has added 145
        // to both cash and revenue[0].
        phone.takeBookings(3);
        assertEquals(expectedPenalty(game), ship.weatherPenalty);
        assertEquals(null, game.bookingTimer);
        assertEquals(cash + 145 * ship.soldCounts[0], ship.cash);
        assertEquals(145 * ship.soldCounts[0], ship.revenue[0]);
    }

    // the booking pace: weather, season, cruise and reputation (VoyageScreen.updateWeatherPenalty)
    private static int expectedPenalty(GameCanvas game)
    {
        // The weather gives the index into the base row, and weatherCond is compared without
        // regard to case.
        int weather = Arrays.asList("sunny", "overcast", "rainy").indexOf(game.weatherCond.toLowerCase());
        // Cruises 4 and 8 count as long.
        boolean longCruise = game.destIndex == 4 || game.destIndex == 8;
        // Summer on a short cruise, or winter on a long one, takes the lower row. For example, a
        // rainy winter on cruise 4 takes 6, and with reputation 10 the result is 6 - 10 / 5 = 4.
        int[] base = game.season.equals("summer") == !longCruise ? new int[] { 4, 5, 6 } : new int[] { 5, 6, 8 };
        // Integer division: a reputation of 14 still subtracts only 2.
        return base[weather] - game.gamemodule.reputation / 5;
    }

    @Test
    public void fuelAtTenDollarsDepartsOnlyWithEnoughFuelAndCashElseBankrupt() throws Exception
    {
        Phone phone = Phone.atMenu();
        GameCanvas game = phone.game;
        VoyageScreen ship = phone.ship;
        phone.outfit(10);
        phone.book(1);
        // After one booking, RIGHT_SOFT opens the fuel screen.
        phone.press(Phone.RIGHT_SOFT);
        assertEquals("fuleRoom", game.screen);

        int cash = ship.cash;
        // Cash falls by 10 for each unit of fuel level: level 7 costs 70, and stepping back to 6
        // leaves 60 spent.
        phone.press(phone.right);
        assertEquals(7, ship.fuelLevel);
        assertEquals(cash - 70, ship.cash);
        phone.press(phone.left);
        assertEquals(6, ship.fuelLevel);
        assertEquals(cash - 60, ship.cash);
        // At level 6 departure is refused, and the screen stays on fuel.
        phone.press(Phone.RIGHT_SOFT);
        assertEquals("fuleRoom", game.screen);
        // Two more steps, then departure. The cash shows 200 spent on fuel and another 2 * 300
        // taken on leaving.
        phone.press(phone.right, phone.right, Phone.RIGHT_SOFT);
        assertEquals("feedback", game.screen);
        assertEquals(cash - 200 - 2 * 300, ship.cash);

        // a second ship spends its cash on the spa and the arcade before it fuels
        Phone poor = Phone.atMenu();
        poor.outfit(10);
        // Buying entertainment first leaves less cash for fuel.
        poor.trade(Phone.ENTERTAINMENT, 1, Canvas.KEY_NUM3, "5");
        poor.trade(Phone.ENTERTAINMENT, 0, Canvas.KEY_NUM3, "1");
        poor.press(Phone.RIGHT_SOFT);
        // Twelve lefts bring the single-room price down to its floor of 50, so bookings earn
        // little.
        for (int i = 0; i < 12; i++)
        {
            poor.press(poor.left);
        }
        assertEquals(50, poor.ship.salePrice[0]);
        poor.book(1);
        poor.press(Phone.RIGHT_SOFT);
        // Each poll buys one more step of fuel until the game goes bankrupt. If it never does, the
        // 100 fuel limit stops the presses and the assert below fails.
        poor.waitFor("bankruptcy", () -> {
            poor.press(poor.right);
            return poor.game.screen.equals("bankrrupt") || poor.ship.fuelLevel >= 100;
        });
        assertEquals("bankrrupt", poor.game.screen);
        // At bankruptcy less than the 2 * 300 departure charge is left, and a score can still be
        // saved.
        assertTrue(poor.ship.cash < 2 * 300);
        assertTrue(poor.game.canSaveScore);
        poor.press(Phone.LEFT_SOFT);
        assertEquals("menupage", poor.game.screen);
    }

    @Test
    public void cruiseDaysPassWithIncomeCommentsDeckViewFinancesAndAPauseAtTheShip() throws Exception
    {
        Phone phone = Phone.atMenu();
        GameCanvas game = phone.game;
        VoyageScreen ship = phone.ship;
        phone.newGame(Phone.SEA);
        phone.press(phone.left, Phone.RIGHT_SOFT); // the 7-day cruise
        phone.trade(Phone.ROOMS, 1, Canvas.KEY_NUM3, "10");
        phone.trade(Phone.RESTAURANTS, 3, Canvas.KEY_NUM3, "1");
        phone.book(7);
        phone.fuel();
        // Departure takes 7 * 300, so this figure is cash before income. From then on, only income
        // adds to it.
        int cash = ship.cash - 7 * 300;
        phone.press(Phone.RIGHT_SOFT);
        assertEquals("feedback", game.screen);

        // Income, passenger comments and a reputation other than 10 all come from the running
        // cruise, so they are awaited.
        phone.waitFor("income, comments and a new reputation",
                () -> ship.incomeTotal > 0 && ship.messageLog.length() > 0 && ship.reputation != 10);
        assertEquals(cash + ship.incomeTotal, ship.cash);
        // daysRemaining is compared in steps of 24, so the wait is for one day's drop.
        int hoursLeft = ship.daysRemaining;
        phone.sail(1.0 / 7);
        phone.waitFor("a day to pass", () -> ship.daysRemaining <= hoursLeft - 24);

        // LEFT_SOFT opens the deck view. Down moves to deck 4, up returns to 5, and left scrolls
        // by 10.
        phone.press(Phone.LEFT_SOFT);
        assertTrue(game.deckView);
        phone.press(phone.down);
        assertEquals(4, game.deckLevel);
        phone.press(phone.up, phone.left);
        assertEquals(5, game.deckLevel);
        assertEquals(10, game.scrollOffset);
        // LEFT_SOFT closes the deck view, and right then switches the report to its second tab.
        phone.press(Phone.LEFT_SOFT, phone.right);
        assertFalse(game.deckView);
        assertEquals(1, game.reportTab);

        // RIGHT_SOFT in mid-cruise opens outfitting, stops the timer and records pausedAt.
        phone.press(Phone.RIGHT_SOFT);
        assertEquals("shipCustomization", game.screen);
        assertTrue(game.reportPending);
        assertEquals(null, game.timer);
        // The time sailed before the pause is kept so the resume can be checked against it.
        long sailed = game.pausedAt - game.startMillis;
        // After a 300 ms pause, resuming must move startMillis forward by the pause, so elapsed
        // time stays within 200 ms of the time sailed before it.
        Thread.sleep(300);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals("feedback", game.screen);
        assertFalse(game.reportPending);
        assertNotNull(game.timer);
        assertTrue(Math.abs(System.currentTimeMillis() - game.startMillis - sailed) < 200);
    }

    @Test
    public void cruiseEndsWithTheNextDestinationOrAsTycoon() throws Exception
    {
        Phone phone = Phone.atMenu();
        GameCanvas game = phone.game;
        phone.firstCruise();
        phone.sail(1);
        phone.waitFor("the end of the cruise", () -> game.screen.equals("gameOver"));
        assertTrue(game.canSaveScore);
        // After this first cruise the log's first entry is the text null, and single-room sales
        // are back to 0.
        assertEquals("null", game.destinationLog.elementAt(0));
        assertEquals(0, phone.ship.soldCounts[0]);
        // LEFT_SOFT on the end report leads to the next destination choice.
        phone.press(Phone.LEFT_SOFT);
        assertEquals("destinationselaction", game.screen);

        // A ship loaded with 1001000 in cash ends its cruise on gameEnd rather than gameOver, and
        // LEFT_SOFT there returns to the main menu.
        Phone tycoon = Phone.loadSavedShip(1001000);
        tycoon.book(1);
        tycoon.fuelAndDepart();
        tycoon.sail(1);
        tycoon.waitFor("the tycoon's end", () -> tycoon.game.screen.equals("gameEnd"));
        tycoon.press(Phone.LEFT_SOFT);
        assertEquals("menupage", tycoon.game.screen);
    }

    @Test
    public void upgradeToTheLinerSellsTheOldShipAndOpensItsCruisesAndItems() throws Exception
    {
        // A ship loaded with 90000 opens on outfitting, where the offer appears because the cash
        // reaches the liner's 80000.
        Phone phone = Phone.loadSavedShip(90000);
        GameCanvas game = phone.game;
        VoyageScreen ship = phone.ship;
        assertEquals("shipCustomization", game.screen);
        phone.waitFor("the upgrade offer", () -> ship.upgradeAvailable);
        phone.press(Phone.LEFT_SOFT);
        assertEquals("shipUpgrade", game.screen);
        phone.waitFor("the liner's price", () -> ship.upgradeCost == 80000);
        // Accepting pays 80000, gets back half of the old ship's 50000 plus 10 * 150, leaving
        // 90000 - 80000 + 25000 + 1500 = 36500.
        phone.press(Phone.LEFT_SOFT);

        // The liner has 300 units, all free. Its cruises start at 4, and left wraps from 4 to 7.
        assertEquals(2, ship.shipLevel);
        assertEquals(90000 - 80000 + 50000 / 2 + 10 * 150, ship.cash);
        assertEquals(300, ship.maxSpace);
        assertEquals(300, ship.freeSpace);
        assertEquals("destinationselaction", game.screen);
        assertEquals(4, game.destIndex);
        phone.press(phone.left);
        assertEquals(7, game.destIndex);
        assertEquals(3, ship.roomNames.length);
        assertEquals(3, ship.barNames.length);
    }

    @Test
    public void savedSlotIsListedByLoadGameAndRestoresTheShip() throws Exception
    {
        Phone phone = Phone.atMenu();
        GameCanvas game = phone.game;
        VoyageScreen ship = phone.ship;
        phone.outfit(10);
        phone.press(Phone.RIGHT_SOFT, Canvas.KEY_STAR); // Book saves "SEA"; a new game in the same run overrides it
        phone.menu(0);
        phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT, Phone.LEFT_SOFT); // override, then back to the name
        phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT, Phone.RIGHT_SOFT); // override again, to the ship
        // Ten single rooms, five bookings, then fuel and departure.
        phone.trade(Phone.ROOMS, 0, Canvas.KEY_NUM3, "10");
        phone.book(5);
        phone.fuelAndDepart();
        phone.sail(1);
        phone.waitFor("the end of the cruise", () -> game.screen.equals("gameOver"));
        // Values at the end of the cruise, to compare with the game loaded after a restart.
        int cash = ship.cash;
        int freeSpace = ship.freeSpace;
        int[] prices = ship.salePrice.clone();
        Object[] destinations = game.destinationLog.toArray();
        assertEquals("the new game's ports only", 12, destinations.length);

        // The restarted Phone lists the one saved slot under load game, and RIGHT_SOFT loads it
        // straight to the destination choice.
        Phone restarted = Phone.start(false);
        restarted.skipIntro();
        restarted.menu(1);
        assertEquals("loadGame", restarted.game.screen);
        assertArrayEquals(new String[] { "SEA" }, restarted.game.slotNames);
        restarted.press(Phone.RIGHT_SOFT);
        VoyageScreen loaded = restarted.ship;
        assertEquals("destinationselaction", restarted.game.screen);
        assertEquals(cash, loaded.cash);
        assertEquals(freeSpace, loaded.freeSpace);
        assertEquals(10, loaded.stock0[0]);
        assertArrayEquals(prices, loaded.salePrice);
        assertArrayEquals(destinations, restarted.game.destinationLog.toArray());
    }

    @Test
    public void highScoresAreFetchedAndAFinishedGameSubmitsItsCash() throws Exception
    {
        // Port 0 lets the server take any free port. The proxy properties send the game's HTTP
        // requests there, whatever host the URL names.
        HttpServer server = ScoreServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        try
        {
            // Two scores go in first, one above and one below the cash this cruise ends with.
            submitFromAnotherPhone("ANN", 90000);
            submitFromAnotherPhone("BOB", 100);
            Phone phone = Phone.atMenu();
            GameCanvas game = phone.game;
            phone.firstCruise();
            phone.sail(1);
            phone.waitFor("the end of the cruise", () -> game.screen.equals("gameOver"));
            int cash = phone.ship.cash;
            // Star, then Exit, then RIGHT_SOFT reach the save screen. Confirming there quits the
            // MIDlet with the score still marked pending.
            phone.press(Canvas.KEY_STAR);
            phone.menu(6);
            phone.press(Phone.RIGHT_SOFT);
            assertEquals("saveHighScore", game.screen);
            phone.press(Phone.RIGHT_SOFT);
            phone.waitFor("the game to quit", () -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
            assertTrue(game.scorePending);

            // By the time the next Phone reads the list, the pending score is on the server,
            // ranked between 90000 and 100.
            Phone next = Phone.start(false);
            next.skipIntro();
            next.menu(3);
            assertEquals("highscores", next.game.screen);
            next.waitFor("the scores", () -> next.game.menu.loadScores);
            assertArrayEquals(new String[] { "ANN", "SEA", "BOB" }, Arrays.copyOf(next.game.menu.names, 3));
            assertArrayEquals(new String[] { "90000", "" + cash, "100" }, Arrays.copyOf(next.game.menu.scores, 3));
        }
        finally
        {
            // Stopping the server and clearing the proxy keeps later tests from sending HTTP to a
            // closed port.
            server.stop(0);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /**
     * Sends a score the way the game does, without a Phone. The dotted fields are Base64-encoded
     * into the gv parameter, and the request goes through the proxy to ScoreServer. The fixed
     * fields match a HighscoreFetcher built with 0 as its sixth argument.
     */
    private static void submitFromAnotherPhone(String name, int cash) throws Exception
    {
        String gv = Base64.getEncoder().encodeToString(("33.9.1.5.8500." + cash + "." + name).getBytes());
        new URL("http://scores.example/j_index.cfm?gv=" + gv).openStream().close();
    }

    @Test
    public void zeroOpensTheHelpOfTheCurrentScreenAndLeftSoftKeyClosesIt() throws Exception
    {
        Phone phone = Phone.atMenu();
        GameCanvas game = phone.game;
        phone.newGame(Phone.SEA);
        // KEY_NUM0 opens the help for the screen in use. LEFT_SOFT closes it and leaves that
        // screen in place.
        phone.press(Canvas.KEY_NUM0);
        assertTrue(game.openhelp);
        assertTrue(game.helpLines[0], game.helpLines[0].startsWith("Use left and right"));
        phone.press(Phone.LEFT_SOFT);
        assertFalse(game.openhelp);
        assertEquals("destinationselaction", game.screen);

        // On outfitting the same key shows that screen's own help, titled Item Selection.
        phone.press(Phone.RIGHT_SOFT, Canvas.KEY_NUM0);
        assertTrue(game.openhelp);
        assertEquals("Item Selection", game.helpTitle);
        assertTrue(game.helpLines[0], game.helpLines[0].startsWith("Up and down"));
        phone.press(Phone.LEFT_SOFT);
        assertFalse(game.openhelp);
        assertEquals("shipCustomization", game.screen);
    }

    @Test
    public void interruptOffersResumeToTheSameScreenOrQuit() throws Exception
    {
        Phone phone = Phone.atMenu();
        GameCanvas game = phone.game;
        phone.newGame(Phone.SEA);
        // Two downs put menuIndex at 2 on outfitting before the interruption.
        phone.press(Phone.RIGHT_SOFT, phone.down, phone.down);
        // hideNotify shows the resume-or-quit screen with its own cursor at 0. Resuming restores
        // both the screen and its menuIndex.
        game.hideNotify();
        assertEquals("callInter", game.screen);
        assertEquals(0, game.menuIndex);
        phone.press(Phone.LEFT_SOFT);
        assertEquals("shipCustomization", game.screen);
        assertEquals(2, game.menuIndex);

        // Down selects the second choice, which quits to the main menu.
        game.hideNotify();
        phone.press(phone.down, Phone.LEFT_SOFT);
        assertEquals("menupage", game.screen);
    }

    @Test
    public void starReturnsToTheMenuAndExitEndsTheMidletAfterItsSplash() throws Exception
    {
        Phone phone = Phone.atMenu();
        GameCanvas game = phone.game;
        phone.newGame(Phone.SEA);
        // Star leaves the destination choice for the main menu.
        phone.press(Canvas.KEY_STAR);
        assertEquals("menupage", game.screen);

        // Exit asks first, and LEFT_SOFT cancels.
        phone.menu(6);
        assertEquals("exitGame", game.screen);
        phone.press(Phone.LEFT_SOFT);
        assertEquals("menupage", game.screen);
        phone.menu(6);
        // RIGHT_SOFT confirms. The exit splash reaches step 4 before the MIDlet ends.
        phone.press(Phone.RIGHT_SOFT);
        assertEquals("exitsplash", game.screen);
        phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
        assertEquals(4, game.exitSplashStep);
    }
}
