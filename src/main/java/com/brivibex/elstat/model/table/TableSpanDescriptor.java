/*
 * Parceler-annotated pair of a field index and a span size, copied through the parcel as two ints
 * in that order; TableRow holds a list of these.
 */
package com.brivibex.elstat.model.table;

import org.parceler.Parcel;

@Parcel()
public class TableSpanDescriptor implements Cloneable {

    private int mFieldIndex;
    private int mSpanSize;


    public int getFieldIndex() {
        return mFieldIndex;
    }

    public void setFieldIndex(int fieldIndex) {
        mFieldIndex = fieldIndex;
    }

    public int getSpanSize() {
        return mSpanSize;
    }

    public void setSpanSize(int spanSize) {
        mSpanSize = spanSize;
    }
}
