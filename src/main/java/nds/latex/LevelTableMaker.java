/*
 * Builds the LaTeX level table for one dataset, split into panels at energy break points held by
 * the level TableControl. makeTablePanel_auto, which both makeTablePanel overloads call, first
 * sorts the control's comments into general text above the table and flagged footnotes. It then
 * assembles the XREF, band and table-record blocks and writes the head, continued head, tail and
 * footnotes. Finally it walks the levels, emitting one row per level plus continuation comment
 * rows while it tallies line counts, heights and widths for layout. Each panel writes its first
 * and last line and energy back into the shared TableControl, and the next panel reads the
 * previous panel's last line, so panels are meant to be built in increasing order. makeXRefs fills
 * XREFLinks, which makeLevelEntry reads when it hyperlinks XREF letters.
 */
package nds.latex;

import galravik.Comment;
import galravik.ContRecord;
import galravik.DecayMode;
import galravik.GALRAVIK;
import galravik.Level;
import galravik.Record;
import galravik.TableRecord;
import galravik.XRef;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import nds.config.NDSConfig;
import nds.control.NDSControl;
import nds.control.TableControl;
import nds.ensdf.EnsdfTableData;
import nds.ensdf.EnsdfUtil;
import nds.ensdf.MassChain;
import nds.util.Str;

/**
 * Level-table variant of TableMaker; the fields etd, data, tc, tableType and XREFLinks come from
 * the base class and are set by the two-argument constructor.
 */
public class LevelTableMaker extends TableMaker
{
    /**
     * Panel under construction; each makeTablePanel_auto or makeTablePanel_manual call replaces
     * it, and makeTableHead records multicolumn positions into it, so it must be assigned before
     * makeTableHead runs.
     */
    TablePanel T;

    /**
     * Leaves etd, data, tc and XREFLinks at their defaults, so they must be set before any
     * panel-building method is called.
     */
    public LevelTableMaker()
    {

    }

    /**
     * tc is always the dataset's level table control, and XREFLinks starts empty until makeXRefs
     * maps XREF tags to link IDs; init() from the base class runs last, after these fields are
     * set.
     */
    public LevelTableMaker(EnsdfTableData etd,MassChain data)
    {
        this.etd = etd;
        this.data = data;
        tc = etd.getLevelTableControl();
        tableType = "LEVEL";
        this.XREFLinks = new HashMap<String,String>();
        this.init();
    }

    /**
     * The isUnplaced flag plays no part here; the call goes to the one-argument overload.
     */
    @Override
    public TablePanel makeTablePanel(int panelNo,boolean isUnplaced) throws Exception
    {
        return makeTablePanel(panelNo);
    }

    /**
     * A negative panelNo keeps the full energy range, because break points are applied only when
     * panelNo is zero or more; panel numbers at or below zero also compute the head position from
     * accumulated line counts.
     */
    @Override
    public TablePanel makeTablePanel(int panelNo) throws Exception
    {
        if (this.autoAdjust)
            return makeTablePanel_auto(panelNo);
        else
            return makeTablePanel_auto(panelNo);
    }


