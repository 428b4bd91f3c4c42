package nds.latex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes numbers with their uncertainties, and data set titles, in LaTeX
 */
public class LatexWriter
{
    private static final String[][] LIMITS = {{"LT","<"},{"GT",">"},{"LE","\\leq"},{"GE","\\geq"},
            {"AP","\\approx"},{"CA","\\approx"}};

    /**
     * @return the number in NDS style, e.g. "661.659 3", "1.2\ensuremath{\times10^{-3}} 4", "<5"
     */
    public static String printNumber(String value, String unc)
    {
        return printNumber(value,unc,"");
    }

    /**
     * @return the number in NDS style with its unit, e.g. "2.552 min 1"; "STABLE" as "stable"
     */
    public static String printNumber(String value, String unc, String unit)
    {
        String v = value.trim();
        if (v.isEmpty())
            return "";
        if (v.equalsIgnoreCase("STABLE"))
            return "stable";
        Matcher m = Pattern.compile("([-+]?[0-9.]+)[Ee]([-+]?)0*([0-9]+)").matcher(v);
        if (m.matches())
            v = m.group(1)+"\\ensuremath{\\times10^{"+(m.group(2).equals("-") ? "-" : "")+m.group(3)+"}}";
        else
            v = Translator.translate(v);
        return withUnc(v,unc,unit,true);
    }

    /**
     * @return the number as plain text for comments, e.g. "2.552 min 1", "<5 ps", "1.2E-3 +4-2"
     */
    public static String printNumberAsIs(String value, String unc, String unit)
    {
        if (value.trim().isEmpty())
            return "";
        return withUnc(value.trim(),unc,unit,false);
    }

    private static String withUnc(String v, String unc, String unit, boolean latex)
    {
        String u = unc.trim();
        String out = v;
        if (unit.trim().length()>0)
            out += " "+unit.trim();
        for (String[] limit : LIMITS)
            if (u.equals(limit[0]))
                return (latex || limit[1].startsWith("\\") ? "\\ensuremath{"+limit[1]+"}" : limit[1])+out;
        if (u.equals("SY"))
            return out+" (syst)";
        Matcher m = Pattern.compile("\\+(\\d+)-(\\d+)").matcher(u);
        if (latex && m.matches())
            return out+"\\ensuremath{^{+"+m.group(1)+"}_{-"+m.group(2)+"}}";
        return u.isEmpty() ? out : out+" "+u;
    }

    /**
     * @param dsid e.g. "137CS B- DECAY (30.08 Y)"
     * @return the title in LaTeX, e.g. "\ensuremath{^{137}}Cs \ensuremath{\beta}\ensuremath{^{-}} Decay (30.08 y)":
     * nuclides, decay modes, reactions and half-life units as NDS writes them, other words capitalized
     */
    public static String makeDatasetTitle(String dsid)
    {
        StringBuffer out = new StringBuffer();
        Matcher m = Pattern.compile("\\(([^()]*,[^()]*)\\)|(\\d+)([A-Z]{1,2})\\b|B([-+])|(\\d[0-9.]*) ([A-Z]{1,2})\\)|[A-Z]+")
                .matcher(dsid.trim());
        while (m.find())
        {
            String s;
            if (m.group(1)!=null)
            {
                // a reaction: particles in lower case, A and G as alpha and gamma
                s = "";
                for (String p : m.group(1).split(","))
                {
                    if (p.equals("A") || p.equals("G"))
                        p = "|"+p.toLowerCase();
                    else if (!p.matches("\\d+[A-Z]{1,2}") && !p.equals("HI"))
                        p = p.toLowerCase();
                    s += (s.isEmpty() ? "(" : ",")+nuclide(p);
                }
                s += ")";
            }
            else if (m.group(2)!=null)
                s = nuclide(m.group());
            else if (m.group(4)!=null)
                s = "|b{+"+m.group(4)+"}";
            else if (m.group(5)!=null)
                s = m.group(5)+" "+Translator.halfLifeUnits(m.group(6))+")";
            else if (m.group().equals("EC"))
                s = "|e";
            else
                s = m.group().charAt(0)+m.group().substring(1).toLowerCase();
            m.appendReplacement(out,Matcher.quoteReplacement(s));
        }
        m.appendTail(out);
        return Translator.translate(out.toString());
    }

    /**
     * @return "137CS" as "{+137}Cs"; anything else as it is
     */
    private static String nuclide(String s)
    {
        Matcher m = Pattern.compile("(\\d+)([A-Z])([A-Z]?)").matcher(s);
        if (!m.matches())
            return s;
        return "{+"+m.group(1)+"}"+m.group(2)+m.group(3).toLowerCase();
    }
}
