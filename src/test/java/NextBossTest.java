import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** On level 3 the second boss takes over where the first fell; the last ends the stage. */
public class NextBossTest
{
    @Test
    public void onLevelThreeTheSecondBossTakesOverWhereTheFirstFellAndTheLastEndsTheStage() throws Exception
    {
        BossTest.play();
        Emu.canvas().level = 2;
        Emu.set("exitCountdown", Integer.valueOf(1));
        Emu.set("levelEnding", Boolean.TRUE); // level 2 cleared: level 3 follows
        Emu.waitState(13);
        for(int i = 0; i < 10 && Emu.canvas().state == 13; i++)
            Emu.press(53); // the briefing's pages
        Emu.waitState(3);
        Player2 first = BossTest.skipWaves();
        assertEquals(3, first.kind);
        BossTest.defeat(first);
        Player2 second = (Player2) Emu.get("boss");
        assertTrue(second == ((Player2[]) Emu.get("bosses"))[1] && second.active);
        assertEquals(4, second.kind);
        assertEquals(first.x, second.x);
        assertTrue(Math.abs(first.y - second.y) <= 4); // it goes from there to its post
        assertEquals(2, ((Number) Emu.get("tweenMode")).intValue());
        assertFalse(((Boolean) Emu.get("levelEnding")).booleanValue());
        Emu.waitFor("the second boss did not take its post", 5000, () -> second.phase > 0);
        BossTest.defeat(second);
        assertTrue(((Boolean) Emu.get("levelEnding")).booleanValue()); // the stage's exit
    }
}
