/*
 * Turns an ENSDF file into one LaTeX document of level tables. makeTables reads the file into a
 * MassChain and, for each data set with levels, builds one panel per break point plus one, merges
 * them side by side and appends a longtable section. The widest set of panels sets the paper
 * width. The document is written only after every data set has succeeded.
 */
package nds;

import base.BaseRun;
import galravik.GALRAVIK;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JTextArea;

import nds.ensdf.EnsdfTableData;
import nds.ensdf.MassChain;
import nds.latex.LatexWriter;
import nds.latex.LevelTableMaker;
import nds.latex.TablePanel;

/**
 * Reads an ENSDF file and writes the level tables of its data sets into one LaTeX document:
 * java -jar nds-level-table-1.0.jar INPUT.ens OUTPUT.tex [E1 E2 ...]
 * Level energies after OUTPUT are break points: each starts a panel, placed beside the one before.
 */
public class LevelTableRun extends BaseRun<JTextArea>
{
    private String output;

    public LevelTableRun(String output)
    {
        this.output = output;
    }

    public static void main(String[] args)
    {
        // Fewer than two arguments print the usage and exit with status 2; a failed run exits with
        // 1.
        if (args.length<2)
        {
            System.out.println("usage: java -jar nds-level-table-1.0.jar INPUT.ens OUTPUT.tex [E1 E2 ...]");
            System.exit(2);
        }
        LevelTableRun run = new LevelTableRun(args[1]);
        run.init();
        // Arguments after the output path become break points; with exactly two arguments
        // subList(2,2) is empty and one panel is made.
        if (!run.makeTables(args[0],new Vector<String>(Arrays.asList(args).subList(2,args.length))))
            System.exit(1);
    }

    /**
     * @param breakPoints level energies at which a new panel starts
     * @return false if the input cannot be read or the output cannot be written
     */
    public boolean makeTables(String input, Vector<String> breakPoints)
    {
        MassChain chain;
        // The reader is closed by try-with-resources; only IOException is caught here, so other
        // exceptions from MassChain leave the method.
        try (Reader reader = new FileReader(input))
        {
            chain = new MassChain(reader);
        }
        catch (IOException e)
        {
            printMessage("Error: cannot read "+input+": "+e.getMessage());
            return false;
        }
        String tables = "";
        // Starts at 21 cm so the page is never narrower than A4; wider data sets raise it.
        float pageWidth = 21;
        for (int k=0;k<chain.nGALRAVIK();k++)
        {
            EnsdfTableData etd = chain.getETD(k);
            GALRAVIK ens = etd.getGALRAVIK();
            if (ens.nLevels()==0)
                continue;
            try
            {
                etd.getLevelTableControl().setBreakPoints(breakPoints);
                LevelTableMaker maker = new LevelTableMaker(etd,chain);
                TablePanel panel = maker.makeTablePanel(0);
                // Panel 0 with data width 7.5 and comment column 1 gives 2+9=11; a second panel of
                // 6 with no comment column adds 6.5, so 17.5 and the page stays 21.
                float width = 2+tableWidth(panel,etd,0);
                // n break points give panels 0 to n, that is n+1, as the message reports.
                for (int p=1;p<=breakPoints.size();p++)
                {
                    TablePanel next = maker.makeTablePanel(p);
                    width += tableWidth(next,etd,p);
                    panel.Merge(next,true);
                }
                pageWidth = Math.max(pageWidth,width);
                tables += latexTable(panel,etd);
                printMessage("Level table of "+ens.nucleus().A()+ens.nucleus().En()+" "+ens.DSId()+": "
                        +ens.nLevels()+" levels in "+(breakPoints.size()+1)+" panel(s)");
            }
            catch (Exception e)
            {
                // A failure in any data set ends the whole run with false, so no document is
                // written.
                printMessage("Error: cannot make the level table of "+ens.DSId()+": "+e);
                return false;
            }
        }
        // Math.ceil rounds the width up to whole centimetres, e.g. 22.3 gives 23.0cm.
        String doc = "\\documentclass[10pt]{article}\n"
                +"\\usepackage[paperwidth="+Math.ceil(pageWidth)+"cm,paperheight=29.7cm,margin=1cm]{geometry}\n"
                +"\\usepackage{longtable}\n\\usepackage{multirow}\n\\usepackage[hidelinks]{hyperref}\n"
                +"\\begin{document}\n"+tables+"\\end{document}\n";
        try
        {
            Files.writeString(Paths.get(output),doc);
        }
        catch (IOException e)
        {
            printMessage("Error: cannot write "+output+": "+e.getMessage());
            return false;
        }
        printMessage("Written: "+output);
        return true;
    }

    /**
     * Takes the wider of the data and its heading, then adds that panel's comment column and a 0.5
     * margin.
     */
    private static float tableWidth(TablePanel panel, EnsdfTableData etd, int panelNo)
    {
        return Math.max(panel.getDataWidth(),panel.getDataHeadWidth())
                +etd.getLevelTableControl().getCommentColumnWidth(panelNo)+0.5F;
    }

    /**
     * @return the data set's title with its hypertarget, its headnotes, XREF, band and tabular comment tables,
     * and its level table as a longtable: first head, head, tail, last tail with the footnotes, body
     */
    private static String latexTable(TablePanel panel, EnsdfTableData etd)
    {
        GALRAVIK ens = etd.getGALRAVIK();
        String s = "\\section*{\\hypertarget{"+etd.getLinkID()+"}{}\\ensuremath{^{"+ens.nucleus().A()+"}}"
                +ens.nucleus().En()+": "+LatexWriter.makeDatasetTitle(ens.DSId())+"}\n";
        // A line starting with \addtolength gets a blank line before it, which starts a new LaTeX
        // paragraph.
        for (String line : panel.getGenComments())
            s += (line.startsWith("\\addtolength") ? "\n\n" : "\n")+line;
        s += "\n\n"+String.join("",panel.getTableRecords());
        // One left-aligned column per panel column, e.g. 6 columns give llllll.
        s += "\n\\begin{longtable}{"+"l".repeat(panel.getNColumns())+"}\n";
        s += rows(panel.getFirstHead())+"\\hline\n\\endfirsthead\n";
        s += rows(panel.getHead())+"\\hline\n\\endhead\n";
        s += rows(panel.getTail())+"\\endfoot\n";
        // Each footnote spans all columns in the last foot, which longtable prints only at the end
        // of the table.
        for (String foot : panel.getLastTail())
            s += "\\multicolumn{"+panel.getNColumns()+"}{l}{"+foot+"}\\\\\n";
        s += "\\endlastfoot\n"+rows(panel.getBody())+"\\end{longtable}\n\\clearpage\n";
        return s;
    }

    private static String rows(Vector<String> lines)
    {
        String s = "";
        // Every line, the last one too, ends with the LaTeX row break; an empty vector gives an
        // empty string.
        for (String line : lines)
            s += line+"\\\\\n";
        return s;
    }

    @Override
    public String getLogFilePath()
    {
        // Only a trailing .tex is removed: out.tex and out both give out.run.log.
        return output.replaceFirst("\\.tex$","")+".run.log";
    }

    @Override
    public String version()
    {
        return "1.0";
    }

    @Override
    public String title()
    {
        return "NDS level tables from ENSDF, version "+version();
    }
}
