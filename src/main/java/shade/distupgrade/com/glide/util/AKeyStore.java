/*
 * Holds a key as bytes with a broken flag; getKey throws while the flag is set, and either setKey
 * clears it.
 */
package shade.distupgrade.com.glide.util;

public abstract class AKeyStore {
    
    private byte[] fKey;
    private boolean fBroken;

    public byte[] getKey() throws Exception {
        if (isBroken())
            throw new Exception();
        return fKey;
    }

    public void setKey(String key) {
        fBroken = false;
        // getBytes uses the platform default charset, so the same string can give different key
        // bytes on different platforms.
        fKey = key.getBytes();
    }

    public void setKey(byte[] key) {
        fBroken = false;
        fKey = key;
    }

    public void setBroken() {
        fBroken = true;
    }

    public boolean isBroken() {
        return fBroken;
    }
}
