/*
 * Reads ENSDF text line by line and splits it into data sets at blank lines; each non-empty group
 * becomes a GALRAVIK and an EnsdfTableData, added together so that index k of both vectors names
 * the same data set.
 */
package nds.ensdf;

import galravik.GALRAVIK;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/**
 * The data sets of an ENSDF file, each ended by a blank line
 */
public class MassChain
{
    private Vector<GALRAVIK> ensV = new Vector<GALRAVIK>();
    private Vector<EnsdfTableData> etdV = new Vector<EnsdfTableData>();

    public MassChain(Reader in) throws IOException
    {
        BufferedReader reader = new BufferedReader(in);
        Vector<String> lines = new Vector<String>();
        String line;
        while ((line = reader.readLine()) != null)
        {
            if (line.trim().isEmpty())
            {
                // A blank line ends the current data set; several blank lines in a row give empty
                // groups, which addDataset skips.
                addDataset(lines);
                lines = new Vector<String>();
            }
            else
                lines.add(line);
        }
        // Keeps the last data set when the text does not end with a blank line.
        addDataset(lines);
    }

    private void addDataset(Vector<String> lines)
    {
        if (lines.size() == 0)
            return;
        GALRAVIK ens = new GALRAVIK(lines);
        ensV.add(ens);
        // The size taken before adding is the new data set's zero-based number, e.g. 0 for the
        // first.
        etdV.add(new EnsdfTableData(ens, etdV.size()));
    }

    public int nGALRAVIK()
    {
        return ensV.size();
    }

    public GALRAVIK getGALRAVIK(int k)
    {
        return ensV.get(k);
    }

    public EnsdfTableData getETD(int k)
    {
        return etdV.get(k);
    }
}
