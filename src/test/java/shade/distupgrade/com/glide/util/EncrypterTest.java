package shade.distupgrade.com.glide.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import org.junit.Test;

import shade.distupgrade.com.glide.security.CryptoKeyProviderGP;
import shade.distupgrade.com.glide.security.CryptoService;
import shade.distupgrade.com.glide.security.StorageEncrypter;

public class EncrypterTest {

    @Test
    public void encryptersDecryptTheirOwnValuesAndRefuseOthers() throws Exception {
        EmergencyEncrypter emergency = new EmergencyEncrypter();
        String encrypted = emergency.encrypt("secret");
        assertNotEquals("secret", encrypted);
        assertEquals("secret", new EmergencyEncrypter().decrypt(encrypted));
        try {
            emergency.decrypt("AAAA");
            fail("a value of the wrong length was decrypted");
        } catch (GeneralSecurityException expected) {
        }

        byte[] first = new byte[24];
        Arrays.fill(first, (byte) 1);
        new AutomationEncryptionKeyProvider().addKey(Base64.encode(first));
        String automation = new AutomationEncrypter().encrypt("automation secret");
        byte[] second = new byte[24];
        Arrays.fill(second, (byte) 2);
        new AutomationEncryptionKeyProvider().addKey(Base64.encode(second));
        AutomationEncrypter current = new AutomationEncrypter();
        assertEquals("automation secret", current.decrypt(automation));
        try {
            current.decrypt(emergency.encrypt("not an automation value"));
            fail("a value of no known key was decrypted");
        } catch (GeneralSecurityException expected) {
        }
    }

    @Test
    public void cryptoServiceAndStorageEncrypterUseRegisteredKeys() {
        byte[] key = new byte[16];
        Arrays.fill(key, (byte) 7);
        CryptoService service = CryptoService.getInstance();
        service.register(new CryptoKeyProviderGP("test-aes", "AES/CBC/PKCS5Padding", key));
        String encrypted = service.encrypt("clear", "test-aes");
        assertEquals("{{test-aes}}", encrypted.substring(0, 12));
        assertEquals("clear", service.decrypt(encrypted));
        assertEquals("{{test-aes}}AAAA", service.decrypt("{{test-aes}}AAAA"));

        StorageEncrypter.registerKey("storage-test", key);
        StorageEncrypter.setDefaultKeyName("storage-test");
        StorageEncrypter storage = StorageEncrypter.getInstance();
        String stored = storage.encrypt("clear text");
        assertNotEquals("clear text", stored);
        assertEquals("clear text", storage.decrypt(stored));
        String tampered = stored.substring(0, 4) + "AAAA";
        assertEquals(tampered, storage.decrypt(tampered));
    }
}
