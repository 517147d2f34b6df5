/*
 * Turns the renderer's page and part selection strings into an ordered list of entries, each
 * holding a template page, a part and an overflow index, and then walks that list to drive
 * rendering. The list is built once in the constructor. When overflow pages are requested, each
 * page is measured first. The form's page properties are set and the form is recalculated, and
 * then text cells and tables are checked for how many pages their contents need. For expandable
 * tables, the measuring step also splits rows across pages and attaches the resulting layout to
 * the template table. The enumerator later sets the same form properties again, one entry at a
 * time, so the form reflects the page being returned.
 */
package com.fentanix.eforms.core.pagesets;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.api.FormatStyle;
import com.fentanix.eforms.api.FormatType;
import com.fentanix.eforms.core.datamodel.CellImpl;
import com.fentanix.eforms.core.datamodel.FormImpl;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.renderers.GraphicRendererImpl;
import com.fentanix.eforms.core.templatemodel.FormPropertyType;
import com.fentanix.eforms.core.templatemodel.Rect;
import com.fentanix.eforms.core.templatemodel.TemplateCell;
import com.fentanix.eforms.core.templatemodel.TemplateImpl;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.templatemodel.TemplatePage;
import com.fentanix.eforms.core.templatemodel.TemplateTable;
import com.fentanix.eforms.core.templatemodel.TemplateTableData;
import com.fentanix.eforms.core.templatemodel.Text;
import com.fentanix.eforms.core.utilities.StringUtils;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Page set for graphic rendering. It reads its selection from the renderer's content parameters
 * and changes the form's page properties both while building and while iterating.
 */
public class GraphicPageSet implements IPageSet
{
    /**
     * Form whose cells are measured and whose Page, Part, PartCount, PrintedPage and OverflowPage
     * properties are overwritten during building and iteration.
     */
    private FormImpl form;
    /**
     * Supplies the content parameters (pages, parts, hidden and overflow flags) as well as the
     * line breaking and text block measuring used for overflow counts.
     */
    private GraphicRendererImpl renderer;
    
    public GraphicPageSet(FormImpl form,
        GraphicRendererImpl renderer)
    {
        this.form = form;
        this.renderer = renderer;
        // Instance field initializers run before the constructor body, so pagePartOverflowList is
        // already an empty list here even though it is declared further down.
        buildPagePartOverflowList();
    }
    
    /**
     * Returns the same list object that every enumerator walks, not a copy.
     */
    public ArrayList getPagePartOverflowList()
    {
        return pagePartOverflowList;
    }
    
    /**
     * Each call starts a fresh enumerator whose printed page counter begins at 1. Advancing it
     * overwrites form properties and recalculates the form.
     */
    public Iterator iterator()
    {
        return new GraphicPageEnumerator(form, pagePartOverflowList);
    }

    private void buildPagePartOverflowList()
    {
        // A null pages string means every template page, and a null parts string yields a null
        // parts array.
        addPages(parsePages(renderer.getContentParameters().getPages()),
            parseParts(renderer.getContentParameters().getParts()));
    }
    
    /**
     * Splits a comma separated list whose entries are either one page reference (a page name or an
     * index) or a range "a-b". For example, "1-3,5" gives pages 1, 2, 3 and 5. Returns null, not
     * an empty array, when s is null.
     */
    private TemplatePage[] parsePages(String s)
    {
        TemplatePage[] templatePageArray = null;
        
        if (s != null)
        {
            // The template's page at index count minus one. A range whose end token is empty runs
            // up to this page.
            TemplatePage lastTemplatePage = ((TemplateImpl) this.form.getTemplate()).getPage(((TemplateImpl) this.form.getTemplate()).getPages().count() - 1);
            ArrayList pageList = new ArrayList();
            String ranges[] = StringUtils.split(s, ",");
            
            for (int i = 0; i < ranges.length; i++)
            {
                String range = ranges[i];
                
                // Page -1 is written as 0 so that the range can be split on '-'
                if (range.startsWith("-1"))
                {
                    // For example, "-1-3" becomes "0-3", which then splits into the two tokens "0"
                    // and "3".
                    range = (new StringBuffer()).append("0").append(range.substring(2)).toString();
                }
                
                // For example, "2--1" has its last two characters dropped and "0" appended, giving
                // "2-0".
                if (range.endsWith("--1"))
                {
                    range = (new StringBuffer()).append(range.substring(0, range.length() - 2)).append("0").toString();
                }
                
                // Built for every entry before validation, and it quotes the entry as the caller
                // wrote it, not the rewritten form.
                String invalidRangeMessage = UserContext.getString("GraphicPageSet.parsePages.invalidRange", "The page range \"{0}\" is invalid.", new String[]
                {
                    ranges[i]
                });
                String rangeParts[] = StringUtils.split(range, "-");
                
                switch (rangeParts.length)
                {
                    case 1: 
                        pageList.add(parsePage(rangeParts[0]));
                        break;
                        
                    case 2: 
                        // Math.max clamps a start page numbered -1 up to index 0.
                        int first = Math.max(parsePage(rangeParts[0]).getNumber(), 0);
                        // Passing the last template page as the default makes an empty end token
                        // mean "to the last page".
                        TemplatePage lastPage = parsePage(rangeParts[1], lastTemplatePage);
                        
                        // parsePage with a default returns null only when the end token is a
                        // number outside the accepted index range.
                        if (lastPage == null)
                        {
                            throw new FormException(FormExceptionType.InternalError, invalidRangeMessage);
                        }
                        
                        int last = Math.max(lastPage.getNumber(), 0);
                        
                        if (first > last)
                        {
                            throw new FormException(FormExceptionType.InternalError, invalidRangeMessage);
                        }
                        
                        // Pages are fetched by index from first to last inclusive, so a range
                        // picks up every page in between.
                        for (int pageNumber = first; pageNumber <= last; pageNumber++)
                        {
                            pageList.add(((TemplateImpl) this.form.getTemplate()).getPage(pageNumber));
                        }
                        
                        break;
                        
                    case 3: 
                        // An entry containing two dashes, such as "1-2-3", is rejected.
                        throw new FormException(FormExceptionType.InternalError, invalidRangeMessage);
                        
                    default: 
                        // An entry that splits into no tokens or into more than three adds nothing
                        // and raises no error.
                        break;
                }
            }
            
            // If every entry added nothing, the result is an empty array rather than null.
            // addPages then lays out no pages instead of falling back to all pages.
            templatePageArray = (TemplatePage[])pageList.toArray(new TemplatePage[pageList.size()]);
        }
        
        return templatePageArray;
    }
    
