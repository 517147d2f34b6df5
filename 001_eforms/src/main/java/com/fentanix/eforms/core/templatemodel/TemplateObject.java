/*
 * Base node of the template tree. Each object keeps a link to its parent, and the getParent
 * methods walk that chain upward to the nearest template, page or table, counting the object
 * itself. render and associateStylesheet do nothing here, so subclasses that are not drawn or
 * styled need not override them.
 */
package com.fentanix.eforms.core.templatemodel;

import com.fentanix.eforms.core.renderers.RendererImpl;

public class TemplateObject
{
	public TemplateObject()
	{

	}

	public TemplateObject( TemplateObject parent )
	{
		this.parentFormObj = parent;
	}

	/**
	 * Returns null when the chain ends without reaching a TemplateImpl; the recursion goes one
	 * level per step up the chain. getParentPage and getParentTable follow the same pattern.
	 */
	public TemplateImpl getParentTemplate()
	{
		if ( this instanceof TemplateImpl )
			return (TemplateImpl) this;
		else if ( getParentObject() == null )
			return null;
		else
		{
			TemplateObject parentObj = getParentObject();

			if ( parentObj instanceof TemplateImpl )
				return (TemplateImpl) parentObj;
			else
				return parentObj.getParentTemplate();
		}
	}

	public TemplatePage getParentPage()
	{
		if ( this instanceof TemplatePage )
			return (TemplatePage) this;
		else if ( getParentObject() == null )
			return null;
		else
		{
			TemplateObject parentObj = getParentObject();

			if ( parentObj instanceof TemplatePage )
				return (TemplatePage) parentObj;
			else
				return parentObj.getParentPage();
		}
	}

	public TemplateTable getParentTable()
	{
		if ( this instanceof TemplateTable )
			return (TemplateTable) this;
		else if ( getParentObject() == null )
			return null;
		else
		{
			TemplateObject parentObj = getParentObject();

			if ( parentObj instanceof TemplateTable )
				return (TemplateTable) parentObj;
			else
				return parentObj.getParentTable();
		}
	}

	public void associateStylesheet( CSSStyleSheet stylesheet )
	{
		// do nothing by default
	}

	public TemplateObject getParentObject()
	{
		return parentFormObj;
	}

	public Attributes getAttributes()
	{
		return attributes;
	}

	public void setAttributes( Attributes attributes )
	{
		this.attributes = attributes;
	}

	public void render( RendererImpl renderer )
	{
		// do nothing by default
	}

	public boolean isAutoShrink()
	{
		return false;
	}

	private Attributes attributes = null;
	private TemplateObject parentFormObj = null;
}
