package testhost;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts a MIDlet in MicroEmulator's headless host, in this JVM, as the README's headless command
 * does: memory RMS, the suite's JAD, classes from the class path.
 */
public final class Host {

    private Host() {
    }

    public static MIDlet start(String midletClass) {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", midletClass,
                "--propertiesjad", "midlets.jad"});
        return MIDletBridge.getCurrentMIDlet();
    }
}
