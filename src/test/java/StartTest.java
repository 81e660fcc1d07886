import org.junit.Test;

/** The MIDlet, started as the emulator starts it, reaches the title menu. */
public class StartTest
{
    @Test
    public void logosThenSoundPromptThenTitle()
    {
        Emu.start();
        Emu.waitState(0);  // logos
        Emu.waitState(10); // sound prompt
        Emu.press(-7);     // right soft key: music off
        Emu.waitState(1);  // title menu
    }
}