    /**
     * Unlike the two argument form, this never returns null. An unknown reference, a null or empty
     * string, or an out of range index all raise InvalidArgument.
     */
    private TemplatePage parsePage(String s)
    {
        TemplatePage templatepage = parsePage(s, null);
        
        if (templatepage == null)
        {
            throw new FormException(FormExceptionType.InvalidArgument, UserContext.getString("GraphicPageSet.parsePage.invalidRef", "The page reference \"{0}\" is invalid.", s));
        }
        
        return templatepage;
    }
    
    /**
     * Looks the page up by name first, then falls back to a numeric index checked against 0
     * through the page count. The default is returned only for null or empty input. A numeric
     * index outside that range returns null.
     */
    private TemplatePage parsePage(String s, TemplatePage defaultPage)
    {
        TemplatePage result = defaultPage;
        
        if ((s != null) && (s.length() != 0))
        {
            result = ((TemplateImpl) this.form.getTemplate()).getPages().find(s);
            
            if (result == null)
            {
                try
                {
                    int pageNumber = Integer.parseInt(s);
                    
                    if ((pageNumber >= 0) && (pageNumber <= ((TemplateImpl) this.form.getTemplate()).getPages().count()))
                    {
                        result = ((TemplateImpl) this.form.getTemplate()).getPage(pageNumber);
                    }
                }
                catch (Exception e)
                {
                    // Catches any failure here. A reference that matches no page name and is not a
                    // number therefore throws instead of returning the default.
                    throw new FormException(FormExceptionType.InvalidArgument, UserContext.getString("GraphicPageSet.parsePage.defaultPage.invalidRef", "The page reference \"{0}\" is invalid.", s));
                }
            }
        }
        
        return result;
    }
    
    /**
     * Uses the same comma and dash syntax as parsePages, but for part numbers. The largest allowed
     * part is the highest part count found on the master page or on any page, and is never below
     * 1. For example, with part counts 1, 2 and 3, "2-" gives parts 2 and 3 when the end token is
     * empty. Returns null when s is null.
     */
    private int[] parseParts(String s)
    {
        int[] parts = null;
        
        if (s != null)
        {
            // Math.max with 1 keeps the upper bound at least 1 even when the master page reports
            // no parts.
            int maxPartCount = Math.max(1,(((TemplateImpl) this.form.getTemplate()).getMasterPage()).getPartCount());
            
            for (Iterator iterator = ((TemplateImpl) this.form.getTemplate()).getPages().iterator(); iterator.hasNext();)
            {
                TemplatePage templatepage = (TemplatePage)iterator.next();
                maxPartCount = Math.max(maxPartCount, templatepage.getPartCount());
            }
            
            ArrayList partList = new ArrayList();
            String ranges[] = StringUtils.split(s, ",");
            
            for (int j = 0; j < ranges.length; j++)
            {
                String invalidRangeMessage = UserContext.getString("GraphicPageSet.parseParts.invalidRange", "The part range \"{0}\" is invalid.", new String[]
                {
                    ranges[j]
                });
                // Unlike page ranges, part entries get no rewriting of -1 before splitting on '-'.
                String rangeParts[] = StringUtils.split(ranges[j], "-");
                
                switch (rangeParts.length)
                {
                    case 1: 
                        // The one argument bound check rejects an empty token and an explicit 0.
                        partList.add(new Integer(parsePart(rangeParts[0], maxPartCount)));
                        break;
                        
                    case 2: 
                        int first = parsePart(rangeParts[0], maxPartCount);
                        // An empty end token defaults to maxPartCount, so the range runs up to the
                        // largest part.
                        int last = parsePart(rangeParts[1], maxPartCount, maxPartCount);
                        
                        if (first > last)
                        {
                            throw new FormException(FormExceptionType.InternalError, invalidRangeMessage);
                        }
                        
                        for (int part = first; part <= last; part++)
                        {
                            partList.add(new Integer(part));
                        }
                        
                        break;
                        
                    case 3: 
                        // An entry such as "1-2-3" is rejected, as in parsePages.
                        throw new FormException(FormExceptionType.InternalError, invalidRangeMessage);
                        
                    default: 
                        break;
                }
            }
            
            // Copies the boxed Integers into a primitive array in the order they were listed,
            // keeping any duplicates.
            parts = new int[partList.size()];
            
            for (int j = 0; j < partList.size(); j++)
            {
                parts[j] = ((Integer) partList.get(j)).intValue();
            }
        }
        
        return parts;
    }
    
    /**
     * Treats 0 as invalid. An empty token falls back to 0 and so also throws.
     */
    private int parsePart(String s, int maxPart)
    {
        int part = parsePart(s, maxPart, 0);
        
        if (part == 0)
        {
            throw new FormException(FormExceptionType.InvalidArgument, UserContext.getString("GraphicPageSet.parsePart.invalidReference1", "The part reference \"{0}\" is invalid.", new String[]
        {
                s
            }));
        }
        
        return part;
    }
    
    /**
     * Only an upper bound is checked. The Exception thrown for a value above maxPart is caught
     * just below, together with NumberFormatException from non-numeric text. Either one becomes a
     * single InvalidArgument error. A null s is not equal to "" and reaches parseInt, which
     * throws.
     */
    private int parsePart(String s, int maxPart, int defaultPart)
    {
        int part = defaultPart;
        
        if (!"".equals(s))
        {
            try
            {
                part = Integer.parseInt(s);
                
                if (part > maxPart)
                {
                    throw new Exception();
                }
            }
            catch (Exception e)
            {
                throw new FormException(FormExceptionType.InvalidArgument, UserContext.getString("GraphicPageSet.parsePart.invalidReference2", "The part reference \"{0}\" is invalid.", new String[]
            {
                    s
                }));
            }
        }
        
        return part;
    }
    
