package com.fentanix.eforms.core.datamodel;

import com.fentanix.eforms.api.EntryType;
import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.api.FormatStyle;
import com.fentanix.eforms.api.FormatType;
import com.fentanix.eforms.api.SignatureState;
import com.fentanix.eforms.core.datamodel.details.SignatureDetailImpl;
import com.fentanix.eforms.core.datamodel.details.SignedElement;
import com.fentanix.eforms.core.datamodel.details.SignedElementType;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.modifiers.CellModifier;
import com.fentanix.eforms.core.platforms.interfaces.ICellImpl;
import com.fentanix.eforms.core.platforms.interfaces.IChoiceListImpl;
import com.fentanix.eforms.core.platforms.interfaces.IFormImpl;
import com.fentanix.eforms.core.queries.QueryResponseImpl;
import com.fentanix.eforms.core.queries.QuerySettings;
import com.fentanix.eforms.core.signing.SigningService;
import com.fentanix.eforms.core.templatemodel.TemplateCell;
import com.fentanix.eforms.core.templatemodel.calculations.Calculation;
import com.fentanix.eforms.core.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class CellImpl implements ICellImpl
{
   ///
   /// Creates a <code>CellImpl</code> instance.
   ///
   public CellImpl(FormImpl form, TemplateCell templateCell)
   {
      // The name and the column flag come from the template cell, which must not be null.
      this(form, templateCell, templateCell.getName(), templateCell.isColumn());
   }

   ///
   /// Creates a <code>CellImpl</code> instance.
   ///
   public CellImpl(FormImpl form, String name, boolean isColumn)
   {
      // A cell built this way has no template, so methods that check for a template cell throw on
      // it.
      this(form, null, name, isColumn);
   }

   ///
   /// Creates a <code>CellImpl</code> instance.
   ///
   private CellImpl(FormImpl form, TemplateCell templateCell, String name,
         boolean isColumn)
   {
         
      // These fields must be set before ensureMinimumExtent runs, because it reads templateCell to
      // choose the default value and the valid flag. A template cell starts with its visible row
      // count of rows, a field with no template with 1, and a column with no template with 0.
      this.form = form;
      this.templateCell = templateCell;
      this.name = name;
      this.isColumn = isColumn;    
      

      if (templateCell != null)
      {
         // If the template cell has a choice list, create a runtime choice
         // list.

         if (templateCell.getChoiceList() != null)
         {
            this.choiceList = new ChoiceListImpl(form,
                  templateCell.getChoiceList());
         }
      }

      // Ensure the minimum extent for the cell.

      ensureMinimumExtent(templateCell != null 
            ? templateCell.getVisibleRowCount() 
            : (isColumn ? 0 : 1));
   }

   ///
   /// Returns the <code>IFormImpl</code> instance that this cell belongs to.
   ///
   public IFormImpl getForm()
   {
      return this.form;
   }
   
   ///
   /// Returns the <code>TemplateCell</code> instance associated with this
   /// cell, or null if this is a runtime-added cell.
   ///
   public TemplateCell getTemplateCell()
   {
      return this.templateCell;
   }
   
   ///
   /// Returns the <code>CellModifier</code> instance associated with this
   /// cell.
   ///
   public CellModifier getModifier()
   {
      return this.modifier;
   }
   
   ///
   /// Returns true if this cell is defined in the template.
   ///
   public boolean hasTemplateCell()
   {
      return this.templateCell != null;
   }
   
   ///
   /// Returns the cell name.
   ///
   public String getName()
   {
      return this.name;
   }
   
   ///
   /// Returns true if this is a column cell.
   ///
   public boolean isColumn()
   {
      return this.isColumn;
   }
   
   ///
   /// Returns this cell's display name.
   ///
   public String getDisplayName()
   {
      assertTemplateCell();
      return this.templateCell.getDisplayName();
   }
   
   ///
   /// Returns the format type of data in this cell.
   ///
   public FormatType getFormatType()
   {
      assertTemplateCell();
      return this.templateCell.getFormatType();
   }
   
   ///
   /// Returns true if the cell is enabled.
   ///
   public boolean isEnabled()
   {
      assertTemplateCell();
      
      // The override applies only when its modified flag is set; otherwise the template setting is
      // used.
      if (this.modifier != null && this.modifier.isEnabledModified())
      {
         return this.modifier.isEnabled();
      }
      else
      {
         return this.templateCell.isEnabled();
      }
   }
   
   ///
   /// Sets the cell to be enabled or disabled.
   ///
   public void setEnabled(boolean enabled)
   {
      assertTemplateCell();
      // The display-as-label check dereferences templateCell, so the template check must come
      // first.
      assertNotDisplayAsLabel();
      
      // Set the CellModifier.
      
      assertModifier();
      this.modifier.setEnabled(enabled);
   }
   
   ///
   /// Returns the entry type of the cell.
   ///
   public EntryType getEntryType()
   {
      assertTemplateCell();
      
      if (this.modifier != null && this.modifier.isEntryTypeModified())
      {
         return this.modifier.getEntryType();
      }
      else
      {
         return this.templateCell.getEntryType();
      }
   }
   
   ///
   /// Sets the entry type of the cell.
   ///
   public void setEntryType(EntryType entryType)
   {
      assertTemplateCell();
      assertNotDisplayAsLabel();
      
      // Set the cell modifier.
      
      assertModifier();
      this.modifier.setEntryType(entryType);
   }
   
   ///
   /// Returns the current row of this cell, or -1 if this is not the current
   /// cell.
   ///
   public int getCurrentRow()
   {
      assertTemplateCell();
      
      // This is an identity comparison. A row is reported only while this exact instance is the
      // form's current cell.
      if (this == this.form.getCurrentCell())
      {
         return this.form.getCurrentRow();
      }
      else
      {
         return -1;
      }
   }
   
   ///
   /// Sets the current row of this cell, and makes this cell the current cell.
   ///
   public void setCurrentRow(int currentRow)
   {
      assertTemplateCell();
      this.form.setCurrentCell(this, currentRow);
   }
   
   ///
   /// Returns the number of visible rows defined in the template.
   ///
   public int getVisibleRowCount()
   {
      assertTemplateCell();
      return this.templateCell.getVisibleRowCount();
   }
   
   ///
   /// Returns true if the cell is published.
   ///
   public boolean isPublished()
   {
      assertTemplateCell();
      return this.templateCell.isPublished();
   }
   
   ///
   /// Returns the cell's choice list, or null if none.
   ///
   public IChoiceListImpl getChoiceList()
   {
      assertTemplateCell();
      
      // If the choice list has been modified, return that instance.
      
      if (this.modifier != null && this.modifier.isChoiceListModified())
      {
         return this.modifier.getChoiceList();
      }
      
      // Otherwise return the template choice list.
      
      else
      {
         // This is null when the template cell has no choice list.
         return this.choiceList;
      }
   }
   
   ///
   /// Sets the choice list of the cell.
   ///
   public void setChoiceList(IChoiceListImpl choiceList)
   {
      assertTemplateCell();

      assertModifier();
      // The argument must be a ChoiceListImpl, or this cast fails.
      this.modifier.setChoiceList((ChoiceListImpl)choiceList);
   }
   
   ///
   /// Returns true if values not in the cell's choice list are allowed.
   ///
   public boolean isAllowOtherValues()
   {
      assertTemplateCell();
      
      if (this.modifier != null && this.modifier.isAllowOtherValuesModified())
      {
         return this.modifier.isAllowOtherValues();
      }
      else
      {
         return this.templateCell.isAllowOtherValues();
      }
   }
   
   ///
   /// Sets whether values not in the cell's choice list are allowed.
   ///
   public void setAllowOtherValues(boolean allowOtherValues)
   {
      assertTemplateCell();
      
      assertModifier();
      this.modifier.setAllowOtherValues(allowOtherValues);
   }
   
   ///
   /// Returns the number of values in a column cell.
   ///
   public int getValueCount()
   {
      // Rows are counted without evaluation. For a field with a template, the count follows the
      // visible row count even though only slot 0 is used.
      return this.valueList.size();
   }

   ///
   /// Returns the value of a field cell.
   ///
   /// @return the value
   /// @throws FormException if an error occurs
   ///
   public ValueImpl getValue()
   {
      if (this.isColumn)
      {
         throw new FormException(FormExceptionType.InvalidArgument,
               UserContext.getString("DataCell.getValue.notAField", 
               "You cannot call this method on a column cell."));
      }
      // Evaluation runs before the read, so a calculated field returns a current value instead of
      // a stale one.
      evaluate(0);
      return (ValueImpl)this.valueList.get(0);
   }

   ///
   /// Returns the value of a column cell row.
   ///
   /// @param row the row
   /// @return the value
   /// @throws FormException if an error occurs
   ///
   public ValueImpl getValue(int row)
   {
      if (!this.isColumn)
      {
         throw new FormException(FormExceptionType.InvalidArgument,
               UserContext.getString("DataCell.getValue.notAColumn", 
               "You cannot call this method on a field cell."));
      }
      
      String rowMessage = UserContext.getString("DataCell.getValue.invalidRow", 
            "The \"row\" argument is invalid.");

      if (row < 0)
      {
         throw new FormException(FormExceptionType.InvalidArgument, rowMessage);
      }
      
      // The upper bound is checked before evaluation. For example, with 3 rows, row 3 throws.
      if (row >= this.valueList.size())
      {
         throw new FormException(FormExceptionType.InvalidArgument, rowMessage);
      }

      evaluate(row);

      return (ValueImpl)this.valueList.get(row);
   }

   ///
   /// Returns all values of a column cell.
   ///
   /// @return the values
   /// @throws FormException if an error occurs
   ///
   public ValueImpl[] getValues()
   {
      if (!this.isColumn)
      {
         throw new FormException(FormExceptionType.InvalidArgument,
               UserContext.getString("DataCell.getValues.notAColumn", 
               "You cannot call this method on a field cell."));
      }
      
      this.evaluate(AllRows);
      
      // The returned array is new, but its elements are the cell's own ValueImpl objects.
      return (ValueImpl[])this.valueList.toArray(
            new ValueImpl[this.valueList.size()]);
   }

   ///
   /// Sets the value of a field cell.
   ///
   /// @param value the value
   /// @throws FormException if an error occurs
   ///
   public void setValue(ValueImpl value)
   {
      if (this.isColumn)
      {
         throw new FormException(FormExceptionType.InvalidArgument,
               UserContext.getString("DataCell.setValue.notAField", 
               "You cannot call this method on a column cell."));
      }
      setTheValue(value, 0);
   }

   ///
   /// Sets the value of a column cell row.
   ///
   /// @param value the value
   /// @param row   the row
   /// @throws FormException if an error occurs
   ///
   public void setValue(ValueImpl value, int row)
   {
      if (!this.isColumn)
      {
         throw new FormException(FormExceptionType.InvalidArgument,
               UserContext.getString("DataCell.setValue.notAColumn", 
               "You cannot call this method on a field cell."));
      }
      
      if (row < 0)
      {
         throw new FormException(FormExceptionType.InvalidArgument,
               UserContext.getString("DataCell.setValue.invalidRow",
               "The \"row\" argument is invalid."));
      }
      
      setTheValue(value, row);
   }

   ///
   /// Sets all values of a column cell.
   ///
   /// @param values the values
   /// @throws FormException if an error occurs
   ///
   public void setValues(ValueImpl[] values)
   {
      if (!this.isColumn)
      {
         throw new FormException(FormExceptionType.InvalidArgument,
               UserContext.getString("DataCell.setValues.notAColumn", 
               "You cannot call this method on a field cell."));
      }
      
      if (this.templateCell != null)
      {
         // Get the set of values formatted into their canonical form.

         ValueImpl[] formattedValues = getFormattedValues(values, true);

         // Ensure the minimum extent of the table is large enough.

         this.table.ensureMinimumExtent(formattedValues.length);

         // Copy incoming values into the value list.

         int listExtent = valueList.size();
         int i;
         
         for (i = 0; i < formattedValues.length; i++)
         {
            // Only rows whose value actually changes are written, so unchanged rows do not notify
            // dependents.
            if (!((ValueImpl)valueList.get(i)).equals(formattedValues[i]))
            {
               setValueWithFlags(formattedValues[i], i, true, false, true);
            }
         }
         
         // Set any remaining values to their default value.

         for (; i < listExtent; i++)
         {
            // Any check box style other than -1 resets a row to false; all other cells reset to a
            // null value. For example, 5 rows set from 2 values leaves rows 2-4 reset.
            ValueImpl nullValue = this.templateCell.getCheckBoxStyle() != TemplateCell.CB_NONE 
                  ? new ValueImpl(false) : new ValueImpl();
            if (!((ValueImpl)this.valueList.get(i)).equals(nullValue))
            {
               setValueWithFlags(nullValue, i, true, false, true);
            }
         }
      }
      
      else
      {
         // A column with no template is replaced outright. Its length becomes the incoming count,
         // which can be 0, and no dependents are notified.
         ValueImpl[] formattedValues = getFormattedValues(values, true);
         
         this.valueList.clear();
         this.validList.clear();
         this.modifiedList.clear();
         
         ensureMinimumExtent(formattedValues.length);

         for (int i = 0; i < formattedValues.length; i++)
         {
            setValueWithFlags(formattedValues[i], i, true, false, false);               
         }
      }
      
      // Clearing the gap flag stops a later merge without "force" from overwriting values set
      // explicitly here.
      this.gap = false;
   }

   ///
   /// Returns the formatted value of a field cell.
   ///
   /// @param formatStyle the intended use of the returned string
   /// @return the formatted value
   /// @throws FormException if an error occurs
   ///
   public String getValueAsString(FormatStyle formatStyle)
   {
      return formatValueInstance(getValue(), formatStyle);
   }
      
   ///
   /// Returns the formatted value of a column cell row.
   ///
   /// @param formatStyle the intended use of the returned string
   /// @param row         the row
   /// @return the formatted value
   /// @throws FormException if an error occurs
   ///
   public String getValueAsString(FormatStyle formatStyle, int row)
   {
      return formatValueInstance(getValue(row), formatStyle);
   }
      
   ///
   /// Returns the formatted values of a column cell.
   ///
   /// @param formatStyle the intended use of the returned string
   /// @return the formatted values
   /// @throws FormException if an error occurs
   ///
   public String[] getValuesAsStrings(FormatStyle formatStyle)
   {
      ValueImpl[] values = getValues();
      String[] retVal = new String[values.length];
      
      for (int i = 0; i < values.length; i++)
      {
         retVal[i] = formatValueInstance(values[i], formatStyle);
      }

      return retVal;
   }
      
   ///
   /// Sets the formatted value of a field cell.
   ///
   /// @param formattedValue the formatted value
   /// @param formatStyle    the intended use of the <code>formattedValue</code>
   ///                       argument
   /// @throws FormException if an error occurs
   ///
   public void setValueFromString(String formattedValue, 
         FormatStyle formatStyle)
   {
      setValue(parseValueInstance(formattedValue, formatStyle));
   }
  
   ///
   /// Sets the formatted value of a column cell row.
   ///
   /// @param formattedValue the formatted value
   /// @param formatStyle    the intended use of the <code>formattedValue</code>
   ///                       argument
   /// @param row            the row
   /// @throws FormException if an error occurs
   ///
   public void setValueFromString(String formattedValue, 
         FormatStyle formatStyle, int row)
   {
      setValue(parseValueInstance(formattedValue, formatStyle), row);
   }

   ///
   /// Sets the formatted values of a column cell.
   ///
   /// @param formattedValues the formatted values
   /// @param formatStyle     the intended use of the
   ///                        <code>formattedValues</code> argument
   /// @throws FormException if an error occurs
   ///
   public void setValuesFromStrings(String[] formattedValues, 
         FormatStyle formatStyle)
   {
      ValueImpl[] values = new ValueImpl[formattedValues.length];
      for (int i = 0; i < formattedValues.length; i++)
      {
         values[i] = parseValueInstance(formattedValues[i], formatStyle);
      }
      setValues(values);
   }

   ///
   /// Clears the cell. For a field cell, this sets the value to null; for a 
   /// column custom, it clears all values and trims the number of rows to 0;
   /// for a column built-in, it sets all row values to their default value.
   ///
   /// @throws FormException if an error occurs
   ///
   public void clear()
   {
      if (this.isColumn)
      {
         // A template column keeps its rows and resets them to defaults, while a column with no
         // template drops to 0 rows.
         setValues(new ValueImpl[0]);
      }
      else
      {
         setValue(new ValueImpl());
      }
   }

   ///
   /// Clears a row of a column cell.
   ///
   /// @param row         the row
   /// @throws FormException if an error occurs
   ///
   public void clear(int row)
   {
      // This works only for a column; on a field cell setValue(value, row) throws.
      setValue(new ValueImpl(), row);
   }

   ///
   /// Returns true if the cell is signed.
   ///
   public boolean isSigned()
   {
      // Every field cell on the form is scanned, and reading each value runs its calculation. The
      // match is on the mapped name, which can trigger generating mapped names for the whole form.
      String mappedName = getMappedName();
      
      for (Iterator it = getForm().getCells().iterator(); it.hasNext(); ) 
      {
         CellImpl cell = (CellImpl) it.next();
         
         // Only field signatures supported.

         if (cell.isColumn())
         {
            continue;
         }

         // Check whether the cell value is a signature; if not, skip cell.

         ValueImpl value = cell.getValue();
         if (!value.isSignature())
         {
            continue;
         }

         // Get signed elements.

         SignatureDetailImpl signatureDetail = value.asSignature();

         // Check whether the cell is signed, and if so, return true.

         for (Iterator signedIterator = 
               signatureDetail.getSignedElements().iterator(); 
               signedIterator.hasNext(); )
         {
            SignedElement signedElement = (SignedElement)signedIterator.next();
            if (signedElement.getType() == SignedElementType.Cell 
                  && signedElement.getValue().equals(mappedName))
            {
               return true;
            }
         }
      }

      // If the cell has not been signed, return false.

      return false;
   }

   ///
   /// Verify the signatures in the value at this cell. 
   /// This method cannot be called on a column cell.
   ///
   /// @return the state of the signature (returns <code>NotSigned</code>
   ///      if the field value is not a signature)
   /// @throws FormException if an error occurs
   ///
   public SignatureState verifySignature()
   {
      if (this.isColumn)
      {
         throw new FormException(FormExceptionType.InvalidArgument,
               UserContext.getString("DataCell.verifySignature.notAField", 
               "You cannot call this method on a column cell."));
      }
      
      return verifyTheSignature(0);
   }
   
   ///
   /// Verify the signatures in the value at this cell. This method cannot
   /// be called on a field cell.
   ///
   /// @param row the row
   /// @return the state of the signature (returns <code>NotSigned</code>
   ///      if the column row value is not a signature)
   /// @throws FormException if an error occurs
   ///
   public SignatureState verifySignature(int row)
   {
      if (!this.isColumn)
      {
         throw new FormException(FormExceptionType.InvalidArgument,
               UserContext.getString("DataCell.verifySignature.notAColumn", 
               "You cannot call this method on a field cell."));
      }
      
      if (row < 0)
      {
         throw new FormException(FormExceptionType.InvalidArgument,
               UserContext.getString("DataCell.verifySignature.invalidRow",
               "The \"row\" argument is invalid."));
      }

      return verifyTheSignature(row);
   }   
   
   ///
   /// Performs the actions necessary for auto-increment.
   ///
   /// @return the result of the query
   /// @throws FormException if an error occurs
   ///
   public QueryResponseImpl doAutoIncrement()
   {
      if (this.isColumn)
      {
         throw new FormException(FormExceptionType.InvalidArgument,
               UserContext.getString("DataCell.doAutoIncrement.notAField", 
               "You cannot call this method on a column cell."));
      }

      if (this.templateCell != null)
      {
         QuerySettings querySettings = 
               this.templateCell.getAutoIncrementQuerySettings();
         
         if (querySettings != null)
         {
            // Auto-increment parameters are always calculated against row 0.
            Hashtable queryContext = calculateParameters(
                  querySettings.getCalculations(), 0);
            return querySettings.createQuery(this.form, queryContext).execute();
         }
      }
      
      // The result is null when there is no template cell or no auto-increment query.
      return null;
   }   

   ///
   /// Performs the actions necessary for lookup. This method cannot be called
   /// on a column cell.
   ///
   /// @return the result of the query
   /// @throws FormException if an error occurs
   ///
   public QueryResponseImpl doLookup()
   {
      if (this.isColumn)
      {
         throw new FormException(FormExceptionType.InvalidArgument,
               UserContext.getString("DataCell.doLookup.notAField", 
               "You cannot call this method on a column cell."));
      }
      
      return doTheLookup(0);
   }      

   ///
   /// Performs the actions necessary for lookup. This method cannot be called
   /// on a field cell.
   ///
   /// @param row the row
   /// @return the result of the query
   /// @throws FormException if an error occurs
   ///
   public QueryResponseImpl doLookup(int row)
   {
      if (!this.isColumn)
      {
         throw new FormException(FormExceptionType.InvalidArgument,
               UserContext.getString("DataCell.doLookup.notAColumn", 
               "You cannot call this method on a field cell."));
      }
      
      if (row < 0)
      {
         throw new FormException(FormExceptionType.InvalidArgument,
               UserContext.getString("DataCell.doLookup.invalidRow",
               "The \"row\" argument is invalid."));
      }

      return doTheLookup(row);
   }      

   ///
   /// Determine and return the calculated choices based on a specific row. 
   /// This method should be applicable to both field and column.
   ///
   /// @param row. This is required for both scenarios:
   ///   - A field that calculated choices based on another column row value.
   ///   - A column where the choices change per column row.
   ///
   /// @return the list of calculated choice-list entries or null if no choices.
   ///
   public String[] getValidChoices(int row)
   {
      // Check if this cell has choices.
      
      if (this.templateCell != null)
      {
         ChoiceListImpl calculatedChoiceList = 
               (ChoiceListImpl)getChoiceList();
         if (calculatedChoiceList != null)
         {
            // Calculated choice list. Run the calculation.

            if (calculatedChoiceList.isCalculated())
            {
               Calculation calculation = calculatedChoiceList.
                     getTemplateChoiceList().getCalculation();
               // The row is passed through so the choices can depend on a column row value.
               ValueImpl choicesValue = calculate(calculation, row);
               if (choicesValue.isArray())
               {
                  ValueImpl[] values = choicesValue.asArray();
                  String[] choices = new String[values.length];
                  for (int i = 0; i < values.length; i++)
                  {
                     choices[i] = values[i].asString();
                  }
                  return choices;
               }
               else
               {
                  // A scalar result is returned as a one-element choice array.
                  return new String[] { choicesValue.asString() };
               }
            }

            // Static choice list, return choices.

            else
            {
               return calculatedChoiceList.getChoices();
            }
         }
      }

      // Return null if this cell has no choice list.

      return null;
   }

   ///
   /// Ensures that a template cell exists for this cell.
   ///
   private void assertTemplateCell()
   {
      if (this.templateCell == null)
      {
         String message = UserContext.getString(
               "Cell.assertTemplateCell.templateCellRequired", 
               "This method is not supported for cells which are not defined "
               + "in the template.");
         throw new FormException(FormExceptionType.InvalidArgument,message);
      }
   }
   
   ///
   /// Ensures that this is not a label cell.
   ///
   private void assertNotDisplayAsLabel()
   {
      if (this.templateCell.isDisplayAsLabel())
      {
         String message = UserContext.getString(
               "Cell.assertNotDisplayAsLabel.displayAsLabel", 
               "This method is not supported for label cells.");
         throw new FormException(FormExceptionType.InvalidArgument,message);
      }
   }
   
   ///
   /// Ensures that a <code>CellModifier</code> instance exists for this cell.
   ///
   private void assertModifier()
   {
      if (this.modifier == null)
      {
         // The modifier is created lazily and is keyed by the template cell name, so callers must
         // check for a template cell first. A null modifier means nothing has been overridden.
         this.modifier = new CellModifier(this.templateCell.getName());
      }
   }
   
   ///
   /// Returns the mapped cell name.
   ///
   public String getMappedName()
   {
      if (this.mappedName == null)
      {
         // The mapped name is filled lazily when the form generates mapped names for its cells.
         this.form.generateMappedNames();
      }
      return this.mappedName;
   }

   ///
   /// Sets the mapped cell name.
   ///
   void setMappedName(String mappedName)
   {
      this.mappedName = mappedName;
   }

   ///
   /// Gets the parent table.
   ///
   TableImpl getTable()
   {
      return this.table;
   }

   ///
   /// Sets the parent table.
   ///
   void setTable(TableImpl table)
   {
      this.table = table;
   }
   
   ///
   /// Merges this cell's data into a form, if necessary.
   ///
   void merge(DataImpl data, boolean force, int targetRow)
   {
      // Only merge the cell if the gap flag has been set, 
      // or if "force" is true.

      if (force || this.gap)
      {
         // If the template cell exists, copy values into the form.

         if (this.templateCell != null)
         {
            // If a column, copy the values into the value array;
            // otherwise set the single value.  Set flags to:
            //   - Mark as valid.
            //   - Mark as modified.
            //   - Notify dependencies.
            if (this.isColumn)
            {
               // Merge formatting passes throwOnError false, so an entry that cannot be parsed
               // becomes a null value instead of aborting the merge.
               ValueImpl[] values = formatValuesForMerge(data);
               
               
               // Copy column values.

               if (values.length == 1 && targetRow > -1)
               {
                  table.ensureMinimumExtent(targetRow + 1);
                  // Merged values are marked valid and modified, and dependents are notified.
                  setValueWithFlags(values[0], targetRow, true, true, true);                  
               }
               else
               {
                  // With no targetRow (-1), even a single value is written to row 0, and every row
                  // after the incoming count is reset to a plain null value.
                  table.ensureMinimumExtent(values.length);
                  int listExtent = valueList.size();
                  
                  int i;
                  for (i = 0; i < values.length; i++)
                  {
                     setValueWithFlags(values[i], i, true, true, true);               
                  }

                  // Set remaining column values to default value.

                  for (; i < listExtent; i++)
                  {
                     setValueWithFlags(new ValueImpl(), i, true, true, true);               
                  }
               }
            }
            else
            {
               setValueWithFlags(formatValueForMerge(data), 0, true, true, true);               
            }   
         }
         
         // If the template cell does not exist, copy values into a simple
         // array of ValueImpl objects.

         else if (this.isColumn)
         {
            // A column with no template is rebuilt to exactly the merged length, without
            // notification.
            ValueImpl[] values = formatValuesForMerge(data);
            this.valueList.clear();
            this.validList.clear();
            this.modifiedList.clear();
            ensureMinimumExtent(values.length);
            for (int i = 0; i < values.length; i++)
            {
               setValueWithFlags(values[i], i, true, true, false);
            }
         }
         else
         {
            setValueWithFlags(formatValueForMerge(data), 0, true, true, false);
         }
         
         // After one merge the gap is closed, so later merges take effect only with "force".
         this.gap = false;
      }
   }

   ///
   /// Notifies any cells which depend upon this cell.
   ///
   void notifyDependencies(int changedRow, boolean invalidate)
   {
      if (this.templateCell != null)
      {
         // If any dependent cell must be updated atOnce, all rows are
         // notified instead of only the changed row.

         if (this.templateCell.getDependentCells() != null)
         {
            // A changedRow of -1 (AllRows) already means every row. Only a specific row can be
            // widened here, and one atOnce dependent is enough to widen it.
            if (changedRow != AllRows)
            {
               for (Iterator it = this.templateCell.getDependentCells().
                     iterator(); it.hasNext();)
               {
                  TemplateCell tc = (TemplateCell)it.next();
                  // Widening to all rows means this cell's row count decides how many rows are
                  // notified. Each dependent template cell must have a calculation, because its
                  // root token is read here without a null check.
                  if (tc.getCalculation().getRootToken().isAtOnce())
                  {
                     changedRow = AllRows;
                     break;
                  }
               }
            }

            if (changedRow == AllRows)
            {
               for (int i = 0; i < this.valueList.size(); i++)
               {
                  this.notifyDependenciesThisRow(i, invalidate);
               }
            }
            else
            {
               this.notifyDependenciesThisRow(changedRow, invalidate);
            }
         }
      }
   }
   
   ///
   /// Returns the validity status of a value.
   ///
   /// @return a boolean indicating the status of the value.
   ///
   boolean isValid(int row)
   {
      if (this.templateCell != null)
      {
         if (this.templateCell.isColumn())
         {
            // A field always uses slot 0, whatever row is passed.
            return ((Boolean)this.validList.get(row)).booleanValue();
         }
         else
         {
            return ((Boolean)this.validList.get(0)).booleanValue();
         }
      }
      else
      {
         // A cell with no template is always treated as valid, because it has no calculation.
         return true;
      }
   }

   ///
   /// Sets a value indicating whether or not the cell is valid.
   ///
   void setValid(int row, boolean status)
   {
      if (this.templateCell != null)
      {
         if (this.templateCell.isColumn())
         {
            this.validList.set(row, status);
         }
         else
         {
            this.validList.set(0, status);
         }
      }
   }

   ///
   /// Returns the modification status of a value.
   ///
   /// @return a boolean indicating the modification status of the value.
   ///
   boolean isModified(int row)
   {
      if (this.templateCell != null)
      {
         if (this.templateCell.isColumn())
         {
            return ((Boolean)this.modifiedList.get(row)).booleanValue();
         }
         else
         {
            return ((Boolean)this.modifiedList.get(0)).booleanValue();
         }
      }
      else
      {
         // A cell with no template always reports modified, and setModified ignores it.
         return true;
      }
   }

   ///
   /// Sets a value indicating whether or not the cell is modified.
   ///
   void setModified(int row, boolean status)
   {
      if (this.templateCell != null)
      {
         if (this.templateCell.isColumn())
         {
            this.modifiedList.set(row, status);
         }
         else
         {
            this.modifiedList.set(0, status);
         }
      }
   }

   ///
   /// Clears the modified status.
   ///
   void clearModified()
   {
      for (int i = 0; i < this.modifiedList.size(); i++)
      {
         this.setModified(i, false);
      }
   }

   ///
   /// Evaluates as necessary.
   ///
   void evaluate(int row)
   {
      if (this.templateCell != null)
      {
         Calculation calculation = this.templateCell.getCalculation();
         if (calculation != null)
         {
            // For a column, if at least one row is still valid, evaluate
            // only the invalid rows.  If all rows need evaluation, evaluate
            // all rows at once to avoid the expense of multiple calculation
            // evaluations.

            if (this.templateCell.isColumn())
            {
               if (row == AllRows)
               {
                  // If no row is valid, one AllRows calculation replaces them all. Otherwise only
                  // the invalid rows are recalculated, one calculation each.
                  boolean atLeastOneRowValid = false;
                  for (int i = 0; i < this.valueList.size(); i++)
                  {
                     if (isValid(i))
                     {
                        atLeastOneRowValid = true;
                        break;
                     }
                  }

                  if (atLeastOneRowValid)
                  {
                     for (int i = 0; i < this.valueList.size(); i++)
                     {
                        if (!isValid(i))
                        {
                           ValueImpl calculatedValue = calculate(calculation, i);
                           if (calculatedValue.isArray())
                           {
                              ValueImpl[] values = calculatedValue.asArray();
                              
                              this.table.ensureMinimumExtent(values.length);

                              // Copy calculated values into the value list.

                              for (int j = 0; j < values.length; j++)
                              {
                                 // Calculated values are stored as valid, not modified, and
                                 // without notification. Dependents were already invalidated when
                                 // this cell was invalidated, because notifyDependenciesThisRow
                                 // recurses through them.
                                 this.setValueWithFlags(
                                       this.parseCalculationResult(values[j]), 
                                       j, true, false, false);
                              }
                              
                              for (int j = values.length; j < this.valueList.size(); j++) 
                              {
                                 this.setValueWithFlags(new ValueImpl(), j, true, false, false);
                              }
                           }
                           else
                           {
                              this.setValueWithFlags(
                                    this.parseCalculationResult(calculatedValue), 
                                    i, true, false, false);
                           }
                        }
                     }
                  }
                  else
                  {
                     // An array result is spread over rows 0..n-1 and every later row is reset to
                     // a null value. For example, a 3-element result on a 5-row column fills rows
                     // 0-2 and nulls rows 3-4. A scalar result is copied into every row.
                     ValueImpl calculatedValue = calculate(calculation, AllRows);
                     if (calculatedValue.isArray())
                     {
                        ValueImpl[] values = calculatedValue.asArray();
                        
                        // The table grows every column to the result length, so the loop below has
                        // an index for each element.
                        this.table.ensureMinimumExtent(values.length);

                        // Copy calculated values into the value list.

                        for (int j = 0; j < values.length; j++)
                        {
                           this.setValueWithFlags(
                                 this.parseCalculationResult(values[j]), 
                                 j, true, false, false);
                        }
                        
                        for (int j = values.length; j < this.valueList.size(); j++) 
                        {
                           this.setValueWithFlags(new ValueImpl(), j, true, false, false);
                        }
                     }
                     else
                     {
                        ValueImpl calculationResult = parseCalculationResult(
                              calculatedValue);
                        for (int i = 0; i < this.valueList.size(); i++)
                        {                  
                           this.setValueWithFlags(calculationResult, i, 
                                 true, false, false);
                        }               
                     }
                  }
               }
               else
               {
                  // For a single row, the calculation runs only when that row is invalid. A valid
                  // row keeps its stored value.
                  if (!isValid(row))
                  {
                     ValueImpl calculatedValue = calculate(calculation, row);
                     if (calculatedValue.isArray())
                     {
                        ValueImpl[] values = calculatedValue.asArray();
                        
                        this.table.ensureMinimumExtent(values.length);
                        // Copy calculated values into the value list.

                        for (int i = 0; i < values.length; i++)
                        {
                           this.setValueWithFlags(
                                 this.parseCalculationResult(values[i]), 
                                 i, true, false, false);
                        }
                        
                        for (int i = values.length; i < this.valueList.size(); i++) 
                        {
                           this.setValueWithFlags(new ValueImpl(), i, true, false, false);
                        }
                     }
                     else
                     {
                        this.setValueWithFlags(
                              this.parseCalculationResult(calculatedValue), 
                              row, true, false, false);
                     }
                  }
               }
            }
            else
            {
               // A field keeps its value in slot 0. The calculation runs only while that slot is
               // invalid.
               if (!isValid(0))
               {
                  this.setValueWithFlags(
                        this.parseCalculationResult(
                              calculate(calculation, 0)), 
                              0, true, false, false);
               }
            }
         }
      }
   }

   ///
   /// Returns the extent of the value list up to the last non-null value
   /// (unchecked check boxes count as empty), or 0 if there is none.
   ///
   int getLastValueExtent()
   {
      for (int i = this.valueList.size() - 1; i >= 0; i--)
      {
         ValueImpl value = (ValueImpl)this.valueList.get(i);
         if (!value.isNull())
         {
            // For a non-null value this line dereferences templateCell, so the cell must have one.
            // For example, [a, null, false] on a check box cell gives 1.
            if (this.templateCell.getCheckBoxStyle() != TemplateCell.CB_NONE && value.isBoolean())
            {
               if (!value.asBoolean())
               {
                  continue;
               }
            }
            return i + 1;
         }
      }
      return 0;
   }

   ///
   /// Runs through the retained value list, appending items as
   /// necessary to ensure the minimum extent.
   ///
   void ensureMinimumExtent(int minimumExtent)
   {
      for (int i = valueList.size(); i < minimumExtent; i++)
      {
         // The value, valid and modified lists always grow together and stay the same length. This
         // method never shrinks them.
         this.valueList.add(
               this.templateCell != null && this.templateCell.getCheckBoxStyle() != TemplateCell.CB_NONE 
               ? new ValueImpl(false) : new ValueImpl());
         // Rows of a calculated cell start invalid so the first read evaluates them. Other rows
         // start valid.
         this.validList.add(this.templateCell == null || 
                            this.templateCell.getCalculation() == null);
         this.modifiedList.add(false);
      }
   }

   ///
   /// Runs through the retained value list, removing items as
   /// necessary to ensure the maximum extent.
   ///
   void ensureMaximumExtent(int maximumExtent)
   {
      // Rows are removed from the end so the remaining indices do not shift while trimming. All
      // three lists are trimmed together.
      for (int i = valueList.size() - 1; i >= maximumExtent; i--)
      {
         this.valueList.remove(i);
         this.validList.remove(i);
         this.modifiedList.remove(i);
      }
   }

   ///
   /// Sets the value of a field cell or a column cell row.
   ///
   /// @param value the value
   /// @param row   the row
   /// @throws FormException if an error occurs
   ///
   private void setTheValue(ValueImpl value, int row)
   {
      // A template column grows through its table so that sibling columns keep the same row count.
      // A field, or a column with no template, grows only its own lists.
      if (this.templateCell != null && this.isColumn)
      {
         this.table.ensureMinimumExtent(row + 1);
      }
      else
      {
         this.ensureMinimumExtent(row + 1);         
      }
      
      // Set the value.

      ValueImpl existingValue = (ValueImpl)valueList.get(row);
      // The value is parsed before the comparison, so input that parses to the current value
      // causes no write and no dependency notification. A parse failure throws before anything
      // changes.
      ValueImpl incomingValue = getFormattedValue(value, true);      
      if (!existingValue.equals(incomingValue))
      {
         // An explicit set stores the value as valid and not modified, and notifies dependents of
         // this row.
         setValueWithFlags(incomingValue, row, true, false, true);
      }
      
      this.gap = false;
   }

   ///
   /// Formats the row value for merging into the form.
   ///
   private ValueImpl formatValueForMerge(DataImpl data)
   {
      // If a list, convert to a single string and parse.

      if (data.isColumn(this.name))
      {
         // Column data merged into a field is combined into one value, converted to a string and
         // parsed by the cell formatter.
         ValueImpl value = new ValueImpl(data.getValues(this.name), false);
         value = new ValueImpl(value.asString());
         return getFormattedValue(value, false); 
      }
      else
      {
         return getFormattedValue(data.getValue(this.name), false);
      }
   }

   ///
   /// Formats the values for merging into the form.
   ///
   private ValueImpl[] formatValuesForMerge(DataImpl data)
   {
      // If not a list, set the incoming value as the first value of the column.

      if (!data.isColumn(this.name))
      {
         // Scalar data merged into a column becomes a one-element array, which then fills row 0 or
         // targetRow.
         return new ValueImpl[] { 
               getFormattedValue(data.getValue(this.name), false) };
      }
      else
      {
         return getFormattedValues(data.getValues(this.name), false);
      }
   }   

   ///
   /// Formats a value using the specified format style.
   ///
   private String formatValueInstance(ValueImpl value, FormatStyle formatStyle)
   {
      // If there is no template cell, we can only format to general style.

      if (formatStyle == FormatStyle.Cell && this.templateCell == null)
      {
         formatStyle = FormatStyle.General;
      }
      
      // If the style is "cell", apply the cell formatter.

      if (formatStyle == FormatStyle.Cell)
      {
         return this.templateCell.getFormatter().format(value).asString();
      }
      
      // If general style, just return the string value.

      else if (formatStyle == FormatStyle.General)
      {
         return value.asString();
      }
      
      // Other styles use canonical formatting.

      else
      {
         return value.asCanonicalString();
      }
   }

   ///
   /// Parses a formatted string according to the specified format style.
   ///
   private ValueImpl parseValueInstance(String formattedValue, 
         FormatStyle formatStyle)
   {
      // If there is no template cell, we can only format to general style.

      if (formatStyle == FormatStyle.Cell && this.templateCell == null)
      {
         formatStyle = FormatStyle.General;
      }
      
      // If the style is "cell", apply the cell formatter.

      if (formatStyle == FormatStyle.Cell)
      {
         return this.templateCell.getFormatter().parse(new ValueImpl(
               formattedValue));
      }
      
      // If general style, parse according to the format type.

      else if (formatStyle == FormatStyle.General)
      {
         if (this.templateCell != null)
         {
            FormatType formatType = this.templateCell.getFormatType();
            
            if (formatType == FormatType.Text)
            {
               return ValueImpl.parseString(formattedValue);
            }
            else if (formatType == FormatType.Number)
            {
               return ValueImpl.parseNumber(formattedValue);
            }
            else if (formatType == FormatType.Boolean)
            {
               return ValueImpl.parseBoolean(formattedValue);
            }
            else if (formatType == FormatType.Date)
            {
               return ValueImpl.parseDate(formattedValue);
            }
            else if (formatType == FormatType.Time)
            {
               return ValueImpl.parseTime(formattedValue);
            }
            else if (formatType == FormatType.DateTime)
            {
               return ValueImpl.parseDateTime(formattedValue);
            }
            else if (formatType == FormatType.Signature)
            {
               return ValueImpl.parseSignature(formattedValue);
            }
            else if (formatType == FormatType.Picture)
            {
               return ValueImpl.parsePicture(formattedValue);
            }
         }
      }
      
      // Other styles use canonical formatting.
      
      else if (this.templateCell != null)
      {
         FormatType formatType = this.templateCell.getFormatType();
         
         if (formatType == FormatType.Text || 
               formatType == FormatType.Character ||
               formatType == FormatType.Name) 
         {
            return ValueImpl.parseCanonicalString(formattedValue);
         }
         else if (formatType == FormatType.Number)
         {
            return ValueImpl.parseCanonicalNumber(formattedValue);
         }
         else if (formatType == FormatType.Boolean)
         {
            return ValueImpl.parseCanonicalBoolean(formattedValue);
         }
         else if (formatType == FormatType.Date)
         {
            return ValueImpl.parseCanonicalDate(formattedValue);
         }
         else if (formatType == FormatType.Time)
         {
            return ValueImpl.parseCanonicalTime(formattedValue);
         }
         else if (formatType == FormatType.DateTime)
         {
            return ValueImpl.parseCanonicalDateTime(formattedValue);
         }
         else if (formatType == FormatType.Signature)
         {
            return ValueImpl.parseCanonicalSignature(formattedValue);
         }
         else if (formatType == FormatType.Picture)
         {
            return ValueImpl.parseCanonicalPicture(formattedValue);
         }
      }
      
      // Otherwise treat the value as text.
      
      return new ValueImpl(formattedValue);
   }
   
   ///
   /// Perform verifySignature.
   ///
   private SignatureState verifyTheSignature(int row)
   {
      ValueImpl value = null;
      if (this.isColumn)
      {
         // Reading through getValue evaluates the cell's calculation first, so the signature
         // checked is current.
         value = this.getValue(row);
      }
      else
      {
         value = this.getValue();
      }

      if (value.isSignature())
      {
         SignatureDetailImpl signature = value.asSignature();
         String serviceID = signature.getServiceID();

         // Signature service

         if ("SGP8".equals(serviceID) || "QuaS".equals(serviceID))
         {
            // The signature is verified by the service that matches the stored service ID.
            return SigningService.getISignInstance().verify(this, row);
         }

         // Ink signature service

         else if ("IInk".equals(serviceID))
         {
            return SigningService.getISignInkInstance().verify(this, row);
         }
         
         // Unknown service

         else
         {
            // For an unknown service, only NotVerified is turned into UnsupportedService, and that
            // state is stored on the signature. Any other state is returned unchanged.
            if (signature.getState() == SignatureState.NotVerified)
            {
               signature.setState(SignatureState.UnsupportedService);
            }
            return signature.getState(); 
         }
      }
      else
      {
         return SignatureState.NotSigned;
      }
   }
   
   ///
   /// Perform doLookup.
   ///
   private QueryResponseImpl doTheLookup(int row)
   {
      if (this.templateCell != null)
      {
         QuerySettings querySettings = this.templateCell.getLookupQuerySettings();
         if (querySettings != null)
         {
            Hashtable queryContext = calculateParameters(
                  querySettings.getCalculations(), row);
            // These entries are put after the calculated parameters, so a parameter with the same
            // name is replaced.
            queryContext.put("lookupRow", new Integer(row));
            queryContext.put("lookupValue", this.isColumn 
                  ? this.getValue(row) : this.getValue());
            return querySettings.createQuery(this.form, queryContext).execute();
         }
      }
      
      // The result is null when there is no template cell or no lookup query.
      return null;
   }
      
   ///
   /// Calculates all parameters in a query.
   ///
   private Hashtable calculateParameters(Hashtable parameterCalculations, int row)
   {
      Hashtable retVal = new Hashtable();
      
      for (Enumeration enumeration = parameterCalculations.keys();
            enumeration.hasMoreElements(); )
      {
         String name = (String)enumeration.nextElement();
         Calculation calculation = (Calculation)
               parameterCalculations.get(name);
         // Hashtable rejects null values, so each parameter calculation must return a non-null
         // value.
         retVal.put(name, calculate(calculation, row));
      }
      
      return retVal;
   }
   
   ///
   /// Notifies any cells which depend upon this cell for a single row.
   ///
   private void notifyDependenciesThisRow(int row, boolean invalidate)
   {
      if (invalidate)
      {
         if (this.templateCell.isColumn())
         {
            // The column is grown first so that setValid has an entry at this row index.
            this.ensureMinimumExtent(row + 1);         
         }   
         this.setValid(row, false);
      }

      for (Iterator it = this.templateCell.getDependentCells().iterator(); 
            it.hasNext();)
      {
         // Get the dependent CellImpl.

         TemplateCell tc = (TemplateCell)it.next();
         CellImpl dependent = (CellImpl)this.form.getCells().get(
               tc.getName());

         if (tc.isColumn())
         {
            // The dependent column is grown to include this row before its isValid and isModified
            // flags are read at that index.
            dependent.ensureMinimumExtent(row + 1);
         }
         
         // Recurse to dependent cell dependencies, but only if necessary to 
         // avoid infinite recursion.

         if (dependent.isValid(row) && !dependent.isModified(row))
         { 
            dependent.notifyDependencies(row, true);
         }
      }
   }

   ///
   /// Returns a formatted copy of the incoming value.
   ///
   private ValueImpl getFormattedValue(ValueImpl value, boolean throwOnError)
   {
      if (this.templateCell != null)
      {
         try
         {
            // An array is rejected by throwing inside the try block. It is therefore handled like
            // a parse failure: wrapped as ChainedException when throwOnError is true, otherwise
            // replaced by a null value.
            if (value.isArray())
            {
               throw new FormException(FormExceptionType.InternalError, null);
            }
            value = this.templateCell.getFormatter().parse(value);
         }
         catch (Throwable e)
         {
            if (throwOnError)
            {
               throw new FormException(FormExceptionType.ChainedException, 
                     null, e);
            }
            else
            {
               value = new ValueImpl();
            }
         }
      }
      // Without a template cell, the incoming value is returned as given and is not parsed.
      return value;
   }

   ///
   /// Returns an array of formatted copies of the incoming values.
   ///
   private ValueImpl[] getFormattedValues(ValueImpl[] values, boolean throwOnError)
   {
      ValueImpl[] retVal = new ValueImpl[values.length];
      for (int i = 0; i < values.length; i++)
      {
         retVal[i] = getFormattedValue(values[i], throwOnError);
      }                  
      return retVal;
   }
   
   ///
   /// Sets value, valid, and modified indicators with optional dependency
   /// notification.
   ///
   private void setValueWithFlags(ValueImpl value, int row, boolean valid, 
         boolean modified, boolean notifyDependencies)
   {
      // Set the value, valid, and modified flags.

      this.valueList.set(row, value);
      setValid(row, valid);
      setModified(row, modified);

      // Notify dependencies.

      if (notifyDependencies)
      {
         this.notifyDependencies(row, false);
      }  
   }

   ///
   /// Does all values of a column cell contain a valid status?
   ///
   /// @return true if all values contain a valid status
   ///
   private boolean allValid()
   {      
      for (int i = 0; i < this.valueList.size(); i++)
      {         
         if (!isValid(i))
         {
            return false;
         }
      }
      return true;
   }

   ///
   /// Parses the result of an evaluated calculation
   ///
   private ValueImpl parseCalculationResult(ValueImpl value)
   {
      try
      {
         // Any failure while parsing a calculation result gives a null value, so calculation
         // output never raises an error from here. This method needs a template cell, and evaluate
         // only calls it when one exists.
         return this.templateCell.getFormatter().parse(value);
      }
      catch (Throwable e)
      {}

      return new ValueImpl();
   }
   
   ///
   /// Calculates a value for this cell. If this is a column, must supply
   /// a row value.
   ///
   private ValueImpl calculate(Calculation calculation, int row)
   {
      // Set the currentEvaluationCell to this object during the calculation.

      // The previous evaluation cell is saved and restored in finally. A calculation that reads
      // another calculated cell nests this call, and the outer caller must get its own cell back
      // even if evaluation throws.
      CellImpl previousEvaluationCell = this.form.getCurrentEvaluationCell();

      try
      {
         this.form.setCurrentEvaluationCell(this);
         return calculation.getRootToken().evaluate(this.form, row);

      }
      finally
      {
         // Restore the old evaluation cell object.

         this.form.setCurrentEvaluationCell(previousEvaluationCell);
      }
   }
         
   ///
   /// Validate the current data
   ///
   public void validate(boolean forSubmitter)
   {
      if (this.templateCell != null)
      {
         // Perform CheckCalculation.  Note that although the calculation can
         // evaluate a column, the returned value must always be a single
         // string.

         Calculation checkCalculation = this.templateCell.getCheckCalculation();
         if (checkCalculation != null)
         {
            // The check calculation runs max(value count, visible row count) times, even for a
            // field. For example, a column with 2 values and 5 visible rows is checked for rows
            // 0-4.
            int maxLoop = Math.max(this.getValueCount(), this.templateCell.getVisibleRowCount());
            for (int i = 0; i < maxLoop; i++) 
            {
               String result = 
                  this.calculate(checkCalculation, i).asString();

               // The result is split on "|".  A single token is the test
               // result; otherwise the second token is the test result and
               // an optional third token is the message.

               String[] s = StringUtils.split(result, "|");
               
               if (s.length > 0) 
               {
                  // "ok|true|Looks odd" tests "true" with the message "Looks odd". "false" alone
                  // fails with the default message.
                  int j  = (s.length == 1) ? 0 : 1;
                  ValueImpl boolvi = 
                        new ValueImpl(s[j]);

                  // Only a boolean equivalent test result is checked.

                  if (boolvi.isBooleanEquivalent()) 
                  {
                     boolean bool = boolvi.asBoolean();
                     String message = (s.length > 2) ? s[2] : "";

                     // A true result passes silently only when there is no message, or when
                     // validating for the submitter. The first failing row throws and ends
                     // validation.
                     if (!bool || (message.length() > 0 && !forSubmitter))
                     {
                        if (message.length() == 0) 
                        {
                           message = UserContext.getString(
                                 "CellImpl.validate.CheckFuncAlert", 
                                 "The entered value is not valid for this cell."); 
                        }

                        if (bool)
                        {
                           throw new FormException(
                                 FormExceptionType.CheckCalculationWarning,
                                 UserContext.getString(
                                       "CellImpl.validate.checkFunctionWarning",
                                       "Cell \"{0}\" returned the following check calculation warning. \"{1}\"",
                                       this.name, message));
                        }
                        else 
                        {
                           throw new FormException(
                                 FormExceptionType.CheckCalculationError,
                                 UserContext.getString(
                                       "CellImpl.validate.checkFunctionError",
                                       "Cell \"{0}\" returned the following check calculation error. \"{1}\"",
                                       this.name, message));
                        }
                     }
                  }
               }
            }
         }

         // Check the entry type requirement.
         
         EntryType entryType = this.templateCell.getEntryType();
   
         // Required is always enforced. Recommended is enforced only when not validating for the
         // submitter.
         if (entryType == EntryType.Required 
               || (entryType == EntryType.Recommended && !forSubmitter))
         {
            if (this.isColumn)
            {
               ValueImpl[] values = getValues();

               // A column must hold at least the visible row count of values, and none of them may
               // be null. For example, 2 values with 3 visible rows throws.
               if (values.length < this.templateCell.getVisibleRowCount())
               {
                  throwEntryTypeException(entryType);
               }

               for (int i = 0; i < values.length; i++)
               {
                  if (values[i].isNull())
                  {
                     throwEntryTypeException(entryType);
                  }
               }
            }
            else
            {
               if (getValue().isNull())
               {
                  throwEntryTypeException(entryType);
               }
            }
         }
      }
   }

   ///
   /// Throws a entry type exception based upon the required argument.
   ///
   private void throwEntryTypeException(EntryType entryType)
   {
      // Entry types other than Required and Recommended return without throwing.
      if (entryType == EntryType.Required)
      {
         throw new FormException(FormExceptionType.EntryTypeRequired,
               UserContext.getString("CellImpl.validate.ReqAlert",
               "You are required to enter a value in cell \"{0}\".", this.name));
      }
      else if (entryType == EntryType.Recommended)
      {
         throw new FormException(FormExceptionType.EntryTypeRecommended,
               UserContext.getString("CellImpl.validate.RecomAlert",
               "It is recommended that you enter a value in cell \"{0}\".", this.name));
      }
   }

   ///
   /// The form this cell belongs to.
   ///
   private FormImpl form;

   ///
   /// The enclosing template cell
   ///
   private TemplateCell templateCell;
   
   ///
   /// Cell name
   ///
   private String name;

   ///
   /// boolean indicating whether this cell is a column
   ///
   private boolean isColumn;
   
   ///
   /// The mapped cell name. Mapped names are used internally.  However,
   /// the application may need to know the mapped name of a cell for use 
   /// in a calculation, so it is made available.
   ///
   private String mappedName = null;   

   ///
   /// The parent table for columns.
   ///
   private TableImpl table = null;

   ///
   /// The choice list for this cell.
   ///
   private ChoiceListImpl choiceList = null;

   ///
   /// The modifier for this cell.
   ///
   private CellModifier modifier = null;

   ///
   /// Internal list for retaining values: one for a field, one per row for a
   /// column.
   ///
   private ArrayList valueList = new ArrayList();

   ///
   /// Internal list for retaining validity states.
   ///
   private ArrayList validList = new ArrayList();

   ///
   /// Internal list for retaining modified states.
   ///
   private ArrayList modifiedList = new ArrayList();

   ///
   /// boolean which determines whether a gap has been left for this cell.
   /// While true, merge takes effect without the "force" parameter.
   ///
   private boolean gap = true;

   ///
   /// Constant used to refer to all rows of a column.
   ///
   public static final int AllRows = -1;
}
