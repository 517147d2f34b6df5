/*
 * Pages of one form, reachable by ordinal or by name, with a count and a raw Iterator.
 */
package com.fentanix.eforms.core.platforms.interfaces;

import java.util.Iterator;

public interface IPageCollectionImpl
    {
    IFormImpl getForm();

    IPageImpl get( int ordinal );

    IPageImpl get( String name );

    IPageImpl find( String name );

    int count();

    Iterator iterator();
    }
