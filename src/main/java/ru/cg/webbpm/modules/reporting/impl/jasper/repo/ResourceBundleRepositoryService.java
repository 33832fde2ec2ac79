/*
 * A repository service that loads report resources by path from the ResourceProvider instead of
 * the default repository lookup.
 */
package ru.cg.webbpm.modules.reporting.impl.jasper.repo;

import java.io.InputStream;

import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.repo.DefaultRepositoryService;

import ru.cg.webbpm.modules.reporting.impl.jasper.exception.JasperRuntimeReportingException;
import ru.cg.webbpm.modules.resources.api.ResourceProvider;

public class ResourceBundleRepositoryService extends DefaultRepositoryService {

	private static final String JASPER_SUBREPORT_EXTENSION = ".jasper";

	private ResourceProvider resourceProvider;

	public ResourceBundleRepositoryService(JasperReportsContext jasperReportsContext, ResourceProvider resourceProvider) {
		super(jasperReportsContext);
		this.resourceProvider = resourceProvider;
	}

	@Override
	public InputStream getInputStream(String uri) {
		// A missing resource whose URI ends in .jasper, compared without case (for example
		// sub/Detail.JASPER), counts as a missing subreport and throws with the URI as the message
		// argument. Any other missing resource returns null to the caller.
		InputStream resourceStream = resourceProvider.getResourceAsStreamByPath(uri);
		if (resourceStream == null && uri.toLowerCase().endsWith(JASPER_SUBREPORT_EXTENSION)) {
			throw new JasperRuntimeReportingException("reporting.jasper.cant.find.subreport", uri);
		}

		return resourceStream;
	}
}
