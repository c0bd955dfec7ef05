/*
 * Opens a client connection to a given address and port on its own thread, then starts the
 * client's read thread and tells the listener whether it worked. The client's socket, connected
 * flag and read thread are all replaced here.
 */
package app.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class ConnectTask extends Thread
{
  public final ClientConnection client;
  public final InetAddress address;
  public final int port;

  public ConnectTask(ClientConnection client, InetAddress address, int port)
  {
    super();
    this.client = client;
    this.address = address;
    this.port = port;
  }

  @Override
  public final void run()
  {
    try
    {

      // A socket left over from an earlier connection is closed before the field is given a new
      // one.
      if(client.socket != null)
      {
        client.socket.close();
      }

      // Create a new socket using default settings
      client.socket = new Socket();

      // Try to connect the server with a 15 second timeout
      client.socket.connect(new InetSocketAddress(address, port), 15000);
      // Set before the read thread starts, because ClientConnection.run loops only while connected
      // and readMessage throws when it is false.
      client.connected = true;

      // Start reading server data thread
      if(client.readThread != null)
      {
        // When the old read thread finishes, it sees that readThread is no longer itself and
        // leaves this new connection alone.
        client.readThread.interrupt();
      }
      client.readThread = new Thread(client);
      client.readThread.setName("PO Client Thread");
      client.readThread.start();
      ServerListener listener = client.listener;
      if(client.socket != null)
      {
        client.socket.getInetAddress();
      }
      listener.onConnected();
    }
    catch(IOException e)
    {
      // A connect timeout also ends up here, because SocketTimeoutException is an IOException.
      System.out.println(" Fatal error: Could not connect to " + address + ":" + port);
      client.listener.onConnectFailed();
    }
  }
}
