package com.fentanix.eforms.core.datamodel;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.api.FormatType;
import com.fentanix.eforms.api.QueryResponseType;
import com.fentanix.eforms.api.ValueType;
import com.fentanix.eforms.core.datamodel.details.PictureDetailImpl;
import com.fentanix.eforms.core.http.RequestParser;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.platforms.PlatformImpl;
import com.fentanix.eforms.core.platforms.interfaces.ICellCollectionImpl;
import com.fentanix.eforms.core.platforms.interfaces.ICellImpl;
import com.fentanix.eforms.core.platforms.interfaces.IChoiceListCollectionImpl;
import com.fentanix.eforms.core.platforms.interfaces.IChoiceListImpl;
import com.fentanix.eforms.core.platforms.interfaces.IDataImpl;
import com.fentanix.eforms.core.platforms.interfaces.IFormImpl;
import com.fentanix.eforms.core.platforms.interfaces.IPageCollectionImpl;
import com.fentanix.eforms.core.platforms.interfaces.IPageImpl;
import com.fentanix.eforms.core.platforms.interfaces.ITemplateImpl;
import com.fentanix.eforms.core.queries.QueryResponseImpl;
import com.fentanix.eforms.core.queries.QuerySettings;
import com.fentanix.eforms.core.templatemodel.FormPropertyType;
import com.fentanix.eforms.core.templatemodel.TemplateCell;
import com.fentanix.eforms.core.templatemodel.TemplateChoiceList;
import com.fentanix.eforms.core.templatemodel.TemplateImpl;
import com.fentanix.eforms.core.templatemodel.TemplatePage;
import com.fentanix.eforms.core.templatemodel.TemplateTable;
import com.fentanix.eforms.core.templatemodel.calculations.Calculation;
import com.fentanix.eforms.core.utilities.ConversionUtils;
import com.fentanix.eforms.core.utilities.StringUtils;
import com.fentanix.eforms.core.xml.CachedDocumentBuilder;
import com.fentanix.eforms.core.xml.XmlSerializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A runtime form built from a template. It holds page, cell, table and form-property objects
 * created from the template, plus runtime cells and choice lists added later, and it tracks the
 * current page, cell and row.
 */
public class FormImpl implements IFormImpl {

  //***************************************************************************
  //***************************************************************************
  // Static Helpers
  //***************************************************************************
  //***************************************************************************

  /**
   * Constructs a new form from the specified request. The template is read
   * from the field named "template". The data is read from the field named
   * "data" if it is present, otherwise it is obtained for the template.
   *
   * @param request The current form request.
   * @return The constructed form.
   */

  public static IFormImpl fromRequest(HttpServletRequest request) {
    return fromRequest(new RequestParser(request));
  }

  /**
   * Constructs a new form from the specified request. The template is read
   * from the field named "template". The data is read from the field named
   * "data" if it is present, otherwise it is obtained for the template.
   *
   * @param parser The request parser
   * @return The constructed form.
   */

  public static IFormImpl fromRequest(RequestParser parser) {
    ITemplateImpl t = TemplateImpl.fromRequest(parser, "template");
    // The data comes from the "data" field when that field is present; otherwise it is read for
    // the template.
    IDataImpl d = parser.getOptionalString("data") != null ? DataImpl.fromRequest(parser, "data")
        : DataImpl.fromRequest(parser, t);
    IFormImpl f = PlatformImpl.getCurrent().getFactory().createForm(t);
    // The data is merged with recalculation on, after the platform factory has built the form from
    // the template.
    f.merge(d, true);
    return f;
  }

  /**
   * Constructs a new form from the specified request. The template is read
   * from the named field and the data is obtained for that template.
   *
   * @param request The current form request.
   * @param templateName The name of the template field in the request.
   * @return The constructed form.
   */

  public static IFormImpl fromRequest(HttpServletRequest request, String templateName) {
    return fromRequest(new RequestParser(request), templateName);
  }

  /**
   * Constructs a new form from the specified request. The template is read
   * from the named field and the data is obtained for that template.
   *
   * @param parser The request parser.
   * @param templateName The name of the template field in the request.
   * @return The constructed form.
   */

  public static IFormImpl fromRequest(RequestParser parser, String templateName) {
    ITemplateImpl t = TemplateImpl.fromRequest(parser, templateName);
    IDataImpl d = DataImpl.fromRequest(parser, t);
    IFormImpl f = PlatformImpl.getCurrent().getFactory().createForm(t);
    f.merge(d, true);
    return f;
  }

  /**
   * Constructs a new form from the specified request.
   *
   * @param request The current form request.
   * @param templateName The name of the template field in the request.
   * @param dataName The name of the data field in the request.
   */

  public static IFormImpl fromRequest(HttpServletRequest request, String templateName, String dataName) {
    return fromRequest(new RequestParser(request), templateName, dataName);
  }

  /**
   * Constructs a new form from the specified request.
   *
   * @param parser The request parser.
   * @param templateName The name of the template field in the request.
   * @param dataName The name of the data field in the request.
   */

  public static IFormImpl fromRequest(RequestParser parser, String templateName, String dataName) {
    ITemplateImpl t = TemplateImpl.fromRequest(parser, templateName);
    IDataImpl d = DataImpl.fromRequest(parser, dataName);
    IFormImpl f = PlatformImpl.getCurrent().getFactory().createForm(t);
    f.merge(d, true);
    return f;
  }

  //***************************************************************************
  //***************************************************************************
  // Public Properties
  //***************************************************************************
  //***************************************************************************

  /**
   * Returns the Java representation of this form's template.
   */

  public ITemplateImpl getTemplate() {
    return template;
  }

  /**
   * The name of the template.
   */

  public String getTemplateName() {
    return template.getTemplateName();
  }

  /**
   * The ID of the template.
   */

