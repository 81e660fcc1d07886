import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A cleared stage (5) leads to the next level's briefing, and after level 4 the
 * ending crawl leads to the win screen (6). The exit starts as it does once the last boss is down.
 */
public class StageFlowTest
{
    /** The state paintGame enters after the last boss falls: the hero leaves, then the exit. */
    private static void clearStage()
    {
        Emu.set("exitCountdown", Integer.valueOf(1));
        Emu.set("levelEnding", Boolean.TRUE);
        Emu.waitState(13);
    }

    @Test
    public void stagesLeadToTheNextBriefingAndAfterLevelFourToTheWinScreen()
    {
        Emu.start();
        Emu.play();
        for(int level = 2; level <= 4; level++)
        {
            clearStage();
            assertEquals(5, ((Number) Emu.get("previousState")).intValue());
            assertEquals(level, Emu.canvas().level);
            for(int i = 0; i < 10 && Emu.canvas().state == 13; i++)
                Emu.press(53); // the briefing's pages
            Emu.waitState(3);
        }
        Emu.set("score", Integer.valueOf(4000));
        clearStage();
        assertTrue(((Boolean) Emu.get("boxHidden")).booleanValue()); // the ending crawl
        Emu.press(53);                                               // skips it
        Emu.waitState(6);
        assertEquals(4000, ((int[]) Emu.get("topScores"))[0]);
        Emu.press(-7);
        Emu.waitState(1);
    }
}
