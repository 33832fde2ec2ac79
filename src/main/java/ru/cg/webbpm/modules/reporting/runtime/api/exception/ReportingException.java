/*
 * Every constructor ends in the four-argument one, which resolves the message once, at
 * construction.
 */
package ru.cg.webbpm.modules.reporting.runtime.api.exception;

import org.springframework.context.support.MessageSourceAccessor;

/**
 * A reporting failure whose message is the code resolved through the given accessor with the
 * format arguments.
 */
public class ReportingException extends RuntimeException {

	public ReportingException(String messageCode, MessageSourceAccessor messageSource) {
		// The cast selects the cause constructor; a bare null would fit it and the Object... one
		// equally and would not compile.
		this(messageCode, messageSource, (Throwable) null);
	}

	public ReportingException(String messageCode, MessageSourceAccessor messageSource, Object... messageArgs) {
		this(messageCode, messageSource, null, messageArgs);
	}

	public ReportingException(String messageCode, MessageSourceAccessor messageSource, Throwable cause) {
		this(messageCode, messageSource, cause, new Object[0]);
	}

	public ReportingException(String messageCode, MessageSourceAccessor messageSource, Throwable cause,
							  Object... messageArgs) {
		// A code missing from the bundle makes the accessor throw NoSuchMessageException instead.
		super(messageSource.getMessage(messageCode, messageArgs), cause);
	}
}
