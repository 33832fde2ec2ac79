/*
 * Turns a report template into a byte array in the requested output format. generate loads the
 * precompiled .jasper file matching the template's .jrxml path and borrows a JDBC connection by
 * JNDI name. It then fills the report and exports it through an exporter, an output wrapper and a
 * configuration, each chosen by format in a separate switch method. The connection is released in
 * a finally block whether filling and export succeed or fail. Jasper and resource failures are
 * rethrown as the module's runtime exception, with the template path as a message argument.
 */
package ru.cg.webbpm.modules.reporting.impl.jasper.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Map;

import net.sf.jasperreports.engine.JRAbstractExporter;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.HtmlExporter;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRTextExporter;
import net.sf.jasperreports.engine.export.oasis.JROdtExporter;
import net.sf.jasperreports.engine.export.ooxml.JRDocxExporter;
import net.sf.jasperreports.engine.export.ooxml.JRXlsxExporter;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.export.ExporterOutput;
import net.sf.jasperreports.export.SimpleCsvExporterConfiguration;
import net.sf.jasperreports.export.SimpleCsvReportConfiguration;
import net.sf.jasperreports.export.SimpleDocxReportConfiguration;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleHtmlExporterOutput;
import net.sf.jasperreports.export.SimpleHtmlReportConfiguration;
import net.sf.jasperreports.export.SimpleOdtReportConfiguration;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimplePdfReportConfiguration;
import net.sf.jasperreports.export.SimpleReportExportConfiguration;
import net.sf.jasperreports.export.SimpleRtfReportConfiguration;
import net.sf.jasperreports.export.SimpleTextReportConfiguration;
import net.sf.jasperreports.export.SimpleWriterExporterOutput;
import net.sf.jasperreports.export.SimpleXlsReportConfiguration;
import net.sf.jasperreports.export.SimpleXlsxReportConfiguration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import ru.cg.webbpm.modules.database.api.provider.ConnectionProvider;
import ru.cg.webbpm.modules.reporting.api.common.bean.ReportTemplate;
import ru.cg.webbpm.modules.reporting.impl.jasper.exception.JasperRuntimeReportingException;
import ru.cg.webbpm.modules.reporting.impl.jasper.exporter.CustomJRXlsExporter;
import ru.cg.webbpm.modules.reporting.runtime.api.bean.OutputFormat;
import ru.cg.webbpm.modules.reporting.runtime.api.service.ReportingService;
import ru.cg.webbpm.modules.resources.api.ResourceException;
import ru.cg.webbpm.modules.resources.api.ResourceProvider;

@Component
public class JasperReportingService implements ReportingService {

	@Autowired
	private ResourceProvider resourceProvider;
	@Autowired
	private ConnectionProvider connectionProvider;

	/**
	 * The whole document is buffered in memory. The parameters map feeds the fill and, for CSV,
	 * also supplies the delimiter settings.
	 */
	@Override
	public byte[] generate(ReportTemplate reportTemplate, OutputFormat outputFormat, Map<String, Object> parameters,
						   String datasourceJndiName) {
		try {
			// The report is loaded before the connection is taken, so a missing compiled file
			// fails without borrowing a connection.
			JasperReport compiledReport = getCompiledReport(reportTemplate);
			Connection connection = getConnection(datasourceJndiName);
			// The inner try starts only after the connection is obtained, so releaseConnection
			// runs for each borrowed connection, even when the fill or the export throws.
			try {
				JasperPrint jasperPrint = JasperFillManager.fillReport(compiledReport, parameters, connection);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				JRAbstractExporter exporter = getExporter(outputFormat);
				SimpleReportExportConfiguration exportConfiguration = getReportExportConfiguration(outputFormat);
				exporter.setExporterInput(new SimpleExporterInput(jasperPrint));
				exporter.setExporterOutput(getExporterOutput(out, outputFormat));

				// CSV takes its field delimiter, field enclosure and forced-enclosure flag from
				// three parameter entries, which must hold a String, a String and a Boolean. Every
				// other format gets the report configuration built above.
				switch(outputFormat) {
					case CSV:
						SimpleCsvExporterConfiguration simpleCsvExporterConfiguration = new SimpleCsvExporterConfiguration();
						simpleCsvExporterConfiguration.setFieldDelimiter((String)parameters.get("webbpm.jasper.csv.FieldDelimiter"));
						simpleCsvExporterConfiguration.setFieldEnclosure((String)parameters.get("webbpm.jasper.csv.FieldEnclosure"));
						simpleCsvExporterConfiguration.setForceFieldEnclosure((Boolean)parameters.get("webbpm.jasper.csv.ForceFieldEnclosure"));
						exporter.setConfiguration(simpleCsvExporterConfiguration);
						break;
					default:
						exporter.setConfiguration(exportConfiguration);
				}

				exporter.exportReport();

				return out.toByteArray();
			} finally {
				releaseConnection(connection, datasourceJndiName);
			}
		} catch (JRException ex) {
			throw new JasperRuntimeReportingException("reporting.jasper.generating.error", ex,
					reportTemplate.getTemplatePath(), outputFormat);
		} catch (ResourceException ex) {
			throw new JasperRuntimeReportingException("reporting.jasper.cant.find.report", ex,
					reportTemplate.getTemplatePath());
		}
	}

