/*
 * Standalone driver for the same DOM-to-SAX-to-XNI replay that AnnotatorCLI uses for PDOM sources,
 * here fed from an in-memory DOM.
 */
package de.fraunhofer.ipsi.bridges.annotator;

import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xerces.parsers.SAXParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;

/**
 * Parses a document into a DOM, replays it as SAX events through SAXAnnotatorConfiguration and
 * serializes the output to a copy. Arguments: the document (default report.xml) and the copy
 * (default report_copy.xml), both in the working directory by default.
 */
public class PDOMExperiments {
	public static void main(String[] args) {
		FileOutputStream out = null;
		try {
			DOMParser domParser = new DOMParser();
			// This DOM parser keeps Xerces' default of no validation, so validation happens only
			// in the replay pipeline.
			domParser.parse(args.length > 0 ? args[0] : "report.xml");
			SAXInputConfiguration configuration = new SAXAnnotatorConfiguration();
			SAXParser saxParser = new SAXParser(configuration);
			out = new FileOutputStream(args.length > 1 ? args[1] : "report_copy.xml");
			XMLSerializer serializer = new XMLSerializer(out, new OutputFormat());
			saxParser.setContentHandler(serializer);
			saxParser.setFeature("http://xml.org/sax/features/namespaces", true);
			saxParser.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
			saxParser.setFeature("http://xml.org/sax/features/validation", true);
			saxParser.setFeature("http://apache.org/xml/features/validation/schema", true);

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			Source source = new DOMSource(domParser.getDocument());
			Result result    = new SAXResult(configuration.getContentHandler());
			// Reset comes before the transform so that SAX2XNI receives its symbol table and
			// namespace context. The Transformer calls the adapter directly and never triggers a
			// parse that would do this.
			configuration.reset();
			transformer.transform(source, result);
			// Reached only when the transform finished without an exception; the output file is
			// closed in the finally block either way.
			configuration.cleanup();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
