package calc;

/**
 * thrown by a function of MCErrorPropagation when it has no valid value for the sampled parameters
 */
public class InvalidFunctionResultException extends Exception {
	private static final long serialVersionUID = 1L;
}
