/*
 * Boots the module once for the whole class and drives it only through the platform's entry
 * points. deploy copies the test resources into a temporary folder, starts the context with a
 * connection provider that records every connection it hands out, and compiles the templates
 * there. The context and that record are static and shared by all tests. Each test picks the
 * provider for a template path, calls its service's generate, then inspects the bytes, the
 * recorded connections or the process's open files.
 */
package ru.cg.webbpm.modules.reporting.impl.jasper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import net.sf.jasperreports.engine.DefaultJasperReportsContext;

import org.apache.poi.hssf.extractor.ExcelExtractor;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import platform.FolderResourceProvider;
import platform.JdbcConnectionProvider;
import platform.ReportingPlatform;
import ru.cg.webbpm.modules.reporting.api.common.bean.ReportTemplate;
import ru.cg.webbpm.modules.reporting.impl.jasper.exception.JasperRuntimeReportingException;
import ru.cg.webbpm.modules.reporting.impl.jasper.repo.ResourceBundleRepositoryService;
import ru.cg.webbpm.modules.reporting.runtime.api.bean.OutputFormat;
import ru.cg.webbpm.modules.reporting.runtime.api.provider.ReportingServiceProvider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the module as the platform does: its Spring context with the stand-ins from stubs/, the
 * templates compiled on deploy, the provider picked for each template, over an H2 database.
 */
class JasperReportingModuleTest {

	/**
	 * The same name keys the JDBC URL map and every generate call; the stub rejects any other name
	 * with IllegalArgumentException.
	 */
	private static final String DATASOURCE = "items";
	private static final String ITEMS = "reports/items.jrxml";
	/**
	 * Every connection handed out while the class runs, never cleared, so each release check also
	 * covers earlier tests.
	 */
	private static final List<Connection> TAKEN = new ArrayList<>();

	/**
	 * A static TempDir is created once before deploy and shared by every test of the class.
	 */
	@TempDir
	static Path folder;
	private static AnnotationConfigApplicationContext context;

	@BeforeAll
	static void deploy() throws Exception {
		Files.createDirectory(folder.resolve("reports"));
		// Paths.get on the resource URI works only while the test resources sit in a directory,
		// not inside a jar.
		try (Stream<Path> reports = Files.list(Paths.get(JasperReportingModuleTest.class.getResource("/reports").toURI()))) {
			for (Path report : (Iterable<Path>) reports::iterator) {
				Files.copy(report, folder.resolve("reports").resolve(report.getFileName().toString()));
			}
		}
		// H2 runs the INIT script on every connect, and an in-memory database disappears when its
		// last connection closes, so a report run after all connections closed sees the script's
		// rows afresh.
		Map<String, String> jdbcUrls = Collections.singletonMap(DATASOURCE,
				"jdbc:h2:mem:items;INIT=RUNSCRIPT FROM 'classpath:items.sql'");
		// Records each connection before handing it out, so tests can later check that the service
		// closed it.
		context = ReportingPlatform.start(folder, new JdbcConnectionProvider(jdbcUrls) {
			@Override
			public Connection getConnection(String datasourceJndiName) {
				Connection connection = super.getConnection(datasourceJndiName);
				TAKEN.add(connection);
				return connection;
			}
		});
		// Compiles after start because the extension comes from the picked provider: every .jrxml
		// under the folder gets its .jasper beside it.
		ReportingPlatform.compile(folder, provider(ITEMS).getTemplateExtension());
	}

	@AfterAll
	static void stop() {
		context.close();
	}

	@Test
	void providerOffersJrxmlTemplatesToTheJasperService() {
		ReportingServiceProvider provider = provider(ITEMS);
		assertEquals("jrxml", provider.getTemplateExtension());
		assertSame(context.getBean("jasperReportingService"), provider.getService());
		// A path without the .jrxml ending must not be accepted.
		assertFalse(provider.accept(template("reports/items.docx")));
	}

