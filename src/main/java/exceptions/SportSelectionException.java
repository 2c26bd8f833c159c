package exceptions;

/**
 * Unchecked exception for errors in the sport selection.
 */
public class SportSelectionException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message; no underlying cause is attached.
	 */
	public SportSelectionException(String errorMessage) {
		super(errorMessage);
	}

}
