/*
 * Picks one of two shared parser factories from the version attributes on a template's root node,
 * then hands out a parser object for each kind of template element. getInstance checks @version
 * and @readVersion, caps the version at the highest readable one and returns the ParserFactory20
 * instance for 1 and 2 or the ParserFactory30 instance for 3 to 7, creating each only on first
 * demand. Most create methods look their parser up in the instance's parsers map and build and
 * store it on the first request, so later calls on the same factory get that stored object back.
 * Most keys are Class objects, resolved once through classForName and kept in static fields. The
 * three query settings parsers that take a query type use string keys instead.
 */
package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.parsers.templateparsers.parser30.ParserFactory30;
import com.fentanix.eforms.core.queries.QueryType;
import com.fentanix.eforms.core.xml.NodeWrapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A factory creating template parsers.
 *
 */
public abstract class AbstractParserFactory
{
	/** Static instances of the concrete parser factories. */
	private static volatile ParserFactory20 parserFactory20 = null;
	/**
	 * Both factory fields are volatile so that a thread passing the unlocked first check in
	 * getInstance sees a fully built factory. Each is written only inside the padlock block.
	 */
	private static volatile ParserFactory30 parserFactory30 = null;

	/** Lock object for inter-thread synchronization. */
    private static final Object padlock = new Object();


    /** A map of parsers, keyed by parser class or by a parser-specific key string. */
    protected Map parsers = Collections.synchronizedMap(new HashMap(35));


    /**
     * Returns the concrete instance to use for creating the appropriate
     * parser according to the template version.
     *
     * @param	rootNode	the root node of the template
     * @return	the concrete instance to use for creating the node parsers
     */
    public static AbstractParserFactory getInstance(NodeWrapper rootNode)
    {
		// check for a supported version number
		int MIN_READ_VERSION = 1;
		// The switch below maps this value as its highest case. A template whose @version is above
		// it still opens when its @readVersion is within range.
		int MAX_READ_VERSION = 7;
		int readVersion = rootNode.getIntValue("@readVersion", MIN_READ_VERSION);
		int version = rootNode.getIntValue("@version", MIN_READ_VERSION);
		// Only the lower bound of version and the upper bound of readVersion are checked. For
		// example, version 9 with readVersion 6 passes and is treated as 7 below. Version 0 fails,
		// and so does any readVersion of 8 or more, whatever version says.
		if (version < MIN_READ_VERSION || readVersion > MAX_READ_VERSION)
		{
		    // The exception is raised before any factory is touched, so a rejected template leaves
		    // both static fields as they were. The version number is passed as the {0} argument of
		    // the message.
		    throw new FormException(FormExceptionType.InternalError,
                UserContext.getString("AbstractParserFactory.getInstance.badVersion", "Unable to open the template because its version \"{0}\" is not supported.",
                new Integer(version))); //$NON-NLS-1$
		}

		// select the version-specific parser factory
		AbstractParserFactory factory = null;
		// After the check, version is at least 1, so the minimum lies between 1 and 7 and matches
		// one of the listed cases. For example, version 12 becomes 7 and selects ParserFactory30,
		// and version 2 stays 2 and selects ParserFactory20.
		int useVersion = Math.min(version, MAX_READ_VERSION);
		switch (useVersion)
		{
			// Versions 1 and 2 share one ParserFactory20 and so share its cached parsers.
			case 1:
			case 2:
                // The unlocked read skips the lock once the factory exists. The locked re-read
                // stops a thread that was waiting on padlock from building a second instance after
                // another thread has already built one.
                if (parserFactory20 == null)	// first check (no locking)
                {
                    synchronized (padlock)
                    {
                        if (parserFactory20 == null)	// second check (with locking)
                            parserFactory20 = new ParserFactory20();
                    }
                }
                // The field is non-null here, because either the first check found it set or the
                // locked block has just set it.
                factory = parserFactory20;
                break;

			// Versions 3 to 7 all resolve to the same ParserFactory30, so templates of any of
			// these versions get the same parser objects.
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
                // This uses the same double-checked pattern and the same lock as the version 1 and
                // 2 branch.
                if (parserFactory30 == null)	// first check (no locking)
                {
                    synchronized (padlock)
                    {
                        if (parserFactory30 == null)	// second check (with locking)
                            parserFactory30 = new ParserFactory30();
                    }
                }
				// This reads the volatile field again after the block, so the value set under the
				// lock by this thread or another is the one returned.
				factory = parserFactory30;
				break;

			// No value from the Math.min above reaches this branch. If one did, factory would stay
			// null and null would be returned.
			default:	// not supported; should never get here!
				break;
		}

        // The returned factory is a process-wide shared object, so any parser it caches stays in
        // use for every later template of the matching version range.
        return factory;
    }


