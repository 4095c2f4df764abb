// Part of the wallet service stand-in: bech32 encoding (BIP-173), used for LNURL links and on-chain deposit addresses.
package walletstub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public final class Bech32Encoder
{
    public static final String CHARSET = "qpzry9x8gf2tvdw0s3jn54khce6mua7l";
    private static final int[] GENERATOR = {0x3b6a57b2, 0x26508e6d, 0x1ea119fa, 0x3d4233dd, 0x2a1462b3};

    private Bech32Encoder()
    {
    }

    /** "LNURL1..." for a URL (LUD-01). */
    public static String lnurl(String url)
    {
        return encode("lnurl", toFiveBit(url.getBytes(StandardCharsets.UTF_8))).toUpperCase();
    }

    /** A segwit version-0 address for a 20-byte program, e.g. "bc1q...". */
    public static String segwitAddress(String hrp, byte[] program)
    {
        byte[] five = toFiveBit(program);
        byte[] data = new byte[five.length + 1];
        System.arraycopy(five, 0, data, 1, five.length);
        return encode(hrp, data);
    }

    /**
     * No length limit is applied here, while BIP-173 caps a bech32 string at 90 characters; LNURL
     * links are often longer.
     */
    public static String encode(String hrp, byte[] data)
    {
        byte[] values = new byte[data.length + 6];
        System.arraycopy(data, 0, values, 0, data.length);
        int mod = polymod(hrp, values) ^ 1;
        for (int i = 0; i < 6; i++)
            values[data.length + i] = (byte) ((mod >>> (5 * (5 - i))) & 31);
        StringBuilder sb = new StringBuilder(hrp).append('1');
        for (byte v : values)
            sb.append(CHARSET.charAt(v));
        return sb.toString();
    }

    private static int polymod(String hrp, byte[] values)
    {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (char c : hrp.toCharArray())
            all.write(c >> 5);
        all.write(0);
        for (char c : hrp.toCharArray())
            all.write(c & 31);
        all.write(values, 0, values.length);
        int chk = 1;
        for (byte b : all.toByteArray()) {
            int top = chk >>> 25;
            chk = ((chk & 0x1ffffff) << 5) ^ b;
            for (int i = 0; i < 5; i++)
                if (((top >>> i) & 1) != 0)
                    chk ^= GENERATOR[i];
        }
        return chk;
    }

    private static byte[] toFiveBit(byte[] in)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int acc = 0, bits = 0;
        for (byte b : in) {
            acc = (acc << 8) | (b & 0xff);
            bits += 8;
            while (bits >= 5) {
                bits -= 5;
                out.write((acc >>> bits) & 31);
            }
        }
        if (bits > 0)
            out.write((acc << (5 - bits)) & 31);
        return out.toByteArray();
    }
}
