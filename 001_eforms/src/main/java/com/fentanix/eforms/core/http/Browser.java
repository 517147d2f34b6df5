package com.fentanix.eforms.core.http;

import com.fentanix.eforms.core.utilities.StringUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * Stores information about the client browser.
 */
public class Browser
{
    // private members
    private String userAgent;
    private boolean macOS;
    private boolean windows;
    private boolean netscape;
    private boolean safari;
    private boolean ie;
    private boolean firefox;
    private int majorVersion;
    private int minorVersionNN; // only relevant for NN7+.
    /**
     * The raw user agent of this Browser's request.
     */
    public String platform_ = "";

    // request constants for user agent
    public static final String USER_AGENT = "User-Agent";

    // browser constants for user agent
    public static final String WINDOWS = "WIN";
    /**
     * NETSCAPE is a prefix of NETSCAPE6, so any test for NETSCAPE6 has to run before the plain
     * NETSCAPE test.
     */
    public static final String NETSCAPE = "NETSCAPE";
    public static final String NETSCAPE6 = "NETSCAPE6";
    public static final String SAFARI = "SAFARI";
    public static final String IE = "MSIE";
    public static final String GECKO = "GECKO";
    public static final String VERSION_ESCAPE = "/";
    public static final String MAC = "MAC";

    /**
     * Constructs a <b>Browser </b> by determining the information about the
     * client browsing using the specified servlet request.
     * @param request
     *            The HTTP servlet request.
     */
    public Browser(HttpServletRequest request)
    {
        // defaults
        macOS = false;
        windows = true;
        netscape = false;
        safari = false;
        ie = true;
        // By default set firefox to false.
        firefox = false;
        majorVersion = 6;
        minorVersionNN = 0;

        // grab user agent to parse
        userAgent = request.getHeader(USER_AGENT);
        if (userAgent == null)
        {
            userAgent = "";
        }
        // Matching uses an upper-cased copy so the all-upper-case constants match whatever case
        // the agent uses. userAgent keeps the original text. A missing User-Agent header is
        // treated as an empty agent.
        String agent = userAgent.toUpperCase();

        // operating system
        windows = agent.indexOf(WINDOWS) > -1;
        macOS = agent.indexOf(MAC) > -1;

        // browser type and version
        ie = agent.indexOf(IE) > -1;
        // Any Gecko agent counts as Netscape, Firefox and Mozilla included. An agent naming Safari
        // never does, because its string also mentions Gecko.
        netscape = ((agent.indexOf(NETSCAPE) > -1) || (agent.indexOf(GECKO) > -1)) && (agent.indexOf("SAFARI") == -1);

        if (agent.indexOf("MSIE") > -1)
        {
            int msieIndex = agent.indexOf("MSIE");
            // The version runs from just after "MSIE" to the next semicolon. For "MSIE 6.0;" the
            // text is "6.0" and majorVersion becomes 6.
            int semicolonIndex = agent.indexOf(";", msieIndex - 1);
            String version = agent.substring(msieIndex + "MSIE".length(), semicolonIndex).trim();
            majorVersion = (new Float(version)).intValue();
        }
        else if (agent.indexOf(SAFARI) > -1)
        {
            // verify version of Safari. The minimum version is 412.
            try
            {
                // Takes the text after the last slash of the original agent and keeps the part
                // before its first dot. For ".../Safari/412.2" that is 412. Any parse failure
                // leaves safari false.
                String ver = userAgent.substring(userAgent.lastIndexOf(VERSION_ESCAPE) + 1, userAgent.length());
                Float value = new Float(ver.substring(0, ver.indexOf(".")));
                if (value >= 412)
                {
                    safari = true;
                    majorVersion = 2;
                }
            }
            catch (Exception err)
            {
                // do nothing.
            }
        }
        else if (agent.indexOf(GECKO) > -1 && agent.indexOf(NETSCAPE) < 0)
        {
            // Reached for Gecko agents that do not name Netscape. The rv: value runs up to the
            // closing parenthesis, so "rv:1.7.5)" gives "1.7.5".
            int startPos = agent.indexOf("RV:");
            String ver = agent.substring(startPos + "RV:".length(), agent.indexOf(")", startPos - 1)).trim();

            // check if Firefox
            if (agent.indexOf("FIREFOX/") != -1)
            {
                // Firefox keeps the default majorVersion of 6 and is marked non-IE. netscape is
                // already true from the Gecko test.
                firefox = true;
                ie = false;
            }
            else
            {
                // Only the first two rv: components are compared. "1.7.5" is read as 1.7 and gives
                // version 7. Anything below 1.4 gives 6.
                String[] result = StringUtils.split(ver, ".");
                String vin = result[0];
                if (result.length > 1)
                {
                    vin += "." + result[1];
                }

                if (Double.parseDouble(vin) >= 1.4)
                    majorVersion = 7;
                else
                    majorVersion = 6;
            }
        }
        else
        {
            // Gecko agents that name Netscape, and agents naming Netscape alone, land here. Agents
            // naming none of the known browsers fall through with the defaults.
            if (agent.indexOf(NETSCAPE6) > -1)
            {
                majorVersion = 6;
            }
            else if (agent.indexOf(NETSCAPE) > -1)
            {
                final int lengthOfParamName = NETSCAPE.length();
                // The version starts one character past "NETSCAPE", skipping the slash, and ends
                // at the next space or the end of the agent. For "NETSCAPE/7.2", majorVersion is 7
                // and minorVersionNN is 2.
                final int startingIndex = agent.indexOf(NETSCAPE) + lengthOfParamName + 1;
                int lastIndex = agent.indexOf(" ", startingIndex);
                if (lastIndex == -1)
                {
                    lastIndex = agent.length();
                }
                String version = agent.substring(startingIndex, lastIndex).trim();
                majorVersion = (new Float(version)).intValue();
                minorVersionNN = (new Integer(version.substring(version.indexOf(".") + 1, version.length()))).intValue();
            }
        }

        // treat a Netscape/Mozilla version 5 as version 6
        if (netscape && (majorVersion == 5))
        {
            majorVersion = 6;
        }

        // if not IE, Safari, or Netscape/Mozilla assume IE.
        if (!ie && !netscape && !safari)
        {
            // This also catches Safari below 412 or with an unreadable version, since such agents
            // are neither IE nor Netscape. They are reported as IE 6.
            ie = true;
            majorVersion = 6;
        }

        SetPlatform();
    }

