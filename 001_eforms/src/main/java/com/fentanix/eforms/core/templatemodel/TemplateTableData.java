package com.fentanix.eforms.core.templatemodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the TextBlock data that has to be fed into the expanded Tables.
 */
public class TemplateTableData
{
   /**
    * Maps Integer table ID to that table's ExpandedTable.
    */
   private Hashtable expandedTables = new Hashtable();

   /**
    * Register that a new table is being expanded.
    * 
    * @param tableID
    */
   public void setExpandedTable(int tableID)
   {
      // Must run for an ID before any other call with it; otherwise the lookup yields null and
      // those calls throw NullPointerException. Repeating it keeps existing data.
      if (!expandedTables.containsKey(new Integer(tableID)))
      {
         ExpandedTable et = new ExpandedTable();
         expandedTables.put(new Integer(tableID), et);
      }
   }

   /**
    * Set the TextBlock data for the table with the given ID.
    * 
    * @param tableID
    * @param textBlock
    */
   public void setTextBlock(int tableID, Text textBlock)
   {
      ExpandedTable et = (ExpandedTable) expandedTables
            .get(new Integer(tableID));

      et.setTextBlock(textBlock);
   }

   /**
    * Get the TextBlock data for the table with the given ID.
    * 
    * @param tableID
    * @return ArrayList of TextBlock
    */
   public ArrayList getData(int tableID)
   {
      ExpandedTable et = (ExpandedTable) expandedTables
            .get(new Integer(tableID));

      // Returns the live list of Text blocks, in the order they were added.
      return et.getData();
   }

   /**
    * Records a row index for the table with the given ID. Each row is kept
    * only once and the rows are kept in ascending order.
    * 
    * @param tableID
    *           The table ID.
    * @param row
    *           The row index to record.
    */
   public void setRow(int tableID, int row)
   {
      ExpandedTable et = ((ExpandedTable) expandedTables.get(new Integer(
            tableID)));
      et.setRow(row);
   }

   /**
    * @param tableID
    *           The table ID.
    * @return the array list of row indices.
    */
   public ArrayList getRows(int tableID)
   {
      ExpandedTable et = ((ExpandedTable) expandedTables.get(new Integer(
            tableID)));
      return et.getRows();
   }

   public int getSize()
   {
      return expandedTables.size();
   }

   private class ExpandedTable
   {
      private ArrayList data = new ArrayList();
      private ArrayList rows = new ArrayList();

      private void setTextBlock(Text textBlock)
      {
         data.add(textBlock);
      }

      private ArrayList getData()
      {
         return data;
      }

      /**
       * Ignores duplicates and re-sorts after every call. For example, rows 2 and 5, then 3, give
       * 2, 3, 5.
       */
      private void setRow(int row)
      {
         boolean found = false;

         for (Iterator iter = rows.iterator(); iter.hasNext();)
         {
            Integer i = (Integer) iter.next();
            if (i.intValue() == row)
               found = true;
         }

         if (!found)
            rows.add(new Integer(row));

         sort();
      }

      private ArrayList getRows()
      {
         return rows;
      }

      private void sort()
      {
         ArrayList sorted = new ArrayList();

         List l = Arrays.asList(rows.toArray());
         Collections.sort(l);

         for (Iterator iter = l.iterator(); iter.hasNext();)
         {
            sorted.add(iter.next());
         }

         // Replaces the list, so a list obtained from getRows earlier does not see later rows.
         rows = sorted;
      }
   }
}
