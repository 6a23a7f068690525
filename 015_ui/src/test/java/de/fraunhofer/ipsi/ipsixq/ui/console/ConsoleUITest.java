/*
 * Runs ConsoleUI.main end to end on files in a JUnit temporary folder and checks the XML report it
 * writes through -output:. The first run uses an inline -query: with the default stages. The
 * second reads a -file: query with the core syntax and inference stages switched off.
 */
package de.fraunhofer.ipsi.ipsixq.ui.console;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConsoleUITest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(String name, String text) throws Exception {
		File file = folder.newFile(name);
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
		return file;
	}

	/** Runs the console with the given options and -output:, and returns the report. */
	private String run(String... args) throws Exception {
		File report = new File(folder.getRoot(), "report.xml");
		String[] all = new String[args.length + 1];
		System.arraycopy(args, 0, all, 0, args.length);
		// -output: is always appended last and points at report.xml in the temporary folder, which
		// is then read back as UTF-8.
		all[args.length] = "-output:" + report.getPath();
		ConsoleUI.main(all);
		return new String(Files.readAllBytes(report.toPath()), "UTF-8");
	}

	@Test
	public void queryAndQueryFileWriteTheirReport() throws Exception {
		// toURI gives doc() a file URI, whatever the platform's path syntax.
		String doc = "doc('" + write("r.xml", "<r><a>1</a><a>2.5</a></r>").toURI() + "')";

		// Of the values 1 and 2.5, only 2.5 exceeds 1, so the single result is <b> holding 2.5 + 1
		// = 3.5.
		String report = run("-query:for $a in " + doc + "/r/a where $a > 1 return <b>{$a + 1}</b>");
		assertTrue(report, report.contains("<CorePrettyPrint>"));
		assertTrue(report, report.contains("<InferedType>"));
		assertTrue(report, report.contains("<b>3.5</b>"));

		report = run("-noCoreSyntax", "-noInfer", "-file:" + write("q.xq", "count(" + doc + "//a)").getPath());
		assertFalse(report, report.contains("<CorePrettyPrint>"));
		// count over the two a elements gives 2. (?s) lets .* span lines, and the pattern accepts
		// any duration and whitespace around the 2 in the CDATA.
		assertTrue(report, report.matches("(?s).*<EvalResult time=\"\\d+ ms\"><!\\[CDATA\\[\\s*2\\s*\\]\\]></EvalResult>.*"));
	}
}