    /**
     * Returns a fully populated TablePanel: general comments, table records (XREF, bands, 'L'
     * table records), first head, continued head, tail, footnotes, body rows, line and height
     * tallies, and widths. Body rows cover levels with energy in [min, max) from the break points,
     * plus continuation comment lines of a level that straddles either break. Side effects on tc
     * include the first-line energy of the next panel and this panel's first and last line, energy
     * and leftover comment text.
     */
    public TablePanel makeTablePanel_auto(int panelNo) throws Exception
    {
        GALRAVIK ens = etd.getGALRAVIK();
        T = new TablePanel();
        // Set is reused for each section: general comments, table records, heads, tail, footnotes
        // and body. Each section starts from a new Vector, so vectors already handed to T are not
        // altered later.
        Vector<String> Set = new Vector<String>();
        String row="";
        String temp="";
        float maxRowWidth = 0;
        float maxCommentWidth = 0;
        float maxDataWidth = 0;
        float dataHeadWidth = 0;
        float width = 0;
        // lineCount and linePos track the lines and the height above the level rows, which later
        // set the head's line number and position for the first panel; each wrapped comment line
        // counts a fixed 0.385 in height.
        int lineCount = 0;
        float linePos = 0;
        int count = 0;
        Vector<String> levelEnergies = new Vector<String>();
        Vector<String> dataEnergies = new Vector<String>();
        // This resets the field maxCommentWidth, which a local variable of the same name shadows
        // here; the per-level findMaxCommentWidth results are compared against the field, and the
        // local picks it up only at the end.
        this.maxCommentWidth = 0;
        boolean showSuppressed = etd.isShowSuppressed();

        Vector<String> columns = tc.getPanelColumns(panelNo);
        int nColumns = columns.size();
        T.setNColumns(nColumns);
        T.setColumns(columns);
        // The comment column index is taken from the default columns, not from this panel's
        // columns.
        if (tc.getDefaultColumns().contains("COMM"))
            T.addComLoc(tc.getDefaultColumns().indexOf("COMM"));

        Vector<String> footnotes = new Vector<>();
        //find the (c)omments before the 1st level
        String Eheadflags="", Theadflags="", Jheadflags="", Lheadflags="", Sheadflags="";
        // first find all the flags
        Vector<ComFlag> flags = new Vector<>();
        // Resets ComFlag's shared counter before this panel creates its ComFlag objects.
        ComFlag.setNumFlags(0);

        // Each table-control comment can go above the table as general text, into the footnotes,
        // or both, depending on its heads, flags and whether it defines a LABEL or a band head.
        for (int j=0;j<tc.getComments().size();j++)
        {
            Comment c = tc.getComments().elementAt(j);
            Comment topComment = new Comment();
            // For a comment with heads whose type does not start with 'N', only the part extracted
            // by extractTopComment is used at the top; every other comment is cloned whole.
            if (c.nHeads()>0 && c.type().charAt(0)!='N')
                topComment = tc.extractTopComment(c);
            else
                topComment = c.clone();
            // Comments go above the table when they have no heads, or have a non-empty top part,
            // and are neither LABEL= column relabels nor band heads. When a top part exists it
            // replaces the full comment.
            if ((c.nHeads()<1||!topComment.isEmpty()) &&c.body().indexOf("LABEL=")==-1 && !c.hasBandHead())
            {
                Comment c1 = c;
                if (!topComment.isEmpty())
                    c1 = topComment;
                Vector<String> tempComs = wrapGALRAVIKCommentTranslated (c1, HEADNOTE_WIDTH,"","",c1.isBigC() );
                if (tempComs.size()>0)
                {
                    // The first wrapped line gets a negative paragraph-indent prefix; inserting
                    // the prefixed copy at index 0 and then removing index 1 replaces the original
                    // first line.
                    tempComs.insertElementAt("\\addtolength{\\parindent}{-0.254cm}"+tempComs.elementAt(0),0);
                    tempComs.removeElementAt(1);
                }
                Set.addAll(tempComs);


                lineCount+=tempComs.size();
                // Each wrapped line adds 0.385 to linePos, so a 3-line comment adds 3 to lineCount
                // and 1.155 to linePos.
                linePos += 0.385F*tempComs.size();
            }

            //save this for footnotes
            if (c.nHeads()>=1 && c.body().indexOf("LABEL=")==-1)
            {
                boolean print = false;
                // A footnote is kept when one of its heads names a default column and that head
                // either has no flags (it applies to the whole column) or has a flag that some
                // level carries. For example, head "T" with flags ["A"] is kept when
                // ens.levelFlags() contains "A".
                for (int k=0;k<c.headV().size();k++)
                {
                    if (tc.getDefaultColumns().contains(c.headAt(k)))
                    {
                        int n = c.flagVV().elementAt(k).size();
                        if (n==0)
                        {
                            print=true;
                            break;
                        }
                        else
                        {
                            Vector<String> ff = c.flagVV().elementAt(k);
                            for (int m=0;m<n;m++)
                            {
                                String f = ff.elementAt(m);
                                if (ens.levelFlags().contains(f) )
                                {
                                    print=true;
                                    break;
                                }
                            }
                            if (print)
                                break;
                        }
                    }
                }

                // When bands are not printed as their own table, a band-head comment is also kept
                // if some band's comment flags equal this comment's flags.
                if (c.hasBandHead() && !NDSControl.printBandSeq) {
                    for (int m = 0; m < ens.nBands(); m++)
                        if (ens.bandAt(m).comment().flags().equals(c.flags()))
                            print = true;
                }

                if (print)
                {
                    // Only ComFlags with flags go into flags, which the level loop matches against
                    // each level's flag. Heads without flags instead add their marker to the
                    // matching column-head flag string.
                    ComFlag cf = new ComFlag(c.headV(),c.flagVV());
                    if (cf.hasFlags())
                        flags.add(cf);
                    // linkID is built from nucleus EN, NID, "LEVEL" and the ComFlag index. The
                    // level loop builds the same string, so each \hyperlink on a column head or
                    // cell reaches the \hypertarget written into this footnote.
                    String linkID= String.valueOf(etd.getGALRAVIK().nucleus().EN())+ etd.getNID() + "LEVEL"+cf.getIndex();
                    if (cf.hasNoFlagHead())
                    {
                        if (cf.hasNoFlagHead("E"))
                            Eheadflags+="{\\hyperlink{"+ linkID + "}{"+cf.getSymbol()+"}}";
                        if (cf.hasNoFlagHead("T"))
                            Theadflags+="{\\hyperlink{"+ linkID + "}{"+cf.getSymbol()+"}}";
                        if (cf.hasNoFlagHead("J"))
                            Jheadflags+="{\\hyperlink{"+ linkID + "}{"+cf.getSymbol()+"}}";
                        if (cf.hasNoFlagHead("L"))
                            Lheadflags+="{\\hyperlink{"+ linkID + "}{"+cf.getSymbol()+"}}";
                        if (cf.hasNoFlagHead("S"))
                            Sheadflags+="{\\hyperlink{"+ linkID + "}{"+cf.getSymbol()+"}}";
                    }

                    String tempHead="h ";

                    // The footnote's leading marker is a 1ex-wide box holding a superscript
                    // hypertarget with the flag's symbol.
                    String head = "\\makebox[1ex]{\\ensuremath{^{\\hypertarget{"
                                    +linkID+"}{"+cf.getSymbol()+"}}}} ";

                    Vector<String> tempComs;
                    // if this comment is a band, treat it specially by using another head
                    if (c.hasBandHead() && !NDSControl.printBandSeq) {
                        // A band-head comment is rebuilt as a new comment whose body is prefixed
                        // with "Band(" or "Seq.(", an optional "^" for big-C comments, and the
                        // first flag. For example, head BAND with flag "A" gives "Band(A): "
                        // followed by the body.
                        String s = "";
                        if (c.headAt(0).equals("BAND"))
                            s = "Band";
                        else
                            s = "Seq.";
                        s += "(";
                        if (c.isBigC())
                            s += "^";
                        s += c.flagAt(0, 0) + "): ";
                        Comment c1 = new Comment();
                        c1.setBigC(c.isBigC());
                        c1.setBody(s + c.body());
                        // Band and ordinary footnotes are both wrapped to FOOTNOTE_WIDTH with "h "
                        // as the temporary head and the hypertarget marker as the printed head;
                        // the trailing 2 is passed through to the base wrapper.
                        tempComs = wrapGALRAVIKCommentTranslated(c1, FOOTNOTE_WIDTH, tempHead, head, c.isBigC(), 2);
                    }
                    else
                        // normal comment at the level
                        tempComs = wrapGALRAVIKCommentTranslated (c, FOOTNOTE_WIDTH,tempHead,head, c.isBigC() ,2);
                    // Footnotes are collected here but reach the panel only later, as its last
                    // tail.
                    footnotes.addAll(tempComs);
                }

            }

        }
        T.setGenComments(Set);
        // A non-empty general-comment block adds two more lines and 0.77 height to the space above
        // the head.
        if (Set.size()>0)
        {
            lineCount += 2;
            linePos += 0.77f;
        }

        Set = new Vector<String>();
        // makeXRefs, makeBandTable and makeTableRecords all add to these two fields, so they must
        // be reset before the blocks are built.
        nTableRecordsLines=0;
        tableRecordsHeight =0;
        Vector<String> v = new Vector<String>();
        // The XREF legend is built only for adopted datasets that have XREFs, a positive XREF
        // place count and level XREFs. Besides returning the LaTeX, makeXRefs refills XREFLinks
        // for makeLevelEntry.
        if (ens.DSId().contains("ADOPTED")&& ens.nXRefs() >0 && etd.getNXRefs()>0 && ens.hasLevelXref())
        {
            v = this.makeXRefs(etd,data);
            Set.addAll(v);
            lineCount+=nTableRecordsLines;
        }

        // now put in the bands
        v = new Vector<String>();
        // ntemp records the running total first, so count is only the lines that the band table
        // adds.
        int ntemp = nTableRecordsLines;
        if (ens.nBands() >0 && NDSControl.printBandSeq)
        {
            v = makeBandTable(ens);
            Set.addAll(v);
            count = nTableRecordsLines-ntemp;
            lineCount += count;
        }

        // Now put in the level table records
        v = new Vector<String>();
        // Only table records of type 'L' belong in the level panel.
        ntemp = nTableRecordsLines;
        for (int i=0;i<ens.nTableRecords();i++)
        {
            TableRecord t = ens.tableAt(i);
            if (t.type()=='L')
            {
                v = this.makeTableRecords(t,tc.isFormatTables());
                Set.addAll(v);
                count = nTableRecordsLines-ntemp;
                lineCount += count;
            }
        }

        T.setTableRecords(Set);
        T.setNTableRecordsLines(nTableRecordsLines);
        T.setTableRecordsHeight(tableRecordsHeight);

        if (panelNo<=0)
        {
            T.setRelHeadLineNo(lineCount + 2);
            // The position adds the table-record height, two further 0.385 lines and 0.2.
            linePos += tableRecordsHeight + 0.385f + 0.385f + 0.200;
            T.setRelHeadLinePos(linePos);
        }
        else
        {
            T.setRelHeadLineNo(8);
            T.setRelHeadLinePos(2.5f);
        }

        //HEAD
        Set = new Vector<String>();
        temp="";
        // makeTableHead also registers multicolumn positions in T, so it must run after T is
        // created; temp is reused below as the last line of the continued head.
        temp = makeTableHead(tc,Eheadflags,Jheadflags,Theadflags,Lheadflags,Sheadflags, panelNo);
        Set.addElement(temp);
        T.setFirstHead(Set);


        //HEAD (FOLLOWING PANEL)
        Set = new Vector<String>();
        // The continued head repeats the underlined "A Element Levels (continued)" title, a blank
        // row and the column head line.
        Set.addElement("\\multicolumn{"+nColumns+"}{c}{"
                +"\\underline{\\ensuremath{^{"+ens.nucleus().A()+"}}"+ens.nucleus().En()
                +" Levels (continued)"+"}}");
        Set.addElement("\\multicolumn{"+nColumns+"}{c}{~}");
        Set.addElement(temp);
        T.setHead(Set);

        // The tail printed at each page break: a blank row and a notice that the table continues.
        Set = new Vector<String>();
        Set.addElement("\\multicolumn{"+nColumns+"}{c}{~}");
        Set.addElement("\\multicolumn{"+nColumns
            +"}{c}{Continued on next page (footnotes at end of table)}");
        T.setTail(Set);

        // Footnotes are printed only after the last row, as the final tail.
        Set = new Vector<String>();
        for (int j = 0;j<footnotes.size();j++)
            Set.addElement(footnotes.elementAt(j));
        T.setLastTail(Set);

        //LEVELS

        Set = new Vector<String>();
        // Default bounds admit every level. With break points ["1000","2500"], panel 0 gets min
        // -100000 and max 1000, panel 1 gets 1000 to 2500, and panel 2 gets min 2500 with the
        // default max.
        float min=-100000F;
        float max=1000000F;
        if (panelNo>=0)
        {
            // Break point panelNo-1 is this panel's lower bound and break point panelNo its upper
            // bound, and each is read only when it exists.
            if (panelNo > 0 && panelNo <= tc.getBreakPoints().size())
                min = Float.parseFloat(tc.getBreakPoints().elementAt(panelNo - 1));
            if (panelNo < tc.getBreakPoints().size())
                max = Float.valueOf(tc.getBreakPoints().elementAt(panelNo));
        }

        // pastMin and pastMax latch once set, so rows are emitted only between the first level at
        // or above min and the first level at or above max.
        boolean pastMax=false;
        boolean pastMin=false;
        boolean isLastLevelInPrevPanel = false;
        lineCount = 0;
        nTableBodyLines = 0;
        tableBodyHeight = 0;
        // nextEF is the energy of the following level, or the current energy plus 100 for the last
        // level; it marks where this level's comment span ends.
        float nextEF = 0;
        boolean pastBreak = false;
        Level firstLevel = null;
        Level lastLevel = null;
        String Eflags="";
        String Tflags="";
        String Jflags="";
        String Lflags="";
        String Sflags="";
        String leftoverOfLastCom = "";
        for (int i=0;i<ens.nLevels();i++)
        {
            row="";

            Level l = ens.levelAt(i);
            //store the next level energy for the purpose of drawing level lines;
            //for the last level, use the current energy plus 100 keV
            Level nl;
            // nl stays null for the last level, which the comment placement below uses to pick its
            // own upper energy.
            if (i < ens.nLevels()-1)
            {
                nl = ens.levelAt(i+1);
                nextEF = nl.EF();
            }
            else
            {
                nl = null;
                nextEF = l.EF()+100.F;
            }

            // First process and format the comments if available and if they are to be
            // used as comments in the panel. If there are no comments available then this
            // Vector will have 0 elements.
            Vector<String> comsFormatted = procComs(panelNo,l,tc,showSuppressed) ;

            // firstLevel is the first level at or above min; it and lastLevel later bound the
            // width scan in findMaxColumnStrings.
            if (l.EF()>=min)
            {
                pastMin = true;
                if (firstLevel==null)
                    firstLevel = l;
            }

            //Examine whether we have reached the level that we want to break the panel at
            if (l.EF()>=max && panelNo>=0 )
            {
                //set the first level energy in the next page
                if (!pastBreak)
                {
                    // Only the first level at or above max sets the next panel's first-line
                    // energy, because pastBreak blocks later overwrites.
                    tc.setFirstLineEnergy(panelNo+1,l.EF());
                }
                pastBreak=true;
                pastMax=true;

                // if we haven't found the last level yet, then set it to the previous one
                if (lastLevel==null && i>0)
                    lastLevel = ens.levelAt(i-1);
            }
            //Examine whether it's the last level, regardless of the energy
            else
                if (l.EF()<max && (nextEF>=max || i==ens.nLevels()-1) && lastLevel==null)
                    lastLevel = l;

            //Also formatted comments that fall within a set of user defined energy bounds.
            isLastLevelInPrevPanel = false;
            // A level below min whose next level lies above min has comment lines that run across
            // the break. procComsFormattedPartial, given the previous panel's last line, returns
            // only the part that continues here, and the level row itself is not repeated.
            if (l.EF()<min && nextEF>min)
            {
                pastMin = true;
                isLastLevelInPrevPanel = true;
                comsFormatted = procComsFormattedPartial(panelNo,l,tc,showSuppressed,tc.getLastLine(panelNo-1));
            }

            // Levels before min, or at or after max, produce no rows and add nothing to the
            // widths.
            if (pastMax==false&&pastMin)
            {
                temp="";
                // With Fcolumns set, a level is skipped unless it has a value in at least one
                // listed column. For example, with ["J","T"] a level that has only an energy is
                // dropped.
                if (tc.getFcolumns()!=null)
                {
                    boolean print=false;
                    for (int j=0;j<tc.getFcolumns().size();j++)
                    {
                        temp = tc.getFcolumns().elementAt(j);
                        if (temp.equals("E")&&l.ES().length()>0)
                            print=true;
                        if (temp.equals("J")&&l.JPiS().length()>0)
                            print=true;
                        if (temp.equals("XREF")&&l.newXREFS().length()>0)
                            print=true;
                        if (temp.equals("T")&&l.halflife().length()>0)
                            print=true;
                        if (temp.equals("L")&&l.lS().length()>0)
                            print=true;
                        if (temp.equals("S")&&l.sS().length()>0)
                            print=true;
                    }
                    if (!print)
                        continue;
                }

                // Flag strings are rebuilt per level from the footnote ComFlags that match this
                // level's flag.
                Eflags="";
                Tflags="";
                Jflags="";
                Sflags="";
                Lflags="";

                // get the flags for this level (get from Level class)
                // and compare them with all flags collected above (list in 'flags')
                // if a match is found save it in xxxxxflags (e.g., Eflags, Tflags ...)
                boolean inBand = l.belongs2Band();
                for (int j=0;j<flags.size();j++)
                {
                    ComFlag cf = flags.elementAt(j);
                    String linkID= String.valueOf(etd.getGALRAVIK().nucleus().EN())+ etd.getNID() + "LEVEL"+cf.getIndex();

                    // Each matching ComFlag adds a hyperlinked symbol to every column (T, J, E, L,
                    // S) it covers for this flag.
                    if (cf.hasFlagAny(l.flag()))
                    {
                        if (cf.hasFlagAny("T",l.flag()))
                            Tflags+="{\\hyperlink{"+ linkID + "}{"+cf.getSymbol()+"}}";
                        if (cf.hasFlagAny("J",l.flag()))
                            Jflags+="{\\hyperlink{"+ linkID + "}{"+cf.getSymbol()+"}}";
                        if (cf.hasFlagAny("E",l.flag()))
                            Eflags+="{\\hyperlink{"+ linkID + "}{"+cf.getSymbol()+"}}";
                        if (cf.hasFlagAny("L",l.flag()))
                            Lflags+="{\\hyperlink{"+ linkID + "}{"+cf.getSymbol()+"}}";
                        if (cf.hasFlagAny("S",l.flag()))
                            Sflags+="{\\hyperlink{"+ linkID + "}{"+cf.getSymbol()+"}}";
                    }
                    // if this is a band and it is not to be printed, then print band/head flag
                    // in a special place in the energy column
                    if ( inBand && cf.hasBandHead() && !NDSControl.printBandSeq )
                    {
                        // A SEQ head is checked against the band's first flag under "SEQ"; any
                        // other band head is checked under "BAND", and a match puts the symbol on
                        // the energy cell.
                        String headS = "BAND";
                        if (cf.hasHead("SEQ"))
                            headS = "SEQ";
                        if (cf.hasFlagAny(headS,ens.bandAt(l.bandNum()).comment().flagAt(0,0)))
                            Eflags+="{\\hyperlink{"+ linkID + "}{"+cf.getSymbol()+"}}";
                    }
                }
                //Levels
                row = makeLevelEntry(l, columns, ens, comsFormatted, Eflags, Jflags, Tflags, Lflags, Sflags);
                // The straddling level from the previous panel adds no level row, so it is not
                // counted in lines, height or energies.
                if (!isLastLevelInPrevPanel)
                {
                    Set.addElement(row);
                    lineCount++;
                    nTableBodyLines++;

                    // The height factors scale the base row height of 0.34: h0 applies when the
                    // level has no comment lines, h1 with one, and h3 with more. Superscripts and
                    // subscripts raise the factor; for example a row with a digit superscript and
                    // one comment line adds 0.34*1.135 = 0.3859.
                    float h0 = 1f;
                    float h1 = 1f;
                    float h3 = 1f;
                    float h2 = 0f;
                    if (Str.containSpecialSupScript(row))
                    {
                        h0 = 1.335f;
                        h1 = 1.270f;
                        h3 = 1.27f;
                    }
                    else if (Str.containSupScript(row,"0,1,2,3,4,5,6,7,8,9"))
                    {
                        h0 = 1.155f;
                        h1 = 1.135f;
                        h3 = 1.135f;
                    }
                    else if (Str.containSupScript(row))
                    {
                        if (Str.containJPIScriptOnly(row))
                        {
                            h0 = 1.025f;
                            h1 = 1.025f;
                            h3 =1.025f;
                        }
                        else if (Str.containGivenSupScriptOnly(row,"x"))
                        {
                            h0 = 1.05f;
                            h1 = 1.05f;
                            h3 =1.05f;
                        }
                        else
                        {
                            h0 = 1.115f;
                            h1 = 1.105f;
                            h3 =1.105f;
                        }
                    }
                    //ToDo: determine the ratio more accurately
                    else if (Str.containSubScript(row))
                    {
                        h0 = 1.05f;   h1 = 1.05f; h3=1.05f;
                    }
                    if (comsFormatted.size()==0)
                        tableBodyHeight += 0.34f * h0;
                    else if (comsFormatted.size()==1)
                        tableBodyHeight += 0.34f * h1;
                    else
                        tableBodyHeight += 0.34f * h3;

                    // Both energy lists get one entry per emitted row; a level with negative
                    // energy is recorded at the next level's energy.
                    if (l.EF()>=0)
                    {
                        levelEnergies.add(String.valueOf(l.EF()));
                        dataEnergies.add(String.valueOf(l.EF()));
                    }
                    else
                    {
                        levelEnergies.add(String.valueOf(nextEF));
                        dataEnergies.add((String.valueOf(nextEF)));
                    }
                }

                // now print the continuation comment lines

                //comments
                String tempS="";
                // Continuation comment rows are written only when this panel has a COMM column;
                // the first comment line already sits on the level row.
                if (tc.getPanelColumns(panelNo).contains("COMM"))
                {
                    // Comment lines are given pseudo-energies spread over [e1, e2) so a panel
                    // break can fall inside a comment. For example, e1 = 1000, e2 = 1200 and 4
                    // lines give de = 50 and lines at 1000, 1050, 1100 and 1150.
                    float e1=0F;
                    int start = 0;
                    String es="";
                    // if this is the last level of the previous panel we
                    // have to use the energy span from the min energy for this
                    // panel until the next level in the list
                    if (isLastLevelInPrevPanel)
                        e1 = min;
                    if (l.EF()>e1)
                            e1 = l.EF();
                    float e2 = 0;
                    if (nl!=null)
                        e2 = nl.EF();
                    else
                        e2 = e1 + 100;
                    // Without comments de is the whole span; with comments it is divided by the
                    // number of comment lines.
                    float de = e2-e1;
                    // but if we have comments, then we have to sub-divide the
                    // range of energies so that the comments can be put
                    // at defined energies
                    if (comsFormatted.size()>0)
                        de = (e2-e1)/comsFormatted.size();
                    // the first comment line is already on the level row,
                    // unless this level belongs to the previous panel
                    if (isLastLevelInPrevPanel)
                        start = 0;
                    else
                        start = 1;

                    // now examine if max level is or not within the de of this level
                    // and if it is then determine its de

                    int index = -1;
                    // index and size come from the base class's findIndexAndSize, and size is not
                    // used afterwards.
                    int size = -1;
                    float firstLineEF = -1;
                    if (comsFormatted.size()>0)
                    {
                        int[] range = findIndexAndSize(max,e1,e2,comsFormatted.size(),0,10);
                        index = range[0];
                        size = range[1];

                        // newindex is the comment line at which max falls inside the span. In the
                        // example above, a max of 1120 gives (1120-1000)/50 truncated to 2, and
                        // index is raised to at least that.
                        int newindex=0;
                        if (de>0 && max>e1 && max<e2)
                            newindex = (int)((max-e1)/de);
                        if (index<newindex)
                            index=newindex;
                    }
                    for (int k=start;k<comsFormatted.size();k++)
                    {
                        row="";
                        tempS=comsFormatted.elementAt(k);
                        // Ampersands before and after the comment cell keep each continuation row
                        // at the panel's full column count.
                        for (int j=0;j<tc.getPanelColumns(panelNo).indexOf("COMM");j++)
                            row+="&";
                        row+=tempS;
                        for (int j=tc.getPanelColumns(panelNo).indexOf("COMM");j<tc.getPanelColumns(panelNo).size()-1;j++)
                            row+="&";

                        // firstLineEF keeps the pseudo-energy of the line being handled, so a
                        // break records where the next panel resumes.
                        float ef = e1+de*k;
                        firstLineEF = ef;
                        // if this energy is larger or equal to max then stop processing
                        if (ef>=max)
                        {
                            // When a line's energy reaches max, the next panel starts at that
                            // energy. Consecutive continued-comment lines from this one on are
                            // joined into leftoverOfLastCom, stored for this panel further down.
                            if (panelNo>=0)
                                tc.setFirstLineEnergy(panelNo+1,firstLineEF);
                            // find leftover of continued lines
                            leftoverOfLastCom = "";
                            for (int m=k; m<comsFormatted.size(); m++) {
                                String line = comsFormatted.get(m);
                                if (isContinuedCommentLine(line))
                                    leftoverOfLastCom+=" "+cleanFormattedCommentLine(line);
                                else
                                    break;
                            }
                            pastBreak=true;
                            break;
                        }
                        // A break at index stops the rows early, unless k is the last line, which
                        // is still added. When the last line (beyond the first) breaks and max
                        // lies below e2, the next panel starts at e2 and T is marked as breaking
                        // at the last comment.
                        if (index>0 && (k>=index || k==comsFormatted.size()-1) )
                        {
                            if (k==comsFormatted.size()-1 && k>0){
                                    if (max<e2){
                                        firstLineEF = e2;
                                        T.setIsBreakAtLastCom(true);
                                    }
                            }

                            if (panelNo>=0)
                                tc.setFirstLineEnergy(panelNo + 1, firstLineEF);
                            pastBreak = true;
                            if (k < comsFormatted.size() - 1)
                                break;
                        }

                        // Lines whose pseudo-energy falls below min belong to the previous panel
                        // and are skipped here.
                        if (ef<min)
                            continue;
                        Set.addElement(row);
                        // Continuation-line heights use the same content classes as level rows,
                        // except that special superscripts use 1.255.
                        float h = 1f;
                        if (Str.containSpecialSupScript(row))
                            h=1.255f;
                        else if (Str.containSupScript(row,"0,1,2,3,4,5,6,7,8,9"))
                            h=1.135f;
                        else if (Str.containSupScript(row))
                        {
                            if (Str.containJPIScriptOnly(row))
                            {
                                h=1.025f;
                            }
                            else if (Str.containGivenSupScriptOnly(row,"x"))
                            {
                                h=1.05f;
                            }
                            else
                                h = 1.105f;
                        }
                        //ToDo: determine the ratio more accurately
                        else if (Str.containSubScript(row))
                        {
                            h=1.05f;
                        }
                        lineCount++;
                        nTableBodyLines++;
                        tableBodyHeight+=(0.34f *h);
                        es=String.valueOf(ef);
                        levelEnergies.add(es);
                        dataEnergies.add(es);
                    }
                }

                width = getEntryLength(l,tc.getPanelColumns(panelNo));
                if (width>maxDataWidth)
                    maxDataWidth = width;
                // nCommentLines is reset here and then set by findMaxCommentWidth from the level's
                // comment, decay-mode, continuation-record and data-as-comment entries.
                nCommentLines=0;
                width = findMaxCommentWidth(panelNo, l, etd, showSuppressed);
                if (width>this.maxCommentWidth)
                    this.maxCommentWidth=width;
            }
        }
        T.setBody(Set);
        // For a non-empty panel with panelNo of zero or more, the first and last rows and their
        // energies go into tc, which the next panel's procComsFormattedPartial and the break logic
        // read.
        if (Set.size()>0&&panelNo>=0) {
            tc.setFirstLine(panelNo, Set.firstElement());
            tc.setFirstLineEnergy(panelNo, Str.parseFloatEnergy(dataEnergies.firstElement()));
            tc.setLastLine(panelNo, Set.lastElement());
            tc.setLastLineEnergy(panelNo, Str.parseFloatEnergy(dataEnergies.lastElement()));
            tc.setLeftoverOfLastCom(panelNo, leftoverOfLastCom);
        }

        // When the first line energy of the following panel equals the last line energy
        // of this panel, the first-line variable for the following panel will be set to null
        // and its starting energy is shifted by a small energy
        // so that the two panels do not share the same line energy
        try {
            float nextLineE = tc.getFirstLineEnergy(panelNo+1);
            if (nextLineE == tc.getLastLineEnergy(panelNo)){
                tc.setFirstLine(panelNo+1,null);
                // For example, a shared energy of 50 is nudged to 50.05, since 0.1% of 50 is below
                // 0.1, while 2000 is nudged to 2000.1. Any exception from these lookups is ignored
                // and the panels are left unchanged.
                tc.setFirstLineEnergy(panelNo+1,nextLineE + Math.min(0.1F, nextLineE*0.001F));
            }
        }catch (Exception ex){}
        T.setNTableBodyLines(nTableBodyLines);
        T.setTableBodyHeight(tableBodyHeight);

        T.setTotalDataLines(lineCount);

        T.setDataLineLevels(levelEnergies);
        T.setDataLineEnergies(dataEnergies);

        Set = new Vector<String>();
        // Final widths come from the widest column strings between firstLevel and lastLevel and
        // from the head strings; this replaces the per-level maxDataWidth tally above.
        HashMap<String,String> maxColStrings = findMaxColumnStrings(tc.getPanelColumns(panelNo),firstLevel,lastLevel,flags);
        HashMap<String,String> headStrings = colHeadStrings(tc,Eheadflags,Jheadflags,Theadflags,Lheadflags,Sheadflags,panelNo);
        maxDataWidth =  findMaxDataWidth(maxColStrings,headStrings);
        maxCommentWidth = this.maxCommentWidth;
        dataHeadWidth = findDataHeadWidth(maxColStrings,headStrings);

        // The row width is the larger of the data width and the data-head width, plus the widest
        // comment width found over the panel's levels.
        if (dataHeadWidth >maxDataWidth)
            maxRowWidth =  dataHeadWidth + maxCommentWidth;
        else
            maxRowWidth =  maxDataWidth + maxCommentWidth;
        T.setTotalWidth(maxRowWidth);
        T.setDataWidth(maxDataWidth);
        T.setHeadWidth(maxRowWidth);
        T.setDataHeadWidth(dataHeadWidth);

        return T;
    }

