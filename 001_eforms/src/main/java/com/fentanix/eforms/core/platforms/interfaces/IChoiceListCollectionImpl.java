/*
 * Choice lists of one form, reachable by ordinal or by name, with a count and a raw Iterator.
 */
package com.fentanix.eforms.core.platforms.interfaces;

import java.util.Iterator;

public interface IChoiceListCollectionImpl
    {
    IFormImpl getForm();

    IChoiceListImpl get( int ordinal );

    IChoiceListImpl get( String name );

    IChoiceListImpl find( String name );

    int count();

    Iterator iterator();
    }
