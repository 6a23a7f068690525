package bumblebee;

import java.util.HashMap;
import java.util.Map;

/**
 * Select tests to run or skip.
 */
public class TestSelector {

  private String name = "";
  private String value = "";
  private Map disabled = new HashMap();
  private Map enabled = new HashMap();

  /**
   * Add test to the disabled list.
   */
  public void addDisabled(String value) {
    // parseSpec sets the name and value fields, which are read immediately after it.
    parseSpec(value);
    // A spec with an empty name disables all tests under the key "all".
    if ("".equals(name)) {
      disabled.put("all", this.value);
    } else {
      disabled.put(name, this.value);
    }
  }

  /**
   * Add test to the enabled list.
   */
  public void addEnabled(String value) {
    parseSpec(value);
    // An empty spec is stored under the key "".
    enabled.put(name, this.value);
  }

  /**
   * Answer whether tests are disabled based on the rules.
   */
  public boolean isDisabled(String value) {
    return isAllDisabled() || isNamedDisabled(value) || isNotEnabled(value);
  }

  private boolean isAllDisabled() {
    return disabled.containsKey("all");
  }

  /**
   * Answer whether tests are disabled based on the rules.
   */
  public boolean isNamedDisabled(String value) {
    return disabled.containsKey(value.toLowerCase());
  }

  /**
   * Answer whether tests are disabled based on the rules.
   */
  public boolean isNotEnabled(String value) {
    // An enabled list excludes tests only once it has at least one entry.
    return (enabled.size() > 0) && !enabled.containsKey(value.toLowerCase());
  }

  public String getSetting(String value) {
    // Disabled entries are checked before enabled ones. Keys are stored in lower case, so the
    // lookup ignores case.
    if (disabled.containsKey(value.toLowerCase())) {
      return (String) disabled.get(value.toLowerCase());
    } else if (enabled.containsKey(value.toLowerCase())) {
      return (String) enabled.get(value.toLowerCase());
    } else {
      return "";
    }
  }

  /**
   * Splits "name#value" at the first '#', e.g. " Foo # slow " gives name "foo" and value "slow".
   * Without a '#', the whole trimmed spec is the name and the value is "".
   */
  private void parseSpec(String spec) {
    name = "";
    this.value = "";
    String value = spec.trim();
    int index = value.indexOf("#");
    if (index >= 0) {
      name = value.substring(0, index).trim();
      this.value = value.substring(index + 1).trim();
    } else if (value.length() > 0) {
      name = value;
    }
    name = name.toLowerCase();
  }

}
