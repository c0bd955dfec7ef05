/*
 * Opens a server socket and accepts connections in a loop. For each one it picks the first free
 * ClientHandler slot, sets up that slot's socket and starts the handler on a new thread. When
 * every slot is busy, it sends a short text reply and closes the connection. run repeats
 * acceptLoop while accepting is true and otherwise waits.
 */
package app.net;

import android.net.TrafficStats;
import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * Accepts incoming connections and hands each one to a free {@link ClientHandler}.
 * The {@link ServerListener} is told about every accepted client.
 */

public final class ServerAcceptor implements Runnable
{
  public int maxClients;
  public ClientHandler[] clients;
  public Thread acceptThread;
  public ServerSocket serverSocket;
  public ServerListener listener;
  /**
   * ShutdownTask sets this to false; both run and acceptLoop test it.
   */
  public boolean accepting = true;
  public int port;
  public ServerAcceptor(int port, ClientHandler[] clients, ServerListener listener)
  {
    this.port = port;
    maxClients = clients.length;
    this.clients = clients;
    this.listener = listener;
  }
  /**
   * Attempts to allocate a server socket on a port. Listens to clients asynchronically
   * calling the listener assigned to it
   *
   * @throws java.io.IOException When port is being used or
   *                             a connection problem occurs
   */
  public final void acceptLoop() throws IOException
  {
    try
    {
      // acceptLoop opens a new server socket each time it is called.
      serverSocket = new ServerSocket(port);
    }
    catch(IOException e)
    {
      Log.w(ServerAcceptor.class.getSimpleName(), " Fatal error when creating sever: Could not open port " + port);
      throw e;
    }
    // Start accepting.
    Log.i(ServerAcceptor.class.getSimpleName(), " Connected at port " + port);
    while(accepting)
    {
      Socket accepted;
      int i;
      // A slot is free if it is null, has no socket, or has an unconnected socket. Example: slot 0
      // connected and slot 1 with a null socket gives i = 1; if all three are connected, i equals
      // maxClients and the connection is refused.
      for(i = 0; i < maxClients;)
      {
        if(clients[i] == null || 
          (clients[i].socket == null || clients[i].socket.isConnected() == false
          )){
          break;
        }
        i++;
      }

      try
      {
        Log.i(ServerAcceptor.class.getSimpleName(), " waiting for connections...");
        accepted = serverSocket.accept();
      }
      catch(IOException e)
      {
        // This includes an accept interrupted because ShutdownTask closed the server socket; run
        // then reopens the socket if accepting is still true, or waits.
        serverSocket.close();
        e.printStackTrace();
        Log.w(ServerAcceptor.class.getSimpleName(), " Fatal error while waiting connections: Connection lost");
        return;
      }
      Log.i(ServerAcceptor.class.getSimpleName(), " Connection from " + accepted.getInetAddress().toString());
      if(i < maxClients)
      {
        final BaseConnection client = clients[i];
        client.socket = accepted;
        try
        {
          // Set read timeout to 0 sec (infinite)
          client.socket.setSoTimeout(0);
          client.socket.setReceiveBufferSize(client.bufferSize);
          client.socket.setSendBufferSize(client.bufferSize);
        }
        catch(SocketException e)
        {
          //Just inform we cannot set buffer size
          System.out.println(" Fatal error: Can't set buffer size");

        }
        clients[i].remoteAddress = accepted.getInetAddress();
        Thread thread = new Thread(clients[i]);
        thread.setName("PO Server Thread " + i);
        thread.start();
        listener.onClientAccepted();
      }
      else
      {
        try
        {
          // This reply is raw text with no length prefix, so it does not use the message framing.
          accepted.getOutputStream().write(new String("Max connections for this server reached").getBytes());
          Log.w(ServerAcceptor.class.getSimpleName(), " Connection refused. Max connections reached");
          accepted.close();
        }
        catch(IOException e)
        {
          e.printStackTrace();
          Log.w(ServerAcceptor.class.getSimpleName(), " Fatal error while waiting connections: Connection lost");
          try { accepted.close(); } catch(IOException ignored) { }
        }
      }

    }
  }

  @Override
  public final void run()
  {
    // Network traffic on this thread is tagged with the thread's id.
    TrafficStats.setThreadStatsTag((int)Thread.currentThread().getId());
    try
    {
      // An IOException from acceptLoop ends this thread, and so does an interrupt during the
      // one-second wait.
      while(true)
      {
        if(accepting)
        {
          acceptLoop();
        }
        else
        {
          Thread.sleep(1000);
        }
      }

    }
    catch(IOException ignore)
    {
      //ignore
    }
    catch(InterruptedException e)
    {
      Log.w(ServerAcceptor.class.getSimpleName(), " Fatal error while waiting connections: Interrupted");
    }
  }
}
