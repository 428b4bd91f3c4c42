/*
 * Checked exception carrying only a message; callers must catch or declare it.
 */
package matrix;

public class NoSquareException extends Exception {
	private static final long serialVersionUID = 1L;

	public NoSquareException(String message) {
		super(message);
	}
}
