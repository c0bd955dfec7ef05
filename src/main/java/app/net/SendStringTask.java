/*
 * Writes a string as a frame that readMessage can parse: the default-charset bytes, after a
 * two-byte little-endian length.
 */
package app.net;

import java.io.IOException;
import java.io.OutputStream;

public final class SendStringTask extends ServerTask
{
  public final BaseConnection connection;
  public final String message;

  public SendStringTask(BaseConnection conn, String message)
  {
    this.connection = conn;
    this.message = message;
  }

  @Override
  public final void execute()
  {
    try
    {
      // Sharing writeLock with sendBytes keeps two frames from mixing their bytes.
      synchronized(connection.writeLock)
      {
        OutputStream s = connection.socket.getOutputStream();
        final byte[] bytes = message.getBytes();
        final int len = bytes.length;
        // Example: 300 bytes, which is 0x012C, are sent as 0x2C and then 0x01.
        s.write(len & 0xff);
        s.write((len >> 8) & 0xff);
        s.write(bytes);
        s.flush();
      }
    }
    catch(IOException ignore)
    {
      // A failed write only marks the connection as not connected.
      connection.connected = false;
    }
  }
}