  public String getTemplateID() {
    return template.getTemplateID();
  }

  /**
   * The template revision.
   */

  public String getRevision() {
    return template.getRevision();
  }

  /**
   * The template author.
   */

  public String getAuthor() {
    return template.getAuthor();
  }

  /**
   * The template organization.
   */

  public String getOrganization() {
    return template.getOrganization();
  }

  /**
   * The template description.
   */

  public String getDescription() {
    return template.getDescription();
  }

  /**
   * The template help url.
   */

  public String getHelpUrl() {
    return template.getHelpUrl();
  }

  /**
   * The collection of pages of the form.
   */

  public IPageCollectionImpl getPages() {
    return pages;
  }

  /**
   * The collection of cells, including both template cells and cells created at runtime.
   */

  public ICellCollectionImpl getCells() {
    return cells;
  }

  /**
   * The collection of cells whose data is considered part of the published
   * form. The published cells are a subset of the template cells.
   */

  public ICellCollectionImpl getPublishedCells() {
    // The published-cell collection is built on first use and cached. It holds the form cells
    // whose names match the template's published cells.
    if (publishedCells == null) {
      CellCollectionImpl k = new CellCollectionImpl(this);
      for (Iterator i = template.getPublishedCells().iterator(); i.hasNext();) {
        TemplateCell tc = (TemplateCell) i.next();
        k.add(cells.get(tc.getName()));
      }
      publishedCells = k;
    }
    return publishedCells;
  }

  /**
   * The collection of choice lists.
   */

  public IChoiceListCollectionImpl getChoiceLists() {
    // Choice lists are built from the template on first use. Later additions go into this same
    // cached collection.
    if (choiceLists == null) {
      ChoiceListCollectionImpl k = new ChoiceListCollectionImpl(this);
      for (Iterator i = template.getChoiceLists().iterator(); i.hasNext();) {
        TemplateChoiceList tc = (TemplateChoiceList) i.next();
        k.add(new ChoiceListImpl(this, tc));
      }
      choiceLists = k;
    }
    return choiceLists;
  }

  /**
   * The current page of the form. Throws an exception if no page matches the page property.
   */

  public IPageImpl getCurrentPage() {
    ValueImpl v = getFormProperty(FormPropertyType.Page).getValue();
    // The Page property holds a page number, which is matched against each template page's number.
    // A non-numeric value or a number with no matching page raises InternalError.
    if (v.isNumber()) {
      int n = (int) v.asNumber();
      for (Iterator i = template.getPages().iterator(); i.hasNext();) {
        TemplatePage tp = (TemplatePage) i.next();
        PageImpl p = (PageImpl) pages.get(tp.getName());
        if (p.getTemplatePage().getNumber() == n) {
          return p;
        }
      }
    }
    throw new FormException(FormExceptionType.InternalError, null);
  }

  /**
   * Sets the current page. The current cell is also set to the first enabled cell on the page.
   *
   * @param value The current page.
   */

  public void setCurrentPage(IPageImpl value) {
    if (value == null) {
      throw new FormException(FormExceptionType.InvalidArgument,
          UserContext.getString("FormImpl.setCurrentPage.nullPage", //$NON-NLS-1$
              "The \"page\" argument is required.")); //$NON-NLS-1$
    }
    if (value.getForm() != this) {
      throw new FormException(FormExceptionType.InvalidArgument,
          UserContext.getString("FormImpl.setCurrentPage.wrongForm", //$NON-NLS-1$
          "You cannot set the current page to a page which belongs to a different form.")); //$NON-NLS-1$
    }
    // Nothing happens when the page is already current. Otherwise the current cell moves to that
    // page's first enabled cell, and the form is recalculated.
    if (value != getCurrentPage()) {
      setFirstEditableCellOnPage((PageImpl) value);
      recalculate();
    }
  }

  /**
   * The current cell.  Defaults on the form load and when the page is changed to the first enabled
   * cell on the page. Null if the page is empty.
   */

  public ICellImpl getCurrentCell() {
    return currentCell;
  }

  /**
   * Sets the current cell. Use this method when the current cell is a field rather than a column.
   *
   * @param value The cell to make current.
   */

  public void setCurrentCell(ICellImpl value) {
    setCurrentCell(value, 0);
  }

  /**
   * Sets the current cell. Use this method when the current cell is a column.
   *
   * @param cell The cell to make current.
   * @param row The row on the column.
   */

  public void setCurrentCell(ICellImpl cell, int row) {
    // A null cell clears the current cell and sets the row to -1 without changing the current
    // page.
    if (cell == null) {
      currentCell = (CellImpl) cell;
      currentRow = -1;
      return;
    }
    // Only cells defined in the template can be current; runtime cells are rejected.
    TemplateCell tc = ((CellImpl) cell).getTemplateCell();
    if (tc == null) {
      throw new FormException(FormExceptionType.InvalidArgument,
          UserContext.getString("FormImpl.setCurrentCell.nullTemplateCell", //$NON-NLS-1$
              "You cannot set the current cell to a cell which is not defined in the template. The cell named \"{0}\" is not a template cell.", //$NON-NLS-1$
              cell.getName()));
    }
    if (cell.getForm() != this) {
      throw new FormException(FormExceptionType.InvalidArgument,
          UserContext.getString("FormImpl.setCurrentCell.wrongForm", //$NON-NLS-1$
              "You cannot set the current cell to a cell which belongs to a differnet form.")); //$NON-NLS-1$
    }
    // Verify that the row is valid.
    int visibleRows = 1;
    // For a column, the row is bounded by the visible row count unless the table shows a scroll
    // bar; then any non-negative row is accepted. A field has only row 0.
    if (tc.isColumn()) {
      visibleRows = tc.getParentTable().isShowScrollBar() ? -1 : tc.getVisibleRowCount();
    }
    if (row < 0 || (visibleRows > -1 && row >= visibleRows)) {
      throw new FormException(FormExceptionType.InvalidArgument,
          UserContext.getString("FormImpl.setCurrentCell.invalidRow", //$NON-NLS-1$
              "The \"row\" argument is invalid.")); //$NON-NLS-1$
    }
    String cellName = cell.getName();
    // The page becomes the first page, in template order, whose cells include this one. If no page
    // contains it, the current page is kept.
    PageImpl currentPage = (PageImpl) getCurrentPage();
    for (Iterator i = template.getPages().iterator(); i.hasNext();) {
      TemplatePage templatePage = (TemplatePage) i.next();
      PageImpl p = (PageImpl) pages.get(templatePage.getName());
      if (p.getCells().find(cellName) != null) {
        currentPage = p;
        break;
      }
    }
    getFormProperty(FormPropertyType.Page).setValue(new ValueImpl(currentPage.getTemplatePage().getNumber()));
    currentCell = (CellImpl) cell;
    currentRow = row;
  }

