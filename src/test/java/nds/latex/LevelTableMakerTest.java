/*
 * Builds LaTeX level-table panels with LevelTableMaker from the first data set of small ENSDF
 * texts, then checks columns, heads, body rows, footnotes and extra tables. ADOPTED is a
 * four-level 137Ba fixture with two cross-referenced data sets, shared with LevelTableRunTest.
 * Tests vary it by inserting records or by setting options before makeTablePanel.
 */
package nds.latex;

import static nds.ensdf.MassChainTest.level;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import nds.control.NDSControl;
import nds.control.TableControl;
import nds.ensdf.MassChain;

public class LevelTableMakerTest {

	public static final String[] ADOPTED = {
			"137BA    ADOPTED LEVELS",
			"137BA  XA137CS B- DECAY (30.08 Y)",
			"137BA  XB136BA(N,G) E=THERMAL",
			"137BA C  Q-VALUES FROM 2021WA16.",
			"137BA CL E$FROM A LEAST-SQUARES FIT TO ENERGIES.",
			"137BA cL J(A)$from |g(|q) in (n,|g).",
			"137BA CL BAND(B)$GROUND-STATE BAND.",
			level("0.0", "", "3/2+", "STABLE", "", "2", "", "", "B", ""),
			"137BA2 L XREF=AB$MOMM1=+0.9375 3 (2016ST14)",
			level("279.6", "4", "1/2+", "1.2 PS", "3", "0", "0.45", "5", "", ""),
			"137BA2 L XREF=B$FLAG=A",
			level("661.659", "3", "11/2-", "2.552 M", "1", "5", "", "", "B", ""),
			"137BA2 L XREF=A$%IT=100",
			"137BA CL T$FROM 1990AB01.",
			level("1000", "", "", "", "", "", "", "", "", ""),
			"",
			"137BA    137CS B- DECAY (30.08 Y)",
			level("0.0", "", "", "", "", "", "", "", "", "")};

	/**
	 * No trailing newline is added here, and getETD(0) selects the first data set, the adopted
	 * levels.
	 */
	static LevelTableMaker maker(String... lines) throws Exception {
		MassChain chain = new MassChain(new StringReader(String.join("\n", lines)));
		return new LevelTableMaker(chain.getETD(0), chain);
	}

	static TableControl tc(LevelTableMaker m) {
		return m.tc;
	}

	@Test
	public void makesThePanelOfAnAdoptedDataSet() throws Exception {
		TablePanel t = maker(ADOPTED).makeTablePanel(0);
		assertEquals(Arrays.asList("E", "DE", "J", "T", "DT", "L", "S", "DS", "XREF", "COMM"), t.getColumns());
		// The footnote marks come from the comments: the unflagged E comment gives the dagger, the
		// J(A) comment the double dagger, and BAND(B) the #.
		assertEquals("\\multicolumn{2}{c}{E(level)$^{{\\hyperlink{BA0LEVEL1}{\\dagger}}}$}&J$^{\\pi}$$^{}$"
				+ "&\\multicolumn{2}{c}{T$_{1/2}$$^{}$}&L$^{}$&\\multicolumn{2}{c}{S$^{}$}&XREF&Comments", t.getFirstHead().get(0));
		assertTrue(t.getHead().get(0).contains("\\ensuremath{^{137}}Ba Levels (continued)"));

		Vector<String> body = t.getBody();
		assertEquals(5, body.size(), "a row per level, and one for the second comment line");
		// Energy 0.0 splits into an integer column and a "." column, with # after it because the
		// level has flag B. STABLE splits into "sta" and "ble" across the two T columns. Tag A
		// links to data set 137BA1, B links to a PDF named from its DSID, and MOMM1 prints as μ.
		assertEquals("\\multicolumn{1}{r@{}}{0}&\\multicolumn{1}{@{.}l}{0\\ensuremath{^{{\\hyperlink{BA0LEVEL3}{\\#}}}}}"
				+ "&\\multicolumn{1}{l}{3/2\\ensuremath{^{+}}}&\\multicolumn{1}{r@{}}{sta}&\\multicolumn{1}{@{}l}{ble}"
				+ "&\\multicolumn{1}{l}{2}&&&\\multicolumn{1}{l}{\\texttt{\\hyperlink{137BA1}{A}\\href{136BA_N_G_E_THERMAL.pdf}{B}} }"
				+ "&\\ensuremath{\\mu}: +0.9375 3 (2016ST14)", body.get(0));
		assertTrue(body.get(1).contains("{1/2\\ensuremath{^{+}}\\ensuremath{^{{\\hyperlink{BA0LEVEL2}{\\ddagger}}}}}"),
				"the flagged J comment marks the level with FLAG=A");
		// S 0.45 with uncertainty 5 splits the same way, into 0 and "45 5".
		assertTrue(body.get(1).contains("\\multicolumn{1}{r@{}}{0}&\\multicolumn{1}{@{.}l}{45 5}"));
		assertTrue(body.get(2).endsWith("&\\%IT=100"));
		// This row has nine empty cells because the 661.659 row's comment column already holds
		// %IT=100. The text is recased, so 1990AB01 becomes 1990Ab01.
		assertEquals("&&&&&&&&&T\\ensuremath{_{1/2}}: From 1990Ab01.", body.get(3));

		// In these footnotes |g becomes γ and |q becomes θ, and the text after the head is put
		// into sentence case.
		assertEquals(Arrays.asList(
				"\\makebox[1ex]{\\ensuremath{^{\\hypertarget{BA0LEVEL1}{\\dagger}}}} From a least-squares fit to energies.",
				"\\makebox[1ex]{\\ensuremath{^{\\hypertarget{BA0LEVEL2}{\\ddagger}}}} from \\ensuremath{\\gamma}(\\ensuremath{\\theta}) in (n,\\ensuremath{\\gamma}).",
				"\\makebox[1ex]{\\ensuremath{^{\\hypertarget{BA0LEVEL3}{\\#}}}} Band(B): ground-state band."), t.getLastTail());
		assertEquals(Arrays.asList("\\addtolength{\\parindent}{-0.254cm}Q-values from 2021Wa16."), t.getGenComments());
		String xrefTable = String.join("", t.getTableRecords());
		assertTrue(xrefTable.contains("\\hyperlink{137BA1}{\\texttt{A }}& \\ensuremath{^{137}}Cs \\ensuremath{\\beta}\\ensuremath{^{-}} Decay (30.08 y)"));
		assertTrue(xrefTable.contains("\\href{136BA_N_G_E_THERMAL.pdf}{\\texttt{B }}& \\ensuremath{^{136}}Ba(n,\\ensuremath{\\gamma}) E=Thermal"));
	}

