/*
 * Listens for UDP datagrams on a background thread and passes each payload to a ServerListener.
 * start opens a receive socket bound to the port, or to an ephemeral port when the port is not
 * positive, plus a separate send socket, then runs the loop on a named thread. The loop ends when
 * a receive fails, for example after closeSockets closes the socket, or when an interrupt arrives
 * during its 1 ms pause.
 */
package app.net;

import android.net.TrafficStats;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class UdpReceiver implements Runnable {
  public DatagramSocket receiveSocket;
  public DatagramSocket sendSocket;
  public DatagramPacket receivePacket;
  public DatagramPacket sendPacket;
  public int port;
  public ServerListener listener;
  public byte[] receiveBuffer = new byte[2048];
  public byte[] sendBuffer = new byte[2048];
  public Thread thread;
  public UdpReceiver(int port) {
    thread = null;
    receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
    sendPacket = null;
    sendPacket = new DatagramPacket(sendBuffer, sendBuffer.length);
    this.port = port;
  }
  public final void closeSockets() {
    if (sendSocket != null) {
      sendSocket.close();
    }
    if (receiveSocket != null) {
      receiveSocket.close();
    }
  }
  public void openSockets() throws IOException {
    receiveSocket = port > 0 ? new DatagramSocket(port) : new DatagramSocket();
    sendSocket = new DatagramSocket();
    sendPacket.setPort(port);
  }
  /**
   * Opens the sockets on first use. A timeout of 0 waits indefinitely, and the same packet object
   * is refilled on every call.
   */
  public final DatagramPacket receive(int timeout) throws IOException {
    if (receiveSocket == null) {
      openSockets();
    }
    receiveSocket.setSoTimeout(timeout);
    receiveSocket.receive(receivePacket);
    return receivePacket;
  }
  public void start() throws IOException {
    openSockets();
    thread = new Thread(this);
    thread.setName("PO UDP Thread");
    thread.start();
  }
  @Override
  public final void run() {
    TrafficStats.setThreadStatsTag((int)Thread.currentThread().getId());
    while (true) {
      try {
        DatagramPacket packet = receive(0);
        ServerListener listener = this.listener;
        if (listener != null && packet.getData() != null) {
          // Copies only the received length, because the shared buffer is reused by the next
          // receive.
          listener.onMulticastReceived(java.util.Arrays.copyOf(packet.getData(), packet.getLength()), packet.getAddress());
        }
      } catch (IOException e) {
        return;
      }
      try {
        Thread.sleep(1);
      } catch (InterruptedException e) {
        Log.w(getClass().getSimpleName(), "Interrupted, leaving");
        return;
      }
    }
  }
}
