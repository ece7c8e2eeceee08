package com.ralsavik.toolbox.data.repository

/**
 * Форматирует байт как две шестнадцатеричные цифры в нижнем регистре.
 */
internal object HexByteFormatter : (Byte) -> CharSequence {
    /**
     * Negative bytes print as their unsigned value: -1 gives ff.
     */
    override fun invoke(b: Byte): CharSequence =
        "%02x".format(b)
}