	@Test
	public void aBreakPointGivesTwoPanelsWithTheirFirstAndLastEnergies() throws Exception {
		LevelTableMaker m = maker(ADOPTED);
		// Levels below 500 go to panel 0 (0 and 279.6); the rest go to panel 1 (661.659 and 1000).
		m.tc.setBreakPoints(new Vector<String>(Arrays.asList("500")));
		TablePanel first = m.makeTablePanel(0), second = m.makeTablePanel(1);
		assertEquals(2, first.getBody().size());
		assertTrue(first.getBody().get(1).startsWith("\\multicolumn{1}{r@{}}{279}"));
		assertTrue(second.getBody().get(0).startsWith("\\multicolumn{1}{r@{}}{661}"));
		assertEquals(0f, m.tc.getFirstLineEnergy(0));
		assertEquals(279.6f, m.tc.getLastLineEnergy(0));
		assertEquals(661.659f, m.tc.getFirstLineEnergy(1));
		assertEquals(1000f, m.tc.getLastLineEnergy(1));
	}

	@Test
	public void bandsAreATableWithAColumnOrFootnotesOnTheEnergies() throws Exception {
		// printBandSeq is static, so the finally block resets it and later tests see the default
		// footnote form.
		NDSControl.printBandSeq = true;
		try {
			TablePanel t = maker(ADOPTED).makeTablePanel(0);
			assertTrue(t.getColumns().contains("BND"));
			String tables = String.join("", t.getTableRecords());
			assertTrue(tables.contains("Nuclear Level Sequence\\\\[0.1cm]"));
			assertTrue(tables.contains("B &\\parbox[b][0.345cm]{17.7cm}{\\raggedright Ground-state band.}"));
			// With the flag on, level 0's band B goes into a BND column, and the band text moves
			// from the footnotes into its own table.
			assertTrue(t.getBody().get(0).endsWith("&B&\\ensuremath{\\mu}: +0.9375 3 (2016ST14)"));
			assertFalse(String.join("", t.getLastTail()).contains("Band"));
		} finally {
			NDSControl.printBandSeq = false;
		}
		TablePanel t = maker(ADOPTED).makeTablePanel(0);
		assertFalse(t.getColumns().contains("BND"));
		assertTrue(t.getLastTail().get(2).endsWith("Band(B): ground-state band."));
	}

