package app.net;

import app.assets.EngineRenderer;
import app.errors.RenderException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Base class for all network connections.<br/> Contains methods
 * for reading and writing length-prefixed messages.
 * Client and server connections inherit this class.
 */

public class BaseConnection
{
  /**
   * Tells you whether this remote is connected to the server.
   */
  public boolean connected = false;

  /**
   * The size of the IO buffer
   */
  public int bufferSize = 2048;

  /**
   * The socket used by this remote
   */
  public Socket socket = null;

  /**
   * Shared by SendStringTask and sendBytes so frames from both never interleave.
   */
  public final Object writeLock = new Object();

  public BaseConnection()
  {
    super();
    byte[] buffer = new byte[bufferSize];
  }

  /**
   * Disconnect from the given server
   */
  public synchronized void disconnect()
  {
    // The close is queued, so socket and connected keep their old values until the task runs.
    EngineRenderer.submitTask(new ServerTask() {
      @Override
      public final void execute() throws IOException
      {
        if(socket != null)
        {
          if(socket.getInetAddress() != null)
            System.out.println("Connection with " + socket.getInetAddress().getHostAddress() + " closed");
          socket.close();
          socket = null;
        }
        connected = false;
      }});
  }

  public final byte[] readMessage() throws RenderException
  {
    byte[] buffer = null;
    // socket is read once, so a concurrent disconnect cannot null it partway through this read.
    Socket current = socket;
    if(current == null || connected == false)
    {
      throw new RenderException("Not connected");
    }
    try
    {
      InputStream s = current.getInputStream();
      int rx1 = s.read();
      int rx2 = s.read();
      // Little-endian length: bytes 0x2C then 0x01 give 300, so len always falls between 0 and
      // 65535. End of stream on either byte closes the stream.
      int len = ((rx2 & 0xff) << 8) | (rx1 & 0xff);
      if(rx1 != -1 && rx2 != -1 && len >= 0)
      {
        //Read as much data as possible
        buffer = new byte[len];
        // If the stream ends early, the stream is closed and no buffer is returned.
        for(int i=0; i<len; i++)
        {
          int received = s.read();
          if(received == -1)
          {
            s.close();
            connected = false;
            buffer = null;
            break;
          }
          buffer[i] = (byte) received;
        }
      }
      else
      {
        s.close();
        connected = false;
      }
    }
    catch(SocketTimeoutException timeout)
    {
      //ignore
    }
    catch(IOException e)
    {
      // Other errors clear connected and return whatever buffer was already allocated, possibly
      // null.
      connected = false;
    }

    return buffer;
  }

  public final void sendBytes(final byte[] packetMessage)
  {
    EngineRenderer.submitTask(new ServerTask() {
      @Override
      public final void execute()
      {
        try
        {
          // If the socket is null when the task runs, nothing is sent.
          if(socket != null)
          {
            synchronized(writeLock)
            {
              OutputStream s = socket.getOutputStream();
              int len = packetMessage.length;
              s.write(len & 0xff);
              s.write((len >> 8) & 0xff);
              s.write(packetMessage);
              s.flush();
            }
          }
        }
        catch(IOException ignore)
        {
          connected = false;
        }
      }});
  }

}
