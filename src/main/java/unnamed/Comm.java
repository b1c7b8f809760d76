/*
 * Keeps a lock-guarded queue of EncodedKey requests that a fixed number of HttpSender threads,
 * started by the constructor, take from through takeAt; enqueue sets hasPending and takeAt clears
 * it once the queue is empty. notifyResponse marks a response's data items loaded on the map view,
 * passes the response to the MapController's dispatchCancel and tells each registered
 * ScreenController to refresh. pause and resume share a nesting counter, and only the resume that
 * brings it back to zero clears paused. sendIfDue sends keep-alive pings within a window opened by
 * resetTimers, and addSent/addReceived keep byte totals.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Queues requests for the sender threads and notifies listeners
 * about network activity and received responses.
 */
public final class Comm
{
	/** interval within which keep-alive pings are sent */
	private long pollInterval = 1 * 60 * 1000L;
	/**
	 * Start of the current ping window, set by resetTimers; sendIfDue pings only while less than
	 * pollInterval has passed since it.
	 */
	private long resetTime;
	/** the time (in milliseconds) the last ping was sent */
	private long lastSendTime;

	/** Requests waiting to be sent. */
	private Vector queue;

	/** number of sender threads */
	private static final int workerCount;

	private HttpSender[] senders;

	/** screens notified about network activity */
	private Vector listenerSet;
	/** Have pending (unsent) requests? */
	public boolean hasPending;
	public Object lock; // guards the queue and the pause depth

	/** where responses go */
	private MapController dispatcher;
	public int bytesSent = 0;
	public int bytesReceived = 0;

	static
	{
		// Read once when the class loads, so every Comm instance starts the same number of
		// senders.
		workerCount = AppConfig.getLevelLimit();
	}

	public final String toString()
	{
		return "Comm";
	}

	/** Start sending a new request. */
	public final void enqueue(EncodedKey req)
	{
		synchronized (lock)
		{
			queue.addElement(req);
			hasPending = true;
		}
	}

	/** Take the item at index in the queue */
	public final EncodedKey takeAt(int i)
	{
		EncodedKey ck = null;
		if (i > queue.size())
			return null;

		synchronized (lock)
		{
			try
			{
				// The 50 ms sleep happens while holding the lock, so enqueue and other takers wait
				// for it.
				Thread.sleep(50);
			} catch (Exception ex)
			{
			}

			if (!queue.isEmpty())
			{
				try
				{
					ck = (EncodedKey) queue.elementAt(i);
					// Example: with queue [a, b, c], takeAt(1) returns b and leaves [a, c].
					queue.removeElementAt(i);
				} catch (ClassCastException cc)
				{
					// An element of another type is logged, left in the queue, and null is
					// returned.
					Logger.log((byte) 2, this, "Element in queue isn't a CommRequest!");
				}
			}
			if (queue.isEmpty())
			{
				hasPending = false;
			}
		}
		return ck;
	}


	/** delete all the requests of that type from the queue */
	public final void removeRequests(String s)
	{
		removeMatching(s, null);
	}

