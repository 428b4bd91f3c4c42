/*
 * TablePanel holds one LaTeX table panel as vectors of row strings: first-page head, repeated
 * head, body, tail, last tail, general comments and records. Within each row, cells are separated
 * by "&". It also carries column bookkeeping (count, break points, comment and multicolumn
 * indices) and layout measurements set from outside. Merge appends another panel's columns to the
 * right. It joins rows cell by cell, pads the shorter side with empty cells, and puts a vertical
 * rule after this panel's last multicolumn cell. It reads ncolumns as the old count throughout and
 * increases it only at the end. sepFoots turns the last-tail notes into a new final column. The
 * getters return the live vectors, so callers that change them change this panel.
 */
package nds.latex;

import java.util.Vector;

import nds.util.Str;

/**
 * Class TablePanel
 * Holds all the info. for one table panel
 */
public class TablePanel {
    /**
     * General comment lines; when panels of different types merge, they are moved into FirstHead
     * as rows spanning all columns.
     */
    private Vector<String> genComs = new Vector<String>();
    /**
     * Rows repeated at the top of each continued page; each element is one table row whose cells
     * are joined by "&".
     */
    private Vector<String> Head = new Vector<String>();
    /**
     * Rows shown only above the first page of the table; same row format as Head.
     */
    private Vector<String> FirstHead = new Vector<String>();
    private Vector<String> Tail = new Vector<String>();
    /**
     * Notes printed below the table; Merge wraps them in parbox cells and sepFoots moves them into
     * a column.
     */
    private Vector<String> LastTail = new Vector<String>();
    /**
     * Data rows; Merge pairs them by index with the other panel's rows, top-aligned.
     */
    private Vector<String> Body = new Vector<String>();
    /**
     * Column descriptors; Merge appends the other panel's after this one's.
     */
    private Vector<String> columns = new Vector<String>();
    /**
     * Column counts at which panels were joined; Merge and sepFoots each add the count before it
     * grows.
     */
    private Vector<Integer> Split = new Vector<Integer>();
    private Vector<String> TableRecords = new Vector<String>();
    /**
     * Indices of comment columns; Merge shifts the other panel's by this panel's column count, and
     * lastIsCom checks for the last index.
     */
    private Vector<Integer> ComLoc = new Vector<Integer>();
    /**
     * Number of columns in every row; Merge and sepFoots rely on it to build padding and to
     * rewrite span counts.
     */
    private int ncolumns = 0;
    private String spare = "";
    /**
     * Column indices of multicolumn cells, shifted like ComLoc when panels merge.
     */
    private Vector<Integer> multicols = new Vector<Integer>();

    /**
     * Widths supplied through setters; nothing in this class computes them.
     */
    private float dataWidth, dataHeadWidth, commentColumnWidth, totalWidth;
    private float relHeadLinePos = 0;
    private int relHeadLineNo = 0;
    private float headLineWidth = 0;
    private int totalDataLines = 0;
    private Vector<String> levelEnergies = new Vector<String>();
    private Vector<String> dataEnergies = new Vector<String>();
    private boolean isPortrait = true;
    private boolean isNewPage = false;
    private boolean isBreakAtLastCom = false;
    private boolean isBodyInNewPage = false;
    private int nTableRecordsLines = 0;
    private int nTableBodyLines = 0;
    private float tableRecordsHeight = 0;
    /**
     * Set at the end of Merge to the sum of the scaled line heights of the merged body.
     */
    private float tableBodyHeight = 0;

