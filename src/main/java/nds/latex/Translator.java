package nds.latex;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Translates ENSDF text into LaTeX: 'c' text as written (translate), 'C' text in upper case and
 * field names (process), J-pi values (spin, plainSpin) and half-life units (halfLifeUnits).
 */
public class Translator
{
    /**
     * Key i selects GREEK[i], so both hold 24 entries in the same order, e.g. 'g' at 2 gives gamma
     * and 'q' at 7 gives theta.
     */
    private static final String GREEK_KEYS = "abgdezhqiklmnxoprstufcyw";
    private static final String[] GREEK = {"alpha","beta","gamma","delta","epsilon","zeta","eta","theta","iota",
            "kappa","lambda","mu","nu","xi","o","pi","rho","sigma","tau","upsilon","phi","chi","psi","omega"};
    /**
     * One capital and an optional second, e.g. the CS after {+137} in 'C' text; the second letter
     * is lowered.
     */
    private static final Pattern ELEMENT = Pattern.compile("([A-Z])([A-Z]?)");
    /**
     * A keynumber such as 1990AB01: four digits, two capitals, two digits.
     */
    private static final Pattern KEYNUMBER = Pattern.compile("\\d{4}[A-Z]{2}\\d{2}");
    private static final HashMap<String,String> UNITS = new HashMap<String,String>();
    private static final HashMap<String,String> FIELDS = new HashMap<String,String>();
    static
    {
        // Pairs of ENSDF unit and printed form; the keys are upper case because halfLifeUnits
        // looks them up upper-cased.
        String[] units = {"Y","y","D","d","H","h","M","min","S","s","MS","ms","US","\\ensuremath{\\mu}s","NS","ns",
                "PS","ps","FS","fs","AS","as","EV","eV","KEV","keV","MEV","MeV"};
        // Steps by two, so the array must hold whole pairs.
        for (int i=0;i<units.length;i+=2)
            UNITS.put(units[i],units[i+1]);
        String[] fields = {"MOMM1","\\ensuremath{\\mu}","MOME2","Q","WIDTH","\\ensuremath{\\Gamma}",
                "WIDTHG","\\ensuremath{\\Gamma_{\\gamma}}","WIDTHN","\\ensuremath{\\Gamma_{n}}","G","g","ISPIN","T"};
        for (int i=0;i<fields.length;i+=2)
            FIELDS.put(fields[i],fields[i+1]);
    }

    /**
     * @param s 'c' text: |x Greek letters, {+x} superscripts, {-x} subscripts; LaTeX special characters are
     * escaped, LaTeX commands (\\name{...}) kept
     */
    public static String translate(String s)
    {
        return translate(s,false);
    }

    /**
     * @param s 'C' text, upper case: written in lower case but for the first letter of a sentence, keynumbers
     * (1990Ab01), nuclides ({+152}Eu), words of one letter and letters after '^'; or a field name, e.g. MOMM1, BE2UP
     */
    public static String process(String s)
    {
        String t = s.trim();
        if (FIELDS.containsKey(t))
            return FIELDS.get(t);
        // BE2 and BE2UP give B(E2) with an up arrow; BE2W and BE2WUL give B(E2)(W.u.).
        Matcher m = Pattern.compile("B([EM])(\\d)(UP|W|WUL)?").matcher(t);
        if (m.matches())
        {
            String suffix = "";
            if ("UP".equals(m.group(3)) || m.group(3)==null)
                suffix = "\\ensuremath{\\uparrow}";
            else
                suffix = "(W.u.)";
            return "B("+m.group(1)+m.group(2)+")"+suffix;
        }
        // The untrimmed text goes on, so its leading and trailing spaces are kept.
        return translate(s,true);
    }

