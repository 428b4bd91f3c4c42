/*
 * Parses one spin/parity text such as "(3/2)+" into a spin value, a parity code and firmness
 * flags, and provides static helpers that work on vectors of such values. The String-vector
 * methods wrap each text in a JPI, run the JPI-vector version, then read back each js field.
 * makeBetterOne and JPICoupling rewrite that field through checkJS so its parentheses match the
 * firmness flags. Simplifying and merging both rest on makeBetterOne, which folds two values into
 * one; JPICoupling lists the spins allowed when two spins are added, combineJPS joins texts with
 * commas, and lowerJPI/upperJPI pick the lower or higher of two values.
 */
package galravik;

import java.util.Arrays;
import java.util.Vector;

import nds.ensdf.EnsdfUtil;
import nds.util.Str;

/**
 * This is a class to deal some basic spin/parity (J/Pi) related problems.
 * 
 */

public class JPI {


	/**
	 * The raw text as given to setValue, with parentheses kept; checkJS may later replace it with
	 * a rebuilt form.
	 */
	private String js = "";
	/**
	 * Spin text with parentheses and parity removed, kept only when it parses as one spin, for
	 * example "3/2"; otherwise it is cleared to "".
	 */
	private String spin = "";
	private String parity = ""; // "+" or "-" or ""
	private int parityCode = 0; // 1 (+), -1 (-), 0 (empty)
	private float spinValue = -1; // spin value, J: -1=>not only one spin, else => single (unique) spin value
	// Note: a spin can be a unique spin even its parity is not.
	private boolean isUniqueSpin = false;
	/**
	 * True only when the raw text has no parentheses at all around a unique spin, for example
	 * "3/2+" but not "(3/2)+" or "3/2(+)".
	 */
	private boolean isFirmSpin = false; // ful() in GALRAVIK.
	private boolean isFirmParity = false; // ful() in GALRAVIK.

	

	public JPI(String js) {
		setValue(js);
	}

	// ---------------------------------------------------

	public boolean equals(JPI jp) {
		// Compares raw texts only, so "3/2+" and "(3/2)+" are not equal; Vector.remove calls
		// equals(Object), which this overload does not replace, so removals there match by
		// identity.
		if( jp.js.equals(this.js) ) return true;
		return false;
	}


	public void setValue(String js) {
		this.js = js;
		// Parentheses are stripped only for parsing; this.js keeps them so firmness can be judged
		// further down.
		js = js.replace("(", "").replace(")", "");
		js = js.trim();
		if( js.endsWith("+") ){
			setParityCode(1);
			setParity("+");
			// Every "+" is removed, not just the last one, so a list such as "1/2+,3/2+" becomes
			// "1/2,3/2", which then fails the single-spin test.
			setSpin(js.replace("+", "").trim());
		}else if( js.endsWith("-") ){
			setParityCode(-1);
			setParity("-");
			setSpin(js.replace("-", "").trim());
		}else{
			setSpin(js);
		}
		if(spin.endsWith("/2") ){
			String tempJS = spin().replace("/2", "").trim();
			if( Str.isInteger(tempJS) ){
				int tempJ = Integer.parseInt(tempJS);
				// Only odd numerators count as a half-integer spin: "3/2" gives 1.5, while "2/2"
				// or "-3/2" (remainder -1) leave the spin non-unique.
				if( tempJ%2 == 1){
					setSpinValue(tempJ/2.0f);
					this.isUniqueSpin = true;
				}
			}
		}else{
			if( Str.isInteger(spin) ){
				setSpinValue(Float.parseFloat(spin)  );
				this.isUniqueSpin = true;
			}
		}
		// A text such as "1/2,3/2" is not a unique spin, so spin becomes "" and spinValue stays at
		// -1.
		if( !spin.isEmpty() && !this.isUniqueSpin){setSpin("");}
		String s = "";
		if( isUniqueSpin ){
			s = this.js;
			s = s.replace("+", "").replace("-", "").trim();
			s = s.replace("/2", "").trim();
			// Signs and "/2" are stripped from the raw text; any leftover parenthesis makes it
			// non-numeric. For example "(3/2)+" leaves "(3)", so the spin is not firm.
			if( Str.isInteger(s) ) this.isFirmSpin = true;
		}
		s = this.js;
		// Removing the spin and any empty "()" must leave a bare sign. "(3/2)+" leaves "+", which
		// is firm, while "3/2(+)" leaves "(+)", which is not.
		s = s.replace(spin, "").replace("()", "").trim();
		if( s.equals("+") || s.equals("-")  ) this.isFirmParity = true;
	}

