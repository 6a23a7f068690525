package javax.xml.xquery;

/**
 * Type of the early XQJ draft, named only in the signatures of this package.
 */
public interface XQItem {
}
