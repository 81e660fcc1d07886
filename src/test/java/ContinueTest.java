import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Title entry 1 (Continue, state 18) goes on at the level and craft that InfoScreen
 * saved on entry to a later briefing, also after a new start; with no save it says so.
 */
public class ContinueTest
{
    @BeforeClass
    public static void start()
    {
        Emu.start();
    }

    /** Each case begins with the MIDlet just started and no save in the store. */
    @Before
    public void noSave() throws Exception
    {
        try
        {
            RecordStore.deleteRecordStore("baiChi999save");
        }
        catch(RecordStoreNotFoundException e)
        {
        }
        Emu.restart();
        Emu.waitState(10);
        Emu.press(-7);
        Emu.waitState(1);
        Emu.press(53); // the menu, at entry 0
    }

    private static void chooseContinue()
    {
        Emu.press(-4); // entry 1
        Emu.press(53);
    }

    /** Pages through the briefing; the tutorial then leads into play. */
    private static void brief()
    {
        for(int i = 0; i < 10 && Emu.canvas().state == 13; i++)
            Emu.press(53);
        Emu.waitState(3);
    }

    @Test
    public void continueGoesOnAtTheSavedLevelWithTheSameCraftAfterANewStart()
    {
        Emu.press(53);
        Emu.press(-6); // a new game
        Emu.waitState(13);
        Emu.press(53); // skips the prologue
        Emu.waitState(11);
        Emu.press(-4); // the second craft
        Emu.press(53);
        brief();
        Emu.set("exitCountdown", Integer.valueOf(1));
        Emu.set("levelEnding", Boolean.TRUE); // level 1 cleared, as after its last boss
        Emu.waitState(13);                     // level 2's briefing
        Emu.restart();
        Emu.waitState(10);
        Emu.press(-7);
        Emu.waitState(1);
        Emu.press(53);
        chooseContinue();
        Emu.waitState(13);
        assertEquals(18, ((Number) Emu.get("previousState")).intValue());
        brief();
        assertEquals(2, Emu.canvas().level);
        assertEquals(1, ((Number) Emu.get("selectedCraft")).intValue());
    }

    @Test
    public void continueWithNoSaveSaysSoAndTheRightSoftKeyGoesBack()
    {
        chooseContinue();
        Emu.waitState(18);
        Emu.sleep(300);
        assertEquals(18, Emu.canvas().state); // "no save" while level is 1
        assertEquals(1, Emu.canvas().level);
        Emu.press(-7);
        Emu.waitState(1);
    }
}
