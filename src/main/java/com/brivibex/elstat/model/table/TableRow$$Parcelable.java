/*
 * Writes a TableRow into an Android Parcel and rebuilds it. An IdentityCollection makes sure an
 * object met twice is written once and is referred to by key after that. Each object starts with
 * an int key. A new object's fields follow in the fixed order spans, header flag, content, and
 * read must consume them in exactly that order or every later value shifts. Span descriptors go to
 * TableSpanDescriptor$$Parcelable with the same collection, so sharing is tracked across both
 * types. A negative count or marker stands for a null field.
 */
package com.brivibex.elstat.model.table;

public class TableRow$$Parcelable implements android.os.Parcelable, org.parceler.ParcelWrapper<com.brivibex.elstat.model.table.TableRow> {

    /**
     * Android looks up this public static CREATOR field to rebuild instances from a parcel.
     */
    public static final TableRowParcelableCreator CREATOR = new TableRowParcelableCreator();

    private com.brivibex.elstat.model.table.TableRow tableRow;

    public TableRow$$Parcelable(com.brivibex.elstat.model.table.TableRow tableRow) {
        this.tableRow = tableRow;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        com.brivibex.elstat.model.table.TableRow$$Parcelable.write(tableRow, parcel, flags, new org.parceler.IdentityCollection());
    }

    /**
     * getKey returns -1 for an unseen row. In that case put registers the row before its fields
     * are written, so a nested reference back to the same row writes only the key. For example,
     * one span, header true and content ["a","b"] write: key, 1, descriptor key, field index, span
     * size, 1, 1, 2, "a", "b".
     */
    public static void write(com.brivibex.elstat.model.table.TableRow row, android.os.Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        int identity = identityMap.getKey(row);
        if (identity != -1) {
            // Already written: only its identity reference is stored
            parcel.writeInt(identity);
        } else {
            int newIdentity = identityMap.put(row);
            parcel.writeInt(newIdentity);
            if (row.getSpans() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(row.getSpans().size());
                for (com.brivibex.elstat.model.table.TableSpanDescriptor tableSpanDescriptor : row.getSpans()) {
                    com.brivibex.elstat.model.table.TableSpanDescriptor$$Parcelable.write(tableSpanDescriptor, parcel, flags, identityMap);
                }
            }
            if (row.getIsHeader() == null) {
                parcel.writeInt(-1);
            } else {
                // Two ints are written here, the presence marker 1 and then the value, so null,
                // false and true stay distinct as -1; 1,0; and 1,1.
                parcel.writeInt(1);
                parcel.writeInt(row.getIsHeader() ? 1 : 0);
            }
            if (row.getContent() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(row.getContent().size());
                for (String string : row.getContent()) {
                    parcel.writeString(string);
                }
            }
        }
    }

    @Override
    public int describeContents() {
        // 0 declares no file descriptors in the flattened contents.
        return 0;
    }

    @Override
    public com.brivibex.elstat.model.table.TableRow getParcel() {
        return tableRow;
    }

    public static com.brivibex.elstat.model.table.TableRow read(android.os.Parcel parcel, org.parceler.IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A reserved but unfilled entry means a reference cycle during construction
            if (identityMap.isReserved(identity)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.brivibex.elstat.model.table.TableRow) identityMap.get(identity);
        }
        // The row is reserved and stored before any field is read, which matches write's early
        // registration, so a later key pointing back to this row resolves to the same instance.
        int reservedIndex = identityMap.reserve();
        com.brivibex.elstat.model.table.TableRow row = new com.brivibex.elstat.model.table.TableRow();
        identityMap.put(reservedIndex, row);
        int spanCount = parcel.readInt();
        java.util.ArrayList<com.brivibex.elstat.model.table.TableSpanDescriptor> spans;
        if (spanCount < 0) {
            spans = null;
        } else {
            spans = new java.util.ArrayList<com.brivibex.elstat.model.table.TableSpanDescriptor>(spanCount);
            for (int index = 0; index < spanCount; index++) {
                spans.add(com.brivibex.elstat.model.table.TableSpanDescriptor$$Parcelable.read(parcel, identityMap));
            }
        }
        row.setSpans(spans);
        // The second readInt runs only when the marker is not negative, mirroring the one or two
        // ints that write emitted.
        Boolean isHeader = parcel.readInt() < 0
                ? null : parcel.readInt() == 1;
        row.setIsHeader(isHeader);
        int contentSize = parcel.readInt();
        java.util.ArrayList<String> content;
        if (contentSize < 0) {
            content = null;
        } else {
            content = new java.util.ArrayList<String>(contentSize);
            for (int index = 0; index < contentSize; index++) {
                content.add(parcel.readString());
            }
        }
        row.setContent(content);
        return row;
    }

    public final static class TableRowParcelableCreator implements android.os.Parcelable.Creator<com.brivibex.elstat.model.table.TableRow$$Parcelable> {

        @Override
        public com.brivibex.elstat.model.table.TableRow$$Parcelable createFromParcel(android.os.Parcel parcel) {
            // Each top-level read uses a fresh IdentityCollection, so keys never carry over
            // between separate parcels.
            return new com.brivibex.elstat.model.table.TableRow$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        @Override
        public com.brivibex.elstat.model.table.TableRow$$Parcelable[] newArray(int size) {
            return new com.brivibex.elstat.model.table.TableRow$$Parcelable[size];
        }
    }

}
