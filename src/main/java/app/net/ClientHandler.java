package app.net;

import android.net.TrafficStats;

import app.errors.RenderException;

import java.net.InetAddress;

/**
 * Internally used by every {@link SocketServer} created. Each instance
 * receives the data of one accepted client on its own thread.
 */

public final class ClientHandler extends BaseConnection implements Runnable
{
  /**
   * Address of the remote connection
   */
  public InetAddress remoteAddress = null;
  public int clientId;
  public ServerListener listener;
  public ClientHandler(int num, ServerListener listener)
  {
    super();
    clientId = num;
    bufferSize = 2048;
    this.listener = listener;
  }
  
  /**
   * Reads messages from the client while its socket is connected, then disconnects.
   */
  @Override
  public final void run()
  {
    TrafficStats.setThreadStatsTag((int)Thread.currentThread().getId());
    byte[] data = null;
    // Set here so readMessage accepts reads as soon as the thread starts.
    connected = true;

    try
    {
      // isConnected stays true after close, so the loop usually ends when readMessage throws once
      // connected is false or the socket is null.
      while( (socket != null) && socket.isConnected())
      {
        try
        {
          data = readMessage();
        }
        catch(RenderException e)
        {
          break;
        }
        // A null (timeout, end of stream or error) is retried at once, and the next read throws if
        // connected was cleared.
        if(data == null)
          continue;
        listener.onRemoteMessage(data);
        listener.onPacketProcessed();
        Thread.sleep(1);
      }
    }
    catch(InterruptedException e)
    {
      e.printStackTrace();
    }

    // disconnect only queues the close, so this slot is free for ServerAcceptor only after that
    // task sets socket to null.
    disconnect();
    listener.onClientDisconnected();
  }

}
