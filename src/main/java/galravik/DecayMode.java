package galravik;

/**
 * A decay mode of a level, e.g. "%B-=100" or "%EC+%B+=100 3"
 */
public class DecayMode {

	private String name, value, unc, ref;

	/**
	 * @param item the continuation item, with its leading '%'
	 */
	public DecayMode(String item) {
		String[] parts = ContRecord.parse(item.substring(1));
		name = parts[0]; value = parts[1]; unc = parts[2]; ref = parts[3];
	}

	public String name(){return name;}

	public String value(){return value;}

	public String unc(){return unc;}

	public String ref(){return ref;}
}
