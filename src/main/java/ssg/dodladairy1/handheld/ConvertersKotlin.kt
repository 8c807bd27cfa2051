/*
 * Converts byte arrays to uppercase hex text, or to text with one character per byte, optionally
 * using only the first length bytes.
 */
package ssg.dodladairy1.handheld

private fun byteToHex(byteVal: Byte): String {
    // For a Byte, %02x formats negative values as unsigned, so -1 becomes "ff" and then "FF".
    return String.format("%02x", byteVal).toUpperCase()
}

fun byteArrayToHex(bytes: ByteArray, length: Int = bytes.size): String {
    val stringBuilder = StringBuilder()
    for ((i, byteVal) in bytes.withIndex()) {
        if (i >= length) break
        stringBuilder.append(byteToHex(byteVal))
    }
    return stringBuilder.toString()
}

fun hexArrToString(bytes: ByteArray, length: Int = bytes.size): String {
    val stringBuilder = StringBuilder()

    for (i in 0 until length) {
        // Masking maps each byte to 0..255, so -1 becomes char 255; length must not exceed
        // bytes.size.
        stringBuilder.append((bytes[i].toInt() and 0xff).toChar())
    }
    return stringBuilder.toString()
}