    /**
     * Builds the same sections as makeTablePanel_auto without line, height or width tallies and
     * without splitting comments across breaks. Comments are added unwrapped through
     * getRegTranslated, and every comment line of an in-range level is printed in this panel.
     */
    public TablePanel makeTablePanel_manual(int panelNo) throws Exception
    {
        GALRAVIK ens = etd.getGALRAVIK();
        T = new TablePanel();
        Vector<String> Set = new Vector<String>();
        String row="";
        String temp="";
        maxCommentWidth=0F;
        boolean showSuppressed = etd.isShowSuppressed();

        // A negative panel number prints a message and ends the process through System.exit(0).
        if (panelNo<0)
        {
            System.out.println("In manual mode for " +
                    "LevelTableMaker, panelNo<0 is not allowed! Please check the code!");
            System.exit(0);
        }

        Vector<String> columns = tc.getPanelColumns(panelNo);
        int nColumns = columns.size();
        T.setNColumns(nColumns);
        T.setColumns(columns);
        if (tc.getDefaultColumns().contains("COMM"))
            T.addComLoc(tc.getDefaultColumns().indexOf("COMM"));

        Vector<String> footnotes = new Vector<String>();
        //find the (c)omments before the 1st level
        String  Eflags="", Tflags="", Jflags="", Lflags="", Sflags="";

        // first find all the flags
        Vector<ComFlag> flags = new Vector<>();
        ComFlag.setNumFlags(0);

        for (int j=0;j<tc.getComments().size();j++)
        {
            Comment c = tc.getComments().elementAt(j);
            Comment topComment = new Comment();
            // Unlike the automatic builder, the top part is always extracted, whatever the comment
            // type.
            topComment = tc.extractTopComment(c);

            // Band-head comments are not excluded here, so a band head with a non-empty top part
            // or no heads also appears above the table.
            if ((c.nHeads()<1||!topComment.isEmpty())
                    &&c.body().indexOf("LABEL=")==-1)
            {
                Comment c1 = c;
                if (!topComment.isEmpty())
                    c1 = topComment;
                // Each general comment becomes a single line with the negative-indent prefix.
                Set.addElement("\\addtolength{\\parindent}{-0.254cm}"+c1.getRegTranslated() );
            }

            //save this for footnotes
            if (c.nHeads()>=1 && c.body().indexOf("LABEL=")==-1)
            {
                boolean print = false;
                for (int k=0;k<c.headV().size();k++)
                {
                    if (tc.getDefaultColumns().contains(c.headAt(k)))
                    {
                        int n = c.flagVV().elementAt(k).size();
                        if (n==0)
                        {
                            print=true;
                            break;
                        }
                        else
                        {
                            Vector<String> ff = c.flagVV().elementAt(k);
                            for (int m=0;m<n;m++)
                            {
                                String f = ff.elementAt(m);
                                if (ens.levelFlags().contains(f) )
                                {
                                    print=true;
                                    break;
                                }
                            }
                            if (print)
                                break;
                        }
                    }
                }

                if (c.hasBandHead() && !NDSControl.printBandSeq) {
                    for (int m = 0; m < ens.nBands(); m++)
                        if (ens.bandAt(m).comment().flags().equals(c.flags()))
                            print = true;
                }

                if (print)
                {
                    ComFlag cf = new ComFlag(c.headV(),c.flagVV());
                    if (cf.hasFlags())
                        flags.add(cf);
                    String linkID= String.valueOf(etd.getGALRAVIK().nucleus().EN())+ etd.getNID() + "LEVEL"+cf.getIndex();
                    if (cf.hasNoFlagHead())
                    {
                        if (cf.hasNoFlagHead("E"))
                            Eflags+="{\\hyperlink{"+ linkID + "}{"+cf.getSymbol()+"}}";
                        if (cf.hasNoFlagHead("T"))
                            Tflags+="{\\hyperlink{"+ linkID + "}{"+cf.getSymbol()+"}}";
                        if (cf.hasNoFlagHead("J"))
                            Jflags+="{\\hyperlink{"+ linkID + "}{"+cf.getSymbol()+"}}";
                        if (cf.hasNoFlagHead("L"))
                            Lflags+="{\\hyperlink{"+ linkID + "}{"+cf.getSymbol()+"}}";
                        if (cf.hasNoFlagHead("S"))
                            Sflags+="{\\hyperlink{"+ linkID + "}{"+cf.getSymbol()+"}}";
                    }

                    // if this comment is a band, treat it specially by using another head
                    if (c.hasBandHead() && !NDSControl.printBandSeq)
                    {
                        String s="";
                        if (c.headAt(0).equals("BAND"))
                            s="Band";
                        else
                            s="Seq.";
                        // The band footnote prefix here has no "^" for big-C comments; the
                        // hypertarget marker comes first, then "Band(x): " or "Seq.(x): " and the
                        // translated body.
                        s+="("+c.flagAt(0,0)+"): ";
                        footnotes.add("\\makebox[1ex]{\\ensuremath{^{\\hypertarget{"
                                +linkID+"}{"+cf.getSymbol()+"}}}} "+s+c.getRegTranslated() );
                    }
                    else
                        // normal comment at the level
                        footnotes.add("\\makebox[1ex]{\\ensuremath{^{\\hypertarget{"
                                +linkID+"}{"+cf.getSymbol()+"}}}} "+c.getRegTranslated() );

                }

            }

        }
        T.setGenComments(Set);
        Set = new Vector<String>();
        nTableRecordsLines=0;
        tableRecordsHeight =0;
        Vector<String> v = new Vector<String>();
        // Unlike the automatic builder, this does not require ens.hasLevelXref().
        if (ens.DSId().contains("ADOPTED")&& ens.nXRefs() >0 && etd.getNXRefs()>0 )
        {
            v = this.makeXRefs(etd,data);
            Set.addAll(v);
        }

        // now put in the bands
        v = new Vector<String>();
        if (ens.nBands() >0 && NDSControl.printBandSeq)
        {
            v = this.makeBandTable(ens);
            Set.addAll(v);
        }


        // Now put in the level table records
        for (int i=0;i<ens.nTableRecords();i++)
        {
            TableRecord t = ens.tableAt(i);
            if (t.type()=='L')
            {
                v = this.makeTableRecords(t,tc.isFormatTables());
                Set.addAll(v);
            }
        }

        T.setTableRecords(Set);

        //HEAD
        Set = new Vector<String>();
        temp="";
        // Here Eflags and the other flag strings carry the head markers from flag-less footnote
        // heads; they are reused and reset per level in the loop below.
        temp = makeTableHead(tc,Eflags,Jflags,Tflags,Lflags,Sflags, panelNo);
        Set.addElement(temp);
        T.setFirstHead(Set);


        //HEAD (FOLLOWING PANEL)
        Set = new Vector<String>();
        Set.addElement("\\multicolumn{"+nColumns+"}{c}{"
                +"\\underline{\\ensuremath{^{"+ens.nucleus().A()+"}}"+ens.nucleus().En()
                +" Levels (continued)"+"}}");
        Set.addElement("\\multicolumn{"+nColumns+"}{c}{~}");
        Set.addElement(temp);
        T.setHead(Set);

        Set = new Vector<String>();
        Set.addElement("\\multicolumn{"+nColumns+"}{c}{~}");
        Set.addElement("\\multicolumn{"+nColumns
                +"}{c}{Continued on next page (footnotes at end of table)}");
        T.setTail(Set);

        Set = new Vector<String>();
        for (int j = 0;j<footnotes.size();j++)
        {
            Set.addElement(footnotes.elementAt(j));
        }
        T.setLastTail(Set);

        //LEVELS

        Set = new Vector<>();
        float minlev=-100000F;
        float maxlev=1000000F;
        // Same bound rules as the automatic builder, but there are no break-point lookups for
        // negative panels because they exited above.
        if (panelNo> 0&&panelNo<= tc.getBreakPoints().size())
            minlev = Float.parseFloat(tc.getBreakPoints().elementAt(panelNo-1));

        if (panelNo>=0&&panelNo< tc.getBreakPoints().size()) {
            maxlev = Float.valueOf(tc.getBreakPoints().elementAt(panelNo));
        }


        boolean pastMax=false;
        boolean pastMin=false;
        for (int i=0;i<ens.nLevels();i++)
        {
            row="";

            Level l = ens.levelAt(i);
            Vector<String> comsFormatted = procComs(panelNo,l,tc,showSuppressed) ;

            // As in the automatic builder, both latches stay set, so the panel holds the
            // contiguous levels from the first at or above minlev up to the first at or above
            // maxlev.
            if (l.EF()>=minlev)
                pastMin = true;

            //Examine whether we have reached the level that we want to break the panel at
            if (l.EF()>=maxlev) {
                pastMax = true;
            }

            if(pastMax==false&&pastMin) {

                temp="";
                if (tc.getFcolumns()!=null)
                {
                    boolean print=false;
                    for (int j=0;j<tc.getFcolumns().size();j++)
                    {
                        temp = tc.getFcolumns().elementAt(j);
                        if (temp.equals("E")&&l.ES().length()>0)
                            print=true;
                        if (temp.equals("J")&&l.JPiS().length()>0)
                            print=true;
                        if (temp.equals("XREF")&&l.newXREFS().length()>0)
                            print=true;
                        if (temp.equals("T")&&l.halflife().length()>0)
                            print=true;
                        if (temp.equals("L")&&l.lS().length()>0)
                            print=true;
                        if (temp.equals("S")&&l.sS().length()>0)
                            print=true;
                    }
                    if (!print)
                        continue;
                }

                Eflags="";
                Tflags="";
                Jflags="";
                Sflags="";
                Lflags="";

                // get the flags for this level (get from Level class)
                // and compare them with all flags collected above (list in 'flags')
                // if a match is found save it in xxxxxflags (e.g., Eflags, Tflags ...)
                boolean inBand = l.belongs2Band();
                for (int j=0;j<flags.size();j++)
                {
                    ComFlag cf = flags.elementAt(j);
                    String linkID= String.valueOf(etd.getGALRAVIK().nucleus().EN())+ etd.getNID() + "LEVEL"+cf.getIndex();
                    if (cf.hasFlagAny(l.flag()))
                    {
                        if (cf.hasFlagAny("T",l.flag()))
                            Tflags+="{\\hyperlink{"+ linkID + "}{"+cf.getSymbol()+"}}";
                        if (cf.hasFlagAny("J",l.flag()))
                            Jflags+="{\\hyperlink{"+ linkID + "}{"+cf.getSymbol()+"}}";
                        if (cf.hasFlagAny("E",l.flag()))
                            Eflags+="{\\hyperlink{"+ linkID + "}{"+cf.getSymbol()+"}}";
                        if (cf.hasFlagAny("L",l.flag()))
                            Lflags+="{\\hyperlink{"+ linkID + "}{"+cf.getSymbol()+"}}";
                        if (cf.hasFlagAny("S",l.flag()))
                            Sflags+="{\\hyperlink{"+ linkID + "}{"+cf.getSymbol()+"}}";
                    }
                    // if this is a band and it is not to be printed, then print band/head flag
                    // in a special place in the energy column
                    if ( inBand && cf.hasHead("BAND") && !NDSControl.printBandSeq)
                        if (cf.hasFlagAny ("BAND", ens.bandAt(l.bandNum()).comment().flagAt(0,0)))
                            Eflags+="{\\hyperlink{"+ linkID + "}{"+cf.getSymbol()+"}}";
                }

                //Levels
                row = makeLevelEntry(l, columns, ens, comsFormatted, Eflags, Jflags, Tflags, Lflags, Sflags);
                Set.addElement(row);

                // now print the continuation comment lines

                //comments
                String tempS="";
                if (tc.getPanelColumns(panelNo).contains("COMM"))
                {
                    // Every comment line after the first becomes its own row padded to the panel's
                    // columns, with no energy-based break.
                    for (int k=1;k<comsFormatted.size();k++)
                    {
                        row="";
                        tempS=comsFormatted.elementAt(k);
                        for (int j=0;j<tc.getPanelColumns(panelNo).indexOf("COMM");j++)
                            row+="&";
                        row+=tempS;
                        for (int j=tc.getPanelColumns(panelNo).indexOf("COMM");j<tc.getPanelColumns(panelNo).size()-1;j++)
                            row+="&";

                        Set.addElement(row);
                    }
                }
            }
        }
        T.setBody(Set);

        Set = new Vector<>();
        return T;
    }


