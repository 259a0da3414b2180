// Stand-in for the install toolkit (MSITK): only the property name that MSI_Director unsets before its last page.
package com.mentor.install.toolkit.customdialogs.templates.basic_templates;

public class BasicDialogsCodelet {
	public static final String TK_ITERATIONS_SELECTIONS = "tk_iterations_selections";
}
