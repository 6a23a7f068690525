/*
 * Counts passes, failures and errors per name. The record methods fetch or create a child
 * Statistics for the name and raise only the child's counter. The getTotal methods sum over the
 * children, while the plain getters read an object's own counters, which the root's record calls
 * never touch. The run duration is kept on the root.
 */
package bumblebee;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Gather statistics.
 */
public class Statistics {

  private int passed = 0;
  private int failed = 0;
  private int errors = 0;
  private long duration = 0;
  private Map children = new HashMap();

  public double getTotalPassRate() {
    // An empty run gives 0 instead of dividing by zero. With recordPassed("a") twice and
    // recordFailed("b") once, the total count is 3, total passed is 2 and the rate is about 0.667.
    if (getTotalCount() == 0) return 0;
    return (double) getTotalPassed() / (double) getTotalCount();
  }

  public double getPassRate() {
    if (getCount() == 0) return 0;
    return (double) getPassed() / (double) getCount();
  }

  public int getTotalCount() {
    int count = 0;
    Collection stats = children.values();
    for (Iterator iterator = stats.iterator(); iterator.hasNext();) {
      Statistics stat = (Statistics) iterator.next();
      count += stat.getCount();
    }
    return count;
  }

  public int getCount() {
    return passed + failed + errors;
  }

  public int getTotalPassed() {
    int count = 0;
    Collection stats = children.values();
    for (Iterator iterator = stats.iterator(); iterator.hasNext();) {
      Statistics stat = (Statistics) iterator.next();
      count += stat.getPassed();
    }
    return count;
  }

  public int getPassed() {
    return passed;
  }

  public void recordPassed(String value) {
    getOrCreateChild(value).passed++;
  }

  public int getTotalFailed() {
    int count = 0;
    Collection stats = children.values();
    for (Iterator iterator = stats.iterator(); iterator.hasNext();) {
      Statistics stat = (Statistics) iterator.next();
      count += stat.getFailed();
    }
    return count;
  }

  public int getFailed() {
    return failed;
  }

  public void recordFailed(String value) {
    getOrCreateChild(value).failed++;
  }

  public int getTotalErrors() {
    int count = 0;
    Collection stats = children.values();
    for (Iterator iterator = stats.iterator(); iterator.hasNext();) {
      Statistics stat = (Statistics) iterator.next();
      count += stat.getErrors();
    }
    return count;
  }

  public int getErrors() {
    return errors;
  }

  public void recordError(String value) {
    getOrCreateChild(value).errors++;
  }

  public long getDuration() {
    return duration;
  }

  public void setDuration(long value) {
    duration = value;
  }

  public List getChildNames() {
    // Returns a copy, so changing it doesn't touch the map; getChildren returns the live map.
    return new ArrayList(children.keySet());
  }

  public Map getChildren() {
    return children;
  }

  /**
   * Names are map keys, so the same name always reaches the same child.
   */
  public Statistics getOrCreateChild(String value) {
    Statistics stats = (Statistics) children.get(value);
    if (stats == null) {
      stats = new Statistics();
      children.put(value, stats);
    }
    return stats;
  }

}