    /**
     * With an explicit array, each listed page is laid out in the given order, duplicates
     * included. With null, every template page is laid out in template order.
     */
    private void addPages(TemplatePage[] pages, int[] parts)
    {
        if (pages != null)
        {
            for (int i = 0; i < pages.length; i++)
            {
                addPageParts(pages[i], parts);
            }
        }
        else
        {
            for (Iterator iterator = ((TemplateImpl) this.form.getTemplate()).getPages().iterator(); iterator.hasNext();)
            {
                TemplatePage templatepage = (TemplatePage)iterator.next();
                
                // In the all-pages case, pages numbered -1 are left out unless hidden pages are
                // requested. Explicitly listed pages get no such check here.
                if ((templatepage.getNumber() == -1) && (!renderer.getContentParameters().isIncludeHiddenPages()))
                {
                    continue;
                }
                
                addPageParts(templatepage, parts);
            }
            
        }
    }
    
    private void addPageParts(TemplatePage templatepage, int[] parts)
    {
        // Only the first part of each page is laid out
        addPagePartOverflows(templatepage, 1);
    }
    
    /**
     * A page that is not printable, or that the print page cell excludes, is dropped unless hidden
     * pages are included. Without overflow pages, exactly one entry with overflow index 0 is
     * added. With them, one entry is added for each index from 0 to the required count minus one.
     */
    private void addPagePartOverflows(TemplatePage templatepage, int part)
    {
        if (!templatepage.isPrintable() || !isInPrintPageCell(templatepage.getNumber()))
        {
            if (!renderer.getContentParameters().isIncludeHiddenPages())
            {
                return;
            }
        }
        
        int overflowCount = 1;
        
        if (renderer.getContentParameters().isIncludeOverflowPages())
        {
            // These five properties are set before recalculation so that formulas depending on
            // them produce this page's cell values before anything is measured.
            this.form.getFormProperty(FormPropertyType.Page).setValue(new ValueImpl(templatepage.getNumber()));
            this.form.getFormProperty(FormPropertyType.Part).setValue(new ValueImpl(part));
            this.form.getFormProperty(FormPropertyType.PartCount).setValue(new ValueImpl(templatepage.getPartCount()));
            this.form.getFormProperty(FormPropertyType.PrintedPage).setValue(new ValueImpl(templatepage.getNumber()));
            this.form.getFormProperty(FormPropertyType.OverflowPage).setValue(new ValueImpl(overflowCount));
            // Recalculation must come before getRequiredPages, because the measurement reads the
            // form cells' current values.
            this.form.recalculate();
            overflowCount = getRequiredPages(templatepage);
        }
        
        for (int overflow = 0; overflow < overflowCount; overflow++)
        {
            pagePartOverflowList.add(new PagePartOverflow(templatepage, part, overflow));
        }
    }
    
    /**
     * Looks up the "eForms_PrintPage" cell, falling back to "Informed_PrintPage". With neither
     * present, every page counts as printable. A column cell supplies one value per page number. A
     * single value cell applies only to page 0. A page is excluded only when its value is non-null
     * and converts to false.
     */
    private boolean isInPrintPageCell(int pageNumber)
    {
        boolean printable = true;
        CellImpl cellImpl = (CellImpl) this.form.getCells().find("eForms_PrintPage");
        
        if (cellImpl == null)
        {
            cellImpl = (CellImpl) this.form.getCells().find("Informed_PrintPage");
        }
        
        if (cellImpl != null)
        {
            ValueImpl valueImpl = null;
            
            if (cellImpl.isColumn())
            {
                valueImpl = cellImpl.getValue(pageNumber);
            }
            else if (pageNumber == 0)
            {
                valueImpl = cellImpl.getValue();
            }
            else
            {
                // Pages other than 0 get a freshly built ValueImpl instead of the single cell
                // value.
                valueImpl = new ValueImpl();
            }
            
            if (!valueImpl.isNull() && !valueImpl.forceBoolean())
            {
                printable = false;
            }
        }
        
        return printable;
    }
    
    /**
     * Takes the larger of the counts for the page's own objects and for its template's master page
     * objects. The master page content can therefore force extra overflow pages.
     */
    private int getRequiredPages(TemplatePage templatepage)
    {
        return Math.max(getRequiredPages(templatepage.getObjects()), getRequiredPages(templatepage.getParentTemplate().getMasterPage().getObjects()));
    }
    
    /**
     * Starts at 1, so the result is always at least 1, even when every cell or table reports 0.
     * Only cells and tables contribute. Objects with null attributes are always counted. Objects
     * whose attributes say not to print are skipped unless hidden objects are included.
     */
    private int getRequiredPages(ArrayList objects)
    {
        int requiredPages = 1;
        
        for (Iterator iterator = objects.iterator(); iterator.hasNext();)
        {
            TemplateObject templateobject = (TemplateObject)iterator.next();
            
            if (!renderer.getContentParameters().isIncludeHiddenObjects() && 
                (templateobject.getAttributes() != null) && !templateobject.getAttributes().isPrint())
            {
                continue;
            }
            
            if (templateobject instanceof TemplateCell)
            {
                requiredPages = Math.max(requiredPages, getCellRequiredPages((TemplateCell)templateobject));
            }
            else if (templateobject instanceof TemplateTable)
            {
                requiredPages = Math.max(requiredPages, getTableRequiredPages((TemplateTable)templateobject));
            }
        }
        
        return requiredPages;
    }
    