    /**
     * Appends other to the right of this panel, in the order FirstHead, Head, Body, Tail and
     * LastTail, then column bookkeeping and body height. sameType selects the continuation
     * handling: "continued" spans are widened and rows are paired one to one, so other must then
     * have at least as many FirstHead and Head rows as this panel, or elementAt throws. For
     * different types, the general comments of both panels become head rows first. other's vectors
     * are read but, apart from its comments and FirstHead, not rebuilt.
     */
    public void Merge(TablePanel other, boolean sameType) {
        // diff, amp, pad, cell, prefix and suffix are scratch values reused by every section
        // below; pad is reset to "" after each use.
        int i = 0, diff = 0, amp = 0;
        String pad = "", line = "", cell = "", prefix = "", suffix = "";

        //shift the other panel's multicolumn positions behind this panel's columns
        for (int j = 0; j < other.multicols.size(); j++) {
            // Example: with this panel at 3 columns, a multicolumn at index 1 of other becomes
            // index 4.
            multicols.addElement(other.multicols.elementAt(j)
                    + ncolumns);
        }

        Vector<String> NewFirstHead = new Vector<String>();
        if (!sameType)
        {
            // Walking backwards while inserting at 0 keeps the comments in their original order
            // ahead of the existing FirstHead rows; each spans all ncolumns and is left-aligned.
            for (int j = genComs.size() - 1; j >= 0; j--) {
                FirstHead.insertElementAt("\\multicolumn{" + ncolumns
                        + "}{l}{" + genComs.elementAt(j) + "}", 0);
            }

            // other's comments are wrapped the same way, spanning other's column count, and placed
            // ahead of other's FirstHead.
            Vector<String> temp = new Vector<String>();
            for (int j = other.getGenComments().size() - 1; j >= 0; j--) {
                temp.insertElementAt("\\multicolumn{"
                        + other.getNColumns()
                        + "}{l}{"
                        + other.getGenComments().elementAt(j)
                        + "}", 0);
            }
            // After this, both panels hold the same emptied genComs vector, since the reference
            // itself is handed to other.
            genComs.clear();
            other.setGenComments(genComs);
            temp.addAll(other.getFirstHead());
            other.setFirstHead(temp);

            // Heads are aligned at the bottom: the side with fewer rows gets empty cells in its
            // top rows.
            diff = FirstHead.size() - other.getFirstHead().size();
            if (diff > 0) { //if this one has more components
                for (i = 0; i < diff; i++) {
                    cell = FirstHead.elementAt(i);
                    // Adding "|" to the alignment spec draws a vertical rule on the right of a
                    // multicolumn cell, separating this panel from the columns joined after it.
                    if (cell.contains("multicolumn") && cell.contains("}{c}{")) {
                        FirstHead.setElementAt(
                                cell.replace("}{c}{", "}{c|}{"), i);
                    }
                    if (cell.contains("multicolumn") && cell.contains("}{l}{")) {
                        FirstHead.setElementAt(
                                cell.replace("}{l}{", "}{l|}{"), i);
                    }

                    // One "&" per column of other; for example, a 2-column other gives "&&", so
                    // the row gains two empty cells.
                    for (int col = 0; col < other.getNColumns(); col++) {
                        pad = pad + "&";
                    }
                    NewFirstHead.addElement(FirstHead.elementAt(i)
                            + pad);
                    pad = "";
                }
                // The remaining rows are paired bottom-aligned: with 4 rows here and 2 in other,
                // diff is 2, so rows 2 and 3 join other's rows 0 and 1.
                for (i = diff; i < FirstHead.size(); i++) {
                    cell = FirstHead.elementAt(i);
                    if (cell.contains("multicolumn") && cell.contains("}{c}{")) {
                        FirstHead.setElementAt(
                                cell.replace("}{c}{", "}{c|}{"), i);
                    }
                    if (cell.contains("multicolumn") && cell.contains("}{l}{")) {
                        FirstHead.setElementAt(
                                cell.replace("}{l}{", "}{l|}{"), i);
                    }
                    cell = FirstHead.elementAt(i) + "&"
                            + other.getFirstHead().elementAt(i - diff);
                    NewFirstHead.addElement(cell);
                }

            } else if (diff < 0) { //if the other one has more components
                // The other side is longer, so this panel's columns are left empty: ncolumns "&"
                // in front of other's row give ncolumns empty cells before it.
                diff = -diff;
                for (i = 0; i < diff; i++) {
                    for (int col = 0; col < ncolumns; col++) {
                        pad = pad + "&";
                    }
                    NewFirstHead.addElement(pad
                            + other.getFirstHead().elementAt(i));
                    pad = "";
                }
                for (i = diff; i < other.getFirstHead().size(); i++) {
                    // Index i - diff maps the lower part of the longer list onto this panel's
                    // rows.
                    cell = FirstHead.elementAt(i - diff);
                    if (cell.contains("multicolumn") && cell.contains("}{c}{")) {
                        FirstHead.setElementAt(
                                cell.replace("}{c}{", "}{c|}{"), i - diff);
                    }
                    if (cell.contains("multicolumn") && cell.contains("}{l}{")) {
                        FirstHead.setElementAt(
                                cell.replace("}{l}{", "}{l|}{"), i - diff);
                    }
                    NewFirstHead.addElement(FirstHead.elementAt(i - diff)
                            + "&"
                            + other.getFirstHead().elementAt(i));
                }
            } else {
                genComs.addAll(other.getGenComments());
                for (i = 0; i < other.getFirstHead().size(); i++) {
                    cell = FirstHead.elementAt(i);
                    if (cell.contains("multicolumn") && cell.contains("}{c}{")) {
                        FirstHead.setElementAt(
                                cell.replace("}{c}{", "}{c|}{"), i);
                    }
                    if (cell.contains("multicolumn") && cell.contains("}{l}{")) {
                        FirstHead.setElementAt(
                                cell.replace("}{l}{", "}{l|}{"), i);
                    }
                    NewFirstHead.addElement(FirstHead.elementAt(i)
                            + "&"
                            + other.getFirstHead().elementAt(i));
                }
            }
        } else {
            // Same-type merge: rows are paired one to one, with no padding.
            for (i = 0; i < FirstHead.size(); i++) {
                cell = FirstHead.elementAt(i);
                // A "continued" banner spanning all of this panel's columns is widened to span
                // both panels. For example, multicolumn{3} becomes multicolumn{5} when other has 2
                // columns. Such rows are not joined with other's row.
                if (cell.contains("multicolumn{" + Integer.toString(ncolumns)
                        + "}") && cell.contains("continued")) {
                    pad = cell;
                    pad = pad.replace("{" + Integer.toString(ncolumns) + "}",
                            "{"
                            + Integer.toString(ncolumns
                            + other.getNColumns()) + "}");
                    NewFirstHead.addElement(pad);
                    pad = "";
                } else {
                    prefix = "";
                    suffix = "";
                    // Finds the last cell separator that is not part of an escaped "\&". For
                    // "a&b\&c", the last "&" belongs to "\&", so the search repeats before the
                    // backslash and finds the "&" after "a".
                    amp = cell.lastIndexOf("&");
                    int escAmp = cell.lastIndexOf("\\&");
                    if (escAmp >= 0 && amp == escAmp + 1) {
                        amp = cell.substring(0, escAmp).lastIndexOf("&");
                    }
                    // Without any separator, prefix and suffix stay empty, so a single-cell row
                    // gets no rule and is only joined below.
                    if (amp >= 0) {
                        prefix = cell.substring(0, amp + 1);
                        suffix = cell.substring(amp + 1);
                    }
                    // Only the last cell of the row touches the other panel, so the rule is added
                    // only inside suffix.
                    if (suffix.contains("multicolumn{")
                            && suffix.contains("}{c}{")) {
                        FirstHead.setElementAt(prefix
                                + suffix.replace("}{c}{", "}{c|}{"), i);
                    }
                    if (suffix.contains("multicolumn{")
                            && suffix.contains("}{l}{")) {
                        FirstHead.setElementAt(prefix
                                + suffix.replace("}{l}{", "}{l|}{"), i);
                    }
                    if (suffix.contains("multicolumn{")
                            && suffix.contains("}{r}{")) {
                        FirstHead.setElementAt(prefix
                                + suffix.replace("}{r}{", "}{r|}{"), i);
                    }

                    // Needs other's FirstHead to have a row at index i.
                    NewFirstHead.addElement(FirstHead.elementAt(i)
                            + "&"
                            + other.getFirstHead().elementAt(i));
                }
            }
        }
        // Replaces the reference; the old FirstHead vector is only read by this panel from here
        // on.
        this.setFirstHead(NewFirstHead);

        // Data records are combined only for different types; a same-type other is a continuation
        // of the same records.
        if (!sameType) {
            TableRecords.addAll(other.getTableRecords());
        }

        //******************* Merge heads **********************
        i = 0;
        Vector<String> NewHead = new Vector<String>();
        pad = "";
        if (!sameType) {
            // Same bottom-aligned padding scheme as FirstHead, applied to the repeated head rows.
            diff = Head.size() - other.getHead().size();
            if (diff > 0) {
                for (i = 0; i < diff; i++) { //pad the other table
                    cell = Head.elementAt(i);
                    if (cell.contains("multicolumn")) {
                        if (cell.contains("}{c}{")) {
                            Head.setElementAt(
                                    cell.replace("}{c}{", "}{c|}{"), i);
                        } else if (cell.contains("}{l}{")) {
                            Head.setElementAt(
                                    cell.replace("}{l}{", "}{l|}{"), i);
                        } else if (cell.contains("{@{}c}")) {
                            Head.setElementAt(
                                    cell.replace("{@{}c}", "{@{}c|}"), i);
                        }
                    }
                    // Pads this panel's row on the right with one empty cell per column of other.
                    for (int col = 0; col < other.getNColumns(); col++) {
                        pad = pad + "&";
                    }
                    NewHead.addElement(Head.elementAt(i) + pad);
                    pad = "";
                }

                for (i = diff; i < Head.size(); i++) {
                    cell = Head.elementAt(i);
                    if (cell.contains("multicolumn")) {
                        if (cell.contains("}{c}{")) {
                            Head.setElementAt(
                                    cell.replace("}{c}{", "}{c|}{"), i);
                        }
                        if (cell.contains("}{l}{")) {
                            Head.setElementAt(
                                    cell.replace("}{l}{", "}{l|}{"), i);
                        }
                        if (cell.contains("{@{}c}")) {
                            Head.setElementAt(
                                    cell.replace("{@{}c}", "{@{}c|}"), i);
                        }
                    }
                    // The index expression equals i - diff, pairing bottom-aligned rows.
                    NewHead.addElement(Head.elementAt(i)
                            + "&"
                            + other.getHead().elementAt(i
                                    - (Head.size() - other.getHead().size())));
                }

            }
            else if (diff < 0) {
                diff = -diff;
                // Pads on the left with ncolumns empty cells when other has more head rows.
                for (i = 0; i < diff; i++) { //pad itself
                    for (int col = 0; col < ncolumns; col++) {
                        pad = pad + "&";
                    }
                    NewHead.addElement(pad
                            + other.getHead().elementAt(i));
                    pad = "";
                }
                for (i = diff; i < other.getHead().size(); i++) {
                    cell = Head.elementAt(i - diff);
                    if (cell.contains("multicolumn")) {
                        if (cell.contains("}{c}{")) {
                            Head.setElementAt(cell.replace("}{c}{",
                                    "}{c|}{"), i - diff);
                        } else if (cell.contains("}{l}{")) {
                            Head.setElementAt(cell.replace("}{l}{",
                                    "}{l|}{"), i - diff);
                        } else if (cell.contains("{@{}c}")) {
                            Head.setElementAt(cell.replace("{@{}c}",
                                    "{@{}c|}"), i - diff);
                        }
                    }
                    NewHead.addElement(Head.elementAt(i - diff)
                            + "&"
                            + other.getHead().elementAt(i));
                }

            } else { //Head.size()==other.getHead().size()
                // Equal row counts: rows are joined index by index with a rule after this panel's
                // multicolumn cell.
                for (i = 0; i < other.getHead().size(); i++) {
                    cell = Head.elementAt(i);
                    if (cell.contains("multicolumn")) {
                        if (cell.contains("}{c}{")) {
                            Head.setElementAt(cell.replace(
                                    "}{c}{", "}{c|}{"), i);
                        } else if (cell.contains("}{l}{")) {
                            Head.setElementAt(cell.replace(
                                    "}{l}{", "}{l|}{"), i);
                        } else if (cell.contains("{@{}c}")) {
                            Head.setElementAt(cell.replace(
                                    "{@{}c}", "{@{}c|}"), i);
                        }
                    }
                    NewHead.addElement(Head.elementAt(i)
                            + "&"
                            + other.getHead().elementAt(i));
                }
            }
        } else { //same types
            for (i = 0; i < Head.size(); i++) {
                cell = Head.elementAt(i);
                // As in FirstHead, a "continued" row spanning ncolumns is widened to the combined
                // column count and is not joined with other's row.
                if (cell.contains("multicolumn{" + Integer.toString(ncolumns)
                        + "}") && cell.contains("continued")) {
                    pad = cell;
                    pad = pad.replace("{" + Integer.toString(ncolumns) + "}",
                            "{"
                            + Integer.toString(ncolumns
                            + other.getNColumns()) + "}");
                    NewHead.addElement(pad);
                    pad = "";
                } else {
                    amp = cell.lastIndexOf("&");
                    prefix = "";
                    suffix = "";
                    int escAmp = cell.lastIndexOf("\\&");
                    if (escAmp >= 0 && amp == escAmp + 1) {
                        amp = cell.substring(0, escAmp).lastIndexOf("&");
                    }
                    if (amp >= 0) {
                        prefix = cell.substring(0, amp + 1);
                        suffix = cell.substring(amp + 1);
                    }

                    // A last cell containing "~" is joined without adding a rule.
                    if (suffix.contains("multicolumn{")
                            && !suffix.contains("~")) {
                        if (suffix.contains("}{c}{")) {
                            Head.setElementAt(prefix
                                    + suffix.replace("}{c}{", "}{c|}{"), i);
                        } else if (suffix.contains("{@{}c}")) {
                            Head.setElementAt(prefix
                                    + suffix.replace("{@{}c}", "{@{}c|}"), i);
                        } else if (suffix.contains("}{l}{")) {
                            Head.setElementAt(prefix
                                    + suffix.replace("}{l}{", "}{l|}{"), i);
                        } else if (suffix.contains("}{r}{")) {
                            Head.setElementAt(prefix
                                    + suffix.replace("}{r}{", "}{r|}{"), i);
                        }
                    }

                    NewHead.addElement(Head.elementAt(i)
                            + "&"
                            + other.getHead().elementAt(i));
                }
            }
        }
        this.setHead(NewHead);

        //*****************Merge bodies********************************
        i = 0;
        Vector<String> newBody = new Vector<String>();
        // A reference to other's body; it is read here, not copied or changed.
        Vector<String> mergedBody = other.getBody();

        // Body rows are aligned at the top, unlike heads: the shorter side gets empty cells in its
        // bottom rows.
        for (i = 0; i < this.Body.size(); i++) {
            prefix = "";
            suffix = "";
            line = this.Body.elementAt(i);
            // Same search as in the heads for the last separator that is not escaped.
            amp = line.lastIndexOf("&");
            int escAmp = line.lastIndexOf("\\&");
            if (escAmp >= 0 && amp == escAmp + 1) {
                amp = line.substring(0, escAmp).lastIndexOf("&");
            }
            if (amp >= 0) {
                prefix = line.substring(0, amp + 1);
                suffix = line.substring(amp + 1);
            }

            if (suffix.contains("multicolumn{")) {
                if (suffix.contains("}{c}{")) {
                    // Inserting at i and then removing i + 1 replaces the row in place, so the
                    // loop index still points at the updated row.
                    this.Body.insertElementAt(
                            prefix + suffix.replace("}{c}{", "}{c|}{"), i);
                    this.Body.removeElementAt(i + 1);
                } else if (suffix.contains("}{@{}c}")) {
                    this.Body.insertElementAt(
                            prefix + suffix.replace("{@{}c}", "{@{}c|}"), i);
                    this.Body.removeElementAt(i + 1);
                } else if (suffix.contains("}{l}{")) {
                    this.Body.insertElementAt(
                            prefix + suffix.replace("}{l}{", "}{l|}{"), i);
                    this.Body.removeElementAt(i + 1);
                } else if (suffix.contains("}{r}{")) {
                    this.Body.insertElementAt(
                            prefix + suffix.replace("}{r}{", "}{r|}{"), i);
                    this.Body.removeElementAt(i + 1);
                } else if (suffix.contains("}{@{.}l}")) {
                    this.Body.insertElementAt(prefix
                            + suffix.replace("{@{.}l}", "{@{.}l|}"), i);
                    this.Body.removeElementAt(i + 1);
                } else if (suffix.contains("}{@{ }l}")) {
                    this.Body.insertElementAt(prefix
                            + suffix.replace("{@{ }l}", "{@{ }l|}"), i);
                    this.Body.removeElementAt(i + 1);
                } else if (suffix.contains("}{@{}l}")) {
                    this.Body.insertElementAt(prefix
                            + suffix.replace("{@{}l}", "{@{}l|}"), i);
                    this.Body.removeElementAt(i + 1);
                }
            }

            // this panel has more rows: the row is padded on the right with other's column count
            // of empty cells.
            if (i > mergedBody.size() - 1) { //if Table has more lines than merged table
                for (int col = 0; col < other.getNColumns(); col++) {
                    pad = pad + "&";
                }
                newBody
                        .addElement(Body.elementAt(i) + pad);
                pad = "";
            } else {
                newBody.addElement(Body.elementAt(i)
                        + "&" + mergedBody.elementAt(i));
            }
        }

        // i continues from Body.size(), so other's extra rows are added below, each with ncolumns
        // empty cells in front.
        if (Body.size() < mergedBody.size()) {
            for (; i < mergedBody.size(); i++) {
                for (int col = 0; col < ncolumns; col++) {
                    pad = pad + "&";
                }
                newBody.addElement(pad
                        + other.getBody().elementAt(i));
                pad = "";
            }
        }
        // newBody now has max(Body.size(), other's body size) rows.
        this.setBody(newBody);
        i = 0;

        //******************* Merging tails **********************
        Vector<String> NewTail = new Vector<String>();
        // A tail row containing "&" becomes an all-empty row: ncolumns + other's count - 1
        // separators. For example, 3 + 2 gives "&&&&", five empty cells.
        for (; i < this.Tail.size(); i++) {
            if (this.Tail.elementAt(i).contains("&")) {
                for (int col = 0; col < ncolumns + other.getNColumns() - 1; col++) {
                    pad = pad + "&";
                }
                NewTail.addElement(pad);
                pad = "";
            } else {
                // A row without "&" is kept only if it contains the column count as text, with
                // every occurrence rewritten. For example, "\cline{1-3}" with 3 + 2 columns
                // becomes "\cline{1-5}". Other such rows are dropped from the new tail.
                if (this.Tail.elementAt(i).contains(
                        Integer.toString(ncolumns))) {
                    pad = this.Tail.elementAt(i);
                    pad = pad.replace(Integer.toString(ncolumns),
                            Integer.toString(ncolumns
                            + other.getNColumns()));
                    NewTail.addElement(pad);
                    pad = "";
                }
            }
        }
        this.setTail(NewTail);

        // Deal with LastTails
        Vector<String> NewLastTail = new Vector<String>();
        // Only different-type merges rebuild LastTail; with sameType, this panel's notes are kept
        // and other's are not added.
        if (!sameType) {
            int longest = LastTail.size();
            if (other.getLastTail().size() > longest) {
                longest = other.getLastTail().size();
            }

            // Each row puts this panel's note and other's note side by side. An index past a
            // panel's list leaves that side empty, though the "&" is always written.
            for (int j = 0; j < longest; j++) {
                String temp = "";
                if (j < LastTail.size()) {
                    // Each note sits in a parbox 0.75 in wide per spanned column. For example, 4
                    // columns give "3.0in", since ncolumns * 0.75 is a double.
                    temp += "\\multicolumn{" + ncolumns + "}{l}{\\parbox[c]{"
                            + ncolumns * 0.75 + "in}{"
                            + LastTail.elementAt(j) + "}}";
                }
                temp += "&";
                if (j < other.getLastTail().size()) {
                    temp += "\\multicolumn{" + other.getNColumns() + "}{l}{\\parbox[c]{"
                            + other.getNColumns() * 0.75 + "in}{"
                            + other.getLastTail().elementAt(j) + "}}";
                }
                NewLastTail.add(temp);
            }
            LastTail = NewLastTail;
        }

        //compute the BreakPoints
        Split.addElement(ncolumns);

        //comments locations
        for (int j = 0; j < other.ComLoc.size(); j++) {
            // Shifted by the old ncolumns; the column count is increased only after this loop.
            ComLoc.addElement(other.ComLoc.elementAt(j)
                    + ncolumns);
        }

        //merge columns
        columns.addAll(other.getColumns());

        //ncolumns
        ncolumns += other.getNColumns();

        //update height of Bodies
        Vector<String> linesV = this.getBody();
        // Body height is 0.34 per row times the row's script scale. For example, a row with digit
        // superscripts counts 1.155 * 0.34 = 0.3927, and a plain row counts 0.34.
        float preScale = 1.0f;
        float height = 0.0f;
        for (int m = 0; m < linesV.size(); m++) {
            preScale = getLineWidthScale(linesV.get(m));
            height += preScale * 0.34f;
        }
        // Computed over the merged body, so it replaces any height set before Merge.
        this.setTableBodyHeight(height);
    }

