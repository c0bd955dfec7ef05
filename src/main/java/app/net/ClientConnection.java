package app.net;

import app.errors.RenderException;

/**
 * Connections to servers are made using the client derivative
 * of this class. A client can connect to any server.
 */

public final class ClientConnection extends BaseConnection implements Runnable
{
  public Thread readThread = null;
  public ServerListener listener;

  public ClientConnection(ServerListener listener)
  {
    super();
    this.listener = listener;
  }

  /**
   * Disconnects from a server and interrupt text receiving thread
   */
  @Override
  public final void disconnect()
  {
    if(readThread != null)
    {
      readThread.interrupt();
    }
    super.disconnect();
  }

  @Override
  public final void run()
  {
    try
    {
      // The loop ends when connected turns false, when readMessage throws because the socket is
      // gone, or when the sleep is interrupted.
      while(connected)
      {
        try
        {
          byte[] message = readMessage();
          if(listener != null && message != null)
          {
            this.listener.onMessageReceived(message);
          }
        }
        catch(RenderException e)
        {
          break;
        }
         // The short sleep is the point where an interrupt is noticed.
         Thread.sleep(1);
      }

    }
    catch(InterruptedException ignore)
    {
      //ignore
    }

    // With a null listener, connected is not reset here. Otherwise disconnect only queues the
    // socket close before onClientLost is called.
    // A read thread that a newer connection has replaced leaves that connection alone.
    Thread current = readThread;
    if(listener != null && (current == null || current == Thread.currentThread()))
    {
      connected = false;
      disconnect();
      listener.onClientLost();
    }
  }

}