    /**
     * Returns one LaTeX row (without the row terminator) of nColumns cells joined by '&'. Cells
     * stay empty when print is false, so every column keeps its slot. Value columns E, T and S
     * pair with DE, DT and DS; both cells compute the same formatted string S and split it at the
     * same point, so the value aligns across the two-column pair.
     */
    private String makeLevelEntry(Level l, Vector<String> columns, GALRAVIK ens, Vector<String> comsFormatted, String Eflags, String Jflags, String Tflags, String Lflags, String Sflags) throws Exception{
        String row = "";
        String temp = "";
        String flagStr = "";
        String flagsLatex = "";
        int nColumns = columns.size();

        String fontsize_str = "";

        // print is recomputed per column; only columns that set it contribute their text in temp.
        boolean print = false;
        //data fields
        for (int j=0;j<nColumns;j++)
        {
            String colName = columns.elementAt(j);
            String S="";
            print = false;
            flagsLatex="";
            // The BND cell gets the band's first flag. Any exception there prints the dataset ID,
            // the level energy and a message, and leaves the cell empty.
            if (colName.equals("BND"))
            {
                try {
                    if (l.belongs2Band())
                        row+=ens.bandAt(l.bandNum()).comment().flagAt(0,0);
                }
                catch (Exception e)
                {
                    System.out.println(ens.DSId()+" "+l.ES());
                    System.out.println("ERROR: One of the levels is not band labeled: maybe because a band has multiple flags associated with it");
                }
            }
            // Energy is formatted with its uncertainty, gets a question mark when the level's q is
            // "?", gets its flags, and is wrapped in parentheses when q is "S". flagsLatex keeps
            // the flags alone so the split below can find where they start.
            if ((colName.equals("E")||colName.equals("DE"))&&l.ES().length()>0) {
                temp = l.ES();
                S = LatexWriter.printNumber(temp, l.DES());
                if (l.q().equals("?"))
                    S = addQuestionMark(S);
                S = addFlagsLatex(S,Eflags);
                flagsLatex = addFlagsLatex("",Eflags);

                if (l.q().equals("S"))
                    S = "(" + S + ")";
                print = true;
            } else if ((colName.equals("T")||colName.equals("DT"))) {
                // Half-life is always formatted, but is printed only when the level has a
                // half-life or T flags.
                S = LatexWriter.printNumber(l.T12S(),l.DT12S(), Translator.halfLifeUnits(l.T12Unit()));
                S = addFlagsLatex(S,Tflags);
                flagsLatex = addFlagsLatex("",Tflags);
                if ((l.halflife().length() > 0) || Tflags.length() > 0)
                    print = true;
            } else if (colName.equals("S")||colName.equals("DS")) {
                S = LatexWriter.printNumber(l.sS(), l.dsS());
                S = addFlagsLatex(S,Sflags);
                flagsLatex = addFlagsLatex("",Sflags);
                if (l.sS().length() > 0 || Sflags.length() > 0)
                    print = true;
            }

            temp="";
            int n = -1;
            // A column that has a matching D-column is the left, right-aligned half of the pair.
            // It gets the text before the split point, and the D-column below gets the rest.
            if (columns.contains("D"+colName))
            {
                temp = "\\multicolumn{1}{r@{}}{";
                // The split point is tried in order: a decimal point (unless the value uses a
                // times10^ exponent without a minus sign, which T ignores), then the start of an
                // exponent, a '+' followed by a letter, the start of the flags, the first space,
                // and "BLE" in "STABLE". Otherwise the whole string goes left.
                if (S.contains(".")&&(!S.contains("times10^")
                        || S.contains("-")||colName.equals("T"))) {
                    // For example, S = "12.34 5" gives "12" here, and the D-column gets "34 5"
                    // after a "." used as the column separator.
                    temp += S.substring(0,S.indexOf("."));
                } else if (!S.contains(".") && S.contains("times10^")
                        && S.contains("-")) {
                    temp += S.substring(0,S.indexOf("\\ensuremath{\\times10^"));
                } else if (!S.contains(".") && (n = S.indexOf("+")) > 0
                        && n < S.length() - 1
                        && Character.isLetter(S.charAt(n + 1)))
                    temp += S.substring(0, S.indexOf("+"));
                else if (flagsLatex.length()>0) {
                    temp += S.substring(0, S.indexOf(flagsLatex));
                } else if (S.contains(" ")) {
                    temp += S.substring(0, S.indexOf(" "));
                } else if (S.toUpperCase().contains("STABLE")) {
                    // For "stable" the left cell ends before "BLE", so the word straddles the two
                    // cells.
                    temp += S.substring(0, S.toUpperCase().indexOf("BLE"));
                } else
                    temp += S;
                temp+="}";
            }
            else if (colName.charAt(0)=='D'&&columns.contains(colName.substring(1)))
            {
                // This is the right, left-aligned half of a pair: colName is a D-name whose value
                // column is present, and the @{...} separator carries the decimal point or a
                // space.
                temp = "\\multicolumn{1}{@{";
                if (S.contains(".")&&(!S.contains("times10^")||S.contains("-")||colName.equals("DT"))) {
                    String tempS = S.substring(S.indexOf(".") + 1);
                    // A space right after the decimal point would be lost at the start of the
                    // cell, so it becomes an explicit "\ " space.
                    if (tempS.length()>0&&tempS.charAt(0)==' ')
                        tempS = "\\ "+tempS.substring(1);
                    temp += ".}l}{"+tempS;
                } else if (!S.contains(".") && S.contains("times10^") && S.contains("-")) {
                    temp += "}l}{"+S.substring(S.indexOf("\\ensuremath{\\times10^"));
                } else if (!S.contains(".") && (n = S.indexOf("+")) > 0
                        && n < S.length() - 1
                        && Character.isLetter(S.charAt(n + 1)))
                    temp += "}l}{"+S.substring(S.indexOf("+"));
                else if (flagsLatex.length()>0)
                    temp += "}l}{"+S.substring(S.indexOf(flagsLatex));
                else if (S.contains(" ")) {
                    // In the space case the separator itself is a space and the cell starts after
                    // it, matching the left cell ending before it.
                    temp += " }l}{"+S.substring(S.indexOf(" ")+1);
                } else if (S.toUpperCase().contains("STABLE")) {
                    temp += "}l}{"+S.substring(S.toUpperCase().indexOf("BLE"));
                } else
                    temp += "}l}{";
                temp+="}";
            }
            else
                if (colName.equals("J"))
                {
                    // J flags are added as a hyperlinked superscript after the translated
                    // spin-parity; the cell is filled when there is a J value or a flag.
                    flagStr="";
                    if (Jflags.length()>0)
                        flagStr="\\ensuremath{^{"+Jflags+"}}";
                    if (l.JPiS().length() > 0 || Jflags.length() > 0) {
                        temp = "\\multicolumn{1}{l}{" + Translator.spin(l.JPiS())+flagStr+"}";
                        print = true;
                    }
                }
                else if (colName.equals("L"))
                {
                    flagStr="";
                    // L uses plainSpin and a math-mode superscript for its flags.
                    if (Lflags.length()>0)
                        flagStr="$^{"+Lflags+"}$";
                    if (l.lS().length() > 0||Lflags.length()>0) {
                        temp = "\\multicolumn{1}{l}{" + Translator.plainSpin(l.lS())
                                +flagStr+"}";
                        print = true;
                    }
                }
                else if (colName.equals("XREF")&&l.newXREFSFormatted().length() > 0)
                {
                    // Each character of the formatted XREF string is one dataset place, and the
                    // string is cut to the dataset's XREF place count. A '.' becomes an escaped
                    // space so absent datasets keep their column.
                    String tempS = "";
                    temp = "\\multicolumn{1}{l}{";
                    int nXrefs = l.newXREFSFormatted().length();
                    if (nXrefs>etd.getNXRefs())
                        nXrefs = etd.getNXRefs();
                    for (int k=0;k<nXrefs;k++)
                    {
                        if (l.newXREFSFormatted().charAt(k)=='.') {
                            tempS+="\\ ";
                        }
                        else
                        {
                            // this an alphabet
                            String tag = ""+l.newXREFSFormatted().charAt(k);
                            // Tags map to link IDs through XREFLinks, filled by makeXRefs; unknown
                            // tags fall back to a PDF link named from the XREF's DSId0, and tags
                            // with neither stay plain text.
                            String linkID="";
                            if (XREFLinks.containsKey(tag.toUpperCase()))
                                linkID = XREFLinks.get(tag.toUpperCase());
                            if (linkID.length()>0)
                                tag = "\\hyperlink{"+linkID+"}{"+tag+"}";
                            else
                            {
                                // if no linkID, then link to the pdf of the dataset
                                XRef xR = EnsdfUtil.findXRef(ens.XRefV(),tag.toUpperCase());
                                String href = "";
                                if (xR!=null)
                                {
                                    href = EnsdfUtil.DSID2Filename(xR.DSId0())+".pdf";
                                    href = EnsdfUtil.makePDFLink(href);
                                }
                                if (href.length() > 0)
                                    tag = "\\href{" + href + "}{" + tag + "}";
                            }
                            tempS+=tag;
                        }
                    }
                    temp+="\\texttt{" + fontsize_str + tempS + "} ";
                    temp+="}";
                    print = true;
                } else if (colName.equals("COMM"))
                {
                    // The COMM cell takes the first formatted comment line; the callers add the
                    // remaining lines as continuation rows.
                    if (comsFormatted.size()>0) {
                        print = true;
                        temp = comsFormatted.elementAt(0);
                    }
                }
            if (print)
                row+=temp;
            // Separators are added after every cell but the last, whether or not the cell printed.
            if (j<nColumns-1)
                row+="&";
        }

        return row;
    }


