/*
 * Runs one XQuery query from the command line. The constructor turns options into driver
 * properties, an output writer and a single query source. execute reads the query (from a file if
 * one was given), evaluates it through XQIDriver, and prints the raw result and the elapsed time.
 * main builds one instance and calls execute once. printHelp ends the process with exit status 0,
 * so a help request, an unknown option or an empty argument list stops the program before any
 * query runs.
 */
package de.fraunhofer.ipsi.ipsixq.ui.console;

import de.fraunhofer.ipsi.ipsixq.api.XQIDriver;
import de.fraunhofer.ipsi.xquery.api.Connection;
import de.fraunhofer.ipsi.xquery.api.Driver;
import de.fraunhofer.ipsi.xquery.api.QueryResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

/**
 * A simple class to evaluate XQuery queries
 */
public class ConsoleUI
{
    /**
     * Both constants appear only in console text: the version in main's banner, the product label
     * in the banner and in execute's success line.
     */
    private static final String version = "1.3.2";
    private static final String xquery = " XQuery Interpreter";

    /**
     * Passed unchanged to Driver.connect in execute; the options below only store the strings
     * "true" or "false" under fixed keys.
     */
    private final Properties props = new Properties();

    /**
     * Defaults to a writer on standard output, and an -output: option replaces it. execute closes
     * it when it finishes, whether or not the query succeeded.
     */
    private PrintWriter out;
    /**
     * The constructor sets at most one of file and query; a second -file: or -query: throws
     * IllegalArgumentException. When file is set, execute overwrites query with the file's
     * contents.
     */
    private File file;
    private String query;

    /**
     * @param args arguments specified on commandline
     */
    public ConsoleUI(String[] args) throws Exception
    {
        System.out.println("Options: " + Arrays.asList(args));

        // With no arguments, printHelp exits the process here, so the option loop only runs for a
        // non-empty list.
        if (args.length == 0)
        {
            printHelp();
        }

        //default values
        out = new PrintWriter(new OutputStreamWriter(System.out));

        // optimize is always false; no option changes it.
        props.setProperty("optimize", "false");

		// Options are applied left to right, so for a pair such as -debug and -nodebug the later
		// one wins. Flag names compare ignoring case, but the -output:, -file: and -query:
		// prefixes must match exactly.
		for (int i = 0; i < args.length; i ++)
		{
			if (args[i].equalsIgnoreCase("-nodebug"))
			{
                props.setProperty("debug", "false");
			}
			else if (args[i].equalsIgnoreCase("-debug"))
			{
				props.setProperty("debug", "true");
			}
            else if (args[i].equalsIgnoreCase("-CoreSyntax"))
            {
                props.setProperty("CorePrettyPrint", "true");
            }
            else if (args[i].equalsIgnoreCase("-noCoreSyntax"))
            {
                props.setProperty("CorePrettyPrint", "false");
            }
            else if (args[i].equalsIgnoreCase("-infer"))
            {
                props.setProperty("infer", "true");
            }
            else if (args[i].equalsIgnoreCase("-noInfer"))
            {
                props.setProperty("infer", "false");
            }
            else if (args[i].equalsIgnoreCase("-eval"))
            {
                props.setProperty("eval", "true");
            }
            else if (args[i].equalsIgnoreCase("-noEval"))
            {
                props.setProperty("eval", "false");
            }
            else if (args[i].startsWith("-output:"))
            {
                // 8 is the length of "-output:", so "-output:res.xml" yields "res.xml".
                String filename = args[i].substring(8, args[i].length());
                out = new PrintWriter(new FileWriter(filename));
            }
            else if (args[i].startsWith("-file:"))
            {
                if(file != null || query != null)
                {
                    throw new IllegalArgumentException("Only one file or query option is allowed!");
                }
                // 6 is the length of "-file:". Because the readability check runs here, a missing
                // or unreadable file fails during construction rather than in execute.
                file = new File(args[i].substring(6, args[i].length()));
                if(!file.canRead())
                {
                    throw new IOException("Cannot read file!");
                }
            }
            else if (args[i].startsWith("-query:"))
            {
                if(file != null || query != null)
                {
                    throw new IllegalArgumentException("Only one file or query option is allowed!");
                }
                // 7 is the length of "-query:"; the rest of the argument, possibly empty, is taken
                // as the query text.
                query = args[i].substring(7, args[i].length());
            }
			else if (args[i].equals("-?") || args[i].equals("-h") || args[i].equals("-help"))
			{
                printHelp();
			}
			else
			{
				// Unknown options are reported on standard error, and then printHelp exits.
				System.err.println("Unrecognized option: " + args[i]);
				printHelp();
			}
		}
    }