    /**
     * Returns whether the current browser is MacOS.
     * 
     * @return True if the current browser is MacOS, false otherwise.
     */
    public boolean isMacOS()
    {
        return macOS;
    }

    /**
     * Returns whether the current browser is Windows.
     * 
     * @return True if the current browser is Windows, false otherwise.
     */
    public boolean isWindows()
    {
        return windows;
    }

    /**
     * Returns whether the current browser is Netscape.
     * 
     * @return True if the current browser is Netscape, false otherwise.
     */
    public boolean isNetscape()
    {
        return netscape;
    }

    /**
     * Returns whether the current browser is Netscape 6 or greater.
     * 
     * @return True if the current browser is Netscape 6 or greater, false
     *         otherwise.
     */
    public boolean isNetscape6OrGreater()
    {
        return netscape && (majorVersion >= 6);
    }

    /**
     * Returns whether the current browser is Netscape 7.
     * 
     * @return True if the current browser is Netscape 7, false otherwise.
     */
    public boolean isNetscape7()
    {
        return netscape && (majorVersion == 7);
    }

    /**
     * Returns whether the current browser is Netscape 7 or greater.
     * 
     * @return True if the current browser is Netscape 7 or greater, false
     *         otherwise.
     */
    public boolean isNetscape7OrGreater()
    {
        return netscape && (majorVersion >= 7);
    }

    /**
     * Returns the minor version of the current browser's iteration of Netscape,
     * assuming it is equal to 7 or higher.
     * 
     * @return The minor version of the current browser's iteration of Netscape.
     */
    public int netscapeMinorVersion()
    {
        // Non-zero only when a NETSCAPE/x.y version was parsed; zero for every other agent.
        return minorVersionNN;
    }

