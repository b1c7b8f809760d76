/*
 * A background loop, started by restart(), calls readCycle over and over. readCycle connects on
 * demand, reads characters into a 2000-char buffer through readChunk, and lets parseNext cut out
 * one checksummed sentence at a time. Position sentences pass through applyFix and updatePosition,
 * which convert them to UTM in delta and publish the result to accum. Complete satellite sets are
 * copied into lastFix. readFix and readSatellites hand out copies, and readFix locks on the same
 * object as the parser, so it never sees a half-written position. open must run before restart,
 * and close makes the loop disconnect on its next pass.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Reads NMEA sentences on its own thread, from a stream connection or a bundled resource, converts
 * fixes to UTM and keeps the latest position for readFix.
 */
public final class GpsReader implements Runnable, GpsSource {

	/**
	 * Values stored in sourceType; connect and disconnect compare sourceType against the literal
	 * 3, which SOURCE_BLUETOOTH holds.
	 */
	private static final int SOURCE_SIMULATOR = 1;
	private static final int SOURCE_BLUETOOTH = 3;

	/**
	 * Read strategy for readChunk, taken from AppConfig.getMaxItems() in open: 0 polls available()
	 * once a second, 1 asks for up to 100 characters per read, and 2 reads one line ending in a
	 * carriage return.
	 */
	private int mode;
	/**
	 * startCommand is written right after connecting and stopCommand while disconnecting, both
	 * only for the Bluetooth source type.
	 */
	private final byte[] startCommand = { 36, 83, 84, 65, 13, 10 };
	private final byte[] stopCommand = { 36, 83, 84, 79, 13, 10 };
	private boolean connected = false;
	/**
	 * Refreshed on each connect and on each fix without the warning flag; setState passes it to
	 * the map controller when the fix is lost.
	 */
	private long lastActivity = System.currentTimeMillis();
	private Thread thread;
	private StreamConnection connection = null;
	private InputStream input = null;
	private OutputStream output = null;
	private InputStreamReader reader = null;
	private String url;
	/**
	 * True while the reader thread must not read; open sets it and restart clears it.
	 */
	public boolean stopped;
	private boolean useResource;
	private GpsFix sentence;
	private SatelliteSet pending;
	private SatelliteSet lastFix;
	/**
	 * Count of characters from the sentence start up to, but not including, its carriage return,
	 * as set by findSentenceEnd.
	 */
	private int sentenceLength;
	/**
	 * delta receives each converted UTM position; accum holds the last nonzero one and is what
	 * readFix returns.
	 */
	private Location delta;
	private Location accum;
	private double latitude;
	private double longitude;
	/**
	 * Unread data lies between bufStart and bufEnd. Parsed sentences advance bufStart, and
	 * readChunk either moves the remainder to the front or drops everything when the next read
	 * would not fit.
	 */
	private char[] buffer = new char[2000];
	private int bufEnd = 0;
	private int bufStart = 0;
	/**
	 * Holds the last course read from a fix moving faster than 3, not a speed; it stays -1 until
	 * such a fix arrives.
	 */
	private double speed = -1.0D;
	/**
	 * -1 when open got no source, 0 when there is no data or the link is lost, 1 for a fix flagged
	 * as a warning, 2 for a usable fix; getStatus returns it.
	 */
	private byte state;
	private int lastType;
	private int sourceType;
	private boolean idle = true;
	private boolean closeRequested = false;
	/**
	 * Reference point for simulated headings: it is set from the first converted position and
	 * moved forward whenever the position has shifted by at least 3.
	 */
	private Location origin = new Location();

	private GpsReader(String url) {
	}

	public GpsReader() {
		this((String) null);
	}