	@Test
	void generateFillsQueryRowsAndParametersAndReleasesConnectionAndTemplate() throws SQLException, IOException {
		String text = new String(generate(ITEMS, OutputFormat.TXT, parameters()), StandardCharsets.UTF_8);
		// "Fruit" comes from the TITLE parameter; "Apple" and "Pear" must come from the query
		// rows.
		assertTrue(text.contains("Fruit") && text.contains("Apple") && text.contains("Pear"), text);
		assertAllReleased();
		// Zero open .jasper files shows the service closed the compiled template it read; the
		// count relies on Linux /proc.
		assertEquals(0, openCompiledReports());
	}

	@ParameterizedTest
	@EnumSource(value = OutputFormat.class, names = "CSV", mode = EnumSource.Mode.EXCLUDE)
	void everyFormatOpensAsItselfAndHoldsTheData(OutputFormat format) throws IOException {
		// read fails the test when the bytes are not of the named format; "Total: 8" is the total
		// the subreport test also checks.
		String text = read(format, generate(ITEMS, format, parameters()));
		assertTrue(text.contains("Apple") && text.contains("Total: 8"), format + ": " + text);
	}

	@Test
	void xlsRepeatsTheRowsOfTheReportProperty() throws IOException {
		CellRangeAddress rows = repeatingRows(generate(ITEMS, OutputFormat.XLS, parameters()));
		// Rows are zero-based, so 0 to 1 means the first two rows repeat; sub.jrxml sets none and
		// gives null.
		assertEquals(0, rows.getFirstRow());
		assertEquals(1, rows.getLastRow());
		assertNull(repeatingRows(generate("reports/sub.jrxml", OutputFormat.XLS, parameters())));
	}

	@Test
	void csvTakesDelimiterAndEnclosureFromParameters() {
		Map<String, Object> parameters = parameters();
		// Defaults give comma-separated, unenclosed fields, as in Apple,3.
		String defaults = new String(generate(ITEMS, OutputFormat.CSV, parameters), StandardCharsets.UTF_8);
		assertTrue(defaults.contains("\nApple,3\n"), defaults);

		parameters.put("webbpm.jasper.csv.FieldDelimiter", ";");
		parameters.put("webbpm.jasper.csv.FieldEnclosure", "'");
		// A Boolean, not the string "true", as ReportingPlatform.main also converts; forced
		// enclosure quotes the number too, giving 'Apple';'3'.
		parameters.put("webbpm.jasper.csv.ForceFieldEnclosure", true);
		String csv = new String(generate(ITEMS, OutputFormat.CSV, parameters), StandardCharsets.UTF_8);
		assertTrue(csv.contains("\n'Apple';'3'\n"), csv);
	}

	@Test
	void subreportsComeFromTheResourceProvider() {
		String text = new String(generate(ITEMS, OutputFormat.TXT, parameters()), StandardCharsets.UTF_8);
		assertTrue(text.contains("Total: 8"), text);

		Map<String, Object> parameters = parameters();
		// Pointing SUBREPORT at a missing compiled file must fail with that path in the message.
		parameters.put("SUBREPORT", "reports/none.jasper");
		JasperRuntimeReportingException ex = assertThrows(JasperRuntimeReportingException.class,
				() -> generate(ITEMS, OutputFormat.TXT, parameters));
		assertEquals("Subreport not found: reports/none.jasper", ex.getMessage());
	}

	@Test
	void repositoryFailsOnlyForMissingCompiledReports() {
		ResourceBundleRepositoryService repository = new ResourceBundleRepositoryService(
				DefaultJasperReportsContext.getInstance(), new FolderResourceProvider(folder));
		assertNull(repository.getInputStream("reports/none.properties"));
		// A missing .properties gives null, but a missing compiled report throws, and the test
		// expects that even for an uppercase ending.
		assertThrows(JasperRuntimeReportingException.class, () -> repository.getInputStream("reports/NONE.JASPER"));
	}

