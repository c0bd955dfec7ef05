/*
 * Mutable long wrapper usable as a hash key, equal when the values match.
 */
package app.assets;

public final class LongKey {
	public long value;

	@Override
	public final boolean equals(Object other) {
		return other instanceof LongKey && ((LongKey) other).value == this.value;
	}

	@Override
	public final int hashCode() {
		// The hash is the value's low 32 bits.
		return (int) this.value;
	}
}
