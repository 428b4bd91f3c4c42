/*
 * Routes program output to a Swing text component, a log file or the console, and records which
 * operating system the program runs on. init detects the OS and path separator, then either
 * attaches a messenger through setMessenger or, when redirectToFile is set, points System.out at
 * the path from getLogFilePath. setMessenger calls clear, which empties the component, closes any
 * open log stream and then reopens the log or prints the title. The printMessage family checks the
 * messenger's runtime type and writes to a JTextArea or JTextPane, also echoing to System.out
 * unless redirectToMessenger is set. Subclasses supply the log path, version and title.
 */
package base;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public abstract class BaseRun<T extends JTextComponent> {
	protected String logFilename = "log.txt";
	protected T messenger;
	FileOutputStream outputStream;
	protected static final String newline = "\n";
	/**
	 * When true, setMessenger points System.out at the component, so the print methods skip their
	 * own System.out echo and each message is written once.
	 */
	protected boolean redirectToMessenger = false;
	protected boolean redirectToFile = true;
	protected String os;
	protected String dirSeparator = "\\";

	public BaseRun() {
	}

	/**
	 * The argument is ignored; messenger stays null until init(T) or setMessenger is called.
	 */
	public BaseRun(T m) {

	}

	public void init() {
		// A null messenger sends output to the log file when redirectToFile is true.
		init(null);
	}

	public void init(T m) {
		String temp = System.getProperty("os.name");

		// The checks run in order, so a name such as "Mac OS X" lowercases to contain "mac" and
		// gives "mac"; anything unmatched becomes "other".
		if (temp.toLowerCase().contains("linux"))
			os = "linux";
		else if (temp.toLowerCase().contains("mac"))
			os = "mac";
		else if (temp.toLowerCase().contains("windows"))
			os = "windows";
		else
			os = "other";
		
		dirSeparator = "\\";
		if (!os.equals("windows"))
			dirSeparator = "/";
		
		// Passing a messenger skips the file redirect here, but setMessenger calls clear, which
		// still redirects to the log file if redirectToFile is set and the path is non-empty.
		if (m != null)
			setMessenger(m);
		else if (redirectToFile) {
			String filename = getLogFilePath();
			if (!filename.isEmpty())
				redirectOutput(filename);
		}
	}

	public void setMessenger(T m) {
		messenger = m;
		try {
			clear(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (redirectToMessenger)
			redirectOutput(true);
	}

	public void setMessenger(T m, boolean printTitle) {
		messenger = m;
		try {
			clear(printTitle);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (redirectToMessenger)
			redirectOutput(true);

	}

	/**
	 * Only JTextArea and JTextPane are handled; a null messenger or another component type leaves
	 * System.out unchanged, and any exception is discarded.
	 */
	public void redirectOutput(boolean redirect) {

		try {
			if (messenger instanceof JTextArea)
				redirectOutputTextArea((JTextArea) messenger, redirect);
			else if (messenger instanceof JTextPane)
				redirectOutputTextPane((JTextPane) messenger, redirect);
		} catch (Exception e) {

		}
	}

	private void redirectOutputTextArea(JTextArea messenger, boolean redirect) {
		// Restoring builds a fresh stream on the standard output descriptor rather than
		// reinstating whatever stream was active before.
		if (!redirect) {
			// restore default behavior
			PrintStream out = new PrintStream(new FileOutputStream(
					FileDescriptor.out));
			System.setOut(out);
			return;
		}

		PrintStream ps = new PrintStream(new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				// Each single byte becomes one char, while the array overload decodes its bytes
				// with the platform default charset.
				messenger.append(String.valueOf((char) b));
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				messenger.append(new String(b, off, len));
			}
		});
		System.setOut(ps);
	}

	private void redirectOutputTextPane(JTextPane messenger, boolean redirect) {
		if (!redirect) {
			// restore default behavior
			PrintStream out = new PrintStream(new FileOutputStream(
					FileDescriptor.out));
			System.setOut(out);
			return;
		}

		PrintStream ps = new PrintStream(new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				StyledDocument doc = messenger
						.getStyledDocument();
				try {
					// Text is always appended at the end of the document, using the document's
					// style named "default".
					doc.insertString(doc.getLength(),
							String.valueOf((char) b),
							doc.getStyle("default"));
				} catch (BadLocationException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				StyledDocument doc = messenger.getStyledDocument();
				try {
					doc.insertString(doc.getLength(), new String(b, off, len), doc.getStyle("default"));
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
			}
		});
		System.setOut(ps);
	}

	/**
	 * A blank name falls back to getLogFilePath, and an empty result stops after printing the
	 * title. The title and the "See" notice go through printMessage before System.out is switched,
	 * so they reach the component or the previous console. Any earlier log stream is closed, and
	 * FileOutputStream truncates an existing file. The file then starts with the title and a
	 * timestamp.
	 */
	public void redirectOutput(String filename) {
		String name = filename;
		try {
			if (name.trim().length() == 0)
				name = getLogFilePath();

			printMessage(title());
			if (name.isEmpty())
				return;

			printMessage("See " + name + " for more messages!");
			if (outputStream != null)
				outputStream.close();
			outputStream = new FileOutputStream(name);
			PrintStream ps = new PrintStream(outputStream);
			System.setOut(ps);

			System.out.println(title());
			Date date = new Date();

			SimpleDateFormat sdf = new SimpleDateFormat(
					"E MM/dd/yyyy 'at' hh:mm:ss a zzz");
			System.out.println("Generated at: " + sdf.format(date));
			System.out.println();
		} catch (IOException e) {
			// An IOException from closing the old stream or opening the new one is reported
			// through printMessage.
			printMessage("Error: cannot create log file: " + name);
			printMessage("Please check the output path.");
		}
	}

	/**
	 * Uses its own text area argument, independent of messenger, and replaces System.err the same
	 * way the text area path replaces System.out.
	 */
	public void redirectErrMsg(final JTextArea messenger, boolean redirect) {
		if (!redirect) {
			// restore default behavior
			PrintStream err = new PrintStream(new FileOutputStream(
					FileDescriptor.err));
			System.setErr(err);
			return;
		}
		PrintStream ps = new PrintStream(new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				messenger.append(String.valueOf((char) b));
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				messenger.append(new String(b, off, len));
			}
		});
		System.setErr(ps);
	}

	public void setRedirectOutputToFile(boolean b) {
		redirectToFile = b;
	}

	/**
	 * A messenger of any other JTextComponent subtype prints nothing; a null messenger prints to
	 * System.out.
	 */
	public void printMessage(String message) {
		try {
			if (messenger instanceof JTextArea)
				printMessageTextArea((JTextArea) messenger, message);
			else if (messenger instanceof JTextPane)
				printMessageTextPane((JTextPane) messenger, message);
			else if (messenger == null)
				System.out.println(message);
		} catch (Exception e) {

		}
	}

	/**
	 * The style only takes effect for a JTextPane; a text area ignores it.
	 */
	public void printMessage(String message, AttributeSet style) {
		try {
			if (messenger instanceof JTextArea)
				printMessageTextArea((JTextArea) messenger, message);
			else if (messenger instanceof JTextPane)
				printMessageTextPane((JTextPane) messenger, message, style);
			else if (messenger == null)
				System.out.println(message);
		} catch (Exception e) {

		}
	}

	public void printMessageAsIs(String message) {
		try {
			if (messenger instanceof JTextArea)
				printMessageAsIsTextArea((JTextArea) messenger, message);
			else if (messenger instanceof JTextPane)
				printMessageAsIsTextPane((JTextPane) messenger, message);
			else if (messenger == null)
				System.out.println(message);
		} catch (Exception e) {

		}
	}

	public void printMessageAsIs(String message, AttributeSet style) {
		try {
			if (messenger instanceof JTextArea)
				printMessageAsIsTextArea((JTextArea) messenger, message);
			else if (messenger instanceof JTextPane)
				printMessageAsIsTextPane((JTextPane) messenger, message, style);
			else if (messenger == null)
				System.out.println(message);
		} catch (Exception e) {

		}
	}

	private void printMessageTextArea(JTextArea messenger, String message) {
		if (message == null)
			return;
		int len = newline.length();
		// A newline is added unless the message already ends with one. For "a\nb" the last newline
		// is at index 1, which is below 3-1=2, so one is appended; for "ok\n" it is at index 2,
		// not below 2, so nothing is added.
		if (!message.contains(newline)
				|| message.lastIndexOf(newline) < message.length() - len)
			message += newline;

		printMessageAsIsTextArea(messenger, message);
	}

	private void printMessageAsIsTextArea(JTextArea messenger, String message) {
		if (message == null) {
			return;
		}

		if (!redirectToMessenger)	// else System.out is the messenger
			System.out.print(message);
		if (messenger != null) {
			messenger.append(message);
			// The caret moves to the end, and update paints at once on the component's graphics
			// rather than waiting for a queued repaint.
			messenger.setCaretPosition(messenger.getDocument().getLength());

			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			messenger.update(messenger.getGraphics());

			try {
				// Scrolls the view to the rectangle of the last document position, keeping the
				// newest text visible.
				messenger.scrollRectToVisible(messenger.modelToView(messenger
						.getDocument().getLength()));
			} catch (BadLocationException e) {
				System.out.println("Error");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Public entry that uses the default style from the shared StyleContext.
	 */
	public void printMessageTextPane(JTextPane messenger, String message) {
		Style style = StyleContext.getDefaultStyleContext().getStyle(
				StyleContext.DEFAULT_STYLE);
		printMessageTextPane(messenger, message, style);
	}

	private void printMessageTextPane(JTextPane messenger, String message,
			AttributeSet style) {

		if (message == null)
			return;

		// Same trailing-newline rule as the text area path, with the newline length written as 1.
		if (!message.contains(newline)
				|| message.lastIndexOf(newline) < message.length() - 1) {
			message += newline;
		}

		printMessageAsIsTextPane(messenger, message, style);
	}

	private void printMessageAsIsTextPane(JTextPane messenger, String message) {
		Style style = StyleContext.getDefaultStyleContext().getStyle(
				StyleContext.DEFAULT_STYLE);
		printMessageAsIsTextPane(messenger, message, style);
	}

	private void printMessageAsIsTextPane(JTextPane messenger, String message,
			AttributeSet style) {
		if (message == null)
			return;

		if (!redirectToMessenger)	// else System.out is the messenger
			System.out.print(message);
		if (messenger != null) {
			StyledDocument doc = messenger.getStyledDocument();
			try {
				doc.insertString(doc.getLength(), message, style);
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
			try {
				Thread.sleep(1);
				// Paints on a copy of the graphics context; any failure here, including a missing
				// graphics object, is ignored.
				messenger.update(messenger.getGraphics().create());
			} catch (Exception e) {
			}

			DefaultCaret caret = (DefaultCaret) messenger.getCaret();
			// With NEVER_UPDATE, inserted text does not move the caret, unlike the text area path,
			// which moves it to the end.
			caret.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
		}
		System.out.flush();
	}

	public void clear() throws Exception {
		clear(true);
	}

	/**
	 * Empties the component, closes the log and restores the console, then reopens and truncates
	 * the log if file output applies. redirectOutput prints the title itself, so printTitle
	 * matters only when no file is used.
	 */
	public void clear(boolean printTitle) throws Exception {
		if (messenger != null) {
			messenger.setText("");
			messenger.setCaretPosition(messenger.getDocument().getLength());
			try {
				Thread.sleep(1);
			} catch (Exception e) {
			}
			messenger.update(messenger.getGraphics());
		}

		if (outputStream != null) {
			outputStream.close();
			System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out)));
		}

		String filename = getLogFilePath();
		if (redirectToFile && !filename.isEmpty())
			redirectOutput(filename);
		else if (printTitle)
			printMessage(title());
	}

	public String OS() {
		return os;
	}

	public String dirSeparator() {
		return dirSeparator;
	}

	/**
	 * Reads the cached os field, so init must run first; isLinux and isMacOS re-read the system
	 * property and work before init.
	 */
	public boolean isWindows() {
		if (os.equals("windows"))
			return true;
		return false;
	}

	public boolean isLinux() {
		String name = System.getProperty("os.name").toLowerCase();
		if (name.contains("linux"))
			return true;
		return false;
	}

	public boolean isMacOS() {
		String name = System.getProperty("os.name").toLowerCase();
		if (name.contains("mac"))
			return true;
		return false;
	}

	/**
	 * The pattern gives the day abbreviation, month/day/year, 12-hour time with an AM/PM marker,
	 * and the zone abbreviation, matching the log file header.
	 */
	public String date() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(
				"E MM/dd/yyyy 'at' hh:mm:ss a zzz");
		return sdf.format(date);
	}

	/**
	 * An empty string turns off file logging in init, clear and redirectOutput.
	 */
	public abstract String getLogFilePath();

	public abstract String version();

	public abstract String title();
}
