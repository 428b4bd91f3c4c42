package nds.latex;

import galravik.Comment;
import galravik.ContRecord;
import galravik.DecayMode;
import galravik.Level;
import galravik.Record;
import galravik.TableRecord;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import nds.config.NDSConfig;
import nds.control.TableControl;
import nds.ensdf.EnsdfTableData;
import nds.ensdf.MassChain;
import nds.util.Str;

/**
 * The base of the table makers: the comment column (procComs), wrapped comments, tabular comments
 * and the widths of the data. A table maker gives its panels, the heads of its comments, its data
 * shown as comments and its comment lines.
 */
public abstract class TableMaker
{
    /** the start of a comment line that continues the line above it */
    private static final String CONTINUED = "\\hspace*{";
    private static final float EX_WIDTH = 0.15F;
    protected EnsdfTableData etd;
    protected MassChain data;
    protected TableControl tc;
    protected String tableType = "";
    protected HashMap<String,String> XREFLinks = new HashMap<String,String>();
    protected boolean autoAdjust = true;
    protected float maxCommentWidth = 0;
    protected int nCommentLines = 0;
    protected int nTableRecordsLines = 0;
    protected float tableRecordsHeight = 0;
    protected int nTableBodyLines = 0;
    protected float tableBodyHeight = 0;
    protected final float HEADNOTE_WIDTH = 17.7F;
    protected final float FOOTNOTE_WIDTH = 17.7F;

    /**
     * prepares the table's control for the data set: its columns from the data and the options now set
     */
    public void init()
    {
        tc.makeColumns();
    }

    public abstract TablePanel makeTablePanel(int panelNo) throws Exception;

    public abstract TablePanel makeTablePanel(int panelNo, boolean isUnplaced) throws Exception;

    /**
     * @param option "temp" for the head as plain text, to measure; anything else for LaTeX
     */
    public abstract String commentHeadMaker(Comment com, String option) throws Exception;

    protected abstract Vector<Comment> convertDataAsComments(int panelNo, Record d, TableControl tc) throws Exception;

    /** @return the comment with its head, in LaTeX */
    protected abstract String commentBuilder(Comment c) throws Exception;

    public Vector<String> wrapGALRAVIKCommentTranslated(Comment c, float width, String tempHead, String head, boolean isBigC)
    {
        return wrapGALRAVIKCommentTranslated(c,width,tempHead,head,isBigC,1);
    }

    /**
     * @param width		width in cm of the lines
     * @param tempHead	the head as plain text, to measure
     * @param head		the head in LaTeX, put before the first line
     * @param isBigC	true for 'C' text, false for 'c' text
     * @param indent	indent in ex of the lines after the first
     * @return the comment in LaTeX, in lines that fit the width
     */
    public Vector<String> wrapGALRAVIKCommentTranslated(Comment c, float width, String tempHead, String head, boolean isBigC, int indent)
    {
        String latex = isBigC ? Translator.process(c.body()) : Translator.translate(c.body());
        return wrap(latex,width,NDSConfig.findWidth(tempHead),head,indent);
    }

    /**
     * breaks LaTeX text into lines at spaces outside braces
     */
    private Vector<String> wrap(String latex, float width, float headWidth, String head, int indent)
    {
        Vector<String> words = new Vector<String>();
        int depth = 0, start = 0;
        for (int i=0;i<=latex.length();i++)
        {
            char ch = i<latex.length() ? latex.charAt(i) : ' ';
            depth += ch=='{' ? 1 : ch=='}' ? -1 : 0;
            if (ch==' ' && depth<=0)
            {
                if (i>start)
                    words.add(latex.substring(start,i));
                start = i+1;
            }
        }
        Vector<String> out = new Vector<String>();
        String line = "";
        float lineWidth = 0;
        float available = width-headWidth;
        for (String w : words)
        {
            float w1 = NDSConfig.findWidth(visible(w));
            if (line.length()>0 && lineWidth+NDSConfig.findWidth(" ")+w1>available)
            {
                out.add(line);
                line = "";
                lineWidth = 0;
                available = width-indent*EX_WIDTH;
            }
            lineWidth += (line.length()>0 ? NDSConfig.findWidth(" ") : 0)+w1;
            line += (line.length()>0 ? " " : "")+w;
        }
        if (line.length()>0 || head.length()>0)
            out.add(line);
        if (out.size()>0)
            out.set(0,head+out.get(0));
        for (int k=1;k<out.size() && indent>0;k++)
            out.set(k,CONTINUED+indent+"ex}"+out.get(k));
        return out;
    }

