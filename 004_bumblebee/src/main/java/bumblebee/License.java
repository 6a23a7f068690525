/*
 * Holds the fields of a license record, parses and formats expiration dates in dashed
 * month-day-year form, and computes days left. An expiration of 'NEVER' sets a flag and leaves the
 * Calendar null, so the date methods are meant only for expiring licenses. equals compares every
 * field, including the key. toString joins all fields but the key with colons.
 */
package bumblebee;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

public class License {
  private String licensee;
  private String company;
  private String email;
  private String product;
  private String serialNumber;
  private String licenseKey;
  private boolean neverExpires = false;
  private Calendar expiration;

  /**
   * One formatter is shared by all instances; the static block gives it the same month-day-year
   * pattern that parseDate reads.
   */
  private static SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance();

  static {
    dateFormat.applyPattern("MM-dd-yyyy");
  }

  public void setLicensee(String newLicensee) {
    licensee = newLicensee;
  }

  public String getLicensee() {
    return licensee;
  }

  public void setCompany(String newCompany) {
    company = newCompany;
  }

  public String getCompany() {
    return company;
  }

  public void setEmail(String newEmail) {
    email = newEmail;
  }

  public String getEmail() {
    return email;
  }

  public void setProduct(String newProduct) {
    product = newProduct;
  }

  public String getProduct() {
    return product;
  }

  public void setSerialNumber(String newSerialNumber) {
    serialNumber = newSerialNumber;
  }

  public String getSerialNumber() {
    return serialNumber;
  }

  public void setExpiration(String newExpiration) {
    // Case-insensitive, so 'never' also counts.
    if (newExpiration.equalsIgnoreCase("NEVER")) {
      neverExpires = true;
    } else {
      expiration = parseDate(newExpiration);
    }
  }

  /**
   * Parse a date in the 'mm-dd-yyyy' format
   */
  public static Calendar parseDate(String value) {
    // Starts from the current time, so fields not set here, such as hour and minute, keep their
    // current values.
    Calendar calendar = Calendar.getInstance();
    StringTokenizer tokenizer = new StringTokenizer(value, "-");
    // Calendar months start at 0, so a first token of 12 becomes month 11. Fewer than three tokens
    // throw NoSuchElementException, and non-numeric tokens throw NumberFormatException.
    int month = Integer.parseInt(tokenizer.nextToken()) - 1;
    int day = Integer.parseInt(tokenizer.nextToken());
    int year = Integer.parseInt(tokenizer.nextToken());
    calendar.set(Calendar.MONTH, month);
    calendar.set(Calendar.DAY_OF_MONTH, day);
    calendar.set(Calendar.YEAR, year);
    return calendar;
  }

  public int daysUntilExpiration() {
    // Subtracts day-of-year numbers only: expiration on day 40 and today on day 30 give 10.
    // Callers check isNeverExpires first, because expiration is null then.
    int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    int expires = getExpiration().get(Calendar.DAY_OF_YEAR);
    return expires - today;
  }

  public Calendar getExpiration() {
    return expiration;
  }

  public String describeExpiration() {
    if (isNeverExpires()) {
      return "NEVER";
    } else {
      return formatDate(expiration);
    }
  }

  public static String formatDate(Calendar calendar) {
    return dateFormat.format(calendar.getTime());
  }

  public boolean isNeverExpires() {
    return neverExpires;
  }

  public void setLicenseKey(String newLicenseKey) {
    licenseKey = newLicenseKey;
  }

  public String getLicenseKey() {
    return licenseKey;
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(getLicensee());
    buffer.append(":");
    buffer.append(getCompany());
    buffer.append(":");
    buffer.append(getEmail());
    buffer.append(":");
    buffer.append(getProduct());
    buffer.append(":");
    buffer.append(getSerialNumber());
    buffer.append(":");
    buffer.append(describeExpiration());
    return buffer.toString();
  }

  public boolean equals(Object object) {
    if (!(object instanceof License)) {
      return false;
    }
    License license = (License) object;
    if (!getLicensee().equals(license.getLicensee())) {
      return false;
    }
    if (!getCompany().equals(license.getCompany())) {
      return false;
    }
    if (!getEmail().equals(license.getEmail())) {
      return false;
    }
    if (!getProduct().equals(license.getProduct())) {
      return false;
    }
    if (!getSerialNumber().equals(license.getSerialNumber())) {
      return false;
    }
    // Compares formatted expirations, so two never-expiring licenses match, and dated ones match
    // by calendar day whatever the time.
    if (!describeExpiration().equals(license.describeExpiration())) {
      return false;
    }
    if (!getLicenseKey().equals(license.getLicenseKey())) {
      return false;
    }
    return true;
  }
}
