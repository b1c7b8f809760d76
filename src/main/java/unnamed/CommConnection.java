/*
 * Sends queued requests to a server over HTTP from one background worker thread and hands the
 * replies back to the map controller or to registered screens. enqueue adds requests under
 * queueLock and sets hasPending. The worker polls that flag every 200 ms, sending keep-alive pings
 * while it is idle. It then takes the oldest request, opens a connection, writes the encoded bytes
 * and reads the reply with sendReceive or sendReceiveStream. A request gets up to three attempts,
 * two seconds apart, before notifyResult reports failure. The connection and its streams live in
 * shared fields, so openConnection must come before either send method and closeConnection after
 * it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

/*
 * Class that manages the connection with the server.
 */
public final class CommConnection {
	/**
	 * Keep-alive window in milliseconds. sendKeepAliveIfDue overwrites it from the profile's
	 * minutes on each call, so 5 minutes gives 300000.
	 */
	private long timeoutMillis = 60000; // default 1 minute.
	/**
	 * Time of the last request or reply, used as the start of the keep-alive window.
	 */
	private long lastSendMillis;
	/**
	 * Time of the last send, reply or ping, used to keep pings at least 5 s apart.
	 */
	private long lastTransferMillis;

	/**
	 * Process-wide flag set by markStarted. Until it is set, the worker sends no keep-alive pings.
	 */
	private static boolean started = false;

	/**
	 * Messages indexed by the small codes the send methods write into errorCode: 2 read failed, 3
	 * write failed, 5 bad length, 8 no response code, 10 out of memory.
	 */
	public static String[] errorMessages = { "", " COMM ERROR SEND DATA FAILED ", " COMM ERROR READ DATA FAILED ",
			" COMM ERROR WRITE FAILED ", " COMM ERROR WRITE DATA LENGTH ", " COMM ERROR READ DATA LENGTH ",
			" COMM ERROR OPEN CONNECTION FALIED ", " COMM ERROR CLOSE CONNECTION FALIED ",
			" COMM ERROR GET RESPONSE CODE FAILED ", " COMM ERROR RESPONSE CODE NOT OK ", " COMM ERROR READ NO MEMORY ",
			" COMM ERROR INVALID MAP " };

	/**
	 * Streams and connection of the current exchange. The worker and the send methods share them,
	 * and closeConnection resets them to null.
	 */
	public DataInputStream inputStream = null;
	public OutputStream outputStream = null;
	public HttpConnection connection = null;

	/**
	 * Pending TextEncoder requests, guarded by queueLock. The worker always takes index 0, so
	 * requests are sent first in, first out unless cancelled.
	 */
	private Vector queue;
	private Thread worker;
	private Vector listeners;

	/**
	 * Set by enqueue and cleared by dequeueAt when the queue empties. The worker's idle loop polls
	 * it without taking the lock.
	 */
	public boolean hasPending;
	public Object queueLock;

	private MapController host;
	/**
	 * Last code other than 200 seen by a send method: either an HTTP status, or 8 when the status
	 * could not be read.
	 */
	public int lastErrorCode;

	/**
	 * Running totals. The received count adds the declared content length, not the bytes actually
	 * read.
	 */
	public int bytesSent = 0;
	public int bytesReceived = 0;
	public boolean running = true;

	public boolean paused = false;

	/**
	 * Closes the input stream, then the output stream, then the connection, nulling each one. The
	 * first exception stops the sequence and is logged rather than thrown.
	 */
	public final void closeConnection() {
		try {
			if (this.inputStream != null) {
				this.inputStream.close();
				this.inputStream = null;
			}

			if (this.outputStream != null) {
				this.outputStream.close();
				this.outputStream = null;
			}

			if (this.connection != null) {
				this.connection.close();
				this.connection = null;
			}
		} catch (final Exception e) {
			Logger.logWithLevel((byte) 2, this, new StringBuffer().append("closeConnection: ").append(e.getMessage()).toString());
		}
	}

