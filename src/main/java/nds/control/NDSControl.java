package nds.control;

/**
 * Options of the NDS tables
 */
public class NDSControl
{
    /** true: bands (BAND/SEQ comments) as a table above the level table, with a column of band labels;
     * false: as footnotes, marked on the energies of their levels */
    public static boolean printBandSeq = false;
}