    /**
     * Only plain text cells are measured: signature, picture and checkbox cells keep 1. A cell
     * with no matching form cell also keeps 1.
     */
    private int getCellRequiredPages(TemplateCell templatecell)
    {
        int requiredPages = 1;
        
        if ((templatecell.getFormatType() != FormatType.Signature) && (templatecell.getFormatType() != FormatType.Picture) && (templatecell.getCheckBoxStyle() == TemplateCell.CB_NONE))
        {
            CellImpl cellImpl = (CellImpl) this.form.getCells().find(templatecell.getName());
            
            if (cellImpl != null)
            {
                // A 26 unit inset on each side, plus the pen width, shrinks the data bounds to the
                // text area. For example, width 1000 with pen 2 gives 1000 - 4 - 52 = 944.
                int inset = 26;
                Rect rect;
                
                if (templatecell.getCheckBoxStyle() != TemplateCell.CB_NONE)
                {
                    rect = templatecell.getCheckboxBounds();
                }
                else
                {
                    rect = templatecell.getDataBounds();
                }
                
                int penWidth = templatecell.getDataPen().getWidth();
                int x = rect.getX();
                int y = rect.getY();
                int width = rect.getWidth();
                int height = rect.getHeight();
                Rect textBounds = new Rect(templatecell, x + penWidth + inset, y + penWidth + inset, width - penWidth * 2 - inset * 2, height - penWidth * 2 - inset * 2);
                String value = cellImpl.getValueAsString(FormatStyle.Cell);
                
                // Auto shrink cells and cells showing a single line never overflow. For other
                // cells the page count is the number of broken lines divided by the visible lines,
                // rounded up. For example, 7 lines with 3 visible gives ceil(7/3) = 3. An empty
                // value can give 0, which the caller raises to 1.
                if (!templatecell.isAutoShrink() && (templatecell.getDisplayLines(textBounds.getHeight()) > 1))
                {
                    String lines[] = renderer.getLineBreaks(value, templatecell, templatecell.getDataStyle(), textBounds, false);
                    requiredPages = (int)Math.ceil((float)lines.length / (float)templatecell.getDisplayLines(textBounds.getHeight()));
                }
            }
        }
        
        return requiredPages;
    }
    
    /**
     * Fixed row tables need the highest non-empty value count across their columns divided by the
     * visible row count, rounded up. Expandable tables run the three ExpandedTable steps in a
     * fixed order. Row heights must exist before they are adjusted, and the adjusted heights are
     * then split across pages.
     */
    private int getTableRequiredPages(TemplateTable templatetable)
    {
        if (!templatetable.isExpandableRows())
        {
            int rowCount = templatetable.getRowCount();
            int maxValueCount = 0;
            
            for (Iterator iterator = templatetable.getColumns().iterator(); iterator.hasNext();)
            {
                TemplateCell templatecell = (TemplateCell)iterator.next();
                CellImpl cellImpl = (CellImpl) this.form.getCells().find(templatecell.getName());
                
                if (cellImpl != null)
                {
                    int valueCount;
                    
                    // Ignore trailing empty values
                    for (valueCount = cellImpl.getValueCount(); (valueCount > 0) && cellImpl.getValue(valueCount - 1).isNull(); valueCount--)
                    {
                        ;
                    }
                    
                    maxValueCount = Math.max(maxValueCount, valueCount);
                }
            }
            
            // For example, 23 values in a 10 row table need ceil(23/10) = 3 pages. Columns with no
            // values give 0, which the caller raises to 1.
            return (int)Math.ceil((float) maxValueCount / (float) rowCount);
        }
         else
        {
            ExpandedTable expandedTable = new ExpandedTable(templatetable);
            expandedTable.calculateSolidTableRows();
            expandedTable.adjustTightTextBlocks();
            
            return expandedTable.buildExpandedOverflowList();
        }
    }
    
    /**
     * Entries in layout order. Filled only during construction, then read by every enumerator.
     */
    private ArrayList pagePartOverflowList = new ArrayList();
    
    /**
     * Lays out an expandable table. It measures every data row's height across all columns in
     * whole visible row units and splits the rows across pages that hold visRowCount rows each. It
     * stores each page's text blocks in a TemplateTableData on the template table and returns the
     * number of pages used.
     */
    private class ExpandedTable
    {
        private TemplateTable templateTable;
        /**
         * Taken from the first column's value count, with a minimum of 1.
         */
        private int dataRowCount;
        private int dataColCount;
        private float visRowHeight;
        private int visRowCount;
        private int tableOffsetY;
        private Iterator columnIterator;
        private Text[][] textBlocks;
        /**
         * After calculateSolidTableRows, this holds the cumulative bottom offset of each data row.
         * adjustTightTextBlocks can push these offsets down.
         */
        private int[] rows;
        /**
         * Largest converted text height in each data row across all columns.
         */
        private float[] maxTextHeight;
        /**
         * Largest line count in each data row across all columns.
         */
        private int[] maxCellDataRows;
        /**
         * Same 26 unit text inset as in getCellRequiredPages.
         */
        private int offsetXY = 26;
        
        /**
         * The first column gives the table's top offset and the data row count. The table must
         * have at least one column, because next() on an empty column iterator throws.
         */
        private ExpandedTable(TemplateTable pagetable)
        {
            templateTable = pagetable;
            visRowCount = templateTable.getRowCount();
            visRowHeight = templateTable.getRowHeight();
            TemplateCell templateCell = (TemplateCell) templateTable.getColumns().iterator().next();
            tableOffsetY = templateCell.getDataBounds().getY();
            int valueCount = form.getCells().find(templateCell.getName()).getValueCount();
            dataRowCount = valueCount == 0 ? 1 : valueCount;
            dataColCount = templateTable.getColumns().size();
            // This iterator is consumed by calculateSolidTableRows, so that method only measures
            // the columns on its first call.
            columnIterator = templateTable.getColumns().iterator();
        }
        
