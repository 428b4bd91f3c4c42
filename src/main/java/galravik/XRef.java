package galravik;

/**
 * A cross-reference (X) record: the tag (col 9) of a data set (DSID, cols 10-39) that the levels refer to
 */
public class XRef {

	private String tag = "", dsid = "", dsid0 = "";

	public XRef() {}

	public void setValues(String tag, String dsid, String dsid0) {
		this.tag = tag;
		this.dsid = dsid;
		this.dsid0 = dsid0;
	}

	public String tag(){return tag;}

	/** @return the DSID of the referenced data set, to show */
	public String DSId(){return dsid;}

	/** @return the DSID of the referenced data set as written, to find it by */
	public String DSId0(){return dsid0;}
}
