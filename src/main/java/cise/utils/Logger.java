package cise.utils;

import java.util.Date;

/**
 * Log of the running programs, written on the standard output
 */
public class Logger {

	/**
	 * Write a line of log, preceded by the current date
	 * 
	 * @param message
	 *            to write
	 */
	public static void write(String message) {
		// Date's toString uses the default time zone; lines go to standard output, not standard
		// error.
		System.out.println(new StringBuilder().append(new Date()).append(" ").append(message).toString());
	}
}
