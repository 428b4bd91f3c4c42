package galravik;

import java.util.Vector;

/**
 * A tabular comment (T/t records): its type (col 8, e.g. 'L' for the level table) and its lines (cols 10-80)
 */
public class TableRecord {

	private char type;
	private boolean isBigC;
	private Vector<String> linesV = new Vector<String>();

	TableRecord(char type, boolean isBigC) {
		this.type = type;
		this.isBigC = isBigC;
	}

	void addLine(String line) {linesV.add(line);}

	public char type(){return type;}

	/** @return true for 'T' text (upper case), false for 't' text (as written) */
	public boolean isBigC(){return isBigC;}

	public Vector<String> linesV(){return linesV;}
}
