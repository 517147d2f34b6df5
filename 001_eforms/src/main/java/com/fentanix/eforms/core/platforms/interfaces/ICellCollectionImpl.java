/*
 * Cells of one form, reachable by ordinal or by name, with a count and a raw Iterator.
 */
package com.fentanix.eforms.core.platforms.interfaces;

import java.util.Iterator;

public interface ICellCollectionImpl
    {
    IFormImpl getForm();

    ICellImpl get( int ordinal );

    ICellImpl get( String name );

    ICellImpl find( String name );

    int count();

    Iterator iterator();
    }