        /**
         * For every column and data row, breaks the value into lines, builds a Text with line
         * start offsets and renders it to measure its height. Each height is rounded up to whole
         * visible rows. The first column sets the cumulative row bottoms. Later columns push a row
         * and every following row down when they need more room. For example, with a row height of
         * 100 and first column rows needing 150 and 80, the bottoms are 200 and 300. A second
         * column needing 250 in row 0 raises them to 300 and 400.
         */
        private void calculateSolidTableRows()
        {
            Text texts[][] = new Text[dataColCount][dataRowCount];
            int colCount = 0;
            int rowHeight[] = new int[dataRowCount];
            rows = new int[dataRowCount];
            float height[] = new float[dataRowCount];
            int maxRowDataNonPicture[] = new int[dataRowCount];
            while (columnIterator.hasNext())
            {
                TemplateCell templatecell = (TemplateCell)columnIterator.next();
                CellImpl cellImpl = (CellImpl) form.getCells().find(templatecell.getName());
                for (int row = 0; row < dataRowCount; row++)
                {
                    String lines[];
                    if ((templatecell.getFormatType() == FormatType.Picture) || (templatecell.getFormatType() == FormatType.Signature))
                    {
                        // Picture and signature cells are measured as a single empty line, so they
                        // never make a row taller than one visible row.
                        lines = (new String[]{
                            ""
                        });
                    }
                    else
                    if (cellImpl.getValueCount() > row)
                    {
                        // Breaks the row's formatted value to the cell's full data bounds. A break
                        // that produces no lines falls back to one empty line.
                        lines = renderer.getLineBreaks(cellImpl.getValueAsString(FormatStyle.Cell, row), templatecell, templatecell.getDataStyle(), templatecell.getDataBounds(), false);
                        if (lines.length == 0)
                        {
                            lines = (new String[]{
                                ""
                            });
                        }
                    } else
                    {
                        // Rows beyond this column's value count are measured as one empty line.
                        lines = (new String[]{
                            ""
                        });
                    }
                    // The lines are joined into one string, recording where each line starts. For
                    // example, "ab" and "cde" give "abcde" with breaks [0, 2].
                    int lineBreaks[] = new int[lines.length];
                    String textData = lines[0];
                    lineBreaks[0] = 0;
                    for (int line = 1; line < lines.length; line++)
                    {
                        lineBreaks[line] = textData.length();
                        textData = (new StringBuffer()).append(textData).append(lines[line]).toString();
                    }
                    
                    Rect rect = templatecell.getDataBounds();
                    int penWidth = templatecell.getDataPen().getWidth();
                    int x = rect.getX();
                    int y = rect.getY();
                    int width = rect.getWidth();
                    int boundsHeight = rect.getHeight();
                    Rect textBounds = new Rect(templatecell, x + penWidth + offsetXY, y + penWidth + offsetXY, width - penWidth * 2 - offsetXY * 2, boundsHeight - penWidth * 2 - offsetXY * 2);
                    Text text = new Text(templatecell, textData, templatecell.getDataStyle(), textBounds);
                    text.setLineBreaks(lineBreaks);
                    text.setHAlign(templatecell.getDataHAlign());
                    text.setVAlign(templatecell.getDataVAlign());
                    texts[colCount][row] = text;
                    float totalHeight[] = new float[1];
                    float lineMetrics1[] = new float[lines.length];
                    float lineMetrics2[] = new float[lines.length];
                    float lineMetrics3[] = new float[lines.length];
                    renderer.renderTextBlock(text, lineMetrics1, lineMetrics2, lineMetrics3, totalHeight, false);
                    
                    // A rendered height of zero counts as one visible row. Otherwise the height
                    // passes through renderer.invertDimension before being compared with
                    // visRowHeight.
                    float textHeight = totalHeight[0] == 0.0F ? visRowHeight : renderer.invertDimension(totalHeight[0]);
                    int delta;
                    // Row heights are rounded up to whole visible rows and accumulated
                    if (colCount == 0)
                    {
                        // For example, a height of 150 with a row height of 100 rounds up to
                        // ceil(1.5) * 100 = 200. From row 1 on, the previous bottom is added to
                        // give the cumulative value.
                        rowHeight[row] = Math.max(rowHeight[row], (int)(Math.ceil(textHeight / visRowHeight) * (double)visRowHeight));
                        if (row > 0)
                        {
                            rowHeight[row] += rowHeight[row - 1];
                        }
                    } else
                    if (row == 0)
                    {
                        int rowHeightValue = Math.max(rowHeight[row], (int)(Math.ceil(textHeight / visRowHeight) * (double)visRowHeight));
                        rows[row] = rowHeightValue;
                    } else
                    {
                        // For later columns, the row keeps the larger of its current span and this
                        // column's rounded height. rows accumulates these values into this
                        // column's bottoms.
                        delta = Math.max(rowHeight[row] - rowHeight[row - 1], (int)(Math.ceil(textHeight / visRowHeight) * (double)visRowHeight));
                        rows[row] = delta + rows[row - 1];
                    }
                    // When this column's bottom passes the current bottom, the difference shifts
                    // this row and every following row down, keeping the bottoms increasing.
                    if (rows[row] > rowHeight[row])
                    {
                        delta = rows[row] - rowHeight[row];
                        for (int k6 = row; k6 < dataRowCount; k6++)
                        {
                            rowHeight[k6] += delta;
                        }
                        
                    }
                    // These per-row maxima feed the slack test in adjustTightTextBlocks.
                    float renderedHeight = totalHeight[0];
                    if (colCount > 0)
                    {
                        height[row] = Math.max(height[row], renderer.invertDimension(renderedHeight));
                        maxRowDataNonPicture[row] = Math.max(maxRowDataNonPicture[row], lines.length);
                    } else
                    {
                        height[row] = renderer.invertDimension(renderedHeight);
                        maxRowDataNonPicture[row] = lines.length;
                    }
                }

                colCount++;
            }
            textBlocks = texts;
            // The scratch per-column bottoms are replaced by the final cumulative bottoms.
            rows = rowHeight;
            maxTextHeight = height;
            maxCellDataRows = maxRowDataNonPicture;
        }
        
