/*
 * Checked exception carrying only a message; callers must catch or declare it.
 */
package matrix;

public class IllegalDimensionException extends Exception {
	private static final long serialVersionUID = 1L;

	public IllegalDimensionException(String message) {
		super(message);
	}
}