	/**
	 * Only "comm:AT5" selects the Bluetooth type, which opens read-write and sends the start and
	 * stop commands. A null source sets state -1. Reading waits for restart().
	 */
	public final void open(Object source) {
		// Fresh parse targets are created each time a source is opened; lastFix is cleared so
		// readSatellites returns null until a complete set arrives.
		this.sentence = new GpsFix();
		this.pending = new SatelliteSet();
		this.lastFix = null;
		String address;
		// source must be a String or null, since the cast throws for any other type.
		if ((address = (String) source) != null && address.equals("comm:AT5")) {
			this.sourceType = SOURCE_BLUETOOTH;
		} else {
			this.sourceType = SOURCE_SIMULATOR;
		}

		this.url = address;
		this.delta = new Location();
		this.accum = new Location();
		this.state = (byte) (address == null ? -1 : 0);
		this.lastType = 0;
		this.useResource = false;
		// The reader thread stays idle until restart() clears this flag.
		this.stopped = true;
		this.mode = AppConfig.getMaxItems();
	}

	/**
	 * Never returns. While not stopped it calls readCycle back to back, and any exception drops
	 * the link so the next cycle reconnects. While stopped it carries out a requested close once,
	 * and otherwise sleeps one second.
	 */
	public final void run() {
		while (true) {
			try {
				while (true) {
					if (!this.stopped) {
						try {
							this.connected = this.readCycle();
							continue;
						} catch (Exception e) {
							this.connected = false;
							this.disconnect();
							continue;
						}
					}

					// close() sets both flags, so the disconnect runs here, on the thread that
					// owns the streams.
					if (this.closeRequested) {
						this.setState((byte) 0);
						this.connected = false;
						this.disconnect();
						this.closeRequested = false;
						continue;
					}

					try {
						Thread.sleep(1000L);
					} catch (Exception e) {
					}
				}
			} catch (Throwable e) {
				// Anything else, such as an Error, is swallowed, and the outer loop starts over
				// after a garbage collection request.
				MainScreenManager.collectGarbage();
			}
		}
	}

	/**
	 * Only the first call creates the thread, at the lowest priority, 1; later calls just let the
	 * existing loop read again.
	 */
	public final void restart() {
		this.stopped = false;
		if (this.thread == null) {
			this.thread = new Thread(this);
			this.thread.setPriority(1);
			this.thread.start();
		}

	}

	/**
	 * With url cleared, connect fails until open is called again, so the loop cannot reconnect.
	 */
	public final void close() {
		this.url = null;
		this.closeRequested = true;
		this.stopped = true;
	}

	/**
	 * Publishes delta to accum only when it is not all zero, so an empty conversion never
	 * overwrites the last good position; it shares its lock with readFix.
	 */
	private synchronized void flushAccum() {
		if (this.delta.y != 0 || this.delta.x != 0 || this.delta.getZone() != 0) {
			this.accum.copyFrom(this.delta);
		}

	}

	/**
	 * After a failed connect it waits half a second and closes all streams before reporting
	 * failure; readCycle then sets state 0.
	 */
	private boolean ensureConnected() {
		if (!this.connected && !this.connect()) {
			try {
				Thread.sleep(500L);
			} catch (Exception e) {
			}

			this.reconnect();
			return false;
		} else {
			return true;
		}
	}

	private boolean connect() {
		if (this.url == null) {
			return false;
		} else {
			try {
				if (!this.useResource) {
					// MIDP access modes: 1 is READ and 3 is READ_WRITE, which the Bluetooth type
					// needs to write the start command.
					int accessMode = 1;
					if (this.sourceType == 3) {
						accessMode = 3;
					}

					this.connection = (StreamConnection) Connector.open(this.url, accessMode);
					if (this.connection == null) {
						return false;
					}

					this.input = this.connection.openInputStream();
					if (this.input == null) {
						return false;
					}

					if (this.sourceType == 3) {
						this.output = this.connection.openOutputStream();
						if (this.output == null) {
							return false;
						}

						this.output.write(this.startCommand);
						this.output.flush();
					}
				} else {
					this.input = this.getClass().getResourceAsStream("/res/2.txt");
				}

				this.lastActivity = System.currentTimeMillis();

				if ((this.reader = new InputStreamReader(this.input)) == null) {
					return false;
				}
			} catch (Exception e) {
				return false;
			}

			// idle is false only between a successful connect and the next disconnect.
			this.idle = false;
			return true;
		}
	}

	private void reconnect() {
		this.disconnect();
	}