	/**
	 * Opens the connection for one request and sets its headers. The host argument becomes the
	 * LNSessionID cookie, and contentLength should match the bytes later written. Failures
	 * propagate so that the worker's retry loop catches them.
	 */
	public final void openConnection(final String openchatUrl, final String contentLength, final String host,
			final boolean get) throws Exception {
		try {
			this.connection = (HttpConnection) Connector.open(openchatUrl);

			if (get) {
				this.connection.setRequestMethod(HttpConnection.GET);
			} else {
				this.connection.setRequestMethod(HttpConnection.POST);
			}

			this.connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			this.connection.setRequestProperty("Content-Encoding", "UTF8");
			this.connection.setRequestProperty("Content-Length", contentLength);
			this.connection.setRequestProperty("Cookie", new StringBuffer().append("LNSessionID=")
					.append(host).append(";").toString());
		} catch (final Exception e) {
			throw e;
		}
	}

	/**
	 * Writes sendData, checks the status, and reads the body into an array sized by the declared
	 * content length. errorCode[0] ends as 200, the failing HTTP status, or an errorMessages
	 * index. Callers should check both the returned array and the code.
	 */
	public final byte[] sendReceive(final byte[] sendData, final int[] errorCode) {
		errorCode[0] = 200;
		byte[] data = null;
		try {
			// Opening the output stream starts the request body, so openConnection must already
			// have set this.connection.
			this.outputStream = ((OutputConnection) this.connection).openOutputStream();
			this.outputStream.write(sendData, 0, sendData.length);
			this.bytesSent += sendData.length;
			this.lastTransferMillis = this.lastSendMillis = System.currentTimeMillis();
		} catch (final Exception e) {
			errorCode[0] = 3;
			e.printStackTrace();
			return null;
		}

		try {
			// Asking for the response code completes the exchange. If it throws, the code becomes
			// 8, which then takes the non-200 path.
			errorCode[0] = this.connection.getResponseCode();

		} catch (IOException e) {
			e.printStackTrace();
			errorCode[0] = 8;
			Logger.logError(this, "sendReceive.read: Failed getting response code");
		}

		// Any status other than 200 skips the body, so the method returns null.
		if (errorCode[0] != 200) {
			this.lastErrorCode = errorCode[0];
		} else {
			try {
				this.inputStream = ((InputConnection) this.connection).openDataInputStream();
				int len;
				// Received bytes are counted from the declared length before anything is read.
				if ((len = (int) ((ContentConnection) this.connection).getLength()) > 0) {
					this.bytesReceived += len;
				}
			} catch (final Exception e) {
				errorCode[0] = 2;
				e.printStackTrace();
				this.inputStream = null;
			}
			this.lastTransferMillis = this.lastSendMillis = System.currentTimeMillis();
			if (this.inputStream != null) {
				final long length = ((ContentConnection) this.connection).getLength();
				// An unknown length of -1 is rejected with code 5, so a reply must carry a
				// Content-Length.
				if (length < 0 || length > Integer.MAX_VALUE) {
					errorCode[0] = 5;
					return null;
				}
				int idx = 0;
				try {
					data = new byte[(int) length];
				} catch (final OutOfMemoryError e) {
					errorCode[0] = 10;
					return null;
				}
				boolean overrun = false;
				try {
					int read;
					// Reads one byte at a time until end of stream. For a declared length of 4,
					// exactly four bytes followed by -1 succeed, while a fifth byte sets overrun.
					// Either overrun or fewer bytes turns into code 5 and a null result.
					while ((read = this.inputStream.read()) != -1) {
						if (idx >= data.length) {
							overrun = true;
							break;
						}
						data[idx++] = (byte) read;
					}
				} catch (final EOFException e1) {
				} catch (final Exception e) {
					errorCode[0] = 2;
					Logger.logWithLevel((byte) 2, this, "sendReceive.read: Error reading data");
					e.printStackTrace();
				}
				if (overrun || idx < data.length) {
					errorCode[0] = 5;
					data = null;
				}
			}

		}
		return data;
	}

	/**
	 * Works like sendReceive but returns the input stream unread, so the caller must read and
	 * close it. It also hides the listeners before writing.
	 */
	public final InputStream sendReceiveStream(final byte[] sendData, final int[] errorCode) {
		errorCode[0] = 200;
		try {
			this.pauseListeners();
			this.outputStream = ((OutputConnection) this.connection).openOutputStream();
			this.outputStream.write(sendData, 0, sendData.length);
			this.bytesSent += sendData.length;
			this.lastTransferMillis = this.lastSendMillis = System.currentTimeMillis();
		} catch (final Exception e) {
			errorCode[0] = 3;
			return null;
		}

		try {
			errorCode[0] = this.connection.getResponseCode();
		} catch (IOException e) {
			errorCode[0] = 8;
			Logger.logWithLevel((byte) 2, this, "sendReceive.read: Failed getting response code");
		}

		if (errorCode[0] != 200) {
			this.lastErrorCode = errorCode[0];
			this.notifyResult(false, null);
		} else {

			try {
				this.inputStream = ((InputConnection) this.connection).openDataInputStream();
				int len;
				if ((len = (int) ((ContentConnection) this.connection).getLength()) > 0) {
					this.bytesReceived += len;
				}
				this.lastTransferMillis = this.lastSendMillis = System.currentTimeMillis();
			} catch (final Exception e) {
				errorCode[0] = 2;
				this.inputStream = null;
			}
		}
		// The stream is non-null only when the status was 200 and the stream opened.
		return this.inputStream;
	}

