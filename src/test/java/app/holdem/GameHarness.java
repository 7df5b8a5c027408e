package app.holdem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * Starts Poker in MicroEmulator's Headless host for each test, pointed at a ScriptedServer, and
 * drives it with the MIDP key codes.
 */
public abstract class GameHarness {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    Poker poker;
    HoldemCanvas canvas;
    ScriptedServer server;
    Device device;

    @Before
    public void startGame() throws Exception {
        System.setProperty("java.awt.headless", "true");
        server = new ScriptedServer();
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "app.holdem.Poker"});
        poker = (Poker) MIDletBridge.getCurrentMIDlet();
        poker.conMan.serverAddress = server.address();
        canvas = (HoldemCanvas) poker.sockCanvas;
        device = DeviceFactory.getDevice();
    }

    /** Records the lengths of the vibrations the MIDlet asks the device for. */
    List<Integer> recordVibrations() {
        List<Integer> vibrations = new CopyOnWriteArrayList<Integer>();
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("vibrate")) vibrations.add((Integer) args[0]);
                    return method.invoke(device, args);
                }));
        return vibrations;
    }

    static boolean soundPlaying() {
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof SoundPlayer && t.isAlive()) return true;
        return false;
    }

    @After
    public void stopGame() throws Exception {
        DeviceFactory.setDevice(device);
        canvas.running = false;
        if (poker.conMan != null) poker.quitApp();
        server.close();
    }

    void press(int... keys) {
        for (int key : keys) canvas.keyPressed(key);
    }

    /** Types text with multi-tap digit keys, each character as a fresh tap sequence. */
    void type(String text) {
        String[] letters = (String[]) get(canvas, "tapLetters");
        for (char c : text.toCharArray()) {
            canvas.lastKeyTime = 0;
            for (int key = 0; key < letters.length; key++) {
                int taps = letters[key].indexOf(c) + 1;
                for (int i = 0; i < taps; i++) press(Canvas.KEY_NUM0 + key);
            }
        }
    }

    void waitFor(String what, BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("waited in vain for " + what);
            PokerCanvas.sleep(20);
        }
    }

    /** Waits until the slide has settled on the given screen. */
    void screen(int target) {
        waitFor("screen " + target, () -> canvas.currentTarget == target && canvas.slideState == 0, 8000);
    }

    /** Settings GO, then main menu START: the sign-in screen on its user name field. */
    void toSignIn() {
        press(FIRE);
        screen(2);
        press(FIRE);
        screen(3);
        assertEquals("the user name field", 1, canvas.currentArg);
    }

    /** Types the credentials and presses SIGN IN; the server accepts the version. */
    void signInAs(String name, String password) throws Exception {
        toSignIn();
        type(name);
        press(DOWN);
        type(password);
        press(DOWN, FIRE);
        server.answer("version|BETA 1.0", "version|ok");
    }

    /** Signs in as DEMO/ACE, answered by the server, into the lobby. */
    void signIn(String credits) throws Exception {
        signInAs("DEMO", "ACE");
        server.answer("signin|DEMO|ACE", "signin|ok|7|DEMO");
        server.answer("credits", "credits|" + credits);
        screen(4);
    }

    /** True when the canvas' back buffer holds a pixel of that colour. */
    boolean screenHas(int rgb) {
        return screenHas(pixel -> pixel == rgb);
    }

    boolean screenHas(IntPredicate rgbTest) {
        Image buffer = (Image) get(canvas, "buffer");
        int[] pixels = new int[buffer.getWidth() * buffer.getHeight()];
        buffer.getRGB(pixels, 0, buffer.getWidth(), 0, 0, buffer.getWidth(), buffer.getHeight());
        for (int pixel : pixels) if (rgbTest.test(pixel & 0xFFFFFF)) return true;
        return false;
    }

    /** showMessage's popup: its box is filled with (20, 20, 20). */
    void popupShown() {
        waitFor("a popup", () -> screenHas(0x141414), 3000);
    }

    void statusBecomes(String text) {
        waitFor(text, () -> text.equals(get(canvas, "statusText")), 10000);
    }

    static Object get(Object owner, String name) {
        try {
            return field(owner, name).get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new AssertionError("no field " + name);
    }
}
