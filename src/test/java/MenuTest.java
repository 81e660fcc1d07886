import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The title menu's entries, Help and About, and the menu wrap. Each test
 * starts and ends on the title menu (state 1, introStage 1), so their order does not matter.
 */
public class MenuTest
{
    @BeforeClass
    public static void toTitleMenu()
    {
        Emu.start();
        Emu.waitState(10);
        Emu.press(-7);
        Emu.waitState(1);
        Emu.press(53); // the first key only brings up the menu
        assertEquals((byte) 1, Emu.get("introStage"));
    }

    private static int entry()
    {
        return ((Integer) Emu.get("menuCursor")).intValue();
    }

    private static void moveTo(int entry)
    {
        for(int i = 0; i < 8 && entry() != entry; i++)
            Emu.press(-4);
        assertEquals(entry, entry());
    }

    /** Job 1: 6 and right move to the next entry, 4 and left back. */
    @Test
    public void digitsAndArrowsMoveTheEntries()
    {
        int e = entry();
        Emu.press(54);
        assertEquals((e + 1) % 8, entry());
        Emu.press(-4);
        assertEquals((e + 2) % 8, entry());
        Emu.press(52);
        assertEquals((e + 1) % 8, entry());
        Emu.press(-3);
        assertEquals(e, entry());
    }

    /** The cursor wraps over the 8 entries 0..7 both ways. */
    @Test
    public void menuWrapsAtBothEnds()
    {
        moveTo(0);
        Emu.press(-3);
        assertEquals(7, entry());
        Emu.press(-4);
        assertEquals(0, entry());
    }

    /** Job 13: Help (entry 5) scrolls with down/up, About (entry 6); right soft key back to the title. */
    @Test
    public void helpScrollsAboutShowsAndRightSoftKeyGoesBack()
    {
        int line = ((Integer) Emu.get("lineHeight")).intValue();
        moveTo(5);
        Emu.press(-5);
        Emu.waitState(4);
        Emu.press(-2);
        Emu.press(-2);
        assertEquals(2 * line, Emu.get("helpScrollY"));
        Emu.press(-1);
        assertEquals(line, Emu.get("helpScrollY"));
        Emu.press(-7);
        Emu.waitState(1);
        assertEquals((byte) 1, Emu.get("introStage"));
        moveTo(6);
        Emu.press(-5);
        Emu.waitState(2);
        Emu.press(-7);
        Emu.waitState(1);
        assertEquals((byte) 1, Emu.get("introStage"));
    }
}