    /** executes the query */
    public void execute()
    {
        try
        {
            // Reading happens inside the try, so a read failure is reported like a query failure
            // and out still gets closed.
            if(file != null)
            {
                StringBuffer q = new StringBuffer();

                BufferedReader in = new BufferedReader(new FileReader(file));
                try
                {
                    // Reads one character at a time until read returns -1 at end of file; the
                    // buffered reader keeps each read from going to the disk.
                    for(int c = in.read(); c > -1; c = in.read())
                    {
                        q.append((char)c);
                    }
                }
                finally
                {
                    in.close();
                }
                query = q.toString();
            }

            // The measured interval covers driver creation, connecting and executeQuery, but not
            // writing the result; for example, a begin of 1000 ms and an end of 1250 ms prints 250
            // ms.
            Date evalBegin = new Date();

            Driver driver = new XQIDriver();
            Connection con = driver.connect(".", props);
            QueryResult result = con.executeQuery(query);

            Date evalEnd = new Date();

            //write result
            out.println(result.getRawString());

            // The flush is needed because the PrintWriter was created without auto-flush, both for
            // standard output and for a file.
            out.flush();

            //prints times
            System.out.println("\n" + "Query-evaluation time (run time)   : " +
                (evalEnd.getTime() - evalBegin.getTime()) + " ms");

            System.out.println("\n" + xquery + ": " +
                               "Query analysed and evaluated successfully.");    
        }
        catch(Exception queryException)
        {
            // Only the message is printed, without a stack trace or a newline; the timing and
            // success lines are skipped because the exception jumps past them.
            System.err.print(queryException.getMessage());
        }
        finally
        {
            out.close();
        }
    }

    /**
     * main routine
     * @param args arguments specified on commandline
     */
	public static void main(String[] args)
	{
		System.out.println("\n" + xquery + " Version " + version);
		System.out.println("----------------------------------------");
		System.out.println();

        try
        {
            // Exceptions from option parsing (duplicate input, unreadable input file, output file
            // that cannot be created) land in the catch below; execute handles its own failures.
            ConsoleUI console = new ConsoleUI(args);

            console.execute();
        }
        catch (Exception e)
        {
            System.err.println(e.getMessage());
            // printHelp exits, so a failed construction ends the program with status 0.
            printHelp();
        }

	}

    /** prints help */
    private static void printHelp()
    {
        //print usage
        System.out.println(" Usage is:");
        System.out.println("   java de.fraunhofer.ipsi.ipsixq.ui.console.ConsoleUI [options] [input]\n");
        System.out.println("     options :\n");
        System.out.println("        -nodebug               -  turns off verbose mode (default)");
        System.out.println("        -debug                 -  turns on verbose mode");
        System.out.println("        -CoreSyntax            -  displays Core mapping(default)");
        System.out.println("        -noCoreSyntax          -  turns off display of Core mapping");
        System.out.println("        -infer                 -  infers the result type(default)");
        System.out.println("        -noinfer               -  turns off result type infer");
        System.out.println("        -eval                  -  evaluates query(default)");
        System.out.println("        -noeval                -  turns of query evaluation\n");
        System.out.println("        -output:outputfile     -  direct output to outputfile");
        System.out.println("     input : (-file:inputfile | -query:querytext)\n");
        System.out.println("        -file:inputfile        -  uri of inputfile");
        System.out.println("        -query:querytext       -  direct input of a querytext");
        System.out.println();

        // Terminates the JVM, so no caller ever gets control back from printHelp.
        System.exit(0);
    }
}