  /**
   * The row on the current column.
   */

  int getCurrentRow() {
    return currentRow;
  }

  //***************************************************************************
  //***************************************************************************
  // Public Methods
  //***************************************************************************
  //***************************************************************************

  /**
   * Creates a non-column cell with the specified value.
   *
   * @param cellName The name of the cell.
   * @param value The cell value.
   * @return The new cell.
   */

  public ICellImpl createCell(String cellName, ValueImpl value) {
    ICellImpl cell = createCell(cellName, false);
    cell.setValue(value);
    return cell;
  }

  /**
   * Creates a column with the specified values.
   *
   * @param cellName The name of the cell.
   * @param values The cell values.
   * @return The new cell.
   */

  public ICellImpl createCell(String cellName, ValueImpl[] values) {
    ICellImpl cell = createCell(cellName, true);
    cell.setValues(values);
    return cell;
  }

  /**
   * Create the cell and add it to the form. Throws an exception if the name is
   * invalid or a cell with that name already exists.
   *
   * @param name The name of the cell.
   * @param isColumn Indicates whether the cell is a column.
   * @return The new cell.
   */

  private ICellImpl createCell(String name, boolean isColumn) {
    String errorString = UserContext.getString(
        "FormImpl.createCell.invalidName", //$NON-NLS-1$
        "\"{0}\" is an invalid cell name.", //$NON-NLS-1$
        name);

    if (name.length() == 0 || name.length() > 255) {
      throw new FormException(FormExceptionType.InvalidArgument, errorString);
    }
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      // The first character must be an ASCII letter. Later characters may also be digits, '_' or
      // '.'. Anything else, including a space, is rejected.
      if ((c < 'A' || c > 'Z') && (c < 'a' || c > 'z') && (i <= 0 || (c < '0' || c > '9') && c != '_' && c != '.')) {
        throw new FormException(FormExceptionType.InvalidArgument, errorString);
      }
    }
    // The name must also be new among all cells, template and runtime.
    if (cells.find(name) != null) {
      throw new FormException(FormExceptionType.InvalidArgument,
          UserContext.getString("FormImpl.createCell.alreadyExists", //$NON-NLS-1$
          "A cell named \"{0}\" already exists.", //$NON-NLS-1$
          name));
    }
    CellImpl cell = new CellImpl(this, name, isColumn);
    cells.add(cell);
    // The tab order list is rebuilt with the new cell on its next use.
    tabOrderList = null;
    return cell;
  }

  /**
   * Creates a choice list and adds it to the collection of choice lists.
   *
   * @param name The name of the choice list.
   * @return The new choice list.
   */

  public IChoiceListImpl createChoiceList(String name) {
    return createChoiceList(name, new String[0]);
  }

  /**
   * Creates a choice list and adds it to the collection of choice lists.
   * Throws an exception if a choice list with that name already exists.
   *
   * @param name The name of the choice list.
   * @param values The contents of the choice list.
   * @return The new choice list.
   */

  public IChoiceListImpl createChoiceList(String name, String[] values) {
    IChoiceListCollectionImpl c = getChoiceLists();
    if (c.find(name) != null) {
      throw new FormException(FormExceptionType.InvalidArgument,
          UserContext.getString("FormImpl.createChoiceList.alreadyExists", //$NON-NLS-1$
              "A choice list named \"{0}\" already.", //$NON-NLS-1$
              name));
    }
    ChoiceListImpl choiceList = new ChoiceListImpl(this, name, values);
    // The choiceLists field is used directly because getChoiceLists() above has already
    // initialized it.
    choiceLists.add(choiceList);
    return choiceList;
  }

  //***************************************************************************
  //***************************************************************************
  // Business Rules
  //***************************************************************************
  //***************************************************************************

  /**
   * Merges the specified data into the form.
   *
   * @param data The data to use for updating the cells on the form.
   * @param recalculate The flag passed on to each cell's merge.
   */

  public void merge(IDataImpl data, boolean recalculate) {
    merge(data, recalculate, -1);
  }

  /**
   * Merges the specified data into the form.
   *
   * @param data The data to use for updating the cells on the form.
   * @param recalculate The flag passed on to each cell's merge.
   * @param row The row on the current column containing the data. Use -1 to populate the column.
   */

  public void merge(IDataImpl data, boolean recalculate, int row) {
    // -1 means "populate the whole column". Any smaller value is rejected before any cell is
    // touched.
    if (row < -1) {
      throw new FormException(FormExceptionType.InvalidArgument,
          UserContext.getString("FormImpl.merge.invalidRow", //$NON-NLS-1$
              "The \"row\" argument is invalid.")); //$NON-NLS-1$
    }
    String[] cellNames = data.getCellNames();
    for (int i = 0; i < cellNames.length; i++) {
      String cellName = cellNames[i];
      ICellImpl cell = cells.find(cellName);
      // A name in the data that is unknown to the form becomes a new runtime cell whose
      // column-ness is taken from the data. createCell throws if the name fails its character
      // rules, leaving earlier cells already merged.
      if (cell == null) {
        cell = createCell(cellName, data.isColumn(cellName));
      }
      ((CellImpl) cell).merge((DataImpl) data, recalculate, row);
    }
    // The form is recalculated once at the end regardless of the recalculate flag, which only
    // controls each cell's own merge.
    this.recalculate();
  }

  /**
   * Validates the form and optionally throws an exception for invalid data.
   *
   * @param alertPrompt Whether to alert the user if the data is invalid.
   */

  public void validate(boolean alertPrompt) {
    validate(alertPrompt, null);
  }

  /**
   * Validates the form and optionally throws an exception for invalid data.
   *
   * @param alertPrompt Whether to alert the user if the data is invalid.
   * @param validationCell The validate cell to use for checking for validity.
   */

  public void validate(boolean alertPrompt, String validationCell) {
    // The form is recalculated first so cell validation sees current values. Every cell is
    // validated before the validation cell is checked.
    recalculate();
    for (Iterator i = cells.iterator(); i.hasNext();) {
      CellImpl cell = (CellImpl) i.next();
      cell.validate(alertPrompt);
    }
    if (validationCell != null) {
      CellImpl v = (CellImpl) getCells().find(validationCell);
      if (v == null) {
        throw new FormException(FormExceptionType.InvalidArgument,
            UserContext.getString("FormImpl.validate.ValCellNotFound", //$NON-NLS-1$
                "The validation cell \"{0}\" cannot be found.", //$NON-NLS-1$
                validationCell));
      }
      if (!v.hasTemplateCell()) {
        throw new FormException(FormExceptionType.InvalidArgument,
            UserContext.getString("FormImpl.validate.ValCellNotTemplate", //$NON-NLS-1$
                "The validation cell must be a template cell.")); //$NON-NLS-1$
      }
      if (v.isColumn()) {
        throw new FormException(FormExceptionType.InvalidArgument,
            UserContext.getString("FormImpl.validate.ValCellNotField", //$NON-NLS-1$
                "The validation cell must be a field."));
      }
      FormatType format = v.getTemplateCell().getFormatter().getFormatType();
      // For a Text validation cell, any non-null value is itself the error message thrown. For a
      // Boolean cell, only an explicit false fails; null passes.
      if (format == FormatType.Text) {
        ValueImpl value = v.getValue();
        if (!value.isNull()) {
          throw new FormException(FormExceptionType.ValidationCellError, value.asString());
        }
      } else if (format == FormatType.Boolean) {
        ValueImpl value = v.getValue();
        if (!value.isNull() && !value.asBoolean()) {
          throw new FormException(FormExceptionType.ValidationCellError,
              UserContext.getString("FormImpl.validate.ValCellAlert", //$NON-NLS-1$
                  "The operation cannot be completed because of a validation error.")); //$NON-NLS-1$
        }
      } else {
        throw new FormException(FormExceptionType.InvalidArgument,
            UserContext.getString("FormImpl.validate.ValCellBadData", //$NON-NLS-1$
                "The validate cell format must be Text or Boolean.")); //$NON-NLS-1$
      }
    }
  }

  /**
   * Do the autoincrement on the form. The returned data, if any, is merged into the form.
   */

  public void doAutoIncrements() {
    String autoIncrementResponseWasInvalid = UserContext.getString(
        "FormImpl.doAutoIncrements.invalidResponse", //$NON-NLS-1$
        "The auto-increment response was invalid."); //$NON-NLS-1$

    for (Iterator i = cells.iterator(); i.hasNext();) {
      CellImpl cell = (CellImpl) i.next();

      // For field cells in the data, get and merge in new data.
      if (!cell.isColumn()) {
        // Only fields are auto-incremented. Every failure is swallowed, including the QueryError
        // thrown just below, so a response of the wrong type, or with anything other than exactly
        // one data item, is simply skipped.
        try {
          QueryResponseImpl response = cell.doAutoIncrement();
          if (response != null) {
            if (response.getType() != QueryResponseType.Data) {
              throw new FormException(FormExceptionType.QueryError, autoIncrementResponseWasInvalid);
            }
            IDataImpl[] dataArray = response.getData();
            if (dataArray.length != 1) {
              throw new FormException(FormExceptionType.QueryError, autoIncrementResponseWasInvalid);
            }
            // Each accepted response is merged, and the form recalculated, before the next cell is
            // processed.
            merge(dataArray[0], true);
          }
        }

        // Ignore errors during an autoincrement.
        catch (Throwable t) {
        }
      }
    }
  }

  /**
   * Executes the template's submit query, if it has one.
   *
   * @return The response from the submit, or null if there is no submit query.
   */

  public QueryResponseImpl doSubmit() {
    QuerySettings dss = template.getSubmitQuerySettings();
    if (dss != null) {
      return dss.createQuery(this, calculateParameters(dss.getCalculations())).execute();
    }
    return null;
  }

  /**
   * Calculates parameters for data services queries.
   *
   * @param parts A hashtable of named expressions.
   * @return A hashtable of names and ValueImpls.
   */

  private Hashtable calculateParameters(Hashtable parts) {
    Hashtable results = new Hashtable();
    CellImpl previousEvaluationCell = getCurrentEvaluationCell();
    try {
      // The evaluation cell is cleared so parameter expressions are not evaluated in the context
      // of whichever cell was being evaluated. The finally block restores it even if an evaluation
      // throws.
      setCurrentEvaluationCell(null);
      for (Enumeration e = parts.keys(); e.hasMoreElements();) {
        String key = (String) e.nextElement();
        ValueImpl value = ((Calculation) parts.get(key)).getRootToken().evaluate(this, CellImpl.AllRows);
        // Array results are flattened into one string of the elements' canonical strings joined
        // with no separator; for example, elements "a" and "b" give "ab". Hashtable key order is
        // unspecified, so parameters are computed in no fixed order.
        if (value.isArray()) {
          com.fentanix.eforms.core.utilities.StringBuilder b = new com.fentanix.eforms.core.utilities.StringBuilder();
          for (int i = 0; i < value.getElementCount(); i++) {
            b.append(value.getElement(i).asCanonicalString());
          }
          results.put(key, new ValueImpl(b.toString()));
        } else {
          results.put(key, value);
        }
      }
    } finally {
      setCurrentEvaluationCell(previousEvaluationCell);
    }
    return results;
  }

  /**
   * Creates a data object containing the values of the form.
   *
   * @return The data.
   */

  public IDataImpl getData() {
    DataImpl data = new DataImpl();
    for (Iterator iterator = cells.iterator(); iterator.hasNext();) {
      CellImpl cell = (CellImpl) iterator.next();
      if (cell.isColumn()) {
        data.setValues(cell.getName(), cell.getValues());
      } else {
        data.setValue(cell.getName(), cell.getValue());
      }
    }
    return data;
  }

  /**
   * Returns a string containing the XML representation of the form.
   *
   * @return The XML string.
   */

  public String getDataXml() {
    return new XmlSerializer(getDataDom()).getString(true);
  }

  /**
   * Returns the XML representation of the data as a DOM.
   *
   * @return The data DOM.
   */

  public Document getDataDom() {
    // The form is recalculated first so the serialized values reflect current calculations.
    recalculate();
    Document document = CachedDocumentBuilder.getBuilderInstance().newDocument();
    Element root = document.createElement("formData"); //$NON-NLS-1$
    root.setAttribute("version", "2"); //$NON-NLS-1$ //$NON-NLS-2$
    document.appendChild(root);
    Element shana = document.createElement("shana"); //$NON-NLS-1$
    Element te = document.createElement("template"); //$NON-NLS-1$
    te.setAttribute("id", template.getTemplateID()); //$NON-NLS-1$
    te.setAttribute("rev", template.getRevision()); //$NON-NLS-1$
    te.setAttribute("name", template.getTemplateName()); //$NON-NLS-1$
    shana.appendChild(te);
    root.appendChild(shana);
    Element model = document.createElement("model"); //$NON-NLS-1$
    Element instance = document.createElement("instance"); //$NON-NLS-1$
    instance.setAttribute("index", "1"); //$NON-NLS-1$ //$NON-NLS-2$
    int tableCounter = 0;
    for (Iterator i = cells.iterator(); i.hasNext();) {
      CellImpl cell = (CellImpl) i.next();
      TemplateCell tc = cell.getTemplateCell();
      if (tc == null) {
        if (cell.isColumn()) {
          tableCounter++;
          Element group = document.createElement("group"); //$NON-NLS-1$
          group.setAttribute("name", "table" + tableCounter); //$NON-NLS-1$ //$NON-NLS-2$
          group.setAttribute("maxOccurs", "*"); //$NON-NLS-1$ //$NON-NLS-2$
          model.appendChild(group);
          group.appendChild(createModelCellElement(document, cell));
          // Each runtime column gets its own group. Only its non-null values produce rows, so the
          // index attributes can skip numbers; for example, values [a, null, c] give rows with
          // indexes 1 and 3.
          for (int j = 0; j < cell.getValueCount(); j++) {
            if (!cell.getValue(j).isNull()) {
              Element row = document.createElement("table" + tableCounter); //$NON-NLS-1$
              row.setAttribute("index", "" + (j + 1)); //$NON-NLS-1$ //$NON-NLS-2$
              instance.appendChild(row);
              row.appendChild(createInstanceCellElement(document, cell, j));
            }
          }
        } else {
          model.appendChild(createModelCellElement(document, cell));
          instance.appendChild(createInstanceCellElement(document, cell, 0));
        }
      } else {
        // tableCounter is raised to the largest template tab order seen so far. Runtime columns
        // met after a template table are then numbered above it, so their "tableN" names do not
        // repeat that table's name.
        tableCounter = Math.max(tableCounter, tc.getTabOrder());
        if (!tc.isColumn()) {
          model.appendChild(createModelCellElement(document, cell));
          instance.appendChild(createInstanceCellElement(document, cell, 0));
        } else if (tc.getSubTabOrder() == 1) {
          Element group = document.createElement("group"); //$NON-NLS-1$
          group.setAttribute("name", "table" + tc.getTabOrder()); //$NON-NLS-1$ //$NON-NLS-2$
          group.setAttribute("maxOccurs", "*"); //$NON-NLS-1$ //$NON-NLS-2$
          model.appendChild(group);
          for (Iterator i2 = cells.iterator(); i2.hasNext();) {
            CellImpl cell2 = (CellImpl) i2.next();
            TemplateCell tc2 = cell2.getTemplateCell();
            if (tc2 != null && tc2.getTabOrder() == tc.getTabOrder()) {
              group.appendChild(createModelCellElement(document, cell2));
            }
          }
          // The row count comes from this first column's value count. A row is written only if at
          // least one column of the same table has a non-null value in it, and row indexes are
          // 1-based.
          for (int j = 0; j < cell.getValueCount(); j++) {
            boolean isActiveRow = false;
            for (Iterator i2 = cells.iterator(); i2.hasNext();) {
              CellImpl cell2 = (CellImpl) i2.next();
              TemplateCell tc2 = cell2.getTemplateCell();
              if (tc2 != null && tc2.getTabOrder() == tc.getTabOrder() && !cell2.getValue(j).isNull()) {
                isActiveRow = true;
                break;
              }
            }
            if (isActiveRow) {
              Element row = document.createElement("table" + tc.getTabOrder()); //$NON-NLS-1$
              row.setAttribute("index", "" + (j + 1)); //$NON-NLS-1$ //$NON-NLS-2$
              instance.appendChild(row);
              for (Iterator i2 = cells.iterator(); i2.hasNext();) {
                CellImpl cell2 = (CellImpl) i2.next();
                TemplateCell tc2 = cell2.getTemplateCell();
                if (tc2 != null && tc2.getTabOrder() == tc.getTabOrder()) {
                  row.appendChild(createInstanceCellElement(document, cell2, j));
                }
              }
            }
          }
        }
      }
    }
    // Model and instance are attached after they are filled. The root's children end up in the
    // order shana, model, instance.
    root.appendChild(model);
    root.appendChild(instance);
    return document;
  }

  /**
   * Creates an XML element representing a cell in the data model.
   *
   * @param document The current DOM document.
   * @param cell The cell.
   */

  private Element createModelCellElement(Document document, CellImpl cell) {
    ValueType vtype = ValueType.String;
    TemplateCell tc = cell.getTemplateCell();
    // A template cell's type comes from its formatter. A runtime column takes the type of its
    // first non-null value, and a runtime field takes the type of its value. If all values are
    // null, the type stays String.
    if (tc != null) {
      vtype = tc.getFormatter().getValueType();
    } else if (cell.isColumn()) {
      ValueImpl[] value = cell.getValues();
      for (int i = 0; i < value.length; i++) {
        if (!value[i].isNull()) {
          vtype = value[i].getType();
          break;
        }
      }
    } else {
      ValueImpl value = cell.getValue();
      if (!value.isNull()) {
        vtype = value.getType();
      }
    }
    String tagName = null;
    String attribType = null;
    if (vtype == ValueType.String) {
      tagName = "string"; //$NON-NLS-1$
    } else if (vtype == ValueType.Number) {
      tagName = "number"; //$NON-NLS-1$
    } else if (vtype == ValueType.Boolean) {
      tagName = "boolean"; //$NON-NLS-1$
    } else if (vtype == ValueType.Date) {
      tagName = "date"; //$NON-NLS-1$
    } else if (vtype == ValueType.Time) {
      tagName = "time"; //$NON-NLS-1$
    } else if (vtype == ValueType.DateTime) {
      tagName = "dateTime"; //$NON-NLS-1$
    } else if (vtype == ValueType.Signature) {
      tagName = "binary"; //$NON-NLS-1$
      attribType = "signature"; //$NON-NLS-1$
    } else if (vtype == ValueType.Picture) {
      tagName = "binary"; //$NON-NLS-1$
      attribType = "image"; //$NON-NLS-1$
    }
    Element e = document.createElement(tagName);
    e.setAttribute("name", cell.getMappedName()); //$NON-NLS-1$
    // The "origname" attribute is written only when mapping changed the name, for example when
    // spaces were removed.
    if (!cell.getName().equals(cell.getMappedName())) {
      e.setAttribute("origname", cell.getName()); //$NON-NLS-1$
    }
    if (attribType != null) {
      e.setAttribute("type", attribType); //$NON-NLS-1$
    }
    return e;
  }

  /**
   * Creates an XML element for a form cell or column cell value. The binary content
   * is an embedded Base64 encoded string.
   *
   * @param document The current DOM document.
   * @param cell The cell.
   * @param index The row number, for column cells.
   */

  private Element createInstanceCellElement(Document document, CellImpl cell, int index) {
    // The element is named with the mapped name, because the raw cell name may contain spaces.
    Element e = document.createElement(cell.getMappedName());
    ValueImpl value = cell.isColumn() ? cell.getValue(index) : cell.getValue();
    if (value.isPicture()) {
      // Picture content is written inline as Base64 text, with its content type and encoding given
      // as attributes.
      PictureDetailImpl detail = value.asPicture();
      e.setAttribute("content-type", detail.getContentType()); //$NON-NLS-1$
      e.setAttribute("encoding", "base64"); //$NON-NLS-1$ //$NON-NLS-2$
      e.appendChild(document.createTextNode(ConversionUtils.base64Encode(detail.getContent())));
    } else if (value.isSignature()) {
      e.appendChild(Canonicalizer.toElement(
          document,
          value.asSignature()));
    } else {
      e.appendChild(document.createTextNode(value.asCanonicalString()));
    }
    return e;
  }

  /**
   * Gets the form property of the specified type. Throws an exception if there is none.
   *
   * @param type The form property type.
   * @return The form property.
   */

  public FormProperty getFormProperty(FormPropertyType type) {
    FormProperty formProperty = findFormProperty(type);
    if (formProperty == null) {
      throw new FormException(FormExceptionType.InternalError, null);
    }
    return formProperty;
  }

  /**
   * Finds the form property of the specified type.
   *
   * @param type The form property type.
   * @return The form property, or null if there is none.
   */

  public FormProperty findFormProperty(FormPropertyType type) {
    for (Iterator i = formProperties.iterator(); i.hasNext();) {
      FormProperty formProperty = (FormProperty) i.next();
      if (formProperty.getFormPropertyType() == type) {
        return formProperty;
      }
    }
    return null;
  }

  /**
   * The cell being evaluated.
   */

  public CellImpl getCurrentEvaluationCell() {
    return currentEvaluationCell;
  }

  /**
   * Sets the current evaluation cell.
   *
   * @param value The current evaluation cell.
   */

  public void setCurrentEvaluationCell(CellImpl value) {
    currentEvaluationCell = value;
  }

  /**
   * Evaluates calculations on all columns and fields.
   */

  public void recalculate() {
    for (Iterator i = cells.iterator(); i.hasNext();) {
      CellImpl cell = (CellImpl) i.next();
      cell.evaluate(CellImpl.AllRows);
      // Each cell's modified flag is cleared right after evaluation. Tables adjust their extent
      // only after every cell has been evaluated.
      cell.clearModified();
    }
    for (Iterator i = tables.iterator(); i.hasNext();) {
      TableImpl table = (TableImpl) i.next();
      table.adjustExtent();
    }
  }

  /**
   * Sets the current cell to the first enabled template cell in tab order and the current page to
   * the page containing it. If no such cell exists, the first page is used and the current cell is
   * set to null.
   */

  private void setFirstEditableCellOnForm() {
    // The default page is pages.get(1). A first enabled cell on the master page leaves the page at
    // that default; a cell on any other page moves to that page.
    PageImpl page = (PageImpl) pages.get(1);
    CellImpl first = null;
    for (Iterator i = tabOrderIterator(); i.hasNext();) {
      CellImpl cell = (CellImpl) i.next();
      TemplateCell tc = cell.getTemplateCell();
      if (tc == null || !cell.isEnabled()) {
        continue;
      }
      TemplatePage tp = tc.getParentPage();
      if (tp != template.getMasterPage()) {
        page = (PageImpl) pages.get(tp.getName());
      }
      first = cell;
      break;
    }
    // The current row is 0 when a cell is found and -1 when there is none, so the -1 row always
    // goes with a null current cell.
    getFormProperty(FormPropertyType.Page).setValue(new ValueImpl(page.getTemplatePage().getNumber()));
    currentCell = first;
    currentRow = first != null ? 0 : -1;
  }

  /**
   * Sets the current cell to to the first enabled cell on the page.
   * If the page is empty, the current cell is set to null.
   *
   * @param page The current page.
   */

  private void setFirstEditableCellOnPage(PageImpl page) {
    CellImpl first = null;
    for (Iterator i = page.getCells().iterator(); i.hasNext();) {
      CellImpl cell = (CellImpl) i.next();
      if (!cell.isEnabled()) {
        continue;
      }
      // The cell with the lowest tab order wins, and ties keep the earlier cell because the test
      // is strict. getTemplateCell() is called on every enabled cell, so the page's cells are
      // expected to be template cells.
      if (first == null || first.getTemplateCell().getTabOrder() > cell.getTemplateCell().getTabOrder()) {
        first = cell;
      }
    }
    getFormProperty(FormPropertyType.Page).setValue(new ValueImpl(page.getTemplatePage().getNumber()));
    currentCell = first;
    currentRow = first != null ? 0 : -1;
  }

  /**
   * Generate mapped names for all cells in the form.
   */

  void generateMappedNames() {
    // The names are reserved afresh, so the cells named before keep their names.
    mappedNames = null;
    for (Iterator i = tabOrderIterator(); i.hasNext();) {
      CellImpl v = (CellImpl) i.next();
      // Names are mapped in tab order, so earlier cells keep their names and later cells are the
      // ones incremented on a clash.
      v.setMappedName(getMappedName(v.getName()));
    }
  }

  /**
   * Translates a cell name into a name which has no spaces and which uniquely
   * identifies the cell within the template.
   *
   * @param name The name to be translated.
   * @return The translated name.
   */

  private String getMappedName(String name) {
    String mangled = StringUtils.replace(name, " ", ""); //$NON-NLS-1$ //$NON-NLS-2$

    // Construct the list of other mapped names.
    if (mappedNames != null || !name.equals(mangled)) {
      if (mappedNames == null) {
        mappedNames = new ArrayList();
        for (Iterator i = tabOrderIterator(); i.hasNext();) {
          String otherName = ((CellImpl) i.next()).getName();
          if (name.equals(otherName)) {
            break;
          }
          // Collections.binarySearch returns -(insertion point) - 1 on a miss, so -index - 1 is
          // the insertion point. This keeps mappedNames sorted, which later binary searches
          // require.
          int index = Collections.binarySearch(mappedNames, otherName);
          mappedNames.add(-index - 1, otherName);
        }
      }

      // Increment the mapped name if necessary.
      for (;;) {
        // The loop increments the name until it is unused, then reserves it. For example, "First
        // Name" becomes "FirstName"; if an earlier cell is already named "FirstName", it becomes
        // "FirstName1", then "FirstName2", and so on.
        int index = Collections.binarySearch(mappedNames, mangled);
        if (index >= 0) {
          mangled = incrementMappedName(mangled);
        } else {
          mappedNames.add(-index - 1, mangled);
          break;
        }
      }
    }
    return mangled;
  }

  /**
   * Increments a mapped name.
   *
   * @param name The old mapped name.
   * @return The incremented mapped name.
   */

  private String incrementMappedName(String name) {

    // Identify the digits at the end of the string, if any.
    int index = name.length() - 1;
    // The loop scans back over trailing digits. When it stops, index + 1 is where the numeric tail
    // begins, or name.length() if there is none.
    for (; index >= 0; index--) {
      char c = name.charAt(index);
      if (c >= '0' && c <= '9') {
        continue;
      }
      break;
    }
    index++;

    // Get the new name with the digits incremented.
    String stem = name.substring(0, index);
    String digits = "1"; //$NON-NLS-1$
    String tail = name.substring(index);
    if (tail.length() > 0) {
      // Examples: "Field" becomes "Field1", "Field9" becomes "Field10", and "Item007" becomes
      // "Item8", because parseInt drops leading zeros.
      digits = Integer.toString(Integer.parseInt(tail) + 1);
    }

    // Limit the length of the name by truncating the stem.
    if (stem.length() + digits.length() >= 256) {
      stem = stem.substring(0, 256 - digits.length());
    }
    return stem + digits;
  }

  /**
   * Returns an iterator over the cells in tab order. The sorted list is built on first use.
   *
   * @return An iterator over the cells in tab order.
   */

  public Iterator tabOrderIterator() {
    if (tabOrderList == null) {
      tabOrderList = new ArrayList();
      for (Iterator iterator = cells.iterator(); iterator.hasNext();) {
        tabOrderList.add(iterator.next());
      }
      // Collections.sort is stable, so cells that share a tab order keep their collection order.
      // createCell clears the list, so a runtime cell added later appears in the rebuilt one.
      Collections.sort(tabOrderList, new TabOrderComparator());
    }
    return tabOrderList.iterator();
  }

  /**
   * An internal class that orders cells in tab order.
   */

  private class TabOrderComparator implements Comparator {

    /**
     * Compares 2 cells for inclusion in the tab order list. Runtime cells (which have no tab order)
     * sorted at the end of the collection.
     *
     * @param o1 The first object.
     * @param o2 The second object.
     * @return A negative number if <code>o1</code> is less than <code>o2</code>, 0 if <code>o1</code>
     * equals <code>o2</code> and a positive number if <code>o1</code> is greater than <code>o2</code>.
     */

    public int compare(Object o1, Object o2) {
      int t1 = getTabOrder(((CellImpl) o1).getTemplateCell());
      int t2 = getTabOrder(((CellImpl) o2).getTemplateCell());
      // Cells with no template cell use -1 and sort after every template cell. For t1 = -1 and t2
      // = 5, the result is 6, so o1 goes last. Two runtime cells compare equal.
      if (t1 == -1 || t2 == -1) {
        return t2 - t1;
      }
      return t1 - t2;

    }

    /**
     * Returns the tab order for the specified cell, if any. -1 is returned to
     * indicate a runtime cell.
     *
     * @param tc The template cell, or null if the cell is not a template cell.
     * @return The tab order, or -1 if there is none.
     */

    private int getTabOrder(TemplateCell tc) {
      return tc != null ? tc.getTabOrder() : -1;
    }
  }

  //***************************************************************************
  //***************************************************************************
  // Private Members
  //***************************************************************************
  //***************************************************************************

  private TemplateImpl template;
  private PageCollectionImpl pages;
  private CellCollectionImpl cells;
  /**
   * These are null until first requested; see getPublishedCells and getChoiceLists.
   */
  private CellCollectionImpl publishedCells = null;
  private ChoiceListCollectionImpl choiceLists = null;
  private ArrayList tables;
  private ArrayList formProperties;

  //***************************************************************************
  // Current cell.
  //***************************************************************************

  private CellImpl currentCell = null;
  /**
   * -1 means there is no current cell; otherwise this is the row on the current column, and 0 for
   * a field.
   */
  private int currentRow = -1;

  //***************************************************************************
  // Current evaluating cell.
  //***************************************************************************

  private CellImpl currentEvaluationCell = null;

  //***************************************************************************
  // Xml Serialization.
  //***************************************************************************

  private ArrayList mappedNames = null;
  private ArrayList tabOrderList = null;

  //***************************************************************************
  //***************************************************************************
  // Constructors
  //***************************************************************************
  //***************************************************************************

  /**
   * Constructs a new empty form.
   *
   * @param template A template to use as a blueprint for the new form.
   */

  public FormImpl(TemplateImpl template) {
    if (template == null) {
      throw new FormException(FormExceptionType.InvalidArgument,
          UserContext.getString("Form.templateRequired", "The \"template\" argument is required.")); //$NON-NLS-1$ //$NON-NLS-2$
    }
    this.template = template;
    pages = new PageCollectionImpl(this);
    for (Iterator i = template.getPages().iterator(); i.hasNext();) {
      TemplatePage tp = (TemplatePage) i.next();
      PageImpl p = new PageImpl(this, tp);
      pages.add(p);
    }
    cells = new CellCollectionImpl(this);
    for (Iterator i = template.getCells().iterator(); i.hasNext();) {
      TemplateCell tc = (TemplateCell) i.next();
      CellImpl f = new CellImpl(this, tc);
      cells.add(f);
    }
    tables = new ArrayList();
    for (Iterator i = template.getTables().iterator(); i.hasNext();) {
      TableImpl t = new TableImpl(this, (TemplateTable) i.next());
      tables.add(t);
    }
    formProperties = new ArrayList();
    // The Page property starts at 1. setFirstEditableCellOnForm below may change it, and
    // getCurrentPage depends on it.
    formProperties.add(new FormProperty(this, FormPropertyType.Page, new ValueImpl(1.0)));
    // PageCount leaves one page of the collection uncounted; for example, a collection of 4 pages
    // gives a PageCount of 3.
    formProperties.add(new FormProperty(this, FormPropertyType.PageCount, new ValueImpl(pages.count() - 1)));
    formProperties.add(new FormProperty(this, FormPropertyType.Part, new ValueImpl(1.0)));
    formProperties.add(new FormProperty(this, FormPropertyType.PartCount, new ValueImpl(1.0)));
    formProperties.add(new FormProperty(this, FormPropertyType.OverflowPage, new ValueImpl(0.0)));
    formProperties.add(new FormProperty(this, FormPropertyType.PrintedPage, new ValueImpl(0.0)));
    formProperties.add(new FormProperty(this, FormPropertyType.PrintedPageCount, new ValueImpl(0.0)));
    formProperties.add(new FormProperty(this, FormPropertyType.Printing, new ValueImpl(false)));
    // This must run after pages, cells and form properties exist, because it reads the Page
    // property and page collection. It also builds the tab-order snapshot while only template
    // cells exist.
    setFirstEditableCellOnForm();
    // Recalculating last means calculations see the fully built form, with its current page
    // already set.
    recalculate();
  }
}
