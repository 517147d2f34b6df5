package com.fentanix.eforms.core.templatemodel;

import java.util.ArrayList;

/**
 * Encapsulation of a form template property.
 */
public class TemplateFormProperty
{
	public TemplateFormProperty( TemplateImpl parent, FormPropertyType theType )
	{
		template = parent;
		type = theType;
	}

	public TemplateImpl getTemplate()
	{
		return template;
	}

	public FormPropertyType getType()
	{
		return type;
	}

	/**
	 * Returns the internal list itself, so callers adding to it change this property's dependent
	 * cells directly.
	 */
	public ArrayList getDependentCells(){
		return dependentCells;
	}
	/** the parent template */
	private TemplateImpl template;

	/** the property type of this object **/
	private FormPropertyType type;

	/** the cells that depend on this property */
	private ArrayList dependentCells = new ArrayList();

}