    /**
     * Returns the single column-head row; any "LABEL=" comment for J, T, L or S replaces that
     * default head with the translated text after the label. E, T and S heads span two columns and
     * skip the next index, and T records each such position.
     */
    private String makeTableHead(TableControl tc, String Eflags, String Jflags, String Tflags, String Lflags, String Sflags,int panelNo) throws Exception
    {
        String out = "";
        int nColumns = tc.getPanelColumns(panelNo).size();
        String Jhead = "J$^{\\pi}$";
        String Thead = "T$_{1/2}$";
        String Lhead = "L";
        String Shead = "S";
        for (int i=0;i<tc.getComments().size();i++)
        {
            Comment c = tc.getComments().elementAt(i);
            String temp = c.body();
            // The text after "LABEL=" (6 characters) is translated with Translator.process for
            // big-C comments and Translator.translate otherwise.
            int ix = temp.indexOf("LABEL=");
            if (ix>=0)
            {
                temp = temp.substring(ix+6);
                if (c.isBigC())
                    temp=Translator.process(temp);
                else
                    temp=Translator.translate(temp);
                if (c.head().equals("J"))
                    Jhead=temp.trim();
                else if (c.head().equals("T"))
                    Thead=temp.trim();
                else if (c.head().equals("L"))
                    Lhead=temp.trim();
                else if (c.head().equals("S"))
                    Shead=temp.trim();
            }
        }
        for (int i=0;i<nColumns;i++)
        {
            String colName = tc.getPanelColumns(panelNo).elementAt(i);
            if (colName.equals("BND"))
                out+="Seq.";
            // For columns [E, DE, J, T, DT, COMM] the head has four cells: E spans E/DE, J, T
            // spans T/DT, and Comments, with '&' between them.
            if (colName.equals("E"))
            {
                out+="\\multicolumn{2}{c}{E(level)$^{"+Eflags+"}$}";
                T.addMulticol(i);
                i++;
            }
            if (colName.equals("J"))
                out+=Jhead+"$^{"+Jflags+"}$";
            if (colName.equals("T"))
            {
                out+="\\multicolumn{2}{c}{"+Thead+"$^{"+Tflags+"}$}";
                T.addMulticol(i);
                i++;
            }
            if (colName.equals("L"))
                out+=Lhead+"$^{"+Lflags+"}$";
            if (colName.equals("S"))
            {
                out+="\\multicolumn{2}{c}{"+Shead+"$^{"+Sflags+"}$}";
                T.addMulticol(i);
                i++;
            }
            if (colName.equals("XREF"))
                out+="XREF";
            if (colName.equals("COMM"))
                out+="Comments";
            // Because i was advanced past the D-column, this separator check applies to the
            // D-column's index.
            if (i<nColumns-1)
                out+="&";
        }
        return out;
    }

    /**
     * Estimates the head width as the total character count of the head strings times a fixed
     * factor of 0.17638999.
     */
    private float colHeadWidth(TableControl tc, String Eflags, String Jflags, String Tflags, String Lflags, String Sflags,int panelNo)
    {
        float headWidth = 0;
        HashMap<String,String> colStrings = colHeadStrings(tc,Eflags,Jflags,Tflags,Lflags,Sflags, panelNo);
        for (Map.Entry<String, String> entry :colStrings.entrySet())
            headWidth+=entry.getValue().length()*0.17638999F;
        return headWidth;
    }


    /**
     * Returns plain-text approximations of each column head, keyed by column name, for width
     * measuring. Columns with no head of their own, such as DE, map to an empty string.
     */
    private HashMap<String,String> colHeadStrings(TableControl tc, String Eflags, String Jflags, String Tflags, String Lflags, String Sflags,int panelNo)
    {
        String out = "";
        int nColumns = tc.getPanelColumns(panelNo).size();
        HashMap<String, String> colStrings = new HashMap<>();
        String Jhead = "Jp";
        String Thead = "T1/2";
        String Lhead = "L";
        String Shead = "S";
        // The LaTeX flag strings are replaced by NDSConfig.fakeFlagLabel repeated once per flag,
        // as counted by findNflagsLatex, so the width reflects how many flags there are, not their
        // markup.
        if (Eflags.length()>0)
            Eflags = Str.repeat( NDSConfig.fakeFlagLabel,findNflagsLatex(Eflags));
        if (Jflags.length()>0)
            Jflags = Str.repeat( NDSConfig.fakeFlagLabel,findNflagsLatex(Jflags));
        if (Tflags.length()>0)
            Tflags = Str.repeat( NDSConfig.fakeFlagLabel,findNflagsLatex(Tflags));
        if (Lflags.length()>0)
            Lflags = Str.repeat( NDSConfig.fakeFlagLabel, findNflagsLatex(Lflags));
        if (Sflags.length()>0)
            Sflags = Str.repeat( NDSConfig.fakeFlagLabel, findNflagsLatex(Sflags));
        // LABEL= overrides are applied untranslated here, unlike makeTableHead.
        for (int i=0;i<tc.getComments().size();i++)
        {
            Comment c = tc.getComments().elementAt(i);
            String temp = c.body();
            int ix = temp.indexOf("LABEL=");
            if (ix>=0)
            {
                temp = temp.substring(ix+6);
                if (c.head().equals("J"))
                    Jhead=temp.trim();
                else if (c.head().equals("T"))
                    Thead=temp.trim();
                else if (c.head().equals("L"))
                    Lhead=temp.trim();
                else if (c.head().equals("S"))
                    Shead=temp.trim();
            }
        }
        for (int i=0;i<nColumns;i++)
        {
            out="";
            String colName = tc.getPanelColumns(panelNo).elementAt(i);
            if (colName.equals("BND"))
                out="Seq.";
            if (colName.equals("E"))
                out="E(level)"+Eflags;
            if (colName.equals("J"))
                out=Jhead+Jflags;
            if (colName.equals("T"))
                out=Thead+Tflags;
            if (colName.equals("L"))
                out=Lhead+Lflags;
            if (colName.equals("S"))
                out=Shead+Sflags;
            if (colName.equals("XREF"))
                out="XREF";
            if (colName.equals("COMM"))
                out="Comments";
            colStrings.put(colName,out);
        }
        return colStrings;
    }

