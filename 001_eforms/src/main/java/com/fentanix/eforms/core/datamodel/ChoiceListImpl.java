/*
 * Represents a choice list that is either backed by a template choice list or stands alone with
 * its own name and choices. A template-backed list takes its name from the template, and its
 * choice changes go into a lazily created modifier, so the template is never written. getChoices
 * and isCalculated give the modifier precedence, but only while it reports that its choices were
 * modified.
 */
package com.fentanix.eforms.core.datamodel;

import com.fentanix.eforms.core.modifiers.ChoiceListModifier;
import com.fentanix.eforms.core.platforms.interfaces.IChoiceListImpl;
import com.fentanix.eforms.core.platforms.interfaces.IFormImpl;
import com.fentanix.eforms.core.templatemodel.TemplateChoiceList;

public class ChoiceListImpl implements IChoiceListImpl
{
	/**
	 * A template-backed list leaves the name and choices fields null, because both are read from
	 * the template instead.
	 */
	public ChoiceListImpl(FormImpl form, TemplateChoiceList templateChoiceList)
	{
		this(form, templateChoiceList, null, null);
	}

	public ChoiceListImpl(FormImpl form, String name)
	{
		// The name-only form starts with an empty array, so getChoices never returns null for it.
		this(form, null, name, new String[0]);
	}

	public ChoiceListImpl(FormImpl form, String name, String[] choices)
	{
		this(form, null, name, choices);
	}
	
	private ChoiceListImpl(FormImpl form, TemplateChoiceList templateChoiceList, String name, String[] choices)
	{
		this.form = form;
		this.templateChoiceList = templateChoiceList;
		this.name = name;
		this.choices = choices;
	}
	
	public IFormImpl getForm()
	{
		return this.form;
	}
	
	public TemplateChoiceList getTemplateChoiceList()
	{
		return this.templateChoiceList;
	}
	
	public String getName()
	{
		if (this.templateChoiceList != null)
			return this.templateChoiceList.getName();
		else
			return this.name;
	}

	public String[] getChoices()
	{
		// The modifier is consulted first, then the template. A calculated template yields an
		// empty array rather than its stored choices. A standalone list returns its own array.
		if ((this.modifier != null) && this.modifier.isChoicesModified())
		{
			return this.modifier.getChoices();
		}
		else if (this.templateChoiceList != null)
		{
			if (this.templateChoiceList.isCalculated())
				return new String[0];
			else
				return this.templateChoiceList.getChoices();
		}
		else
		{
			return this.choices;
		}
	}

	public void setChoices(String[] choices)
	{
		// A template-backed list stores new choices in the modifier and never in the choices
		// field, which getChoices would ignore for it anyway.
		if (this.templateChoiceList != null)
		{
			assertModifier();
			this.modifier.setChoices(choices);
		}
		else
		{
			this.choices = choices;
		}
	}

	public boolean isCalculated()
	{
		// Once the modifier holds changed choices, the list no longer counts as calculated, even
		// when its template is calculated. A standalone list is never calculated.
		if ((this.modifier != null) && this.modifier.isChoicesModified())
			return false;
		else
			return ((this.templateChoiceList != null) && this.templateChoiceList.isCalculated());
	}
	
	public ChoiceListModifier getModifier()
	{
		return this.modifier;
	}

	private void assertModifier()
	{
		// The modifier is created only on the first change and is keyed by the template's name.
		if (this.modifier == null)
			this.modifier = new ChoiceListModifier(getName());
	}
	
	public FormImpl form;
	public TemplateChoiceList templateChoiceList;
	public String name;
	public String[] choices;
	public ChoiceListModifier modifier = null;
}
