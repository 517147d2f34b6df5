/*
 * Data for a form keyed by cell name, where each name holds one value or an array of values, with
 * set, append and remove operations and export as XML text or a DOM Document. FactoryImpl builds
 * it empty or from a URI, a stream or a request.
 */
package com.fentanix.eforms.core.platforms.interfaces;

import com.fentanix.eforms.core.datamodel.ValueImpl;

import org.w3c.dom.Document;

public interface IDataImpl
    {
    String[] getCellNames();

    boolean hasCell( String cellName );

    boolean isColumn( String cellName );

    ValueImpl findValue( String cellName );

    ValueImpl[] findValues( String cellName );

    ValueImpl getValue( String cellName );

    ValueImpl[] getValues( String cellName );

    void setValue( String cellName, ValueImpl value );

    void setValues( String cellName, ValueImpl[] values );

    void appendValue( String cellName, ValueImpl value );

    void remove( String cellName );

    String getXml();

    Document getDom();
    }
