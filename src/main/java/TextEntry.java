/*
 * Multi-tap text entry for a phone keypad. handleKey edits a StringBuffer as keys are pressed, and
 * showInput draws it in a boxed field with a blinking "|". A first press of keys 2 to 9 appends
 * that key's first letter. A repeat of the same key within 1.5 s swaps the last character for the
 * next one in the key's table. Key 0 alternates between space and 0. The first showInput call also
 * starts a Timer that runs ScreenWatchTask every 10 ms.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextEntry {
    
    Timer blinkTimer;
    long lastKeyTime = 0L;
    /**
     * Code of the previous key. 100 matches none of KEY_NUM0 to KEY_NUM9 (48 to 57), so the next
     * press counts as a new key.
     */
    int lastKey = 100;
    
    
    /**
     * Multi-tap tables: a fresh press appends the first entry, and cycleKeyChars steps through the
     * rest, ending on the digit.
     */
    char[] keyChars2 =  {'A','B','C','2'};
    char[] keyChars3 =  {'D','E','F','3'};
    char[] keyChars4 =  {'G','H','I','4'};
    char[] keyChars5 =  {'J','K','L','5'};
    char[] keyChars6 =  {'M','N','O','6'};
    char[] keyChars7 =  {'P','Q','R','S','7'};
    char[] keyChars8 =  {'T','U','V','8'};
    char[] keyChars9 =  {'W','X','Y','Z','9'};
    
    int blinkCounter;
    /**
     * Set for 1.5 s after any key press; while it is set, the "|" stays hidden.
     */
    boolean keyHeld;
    GameCanvas owner;
    StringBuffer text;
    
       
    public TextEntry(GameCanvas owner) {
        this.blinkCounter = 0;
        this.keyHeld = false; // key held 
        this.owner = owner;
        this.text = new StringBuffer();
    }  
    
    public final void showInput(Graphics g,String text) {
        g.setColor(0, 0, 0);
        g.fillRect(36, 60, 100, 20);
        g.setColor(255, 255, 255);
        g.fillRect(37, 61, 98, 18);        
       
        drawInputText(g);
        if (blinkTimer == null) {
            blinkTimer = new Timer();
            blinkTimer.schedule (new ScreenWatchTask(this,text), 0L, 10L);        	
        }
    }

    private void drawInputText(Graphics g) {
    	
       if (System.currentTimeMillis()- lastKeyTime >1500L && keyHeld) {  //  1.5 s
    	   keyHeld = false;
       }
        
       int textLen = text.length();       
        
       g.setColor(0,0,0);   
       g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
       
       // The "|" appears on every fifth call (counter 0, 5, and so on), but only when no key is
       // held and the text is under 10 characters. Resetting the counter after drawing it starts
       // the cycle again.
       if (blinkCounter % 5 != 0 || keyHeld || (text.length() >= 10)) g.drawString(text.toString(), 40, 64,20); 
       else { g.drawString(text.toString()+"|", 40, 64,20); blinkCounter = 0; }
       blinkCounter++;
 
     } // end::drawInputText() method


    /**
     * Swaps the last character for the next one in keyChars, wrapping from the digit back to the
     * first letter. With keyChars7, 'S' becomes '7' and '7' becomes 'P'. A last character not in
     * the table is left alone. Empty text throws, and the exception is only printed.
     */
    private void cycleKeyChars(char[] keyChars) { // swap keyChars
    	try {
	    	char lastChar = text.charAt(text.length()-1);
	    	for(int i=0; i< keyChars.length;i++){
	
	    			if (lastChar == keyChars[i]) {
	    				text = text.deleteCharAt(text.length()-1);
	    				if (i == keyChars.length-1) i = -1; // charAt(i+1)
	    				text = text.append(keyChars[i+1]);
	    				break;
	    			}
	
	    		
	    	}
    	} catch(Exception e2) {System.out.println("2 "+e2); }
    }

    public final void handleKey(int keyCode, int gameAction) {
    	
    	int strLenb4 = text.length();
        
    	// gameAction -6 deletes the last character and resets lastKey, so the next digit appends
    	// instead of cycling.
    	if      (gameAction ==  -6) { // delete last character
    	    if (strLenb4 > 0) text = text.deleteCharAt(strLenb4-1);
    	    strLenb4 = text.length();
    	    blinkCounter = 0;
    	    keyHeld = false;
    	    lastKey = 100;
    	}
       try {
           // A character is appended only while the text is narrower than "WWWWWWW" less 8 px, and
           // only after 1.5 s or on a different key. Pressing 2 three times quickly gives "A",
           // then "B", then "C". After a pause, the next press appends a fresh "A".
           if ((owner.textWidth(text.toString()) + 8 < (owner.textWidth("WWWWWWW")) )&& ((System.currentTimeMillis()- lastKeyTime >1500L) || (keyCode!=lastKey))) { //1.5 s
        	   try {
        	   if      (keyCode ==  Canvas.KEY_NUM0) { text = text.append(" "); lastKey = Canvas.KEY_NUM0; }
        	   else if (keyCode ==  Canvas.KEY_NUM1) { text = text.append("1"); lastKey = Canvas.KEY_NUM1;}
        	   else if (keyCode ==  Canvas.KEY_NUM2) { text = text.append("A"); lastKey = Canvas.KEY_NUM2;}
        	   else if (keyCode ==  Canvas.KEY_NUM3) { text = text.append("D"); lastKey = Canvas.KEY_NUM3;}
        	   else if (keyCode ==  Canvas.KEY_NUM4) { text = text.append("G"); lastKey = Canvas.KEY_NUM4;}
        	   else if (keyCode ==  Canvas.KEY_NUM5) { text = text.append("J"); lastKey = Canvas.KEY_NUM5;}
        	   else if (keyCode ==  Canvas.KEY_NUM6) { text = text.append("M"); lastKey = Canvas.KEY_NUM6;}
        	   else if (keyCode ==  Canvas.KEY_NUM7) { text = text.append("P"); lastKey = Canvas.KEY_NUM7;}
        	   else if (keyCode ==  Canvas.KEY_NUM8) { text = text.append("T"); lastKey = Canvas.KEY_NUM8;}
        	   else if (keyCode ==  Canvas.KEY_NUM9) { text = text.append("W"); lastKey = Canvas.KEY_NUM9;}
        	   } catch(Exception e11) { System.out.println("11 "+e11);	}
        	   
           } else if (System.currentTimeMillis()- lastKeyTime <1500L &&
        		     lastKey == Canvas.KEY_NUM0 && 
        		     keyCode == Canvas.KEY_NUM0 ) {	//toggle between space and 0
        	   
        	         // A quick second 0 swaps a trailing space for 0 and back. This swap and the
        	         // letter cycling below still work when the field is full, because they never
        	         // make the text longer.
        	         try { 
        	        	 char lastChar = text.charAt(text.length()-1);
                         if (lastChar == ' ') {	                       	
                        	 text = text.deleteCharAt(text.length()-1);
                        	 text = text.append("0");
                         }	else if (lastChar == '0') {
                        	 text = text.deleteCharAt(text.length()-1);
                        	 text = text.append(" ");
                         }                       
        	         } catch(Exception e1) { System.out.println("1 "+e1);	}
        	   } else if (System.currentTimeMillis()- lastKeyTime <1500L) {
           //user has hit same key within 1.5s
        	   
               if       (lastKey ==  Canvas.KEY_NUM2) { if (keyCode ==  Canvas.KEY_NUM2) { cycleKeyChars(keyChars2); }
               } else if(lastKey ==  Canvas.KEY_NUM3) { if (keyCode ==  Canvas.KEY_NUM3) { cycleKeyChars(keyChars3); }               	   
               } else if(lastKey ==  Canvas.KEY_NUM4) { if (keyCode ==  Canvas.KEY_NUM4) { cycleKeyChars(keyChars4); }
               } else if(lastKey ==  Canvas.KEY_NUM5) { if (keyCode ==  Canvas.KEY_NUM5) { cycleKeyChars(keyChars5); }
               } else if(lastKey ==  Canvas.KEY_NUM6) { if (keyCode ==  Canvas.KEY_NUM6) { cycleKeyChars(keyChars6); }
               } else if(lastKey ==  Canvas.KEY_NUM7) { if (keyCode ==  Canvas.KEY_NUM7) { cycleKeyChars(keyChars7); }
               } else if(lastKey ==  Canvas.KEY_NUM8) { if (keyCode ==  Canvas.KEY_NUM8) { cycleKeyChars(keyChars8); }
               } else if(lastKey ==  Canvas.KEY_NUM9) { if (keyCode ==  Canvas.KEY_NUM9) { cycleKeyChars(keyChars9); }  
               }
           }
           // Every key, including delete, marks a key as held and restarts the 1.5 s window.
           keyHeld = true;
           lastKeyTime = System.currentTimeMillis();
       } catch(Exception e4) {
           System.out.println("abcd "+e4);
       }
    	
    	
    } // end::handle keyuser input	
	
} ///end TextEntry()
