/*
 * Stops every part of a SocketServer: it marks it stopped, interrupts and closes both UDP
 * receivers, disconnects the outgoing client, stops the multicast broadcaster if it is enabled,
 * and disconnects every client handler. It needs startServer to have created the UDP receivers
 * first.
 */
package app.net;

import java.io.IOException;

public final class ShutdownTask extends ServerTask
{
  public final SocketServer server;

  public ShutdownTask(final SocketServer serverInstance)
  {
    server = serverInstance;
  }
  @Override
  public final void execute()
  {
      server.stopped = true;
      server.sendSocket.thread.interrupt();
      server.sendSocket.closeSockets();
      server.broadcastSocket.thread.interrupt();
      server.broadcastSocket.closeSockets();
      if(server.acceptor.acceptThread != null)
      {
        server.acceptor.acceptThread.interrupt();
      }
      // Setting accepting to false and closing the server socket makes a blocked accept throw; the
      // acceptor then waits instead of reopening the port.
      server.acceptor.accepting = false;
      try
      {
        if(server.acceptor.serverSocket != null)
        {
          server.acceptor.serverSocket.close();
        }
      }
      catch(IOException e)
      {
        e.printStackTrace();
      }
      server.client.disconnect();
      if(server.multicastEnabled)
      {
        SocketServer.multicast.stop();
        SocketServer.multicast.closeSockets();
      }
      for(ClientHandler handler : server.clients)
        handler.disconnect();
  }
}
