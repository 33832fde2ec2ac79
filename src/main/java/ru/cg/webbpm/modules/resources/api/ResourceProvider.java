package ru.cg.webbpm.modules.resources.api;

import java.io.InputStream;

/**
 * The platform's access to deployed resources by their path.
 */
public interface ResourceProvider {

	/**
	 * Returns null when no resource stands at the path, and throws {@link ResourceException} when
	 * one stands there but cannot be read.
	 */
	InputStream getResourceAsStreamByPath(String path);
}