    /**
     * Builds the head that prefixes a comment: the heads are joined by commas and end with ": ".
     * Option "temp" returns a plain-text version; any other option returns LaTeX. For heads [J, T]
     * with no relabels this gives "J\ensuremath{^{\pi}},T\ensuremath{_{1/2}}: " and, for "temp",
     * "Jpi,T1/2: ".
     */
    @Override
    public String commentHeadMaker(Comment com,String option) throws Exception{
        String head = "";
        String tempHead = "";
        int n = 0;// number of characters in the comment head that will be added to the row (will count all characters plus some extra for special characters/greek symbols)
        String Jhead = "J\\ensuremath{^{\\pi}}";
        String Thead = "T\\ensuremath{_{1/2}}";
        String Lhead = "L";
        String Shead = "S";
        String tempJhead = "Jpi";
        String tempThead = "T1/2";
        String tempLhead = "L";
        String tempShead = "S";
        // A comment with neither a head string nor heads gets no head.
        if (com.head().trim().length()==0&&com.nHeads()==0) {
            return "";
        }
        int k;
        String headName;
        String translatedHead;
        // Relabel maps hold a plain label and a translated label per head name. A non-blank plain
        // label takes precedence over the built-in names below.
        HashMap<String,String> labelMap = tc.getRelabelMap();
        HashMap<String,String> translatedLabelMap = tc.getTranslatedLabelMap();
        String label;
        String translatedLabel;
        label="";
        translatedLabel="";
        for (k=0;k<com.headV().size();k++)
        {
            headName = com.headAt(k);
            // A comma comes before every head except the first.
            if (head.length()>0)
            {
                head += ",";
                tempHead+=",";
                n += 1;
            }
            label = labelMap.get(headName);
            translatedLabel=translatedLabelMap.get(headName);

            if (label==null||label.trim().isEmpty() )
            {
                if (headName.equals("J"))
                {
                    head += Jhead;
                    tempHead+=tempJhead;
                    n +=2; // ensuremath{^{\pi}} -> n+=2
                }
                else if (headName.equals("T"))
                {
                    head += Thead;
                    tempHead+=tempThead;
                    n +=4; // ensuremath{_{1/2}} -> n+=4
                }
                else if (headName.equals("L"))
                {
                    head += Lhead;
                    tempHead+=tempLhead;
                    n +=1; // n+=1
                }
                else if (headName.equals("S"))
                {
                    head += Shead;
                    tempHead+=tempShead;
                    n +=1;
                }
                else if (headName.equals("MOMM1"))
                {
                    head += "\\ensuremath{\\mu}";
                    tempHead+="u";
                    n +=1;
                }
                else if (headName.equals("MOME2"))
                {
                    head += "Q";
                    tempHead+="Q";
                    n +=1;
                }
                else if (headName.equals("E"))
                {
                    head += "E(level)";
                    tempHead+="E(level)";
                    n +=8;
                }
                else if (headName.equals("XREF"))
                {
                    head += "XREF";
                    tempHead+="XREF";
                    n +=4;
                }
                else if (headName.equals("ISPIN"))
                {
                    head += "T";
                    tempHead+="T";
                    n +=1;
                }
                else if (headName.equals("G"))
                {
                    head += "g";
                    tempHead+="g";
                    n +=1;
                }
                // BE/BM heads, e.g. BE2 or BE2W
                else if ((headName.indexOf("BE") == 0 || headName.indexOf("BM") == 0) &&
                        headName.length() >= 3) {
                    // A three-character BE or BM head ending in a digit gets "UP" appended, so BE2
                    // becomes BE2UP before translation, and its length counts toward n.
                    if (headName.length() == 3 && Character.isDigit(headName.charAt(2)))
                        headName += "UP";
                    head += Translator.process(headName);
                    tempHead += headName;
                    n += headName.length();
                } else
                {
                    // For other heads, the plain version uses the raw name when translation
                    // produced ensuremath markup and the translation otherwise.
                    translatedHead = Translator.process(headName);
                    head += translatedHead;
                    if (translatedHead.contains("ensuremath"))
                    {
                        tempHead+=headName;
                        n += headName.length();
                    }
                    else
                    {
                        tempHead+=translatedHead;
                        n +=  translatedHead.length();
                    }
                }
            }

            else
            {
                // A relabelled T head still follows the comment tag: a tag starting with "T" keeps
                // T1/2, "W" gives a Gamma head, and other tags use the relabel.
                String tag = com.tag();
                if (headName.equals("T")&&(!tag.isEmpty())) {
                    if (tag.startsWith("T")) {
                        head += Thead;
                        tempHead += tempThead;
                        n += 4; // ensuremath{_{1/2}} -> n+=4
                    } else if (tag.startsWith("W")) {
                        head += "\\ensuremath{\\Gamma}";
                        tempHead += "W";
                        n += 2;
                    } else {
                        head += translatedLabel.trim();
                        tempHead += label.trim();
                        n += label.trim().length();
                    }
                }
                else
                {
                    head += translatedLabel.trim();
                    tempHead+=label.trim();
                    n +=  label.trim().length();
                }
            }


        }
        // If no head text came out, the empty string is returned instead of a bare ": ".
        if (head.length() == 0)
            return "";

        head += ": ";
        tempHead+=": ";
        n +=2;
        if (option.equals("temp"))
        {
            if (n < head.length())
                head = head.substring(head.length() - n);
            return tempHead;
        }
        else
            return head;
    }

    /**
     * Turns level data into comments for the comment column. When the level's XREFs overflow the
     * data-line places and XREF is not itself a data-as-comment column, the extra XREFs become a
     * leading "Others:" comment. After that, one comment is added per configured data-as-comment
     * type that has a value.
     */
    @Override
    protected Vector<Comment> convertDataAsComments(int panelNo, Record d, TableControl tc) throws Exception
    {
        Level l = (Level) d;
        Vector<Comment> out = new Vector<>();
        String temp = "";
        String type="";
        GALRAVIK ens = etd.getGALRAVIK();
        // hasXREF is true when the dataset has any cross references, and isXREFAsComment when XREF
        // is listed among the data-as-comment types.
        boolean hasXREF = (ens.nXRefs()>0);
        boolean isXREFAsComment = tc.getDataAsComments()!=null&&tc.getDataAsComments().contains("XREF");
        boolean hasContinuedXREF = false;
        // check whether the last xref has exceeded the limit for putting them at the data lines
        String lastXREF = "";
        // first get the last xref
        if (l.nNewXRefsV()>0) {
            // The last XREF's position in the formatted vector decides overflow: any position at
            // or beyond etd.getNXRefs() does not fit on the data line.
            lastXREF = l.newXRefsV().lastElement();
        }
        // if the lastXREF is beyond the dataset max then all the other xref will have to be
        // added to a comment
        if (hasXREF && l.newXRefsVFormatted().indexOf(lastXREF)>etd.getNXRefs()-1)
            hasContinuedXREF=true;


        // if we have xrefs to put in a comment block but the XREF option has been
        // selected then don't do any of the following
        if (hasContinuedXREF && !isXREFAsComment )
        {
            // The loop walks backwards and prepends each entry, keeping the original order, and
            // stops at the first index inside the allowed places. With 5 places and 7 formatted
            // entries, entries 5 and 6 become "Others: x5, x6", and empty entries are skipped.
            for (int i=l.nNewXRefsVFormatted()-1; i>=0; i--) {
                String x = l.newXRefsVFormatted().elementAt(i);
                if (i < etd.getNXRefs())
                    break;
                else if (x.length()!=0)
                {
                    if (temp.length() > 0)
                        temp =", "+temp;
                    temp = x + temp;
                }
            }
            if (temp.length()>0)
            {
                temp = "Others: "+temp;
                Comment c = new Comment();
                c.headV().add("XREF");
                c.setBody(temp,false);
                c.setBigC(false);
                // The overflow comment is always first in the list, and both it and the level are
                // marked as having continued XREFs.
                out.insertElementAt(c,0);
                c.setIsContinuedXREF(true);
                l.setHasContinuedXREF(true);
            }
        }

        // Without data-as-comment types, only the overflow comment, if any, is returned.
        if (tc.getDataAsComments() == null)
            return out;
        for (int k=0;k<tc.getDataAsComments().size();k++)
        {
            temp = "";
            type = tc.getDataAsComments().elementAt(k);
            if (type.equals("J") && l.JPiS().length() > 0)
                temp = l.JPiS();
            else if (type.equals("T") && l.halflife().length() > 0)
                temp = LatexWriter.printNumberAsIs(l.T12S(),l.DT12S(), Translator.halfLifeUnits(l.T12Unit()));
            else if (type.equals("XREF") && l.newXREFS().length() > 0)
                temp = l.newXREFS();
            else if (type.equals("BND") && l.belongs2Band()) {
                try {
                    temp = "Band: " + ens.bandAt(l.bandNum()).comment().flagAt(0,0);
                    // The band comment has no head: type is cleared so no head is added, and its
                    // body already says "Band: ".
                    type="";
                }
                catch (Exception e)
                {
                    System.out.println(ens.DSId()+" "+l.ES());
                    System.out.println("ERROR: One of the levels is not band labelled: maybe because a band has multiple flags associated with it");
                }
            }
            else if (type.equals("L") && l.lS().length() > 0)
                temp = l.lS();

            if (temp.trim().length()>0)
            {
                Comment c = new Comment();
                if (type.trim().length() > 0)
                    c.headV().add(type);
                // Every data comment is big-C except XREF, whose letters must not be translated.
                boolean isBigC=true;
                if (type.equals("XREF"))
                    isBigC=false;
                c.setBody(temp,isBigC);
                c.setBigC(isBigC);
                out.addElement(c);
            }
        }
        return out;
    }

