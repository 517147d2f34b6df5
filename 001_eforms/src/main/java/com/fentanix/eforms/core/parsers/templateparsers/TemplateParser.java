package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.queries.QuerySettings;
import com.fentanix.eforms.core.queries.QueryType;
import com.fentanix.eforms.core.templatemodel.ColorSetting;
import com.fentanix.eforms.core.templatemodel.Script;
import com.fentanix.eforms.core.templatemodel.TemplateCell;
import com.fentanix.eforms.core.templatemodel.TemplateFormProperty;
import com.fentanix.eforms.core.templatemodel.TemplateImpl;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.templatemodel.TemplatePage;
import com.fentanix.eforms.core.templatemodel.calculations.functions.FormPropertyFunction;
import com.fentanix.eforms.core.templatemodel.calculations.functions.Function;
import com.fentanix.eforms.core.templatemodel.calculations.tokens.CalculationToken;
import com.fentanix.eforms.core.templatemodel.calculations.tokens.FunctionCallToken;
import com.fentanix.eforms.core.templatemodel.calculations.tokens.TemplateCellToken;
import com.fentanix.eforms.core.xml.NodeWrapper;

import java.util.Iterator;

/**
 * This class provides a Template Parser.
 *          
 */
public class TemplateParser extends Parser
{
	protected Parser pageHandler;
	protected Parser scriptHandler;
	protected Parser colorHandler;
	protected Parser choiceListHandler;
	protected Parser submitActionHandler;
	
	/**
	 * Class constructor
	 * 
	 * @param parserFactory The factory to use to create parsers
	 */
	public TemplateParser(AbstractParserFactory parserFactory)
	{
		this.choiceListHandler = parserFactory.createChoiceListParser();
		this.colorHandler = parserFactory.createColorParser();
		this.scriptHandler = parserFactory.createScriptParser();
		this.pageHandler = parserFactory.createPageParser();
		this.submitActionHandler = parserFactory.createQuerySettingsParser();
	}
	
	/**
	 * This method parses a color object from the specified XML.  If the color node cannot be found, then a color
	 * built from the given default components is returned
	 * 
	 * @param template		The template object to place the parsed color into.
	 * @param node			The XML to parse.
	 * @param xpath			The xpath for the color node in the XML to parse
	 * @param defaultRed	The default red color component if node cannot be found
	 * @param defaultGreen	The default green color component if node cannot be found
	 * @param defaultBlue	The default blue color component if node cannot be found
	 * @return	The parsed color.  
	 */
	private ColorSetting parseColor(TemplateImpl template, NodeWrapper node, String xpath,
								int defaultRed, int defaultGreen, int defaultBlue)
	{
		ColorSetting color = null;
		NodeWrapper node2 = null;
		if (node != null)
			node2 = node.getChildByXPath(xpath);
		// A missing or empty color node falls back to the given RGB components instead of the
		// color parser.
		if (node2 == null || node2.isEmpty())
		{
			color = new ColorSetting(template);
			color.setRed(defaultRed);
			color.setGreen(defaultGreen);
			color.setBlue(defaultBlue);
		}
		else
			color = (ColorSetting)colorHandler.parse(template, node2);
			
		return color;
	}

