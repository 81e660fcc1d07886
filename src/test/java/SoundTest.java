import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * The sound prompt and the title's sound screen turn the music on and off (the
 * pause menu's entry is in PauseTest). Where no MIDI line opens, MicroEmulator's player still goes
 * STARTED on start() and back to PREFETCHED on stop(), so its state shows whether music plays.
 */
public class SoundTest
{
    static boolean playing()
    {
        return ((Player) Emu.get("musicPlayer")).getState() == Player.STARTED;
    }

    static void assertMusic(boolean on)
    {
        assertEquals(Boolean.valueOf(on), Boolean.valueOf(GameCanvas.musicOn));
        assertEquals(Boolean.valueOf(on), Boolean.valueOf(playing()));
    }

    @Test
    public void promptAndSoundScreenTurnMusicOnAndOff()
    {
        Emu.start();
        Emu.waitState(10);
        Emu.press(-6); // left soft key: music on
        Emu.waitState(1);
        assertMusic(true);
        Emu.press(53);
        for(int i = 0; i < 4; i++)
            Emu.press(54);
        Emu.press(53); // entry 4: sound
        Emu.waitState(12);
        Emu.press(-3);
        assertMusic(false);
        Emu.press(54);
        assertMusic(true);
        Emu.press(53);
        Emu.waitState(1);
        assertEquals((byte) 1, Emu.get("introStage"));
    }
}