	@Test
	public void labelRenamesTheColumnAndTheHeadsOfItsComments() throws Exception {
		Vector<String> lines = new Vector<String>(Arrays.asList(ADOPTED));
		// Index 3 places the LABEL comment after the two X records; |G then becomes Γ in both the
		// T column head and the T comment.
		lines.add(3, "137BA cL T$LABEL=|G");
		TablePanel t = maker(lines.toArray(new String[0])).makeTablePanel(0);
		assertTrue(t.getFirstHead().get(0).contains("&\\multicolumn{2}{c}{\\ensuremath{\\Gamma}$^{}$}&"));
		assertEquals("&&&&&&&&&\\ensuremath{\\Gamma}: From 1990Ab01.", t.getBody().get(3));
	}

	@Test
	public void xrefsPastTheColumnGoIntoAnOthersComment() throws Exception {
		Vector<String> lines = new Vector<String>(Arrays.asList("137BA    ADOPTED LEVELS"));
		// 28 tags: A–Z stay in the XREF column, while 1 and 2 go to an Others comment and an
		// Others line in the xref table.
		String tags = "ABCDEFGHIJKLMNOPQRSTUVWXYZ12";
		for (char tag : tags.toCharArray())
			lines.add("137BA  X" + tag + "REACTION " + tag);
		lines.add(level("0", "", "", "", "", "", "", "", "", ""));
		lines.add("137BA2 L XREF=AZ12");
		TablePanel t = maker(lines.toArray(new String[0])).makeTablePanel(0);
		assertTrue(t.getBody().get(0).endsWith("{Z}} }&XREF: Others: 1, 2"));
		assertTrue(String.join("", t.getTableRecords()).contains("\\multicolumn{2}{l}{ Others:}"));
	}

	@Test
	public void aFilterColumnLeavesOutLevelsWithoutIt() throws Exception {
		LevelTableMaker m = maker(ADOPTED);
		// Only the level at 279.6 has an S value, so it is the one row left.
		m.tc.setFcolumns(new Vector<String>(Arrays.asList("S")));
		Vector<String> body = m.makeTablePanel(0).getBody();
		assertEquals(1, body.size());
		assertTrue(body.get(0).startsWith("\\multicolumn{1}{r@{}}{279}"));
	}

	@Test
	public void dataAsCommentsLeaveTheirColumnForTheCommentColumn() throws Exception {
		LevelTableMaker m = maker(ADOPTED);
		m.tc.setDataAsComments(new Vector<String>(Arrays.asList("J", "T")));
		// init is called again after this setting, unlike in the break-point and filter-column
		// tests.
		m.init();
		TablePanel t = m.makeTablePanel(0);
		// J and T leave the columns, T together with DT, and their values become comments; STABLE
		// prints as Stable, and unit M prints as min.
		assertEquals(Arrays.asList("E", "DE", "L", "S", "DS", "XREF", "COMM"), t.getColumns());
		Vector<String> body = t.getBody();
		assertTrue(body.get(0).endsWith("&J\\ensuremath{\\pi}: 3/2+"));
		assertEquals("&&&&&&T\\ensuremath{_{1/2}}: Stable", body.get(1));
		assertEquals("&&&&&&T\\ensuremath{_{1/2}}: 2.552 min 1", body.get(6));
	}

	@Test
	public void aLongCommentWrapsIntoIndentedLines() throws Exception {
		Vector<String> lines = new Vector<String>(Arrays.asList(ADOPTED));
		// Indexes 14 and 15 put both continuation records right after the T comment, before level
		// 1000.
		lines.add(14, "137BA2CL THE ISOMER DECAYS BY AN M4 TRANSITION TO THE GROUND STATE; SEE THE");
		lines.add(15, "137BA3CL {+137}CS DECAY DATA SET FOR THE DETAILS OF ITS FEEDING AND ITS MULTIPOLARITY.");
		Vector<String> body = maker(lines.toArray(new String[0])).makeTablePanel(0).getBody();
		assertEquals("&&&&&&&&&T\\ensuremath{_{1/2}}: From 1990Ab01. The isomer decays by an M4", body.get(3));
		// Wrapped lines begin with \hspace*{1ex}, and {+137}CS prints as a superscript 137 before
		// Cs.
		assertEquals("&&&&&&&&&\\hspace*{1ex}transition to the ground state; see the \\ensuremath{^{137}}Cs decay data", body.get(4));
		assertEquals("&&&&&&&&&\\hspace*{1ex}set for the details of its feeding and its multipolarity.", body.get(5));
		assertTrue(body.get(6).startsWith("\\multicolumn{1}{r@{}}{1000}"));
	}
}