	public String js() {return this.js;}

	public String spin() {
		return this.spin;
	}

	public void setSpin(String spin) {
		this.spin = spin;
	}

	public int parityCode(){return this.parityCode;}

	public void setParityCode(int parityCode) {
		this.parityCode = parityCode;
	}

	public String parity() {
		return this.parity;
	}

	public void setParity(String parity) {
		this.parity = parity;
	}

	public float spinValue(){return this.spinValue;}

	public void setSpinValue(float spinValue){this.spinValue = spinValue;}

	public boolean isUniqueSpin(){return this.isUniqueSpin;}

	public void setIsUniqueSpin(boolean b){isUniqueSpin = b;}

	public boolean isFirmSpin(){return this.isFirmSpin;}

	public void setIsFirmSpin(boolean b){this.isFirmSpin = b;}

	public boolean isFirmParity(){return this.isFirmParity;}

	public void setIsFirmParity(boolean b){this.isFirmParity = b;}

	
	// =====================================================
	// Sort lists of spin/parity values.
	// =====================================================
	public static void sortJSV(Vector<String> JSV){
		try{
			int n = JSV.size();
			String[] a = new String[n];
			for(int i=0; i<=n-1; i++){a[i] = JSV.get(i);}
			// Ordering comes entirely from JPIComparator. If the sort throws, the exception is
			// dropped before clear(), so the vector keeps its old order.
			Arrays.sort(a, new JPIComparator());
			JSV.clear();
			for(int i=0; i<a.length; i++){JSV.addElement(a[i]);}
		}catch(Exception e){}
		return;
	}


	public static void sortJPV(Vector<JPI> JPV){
		try{
			int n = JPV.size();
			JPI[] a = new JPI[n];
			for(int i=0; i<=n-1; i++){a[i] = JPV.get(i);}
			Arrays.sort(a, new JPIComparator());
			JPV.clear();
			for(int i=0; i<a.length; i++){JPV.addElement(a[i]);}
		}catch(Exception e){}
		return;
	}

	
	public static void cleanJSV(Vector<String> JSV,boolean toMergeParity){
		simplifyJSV(JSV,toMergeParity);
		return;
	}

	public static void cleanJSV(Vector<String> JSV){
		simplifyJSV(JSV);
		return;
	}


	public static void cleanJPV(Vector<JPI> JPV,boolean toMergeParity){
		simplifyJPV(JPV,toMergeParity);
		return;
	}

	public static void cleanJPV(Vector<JPI> JPV){
		simplifyJPV(JPV);
		return;
	}


	public static void simplifyJSV(Vector<String> JSV){
		simplifyJSV(JSV,true);
		return;
	}

	public static void simplifyJSV(Vector<String> JSV,boolean toMergeParity){
		try{
			Vector<String> out = new Vector<String>();
			Vector<JPI> JPV = new Vector<JPI>();
			for(String js : JSV){
				JPV.add(new JPI(js));
			}
			// The output texts are the js fields of the survivors, so merged entries come back in
			// the rebuilt form from checkJS.
			simplifyJPV(JPV,toMergeParity);
			for(JPI jp : JPV){
				out.add(jp.js);
			}
			JSV.clear();
			JSV.addAll(out);
		}catch(Exception e){}
		return;
	}


	public static void simplifyJPV(Vector<JPI> JPV){
		simplifyJPV(JPV,true);
		return;
	}


