/*
 * Stand-in for the platform's resource side: report files by path, read from one folder.
 */
package platform;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import ru.cg.webbpm.modules.resources.api.ResourceException;
import ru.cg.webbpm.modules.resources.api.ResourceProvider;

public class FolderResourceProvider implements ResourceProvider {

	private final Path folder;

	public FolderResourceProvider(Path folder) {
		this.folder = folder;
	}

	@Override
	public InputStream getResourceAsStreamByPath(String path) {
		Path file = folder.resolve(path);
		if (!Files.isRegularFile(file)) {
			return null;
		}
		try {
			return new FileInputStream(file.toFile());
		} catch (IOException ex) {
			throw new ResourceException("Cannot read resource " + path, ex);
		}
	}
}
