/*
 * Produces a DeploymentQuerySettings for the query type fixed at construction, but only when
 * AutoIncrement.isSupported() is true; otherwise the result is null.
 */
package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.core.integration.services.AutoIncrement;
import com.fentanix.eforms.core.queries.DeploymentQuerySettings;
import com.fentanix.eforms.core.queries.QueryType;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.xml.NodeWrapper;

public class DeploymentQuerySettingsParser extends Parser {
    private QueryType queryType;

    /**
     * The factory argument is accepted but not stored or used.
     */
    public DeploymentQuerySettingsParser(AbstractParserFactory p_factory, QueryType p_queryType) {
        this.queryType = p_queryType;
    }

    public TemplateObject parse( TemplateObject p_parent, NodeWrapper p_node ) {
    	// The XML node is ignored; the result depends only on the parent, the stored query type
    	// and AutoIncrement support.
    	if (AutoIncrement.isSupported()){
    		return new DeploymentQuerySettings( p_parent, queryType );
    	} else {
    		return null;
    	}
    }
}
