package testhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.Socket;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

import standin.MapService;
import unnamed.InputScreen;
import unnamed.KeyCanvas;
import unnamed.MainScreenManager;
import unnamed.Widget2;

/**
 * Starts a MIDlet in MicroEmulator's headless host, in this JVM, as the README's headless command
 * does: memory RMS, the suite's JAD, classes from the class path. For the map program it also
 * starts the map service stand-in at the JAD's LN-URL and works its screens as a user does: keys,
 * taps on a widget, text typed through a field's own editor.
 */
public final class Host {

    /** MicroEmulator's record store: memory (every start a new user's) or file (kept under user.home). */
    public static String rms = "memory";

    private Host() {
    }

    public static MIDlet start(String midletClass) {
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", midletClass,
                "--propertiesjad", "midlets.jad"});
        return MIDletBridge.getCurrentMIDlet();
    }

    public static HttpServer startMapService() throws Exception {
        return MapService.start(8765, new File("stubs/standin/mapdata"));
    }

    /** A new user's start-up: sign in (115), accept the terms (125), apply the regional settings (11611), main menu (101). */
    public static void startAsNewUser() throws Exception {
        start("locatioNet.MapMIDlet");
        waitFor(115);
        type(102, "anna");
        type(103, "secret");
        tap(101);
        waitFor(125);
        key(-7);                                    // I accept
        waitFor(11611);
        keys(new int[] {-2, -2, -2, -5});
        waitFor(101);
    }

    /** The settings that make this JVM join BlueCove's emulated Bluetooth stack (EmuServer on 8090), as run.sh gives them. */
    private static final String[] BLUETOOTH = {"-Dbluecove.stack=emulator", "-Dbluecove.emu.rmiRegistryHost=localhost", "-Dbluecove.emu.rmiRegistryPort=8090"};

    /**
     * Starts EmuServer and the GPS receiver stand-in on it driving the given track, as run.sh
     * starts them, and has this JVM (and the MIDlet in it) join the emulated stack; returns both
     * processes.
     */
    public static Process[] startGpsReceiver(String track) throws Exception {
        String java = System.getProperty("java.home") + "/bin/java";
        String cp = System.getProperty("java.class.path");
        Process emulator = new ProcessBuilder(java, "-cp", cp, "com.intel.bluetooth.emu.EmuServer", "--port", "8090").inheritIO().start();
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            try {
                new Socket("127.0.0.1", 8090).close();
                break;
            } catch (Exception e) {
            }
        }
        File file = File.createTempFile("track", ".txt");
        file.deleteOnExit();
        FileWriter w = new FileWriter(file);
        w.write(track);
        w.close();
        Process receiver = new ProcessBuilder(java, BLUETOOTH[0], BLUETOOTH[1], BLUETOOTH[2], "-cp", cp, "standin.GpsReceiver", file.getPath()).inheritIO().start();
        joinBluetooth();
        return new Process[] {emulator, receiver};
    }

    /** This JVM joins the emulated Bluetooth stack that startGpsReceiver started. */
    public static void joinBluetooth() {
        for (int i = 0; i < BLUETOOTH.length; i++) {
            System.setProperty(BLUETOOTH[i].substring(2, BLUETOOTH[i].indexOf('=')), BLUETOOTH[i].substring(BLUETOOTH[i].indexOf('=') + 1));
        }
    }

    /** Tools > Bluetooth GPS search (1163): waits for the first device found and picks it. */
    public static void connectGps() throws Exception {
        command(63);
        waitFor(1163);
        for (long end = System.currentTimeMillis() + 30000; MainScreenManager.getInstance().engine.findItem(500) == null && System.currentTimeMillis() < end;) {
            Thread.sleep(200);
        }
        assertNotNull("no device listed", MainScreenManager.getInstance().engine.findItem(500));
        command(500);
        waitFor(101);
    }

    /** Keeps what is printed from now on (by the program and the stand-ins in this JVM) beside the console. */
    public static ByteArrayOutputStream captureOutput() {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                console.write(b);
                synchronized (out) {
                    out.write(b);
                }
            }
        }, true));
        return out;
    }

    public static boolean waitFor(int screenId, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50)) {
            MainScreenManager screens = MainScreenManager.getInstance();
            if (screens != null && screens.currentScreenId == screenId) {
                Thread.sleep(1500);
                return true;
            }
        }
        return false;
    }

    public static void waitFor(int screenId) throws InterruptedException {
        if (!waitFor(screenId, 20000)) {
            MainScreenManager screens = MainScreenManager.getInstance();
            assertEquals("screen", screenId, screens == null ? -1 : screens.currentScreenId);
        }
    }

    /** From the search list (102): points of interest by name in Madrid, to the home provider's list (109). */
    public static void searchPoisByName(String name) throws Exception {
        tap(90, 109);                               // Points of interest
        waitFor(1022);
        tap(90, 59);                                // By name
        waitFor(10221);
        tap(90, 69);                                // name
        type(name);
        tap(90, 118);                               // city chooser
        keys(new int[] {-2, -5, -2});               // Madrid, then down to Search
        tap(25, 180);
        waitFor(109);
    }

    /** Waits up to 10 s for the shown widget with that id to hold the text. */
    public static boolean waitForText(int id, String text) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            Widget2 w = MainScreenManager.getInstance().engine.findItem(id);
            if (w != null && w.getText() != null && w.getText().indexOf(text) >= 0) {
                return true;
            }
        }
        return false;
    }

    public static void key(int code) throws InterruptedException {
        KeyCanvas canvas = MainScreenManager.getGameState();
        canvas.keyPressed(code);
        Thread.sleep(80);
        canvas.keyReleased(code);
        Thread.sleep(400);
    }

    public static void keys(int[] codes) throws InterruptedException {
        for (int i = 0; i < codes.length; i++) {
            key(codes[i]);
        }
    }

    /** The shown screen handles a command as it does when its item or menu entry is chosen. */
    public static void command(int id) throws InterruptedException {
        MainScreenManager screens = MainScreenManager.getInstance();
        int next = screens.currentScreen.handleCommand(id, 0, 0);
        if (next > 0) {
            screens.switchScreen(next);
        }
        Thread.sleep(300);
    }

    public static void tap(int x, int y) throws InterruptedException {
        KeyCanvas canvas = MainScreenManager.getGameState();
        canvas.pointerPressed(x, y);
        Thread.sleep(150);
        canvas.pointerReleased(x, y);
        Thread.sleep(400);
    }

    /** From the main menu (101): Favorites, then My places (114). */
    public static void openMyPlaces() throws InterruptedException {
        tap(122, 136);
        waitFor(127);
        keys(new int[] {-5});
        waitFor(114);
    }

    /** A tap on the middle of the shown widget with that id. */
    public static void tap(int widgetId) throws InterruptedException {
        Widget2 w = MainScreenManager.getInstance().engine.findItem(widgetId);
        tap(w.posX + w.width / 2, w.posY + w.height / 2);
    }

    /** Fills a text field the way its own editor does: a tap opens the field's text box, then the text and its OK command. */
    public static void type(int fieldId, String text) throws Exception {
        tap(fieldId);
        type(text);
    }

    /** Types into the text box the program shows and presses its OK command. */
    public static void type(String text) throws Exception {
        Thread.sleep(500);
        Displayable current = Display.getDisplay(MainScreenManager.getGameState().midlet).getCurrent();
        assertTrue("no text box shown", current instanceof TextBox);
        ((TextBox) current).setString(text);
        Field listener = Displayable.class.getDeclaredField("listener");
        listener.setAccessible(true);
        InputScreen input = (InputScreen) listener.get(current);
        input.commandAction(input.okCommand, current);
        Thread.sleep(1500);
    }
}
