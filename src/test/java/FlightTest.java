import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Flying, the craft's own fire, the charge, and the weapon levels. */
public class FlightTest
{
    @BeforeClass
    public static void play()
    {
        Emu.start();
        Emu.play();
        Emu.calm();
    }

    /** Whether a hero shot of this width flies at this x within half a second. */
    private static boolean shot(int x, int width)
    {
        for(long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; Emu.sleep(5))
        {
            boolean[] on = (boolean[]) Emu.get("bulletActive");
            for(int i = 0; i < on.length; i++)
                if(on[i] && ((int[]) Emu.get("bulletX"))[i] / 10 == x && ((int[]) Emu.get("bulletWidth"))[i] == width)
                    return true;
        }
        return false;
    }

    /**
     * Job 4: a held arrow moves the hero, 5 px a tick, and letting go stops it; craft 0 fires on
     * its own from the hero's x; select held fills the gauge, whose first stage (25 frames) adds
     * a volley from both wings, and letting go empties it. Select, as only the emulator's arrows
     * and select carry game actions for keyReleased (its 2, 4, 5, 6, 8 carry none).
     */
    @Test
    public void arrowsMoveFireIsAutomaticSelectCharges() throws Exception
    {
        int x = Emu.getInt("playerX");
        Emu.down(-3);
        Emu.sleep(300);
        Emu.up(-3);
        int left = Emu.getInt("playerX");
        assertTrue(left + " after " + x, left <= x - 15);
        Emu.sleep(300);
        assertEquals(left, Emu.getInt("playerX"));
        assertTrue(shot(left, 8));

        Emu.down(-5);
        Emu.waitFor("no charge", 5000, () -> Emu.getInt("chargeFrames") >= 25);
        Emu.sleep(100);
        assertTrue((Boolean) Emu.get("smallPowerUp"));
        assertTrue(shot(left - 25, 17) && shot(left + 25, 17));
        Emu.up(-5);
        assertFalse((Boolean) Emu.get("fireHeld"));
        assertFalse((Boolean) Emu.get("smallPowerUp"));
        assertEquals(0, Emu.getInt("chargeFrames"));
    }

    /**
     * Weapon levels: the shots of one volley per craft at levels 1 to 5; a P item raises the
     * level up to 5, and at 5 pays 1000 points instead.
     */
    @Test
    public void volleysByCraftAndLevelCapFiveThenPoints()
    {
        Emu.park();
        int[][] shots = new int[2][5];
        for(int craft = 0; craft < 2; craft++)
            for(int level = 1; level <= 5; level++)
            {
                Emu.set("bulletActive", new boolean[100]);
                Emu.set("selectedCraft", craft);
                Emu.set("weaponLevel", level);
                Emu.set("attackCooldown", 0);
                Emu.set("countdown", 1); // keeps updateGame off its setState(3)
                Emu.call("updateGame");
                for(boolean b : (boolean[]) Emu.get("bulletActive"))
                    shots[craft][level - 1] += b ? 1 : 0;
            }
        assertArrayEquals(new int[] {1, 1, 2, 2, 1}, shots[0]);
        assertArrayEquals(new int[] {2, 3, 5, 5, 6}, shots[1]);
        Emu.set("selectedCraft", 0); // craft 1's shot images are not loaded for craft 0
        Emu.set("bulletActive", new boolean[100]);

        Emu.set("weaponLevel", 4);
        Emu.set("score", 0);
        for(int i = 0; i < 2; i++)
        {
            ((boolean[]) Emu.get("itemActive"))[0] = true;
            ((int[]) Emu.get("itemType"))[0] = 0;
            ((int[]) Emu.get("itemX"))[0] = Emu.getInt("playerX");
            ((int[]) Emu.get("itemY"))[0] = Emu.getInt("playerY");
            Emu.call("collectItems");
        }
        assertEquals(5, Emu.getInt("weaponLevel"));
        assertEquals(1000, Emu.getInt("score"));
        Emu.set("weaponLevel", 1);
        Emu.resume();
    }
}
