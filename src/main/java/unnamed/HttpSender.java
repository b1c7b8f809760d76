/*
 * A worker thread that drains a Comm request queue over HTTP. run first waits for startup, then
 * idles in 200 ms steps while nothing is pending, polling through sendIfDue. It takes the head
 * request, pauses the queue and makes up to three attempts. Streamed flags hand the live response
 * to ResponseListener; the rest are buffered by sendAndReceive and dispatched. connection,
 * outputStream and responseStream are shared by the helpers and released by closeConnection.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public final class HttpSender extends Thread {
	private Comm queue;
	private boolean enabled;
	/**
	 * Last status other than 200; sendAndReceive resets it to 0 when it starts, and run stops
	 * retrying when it is above 500 outside silent mode.
	 */
	public int errorCode;
	private static String[] errorMessages = new String[]{"", " COMM ERROR SEND DATA FAILED ", " COMM ERROR READ DATA FAILED ", " COMM ERROR WRITE FAILED ", " COMM ERROR WRITE DATA LENGTH ", " COMM ERROR READ DATA LENGTH ", " COMM ERROR OPEN CONNECTION FALIED ", " COMM ERROR CLOSE CONNECTION FALIED ", " COMM ERROR GET RESPONSE CODE FAILED ", " COMM ERROR RESPONSE CODE NOT OK ", " COMM ERROR READ NO MEMORY ", " COMM ERROR INVALID MAP "};
	public DataInputStream responseStream;
	private OutputStream outputStream;
	private HttpConnection connection;
	private ResponseListener dataHandler;
	/**
	 * Cleared by shutdown and tested only at the top of the outer loop.
	 */
	private volatile boolean running;

	public HttpSender(int uniqueId, Comm queue, boolean enabled, ResponseListener dataHandler) {
		this.responseStream = null;
		this.outputStream = null;
		this.connection = null;
		this.enabled = false;
		this.queue = queue;
		this.dataHandler = dataHandler;
		this.enabled = enabled;
		this.running = true;
	}

	public final void shutdown() {
		this.running = false;
	}

	public final void run() {
		// True while the queue is paused for work; the idle loop resumes it once when pending work
		// runs out.
		boolean baseUrl = false;
		// One-element array so the helpers can report a status alongside their return value.
		int[] errorCode = new int[1];

		// Does not start until enabled or until the handler's flag-0 base URL is no longer "999";
		// without a handler it starts at once.
		while(!this.enabled && this.dataHandler != null && this.dataHandler.getBaseUrl((byte) 0).equals("999")) {
			try {
				Thread.sleep(500L);
			} catch(InterruptedException ignored) {
			}
		}

		while(this.running) {
			while(!this.queue.hasPending) {
				if(baseUrl) {
					baseUrl = false;
					this.queue.resume();
				}

				// NullPointerException is swallowed as well, so a missing context or profile only
				// skips this poll.
				try {
					if(this.enabled && AppContext.getInstance().config.profile.pollInterval > 0) {
						this.queue.sendIfDue(this.outputStream, this.connection);
					}

					Thread.sleep(200L);
				} catch(InterruptedException | NullPointerException ignored) {
				}
			}

			// A null request leaves attempt at 0, so no failure is reported for it.
			Request request = this.queue.takeAt(0);
			int attempt = 0;
			if(request != null) {
				if(!baseUrl) {
					this.queue.pause();
					baseUrl = true;
				}

				attempt = 0;

				// up to three attempts per request
				while(attempt < 3) {
					try {
						// The body is re-encoded on each attempt with the platform name for the
						// request's flags.
						byte[] data = request.encodeSuffixed(this.dataHandler.getPlatformName(request.flags));
						boolean flag = request.flags == 2 || request.flags == 3 || request.flags == 4;
						// The request category is the URL, and the handler's base URL goes into
						// the session cookie. Flags 1 to 5 get the version suffix and no POST
						// headers; other flags are POSTed.
						this.openConnection(request.category, String.valueOf(data.length), this.dataHandler.getBaseUrl(request.flags), request.flags == 1 || request.flags == 5 || flag);
						Logger.dump(this, data);
						if(flag) {
							InputStream response;
							if((response = this.sendRequest(data, errorCode)) == null) {
								throw new Exception("connection Problem response == null || errorCode[0] != COMM_OK");
							}

							ResponseListener.forwardStream(request.category, response, request.flags);
							// Flags 3 and 4 hand the open stream to the media player, which closes it.
							if(request.flags != 3 && request.flags != 4) {
								this.closeConnection();
							}

							break;
						}

						byte[] responseBytes;
						try {
							responseBytes = this.sendAndReceive(data, errorCode, request);
						} catch(Throwable ignored) {
							responseBytes = null;
						}

						// Success needs both a body and status 200; the status goes into count and
						// the bytes into payload before dispatch.
						if(responseBytes != null && errorCode[0] == 200) {
							Logger.dump(this, responseBytes);
							request.count = errorCode[0];
							request.payload = responseBytes;
							this.dataHandler.dispatchRequest(request);
							this.closeConnection();
							break;
						}

						// A status above 500 ends retries at once and forces the failure report,
						// except in silent mode, where it is retried.
						if(this.errorCode > 500 && !AppContext.getInstance().config.silentMode) {
							attempt = 3;
							this.closeConnection();
							break;
						}

						throw new Exception("connection Problem response == null || errorCode[0] != COMM_OK");
					} catch(Exception e) {
						// Every failure closes the connection and waits 2 s, so three failures
						// cost about 6 s before the report.
						this.closeConnection();

						try {
							Thread.sleep(2000L);
						} catch(InterruptedException ignored) {
							;
						}

						++attempt;
					}
				}
			}

			// The flag passed is true when silent mode is off.
			if(attempt == 3) {
				this.queue.notifyResponse(!AppContext.getInstance().config.silentMode, request);
			}
		}
	}

	/**
	 * Returns the whole body only for status 200 with exactly the announced length. Otherwise it
	 * returns null, with status[0] set to 3 (write), 8 (status read), 2 (read), 5 (length) or the
	 * HTTP status.
	 */
	private byte[] sendAndReceive(byte[] data, int[] status, Request request) {
		status[0] = 200;
		this.errorCode = 0;
		byte[] index = null;

		try {
			this.outputStream = ((OutputConnection)this.connection).openOutputStream();
			this.outputStream.write(data, 0, data.length);
			this.queue.addSent(data.length);
			this.queue.resetTimers();
		} catch(Exception e) {
			status[0] = 3;
			return null;
		}

		try {
			status[0] = this.connection.getResponseCode();
		} catch(Exception e) {
			status[0] = 8;
			Logger.debug(this, "sendReceive.read: Failed getting response code");
		}

		// Follows a 302 by recursion: the Location becomes a flag-1 request keeping the original
		// index, and the same data is sent again. If the redirect throws, an empty array is
		// returned instead of null.
		if(status[0] == 302) {
			try {
				String location = this.connection.getHeaderField("Location");
				this.closeConnection();
				Request redirectTo;
				(redirectTo = new Request("", location, (byte)1)).index = request.index;
				this.openConnection(redirectTo.category, String.valueOf(data.length), this.dataHandler.getBaseUrl(redirectTo.flags), redirectTo.flags == 1 || redirectTo.flags == 5);
				return this.sendAndReceive(data, status, redirectTo);
			} catch(Exception e) {
				Logger.error(this, "tryiong to redirect url", e);
				return new byte[0];
			}
		} else if(status[0] == 200) {
			try {
				this.responseStream = ((InputConnection)this.connection).openDataInputStream();
				int length;
				// Only a positive Content-Length counts toward the received total.
				if((length = (int)((ContentConnection)this.connection).getLength()) > 0) {
					this.queue.addReceived(length);
				}
			} catch(Exception e) {
				status[0] = 2;
				this.responseStream = null;
			}

			this.queue.resetTimers();
			if(this.responseStream != null) {
				int count = 0;
				long announced = ((ContentConnection)this.connection).getLength();
				// An unknown (-1) or oversized length fails with code 5 before any read.
				if(announced < 0L || announced > (long)Integer.MAX_VALUE) {
					status[0] = 5;
					return null;
				}

				int expected = (int)announced;
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();

				try {
					int read;
					// Reads in chunks of at most 1024 bytes; e.g. 2500 announced reads 1024, 1024
					// and 452. An announced length of 0 yields an empty array.
					byte[] chunk = new byte[Math.max(1, Math.min(expected, 1024))];

					while(count < expected && (read = this.responseStream.read(chunk, 0, Math.min(chunk.length, expected - count))) != -1) {
						buffer.write(chunk, 0, read);
						count += read;
					}
				} catch(EOFException ignored) {
					;
				} catch(Exception e) {
					status[0] = 2;
					Logger.log((byte)2, this, "sendReceive.read: Error reading data");
				}

				// fewer bytes than announced
				if(count < expected) {
					status[0] = 5;
					index = null;
				} else {
					index = buffer.toByteArray();
				}
			}
		} else {
			// Other statuses are kept for run's above-500 check.
			this.errorCode = status[0];
		}

		return index;
	}

	/**
	 * Streaming variant: on 200 it returns the open response stream and leaves the connection open
	 * for the caller; otherwise it returns null.
	 */
	private InputStream sendRequest(byte[] data, int[] status) {
		status[0] = 200;

		try {
			this.outputStream = ((OutputConnection)this.connection).openOutputStream();
			this.outputStream.write(data, 0, data.length);
			this.queue.addSent(data.length);
			this.queue.resetTimers();
		} catch(Exception e) {
			status[0] = 3;
		}

		try {
			status[0] = this.connection.getResponseCode();
		} catch(IOException e) {
			status[0] = 8;
			Logger.log((byte)2, this, "sendReceive.read: Failed getting response code");
		}

		if(status[0] != 200) {
			this.errorCode = status[0];
			this.responseStream = null;
		} else {
			try {
				this.responseStream = ((InputConnection)this.connection).openDataInputStream();
				int len;
				if((len = (int)((ContentConnection)this.connection).getLength()) > 0) {
					this.queue.addReceived(len);
				}

				this.queue.resetTimers();
			} catch(Exception e) {
				status[0] = 2;
				this.responseStream = null;
			}
		}

		return this.responseStream;
	}

	/**
	 * Closes in the order response stream, output stream, connection, nulling each. An exception
	 * skips the remaining closes and is only logged.
	 */
	private void closeConnection() {
		try {
			if(this.responseStream != null) {
				this.responseStream.close();
				this.responseStream = null;
			}

			if(this.outputStream != null) {
				this.outputStream.close();
				this.outputStream = null;
			}

			if(this.connection != null) {
				this.connection.close();
				this.connection = null;
			}
		} catch(Exception e) {
			Logger.log((byte)2, this, "closeConnection: " + e.getMessage());
		}

	}

	private void openConnection(String url, String length, String cookie, boolean addVersion) throws Exception {
		try {
			if(addVersion) {
				url = url + Capabilities.getVersionSuffix();
			}

			this.connection = (HttpConnection)Connector.open(url);
			if(!addVersion) {
				this.connection.setRequestMethod("POST");
				this.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				this.connection.setRequestProperty("Content-Encoding", "UTF8");
			}

			this.connection.setRequestProperty("Content-Length", length);
			this.connection.setRequestProperty("Cookie", "LNSessionID=" + cookie + ";");
			this.connection.setRequestProperty("Msisdn", AppContext.getInstance().config.profile.msisdn);
			if(Capabilities.getServiceName().equals("blackberry")) {
				this.connection.setRequestProperty("Accept", "*/*");
			}

		} catch(Exception e) {
			throw e;
		}
	}
}
