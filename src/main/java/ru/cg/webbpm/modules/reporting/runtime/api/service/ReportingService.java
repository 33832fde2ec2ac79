package ru.cg.webbpm.modules.reporting.runtime.api.service;

import java.util.Map;

import ru.cg.webbpm.modules.reporting.api.common.bean.ReportTemplate;
import ru.cg.webbpm.modules.reporting.runtime.api.bean.OutputFormat;

public interface ReportingService {

	/**
	 * Fills the template with the parameters on a connection of the named datasource and returns
	 * the document in the given format.
	 */
	byte[] generate(ReportTemplate reportTemplate, OutputFormat outputFormat, Map<String, Object> parameters,
					String datasourceJndiName);
}
