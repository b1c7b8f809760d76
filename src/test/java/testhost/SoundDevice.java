package testhost;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * A sound device for the tests, which may run where there is none: a Java Sound mixer (registered
 * in META-INF/services) whose clips, the lines MicroEmulator's player plays on, play nothing. It
 * keeps the audio the last clip was opened with and counts the clips started. A test picks it
 * with the system property javax.sound.sampled.Clip=testhost.SoundDevice.
 */
public class SoundDevice extends MixerProvider implements InvocationHandler {

    public static volatile byte[] opened;
    public static volatile int started;

    private static final Mixer.Info INFO = new Mixer.Info("test sound device", "testhost", "", "1") {
    };

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        return (Mixer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Mixer.class}, this);
    }

    /** The mixer's and its clips' methods; the others do nothing. */
    public Object invoke(Object line, Method method, Object[] args) throws Exception {
        String name = method.getName();
        if (name.equals("isLineSupported")) {
            return ((Line.Info) args[0]).getLineClass() == Clip.class;
        } else if (name.equals("getLine")) {
            return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Clip.class}, this);
        } else if (name.equals("open") && args.length == 1 && args[0] instanceof InputStream) {
            ByteArrayOutputStream audio = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = ((InputStream) args[0]).read(buffer)) > 0;) {
                audio.write(buffer, 0, n);
            }
            opened = audio.toByteArray();
        } else if (name.equals("start")) {
            started++;
        } else if (name.equals("getMixerInfo")) {
            return INFO;
        } else if (name.equals("getMaxLines")) {
            return -1;
        } else if (name.equals("equals")) {
            return line == args[0];
        } else if (name.equals("hashCode")) {
            return System.identityHashCode(line);
        } else if (name.equals("toString")) {
            return INFO.getName();
        }
        Class<?> type = method.getReturnType();
        if (type == boolean.class) {
            return Boolean.FALSE;
        } else if (type == int.class) {
            return Integer.valueOf(0);
        } else if (type == long.class) {
            return Long.valueOf(0);
        } else if (type == float.class) {
            return Float.valueOf(0);
        }
        return null;
    }
}
