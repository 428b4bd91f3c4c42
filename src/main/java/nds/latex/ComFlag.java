package nds.latex;

import java.util.Vector;

import nds.util.Str;

/**
 * The footnote mark of a comment on table columns: its heads, the flags of each head, and its symbol
 */
public class ComFlag
{
    private static final String[] SYMBOLS = {"\\dagger","\\ddagger","\\#","@","\\&","\\%","a","b","c","d","e","f",
            "g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z"};
    private static int numFlags = 0;
    private Vector<String> heads;
    private Vector<Vector<String>> flags;
    private int index;

    /**
     * a new mark, the next in the table
     */
    public ComFlag(Vector<String> heads, Vector<Vector<String>> flags)
    {
        this.heads = heads;
        this.flags = flags;
        index = ++numFlags;
    }

    /** @param n the number of marks made so far in the table: 0 for a new table */
    public static void setNumFlags(int n)
    {
        numFlags = n;
    }

    public int getIndex()
    {
        return index;
    }

    /** @return the mark in LaTeX math: dagger, double dagger, #, @, &, %, then a to z, then doubled */
    public String getSymbol()
    {
        int n = (index-1)%SYMBOLS.length;
        return Str.repeat(SYMBOLS[n],(index-1)/SYMBOLS.length+1);
    }

    /** @return true if a head has flags */
    public boolean hasFlags()
    {
        for (Vector<String> f : flags)
            if (f.size()>0)
                return true;
        return false;
    }

    /** @return true if a head has no flags: the mark goes on that column's head */
    public boolean hasNoFlagHead()
    {
        for (Vector<String> f : flags)
            if (f.size()==0)
                return true;
        return false;
    }

    public boolean hasNoFlagHead(String head)
    {
        int k = heads.indexOf(head);
        return k>=0 && flags.elementAt(k).size()==0;
    }

    /** @return true if a head has any of the flags (characters) */
    public boolean hasFlagAny(String levelFlags)
    {
        for (String head : heads)
            if (hasFlagAny(head,levelFlags))
                return true;
        return false;
    }

    /** @return true if the head has any of the flags (characters) */
    public boolean hasFlagAny(String head, String levelFlags)
    {
        for (int k=0;k<heads.size();k++)
            if (heads.elementAt(k).equals(head))
                for (String f : flags.elementAt(k))
                    if (levelFlags.contains(f))
                        return true;
        return false;
    }

    public boolean hasHead(String head)
    {
        return heads.contains(head);
    }

    public boolean hasBandHead()
    {
        return hasHead("BAND") || hasHead("SEQ");
    }
}
