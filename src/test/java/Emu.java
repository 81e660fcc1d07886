import java.lang.reflect.Field;
import java.util.Iterator;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts the MIDlet Main in this JVM as MicroEmulator's headless launcher does (memory RMS, the
 * 240x320 device of the start command) and drives it through the emulator's own key input.
 * Surefire forks a fresh JVM per test class, so each class gets a new emulator and an empty RMS.
 */
final class Emu
{
    static void start()
    {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "240", "320", "Main"});
        long end = System.currentTimeMillis() + 10000;
        while(!(MIDletBridge.getCurrentMIDlet() instanceof Main)
                || !(Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas))
        {
            if(System.currentTimeMillis() > end)
                throw new AssertionError("MIDlet Main did not show its GameCanvas");
            sleep(20);
        }
    }

    static GameCanvas canvas()
    {
        return (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Presses and releases the device button with this key code, held over a few 60 ms ticks. */
    static void press(int keyCode)
    {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        J2SEButton button = null;
        for(Iterator it = DeviceFactory.getDevice().getButtons().iterator(); it.hasNext();)
        {
            J2SEButton b = (J2SEButton) it.next();
            if(b.getKeyCode() == keyCode)
                button = b;
        }
        if(button == null)
            throw new AssertionError("no device button has key code " + keyCode);
        input.buttonPressed(button, '\0');
        sleep(200);
        input.buttonReleased(button, '\0');
    }

    static void waitState(int state)
    {
        long end = System.currentTimeMillis() + 10000;
        while(canvas().state != state)
        {
            if(System.currentTimeMillis() > end)
                throw new AssertionError("state " + canvas().state + ", expected " + state);
            sleep(10);
        }
    }

    /** Reads a field of the canvas by name, private ones too. */
    static Object get(String name)
    {
        try
        {
            return field(name).get(canvas());
        }
        catch(IllegalAccessException e)
        {
            throw new AssertionError(e);
        }
    }

    static void set(String name, Object value)
    {
        try
        {
            field(name).set(canvas(), value);
        }
        catch(IllegalAccessException e)
        {
            throw new AssertionError(e);
        }
    }

    private static Field field(String name)
    {
        try
        {
            Field f = GameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        }
        catch(NoSuchFieldException e)
        {
            throw new AssertionError(e);
        }
    }

    static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch(InterruptedException e)
        {
            throw new AssertionError(e);
        }
    }
}
