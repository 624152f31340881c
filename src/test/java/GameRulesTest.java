/*
 * Checks the rules under the game jobs by calling GameCanvas, VoyageScreen and their helpers
 * directly, on one Phone started once at the menu and shared by every test. Before each test
 * KEY_STAR returns it to the menu, since JUnit fixes no order among the tests. A test that changes
 * ship fields sets them back, with resetVoyage or shipLevel 1, so that whichever test runs next
 * finds the starting ship.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Base64;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The rules that the jobs rest on, on the objects of one running game. */
public class GameRulesTest
{
    private static Phone phone;
    private static GameCanvas game;
    private static VoyageScreen ship;

    @BeforeClass
    public static void startGame() throws Exception
    {
        phone = Phone.atMenu();
        game = phone.game;
        ship = phone.ship;
    }

    @Before
    public void backToMenu()
    {
        // Star returns to the main menu from whatever screen the previous test left.
        phone.press(Canvas.KEY_STAR);
    }

    @Test
    public void moneyGetsThousandsSeparators()
    {
        // Commas go every three digits counted from the right. Three digits or fewer stay as they
        // are.
        assertEquals("1,000,000", GameCanvas.formatMoney("1000000"));
        assertEquals("123,456", GameCanvas.formatMoney("123456"));
        assertEquals("12,345", GameCanvas.formatMoney("12345"));
        assertEquals("1,234", GameCanvas.formatMoney("1234"));
        assertEquals("999", GameCanvas.formatMoney("999"));
    }

    @Test
    public void scoreUrlCarriesTheChecksumAndTheBase64OfTheFields()
    {
        // Each line is the decoded gv parameter. The first four arguments appear as given, the
        // sixth appears inside the fifth field, and then come the seventh argument and the name,
        // with a null name written as the text null.
        String[] expected = { "33.9.1.5.8541234.777.SEA", "33.9.1.5.8521000000.7.TYC", "33.9.1.5.-853500.7.BRK",
                "33.9.1.5.8500.77.SEAS", "33.9.1.1.8500.0.null" };
        HighscoreFetcher[] fetchers = { new HighscoreFetcher(game.menu, 33, 9, 1, 5, 1234, 777, "SEA"),
                new HighscoreFetcher(game.menu, 33, 9, 1, 5, 1000000, 7, "TYC"),
                new HighscoreFetcher(game.menu, 33, 9, 1, 5, -500, 7, "BRK"),
                new HighscoreFetcher(game.menu, 33, 9, 1, 5, 0, 77, "SEAS"),
                new HighscoreFetcher(game.menu, 33, 9, 1, 1, 0, 0, null) };
        for (int i = 0; i < expected.length; i++)
        {
            String url = fetchers[i].url;
            assertTrue(url, url.startsWith("http://scores.example/j_index.cfm?gv="));
            // Everything after the first '=' is the Base64 of the dotted fields.
            assertEquals(expected[i], new String(Base64.getDecoder().decode(url.substring(url.indexOf('=') + 1))));
        }
    }

