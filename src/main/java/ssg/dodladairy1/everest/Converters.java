/*
 * Formats byte arrays as uppercase hexadecimal, two characters per byte with no separators. Both
 * public methods give identical output through the shared per-byte formatter.
 */
package ssg.dodladairy1.everest;

public final class Converters {
    private static String byteToHex( byte b ) {
        // Masking with 0xff makes -1 print as FF rather than a sign-extended value.
        return String.format("%02x", b & 0xff ).toUpperCase();
    }

    public static String byteArrayToHex(byte[] r) {
        StringBuilder sb = new StringBuilder();
        for (byte b : r) {
            sb.append(byteToHex(b));
        }
        return sb.toString();
    }

    public static String hexArrToString(byte[] data) {
        StringBuilder builder = new StringBuilder();

        for (byte datum : data) {
            builder.append(Converters.byteToHex(datum));
        }
        return builder.toString();
    }
}