	public static void simplifyJPV(Vector<JPI> JPV,boolean toMergeParity){
		Vector<JPI> tempV = new Vector<JPI>();
		Vector<JPI> out = new Vector<JPI>();
		tempV.addAll(JPV);
		// Greedy grouping: the head value absorbs each later value that makeBetterOne accepts,
		// those are dropped, and the loop repeats on what is left. For example ["3/2+", "(3/2)",
		// "5/2"] gives ["(3/2)", "5/2"].
		while( tempV.size()>0 ){
			JPI jp1 = tempV.get(0);
			Vector<JPI> tempV1 = new Vector<JPI>();
			tempV1.addAll(tempV);
			tempV1.remove(0);
			JPI betterOne = jp1;
			for( int j=1; j<tempV.size(); j++ ){
				JPI jp2 = tempV.get(j);
				// The comparison is against the running result, not the original head, so each
				// later entry meets the value already folded so far.
				JPI temp = makeBetterOne(betterOne, jp2, toMergeParity);
				if( temp != null ){
					betterOne = temp;
					// Vector.remove matches by identity here, so only this exact object is
					// dropped, not other entries with the same text.
					tempV1.remove(jp2);
				}
			}
			out.add(betterOne);
			tempV.clear();
			tempV.addAll(tempV1);
		}
		JPV.clear();
		JPV.addAll(out);
		return;
	}

	public static Vector<JPI> mergeJPV(Vector<JPI> JPV1, Vector<JPI> JPV2){
		return mergeJPV(JPV1,JPV2,true);
	}


	public static Vector<JPI> mergeJPV(Vector<JPI> JPV1, Vector<JPI> JPV2,boolean toMergeParity){
		Vector<JPI> out = new Vector<JPI>();
		try{	
			// With parity merging, both lists are pooled, simplified and sorted. The other path
			// below keeps JPV1's order, then appends JPV2's leftovers, and does not sort.
			if(toMergeParity){
				out.addAll(JPV1);
				out.addAll(JPV2);
				simplifyJPV(out);
				sortJPV(out);
				return out;
			}
			for(int i=0; i<JPV1.size(); i++){
				JPI jp1 = JPV1.get(i);
				Vector<JPI> tempV = new Vector<JPI>();
				tempV.addAll(JPV2);
				JPI betterOne = null;
				for(int j=0; j<JPV2.size(); j++){
					JPI jp2 = JPV2.get(j);
					// Each jp2 is tested against the original jp1, not a running result, so when
					// several match, the last match wins.
					JPI temp = makeBetterOne(jp1, jp2, false);
					if( temp != null ){
						betterOne = temp;
						tempV.remove(jp2);
					}
				}
				if(betterOne != null){
					out.add(betterOne);
				}else{
					out.add(jp1);
				}
				// Only the local reference is replaced, so the caller's second vector is left
				// untouched; what remains after the loop is appended as unmatched.
				JPV2 = tempV;
			}
			out.addAll(JPV2);
		}catch(Exception e){}
		return out;
	}


	public static Vector<String> mergeJSV(Vector<String> JSV1, Vector<String> JSV2){
		return mergeJSV(JSV1,JSV2,true);
	}

	public static Vector<String> mergeJSV(Vector<String> JSV1, Vector<String> JSV2,boolean toMergeParity){
		Vector<String> out = new Vector<String>();
		try{
			Vector<JPI> JPV1 = new Vector<JPI>();
			Vector<JPI> JPV2 = new Vector<JPI>();
			for(String js : JSV1){
				JPV1.add(new JPI(js));
			}
			for(String js : JSV2){
				JPV2.add(new JPI(js));
			}
			Vector<JPI> JPV = mergeJPV(JPV1, JPV2,toMergeParity);
			for(JPI jp : JPV){
				out.add(jp.js);
			}
		}catch(Exception e){}
		return out;
	}


	public static String makeBetterOne(String js1,String js2,boolean toMergeParity){
		JPI jp1 = new JPI(js1);
		JPI jp2 = new JPI(js2);
		JPI jp = makeBetterOne(jp1,jp2,toMergeParity);
		// An empty string stands for "no single better value" in this String form.
		if(jp==null) return "";
		return jp.js;
	}



