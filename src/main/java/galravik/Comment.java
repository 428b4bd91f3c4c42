package galravik;

import java.util.Vector;
import java.util.regex.Pattern;

import nds.latex.Translator;

/**
 * An ENSDF comment: "text", "SYM$text", "SYM(A,B)$text" or "SYM1,SYM2$text", with its continuation lines joined
 */
public class Comment implements Cloneable {

	private static final Pattern HEADS = Pattern.compile(
			"[A-Z%][A-Z0-9%+\\-]*(\\([^()]*\\))?(,[A-Z%][A-Z0-9%+\\-]*(\\([^()]*\\))?)*");
	private String type = " ";
	private String head = "";
	private String body = "";
	private Vector<String> headV = new Vector<String>();
	private Vector<Vector<String>> flagVV = new Vector<Vector<String>>();
	private boolean isBigC = true;
	private boolean isSuppressed = false;
	private boolean isContinuedXREF = false;

	public Comment() {}

	/**
	 * @param type	record type of the comment (col 8), e.g. "L", or " " for a general comment
	 * @param text	comment text (cols 10-80)
	 * @param isBigC	true for 'C' text (upper case), false for 'c' text (as written)
	 * @param isSuppressed	true for a documentation record
	 */
	Comment(String type, String text, boolean isBigC, boolean isSuppressed) {
		this.type = type;
		this.isBigC = isBigC;
		this.isSuppressed = isSuppressed;
		setText(text);
	}

	/**
	 * sets the heads with their flags and the body from the text
	 */
	void setText(String text) {
		headV.clear();
		flagVV.clear();
		head = "";
		body = text.trim();
		int n = text.indexOf('$');
		if(n < 0 || !HEADS.matcher(text.substring(0, n).replace(" ", "")).matches()) return;
		head = text.substring(0, n).replace(" ", "");
		body = text.substring(n + 1).trim();
		for(String h : head.split(",(?![^(]*\\))")){
			Vector<String> flags = new Vector<String>();
			int k = h.indexOf('(');
			if(k >= 0){
				for(String f : h.substring(k + 1, h.length() - 1).split(",")){
					if(!f.isEmpty()) flags.add(f);
				}
				h = h.substring(0, k);
			}
			headV.add(h);
			flagVV.add(flags);
		}
	}

	/** the text of the comment as read, heads included */
	String text() {return head.isEmpty() ? body : head + "$" + body;}

	@Override
	public Comment clone() {
		Comment c = new Comment(type, text(), isBigC, isSuppressed);
		c.isContinuedXREF = isContinuedXREF;
		return c;
	}

	public String type(){return type;}

	/** @return the heads as written, e.g. "E,J(A)" */
	public String head(){return head;}

	public Vector<String> headV(){return headV;}

	public int nHeads(){return headV.size();}

	public String headAt(int k){return headV.get(k);}

	/** @return the flags of each head */
	public Vector<Vector<String>> flagVV(){return flagVV;}

	public String flagAt(int k, int m){return flagVV.get(k).get(m);}

	/** @return all flags of the comment, in order */
	public String flags(){
		String out = "";
		for(Vector<String> flags : flagVV) out += String.join("", flags);
		return out;
	}

	/** @return the first word of the body, which tells what a T comment is about (T... a half-life, W... a width) */
	public String tag(){return body.split("[^A-Za-z0-9]", 2)[0];}

	public String body(){return body;}

	public void setBody(String s){body = s;}

	public void setBody(String s, boolean isBigC){
		body = s;
		this.isBigC = isBigC;
	}

	/** @return true for 'C' text, upper case, false for 'c' text, as written */
	public boolean isBigC(){return isBigC;}

	public void setBigC(boolean b){isBigC = b;}

	public boolean isSuppressed(){return isSuppressed;}

	public boolean isEmpty(){return body.trim().isEmpty();}

	public boolean hasBandHead(){return headV.contains("BAND") || headV.contains("SEQ");}

	public void setIsContinuedXREF(boolean b){isContinuedXREF = b;}

	/** @return the body in LaTeX */
	public String getTranslated(){
		return isBigC ? Translator.process(body) : Translator.translate(body);
	}

	/** @return the body in LaTeX, to follow a head that the caller writes */
	public String getHTranslated(){return getTranslated();}

	/** @return the body in LaTeX, as a comment of its own */
	public String getRegTranslated(){return getTranslated();}
}
