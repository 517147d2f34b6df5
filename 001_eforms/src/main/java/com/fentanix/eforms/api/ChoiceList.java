package com.fentanix.eforms.api;

import com.fentanix.eforms.core.platforms.interfaces.IChoiceListImpl;

/**
 * The list of choices for a cell choice list, list box field or drop-down list
 * field.
 */
public class ChoiceList
{
  /**
   * Returns the choice list's underlying implementation object.
   */
  IChoiceListImpl getChoiceList()
  {
	return choiceList;
  }

  /**
   * Returns the form containing this choice list.
   */
  public Form getForm()
  {
	return form;
  }

  /**
   * Gets the name of the choice list.
   */
  public String getName()
  {
	return choiceList.getName();
  }

  /**
   * Gets or sets the list of strings in the choice list.
   */
  public String[] getChoices()
  {
	return choiceList.getChoices();
  }

  /**
   * Gets or sets the list of strings in the choice list.
   */
  public void setChoices(String[] choices)
  {
	// Replaces the whole list of choices through the implementation object.
	choiceList.setChoices(choices);
  }

  /**
   * Returns True if the choice list is calculated and False if it is static.
   */
  public boolean isCalculated()
  {
	// Read-only here; this class offers no way to switch a list between calculated and static.
	return choiceList.isCalculated();
  }

  /////////////////////////////////////////////////////////////////
  // Protected members
  /////////////////////////////////////////////////////////////////

  ChoiceList(Form form, IChoiceListImpl choiceList)
  {
	// Package-private, so only classes in this package can wrap an implementation object in a
	// ChoiceList.
	this.form = form;
	this.choiceList = choiceList;
  }

  /////////////////////////////////////////////////////////////////
  // Private members
  /////////////////////////////////////////////////////////////////

  private Form form;
  private IChoiceListImpl choiceList;

}
