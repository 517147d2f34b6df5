package com.fentanix.eforms.api;

import com.fentanix.eforms.core.datamodel.FormImpl;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.platforms.PlatformImpl;
import com.fentanix.eforms.core.platforms.interfaces.ICellImpl;
import com.fentanix.eforms.core.platforms.interfaces.IChoiceListImpl;
import com.fentanix.eforms.core.platforms.interfaces.IFormImpl;
import com.fentanix.eforms.core.platforms.interfaces.IPageImpl;
import com.fentanix.eforms.core.queries.QueryResponseImpl;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

/**
 * Public wrapper over an IFormImpl. Collection wrappers are built lazily and item wrappers are
 * cached by name, so repeated lookups return the same Page, Cell or ChoiceList object.
 */
public class Form 
{
    // constructors/destructor ------------------------

    /**
    * Creates a form from the specified template.
    * @param template The form's template.
    */
    public Form(Template template)
    {
        // A null template is passed on to the factory as null, and this.template then keeps null
        // as well.
        form = PlatformImpl.getCurrent().getFactory().createForm((template != null) ? template.getTemplate() : null);
        this.template = template;
    }

    // internal use only
    Form(IFormImpl form)
    {
        this.form = form;
        // The impl must be non-null. A new Template wrapper is built around the impl's template on
        // every call of this constructor.
        this.template = new Template(form.getTemplate());
    }

    // internal use only
    IFormImpl getForm()
    {
        return this.form;
    }

    // creation utilities --------------------

    /**
    * <p>Creates a new empty form from the name of the specified HttpServletRequest's form template parameter.</p>
    * <p>The name is determined from the eforms.form.template key in the request's Key/Value table.</p>
    * @param request The HttpServletRequest to be used to get the template parameter.
    * @return The resulting form.
    */
    public static Form fromRequest(HttpServletRequest request)
    {
        // Each call wraps a newly built impl, so two calls never share wrapper caches.
        return new Form(FormImpl.fromRequest(request));
    }

    /**
    * <p>Creates a new empty form from the name of the specified HttpServletRequest's form template parameter.</p>
    * <p>The name is determined from the eforms.form.template key in the request's Key/Value table.</p>
    * @param request The HttpServletRequest to be used to get the template parameter.
    * @param name The name of the Key/Value table key used instead of eforms.form.template.
    * @return The resulting form.
    */
    public static Form fromRequest(HttpServletRequest request, String name)
    {
        return new Form(FormImpl.fromRequest(request, name));
    }

    /**
    * <p>Creates a new empty form from the name of the specified HttpServletRequest's form template parameter.</p>
    * <p>The name is determined from the eforms.form.template key in the request's Key/Value table.</p>
    * @param request The HttpServletRequest to be used to get the template parameter.
    * @param name The name of the Key/Value table key used instead of eforms.form.template.
    * @param libraryName a unique form library name. 
    * @return The resulting form.
    */
    public static Form fromRequest(HttpServletRequest request, String name, String libraryName)
    {
        return new Form(FormImpl.fromRequest(request, name, libraryName));
    }
    
    // properties ----------------------------

    /**
    * Gets the form's Template object.
    * @return The form's Template object.
    */
    public Template getTemplate()
    {
        return this.template;
    }

    /**
    * Gets the form's template name.
    * @return The form's template name.
    */
    public String getTemplateName()
    {
        return this.form.getTemplateName();
    }

    /**
    * Gets the form's template ID.
    * @return The form's template ID.
    */
    public String getTemplateID()
    {
        return this.form.getTemplateID();
    }

    /**
    * Gets the form's revision string.
    * @return The form's revision string.
    */
    public String getRevision()
    {
        return this.form.getRevision();
    }

    /**
    * Gets the form's author name.
    * @return The form's author name.
    */
    public String getAuthor()
    {
        return this.form.getAuthor();
    }

    /**
    * Gets the form's author's organization name.
    * @return The form's author's organization name.
    */
    public String getOrganization()
    {
        return this.form.getOrganization();
    }

