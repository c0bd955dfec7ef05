/*
 * Joins a multicast group and runs two threads. The listen thread passes each received packet to
 * the listener. The broadcast thread takes messages off sendQueue and submits each one as a
 * PacketSendTask. start must run first so that openSockets sets up both sockets before the threads
 * use them. stop interrupts both threads.
 */
package app.net;

import android.net.TrafficStats;
import android.util.Log;

import app.assets.EngineRenderer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

/**
 * Helper for {@link SocketServer} that joins a multicast group, listens for
 * its packets on one thread and broadcasts queued messages on another.
 */

public final class MulticastBroadcaster extends UdpReceiver
{
  public Thread listenThread = null;
  public Thread broadcastThread = null;
  public InetAddress broadcastAddress;
  public InetAddress groupAddress;
  public InetAddress interfaceAddress;
  /*lock*/
  public final Object sendLock = new Object();

  /**
   * Messages waiting to be broadcast, taken from the head; removal holds sendLock, while the
   * isEmpty check does not.
   */
  public final ArrayList<byte[]> sendQueue = new ArrayList<>();

  /**
   * Constructor: to use a Multicast socket
   *
   * @param multicastAddress The multicast group to join
   * @param broadcastAddress Address of the local interface to use
   * @param listener         A take that should implement the {@link ServerListener} interface.
   *                         This listener will report receiving of multicast packets
   */
  public MulticastBroadcaster(final InetAddress multicastAddress, final InetAddress broadcastAddress, final ServerListener listener)
  {
    super(47426);
    this.listener = listener;
    groupAddress = multicastAddress;
    interfaceAddress = broadcastAddress;
  }

  @Override
  public final void openSockets() throws IOException
  {
    broadcastAddress = InetAddress.getByName(System.getProperty("lan.broadcast", "255.255.255.255"));
    MulticastSocket m_socket;
    // A positive port binds the receive socket to that port, otherwise the system picks one; the
    // send socket always gets a system-chosen port.
    if(port > 0)
    {
      m_socket = new MulticastSocket(port);
    }
    else
    {
      m_socket = new MulticastSocket();
    }

    MulticastSocket s_socket = new MulticastSocket();
    try
    {
    // The interface and group are set only when port is non-zero; in that case a null group
    // throws, so the sockets are never joined to no group.
    if(port != 0)
    {
      if(interfaceAddress != null)
      {
        m_socket.setInterface(interfaceAddress);
        s_socket.setInterface(interfaceAddress);
      }
      if(groupAddress != null)
      {
        m_socket.joinGroup(groupAddress);
        s_socket.joinGroup(groupAddress);
      }
      else
      {
        throw new IOException("Para transmiss?o multicast um grupo de multicast deve obrigatoriamente ser escolhido");
      }
    }
    }
    catch(IOException e)
    {
      // Both sockets are closed before rethrowing, and the receiveSocket and sendSocket fields
      // keep their old values.
      m_socket.close();
      s_socket.close();
      throw e;
    }
    // Outgoing packets go to the same port number the receive socket listens on.
    sendPacket.setPort(port);
    this.receiveSocket = m_socket;
    this.sendSocket = s_socket;
  }

  public Runnable listenTask = new Runnable()
  {
    @Override
    public void run()
    {
      TrafficStats.setThreadStatsTag((int)Thread.currentThread().getId());
      DatagramPacket packet;
      // stop() sets this interrupt flag; the loop checks it between receives.
      while(!listenThread.isInterrupted())
      {
        try
        {
          // The 15000 ms timeout ends each blocking receive, so the interrupt flag is checked at
          // least once per timeout. The data is copied and cut to the received length, so the
          // listener gets only the packet's own bytes.
          packet = receive(15000);
          listener.onMulticastReceived(java.util.Arrays.copyOf(packet.getData(), packet.getLength()), packet.getAddress());
        }
        catch(SocketTimeoutException timeout)
        {
          //ignore.
        }
        catch(IOException e)
        {
          Log.w("MULT_ERR", e);
        }
        Thread.yield();
      }
    }
  };

  public Runnable sendTask = new Runnable()
  {
    @Override
    public void run()
    {
      TrafficStats.setThreadStatsTag((int)Thread.currentThread().getId());
      try
      {
        while(true)
        {
          if(sendQueue.isEmpty())
          {
            // An empty queue is checked again after one second; an interrupt during this sleep
            // ends the thread.
            Thread.sleep(1000);
          }
          else
          {
            final byte[] message;
            synchronized(sendLock)
            {
              message = sendQueue.remove(0);
            }
            // The packet is not sent on this thread but handed to EngineRenderer as a task.
            EngineRenderer.submitTask(new PacketSendTask(MulticastBroadcaster.this, message, message.length));
          }
        }
      }
      catch(InterruptedException e)
      {
        e.printStackTrace();
      }
    }
  };

  @Override
  public final void start() throws IOException
  {
    // If opening the sockets throws, no thread is created.
    openSockets();

    listenThread = new Thread(listenTask);

    broadcastThread = new Thread(sendTask);

    listenThread.setName("Listen Thread");
    broadcastThread.setName("Broadcast Thread");

    listenThread.start();
    broadcastThread.start();
  }

  /**
   * Interrupts the listen and broadcast threads
   */
  public final void stop()
  {
    if(listenThread != null)
    {
      listenThread.interrupt();
    }
    if(broadcastThread != null)
    {
      broadcastThread.interrupt();
    }
  }
}