	/**
	 * Each close runs in its own try and nulls its field in finally, so one failing stream neither
	 * keeps the others open nor leaves a stale reference.
	 */
	private void disconnect() {
		if (this.reader != null && this.input != null) {
			try {
				// Skips whatever input is already buffered before the streams are closed.
				this.reader.skip((long) this.input.available());
			} catch (IOException e) {
			}
		}

		if (this.input != null) {
			try {
				this.input.close();
			} catch (IOException e) {
			} finally {
				this.input = null;
			}
		}

		if (this.sourceType == 3 && this.output != null) {
			try {
				this.output.write(this.stopCommand);
				this.output.flush();
				this.output.close();
			} catch (IOException e) {
			} finally {
				this.output = null;
			}
		}

		if (this.reader != null) {
			try {
				this.reader.close();
			} catch (IOException e) {
			} finally {
				this.reader = null;
			}
		}

		if (this.connection != null) {
			try {
				this.connection.close();
			} catch (IOException e) {
			} finally {
				this.connection = null;
			}
		}

		// Marks the reader idle only after all resources are released.
		MainScreenManager.collectGarbage();
		this.idle = true;
	}

	private void touchActivity() {
		// Only fixes without the warning flag count as activity.
		if (sentence != null && !this.sentence.warning) {
			this.lastActivity = System.currentTimeMillis();
		}

	}

	/**
	 * Joins the flags last parsed into sentence with the published UTM position and returns a
	 * copy, so callers can keep it while parsing goes on.
	 */
	public final synchronized GpsFix readFix() {
		this.sentence.coord.copyFrom(this.accum);
		return new GpsFix(this.sentence);
	}

	public final SatelliteSet readSatellites() {
		// Null until a complete satellite set has been seen, and null again after state 0 clears
		// it.
		return this.lastFix != null ? new SatelliteSet(this.lastFix) : null;
	}

	public final int getStatus() {
		return this.state;
	}

	public final String toString() {
		return "m_lastGPSPosition.getEast(): " + this.accum.x;
	}

	public final int getInterval() {
		return 1000;
	}

	/**
	 * One read-and-parse pass. It returns false when the link is down or the stream has ended,
	 * setting state 0; otherwise it returns true, even when nothing was read.
	 */
	private boolean readCycle() {
		int done = 0;
		this.lastType = -1;
		if (this.ensureConnected()) {
			int read = this.readChunk();
			if (read == -1) {
				this.setState((byte) 0);
				this.disconnect();
				return false;
			} else if (read == 0) {
				return true;
			} else {
				while (done == 0) {
					// parseNext results: 0 means no sentence start was found, so the buffer is
					// discarded; 1 means too little data or no terminator yet, so the partial text
					// waits for more; 2 means one sentence was consumed.
					switch (this.parseNext()) {
					case 0:
						this.bufEnd = this.bufStart = 0;
						done = 1;
						break;
					case 1:
						done = 1;
						break;
					case 2:
						// The +1 skips the carriage return. For instance, start 0 and length 70
						// move bufStart to 71, and once that reaches bufEnd the buffer is emptied.
						this.bufStart += this.sentenceLength + 1;
						if (this.bufStart >= this.bufEnd) {
							this.bufEnd = this.bufStart = 0;
							done = 1;
						}
					}
				}

				return true;
			}
		} else {
			this.setState((byte) 0);
			return false;
		}
	}