	/* (non-Javadoc)
	 * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createTemplateParser()
	 */
	public TemplateParser createTemplateParser()
	{
		// The key is the Class object for TemplateParser. The conditional calls classForName only
		// while the static field is still null, then keeps the result for every factory instance.
		Object parser = this.parsers.get(templateParserClass == null ? (templateParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.TemplateParser")) : templateParserClass);
		if (parser == null)
		{
			// TemplateParser is given this factory, so the cached instance belongs to the factory
			// whose map holds it.
			parser = new TemplateParser(this);
			// The field was already set by the lookup above, so the key used for storing is the
			// same Class object used for the lookup.
			this.parsers.put(templateParserClass == null ? (templateParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.TemplateParser")) : templateParserClass, parser);
		}
		// Whatever sits in the map under this key is returned, so callers on the same factory
		// share one TemplateParser.
		return (TemplateParser)parser;
	}

	/**
	 * Class literal for com.fentanix.eforms.core.parsers.templateparsers.TemplateParser
	 */
	static Class templateParserClass;

	/* (non-Javadoc)
	 * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createAlignParser()
	 */
	public Parser createAlignParser()
	{
		// This follows the same lookup-then-store scheme as createTemplateParser, keyed by the
		// AlignParser class.
		Object parser = this.parsers.get(alignParserClass == null ? (alignParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.AlignParser")) : alignParserClass);
		if (parser == null)
		{
			// AlignParser is built without a factory reference, unlike TemplateParser.
			parser = new AlignParser();
			this.parsers.put(alignParserClass == null ? (alignParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.AlignParser")) : alignParserClass, parser);
		}
		return (Parser)parser;
	}

	/**
	 * Class literal for com.fentanix.eforms.core.parsers.templateparsers.AlignParser
	 */
	static Class alignParserClass;

	/**
	 * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createArcParser()
	 */
	public Parser createArcParser()
	{
		// The lookup is keyed by the ArcParser class. That key is resolved at most once per class
		// through the static field unless another thread assigns it concurrently.
		Object parser = this.parsers.get(arcParserClass == null ? (arcParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.ArcParser")) : arcParserClass);
		if (parser == null)
		{
			// ArcParser receives this factory at construction.
			parser = new ArcParser(this);
			this.parsers.put(arcParserClass == null ? (arcParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.ArcParser")) : arcParserClass, parser);
		}
		return (Parser)parser;
	}

	/**
	 * Class literal for com.fentanix.eforms.core.parsers.templateparsers.ArcParser
	 */
	static Class arcParserClass;

	/**
	 * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createAttributesParser()
	 */
	public AttributesParser createAttributesParser()
	{
		// The method returns the concrete AttributesParser type rather than Parser, so callers can
		// use its own members without a cast.
		Object parser = this.parsers.get(attributesParserClass == null ? (attributesParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.AttributesParser")) : attributesParserClass);
        if (parser == null)
        {
            // AttributesParser takes no constructor arguments.
            parser = new AttributesParser();
            this.parsers.put(attributesParserClass == null ? (attributesParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.AttributesParser")) : attributesParserClass, parser);
        }
		return (AttributesParser)parser;
	}

	/**
	 * Class literal for com.fentanix.eforms.core.parsers.templateparsers.AttributesParser
	 */
	static Class attributesParserClass;

	/* (non-Javadoc)
	 * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createBoxParser()
	 */
	public Parser createBoxParser()
	{
		// The BoxParser Class object is the key, so there is at most one BoxParser stored per
		// factory map.
		Object parser = this.parsers.get(boxParserClass == null ? (boxParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.BoxParser")) : boxParserClass);
		if (parser == null)
		{
			// The factory is passed in, so the parser is tied to the factory that created it.
			parser = new BoxParser(this);
			this.parsers.put(boxParserClass == null ? (boxParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.BoxParser")) : boxParserClass, parser);
		}
		return (Parser)parser;
	}

	/**
	 * Class literal for com.fentanix.eforms.core.parsers.templateparsers.BoxParser
	 */
	static Class boxParserClass;

	/**
	 * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createButtonParser()
	 */
	public Parser createButtonParser()
	{
		// The lookup is keyed by the ButtonParser class in the same way as the other
		// single-instance parsers.
		Object parser = this.parsers.get(buttonParserClass == null ? (buttonParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.ButtonParser")) : buttonParserClass);
		if (parser == null)
		{
			// ButtonParser is built with this factory.
			parser = new ButtonParser(this);
			this.parsers.put(buttonParserClass == null ? (buttonParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.ButtonParser")) : buttonParserClass, parser);
		}
		return (Parser)parser;
	}

	/**
	 * Class literal for com.fentanix.eforms.core.parsers.templateparsers.ButtonParser
	 */
	static Class buttonParserClass;

	/**
	 * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createCalculationParser()
	 */
	public Parser createCalculationParser()
	{
		// The lookup is keyed by the CalculationParser class.
		Object parser = this.parsers.get(calculationParserClass == null ? (calculationParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.CalculationParser")) : calculationParserClass);
		if (parser == null)
		{
			// CalculationParser is constructed with this factory.
			parser = new CalculationParser(this);
			this.parsers.put(calculationParserClass == null ? (calculationParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.CalculationParser")) : calculationParserClass, parser);
		}
		return (Parser)parser;
	}

	/**
	 * Class literal for com.fentanix.eforms.core.parsers.templateparsers.CalculationParser
	 */
	static Class calculationParserClass;

	/** 
	 * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createFormatterParser()
	 */
	public Parser createFormatterParser()
	{
		// The lookup is keyed by the FormatterParser class.
		Object parser = this.parsers.get(formatterParserClass == null ? (formatterParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.FormatterParser")) : formatterParserClass);
		if (parser == null)
		{
			// FormatterParser is built with no arguments.
			parser = new FormatterParser();
			this.parsers.put(formatterParserClass == null ? (formatterParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.FormatterParser")) : formatterParserClass, parser);
		}
		return (Parser)parser;
	}

	/**
	 * Class literal for com.fentanix.eforms.core.parsers.templateparsers.FormatterParser
	 */
	static Class formatterParserClass;

	/**
	 * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createCellParser()
	 */
	public Parser createCellParser()
	{
		// The lookup is keyed by the CellParser class.
		Object parser = this.parsers.get(cellParserClass == null ? (cellParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.CellParser")) : cellParserClass);
		if (parser == null)
		{
			// CellParser receives this factory.
			parser = new CellParser(this);
			this.parsers.put(cellParserClass == null ? (cellParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.CellParser")) : cellParserClass, parser);
		}
		return (Parser)parser;
	}

	/**
	 * Class literal for com.fentanix.eforms.core.parsers.templateparsers.CellParser
	 */
	static Class cellParserClass;

	/**
	 * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createTablePropertiesParser()
	 */
	public Parser createTablePropertiesParser()
	{
		// The lookup is keyed by the TablePropertiesParser class, which is separate from the
		// TableParser key further down, so each gets its own cached instance.
		Object parser = this.parsers.get(tablePropertiesParserClass == null ? (tablePropertiesParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.TablePropertiesParser")) : tablePropertiesParserClass);
		if (parser == null)
		{
			parser = new TablePropertiesParser(this);
			this.parsers.put(tablePropertiesParserClass == null ? (tablePropertiesParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.TablePropertiesParser")) : tablePropertiesParserClass, parser);
		}
		return (Parser)parser;
	}

	/**
	 * Class literal for com.fentanix.eforms.core.parsers.templateparsers.TablePropertiesParser
	 */
	static Class tablePropertiesParserClass;

	/**
	 * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createChoiceListParser()
	 */
	public Parser createChoiceListParser()
	{
		// The lookup is keyed by the ChoiceListParser class.
		Object parser = this.parsers.get(choiceListParserClass == null ? (choiceListParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.ChoiceListParser")) : choiceListParserClass);
		if (parser == null)
		{
			// ChoiceListParser is given this factory.
			parser = new ChoiceListParser(this);
			this.parsers.put(choiceListParserClass == null ? (choiceListParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.ChoiceListParser")) : choiceListParserClass, parser);
		}
		return (Parser)parser;
	}

	/**
	 * Class literal for com.fentanix.eforms.core.parsers.templateparsers.ChoiceListParser
	 */
	static Class choiceListParserClass;

	/**
	 * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createColorParser()
	 */
	public Parser createColorParser()
	{
		// The lookup is keyed by the ColorParser class.
		Object parser = this.parsers.get(colorParserClass == null ? (colorParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.ColorParser")) : colorParserClass);
        if (parser == null)
        {
            // ColorParser takes no arguments, so the cached instance holds no link to this
            // factory.
            parser = new ColorParser();
            this.parsers.put(colorParserClass == null ? (colorParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.ColorParser")) : colorParserClass, parser);
        }
		return (Parser)parser;
	}

	/**
	 * Class literal for com.fentanix.eforms.core.parsers.templateparsers.ColorParser
	 */
	static Class colorParserClass;

	/**
	 * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createFillParser()
	 */
	public Parser createFillParser()
	{
		// The lookup is keyed by the FillParser class.
		Object parser = this.parsers.get(fillParserClass == null ? (fillParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.FillParser")) : fillParserClass);
		if (parser == null)
		{
			parser = new FillParser(this);
			this.parsers.put(fillParserClass == null ? (fillParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.FillParser")) : fillParserClass, parser);
		}
		return (Parser)parser;
	}
	
	/**
	 * Class literal for com.fentanix.eforms.core.parsers.templateparsers.FillParser
	 */
	static Class fillParserClass;

	/**
	 * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createCalculationTokenParser()
	 */
	public Parser createCalculationTokenParser()
	{
		// The lookup is keyed by the CalculationTokenParser class, which is separate from the two
		// inline token parser keys below.
		Object parser = this.parsers.get(calculationTokenParserClass == null ? (calculationTokenParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.CalculationTokenParser")) : calculationTokenParserClass);
        if (parser == null)
        {
            // CalculationTokenParser is built with no arguments.
            parser = new CalculationTokenParser();
            this.parsers.put(calculationTokenParserClass == null ? (calculationTokenParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.CalculationTokenParser")) : calculationTokenParserClass, parser);
        }
		return (Parser)parser;
	}

	/**
	 * Class literal for com.fentanix.eforms.core.parsers.templateparsers.CalculationTokenParser
	 */
	static Class calculationTokenParserClass;

	/**
	 * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createQuerySettingsParser()
	 */
	public Parser createQuerySettingsParser()
	{
		// Unlike the three query settings methods below, this one uses a plain Class key and takes
		// no query type, so one QuerySettingsParser serves every caller of the factory.
		Object parser = this.parsers.get(querySettingsParserClass == null ? (querySettingsParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.QuerySettingsParser")) : querySettingsParserClass);
		if (parser == null)
		{
			// QuerySettingsParser is constructed with this factory.
			parser = new QuerySettingsParser(this);
			this.parsers.put(querySettingsParserClass == null ? (querySettingsParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.QuerySettingsParser")) : querySettingsParserClass, parser);
		}
		return (Parser)parser;
	}
	
	/**
	 * Class literal for com.fentanix.eforms.core.parsers.templateparsers.QuerySettingsParser
	 */
	static Class querySettingsParserClass;

	/**
	 * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createHttpQuerySettingsParser(com.fentanix.eforms.core.queries.QueryType)
	 */
	public Parser createHttpQuerySettingsParser(QueryType queryType)
	{
		// The key is the fully qualified HttpQuerySettingsParser class name followed directly by
		// the query type's toString text, giving one cached parser per distinct query type text. A
		// null queryType throws NullPointerException here, before the map is read.
		String parserKey = (httpQuerySettingsParserClass == null ? (httpQuerySettingsParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.HttpQuerySettingsParser")) : httpQuerySettingsParserClass).getName() + queryType.toString();
		Object parser = this.parsers.get(parserKey);
		if (parser == null)
		{
			// The parser is built with the same query type that makes up its key, so each cached
			// instance matches the type its key names.
			parser = new HttpQuerySettingsParser(this, queryType);
			// The key is stored as a String, which never matches the Class keys used by the other
			// create methods.
			this.parsers.put(parserKey, parser);
		}
		return (Parser)parser;
	}
	
	/**
	 * Class literal for com.fentanix.eforms.core.parsers.templateparsers.HttpQuerySettingsParser
	 */
	static Class httpQuerySettingsParserClass;

	/**
	 * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createSqlQuerySettingsParser(java.lang.String, java.lang.String, com.fentanix.eforms.core.queries.QueryType)
	 */
	public Parser createSqlQuerySettingsParser(String serviceType, String serviceName, QueryType queryType)
	{
		// The key joins the class name, service type and query type text with no separator between them. A
		// null service type is appended as the text "null", so it still produces a key.
		String parserKey = (sqlQuerySettingsParserClass == null ? (sqlQuerySettingsParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.SqlQuerySettingsParser")) : sqlQuerySettingsParserClass).getName() + serviceType + queryType.toString();
		Object parser = this.parsers.get(parserKey);
		if (parser == null)
		{
			// The parser is built with the service name of the call that first creates this key. Later
			// calls that hit the same key get that instance back.
			parser = new SqlQuerySettingsParser(this, serviceType, serviceName, queryType);
			// This lookup uses the same string-key scheme as the HTTP parser, with the extra
			// service type text between the class name and the query type.
			this.parsers.put(parserKey, parser);
		}
		return (Parser)parser;
	}

	/**
	 * Class literal for com.fentanix.eforms.core.parsers.templateparsers.SqlQuerySettingsParser
	 */
	static Class sqlQuerySettingsParserClass;

	/**
	 * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createDeploymentQuerySettingsParser(com.fentanix.eforms.core.queries.QueryType)
	 */
	public Parser createDeploymentQuerySettingsParser(QueryType queryType)
	{
		// The key follows the HTTP scheme of class name plus query type text. The different class
		// name prefix keeps deployment keys apart from HTTP keys for the same query type.
		String parserKey = (deploymentQuerySettingsParserClass == null ? (deploymentQuerySettingsParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.DeploymentQuerySettingsParser")) : deploymentQuerySettingsParserClass).getName() + queryType.toString();
		Object parser = this.parsers.get(parserKey);
		if (parser == null)
		{
			// DeploymentQuerySettingsParser receives this factory and the query type that forms
			// its key.
			parser = new DeploymentQuerySettingsParser(this, queryType);
			this.parsers.put(parserKey, parser);
		}
		return (Parser)parser;
	}
	
	/**
	 * Class literal for com.fentanix.eforms.core.parsers.templateparsers.DeploymentQuerySettingsParser
	 */
	static Class deploymentQuerySettingsParserClass;

	/** 
	 * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createInlineNodeFunctionParser()
	 */
	public Parser createInlineNodeFunctionParser()
	{
		// The method name mentions a node function, but the object looked up and built is an
		// InlineNodeCalculationTokenParser, keyed by that class.
		Object parser = this.parsers.get(inlineNodeCalculationTokenParserClass == null ? (inlineNodeCalculationTokenParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.InlineNodeCalculationTokenParser")) : inlineNodeCalculationTokenParserClass);
        if (parser == null)
        {
            // The inline node token parser is constructed with this factory.
            parser = new InlineNodeCalculationTokenParser(this);
            this.parsers.put(inlineNodeCalculationTokenParserClass == null ? (inlineNodeCalculationTokenParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.InlineNodeCalculationTokenParser")) : inlineNodeCalculationTokenParserClass, parser);
        }
		return (Parser)parser;
	}

	/**
	 * Class literal for com.fentanix.eforms.core.parsers.templateparsers.InlineNodeCalculationTokenParser
	 */
	static Class inlineNodeCalculationTokenParserClass;

	/** 
	 * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createInlineTextConcatFunctionParser()
	 */
	public Parser createInlineTextConcatFunctionParser()
	{
		// The lookup is keyed by the InlineTextConcatCalculationTokenParser class. That class is
		// what this method returns, whatever its name suggests.
		Object parser = this.parsers.get(inlineTextConcatCalculationTokenParserClass == null ? (inlineTextConcatCalculationTokenParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.InlineTextConcatCalculationTokenParser")) : inlineTextConcatCalculationTokenParserClass);
        if (parser == null)
        {
            // The concatenation token parser receives this factory.
            parser = new InlineTextConcatCalculationTokenParser(this);
            this.parsers.put(inlineTextConcatCalculationTokenParserClass == null ? (inlineTextConcatCalculationTokenParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.InlineTextConcatCalculationTokenParser")) : inlineTextConcatCalculationTokenParserClass, parser);
        }
		return (Parser)parser;
	}

	/**
	 * Class literal for com.fentanix.eforms.core.parsers.templateparsers.InlineTextConcatCalculationTokenParser
	 */
	static Class inlineTextConcatCalculationTokenParserClass;

	/**
	 * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createInlineTextParser()
	 */
	public Parser createInlineTextParser()
	{
		// The lookup is keyed by the InlineTextParser class, which is separate from the TextParser
		// key further down.
		Object parser = this.parsers.get(inlineTextParserClass == null ? (inlineTextParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.InlineTextParser")) : inlineTextParserClass);
		if (parser == null)
		{
			// InlineTextParser is built with this factory.
			parser = new InlineTextParser(this);
			this.parsers.put(inlineTextParserClass == null ? (inlineTextParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.InlineTextParser")) : inlineTextParserClass, parser);
		}
		return (Parser)parser;
	}

	/**
	 * Class literal for com.fentanix.eforms.core.parsers.templateparsers.InlineTextParser
	 */
	static Class inlineTextParserClass;

	/**
	 * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createLineParser()
	 */
	public Parser createLineParser()
	{
		// The lookup is keyed by the LineParser class.
		Object parser = this.parsers.get(lineParserClass == null ? (lineParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.LineParser")) : lineParserClass);
		if (parser == null)
		{
			// LineParser is constructed with this factory.
			parser = new LineParser(this);
			this.parsers.put(lineParserClass == null ? (lineParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.LineParser")) : lineParserClass, parser);
		}
		return (Parser)parser;
	}

	/**
	 * Class literal for com.fentanix.eforms.core.parsers.templateparsers.LineParser
	 */
	static Class lineParserClass;

	/**
	 * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createOvalParser()
	 */
	public Parser createOvalParser()
	{
		// The lookup is keyed by the OvalParser class.
		Object parser = this.parsers.get(ovalParserClass == null ? (ovalParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.OvalParser")) : ovalParserClass);
		if (parser == null)
		{
			// OvalParser receives this factory.
			parser = new OvalParser(this);
			this.parsers.put(ovalParserClass == null ? (ovalParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.OvalParser")) : ovalParserClass, parser);
		}
		return (Parser)parser;
	}

	/**
	 * Class literal for com.fentanix.eforms.core.parsers.templateparsers.OvalParser
	 */
	static Class ovalParserClass;

	/**
	 * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createPageParser()
	 */
	public Parser createPageParser()
	{
		// The lookup is keyed by the PageParser class.
		Object parser = this.parsers.get(pageParserClass == null ? (pageParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.PageParser")) : pageParserClass);
		if (parser == null)
		{
			// PageParser is built with this factory.
			parser = new PageParser(this);
			this.parsers.put(pageParserClass == null ? (pageParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.PageParser")) : pageParserClass, parser);
		}
		return (Parser)parser;
	}

	/**
	 * Class literal for com.fentanix.eforms.core.parsers.templateparsers.PageParser
	 */
	static Class pageParserClass;

	/**
	 * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createPenParser()
	 */
	public Parser createPenParser()
	{
		// The lookup is keyed by the PenParser class.
		Object parser = this.parsers.get(penParserClass == null ? (penParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.PenParser")) : penParserClass);
		if (parser == null)
		{
			// PenParser is constructed with this factory.
			parser = new PenParser(this);
			this.parsers.put(penParserClass == null ? (penParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.PenParser")) : penParserClass, parser);
		}
		return (Parser)parser;
	}

	/**
	 * Class literal for com.fentanix.eforms.core.parsers.templateparsers.PenParser
	 */
	static Class penParserClass;

	/**
	 * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createPictureParser()
	 */
	public Parser createPictureParser()
	{
		// The lookup is keyed by the PictureParser class.
		Object parser = this.parsers.get(pictureParserClass == null ? (pictureParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.PictureParser")) : pictureParserClass);
		if (parser == null)
		{
			// PictureParser receives this factory.
			parser = new PictureParser(this);
			this.parsers.put(pictureParserClass == null ? (pictureParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.PictureParser")) : pictureParserClass, parser);
		}
		return (Parser)parser;
	}

	/**
	 * Class literal for com.fentanix.eforms.core.parsers.templateparsers.PictureParser
	 */
	static Class pictureParserClass;

	/**
	 * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createPolygonParser()
	 */
	public Parser createPolygonParser()
	{
		// The lookup is keyed by the PolygonParser class.
		Object parser = this.parsers.get(polygonParserClass == null ? (polygonParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.PolygonParser")) : polygonParserClass);
		if (parser == null)
		{
			// PolygonParser is built with this factory.
			parser = new PolygonParser(this);
			this.parsers.put(polygonParserClass == null ? (polygonParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.PolygonParser")) : polygonParserClass, parser);
		}
		return (Parser)parser;
	}

	/**
	 * Class literal for com.fentanix.eforms.core.parsers.templateparsers.PolygonParser
	 */
	static Class polygonParserClass;

	/**
	 * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createRectParser()
	 */
	public Parser createRectParser()
	{
		// The lookup is keyed by the RectParser class.
		Object parser = this.parsers.get(rectParserClass == null ? (rectParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.RectParser")) : rectParserClass);
		if (parser == null)
		{
			// RectParser takes no constructor arguments.
			parser = new RectParser();
			this.parsers.put(rectParserClass == null ? (rectParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.RectParser")) : rectParserClass, parser);
		}
		return (Parser)parser;
	}

	/**
	 * Class literal for com.fentanix.eforms.core.parsers.templateparsers.RectParser
	 */
	static Class rectParserClass;

	/**
	 * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createRoundingParser()
	 */
	public Parser createRoundingParser()
	{
		// The lookup is keyed by the RoundingParser class.
		Object parser = this.parsers.get(roundingParserClass == null ? (roundingParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.RoundingParser")) : roundingParserClass);
		if (parser == null)
		{
			// RoundingParser is built with no arguments.
			parser = new RoundingParser();
			this.parsers.put(roundingParserClass == null ? (roundingParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.RoundingParser")) : roundingParserClass, parser);
		}
		return (Parser)parser;
	}

	/**
	 * Class literal for com.fentanix.eforms.core.parsers.templateparsers.RoundingParser
	 */
	static Class roundingParserClass;

	/**
	 * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createScriptParser()
	 */
	public Parser createScriptParser()
	{
		// The lookup is keyed by the ScriptParser class.
		Object parser = this.parsers.get(scriptParserClass == null ? (scriptParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.ScriptParser")) : scriptParserClass);
		if (parser == null)
		{
			// ScriptParser takes no constructor arguments.
			parser = new ScriptParser();
			this.parsers.put(scriptParserClass == null ? (scriptParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.ScriptParser")) : scriptParserClass, parser);
		}
		return (Parser)parser;
	}

	/**
	 * Class literal for com.fentanix.eforms.core.parsers.templateparsers.ScriptParser
	 */
	static Class scriptParserClass;

	/**
	 * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createStyleParser()
	 */
	public Parser createStyleParser()
	{
		// The lookup is keyed by the StyleParser class.
		Object parser = this.parsers.get(styleParserClass == null ? (styleParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.StyleParser")) : styleParserClass);
		if (parser == null)
		{
			// StyleParser receives this factory.
			parser = new StyleParser(this);
			this.parsers.put(styleParserClass == null ? (styleParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.StyleParser")) : styleParserClass, parser);
		}
		return (Parser)parser;
	}

	/**
	 * Class literal for com.fentanix.eforms.core.parsers.templateparsers.StyleParser
	 */
	static Class styleParserClass;

	/** 
	 * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createTableParser()
	 */
	public Parser createTableParser()
	{
		// The lookup is keyed by the TableParser class, which is separate from the
		// TablePropertiesParser key.
		Object parser = this.parsers.get(tableParserClass == null ? (tableParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.TableParser")) : tableParserClass);
		if (parser == null)
		{
			// TableParser is constructed with this factory.
			parser = new TableParser(this);
			this.parsers.put(tableParserClass == null ? (tableParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.TableParser")) : tableParserClass, parser);
		}
		return (Parser)parser;
	}

	/**
	 * Class literal for com.fentanix.eforms.core.parsers.templateparsers.TableParser
	 */
	static Class tableParserClass;

	/**
	 * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createTextParser()
	 */
	public Parser createTextParser()
	{
		// The lookup is keyed by the TextParser class.
		Object parser = this.parsers.get(textParserClass == null ? (textParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.TextParser")) : textParserClass);
		if (parser == null)
		{
			// TextParser is built with this factory.
			parser = new TextParser(this);
			this.parsers.put(textParserClass == null ? (textParserClass = classForName("com.fentanix.eforms.core.parsers.templateparsers.TextParser")) : textParserClass, parser);
		}
		return (Parser)parser;
	}

	/**
	 * Class literal for com.fentanix.eforms.core.parsers.templateparsers.TextParser
	 */
	static Class textParserClass;

    /**
     * @see com.fentanix.eforms.core.parsers.templateparsers.AbstractParserFactory#createDataModelParser()
     */
    public Parser createDataModelParser()
    {
        return null;
    }

	/**
	 * Returns the <code>Class</code> object associated with the
	 * class or interface with the given string name.  Invoking this
	 * method is equivalent to:
	 *
	 * <blockquote>
	 *	<code>Class.{@link java.lang.Class#forName(String)
	 *	  forName}(className)</code>
	 * </blockquote>
	 *
	 * <p> This method catches the ClassNotFoundException thrown by
	 * forName, and re-throws it as a NoClassDefFoundError.
	 *
	 * @param	className	The fully qualified name of the desired class.
	 * @return	The <code>Class</code> object for the class with the
	 *		specified name.
     * @throws	LinkageError if the linkage fails
     * @throws	ExceptionInInitializerError if the initialization provoked
     *		by this method fails
	 * @throws	NoClassDefFoundError if the class cannot be located
	 */
	static Class classForName(String className)
	{
		// Every create method reaches this only while its static Class field is null, so each
		// class name is normally looked up once per class.
		try
		{
			// The single-argument Class.forName loads and initialises the named class through the
			// loader of this class.
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex)
		{
			// The checked ClassNotFoundException becomes the unchecked NoClassDefFoundError, so
			// the create methods can call this inside their key expressions without declaring any
			// exception. Only the message text is carried over, and the caught exception is not
			// attached as the cause.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
