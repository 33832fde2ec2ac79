/*
 * The document formats a reporting service's generate call can be asked to produce.
 */
package ru.cg.webbpm.modules.reporting.runtime.api.bean;

public enum OutputFormat {
	PDF, XLS, XLSX, DOCX, ODT, RTF, TXT, CSV, HTML
}
