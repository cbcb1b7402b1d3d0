/*
 * Holds the name HelloAction reads; it is null until set, and then greets "world".
 */
package com.welvalia.ea.example;

import com.welvalia.ea.framework.controller.GlicForm;

/**
 * The name the user types.
 */
public class HelloForm extends GlicForm {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
