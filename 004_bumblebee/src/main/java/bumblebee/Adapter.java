/*
 * Adapter contract: load takes a script; evaluate runs one and returns text.
 */
package bumblebee;

public interface Adapter {

  void load(String script) throws AdapterException;

  String evaluate(String script) throws AdapterException;

}
