/*
 * Unchecked failure carrying a message and the cause of a failed resource read.
 */
package ru.cg.webbpm.modules.resources.api;

public class ResourceException extends RuntimeException {

	public ResourceException(String message, Throwable cause) {
		super(message, cause);
	}
}