	/**
	 * Character formats (RTF, TXT, CSV) get a writer wrapper, binary formats get a stream wrapper,
	 * and HTML gets its own output type. All of them write into the same buffer.
	 */
	private ExporterOutput getExporterOutput(ByteArrayOutputStream out, OutputFormat outputFormat) {
		switch (outputFormat) {
			case RTF:
			case TXT:
			case CSV:
				return new SimpleWriterExporterOutput(out);
			case PDF:
			case XLS:
			case XLSX:
			case DOCX:
			case ODT:
				return new SimpleOutputStreamExporterOutput(out);
			case HTML:
				return new SimpleHtmlExporterOutput(out);
		}
		// Reached for any format not listed in the switch above.
		throw new JasperRuntimeReportingException("reporting.jasper.unsupported.output.format", outputFormat);
	}

	/**
	 * Derives the compiled path from the template path by cutting at the first .jrxml:
	 * reports/orders.jrxml becomes reports/orders.jasper. The compiled file must therefore sit
	 * beside the template.
	 */
	private JasperReport getCompiledReport(ReportTemplate reportTemplate) throws JRException {
		String jasperReportPath = reportTemplate.getTemplatePath()
				.substring(0, reportTemplate.getTemplatePath().indexOf(".jrxml")) + ".jasper";
		// try-with-resources closes the stream after JRLoader reads the report. An IOException,
		// including one thrown on close, becomes a JRException, so generate reports it as a
		// generation error.
		try (InputStream jasperFileInputStream = resourceProvider.getResourceAsStreamByPath(jasperReportPath)) {
			return (JasperReport) JRLoader.loadObject(jasperFileInputStream);
		} catch (IOException ex) {
			throw new JRException(ex);
		}
	}

	private Connection getConnection(String datasourceJndiName) {
		return connectionProvider.getConnection(datasourceJndiName);
	}

	private void releaseConnection(Connection connection, String datasourceJndiName) {
		connectionProvider.releaseConnection(connection, datasourceJndiName);
	}

	/**
	 * Protected so a subclass can supply other exporters. Each call returns a new instance,
	 * because generate sets input, output and configuration on it for one export only.
	 */
	protected JRAbstractExporter getExporter(OutputFormat outputFormat) {
		switch (outputFormat) {
			case CSV:
				return new JRCsvExporter();
			case DOCX:
				return new JRDocxExporter();
			case XLS:
				// XLS uses the subclass that applies the repeating-rows property. XLSX uses the
				// stock exporter, which does not apply it.
				return new CustomJRXlsExporter();
			case XLSX:
				return new JRXlsxExporter();
			case PDF:
				return new JRPdfExporter();
			case ODT:
				return new JROdtExporter();
			case RTF:
				return new JRRtfExporter();
			case TXT:
				return new JRTextExporter();
			case HTML:
				return new HtmlExporter();
			default:
				throw new JasperRuntimeReportingException("reporting.jasper.unsupported.output.format", outputFormat);
		}
	}

	/**
	 * Maps each format to its report configuration with default settings. generate applies the
	 * result to every format except CSV.
	 */
	protected SimpleReportExportConfiguration getReportExportConfiguration(OutputFormat outputFormat) {
		switch (outputFormat) {
			case CSV:
				return new SimpleCsvReportConfiguration();
			case DOCX:
				return new SimpleDocxReportConfiguration();
			case XLS:
				return new SimpleXlsReportConfiguration();
			case XLSX:
				return new SimpleXlsxReportConfiguration();
			case PDF:
				return new SimplePdfReportConfiguration();
			case ODT:
				return new SimpleOdtReportConfiguration();
			case RTF:
				return new SimpleRtfReportConfiguration();
			case TXT:
				return new SimpleTextReportConfiguration();
			case HTML:
				return new SimpleHtmlReportConfiguration();
			default:
				throw new JasperRuntimeReportingException("reporting.jasper.unsupported.output.format", outputFormat);
		}
	}
}