    /**
     * To calculate the final scale factor caused the existence of super-script, sub-script
     */
    private float getLineWidthScale(String line) {
        // The checks run in order and the first match sets the factor. Any row that passes none of
        // the Str tests keeps 1.0, and 1.335 is the largest factor returned.
        float scale = 1.0f;

        if (Str.containSpecialSupScript(line)) {
            scale = 1.335f;
        } else if (Str.containSupScript(line, "0,1,2,3,4,5,6,7,8,9")) {
            scale = 1.155f;
        } else if (Str.containSupScript(line)) {
            // Inside the superscript case, narrower checks choose the smaller factors 1.025 and
            // 1.05; any other superscript gets 1.115.
            if (Str.containJPIScriptOnly(line)) {
                scale = 1.025f;
            } else if (Str.containGivenSupScriptOnly(line, "x")) {
                scale = 1.05f;
            } else {
                scale = 1.115f;
            }
        } else if (Str.containSubScript(line)) {
            scale = 1.05f;
        }

        return scale;
    }

    /**
     * To separate all the comments of the LastTail and put them into a
     * multirow cell of a new last column
     */
    public void sepFoots() {
        //moving all related materials
        Vector<String> newFirstHead = (Vector<String>) FirstHead.clone();
        // Changes are built on shallow copies, so rows are read from the unchanged vectors while
        // the copies are edited. Head, FirstHead and Body must each be non-empty, or lastElement
        // and elementAt(0) throw.
        Vector<String> newHead = (Vector<String>) Head.clone();
        Vector<String> newBody = (Vector<String>) Body.clone();

        // The tail rows are discarded outright, not moved into the new column.
        Tail.clear();

        //update FirstHead and Head
        newFirstHead.setElementAt(
                FirstHead.lastElement() + "& ", newFirstHead.size() - 1);
        newHead.setElementAt(Head.lastElement() + "& ",
                newHead.size() - 1);

        //Moving all footnotes
        String foots = "";
        for (int i = 0; i < LastTail.size(); i++) {
            String footLine = LastTail.elementAt(i);
            // A blank note becomes a control space. An empty line ending in "\\" would have
            // nothing to end in LaTeX, and this way the note still keeps its own line.
            if (footLine.trim().length() == 0) {
                footLine = "\\ "; //A blank line
            }

            // Each note ends with a LaTeX line break and a newline, so they stack inside the
            // parbox.
            foots += footLine + "\\\\\n";
        }

        //Append this multirow info to the last column
        newBody.setElementAt(
                Body.elementAt(0) + "& \\multirow{"
                + Body.size() + "}{*}{\\parbox[c]{10cm}{"
                + foots + "}}", 0);
        // Cleared so the notes are not printed again below the table.
        LastTail.clear();

        //update this table obj
        this.Body = newBody;
        this.Head = newHead;
        this.FirstHead = newFirstHead;
        // Records the old column count as a break point before the notes column is counted.
        this.Split.addElement(ncolumns);

        // Accounts for the notes column just added.
        ncolumns++;
    }

