/*
 * Contract for a live form built from an ITemplateImpl: descriptive template details, collections
 * of pages, cells and choice lists, the current page and cell, creation of extra cells and choice
 * lists, data merging and validation, auto-increments and submit, and export of the entered data
 * as IDataImpl, XML text or a DOM Document.
 */
package com.fentanix.eforms.core.platforms.interfaces;

import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.queries.QueryResponseImpl;

import org.w3c.dom.Document;

public interface IFormImpl
    {
    ITemplateImpl getTemplate();

    String getTemplateName();

    String getTemplateID();

    String getRevision();

    String getAuthor();

    String getOrganization();

    String getDescription();

    String getHelpUrl();

    IPageCollectionImpl getPages();

    ICellCollectionImpl getCells();

    ICellCollectionImpl getPublishedCells();

    IChoiceListCollectionImpl getChoiceLists();

    IPageImpl getCurrentPage();

    void setCurrentPage( IPageImpl currentPage );

    ICellImpl getCurrentCell();

    void setCurrentCell( ICellImpl cell );

    void setCurrentCell( ICellImpl cell, int row );

    ICellImpl createCell( String name, ValueImpl value );

    ICellImpl createCell( String name, ValueImpl[] values );

    IChoiceListImpl createChoiceList( String name, String[] choices );

    /**
     * Takes the same IDataImpl type that getData returns, so data read from one form can be merged
     * into another.
     */
    void merge( IDataImpl data, boolean reset );

    void merge( IDataImpl data, boolean reset, int row );

    void validate( boolean reset );

    void validate( boolean reset, String cellName );

    void doAutoIncrements();

    /**
     * Returns a QueryResponseImpl, the same result type as the lookup and auto-increment calls on
     * ICellImpl.
     */
    QueryResponseImpl doSubmit();

    IDataImpl getData();

    String getDataXml();

    Document getDataDom();
    }
