package app.net;

import app.assets.EngineRenderer;
import app.errors.RenderException;

import java.io.IOException;

/**
 * Base for tasks that are executed asynchronously; any error they throw is recorded
 */

public abstract class ServerTask implements Runnable
{
  public ServerTask()
  {
    super();
  }

  public abstract void execute() throws IOException, RenderException;

  @Override
  public final void run()
  {
    try
    {
      // Every Exception from execute goes to EngineRenderer.recordError and is not rethrown, so
      // whoever runs the task never sees it.
      execute();
    }
    catch (Exception e)
    {
      EngineRenderer.recordError(e);
    }
  }
}
