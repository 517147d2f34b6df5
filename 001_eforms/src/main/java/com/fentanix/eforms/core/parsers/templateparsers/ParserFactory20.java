package com.fentanix.eforms.core.parsers.templateparsers;

/**
 *
 * Version specific flavor of the {@link AbstractParserFactory}. This class will create
 * intermediate to template parsers for template version 2.0.
 */
public class ParserFactory20 extends AbstractParserFactory
{
    
    /**
     * Default constructor.
     */
    public ParserFactory20() 
    {
        // Declares no overrides, so every parser it creates is the AbstractParserFactory default.
        super();
    }

} // class ParserFactory20
