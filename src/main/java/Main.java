import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the one GameCanvas. The canvas ends the program itself through destroyApp
 * when its run loop stops.
 */
public class Main extends MIDlet
{
    private GameCanvas canvas;

    protected void startApp()
    {
        // A resume after pauseApp shows the same canvas again.
        if(canvas == null)
        {
            // GameCanvas.showNotify calls serviceRepaints, which MicroEmulator 2.0.4 runs against
            // the screen shown before; with none yet its event thread dies. A blank form is that one.
            Display.getDisplay(this).setCurrent(new Form(""));
            canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        notifyDestroyed();
    }
}
