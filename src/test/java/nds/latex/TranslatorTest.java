/*
 * Checks that Translator turns ENSDF-style text into LaTeX. Greek letters are marked with "|",
 * superscripts with "{+" and subscripts with "{-". The characters %, & and # are escaped, and
 * upper-case text is lowered except for sentence starts, keynumbers, nuclides and letters marked
 * "^". Spin strings and half-life units are also checked.
 */
package nds.latex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class TranslatorTest {

	@Test
	public void lowerCaseTextKeepsGreekScriptsAndEscapesLatex() {
		assertEquals("\\ensuremath{\\gamma}\\ensuremath{\\Gamma} in \\ensuremath{^{136}}Ba(n,\\ensuremath{\\gamma}) \\ensuremath{_{2}} 5\\% \\& \\#1",
				Translator.translate("|g|G in {+136}Ba(n,|g) {-2} 5% & #1"));
	}

	@Test
	public void upperCaseTextIsWrittenInLowerCaseButForSentencesKeynumbersNuclidesAndMarks() {
		assertEquals("From 1990Ab01, the \\ensuremath{^{137}}Cs \\ensuremath{\\gamma} in ENSDF. See L",
				Translator.process("FROM 1990AB01, THE {+137}CS |G IN ^E^N^S^D^F. SEE L"));
		// Whole tokens such as MOMM1 or BE2UP are looked up as quantities rather than lowered
		// letter by letter.
		assertEquals("\\ensuremath{\\mu}", Translator.process("MOMM1"));
		assertEquals("B(E2)\\ensuremath{\\uparrow}", Translator.process("BE2UP"));
		assertEquals("B(M1)(W.u.)", Translator.process("BM1W"));
	}

	@Test
	public void spinsAndUnits() {
		assertEquals("(1/2,3/2)\\ensuremath{^{+}}", Translator.spin("(1/2,3/2)+"));
		// A colon between spins becomes " to", with each parity raised.
		assertEquals("3/2\\ensuremath{^{-}} to 7/2\\ensuremath{^{-}}", Translator.spin("3/2-:7/2-"));
		// plainSpin leaves this input unchanged.
		assertEquals("1+3", Translator.plainSpin("1+3"));
		assertEquals("\\ensuremath{\\mu}s", Translator.halfLifeUnits("US"));
		assertEquals("min", Translator.halfLifeUnits("M"));
		assertEquals("keV", Translator.halfLifeUnits("KEV"));
	}
}