	public static JPI makeBetterOne(JPI jp1, JPI jp2,boolean toMergeParity){
		// A unique spin always beats a non-unique one, so a text such as "(1/2,3/2)" is absorbed
		// by any single spin; two non-unique values cannot be merged.
		if( !jp1.isUniqueSpin && !jp2.isUniqueSpin ) return null;
		if( jp1.isUniqueSpin && !jp2.isUniqueSpin ) return jp1;
		if( jp2.isUniqueSpin && !jp1.isUniqueSpin ) return jp2;
		if( jp1.spinValue() != jp2.spinValue() ) return null;
		String parity = "";
		boolean isFirmParity = jp1.isFirmParity && jp2.isFirmParity;
		boolean isFirmSpin = jp1.isFirmSpin && jp2.isFirmSpin;
		// The product is -1 for opposite parities, 0 when either parity is unknown, and 1 when
		// both match.
		int parityCode = jp1.parityCode()*jp2.parityCode();	
		if( parityCode == -1 ){
			if(!toMergeParity){
				return null;
			}else{
				parityCode = 0;
				parity = "";
				isFirmParity = false;
			}
		}else if(parityCode == 0 && toMergeParity){
			parity = "";
			isFirmParity = false;
		}else{
			// Taken when parities match, or when one is unknown and merging is off. The known
			// parity is kept: "3/2+" with "(3/2)" gives code 1 and, after checkJS, "(3/2+)".
			parityCode = jp1.parityCode;
			if(parityCode == 0) parityCode = jp2.parityCode;
			parity = jp1.parity;
			if(parity.isEmpty()) parity = jp2.parity;
		}
		String js = jp1.js;
		// Both inputs have a firm spin, so parentheses from jp1 are dropped before re-parsing; the
		// setters below then overwrite what the new JPI parsed.
		if(isFirmSpin) js = js.replace("(", "").replace(")", "");
		JPI jp = new JPI(js);
		jp.setParity(parity);
		jp.setParityCode(parityCode);
		jp.setIsFirmParity(isFirmParity);
		jp.setIsFirmSpin(isFirmSpin);
		checkJS(jp);
		return jp;
	}


	public static void checkJS(JPI jp){
		boolean isFirmSpin = jp.isFirmSpin;
		boolean isFirmParity = jp.isFirmParity;
		// Rebuilds js from spin and parity: both firm gives "3/2+", firm spin only gives "3/2(+)",
		// firm parity only gives "(3/2)+", and neither gives "(3/2+)". A non-unique spin
		// contributes "".
		String js = jp.spin.replace("(", "").replace(")", "");
		String parity = jp.parity.replace("(", "").replace(")", "");
		if(isFirmSpin && isFirmParity ){
			jp.js = js+parity;
		}else if(isFirmSpin){
			if(!parity.isEmpty()){
				jp.js = js + "(" + parity + ")";
			}else{
				jp.js = js;
			}
		}else if(isFirmParity){
			if(!js.isEmpty()){
				jp.js = "(" + js + ")" + parity;
			}else{
				jp.js = parity;
			}
		}else{
			js = js+parity;
			if(!js.isEmpty()){
				jp.js = "("+js+")";
			}else{
				jp.js = "";
			}
		}
	}

	// =====================================================
	// Get all possible JPIs due to spin coupling between "js1" and "js2".
	// =====================================================
	public static Vector<JPI> JPICoupling(String js1,String js2){
		// Every entry parsed from js1 is coupled with every entry from js2; the pooled results are
		// then simplified with parity merging and sorted.
		String[] jps1 = EnsdfUtil.parseExactJPI(js1);
		String[] jps2 = EnsdfUtil.parseExactJPI(js2);
		Vector<JPI> out = new Vector<JPI>();
		Vector<JPI> temp = new Vector<JPI>();
		for( int i=0; i<jps1.length; i++ ){
			JPI jp1 = new JPI(jps1[i]);
			for( int j=0; j<jps2.length; j++ ){
				JPI jp2 = new JPI(jps2[j]);
				temp = JPICoupling(jp1,jp2);
				out.addAll(temp);
			}
		}
		simplifyJPV(out,true);
		sortJPV(out);
		return out;
	}


