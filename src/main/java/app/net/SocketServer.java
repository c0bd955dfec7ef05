package app.net;


import app.assets.EngineRenderer;
import app.errors.RenderException;

import java.io.IOException;
import java.net.InetAddress;

/**
 * <p>
 * A Generic Socket server that can accept one to many clients at once.
 * It also holds a client connection that can connect to another server.
 * </p>
 */

public final class SocketServer
{
  /**
   * Reference to one multicast broadcaster for all instances
   */
  public static MulticastBroadcaster multicast;
  public final ServerAcceptor acceptor;
  public final ClientConnection client;
  /**
   * UDP socket on the first port plus two
   */
  public UdpReceiver sendSocket;
  /**
   * UDP socket on the first port plus four
   */
  public UdpReceiver broadcastSocket;
  public boolean multicastEnabled = false;
  public int unusedCount = 0;

  public final ClientHandler[] clients;
  public int port = 0;

  public boolean stopped = true;

  public boolean lockedFlag = false;

  /**
   * Creates a server that accepts up to three client connections.
   *
   * @param listener      An object implementing the {@link ServerListener} interface,
   *                      that will respond to data received from clients.
   * @param firstPort     The port the connections are accepted on. The UDP sockets use
   *                      the ports two and four above it
   */
  public SocketServer(ServerListener listener, int firstPort)
  {
    client = new ClientConnection(listener);
    // Three handlers are created once and reused for later connections; the array index is the
    // clientId.
    clients = new ClientHandler[3];
    // Because this starts true, startServer creates a MulticastBroadcaster unless the field is
    // cleared first.
    multicastEnabled = true;
    for(int i = 0; i < clients.length; i++)
    {
      clients[i] = new ClientHandler(i, listener);
    }
    port = firstPort;
    // The acceptor listens on firstPort itself; the UDP sockets use firstPort + 2 and firstPort +
    // 4.
    acceptor = new ServerAcceptor(port, clients, listener);
  }

  /**
   * Connects to a host on a separate thread
   *
   * @param remoteHost     The host to connect to
   * @param portCalledHost Port to use
   */
  public final void connectClient(InetAddress remoteHost, int portCalledHost)
  {
    (new ConnectTask(client, remoteHost, portCalledHost)).start();
  }

  /**
   * Broadcasts packet data to every client connected to this server
   *
   * @param packetMessage A packet message
   */
  public final void broadcastData(final byte[] packetMessage)
  {
    // The client array is scanned when this task runs, not when broadcastData is called, and each
    // datagram becomes its own task.
    EngineRenderer.submitTask(new ServerTask()
    {
      @Override
      public final void execute()
      {
        for(int i = 0, len = clients.length; i < len; i++)
        {
          ClientHandler item = clients[i];
          if(item.connected)
          {
            try
            {
              // Datagrams go through sendSocket (created for port + 2) to port + 4 on the client.
              // For example, first port 5000 sends to 5004.
              EngineRenderer.submitTask(new SendDatagramTask(sendSocket, item.remoteAddress, packetMessage, packetMessage.length, port + 4));
            }
            catch(Exception ignore)
            {
              //ignore
            }
          }
        }
      }});
  }

  /**
   * Creates the UDP sockets and, when multicast is enabled, a
   * {@link MulticastBroadcaster} on a multicast group, then calls {@link #startAll()}.
   * Errors while starting are ignored.
   *
   * @param serverListener A listener that will respond to multicast receiving
   */
  public final void startServer(ServerListener serverListener)
  {
    try
    {
      // stopped is cleared before anything opens and stays false if a later step fails.
      stopped = false;
      // A Back from the screen cleared accepting; a server that starts again accepts again.
      acceptor.accepting = true;
      sendSocket = new UdpReceiver(port + 2);
      broadcastSocket = new UdpReceiver(port + 4);
      if(multicastEnabled)
      {
        // Each call replaces the shared static broadcaster. The local host address is used as the
        // interface.
        multicast = new MulticastBroadcaster(InetAddress.getByName(System.getProperty("lan.group", "229.1.1.122")),
                                             InetAddress.getLocalHost(),
                                             serverListener
        );
      }
      startAll();

    }
    catch(IOException ignore)
    {
      // A failed start is undone, so the next entry to the screen tries again.
      stopped = true;
      if(sendSocket != null) sendSocket.closeSockets();
      if(broadcastSocket != null) broadcastSocket.closeSockets();
    }
  }

  /**
   * Starts the UDP sockets, then the accept thread, then multicast. An exception stops at that
   * step, so later parts never start.
   */
  public final void startAll() throws IOException
  {

    sendSocket.start();
    broadcastSocket.start();
    // Accept connections on their own thread
    acceptor.acceptThread = new Thread(acceptor);
    acceptor.acceptThread.setName("Connection listen Thread");
    acceptor.acceptThread.start();

    if(multicastEnabled)
    {
      multicast.start();
    }

  }

  /**
   * Sends a text message through the client connection.
   *
   * @param commandText The command text
   */
  public final void sendMessage(final String commandText)
  {

    // The connection is checked when the task runs. The RenderException is recorded by
    // ServerTask.run rather than thrown to the caller.
    EngineRenderer.submitTask(new ServerTask()
                              {
                                @Override
                                public final void execute() throws RenderException
                                {
                                  BaseConnection connection = client;
                                  if(connection.socket == null || !connection.connected)
                                  {
                                    throw new RenderException("Not connected");
                                  }
                                  EngineRenderer.submitTask(new SendStringTask(connection, commandText));
                                }
                             }
                            );
  }

}