	public final String toString() {
		return "Comm";
	}

	/**
	 * hasPending is set after the lock is released, and the worker picks the request up on its
	 * next 200 ms poll.
	 */
	public final void enqueue(final TextEncoder request) {
		synchronized (this.queueLock) {
			this.queue.addElement(request);
		}
		this.hasPending = true;
	}

	/**
	 * Removes and returns the element at index, or returns null when the queue is empty. An
	 * element that is not a TextEncoder is logged, left in place, and yields null. An index out of
	 * range throws ArrayIndexOutOfBoundsException from Vector.
	 */
	public final TextEncoder dequeueAt(final int index) {
		TextEncoder r = null;
		synchronized (this.queueLock) {
			if (!this.queue.isEmpty()) {
				try {
					r = (TextEncoder) this.queue.elementAt(index);
					this.queue.removeElementAt(index);
				} catch (final ClassCastException e) {
					Logger.logWithLevel((byte) 2, this, "Element in queue isn't a CommRequest!");
				}
			}
			if (this.queue.isEmpty()) {
				this.hasPending = false;
			}
		}
		return r;
	}

	public final void cancelRequests(final String prefix) {
		this.cancelRequests(prefix, null);
	}

	/**
	 * Removes every queued request with encoding 0 whose four-character type equals prefix. For
	 * RQMA, each MapPoint in requests whose timestamp appears in the removed request gets
	 * drawState reset to 0. A null prefix does nothing.
	 */
	public final void cancelRequests(final String prefix, final MapPoint[] requests) {
		if (prefix != null) {
			String type = null;
			synchronized (this.queueLock) {
				// The i-- after each removal keeps the loop on the element that shifted into slot
				// i.
				for (int i = 0; i < this.queue.size(); i++) {
					final byte encoding = ((TextEncoder) this.queue.elementAt(i)).encoding;
					if (encoding == 0) {
						final TextEncoder r = (TextEncoder) this.queue.elementAt(i);
						// the request type is the four characters after the '$'
						final int start = r.suffix.indexOf("$") + 1;
						// For a suffix "x$RQMA12", indexOf gives 1, start is 2, and type is
						// "RQMA".
						type = r.suffix.substring(start, start + 4);
						try {
							if (type.equals(prefix)) {

								if (prefix.equals("RQMA") && (requests != null)) {
									for (int j = 0; j < r.timestamps.length; j++) {
										for (int k = 0; k < requests.length; k++) {
											if (r.timestamps[j] == requests[k].timestamp) {
												requests[k].drawState = 0;
												break;
											}
										}
									}
								}

								// dequeueAt takes queueLock again, which Java allows because this
								// thread already holds it.
								this.dequeueAt(i);
								i--;
							}
						} catch (final Throwable e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Creates and starts the only thread that drains the queue. It loops for as long as running is
	 * true.
	 */
	private void startWorkerThread() {
		this.worker = new Thread(new Runnable() {
			private final CommConnection comm;

			{
				this.comm = CommConnection.this;
			}

			public final void run() {
				int tries = 0;
				TextEncoder request = null;
				byte[] data = null;
				boolean isStream = false;
				// Tracks whether this worker hid the listeners, so each busy spell hides them once
				// and shows them again once the queue is empty.
				boolean paused = false;
				// One-element array that lets the send methods return a code alongside their
				// result.
				final int errorCode[] = new int[1];
				while (running) {
					// Idle loop. Keep-alives go out only after markStarted and only when the
					// profile sets a positive keep-alive period.
					while (!this.comm.hasPending) {

						if (paused) {
							paused = false;
							CommConnection.this.resumeListeners();
						}

						try {
							if (CommConnection.isStarted()) {
								if (MainScreenManager.getInstance().appState.userProfile.keepAliveMinutes > 0) {
									keepAlive(this.comm);
								}
							}
							Thread.sleep(200);
						} catch (final InterruptedException e) {
							e.printStackTrace();
						}
					}

					if (!paused) {
						CommConnection.this.pauseListeners();
						paused = true;
					}

					// Takes the oldest request. The result is null if a cancel emptied the queue
					// in between.
					request = CommConnection.this.dequeueAt(0);
					tries = 0;
					// Each failed attempt closes the connection, waits 2 s and counts one try, for
					// at most three.
					while (request != null && tries < 3) {
						try {
							// Encodes with the host's value for this encoding. The length of the
							// result becomes the Content-Length header.
							data = request.encode(getHost(this.comm).getKeyValue(request.encoding));
							// Encodings 2, 3 and 4 are streamed. Encoding 1 and the streamed ones
							// use GET, and all others use POST.
							isStream = (request.encoding == 2 || request.encoding == 3 || request.encoding == 4);
							this.comm.openConnection(request.charset, data.length + "", getHost(this.comm)
									.getKeyName(request.encoding), ((request.encoding == 1) || isStream));

							if (isStream) {
								// The stream, which may be null, goes to handleStream before the
								// code is checked. A streamed request leaves the retry loop after
								// one attempt whatever the result.
								final InputStream is = this.comm.sendReceiveStream(data, errorCode);
								MapController.handleStream(is, request.encoding);
								if (errorCode[0] != 200) {
									this.comm.notifyResult(false, request);
								}
								// Encodings 3 and 4 hand the open stream to the media player, which
								// closes it.
								if (request.encoding != 3 && request.encoding != 4) {
									this.comm.closeConnection();
								}
								break;
							} else {
								try {
									data = this.comm.sendReceive(data, errorCode);
								} catch (final Throwable e) {
									e.printStackTrace();
									data = null;
								}

								// On success the status goes into request.offset and the body into
								// request.buffer before the host handles the request.
								if (data != null && errorCode[0] == 200) {
									request.offset = errorCode[0];
									request.buffer = data;
									getHost(this.comm).handleEvent(request);
									this.comm.closeConnection();
									break;
								}

								// A status above 500 while the app is not ready stops retrying at
								// once. Setting tries to 3 makes the failure report below run.
								if (errorCode[0] > 500 && !MainScreenManager.getInstance().appState.ready) {
									tries = 3;
									break;
								}

								// Every other failure goes through the catch below and is retried.
								throw new Exception("connection Problem response == null || errorCode[0] != COMM_OK");
							}

						} catch (final Exception e) {
							this.comm.closeConnection();
							try {
								Thread.sleep(2000);
							} catch (final InterruptedException ie) {
							}
							tries++;
						}
					}

					// The success flag passed is the inverse of appState.ready, unless
					// notifyResult forces it to false for the request's encoding.
					if (tries == 3) {
						this.comm.notifyResult(!MainScreenManager.getInstance().appState.ready, request);
					}
				}
			}
		});
		this.worker.start();
	}

	/**
	 * The worker starts at once, so the lock and queue must be created before the call.
	 */
	public CommConnection(final MapController mapControl) {
		this.queueLock = new Object();
		this.queue = new Vector();
		this.hasPending = false;
		this.host = mapControl;
		this.startWorkerThread();
	}

	/**
	 * The list is created on first use, and a listener already present is not added again.
	 */
	public final void addListener(final Screen2 l) {
		if (this.listeners == null) {
			this.listeners = new Vector();
		}
		if (!this.listeners.contains(l)) {
			this.listeners.addElement(l);
		}
	}

	public final void removeListener(final Screen2 l) {
		if (this.listeners != null) {
			this.listeners.removeElement(l);
		}
	}

	/**
	 * Sets paused and has each listener hide its view during a transfer.
	 */
	public final void pauseListeners() {
		this.paused = true;

		if (this.listeners == null) {
			return;
		}

		for (int i = 0; i < this.listeners.size(); i++) {
			((Screen2) this.listeners.elementAt(i)).hideView();
		}
	}

	/**
	 * Clears paused and has each listener redraw.
	 */
	public final void resumeListeners() {

		this.paused = false;

		if (this.listeners == null) {
			return;
		}

		for (int i = 0; i < this.listeners.size(); i++) {
			((Screen2) this.listeners.elementAt(i)).redraw();
		}
	}

	/**
	 * Releases the request's ids even when there are no listeners. Encodings 1 to 4 are always
	 * reported as failures. A success in light mode shuts down services before each listener gets
	 * showState with the encoding and lengthHint.
	 */
	public final void notifyResult(boolean success, final TextEncoder request) {

		this.releaseRequestIds(request);

		if (this.listeners == null || request == null) {
			return;
		}

		if (request.encoding == 2 || request.encoding == 3
				|| request.encoding == 4 || request.encoding == 1) {
			success = false;
		}

		if (success && MainScreenManager.getInstance().appState.lightMode) {

			MainScreenManager.getInstance().appState.shutdownServices();
		}

		for (int i = 0; i < this.listeners.size(); i++) {
			((Screen2) this.listeners.elementAt(i)).showState(success, request.encoding, request.lengthHint);
		}
	}

	private void releaseRequestIds(final TextEncoder request) {
		// Release all the ids for the request that failed (make them
		// reusable):
		if (request == null) {
			return;
		}
		// Commits once after all timestamps are released. No timestamps means no release and no
		// commit.
		if (request.timestamps != null && request.timestamps.length > 0) {
			final int length = request.timestamps.length;
			for (int j = 0; j < length; j++) {
				this.host.screen.releaseId(request.timestamps[j]);
			}
			this.host.screen.commitReleasedIds();
		}
	}

	/**
	 * Pings only if the last request falls inside the window and more than 5 s have passed since
	 * the last transfer. For example, with 2 minutes, a request 60 s ago and a transfer 6 s ago,
	 * 60000 < 120000 and 6000 > 5000, so a ping goes out.
	 */
	private void sendKeepAliveIfDue() {
		final long now = System.currentTimeMillis();
		this.timeoutMillis = MainScreenManager.getInstance().appState.userProfile.keepAliveMinutes * 60000;
		if ((now - this.lastSendMillis < this.timeoutMillis) && (now - this.lastTransferMillis > 5000)) {
			this.sendPing();
			this.lastTransferMillis = now;
		}
	}

	/**
	 * Writes a single space over a GET connection and counts the bytes. Nested finally blocks
	 * always close and null both the output stream and the connection. Returns false if opening
	 * fails or any step throws IOException.
	 */
	private boolean sendPing() {
		boolean success = true;
		final String ping = " ";
		if (!this.openGetConnection("http://www.mapvendor.example/gprs/v4.html")) {
			return false;
		}
		try {
			this.outputStream = ((OutputConnection) this.connection).openOutputStream();
			this.outputStream.write(ping.getBytes(), 0, ping.getBytes().length);
			this.bytesSent += ping.getBytes().length;
			int len;
			if ((len = (int) ((ContentConnection) this.connection).getLength()) > 0) {
				this.bytesReceived += len;
			}
		} catch (final IOException e) {
			success = false;
		} finally {
			try {
				if (this.outputStream != null) {
					this.outputStream.close();
				}
			} catch (final IOException e) {
				success = false;
			} finally {
				try {
					if (this.connection != null) {
						this.connection.close();
					}
				} catch (final IOException e) {
					success = false;
				} finally {
					this.outputStream = null;
					this.connection = null;
				}
			}
		}
		return success;
	}


	/**
	 * Returns false and logs when opening the connection or setting GET throws IOException.
	 */
	private boolean openGetConnection(final String url) {
		boolean success = true;
		try {
			this.connection = (HttpConnection) Connector.open(url);
			this.connection.setRequestMethod(HttpConnection.GET);
		} catch (final IOException e) {
			success = false;
			Logger.logError(this, new StringBuffer().append("sendIsAlive con.open ex:").append(e.getMessage()).toString());
		}
		return success;
	}

	/**
	 * Once set, the flag lets the worker's idle loop send keep-alives, and nothing here clears it.
	 */
	public static void markStarted() {
		started = true;
	}

	public static boolean isStarted() {
		return started;
	}

	/**
	 * Static bridge that lets the worker's Runnable reach the private keep-alive check.
	 */
	public static void keepAlive(final CommConnection commConnection) {
		commConnection.sendKeepAliveIfDue();
	}

	/**
	 * Static bridge that lets the worker's Runnable reach the private host.
	 */
	public static MapController getHost(final CommConnection commConnection) {
		return commConnection.host;
	}
}
