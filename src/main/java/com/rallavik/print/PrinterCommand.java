package com.rallavik.print;

import java.io.UnsupportedEncodingException;

public class PrinterCommand {

    /** ESC J n: prints the buffer and feeds the paper by n dots. */
    public static byte[] POS_Set_PrtAndFeedPaper(int feed) {
        return new byte[]{0x1B, 0x4A, (byte) feed};
    }

    /**
     * ESC Z v r k nL nH d1..dn: prints text as a QR code of the given version, error correction
     * level and magnification.
     */
    public static byte[] getBarCommand(String text, int version, int errorCorrectionLevel,
                                       int magnification) throws UnsupportedEncodingException {
        byte[] data = text.getBytes("GBK");
        byte[] command = new byte[data.length + 7];
        command[0] = 0x1B;
        command[1] = 0x5A;
        command[2] = (byte) version;
        command[3] = (byte) errorCorrectionLevel;
        command[4] = (byte) magnification;
        command[5] = (byte) (data.length & 0xFF);
        command[6] = (byte) ((data.length >> 8) & 0xFF);
        System.arraycopy(data, 0, command, 7, data.length);
        return command;
    }
}