    /** returns nTableBodyLines */
    public int getNTableBodyLines() {
        // Only the setter changes this count; this class does not derive it from Body.
        return this.nTableBodyLines;
    }

    /** returns nTableRecordsLines */
    public int getNTableRecordsLines() {
        return this.nTableRecordsLines;
    }

    /** returns tableRecordsHeight */
    public float getTableRecordsHeight() {
        return this.tableRecordsHeight;
    }

    /** returns tableBodyHeight */
    public float getTableBodyHeight() {
        // Either set directly or computed at the end of Merge.
        return this.tableBodyHeight;
    }

    public float getHeadWidth() {
        return headLineWidth;
    }

    public float getTotalWidth() {
        return totalWidth;
    }

    public float getDataWidth() {
        return dataWidth;
    }

    public float getCommentColumnWidth() {
        return commentColumnWidth;
    }

    public float getDataHeadWidth() {
        return dataHeadWidth;
    }

    public float getRelHeadLinePos() {
        return relHeadLinePos;
    }

    public int getRelHeadLineNo() {
        return relHeadLineNo;
    }

    public int getTotalDataLines() {
        return totalDataLines;
    }

    public Vector<String> getDataLineLevels() {
        // Returns whatever vector was last passed to setDataLineLevels, by reference.
        return levelEnergies;
    }

