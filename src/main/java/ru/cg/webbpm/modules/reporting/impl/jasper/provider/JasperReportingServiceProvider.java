/*
 * Connects the Jasper engine to the reporting module's provider contract. Acceptance of a
 * template, the weight and the template extension all come from the injected Jasper template
 * checker. getService returns the Jasper reporting service bean. Nothing is computed here; each
 * method forwards to one of the two injected beans.
 */
package ru.cg.webbpm.modules.reporting.impl.jasper.provider;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

import ru.cg.webbpm.modules.reporting.api.common.ReportTemplateChecker;
import ru.cg.webbpm.modules.reporting.api.common.bean.ReportTemplate;
import ru.cg.webbpm.modules.reporting.runtime.api.provider.ReportingServiceProvider;
import ru.cg.webbpm.modules.reporting.runtime.api.service.ReportingService;

@Component
public class JasperReportingServiceProvider implements ReportingServiceProvider {

	/**
	 * Both fields are chosen by bean name, so other ReportingService or ReportTemplateChecker
	 * beans in the context do not clash with them.
	 */
	@Autowired
	@Qualifier("jasperReportingService")
	private ReportingService reportingService;
	@Autowired
	@Qualifier("jasperReportTemplateChecker")
	private ReportTemplateChecker templateChecker;

	@Override
	public boolean accept(ReportTemplate reportTemplate) {
		return templateChecker.accept(reportTemplate);
	}

	@Override
	public double weight() {
		return templateChecker.weight();
	}

	@Override
	public String getTemplateExtension() {
		return templateChecker.getTemplateExtension();
	}

	@Override
	public ReportingService getService() {
		return reportingService;
	}
}
