import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The boss fights. When the level's spawn table runs out the boss comes, fights and
 * falls to the hero's shots. NextBossTest: the defeat-to-next-boss branch.
 */
public class BossTest
{
    /** A new game, in play on level 1. */
    static void play()
    {
        Emu.start();
        Emu.play();
    }

    /** Sets the spawn cursor to the table's end: the boss comes at the table's next step. */
    static Player2 skipWaves() throws Exception
    {
        Emu.waitFor("no spawn table", 5000, () -> (Boolean) Emu.get("patternLoaded"));
        Emu.set("patternIndex", Integer.valueOf(((int[]) Emu.get("spawnPattern")).length));
        Emu.waitFor("no boss", 5000, () -> (Boolean) Emu.get("patternDone"));
        Emu.set("slotActive", new boolean[20]); // the waves' enemies and their shots go
        Emu.set("shotActive", new boolean[100]);
        Player2 boss = (Player2) Emu.get("boss");
        assertTrue(boss.active);
        Emu.waitFor("the boss did not take its post", 10000, () -> boss.phase > 0);
        return boss;
    }

    /** The boss's parts: enemy slots of type 39. */
    private static int parts()
    {
        boolean[] on = (boolean[]) Emu.get("slotActive");
        int[] type = (int[]) Emu.get("slotKind");
        int n = 0;
        for(int i = 0; i < on.length; i++)
            if(on[i] && type[i] == 39)
                n++;
        return n;
    }

    /** The hero, low under the boss, shoots at it with its automatic fire. */
    private static void underBoss(Player2 boss)
    {
        Emu.set("playerX", Integer.valueOf(boss.x));
        Emu.set("playerY", Integer.valueOf(280));
    }

    /** The boss, near its end, falls to the hero's shots; returns once its explosion is over. */
    static void defeat(Player2 boss) throws Exception
    {
        boss.health = 1;
        underBoss(boss);
        Emu.waitFor("the hero's shots do not finish the boss", 5000, () -> !boss.active);
        long fall = System.currentTimeMillis();
        Emu.waitFor("no end of the explosion", 10000, () -> !boss.visible);
        assertTrue("no explosion", System.currentTimeMillis() - fall > 1000); // 46 frames of 60 ms
    }

    @Test
    public void levelOneBossComesFightsFallsToTheHerosShotsAndTheStageClears() throws Exception
    {
        play();
        Player2 boss = skipWaves();
        assertEquals(1, boss.kind);
        assertEquals(4, parts());
        assertTrue(((Number) Emu.get("bossTimer")).intValue() > 0); // the warning
        int x = boss.x;
        int health = boss.health;
        underBoss(boss);
        Emu.waitFor("the boss does not sway and fire", 5000,
                () -> boss.x != x && Arrays.toString((boolean[]) Emu.get("shotActive")).contains("true"));
        Emu.waitFor("the hero's shots do not hurt the boss", 5000, () -> boss.health < health);
        defeat(boss);
        assertEquals(0, parts());
        Emu.waitState(13);
        assertEquals(5, ((Number) Emu.get("previousState")).intValue());
        assertEquals(2, Emu.canvas().level);
    }
}
