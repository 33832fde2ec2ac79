/*
 * An XLS exporter that, after the base class builds each sheet, reads a repeating-rows range from
 * the print's properties and applies it to that sheet.
 */
package ru.cg.webbpm.modules.reporting.impl.jasper.exporter;

import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.export.CutsInfo;
import net.sf.jasperreports.engine.export.JRXlsAbstractExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;

import org.apache.poi.ss.util.CellRangeAddress;
import org.springframework.util.StringUtils;

public class CustomJRXlsExporter extends JRXlsExporter {

	private static final String PROPERTY_REPEATING_ROWS_RANGE = "net.sf.jasperreports.export.xls.repeating.rows.range";

	public CustomJRXlsExporter() {
	}

	public CustomJRXlsExporter(JasperReportsContext jasperReportsContext) {
		super(jasperReportsContext);
	}

	@Override
	protected void createSheet(CutsInfo xCuts, JRXlsAbstractExporter.SheetInfo sheetInfo) {
		// The super call must run first because it creates the sheet field that the lines below
		// change.
		super.createSheet(xCuts, sheetInfo);

		// Looked up on the JasperPrint being exported and parsed with CellRangeAddress.valueOf. An
		// empty or missing value leaves the sheet unchanged.
		String repeatingRange = getPropertiesUtil().getProperty(jasperPrint, PROPERTY_REPEATING_ROWS_RANGE);
		if (!StringUtils.isEmpty(repeatingRange)) {
			sheet.setRepeatingRows(CellRangeAddress.valueOf(repeatingRange));
		}
	}
}