	public static Vector<JPI> JPICoupling(JPI jp1,JPI jp2){
		Vector<JPI> out = new Vector<JPI>();
		Vector<String> JSV = new Vector<String>();
		// only unique spins are coupled
		if( !jp1.isUniqueSpin() || !jp2.isUniqueSpin() ) return out;
		try{
			// Rule#1:double J1/2 + J2/2
			float j1 = jp1.spinValue()*2.0f;
			float j2 = jp2.spinValue()*2.0f;
			// A non-unique spin has spinValue -1, so a negative doubled value means there is
			// nothing to couple.
			if(j1<0 || j2<0) return out;
			// Rule#2: scalar coupling for Rule#1
			float minDjf = Math.abs(j1-j2);
			// The small offset guards the truncation against float error; values that are not near
			// an integer stop the coupling.
			int minDji = (int)(minDjf + 1E-3);
			if( Math.abs(minDji - minDjf) > 1E-3 ) return out;
			float maxDjf = Math.abs(j1+j2);
			int maxDji = (int)(maxDjf + 1E-3);
			if( Math.abs(maxDji - maxDjf) > 1E-3 ) return out;
			int n = 0;
			String halfLabel = "";
			n = (maxDji-minDji)/2+1; // == 2*min(j1,j2)+1
			int nStep = 1;
			// An even doubled difference means integer results. For 1 with 1, the doubled range
			// 0..4 is halved to 0..2 with step 1, giving 0, 1, 2. For 3/2 with 1, the range 1..5
			// keeps step 2 with "/2", giving 1/2, 3/2, 5/2.
			if( minDji%2==0 ){ //integer spin state
				halfLabel = "";
				minDji = minDji/2;
				maxDji = maxDji/2;
				nStep = 1;
			}else{//half-integer spin state
				halfLabel = "/2";
				nStep = 2;
			}
			boolean isFirmSpin = jp1.isFirmSpin() && jp2.isFirmSpin(); // all firm/2 => firm; otherwise no
			boolean isFirmParity = jp1.isFirmParity() && jp2.isFirmParity(); // or firm+/+ => firm+; else no.
			// The parity is the product of both parities; if either is unknown, the code is 0 and
			// the parity stays "".
			int parityCode = jp1.parityCode()*jp2.parityCode();
			String parity = "";
			if( parityCode==1 ){
				parity = "+";
			}else if( parityCode==-1 ){
				parity = "-";
			}
			for( int i=0; i<n; i++ ){
				int j = minDji + i*nStep;
				String js = String.valueOf(j)+halfLabel;
				JPI jp = new JPI(js);
				jp.setIsFirmParity(isFirmParity);
				jp.setIsFirmSpin(isFirmSpin);
				jp.setParity(parity);
				jp.setParityCode(parityCode);
				js = js+parity;
				if( JSV.contains(js)) continue;
				checkJS(jp); // check parentheses
				JSV.add(js);
				out.add(jp);
			}
			
		}catch(Exception e){e.printStackTrace();}
		return out;
	}
	
	
	// ====================================
	// Combine two or more spin/parity (JS/JPI) values into once.
	// ====================================
	public static String combineJSV(Vector<String> JSV){
		String out = "";
		for(int i=0; i<JSV.size(); i++){
			String js = JSV.get(i);
			out = combineJPS(out,js);
		}
		return out;
	}


	public static String combineJPV(Vector<JPI> JPV){
		String out = "";
		for(int i=0; i<JPV.size(); i++){
			JPI jp = JPV.get(i);
			out = combineJPS(out,jp.js());
		}
		return out;
	}


	public static String combineJPS(String js1,String js2){
		String out = "";
		// An empty side returns the other side unchanged, so combineJSV and combineJPV can start
		// from "".
		if(js1.isEmpty()) return js2;
		if(js2.isEmpty()) return js1;
		if( js1.contains("(") && js2.contains("(") ){
			if(js2.startsWith("(")){
				int m1 = js1.lastIndexOf("(");
				int n1 = js1.indexOf(")",m1);
				int n2 = js2.indexOf(")");
				boolean canBeCombined = false;
				// Two texts that each close with ")" are fused into one group: "(1/2,3/2)" and
				// "(5/2)" give "(1/2,3/2,5/2)".
				if( js1.endsWith(")") && js2.endsWith(")") ){
					canBeCombined = true;

				}else{
					String p1 = js1.substring(n1+1);
					String p2 = js2.substring(n2+1);
					// The shared sign after the groups is kept once: "(1/2)+" and "(3/2)+" give
					// "(1/2,3/2)+".
					if( p1.equals(p2) && "+-".contains(p1) ) canBeCombined = true;
				}
				// js1's last parentheses must open a value, not hold its parity only
				if(canBeCombined && (m1==0 || js1.charAt(m1-1)==',')){
					// When the test fails, for example "3/2(+)" with "(5/2)", the two are simply
					// joined as "3/2(+),(5/2)".
					out = js1.substring(0,n1) + "," + js2.substring(1);
				}else{
					out = js1 + "," + js2;
				}
			}else{
				out = js1 + "," + js2;
			}
			return out;
		}else{
			return js1 + "," + js2;
		}
	}


