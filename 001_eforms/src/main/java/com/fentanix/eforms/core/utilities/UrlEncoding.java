package com.fentanix.eforms.core.utilities;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.integration.services.UserContext;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Provides static utility methods to perform URI encoding and decoding.
 */
public class UrlEncoding {

    /**
     * Encodes the given string. Used by default character sets are A-Z a-z for alphabetic
     * characters and 0-9 for digits. Besides that -._~!'()* characters are not encoded. All other characters are
     * escaped.
     * 
     * @param str The string that must be encoded.
     * @return Returns the encoded string.
     */
    public static String encode(String str) {
        // TODO: Use more efficient solution than appending single character
        StringBuilder res = new StringBuilder();

        try {
            byte[] bytes = str.getBytes("UTF-8");

            for (int i = 0; i < bytes.length; i++) {
                // Bytes are tested, not chars. Every byte of a multi-byte UTF-8 sequence is
                // negative, so each one is escaped separately. The '\'' to '*' range covers ' ( )
                // *.
                byte b = bytes[i];

                // [A-Z] / [a-z] / [0-9]
                if ((b >= 'A') && (b <= 'Z') || (b >= 'a') && (b <= 'z') || (b >= '0') && (b <= '9')
                // - . _ ~ ! ' ( ) * will not be encoded
                        || (b == '-') || (b == '_') || (b == '.') || (b == '!') || (b == '~') || ((b >= '\'') && (b <= '*'))) {
                    // TODO: More efficient solution
                    res.append(new String(bytes, i, 1, "US-ASCII"));
                }
                // every other character will be encoded
                else {
                    res.append("%");
                    // Each escaped byte becomes "%" followed by Misc.toHex of that byte.
                    res.append(Misc.toHex(b));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 and US-ASCII are charsets every Java platform must support.
            throw new FormException(FormExceptionType.ChainedException, null, e);
        }

        return res.toString();
    }

    /**
     * Decodes the given string by replacing %-esacpe sequences with according characters.
     * 
     * @param encoded The already encoded string to be decoded.
     * @return Returns the decoded string.
     */
    public static String decode(String encoded) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // The message is built once, before scanning, so every malformed-input branch can
            // throw it.
            String invalidUrlMsg = UserContext.getString("UrlEncoding.decode.invalidUrl",
                    "\"{0}\" is not properly URL-encoded.", encoded);

            char[] chars = encoded.toCharArray();
            int i = 0;

            while (i < chars.length) {
                // %XX or %uXXXX escape sequence
                if (chars[i] == '%') {
                    // %-sequence not complete?
                    if (i + 3 > chars.length)
                        throw new FormException(FormExceptionType.InvalidArgument, invalidUrlMsg);

                    // %uXXXX is read as one UTF-16 big-endian code unit (or a surrogate pair of two
                    // units) and re-encoded as UTF-8, so it joins the same byte stream as the other parts.
                    if (chars[i + 1] == 'u') {
                        // %uXXXX must be 6 characters long
                        if (i + 6 > chars.length)
                            throw new FormException(FormExceptionType.InvalidArgument, invalidUrlMsg);

                        // TODO: Find a better way to determine the byte order
                        byte[] buf = new byte[2];
                        buf[0] = Misc.fromHex(encoded.substring(i + 2, i + 4));
                        buf[1] = Misc.fromHex(encoded.substring(i + 4, i + 6));

                        // a high surrogate is decoded together with a following %uXXXX low surrogate
                        if (Character.isHighSurrogate((char) (((buf[0] & 0xFF) << 8) | (buf[1] & 0xFF)))
                                && i + 12 <= chars.length && chars[i + 6] == '%' && chars[i + 7] == 'u') {
                            byte low0 = Misc.fromHex(encoded.substring(i + 8, i + 10));
                            byte low1 = Misc.fromHex(encoded.substring(i + 10, i + 12));
                            if (Character.isLowSurrogate((char) (((low0 & 0xFF) << 8) | (low1 & 0xFF)))) {
                                buf = new byte[] { buf[0], buf[1], low0, low1 };
                                i += 6;
                            }
                        }

                        out.write(new String(buf, "UTF-16BE").getBytes("UTF-8"));

                        i += 6;
                    } else {
                        // the escaped byte must be converted to a byte
                        out.write(Misc.fromHex(encoded.substring(i + 1, i + 3)));
                        // %XX writes its raw byte. The separate %XX bytes of one UTF-8 character
                        // join back into that character when the stream is decoded at the end.
                        i += 3;
                    }
                } else {
                    // TODO: More efficient solution
                    out.write(new String(chars, i, 1).getBytes("UTF-8"));
                    i++;
                }
            }

            // Plain characters, %XX bytes and %u units are all stored as UTF-8, so one decode
            // rebuilds the whole string.
            return out.toString("UTF-8");
        } catch (Exception e) {
            // The catch takes any Exception, so the InvalidArgument FormException thrown above is
            // caught too and comes out wrapped as ChainedException.
            throw new FormException(FormExceptionType.ChainedException, null, e);
        }
    }
}
