/*
 * A bouncing sprite that walks back and forth, turning at its left limits and at rightLimit. It
 * registers itself in game.sprites when created, so the game tick moves it. Each move runs the
 * bounce step, switches a badge on or off every 7 seconds and alternates between two walking
 * frames per direction. Frames 0 and 1 are for going right, 2 and 3 for going left.
 */
import javax.microedition.lcdui.Image;

final class WanderingSprite extends Sprite
{

    int direction = 0;
    int rightLimit;
    boolean movingRight;
    long lastChange;

    GameCanvas game;

    // Create a new WanderingSprite
    public WanderingSprite(Image[] newFrames, int newX, int y, int newVX, int minX, int newR, GameCanvas g, int newDir, int newBT)
    {
        super(newFrames, 0, newX, y, newVX, 0, minX, newR, 1, newBT);
        game = g;
        direction = newDir;

        rightLimit = newR;

        // Adding itself here means that constructing one is enough for the feedback-screen tick to
        // move it.
        g.sprites.addElement(this);

        if (direction == 0)
        {
            setVelocity(1, 0);
            movingRight = true;
            frameIndex = 0;
        }
        else if (direction == 1) 
        {
            setVelocity(-1, 0);
            movingRight = false;
            frameIndex = 2;
        }

        lastChange = System.currentTimeMillis();
        badgeIndex = g.moodIndex;
    }

    private void updateState()
    {
    	// Every 7000 ms the badge flips. When it turns on, its icon depends on placeCounts.
    	if ((System.currentTimeMillis() - lastChange) > 7000)
        {
            if (badgeType == 0)
            {
                badgeType = 1;

                // If any of these three counts match, badge 3, 1 or 0 is picked at random.
                // Math.abs keeps nextInt() % 3 within 0..2.
                if(game.placeCounts[0] == 1 || game.placeCounts[1] == 2 || game.placeCounts[2] == 3)
                {
                    int rand;
                    rand = Math.abs(game.rndSelector.nextInt() % 3);

                    if (rand == 0)
                    {
                        badgeIndex = 3;
                    }
                    else if (rand == 1)
                    {
                        badgeIndex = 1;
                    }

                    else if (rand == 2)
                    {
                        badgeIndex = 0;
                    }
                }
                else if ((game.placeCounts[0] == 4 && game.placeCounts[1] == 4 && game.placeCounts[2] == 4))
                {
                    badgeIndex = 6;
                }
                else
                {
                    badgeIndex = game.moodIndex;
                }

                lastChange = System.currentTimeMillis();
            }
            else if (badgeType == 1)
            {
                badgeType = 0;
                lastChange = System.currentTimeMillis();
            }
        }
    }

    public final int move()
    {
        int s;
        s = super.move();

        updateState();

        // Only the frame and the flag are set at the left edge. Reversing the velocity there is
        // left to the bounce in Sprite.move.
        if(x <= 0)
        {
            movingRight = true;
            frameIndex = 0;
        }

        if(x + frameWidth >= rightLimit)
        {
            setVelocity(-1, 0);
            movingRight = false;
            frameIndex = 2;
        }

        // The frame alternates on every move, so going right the walk runs 0, 1, 0, 1 at the tick
        // rate.
        if(movingRight)
        {
            if(frameIndex == 0)
                frameIndex = 1;
            else if(frameIndex == 1)
                frameIndex = 0;
        }
        else if(!movingRight)
        {
            if(frameIndex == 2)
                frameIndex = 3;
            else if(frameIndex == 3)
                frameIndex = 2;
        }

        return s;
    }

}
