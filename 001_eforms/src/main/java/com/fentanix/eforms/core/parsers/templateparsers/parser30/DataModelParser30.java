/*
 * Builds the template's data model from its XML: each dataModel/dataField element becomes a
 * DataField that is added to the template's DataModel and filled with display name, formatter,
 * cell and check calculations, entry and enable flags, choice-list settings and query settings.
 * The formatter, calculation and query-settings work goes to sub-parsers made once by the factory
 * and reused for every field. The query-settings parser is stateful, so its query type is set just
 * before each lookup or auto-increment parse.
 */
package com.fentanix.eforms.core.parsers.templateparsers.parser30;

import com.fentanix.eforms.api.EntryType;
import com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory;
import com.fentanix.eforms.core.parsers.templateparsers.Parser;
import com.fentanix.eforms.core.parsers.templateparsers.QuerySettingsParser;
import com.fentanix.eforms.core.queries.QuerySettings;
import com.fentanix.eforms.core.queries.QueryType;
import com.fentanix.eforms.core.templatemodel.DataField;
import com.fentanix.eforms.core.templatemodel.DataModel;
import com.fentanix.eforms.core.templatemodel.TemplateImpl;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.templatemodel.calculations.Calculation;
import com.fentanix.eforms.core.templatemodel.formatters.Formatter;
import com.fentanix.eforms.core.xml.NodeWrapper;

/**
 * 3.0 Template parser.
 */
public class DataModelParser30 extends Parser {

    /**
     * The formatter parser.
     */
    private Parser formatterHandler;
    /**
     * The calculation parser.
     */
    private Parser calcHandler;
    /**
     * The query settings parser.
     */
    private Parser querySettingsHandler;

