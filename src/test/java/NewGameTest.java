import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A new game from title entry 0: the confirm (left soft key), the prologue crawl
 * (13), the craft select (11), the briefing's pages, the tutorial with its loading bar (7), play (3).
 */
public class NewGameTest
{
    @Test
    public void newGameGoesThroughPrologueCraftSelectBriefingAndTutorialIntoPlay()
    {
        Emu.start();
        Emu.waitState(10);
        Emu.press(-7);
        Emu.waitState(1);
        Emu.press(53); // the menu, at entry 0
        Emu.press(53); // asks to confirm
        assertEquals(1, Emu.canvas().state);
        Emu.press(-6);
        Emu.waitState(13);
        assertEquals(1, ((Number) Emu.get("previousState")).intValue()); // the prologue crawl
        Emu.press(53);                                                    // skips it
        Emu.waitState(11);
        Emu.press(-4); // the second craft
        assertEquals(1, ((Number) Emu.get("selectedCraft")).intValue());
        Emu.press(53);
        Emu.waitState(13);
        assertEquals(1, Emu.canvas().level);
        for(int i = 0; i < 10 && Emu.canvas().state == 13; i++)
            Emu.press(53); // the briefing's pages
        assertEquals(7, Emu.canvas().state);
        Emu.waitState(3);
        assertEquals(1, Emu.canvas().level);
        assertEquals(1, ((Number) Emu.get("selectedCraft")).intValue());
        assertEquals(5, ((Number) Emu.get("lives")).intValue());
        assertEquals(0, ((Number) Emu.get("score")).intValue());
    }
}