    public Vector<String> getDataLineEnergies() {
        return dataEnergies;
    }

    /**
     * Returns the live vector; after a different-type Merge, this panel and the merged panel share
     * it.
     */
    public Vector<String> getGenComments() {
        return this.genComs;
    }

    public Vector<String> getHead() {
        return this.Head;
    }

    public Vector<String> getFirstHead() {
        // Returns the live vector; Merge builds a replacement rather than editing the one returned
        // earlier.
        return this.FirstHead;
    }

    public Vector<String> getTableRecords() {
        return this.TableRecords;
    }

    public Vector<String> getTail() {
        return this.Tail;
    }

    public Vector<String> getLastTail() {
        return this.LastTail;
    }

    public Vector<String> getBody() {
        return this.Body;
    }

    public Vector<Integer> getMulticols() {
        return this.multicols;
    }

    public int getNColumns() {
        // Includes columns added by Merge and the notes column added by sepFoots.
        return this.ncolumns;
    }

    public Vector<String> getColumns() {
        return this.columns;
    }

    public Vector<Integer> getSplit() {
        // Each entry is the column count at one join, in the order Merge and sepFoots were called.
        return this.Split;
    }

    public Vector<Integer> getComLoc() {
        return this.ComLoc;
    }

    public String getSpare() {
        return spare;
    }

