/*
 * Tests how TablePanel objects built by LevelTableMaker from LevelTableMakerTest.ADOPTED are
 * merged. Panels of one table, split at break points, are joined side by side. Panels of two
 * different tables are joined, and then their footnotes are moved into an extra column by
 * sepFoots. The assertions check column counts, split offsets, heads and body rows joined with
 * "&", padding, and tails.
 */
package nds.latex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import nds.ensdf.MassChain;

public class TablePanelTest {

	@Test
	public void mergesTwoPanelsOfOneTableSideBySide() throws Exception {
		LevelTableMaker m = LevelTableMakerTest.maker(LevelTableMakerTest.ADOPTED);
		// The single break point "500" yields two panels, made with indices 0 and 1.
		m.tc.setBreakPoints(new Vector<String>(Arrays.asList("500")));
		TablePanel t = m.makeTablePanel(0), second = m.makeTablePanel(1);
		// The head and the first row are read before Merge, because the merged strings are checked
		// in t itself afterwards.
		String head = t.getFirstHead().get(0), row0 = t.getBody().get(0);
		t.Merge(second, true);

		assertEquals(20, t.getNColumns());
		// Split holds the column where the merged-in panel starts: 10 columns plus 10 columns
		// gives 20, so the split is at 10.
		assertEquals(Arrays.asList(10), t.getSplit());
		assertEquals(head + "&" + second.getFirstHead().get(0), t.getFirstHead().get(0));
		assertTrue(t.getHead().get(0).startsWith("\\multicolumn{20}{c}{\\underline{"));
		assertEquals(row0 + "&" + second.getBody().get(0), t.getBody().get(0));
		// Row 2 exists only in the longer panel, so ten "&" stand in for t's empty columns.
		assertEquals("&".repeat(10) + second.getBody().get(2), t.getBody().get(2), "the longer panel's rows are padded");
		assertEquals(Arrays.asList("\\multicolumn{20}{c}{~}", "\\multicolumn{20}{c}{Continued on next page (footnotes at end of table)}"),
				t.getTail());

		// Two break points give three panels, and merging them in turn puts splits at 10 and 20.
		m.tc.setBreakPoints(new Vector<String>(Arrays.asList("500", "800")));
		TablePanel three = m.makeTablePanel(0);
		three.Merge(m.makeTablePanel(1), true);
		TablePanel third = m.makeTablePanel(2);
		three.Merge(third, true);
		assertEquals(10, third.getNColumns(), "a panel made after a merge has the table's own columns");
		assertEquals(30, three.getNColumns());
		assertEquals(Arrays.asList(10, 20), three.getSplit());
		// Splitting on "{1000}" with limit -1 gives one more piece than there are matches.
		assertEquals(1, String.join("", three.getBody()).split("\\{1000\\}", -1).length - 1, "each level once");
	}

	@Test
	public void mergesTwoTablesAndSeparatesTheFootnotes() throws Exception {
		MassChain chain = new MassChain(new StringReader(String.join("\n", LevelTableMakerTest.ADOPTED)));
		TablePanel t = new LevelTableMaker(chain.getETD(0), chain).makeTablePanel(0);
		TablePanel other = new LevelTableMaker(chain.getETD(1), chain).makeTablePanel(0);
		String head = t.getFirstHead().get(0);
		int nRecords = t.getTableRecords().size() + other.getTableRecords().size();
		// A false flag joins two separate tables, giving 12 columns here, not twice 10.
		t.Merge(other, false);

		assertEquals(12, t.getNColumns());
		assertEquals("\\multicolumn{10}{l|}{\\addtolength{\\parindent}{-0.254cm}Q-values from 2021Wa16.}&&",
				t.getFirstHead().get(0), "headnotes go above the heads");
		// The first table's centred heads gain a right rule through "c|".
		assertEquals(head.replace("}{c}{", "}{c|}{") + "&" + other.getFirstHead().get(0), t.getFirstHead().get(1));
		assertEquals(0, t.getGenComments().size());
		assertEquals(nRecords, t.getTableRecords().size());
		assertTrue(t.getBody().get(1).endsWith("&&"));
		assertEquals(3, t.getLastTail().size());
		assertTrue(t.getLastTail().get(0).startsWith("\\multicolumn{10}{l}{\\parbox[c]{7.5in}{\\makebox[1ex]"));

		Vector<String> feet = new Vector<String>(t.getLastTail());
		// After sepFoots, the saved footnotes sit in a 13th column as one multirow parbox, joined
		// by "\\\\\n", and the last tail is left empty.
		t.sepFoots();
		assertEquals(13, t.getNColumns());
		assertEquals(0, t.getLastTail().size());
		assertTrue(t.getBody().get(0).endsWith("& \\multirow{5}{*}{\\parbox[c]{10cm}{" + String.join("\\\\\n", feet) + "\\\\\n}}"));
		assertTrue(t.getHead().lastElement().endsWith("& "));
	}
}
