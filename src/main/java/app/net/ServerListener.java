package app.net;

import java.net.InetAddress;

/**
 * Declared here are methods used to handle client/ server connection status
 */

public interface ServerListener
{
  /**
   * Called when a client connects.
   */
  void onClientAccepted();
  /**
   * Called when the current client/host is connected
   */
  void onConnected();

  /**
   * Called when the client connection receives data
   * @param input A byte array
   */
  void onMessageReceived(byte[] input);

  /**
   * Called when a client cannot reach a host
   */
  void onConnectFailed();

  /**
   * Called when the client is disconnected
   */
  void onClientLost();

  /**
   * Called when the connection to a client accepted by the server ends
   */
  void onClientDisconnected();

  /**
   * Called when data is received from a client accepted by the server
   * @param remoteMessage Data received from remote
   */
  void onRemoteMessage(byte[] remoteMessage);

  /**
   * Called after data received from a client has been handed to {@link #onRemoteMessage(byte[])}
   */
  void onPacketProcessed();

  /**
   * Method to be executed as handler for multicast messages
   * @param receivedBuffer This parameter must not be cached
   * @param srcAddress The sender's address
   */
  void onMulticastReceived(byte[] receivedBuffer, InetAddress srcAddress);
}