	public TemplateObject parse(TemplateObject parentObject, NodeWrapper nodeParam)
	{
		// Returns null when parameter validation fails.
		if (!validateParameters(parentObject, nodeParam)) return null;
		
		// A null node yields a template with no parsed settings.
		TemplateImpl template = new TemplateImpl(null);
		if (nodeParam == null) return template;

		parsePaperColor(template, nodeParam);
		// The defaults are yellow (255, 255, 0) for recommended data and light red (255, 153, 153)
		// for invalid data.
		template.setRecommendedColor(parseColor(template, nodeParam, "errorHandling/recommendData/color", 255, 255, 0));
		template.setRequiredColor(parseColor(template, nodeParam, "errorHandling/invalidData/color", 255, 153, 153));
		
		template.setAllowSave(nodeParam.getBooleanValue("errorHandling/@allowSave"));
		template.setAllowPrint(nodeParam.getBooleanValue("errorHandling/@allowPrint"));
		template.setAllowSend(nodeParam.getBooleanValue("errorHandling/@allowSend"));
		template.setAllowSubmit(nodeParam.getBooleanValue("errorHandling/@allowSubmit"));
		template.setAllowExport(nodeParam.getBooleanValue("errorHandling/@allowExport"));
		
		template.setTemplateID(nodeParam.getStringValue("templateInfo/@id"));
		template.setRevision(nodeParam.getStringValue("templateInfo/@revision"));
		template.setTemplateName(nodeParam.getStringValue("templateInfo/@name"));
		template.setAuthor(nodeParam.getStringValue("templateInfo/@author"));
		template.setOrganization(nodeParam.getStringValue("templateInfo/@organization"));
		template.setDescription(nodeParam.getStringValue("templateInfo/description"));
		template.setHelpUrl(nodeParam.getStringValue("templateInfo/helpURL"));
		
		//parse the toolbarconfig node
		NodeWrapper toolbarConfigNode = nodeParam.getChildByXPath("toolbarConfig");
		// The toolbar configuration is stored as raw outer XML only when present.
		if (!toolbarConfigNode.isEmpty())
			template.setToolbarConfiguration(toolbarConfigNode.getOuterXml(true));
		
        parseDataModel(template, nodeParam);
		
		parseTrackingCell(template, nodeParam);
		parseFormLayout(template, nodeParam);
		parseDataSubmission(template, nodeParam);
		
		choiceListHandler.parse(template, nodeParam);
	
		NodeWrapper [] pages = nodeParam.getChildrenByXPath("page");		
		for (int i=0; i<pages.length; i++)
		{
			TemplatePage page = (TemplatePage)pageHandler.parse(template, pages[i]);
			page.setMasterPage(template.getMasterPage());
			// The page at index 1 becomes the master page and is never added to getPages(). The
			// page at index 0 gets whatever master page the template held before the loop; only
			// pages after index 1 receive this one.
			if(i == 1) //set the master page before adding to pages
			    template.setMasterPage(page);
			else
			  	template.getPages().add(page);
		}
		
		NodeWrapper [] scripts = nodeParam.getChildrenByXPath("scripts/HTMLeFormsJavaScript");
		for (int i=0; i<scripts.length; i++)
		{
		    template.getScripts().add((Script)scriptHandler.parse(template, scripts[i]));
		}
		// This must run after all pages are parsed, because it walks template.getCells(), which is
		// filled as the pages add their cells.
		buildDependencyTree(template);
		return template;
	}
	
	/**
	 * Parses a model object from the specified XML
	 * 
	 * @param parentObject	The parent model object
	 * @param nodeParam		The XML node to parse
	 */
	protected void parseDataModel(TemplateObject parentObject, NodeWrapper nodeParam)
	{
	}
	/**
	 * Parses the data submission node
	 * 
	 * @param parentObject	The parent model object
	 * @param nodeParam		The XML node to parse
	 */
	protected void parseDataSubmission(TemplateImpl parentObject, NodeWrapper nodeParam)
	{
		NodeWrapper dataSubmission = nodeParam.getChildByXPath("dataSubmission");
		if (!dataSubmission.isEmpty())
		{
			((QuerySettingsParser)this.submitActionHandler).setType(QueryType.Submit);
			
			parentObject.setSubmitQuerySettings((QuerySettings)this.submitActionHandler.parse(parentObject, dataSubmission));
		}		
	}
	
	/**
	 * Parses the element name for the cell that is used for displaying submit form status
	 * 
	 * @param parentObject	The parent model object
	 * @param nodeParam		The XML node to parse
	 */
	protected void parseTrackingCell(TemplateImpl parentObject, NodeWrapper nodeParam)
	{
		String trackingCellName = nodeParam.getStringValue("tracking/status/lookup/matchField/@name");
			
		// The cell is looked up only when the attribute yields a non-null name.
		if (trackingCellName != null)
			parentObject.setTrackingCell(parentObject.getCells().find(trackingCellName));
	}
	
