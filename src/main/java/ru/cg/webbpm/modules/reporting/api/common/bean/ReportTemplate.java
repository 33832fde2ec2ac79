/*
 * Carries the template path; checkers decide acceptance from its ending, such as ".jrxml".
 */
package ru.cg.webbpm.modules.reporting.api.common.bean;

public class ReportTemplate {

	private String templatePath;

	public String getTemplatePath() {
		return templatePath;
	}

	public void setTemplatePath(String templatePath) {
		this.templatePath = templatePath;
	}
}