        /**
         * Divides the table into pages of height H = visRowHeight * visRowCount. Each data row is
         * placed on the page where its top lies. A row that ends past that page is cut at the page
         * limits. For example, with H = 1000 and bottoms 600 and 1500, row 0 gets [0,600] on page
         * 0. Row 1 gets [600,1000] on page 0 and [1000,1500] on page 1.
         */
        private int buildExpandedOverflowList()
        {
            float pageMaxHeight = visRowHeight * visRowCount;
            // Holds page limits 0, H, 2H and so on. It has one more entry than the number of pages
            // the last bottom needs, so every page has both an upper and a lower limit.
            float absolutePageLimit[] = new float[(int)Math.ceil((rows.length != 0 ? (float)rows[rows.length - 1] : 0.0F) / pageMaxHeight) + 1];
            float absoluteRowLimit[] = new float[rows.length + 1];
            // A synchronized list. setExpandedTablesData holds its lock while iterating over it.
            List result = Collections.synchronizedList(new ArrayList());
            int indexCount = 0;
            for (int i = 0; i < absolutePageLimit.length; i++)
            {
                absolutePageLimit[i] = i != 0 ? absolutePageLimit[i - 1] + pageMaxHeight : 0.0F;
            }
            
            for (int i = 0; i < absoluteRowLimit.length; i++)
            {
                absoluteRowLimit[i] = i != 0 ? (float)rows[i - 1] : 0.0F;
            }
            
            for (int i = 0; i < absoluteRowLimit.length - 1; i++)
            {
                int startPage = 0;
                int endPage = 0;
                for (int j = 0; j < absolutePageLimit.length - 1; j++)
                {
                    if (absoluteRowLimit[i] >= absolutePageLimit[j] && absoluteRowLimit[i] < absolutePageLimit[j + 1])
                    {
                        startPage = j;
                        break;
                    }
                }
                if (absoluteRowLimit[i + 1] <= pageMaxHeight * (startPage + 1))
                {
                    ExpandedTable.OverflowBounds overflowBounds = new OverflowBounds();
                    overflowBounds.setCorrespondingText(i);
                    overflowBounds.setOverflowPageNumber(startPage);
                    // Each Point stores a segment's top in x and its bottom in y, as offsets from
                    // the table top rather than as coordinates.
                    overflowBounds.setBounds(new Point((int)absoluteRowLimit[i], (int)absoluteRowLimit[i + 1]));
                    result.add(overflowBounds);
                } else
                {
                    // The row spans several pages: split it at the page limits
                    for (int j = 0; j < absolutePageLimit.length - 1; j++)
                    {
                        if (absoluteRowLimit[i + 1] > absolutePageLimit[j] && absoluteRowLimit[i + 1] <= absolutePageLimit[j + 1])
                        {
                            endPage = j;
                            break;
                        }
                    }

                    int rowIntersects = (endPage - startPage) + 1;
                    indexCount = 0;
                    for (int j = 0; j < rowIntersects; j++)
                    {
                        ExpandedTable.OverflowBounds overflowBounds = new OverflowBounds();
                        overflowBounds.setCorrespondingText(i);
                        overflowBounds.setOverflowPageNumber(j + startPage);
                        if (j == 0)
                        {
                            // The first segment runs from the row top to the start page's lower
                            // limit. indexCount keeps that limit as the top of the next segment.
                            overflowBounds.setBounds(new Point((int)absoluteRowLimit[i], indexCount = (int)absolutePageLimit[startPage + 1]));
                        } else
                        if (j == rowIntersects - 1)
                        {
                            overflowBounds.setBounds(new Point((int)absolutePageLimit[endPage], (int)absoluteRowLimit[i + 1]));
                        } else
                        {
                            // Arguments are evaluated left to right, so a middle segment runs from
                            // indexCount to indexCount + H and covers one full page. For example,
                            // a row from 600 to 2500 with H = 1000 gives [600,1000], [1000,2000]
                            // and [2000,2500].
                            overflowBounds.setBounds(new Point(indexCount, indexCount += (int)pageMaxHeight));
                        }
                        result.add(overflowBounds);
                    }

                }
            }

            return setExpandedTablesData(result);
        }
        
