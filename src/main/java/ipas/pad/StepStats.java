/*
 * Totals the left and right numbers of "left:right" string values across the table; every value
 * must contain a colon and parse as integers on both sides.
 */
package ipas.pad;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A table whose values are "left:right" number pairs.
 */
public class StepStats extends Hashtable {

  public int sumLeft() {
    int left = 0;
    Enumeration each = elements();
    while( each.hasMoreElements() ) {
      String next = (String) each.nextElement();
      String nums = next.substring(0, next.indexOf(':'));
      left += Integer.parseInt( nums );
    }
    return left;
  }
  public int countPositive() {
    int positives = 0;
    Enumeration each = elements();
    while( each.hasMoreElements() ) {
      String next = (String) each.nextElement();
      String nums = next.substring(0, next.indexOf(':'));
      if (Integer.parseInt( nums )>0) {
        positives++;
      }
    }
    return positives;
  }
  public int sumRight() {
    int right = 0;
    Enumeration each = elements();
    while( each.hasMoreElements() ) {
      String next = (String) each.nextElement();
      String nums = next.substring(next.indexOf(':')+1);
      right += Integer.parseInt( nums );
    }
    return right;
  }
  public int getEntryCount() {
    return size();
  }
  public int getPercentage() {
    int right = sumRight();
    if (right == 0) {
      return 0;
    }
    // Integer percentage of the left total over the right total, e.g. values 3:4 and 1:4 give
    // 100*4/8 = 50; a zero right total returns 0.
    return (100 * sumLeft() / right );
  }
}
