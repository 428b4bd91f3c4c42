/*
 * Checks J-pi handling: coupling of two values, parsing of J fields by EnsdfUtil.parseExactJPI,
 * firm parity, and the combining, merging and sorting of J strings.
 */
package galravik;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import nds.ensdf.EnsdfUtil;

public class JPITest {

	@Test
	public void couplingGivesEverySpinBetweenTheDifferenceAndTheSum() {
		Vector<String> out = new Vector<String>();
		// 3/2 coupled with 1 gives 1/2 to 5/2, and with 2 gives 1/2 to 7/2. The union is 1/2 to
		// 7/2, and + times − gives −.
		for (JPI jp : JPI.JPICoupling("3/2+", "(1,2)-"))
			out.add(jp.js());
		assertEquals(Arrays.asList("1/2-", "3/2-", "5/2-", "7/2-"), out);
	}

	@Test
	public void parseExactJPIReadsTheFormsOfAJField() {
		// A parity after the parentheses applies to each spin inside them. Commas and & separate
		// values, and a colon range steps by one. Relative or limit forms such as J+2 and LE 3 are
		// dropped.
		assertArrayEquals(new String[] {"1/2+", "3/2+"}, EnsdfUtil.parseExactJPI("(1/2,3/2)+"));
		assertArrayEquals(new String[] {"1/2+", "3/2-", "5/2"}, EnsdfUtil.parseExactJPI("1/2+,(3/2)-&5/2"));
		assertArrayEquals(new String[] {"3/2-", "5/2-", "7/2-"}, EnsdfUtil.parseExactJPI("(3/2:7/2)-"));
		assertArrayEquals(new String[] {"2+", "3+", "4+"}, EnsdfUtil.parseExactJPI("2+:4+"));
		assertArrayEquals(new String[] {"0+"}, EnsdfUtil.parseExactJPI("0+,J+2,LE 3"));
	}

	@Test
	public void aParityOutsideTheParenthesesOfTheSpinIsFirm() {
		assertTrue(new JPI("(3/2)+").isFirmParity());
		Vector<String> jsv = new Vector<String>(Arrays.asList("(3/2)+", "(3/2)+"));
		JPI.simplifyJSV(jsv);
		assertEquals(Arrays.asList("(3/2)+"), jsv);
	}

	@Test
	public void combiningAndMergingKeepEveryValue() {
		assertEquals("3/2(+),(5/2)", JPI.combineJPS("3/2(+)", "(5/2)"));
		assertEquals("(1/2)+,(3/2,5/2)", JPI.combineJSV(new Vector<String>(Arrays.asList("(1/2)+", "(3/2)", "(5/2)"))));
		// 3/2 takes the other list's parity as tentative (+). 1/2+ and 1/2- are both kept because
		// their parities differ, and 5/2 is appended.
		assertEquals(Arrays.asList("3/2(+)", "1/2+", "1/2-", "5/2"), JPI.mergeJSV(new Vector<String>(Arrays.asList("3/2", "1/2+")),
				new Vector<String>(Arrays.asList("3/2+", "1/2-", "5/2")), false));
	}

	@Test
	public void sortOrdersBySpin() {
		Vector<String> jsv = new Vector<String>(Arrays.asList("7/2-", "2", "(1/2,3/2)", "3/2+", "1/2"));
		JPI.sortJSV(jsv);
		assertEquals(Arrays.asList("(1/2,3/2)", "1/2", "3/2+", "2", "7/2-"), jsv);

		Vector<JPI> jpv = new Vector<JPI>(Arrays.asList(new JPI("5/2+"), new JPI("1/2-")));
		JPI.sortJPV(jpv);
		assertEquals("1/2-", jpv.get(0).js());
	}
}
