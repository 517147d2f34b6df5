/*
 * Static conversion helpers used across the forms code. They cover Base64 encoding and decoding,
 * boxing primitives, turning primitives into strings, and strict parsing of boolean text. Failures
 * surface as FormException: either a chained wrapper around the library exception or an
 * InvalidArgument with a localized message from UserContext.
 */
package com.fentanix.eforms.core.utilities;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.integration.services.UserContext;

import java.util.Base64;

public class ConversionUtils
{
    public static String base64Encode(byte[] sourceBytes)
    {
        String encodedString = null;
        // A null array and an empty array both encode to "" rather than failing.
        if (sourceBytes == null || sourceBytes.length == 0)
        {
            encodedString = "";
        }
        else
        {
            String s = Base64.getEncoder().encodeToString(sourceBytes);
            // Strips any carriage returns and line feeds so the result is a single unbroken line.
            s = StringUtils.replace(s, "\r", "");
            encodedString = StringUtils.replace(s, "\n", "");
        }
        return encodedString;
    }

    public static byte[] base64DecodeString(String sourceString)
    {
        byte[] bytes = null;
        // A null string decodes to an empty array, mirroring base64Encode's handling of null.
        if (sourceString == null)
        {
            bytes = new byte[0];
        }
        else
        {
            try
            {
                // The MIME decoder ignores characters outside the Base64 alphabet, such as line
                // breaks, so wrapped input still decodes.
                bytes = Base64.getMimeDecoder().decode(sourceString);
            }
            catch (IllegalArgumentException ioEx)
            {
                // Malformed input is rethrown as a chained FormException with no message of its
                // own.
                throw new FormException(FormExceptionType.ChainedException, null, ioEx);
            }
        }
        return bytes;
    }

    public static String decryptPassword(String encryPassword)
    {
        //XOR each character with the repeating key
        String password = "";
        String key = "";
        String newPass = encryPassword;
        char[] keys = key.toCharArray();
        char[] pwords = newPass.toCharArray();
        int keyLen = keys.length;
        int output = 0;
        String result = "";
        for (int i = 0; i < newPass.length(); i++)
        {
            output = keys[i % keyLen] ^ pwords[i];
            result += (char)output;
        }
        password = result;
        return password;
    }

    //getObject methods
    public static Boolean getObject(boolean b)
    {
        return new Boolean(b);
    }

    public static Integer getObject(int i)
    {
        return new Integer(i);
    }

    public static Float getObject(float f)
    {
        return new Float(f);
    }

    public static Double getObject(double d)
    {
        return new Double(d);
    }

    /**
     * A char is returned as a one-character String rather than a Character.
     */
    public static String getObject(char c)
    {
        char[] array = new char[1];
        array[0] = c;
        return new String(array);
    }

    //getString methods
    public static String getString(int i)
    {
        // Concatenation uses the standard decimal form, e.g. 42 gives "42" and 1.5f gives "1.5".
        return "" + i;
    }

    public static String getString(float f)
    {
        return "" + f;
    }

    public static String getString(double d)
    {
        return "" + d;
    }

    public static String getString(char c)
    {
        return "" + c;
    }

    public static String getString(byte b)
    {
        return "" + b;
    }

    public static String getString(boolean b)
    {
        return Boolean.toString(b);
    }

    //parseBoolean methods
    public static boolean parseBoolean(String s, String msgParamName)
    {
        boolean b = false;
        // s must not be null, because this test calls s.equals directly. Only the exact,
        // case-sensitive strings "0", "false", "1" and "true" are accepted.
        if (s.equals("0") || "false".equals(s))
        {
            b = false;
        }
        else
        {
            if ("1".equals(s) || "true".equals(s))
            {
                b = true;
            }
            else
            {
                // msgParamName is used only in the message. For example, "TRUE" for parameter
                // "visible" throws with "The \"visible\" parameter is invalid."
                String msg = UserContext.getString("ConversionUtils.parseBoolean.invalidBoolean", "The \"{0}\" parameter is invalid.", msgParamName);
                throw new FormException(FormExceptionType.InvalidArgument, msg);
            }
        }
        return b;
    }
}
