// Stand-in for Google Mobile Vision: a detected barcode.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public String displayValue;
}
