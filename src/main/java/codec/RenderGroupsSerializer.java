/*
 * Reads and writes the four RenderGroups flags as bare booleans with no tags, so write and read
 * must keep the same order. read fills a new object for as far as the stream goes.
 */
package codec;

import app.assets.ObjectCodec;
import game.RenderGroups;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Codec of the RenderGroups file "config3": its four flags, in order. */
public class RenderGroupsSerializer implements ObjectCodec {

	@Override
	public final Object read(ObjectInputStream in) {
		// Flags the stream does not reach keep the values a new RenderGroups starts with.
		final RenderGroups groups = new RenderGroups();
		try {
			groups.available = in.readBoolean();
			groups.busy      = in.readBoolean();
			groups.enabledC  = in.readBoolean();
			groups.enabledD  = in.readBoolean();
		} catch (Exception ex) {
			// Return what was read so far
		}
		return groups;
	}

	@Override
	public final void write(Object value, ObjectOutputStream out) throws IOException {
		// Any other value writes nothing, so the next read gets only defaults.
		if (value instanceof RenderGroups) {
			final RenderGroups groups = (RenderGroups) value;
			out.writeBoolean(groups.available);
			out.writeBoolean(groups.busy);
			out.writeBoolean(groups.enabledC);
			out.writeBoolean(groups.enabledD);
		}
	}
}
