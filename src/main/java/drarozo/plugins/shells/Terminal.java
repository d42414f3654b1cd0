package drarozo.plugins.shells;

/**
 * The text console of a shell: its last line is the command being typed.
 */
public interface Terminal {

	/**
	 * @return the last line of the console text
	 */
	String getLastLine();

	void appendText(String payload);

	/**
	 * With clearLine the payload replaces the last line.
	 */
	void appendText(String payload, boolean clearLine);

	/**
	 * Empties the console down to a fresh prompt.
	 */
	void clearScreen();

}
