package ru.cg.webbpm.modules.reporting.impl.jasper;

import org.springframework.stereotype.Component;

import ru.cg.webbpm.modules.reporting.api.common.ReportTemplateChecker;
import ru.cg.webbpm.modules.reporting.api.common.bean.ReportTemplate;

/**
 * Accepts Jasper source templates, whose paths end in ".jrxml". The service loads the compiled
 * ".jasper" beside each one.
 */
@Component("jasperReportTemplateChecker")
public class JasperReportTemplateChecker implements ReportTemplateChecker {

	private static final String TEMPLATE_EXTENSION = "jrxml";
	private static final double WEIGHT = 1.0;

	@Override
	public boolean accept(ReportTemplate reportTemplate) {
		return reportTemplate.getTemplatePath().endsWith("." + TEMPLATE_EXTENSION);
	}

	@Override
	public double weight() {
		return WEIGHT;
	}

	@Override
	public String getTemplateExtension() {
		return TEMPLATE_EXTENSION;
	}
}
