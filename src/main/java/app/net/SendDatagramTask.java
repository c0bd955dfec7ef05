/*
 * Sends bytes to one address and port through the sender's shared packet.
 */
package app.net;

import java.io.IOException;
import java.net.InetAddress;

public final class SendDatagramTask extends ServerTask
{
  public final UdpReceiver sender;
  public final InetAddress address;
  public final byte[] bytes;
  public final int length;
  public final int port;

  public SendDatagramTask(final UdpReceiver sender, final InetAddress address, final byte[] bytes, final int length, final int port)
  {
    this.sender = sender;
    this.address = address;
    this.bytes = bytes;
    this.length = length;
    this.port = port;
  }
  @Override
  public final void execute() throws IOException
  {
    // The sender's packet and buffer are reused by every task, so the address, data, port and
    // length are all set again before each send. A length bigger than the buffer throws from
    // arraycopy, and ServerTask.run records the error.
    sender.sendPacket.setAddress(address);
    System.arraycopy(bytes, 0, sender.sendBuffer, 0, length);
    sender.sendPacket.setPort(port);
    sender.sendPacket.setLength(length);
    sender.sendSocket.send(sender.sendPacket);
  }
}
