/*
 * Draws and drives the menus of the GameCanvas it is given. These are the main list menu and the
 * room table, plus two scrolling helpers that move game.menuIndex and the page offset scroller.
 * activateSelection acts on the highlighted main-menu row, then closes any playing player and
 * repaints. Depending on the row it switches game.screen, toggles soundIndex or starts a score
 * timer. The class also holds the ten name and score slots that HighscoreFetcher fills, and meets
 * the VolumeControl interface with methods that keep no state.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.control.VolumeControl;

// Menu controller for GameCanvas
public final class MenuController implements VolumeControl
{
    GameCanvas game;

    /**
     * setMute ignores its argument and isMuted always reports false. setLevel hands back the level
     * it was given, and getLevel always reports 0.
     */
    public final void setMute( boolean b )
    {
    }

    public final boolean isMuted()
    {
        return false;
    }

    public final int setLevel( int x )
    {
        return x;
    }

    public final int getLevel()
    {
        return 0;
    }

    String[] onOffLabels = new String[]{ "(Off)", "(On)" }; // Sound labels

    int rowY;           // Y position of the current table row
    /**
     * Index of the first visible item when a list is longer than its page. The scroll methods keep
     * it in step with game.menuIndex.
     */
    int scroller = 0;
    int rowGap = 1;     // Space between menu rows
    boolean loadScores;
    
    String[] names = new String[10];
    String[] scores = new String[10];
    /**
     * Holds 0 or 1 and indexes onOffLabels. activateSelection flips it and saves settings.
     */
    int soundIndex;
    
    public MenuController(GameCanvas g)
    {
        game = g;
    }

    // Draw the list-choice menu
    public final void drawMenu(Graphics g, String[] items, String caption)
    {
        // Items start a fifth of the way across and below the menu logo. On loadGame they start at
        // y 50 instead.
        int menuX = game.w / 5;
        int rowHeight = game.textHeight();
        int row;    // Counter
        int menuY;

        menuY = game.menuLogo.getHeight() + 15;
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        if (game.screen.equals("loadGame"))
        {
            menuY = 50;
        }
        
        if (menuY < 0) menuY = 0;

        g.setColor(0, 0, 0);
        
        g.setFont( game.makeFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL ) );
        g.drawString(caption, 120 / 15, 10, Graphics.TOP | Graphics.LEFT);

        for (row = 0; row < items.length; row++)
        {
            if (row == game.menuIndex)
            {
                g.setColor(255, 255, 255);
                g.fillRoundRect(menuX - 2, menuY - 1, 12 * 8, 11, 6, 6);
            }
            
            g.setColor(0, 0, 0);
            
            // Row 2 of the main menu is the sound entry and carries its (On)/(Off) label. The
            // loadGame list gets no label.
            if (row == 2 && !game.screen.equals("loadGame"))
            {
                g.drawString(items[row].trim() + "  " 
                		+ onOffLabels[soundIndex], menuX, menuY, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                g.drawString(items[row].trim(), menuX, menuY, Graphics.TOP | Graphics.LEFT);
            }

            // Rows stack at text height plus rowGap, so row n sits n * (rowHeight + 1) below the
            // first.
            menuY = menuY + rowHeight + rowGap;
        }
    }

    // Draws the room table with counts and prices
    public final void drawRoomTable(Graphics g, 
    		String[] menuItems, int menuRows, int[] soldCounts, 
    		int[] priceTable, int[] bookedCounts, int[] revenueTable)
    {
        // Only four row names exist, so callers must pass menuRows of at most 4.
        String[] rowNames =
        {
                "Single", "Family", "Twin", "Deluxe"
        };
        
        if (menuItems.length < menuRows)
        {
            menuRows = menuItems.length;
        }
        
        // Rows start below the ship image for the current level. shipLevel counts from 1, hence
        // the - 1.
        rowY = game.shp[game.gamemodule.shipLevel - 1].getHeight() + game.textHeight() + 5;
        
        int row;
        for (row = 0; row < menuRows; row++)
        {
            if (row == game.menuIndex)
            {
                g.setColor(255, 255, 255);
                g.fillRoundRect(0, rowY - 1, 115, 13, 5, 5);
            }
            
            g.setColor(0, 0, 0);
            g.drawString(rowNames[row].trim(), 2, rowY, Graphics.TOP | Graphics.LEFT);
            game.drawCenteredText(g, soldCounts[row] + "", "", 45, 
            		rowY, 20, 0);
            game.drawCenteredText(g, "$" + priceTable[row], "", 75, 
            		rowY, 20, 0);
            
            // A filled box at x 100 sits behind two copies of the up arrow, drawn through
            // DirectGraphics turned by 90 and 270 degrees.
            g.setColor(0xEE, 0xBD, 0x00);
            g.fillRect(100, rowY, 12, 7);
            
            DirectGraphics dg;
            dg = DirectUtils.getDirectGraphics( g );
            dg.drawImage( game.upArrowImage, 100, rowY, Graphics.TOP | Graphics.LEFT, 90 );
            dg.drawImage( game.upArrowImage, 106, rowY, Graphics.TOP | Graphics.LEFT, 270 );
            
            game.drawCenteredText(g, bookedCounts[row] + "", "", 110, 
            		rowY, 30, 0);
            game.drawCenteredText(g, "$" + revenueTable[row], "", 140, 
            		rowY, 30, 0);
            // Each row takes 14 pixels, one more than the 13-pixel highlight.
            rowY += 14;
        }
    }

    // Function for scrolling up/down in a menu
    public final void scrollMenu(int direction, String[] menuItems, int pageSize)
    {
    	if (menuItems.length < pageSize)
    	{
    		pageSize = menuItems.length;
    	}
        
    	// Example with 8 items and a page of 5: UP from 0 wraps to 7 and sets scroller to 3. DOWN
    	// from 4 to 5 raises scroller to 1, and DOWN from 7 wraps to 0 with scroller 0.
    	switch (direction)
        {
            case Canvas.UP:
        		game.menuIndex--;
        		
                if (game.menuIndex < 0)
                {
                	game.menuIndex = menuItems.length - 1;
                	
                    if (menuItems.length > pageSize)
                    {
                    	scroller = menuItems.length - pageSize;
                    }
                }
                else if (game.menuIndex < 0 || game.menuIndex >= pageSize - 1)
                {
                	// When the index stays at or past the last row of a page, the window steps
                	// back one.
                	scroller--;
                }

                break;
            case Canvas.DOWN:
            	game.menuIndex++;
            	
                if (game.menuIndex > menuItems.length - 1)
                {
                	game.menuIndex = 0;
                	scroller = 0;
                }
                
                if (game.menuIndex >= pageSize)
                {
                	scroller++;
                }

                break;
        }

        // Repaints after every call, unlike scrollPaged.
        game.refresh();
    }

    // Scrolls up/down in a paged menu of the given item count, without repainting
    public final void scrollPaged(int direction, int menuItems, int pageSize)
    {
    	// A list shorter than the page uses its own length as the page size.
    	if (menuItems < pageSize)
    	{
    		pageSize = menuItems;
    	}
        
    	// UP recomputes scroller from the index so the selection sits on the last visible row.
    	// With 8 items and a page of 5, UP from 6 gives index 5 and scroller 1, and UP from 3
    	// gives index 2 and scroller 0.
    	switch(direction)
        {
            case Canvas.UP:
                game.menuIndex--;
                
                if (game.menuIndex < 0)
                {
                	game.menuIndex = menuItems - 1;
                	
                    if (menuItems > pageSize)
                    {
                        scroller = game.menuIndex + 1 - pageSize;
                    }
                }
                else if (game.menuIndex + 1 > pageSize)
                {
                    scroller = game.menuIndex + 1 - pageSize;
                }
                else
                {
                	scroller = 0;
                }
                
                break;
            case Canvas.DOWN:
            	game.menuIndex++;
            	
                // DOWN past the first page but inside the list moves the window one step. Going
                // off the end wraps both values to 0.
                if (game.menuIndex >= pageSize && game.menuIndex < menuItems)
                {
                	scroller++;
                }
                else if (game.menuIndex >= menuItems)
                {
                	game.menuIndex = 0;
                	scroller = 0;
                }

                break;
        }
    }

    // Activate this menu choice
    public final void activateSelection()
    {
    	// An index outside 0 to 6 changes nothing here, but the player is still closed and the
    	// screen repainted.
    	switch (game.menuIndex)
        {
            case 0: // Start
            	game.screen = "gameslot";
            	game.loadedFromSlot = false;
            	game.gamemodule.resetVoyage();
            	game.destinationLog.removeAllElements();
                break;
            case 1: // Load
            	game.screen = "loadGame";
                game.loadSlotNames();
                game.menuIndex = 0;
                break;
            case 2: // Toggle Sound
                if (soundIndex == 0)
                {
                    soundIndex = 1;
                }
                else if (soundIndex == 1)
                {
                    soundIndex = 0;
                }
                
                game.saveSettings();
                break;
            case 3: // Highscore
                loadScores = false;
                game.scorePending = false;
                game.screen = "highscores";
                
                // A timer is made only if none exists. Its RepaintTask runs at once and then every
                // 200 ms.
                if (game.timer == null)
                {
                	game.timer = new Timer();
                    
                    RepaintTask tsk = new RepaintTask(game);
                    game.timer.schedule(tsk, 0, 200);
                }
                break;
            case 4: // Help
            	game.screen = "help";
                break;
            case 5: // About
            	game.screen = "about";
                break;
            case 6: // Exit
            	game.screen = "exitGame";
                break;
        }

        // Runs after every selection. When game.p is null, the NullPointerException is caught and
        // ignored.
        try
        {
        	game.p.close();
        	game.p = null;
        }
        catch (Exception e)
        {
        }
        game.refresh();
    }
}
