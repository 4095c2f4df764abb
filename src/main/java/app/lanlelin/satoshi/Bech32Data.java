/*
 * Holds a human-readable part, an array of 5-bit values and an encoding kind, and repacks the
 * values into a byte string. Equality and hashing use all three fields, and the array is compared
 * by content.
 */
package app.lanlelin.satoshi;

import java.util.Arrays;
import java.util.Objects;

public class Bech32Data
{
  public String hrp;
  public char[] data;
  public Encoding encoding = Encoding.INVALID;

  public enum Encoding { INVALID, BECH32, BECH32M }

  public Bech32Data() {}

  public Bech32Data(String hrp, char[] data, Encoding encoding) {
    this.hrp = hrp;
    this.data = data;
    this.encoding = encoding;
  }

  /**
   * Shifts each value into a 32-bit buffer just below the bits already held, and emits the top
   * byte each time eight bits are held. So 8 values give 40 bits and 5 bytes, while 3 values give
   * 1 byte and drop the last 7 bits. Any exception, such as one from a null array, returns null.
   */
  public String decodeFiveBit(char[] conv) {
      try {
        int offset = 0;
        int bitBuffer = 0;
        int bitCount = 0;

        byte[] resultBytes = new byte[(conv.length * 5) / 8];

        for (int i = 0; i < conv.length; ++i)
        {
            bitBuffer |= conv[i] << 27 - bitCount;

            bitCount += 5;

            if (bitCount >= 8)
            {
                resultBytes[offset++] = (byte)(bitBuffer >>> 24);

                bitBuffer <<= 8;
                bitCount -= 8;
            }
        }

        return new String(resultBytes, 0, resultBytes.length);
      } catch(Exception e) {}
    return null;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o)
        return true;
    if ((o == null) || (Bech32Data.class != o.getClass()))
        return false;

    Bech32Data other = (Bech32Data)o;

    return this.hrp.equals(other.hrp) &&
            Arrays.equals(this.data, other.data) &&
            (this.encoding == other.encoding);
  }

  @Override
   public int hashCode() {
       final int firstPrime = 31;
       int result = Objects.hash(hrp, encoding);
       result = firstPrime * result + Arrays.hashCode(data);
       return result;
   }

}
