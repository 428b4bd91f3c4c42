package galravik;

import java.util.Arrays;

/**
 * A nucleus, from the NUCID (cols 1-5: mass number right-justified in 1-3, element in 4-5)
 */
public class Nucleus {

	private static final String[] ELEMENTS = ("NN H HE LI BE B C N O F NE NA MG AL SI P S CL AR K CA SC TI V CR MN FE CO NI"
			+ " CU ZN GA GE AS SE BR KR RB SR Y ZR NB MO TC RU RH PD AG CD IN SN SB TE I XE CS BA LA CE PR ND PM SM EU GD TB"
			+ " DY HO ER TM YB LU HF TA W RE OS IR PT AU HG TL PB BI PO AT RN FR RA AC TH PA U NP PU AM CM BK CF ES FM MD NO"
			+ " LR RF DB SG BH HS MT DS RG CN NH FL MC LV TS OG").split(" ");
	private int A = 0;
	private String EN = "";

	Nucleus(String nucid) {
		try{
			A = Integer.parseInt(nucid.substring(0, 3).trim());
		}catch(NumberFormatException e){}
		EN = nucid.substring(3, 5).trim().toUpperCase();
	}

	public int A(){return A;}

	/** @return the atomic number, or -1 for an unknown element */
	public int Z(){return Arrays.asList(ELEMENTS).indexOf(EN);}

	/** @return the element symbol in upper case, e.g. "BA" */
	public String EN(){return EN;}

	/** @return the element symbol, e.g. "Ba" */
	public String En(){
		if(EN.length() < 2) return EN;
		return EN.charAt(0) + EN.substring(1).toLowerCase();
	}
}
