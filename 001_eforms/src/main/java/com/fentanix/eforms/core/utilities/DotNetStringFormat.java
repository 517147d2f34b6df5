/*
 * Fills positional placeholders such as {0} and {1} in a template string. Every typed overload
 * packs its arguments into an array, and the Object[] version or a typed-array loop replaces each
 * token through StringUtils.replace. Tokens are handled one index at a time in ascending order.
 * Placeholders beyond the supplied values are left untouched, and no format specifiers inside
 * braces are interpreted.
 */
package com.fentanix.eforms.core.utilities;

public class DotNetStringFormat
{
    public static String format(String s, int i)
    {
        // Boxing lets the int overloads share the Object[] loop, which uses toString on each
        // value.
        Object[] array = { new Integer(i) };
        return format(s, array);
    }

    public static String format(String s, int i, int j)
    {
        Object[] array = { new Integer(i), new Integer(j) };
        return format(s, array);
    }

    public static String format(String s, int i, int j, int k)
    {
        Object[] array = { new Integer(i), new Integer(j), new Integer(k) };
        return format(s, array);
    }

    public static String format(String s, int[] array)
    {
        // The loop runs only over the supplied values, so format("{0}-{1}", new int[]{7}) gives
        // "7-{1}".
        for (int i = 0; i < array.length; i++)
        {
            String token = "{" + i + "}";
            int value = array[i];
            s = StringUtils.replace(s, token, "" + value);
        }
        return s;
    }

    public static String format(String s, boolean b)
    {
        Object[] array = { new Boolean(b) };
        return format(s, array);
    }

    public static String format(String s, boolean b, boolean c)
    {
        Object[] array = { new Boolean(b), new Boolean(c) };
        return format(s, array);
    }

    public static String format(String s, boolean b, boolean c, boolean d)
    {
        Object[] array = { new Boolean(b), new Boolean(c), new Boolean(d) };
        return format(s, array);
    }

    public static String format(String s, boolean[] array)
    {
        for (int i = 0; i < array.length; i++)
        {
            String token = "{" + i + "}";
            boolean value = array[i];
            // A boolean is written as "true" or "false".
            s = StringUtils.replace(s, token, "" + value);
        }
        return s;
    }

    public static String format(String s, float f)
    {
        Object[] array = { new Float(f) };
        return format(s, array);
    }

    public static String format(String s, float f, float g)
    {
        Object[] array = { new Float(f), new Float(g) };
        return format(s, array);
    }

    public static String format(String s, float[] array)
    {
        for (int i = 0; i < array.length; i++)
        {
            String token = "{" + i + "}";
            float value = array[i];
            // A float is written in Java's default form, e.g. 2.0f gives "2.0".
            s = StringUtils.replace(s, token, "" + value);
        }
        return s;
    }

    public static String format(String s, String t)
    {
        String[] array = { t };
        return format(s, array);
    }

    public static String format(String s, String t, String u)
    {
        String[] array = { t, u };
        return format(s, array);
    }

    public static String format(String s, String t, String u, String v)
    {
        String[] array = { t, u, v };
        return format(s, array);
    }

    public static String format(String s, String t, String u, String v, String w)
    {
        String[] array = { t, u, v, w };
        return format(s, array);
    }

    public static String format(String s, String t, String u, String v, String w, String x)
    {
        String[] array = { t, u, v, w, x };
        return format(s, array);
    }

    public static String format(String s, String t, String u, String v, String w, String x, String y)
    {
        String[] array = { t, u, v, w, x, y };
        return format(s, array);
    }

    public static String format(String s, String t, String u, String v, String w, String x, String y, String z)
    {
        String[] array = { t, u, v, w, x, y, z };
        return format(s, array);
    }

    public static String format(String s, String t, String u, String v, String w, String x, String y, String z, String aa)
    {
        String[] array = { t, u, v, w, x, y, z, aa };
        return format(s, array);
    }

    public static String format(String s, String t, String u, String v, String w, String x, String y, String z, String aa, String bb)
    {

        String[] array = { t, u, v, w, x, y, z, aa, bb };
        return format(s, array);
    }

    public static String format(String s, String t, String u, String v, String w, String x, String y, String z, String aa, String bb, String cc)
    {
        String[] array = { t, u, v, w, x, y, z, aa, bb, cc };
        return format(s, array);
    }

    public static String format(String s, String t, String u, String v, String w, String x, String y, String z, String aa, String bb, String cc, String dd)
    {
        String[] array = { t, u, v, w, x, y, z, aa, bb, cc, dd };
        return format(s, array);
    }

    public static String format(String s, String t, String u, String v, String w, String x, String y, String z, String aa, String bb, String cc, String dd, String ee)
    {
        String[] array = { t, u, v, w, x, y, z, aa, bb, cc, dd, ee };
        return format(s, array);
    }

    public static String format(String s, String[] array)
    {
        // The cast is what routes this call to the Object[] overload. Without it, overload
        // resolution would choose this String[] method again and recurse.
        return format(s, (Object[])array);
    }

    public static String format(String source, Object[] array)
    {
        // Replacement happens one index per pass, so text inserted for {0} that itself contains
        // "{1}" is replaced again on the next pass.
        for (int i = 0; i < array.length; i++)
        {
            String token = "{" + i + "}";
            Object o = array[i];
            // A null value replaces its token with an empty string, e.g. format("a{0}b",
            // (String)null) gives "ab".
            if (o != null)
                source = StringUtils.replace(source, token, "" + o.toString());
            else
                source = StringUtils.replace(source, token, "");
        }
        return source;
    }
}
