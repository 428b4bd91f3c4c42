package galravik;

import java.util.Vector;

/**
 * One ENSDF data set: its identification record, cross-references (X), levels (L) with their
 * continuation records and comments, the comments before the first level, bands and tabular comments.
 * Other record types are passed over.
 */
public class GALRAVIK {

	private Nucleus nucleus;
	private String dsid = "", dsid0 = "";
	private Vector<Level> levelsV = new Vector<Level>();
	private Vector<XRef> XRefV = new Vector<XRef>();
	private Vector<Comment> commentsV = new Vector<Comment>();
	private Vector<Band> bandsV = new Vector<Band>();
	private Vector<TableRecord> tablesV = new Vector<TableRecord>();

	/**
	 * @param lines the records of the data set, from its identification record to the blank line that ends it
	 */
	public GALRAVIK(Vector<String> lines) {
		String id = pad(lines.get(0));
		nucleus = new Nucleus(id.substring(0, 5));
		dsid0 = id.substring(9, 39).trim();
		dsid = dsid0;
		int i = 1;
		// a DSID that ends with ',' goes on in the next identification record
		for(; i < lines.size() && dsid.endsWith(",") && pad(lines.get(i)).substring(5, 9).isBlank(); i++)
			dsid += " " + pad(lines.get(i)).substring(9, 39).trim();

		Level level = null;
		Object last = null;	// the record that a continuation record continues
		for(; i < lines.size(); i++){
			String line = pad(lines.get(i));
			char c6 = line.charAt(5), c7 = line.charAt(6), c8 = line.charAt(7);
			String text = line.substring(9).stripTrailing();
			if("CcDdTt".indexOf(c7) >= 0){
				if(c6 != ' '){
					if(last instanceof Comment) ((Comment) last).setText(((Comment) last).text() + " " + text.trim());
					else if(last instanceof TableRecord) ((TableRecord) last).addLine(text);
				}else if(c7 == 'T' || c7 == 't'){
					TableRecord t = new TableRecord(c8, c7 == 'T');
					t.addLine(text);
					tablesV.add(t);
					last = t;
				}else{
					Comment c = new Comment(String.valueOf(c8), text, c7 == 'C' || c7 == 'D', c7 == 'D' || c7 == 'd');
					if(level == null && (c8 == ' ' || c8 == 'L')) commentsV.add(c);
					else if(level != null && c8 == 'L') level.addComment(c);
					last = c;
				}
			}else if(c7 == ' ' && c8 == 'X' && c6 == ' '){
				XRef x = new XRef();
				String xdsid = line.substring(9, 39).trim();
				x.setValues(line.substring(8, 9), xdsid, xdsid);
				XRefV.add(x);
				last = x;
			}else if(c7 == ' ' && c8 == 'L'){
				if(c6 == ' '){
					level = new Level(line);
					levelsV.add(level);
					last = level;
				}else if(level != null){
					level.addContinuation(text, c6 == 'S');
				}
			}else{
				last = null;
			}
		}

		for(Comment c : commentsV){
			if(c.hasBandHead() && c.flagVV().get(0).size() > 0) bandsV.add(new Band(c));
		}
		for(Level l : levelsV){
			l.makeXRefs(XRefV);
			for(int b = bandsV.size() - 1; b >= 0; b--){
				if(l.flag().contains(bandsV.get(b).comment().flagAt(0, 0))) l.setBandNum(b);
			}
		}
	}

	private static String pad(String line) {
		return String.format("%-80s", line.replace("\r", ""));
	}

	/** @return the DSID, with its continuation */
	public String DSId(){return dsid;}

	/** @return the DSID of the identification record, as X records name it */
	public String DSId0(){return dsid0;}

	public Nucleus nucleus(){return nucleus;}

	public int nLevels(){return levelsV.size();}

	public Level levelAt(int i){return levelsV.get(i);}

	public Vector<Level> levelsV(){return levelsV;}

	/** @return all flags that the levels carry */
	public String levelFlags(){
		String out = "";
		for(Level l : levelsV){
			for(char f : l.flag().toCharArray()){
				if(out.indexOf(f) < 0) out += f;
			}
		}
		return out;
	}

	public int nXRefs(){return XRefV.size();}

	public Vector<XRef> XRefV(){return XRefV;}

	public boolean hasLevelXref(){
		for(Level l : levelsV){
			if(l.nNewXRefsV() > 0) return true;
		}
		return false;
	}

	/** @return the comments before the first level: general ones and those on levels */
	public Vector<Comment> commentsV(){return commentsV;}

	public int nBands(){return bandsV.size();}

	public Band bandAt(int i){return bandsV.get(i);}

	public int nTableRecords(){return tablesV.size();}

	public TableRecord tableAt(int i){return tablesV.get(i);}
}