    /**
    * Gets the form's description.
    * @return The form's description.
    */
    public String getDescription()
    {
        return this.form.getDescription();
    }

    /**
    * Gets the form's help URL.
    * @return The form's help URL.
    */
    public String getHelpUrl()
    {
        return this.form.getHelpUrl();
    }

    /**
    * Gets the collection of pages in the form.
    * @return The collection of pages.
    */
    public PageCollection getPages()
    {
        // Built once on first use and reused afterwards; it wraps the impl's page collection as
        // returned at that first call.
        if (pages == null)
            pages = new PageCollection(this, this.form.getPages());
        return pages;
    }

    /**
    * <p>Gets the specified page from the collection of pages in the form.</p>
    * <p>Generates an exception if the page doesn't exist.</p>
    * @param i The index of the page to be returned.
    * @return The Page object for the specified page.
    */
    public Page getPage(int i)
    {
        // Goes to the impl directly instead of the cached PageCollection, but getPageWrapper still
        // returns the same Page object for the same page name.
        return getPageWrapper(this.form.getPages().get(i));
    }

    /**
    * <p>Gets the specified page from the collection of pages in the form.</p>
    * <p>Generates an exception if the page doesn't exist.</p>
    * @param name The name of the page to be returned.
    * @return The Page object for the specified page.
    */
    public Page getPage(String name)
    {
        return getPageWrapper(this.form.getPages().get(name));
    }

    /**
    * <p>Finds the specified page from the collection of pages in the form.</p>
    * @param name The name of the page to be returned.
    * @return The Page object for the specified page.
    */
    public Page findPage(String name)
    {
        // A null result from find is passed through as null rather than wrapped.
        return getPageWrapper(this.form.getPages().find(name));
    }

    /**
    * Gets the current page.
    * @return The current page.
    */
    public Page getCurrentPage()
    {
         // Returns null when the impl has no current page.
         return getPageWrapper(this.form.getCurrentPage());
    }

    /**
    * Sets the current page.
    * @param page The new current page.
    */
    public void setCurrentPage(Page page)
    {
        // Passing null clears the current page in the impl.
        this.form.setCurrentPage(page != null ? page.getPage() : null);
    }

    /**
    * Gets the collection of all cells used in the form.
    * @return The collection of all cells.
    */
    public CellCollection getCells()
    {
        if (cells == null)
            cells = new CellCollection(this, this.form.getCells());
        return cells;
    }

    /**
    * Gets the collection of all published cells used in the form.
    * @return The collection of all published cells.
    */
    public CellCollection getPublishedCells()
    {
        // Cached separately from getCells(), so the two collections are distinct objects.
        if (publishedCells == null)
            publishedCells = new CellCollection(this, this.form.getPublishedCells());
        return publishedCells;
    }

    /**
    * <p>Gets the specified cell in the collection of all cells used in the form.</p>
    * <p>Generates an exception if the cell doesn't exist.</p>
    * @param i The index of the cell to return.
    * @return The specified cell.
    */
    public Cell getCell(int i)
    {
        return getCellWrapper(this.form.getCells().get(i));
    }

    /**
    * <p>Gets the specified cell in the collection of all cells used in the form.</p>
    * <p>Generates an exception if the cell doesn't exist.</p>
    * @param name The cell name of the cell to return.
    * @return The specified cell.
    */
    public Cell getCell(String name)
    {
        return getCellWrapper(this.form.getCells().get(name));
    }

    /**
    * <p>Finds the specified cell in the collection of all cells used in the form.</p>
    * @param name The cell name of the cell to return.
    * @return The specified cell.
    */
    public Cell findCell(String name)
    {
        return getCellWrapper(this.form.getCells().find(name));
    }

    /**
    * Gets the current cell.
    * @return The current cell.
    */
    public Cell getCurrentCell()
    {
        return getCellWrapper(this.form.getCurrentCell());
    }

