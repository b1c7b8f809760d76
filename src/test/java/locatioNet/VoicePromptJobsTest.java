package locatioNet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testhost.Host.*;

import java.io.ByteArrayInputStream;
import java.net.Socket;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testhost.NewUserRun;
import testhost.SoundDevice;
import unnamed.AppStorage;

/**
 * The voice prompts in one run of the program from a new user's start: the sound pack the
 * regional settings ask for is downloaded and stored, and a prompt is read back from the store
 * and played (on testhost.SoundDevice).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VoicePromptJobsTest extends NewUserRun {

    /** The new user's start downloaded the sound pack and stored its prompts. */
    @Test
    public void a_soundPackIsStored() throws Exception {
        for (long end = System.currentTimeMillis() + 10000; AppStorage.getInstance().loadAudio("001.mp3") == null && System.currentTimeMillis() < end;) {
            Thread.sleep(200);
        }
        assertNotNull("prompt 001 not stored", AppStorage.getInstance().loadAudio("001.mp3"));
    }

    /** A place texted to the phone (LNT#1) queues prompt 064: the player starts on the stored audio. */
    @Test
    public void b_textedPlacePlaysItsPrompt() throws Exception {
        System.setProperty("javax.sound.sampled.Clip", SoundDevice.class.getName());
        Socket s = new Socket("127.0.0.1", 20504);
        s.getOutputStream().write("+15550100 LNT#1#40.4168#-3.7038#Puerta del Sol\n".getBytes("UTF-8"));
        s.close();
        waitFor(10227);
        for (long end = System.currentTimeMillis() + 10000; SoundDevice.started == 0 && System.currentTimeMillis() < end;) {
            Thread.sleep(200);
        }
        assertTrue("no prompt started", SoundDevice.started > 0);
        AudioInputStream stored = AudioSystem.getAudioInputStream(new ByteArrayInputStream(AppStorage.getInstance().loadAudio("064.mp3")));
        assertEquals(stored.getFrameLength() * stored.getFormat().getFrameSize(), SoundDevice.opened.length);
    }
}
