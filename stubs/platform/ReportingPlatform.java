/*
 * Stand-in for the platform that loads this module, and the module's start. It builds the
 * module's Spring context with the two stand-ins, compiles the templates as the platform does on
 * deploy, picks the provider that accepts the template and writes what its service generates.
 *
 * Arguments: folder template format outputFile datasourceName=jdbcUrl [name=value ...]
 */
package platform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import ru.cg.webbpm.modules.database.api.provider.ConnectionProvider;
import ru.cg.webbpm.modules.reporting.api.common.bean.ReportTemplate;
import ru.cg.webbpm.modules.reporting.runtime.api.bean.OutputFormat;
import ru.cg.webbpm.modules.reporting.runtime.api.provider.ReportingServiceProvider;
import ru.cg.webbpm.modules.resources.api.ResourceProvider;

public class ReportingPlatform {

	private static final String MODULE_PACKAGE = "ru.cg.webbpm.modules.reporting.impl.jasper";

	public static void main(String[] args) {
		if (args.length < 5) {
			System.err.println("Arguments: folder template format outputFile datasourceName=jdbcUrl [name=value ...]");
			System.exit(2);
		}
		try {
			Path folder = Paths.get(args[0]);
			ReportTemplate template = new ReportTemplate();
			template.setTemplatePath(args[1]);
			OutputFormat format = OutputFormat.valueOf(args[2].toUpperCase(Locale.ROOT));
			Path output = Paths.get(args[3]);
			String[] datasource = args[4].split("=", 2);
			Map<String, Object> parameters = new HashMap<>();
			for (int i = 5; i < args.length; i++) {
				String[] parameter = args[i].split("=", 2);
				boolean flag = "true".equals(parameter[1]) || "false".equals(parameter[1]);
				parameters.put(parameter[0], flag ? Boolean.valueOf(parameter[1]) : parameter[1]);
			}
			JdbcConnectionProvider connectionProvider =
					new JdbcConnectionProvider(Collections.singletonMap(datasource[0], datasource[1]));
			try (AnnotationConfigApplicationContext context = start(folder, connectionProvider)) {
				ReportingServiceProvider provider = pick(context, template);
				compile(folder, provider.getTemplateExtension());
				byte[] document = provider.getService().generate(template, format, parameters, datasource[0]);
				Files.write(output, document);
				System.out.println(output + ": " + document.length + " bytes");
			}
		} catch (Exception ex) {
			System.err.println(ex.getMessage());
			if (ex.getCause() != null) {
				System.err.println("Caused by: " + ex.getCause());
			}
			System.exit(1);
		}
	}

	/**
	 * Builds the module's context as the platform does: the two providers, then a scan of the
	 * module's package.
	 */
	public static AnnotationConfigApplicationContext start(Path folder, ConnectionProvider connectionProvider) {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		context.registerBean(ResourceProvider.class, () -> new FolderResourceProvider(folder));
		context.registerBean(ConnectionProvider.class, () -> connectionProvider);
		context.scan(MODULE_PACKAGE);
		context.refresh();
		return context;
	}

	/**
	 * Of the providers that accept the template, the one with the highest weight.
	 */
	public static ReportingServiceProvider pick(ApplicationContext context, ReportTemplate template) {
		return context.getBeansOfType(ReportingServiceProvider.class).values().stream()
				.filter(provider -> provider.accept(template))
				.max(Comparator.comparingDouble(ReportingServiceProvider::weight))
				.orElseThrow(() -> new IllegalArgumentException("No reporting provider accepts " + template.getTemplatePath()));
	}

	/**
	 * Compiles every template under the folder to the ".jasper" beside it.
	 */
	public static void compile(Path folder, String templateExtension) throws IOException, JRException {
		String suffix = "." + templateExtension;
		List<String> templates;
		try (Stream<Path> files = Files.walk(folder)) {
			templates = files.map(Path::toString).filter(name -> name.endsWith(suffix)).collect(Collectors.toList());
		}
		for (String source : templates) {
			JasperCompileManager.compileReportToFile(source,
					source.substring(0, source.length() - suffix.length()) + ".jasper");
		}
	}
}