	/**
	 * Appends new characters after bufEnd and returns how many were added: 0 if none, or -1 when
	 * the stream ended, failed or stayed empty.
	 */
	private int readChunk() {
		int available = 0;
		int count = 0;

		try {
			if (this.mode == 0) {
				int emptyChecks = 0;

				do {
					try {
						try {
							Thread.sleep(1000L);
						} catch (Exception e) {
						}

						if ((available = this.input.available()) > 0) {
							System.arraycopy(this.buffer, this.bufStart, this.buffer, 0, this.bufEnd - this.bufStart);
							this.bufEnd -= this.bufStart;
							this.bufStart = 0;
						} else if (++emptyChecks > 2) {
							this.disconnect();

							try {
								Thread.sleep(5000L);
								return -1;
							} catch (Exception e) {
								return -1;
							}
						}
					} catch (IOException e) {
					}
				} while (available == 0);
			} else if (this.mode == 1) {
				available = 100;
			} else if (this.mode == 2) {
				// Keeps at least 150 free slots for the line; with bufEnd 1900, for instance, the
				// whole buffer is reset first.
				if (150 + this.bufEnd > this.buffer.length) {
					this.bufEnd = this.bufStart = 0;
				}

				for (int ch = this.reader.read(); ch != -1; ch = this.reader.read()) {
					this.buffer[this.bufEnd + count] = (char) ch;
					++count;
					// Stops after a carriage return (13), the same terminator findSentenceEnd
					// looks for, so each call adds at most one line.
					if (ch == 13) {
						break;
					}
				}

				if (count == 0) {
					count = -1;
				}
			}

			if (this.mode != 2) {
				// Drops all buffered text when the requested count would not fit; with bufEnd 1950
				// and 100 requested, the buffer restarts at 0.
				if (available + this.bufEnd > this.buffer.length) {
					this.bufEnd = this.bufStart = 0;
				}

				count = this.reader.read(this.buffer, this.bufEnd, available);
			}

			if (count == -1) {
				return count;
			} else {
				this.bufEnd += count;
				return count;
			}
		} catch (Exception e) {
			return -1;
		}
	}

	private synchronized int parseNext() {
		// With fewer than 20 unread characters nothing is searched, and 1 asks for more data.
		if (this.bufEnd - this.bufStart < 20) {
			return 1;
		} else if (!this.findSentence()) {
			return 0;
		} else if (!this.findSentenceEnd()) {
			return 1;
		} else {
			String line = new String(this.buffer, this.bufStart, this.sentenceLength);
			this.lastType = this.parseSentence(line);
			// Type 0 from NmeaParser updates the position and type 2 may complete a satellite set;
			// other types only fill sentence or pending.
			switch (this.lastType) {
			case 0:
				this.applyFix();
				break;
			case 2:
				this.copyLastFix();
			}

			return 2;
		}
	}

