/*
 * Sends one queued message to the owner's broadcast address through the owner's shared send buffer
 * and packet; a length bigger than that buffer makes arraycopy throw.
 */
package app.net;

import java.io.IOException;

public final class PacketSendTask extends ServerTask
{
  public final MulticastBroadcaster owner;
  public final byte[] data;
  public final int length;

  public PacketSendTask(MulticastBroadcaster multicastBroadcaster, byte[] message, int len)
  {
    owner = multicastBroadcaster;
    data = message;
    length = len;
  }

  @Override
  public final void execute() throws IOException
  {
    owner.sendPacket.setAddress(owner.broadcastAddress);
    System.arraycopy(data, 0, owner.sendBuffer, 0, length);
    owner.sendPacket.setLength(length);
    // Any IOException is recorded by ServerTask.run.
    owner.sendSocket.send(owner.sendPacket);
  }
}
