import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The pause menus, in play with the music on. The system pause runs first, in play; the
 * pause menu test ends on the title.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest
{
    @BeforeClass
    public static void toPlay()
    {
        Emu.start();
        Emu.waitState(10);
        Emu.press(-6);
        Emu.waitState(1);
        Emu.press(53);
        Emu.press(53);  // entry 0: new game
        Emu.press(-6);  // confirm
        Emu.waitState(13);
        Emu.press(53);  // skip the prologue
        Emu.waitState(11);
        Emu.press(-6);  // craft select
        Emu.waitState(13);
        for(int i = 0; i < 20 && Emu.canvas().state == 13; i++)
            Emu.press(53); // briefing pages
        Emu.waitState(7);
        Emu.waitState(3);
    }

    /** Job 11: another screen shown over the canvas (hideNotify) and back (showNotify). */
    @Test
    public void hiddenCanvasKeepsTheStateUntilAKey()
    {
        GameCanvas canvas = Emu.canvas();
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        display.setCurrent(new Form("call"));
        Emu.sleep(200);
        assertEquals(15, canvas.state);
        display.setCurrent(canvas);
        Emu.sleep(200);
        assertEquals(15, canvas.state);
        assertFalse(SoundTest.playing());
        Emu.press(53);
        Emu.waitState(3);
        SoundTest.assertMusic(true);
    }

    /** The pause menu: back to the game, help, sound, title with its confirm. */
    @Test
    public void pauseMenuResumesHelpsTogglesSoundAndLeavesToTheTitle()
    {
        Emu.press(-6);
        Emu.waitState(8);
        Emu.press(-5);  // back to the game
        Emu.waitState(3);
        Emu.press(-6);
        Emu.waitState(8);
        Emu.press(-2);
        Emu.press(-5);  // help
        Emu.waitState(4);
        Emu.press(-7);
        Emu.waitState(8);
        Emu.press(-2);
        Emu.press(-5);  // sound
        SoundTest.assertMusic(false);
        Emu.press(-5);
        SoundTest.assertMusic(true);
        Emu.press(-2);
        Emu.press(-5);  // back to the title?
        Emu.waitState(16);
        Emu.press(-7);  // no
        Emu.waitState(8);
        Emu.press(-5);
        Emu.waitState(16);
        Emu.press(-6);  // yes
        Emu.waitState(1);
        assertFalse(((Boolean) Emu.get("hasStarted")).booleanValue());
    }
}
