/*
 * Stand-in for the content repository's client API, which no package registry serves: one access
 * grant (access mask, access type, grantee name and grantee type).
 */
package com.fentanix.wcm.api;

public class Permission
{
	private final int accessMask;
	private final int accessType;
	private final String granteeName;
	private final int granteeType;

	Permission(int accessMask, int accessType, String granteeName, int granteeType)
	{
		this.accessMask = accessMask;
		this.accessType = accessType;
		this.granteeName = granteeName;
		this.granteeType = granteeType;
	}

	public int getAccessMask()
	{
		return this.accessMask;
	}

	public int getAccessType()
	{
		return this.accessType;
	}

	public String getGranteeName()
	{
		return this.granteeName;
	}

	public int getGranteeType()
	{
		return this.granteeType;
	}
}
