/*
 * Parses small ENSDF texts with MassChain and checks the GALRAVIK data sets it produces: DSIDs,
 * levels and their column fields, continuation records, comments, bands, cross-references, offset
 * energies and tabular comments. level() builds padded L records, and read() joins lines into one
 * reader.
 */
package nds.ensdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import galravik.Comment;
import galravik.ContRecord;
import galravik.DecayMode;
import galravik.GALRAVIK;
import galravik.Level;

import java.io.StringReader;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class MassChainTest {

	/** an L record from its fields: E, DE, J, T, DT, L, S, DS, comment flag (col 77), Q (col 80) */
	public static String level(String... f) {
		// The widths place E in columns 10–19, DE in 20–21, J in 22–39, T in 40–49, DT in 50–55, L
		// in 56–64, S in 65–74, DS in 75–76, the flag at 77 and Q at 80, after two blank columns.
		return String.format("137BA  L %-10s%-2s%-18s%-10s%-6s%-9s%-10s%-2s%-1s  %-1s", (Object[]) f);
	}

	static MassChain read(String... lines) throws Exception {
		return new MassChain(new StringReader(String.join("\n", lines) + "\n"));
	}

	@Test
	public void readsTheDataSetsOfAFile() throws Exception {
		// A blank line ends the first data set, so the next header starts the 137CS decay data
		// set.
		MassChain chain = read(
				"137BA    ADOPTED LEVELS, GAMMAS",
				"137BA  XA137CS B- DECAY (30.08 Y)",
				"137BA CL E$FROM LEAST-SQUARES FIT",
				level("0.0", "", "3/2+", "STABLE", "", "2", "", "", "", ""),
				"137BA2 L XREF=A",
				level("661.659", "3", "11/2-", "2.552 M", "1", "5", "", "", "", ""),
				"",
				"137CS    137CS B- DECAY (30.08 Y)",
				"137BA  L 0.0");
		assertEquals(2, chain.nGALRAVIK());

		GALRAVIK ens = chain.getGALRAVIK(0);
		assertEquals("ADOPTED LEVELS, GAMMAS", ens.DSId());
		assertEquals(137, ens.nucleus().A());
		assertEquals(56, ens.nucleus().Z());
		assertEquals("Ba", ens.nucleus().En());
		assertEquals(2, ens.nLevels());
		assertEquals(1, ens.commentsV().size());
		assertEquals("137CS B- DECAY (30.08 Y)", ens.XRefV().get(0).DSId0());
		assertEquals(chain.getGALRAVIK(1).DSId0(), ens.XRefV().get(0).DSId0(), "the X record names the second data set");

		Level l = ens.levelAt(1);
		assertEquals("661.659", l.ES());
		assertEquals("3", l.DES());
		assertEquals("11/2-", l.JPiS());
		// The T field "2.552 M" is split into number and unit; halflife() in the next test returns
		// the whole field.
		assertEquals("2.552", l.T12S());
		assertEquals("M", l.T12Unit());
		assertEquals("5", l.lS());
		assertEquals(ens, chain.getETD(0).getGALRAVIK());
	}

	@Test
	public void fieldsStandInTheirColumns() throws Exception {
		Level l = read("137BA    137BA IT DECAY",
				level("1252.3", "5", "(1/2,3/2)+", "1.2 PS", "+5-3", "1+3", "0.45", "12", "A", "?")).getGALRAVIK(0).levelAt(0);
		// All ten fields must come back unchanged from their getters, including the asymmetric
		// "+5-3" and the "?" in column 80.
		assertEquals(Arrays.asList("1252.3", "5", "(1/2,3/2)+", "1.2 PS", "+5-3", "1+3", "0.45", "12", "A", "?"),
				Arrays.asList(l.ES(), l.DES(), l.JPiS(), l.halflife(), l.DT12S(), l.lS(), l.sS(), l.dsS(), l.flag(), l.q()));
		assertEquals(1252.3f, l.EF());
	}

	@Test
	public void continuationItemsGiveXrefFlagsDecayModesAndQuantities() throws Exception {
		GALRAVIK ens = read("137BA    ADOPTED LEVELS",
				level("0", "", "", "", "", "", "", "", "", ""),
				"137BA2 L %EC+%B+=100 3$%A<0.1$FLAG=BC",
				"137BA3 L MOMM1=+0.48 14 (2016St14)$G AP 0.3$ISPIN",
				"137BAS L BE2W=12.5 5").getGALRAVIK(0);
		Level l = ens.levelAt(0);
		assertEquals("BC", l.flag());
		assertEquals("BC", ens.levelFlags());

		DecayMode ec = l.decayModeAt(0), a = l.decayModeAt(1);
		// In %A<0.1 the "<" becomes the uncertainty LT, while "=100 3" gives a value and an
		// uncertainty. FLAG=BC sets the level flag, and levelFlags gathers it for the data set.
		assertEquals(Arrays.asList("EC+%B+", "100", "3", "A", "0.1", "LT"),
				Arrays.asList(ec.name(), ec.value(), ec.unc(), a.name(), a.value(), a.unc()));

		// The four records are MOMM1, G, ISPIN and BE2W; decay modes and FLAG are not counted.
		assertEquals(4, l.nContRecords());
		ContRecord mu = l.contRecordAt(0), g = l.contRecordAt(1);
		// ref(true) keeps the parentheses around the reference and ref(false) drops them. In "G AP
		// 0.3" the AP operator is stored as the uncertainty.
		assertEquals(Arrays.asList("MOMM1", "+0.48", "14", "(2016St14)", "2016St14", "G", "0.3", "AP"),
				Arrays.asList(mu.name(), mu.s(), mu.ds(), mu.ref(true), mu.ref(false), g.name(), g.s(), g.ds()));
		assertTrue(l.contRecordAt(2).isExtension(), "a name with no value");
		assertFalse(mu.isSuppressed());
		assertTrue(l.contRecordAt(3).isSuppressed(), "a supplementary record (col 6 'S')");
	}

	@Test
	public void commentsHaveHeadsFlagsAndJoinedContinuations() throws Exception {
		GALRAVIK ens = read("137BA    ADOPTED LEVELS",
				"137BA CL E,J(A,B)$FROM (HI,XNG)",
				"137BA2CL AND (A,P)",
				"137BA cL T$LABEL=|t",
				"137BA DL documented only",
				"137BA CG E$A GAMMA COMMENT",
				level("0", "", "", "", "", "", "", "", "", ""),
				"137BA CL NO HEAD: A$B").getGALRAVIK(0);
		// CL, lowercase cL and DL count; the CG gamma comment does not.
		assertEquals(3, ens.commentsV().size(), "general and L comments before the first level");

		Comment c = ens.commentsV().get(0);
		assertEquals("E,J(A,B)", c.head());
		assertEquals(Arrays.asList("E", "J"), c.headV());
		// Flags belong to the head before them: E has none, and J has A and B. The continuation
		// line is joined to the body with a space.
		assertEquals(Arrays.asList(Arrays.asList(), Arrays.asList("A", "B")), c.flagVV());
		assertEquals("AB", c.flags());
		assertEquals("FROM (HI,XNG) AND (A,P)", c.body());
		assertTrue(c.isBigC());

		Comment label = ens.commentsV().get(1);
		assertEquals("LABEL=|t", label.body());
		assertFalse(label.isBigC());
		assertTrue(ens.commentsV().get(2).isSuppressed());

		Comment onLevel = ens.levelAt(0).commentAt(0);
		assertEquals(0, onLevel.nHeads());
		// The text before "$" is not taken as a head here, so the whole line, "$" included, stays
		// the body.
		assertEquals("NO HEAD: A$B", onLevel.body());
	}

	@Test
	public void bandsAreTheirFlaggedLevels() throws Exception {
		GALRAVIK ens = read("137BA    ADOPTED LEVELS",
				"137BA CL BAND(A)$GROUND-STATE BAND",
				"137BA CL SEQ(B)$A SEQUENCE",
				"137BA CL BAND$NO FLAG",
				level("0", "", "", "", "", "", "", "", "A", ""),
				level("100", "", "", "", "", "", "", "", "", ""),
				"137BA2 L FLAG=CB",
				level("200", "", "", "", "", "", "", "", "", "")).getGALRAVIK(0);
		// BAND(A) and SEQ(B) make bands 0 and 1; a BAND comment with no flag makes none.
		assertEquals(2, ens.nBands());
		assertEquals("A", ens.bandAt(0).comment().flagAt(0, 0));
		assertEquals(0, ens.levelAt(0).bandNum());
		// FLAG=CB contains B, which puts level 100 in band 1; level 200 has no flag.
		assertEquals(1, ens.levelAt(1).bandNum());
		assertFalse(ens.levelAt(2).belongs2Band());
	}

	@Test
	public void xrefsHaveOnePlacePerTagOfTheDataSet() throws Exception {
		GALRAVIK ens = read("137BA    ADOPTED LEVELS",
				"137BA  XA137CS B- DECAY",
				"137BA  XB136BA(N,G)",
				"137BA  XC(D,P)",
				level("0", "", "", "", "", "", "", "", "", ""),
				"137BA2 L XREF=AC(12.3)",
				level("100", "", "", "", "", "", "", "", "", ""),
				"137BA2 L XREF=+",
				level("200", "", "", "", "", "", "", "", "", ""),
				"137BA2 L XREF=-(B)",
				level("300", "", "", "", "", "", "", "", "", "")).getGALRAVIK(0);
		// Each tag A, B, C has a place, with a dot for an absent one. AC(12.3) formats as A.C, and
		// unformatted as AC with the energy dropped. + gives all three, -(B) gives all but B, and
		// no XREF gives three dots.
		assertEquals("A.C", ens.levelAt(0).newXREFSFormatted());
		assertEquals(Arrays.asList("A", "", "C"), ens.levelAt(0).newXRefsVFormatted());
		assertEquals("AC", ens.levelAt(0).newXREFS());
		assertEquals("ABC", ens.levelAt(1).newXREFSFormatted());
		assertEquals("A.C", ens.levelAt(2).newXREFSFormatted());
		assertEquals("...", ens.levelAt(3).newXREFSFormatted());
		assertTrue(ens.hasLevelXref());
		assertEquals("C", EnsdfUtil.findXRef(ens.XRefV(), "c").tag());
	}

	@Test
	public void energiesWithUnknownOffsetsStillHaveAValue() throws Exception {
		GALRAVIK ens = read("137BA    ADOPTED LEVELS",
				level("1000+X", "", "", "", "", "", "", "", "", ""),
				level("X", "", "", "", "", "", "", "", "", ""),
				level("Y+12.5", "", "", "", "", "", "", "", "", "")).getGALRAVIK(0);
		// These are the values Str.parseFloatEnergy gives: the first '+'-separated part that
		// parses as a number, else 0. ES keeps the original text.
		assertEquals(1000f, ens.levelAt(0).EF());
		assertEquals(0f, ens.levelAt(1).EF());
		assertEquals(12.5f, ens.levelAt(2).EF());
		assertEquals("1000+X", ens.levelAt(0).ES());
	}

	@Test
	public void tabularCommentsAndContinuedDsidAreKept() throws Exception {
		GALRAVIK ens = read("137BA    137CS B- DECAY (30.08 Y),",
				"137BA    1992AB01",
				"137BA tL E    IB",
				"137BA2tL 0    94.4",
				level("0", "", "", "", "", "", "", "", "", "")).getGALRAVIK(0);
		// A header ending in a comma continues on the next header line. DSId joins both lines with
		// a space; DSId0 keeps only the first.
		assertEquals("137CS B- DECAY (30.08 Y), 1992AB01", ens.DSId());
		assertEquals("137CS B- DECAY (30.08 Y),", ens.DSId0());
		assertEquals(1, ens.nTableRecords());
		assertEquals('L', ens.tableAt(0).type());
		// The t records form one table of type L, whose lines are the text from column 10 on.
		assertEquals(Arrays.asList("E    IB", "0    94.4"), ens.tableAt(0).linesV());
	}
}