    @Test
    public void scoreListKeepsTheTopTenAndASubmissionAnswerIsRead() throws Exception
    {
        HttpServer server = ScoreServer.start(0);
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        try
        {
            // Eleven scores from 100 to 1100 are sent, one more than the list holds.
            for (int i = 1; i <= 11; i++)
            {
                new HighscoreFetcher(game.menu, 33, 9, 1, 5, 0, i * 100, "P" + i).download();
            }
            // The names are cleared first, so the request with 1 in the fourth argument is what
            // fills the list. It comes back highest first: P11 with 1100 on top, and P1 dropped so
            // P2 is tenth.
            Arrays.fill(game.menu.names, null);
            new HighscoreFetcher(game.menu, 33, 9, 1, 1, 0, 0, null).download();
            assertEquals("P11", game.menu.names[0]);
            assertEquals("1100", game.menu.scores[0]);
            assertEquals("P2", game.menu.names[9]);

            // A submission's answer also refreshes the list. 550 ranks below P6's 600 and above
            // P5's 500, so NEW is seventh.
            new HighscoreFetcher(game.menu, 33, 9, 1, 5, 0, 550, "NEW").download();
            assertEquals("NEW", game.menu.names[6]);
            assertEquals("P5", game.menu.names[7]);

            // With the server stopped, the high scores screen still finishes loading, with all ten
            // names null.
            server.stop(0);
            Arrays.fill(game.menu.names, null);
            phone.menu(3); // High scores with no server: the list comes up empty
            phone.waitFor("the score list", () -> game.menu.loadScores);
            assertEquals(Arrays.asList(new String[10]), Arrays.asList(game.menu.names));
            phone.press(Phone.LEFT_SOFT);
            assertEquals("menupage", game.screen);
        }
        finally
        {
            server.stop(0);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void purchaseNeedsAQuantityThatFitsSpaceAndCashAndASaleNeedsTheStock()
    {
        // Each item costs 300 and takes 4 units of space.
        game.price = "300";
        game.requiredCount = 4;
        ship.freeSpace = 12;
        ship.cash = 1200;
        // Case 0: no items gives 1, raise the quantity. Case 1: 4 items need 16 units with 12
        // free, giving 2. Case 2: 3 items fit 12 but cost 900 against 899, giving 2. Case 3: 4
        // items fill exactly 16 units and 1200 is covered by 1201, giving 0.
        int[] quantities = { 0, 4, 3, 4 };
        int[] cash = { 1200, 1200, 899, 1201 };
        int[] status = { 1, 2, 2, 0 };
        for (int i = 0; i < status.length; i++)
        {
            ship.freeSpace = i == 3 ? 16 : 12;
            ship.cash = cash[i];
            game.quantity = quantities[i];
            assertEquals("case " + i, status[i], ship.getPurchaseStatus());
        }

        // A sale needs a quantity from 1 up to the 2 held.
        game.itemQtty = 2;
        game.quantity = 0;
        assertFalse(ship.canSellQuantity());
        game.quantity = 3;
        assertFalse(ship.canSellQuantity());
        game.quantity = 2;
        assertTrue(ship.canSellQuantity());
    }

    @Test
    public void upgradeIsOfferedByCashAndShipLevel()
    {
        // A level-1 ship is offered the liner from 80000 in cash, a level-2 ship the transoceanic
        // from 250000, and a level-3 ship nothing.
        int[][] cases = { { 1, 79999 }, { 1, 80000 }, { 1, 300000 }, { 2, 249999 }, { 2, 250000 }, { 3, 900000 } };
        String[] offers = { null, "liner", "liner", null, "transoceanic", null };
        for (int i = 0; i < cases.length; i++)
        {
            ship.shipLevel = cases[i][0];
            ship.cash = cases[i][1];
            // Both outputs are cleared so each case is judged on its own.
            ship.upgradeAvailable = false;
            ship.shipClassName = null;
            ship.checkUpgrade();
            assertEquals("case " + i, offers[i] != null, ship.upgradeAvailable);
            assertEquals("case " + i, offers[i], ship.shipClassName);
        }
        // After the level-3 case, capacity reads 475. shipLevel goes back to 1 for the other
        // tests.
        assertEquals(475, ship.capacity);
        ship.shipLevel = 1;
    }

    @Test
    public void netWorthIsHalfTheShipPlusTheStockAtResalePrices()
    {
        // resetVoyage leaves a level-1 ship, so only the stock set below adds to the worth.
        ship.resetVoyage();
        ship.stock0[1] = 2;
        ship.stock5[8] = 1;
        ship.stock6[2] = 3;
        ship.computeNetWorth();
        // 25000 + 1000 + 2800 + 8400 = 37200. At level 2, half of 80000 makes it 52200.
        assertEquals(50000 / 2 + 2 * 500 + 2800 + 3 * 2800, ship.netWorth);
        ship.shipLevel = 2;
        ship.computeNetWorth();
        assertEquals(80000 / 2 + 2 * 500 + 2800 + 3 * 2800, ship.netWorth);
        ship.resetVoyage();
    }

    @Test
    public void loadReadsEachFieldOfTheSaveRecordInItsPlace() throws Exception
    {
        // Each field holds 100 plus its index, so a wrong read shows which field was taken.
        String[] fields = new String[84];
        for (int i = 0; i < fields.length; i++)
        {
            fields[i] = "" + (100 + i);
        }
        // Fields 0 to 7 are name, screen, ship level, an unchecked field, weather, elapsed time,
        // reputation and cash. Fields 63 to 66 are season, an unchecked field, month and date, and
        // 67 to 78 are the twelve ports.
        fields[0] = "REC";
        fields[1] = "shipCustomization";
        fields[2] = "2";
        fields[4] = "Rainy";
        fields[63] = "winter";
        fields[65] = "3";
        fields[66] = "17";
        for (int i = 67; i < 79; i++)
        {
            fields[i] = "PORT" + i;
        }
        // The slot store is emptied so this record is the only slot, the first one load game
        // offers.
        RecordStore slots = RecordStore.openRecordStore("CST1", true);
        while (slots.getNumRecords() > 0)
        {
            slots.deleteRecord(slots.getNumRecords());
        }
        byte[] record = String.join(",", fields).getBytes();
        slots.addRecord(record, 0, record.length);
        slots.closeRecordStore();

        // Star, Load Game, then RIGHT_SOFT load that first slot.
        phone.press(Canvas.KEY_STAR);
        phone.menu(1);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals("REC", game.slotName);
        assertEquals("shipCustomization", game.screen);
        assertEquals(2, ship.shipLevel);
        assertEquals("Rainy", game.weatherCond);
        assertEquals(105, ship.elapsedTime);
        assertEquals(106, ship.reputation);
        assertEquals(107, ship.cash);
        int[][] stock = { ship.stock0, ship.stock1, ship.stock2, ship.stock3, ship.stock4, ship.stock5, ship.stock6,
                ship.soldCounts, ship.purchaseCounts[0], ship.purchaseCounts[1], ship.purchaseCounts[2], ship.purchaseCounts[3] };
        // From field 8 up to the season in field 63, the fields fill the stock arrays, sold counts
        // and the four purchase-count rows in that order, one count per field.
        int field = 108;
        for (int[] counts : stock)
        {
            for (int count : counts)
            {
                assertEquals(field++, count);
            }
        }
        assertEquals("winter", game.season);
        assertEquals(3, game.month);
        assertEquals(17, game.date);
        assertEquals("PORT67", game.destinationLog.firstElement());
        assertEquals("PORT78", game.destinationLog.lastElement());
        // After the ports, field 79 is free space and fields 80 to 83 are the four sale prices.
        assertEquals(179, ship.freeSpace);
        assertArrayEquals(new int[] { 180, 181, 182, 183 }, ship.salePrice);
        phone.press(Canvas.KEY_STAR);
    }

    @Test
    public void cruiseReportShowsEachDaysCommentAndDrawsADayWithoutOne()
    {
        ship.resetVoyage(); // a ship with no offices: each day's report comments on them
        ship.eventTimer = 0;
        ship.messageIndex = 0;
        ship.messageText = "";
        game.reportTab = 0;
        game.deckView = false;
        // The report is drawn into an off-screen image so its pixels can be read back.
        Image screen = Image.createImage(game.w, game.h);
        Graphics g = screen.getGraphics();
        for (int frame = 0; frame < 5 * 30; frame++) // five days of 30 frames; a day's comment comes on its 20th
        {
            ship.drawFeedbackScreen(g);
        }
        // Five days give five comments joined by the " ~nl " marker.
        assertEquals(5, ship.messageText.split(" ~nl ").length);

        ship.messages.removeAllElements(); // a day without a comment still shows the passenger
        ship.eventTimer = 1;
        ship.faceIndex = 0;
        ship.alertState = 0;
        ship.textMode = 0;
        // The extra 100 of income must be counted all the way up in a single draw.
        ship.incomeTotal += 100;
        ship.drawFeedbackScreen(g);
        assertEquals("drawn to its end", ship.incomeTotal, ship.incomeShown);
        int[] drawn = new int[1];
        int[] face = new int[1];
        // The pixel at (20, 80) must match the face image's pixel at (14, 20), so the face is
        // drawn with its corner at (6, 60). Alpha is masked off.
        screen.getRGB(drawn, 0, 1, 6 + 14, 60 + 20, 1, 1);
        game.manImage.getRGB(face, 0, 1, 14, 20, 1, 1);
        assertEquals(face[0] & 0xFFFFFF, drawn[0] & 0xFFFFFF);
        ship.resetVoyage();
    }

    @Test
    public void passengersTurnAndWalkBackAtBothEndsOfTheDeck()
    {
        WanderingSprite passenger = new WanderingSprite(game.YellowcharImage, 2, 100, 0, 0, 16, game, 0, 0);
        // Taken out of the game's sprite list so only these calls move it.
        game.sprites.removeElement(passenger);
        int[] walk = new int[8];
        for (int i = 0; i < walk.length; i++)
        {
            passenger.move();
            walk[i] = passenger.x;
        }
        // x climbs to 4, turns back down to 0, stays there one move, then climbs again.
        assertArrayEquals(new int[] { 3, 4, 3, 2, 1, 0, 0, 1 }, walk);
    }

    @Test
    public void nameEntryCyclesTheKeysLettersAndTogglesSpaceAndZero()
    {
        TextEntry entry = game.textEntry;
        entry.text.setLength(0);
        // The sixth press of 7 comes back to P, so the key cycles through five characters.
        for (int i = 0; i < 6; i++)
        {
            entry.handleKey(Canvas.KEY_NUM7, 0);
        }
        assertEquals("P", entry.text.toString());
        // A second press of 0, or of 1, replaces the first instead of adding a character.
        entry.handleKey(Canvas.KEY_NUM0, 0);
        entry.handleKey(Canvas.KEY_NUM0, 0);
        assertEquals("P0", entry.text.toString());
        entry.handleKey(Canvas.KEY_NUM1, 0);
        entry.handleKey(Canvas.KEY_NUM1, 0);
        assertEquals("P01", entry.text.toString());
        // LEFT_SOFT, given as the second argument, deletes the last character.
        entry.handleKey(0, Phone.LEFT_SOFT);
        assertEquals("P0", entry.text.toString());
        // The entry belongs to the running game, so it is left empty.
        entry.text.setLength(0);
    }

    @Test
    public void menuWrapsAroundAndPagesStopAtTheEnds()
    {
        // Up from the first of seven rows wraps to the last, and down from there wraps to the
        // first.
        game.menuIndex = 0;
        game.menu.scrollMenu(Canvas.UP, game.mainMenuItems, 7);
        assertEquals(6, game.menuIndex);
        game.menu.scrollMenu(Canvas.DOWN, game.mainMenuItems, 7);
        assertEquals(0, game.menuIndex);
        // longer than the page: up from the first row shows the last rows, and up again keeps the row in view
        game.menu.scrollMenu(Canvas.UP, new String[10], 4);
        // With 10 rows and a page of 4, showing the last rows starts the view at 6.
        assertEquals(6, game.menu.scroller);
        game.menuIndex = 0;
        // With 17 rows on pages of 7, up from row 0 goes to 16 and the view starts at 17 - 7 = 10.
        // Up again moves to row 15 and the view to 9.
        game.menu.scrollPaged(Canvas.UP, 17, 7);
        assertEquals(16, game.menuIndex);
        assertEquals(10, game.menu.scroller);
        game.menu.scrollPaged(Canvas.UP, 17, 7);
        assertEquals(9, game.menu.scroller);
        game.menuIndex = 0;
        game.menu.scroller = 0;

        PagedListView pages = game.txtscreen;
        // Paging stops at both ends: up from page 0 stays there, and five downs stop on the last
        // page, (help.length - 1) / 10 for 10 lines a page.
        pages.pageIndex = 0;
        pages.pageSize = 10;
        pages.changePage(game.help, Canvas.UP);
        assertEquals(0, pages.pageIndex);
        for (int i = 0; i < 5; i++)
        {
            pages.changePage(game.help, Canvas.DOWN);
        }
        assertEquals((game.help.length - 1) / 10, pages.pageIndex);
        pages.pageIndex = 0;
    }
}
