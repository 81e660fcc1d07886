import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The items L, P and B. */
public class ItemTest
{
    @BeforeClass
    public static void play()
    {
        Emu.start();
        Emu.play();
    }

    private static int item(String name)
    {
        return ((int[]) Emu.get(name))[slot()];
    }

    private static int slot()
    {
        boolean[] on = (boolean[]) Emu.get("itemActive");
        for(int i = 0; i < on.length; i++)
            if(on[i])
                return i;
        return -1;
    }

    /** Puts an item of this type on the hero; items are numbered 0 P, 1 L, 3 B. */
    private static void drop(int type)
    {
        ((boolean[]) Emu.get("itemActive"))[0] = true;
        ((int[]) Emu.get("itemType"))[0] = type;
        ((int[]) Emu.get("itemX"))[0] = Emu.getInt("playerX");
        ((int[]) Emu.get("itemY"))[0] = Emu.getInt("playerY");
    }

    /**
     * Job 6: level 1's wave 46 carries a P. The hero, flown under it, shoots it down; the P
     * drifts off from there, and the hero that reaches it goes up a weapon level and shows the
     * P's bar for a while.
     */
    @Test
    public void theHeroShootsDownAPAndTakesIt() throws Exception
    {
        Emu.calm();
        Emu.set("patternIndex", Integer.valueOf(4)); // the next wave is 46, at x 80
        long end = System.currentTimeMillis() + 10000;
        Emu.down(-3);
        while(Emu.getInt("playerX") > 80 && System.currentTimeMillis() < end)
            Emu.sleep(2);
        Emu.up(-3);
        while(slot() < 0)
        {
            assertTrue("no item", System.currentTimeMillis() < end);
            if(Emu.getInt("patternIndex") == 5)
                Emu.set("patternIndex", Integer.valueOf(1000));
            Emu.sleep(2);
        }
        assertEquals(0, item("itemType"));
        int x = item("itemX");
        int y = item("itemY");
        Emu.sleep(200);
        assertTrue(x != item("itemX") && y != item("itemY"));

        assertEquals(1, Emu.getInt("weaponLevel"));
        Emu.set("playerX", Integer.valueOf(item("itemX")));
        Emu.set("playerY", Integer.valueOf(item("itemY")));
        Emu.waitFor("not picked up", 1000, () -> slot() < 0);
        assertEquals(2, Emu.getInt("weaponLevel"));
        assertEquals(1, ((int[]) Emu.get("itemState"))[0]);
        Emu.sleep(200);
        assertNotNull(Emu.get("itemBarImage"));
        Emu.waitFor("the bar stays", 5000, () -> ((int[]) Emu.get("itemState"))[0] != 1);
    }

    /**
     * As the help says: L fills the lives (on the next volley), B adds a guardian to the stock.
     * While an item's bar shows, touching another only cuts the bar short.
     */
    @Test
    public void lFillsTheLivesBAddsAGuardianNotWhileABarShows()
    {
        Emu.park();
        Emu.set("cooldown", Integer.valueOf(0));
        Emu.set("lives", Integer.valueOf(2));
        drop(1);
        Emu.call("collectItems");
        Emu.set("attackCooldown", Integer.valueOf(0));
        Emu.set("countdown", Integer.valueOf(1)); // keeps updateGame off its setState(3)
        Emu.call("updateGame");
        assertEquals(5, Emu.getInt("lives"));

        int stock = Emu.getInt("wingmanStock");
        drop(3);
        Emu.call("collectItems");
        assertEquals(stock + 1, Emu.getInt("wingmanStock"));

        Emu.set("cooldown", Integer.valueOf(50));
        drop(3);
        Emu.call("collectItems");
        assertTrue(((boolean[]) Emu.get("itemActive"))[0]);
        assertEquals(stock + 1, Emu.getInt("wingmanStock"));
        assertEquals(200, Emu.getInt("cooldown"));
        ((boolean[]) Emu.get("itemActive"))[0] = false;
        Emu.resume();
    }
}
