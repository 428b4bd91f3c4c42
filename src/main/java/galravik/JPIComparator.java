package galravik;

import java.util.Comparator;

/**
 * Orders spin-parity values, given as String or JPI, by spin.
 * A value that holds no single spin (spinValue -1) comes first.
 */
public class JPIComparator implements Comparator<Object> {

	public int compare(Object o1, Object o2) {
		return Float.compare(toJPI(o1).spinValue(), toJPI(o2).spinValue());
	}

	private static JPI toJPI(Object o) {
		if( o instanceof JPI ) return (JPI) o;
		return new JPI(o.toString());
	}
}
