/*
 * Runs as a worker thread that takes requests from a Communicator queue, sends each over one HTTP
 * connection and passes the results to MapController. run polls the queue, keeps the Communicator
 * paused while it holds a request, and gives each request up to three attempts. Kinds 2, 3, 4 and
 * 6 go through sendRequest and MapController.handleStream; other kinds go through
 * sendWithRedirects and settings.handleMessage. The connection and its two streams live in fields,
 * so openConnection, a send method and closeConnection must run in that order on one thread at a
 * time. shutdown stops the loops from another thread and requeues an unfinished kind-0 request.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public final class HttpWorker extends Thread {
   private Communicator communicator;
   /**
    * Holds the last non-200 response code seen by a send method; run clears it before each
    * sendWithRedirects call and stops retrying when it is above 500.
    */
   public int lastErrorCode;
   /**
    * When true, run skips the wait for a session id and may send pings while the queue is empty.
    */
   private boolean paused = false;
      private static String[] errorMessages = { "",
              " COMM ERROR SEND DATA FAILED ",
              " COMM ERROR READ DATA FAILED ",
              " COMM ERROR WRITE FAILED ",
              " COMM ERROR WRITE DATA LENGTH ",
              " COMM ERROR READ DATA LENGTH ",
              " COMM ERROR OPEN CONNECTION FALIED ",
              " COMM ERROR CLOSE CONNECTION FALIED ",
              " COMM ERROR GET RESPONSE CODE FAILED ",
              " COMM ERROR RESPONSE CODE NOT OK ",
              " COMM ERROR READ NO MEMORY ", " COMM ERROR INVALID MAP "
    };
   /**
    * The input stream, output stream and connection fields together describe the single open
    * connection; closeConnection closes and nulls all three.
    */
   public DataInputStream inputStream = null;
   private OutputStream outputStream = null;
   private HttpConnection connection = null;
   private MapController settings;
   /**
    * Cleared by shutdown; run checks it after every blocking step, so a stopped worker abandons
    * its request without handling a response.
    */
   private boolean running;
   /**
    * Set to the current time before a connection opens, and back to -1 when a response arrives or
    * when a request's attempts end.
    */
   public long lastRequestTime = -1L;
   /**
    * True while this worker holds the Communicator paused, so each pause call here is matched by
    * one resume, in the idle loop or in shutdown.
    */
   private boolean pendingFlag = false;

   /**
    * The request in progress; shutdown reads it to decide whether to requeue it.
    */
   private ResourceRef currentRequest = null;

   public HttpWorker(int threadNumber, Communicator communicator, boolean paused, MapController settings) {
      this.communicator = communicator;
      this.settings = settings;
      this.paused = paused;
      this.running = true;
      (new StringBuffer()).append("hashCode").append(this.hashCode()).append("threadNum ").append(threadNumber).append("-").toString();
   }

   /**
    * Stopping resumes the Communicator if this worker paused it. A kind-0 request is requeued with
    * its count raised: count 1 becomes 2 and goes back on the queue, while count 2 becomes 3 and
    * is dropped.
    */
   public final void shutdown() {
      this.running = false;
      if (this.pendingFlag) {
         this.pendingFlag = false;
         this.communicator.resume();
      }

      if (this.currentRequest != null && this.currentRequest.kind == 0) {
         ++this.currentRequest.count;
         if (this.currentRequest.count < 3) {
            this.communicator.addMessage(this.currentRequest);
         }
      }

      this.currentRequest = null;
      this.closeConnection();
   }

   public final void run() {
      // One-element out parameter for the send methods: an HTTP status, or 3 for a failed write, 8
      // for a failed status read, 2 for a failed read, 5 for a wrong length.
      int[] status = new int[1];

      // Unless paused, waits in 500 ms steps while the session id for kind 0 is still "999".
      while(!this.paused && this.settings != null && this.settings.getSessionId((byte)0).equals("999")) {
         try {
            Thread.sleep(500L);
         } catch (InterruptedException e) {
         }
      }

      while(this.running) {
         try {
            // Idle polling every 200 ms; the Communicator is resumed here so it is not left paused
            // after the last request is done.
            while(!this.communicator.hasMessages) {
               if (this.pendingFlag) {
                  this.pendingFlag = false;
                  this.communicator.resume();
               }

               try {
                  // A NullPointerException anywhere in this lookup chain is swallowed, so the ping
                  // is skipped for that round.
                  if (this.paused && MainScreenManager.getInstance().game.settings.version > 0) {
                     this.communicator.maybeSendPing(this.outputStream, this.connection);
                  }

                  Thread.sleep(200L);
               } catch (InterruptedException e) {
               } catch (NullPointerException e) {
               }
            }

            this.currentRequest = this.communicator.takeMessage(0);
            // Declared outside the attempt loop because the value 3 after the loop marks a request
            // whose attempts ran out.
            int attempt = 0;
            // drop requests that are not allowed
            if (this.currentRequest != null && (this.currentRequest.shortName.equals("RQRO") && this.settings.checkAllowed(2000001) != 1 || this.currentRequest.position == 25 && this.settings.checkAllowed(2000010) != 1)) {
               // A dropped request is neither sent nor reported, because the report after the loop
               // needs a non-null request.
               this.currentRequest = null;
            }

            if (this.currentRequest != null) {
               if (!this.pendingFlag) {
                  this.communicator.pause();
                  this.pendingFlag = true;
               }

               // Up to three attempts; each failure closes the connection and waits 2 s before the
               // next one.
               for(attempt = 0; attempt < 3 && this.running; ++attempt) {
                  try {
                     // The body is encoded with the session key of the request's kind, and its
                     // length is sent as Content-Length.
                     byte[] body = this.currentRequest.encodeName(this.settings.getSessionKey(this.currentRequest.kind));
                     int streamed;
                     if (currentRequest.kind != 2 && currentRequest.kind != 3 && currentRequest.kind != 4 && currentRequest.kind != 6) {
                        streamed = 0;
                     } else {
                        streamed = 1;
                     }

                     this.lastRequestTime = System.currentTimeMillis();
                     // GET is used for kinds 1 and 5 and for every streamed kind; all other kinds
                     // are sent as POST.
                     this.openConnection(this.currentRequest.names, (new StringBuffer()).append(body.length).append("").toString(), this.settings.getCookie(this.currentRequest.kind), this.currentRequest.kind == 1 || this.currentRequest.kind == 5 || streamed != 0);
                     if (!this.running) {
                        break;
                     }

                     if (streamed != 0) {
                        InputStream stream = this.sendRequest(body, status);
                        if (!this.running) {
                           break;
                        }

                        this.lastRequestTime = -1L;
                        if (stream == null) {
                           throw new Exception("connection Problem response == null || errorCode[0] != COMM_OK");
                        }

                        // On success the streamed result goes to MapController and the attempt
                        // loop ends.
                        MapController.handleStream(this.currentRequest.names, stream, this.currentRequest.kind);
                        // Kinds 3 and 4 hand the open stream to the media player, which closes it.
                        if (this.currentRequest.kind != 3 && this.currentRequest.kind != 4) {
                           this.closeConnection();
                        }
                        break;
                     }

                     byte[] response = null;

                     try {
                        this.lastErrorCode = 0;
                        response = this.sendWithRedirects(body, status, this.currentRequest);
                        if (!this.running) {
                           break;
                        }

                        this.lastRequestTime = -1L;
                     } catch (Throwable ignored) {
                     }

                     // Success needs both a body and status 200; anything else either stops
                     // retrying or falls through to the retry path.
                     if (response != null && status[0] == 200) {
                        if (!this.running) {
                           break;
                        }

                        // offset receives the status, which is always 200 at this point.
                        this.currentRequest.offset = status[0];
                        this.currentRequest.payload = response;
                        this.settings.handleMessage(this.currentRequest);
                        this.closeConnection();
                        break;
                     }

                     // A server code above 500 ends retries at once: attempt = 3 makes the request
                     // be reported after the loop. While an exit is pending the code is ignored
                     // and the normal retry follows.
                     if (this.lastErrorCode > 500 && !MainScreenManager.getInstance().game.exitPending) {
                        this.closeConnection();
                        attempt = 3;
                        break;
                     }

                     // Routes to the generic handler below, which closes the connection and waits
                     // before the next attempt.
                     throw new Exception("connection Problem response == null || errorCode[0] != COMM_OK");
                  } catch (SecurityException e) {
                     this.closeConnection();

                     try {
                        Thread.sleep(2000L);
                     } catch (InterruptedException ignored) {
                     }

                     // After closing and waiting, a SecurityException reports the request to the
                     // Communicator on each attempt where it occurs, and the attempts continue.
                     this.communicator.dispatchMessage(!MainScreenManager.getInstance().game.exitPending, this.currentRequest);
                  } catch (Exception e) {
                     this.closeConnection();

                     try {
                        Thread.sleep(2000L);
                     } catch (InterruptedException ignored) {
                     }
                  }
               }
            }

            this.lastRequestTime = -1L;
            // Requests abandoned because running went false are not reported here; shutdown requeues
            // them.
            if (attempt == 3 && this.currentRequest != null) {
               // Passes false while an exit is pending, true otherwise.
               this.communicator.dispatchMessage(!MainScreenManager.getInstance().game.exitPending, this.currentRequest);
            }
         } catch (Throwable e) {
            // Any Throwable from one pass is absorbed so the worker loop keeps running.
            MainScreenManager.collectGarbage();
         }
      }

   }

   /**
    * Writes the body, reads the status and returns the response body for 200, following each 302
    * by opening its Location and calling itself again. The body must match Content-Length in full;
    * otherwise status becomes 5 and null is returned. Other statuses are stored in lastErrorCode
    * and also give null.
    */
   private byte[] sendWithRedirects(byte[] body, int[] status, ResourceRef request) {
      status[0] = 200;
      byte[] response = null;
      int value = 0;

      try {
         this.outputStream = ((OutputConnection) connection).openOutputStream();
         this.outputStream.write(body, 0, body.length);
         this.communicator.addSentBytes(body.length);
         this.communicator.resetTimers();
      } catch (Exception e) {
         // A failed write returns at once without asking for a status.
         status[0] = 3;
         return null;
      }

      try {
         status[0] = this.connection.getResponseCode();
      } catch (Exception e) {
         status[0] = 8;
      }

      if (status[0] == 302) {
         // follow the redirect with a new request
         try {
            String location = this.connection.getHeaderField("Location");
            // The old connection is closed first, since the fields hold only one connection.
            this.closeConnection();
            ResourceRef redirected;
            (redirected = new ResourceRef("", location, (byte)1)).position = request.position;
            this.openConnection(redirected.names, (new StringBuffer()).append(body.length).append("").toString(), this.settings.getCookie(redirected.kind), redirected.kind == 1 || redirected.kind == 5);
            return this.sendWithRedirects(body, status, redirected);
         } catch (Exception e) {
            // Any failure while following a redirect yields an empty array rather than null.
            return new byte[0];
         }
      } else if (status[0] == 200) {
         try {
            String cookie;
            // A Cookie response header updates the stored cookie for the request's kind: the
            // second part after splitting on '=' is kept up to its first ';', so "abc;path" stores
            // "abc", or trimmed when it has no ';'.
            if (!UnitFormatter.isEmpty(cookie = this.connection.getHeaderField("Cookie"))) {
               String[] cookieParts;
               if (!UnitFormatter.isEmpty((cookieParts = UnitFormatter.splitToStrings(cookie, '='))[0]) && !UnitFormatter.isEmpty(cookieParts[1])) {
                  if ((value = cookieParts[1].indexOf(";")) > -1) {
                     this.settings.setCookie(request.kind, cookieParts[1].substring(0, value));
                  } else {
                     this.settings.setCookie(request.kind, cookieParts[1].trim());
                  }
               }
            }

            this.inputStream = ((InputConnection) connection).openDataInputStream();
            // Received bytes are counted from the declared length, not from what is actually read.
            if ((value = (int)((ContentConnection) connection).getLength()) > 0) {
               this.communicator.addReceivedBytes(value);
            }
         } catch (Exception e) {
            status[0] = 2;
            this.inputStream = null;
         }

         this.communicator.resetTimers();
         if (this.inputStream != null) {
            int received = 0;
            long declaredLength = ((ContentConnection) connection).getLength();
            // A missing length (-1) or one beyond int range fails with status 5, so a 200 response
            // must declare its length to succeed.
            if (declaredLength < 0L || declaredLength > (long)Integer.MAX_VALUE) {
               status[0] = 5;
               return null;
            }

            int expected = (int)declaredLength;
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            try {
               // Reads one byte at a time until the declared count or end of stream; bytes beyond
               // the declared length are never read.
               while(received < expected && (value = this.inputStream.read()) != -1) {
                  buffer.write(value);
                  ++received;
               }
            } catch (EOFException e) {
            } catch (Exception e) {
               status[0] = 2;
            }

            // Example: a declared length of 100 with only 60 bytes read gives status 5 and null.
            if (received < expected) {
               status[0] = 5;
               response = null;
            } else {
               response = buffer.toByteArray();
            }
         }

         return response;
      } else {
         this.lastErrorCode = status[0];
         return response;
      }
   }

   /**
    * Unlike sendWithRedirects, this does not follow redirects and returns the open input stream,
    * leaving closing to the caller. A failed write sets status 3 but still asks for the response
    * code, which may overwrite it. Returns null for any status other than 200 or when the stream
    * cannot be opened.
    */
   private InputStream sendRequest(byte[] body, int[] status) {
      status[0] = 200;

      try {
         this.outputStream = ((OutputConnection) connection).openOutputStream();
         this.outputStream.write(body, 0, body.length);
         this.communicator.addSentBytes(body.length);
         this.communicator.resetTimers();
      } catch (Exception e) {
         status[0] = 3;
      }

      try {
         status[0] = this.connection.getResponseCode();
      } catch (IOException e) {
         status[0] = 8;
      }

      if (status[0] != 200) {
         this.lastErrorCode = status[0];
         this.inputStream = null;
      } else {
         try {
            this.inputStream = ((InputConnection) connection).openDataInputStream();
            int length;
            if ((length = (int)((ContentConnection)connection).getLength()) > 0) {
               this.communicator.addReceivedBytes(length);
            }

            this.communicator.resetTimers();
         } catch (Exception e) {
            status[0] = 2;
            this.inputStream = null;
         }
      }

      return this.inputStream;
   }

   /**
    * Closes the input stream, output stream and connection in that order, nulling each; an
    * exception at one step is ignored and skips the remaining steps.
    */
   private void closeConnection() {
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
            ((Connection) connection).close();
            this.connection = null;
         }
      } catch (Exception e) {
      }

   }

   /**
    * GET appends AppConfig.getSuffix() to the URL. Only POST sets a method, Content-Type and
    * Content-Encoding. Every request carries Content-Length and the session id as the LNSessionID
    * cookie.
    */
   private void openConnection(String url, String contentLength, String sessionId, boolean isGet) throws Exception {
      try {
         if (isGet) {
            url = (new StringBuffer()).append(url).append(AppConfig.getSuffix()).toString();
         }

         this.connection = (HttpConnection)Connector.open(url);
         if (!isGet) {
            this.connection.setRequestMethod("POST");
            this.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            this.connection.setRequestProperty("Content-Encoding", UnitFormatter.detectCharset());
         }

         this.connection.setRequestProperty("Content-Length", contentLength);
         this.connection.setRequestProperty("Cookie", (new StringBuffer()).append("LNSessionID=").append(sessionId).append(";").toString());
         this.connection.setRequestProperty("Msisdn", MainScreenManager.getInstance().game.settings.userAgent);
         if (AppConfig.getPlatform().equals("blackberry")) {
            this.connection.setRequestProperty("Accept", "*/*");
         }
      } catch (Exception e) {
         // Failures from Connector.open or a header setter reach the caller: run counts them as a
         // failed attempt, and sendWithRedirects returns an empty body.
         throw e;
      }
   }
}
