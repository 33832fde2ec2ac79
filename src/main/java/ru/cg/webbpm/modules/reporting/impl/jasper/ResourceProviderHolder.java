/*
 * Makes the Spring-managed ResourceProvider reachable through a static getter, for code that
 * Jasper builds outside the container.
 */
package ru.cg.webbpm.modules.reporting.impl.jasper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import ru.cg.webbpm.modules.resources.api.ResourceProvider;

@Component
public class ResourceProviderHolder {

	private static ResourceProvider resourceProvider;

	public static ResourceProvider getResourceProvider() {
		return resourceProvider;
	}

	/**
	 * Spring calls this when it creates the bean. Until then, the static getter returns null.
	 */
	@Autowired
	public void setResourceProvider(ResourceProvider resourceProvider) {
		ResourceProviderHolder.resourceProvider = resourceProvider;
	}
}