	@Test
	void failingQueryGivesGeneratingErrorAndReleasesTheConnection() throws SQLException {
		// The count before the call proves exactly one connection was taken for the failing
		// report.
		int taken = TAKEN.size();
		JasperRuntimeReportingException ex = assertThrows(JasperRuntimeReportingException.class,
				() -> generate("reports/broken.jrxml", OutputFormat.PDF, parameters()));
		assertEquals("Error generating report reports/broken.jrxml as PDF", ex.getMessage());
		assertEquals(taken + 1, TAKEN.size());
		assertAllReleased();
	}

	private static ReportTemplate template(String path) {
		ReportTemplate template = new ReportTemplate();
		template.setTemplatePath(path);
		return template;
	}

	private static ReportingServiceProvider provider(String path) {
		return ReportingPlatform.pick(context, template(path));
	}

	private static Map<String, Object> parameters() {
		// A fresh mutable map per call, so entries one test adds never reach another.
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("TITLE", "Fruit");
		return parameters;
	}

	private static byte[] generate(String path, OutputFormat format, Map<String, Object> parameters) {
		return provider(path).getService().generate(template(path), format, parameters, DATASOURCE);
	}

	private static void assertAllReleased() throws SQLException {
		for (Connection connection : TAKEN) {
			// The stub's release closes the connection, so any connection still open was never
			// released.
			assertTrue(connection.isClosed());
		}
	}

	/**
	 * How many ".jasper" files this process holds open, read from the Linux /proc file system.
	 */
	private static long openCompiledReports() throws IOException {
		try (Stream<Path> descriptors = Files.list(Paths.get("/proc/self/fd"))) {
			// Each entry is a link to what that descriptor has open; links that cannot be read
			// become an empty string and drop out.
			return descriptors.map(descriptor -> {
				try {
					return Files.readSymbolicLink(descriptor).toString();
				} catch (IOException ex) {
					return "";
				}
			}).filter(file -> file.endsWith(".jasper")).count();
		}
	}

	private static CellRangeAddress repeatingRows(byte[] xls) throws IOException {
		try (HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(xls))) {
			// POI gives null when the first sheet has no repeating rows.
			return workbook.getSheetAt(0).getRepeatingRows();
		}
	}

	/**
	 * The document's text as a reader of its format sees it; fails when it is not that format.
	 */
	private static String read(OutputFormat format, byte[] document) throws IOException {
		String raw = new String(document, StandardCharsets.UTF_8);
		switch (format) {
			case PDF:
				return new PdfTextExtractor(new PdfReader(document)).getTextFromPage(1);
			case XLS:
				try (HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(document))) {
					return new ExcelExtractor(workbook).getText();
				}
			case XLSX:
				// unzip joins every entry of the archive, so the text is found in whichever part
				// holds it; the named part must merely exist.
				return unzip(document, "xl/workbook.xml");
			case DOCX:
				return unzip(document, "word/document.xml");
			case ODT:
				return unzip(document, "content.xml");
			case RTF:
				// RTF and HTML are checked only by their opening signature or tag; TXT and any
				// other format fall through to the raw text.
				assertTrue(raw.startsWith("{\\rtf"), raw);
				return raw;
			case HTML:
				assertTrue(raw.contains("<html"), raw);
				return raw;
			default:
				return raw;
		}
	}

	private static String unzip(byte[] document, String mainPart) throws IOException {
		StringBuilder text = new StringBuilder();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(document))) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
				ByteArrayOutputStream part = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = zip.read(buffer)) > 0; ) {
					part.write(buffer, 0, n);
				}
				// Each entry adds its name, a newline and its UTF-8 content, so the check below
				// finds a part by its name followed by a newline.
				text.append(entry.getName()).append('\n').append(part.toString("UTF-8"));
			}
		}
		assertTrue(text.indexOf(mainPart + "\n") >= 0, "no " + mainPart);
		return text.toString();
	}
}
