/*
 * Parceler-annotated table row made of text cells, span descriptors and a header flag, and any of
 * these may be null. TableRow$$Parcelable builds it with the no-argument constructor and fills it
 * through these setters.
 */
package com.brivibex.elstat.model.table;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class TableRow implements Cloneable {

    private ArrayList<String> mContent;
    private ArrayList<TableSpanDescriptor> mSpans;
    /**
     * Boxed so that null, true and false all survive the parcel round trip.
     */
    private Boolean mIsHeader;

    public ArrayList<String> getContent() {
        return mContent;
    }

    public void setContent(ArrayList<String> content) {
        this.mContent = content;
    }

    public ArrayList<TableSpanDescriptor> getSpans() {
        return mSpans;
    }

    public void setSpans(ArrayList<TableSpanDescriptor> spans) {
        mSpans = spans;
    }

    public Boolean getIsHeader() {
        return mIsHeader;
    }

    public void setIsHeader(Boolean isHeader) {
        this.mIsHeader = isHeader;
    }
}
