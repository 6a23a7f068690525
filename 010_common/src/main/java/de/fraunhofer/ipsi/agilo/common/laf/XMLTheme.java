/*
 * Builds a Metal theme from an XML file. The constructor parses the file once and stores each
 * color and font element under its key attribute. Each color or font getter then looks up its
 * fixed key and falls back to the inherited default when the key is absent. Any parsing error is
 * logged and leaves the maps holding whatever was read before the failure, so the getters mix file
 * values with defaults. isDataLoaded tells whether the whole file was read.
 */
package de.fraunhofer.ipsi.agilo.common.laf;

import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.util.SystemProperties;
import de.fraunhofer.ipsi.agilo.common.util.URLHelper;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A Metal theme read from a theme file:
 * <pre>
 * &lt;theme name="Fenvenix"&gt;
 *   &lt;color key="primary1" value="#336699"/&gt;
 *   &lt;font key="controlText" value="Dialog-BOLD-12"/&gt;
 * &lt;/theme&gt;
 * </pre>
 * Color keys are primary1..3 and secondary1..3 (values as for {@link Color#decode(String)}),
 * font keys are controlText, systemText, userText, menuText, windowTitle and subText (values as
 * for {@link Font#decode(String)}). Whatever the file leaves out comes from the default theme.
 * A relative file name is resolved against the base directory (see {@link URLHelper}).
 */
public class XMLTheme extends DefaultMetalTheme {
    private static final ILogger log = LogFactory.getLogger(XMLTheme.class);

    /**
     * Stays null if parsing fails before the root is read; getName treats null and a zero-length
     * name alike as absent.
     */
    private String name;
    /**
     * Maps each key attribute to a ColorUIResource; when a key appears twice, the later element
     * overwrites the earlier.
     */
    private HashMap colors = new HashMap();
    private HashMap fonts = new HashMap();
    /**
     * Set only after every color and font element has been decoded, so any exception leaves it
     * false.
     */
    private boolean dataLoaded = false;

    public XMLTheme(String url) {
        try {
            // Resolves the name through URLHelper and parses it; a missing file or malformed XML
            // throws here and skips both loops.
            Element root = SystemProperties.newDocumentBuilder().parse(URLHelper.getURL(url)).getDocumentElement();
            name = root.getAttribute("name");
            NodeList list = root.getElementsByTagName("color");
            for (int i = 0; i < list.getLength(); i++) {
                Element color = (Element) list.item(i);
                // Color.decode throws NumberFormatException on a value it cannot parse, which
                // aborts the remaining colors and all fonts; the value is trimmed first, so
                // surrounding whitespace is allowed.
                colors.put(color.getAttribute("key"),
                        new ColorUIResource(Color.decode(color.getAttribute("value").trim())));
            }
            list = root.getElementsByTagName("font");
            for (int i = 0; i < list.getLength(); i++) {
                Element font = (Element) list.item(i);
                fonts.put(font.getAttribute("key"),
                        new FontUIResource(Font.decode(font.getAttribute("value").trim())));
            }
            dataLoaded = true;
        } catch (Exception e) {
            // The theme stays usable after a failure: every key that was not stored falls back to
            // the DefaultMetalTheme value.
            log.warn("Failed to load theme " + url, e);
        }
    }

    /**
     * @return true if the theme file was read without errors
     */
    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public String getName() {
        // For example, a root without a name attribute gives an empty string here, so the
        // inherited theme name is returned instead.
        return (name == null || name.length() == 0) ? super.getName() : name;
    }

    protected ColorUIResource getPrimary1() {
        return getColor("primary1", super.getPrimary1());
    }

    protected ColorUIResource getPrimary2() {
        return getColor("primary2", super.getPrimary2());
    }

    protected ColorUIResource getPrimary3() {
        return getColor("primary3", super.getPrimary3());
    }

    protected ColorUIResource getSecondary1() {
        return getColor("secondary1", super.getSecondary1());
    }

    protected ColorUIResource getSecondary2() {
        return getColor("secondary2", super.getSecondary2());
    }

    protected ColorUIResource getSecondary3() {
        return getColor("secondary3", super.getSecondary3());
    }

    public FontUIResource getControlTextFont() {
        return getFont("controlText", super.getControlTextFont());
    }

    public FontUIResource getSystemTextFont() {
        return getFont("systemText", super.getSystemTextFont());
    }

    public FontUIResource getUserTextFont() {
        return getFont("userText", super.getUserTextFont());
    }

    public FontUIResource getMenuTextFont() {
        return getFont("menuText", super.getMenuTextFont());
    }

    public FontUIResource getWindowTitleFont() {
        return getFont("windowTitle", super.getWindowTitleFont());
    }

    public FontUIResource getSubTextFont() {
        return getFont("subText", super.getSubTextFont());
    }

    private ColorUIResource getColor(String key, ColorUIResource defaultColor) {
        ColorUIResource color = (ColorUIResource) colors.get(key);
        // A key the file never mentioned, or mentioned only after a failing element, yields the
        // default passed in by the caller.
        return (color == null) ? defaultColor : color;
    }

    private FontUIResource getFont(String key, FontUIResource defaultFont) {
        FontUIResource font = (FontUIResource) fonts.get(key);
        return (font == null) ? defaultFont : font;
    }
}
