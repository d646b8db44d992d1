/*
 * Writes a TableSpanDescriptor into an Android Parcel and rebuilds it, sharing an
 * IdentityCollection with TableRow$$Parcelable when called from there. A first occurrence is
 * encoded as its int key followed by field index and span size; a repeat occurrence is the key
 * alone. Reading takes the key and returns the already-built instance for a known key. Otherwise
 * it creates, registers and fills a new one.
 */
package com.brivibex.elstat.model.table;

public class TableSpanDescriptor$$Parcelable implements android.os.Parcelable, org.parceler.ParcelWrapper<com.brivibex.elstat.model.table.TableSpanDescriptor> {

    /**
     * Android requires this public static CREATOR field to rebuild the Parcelable.
     */
    public static final TableSpanDescriptorParcelableCreator CREATOR = new TableSpanDescriptorParcelableCreator();

    private com.brivibex.elstat.model.table.TableSpanDescriptor tableSpanDescriptor;

    public TableSpanDescriptor$$Parcelable(com.brivibex.elstat.model.table.TableSpanDescriptor tableSpanDescriptor) {
        this.tableSpanDescriptor = tableSpanDescriptor;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        com.brivibex.elstat.model.table.TableSpanDescriptor$$Parcelable.write(tableSpanDescriptor, parcel, flags, new org.parceler.IdentityCollection());
    }

    /**
     * The descriptor must be non-null, since a first occurrence calls its getters. For example, a
     * first descriptor with field index 2 and span size 3 writes key, 2, 3; writing the same
     * object again with the same collection adds only the key.
     */
    public static void write(com.brivibex.elstat.model.table.TableSpanDescriptor descriptor, android.os.Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        int identity = identityMap.getKey(descriptor);
        if (identity != -1) {
            // Already written: only its identity reference is stored
            parcel.writeInt(identity);
        } else {
            int newIdentity = identityMap.put(descriptor);
            parcel.writeInt(newIdentity);
            parcel.writeInt(descriptor.getFieldIndex());
            parcel.writeInt(descriptor.getSpanSize());
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flag is 0.
        return 0;
    }

    @Override
    public com.brivibex.elstat.model.table.TableSpanDescriptor getParcel() {
        return tableSpanDescriptor;
    }

    public static com.brivibex.elstat.model.table.TableSpanDescriptor read(android.os.Parcel parcel, org.parceler.IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A reserved but unfilled entry means a reference cycle during construction
            if (identityMap.isReserved(identity)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.brivibex.elstat.model.table.TableSpanDescriptor) identityMap.get(identity);
        }
        // The instance is registered before its ints are read, which mirrors write, where the key
        // was assigned before the fields.
        int reservedIndex = identityMap.reserve();
        com.brivibex.elstat.model.table.TableSpanDescriptor descriptor = new com.brivibex.elstat.model.table.TableSpanDescriptor();
        identityMap.put(reservedIndex, descriptor);
        // Fields are read in the order they were written: field index, then span size.
        int fieldIndex = parcel.readInt();
        descriptor.setFieldIndex(fieldIndex);
        int spanSize = parcel.readInt();
        descriptor.setSpanSize(spanSize);
        return descriptor;
    }

    public final static class TableSpanDescriptorParcelableCreator implements android.os.Parcelable.Creator<com.brivibex.elstat.model.table.TableSpanDescriptor$$Parcelable> {

        @Override
        public com.brivibex.elstat.model.table.TableSpanDescriptor$$Parcelable createFromParcel(android.os.Parcel parcel) {
            // A fresh IdentityCollection per call limits key sharing to one top-level read.
            return new com.brivibex.elstat.model.table.TableSpanDescriptor$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        @Override
        public com.brivibex.elstat.model.table.TableSpanDescriptor$$Parcelable[] newArray(int size) {
            return new com.brivibex.elstat.model.table.TableSpanDescriptor$$Parcelable[size];
        }
    }

}
