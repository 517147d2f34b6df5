/*
 * Presents one page of a form by reading its name, label, description and default flags from a
 * TemplatePage and layering per-page overrides on top. Overrides live in a PageModifier that is
 * created by the first setter call. Each getter consults the modifier only when it reports that
 * flag as modified, and otherwise falls back to the template, or to true for accessibility. Cell
 * collections are built on first request by looking up each template cell by name in the form's
 * own cells, so the form must already hold every named cell by then.
 */
package com.fentanix.eforms.core.datamodel;

import com.fentanix.eforms.core.modifiers.PageModifier;
import com.fentanix.eforms.core.platforms.interfaces.ICellCollectionImpl;
import com.fentanix.eforms.core.platforms.interfaces.IFormImpl;
import com.fentanix.eforms.core.platforms.interfaces.IPageImpl;
import com.fentanix.eforms.core.templatemodel.TemplateCell;
import com.fentanix.eforms.core.templatemodel.TemplateCellCollection;
import com.fentanix.eforms.core.templatemodel.TemplatePage;

import java.util.Iterator;

public class PageImpl implements IPageImpl
{

	private FormImpl form;
	private TemplatePage templatePage;

	public PageImpl(FormImpl form, TemplatePage templatePage)
	{
		this.form = form;
		this.templatePage = templatePage;
	}

	public IFormImpl getForm()
	{
		return form;
	}

	public TemplatePage getTemplatePage()
	{
		return templatePage;
	}

	/**
	 * Returns null until one of the setters has run, because the modifier is only created then.
	 */
	public PageModifier getModifier()
	{
		return modifier;
	}

	public String getName()
	{
		return templatePage.getName();
	}

	public String getLabel()
	{
		return templatePage.getLabel();
	}

	public String getDescription()
	{
		return templatePage.getDescription();
	}

	public boolean isTabVisible()
	{
		// The modified check matters because a modifier created by another setter exists but holds
		// no tab visibility of its own.
		if ((modifier != null) && modifier.isTabVisibleModified())
			return modifier.isTabVisible();
		return templatePage.isTabVisible();
	}

	public void setTabVisible(boolean isTabVisible)
	{
		assertModifier();
		modifier.setTabVisible(isTabVisible);
	}

	public boolean isAccessible()
	{
		if ((modifier != null) && modifier.isAccessibleModified())
			return modifier.isAccessible();
		// No template flag is read here, so a page with no accessibility override is always
		// accessible.
		return true;
	}

	public void setAccessible(boolean isAccessible)
	{
		assertModifier();
		modifier.setAccessible(isAccessible);
	}

	public boolean isPrintable()
	{
		if ((modifier != null) && modifier.isPrintableModified())
			return modifier.isPrintable();
		return templatePage.isPrintable();
	}

	public void setPrintable(boolean isPrintable)
	{
		assertModifier();
		modifier.setPrintable(isPrintable);
	}

	public ICellCollectionImpl getCells()
	{
		// Built once and cached, so later changes to the template's cell list are not picked up.
		if (cells == null)
			cells = createCellCollection(templatePage.getCells());
		return cells;
	}

	public ICellCollectionImpl getPublishedCells()
	{
		if (publishedCells == null)
			publishedCells = createCellCollection(templatePage.getPublishedCells());
		return publishedCells;
	}

	private CellCollectionImpl createCellCollection(TemplateCellCollection cellCollection)
	{
		CellCollectionImpl newCells = new CellCollectionImpl(form);
		for (Iterator iter = cellCollection.iterator(); iter.hasNext();)
		{
			TemplateCell templateCell = (TemplateCell) iter.next();
			// Resolving by name means the collection holds the form's own cell objects, shared
			// with the form rather than new ones.
			newCells.add(form.getCells().get(templateCell.getName()));
		}
		return newCells;
	}

	private void assertModifier()
	{
		if (modifier == null)
			modifier = new PageModifier(templatePage.getName());
	}

	private PageModifier modifier = null;
	private CellCollectionImpl cells = null;
	private CellCollectionImpl publishedCells = null;
}