	// Looks for the start of a $GPRMC, $GPGGA, $GPGSA or $GPGSV sentence
	private boolean findSentence() {
		// limit keeps pos + 5 inside the buffered data, and a match moves bufStart onto it,
		// dropping any text before it.
		int limit = this.bufEnd - 5;

		for (int pos = this.bufStart; pos < limit; ++pos) {
			if (this.buffer[pos] == 36 && this.buffer[pos + 1] == 71 && this.buffer[pos + 2] == 80) {
				if (this.buffer[pos + 3] == 82) {
					if (this.buffer[pos + 4] == 77 && this.buffer[pos + 5] == 67) {
						this.bufStart = pos;
						return true;
					}
				} else if (this.buffer[pos + 3] == 71) {
					if (this.buffer[pos + 4] == 71) {
						if (this.buffer[pos + 5] == 65) {
							this.bufStart = pos;
							return true;
						}
					} else if (this.buffer[pos + 4] == 83) {
						if (this.buffer[pos + 5] == 65) {
							this.bufStart = pos;
							return true;
						}

						if (this.buffer[pos + 5] == 86) {
							this.bufStart = pos;
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	private boolean findSentenceEnd() {
		int start = this.bufStart;

		// The search starts 6 characters in, past the tag; with no carriage return the sentence is
		// incomplete and parseNext waits.
		for (int pos = start + 6; pos < this.bufEnd; ++pos) {
			if (this.buffer[pos] == '\r') {
				this.sentenceLength = pos - this.bufStart;
				return true;
			}
		}

		return false;
	}

	private int parseSentence(String line) {
		// A failed checksum and a parser exception both give -1, which parseNext ignores apart
		// from storing it in lastType.
		if (!NmeaParser.isChecksumValid(line)) {
			return -1;
		} else {
			try {
				return NmeaParser.parseSentence(line, this.sentence, this.pending);
			} catch (Exception e) {
				return -1;
			}
		}
	}

	/**
	 * Handles a position sentence. It picks the heading, then sets state 1 for a warning fix or
	 * state 2 for a usable one, and only a usable fix is converted and published.
	 */
	private void applyFix() {
		try {
			// The course is read only above speed 3, so slower fixes keep the previous course; a
			// course that fails to parse leaves it unchanged.
			if (this.sentence.speed > 3
					&& !MainScreenManager.getInstance().game.settings.simulated) {
				this.speed = Double.parseDouble(this.sentence.courseMadeGoodInDegrees);
			}
		} catch (Exception e) {
		}

		if (!MainScreenManager.getInstance().game.settings.simulated) {
			this.sentence.azimuth = (int) this.speed;
		}

		if (this.sentence != null && this.sentence.warning) {
			this.setState((byte) 1);
		} else {
			this.setState((byte) 2);
			try {
				this.updatePosition();
				this.flushAccum();
			} catch (Exception e) {
			}
		}

		this.touchActivity();
	}

	private void copyLastFix() {
		// Only a set marked complete replaces lastFix, and it does so as a copy, so pending can go
		// on filling for the next set.
		if (this.pending.complete) {
			this.lastFix = null;
			this.lastFix = new SatelliteSet(this.pending);
		}

	}

	/**
	 * State 0 also clears the satellite set and then falls through to the state 1 handling, which
	 * turns the regional view off once and records when data was last seen. State 2 turns the view
	 * on and zeroes the snapshot time.
	 */
	private void setState(byte newState) {
		this.state = newState;
		MapController game = MainScreenManager.getInstance().game;
		switch (newState) {
		case 0:
			this.lastFix = null;
		case 1:
			if (game.showRegional) {
				game.showRegional = false;
				game.lastSnapshotTime = this.lastActivity;
				game.routeSent = false;
			}
			break;
		case 2:
			game.showRegional = true;
			game.lastSnapshotTime = 0L;
			game.routeSent = false;
		}

	}

	private void updatePosition() {
		long[] utm = new long[4];
		this.latitude = UtmConverter.parseLatitude(this.sentence.latitude);
		this.longitude = UtmConverter.parseLongitude(this.sentence.longitude);
		// The letters S and W negate the parsed degrees; toUtm then fills utm with x, y, zone and
		// a south flag of 1 at indices 0 to 3.
		if (this.sentence.latitudeDirection.equals("S")) {
			this.latitude *= -1.0D;
		}

		if (this.sentence.longitudeDirection.equals("W")) {
			this.longitude *= -1.0D;
		}

		UtmConverter.toUtm(this.longitude, this.latitude, utm, 0);
		this.delta.x = (int) utm[0];
		this.delta.y = (int) utm[1];
		this.delta.setZone((byte) ((int) utm[2]));
		this.delta.setSouth(utm[3] == 1L);
		// An origin of (0,0) counts as unset, so the first converted position becomes the
		// reference.
		if (this.origin.x == 0 && this.origin.y == 0) {
			this.origin.copyFrom(this.delta);
		}

		int moved = (int) this.origin.distanceTo(this.delta);
		// In simulation the heading comes from the movement itself and is recomputed only after a
		// move of at least 3. A move of 2 from origin, for instance, keeps both the old azimuth
		// and the origin.
		if (MainScreenManager.getInstance().game.settings.simulated) {
			if (moved >= 3) {
				this.sentence.azimuth = (float) this.origin.bearingTo(this.delta);
				this.applyHeadingOffset();
				this.origin.copyFrom(this.delta);
			}
		} else {
			this.applyHeadingOffset();
		}

	}

	public final boolean isIdle() {
		return this.idle;
	}

	// Moves the position along the azimuth by the current speed
	private void applyHeadingOffset() {
		// Example: speed 10 and azimuth 90 give radians of π/2, which adds 10 to x and 0 to y
		// after truncation.
		double distance = this.sentence.speed;
		double radians = this.sentence.azimuth * 3.141592653589793D / 180D;
		this.delta.x += (int) (distance * (double) 1 * Math.sin(radians));
		this.delta.y += (int) (distance * (double) 1 * Math.cos(radians));
	}
}