    public void setNTableBodyLines(int n) {
        this.nTableBodyLines = n;
    }

    public void setNTableRecordsLines(int n) {
        this.nTableRecordsLines = n;
    }

    public void setTableRecordsHeight(float h) {
        this.tableRecordsHeight = h;
    }

    public void setTableBodyHeight(float h) {
        this.tableBodyHeight = h;
    }

    public void setHeadWidth(float width) {
        headLineWidth = width;
    }

    public void setCommentColumnWidth(float width) {
        commentColumnWidth = width;
    }

    public void setTotalWidth(float w) {
        totalWidth = w;
    }

    public void setDataWidth(float w) {
        dataWidth = w;
    }

    public void setDataHeadWidth(float w) {
        dataHeadWidth = w;
    }

    protected void setRelHeadLinePos(float pos) {
        relHeadLinePos = pos;
    }

    protected void setRelHeadLineNo(int n) {
        relHeadLineNo = n;
    }

    protected void setTotalDataLines(int n) {
        totalDataLines = n;
    }

    protected void setDataLineLevels(Vector<String> v) {
        levelEnergies = v;
    }

    protected void setDataLineEnergies(Vector<String> v) {
        dataEnergies = v;
    }

    public void setGenComments(Vector<String> v) {
        // Stores the reference; later changes through either holder are seen by both.
        this.genComs = v;
    }