    /**
     * Returns the LaTeX longtable that lists each XREF tag with its dataset title in up to three
     * column pairs. Tags of datasets drawn in this mass chain link inside the document and are
     * recorded in XREFLinks; other tags link to a PDF file named from DSId0. Each row added
     * updates nTableRecordsLines and tableRecordsHeight.
     */
    public Vector<String> makeXRefs(EnsdfTableData etd,MassChain data) throws Exception
    {
        GALRAVIK ens = etd.getGALRAVIK();
        Vector<String> out = new Vector<String>();
        // XREFLinks is cleared so that only tags from this dataset can be linked by
        // makeLevelEntry.
        this.XREFLinks.clear();
        int nColumns = 1;
        int count=0;
        String fontsize_str = "";
        // By integer division, 10 or more XREFs give 3 column pairs, 5 to 9 give 2, and up to 4
        // give 1.
        if (ens.nXRefs()/2>4)
            nColumns = 3;
        else if (ens.nXRefs()>4)
            nColumns = 2;

        nTableRecordsLines++;
        tableRecordsHeight += 0.385F;

        out.add("\\begin{longtable}[c]{");
        for (int j=0;j<nColumns;j++)
            out.add("ll");
        out.add("}\n");
        out.add("\\multicolumn{"+2*nColumns+"}{c}{\\underline{Cross Reference (XREF) Flags}}\\\\\n");

        out.add(" \\\\\n");
        // The opening line, the title and the blank row count as three more lines with 0.965 in
        // height.
        nTableRecordsLines+=3;
        tableRecordsHeight+=0.965;

        Vector<XRef> XRefs = ens.XRefV();
        // When there are more XREFs than MAX_XREF_PLACES, a copy of the list gets an "Others"
        // entry at that position, leaving ens.XRefV() itself unchanged.
        if (ens.nXRefs()>EnsdfTableData.MAX_XREF_PLACES)
        {
            XRefs=new Vector<XRef>();
            XRefs.addAll(ens.XRefV());
            XRef other = new XRef();
            other.setValues("Others","Others","");
            XRefs.insertElementAt(other,EnsdfTableData.MAX_XREF_PLACES);
        }
        boolean needFootnote = false;
        int size = XRefs.size();
        // Rows are the entry count divided by the column pairs, rounded up.
        int nRows = size / nColumns;
        if (size % nColumns != 0)
            nRows += 1;
        for (int i=0;i<nRows;i++)
        {
            for (int j=0;j<nColumns;j++)
            {
                // Entries fill the table column by column. With 7 entries in 2 pairs, nRows is 4:
                // row 0 holds entries 0 and 4, and row 3 holds only entry 3, because index 7
                // breaks.
                int n = i+j*nRows;
                if (n>=size)
                    break;
                XRef xR = XRefs.elementAt(n);
                String linkID="";
                boolean included=false;
                String dsid0 = xR.DSId0();
                String dsid = xR.DSId();
                // A dataset in the mass chain matches on DSId0 and proton number; if several
                // match, the last one's link ID and DSId are used, and included records whether
                // any matching dataset is drawn.
                for (int k=0;k<data.nGALRAVIK();k++)
                {
                    String ensDSID0 = data.getGALRAVIK(k).DSId0();
                    String ensDSID = data.getGALRAVIK(k).DSId();
                    if (dsid0.equals(ensDSID0)&&
                            ens.nucleus().Z()==data.getGALRAVIK(k).nucleus().Z())
                    {
                        linkID = data.getETD(k).getLinkID();
                        dsid = ensDSID;
                        if (data.getETD(k).isDrawn())
                            included=true;
                    }
                }

                // if this is not the "Others" xref then try to find the corresponding dataset
                if (xR.tag().contains("Others"))
                {
                    out.add("\\multicolumn{2}{l}{"+fontsize_str+" Others:}");
                }
                else
                {
                    String title = LatexWriter.makeDatasetTitle(dsid);
                    if (linkID.length()>0)
                    {
                        out.add("\\hyperlink{"+linkID+"}{\\texttt{"+fontsize_str+xR.tag()+" }}& "+title);
                        XREFLinks.put(xR.tag(),linkID);
                    }
                    else
                    {
                        String href = EnsdfUtil.DSID2Filename(dsid0)+".pdf";
                        href = EnsdfUtil.makePDFLink(href);
                        out.add("\\href{" +href+
                                "}{\\texttt{"+fontsize_str+xR.tag()+" }}& "+title);
                    }
                }
                // In update mode, XREF datasets not drawn in this document get a dagger, and the
                // footnote below is then written once.
                if (etd.isUpdate() && !included)
                {
                    out.add("$^{\\dagger}$");
                    needFootnote = true;
                }

                if (j<nColumns-1)
                    out.add(" & ");
            }
            out.add("\\\\\n");
            nTableRecordsLines++;
            tableRecordsHeight+=0.365F;
        }

        out.add("\\end{longtable}\n");

        if (needFootnote)
        {
            String s;
            out.add("$^{\\dagger}$");
            if (etd.updCom().length()>0) {
                out.add(etd.updCom());
                // Footnote lines are estimated as one per 100 characters, rounded up; a
                // 250-character note counts 3 lines and 3*0.365 in height.
                count=etd.updCom().length()/100+1;
                nTableRecordsLines+=count;
                tableRecordsHeight+=count*0.365F;
            }
            else {
                s = "Although information derived from this experiement has been used in " +
                        "the making of the adopted levels, gammas, no tables or drawings for this dataset are given here. " +
                        "See the Elsevier or NNDC web sites for this experiment has part of a full report";
                out.add(s);
                count=s.length()/100 + 1;
                nTableRecordsLines+=count;
                tableRecordsHeight+=count*0.365F;
            }
            out.add("\n");

        }
        // The closing line adds 0.385, and then 0.40 is taken off the total height.
        nTableRecordsLines++;
        tableRecordsHeight+=0.385F;
        tableRecordsHeight-=0.40;

        return out;
    }

    /**
     * Returns the total character count of the level's raw column values, each followed by a
     * space; this is only a rough width, not a measured one.
     */
    private float getEntryLength(Level l, Vector<String> columns) throws Exception
    {
        String row="";
        int nColumns = columns.size();
        for (int j=0;j<nColumns;j++)
        {
            String colName = columns.elementAt(j);
            if (colName.equals("E"))
                row+=l.ES()+" ";
            else if (colName.equals("DE"))
                row+=l.DES()+" ";
            else if (colName.equals("J"))
                row+=l.JPiS()+" ";
            else if (colName.equals("T"))
                row+=l.T12S()+" "+l.DT12S()+" "+l.T12Unit()+" ";
            else if (colName.equals("L"))
                row+=l.lS()+" ";
            else if (colName.equals("S"))
                row+=l.sS()+" "+l.dsS()+" ";
            else if (colName.equals("XREF"))
                row+=l.newXREFSFormatted();
        }
        return row.length();
    }

    /**
     * Sums the character lengths of the widest strings per column, times the same fixed factor as
     * colHeadWidth.
     */
    private float findMaxEntryWidth(Vector<String> columns, Level firstLevel, Level lastLevel, Vector<ComFlag> flags) throws Exception
    {
        float maxEntryWidth = 0;
        HashMap<String,String> colStrings = findMaxColumnStrings(columns,firstLevel,lastLevel,flags);
        for (Map.Entry<String, String> entry :colStrings.entrySet())
        {
            maxEntryWidth+=entry.getValue().length()*0.17638999F;
        }
        return maxEntryWidth;
    }
    /**
     * Returns, for each column, the string whose measured width is widest over levels firstLevel
     * to lastLevel. For E, T and S the left and right halves around the decimal point are
     * maximised separately and joined, so the result can combine halves from different levels.
     * Flags are counted as repeated NDSConfig.fakeFlagLabel characters.
     */
    private HashMap<String,String> findMaxColumnStrings(Vector<String> columns, Level firstLevel, Level lastLevel, Vector<ComFlag> flags) throws Exception
    {
        HashMap<String,String> colStrings = new HashMap<String, String>();
        // Without a first level, for example when no level fell in the panel, the map is empty.
        if (firstLevel == null) return colStrings;

        String temp="";
        String decimalLeft="";
        String decimalRight="";
        String fakeFlagStr = "", maxDecimalLeftStr="", maxDecimalRightStr="", maxColString="";
        float decimalLeftWidth=0, maxDecimalLeftWidth=0, decimalRightWidth=0, maxDecimalRightWidth=0, maxColWidth=0, colWidth=0;
        GALRAVIK ens = etd.getGALRAVIK();

        // If lastLevel is null or not found, only firstLevel is scanned.
        int start = ens.levelsV().indexOf(firstLevel);
        int end = ens.levelsV().indexOf(lastLevel);
        if (end < 0)
            end = start;

        int nColumns = columns.size();
        for (int j=0;j<nColumns;j++)
        {
            String colName = columns.elementAt(j);
            maxColString="";
            maxColWidth=0;
            maxDecimalLeftWidth=0;
            maxDecimalLeftStr="";
            maxDecimalRightWidth=0;
            maxDecimalRightStr="";
            fakeFlagStr="";
            for (int k=start;k<=end;k++)
            {
                temp = "";
                Level l = ens.levelAt(k);
                fakeFlagStr="";

                if (colName.equals("E"))
                {
                    String bandFlags="";
                    // if this level belongs to a band add extra space in case of flag
                    if (l.belongs2Band()) {// first find out what are the flags to be put in the band column
                        // Band levels reserve space for the band flags in the energy column,
                        // counted against the band comment's first flag under "BAND".
                        String bandComFlag = ens.bandAt(l.bandNum()).comment().flagAt(0, 0);
                        bandFlags=Str.repeat( NDSConfig.fakeFlagLabel,findNflagsByType(flags, bandComFlag,"BAND"));
                    }
                    fakeFlagStr+=bandFlags;
                    temp = Str.getString(l.ES(),l.DES(),"");
                }
                else if (colName.equals("J"))
                    temp = l.JPiS().replace(":","*to*");
                else if (colName.equals("T"))
                    temp = Str.getString(l.T12S(),l.DT12S(),l.T12Unit());
                else if (colName.equals("L"))
                    temp = l.lS();
                else if (colName.equals("S"))
                    temp = Str.getString(l.sS(),l.dsS(),"");
                else if (colName.equals("XREF")) {
                    // XREF strings are cut to the number of places actually printed.
                    temp = l.newXREFSFormatted();
                    if (temp.length() > etd.getNXRefs())
                        temp = temp.substring(0,etd.getNXRefs());
                }
                else continue;

                // Each column adds one NDSConfig.fakeFlagLabel per ComFlag that matches this
                // level's flag for this column name.
                fakeFlagStr+=Str.repeat(
                        NDSConfig.fakeFlagLabel,findNflagsByType(flags, l.flag(), colName));
                // Levels with neither a value nor flags in this column do not affect its width.
                if (temp.trim().length()==0&&fakeFlagStr.length()==0) continue;
                if (colName.equals("E") || colName.equals("T") || colName.equals("S")) {
                    boolean isExpo=false;
                    // An exponent value gets one extra "*", or two when there is no "E+" or "E-",
                    // as padding, and is then split at spaces, not at the point.
                    if (temp.contains("E")||temp.contains("e")) {
                        isExpo = true;
                        temp += "*";
                        if (!(temp.toUpperCase().contains("E+")||temp.toUpperCase().contains("E-")))
                            temp += "*";
                    }
                    decimalLeft = Str.delimLeftString(temp, '.');
                    decimalRight = Str.delimRightString(temp, '.');
                    //now add a "." in front of the string
                    //decimal parts still need to be associated with "." and "e"
                    //and thus need to be specially handled
                    if (temp.contains(".") && !isExpo) {
                        // For "123.4 5" and "5.678 9" the left halves are "123" and "5", and the
                        // right halves ".4*5" and ".678*9" once flags go before the space and
                        // spaces become '*'. The widest pair gives "123.678*9".
                        decimalRight = '.' + decimalRight;
                        int p = decimalRight.indexOf(' ');
                        if (p>=0)
                            decimalRight = decimalRight.substring(0,p)+fakeFlagStr+decimalRight.substring(p);
                        else
                            decimalRight +=fakeFlagStr;
                        // if there is no decimal point then try finding the white space
                    } else {
                        decimalLeft = Str.delimLeftString(temp, ' ');
                        decimalRight = Str.delimRightString(temp, ' ');
                        // if neither decimal point nor white space then just put all in the left string
                        if (decimalLeft.length() <= 0) {
                            // A value with neither point nor space is kept whole on the left, and
                            // the right holds only the flags.
                            decimalLeft = temp;
                            decimalRight=fakeFlagStr;
                        }else if (decimalRight.length()>0)
                            decimalRight=fakeFlagStr+' '+decimalRight;
                    }
                    // Spaces become '*' so the width measurement counts them.
                    decimalRight=decimalRight.replace(" ", "*");
                    // "stable" is split as "sta" and "ble", to match how makeLevelEntry splits the
                    // word across the two cells.
                    if (temp.toUpperCase().contains("STABLE")) {
                        decimalLeft = "sta";
                        decimalRight = "ble";
                    }

                    decimalLeftWidth = NDSConfig.findWidth(decimalLeft);
                    decimalRightWidth = NDSConfig.findWidth(decimalRight);
                    if (decimalLeftWidth > maxDecimalLeftWidth)
                    {
                        maxDecimalLeftWidth = decimalLeftWidth;
                        maxDecimalLeftStr=decimalLeft;
                    }
                    if (decimalRightWidth > maxDecimalRightWidth)
                    {
                        maxDecimalRightWidth = decimalRightWidth;
                        maxDecimalRightStr=decimalRight;
                    }
                    // temp is set to the running best left and right halves, so the widest-string
                    // test below compares combined widths.
                    temp=maxDecimalLeftStr+maxDecimalRightStr;
                    colWidth = maxDecimalLeftWidth + maxDecimalRightWidth;
                }
                else if (colName.equals("XREF"))
                    colWidth = Str.findWidth(temp, 0.175F);
                else {
                    // J and L widths include their flag characters.
                    temp+=fakeFlagStr;
                    colWidth = NDSConfig.findWidth(temp);
                }

                if (temp.trim().length() > 0 && colWidth > maxColWidth)
                {
                    maxColString = temp;
                    maxColWidth = colWidth;
                }
            }
            colStrings.put(colName,maxColString);
        }
        return colStrings;
    }


