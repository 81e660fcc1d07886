import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The hero hit, its death and the game-over panel, and the collision boxes. */
public class DeathTest
{
    @BeforeClass
    public static void play()
    {
        Emu.start();
        Emu.play();
    }

    /** Flies the hero into the enemies until its lives drop. */
    private static void ram()
    {
        int lives = Emu.getInt("lives");
        for(long end = System.currentTimeMillis() + 15000; Emu.getInt("lives") == lives; Emu.sleep(20))
        {
            assertTrue("no hit", System.currentTimeMillis() < end);
            for(int i = 0; i < 20; i++)
                if(((boolean[]) Emu.get("slotActive"))[i])
                {
                    Emu.set("playerX", Integer.valueOf(((int[]) Emu.get("slotX"))[i]));
                    Emu.set("playerY", Integer.valueOf(((int[]) Emu.get("slotY"))[i]));
                }
        }
    }

    /**
     * Job 8: a hit costs a life and a weapon level, and the hero blinks unhurt for 60 ticks; the
     * last life's hit ends in the death fall and the game-over panel; the left soft key goes
     * back to the title, with the score in the ranking and its RMS store.
     */
    @Test
    public void hitsCostLivesThenGameOverAndTheScoreIsRanked() throws Exception
    {
        Emu.set("lives", Integer.valueOf(2));
        Emu.set("weaponLevel", Integer.valueOf(3));
        Emu.set("score", Integer.valueOf(4321));
        ram();
        assertEquals(1, Emu.getInt("lives"));
        assertEquals(2, Emu.getInt("weaponLevel"));
        assertTrue(Emu.getInt("countdown") > 40);
        for(long end = System.currentTimeMillis() + 10000; Emu.getInt("countdown") > 0; Emu.sleep(20))
            assertTrue(Emu.getInt("lives") == 1 && System.currentTimeMillis() < end);
        ram();
        assertEquals(0, Emu.getInt("lives"));
        assertFalse((Boolean) Emu.get("heroActive"));
        assertEquals("游戏失败！", ((String[]) Emu.get("wrappedLines"))[0]);
        Emu.waitFor("no game-over panel", 10000, () -> Emu.getInt("deathFrame") >= 40 && Emu.getInt("gameOverTimer") >= 18);
        int score = Emu.getInt("score");
        Emu.press(-6);
        Emu.waitState(1);
        assertEquals(score, ((int[]) Emu.get("topScores"))[0]);
        RecordStore rs = RecordStore.openRecordStore("baiChi999", false);
        assertEquals(String.valueOf(score), new String(rs.getRecord(rs.enumerateRecords(null, null, false).nextRecordId())));
        rs.closeRecordStore();
    }

    /** Puts one enemy shot of type 0 (3 px each way) at this distance from the hero. */
    private static void shotAt(int dx, int dy)
    {
        Emu.set("shotActive", new boolean[100]);
        ((boolean[]) Emu.get("shotActive"))[0] = true;
        ((int[]) Emu.get("shotType"))[0] = 0;
        ((int[]) Emu.get("shotX"))[0] = (Emu.getInt("playerX") + dx) * 10;
        ((int[]) Emu.get("shotY"))[0] = (Emu.getInt("playerY") + dy) * 10;
        Emu.set("countdown", Integer.valueOf(0));
    }

    /** Puts one enemy, 20 by 30 px, at this distance from the hero. */
    private static void enemyAt(int dx, int dy)
    {
        Emu.set("shotActive", new boolean[100]);
        Emu.set("slotActive", new boolean[20]);
        ((boolean[]) Emu.get("slotActive"))[0] = true;
        ((int[]) Emu.get("slotWidth"))[0] = 20;
        ((int[]) Emu.get("slotHeight"))[0] = 30;
        ((int[]) Emu.get("slotX"))[0] = Emu.getInt("playerX") + dx;
        ((int[]) Emu.get("slotY"))[0] = Emu.getInt("playerY") + dy;
        Emu.set("countdown", Integer.valueOf(0));
    }

    /**
     * The hero's box is 6 by 8 px each way. A shot hits within its own size more (3 px for type
     * 0), an enemy within half its size more; the weapon never drops below level 1.
     */
    @Test
    public void heroBoxAgainstShotsAndEnemies()
    {
        Emu.park();
        Emu.set("heroActive", Boolean.TRUE);
        Emu.set("playerX", Integer.valueOf(120));
        Emu.set("playerY", Integer.valueOf(200));
        Emu.set("lives", Integer.valueOf(5));
        Emu.set("weaponLevel", Integer.valueOf(1));
        int[][] shots = {{9, 11}, {-9, -11}, {10, 0}, {0, 12}, {-10, 0}, {0, -12}};
        int[][] enemies = {{16, 23}, {-16, -23}, {17, 0}, {0, 24}};
        int lives = 5;
        for(int i = 0; i < shots.length; i++)
        {
            shotAt(shots[i][0], shots[i][1]);
            Emu.call("checkEnemyShots");
            assertEquals("shot at " + shots[i][0] + "," + shots[i][1], lives -= i < 2 ? 1 : 0, Emu.getInt("lives"));
        }
        for(int i = 0; i < enemies.length; i++)
        {
            enemyAt(enemies[i][0], enemies[i][1]);
            Emu.call("checkCollisions");
            assertEquals("enemy at " + enemies[i][0] + "," + enemies[i][1], lives -= i < 2 ? 1 : 0, Emu.getInt("lives"));
        }
        assertEquals(1, Emu.getInt("weaponLevel"));
        Emu.set("slotActive", new boolean[20]);
        Emu.set("countdown", Integer.valueOf(0));
        Emu.resume();
    }
}
