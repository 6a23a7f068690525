package bumblebee;

import junit.framework.Assert;

import org.custommonkey.xmlunit.XMLAssert;
import org.custommonkey.xmlunit.XMLUnit;

/**
 * Assertions used to check test results. Results are compared as XML.
 */
class Asserts {

  /**
   * Fails with an AssertionFailedError naming the first difference; text that is not well-formed
   * XML throws the parser's exception.
   */
  static void assertEquals(String expected, String actual) throws Exception {
    XMLAssert.assertXMLEqual(expected, actual);
  }

  static void assertTrue(boolean condition) {
    Assert.assertTrue(condition);
  }

  /**
   * Whitespace is ignored in comparisons unless preserved.
   */
  static void setPreserveWhitespace(boolean preserve) {
    XMLUnit.setIgnoreWhitespace(!preserve);
  }

}