    public void setHead(Vector<String> v) {
        this.Head = v;
    }

    public void setFirstHead(Vector<String> v) {
        this.FirstHead = v;
    }

    public void setTableRecords(Vector<String> v) {
        this.TableRecords = v;
    }

    public void setTail(Vector<String> v) {
        this.Tail = v;
    }

    public void setLastTail(Vector<String> v) {
        this.LastTail = v;
    }

    public void setBody(Vector<String> v) {
        this.Body = v;
    }

    public void setNColumns(int n) {
        // Changes only the count; rows, spans and padding already built are not rewritten.
        this.ncolumns = n;
    }

    public void setColumns(Vector<String> c) {
        this.columns = c;
    }

    public void setPortrait(boolean p) {
        this.isPortrait = p;
    }

    public void setNewPage(boolean n) {
        this.isNewPage = n;
    }

    public void setIsBreakAtLastCom(boolean b) {
        this.isBreakAtLastCom = b;
    }

    public void setIsBodyInNewPage(boolean b) {
        this.isBodyInNewPage = b;
    }

    public boolean isNewPage() {
        return this.isNewPage;
    }

    public boolean isPortrait() {
        return this.isPortrait;
    }

    public void addComLoc(int i) {
        // Indices are zero-based columns; lastIsCom compares them with ncolumns - 1.
        ComLoc.addElement(i);
    }

    public void setSpare(String s) {
        this.spare = s;
    }

    public void addMulticol(int i) {
        // Merge later shifts these indices when this panel is appended to another.
        multicols.addElement(i);
    }

    public boolean lastIsCom() {
        // True when the last column, at index ncolumns - 1, is a comment column. For example, with
        // 5 columns, ComLoc must hold 4.
        if (ComLoc.contains(ncolumns - 1)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isBreakAtLastCom() {
        return isBreakAtLastCom;
    }

    public boolean isBodyInNewPage() {
        return isBodyInNewPage;
    }
}
