package galravik;

import java.util.Vector;

import nds.util.Str;

/**
 * A data record of an ENSDF data set (a level) with its continuation quantities and its comments
 */
public abstract class Record {

	protected String es = "";
	protected String des = "";
	protected Vector<ContRecord> contRecordsV = new Vector<ContRecord>();
	protected Vector<Comment> commentsV = new Vector<Comment>();

	public String ES(){return es;}

	public String DES(){return des;}

	/**
	 * @return the energy as a number: "1000+X" and "X+1000" give 1000, "X" gives 0
	 */
	public float EF(){return Str.parseFloatEnergy(es);}

	public int nContRecords(){return contRecordsV.size();}

	public ContRecord contRecordAt(int i){return contRecordsV.get(i);}

	public int nComments(){return commentsV.size();}

	public Comment commentAt(int i){return commentsV.get(i);}
}
