/*
 * For each connected entry in the server's client list, queues a SendStringTask that sends the
 * fixed message with a length prefix.
 */
package app.net;

import app.assets.EngineRenderer;

/**
 * Sends the "GS:1" message to every connected client
 */
public final class GsBroadcastTask extends ServerTask
{
  public final SocketServer server;
  public final String message;

  public GsBroadcastTask(SocketServer server)
  {
    this.server = server;
    message = "GS:1";
  }

  @Override
  public final void execute()
  {

    for(BaseConnection handler : server.clients)
    {
      if(handler.connected)
      {
        EngineRenderer.submitTask(new SendStringTask(handler, message));
      }
    }
  }
}
