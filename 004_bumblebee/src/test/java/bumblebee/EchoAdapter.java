package bumblebee;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Test adapter: a query evaluates to its own text, a query starting with "fail" fails.
 */
public class EchoAdapter implements Adapter {

  static List loaded = new ArrayList();

  public void load(String script) throws AdapterException {
    if (!new File(script).exists()) {
      throw new AdapterException("No such script: " + script);
    }
    loaded.add(script);
  }

  public String evaluate(String script) throws AdapterException {
    if (script.startsWith("fail")) {
      throw new AdapterException("Evaluation failed");
    }
    return script;
  }

}
