/*
 * Offers writeBytes, whose body is empty, so calling it changes nothing.
 */
package media.extractor;

import com.vallania.sdk.video.guava.ck;
import com.vallania.sdk.video.guava.ua;

public abstract class DataWriter {

  public static void writeBytes(ua target, byte[] buffer, ck encryption) {}
}
