/*
 * Wraps a WizardType enum value so it can travel through an Android Parcel as an integer identity
 * key followed, the first time only, by the constant's name. write and read each use an
 * IdentityCollection, so a value already sent in the same pass goes out as just its key. Both
 * writeToParcel and the CREATOR start a fresh collection for each top-level write or read.
 */
package com.brivibex.elstat.repair;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class RepairGeneratorConstants$WizardType$$Parcelable implements Parcelable, ParcelWrapper<RepairGeneratorConstants.WizardType> {

  public static final WizardTypeCreator CREATOR = new WizardTypeCreator();

  private RepairGeneratorConstants.WizardType wizardType$$0;

  public RepairGeneratorConstants$WizardType$$Parcelable(RepairGeneratorConstants.WizardType wizardType) {
    wizardType$$0 = wizardType;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(wizardType$$0, parcel, flags, new IdentityCollection());
  }

  // Writes the identity key; the enum name follows only when the value was not written before.
  public static void write(RepairGeneratorConstants.WizardType wizardType, Parcel parcel, int flags,
      IdentityCollection identityMap) {
    // getKey yields -1 when this value has not yet been stored in this pass.
    int key = identityMap.getKey(wizardType);
    if (key != -1) {
      parcel.writeInt(key);
    } else {
      // put assigns the key that read later registers the rebuilt value under. A null value is
      // written with a null name.
      parcel.writeInt(identityMap.put(wizardType));
      parcel.writeString(wizardType == null ? null : wizardType.name());
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public RepairGeneratorConstants.WizardType getParcel() {
    return wizardType$$0;
  }

  public static RepairGeneratorConstants.WizardType read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    RepairGeneratorConstants.WizardType wizardType;
    // A known key means no name follows in the parcel, so the value comes from the map.
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      wizardType = (RepairGeneratorConstants.WizardType) identityMap.get(identity);
    } else {
      String name = parcel.readString();
      // A null name gives null. A name matching no constant makes Enum.valueOf throw
      // IllegalArgumentException.
      wizardType = name == null ? null : Enum.valueOf(RepairGeneratorConstants.WizardType.class, name);
      // Storing the value under the key just read lets later occurrences of that key resolve to it
      // without a name.
      identityMap.put(identity, wizardType);
    }
    return wizardType;
  }

  public static final class WizardTypeCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
      return fromParcel(parcel);
    }

    @Override
    public Object[] newArray(int size) {
      return newWrapperArray(size);
    }

    /**
     * The fresh IdentityCollection means keys only resolve within the single parcel that
     * writeToParcel produced.
     */
    public RepairGeneratorConstants$WizardType$$Parcelable fromParcel(Parcel parcel) {
      return new RepairGeneratorConstants$WizardType$$Parcelable(RepairGeneratorConstants$WizardType$$Parcelable.read(parcel,
          new IdentityCollection()));
    }

    public RepairGeneratorConstants$WizardType$$Parcelable[] newWrapperArray(int size) {
      return new RepairGeneratorConstants$WizardType$$Parcelable[size];
    }
  }
}
