package ru.cg.webbpm.modules.reporting.api.common;

import ru.cg.webbpm.modules.reporting.api.common.bean.ReportTemplate;

/**
 * Tells whether a report engine handles a template, how strongly it claims it, and the file
 * extension of its templates.
 */
public interface ReportTemplateChecker {

	boolean accept(ReportTemplate reportTemplate);

	double weight();

	String getTemplateExtension();
}