    /**
     * Returns maximum widths, not strings, using the same decimal-split scheme as
     * findMaxColumnStrings but with the flags placed before the split.
     */
    private HashMap<String,Float> findMaxColumnWidths(Vector<String> columns, Level firstLevel, Level lastLevel, Vector<ComFlag> flags) throws Exception
    {
        String colName = "";

        String temp="";
        String decimalLeft="";
        String decimalRight="";
        String fakeFlagStr = "";
        float maxColWidth = 0;
        float decimalLeftWidth=0;
        float maxDecimalLeftWidth=0;
        float decimalRightWidth=0;
        float maxDecimalRightWidth=0;
        float colWidth=0;
        GALRAVIK ens = etd.getGALRAVIK();

        int start = ens.levelsV().indexOf(firstLevel);
        int end = ens.levelsV().indexOf(lastLevel);
        HashMap<String,Float> colWidths = new HashMap<String, Float>();
        // A bounding level that is null or missing gives indexOf -1, so the scan falls back to the
        // first or the last level.
        if (start < 0)
            start = 0;
        if (end<0)
            end = ens.levelsV().size()-1;
        int nColumns = columns.size();
        for (int j=0;j<nColumns;j++)
        {
            maxColWidth=0;
            maxDecimalLeftWidth=0;
            maxDecimalRightWidth=0;
            for (int k=start;k<=end;k++)
            {
                temp = "";
                Level l = ens.levelAt(k);
                fakeFlagStr=Str.repeat( NDSConfig.fakeFlagLabel,findNflagsByType(flags, l.flag(),colName));
                if (colName.equals("E"))
                {
                    fakeFlagStr+=Str.repeat( NDSConfig.fakeFlagLabel,findNflagsByType(flags, l.flag(),"BAND"));
                    temp = Str.getString(l.ES(),l.DES(),"",fakeFlagStr);
                }
                else if (colName.equals("J"))
                    temp = l.JPiS().replace(":","*to*")+fakeFlagStr;
                else if (colName.equals("T"))
                    temp = Str.getString(l.T12S(),l.DT12S(),l.T12Unit(),fakeFlagStr);
                else if (colName.equals("L"))
                    temp = l.lS()+fakeFlagStr;
                else if (colName.equals("S"))
                    temp = Str.getString(l.sS(),l.dsS(),"",fakeFlagStr);
                else if (colName.equals("XREF")) {
                    temp = l.newXREFSFormatted();
                    if (temp.length()>etd.getNXRefs())
                        temp = temp.substring(0,etd.getNXRefs());
                }
                else continue;

                if (colName.equals("E") || colName.equals("T") || colName.equals("S")) {
                    if (temp.contains("E")||temp.contains("e"))
                        temp+="***";
                    decimalLeft = Str.delimLeftString(temp, '.');
                    decimalRight = Str.delimRightString(temp, '.');
                    // Here a non-empty left half gets a '.' appended to the right half; otherwise
                    // the split falls back to the first space.
                    if (decimalLeft.length() > 0) {
                        decimalRight = decimalRight + '.';
                        // if there is no decimal point then try finding the white space
                    } else {
                        decimalLeft = Str.delimLeftString(temp, ' ');
                        decimalRight = Str.delimRightString(temp, ' ');
                        // if neither decimal point nor white space then just put all in the left string
                        if (decimalLeft.length() <= 0)
                            decimalLeft = temp;
                    }
                    decimalLeftWidth = NDSConfig.findWidth(decimalLeft);
                    decimalRightWidth = NDSConfig.findWidth(decimalRight);
                    if (decimalLeftWidth > maxDecimalLeftWidth)
                    {
                        maxDecimalLeftWidth = decimalLeftWidth;
                    }
                    if (decimalRightWidth > maxDecimalRightWidth)
                    {
                        maxDecimalRightWidth = decimalRightWidth;
                    }
                    colWidth = maxDecimalLeftWidth + maxDecimalRightWidth;
                }
                else if (colName.equals("XREF"))
                    colWidth = Str.findWidth(temp, 0.175F);
                else
                {
                    colWidth = NDSConfig.findWidth(temp);
                }
                if (temp.trim().length() > 0 && colWidth > maxColWidth)
                {
                    maxColWidth = colWidth;
                }
            }
            // The map entry is keyed by colName.
            colWidths.put(colName,maxColWidth);
        }
        return colWidths;
    }

    /**
     * Returns the widest estimated comment line for one level, as characters times a fixed factor
     * of 0.17638999, over its decay modes, continuation records, comments and data-as-comment
     * entries. As a side effect it sets nCommentLines to the estimated wrapped line count in the
     * comment column.
     */
    private float findMaxCommentWidth(int panelNo, Level l, EnsdfTableData etd, boolean showSuppressed) throws Exception
    {
        TableControl tc = etd.getLevelTableControl();
        GALRAVIK ens = etd.getGALRAVIK();
        float maxCommentWidth=0;
        // Wrapping is estimated against this panel's comment column width from the level table
        // control.
        float commentColumnWidth = tc.getCommentColumnWidth(panelNo);
        int nlines=0;

        String head="";
        String com="";
        for (int k=0;k<l.nDecayModes();k++)
        {
            com = "";
            DecayMode dm = l.decayModeAt(k);
            if (dm.name().equals("A"))
                com+="%A=" + dm.value() + " " + dm.unc() + " " + dm.ref();
            else if (dm.name().equals("B-"))
                com+="%B-=" + dm.value() + " " + dm.unc() + " " + dm.ref();
            else
                com+="%"+ dm.name()+"=" + dm.value() + " " + dm.unc() + " " + dm.ref();
            // Each entry adds width/commentColumnWidth + 1 lines, truncated to int by the compound
            // assignment. A width of 10 in a column of 4 adds 3.
            float width=com.length()*0.17638999F;
            if (width>maxCommentWidth)
                maxCommentWidth=width;
            if (width>0)
                nlines+=width/commentColumnWidth + 1;
        }
        for (int k=0;k<l.nContRecords();k++)
        {
            ContRecord cr = l.contRecordAt(k);
            // skip extension records, and suppressed records unless they are to be shown
            if (cr.isExtension())
                continue;
            if (cr.isSuppressed() && !showSuppressed) continue;
            // A continuation record is measured as "name=value uncertainty reference", with the
            // reference taken from ref(true).
            com=cr.name()+"=" + cr.s() +" " + cr.ds() + " "+cr.ref(true);
            float width=com.length()*0.17638999F;
            if (width>maxCommentWidth)
                maxCommentWidth=width;
            if (width>0)
                nlines+=width/commentColumnWidth + 1;
        }

        for (int k=0;k<l.nComments();k++)
        {
            com="";
            Comment c = l.commentAt(k);
            // Heads are measured in their plain-text form (Jpi, T1/2, m, Q and so on); only the
            // first head counts, and the body is measured untranslated.
            if (c.nHeads()>0)
            {
                if (c.headAt(0).equals("J"))
                    head="Jpi";
                else if (c.headAt(0).equals("T"))
                    head="T1/2";
                else if (c.headAt(0).equals("MOMM1"))
                    head="m";
                else if (c.headAt(0).equals("MOME2"))
                    head="Q";
                else if (c.headAt(0).equals("E"))
                    head="E(level)";
                else if (c.headAt(0).equals("XREF"))
                    head="XREF";
                else
                    head=Translator.process(c.headAt(0));
                head += ": ";
            }
            else
                head="";
            com+=head+c.body();
            float width=com.length()*0.17638999F;
            if (width>maxCommentWidth)
                maxCommentWidth=width;
            if (width>0)
                nlines+=width/commentColumnWidth + 1;
        }

        // now figure out the dataAsComment if any
        if (tc.getDataAsComments() != null)
        {
            // These entries mirror the types convertDataAsComments turns into comments, so their
            // width and lines are counted too.
            for (int k=0;k<tc.getDataAsComments().size();k++)
            {
                com = "";
                String type = tc.getDataAsComments().elementAt(k);
                if (type.equals("J") && l.JPiS().length() > 0)
                    com+="Jpi: "+ l.JPiS();
                else if (type.equals("T") && l.halflife().length() > 0)
                    com+="T1/2: " + l.T12S() + " " + l.T12Unit() + " " + l.DT12S();
                else if (type.equals("XREF") && l.newXREFS().length() > 0)
                    com+="XREF: " + l.newXREFS();
                else if (type.equals("BND") && l.belongs2Band()) {
                    try {
                        com += "Band: " + ens.bandAt(l.bandNum()).comment().flagAt(0, 0);
                    }
                    catch (Exception e)
                    {
                        System.out.println(ens.DSId()+" "+l.ES());
                        System.out.println("ERROR: One of the levels is not band labelled: maybe because a band has multiple flags associated with it");
                    }
                }
                else if (type.equals("L") && l.lS().length() > 0)
                    com+="l: "+ l.lS();
                if (com.length()>0 )
                {
                    float width = com.length() * 0.17638999F;
                    if (width > maxCommentWidth)
                        maxCommentWidth = width;
                    nlines += width / commentColumnWidth + 1;
                }
            }
        }
        // The line estimate is stored in the field; the width is the return value.
        this.nCommentLines=nlines;
        return maxCommentWidth;
    }

    /**
     * Returns a two-column longtable for the band table: a "Nuclear Level Sequence(s)" title, then
     * each band comment wrapped to HEADNOTE_WIDTH with the band's first flag beside its first
     * line. Lines and heights are added to nTableRecordsLines and tableRecordsHeight at 0.345 per
     * line.
     */
    private Vector<String> makeBandTable(GALRAVIK ens) throws Exception
    {
        Vector<String> Set = new Vector<String>();

        String s;
        // The title is plural when there is more than one band.
        if (ens.nBands()>1)
            s="s";
        else
            s="";


        if (ens.nBands()>0)
        {

            // The opening and the title count one line each; the title adds 0.345 plus 0.100 for
            // its extra spacing.
            nTableRecordsLines++;
            tableRecordsHeight += 0.345f;


            Set.add("\\begin{longtable}{ll}\n");
            Set.add("&\\hspace{-0.6cm}Nuclear Level Sequence"+s+"\\\\[0.1cm]\n");

            nTableRecordsLines++;

            tableRecordsHeight += 0.345f;
            tableRecordsHeight += 0.100f;

            Vector<String> tempComs = new Vector<String>();
            int count=0;
            String head="";
            for (int i=0;i<ens.nBands();i++)
            {
                Comment tempC = ens.bandAt(i).comment();
                // Band comments are wrapped with no head and translated as big-C or not by the
                // comment itself.
                tempComs = wrapGALRAVIKCommentTranslated (tempC, HEADNOTE_WIDTH ,"","",tempC.isBigC() );
                count=0;

                head= ens.bandAt(i).comment().flagAt(0,0);
                for (int m=0;m<tempComs.size();m++)
                {
                    if (tempComs.elementAt(m).length()!=0)
                    {
                        // Each non-empty wrapped line sits in a fixed-height parbox; only the
                        // first line carries the band flag in the left column, and empty lines are
                        // skipped and not counted.
                        if (m == 0)
                            Set.add(head + " &\\parbox[b][" + 0.345f + "cm]{" + HEADNOTE_WIDTH + "cm}{\\raggedright " + tempComs.elementAt(0) + "}\\\\\n");
                        else
                            Set.add(" &\\parbox[b][" + 0.345f + "cm]{" + HEADNOTE_WIDTH + "cm}{\\raggedright " + tempComs.elementAt(m) + "}\\\\\n");
                        count++;
                    }
                }

                nTableRecordsLines+=count;
                tableRecordsHeight+=0.345f*count;

            }

            // The closing line counts one more line and 0.345 in height.
            Set.add("\\end{longtable}\n");
            nTableRecordsLines++;
            tableRecordsHeight += 0.345f;

            return Set;
        }
        return Set;
    }

    /**
     * Builds a comment's text as a head for its first head name plus the translated body. For
     * example, head "J" gives "J\ensuremath{\pi}: " followed by the head-translated body.
     */
    @Override
    protected String commentBuilder(Comment c) throws  Exception
    {
        String temp="";
        String head="";
        if (c.nHeads()>0)
        {
            if (c.headAt(0).equals("J"))
                head="J\\ensuremath{\\pi}";
            else if (c.headAt(0).equals("T"))
                head="T\\ensuremath{_{1/2}}";
            else if (c.headAt(0).equals("MOMM1"))
                head="\\ensuremath{\\mu}";
            else if (c.headAt(0).equals("MOME2"))
                head="Q";
            else if (c.headAt(0).equals("E"))
                head="E(level)";
            else if (c.headAt(0).equals("XREF"))
                head="XREF";
            else
                head=Translator.process(c.headAt(0));
            head += ": ";
        }
        else
            head="";
        // A comment with a head uses getHTranslated for its body, and one without uses
        // getTranslated.
        temp+=head;
        if (head.length()>0)
            temp+=c.getHTranslated();
        else
            temp+=c.getTranslated();
        return temp;
    }
}
