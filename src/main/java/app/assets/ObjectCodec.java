/*
 * Contract for reading a value from an object stream and writing a value back to one.
 */
package app.assets;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public interface ObjectCodec {
	Object read(ObjectInputStream in);

	void write(Object value, ObjectOutputStream out) throws IOException;
}