    /**
    * Sets the current cell.
    * @param cell The new current cell.
    */
    public void setCurrentCell(Cell cell)
    {
        this.form.setCurrentCell((cell != null) ? cell.getDataCell() : null);
    }

    /**
    * Sets the current cell.
    * @param cell The new current cell.
    * @param index The index of the cell.
    */
    public void setCurrentCell(Cell cell, int index)
    {
        // Same null handling as setCurrentCell(Cell); the index is passed to the impl unchanged.
        this.form.setCurrentCell((cell != null) ? cell.getDataCell() : null, index);
    }

    /**
    * Creates a cell dynamically.
    * @param name The name of the cell.
    * @param value The initial (and only) value of the cell's value.
    * @return The new cell.
    */
    public Cell createCell(String name, Value value)
    {
        // value must not be null, since it is dereferenced to get its ValueImpl.
        return getCellWrapper(this.form.createCell(name, value.getValue()));
    }

    /**
    * Creates a cell dynamically.
    * @param name The name of the cell.
    * @param values The initial values of the cell's values.
    * @return The new cell.
    */
    public Cell createCell(String name, Value[] values)
    {
        // Unwraps each Value into a parallel ValueImpl array. A null array or null element throws
        // NullPointerException; an empty array gives a cell created with zero values.
        ValueImpl[] pValues = new ValueImpl[values.length];
        for (int i = 0; i < values.length; i++)
            pValues[i] = values[i].getValue();
        return getCellWrapper(this.form.createCell(name, pValues));
    }

    /**
    * Gets the collection of choice lists used in the form.
    * @return The collection of choice lists.
    */
    public ChoiceListCollection getChoiceLists()
    {
        if (choiceLists == null)
            choiceLists = new ChoiceListCollection(this, this.form.getChoiceLists());
        return choiceLists;
    }

    /**
    * <p>Gets the specified choice list from the collection of choice lists in the form.</p>
    * <p>Generates an exception if the choice list doesn't exist.</p>
    * @param i The index of the choice list to be returned.
    * @return The ChoiceList object for the specified choice list.
    */
    public ChoiceList getChoiceList(int i)
    {
        return getChoiceListWrapper(this.form.getChoiceLists().get(i));
    }

    /**
    * <p>Gets the specified choice list from the collection of choice lists in the form.</p>
    * <p>Generates an exception if the choice list doesn't exist.</p>
    * @param name The name of the choice list to be returned.
    * @return The ChoiceList object for the specified choice list.
    */
    public ChoiceList getChoiceList(String name)
    {
        return getChoiceListWrapper(this.form.getChoiceLists().get(name));
    }

    /**
    * <p>Finds the specified choice list from the collection of choice lists in the form.</p>
    * @param name The name of the choice list to be returned.
    * @return The ChoiceList object for the specified choice list.
    */
    public ChoiceList findChoiceList(String name)
    {
        return getChoiceListWrapper(this.form.getChoiceLists().find(name));
    }

    /**
    * Creates a choice list dynamically.
    * @param name The choice list name.
    * @return The new choice list.
    */
    public ChoiceList createChoiceList(String name)
    {
        // Passes an empty entries array, not null, so the impl always receives an array.
        return getChoiceListWrapper(this.form.createChoiceList(name, new String[0]));
    }

    /**
    * Creates a choice list dynamically.
    * @param name The choice list name.
    * @param entries The choice list entries.
    * @return The new choice list.
    */
    public ChoiceList createChoiceList(String name, String[] entries)
    {
        return getChoiceListWrapper(this.form.createChoiceList(name, entries));
    }

    // methods -------------------------------

    /**
    * Merges the specified data into the current form.
    * @param data The data to merge with.
    * @param bMergeData The merge flag passed to the form implementation.
    */
    public void merge(Data data, boolean bMergeData)
    {
        this.form.merge(data.getData(), bMergeData);
    }

