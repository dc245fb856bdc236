/*
 * Two values behind read-only accessors, but the fields are protected, so a subclass may change
 * them. equals and hashCode both accept null elements and agree with each other.
 */
package DE.allevel.ad.udf;

/**
 * Two values kept together. Pairs are equal when both of their elements are equal.
 */
public class Pair<T1, T2> {

	protected T1 first;

	protected T2 second;

	public Pair(T1 first, T2 second) {
		this.first = first;
		this.second = second;
	}

	public T1 first() {
		return first;
	}

	public T2 second() {
		return second;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Pair)) {
			return false;
		}
		Pair<?, ?> other = (Pair<?, ?>) obj;
		// Any Pair may match, including a subclass; for example (null, "a") equals (null, "a").
		return (first == null ? other.first == null : first.equals(other.first))
				&& (second == null ? other.second == null : second.equals(other.second));
	}

	@Override
	public int hashCode() {
		// First hash 1 and second 2 give 33, while swapped they give 63, so the order of the
		// elements counts.
		return 31 * (first == null ? 0 : first.hashCode()) + (second == null ? 0 : second.hashCode());
	}
}
