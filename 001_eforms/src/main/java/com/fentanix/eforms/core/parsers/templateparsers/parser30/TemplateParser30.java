package com.fentanix.eforms.core.parsers.templateparsers.parser30;

import com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory;
import com.fentanix.eforms.core.parsers.templateparsers.QuerySettingsParser;
import com.fentanix.eforms.core.parsers.templateparsers.TemplateParser;
import com.fentanix.eforms.core.queries.QuerySettings;
import com.fentanix.eforms.core.queries.QueryType;
import com.fentanix.eforms.core.templatemodel.ColorSetting;
import com.fentanix.eforms.core.templatemodel.TemplateImpl;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.xml.NodeWrapper;

/**
 * Parses version 3.0 XML templates.
 */
public class TemplateParser30 extends TemplateParser {
   /**
    * instance of DataModelParser30
    */
   protected DataModelParser30 dataModelParser30 = null;

   /**
    * Constructor to create an instance.
    */
   public TemplateParser30(AbstractParserFactory factory) {
      super(factory);
      // This parser makes its own DataModelParser30 rather than asking the factory. parseDataModel
      // therefore uses an instance separate from the factory's cached one.
      this.dataModelParser30 = new DataModelParser30(factory);
   }

   /**
    * Parses the form (page) width and height.
    * @param template target template
    * @param node source XML node
    */
   protected void parseFormLayout(TemplateImpl template, NodeWrapper node) {
      // Both dimensions come from attributes of the same pageSize element.
      template.setDefaultHeight(
         node.getIntValue("templateInfo/layout/pageSize/@height"));
      template.setDefaultWidth(
         node.getIntValue("templateInfo/layout/pageSize/@width"));
   }

   /**
    * Parses the paper and background color settings for the template.
    * @param template target template
    * @param node source XML node
    */
   protected void parsePaperColor(TemplateImpl template, NodeWrapper node) {
      // Paper and background colors go through the same color handler, each from its own color
      // child element.
      template.setPaperColor((ColorSetting)colorHandler.parse(template,
         node.getChildByXPath("templateInfo/layout/paperColor/color")));
      template.setBackgroundColor((ColorSetting)colorHandler.parse(template,
         node.getChildByXPath("templateInfo/layout/backgroundColor/color")));
   }

   /**
    * Parses the tracking cell.
    * @param template target template
    * @param node source XML node
    */
   protected void parseTrackingCell(TemplateImpl template, NodeWrapper node) {
      String cellName = node.getStringValue("tracking/matchField");
      // When matchField is absent, no tracking cell is set.
      if (cellName != null)
         template.setTrackingCell(template.getCells().find(cellName));
   }

   /**
    * Parses the data submission (query) information.
    * @param template target template
    * @param node source XML node
    */
   protected void parseDataSubmission(TemplateImpl template, NodeWrapper node) {
      // Only the first dataSubmission node that passes the check is used; later ones are ignored.
      // If none qualifies, the submit query settings are never set.
      NodeWrapper[] qNodes = node.getChildrenByXPath("dataSubmission");
      for (int i=0; i<qNodes.length; i++) {
         NodeWrapper qNode = qNodes[i];
         if (!qNode.isEmpty()
            && !"Macintosh".equals(qNode.getStringValue("@platform"))) {
            // use the first non-empty, non-Macintosh query settings
            ((QuerySettingsParser)submitActionHandler).setType(
               QueryType.Submit);
            // setType runs just before parse so this parse runs with the Submit type.
            template.setSubmitQuerySettings((QuerySettings)(
                  submitActionHandler).parse(template, qNode));
            // Stopping here keeps a later qualifying node from overwriting the settings already
            // chosen.
            break;
         }
      }
   }

   /**
    * parses the data model
    * @param dmObject the data model object
    * @param parentNode the parent XML node
    */
   protected void parseDataModel(TemplateObject dmObject, NodeWrapper parentNode) {
      // This delegates to the instance created in the constructor.
      dataModelParser30.parse(dmObject, parentNode);
   }
   
}
