package app.audio;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/** A sound card for tests on machines without one: a Java Sound output whose lines play what is written to them in
 *  real time, through a buffer of a tenth of a second, as a device does. Offered (META-INF/services) only while the
 *  system property "test.soundcard" is set, so that other tests see the machine as it is. */
public class SoundCard extends MixerProvider {
	static final Mixer.Info INFO = new Mixer.Info("Test sound card", "test", "plays in real time", "1") {};
	static final Line.Info OUT = new DataLine.Info(SourceDataLine.class, new AudioFormat(AudioSystem.NOT_SPECIFIED, 16,
			AudioSystem.NOT_SPECIFIED, true, false));

	public Mixer.Info[] getMixerInfo() {
		return System.getProperty("test.soundcard") == null ? new Mixer.Info[0] : new Mixer.Info[] {INFO};
	}

	public Mixer getMixer(Mixer.Info info) {
		return (Mixer) proxy(Mixer.class, (p, m, a) -> {
			switch (m.getName()) {
			case "getMixerInfo": return INFO;
			case "isLineSupported": return ((Line.Info) a[0]).getLineClass() == SourceDataLine.class;
			case "getLine": return proxy(SourceDataLine.class, new Output());
			case "getSourceLineInfo": return new Line.Info[] {OUT};
			case "getTargetLineInfo": return new Line.Info[0];
			case "getSourceLines": case "getTargetLines": return new Line[0];
			}
			return none(m);
		});
	}

	static Object proxy(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(SoundCard.class.getClassLoader(), new Class<?>[] {type}, handler);
	}

	static Object none(Method m) {
		Class<?> t = m.getReturnType();
		if (t == boolean.class) return false;
		if (t == int.class) return AudioSystem.NOT_SPECIFIED;
		if (t == long.class) return 0L;
		if (t == float.class) return (float) AudioSystem.NOT_SPECIFIED;
		if (m.getName().equals("getControl")) throw new IllegalArgumentException("no controls");
		return m.getName().equals("getControls") ? new Control[0] : null;
	}

	static class Output implements InvocationHandler {
		AudioFormat format;
		long written, playedWhenStopped, startedAt; // frames; nanoTime, 0 while stopped

		long played() {
			return startedAt == 0 ? playedWhenStopped
					: Math.min(written, playedWhenStopped + (long) ((System.nanoTime() - startedAt) * format.getFrameRate() / 1e9));
		}

		long room() {
			return (long) format.getFrameRate() / 10 - (written - played());
		}

		public synchronized Object invoke(Object p, Method m, Object[] a) throws Exception {
			switch (m.getName()) {
			case "open": format = (AudioFormat) a[0]; return null;
			case "start": playedWhenStopped = played(); startedAt = System.nanoTime(); return null;
			case "stop": playedWhenStopped = played(); startedAt = 0; return null;
			case "flush": written = playedWhenStopped = played(); return null;
			case "drain": while (startedAt != 0 && played() < written) wait(5); return null;
			case "write":
				for (int size = format.getFrameSize(), length = (Integer) a[2], done = 0; ; wait(5)) {
					int part = (int) Math.min(room(), (length - done) / size) * size;
					written += part / size;
					if ((done += part) == length) return done;
				}
			case "available": return (int) room() * format.getFrameSize();
			case "getBufferSize": return (int) format.getFrameRate() / 10 * format.getFrameSize();
			case "getFormat": return format;
			case "getFramePosition": return (int) played();
			case "getLongFramePosition": return played();
			case "getMicrosecondPosition": return (long) (played() * 1e6 / format.getFrameRate());
			case "getLineInfo": return OUT;
			case "isOpen": return format != null;
			case "isRunning": case "isActive": return startedAt != 0;
			}
			return none(m);
		}
	}
}
