/*
 * Writes PDOM files, a folder of PDOM files and an index definition file into a temporary folder.
 * It then starts a second JVM in that folder with the PDOM query handler factory selected by
 * system property. The child's main method evaluates each query argument in turn and prints its
 * result or error message. The test reads the child's merged output and checks for the expected
 * error code, the typed value, the union count, and that the output ends with the result of the
 * last query.
 */
package de.fraunhofer.ipsi.ipsixq.api;

import static org.junit.Assert.assertTrue;

import de.fraunhofer.ipsi.xquery.api.XQueryException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A query over a missing PDOM file, one over a PDOM file with a document type declaration, a union
 * of nodes of two PDOM files, and one over a PDOM file and a PDOM collection with its indexes, in a
 * JVM started with -DxqueryFactory=...XQIQueryHandlerFactoryPDOM (the factory is chosen once per
 * JVM).
 */
public class XQIQueryHandlerFactoryPDOMTest {

    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards; the child process
     * uses it as its working directory.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Runs each query of args against the working directory and prints its result or error. */
    public static void main(String[] args) throws Exception {
        // Each argument is one whole query, and the queries run in argument order, so the last
        // argument's output is the last text printed.
        for (String query : args) {
            try {
                // The factory instance is chosen once per JVM, which is why this runs in a child
                // process started with the factory property set.
                System.out.println(XQIQueryHandlerFactory.getInstance().getQueryHandler(query).getQueryResult());
            } catch (XQueryException e) {
                // A failing query prints only its message and the loop goes on, so a deliberately
                // failing first query does not hide the later results.
                System.out.println(e.getMessage());
            }
        }
    }

    /**
     * The name may include a subfolder, which has to exist already; the text is stored as UTF-8
     * bytes.
     */
    private void write(String name, String content) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void queriesPdomFilesCollectionsAndIndexes() throws Exception {
        // Must come before the writes into coll, since write does not create folders.
        folder.newFolder("coll");
        write("lib.pdom", "<library><book year='1994'><title>TCP</title></book><book year='2000'><title>Data</title></book></library>");
        write("coll/a.pdom", "<entries><Entry Name='b'><v>2</v></Entry><Entry Name='a'><v>1</v></Entry></entries>");
        write("coll/b.pdom", "<entries><Entry Name='c'><v>3</v></Entry></entries>");
        // Each line maps an index name to what it keys on: the queries use ByName for the Name
        // attribute of Entry elements and ByV for v elements.
        write("coll/indexes.properties", "ByName=Entry@Name\nByV=v\n");
        // A file that starts with a document type declaration, so the test shows such a file still
        // loads and its x element is found.
        write("dt.pdom", "<!DOCTYPE r><r><x>typed</x></r>");
        // Expected trace: only the 2000 book passes the year test, giving Data. The two collection
        // files hold 3 Entry elements. Keys from '' to 'b' are a and b. Selecting ByName >= 'b'
        // finds entries b and c, whose v values are 2 and 3. v values 1 to 2 belong to the entries
        // named b and a, listed in document order.
        String query = "declare namespace pc = 'http://infonyte.com/xpath/extension-functions/pdom-collection'; "
                + "declare function pc:keys($c, $i, $min, $max) external; "
                + "declare function pc:select($c, $i, $op, $k) external; "
                + "declare function pc:select-between($c, $i, $min, $max) external; "
                + "(doc('lib.pdom')//book[@year > 1995]/title/text(), count(collection('coll')//Entry), "
                + "pc:keys('coll', 'ByName', '', 'b'), pc:select('coll', 'ByName', '>=', 'b')/v, "
                + "data(pc:select-between('coll', 'ByV', '1', '2')/../@Name))";
        // Uses the same java binary and classpath as this JVM; merging stderr into stdout puts any
        // stack trace into the assertion message.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-DxqueryFactory=" + XQIQueryHandlerFactoryPDOM.class.getName(), "-cp", System.getProperty("java.class.path"),
                getClass().getName(), "doc('missing.pdom')", "concat('dt:', doc('dt.pdom')/r/x)",
                "concat('union:', count((doc('dt.pdom')//x, doc('lib.pdom')//title, doc('dt.pdom')//x) | ()))", query)
                .directory(folder.getRoot()).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot block on a full pipe.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        // The missing file yields err:FODC0002, printed by main's catch.
        assertTrue(out, out.contains("err:FODC0002"));
        assertTrue(out, out.contains("dt:typed"));
        // The x element of dt.pdom appears twice, and union with the empty sequence removes the
        // duplicate: 1 x plus 2 titles gives 3.
        assertTrue(out, out.contains("union:3"));
        // Result items are separated by single spaces, and println adds the line separator at the
        // end.
        assertTrue(out, out.endsWith("Data 3 <pc:keys xmlns:pc=\"http://infonyte.com/xpath/extension-functions/pdom-collection\">"
                + "<pc:key>a</pc:key><pc:key>b</pc:key></pc:keys> <v>2</v> <v>3</v> b a" + System.lineSeparator()));
    }
}