    /**
     * Constructor.
     * @param factory the parser factory
     */
    public DataModelParser30(AbstractParserFactory factory) {
        // Created once here so every field parsed later shares the same three sub-parser
        // instances.
        formatterHandler = factory.createFormatterParser();
        calcHandler = factory.createCalculationParser();
        querySettingsHandler = factory.createQuerySettingsParser();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TemplateObject parse(TemplateObject object, NodeWrapper parentXml) {
        // The object must be a TemplateImpl; any other TemplateObject fails this cast with a
        // ClassCastException before any field is read.
        DataModel model = ((TemplateImpl) object).getDataModel();

        // Get an array of xml elements for each data field.
        NodeWrapper[] fieldXmlArray = parentXml.getChildrenByXPath("dataModel/dataField");

        // Go through each data field, parsing it.
        DataField[] fieldArray = new DataField[fieldXmlArray.length];
        // Fields are handled in document order, so the model receives them in the order they
        // appear under dataModel.
        for (int i = 0; i < fieldXmlArray.length; i++) {
            NodeWrapper fieldNode = fieldXmlArray[i];
            DataField field = fieldArray[i];

            String tempSymName = fieldNode.getStringValue("@symbolicName");
            // The field keeps a reference to the owning template object and is keyed by its
            // symbolicName attribute.
            DataField dataField = new DataField(object, tempSymName);

            // Set Display Label.
            dataField.setDisplayName(fieldNode.getStringValue("displayName"));

            // Add the field to the model.
            model.add(dataField);

            // Get Format XML.
            dataField.setFormatter((Formatter) formatterHandler.parse(dataField, fieldNode.getChildByXPath("format")));

            // Parse Cell Calculation.
            NodeWrapper calcXML = fieldNode.getChildByXPath("cellCalc/calculation");
            // Both calculations are optional; an empty node skips the setter, leaving the field's
            // calculation as it was.
            if (!calcXML.isEmpty()) {
                dataField.setCalculation((Calculation) calcHandler.parse(dataField, calcXML));
            }

            // Parse Cell Check Calculation.
            calcXML = fieldNode.getChildByXPath("check/calculation");
            if (!calcXML.isEmpty()) {
                dataField.setCheckCalculation((Calculation) calcHandler.parse(dataField, calcXML));
            }

            // Direct Data Field Special Attributes.
            boolean displayAsLabel = false;
            boolean enabled = true;
            // Optional is the fallback for a missing or unrecognised dataEntry value, and also for
            // the compound values displayOnly and dataIsLabel.
            EntryType entryType = EntryType.Optional;

            String dataEntryKey = fieldNode.getStringValue("dataOptions/@dataEntry");

            // Matching ignores case, so "REQUIRED" selects Required just as "required" does.
            if ("optional".equalsIgnoreCase(dataEntryKey)) {
                entryType = EntryType.Optional;
            } else if ("recommended".equalsIgnoreCase(dataEntryKey)) {
                entryType = EntryType.Recommended;
            } else if ("required".equalsIgnoreCase(dataEntryKey)) {
                entryType = EntryType.Required;
            }

            // Some entryType values are compound.
            if ("displayOnly".equalsIgnoreCase(dataEntryKey)) { // displayOnly - disabled.
                // Example: dataEntry="displayOnly" gives entry type Optional, enabled false and
                // displayAsLabel false.
                enabled = false;
            } else if ("dataIsLabel".equalsIgnoreCase(dataEntryKey)) { // dataIsLabel - disabled, displayed as label.
                enabled = false;
                // Example: dataEntry="dataIsLabel" gives entry type Optional, enabled false and
                // displayAsLabel true.
                displayAsLabel = true;
            }

            // Set special attributes.
            dataField.setDisplayAsLabel(displayAsLabel);
            dataField.setEnabled(enabled);
            dataField.setEntryType(entryType);
            dataField.setPublished(fieldNode.getBooleanValue("dataOptions/@published", false));
            // A missing clusterID attribute yields 0.
            dataField.setClusterID(fieldNode.getIntValue("format/checkbox/@clusterID", 0));

            // Handle Choice List Properties.
            dataField.setChoiceListName(fieldNode.getStringValue("useChoiceList/@name"));
            dataField.setChoiceListStyleStr(fieldNode.getStringValue("useChoiceList/@style"));
            dataField.setAllowOtherValues(fieldNode.getBooleanValue("useChoiceList/@allowOtherValues"));
            dataField.setChoiceListAutoDisplay(fieldNode.getBooleanValue("useChoiceList/@autoDisplay"));

            // Parse lookup query settings.
            NodeWrapper[] lookupXmlArray = fieldNode.getChildrenByXPath("lookup");
            // Several lookup elements may exist; each qualifying one is passed to
            // setLookupQuerySettings in document order.
            for (int j = 0; j < lookupXmlArray.length; j++) {
                NodeWrapper lookupNode = lookupXmlArray[j];
                if (!lookupNode.isEmpty()) {
                    // Exclude Macintosh Lookup settings
                    String temp = lookupNode.getStringValue("@platform");
                    // Calling equals on the literal means a missing platform attribute counts as
                    // non-Macintosh and is parsed.
                    if (!"Macintosh".equals(temp)) {
                        ((QuerySettingsParser) querySettingsHandler).setType(QueryType.Lookup);
                        dataField.setLookupQuerySettings((QuerySettings) querySettingsHandler.parse(dataField, lookupNode));
                    }
                }
            }

            // Parse Auto-Increment settings.
            NodeWrapper[] autoIncrementXmlArray = fieldNode.getChildrenByXPath("autoIncrement");
            for (int k = 0; k < autoIncrementXmlArray.length; k++) {
                NodeWrapper autoIncrementElement = autoIncrementXmlArray[k];
                if (!autoIncrementElement.isEmpty()) {
                    // Exclude Macintosh Auto-Increment settings
                    String temp = autoIncrementElement.getStringValue("@platform");
                    if (!"Macintosh".equals(temp)) {
                        ((QuerySettingsParser) querySettingsHandler).setType(QueryType.AutoIncrement);
                        dataField.setAutoIncrementQuerySettings((QuerySettings) querySettingsHandler.parse(dataField, autoIncrementElement));
                    }
                }
            }
        }

        // The same object is returned; the results live in its DataModel, filled in place.
        return object;
    }

}
