import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit (title entry 7) shows the two exit pages, then the MIDlet ends. */
public class ExitTest
{
    /** Waits for the game loop to stop and the emulator to drop the MIDlet for its launcher. */
    static void assertMidletEnds(Thread game)
    {
        try
        {
            game.join(5000);
        }
        catch(InterruptedException e)
        {
            throw new AssertionError(e);
        }
        assertFalse(game.isAlive());
        for(int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof Main; i++)
            Emu.sleep(20);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Main);
    }

    @Test
    public void exitPagesThenTheMidletEnds()
    {
        Emu.start();
        Emu.waitState(10);
        Emu.press(-7);
        Emu.waitState(1);
        Emu.press(53);
        Emu.press(-3);  // entry 7: exit
        Emu.press(53);
        Emu.waitState(17);
        assertTrue(((Boolean) Emu.get("dialogOpen")).booleanValue());
        Emu.press(-6);
        assertEquals(17, Emu.canvas().state);
        assertTrue(((Boolean) Emu.get("infoShown")).booleanValue());
        Thread game = (Thread) Emu.get("thread");
        Emu.press(-7);
        assertMidletEnds(game);
    }
}
