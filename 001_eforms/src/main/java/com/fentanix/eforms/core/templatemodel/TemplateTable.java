package com.fentanix.eforms.core.templatemodel;

import com.fentanix.eforms.core.renderers.RendererImpl;
import com.fentanix.eforms.core.utilities.Misc;

import java.util.ArrayList;

/**
 * Metadata and operations for an eForm table.
 */
public class TemplateTable extends TemplateObject
{
   private TemplateCell       tableProperties;
   private TemplateTableData  templateTableData;
   // collection of TemplateCells describing the columns of the table.
   private ArrayList          cols      = new ArrayList();

   // table options
   private Fill               altFill;
   private boolean            showTitle;
   private int                tableTitleHeight;
   private boolean            showColumnTitles;
   private int                columnTitleHeight;
   private int                dividerPosition;
   private PenSettings        divPen;
   private PenSettings        rowPen;
   private int                rowHeight;
   private boolean            expandableRows;
   private int                tabDirection;
   private boolean            showScrollBar;
   private boolean            showScrollBarAlways;
   private int                exitTableWhen;

   /**
    * Array position is the stored tabDirection value, so reordering changes what saved ints mean;
    * the default 0 reads as "tabAcrossColumns".
    */
   private static String[]    TAB_DIRECTIONS         =
                                   new String[] { "tabAcrossColumns", "tabDownRows"
                                   };

   /**
    * Array position is the stored exitTableWhen value; the default 0 reads as "firstRowIsBlank".
    */
   private static String[]    EXIT_TABLES            =
                                   new String[] { "firstRowIsBlank", "firstColumnIsBlank"
                                   };

   public TemplateTable(TemplateObject parent)
   {
      super(parent);
   }

   /**
    * Get the table data model.
    * 
    * @return the table data model.
    */
   public TemplateTableData getTemplateTableData()
   {
      return templateTableData;
   }

   /**
    * Set the table data model.
    * 
    * @param templateTableData
    */
   public void setTemplateTableData(TemplateTableData templateTableData)
   {
      this.templateTableData = templateTableData;
   }

   public String getAltFillColorStr()
   {
      // altFill must be set before this is called.
      return altFill.getColor().toHtml();
   }

   public Fill getAltFill()
   {
      return altFill;
   }

   public void setAltFill(Fill altFill)
   {
      this.altFill = altFill;
   }

   public boolean isShowTitle()
   {
      return showTitle;
   }

   public void setShowTitle(boolean showTitle)
   {
      this.showTitle = showTitle;
   }

   public String getExitTableWhenStr()
   {
      // exitTableWhen must be 0 or 1 here, or the array lookup throws.
      return EXIT_TABLES[exitTableWhen];
   }

   public void setExitTableWhenStr(String exitTableWhenStr)
   {
      // Stores whatever index Misc.indexOf returns for the string.
      this.exitTableWhen = Misc.indexOf(EXIT_TABLES, exitTableWhenStr);
   }

   public int getExitTableWhen()
   {
      return exitTableWhen;
   }

   public void setExitTableWhen(int exitTableWhen)
   {
      this.exitTableWhen = exitTableWhen;
   }

   public int getTableTitleHeight()
   {
      return tableTitleHeight;
   }

   public void setTableTitleHeight(int tableTitleHeight)
   {
      this.tableTitleHeight = tableTitleHeight;
   }

   public int getTitleHeight()
   {
      return 0;
   }

   public int getDividerPosition()
   {
      return dividerPosition;
   }

   public void setDividerPosition(int dividerPosition)
   {
      this.dividerPosition = dividerPosition;
   }

   public PenSettings getDivPen()
   {
      return divPen;
   }

   public void setDivPen(PenSettings divPen)
   {
      this.divPen = divPen;
   }

   public PenSettings getRowPen()
   {
      return rowPen;
   }

   public void setRowPen(PenSettings rowPen)
   {
      this.rowPen = rowPen;
   }

   public boolean isShowColumnTitles()
   {
      return showColumnTitles;
   }

   public void setShowColumnTitles(boolean showColumnTitles)
   {
      this.showColumnTitles = showColumnTitles;
   }

   public int getColumnTitleHeight()
   {
      return columnTitleHeight;
   }

   public void setColumnTitleHeight(int columnTitleHeight)
   {
      this.columnTitleHeight = columnTitleHeight;
   }

   public int getRowHeight()
   {
      return rowHeight;
   }