	/**
	 * Only requests with flags 0 are checked, comparing the four characters after the first '$' of
	 * the suffix with s; without a '$', indexOf gives -1 and the chunk starts at 0.
	 */
	public final void removeMatching(String s, MapObject mapObjects[])
	{
		if (s == null)
			return;

		synchronized (lock)
		{
			for (int i = 0; i < queue.size(); i++)
			{
				if (((EncodedKey) queue.elementAt(i)).flags != 0)
					continue;

				EncodedKey ckind = (EncodedKey) queue.elementAt(i);
				String suffix = ckind.suffix;
				// Example: suffix "x$RQMA1" gives startIndex 2 and chunk "RQMA".
				int startIndex = suffix.indexOf("$") + 1;
				String chunk = suffix.substring(startIndex, startIndex + 4);

				try
				{
					if (chunk.equals(s))
					{
						if(s.equals("RQMA"))
						{
						    // Every map object whose serial appears in the request's data gets
						    // kind 0 before the request is dropped.
						    if(mapObjects != null)
						    {
								for(int k = 0; k < ckind.data.length; k++)
								{
								    for(int l = 0; l < mapObjects.length; l++)
									if(ckind.data[k] == mapObjects[l].serial)
									{
									    mapObjects[l].kind = 0;
									    break;
									}
								}

							}
						}

						// takeAt re-enters the same monitor, which Java allows, and i-- makes the
						// element shifted into slot i the next one checked.
						takeAt(i);
						i--;
					}
				} catch (Throwable ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}

	/** creates and start workerCount worker threads */
	private void startWorkers(MapController dispatcher)
	{
		senders = new HttpSender[workerCount];
		for (int i = 0; i < workerCount; i++)
		{

			// Arguments are the sender index, this Comm, a flag true only for sender 0, and the
			// dispatcher.
			senders[i] = new HttpSender(i, this, i == 0,

					dispatcher);
			senders[i].start();
		}
	}

	/** stops all worker threads */
	public final void stopWorkers()
	{
		for (int i = 0; i < workerCount; i++)
		{
			senders[i].stop();
		}
	}

	/** Set the destination for our work to be done. */
	public Comm(MapController dispatcher)
	{
		// lock and queue must exist before startWorkers, because the threads start at once and use
		// this Comm.
		this.lock = new Object();

		this.queue = new Vector();
		this.hasPending = false;

		this.dispatcher = dispatcher;
		startWorkers(dispatcher);
	}


	public final void addListener(ScreenController comp)
	{
		if (listenerSet == null)
		{
			listenerSet = new Vector();
		}
		// The set is created on first use, and contains (by equals) keeps duplicates out.
		if (!listenerSet.contains(comp))
		{
			listenerSet.addElement(comp);
		}
	}
	/** Remove the given ScreenController from the current listenerSet */
	public final void removeListener(ScreenController comp)
	{
		if (listenerSet != null)
		{
			listenerSet.removeElement(comp);
		}
	}

	public boolean paused = false;
	/**
	 * Static, so the depth is shared by all Comm instances; paused itself is written outside the
	 * lock.
	 */
	public static int pauseDepth = 0;

	public final void pause()
	{
		this.paused = true;

		synchronized (lock)
		{
			pauseDepth++;
		}

		if (listenerSet == null)
		{
			return;
		}

		for (int i = 0; i < listenerSet.size(); i++)
		{
			((ScreenController) listenerSet.elementAt(i)).redrawScreen();
		}

	}

	public final void resume()
	{
		synchronized (lock)
		{
			// Example: pause, pause, resume leaves depth 1 and paused true; the second resume
			// brings it to 0, clears paused and calls markAndRepaint on listeners.
			pauseDepth--;
			if(pauseDepth > 0)
				return;
		}
		this.paused = false;
		if (listenerSet == null)
		{
			return;
		}

		for (int i = 0; i < listenerSet.size(); i++)
			((ScreenController) listenerSet.elementAt(i)).markAndRepaint() ;

	}

	/**
	 * A new Response has been received. Inform any listeners.
	 * @param msg
	 * @param r
	 */
	public final void notifyResponse(boolean msg, EncodedKey r)
	{
		// The response is stored before the listener check, so the map updates even with no
		// listeners.
		storeResponse(r);
		if (listenerSet == null)
		{
			return;
		}

		// Flags 1 to 5 clear msg, which stops the alert sound and is what listeners receive.
		if (r.flags == 2 || r.flags == 3 ||
				r.flags == 4 ||
				r.flags == 1 ||
				r.flags == 5)
			msg = false;

		dispatcher.dispatchCancel(r);
		
		if(msg && AppContext.getInstance().controller.flagNavSound)
		{
			AppContext.getInstance().controller.playNavAlert();
		}

		for (int i = 0; i < listenerSet.size(); i++)
			((ScreenController) listenerSet.elementAt(i)).refreshPanel(msg, r.flags, r.index) ;
	}

	/**
	 * Passes the data items of the response to the map view.
	 * @param r
	 */
	private void storeResponse(EncodedKey r)
	{
		if (r == null)
			return;

		if (r.data != null && r.data.length > 0)
		{
			// Each item is marked loaded, then the map view is refreshed once; null or empty data
			// leaves it untouched.
			int count = r.data.length;
			for (int i = 0; i < count; i++)
				this.dispatcher.mapView.markLoaded(r.data[i]);
			this.dispatcher.mapView.refresh();
		}

	}

	public final void sendIfDue(OutputStream os, HttpConnection conn)
	{
		long current = System.currentTimeMillis();
		// Recomputed from settings on every call; pollMinutes 2 gives 120000 ms.
		this.pollInterval = AppContext.getInstance().controller.settings.pollMinutes * 60 * 1000;

		// Example: resetTime 0, pollInterval 60000, lastSendTime 0: at 3000 nothing is sent, at
		// 6000 a ping goes out and lastSendTime becomes 6000, at 61000 the window has closed.
		if(current - this.resetTime < this.pollInterval)
			if(current - this.lastSendTime > 5000)
			{
				sendPing(os, conn);

				lastSendTime = current;
			}
	}

	/**
	 * Returns false for a null conn or any IOException, including during close; counts 1 byte sent
	 * and conn.getLength bytes received when positive, then closes the stream and conn.
	 */
	private boolean sendPing(OutputStream os, HttpConnection conn)
	{
		boolean sent = true;
		sendIsAlive("http://www.service.example/gprs/v4.html", conn);
		try
		{
			if (conn == null)
			{
				sent = false;
			}
			else
			{
				os = conn.openOutputStream();

				String request = " ";
				os.write(request.getBytes(), 0, request.getBytes().length);
				addSent(request.getBytes().length);
				int len;
				len = (int) conn.getLength();

				if(len > 0)
				{
					addReceived(len);
				}
			}
		} catch (IOException ex)
		{
			sent = false;
		} finally
		{
			try{
				if(os != null)
					os.close();
			} catch (IOException ex1)
			{
				sent = false;
			} finally
			{
				try{
					if (conn != null)
						conn.close();
				} catch (IOException ex1)
				{
					sent = false;
				}
			}
		}

		return sent;
	}

	private boolean sendIsAlive(String url, HttpConnection conn)
	{
		try
		{
			// A separate connection is opened, set to GET and closed; an IOException is logged and
			// gives false.
			HttpConnection con = (HttpConnection) Connector.open(url);
			try
			{
				con.setRequestMethod(HttpConnection.GET);
			} finally
			{
				con.close();
			}


		} catch (IOException ex)
		{
			Logger.log(this, "sendIsAlive con.open ex:" + ex.getMessage());
			return false;
		}
		return true;
	}

	public final synchronized void addSent(int length)
	{
		bytesSent += length;
	}

	public final synchronized void addReceived(int length)
	{
		bytesReceived += length;
	}

	/**
	 * Setting lastSendTime to resetTime makes the first ping of the new window wait over 5
	 * seconds.
	 */
	public final synchronized void resetTimers(){
    	this.resetTime = System.currentTimeMillis();
    	this.lastSendTime = this.resetTime;
    }
}
