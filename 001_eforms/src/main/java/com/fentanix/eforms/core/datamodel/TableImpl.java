package com.fentanix.eforms.core.datamodel;

import com.fentanix.eforms.core.platforms.interfaces.ICellImpl;
import com.fentanix.eforms.core.templatemodel.TemplateCell;
import com.fentanix.eforms.core.templatemodel.TemplateTable;

import java.util.Iterator;

/**
 * Binds a template table's columns to the form's cells and keeps their value extents aligned.
 */
public class TableImpl
{

	private FormImpl form;
	private TemplateTable templateTable;

	public TableImpl(FormImpl form, TemplateTable templateTable)
	{
		this.form = form;
		this.templateTable = templateTable;
		columns = new CellCollectionImpl(form);
		for (Iterator iter = templateTable.getColumns().iterator(); iter.hasNext();)
		{
			TemplateCell templateCell = (TemplateCell) iter.next();
			// The form's cells must be CellImpl instances. Each one gets a back-reference to this
			// table.
			CellImpl cell = (CellImpl) form.getCells().get(templateCell.getName());
			columns.add(cell);
			cell.setTable(this);
		}
	}

	public FormImpl getForm()
	{
		return form;
	}

	public TemplateTable getTemplateTable()
	{
		return templateTable;
	}

	public CellCollectionImpl getColumns()
	{
		return columns;
	}

	public ICellImpl getColumn(int index)
	{
		return columns.get(index);
	}

	public ICellImpl getColumn(String name)
	{
		return columns.get(name);
	}

	public ICellImpl findColumn(String name)
	{
		return columns.find(name);
	}

	/**
	 * Passes the largest last-value extent to every column. For example, extents 3, 5 and 2 give
	 * 5. With no columns, 0 is passed.
	 */
	void adjustExtent()
	{
		int extent = 0;
		for (Iterator iter = columns.iterator(); iter.hasNext();)
		{
			CellImpl column = (CellImpl) iter.next();
			extent = Math.max(extent, column.getLastValueExtent());
		}
		ensureMaximumExtent(extent);
	}

	void ensureMinimumExtent(int extent)
	{
		int[] extents = new int[columns.count()];
		for (int i = 0; i < extents.length; i++)
		{
			CellImpl column = (CellImpl) columns.get(i);
			extents[i] = column.getValueCount();
			column.ensureMinimumExtent(extent);
		}
		// The new rows of a calculated column start invalid, so the cells that depend on them are
		// invalidated as for a row that changes. Each column's old extent is read before any notice,
		// because a notice grows the columns that depend on the notifying one.
		for (int i = 0; i < extents.length; i++)
		{
			CellImpl column = (CellImpl) columns.get(i);
			for (int row = extents[i]; row < extent; row++)
			{
				if (!column.isValid(row))
				{
					column.notifyDependencies(row, true);
				}
			}
		}
	}

	void ensureMaximumExtent(int extent)
	{
		for (Iterator iter = columns.iterator(); iter.hasNext();)
		{
			CellImpl column = (CellImpl) iter.next();
			column.ensureMaximumExtent(extent);
		}
	}

	private CellCollectionImpl columns = null;
}