	// ==================================
	// Get lower bound of given 2 JPI
	// Return: null if no lower bound
	// ==================================
	public static JPI lowerJPI(JPI jp1,JPI jp2){
		// A null side acts as "no bound yet", so a running lower bound can start from null.
		if(jp1 == null) return jp2;
		if(jp2 == null ) return jp1;
		if(!jp2.isUniqueSpin || !jp1.isUniqueSpin) return null;
		// Doubled spins are compared as integers; the small offset keeps for example 1.5*2 from
		// truncating to 2.
		int j1 = (int)(jp1.spinValue*2.0f+0.00001f);
		int j2 = (int)(jp2.spinValue*2.0f+0.00001f);
		if( j1<j2 ) return jp1;
		if( j1>j2 ) return jp2;
		if( jp1.isFirmSpin && !jp2.isFirmSpin ) return jp1;
		if( !jp1.isFirmSpin && jp2.isFirmSpin ) return jp2;
		int p1 = jp1.parityCode;
		int p2 = jp2.parityCode;
		// Opposite known parities cannot be ordered, so no lower bound is returned. When one
		// parity is unknown, the value with a known parity wins.
		if( p1*p2 < 0 ){
			return null;
		}else if( p1 != 0 && p2 == 0){
			return jp1;
		}else if( p1 == 0 && p2 != 0){
			return jp2;
		}else if( p1 == 0 && p2 == 0){
			return jp1;
		}else{
			if( jp1.isFirmParity && !jp2.isFirmParity ){
				return jp1;
			}else if( !jp1.isFirmParity && jp2.isFirmParity ){
				return jp2;
			}else{
				// With equal spins and equal parities, jp1 wins unless only jp2 has a firm parity.
				return jp1;
			}
		}
	}


	// ==================================
	// Get upper bound of given 2 JPI
	// Return: null if no upper bound
	// ==================================
	public static JPI upperJPI(JPI jp1,JPI jp2){
		// Mirrors lowerJPI with the spin test reversed: for equal spins the tie-breaking on firm
		// spin, parity and firm parity is the same.
		if(jp1 == null) return jp2;
		if(jp2 == null ) return jp1;
		if(!jp2.isUniqueSpin || !jp1.isUniqueSpin) return null;
		int j1 = (int)(jp1.spinValue*2.0f+0.00001f);
		int j2 = (int)(jp2.spinValue*2.0f+0.00001f);
		// Here the larger doubled spin wins: "5/2" beats "(3/2)" whatever the firmness.
		if( j1>j2 ) return jp1;
		if( j1<j2 ) return jp2;
		if( jp1.isFirmSpin && !jp2.isFirmSpin ) return jp1;
		if( !jp1.isFirmSpin && jp2.isFirmSpin ) return jp2;
		int p1 = jp1.parityCode;
		int p2 = jp2.parityCode;
		if( p1*p2 < 0 ){
			return null;
		}else if( p1 != 0 && p2 == 0){
			return jp1;
		}else if( p1 == 0 && p2 != 0){
			return jp2;
		}else if( p1 == 0 && p2 == 0){
			return jp1;
		}else{
			if( jp1.isFirmParity && !jp2.isFirmParity ){
				return jp1;
			}else if( !jp1.isFirmParity && jp2.isFirmParity ){
				return jp2;
			}else{
				return jp1;
			}
		}
	}


}