        /**
         * Goes through the segments in order and places every column's text for the segment's row
         * on the segment's page. Text that fits the segment height is placed whole. Otherwise
         * trailing lines are moved out until the remaining head fits. The head goes on this page,
         * and the Text keeps the tail for the row's next segment. Returns the number of pages
         * recorded.
         */
        private int setExpandedTablesData(List result)
        {
            TemplateTableData templateTableData = new TemplateTableData();
            int overflowCount;
            synchronized (result)
            {
                Iterator iterator = result.iterator();
                int pagenumber = 0;
                float maxHeight = visRowHeight * visRowCount;
                int previousCorrrespondingText = 0;
                boolean nullTextFlags[] = new boolean[textBlocks.length];
                for (; iterator.hasNext();)
                {
                    ExpandedTable.OverflowBounds overflowBounds = (ExpandedTable.OverflowBounds)iterator.next();
                    pagenumber = overflowBounds.getOverflowPageNumber();
                    int textIndex = overflowBounds.getCorrespondingText();
                    // The number of segments for this row caps how many parts each column's text
                    // may be split into.
                    int maxParts = getMaxAllowedParts(result, textIndex);
                    // Converts offsets within the table into page positions. For example, with the
                    // table top at 500, H = 1000, page 1 and a segment top of 1000, the text
                    // starts at 1000 + 500 - 1000 = 500. Each continuation page therefore starts
                    // at the table top.
                    int pageOffsetY = tableOffsetY - (int)maxHeight * pagenumber;
                    for (int j = 0; j < textBlocks.length; j++)
                    {
                        // A column whose text was empty on the previous segment of the same row is
                        // not placed again.
                        if (previousCorrrespondingText == textIndex && nullTextFlags[j])
                        {
                            continue;
                        }
                        Text text = textBlocks[j][textIndex];
                        // Segment height is the bottom (y) minus the top (x) of the stored Point.
                        int textBlockMaxHeight = (int)(overflowBounds.getBounds().getY() - overflowBounds.getBounds().getX());
                        text.setMaxAllowedParts(maxParts);
                        // Text that has already used all of its allowed parts is not placed again.
                        if (text.getTextBlockProcessedParts() >= text.getMaxAllowedParts())
                        {
                            continue;
                        }
                        nullTextFlags[j] = "".compareTo(text.getTextData()) == 0;
                        String fragments[] = new String[text.getLineCount()];
                        for (int k = 0; k < fragments.length; k++)
                        {
                            // Keeps only the first fragment of each line when rebuilding head and
                            // tail.
                            fragments[k] = text.getTextFragments(k).length == 0 ? "" : text.getTextFragments(k)[0];
                        }

                        float totalHeight[] = new float[1];
                        float lineMetrics1[] = new float[fragments.length];
                        float lineMetrics2[] = new float[fragments.length];
                        float lineMetrics3[] = new float[fragments.length];
                        renderer.renderTextBlock(text, lineMetrics1, lineMetrics2, lineMetrics3, totalHeight, false);
                        templateTableData.setExpandedTable(pagenumber);
                        Rect rect = new Rect(text.getParentObject(), text.getBounds().getX(), (int)overflowBounds.getBounds().getX() + pageOffsetY, text.getBounds().getWidth(), textBlockMaxHeight);
                        if (renderer.invertDimension(totalHeight[0]) <= textBlockMaxHeight)
                        {
                            text.setBounds(rect);
                            text.setTextBlockComplete();
                            templateTableData.setTextBlock(pagenumber, text);
                            // Records the bottom of the placed block as a row line on this page.
                            templateTableData.setRow(pagenumber, text.getBounds().getY() + text.getBounds().getHeight());
                        } else
                        {
                            // Move trailing lines to the next part until the rest fits
                            boolean shortTextBlock = false;
                            // Number of trailing lines moved to the tail, starting at one. For
                            // example, with 5 lines of which 3 fit, the first try keeps 4 lines
                            // and fails. The second try keeps 3 and succeeds, leaving 2 lines in
                            // the tail.
                            int shorterTextFragmentsStart = 1;
                            do
                            {
                                // When every line has been moved to the tail, the head becomes
                                // empty.
                                String head = fragments.length > shorterTextFragmentsStart ? fragments[0] : "";
                                // At least one slot is kept so that headBreaks[0] can always be
                                // written.
                                int headBreaks[] = new int[Math.max(fragments.length - shorterTextFragmentsStart, 1)];
                                headBreaks[0] = 0;
                                for (int k2 = 1; k2 < fragments.length - shorterTextFragmentsStart; k2++)
                                {
                                    headBreaks[k2] = head.length();
                                    head = (new StringBuffer()).append(head).append(fragments[k2]).toString();
                                }

                                String tail = "";
                                int tailBreaks[] = new int[shorterTextFragmentsStart];
                                tailBreaks[0] = 0;
                                for (int k3 = fragments.length - shorterTextFragmentsStart; k3 < fragments.length; k3++)
                                {
                                    if (k3 - (fragments.length - shorterTextFragmentsStart) > 0)
                                    {
                                        tailBreaks[k3 - (fragments.length - shorterTextFragmentsStart)] = tail.length();
                                    }
                                    tail = (new StringBuffer()).append(tail).append(fragments[k3]).toString();
                                }

                                text.setText(head);
                                text.setLineBreaks(headBreaks);
                                float headMetrics1[] = new float[headBreaks.length];
                                float headMetrics2[] = new float[headBreaks.length];
                                float headMetrics3[] = new float[headBreaks.length];
                                renderer.renderTextBlock(text, headMetrics1, headMetrics2, headMetrics3, totalHeight, false);
                                // Stops when the head fits or when every line has moved to the
                                // tail, so the loop always ends.
                                if (renderer.invertDimension(totalHeight[0]) <= textBlockMaxHeight || fragments.length <= shorterTextFragmentsStart)
                                {
                                    shortTextBlock = true;
                                    // The head becomes a new Text placed at the segment rect. The
                                    // original Text keeps the tail, and its processed part count
                                    // increases.
                                    Text text1 = new Text(text.getParentObject(), head, text.getStyle(0), rect);
                                    text1.setLineBreaks(headBreaks);
                                    text1.setHAlign(text.getAlignment().getHorizontalAlign());
                                    text1.setVAlign(text.getAlignment().getVerticalAlign());
                                    text.setText(tail);
                                    text.setLineBreaks(tailBreaks);
                                    text.addTextBlockParts();
                                    templateTableData.setTextBlock(pagenumber, text1);
                                    templateTableData.setRow(pagenumber, text1.getBounds().getY() + text1.getBounds().getHeight());
                                } else
                                {
                                    shorterTextFragmentsStart++;
                                }
                            } while (!shortTextBlock);
                        }
                    }

                    previousCorrrespondingText = textIndex;
                }

                // One entry for each page that received blocks. This becomes the table's overflow
                // page count.
                overflowCount = templateTableData.getSize();
                // Closes the last page with a row line at the table bottom, tableOffsetY + H.
                // padRequiredRows relies on this line being last.
                templateTableData.setRow(pagenumber, (int)Math.ceil((float)tableOffsetY + maxHeight));
                templateTable.setTemplateTableData(templateTableData);
            }
            
            padRequiredRows(templateTableData);
            
            return overflowCount;
        }
        
        /*
         * Pads the last overflow page with empty rows up to the visible table height,
         * unless a non-empty text block starts at its last row.
         */
        private void padRequiredRows(TemplateTableData templateTableData)
        {
            boolean execute = true;
            
            int i = templateTableData.getSize() - 1;
            ArrayList rows = templateTableData.getRows(i);
            ArrayList textBlocks = templateTableData.getData(i);
            
            // Needs at least one row line besides the closing line from setExpandedTablesData.
            if (rows.size() > 1)
            {
                // The second-to-last row line, the bottom of the last placed block, is where
                // padding starts.
                int start = ((Integer) rows.get(rows.size() - 2)).intValue();
                int end = (int)(tableOffsetY + visRowHeight * visRowCount);
                for (Object object : textBlocks)
                {
                    Text text = (Text) object;
                    if (start == text.getBounds().getY())
                    {
                        if ("".compareTo(text.getTextData()) != 0)
                        {
                            execute = false;
                        }
                    }
                }
                
                while(execute && (start + visRowHeight < end))
                {
                    start += visRowHeight;
                    templateTableData.setRow(i, (int)start);
                }
            }
        }
        
