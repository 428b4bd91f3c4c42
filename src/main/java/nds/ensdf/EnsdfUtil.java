package nds.ensdf;

import galravik.XRef;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EnsdfUtil
{
    /**
     * @return the cross-reference with the tag, in either case, or null
     */
    public static XRef findXRef(Vector<XRef> xrefs, String tag)
    {
        for (XRef x : xrefs)
            if (x.tag().equalsIgnoreCase(tag))
                return x;
        return null;
    }

    /**
     * @return a file name for a data set: its DSID with each run of other characters than letters and digits as '_'
     */
    public static String DSID2Filename(String dsid)
    {
        return dsid.trim().replaceAll("[^A-Za-z0-9]+", "_").replaceAll("^_|_$", "");
    }

    /**
     * @return the file name as the link of a LaTeX \href, its '%' and '#' escaped
     */
    public static String makePDFLink(String filename)
    {
        return filename.replace("%", "\\%").replace("#", "\\#");
    }

    /**
     * the single J-pi values that an ENSDF J field allows: lists (",", "&"), ranges (":"),
     * parentheses, and a parity outside them, e.g. "(1/2,3/2)+" gives 1/2+, 3/2+.
     * Items that name no spin, e.g. "LE 3/2" or "J+1", are left out.
     */
    public static String[] parseExactJPI(String js)
    {
        // give the parity outside parentheses to each item inside them
        Matcher m = Pattern.compile("\\(([^()]*)\\)([+-]?)").matcher(js.replace(" ",""));
        StringBuffer sb = new StringBuffer();
        while (m.find())
        {
            String items = "";
            for (String item : m.group(1).split("[,&]"))
            {
                if (!item.endsWith("+") && !item.endsWith("-"))
                    item += m.group(2);
                items += (items.isEmpty() ? "" : ",") + item;
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(items));
        }
        m.appendTail(sb);

        Vector<String> out = new Vector<String>();
        for (String item : sb.toString().split("[,&]"))
        {
            String parity = "";
            if (item.endsWith("+") || item.endsWith("-"))
                parity = item.substring(item.length()-1);
            String[] ends = item.split(":");
            int[] twoJ = new int[ends.length];
            boolean ok = ends.length<=2;
            for (int i=0;i<ends.length && ok;i++)
            {
                String s = ends[i];
                if (s.endsWith("+") || s.endsWith("-"))
                {
                    parity = s.substring(s.length()-1);
                    s = s.substring(0,s.length()-1);
                }
                ok = s.matches("\\d+(/2)?");
                if (ok)
                    twoJ[i] = s.endsWith("/2") ? Integer.parseInt(s.substring(0,s.length()-2)) : 2*Integer.parseInt(s);
            }
            if (!ok)
                continue;
            for (int j=twoJ[0];j<=twoJ[twoJ.length-1];j+=2)
            {
                String jp = (j%2==0 ? String.valueOf(j/2) : j+"/2") + parity;
                if (!out.contains(jp))
                    out.add(jp);
            }
        }
        return out.toArray(new String[0]);
    }
}
