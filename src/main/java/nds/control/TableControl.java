package nds.control;

import galravik.Comment;
import galravik.GALRAVIK;
import galravik.Level;

import java.util.HashMap;
import java.util.Vector;

import nds.ensdf.EnsdfTableData;
import nds.latex.Translator;

/**
 * How the level table of a data set is laid out: its columns, its comments, its panels
 */
public class TableControl
{
    private GALRAVIK ens;
    private Vector<String> columns = new Vector<String>();
    private Vector<Comment> comments = new Vector<Comment>();
    private Vector<String> breakPoints = new Vector<String>();
    private Vector<String> fcolumns = null;
    private Vector<String> dataAsComments = null;
    private boolean formatTables = true;
    private float commentColumnWidth = 9.0F;
    private HashMap<String,String> relabelMap = new HashMap<String,String>();
    private HashMap<String,String> translatedLabelMap = new HashMap<String,String>();
    private HashMap<Integer,String> firstLines = new HashMap<Integer,String>();
    private HashMap<Integer,String> lastLines = new HashMap<Integer,String>();
    private HashMap<Integer,Float> firstLineEnergies = new HashMap<Integer,Float>();
    private HashMap<Integer,Float> lastLineEnergies = new HashMap<Integer,Float>();
    private HashMap<Integer,String> leftoversOfLastCom = new HashMap<Integer,String>();

    /**
     * @param showSuppressed true if suppressed (documentation) comments are in the table
     */
    public TableControl(GALRAVIK ens, boolean showSuppressed)
    {
        this.ens = ens;
        for (Comment c : ens.commentsV())
        {
            if (c.isSuppressed() && !showSuppressed)
                continue;
            comments.add(c);
            int ix = c.body().indexOf("LABEL=");
            if (ix>=0)
            {
                String label = c.body().substring(ix+6).trim();
                relabelMap.put(c.head(),label);
                translatedLabelMap.put(c.head(),c.isBigC() ? Translator.process(label) : Translator.translate(label));
            }
        }
        makeColumns();
    }

    /**
     * sets the columns from the data that the data set holds: E, DE, J, T, DT, L, S, DS, XREF, BND, COMM,
     * less those shown as comments
     */
    public void makeColumns()
    {
        boolean hasJ=false, hasT=false, hasL=false, hasS=false, hasComm=dataAsComments!=null;
        for (Level l : ens.levelsV())
        {
            hasJ |= l.JPiS().length()>0;
            hasT |= l.halflife().length()>0;
            hasL |= l.lS().length()>0;
            hasS |= l.sS().length()>0;
            hasComm |= l.nComments()>0 || l.nDecayModes()>0 || l.nContRecords()>0;
        }
        columns = new Vector<String>();
        columns.add("E");
        columns.add("DE");
        if (hasJ && !isDataAsComment("J"))
            columns.add("J");
        if (hasT && !isDataAsComment("T"))
        {
            columns.add("T");
            columns.add("DT");
        }
        if (hasL && !isDataAsComment("L"))
            columns.add("L");
        if (hasS)
        {
            columns.add("S");
            columns.add("DS");
        }
        if (ens.DSId().contains("ADOPTED") && ens.hasLevelXref() && !isDataAsComment("XREF"))
            columns.add("XREF");
        hasComm |= ens.nXRefs()>EnsdfTableData.MAX_XREF_PLACES && ens.hasLevelXref();
        if (ens.nBands()>0 && NDSControl.printBandSeq && !isDataAsComment("BND"))
            columns.add("BND");
        if (hasComm)
            columns.add("COMM");
    }

    private boolean isDataAsComment(String column)
    {
        return dataAsComments!=null && dataAsComments.contains(column);
    }

    /** @return a copy of the table's columns for the panel, which a merge extends by the next panel's */
    public Vector<String> getPanelColumns(int panelNo)
    {
        return new Vector<String>(columns);
    }

    public Vector<String> getDefaultColumns()
    {
        return columns;
    }

    /** @return the comments on the table: those before the first level, less suppressed ones unless shown */
    public Vector<Comment> getComments()
    {
        return comments;
    }

    /**
     * @return the part of a comment that goes above the table: its heads that are no columns of the table,
     * with its body; an empty comment if all its heads are columns
     */
    public Comment extractTopComment(Comment c)
    {
        Comment top = c.clone();
        for (int k=top.nHeads()-1;k>=0;k--)
            if (columns.contains(top.headAt(k)))
            {
                top.headV().remove(k);
                top.flagVV().remove(k);
            }
        if (top.nHeads()==0)
            return new Comment();
        return top;
    }

    /** @return the level energies at which a new panel starts; none unless set */
    public Vector<String> getBreakPoints()
    {
        return breakPoints;
    }

    public void setBreakPoints(Vector<String> v)
    {
        breakPoints = v;
    }

    /** @return the filter columns: a level is in the table only if it has one of them; null for all levels */
    public Vector<String> getFcolumns()
    {
        return fcolumns;
    }

    public void setFcolumns(Vector<String> v)
    {
        fcolumns = v;
    }

    /** @return the data (J, T, L, XREF, BND) shown in the comment column instead of their own; null for none */
    public Vector<String> getDataAsComments()
    {
        return dataAsComments;
    }

    public void setDataAsComments(Vector<String> v)
    {
        dataAsComments = v;
    }

    /** @return true if tabular comments are set as tables, false if as they are written */
    public boolean isFormatTables()
    {
        return formatTables;
    }

    /** @return the labels of relabelled columns (LABEL= comments), as written */
    public HashMap<String,String> getRelabelMap()
    {
        return relabelMap;
    }

    /** @return the labels of relabelled columns (LABEL= comments), in LaTeX */
    public HashMap<String,String> getTranslatedLabelMap()
    {
        return translatedLabelMap;
    }

    /** @return width in cm of the comment column */
    public float getCommentColumnWidth(int panelNo)
    {
        return commentColumnWidth;
    }

    public void setFirstLine(int panelNo, String line)
    {
        firstLines.put(panelNo,line);
    }

    public void setLastLine(int panelNo, String line)
    {
        lastLines.put(panelNo,line);
    }

    public String getLastLine(int panelNo)
    {
        return lastLines.get(panelNo);
    }

    public void setFirstLineEnergy(int panelNo, float e)
    {
        firstLineEnergies.put(panelNo,e);
    }

    public float getFirstLineEnergy(int panelNo)
    {
        return firstLineEnergies.get(panelNo);
    }

    public void setLastLineEnergy(int panelNo, float e)
    {
        lastLineEnergies.put(panelNo,e);
    }

    public float getLastLineEnergy(int panelNo)
    {
        return lastLineEnergies.get(panelNo);
    }

    /** @param s what is left of a comment that the panel breaks in */
    public void setLeftoverOfLastCom(int panelNo, String s)
    {
        leftoversOfLastCom.put(panelNo,s);
    }
}
