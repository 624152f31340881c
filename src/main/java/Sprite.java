/*
 * Holds an animated image with a position and a velocity. move advances the position by the
 * velocity on each call. paint draws the current frame, plus a badge above it when badgeType is 1.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Sprite
{
    int badgeType; // Types 0 and 1 only
    int badgeIndex;
    Image[] frames;
    int x;
    int y;
    int frameIndex;
    int frameWidth;
    int velocityX;
    int velocityY;
    int minX;
    /**
     * With value 1, move stops the sprite at minX and reverses its horizontal speed. Other values
     * let it move freely.
     */
    int bounceMode;
    boolean hidden = false;

    // Create a new sprite
    public Sprite(Image[] newFrames, int newFI, int newX, int newY, int newVX, int newVY, int minX, int newR, int newBM, int newBT)
    {
        frames = newFrames;
        setPosition(newX, newY);
        frameWidth = newFrames[newFI].getWidth();
        setVelocity(newVX, newVY);
        frameIndex = newFI;
        this.minX = minX;
        bounceMode = newBM;

        badgeType = newBT;
    }

    private void setPosition(int newX, int newY)
    {
        x = newX;
        y = newY;
    }

    public final void setVelocity(int newVX, int newVY)
    {
        velocityX = newVX;
        velocityY = newVY;
    }

    // Advances the position by the velocity, bouncing off the left limit
    public int move()
    {
        int oldX = x;
        int oldY = y;

        int newX = oldX + velocityX;
        int newY = oldY + velocityY;

        // Only the left limit is checked. At x 3 with velocity -5 and minX 0, the sprite lands on
        // 0 and its velocity becomes 5.
        if (bounceMode == 1)
        {
            int newBVX = 0;
            int newBVY = 0;
            boolean needsReversal = false;
            newBVX = velocityX;
            newBVY = velocityY;

            if (newX < minX)
            {
                needsReversal = true;
                newX = minX;
                newBVX = -newBVX;
            }

            if (needsReversal)
            {
            	setVelocity(newBVX, newBVY);
            }

        }

        setPosition(newX, newY);
        // Always returns 0, and WanderingSprite passes this value on.
        return 0;
    }

    // Draws the current frame and, for badge type 1, the badge above it
    public final void paint( Graphics g, Image[] badges, int translateX )
    {
        if (hidden)
        	return;
        	
        g.drawImage( frames[ frameIndex ], x + translateX, y, Graphics.TOP | Graphics.LEFT );
        if (badgeType == 1)
        {
            // The badge sits 9 pixels right of the sprite and 14 up. badgeIndex must be a valid
            // index into badges.
            g.drawImage( badges[ badgeIndex ], x + translateX + 9, y - 14, Graphics.TOP | Graphics.LEFT );
        }
    }
}
