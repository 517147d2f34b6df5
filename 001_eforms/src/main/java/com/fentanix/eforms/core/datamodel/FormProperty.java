package com.fentanix.eforms.core.datamodel;

import com.fentanix.eforms.core.templatemodel.FormPropertyType;
import com.fentanix.eforms.core.templatemodel.TemplateCell;
import com.fentanix.eforms.core.templatemodel.TemplateFormProperty;
import com.fentanix.eforms.core.templatemodel.TemplateImpl;

import java.util.Iterator;

/**
 * A property in a form as oppose to a field, a column or a table. 
 * Essentially, a property is a name/value pair where the name comes from a predefined set of names. 
 */
public class FormProperty
{
	public FormProperty(FormImpl form, FormPropertyType formPropertyType, ValueImpl value)
	{
		this.form = form;
		this.formPropertyType = formPropertyType;
		this.value = value;
	}

	public FormImpl getForm()
	{
		return form;
	}

	public FormPropertyType getFormPropertyType()
	{
		return formPropertyType;
	}

	public ValueImpl getValue()
	{
		return value;
	}

	public void setValue(ValueImpl value)
	{
		if ((this.value == null) || (this.value.equals(value) == false))
		{
			this.value = value;
			invalidateDataCells();
		}
	}

	private void invalidateDataCells()
	{
		// Make sure the form has a template which we need to call methods on.
		TemplateImpl template = (TemplateImpl) form.getTemplate();
		if (template != null)
		{
			// Force revalidation of dependent cells.
			TemplateFormProperty templateFormProperty = template.findFormProperty(formPropertyType);
			if (templateFormProperty != null)
			{
				Iterator i = templateFormProperty.getDependentCells().iterator();
				while (i.hasNext())
				{
					// The cast is compile time safe, we know the iterator returns TemplateCell objects.
					TemplateCell templateCell = (TemplateCell) i.next();
					// The cast is run time safe, all cells for this form are of type CellImpl.
					CellImpl cell = (CellImpl) form.getCells().get(templateCell.getName());
					cell.notifyDependencies(CellImpl.AllRows, true);
				}
			}
		}
	}

	private FormImpl form;
	private FormPropertyType formPropertyType;
	private ValueImpl value = new ValueImpl();
}
