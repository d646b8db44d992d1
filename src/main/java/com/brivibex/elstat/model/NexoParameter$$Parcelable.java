/*
 * Writes a NexoParameter field by field into an Android Parcel and rebuilds it, following
 * Parceler's identity scheme. write emits a handle and then every field in a fixed order; read
 * consumes exactly that sequence. Null arrays and lists are encoded as a count of -1, booleans as
 * 1 or 0, and enums by name. Description-table rows go through TableRow$$Parcelable with the same
 * IdentityCollection, so a row object that appears more than once is written once and read back as
 * one object. writeToParcel and the CREATOR each start with a fresh identity map.
 */
package com.brivibex.elstat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivibex.elstat.model.table.TableRow;
import com.brivibex.elstat.model.table.TableRow$$Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NexoParameter$$Parcelable implements Parcelable, ParcelWrapper<NexoParameter> {

    private NexoParameter nexoParameter;

    public NexoParameter$$Parcelable(NexoParameter nexoParameter) {
        this.nexoParameter = nexoParameter;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        write(nexoParameter, parcel, i, new IdentityCollection());
    }

    /**
     * parameter must not be null when getKey returns -1. Every field below is read back in exactly this
     * order, so adding, removing or reordering one needs the same change in read, or later fields
     * are misread.
     */
    public static void write(NexoParameter parameter, Parcel parcel, int i, IdentityCollection identityMap) {
        // A handle other than -1 means this parameter was already written into the parcel, so only
        // the handle is emitted.
        int handle = identityMap.getKey(parameter);
        if (handle != -1) {
            parcel.writeInt(handle);
        } else {
            parcel.writeInt(identityMap.put(parameter));
            parcel.writeString(parameter.getLongDescription());
            // A null array is written as -1 and an empty one as 0, so read can tell them apart;
            // {3, 7} is written as 2, 3, 7.
            if (parameter.getAllowedValues() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(parameter.getAllowedValues().length);
                for (int allowedValue : parameter.getAllowedValues()) {
                    parcel.writeInt(allowedValue);
                }

            }
            parcel.writeString(parameter.getCode());
            // Booleans go in as 1 or 0; read treats only 1 as true.
            parcel.writeInt(parameter.isVisible() ? 1 : 0);
            parcel.writeString(parameter.getUnitName());
            if (parameter.getDescriptionTable() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(parameter.getDescriptionTable().size());
                for (TableRow tableRow : parameter.getDescriptionTable()) {
                    // Passing the shared identityMap lets a row that was already written in this
                    // parcel be emitted as a handle only.
                    TableRow$$Parcelable.write(tableRow, parcel, i, identityMap);
                }
            }
            parcel.writeInt(parameter.isOffset() ? 1 : 0);
            parcel.writeInt(parameter.getMax());
            parcel.writeInt(parameter.getConfiguration());
            parcel.writeString(parameter.getDescriptionTableAlternativeForNode());
            parcel.writeString(parameter.getDescription());
            NexoParameter.ParameterType parameterType = parameter.getType();
            // A null type is written as a null string, so read can restore null instead of keeping
            // the field's SEEK_BAR default.
            parcel.writeString(parameterType == null ? null : parameterType.name());
            parcel.writeString(parameter.getUnitNamePluralOther());
            parcel.writeInt(parameter.getDefault());
            if (parameter.getStringValues() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(parameter.getStringValues().length);
                for (String stringValue : parameter.getStringValues()) {
                    parcel.writeString(stringValue);
                }
            }
            parcel.writeInt(parameter.getMin());
            NexoParameter.ValueType valueType = parameter.getValueType();
            parcel.writeString(valueType != null ? valueType.name() : null);
            parcel.writeInt(parameter.getId());
            parcel.writeInt(parameter.getValue());
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public NexoParameter getParcel() {
        return nexoParameter;
    }

    public static final class NexoParameterCreator implements Creator {

        public NexoParameterCreator() {
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return createParcelable(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return newParcelableArray(size);
        }

        public NexoParameter$$Parcelable createParcelable(Parcel parcel) {
            // Each parcel read starts with an empty identity map, matching the fresh one
            // writeToParcel used.
            return new NexoParameter$$Parcelable(NexoParameter$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public NexoParameter$$Parcelable[] newParcelableArray(int size) {
            return new NexoParameter$$Parcelable[size];
        }
    }

    /**
     * Android finds this public static CREATOR field to recreate the wrapper from a parcel.
     */
    public static final NexoParameterCreator CREATOR = new NexoParameterCreator();


    public static NexoParameter read(Parcel parcel, IdentityCollection identityMap) {
        NexoParameter parameter;

        int handle = parcel.readInt();
        if (identityMap.containsKey(handle)) {
            // A reserved handle belongs to a parameter that is still being filled in, so returning
            // it would expose a half-built object; the read stops with an exception.
            if (identityMap.isReserved(handle)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }

            parameter = (NexoParameter) identityMap.get(handle);
        } else {
            int id = identityMap.reserve();
            parameter = new NexoParameter();
            // The new parameter is handed to identityMap under the id from reserve() before any field is
            // read.
            identityMap.put(id, parameter);
            parameter.setLongDescription(parcel.readString());
            int [] allowedValues;
            int allowedValuesCount = parcel.readInt();
            // A negative count stands for the null that write encoded as -1; zero gives an empty
            // array, not null.
            if (allowedValuesCount < 0) {
                allowedValues = null;
            } else {
                allowedValues = new int[allowedValuesCount];
                for (int index = 0; index < allowedValuesCount; index++) {
                    allowedValues[index] = parcel.readInt();
                }
            }
            parameter.setAllowedValues(allowedValues);
            parameter.setCode(parcel.readString());
            parameter.setVisible(parcel.readInt() == 1);
            parameter.setUnitName(parcel.readString());
            ArrayList<TableRow> descriptionTable;
            int descriptionTableCount = parcel.readInt();
            if (descriptionTableCount < 0) {
                descriptionTable = null;
            } else {
                // The list is sized to the count up front, and each row is read with the shared
                // identity map, so a repeated row handle returns the same TableRow.
                descriptionTable = new ArrayList<TableRow>(descriptionTableCount);
                for (int index = 0; index < descriptionTableCount; index++) {
                    descriptionTable.add(TableRow$$Parcelable.read(parcel, identityMap));
                }
            }
            parameter.setDescriptionTable(descriptionTable);
            parameter.setOffset(parcel.readInt() == 1);
            parameter.setMax(parcel.readInt());
            parameter.setConfiguration(parcel.readInt());
            parameter.setDescriptionTableAlternativeForNode(parcel.readString());
            parameter.setDescription(parcel.readString());
            String typeName = parcel.readString();
            // valueOf throws IllegalArgumentException for a name that is not a current
            // ParameterType constant, which aborts the read.
            NexoParameter.ParameterType type = typeName == null ? null : NexoParameter.ParameterType.valueOf(typeName);
            parameter.setType(type);
            parameter.setUnitNamePluralOther(parcel.readString());
            parameter.setDefault(parcel.readInt());
            String [] stringValues;
            int stringValuesCount = parcel.readInt();
            // Same -1 convention as the other arrays; null strings inside the array come back as
            // null.
            if (stringValuesCount < 0) {
                stringValues = null;
            } else {
                stringValues = new String[stringValuesCount];
                for (int index = 0; index < stringValuesCount; index++) {
                    stringValues[index] = parcel.readString();
                }
            }
            parameter.setStringValues(stringValues);
            parameter.setMin(parcel.readInt());
            String valueTypeName = parcel.readString();
            // Decoded by name like the parameter type; a null name leaves the value type null.
            NexoParameter.ValueType valueType = valueTypeName != null ? NexoParameter.ValueType.valueOf(valueTypeName) : null;
            parameter.setValueType(valueType);
            parameter.setId(parcel.readInt());
            // id and value are the last two ints; anything added at the end of write must be read
            // after them here too.
            parameter.setValue(parcel.readInt());
        }

        return parameter;
    }
}
