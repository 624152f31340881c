/*
 * Shows lines of text read from bundled resources one page at a time on a GameCanvas.
 * loadTextLines turns a resource file into trimmed lines. One of the three draw methods then
 * paints the slice chosen by pageIndex and pageSize, and changePage moves pageIndex on UP and DOWN
 * keys. Each draw method sets pageSize itself (6, 2 or 10), so changePage steps by the size the
 * latest draw used. Nothing here resets pageIndex, so a new list opens on the previous page number
 * unless the caller sets it.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PagedListView {

    GameCanvas owner;
    int pageIndex;
    int pageSize;
    InputStream resourceStream;

    public PagedListView(GameCanvas owner) {
        this.owner = owner;
    }

    /**
     * Returns the pieces before each "\n". Text after the last newline is not returned, so "a\nb"
     * yields only "a".
     */
    private static Vector splitLines(String content) {
        Vector lines = new Vector();
        while (true) {
            int newlineIndex = content.indexOf("\n");
            if (newlineIndex == -1) {
                break;
            }
            lines.addElement(content.substring(0, newlineIndex));
            content = content.substring(newlineIndex + 1);
        }
        return lines;
    }

    /**
     * Reads at most maxChars bytes of /textfile/<filename> and returns its lines trimmed, which
     * also strips any "\r". Any exception, including a resource that is not found, prints a trace
     * and returns null.
     */
    public final String[] loadTextLines(String filename, int maxChars) {
        try {
            String path = "/textfile/" + filename;
            resourceStream = getClass().getResourceAsStream(path);
            byte[] buffer = new byte[maxChars];
            int total = 0;
            int count;
            // A read may return fewer bytes than asked, so reading repeats until the buffer is
            // full or the stream ends.
            while (total < maxChars && (count = resourceStream.read(buffer, total, maxChars - total)) != -1) {
                total += count;
            }
            // The whole buffer is decoded with the platform default encoding. Unfilled zero bytes
            // land after the last newline, where splitLines drops them.
            String content = new String(buffer);
            Vector lines = splitLines(content);
            String[] result = new String[lines.size()];
            for (int i = 0; i < lines.size(); i++) {
                result[i] = ((String) lines.elementAt(i)).trim();
            }
            lines.removeAllElements();
            resourceStream.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * DOWN moves on only if the next page would start inside items, and UP moves back only above
     * page 0; other keys do nothing. With 13 items and pageSize 6, DOWN goes 0→1→2 and stops
     * there, since page 3 would start at index 18.
     */
    public final void changePage(String[] items, int key) {
        if (key == Canvas.DOWN) {
            if ((pageIndex + 1) * pageSize < items.length) {
                pageIndex++;
            }
        } else if (key == Canvas.UP) {
            if (pageIndex > 0) {
                pageIndex--;
            }
        }
    }

    /**
     * Draws a paginated list of text items. Shows up to 6 items per page with
     * scroll arrows when there are more items.
     * @param g the graphics context
     * @param items the array of text items to display
     */
    public final void drawPagedList(Graphics g, String[] items) {
        int listX = 0;
        pageSize = 6;
        int y = 60;
        g.setFont(owner.makeFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        try {
            for (int i = pageIndex * pageSize; i < pageIndex * pageSize + pageSize; i++) {
                // Null entries and indexes past the end are skipped without advancing y, so the
                // rows after them move up.
                if (i < items.length && items[i] != null) {
                    g.drawString("" + items[i].trim(), 40, y + listX, 20);
                    y += 15;
                }
            }
            if (items.length > pageSize) {
                DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                // Arrows appear only when items overflow one page. Page 0 shows only the flipped
                // arrow at the bottom. The next test catches the last page, where pageIndex*6
                // falls within the final 7 items, and shows only the up arrow. Middle pages show
                // both. With 13 items, page 1 (start 6) is a middle page and page 2 (start 12) is
                // the last.
                if (pageIndex == 0) {
                    dg.drawImage(owner.upArrowImage, 163, 151, 20, DirectGraphics.FLIP_VERTICAL);
                } else if (pageIndex * pageSize <= items.length && pageIndex * pageSize > items.length - (pageSize + 1)) {
                    g.drawImage(owner.upArrowImage, 163, 58, 20);
                } else {
                    dg.drawImage(owner.upArrowImage, 163, 151, 20, DirectGraphics.FLIP_VERTICAL);
                    g.drawImage(owner.upArrowImage, 163, 58, 20);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows owner.deckRoomText[startIndex..endIndex], ends included, two entries per page; the
     * items argument is replaced by that slice. With start 3 and end 7 the slice holds 5 entries,
     * and page 1 shows deckRoomText[5] and [6].
     */
    public final void drawRangeList(Graphics g, String[] items, int startIndex, int endIndex) {
        String[] subset = new String[(endIndex - startIndex) + 1];
        for (int i = startIndex; i <= endIndex; i++) {
            subset[i - startIndex] = owner.deckRoomText[i].trim();
        }
        items = subset;
        pageSize = 2;
        int y = 120;
        g.setFont(owner.makeFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        try {
            for (int i = pageIndex * pageSize; i < pageIndex * pageSize + pageSize; i++) {
                if (i < items.length && items[i] != null) {
                    g.drawString("" + items[i].trim(), owner.w / 12 + 5, y, 20);
                    y += 12;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the title in bold blue, then up to 10 category rows with an optional values column at
     * x 100, and centred scroll arrows near the bottom edge.
     */
    public final void drawDetailPage(Graphics g, String[] categories, String[] values, String title) {
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(0, 128, 255);
        g.drawString(title, 8, 10, 20);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0, 0, 0);
        int x = 0;
        pageSize = 10;
        int y = 30;
        try {
            for (int i = pageIndex * pageSize; i < pageIndex * pageSize + pageSize; i++) {
                if (i < categories.length && categories[i] != null) {
                    // On help page 5, rows from index 10 on get an icon at x 10 for the listed
                    // indexes, and their text starts at x 40. All other rows start at x 15.
                    if (owner.helpIndex == 5 && i > 9) {
                        if (i == 10) {
                            g.drawImage(owner.bathImage, x + 10, y, 20);
                        }
                        if (i == 12) {
                            g.drawImage(owner.drinkImage, x + 10, y, 20);
                        }
                        if (i == 15) {
                            g.drawImage(owner.happyImage, x + 10, y - 3, 20);
                        }
                        if (i == 16) {
                            g.drawImage(owner.hungryImage, x + 10, y, 20);
                        }
                        if (i == 17) {
                            g.drawImage(owner.sadImage, x + 10, y, 20);
                        }
                        if (i == 18) {
                            g.drawImage(owner.serviceImage, x + 10, y, 20);
                        }
                        if (i == 20) {
                            g.drawImage(owner.stressImage, x + 10, y, 20);
                        }
                        if (i == 22) {
                            g.drawImage(owner.pathImage, x + 10, y, 20);
                        }
                        g.drawString(categories[i].trim(), x + 40, y, 20);
                    } else {
                        g.drawString(categories[i].trim(), x + 15, y, 20);
                    }
                    // values is indexed in step with categories. Any exception ends the rows
                    // silently, but the arrows below are still drawn.
                    if (values != null) {
                        g.drawString(values[i].trim(), 100, y, 20);
                    }
                    if (i == 15 || i == 16 || i == 17 || i == 19) {
                        y += 17;
                    } else {
                        y += 14;
                    }
                } else if (i < categories.length && "/".equals(categories[i])) {
                    y += 5;
                }
            }
        } catch (Exception e) {
        }
        if (categories.length <= pageSize) {
            return;
        }
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        // Same arrow rules as drawPagedList with pageSize 10, but centred. The up arrow sits its
        // own height minus 2 px above the flipped one at h - 13.
        if (pageIndex == 0) {
            dg.drawImage(owner.upArrowImage,
                    owner.w / 2 - owner.upArrowImage.getWidth() / 2,
                    owner.h - 13, 20,
                    DirectGraphics.FLIP_VERTICAL);
        } else if (pageIndex * pageSize <= categories.length && pageIndex * pageSize > categories.length - (pageSize + 1)) {
            g.drawImage(owner.upArrowImage,
                    owner.w / 2 - owner.upArrowImage.getWidth() / 2,
                    owner.h - 13 - owner.upArrowImage.getHeight() + 2,
                    20);
        } else {
            dg.drawImage(owner.upArrowImage,
                    owner.w / 2 - owner.upArrowImage.getWidth() / 2,
                    owner.h - 13, 20,
                    DirectGraphics.FLIP_VERTICAL);
            g.drawImage(owner.upArrowImage,
                    owner.w / 2 - owner.upArrowImage.getWidth() / 2,
                    owner.h - 13 - owner.upArrowImage.getHeight() + 2,
                    20);
        }
    }
}