    private static String translate(String s, boolean isBigC)
    {
        StringBuilder out = new StringBuilder();
        boolean sentenceStart = true;
        for (int i=0;i<s.length();i++)
        {
            char c = s.charAt(i);
            // Only {+ and {- open a group; any other brace is escaped as text.
            if (c=='{' && i+1<s.length() && (s.charAt(i+1)=='+' || s.charAt(i+1)=='-'))
            {
                int end = s.indexOf('}',i);
                // An unclosed group runs to the end of the text.
                if (end<0)
                    end = s.length();
                boolean isSup = s.charAt(i+1)=='+';
                // The group is 'c' text, so its case stays, e.g. {+137} gives \ensuremath{^{137}}.
                out.append("\\ensuremath{"+(isSup ? "^" : "_")+"{"+translate(s.substring(i+2,end),false)+"}}");
                // i now sits on the closing brace, or on the length if unclosed, and the loop step
                // moves past it.
                i = end;
                // a nuclide: the element after its mass number keeps its capital
                Matcher m = ELEMENT.matcher(s).region(Math.min(i+1,s.length()),s.length());
                // Only a superscript in 'C' text starts a nuclide, so {+152}EU becomes ^{152}Eu.
                if (isBigC && isSup && m.lookingAt())
                {
                    out.append(m.group(1)+m.group(2).toLowerCase());
                    // i ends on the last letter of the element; the loop step moves past it.
                    i += m.group().length();
                }
                sentenceStart = false;
                continue;
            }
            // A backslash not followed by a letter is printed as \textbackslash{}.
            if (c=='\\' && i+1<s.length() && Character.isLetter(s.charAt(i+1)))
            {
                // LaTeX already in the text, e.g. a unit, is kept: the command and the group after it
                int end = i+1;
                while (end<s.length() && Character.isLetter(s.charAt(end)))
                    end++;
                // Copies each brace group right after the command name, counting nesting;
                // unbalanced braces run to the end.
                for (int depth=0;end<s.length() && (depth>0 || s.charAt(end)=='{');end++)
                    depth += s.charAt(end)=='{' ? 1 : s.charAt(end)=='}' ? -1 : 0;
                out.append(s,i,end);
                // One short of end, because the loop adds one.
                i = end-1;
                sentenceStart = false;
                continue;
            }
            // A letter with no Greek key, such as j, falls through and the '|' is printed as is.
            if (c=='|' && i+1<s.length() && Character.isLetter(s.charAt(i+1)))
            {
                char g = s.charAt(i+1);
                int k = GREEK_KEYS.indexOf(Character.toLowerCase(g));
                if (k>=0)
                {
                    String name = GREEK[k];
                    // In 'C' text every letter is upper case, so a capital key gives the
                    // lower-case letter there.
                    if (Character.isUpperCase(g) && !isBigC)
                        name = Character.toUpperCase(name.charAt(0))+name.substring(1);
                    out.append("\\ensuremath{"+(name.length()>1 ? "\\" : "")+name+"}");	// omicron: a plain o
                    i++;
                    sentenceStart = false;
                    continue;
                }
            }
            if (isBigC)
            {
                Matcher key = KEYNUMBER.matcher(s).region(i,s.length());
                // The keynumber must not follow a letter or digit; 1990AB01 becomes 1990Ab01 by
                // lowering the sixth character only.
                if ((i==0 || !Character.isLetterOrDigit(s.charAt(i-1))) && key.lookingAt())
                {
                    String k = key.group();
                    out.append(k.substring(0,5)+k.substring(5,6).toLowerCase()+k.substring(6));
                    i += k.length()-1;
                    sentenceStart = false;
                    continue;
                }
                // The character after '^' is kept as written, not lowered; a trailing '^' is
                // escaped instead.
                if (c=='^' && i+1<s.length())
                {
                    out.append(escape(s.charAt(++i)));
                    sentenceStart = false;
                    continue;
                }
                if (Character.isLetter(c))
                {
                    // a word of one letter (a field, a flag) keeps its capital, but for the article A
                    boolean alone = (i==0 || !Character.isLetter(s.charAt(i-1)))
                            && (i+1==s.length() || !Character.isLetter(s.charAt(i+1)))
                            && !(c=='A' && s.startsWith(" ",i+1) && i+2<s.length() && Character.isLetter(s.charAt(i+2)));
                    // Every letter is lowered except the first of a sentence and a letter that
                    // stands alone.
                    if (!sentenceStart && !alone)
                        c = Character.toLowerCase(c);
                    sentenceStart = false;
                }
                else if (c=='.' && !(i+1<s.length() && Character.isDigit(s.charAt(i+1))))	// not a decimal point
                    sentenceStart = true;
            }
            out.append(escape(c));
        }
        return out.toString();
    }

    /**
     * Escapes one character for LaTeX text; < and > go into math mode so they print as the
     * relations.
     */
    private static String escape(char c)
    {
        switch (c)
        {
            case '&': case '%': case '$': case '#': case '_': case '{': case '}':
                return "\\"+c;
            case '~':
                return "\\textasciitilde{}";
            case '^':
                return "\\textasciicircum{}";
            case '\\':
                return "\\textbackslash{}";
            case '<': case '>':
                return "\\ensuremath{"+c+"}";
            default:
                return String.valueOf(c);
        }
    }

    /**
     * @param js a J field, e.g. "(1/2,3/2)+"
     * @return the J-pi in LaTeX: parities as superscripts, ':' as "to"
     */
    public static String spin(String js)
    {
        // A sign after a digit or ')' becomes a superscript, e.g. (1/2,3/2)+; the '+' in 3/2(+)
        // follows '(' and stays on the line.
        return plainSpin(js).replaceAll("(?<=[0-9)])([+-])","\\\\ensuremath{^{$1}}");
    }

    /**
     * @param s a J or L field
     * @return the field in LaTeX, signs kept on the line, ':' as "to"
     */
    public static String plainSpin(String s)
    {
        String out = "";
        for (char c : s.trim().toCharArray())
            out += c==':' ? " to " : escape(c);
        return out;
    }

    /**
     * @param unit an ENSDF unit of a half-life or width, e.g. "Y", "US", "KEV"
     * @return the unit as printed, e.g. "y", "\ensuremath{\mu}s", "keV"; an unknown unit as it is
     */
    public static String halfLifeUnits(String unit)
    {
        String u = unit.trim();
        // Upper-cased for the lookup, so "us" and "US" both give microseconds; an unknown unit
        // keeps its case.
        if (UNITS.containsKey(u.toUpperCase()))
            return UNITS.get(u.toUpperCase());
        return u;
    }
}
