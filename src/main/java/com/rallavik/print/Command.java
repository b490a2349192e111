package com.rallavik.print;

/**
 * ESC/POS commands. The caller sets the third byte (n) of ESC_Align and GS_ExclamationMark before
 * each send.
 */
public class Command {
    /** ESC a n: alignment, 0 left, 1 centre, 2 right. */
    public static byte[] ESC_Align = new byte[]{0x1B, 0x61, 0x00};
    /** GS ! n: character size, width in the high nibble and height in the low one. */
    public static byte[] GS_ExclamationMark = new byte[]{0x1D, 0x21, 0x00};
    /** GS V m n: feed the paper by n and cut it. */
    public static byte[] GS_V_m_n = new byte[]{0x1D, 0x56, 0x42, 0x00};
}
