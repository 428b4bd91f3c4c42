package galravik;

import java.util.Vector;

/**
 * An ENSDF level (L) record with its continuation records and comments
 */
public class Level extends Record {

	private String js = "", t = "", dt = "", ls = "", ss = "", dss = "", q = "";
	private String flag = "";
	private String xrefS = "";
	private int bandNum = -1;
	private boolean hasContinuedXREF = false;
	private Vector<String> newXRefsV = new Vector<String>();
	private Vector<String> newXRefsVFormatted = new Vector<String>();
	private Vector<DecayMode> decayModesV = new Vector<DecayMode>();

	/**
	 * @param line the L record, padded to 80 columns
	 */
	public Level(String line) {
		es = line.substring(9, 19).trim();
		des = line.substring(19, 21).trim();
		js = line.substring(21, 39).trim();
		t = line.substring(39, 49).trim();
		dt = line.substring(49, 55).trim();
		ls = line.substring(55, 64).trim();
		ss = line.substring(64, 74).trim();
		dss = line.substring(74, 76).trim();
		flag = line.substring(76, 77).trim();
		q = line.substring(79, 80).trim();
	}

	/**
	 * reads the items of a continuation record (cols 10-80), separated by '$'
	 */
	void addContinuation(String text, boolean isSuppressed) {
		for(String item : text.split("\\$")){
			item = item.trim();
			if(item.startsWith("XREF=")){
				xrefS += item.substring(5).trim();
			}else if(item.startsWith("FLAG=")){
				flag += item.substring(5).replace(",", "").trim();
			}else if(item.startsWith("%")){
				decayModesV.add(new DecayMode(item));
			}else if(!item.isEmpty()){
				contRecordsV.add(new ContRecord(item, isSuppressed));
			}
		}
	}

	void addComment(Comment c) {commentsV.add(c);}

	void setBandNum(int n) {bandNum = n;}

	/**
	 * places the level's XREF tags among the data set's: "+" is all of them, "-(AB)" all but A and B;
	 * energies in parentheses after a tag, and '?', are left out.
	 */
	void makeXRefs(Vector<XRef> dataSetXRefs) {
		String s = xrefS.replace("?", "");
		boolean all = s.startsWith("+") || s.startsWith("-");
		boolean but = s.startsWith("-");
		if(all) s = s.substring(1);
		if(but) s = s.replace("(", "").replace(")", "");
		s = s.replaceAll("\\([^)]*\\)", "");
		newXRefsV.clear();
		newXRefsVFormatted.clear();
		for(XRef x : dataSetXRefs){
			boolean listed = s.contains(x.tag());
			if(all ? !(but && listed) : listed){
				newXRefsV.add(x.tag());
				newXRefsVFormatted.add(x.tag());
			}else{
				newXRefsVFormatted.add("");
			}
		}
	}

	public String JPiS(){return js;}

	/** @return the T field as written, e.g. "5.27 Y" */
	public String halflife(){return t;}

	/** @return the value of the T field, e.g. "5.27" or "STABLE" */
	public String T12S(){
		int n = t.lastIndexOf(' ');
		return n < 0 ? t : t.substring(0, n).trim();
	}

	/** @return the unit of the T field, e.g. "Y" */
	public String T12Unit(){
		int n = t.lastIndexOf(' ');
		return n < 0 ? "" : t.substring(n + 1);
	}

	public String DT12S(){return dt;}

	public String lS(){return ls;}

	public String sS(){return ss;}

	public String dsS(){return dss;}

	/** @return "?" (uncertain level), "S" (from systematics) or "" */
	public String q(){return q;}

	/** @return the flags of the level: column 77 and FLAG= */
	public String flag(){return flag;}

	public boolean belongs2Band(){return bandNum >= 0;}

	public int bandNum(){return bandNum;}

	public String newXREFS(){return String.join("", newXRefsV);}

	/** @return one place per XREF tag of the data set: the tag, or '.' where the level has none */
	public String newXREFSFormatted(){
		String out = "";
		for(String x : newXRefsVFormatted) out += x.isEmpty() ? "." : x;
		return out;
	}

	public Vector<String> newXRefsV(){return newXRefsV;}

	/** @return one element per XREF tag of the data set: the tag, or "" where the level has none */
	public Vector<String> newXRefsVFormatted(){return newXRefsVFormatted;}

	public int nNewXRefsV(){return newXRefsV.size();}

	public int nNewXRefsVFormatted(){return newXRefsVFormatted.size();}

	public void setHasContinuedXREF(boolean b){hasContinuedXREF = b;}

	public int nDecayModes(){return decayModesV.size();}

	public DecayMode decayModeAt(int i){return decayModesV.get(i);}
}
