package security.key;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Field order is the wire format: the Parcel constructor must read exactly in the order
 * writeToParcel writes.
 */
public class CipherResult implements Parcelable {
    public static final Creator<CipherResult> CREATOR = new Creator() {
        @Override
        public final CipherResult createFromParcel(Parcel parcel) {
            return new CipherResult(parcel);
        }

        @Override
        public final CipherResult[] newArray(int size) {
            return new CipherResult[size];
        }
    };
    public final int resultCode;
    public final byte[] operateData;
    public final int keyVersion;
    public final String uniqueId;
    public final byte[] publicKeyHash;
    public final int needUpdateKey;

    /**
     * An error-only result. keyVersion and needUpdateKey are -1, and the array and string fields
     * are null.
     */
    public CipherResult(int resultCode) {
        this.resultCode = resultCode;
        this.operateData = null;
        this.keyVersion = -1;
        this.uniqueId = null;
        this.publicKeyHash = null;
        this.needUpdateKey = -1;
    }

    public CipherResult(int resultCode, byte[] operateData, int keyVersion, String uniqueId, byte[] publicKeyHash, int needUpdateKey) {
        this.resultCode = resultCode;
        this.operateData = operateData;
        this.keyVersion = keyVersion;
        this.uniqueId = uniqueId;
        this.publicKeyHash = publicKeyHash;
        this.needUpdateKey = needUpdateKey;
    }

    protected CipherResult(Parcel parcel) {
        this.resultCode = parcel.readInt();
        // createByteArray returns null where a null array was written, so the null arrays from the
        // error constructor survive the round trip.
        this.operateData = parcel.createByteArray();
        this.keyVersion = parcel.readInt();
        this.uniqueId = parcel.readString();
        this.publicKeyHash = parcel.createByteArray();
        this.needUpdateKey = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A null parcel writes nothing rather than throwing.
        if (parcel != null) {
            parcel.writeInt(this.resultCode);
            parcel.writeByteArray(this.operateData);
            parcel.writeInt(this.keyVersion);
            parcel.writeString(this.uniqueId);
            parcel.writeByteArray(this.publicKeyHash);
            parcel.writeInt(this.needUpdateKey);
        }
    }
}
