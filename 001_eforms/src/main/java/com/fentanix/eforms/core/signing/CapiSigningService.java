package com.fentanix.eforms.core.signing;

/**
 * Implements a signing service that uses the "CAPI" specification.
 */
public class CapiSigningService extends SigningService
{
	CapiSigningService()
	{
		super("CAPI", "Microsoft CSP");
	}
}