        /**
         * Counts the segments that belong to one data row, which is the number of pages that row
         * spans.
         */
        private int getMaxAllowedParts(List result, int correspondingText)
        {
            int count = 0;
            for (Iterator iterator = result.iterator(); iterator.hasNext();)
            {
                ExpandedTable.OverflowBounds overflowBounds = (ExpandedTable.OverflowBounds)iterator.next();
                if (overflowBounds.getCorrespondingText() == correspondingText)
                {
                    count++;
                }
            }
            
            return count;
        }
        
        /**
         * Uses the same page and row limits as buildExpandedOverflowList. Some rows cross a page
         * limit, have more than 4 lines, and have a tallest text plus one average line height at
         * least as large as the row span. Such a row and every row after it are pushed down one
         * visible row. For example, text height 480 over 6 lines gives 480 + 80 = 560, which is at
         * least a span of 500, so the row grows.
         */
        private void adjustTightTextBlocks()
        {
            float pageMaxHeight = visRowHeight * (float)visRowCount;
            int startPage = 0;
            int endPage = 0;
            // Page limits are computed once from the last bottom before any adjustment.
            int totalPages = (int)Math.ceil((rows.length != 0 ? (float)rows[rows.length - 1] : 0) / pageMaxHeight) + 1;
            float absolutePageLimit[] = new float[totalPages];
            float absoluteRowLimit[] = new float[rows.length + 1];
            for (int i = 0; i < absolutePageLimit.length; i++)
            {
                absolutePageLimit[i] = i != 0 ? absolutePageLimit[i - 1] + pageMaxHeight : 0.0F;
            }

            for (int i = 0; i < absoluteRowLimit.length; i++)
            {
                absoluteRowLimit[i] = i != 0 ? (float)rows[i - 1] : 0.0F;
            }

            for (int i = 0; i < absoluteRowLimit.length - 1; i++)
            {
                for (int p = 0; p < absolutePageLimit.length - 1; p++)
                {
                    if (absoluteRowLimit[i] >= absolutePageLimit[p] && absoluteRowLimit[i] < absolutePageLimit[p + 1])
                    {
                        startPage = p;
                        break;
                    }
                }

                for (int p = 0; p < absolutePageLimit.length - 1; p++)
                {
                    if (absoluteRowLimit[i + 1] > absolutePageLimit[p] && absoluteRowLimit[i + 1] <= absolutePageLimit[p + 1])
                    {
                        endPage = p;
                        break;
                    }
                }

                int rowIntersects = (endPage - startPage) + 1;
                float rowSpan = absoluteRowLimit[i + 1] - absoluteRowLimit[i];
                // Add one visible row to rows that span pages and leave less than a line of slack
                if (rowIntersects > 1 && maxCellDataRows[i] > 4 && (maxTextHeight[i] + maxTextHeight[i] / maxCellDataRows[i]) >= rowSpan)
                {
                    // Cumulative bottoms after this row move too, which keeps the offsets
                    // increasing. This must happen before buildExpandedOverflowList reads rows.
                    for (int k1 = i; k1 < rows.length; k1++)
                    {
                        rows[k1] += visRowHeight;
                    }

                }
            }

        }
        
        /**
         * One segment of one data row: the page it falls on, its top and bottom offsets as a
         * Point, and the index of the data row it belongs to.
         */
        private class OverflowBounds
        {
            private void setOverflowPageNumber(int pagenumber)
            {
                overflowPageNumber = pagenumber;
            }
            
            private int getOverflowPageNumber()
            {
                return overflowPageNumber;
            }
            
            private void setBounds(Point point)
            {
                bounds = point;
            }
            
            private Point getBounds()
            {
                return bounds;
            }
            
            private void setCorrespondingText(int i)
            {
                correspondingText = i;
            }        
            
            private int getCorrespondingText()
            {
                return correspondingText;
            }
            
            private int overflowPageNumber;
            private Point bounds;
            private int correspondingText;
        }
    }
    
    /**
     * Each next() loads the entry's page, part, part count, running printed page number and
     * overflow index into the form, recalculates, and returns the template page. Callers must
     * finish with one page before asking for the next, because the properties are overwritten.
     */
    public class GraphicPageEnumerator implements Iterator
    {
        private FormImpl form;
        private java.util.Iterator iterator = null;
        /**
         * Counts pages handed out by this enumerator, starting at 1 and unrelated to template page
         * numbers.
         */
        private int currentPrintedPage = 1;
        
        public GraphicPageEnumerator(FormImpl form, ArrayList list)
        {
            this.form = form;
            iterator = list.iterator();
        }
        
        public boolean hasNext()
        {
            return iterator.hasNext();
        }
        
        public Object next()
        {
            PagePartOverflow pagePartOverflow = (PagePartOverflow)iterator.next();
            form.getFormProperty(FormPropertyType.Page).setValue(new ValueImpl(pagePartOverflow.getPage().getNumber()));
            form.getFormProperty(FormPropertyType.Part).setValue(new ValueImpl(pagePartOverflow.getPart()));
            form.getFormProperty(FormPropertyType.PartCount).setValue(new ValueImpl(pagePartOverflow.getPage().getPartCount()));
            form.getFormProperty(FormPropertyType.PrintedPage).setValue(new ValueImpl(currentPrintedPage++));
            // Here the overflow property gets the entry's zero based overflow index. The measuring
            // pass in addPagePartOverflows used 1 instead.
            form.getFormProperty(FormPropertyType.OverflowPage).setValue(new ValueImpl(pagePartOverflow.getOverflowCount()));
            form.recalculate();
            return pagePartOverflow.getPage();
        }
        
        /**
         * Does nothing, so the list is left unchanged.
         */
        public void remove()
        {
        
        }
    }
}
