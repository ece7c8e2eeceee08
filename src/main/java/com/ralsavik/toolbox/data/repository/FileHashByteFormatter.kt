/*
 * Formats one byte as two zero-padded lowercase hex digits, e.g. 10 → "0a", -1 → "ff".
 */
package com.ralsavik.toolbox.data.repository

internal object FileHashByteFormatter : (Byte) -> CharSequence {
    override fun invoke(byte: Byte): CharSequence = "%02x".format(byte)
}