    /**
     * @return LaTeX text as it is seen: commands as one character, no braces or scripts marks
     */
    private static String visible(String latex)
    {
        return latex.replaceAll("\\\\(ensuremath|hspace\\*|makebox|hyperlink|hypertarget)","")
                .replaceAll("\\\\[a-zA-Z]+","x").replaceAll("[{}^_\\\\]","");
    }

    /**
     * @return the lines of the comment column of a record: its data shown as comments, its decay modes,
     * its continuation quantities (suppressed ones only if shown) and its comments, each with its head
     */
    public Vector<String> procComs(int panelNo, Record d, TableControl tc, boolean showSuppressed) throws Exception
    {
        Vector<String> out = new Vector<String>();
        float width = tc.getCommentColumnWidth(panelNo);
        Vector<Comment> built = convertDataAsComments(panelNo,d,tc);
        if (d instanceof Level && ((Level) d).nDecayModes()>0)
        {
            Level l = (Level) d;
            String modes = "";
            for (int k=0;k<l.nDecayModes();k++)
            {
                DecayMode dm = l.decayModeAt(k);
                String name = dm.name().replace("B-","|b{+-}").replace("B+","|b{++}").replace("EC","|e")
                        .replace("A","|a").replace("N","n").replace("P","p");
                String value = LatexWriter.printNumberAsIs(dm.value(),dm.unc(),"");
                if (value.length()>0 && !value.startsWith("\\") && !value.startsWith("<") && !value.startsWith(">"))
                    value = "="+value;
                modes += (modes.isEmpty() ? "" : ", ")+"%"+name+value;
            }
            Comment c = new Comment();
            c.setBody(modes,false);
            built.add(c);
        }
        for (int k=0;k<d.nContRecords();k++)
        {
            ContRecord cr = d.contRecordAt(k);
            if (cr.isExtension() || (cr.isSuppressed() && !showSuppressed))
                continue;
            Comment c = new Comment();
            c.headV().add(cr.name());
            c.flagVV().add(new Vector<String>());
            String ref = cr.ref(true);
            c.setBody(LatexWriter.printNumberAsIs(cr.s(),cr.ds(),"")+(ref.isEmpty() ? "" : " "+ref),false);
            built.add(c);
        }
        for (Comment c : built)
            out.addAll(wrap(commentBuilder(c),width,0,"",1));
        for (int k=0;k<d.nComments();k++)
        {
            Comment c = d.commentAt(k);
            if (c.isSuppressed() && !showSuppressed)
                continue;
            out.addAll(wrapGALRAVIKCommentTranslated(c,width,commentHeadMaker(c,"temp"),commentHeadMaker(c,""),c.isBigC()));
        }
        return out;
    }

    /**
     * @return the lines of the comment column of a record after the one that ends the previous panel's last line
     */
    public Vector<String> procComsFormattedPartial(int panelNo, Record d, TableControl tc, boolean showSuppressed,
            String lastLineOfPreviousPanel) throws Exception
    {
        Vector<String> lines = procComs(panelNo,d,tc,showSuppressed);
        if (lastLineOfPreviousPanel==null)
            return lines;
        for (int k=0;k<lines.size();k++)
            if (lastLineOfPreviousPanel.contains(lines.elementAt(k)))
                return new Vector<String>(lines.subList(k+1,lines.size()));
        return lines;
    }

