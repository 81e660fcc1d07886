import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * More games (title entry 3) asks the platform for the portal address, then the
 * MIDlet ends. MicroEmulator's launchers open no browser for platformRequest: they report the
 * address through Message.info, which is where this test sees it.
 */
public class MoreGamesTest
{
    private static volatile String message;

    @Test
    public void platformRequestToThePortalThenTheMidletEnds()
    {
        Message.addListener(new MessageListener()
        {
            public void showMessage(int level, String title, String text, Throwable t)
            {
                message = text;
            }
        });
        Emu.start();
        Emu.waitState(10);
        Emu.press(-7);
        Emu.waitState(1);
        Emu.press(53);
        for(int i = 0; i < 3; i++)
            Emu.press(-4);
        Thread game = (Thread) Emu.get("thread");
        Emu.press(53);
        ExitTest.assertMidletEnds(game);
        for(int i = 0; i < 100 && message == null; i++)
            Emu.sleep(20);
        assertEquals("MIDlet requests that the device handle the following URL: "
                + "http://portal.example/gamecms/go/jpgd", message);
    }
}
