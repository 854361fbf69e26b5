/*
 * Extends a protocol package with a random-byte prefix that is kept apart from the data. parse
 * splits an encoded package's payload into that prefix and the rest, and toBytes joins header,
 * prefix and data back in that order.
 */
package support;

import com.vivo.seckeysdk.utils.ProtocolPackage;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.util.Arrays;

/**
 * The fixed-key package of SecurityKeyImpl (type 16): a ProtocolPackage whose payload starts with
 * the 16 random bytes that went in front of the data for the fixed-key AES call.
 */
public final class OverlayOwner extends ProtocolPackage {
    private static final int RANDOM_LENGTH = 16;
    /**
     * Starts empty, so a package built directly serializes as header plus data until
     * setRandomBytes is called; the array is stored and returned without copying.
     */
    private byte[] randomBytes = new byte[0];

    public OverlayOwner(String headerName, int keyVersion, int type, byte[] data) {
        super(headerName, keyVersion, type, data);
    }

    public void setRandomBytes(byte[] randomBytes) {
        this.randomBytes = randomBytes;
    }

    public byte[] getRandomBytes() {
        return randomBytes;
    }

    public byte[] toHeaderBytes() {
        return concat(getHeaderbytes(), randomBytes);
    }

    public byte[] toBytes() {
        return concat(toHeaderBytes(), getData());
    }

    public static OverlayOwner parse(byte[] bytes) throws SecurityKeyException {
        ProtocolPackage pkg = ProtocolPackage.buildProtocolPackage(bytes);
        byte[] payload = pkg.getData();
        // Example: a 40-byte payload gives 16 prefix bytes and 24 data bytes, while a 10-byte
        // payload gives all 10 as prefix and empty data.
        int randomLength = Math.min(RANDOM_LENGTH, payload.length);
        OverlayOwner owner = new OverlayOwner(pkg.getHeaderName(), pkg.getKeyVersion(), pkg.getType(),
                Arrays.copyOfRange(payload, randomLength, payload.length));
        owner.setRandomBytes(Arrays.copyOf(payload, randomLength));
        return owner;
    }
}
