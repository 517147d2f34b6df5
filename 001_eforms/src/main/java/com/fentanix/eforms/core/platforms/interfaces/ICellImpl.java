/*
 * Contract for one cell of a form: identity, enabled state and entry type, current row, choice
 * list, values and signature, plus lookup and auto-increment calls that return a
 * QueryResponseImpl. Values can be read and written as ValueImpl objects or as strings under a
 * FormatStyle, in three shapes each: the single value, one value chosen by ordinal, or the whole
 * array.
 */
package com.fentanix.eforms.core.platforms.interfaces;

import com.fentanix.eforms.api.EntryType;
import com.fentanix.eforms.api.FormatStyle;
import com.fentanix.eforms.api.FormatType;
import com.fentanix.eforms.api.SignatureState;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.queries.QueryResponseImpl;

public interface ICellImpl
    {
    IFormImpl getForm();

    boolean hasTemplateCell();

    boolean isColumn();

    String getName();

    String getDisplayName();

    FormatType getFormatType();

    boolean isEnabled();

    void setEnabled( boolean enabled );

    EntryType getEntryType();

    void setEntryType( EntryType entryType );

    /**
     * The current row is state kept on the cell; doLookup also has an overload that takes a row
     * directly.
     */
    int getCurrentRow();

    void setCurrentRow( int row );

    int getVisibleRowCount();

    boolean isPublished();

    IChoiceListImpl getChoiceList();

    void setChoiceList( IChoiceListImpl choiceList );

    boolean isAllowOtherValues();

    void setAllowOtherValues( boolean allowOtherValues );

    int getValueCount();

    ValueImpl getValue();

    ValueImpl getValue( int ordinal );

    ValueImpl[] getValues();

    void setValue( ValueImpl value );

    void setValue( ValueImpl value, int ordinal );

    void setValues( ValueImpl[] values );

    String getValueAsString( FormatStyle formatStyle );

    String getValueAsString( FormatStyle formatStyle, int ordinal );

    String[] getValuesAsStrings( FormatStyle formatStyle );

    void setValueFromString( String value, FormatStyle formatStyle );

    void setValueFromString( String value, FormatStyle formatStyle, int ordinal );

    void setValuesFromStrings( String[] values, FormatStyle formatStyle );

    /**
     * clear mirrors the value accessors, with a form for all values and a form for one ordinal.
     */
    void clear();

    void clear( int ordinal );

    /**
     * isSigned gives a yes-or-no answer, while verifySignature returns a SignatureState instead.
     */
    boolean isSigned();

    SignatureState verifySignature();

    QueryResponseImpl doAutoIncrement();

    QueryResponseImpl doLookup();

    QueryResponseImpl doLookup( int row );
    }