   /**
    * Convenience method for getting the number of rows of data.
    * 
    * @return the table's number of rows of data.
    */
   public int getRowCount()
   {
      // determine if the table area has room to display the data
      double heightOfDataArea = getDataAreaHeight();
      // rowHeight stays 0 until setRowHeight is called, and then one row is reported.
      double tableModelRowHeight = (double) rowHeight;

      // don't do this calculation if the rowHeight hasn't been set yet
      if (tableModelRowHeight <= 0)
         return 1;

      // determine how many rows of data can be displayed in this area
      double dRows = heightOfDataArea / tableModelRowHeight;
      // For example, a 95 high data area with 20 high rows gives 4.75, whose fraction above 0.4
      // adds a row to make 5; 90/20 = 4.5 also gives 5.
      int rowCount = (int) dRows;
      if (dRows - rowCount > 0.4)
      {
         ++rowCount;
      }
      return rowCount;
   }

   public void setRowHeight(int rowHeight)
   {
      // Negative heights are rejected, but zero is accepted and makes getRowCount report a single
      // row.
      if (rowHeight < 0)
         throw new IllegalArgumentException("The row height must be > 0");
      this.rowHeight = rowHeight;
   }

   public boolean isExpandableRows()
   {
      return expandableRows;
   }

   public void setExpandableRows(boolean expandableRows)
   {
      this.expandableRows = expandableRows;
   }

   public String getTabDirectionStr()
   {
      return TAB_DIRECTIONS[tabDirection];
   }

   /**
    * Counterpart of getTabDirectionStr; stores the index Misc.indexOf gives for the string.
    */
   public void setTabDirectionStr(String tabDirectionStr)
   {
      this.tabDirection = Misc.indexOf(TAB_DIRECTIONS, tabDirectionStr);
   }

   public int getTabDirection()
   {
      return tabDirection;
   }

   public void setTabDirection(int tabDirection)
   {
      this.tabDirection = tabDirection;
   }

   public boolean isShowScrollBar()
   {
      return showScrollBar;
   }

   public void setShowScrollBar(boolean showScrollBar)
   {
      this.showScrollBar = showScrollBar;
   }

   public boolean isShowScrollBarAlways()
   {
      return showScrollBarAlways;
   }

   public void setShowScrollBarAlways(boolean showScrollBarAlways)
   {
      this.showScrollBarAlways = showScrollBarAlways;
   }

   public TemplateCell getTableProperties()
   {
      return tableProperties;
   }

   public ArrayList getColumns()
   {
      // Returns the live list, so callers that add or remove cells change this table's columns.
      return cols;
   }

   public void setTableProperties(TemplateCell tableProperties)
   {
      this.tableProperties = tableProperties;
   }

   /**
    * @return height of the area where cell data rows can be displayed.
    */
   public int getDataAreaHeight()
   {
      // Needs tableProperties to be set. The title height comes from tableProperties, while the
      // column title height is this table's own field. For example, bounds height 200, title 20
      // and column titles 15 give 165. The result is not clamped at zero.
      int dataHeight = tableProperties.getBounds().getHeight();

      if (showTitle)
         dataHeight -= tableProperties.getTitleHeight();

      if (showColumnTitles)
         dataHeight -= columnTitleHeight;

      return dataHeight;
   }

   /**
    * @return y position where cell data rows start.
    */
   public int getTopOfRows()
   {
      // Applies the same offsets as getDataAreaHeight, so the rows start exactly where the data
      // area begins; change both together.
      int y = tableProperties.getBounds().getY();
      if (isShowTitle())
         y += tableProperties.getTitleHeight();
      if (isShowColumnTitles())
         y += columnTitleHeight;
      return y;
   }

   public void associateStylesheet(CSSStyleSheet s)
   {
      // The title text gets the stylesheet only while the title is shown; every column always gets
      // it.
      if (isShowTitle())
         tableProperties.getTitleText().associateStylesheet(s);

      for (int i = 0; i < getColumns().size(); i++)
      {
         ((TemplateCell) getColumns().get(i)).associateStylesheet(s);
      }
   }

   /**
    * @return the Rect describing the table title cell bounds
    */
   public Rect getTableTitleBounds()
   {
      return tableProperties.getTitleBounds();
   }

   /**
    * This method constructs a <code>Line</code> object that represents the
    * cell divider line of a table. <br>
    * Note: The eform object returned is a rendering object, and may thus not
    * correlate directly to a visual object in the eform itself.
    * 
    * @return a <code>Line</code> object representing the divider line.
    */
   public Line makeDividerLineRendering()
   {
      // Horizontal line at y = dividerPosition across the full title width. For example, title x
      // 10 and width 300 with divider 50 give (10,50) to (310,50).
      return new Line(this, getTableTitleBounds().getX(), getDividerPosition(),
            getTableTitleBounds().getX()
                  + getTableTitleBounds().getWidth(), getDividerPosition(),
            getDivPen());
   }

   // Strategy pattern
   public void render(RendererImpl renderer)
   {
      renderer.renderTable(this);
   }

}
