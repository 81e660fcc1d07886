import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The guardians (key 7) and their bomb (7 again). */
public class GuardianTest
{
    @BeforeClass
    public static void play()
    {
        Emu.start();
        Emu.play();
    }

    private static int count(String name)
    {
        int n = 0;
        for(boolean b : (boolean[]) Emu.get(name))
            n += b ? 1 : 0;
        return n;
    }

    /** Whether a guardian's shot (type 0; craft 0 fires type 1) is in the air. */
    private static boolean guardianShot()
    {
        for(int i = 0; i < 100; i++)
            if(((boolean[]) Emu.get("bulletActive"))[i] && ((int[]) Emu.get("bulletType"))[i] == 0)
                return true;
        return false;
    }

    /**
     * Job 7: 7 launches the four guardians, one from the stock; they climb in and fire. 7 again
     * sends them up to their post, where they set off the bomb chain: the enemies' shots are
     * cleared and every enemy is hit, so those there die for their points.
     */
    @Test
    public void sevenLaunchesTheGuardiansAndSevenAgainSetsOffTheBomb() throws Exception
    {
        Emu.waitFor("no enemies", 10000, () -> count("slotActive") >= 2);
        int stock = Emu.getInt("wingmanStock");
        Emu.press(55);
        assertEquals(stock - 1, Emu.getInt("wingmanStock"));
        assertEquals(4, count("wingmanActive"));
        int y = ((int[]) Emu.get("wingmanY"))[1];
        Emu.waitFor("guardians hold fire", 6000, () -> guardianShot());
        assertTrue(((int[]) Emu.get("wingmanY"))[1] < y);

        Emu.press(55);
        int score = Emu.getInt("score");
        Emu.waitFor("no bomb", 6000, () -> ((boolean[]) Emu.get("skillActive"))[0]);
        boolean[] enemies = ((boolean[]) Emu.get("slotActive")).clone();
        Emu.waitFor("an enemy outlives the bomb", 3000, () -> {
            for(int i = 0; i < 20; i++)
                if(enemies[i] && ((boolean[]) Emu.get("slotActive"))[i])
                    return Boolean.FALSE;
            return Boolean.TRUE;
        });
        for(int i = 0; i < 20; i++)
            assertTrue(!enemies[i] || ((int[]) Emu.get("effectAge"))[i] <= 18); // killed, not flown off (99)
        assertTrue(Emu.getInt("score") > score);
        assertTrue(Emu.getInt("bombIndex") > 0);
        assertEquals(0, count("shotActive"));
    }

    /** With the stock empty, 7 launches none. */
    @Test
    public void noGuardiansWithoutStock() throws Exception
    {
        Emu.waitFor("guardians still out", 5000, () -> count("wingmanActive") == 0);
        Emu.set("wingmanStock", Integer.valueOf(0));
        Emu.press(55);
        assertEquals(0, count("wingmanActive"));
        Emu.set("wingmanStock", Integer.valueOf(3));
    }
}
