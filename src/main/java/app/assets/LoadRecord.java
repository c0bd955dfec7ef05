/*
 * Holds a loaded resource's name together with the listener and index to report it to.
 */
package app.assets;

public final class LoadRecord {
	public String name;
	public ScreenListener callback;
	public int index;

	public LoadRecord(String str, ScreenListener l, int repeatIdx) {
		this.index = repeatIdx;
		this.name = str;
		this.callback = l;
	}

	@Override
	public final int hashCode() {
		// A null name hashes like an empty one.
		String str = this.name;
		if (str == null) {
			str = "";
		}

		return str.hashCode();
	}
}
