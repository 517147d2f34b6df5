/*
 * Named list of string choices tied to one form; setChoices replaces the whole array at once.
 */
package com.fentanix.eforms.core.platforms.interfaces;

public interface IChoiceListImpl
    {
    IFormImpl getForm();

    String getName();

    String[] getChoices();

    void setChoices( String[] choices );

    boolean isCalculated();
    }
