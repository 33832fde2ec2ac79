/*
 * A JasperReports extensions registry that answers only RepositoryService requests. Each request
 * builds a fresh ResourceBundleRepositoryService backed by the ResourceProvider from
 * ResourceProviderHolder. Its factory always returns the single shared instance held here.
 */
package ru.cg.webbpm.modules.reporting.impl.jasper.repo;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.extensions.ExtensionsRegistry;
import net.sf.jasperreports.repo.RepositoryService;

import ru.cg.webbpm.modules.reporting.impl.jasper.ResourceProviderHolder;

public class BundlesRepositoryExtensionRegistry implements ExtensionsRegistry {

	private static final BundlesRepositoryExtensionRegistry INSTANCE = new BundlesRepositoryExtensionRegistry();

	public static BundlesRepositoryExtensionRegistry getInstance() {
		return INSTANCE;
	}

	@Override
	public <T> List<T> getExtensions(Class<T> extensionType) {
		if (RepositoryService.class.equals(extensionType)) {
			List<RepositoryService> services = new ArrayList<>(2);
			services.add(createResourceBundleRepositoryService());

			// The unchecked cast holds because extensionType equals RepositoryService in this
			// branch.
			return (List<T>) services;
		}

		// Any other extension type gets null, not an empty list.
		return null;
	}

	private RepositoryService createResourceBundleRepositoryService() {
		// The holder is read at call time, so the provider must already be injected by Spring or
		// the service receives null.
		return new ResourceBundleRepositoryService(DefaultJasperReportsContext.getInstance(),
				ResourceProviderHolder.getResourceProvider());
	}
}