    /**
     * @param max	energy at which the panel breaks
     * @param e1,e2	energies that the n comment lines of a level span, evenly
     * @param minIndex,maxIndex	the range of the line at which a panel may break
     * @return {index of the first line of the next panel, number of lines from it on}; index -1 if the
     * panel does not break between e1 and e2
     */
    public int[] findIndexAndSize(float max, float e1, float e2, int n, int minIndex, int maxIndex)
    {
        if (n<=0 || !(max>e1 && max<e2))
            return new int[]{-1,n};
        int index = (int) Math.ceil((max-e1)/(e2-e1)*n);
        index = Math.max(minIndex,Math.min(maxIndex,index));
        return new int[]{index,n-index};
    }

    public boolean isContinuedCommentLine(String line)
    {
        return line.startsWith(CONTINUED);
    }

    /** @return the line without the indent of a continued line */
    public String cleanFormattedCommentLine(String line)
    {
        return line.replaceFirst("^\\\\hspace\\*\\{[^}]*\\}","");
    }

    /**
     * @return a tabular comment in LaTeX: a table with a column per word of its lines, or its lines as
     * they are written, in a typewriter font
     */
    public Vector<String> makeTableRecords(TableRecord t, boolean formatTables)
    {
        Vector<String> out = new Vector<String>();
        Vector<String[]> rows = new Vector<String[]>();
        int nColumns = 1;
        for (String line : t.linesV())
        {
            String[] cells = formatTables ? line.trim().split("\\s+") : new String[]{line};
            for (int k=0;k<cells.length;k++)
            {
                cells[k] = t.isBigC() ? Translator.process(cells[k]) : Translator.translate(cells[k]);
                if (!formatTables)
                    cells[k] = "\\texttt{"+cells[k].replace(" ","~")+"}";
            }
            rows.add(cells);
            nColumns = Math.max(nColumns,cells.length);
        }
        out.add("\\begin{longtable}{"+Str.repeat("l",nColumns)+"}\n");
        for (String[] cells : rows)
            out.add(String.join(" & ",cells)+"\\\\\n");
        out.add("\\end{longtable}\n");
        nTableRecordsLines += rows.size()+2;
        tableRecordsHeight += 0.365F*(rows.size()+2);
        return out;
    }

    private static float columnWidth(String colName, String s)
    {
        if (colName.equals("XREF"))
            return Str.findWidth(s,0.175F);
        return NDSConfig.findWidth(s);
    }

    /**
     * @return width in cm of the widest data of each column but the comments, with the space between columns
     */
    public float findMaxDataWidth(HashMap<String,String> maxColStrings, HashMap<String,String> headStrings)
    {
        float width = 0;
        for (Map.Entry<String,String> e : maxColStrings.entrySet())
            if (!e.getKey().equals("COMM") && e.getValue().length()>0)
                width += columnWidth(e.getKey(),e.getValue())+0.42F;
        return width;
    }

    /**
     * @return width in cm of the columns but the comments, each as wide as its head or its widest data
     */
    public float findDataHeadWidth(HashMap<String,String> maxColStrings, HashMap<String,String> headStrings)
    {
        float width = 0;
        for (Map.Entry<String,String> e : headStrings.entrySet())
        {
            String data = maxColStrings.containsKey(e.getKey()) ? maxColStrings.get(e.getKey()) : "";
            float w = Math.max(NDSConfig.findWidth(e.getValue()),columnWidth(e.getKey(),data));
            if (!e.getKey().equals("COMM") && w>0)
                width += w+0.42F;
        }
        return width;
    }

    /** @return the value marked as uncertain */
    public String addQuestionMark(String s)
    {
        return s+"?";
    }

    /** @return s with the flags (LaTeX footnote marks) as a superscript */
    public String addFlagsLatex(String s, String flags)
    {
        if (flags.length()==0)
            return s;
        return s+"\\ensuremath{^{"+flags+"}}";
    }

    /** @return the number of footnote marks in a LaTeX string of them */
    public int findNflagsLatex(String flagsLatex)
    {
        return flagsLatex.split("\\\\hyperlink\\{",-1).length-1;
    }

    /** @return the number of marks of comments on the column (type) that have one of the level's flags */
    public int findNflagsByType(Vector<ComFlag> flags, String levelFlags, String type)
    {
        int n = 0;
        for (ComFlag cf : flags)
            if (cf.hasFlagAny(type,levelFlags))
                n++;
        return n;
    }
}
