/*
 * Form bean holding the name field and the uploaded file that the test actions read.
 */
package com.welvalia.ea.framework.controller;

import org.apache.struts.upload.FormFile;

public class TestForm extends GlicForm {

	private String name;
	private FormFile file;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public FormFile getFile() {
		return file;
	}

	public void setFile(FormFile file) {
		this.file = file;
	}
}
