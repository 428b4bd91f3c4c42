package nds.config;

/**
 * Settings of the NDS tables: the table font's widths
 */
public class NDSConfig
{
    /** stands for a flag (footnote mark) in strings whose widths are measured */
    public static String fakeFlagLabel = "*";

    /**
     * @return width in cm of text in the table font (10 pt Times): capitals and m, w wide, i, l and
     * punctuation narrow
     */
    public static float findWidth(String s)
    {
        float width = 0;
        for (char c : s.toCharArray())
        {
            if ("ilj.,;:!|'()[]*".indexOf(c)>=0)
                width += 0.10F;
            else if (c==' ')
                width += 0.09F;
            else if (Character.isUpperCase(c) || c=='m' || c=='w')
                width += 0.25F;
            else if (Character.isLowerCase(c))
                width += 0.16F;
            else
                width += 0.176F;
        }
        return width;
    }
}
