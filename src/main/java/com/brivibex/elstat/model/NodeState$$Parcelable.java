/*
 * Lets a NodeState travel through an Android Parcel by writing its progress and state, then
 * rebuilding it in the same order. The static write and read methods pass one IdentityCollection
 * through a whole parcel. An instance seen before is written as its identity alone, and on reading
 * it comes back as the object already built. Each top-level writeToParcel and createFromParcel
 * starts with a fresh collection, so identities only match within one parcel.
 */
package com.brivibex.elstat.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NodeState$$Parcelable
    implements Parcelable, ParcelWrapper<com.brivibex.elstat.model.NodeState>
{

    private NodeState nodeState;

    /**
     * Android finds this static CREATOR field by name to rebuild the wrapper from a parcel.
     */
    public final static NodeState$$Parcelable.Creator CREATOR = new NodeState$$Parcelable.Creator();

    public NodeState$$Parcelable(NodeState nodeState) {
        this.nodeState = nodeState;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(android.os.Parcel parcel, int flags) {
        write(nodeState, parcel, flags, (new IdentityCollection()));
    }

    public static void write(NodeState nodeState, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(nodeState);
        // -1 means the instance is new to this parcel; otherwise only its identity is written, so
        // repeated references stay one object.
        if (identity!= -1) {
            parcel .writeInt(identity);
        } else {
            parcel .writeInt(identityMap.put(nodeState));
            parcel .writeInt(nodeState.getProgress());
            com.brivibex.elstat.model.NodeState.State s = nodeState.getState();
            // State goes out as its enum name; reading back a name that no constant matches makes
            // Enum.valueOf throw.
            parcel .writeString((((s) == null)?null:((s).name())));
        }
    }

    public NodeState getParcel() {
        return nodeState;
    }

    public static NodeState read(android.os.Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        NodeState nodeState;
        if (identityMap .containsKey(identity)) {
            // A reserved identity belongs to an object still being filled, so meeting it again
            // means a reference loop and reading stops.
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                nodeState = ((NodeState)( identityMap .get(identity)));
            }
        } else {
            int reservedIdentity = identityMap .reserve();
            nodeState = new NodeState();
            identityMap .put(reservedIdentity, nodeState);
            // Fields are read in exactly the order write emits them: progress first, then the
            // state name.
            nodeState .setProgress(parcel .readInt());
            String stateName = parcel .readString();
            nodeState .setState((((stateName) == null)?null:(Enum.valueOf(com.brivibex.elstat.model.NodeState.State.class, stateName))));
        }
        return nodeState;
    }

    public final static class Creator
        implements Parcelable.Creator<NodeState$$Parcelable>
    {


        public NodeState$$Parcelable createFromParcel(Parcel parcel) {
            return new NodeState$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public NodeState$$Parcelable[] newArray(int size) {
            return new NodeState$$Parcelable[size] ;
        }

    }

}
