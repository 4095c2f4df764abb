package app.lanlelin.satoshi;

import java.util.Arrays;
import java.util.Locale;

/**
 * Bech32 / Bech32m decoder (BIP-173 / BIP-350) without the 90 character limit, since LNURLs are
 * longer. Any failure gives an INVALID Bech32Data with null data, so the caller shows its error.
 */
public class Bech32
{
    private static final String CHARSET = "qpzry9x8gf2tvdw0s3jn54khce6mua7l";

    private static final int BECH32M_CONST = 0x2bc830a3;

    /**
     * Checksum over the expanded hrp followed by the data values.
     */
    private static int polymod(char[] values)
    {
        final int[] gen = {0x3b6a57b2, 0x26508e6d, 0x1ea119fa, 0x3d4233dd, 0x2a1462b3};
        int chk = 1;
        for (char v : values)
        {
            // The checksum stays within 30 bits: top takes the 5 high bits, and the mask keeps the
            // 25 low ones before v is shifted in.
            int top = chk >>> 25;
            chk = ((chk & 0x1ffffff) << 5) ^ v;
            for (int i = 0; i < 5; i++)
            {
                if (((top >>> i) & 1) != 0)
                {
                    chk ^= gen[i];
                }
            }
        }
        return chk;
    }

    /**
     * Splits the string at its last '1' into hrp and 5-bit data; the 6 checksum values are left out
     * of the returned data. Mixed case is rejected.
     */
    public static Bech32Data decode(String str)
    {
        try
        {
            String lower = str.toLowerCase(Locale.ROOT);
            // Digits and '1' have no case, so an all-digit string passes as either; only letters
            // in both cases are rejected.
            if (!str.equals(lower) && !str.equals(str.toUpperCase(Locale.ROOT)))
            {
                return new Bech32Data();
            }
            str = lower;
            int pos = str.lastIndexOf('1');
            // pos < 1 rejects an empty hrp; pos + 7 > length requires at least 6 characters after
            // the separator for the checksum.
            if (pos < 1 || pos + 7 > str.length())
            {
                return new Bech32Data();
            }
            String hrp = str.substring(0, pos);
            int hrpLength = hrp.length();
            int dataLength = str.length() - pos - 1;
            // hrp high bits, a zero, hrp low bits, then the data values
            char[] values = new char[hrpLength * 2 + 1 + dataLength];
            for (int i = 0; i < hrpLength; i++)
            {
                char c = hrp.charAt(i);
                // Only printable ASCII is allowed in the hrp.
                if (c < 33 || c > 126)
                {
                    return new Bech32Data();
                }
                values[i] = (char) (c >> 5);
                values[hrpLength + 1 + i] = (char) (c & 31);
            }
            char[] data = new char[dataLength];
            for (int i = 0; i < dataLength; i++)
            {
                // Input was lowered above, so the lowercase charset is enough.
                int v = CHARSET.indexOf(str.charAt(pos + 1 + i));
                if (v < 0)
                {
                    return new Bech32Data();
                }
                data[i] = (char) v;
                values[hrpLength * 2 + 1 + i] = (char) v;
            }
            int check = polymod(values);
            Bech32Data.Encoding encoding;
            // Which constant matched tells the variant, and the caller gets it in the result.
            if (check == 1)
            {
                encoding = Bech32Data.Encoding.BECH32;
            }
            else if (check == BECH32M_CONST)
            {
                encoding = Bech32Data.Encoding.BECH32M;
            }
            else
            {
                return new Bech32Data();
            }
            // The last 6 values are the checksum; exactly 6 data characters give empty data.
            return new Bech32Data(hrp, Arrays.copyOfRange(data, 0, dataLength - 6), encoding);
        }
        catch (Exception e)
        {
        }
        return new Bech32Data();
    }
}
