/*
 * Builds the views that draw XQuery text with syntax colouring in a wrapping plain-text view. The
 * factory hands the same XQueryContext to every view it creates, while each view gets its own
 * scanner from the XQueryDocument. While drawing, the view moves the scanner to each offset and
 * asks the context for the style of the current token and lexical state. It then draws runs of
 * text in that style's colour and font. After every paint the scanner is marked stale, so the next
 * paint restarts it from an offset the document chooses.
 */
package de.fraunhofer.ipsi.ipsixq.ui.graphical.editor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Segment;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.WrappedPlainView;

/**------------------------------------------------------------------------\
|                                                                          |
| XQueryViewFactory  					                                     |
|																		   |
|  Factory für "Views". Integration des Scanners in Darstellung           |
|                                                                          |
\*------------------------------------------------------------------------*/
public class XQueryViewFactory implements ViewFactory {

    private final XQueryContext context;

    /**
     * Constructor for the XQueryViewFactory.
     */
    public XQueryViewFactory(XQueryContext ctx) {
        super();
        this.context = ctx;
    }

    /**
     * Erzeugt View für mitgegebenes Element
     */
    public View create(Element elem) {
        // Each element gets a fresh view, and therefore its own scanner, but all views share one
        // style context.
        return new XQueryView(this, elem, context);
    }


    /**
     * View für syntaxgefärbtes Anzeigen
     */
    static class XQueryView extends WrappedPlainView {

        private final XQueryContext context;
        XQueryDocument.Scanner scanner;
        /**
         * False means the scanner's range must be reset before the next token lookup.
         */
        boolean scannerValid;
        private final XQueryViewFactory factory;

        XQueryView(XQueryViewFactory factory, Element elem, XQueryContext context) {
            super(elem);
            this.factory = factory;
            this.context = context;

            // The cast requires the element's document to be an XQueryDocument, otherwise
            // construction throws ClassCastException.
            XQueryDocument doc = (XQueryDocument) getDocument();
            scanner = doc.createScanner();
            scannerValid = false;
        }

        /**
         * Stellt den Text dar und erzwingt danach ein
         * Neusetzen des Scanners.
         */
        public void paint(Graphics g, Shape a) {
            super.paint(g, a);
            // Clearing the flag after painting makes the next paint rescan from
            // doc.getScannerStart.
            scannerValid = false;
        }

        /**
         * Zeichnet den ungewählten Textbereich mit Hilfe
         * des Scanners neu.
         */
        protected int drawUnselectedText(Graphics g,
                int x,
                int y,
                int p0,
                int p1)
                throws BadLocationException {
            Document doc = getDocument();
            Color last = null;
            Font lastFont = null;
            // mark is the start of text not yet drawn; it is flushed only when the colour or font
            // object changes, or at the end.
            int mark = p0;
            while (p0 < p1) {
                updateScanner(p0);
                int p = Math.min(scanner.getEndOffset(), p1);
                // If the scanner did not get past p0, the rest of the range is taken as one run so
                // the loop always ends.
                if (p <= p0) {
                    p = p1;
                }
                Style style = context.getStyleForToken(scanner.getCurrentToken(), scanner.getCurrentLexicalState());
                Color fg = StyleConstants.getForeground(style);
                int fontStyle = 0;
                if (StyleConstants.isBold(style))
                    fontStyle = fontStyle | Font.BOLD;
                if (StyleConstants.isItalic(style))
                    fontStyle = fontStyle | Font.ITALIC;
                Font font =
                    new Font(
                        StyleConstants.getFontFamily(style),
                        fontStyle,
                        StyleConstants.getFontSize(style));
                // The last != null checks keep the first token from flushing an empty run with no
                // colour yet.
                if (((fg != last) && (last != null))
                    || ((font != lastFont) && (lastFont != null))) {
                    g.setColor(last);
                    g.setFont(lastFont);
                    Segment text = getLineBuffer();
                    doc.getText(mark, p0 - mark, text);
                    // drawTabbedText returns the x after the drawn text; passing mark as the start
                    // offset lets tabs expand relative to the document position.
                    x = Utilities.drawTabbedText(text, x, y, g, this, mark);
                    mark = p0;
                }
                last = fg;
                lastFont = font;
                p0 = p;
            }
            // Final flush draws everything from mark to p1 in the colour and font of the last
            // token seen.
            g.setColor(last);
            g.setFont(lastFont);
            Segment text = getLineBuffer();
            doc.getText(mark, p1 - mark, text);
            x = Utilities.drawTabbedText(text, x, y, g, this, mark);
            return x;
        }

        /**
         * Setzt Bereich für Scanner neu und scannt aktuelle Zeile
         * bis Startposition erreicht ist
         */
        void updateScanner(int p) {
            try {
                if (!scannerValid) {
                    XQueryDocument doc = (XQueryDocument) getDocument();
                    int startptr = doc.getScannerStart(p);
                    int endptr = doc.getLength();
                    scanner.setRange(startptr, endptr);
                    scannerValid = true;
                }
                // The scanner only moves forward, so within one paint calls must come with
                // non-decreasing positions. It stops at the first token whose end lies past p. Any
                // error ends the advance and leaves the scanner where it stopped.
                while (scanner.getEndOffset() <= p) {
                    scanner.getNextToken();
                }
            } catch (Throwable t) {
                // Scannerfehler werden beim Zeichnen ignoriert
            }
        }
    }
}
