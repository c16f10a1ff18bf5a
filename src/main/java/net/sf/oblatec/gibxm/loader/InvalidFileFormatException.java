package net.sf.oblatec.gibxm.loader;

/**
 * Thrown when a file is not a module that can be read.
 */
public class InvalidFileFormatException extends Exception {
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * A checked exception, so callers handle a bad file apart from an IOException.
	 */
	public InvalidFileFormatException(String message) {
		super(message);
	}//end constructor()
}//end class