    /**
     * Returns whether the current browser is an iteration of IE.
     * 
     * @return True if the current browser is an iteration of IE, false
     *         otherwise.
     */
    public boolean isIE()
    {
        return ie;
    }

    /**
     * Returns whether the current browser is IE4.
     * 
     * @return True if the current browser is IE4, false otherwise.
     */
    public boolean isIE4()
    {
        return ie && (majorVersion == 4);
    }

    /**
     * Returns whether the current browser is IE5.
     * 
     * @return True if the current browser is IE5, false otherwise.
     */
    public boolean isIE5()
    {
        return ie && (majorVersion == 5);
    }

    /**
     * Returns whether the current browser is IE6.
     * 
     * @return True if the current browser is IE6, false otherwise.
     */
    public boolean isIE6()
    {
        return ie && (majorVersion == 6);
    }

    /**
     * Returns whether the current browser is IE5 or greater.
     * 
     * @return True if the current browser is IE5 or greater, false otherwise.
     */
    public boolean isIE5OrGreater()
    {
        return ie && (majorVersion >= 5);
    }

    /**
     * Returns whether the current browser is IE6 or greater.
     * 
     * @return True if the current browser is IE6 or greater, false otherwise.
     */
    public boolean isIE6OrGreater()
    {
        return ie && (majorVersion >= 6);
    }

    /**
     * Returns whether the current browser is SAFARI.
     * 
     * @return True if the current browser is SAFARI, false otherwise.
     */
    public boolean isSafari()
    {
        return safari;
    }

    /**
     * Returns whether the current browser is FireFox.
     * 
     * @return True if the current browser is FireFox, false otherwise.
     */
    public boolean isFirefox()
    {
        return firefox;
    }

    /**
     * Returns the user agent of the current browser.
     * 
     * @return The user agent of the current browser.
     */
    public String getUserAgent()
    {
        return userAgent;
    }

    /**
     * Returns the major version number of the current browser.
     * 
     * @return The major version number of the current browser.
     */
    public int getMajorVersion()
    {
        return majorVersion;
    }

    /**
     * Whether the browser accepts URL-encoded filenames in the
     * content-disposition header.
     * 
     * @return A boolean that indicates encoded filename support.
     */
    public boolean hasEncodedFilenameSupport()
    {
        // Decides the content-disposition format in ResponseBuilder. Only IE 5 and later get the
        // bare URL-encoded filename.
        return isIE5OrGreater();
    }

    /**
     * Whether the browser has support for RFC 2231, for better URL encoding
     * support.
     * 
     * @return A boolean that indicates RFC 2231 support.
     */
    public boolean hasRFC2231Support()
    {
        // for netscape
        if (this.isNetscape7OrGreater() && this.netscapeMinorVersion() >= 2)
        {
            // Needs a Netscape major version of 7 or more and a parsed minor version of 2 or more,
            // for example 7.2. Firefox qualifies on its own.
            return true;
        }
        // for firefox
        else if (this.isFirefox())
        {
            return true;
        }

        return false;
    }

    /**
     * Returns a string representation of this object.
     * 
     * @return A string representation of this object.
     */
    public String toString()
    {
        StringBuffer out = new StringBuffer();

        out.append("| is IE: " + isIE());
        out.append("| is IE4: " + isIE4());
        out.append("| is IE5: " + isIE5());
        out.append("| is IE5 or greater: " + isIE5OrGreater());
        out.append("| is IE6: " + isIE6());
        out.append("| is IE6 or greater: " + isIE6OrGreater());
        out.append("| is netscape: " + isNetscape());
        out.append("| major version: " + majorVersion);
        out.append("| isWindows: " + isWindows());
        out.append("| isMac: " + isMacOS());
        out.append("| isNetscape6 or greater: " + isNetscape6OrGreater());
        out.append("| isNetscape7: " + isNetscape7());
        out.append("| isNetscape7 or greater: " + isNetscape7OrGreater());
        out.append("| isSafari: " + isSafari());
        out.append("| isFirefox" + isFirefox());
        return out.toString();
    }

    private void SetPlatform()
    {
        platform_ = userAgent;
    }

    public String GetPlatform()
    {
        return (platform_);
    }

}
