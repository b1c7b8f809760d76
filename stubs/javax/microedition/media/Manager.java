/*
 * Stand-in for MicroEmulator's javax.microedition.media.Manager (microemu-midp 2.0.4), which it
 * shadows on the class path: MicroEmulator makes players for audio and tones only and answers a
 * video type with no player. This one makes the same audio players and hands video types to
 * VideoPlayer, the stand-in for a phone's video player; only the members the code calls.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {

    private static final PCTone pcTone = new PCTone();

    public static String[] getSupportedContentTypes(String protocol) {
        return new String[0];
    }

    /** MicroEmulator plays no locator: the caller then reads the stream itself. */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        return null;
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        Player player;
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            SampledAudioPlayer sampled = new SampledAudioPlayer();
            sampled.open(stream, type);
            player = sampled;
        } else if (type.equals("audio/midi")) {
            MidiAudioPlayer midi = new MidiAudioPlayer();
            midi.open(stream, type);
            player = midi;
        } else if (type.startsWith("video/")) {
            player = new VideoPlayer(stream, type);
        } else {
            return null;
        }
        MIDletBridge.addMediaPlayer(player);
        return player;
    }

    /** Called by MicroEmulator's own tone player. */
    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        pcTone.play(note, duration, volume);
    }
}
