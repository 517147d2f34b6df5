/*
 * Describes a named data field of a form template: how its value is calculated and checked, its
 * entry type, its formatter, the choice list it offers and how, and query settings for
 * auto-increment and lookups. Most members are stored and returned as given. The choice-list style
 * is held as an int index into TemplateCell.kChoiceStyles, and the string getter and setter
 * convert through that array. The dependent-cells list is created once and handed out by
 * reference, so callers fill it in place.
 */
package com.fentanix.eforms.core.templatemodel;

import com.fentanix.eforms.api.EntryType;
import com.fentanix.eforms.core.queries.QuerySettings;
import com.fentanix.eforms.core.templatemodel.calculations.Calculation;
import com.fentanix.eforms.core.templatemodel.formatters.Formatter;
import com.fentanix.eforms.core.utilities.Misc;

import java.util.ArrayList;

/**
 * This class represents a data field, which may also be displayed as a label.
 * 
 */

public class DataField extends TemplateObject
{
    private String name = null;
    private String displayName;
    private Calculation calculation = null;
    private Calculation checkCalculation = null;
    /**
     * There is no setter; getDependentCells returns this same list, so callers that add to it
     * change the field's own list.
     */
    private ArrayList dependentCells = new ArrayList();
    private boolean displayAsLabel = false;
    private boolean enabled = true;
    /**
     * A new field is Optional, enabled and not shown as a label.
     */
    private EntryType entryType = EntryType.Optional;
    private String choiceListName;
    /**
     * Index into TemplateCell.kChoiceStyles. An int field starts at 0, so an unset field reports
     * the first entry of that array.
     */
    private int choiceListStyle;
    private boolean choiceListAutoDisplay;
    private boolean allowOtherValues;
    private Formatter formatter;
    /**
     * Both query settings start null and stay null until their setters are called.
     */
    private QuerySettings autoIncrementQuerySettings = null;
    /**
     * The query settings used for lookups
     */
    private QuerySettings lookupQuerySettings = null;
    /**
     * clusterID and published default to 0 and false; this class only stores them.
     */
    private int clusterID;
    private boolean published;


    // construction
    public DataField(TemplateObject prevObj, String name)
    {
        // Only the name is set here. displayName stays null until setDisplayName is called, and
        // getDisplayName does not fall back to name.
        super(prevObj);
        this.name = name;
    }


    // properties
    public String getName()
    {
        return name;
    }


    public void setName(String name)
    {
        this.name = name;
    }


    public Calculation getCalculation()
    {
        return calculation;
    }


    public void setCalculation(Calculation calculation)
    {
        this.calculation = calculation;
    }


    public Calculation getCheckCalculation()
    {
        return checkCalculation;
    }


    public void setCheckCalculation(Calculation checkCalculation)
    {
        this.checkCalculation = checkCalculation;
    }


    public String getDisplayName()
    {
        return displayName;
    }


    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }


    public Formatter getFormatter()
    {
        return formatter;
    }


    public void setFormatter(Formatter formatter)
    {
        this.formatter = formatter;
    }


    public ArrayList getDependentCells()
    {
        return dependentCells;
    }


    public boolean isDisplayAsLabel()
    {
        return displayAsLabel;
    }


    public void setDisplayAsLabel(boolean displayAsLabel)
    {
        this.displayAsLabel = displayAsLabel;
    }


    public boolean isEnabled()
    {
        return enabled;
    }


    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }


    public EntryType getEntryType()
    {
        return entryType;
    }


    public void setEntryType(EntryType entryType)
    {
        this.entryType = entryType;
    }


    public String getChoiceListName()
    {
        return choiceListName;
    }


    public void setChoiceListName(String choiceListName)
    {
        this.choiceListName = choiceListName;
    }


    /**
     * Get style of the choicelist associated with this element.
     */
    public int getChoiceListStyle()
    {
        return choiceListStyle;
    }


    /**
     * Set style of the choicelist associated with this element. See values for
     * @see #getChoiceListStyle()
     */
    public void setChoiceListStyle(int choiceListStyle)
    {
        this.choiceListStyle = choiceListStyle;
    }


    public String getChoiceListStyleStr()
    {
        // Indexes the array directly, so a stored style outside its bounds, such as a negative
        // index, throws ArrayIndexOutOfBoundsException.
        return TemplateCell.kChoiceStyles[getChoiceListStyle()];
    }


    public void setChoiceListStyleStr(String choicelistStr)
    {
        // Misc.indexOf turns the name into its position in TemplateCell.kChoiceStyles, and that
        // position is stored through setChoiceListStyle, so the string and int forms share one
        // field.
        setChoiceListStyle(Misc.indexOf(TemplateCell.kChoiceStyles, choicelistStr));
    }


    public boolean isChoiceListAutoDisplay()
    {
        return choiceListAutoDisplay;
    }


    /**
     * choice list List is auto displayed if true
     */
    public void setChoiceListAutoDisplay(boolean autoDisplay)
    {
        this.choiceListAutoDisplay = autoDisplay;
    }


    /**
     * choice list entry can have entries not in the list.
     */
    public boolean isAllowOtherValues()
    {
        return allowOtherValues;
    }


    public void setAllowOtherValues(boolean allowOtherValues)
    {
        this.allowOtherValues = allowOtherValues;
    }


    public int getClusterID()
    {
        return clusterID;
    }


    public void setClusterID(int clusterID)
    {
        this.clusterID = clusterID;
    }


    public QuerySettings getAutoIncrementQuerySettings()
    {
        return autoIncrementQuerySettings;
    }


    public void setAutoIncrementQuerySettings(QuerySettings autoIncrementQuerySettings)
    {
        this.autoIncrementQuerySettings = autoIncrementQuerySettings;
    }


    public QuerySettings getLookupQuerySettings()
    {
        return lookupQuerySettings;
    }


    public void setLookupQuerySettings(QuerySettings settings)
    {
        this.lookupQuerySettings = settings;
    }


    /**
     * If this flag is set to true it indicates that the information associated with the template
     * cell is published.
     */
    public boolean isPublished()
    {
        return published;
    }


    public void setPublished(boolean publish)
    {
        this.published = publish;
    }

}
