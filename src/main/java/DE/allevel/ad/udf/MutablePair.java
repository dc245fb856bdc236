package DE.allevel.ad.udf;

/**
 * A {@link Pair} whose elements can be changed.
 */

public class MutablePair<T1, T2> extends Pair<T1, T2> {

	public MutablePair(T1 t1, T2 t2) {
		super(t1, t2);
	}

	/**
	 * Both elements start as null until set.
	 */
	public MutablePair() {
		super(null, null);
	}

	public void setFirst(T1 newFirst) {
		this.first = newFirst;
	}

	public void setSecond(T2 newSecond) {
		this.second = newSecond;
	}

}