    /**
    * Merges the specified data into the current form.
    * @param data The data to merge with.
    * @param bMergeData The merge flag passed to the form implementation.
    * @param nMergeVersion The merging semantics to use.
    */
    public void merge(Data data, boolean bMergeData, int nMergeVersion)
    {
        this.form.merge(data.getData(), bMergeData, nMergeVersion);
    }

    /**
    * <p>Validates the form's data.</p>
    * @param bMultipleErrors Whether multiple errors are collected.
    */
    public void validate(boolean bMultipleErrors)
    {
        this.form.validate(bMultipleErrors);
    }

    /**
    * <p>Validates the form's data.</p>
    * @param bMultipleErrors Whether multiple errors are collected.
    * @param sValidation The kind of validation to perform.
    */
    public void validate(boolean bMultipleErrors, String sValidation)
    {
        this.form.validate(bMultipleErrors, sValidation);
    }

    /**
    * Do auto-increment processing.
    */
    public void doAutoIncrements()
    {
        this.form.doAutoIncrements();
    }

    /**
    * Submits the form's data.
    * @return The query response, or null if there is none.
    */
    public QueryResponse doSubmit()
    {
        // Only a non-null response is wrapped; null means no response.
        QueryResponseImpl response = this.form.doSubmit();
        if (response != null)
            return new QueryResponse(response);
        else
            return null;
    }

    // data methods ------------------------------

    /**
    * Gets the form's data as a Data object.
    * @return The form's data as a Data object.
    */
    public Data getData()
    {
        // Returns a new Data wrapper on every call.
        return new Data(this.form.getData());
    }

    /**
    * Gets the form's data as an XML string.
    * @return The form's data as an XML string.
    */
    public String getDataXml()
    {
        return this.form.getDataXml();
    }

    /**
    * Gets the form's data as a DOM.
    * @return The resulting XML DOM.
    */
    public Document getDataDom()
    {
        return this.form.getDataDom();
    }

    // internal methods -----------------------------

    // wrappers are cached by name so the same object is returned for the same item
    Page getPageWrapper(IPageImpl pPage)
    {
        // Wrappers are keyed by name only. Two distinct impls with the same name share the first
        // wrapper created, which keeps the first impl. Entries are never removed, and a null name
        // throws because Hashtable rejects null keys.
        Page page = null;
        if (pPage != null)
        {
            page = (Page)pageHash.get(pPage.getName());
            if (page == null)
            {
                page = new Page(this, pPage);
                pageHash.put(pPage.getName(), page);
            }
        }
        return page;
    }

    /**
     * Same caching rule as getPageWrapper: keyed by cell name, first wrapper wins, never evicted.
     */
    Cell getCellWrapper(ICellImpl pCell)
    {
        Cell cell = null;
        if (pCell != null)
        {
            cell = (Cell)cellHash.get(pCell.getName());
            if (cell == null)
            {
                cell = new Cell(this, pCell);
                cellHash.put(pCell.getName(), cell);
            }
        }
        return cell;
    }

    /**
     * Same caching rule as getPageWrapper, keyed by choice list name.
     */
    ChoiceList getChoiceListWrapper(IChoiceListImpl pChoiceList)
    {
        ChoiceList choiceList = null;
        if (pChoiceList != null)
        {
            choiceList = (ChoiceList)choiceListHash.get(pChoiceList.getName());
            if (choiceList == null)
            {
                choiceList = new ChoiceList(this, pChoiceList);
                choiceListHash.put(pChoiceList.getName(), choiceList);
            }
        }
        return choiceList;
    }

    // private data members ------------------------

    private IFormImpl form;
    /**
     * Null when the form was created from a null template.
     */
    private Template template = null;
    private PageCollection pages = null;
    private CellCollection cells = null;
    private CellCollection publishedCells = null;
    private ChoiceListCollection choiceLists = null;
    /**
     * Separate maps keep a page, a cell and a choice list with the same name from colliding.
     */
    private Hashtable pageHash = new Hashtable();
    private Hashtable cellHash = new Hashtable();
    private Hashtable choiceListHash = new Hashtable();
}
