package ru.cg.webbpm.modules.reporting.runtime.api.provider;

import ru.cg.webbpm.modules.reporting.api.common.bean.ReportTemplate;
import ru.cg.webbpm.modules.reporting.runtime.api.service.ReportingService;

/**
 * The platform uses the service of the provider with the highest weight among those that accept
 * a template.
 */
public interface ReportingServiceProvider {

	boolean accept(ReportTemplate reportTemplate);

	double weight();

	String getTemplateExtension();

	ReportingService getService();
}
