/*
 * A runtime reporting exception whose message codes are resolved against the Jasper module's own
 * message bundle. Callers pass only a code, plus an optional cause and format arguments.
 */
package ru.cg.webbpm.modules.reporting.impl.jasper.exception;

import org.springframework.context.support.MessageSourceAccessor;

import ru.cg.webbpm.modules.core.runtime.api.MessageBundleUtils;
import ru.cg.webbpm.modules.reporting.runtime.api.exception.ReportingException;

public class JasperRuntimeReportingException extends ReportingException {

	/**
	 * Built once when the class loads and shared by all four constructors, so every instance
	 * resolves its code against the same bundle.
	 */
	private static final MessageSourceAccessor DEFAULT_MESSAGE_SOURCE =
			MessageBundleUtils.createAccessor("ru/cg/webbpm/modules/reporting/impl/jasper/i18n/messages");

	public JasperRuntimeReportingException(String messageCode) {
		super(messageCode, DEFAULT_MESSAGE_SOURCE);
	}

	/**
	 * The varargs values fill placeholders in the resolved message, for example the subreport URI
	 * for reporting.jasper.cant.find.subreport.
	 */
	public JasperRuntimeReportingException(String messageCode, Object... messageArgs) {
		super(messageCode, DEFAULT_MESSAGE_SOURCE, messageArgs);
	}

	public JasperRuntimeReportingException(String messageCode, Throwable cause) {
		super(messageCode, DEFAULT_MESSAGE_SOURCE, cause);
	}

	public JasperRuntimeReportingException(String messageCode, Throwable cause, Object... messageArgs) {
		super(messageCode, DEFAULT_MESSAGE_SOURCE, cause, messageArgs);
	}
}
