/*
 * Submits one game result to a score server and reads back its score table. The constructor joins
 * game id, score, level, stage, a checksummed money value, rounds and player name with dots, then
 * Base64-encodes that string onto a fixed query URL. download() fetches the whole response into
 * data and then parses it. Entries up to the closing highscores tag fill the MenuController's ten
 * name and score slots, followed by one more entry and an id and rank. parsePos is the cursor that
 * all the parse methods advance through xml.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;

public final class HighscoreFetcher
{
    /**
     * Counts parsed entries. Only indices below 10 are copied into the menu arrays.
     */
    int entryIndex = 0;
	
	MenuController menu;
    public Vector entries;
    
    // The URL to fetch
    protected String url = null;
    
    // The number of bytes this fetcher has already read from the file
    protected int bytesRead = 0;
    
    // The data that's been fetched
    protected byte[] data = null;
    
    // What we're trying to send
    private int gameId;
    private int score;
    private int level;
    private int stage;
    private int money;
    private int rounds;
    private String player;
    
    // The XML pieces
    private String xml = null;
    /**
     * Offset in xml where the next tag search starts. parseXml sets it back to 0 once parsing
     * ends.
     */
    private int parsePos = 0;
    
    // XML tag names
    private static String highscoresTag = "highscores";
    private static String entryTag = "entry";
    private static String nameTag = "name";
    private static String scoreTag = "score";
    private static String idTag = "id";
    private static String rankTag = "rank";
    
    public HighscoreFetcher(
    		MenuController menu,
    		int gameId,
    		int score,
    		int level,
    		int stage,
    		int money,
    		int rounds,
    		String player)
    {
    	this.menu = menu;
    	this.gameId = gameId;
    	this.score = score;
    	this.level = level;
    	this.stage = stage;
    	this.money = money;
    	this.rounds = rounds;
    	this.player = player;
    	
        url = buildUrl();
    }

   // Base64-encodes up to three bytes into four output bytes
   private byte[] encodeBlock( byte[] in, int inOffset, int numBytes, byte[] out, int outOffset ) 
   { 
		//           1         2         3         4         5       
		// 01234567890123456789012345678901234567890123456789012345678901234 
	    // ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/ 
		byte[] ALPHABET = new byte[ 64 ];
	    	
        // Fills the Base64 alphabet on every call: indices 0–25 are A–Z, 26–51 are a–z, 52–61 are
        // digits, then + and /.
        for( byte i = 0; i < 62; ++i )
        {
        	if( i < 26 )
            {
        		ALPHABET[ i ] = (byte) ( 'A' + i );
            }
        	else if( i > 25 && i < 52 )
            {
        		ALPHABET[ i ] = (byte) ( 'a' + ( i-26 ) );
            }
        	else
            {
        		ALPHABET[ i ] = (byte) ( '0' + ( i-52 ) ); 
            }
	    }
	    ALPHABET[ 62 ] = (byte)'+'; 
	    ALPHABET[ 63 ] = (byte)'/';
	    
	    int  inBuffer;
	    
		// Each byte is shifted to the top and then unsigned-shifted down, so its sign is not
		// extended. For example, a first byte of 0xFF becomes 0x00FF0000. The three bytes together
		// fill a 24-bit value.
		inBuffer = (numBytes > 0 ? in[ inOffset ] << 24 >>>  8 : 0 )
			     | (numBytes > 1 ? in[ inOffset + 1 ] << 24 >>> 16 : 0 )
			     | (numBytes > 2 ? in[ inOffset + 2 ] << 24 >>> 24 : 0 );
		// Each output character takes 6 bits, from high to low, and missing input bytes become
		// '='. Example: one byte 'M' (0x4D) gives 0x4D0000, indices 19 and 16, so "TQ==".
		switch ( numBytes )
		{ 
			case 3:
				out[ outOffset ]		= ALPHABET[ inBuffer >>> 18 ];
                out[ outOffset + 1 ]	= ALPHABET[(inBuffer >>> 12) & 0x3f ];
                out[ outOffset + 2 ]	= ALPHABET[(inBuffer >>> 6) & 0x3f ];
                out[ outOffset + 3 ]	= ALPHABET[ inBuffer & 0x3f ];
	        	return out;
		case 2:
			out[ outOffset ]		= ALPHABET[ inBuffer >>> 18 ];
	        out[ outOffset + 1 ] 	= ALPHABET[(inBuffer >>> 12) & 0x3f ];
	        out[ outOffset + 2 ] 	= ALPHABET[(inBuffer >>> 6) & 0x3f ];
	        out[ outOffset + 3 ] 	= (byte)'=';
	        return out;
		case 1: 
			out[ outOffset ]		= ALPHABET[ inBuffer >>> 18 ];
	        out[ outOffset + 1 ] 	= ALPHABET[(inBuffer >>> 12) & 0x3f ];
	        out[ outOffset + 2 ] 	= (byte)'=';
	        out[ outOffset + 3 ] 	= (byte)'=';
	        return out;
	    // A count of 0 or more than 3 leaves out untouched.
	    default:
	        return out; 

	    } // end switch 
   }

   private String encodeBytes( byte[] source, boolean doBreakLines )
   { 
      return encodeBase64( source, 0, source.length, doBreakLines); 
   }

   
   private String encodeBase64( byte[] source, int off, int len, boolean doBreakLines )  
   { 
	   int i,o; 
	   byte[] outBuff;
	   // The size is an upper bound: len*4/3 plus a full block for any remainder. So 4 bytes get 5
	   // + 4 = 9 slots while only o = 8 are used, and the returned String is cut at o.
	   int encodedSize = ( len * 4 ) / 3;
	   int extra = ( len%3 > 0 ) ? 4 : 0;
	   
	   outBuff = new byte[ encodedSize + extra + ( doBreakLines ? encodedSize / 76 : 0 ) ];

	   int linePtr = 0;
	   int lineLength = 76;
	   // Full blocks run while at least three bytes remain. With len 4, e76 is 2, so one block is
	   // encoded in the loop and the last byte goes through the tail call.
	   int e76 = len - 2;
	   i = 0; o = 0;
	   while( i < e76 )
	   {
		 encodeBlock( source, i + off, 3, outBuff, o );
		 linePtr += 4;
		 // After every 76 output characters a newline follows the block, and o takes an extra step
		 // to keep it.
		 if( doBreakLines && linePtr == lineLength )
	     {
			outBuff[ o + 4 ] = '\n';
		    o++;
		    linePtr = 0;
	     }
	     i += 3;
	     o += 4;
	    }
		if( i < len )
		{
		  encodeBlock( source, i + off, len - i, outBuff, o );
		  o += 4;
		}
		return new String( outBuff, 0, o ); 
	}

	private String encodeString( String s, boolean doBreakLines )
    {
    	return encodeBytes( s.getBytes(), doBreakLines );
    }	
	private String buildUrl()
	{
		String raw = "http://scores.example/j_index.cfm?gv=";
		
		// The fields go in this fixed order, and only money passes through checksum before
		// encoding.
		String value = (gameId) + "." + score + "." + level + "." + stage + "." + 
				checksum( money ) + "." + rounds + "." + player;
		
		String result = raw + encodeString( value, false );
		return result;
	}

	/**
	 * Returns 8500 for zero. Otherwise each digit of |v| is weighted by i*i + i for its 1-based
	 * position i. The sum mod 7 goes between "85" and the digits, and the sign of v is restored.
	 * Example: 12 gives 1*2 + 2*6 = 14, then 14 % 7 = 0, so 85012.
	 */
	private static long checksum( int v )
	{
		String s = Integer.toString( Math.abs( v ) );
	    int checksum = 0;
	    int j = 0;

	    if ( v == 0 )
	    {
	        return 8500;
	    }
	    for( int i = 1; i <= s.length(); i++ )
	    {
	        checksum += Integer.parseInt( s.substring( i - 1, i ) ) * ( ( i * i ) + i );
	    }

	    return Long.parseLong( "85" + ( checksum % 7 ) + s ) * ( v < 0 ? -1 : 1 );
	}
    
	 public final void download()
	    {
	    	try
	    	{
	    		// Any fetch or parse failure is caught below and only printed. The caller sees no
	    		// error, and the menu arrays keep whatever was written before the failure.
	    		fetch(url);
	    		parseXml();
	    	}
	    	catch (Exception e)
	    	{
	    		System.out.println("Exception at download");
	    	}
	    	
	    }
	    
	    // Extracts highscores and ranking from XML response, throws on parse errors
	    private void parseXml() throws Exception
		{
	    	try
	    	{
		    	entries = new Vector();
		    	
				// The bytes are decoded with the platform default encoding.
				xml = new String(data);
				parseEntries();
				parseRankings();
				
	    	}
	    	
	    	catch (Exception e)
	    	{
	    		e.printStackTrace();
	    		throw new Exception();
	    	}
	    	finally
	    	{
	    		// Runs on success and failure alike, so the next parse starts at offset 0.
	    		parsePos = 0;
	    		xml = null;
	    		System.gc();
	    	}
		}

		private void parseEntries() throws Exception
		{
			
			String declaredEntriesTag = "</" + highscoresTag + ">";
			// If the closing tag is missing, indexOf returns -1 and the loop parses no entries.
			int declaredEntries = xml.indexOf(declaredEntriesTag, parsePos);
	    	while (parsePos < declaredEntries)
	    	{
	    		// Stop when only whitespace remains before the closing tag
	    		int START_TAG_LENGTH = 64;
	    		// When under 64 characters remain before the closing tag and they trim to nothing,
	    		// the loop ends instead of calling parseEntry on them.
	    		if (declaredEntries - parsePos < START_TAG_LENGTH)
	    		{
	    			String remaining = xml.substring(parsePos, declaredEntries).trim();
	    			if (remaining.length() == 0)
	    			{
	    				break;
	    			}
	    		} 
	    		parseEntry(entryIndex);
	    		entryIndex++;
	    	}
		}

		private void parseRankings() throws Exception
		{
			parseIdAndRank();
		}

		// Parses out one entry's name and score
		private void parseEntry(int entryIndex) throws Exception
		{
			String entryTagStart = "<" + entryTag + ">";
			String entryTagEnd = "</" + entryTag + ">";
			String nameTagStart = "<" + nameTag + ">";
			String nameTagEnd = "</" + nameTag + ">";
			String scoreTagStart = "<" + scoreTag + ">";
			String scoreTagEnd = "</" + scoreTag + ">";
			
			int entryStart = 0;
			int nameStart = 0;
			int nameEnd = 0;
			String name;
			int scoreStart = 0;
			int scoreEnd = 0;
			String score;
			int entryEnd = 0;
			
			// Each search starts after the previous match, so name must come before score inside
			// an entry.
			entryStart = xml.indexOf(entryTagStart, parsePos);
			entryStart += entryTagStart.length();
			
			nameStart = xml.indexOf(nameTagStart, entryStart);
			nameStart += nameTagStart.length();
			nameEnd = xml.indexOf(nameTagEnd, nameStart);
			name = xml.substring(nameStart, nameEnd).trim();
			
			nameEnd += nameTagEnd.length();
			scoreStart = xml.indexOf(scoreTagStart, nameEnd);
			scoreStart += scoreTagStart.length();
			scoreEnd = xml.indexOf(scoreTagEnd, scoreStart);
			score = xml.substring(scoreStart, scoreEnd).trim();
			
			scoreEnd += scoreTagEnd.length();
			entryEnd = xml.indexOf(entryTagEnd, scoreEnd);
			// Moving parsePos past </entry> is what lets the loop in parseEntries make progress.
			parsePos = entryEnd + entryTagEnd.length();
			
			// Entries from index 10 on are parsed only to advance parsePos.
			if (entryIndex < 10)
			{
				menu.names[entryIndex] = name;
				menu.scores[entryIndex] = score;
			}
		}
	    

		// Extract score id and ranking
		private void parseIdAndRank() throws Exception
		{
			// Parses the entry at parsePos first, then the id and rank that follow it.
			parseEntry(entryIndex);

			int idStart = 0;
			int idEnd = 0;
			int id = 0;
			int rankStart = 0;
			int rankEnd = 0;
			int rank = 0;
			
			String idTagStart = "<" + idTag + ">";
			String idTagEnd = "</" + idTag + ">";
			String rankTagStart = "<" + rankTag + ">";
			String rankTagEnd = "</" + rankTag + ">";
			
			idStart = xml.indexOf(idTagStart, parsePos);
			idStart += idTagStart.length();
			idEnd = xml.indexOf(idTagEnd, idStart);
			id = Integer.parseInt(xml.substring(idStart, idEnd).trim());
			
			idEnd += idTagEnd.length();
			rankStart = xml.indexOf(rankTagStart, idEnd);
			rankStart += rankTagStart.length();
			rankEnd = xml.indexOf(rankTagEnd, rankStart);
			rank = Integer.parseInt(xml.substring(rankStart, rankEnd));
			
			rankEnd += rankTagEnd.length();
			parsePos = rankEnd;
		}

		// Fetches the url
	    private synchronized void fetch(String url) 
	        throws Exception
	    {	
	    	ContentConnection conn = null;
	    	DataInputStream dis = null;
	    	ByteArrayOutputStream baos = null;
	    	
	    	try 
	    	{
	    		conn = (ContentConnection)Connector.open(url);
	    		dis = conn.openDataInputStream();
	    		baos = new ByteArrayOutputStream();
	    		int b;
	    		// Reads the body one byte at a time into memory, adding to bytesRead.
	    		while ((b = dis.read()) != -1) 
	    		{
	    			bytesRead++;
	    			baos.write(b);
	    		}
	    		data = baos.toByteArray();
	    		
	    		// An HTML page instead of XML means a server error
	    		String error = new String(data, 0, Math.min(128, data.length));
	    		// Only the first 128 bytes are checked, case-sensitively, for an uppercase <HTML>
	    		// tag.
	    		int badServerHits = error.indexOf("<HTML>");
	    		if (badServerHits != -1)
	    		{
	    			throw new IOException();
	    		}
	    	}
	    	catch (IOException ioe)
	    	{
	    		System.out.println("IOException caught");
	    		// Any IOException, including the one above, is rethrown as a new IOException
	    		// without its detail.
	    		throw new IOException();
	    	}
	    	finally // Should close even in the middle of a download
	    	{
	    		try 
	    		{
	    			// Errors while closing are ignored.
	    			conn.close();
	    			dis.close();
	    			baos.close();
	    		}
	    		catch (Exception e) { }
	    	}
	    }
	
}
