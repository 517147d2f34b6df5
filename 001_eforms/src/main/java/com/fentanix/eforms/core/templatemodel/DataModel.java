package com.fentanix.eforms.core.templatemodel;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * This class should be used to create a data model.
 * The data model contains a list of {@link com.fentanix.eforms.core.templatemodel.DataField DataField} objects.
 * 
 * @see com.fentanix.eforms.core.templatemodel.DataField
 *
 */
public class DataModel 
{
	/**
	 * Add a DataField to the DataModel
	 * @param dField
	 * 			DataField object
	 */
	public void add(DataField dField)
	{
		dataFields.put(dField.getName(), dField);
	}
	
	/**
	 * Get a <code>DataField</code> object by name
	 * @param aName 
	 * 			DataField name
	 * @return
	 * 			A DataField object if found else null.
	 */
	public DataField getDataField(String aName)
	{
		if (dataFields.keySet().contains(aName))
		{
			return (DataField) dataFields.get(aName);
		}
		else
			return null;
	}
	
	/**
	 * Total number of DataFields in the DataModel
	 * @return
	 * 		total count
	 */
	public int count()
	{
		return dataFields.size();
	}
	
	/** 
	 * Remove a dataField from the data model. 
	 * @param dField
	 * 			the DataField object
	 */
	public void remove(DataField dField)
	{
		if (dataFields.containsValue(dField))
			dataFields.remove(dField.getName());
	}
	
	/** 
	 * Remove a dataField from the data model by name. 
	 * @param aName
	 * 			data field name
	 */
	public void remove(String aName)
	{
		if (dataFields.keySet().contains(aName))
			dataFields.remove(aName);
	}
	
	/**
	 * Get an iterator for DataFields in the DataModel  
	 * @return 
	 * 		Iterator for DataFields
	 */
	public Iterator getDataFieldsIterator()
	{
		return dataFields.values().iterator();
	}
	
	/**
	 * Get an iterator for DataField names in the DataModel  
	 * @return 
	 * 		Iterator for names
	 */
	public Iterator getNamesIterator()
	{
		return dataFields.keySet().iterator();
	}
	
	/**
	 * Clear the entire DataModel.
	 */
	public void clear()
	{
		dataFields.clear();
	}
	
	private Map dataFields = new Hashtable();
}
