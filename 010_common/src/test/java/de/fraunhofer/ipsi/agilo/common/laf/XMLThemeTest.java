/*
 * Checks that an XML theme file overrides only the colors and fonts it names and keeps the Metal
 * defaults for everything else. It also checks that nothing is loaded when a value cannot be
 * parsed, the XML is incomplete or the file is missing. Each case writes its XML to a temporary
 * file.
 */
package de.fraunhofer.ipsi.agilo.common.laf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.plaf.metal.DefaultMetalTheme;

import org.junit.Test;

public class XMLThemeTest {

    /**
     * The XML goes to a temporary file that is deleted at JVM exit, and the method returns the
     * file's path, which is what the theme constructor takes.
     */
    private static String write(String xml) throws Exception {
        File file = File.createTempFile("theme", ".xml");
        file.deleteOnExit();
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /** What the file leaves out, and the whole theme when the file is broken, stays the default. */
    @Test
    public void leftOutKeysKeepTheDefaultsAndBrokenFilesAreNotLoaded() throws Exception {
        DefaultMetalTheme defaults = new DefaultMetalTheme();
        XMLTheme theme = new XMLTheme(write("<theme><color key='primary1' value='#102030'/>"
                + "<font key='userText' value='Serif-ITALIC-15'/></theme>"));
        assertTrue(theme.isDataLoaded());
        assertEquals(defaults.getName(), theme.getName());
        // In DefaultMetalTheme the primary dark shadow is primary1, so this value shows the
        // primary1 key took effect.
        assertEquals(new Color(0x102030), theme.getPrimaryControlDarkShadow());
        assertEquals(defaults.getControl(), theme.getControl());
        // The value "Serif-ITALIC-15" is read as family Serif, italic style, size 15.
        assertEquals(new Font("Serif", Font.ITALIC, 15), theme.getUserTextFont());
        assertEquals(defaults.getControlTextFont(), theme.getControlTextFont());

        // "blue" is not a hex value, so the whole file counts as not loaded, not just that one
        // key.
        assertFalse(new XMLTheme(write("<theme><color key='primary1' value='blue'/></theme>")).isDataLoaded());
        assertFalse(new XMLTheme(write("<theme>")).isDataLoaded());
        assertFalse(new XMLTheme("missing-theme.xml").isDataLoaded());
    }
}
