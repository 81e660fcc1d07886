import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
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
        waitMain();
    }

    /**
     * Ends the MIDlet as the game does (its loop stops, then destroyApp), and starts Main again in
     * the same emulator, as a user starts it again from the launcher; the memory RMS stays.
     */
    static void restart()
    {
        set("ready", Boolean.FALSE);
        long end = System.currentTimeMillis() + 30000;
        while(MIDletBridge.getCurrentMIDlet() instanceof Main && System.currentTimeMillis() < end)
            sleep(20);
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitMain();
    }

    private static void waitMain()
    {
        long end = System.currentTimeMillis() + 30000;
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

    /**
     * Presses the device button with this key code and releases it once run() has taken the key.
     * Between ticks only, since each tick clears lastKeyCode after its key handling. The emulator
     * delivers a release 50 ms late and keyReleased also clears lastKeyCode, so this waits for it.
     */
    static void press(int keyCode)
    {
        down(keyCode);
        up(keyCode);
    }

    /** The first half of press: the button stays down (a held arrow or 5) until up. */
    static void down(int keyCode)
    {
        J2SEButton button = button(keyCode);
        Thread game = (Thread) get("thread");
        long end = System.currentTimeMillis() + 1000;
        while(game.getState() == Thread.State.RUNNABLE && System.currentTimeMillis() < end)
            Thread.yield();
        ((J2SEInputMethod) DeviceFactory.getDevice().getInputMethod()).buttonPressed(button, '\0');
        boolean seen = false;
        end = System.currentTimeMillis() + 1000;
        while(System.currentTimeMillis() < end && (!seen || ((Integer) get("lastKeyCode")).intValue() == keyCode))
        {
            seen |= ((Integer) get("lastKeyCode")).intValue() == keyCode;
            sleep(2);
        }
    }

    static void up(int keyCode)
    {
        ((J2SEInputMethod) DeviceFactory.getDevice().getInputMethod()).buttonReleased(button(keyCode), '\0');
        sleep(150);
    }

    private static J2SEButton button(int keyCode)
    {
        for(Iterator it = DeviceFactory.getDevice().getButtons().iterator(); it.hasNext();)
        {
            J2SEButton b = (J2SEButton) it.next();
            if(b.getKeyCode() == keyCode)
                return b;
        }
        throw new AssertionError("no device button has key code " + keyCode);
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

    /**
     * A new game from the sound prompt (music off): title entry 0 and its confirm, the prologue
     * skipped by a key, craft 0, the briefing paged through, the tutorial's loading; returns in
     * play (state 3) once the hero has flown in (countdown 0) and answers the keys.
     */
    static void play()
    {
        waitState(10);
        press(-7);
        waitState(1);
        press(53); // the first key brings up the menu, at entry 0
        press(53); // entry 0 asks to confirm
        press(-6);
        waitState(13);
        long end = System.currentTimeMillis() + 20000;
        while(canvas().state != 3 || ((Integer) get("countdown")).intValue() > 0)
        {
            if(System.currentTimeMillis() > end)
                throw new AssertionError("state " + canvas().state + ", expected play");
            if(canvas().state == 13 || canvas().state == 11)
                press(53);
            else
                sleep(20);
        }
    }

    /**
     * An empty sky: the spawn table is run past its end (no more waves, and no boss), and the
     * enemies and their shots are gone, so that nothing hits the hero unasked.
     */
    static void calm()
    {
        set("patternIndex", Integer.valueOf(1000));
        set("slotActive", new boolean[20]);
        set("shotActive", new boolean[100]);
    }

    /**
     * Parks the loop as a system pause does (hideNotify: state 15, where run() only waits for a
     * key), so that a test can set fields and call the game's methods alone; resume() is that key.
     */
    static void park()
    {
        canvas().hideNotify();
        sleep(150);
    }

    static void resume()
    {
        press(-1);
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

    static int getInt(String name)
    {
        return ((Integer) get(name)).intValue();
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

    /** Runs a method of the canvas that takes only ints, private ones too, as the loop would. */
    static Object call(String name, int... args)
    {
        Method[] ms = GameCanvas.class.getDeclaredMethods();
        for(int i = 0; i < ms.length; i++)
            if(ms[i].getName().equals(name) && ms[i].getParameterTypes().length == args.length)
                try
                {
                    Object[] a = new Object[args.length];
                    for(int j = 0; j < a.length; j++)
                        a[j] = Integer.valueOf(args[j]);
                    ms[i].setAccessible(true);
                    return ms[i].invoke(canvas(), a);
                }
                catch(Exception e)
                {
                    throw new AssertionError(e);
                }
        throw new AssertionError("no method " + name);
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

    /** Waits until done holds, and fails with what once ms have passed without it. */
    static void waitFor(String what, long ms, Callable<Boolean> done) throws Exception
    {
        long end = System.currentTimeMillis() + ms;
        while(!done.call().booleanValue())
        {
            if(System.currentTimeMillis() > end)
                throw new AssertionError(what);
            sleep(2);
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
