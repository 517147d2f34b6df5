package com.fentanix.eforms.core.templatemodel;

import com.fentanix.eforms.core.renderers.RendererImpl;
import com.fentanix.eforms.core.templatemodel.calculations.Calculation;

import java.util.ArrayList;

/**
 * A named list of choices, either enumerated strings or produced by a calculation.
 */
public class TemplateChoiceList extends TemplateObject
{	
	public TemplateChoiceList( TemplateObject parent)
	{
		super(parent);
	}
	
	/**
	 * Get field name.
	 @ return field name.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Set field name.
	 * @param name field name.
	 */
	public void setName( String name) {
		this.name = name;
	}

	/**
	 * Get the index of this choice list
	 * @return the index.
	 */
	public int getIndex() {
		return index;
	}
	/**
	 * Set the index of this choice list.
	 * @param index the index.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Get the choices for this choice list
	 * @return the choices for this choice list
	 */
	public String[] getChoices()
	{
		// Returns a new array, so changes to it do not alter the stored choices.
		String [] results = new String[choices.size()];
		choices.toArray(results);
		return results;
	}

	/**
	 * Set the choices for this choice list
	 * @param choices the choices for this choice list
	 */
	public void setChoices( String[] choices)
	{
		// Replaces all existing choices. The list is cleared before the array is read, so a null
		// argument empties it and then throws.
		this.choices.clear();
		for (int i = 0; i < choices.length; i++)
		{
			this.choices.add(choices[i]);
		}
	}

	/**
	 * Add a value for this choice list
	 * @param value the choice to be added
	 */
	public void addItem( String value)
	{
		// Appends without checking, so duplicate and null values are kept.
		choices.add(value);
	}

	/**
	 * Is this choice caclulated, rather than enumerated?
	 * @return is it calculated?
	 */
	public boolean isCalculated() {
		// Calculated only when a calculation is set. Any enumerated choices are kept either way.
		return calculation != null;
	}

	/**
	 * get calculation
	 * @return Calculation.
	 */
	public Calculation getCalculation(){
		return calculation;
	}
	/**
	 * Set Calculation
	 * @param calc calculation object.
	 */
	public void setCalculation(Calculation calc){
		calculation = calc;
	}

	/**
	 * Choice lists draw nothing themselves.
	 * @param renderer the rendering sink.
	 */
	public void render( RendererImpl renderer)
	{
	}

	/** field name */
	private String name = null;

	/** index of this choice list, if more than one choice list.*/
	private int index = -1;

	/** the calculation of this choicelist, if calculated */
	private Calculation calculation = null;

	/** the array of choices for this choicelist */
	private ArrayList choices = new ArrayList();

}
