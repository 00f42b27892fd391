/*
 * Shared date formatters for the views. They use English locale names and the default time zone.
 * The 'Z' in the second pattern is literal text.
 */
package bratatix.wp.view;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DisplayConstants {

  public static final SimpleDateFormat SIMPLE_DATE_FORMAT_TIME_DATE = new SimpleDateFormat("HH:mm:ss yyyy-MM-dd", Locale.ENGLISH);
  public static final SimpleDateFormat SIMPLE_DATE_FORMAT_DATE_TIME_TZ = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
  public static final SimpleDateFormat SIMPLE_DATE_FORMAT_YYYYMMDDTHHMMSS = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ENGLISH);

}
