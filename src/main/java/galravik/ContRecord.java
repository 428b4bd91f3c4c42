package galravik;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A quantity of a continuation record, e.g. "MOMM1=+0.48 14 (2016St14)" or "G AP 0.3"
 */
public class ContRecord {

	private static final Pattern ITEM = Pattern.compile(
			"([^=<>\\s]+)(\\s*(?:=|<=|>=|<|>)|\\s+(?:LT|GT|LE|GE|AP|CA|SY)\\s)?\\s*(.*?)\\s*(\\(([^()]*)\\))?\\s*");
	private String name = "", s = "", ds = "", ref = "";
	private boolean isExtension = false;
	private boolean isSuppressed = false;

	/**
	 * @param item			one item of a continuation record
	 * @param isSuppressed	true for a supplementary record (col 6 'S'), which is printed only on request
	 */
	public ContRecord(String item, boolean isSuppressed) {
		String[] parts = parse(item);
		name = parts[0]; s = parts[1]; ds = parts[2]; ref = parts[3];
		isExtension = parts[1].isEmpty() && parts[2].isEmpty();
		this.isSuppressed = isSuppressed;
	}

	/**
	 * @return {name, value, uncertainty, reference}; a relation other than "=" is the uncertainty,
	 * as ENSDF writes it (LT, GT, LE, GE, AP, CA, SY)
	 */
	static String[] parse(String item) {
		Matcher m = ITEM.matcher(item.trim());
		if(!m.matches()) return new String[]{item.trim(), "", "", ""};
		String relation = m.group(2) == null ? "" : m.group(2).trim();
		String[] values = m.group(3).isEmpty() ? new String[]{""} : m.group(3).split("\\s+", 2);
		String unc = values.length > 1 ? values[1] : "";
		if(relation.equals("<")) unc = "LT";
		else if(relation.equals(">")) unc = "GT";
		else if(relation.equals("<=")) unc = "LE";
		else if(relation.equals(">=")) unc = "GE";
		else if(!relation.equals("=") && !relation.isEmpty()) unc = relation;
		return new String[]{m.group(1), values[0], unc, m.group(5) == null ? "" : m.group(5)};
	}

	public String name(){return name;}

	public String s(){return s;}

	public String ds(){return ds;}

	/** @param withParentheses true for "(2016St14)", false for "2016St14" */
	public String ref(boolean withParentheses){
		if(ref.isEmpty() || !withParentheses) return ref;
		return "(" + ref + ")";
	}

	/** @return true for an item that holds no value */
	public boolean isExtension(){return isExtension;}

	public boolean isSuppressed(){return isSuppressed;}
}
