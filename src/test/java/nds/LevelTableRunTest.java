/*
 * Runs LevelTableRun end to end on the ADOPTED fixture of LevelTableMakerTest, then checks where
 * the messages of LevelTableRun and BaseRun appear. Files go to a JUnit temporary directory, and
 * System.out is restored after each test.
 */
package nds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JTextArea;
import javax.swing.JTextPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import base.BaseRun;
import nds.latex.LevelTableMakerTest;

public class LevelTableRunTest {

	@TempDir
	Path dir;
	/**
	 * Kept so that restoreConsole can undo any System.setOut a run performs.
	 */
	private final PrintStream console = System.out;

	@AfterEach
	public void restoreConsole() {
		System.setOut(console);
	}

	@Test
	public void mainWritesTheLevelTablesAndTheLog() throws Exception {
		Path input = dir.resolve("in.ens");
		Files.writeString(input, String.join("\n", LevelTableMakerTest.ADOPTED));
		// The arguments are the input, the output and "500", the same value as the break point in
		// LevelTableMakerTest; the log below reports 2 panels.
		LevelTableRun.main(new String[] {input.toString(), dir.resolve("out.tex").toString(), "500"});

		String doc = Files.readString(dir.resolve("out.tex"));
		assertTrue(doc.startsWith("\\documentclass"));
		assertTrue(doc.endsWith("\\end{document}\n"));
		assertTrue(doc.contains("\\section*{\\hypertarget{137BA0}{}\\ensuremath{^{137}}Ba: Adopted Levels}"));
		// Hypertargets 137BA0 and 137BA1 follow each data set's place in the file.
		assertTrue(doc.contains("\\section*{\\hypertarget{137BA1}{}\\ensuremath{^{137}}Ba: \\ensuremath{^{137}}Cs"));
		assertTrue(doc.contains("Cross Reference (XREF) Flags"));
		assertTrue(doc.contains("\\begin{longtable}{llllllllllllllllllll}\n\\multicolumn{2}{c}{E(level)"),
				"two panels of ten columns side by side");
		assertTrue(doc.contains("\\endlastfoot\n\\multicolumn{1}{r@{}}{0}"));
		assertTrue(doc.contains("\\multicolumn{20}{l}{\\makebox[1ex]{\\ensuremath{^{\\hypertarget{BA0LEVEL1}{\\dagger}}}} From a least-squares"));

		// The log file name comes from out.tex as out.run.log.
		String log = Files.readString(dir.resolve("out.run.log"));
		assertTrue(log.contains("Level table of 137Ba ADOPTED LEVELS: 4 levels in 2 panel(s)"));
		assertTrue(log.contains("Written: " + dir.resolve("out.tex")));
	}

	@Test
	public void anInputThatCannotBeReadIsReportedInTheTextArea() {
		JTextArea area = new JTextArea();
		LevelTableRun run = new LevelTableRun(dir.resolve("out.tex").toString());
		run.setRedirectOutputToFile(false);
		run.init(area);
		// For a missing input, makeTables must return false, report the error after the title
		// line, and write no output file.
		assertFalse(run.makeTables(dir.resolve("missing.ens").toString(), new Vector<String>()));
		assertTrue(area.getText().startsWith("NDS level tables from ENSDF, version 1.0\nError: cannot read "));
		assertFalse(Files.exists(dir.resolve("out.tex")));
	}

	@Test
	public void outputRedirectedToTheTextAreaShowsEachMessageOnce() {
		JTextArea area = new JTextArea();
		// An anonymous subclass sets redirectToMessenger in its initializer, so the field is true
		// before init is called; the message must then appear exactly once after the title.
		LevelTableRun run = new LevelTableRun(dir.resolve("out.tex").toString()) {
			{ redirectToMessenger = true; }
		};
		run.setRedirectOutputToFile(false);
		run.init(area);
		run.printMessage("a message");
		assertEquals(run.title() + "\na message\n", area.getText());
	}

	@Test
	public void messagesGoIntoATextPane() {
		JTextPane pane = new JTextPane();
		// A minimal BaseRun with an empty log path must give a JTextPane the same title line and
		// message as a JTextArea.
		BaseRun<JTextPane> run = new BaseRun<JTextPane>() {
			public String getLogFilePath() { return ""; }
			public String version() { return "0"; }
			public String title() { return "title"; }
		};
		run.init(pane);
		run.printMessage("a message");
		assertEquals("title\na message\n", pane.getText());
	}
}
