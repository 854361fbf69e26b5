/*
 * Carries the outcome of one key operation: an error code plus optional output data, key version,
 * key identifier, key info bytes and an update indicator, all final. It can cross process
 * boundaries as a Parcelable and is rebuilt from a Parcel through CREATOR.
 */
package security.key;

import android.os.Parcel;
import android.os.Parcelable;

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
    public final int errorCode;
    public final byte[] data;
    public final int keyVersion;
    public final String keyId;
    public final byte[] keyInfo;
    public final int needUpdateKey;

    /**
     * Used for failures: the arrays and keyId are null and both int fields are -1.
     */
    public CipherResult(int resultCode) {
        this.errorCode = resultCode;
        this.data = null;
        this.keyVersion = -1;
        this.keyId = null;
        this.keyInfo = null;
        this.needUpdateKey = -1;
    }

    public CipherResult(int resultCode, byte[] operateData, int keyVersion, String uniqueId, byte[] publicKeyHash, int needUpdateKey) {
        this.errorCode = resultCode;
        this.data = operateData;
        this.keyVersion = keyVersion;
        this.keyId = uniqueId;
        this.keyInfo = publicKeyHash;
        this.needUpdateKey = needUpdateKey;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other misreads every field after the change.
     */
    protected CipherResult(Parcel parcel) {
        this.errorCode = parcel.readInt();
        this.data = parcel.createByteArray();
        this.keyVersion = parcel.readInt();
        this.keyId = parcel.readString();
        this.keyInfo = parcel.createByteArray();
        this.needUpdateKey = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A null parcel writes nothing instead of throwing.
        if (parcel != null) {
            parcel.writeInt(this.errorCode);
            parcel.writeByteArray(this.data);
            parcel.writeInt(this.keyVersion);
            parcel.writeString(this.keyId);
            parcel.writeByteArray(this.keyInfo);
            parcel.writeInt(this.needUpdateKey);
        }
    }
}
