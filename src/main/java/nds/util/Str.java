package nds.util;

import java.util.Vector;

/**
 * String utilities for the tables: numbers in strings and the LaTeX scripts that a table line holds
 */
public class Str
{
    public static boolean isInteger(String s)
    {
        try
        {
            Integer.parseInt(s.trim());
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * contents of the LaTeX superscripts in a line: "^{...}" gives what is in the braces, "^x" gives "x"
     */
    private static Vector<String> supScripts(String line)
    {
        Vector<String> out = new Vector<String>();
        for (int i=line.indexOf('^');i>=0 && i<line.length()-1;i=line.indexOf('^',i+1))
        {
            if (i>0 && line.charAt(i-1)=='\\')
                continue;
            if (line.charAt(i+1)!='{')
            {
                out.add(line.substring(i+1,i+2));
                continue;
            }
            int depth = 0;
            int end = i+1;
            for (;end<line.length();end++)
            {
                if (line.charAt(end)=='{')
                    depth++;
                else if (line.charAt(end)=='}' && --depth==0)
                    break;
            }
            out.add(line.substring(i+2,Math.min(end,line.length())));
        }
        return out;
    }

    public static boolean containSupScript(String line)
    {
        return supScripts(line).size()>0;
    }

    /**
     * @param list comma-separated strings, e.g. "0,1,2"
     * @return true if a superscript holds any of the strings in the list
     */
    public static boolean containSupScript(String line, String list)
    {
        for (String s : supScripts(line))
            for (String item : list.split(","))
                if (item.length()>0 && s.contains(item))
                    return true;
        return false;
    }

    /**
     * @return true if a superscript holds a script itself, which raises the line most
     */
    public static boolean containSpecialSupScript(String line)
    {
        for (String s : supScripts(line))
            if (containSupScript(s) || containSubScript(s))
                return true;
        return false;
    }

    /**
     * @return true if the line has superscripts and all are parities or pi of a J-pi
     */
    public static boolean containJPIScriptOnly(String line)
    {
        return containGivenSupScriptOnly(line,"+,-,(+),(-),\\pi");
    }

    /**
     * @param list comma-separated strings
     * @return true if the line has superscripts and each is one of the strings in the list
     */
    public static boolean containGivenSupScriptOnly(String line, String list)
    {
        Vector<String> scripts = supScripts(line);
        Vector<String> items = new Vector<String>();
        for (String item : list.split(","))
            items.add(item.trim());
        for (String s : scripts)
            if (!items.contains(s.trim()))
                return false;
        return scripts.size()>0;
    }

    public static boolean containSubScript(String line)
    {
        for (int i=line.indexOf('_');i>=0;i=line.indexOf('_',i+1))
            if (i==0 || line.charAt(i-1)!='\\')
                return true;
        return false;
    }

    public static String repeat(String s, int n)
    {
        return n>0 ? s.repeat(n) : "";
    }

    /**
     * @return a number as the table prints it: "value unit uncertainty", the parts that are empty left out
     */
    public static String getString(String value, String unc, String unit)
    {
        String out = "";
        for (String part : new String[]{value,unit,unc})
            if (part.trim().length()>0)
                out += (out.isEmpty() ? "" : " ")+part.trim();
        return out;
    }

    /**
     * @return getString(value, unc, unit) followed by the flags
     */
    public static String getString(String value, String unc, String unit, String flags)
    {
        return getString(value,unc,unit)+flags;
    }

    /**
     * @return the part of s before the first delimiter, or "" if s has none
     */
    public static String delimLeftString(String s, char delim)
    {
        int n = s.indexOf(delim);
        return n<0 ? "" : s.substring(0,n);
    }

    /**
     * @return the part of s after the first delimiter, or "" if s has none
     */
    public static String delimRightString(String s, char delim)
    {
        int n = s.indexOf(delim);
        return n<0 ? "" : s.substring(n+1);
    }

    /**
     * @return width in cm of s in a font whose characters are all charWidth wide (cm)
     */
    public static float findWidth(String s, float charWidth)
    {
        return s.length()*charWidth;
    }

    /**
     * @return the number in an energy: "1000+X" and "X+1000" give 1000, "X" gives 0
     */
    public static float parseFloatEnergy(String s)
    {
        for (String part : s.split("\\+"))
        {
            try
            {
                return Float.parseFloat(part.trim());
            }
            catch (NumberFormatException e)
            {
            }
        }
        return 0;
    }
}
