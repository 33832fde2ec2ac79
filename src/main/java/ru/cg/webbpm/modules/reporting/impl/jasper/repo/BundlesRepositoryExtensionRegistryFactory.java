/*
 * JasperReports creates this factory for the extension. It ignores the registry id and properties
 * and returns the one shared BundlesRepositoryExtensionRegistry.
 */
package ru.cg.webbpm.modules.reporting.impl.jasper.repo;

import net.sf.jasperreports.engine.JRPropertiesMap;
import net.sf.jasperreports.extensions.ExtensionsRegistry;
import net.sf.jasperreports.extensions.ExtensionsRegistryFactory;

public class BundlesRepositoryExtensionRegistryFactory implements ExtensionsRegistryFactory {

	@Override
	public ExtensionsRegistry createRegistry(String registryId, JRPropertiesMap properties) {
		return BundlesRepositoryExtensionRegistry.getInstance();
	}
}
