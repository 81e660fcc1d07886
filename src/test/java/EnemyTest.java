import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Enemy waves, kills for score, extra lives. */
public class EnemyTest
{
    @BeforeClass
    public static void play()
    {
        Emu.start();
        Emu.play();
    }

    /**
     * Job 5: the level's waves come down and fire at the hero; a hero shot kills one for its
     * score, which shows where it died; the kill that crosses 20000 points gives a life.
     */
    @Test
    public void wavesComeAndFireAndDieForTheirScore()
    {
        long end = System.currentTimeMillis() + 15000;
        int slot = -1;
        int y = 0;
        boolean fired = false;
        while(slot < 0 || ((int[]) Emu.get("slotY"))[slot] <= y || !fired)
        {
            assertTrue("no wave came down and fired", System.currentTimeMillis() < end);
            if(slot >= 0 && !((boolean[]) Emu.get("slotActive"))[slot])
                slot = -1;
            for(int i = 0; slot < 0 && i < 20; i++)
                if(((boolean[]) Emu.get("slotActive"))[i])
                {
                    slot = i;
                    y = ((int[]) Emu.get("slotY"))[i];
                }
            for(boolean b : (boolean[]) Emu.get("shotActive"))
                fired |= b;
            Emu.sleep(20);
        }

        // The hero goes under an enemy on screen until one dies (and back down if a hit sent it up).
        Emu.set("score", Integer.valueOf(19990));
        int lives = 0;
        boolean[] on = null;
        for(end += 15000; Emu.getInt("score") == 19990; Emu.sleep(2))
        {
            assertTrue("no kill", System.currentTimeMillis() < end);
            lives = Emu.getInt("lives"); // read before the score, which a kill raises first
            on = (boolean[]) ((boolean[]) Emu.get("slotActive")).clone();
            for(int i = 0; i < 20; i++)
                if(on[i] && ((int[]) Emu.get("slotY"))[i] > 0 && ((int[]) Emu.get("slotY"))[i] < 160)
                {
                    Emu.set("playerX", Integer.valueOf(((int[]) Emu.get("slotX"))[i]));
                    Emu.set("playerY", Integer.valueOf(220));
                }
        }
        assertEquals(lives + 1, Emu.getInt("lives"));
        int points = 0;
        for(int i = 0; i < 20; i++)
            if(on[i] && ((int[]) Emu.get("effectAge"))[i] < 18)
            {
                points += ((int[]) Emu.get("slotScore"))[i];
                slot = i;
            }
        assertEquals(Emu.getInt("score") - 19990, points);
        // The points are drawn where it died for 8 frames, its blast for 18.
        for(end = System.currentTimeMillis() + 3000; ((int[]) Emu.get("effectAge"))[slot] < 18; Emu.sleep(20))
            assertTrue(System.currentTimeMillis() < end);
    }

    /**
     * Extra lives at 20000, 80000 and 100000 points, one each; a score back under the first,
     * as a new game starts at 0, makes them count again.
     */
    @Test
    public void oneLifeAtEachThreshold()
    {
        Emu.park();
        Emu.set("score", Integer.valueOf(0));
        Emu.set("extraLifeIndex", Byte.valueOf((byte) 3));
        Emu.set("lives", Integer.valueOf(2));
        int[] points = {19999, 1, 100, 59900, 20000, 900000};
        int[] lives = {2, 3, 3, 4, 5, 5};
        for(int i = 0; i < points.length; i++)
        {
            Emu.call("addScore", points[i]);
            assertEquals("at " + Emu.getInt("score"), lives[i], Emu.getInt("lives"));
        }
        Emu.set("extraLifeIndex", Byte.valueOf((byte) 0));
        Emu.resume();
    }
}