	/**
	 * Parses the paper color
	 * 
	 * @param parentObject		The parent model object
	 * @param nodeParam			The XML node to parse
	 */
	protected void parsePaperColor(TemplateImpl parentObject, NodeWrapper nodeParam)
	{
	    parentObject.setPaperColor((ColorSetting)this.colorHandler.parse(parentObject, 
	    							nodeParam.getChildByXPath("templateInfo/paperColor/color")));
	    parentObject.setBackgroundColor((ColorSetting)this.colorHandler.parse(parentObject, 
				nodeParam.getChildByXPath("templateInfo/backgroundColor/color")));
		
	}
	
	/**
	 * Parses the form layout settings 
	 * 
	 * @param parentObject		The parent model object
	 * @param nodeParam			The XML node to parse
	 */
	protected void parseFormLayout(TemplateImpl parentObject, NodeWrapper nodeParam)
	{
	    parentObject.setDefaultHeight(nodeParam.getIntValue("templateInfo/formDefaults/pageSize/@height"));
	    parentObject.setDefaultWidth(nodeParam.getIntValue("templateInfo/formDefaults/pageSize/@width"));		
	}
	
	/**
	 * Overrides to validate that the parent param is null, and therefore can throw an exception.
	 */
	protected boolean validateParent(TemplateObject parentParam)
	{
		// A template is always the root, so any non-null parent throws a FormException with a
		// localised message and an English fallback.
		if (parentParam != null) throw new FormException(FormExceptionType.InternalError, 
				UserContext.getString("TemplateParser.validateParent.notNull", 
						"The parent for TemplateParser must be null."));
		return true; 
	}
	
	/**
	 * During the parsing stage, this is used to link all dependencies to the cells
	 * @param parentTemplate	The template whose cells are linked
	 */
	public void buildDependencyTree(TemplateImpl parentTemplate)
	{
	    Iterator iter = parentTemplate.getCells().iterator();
	    while (iter.hasNext())
	    {
	        TemplateCell cell = (TemplateCell)iter.next();
	        CalculationToken token = null;
	        // Cells without a calculation, or with no root token, have no dependencies to link.
	        if (cell.getCalculation() != null) token = cell.getCalculation().getRootToken();
	        if (token != null)
	        {
			    setCellDependency(parentTemplate, token, cell);
	        }
	    }
	}
	
	/**
	 * Sets the model broadcaster list.(Recursion is used to parse nested tokens)
	 * 
	 * @param parentObject	The parent model object.
	 * @param token			The root of calculation over which to iterate.
	 * @param targetCell	The cell that currently has the calculation being processed..
	 */
	public void setCellDependency(TemplateImpl parentObject, CalculationToken token, TemplateCell targetCell)
	{
		// Arguments are walked depth first, so cells nested in function calls at any depth become
		// sources for the target cell.
		if (token instanceof FunctionCallToken)
		{
			CalculationToken [] childTokens = ((FunctionCallToken)token).getArguments();
			for (int i=0; i < childTokens.length; i++)
			{
				setCellDependency(parentObject, childTokens[i], targetCell);
			}
		}
		
		if (token instanceof TemplateCellToken)
		{
			TemplateCell sourceCell = ((TemplateCellToken)token).getTemplateCell();
			// The contains check keeps a target from being listed twice when one calculation
			// refers to the same cell more than once.
			if (!sourceCell.getDependentCells().contains(targetCell))
			{
				sourceCell.getDependentCells().add(targetCell);
			}
		}

		// A function call is checked again after its arguments, so it can both recurse and
		// register a form property dependency.
		if (token instanceof FunctionCallToken)
		{
			Function function = ((FunctionCallToken)token).getFunction();

			if (function instanceof FormPropertyFunction)
			{				
				TemplateFormProperty formProperty = parentObject.getFormProperty(((FormPropertyFunction)function).getFormPropertyType());
				if (! formProperty.getDependentCells().contains(targetCell))
				{
					formProperty.getDependentCells().add(targetCell);
				}
			}
		}
		
	}
}
