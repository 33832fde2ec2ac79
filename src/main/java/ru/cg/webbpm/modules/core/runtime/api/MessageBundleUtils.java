package ru.cg.webbpm.modules.core.runtime.api;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.context.support.ResourceBundleMessageSource;

public final class MessageBundleUtils {

	private MessageBundleUtils() {
	}

	/**
	 * Builds an accessor over the UTF-8 resource bundle with the given classpath base name.
	 */
	public static MessageSourceAccessor createAccessor(String basename) {
		ResourceBundleMessageSource messageSource = new ResourceBundleMessageSource();
		messageSource.setBasename(basename);
		messageSource.setDefaultEncoding("UTF-8");
		return new MessageSourceAccessor(messageSource);
	}
}
