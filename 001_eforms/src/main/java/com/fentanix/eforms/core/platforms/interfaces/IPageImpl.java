/*
 * One page of a form: name, label and description, three settable flags for tab visibility, access
 * and printing, and its own collections of cells and published cells.
 */
package com.fentanix.eforms.core.platforms.interfaces;

public interface IPageImpl
    {
    IFormImpl getForm();

    String getName();

    String getLabel();

    String getDescription();

    boolean isTabVisible();

    void setTabVisible( boolean tabVisible );

    boolean isAccessible();

    void setAccessible( boolean accessible );

    boolean isPrintable();

    void setPrintable( boolean printable );

    ICellCollectionImpl getCells();

    ICellCollectionImpl getPublishedCells();
    }
