/*
 * Exercises the encrypters: round trips, refusal of values they cannot read, key rotation for the
 * automation encrypter, and recovery of a broken key store. It also covers the named-provider
 * CryptoService, StorageEncrypter, and a properties-file helper that applies new values and
 * encrypts marked properties. Keys registered with CryptoService.getInstance and the static
 * StorageEncrypter methods stay registered for the rest of the run.
 */
package shade.distupgrade.com.glide.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import shade.distupgrade.com.glide.security.CryptoKeyProviderGP;
import shade.distupgrade.com.glide.security.CryptoRuntimeException;
import shade.distupgrade.com.glide.security.CryptoService;
import shade.distupgrade.com.glide.security.EncryptionPropsFileHelper;
import shade.distupgrade.com.glide.security.StorageEncrypter;

public class EncrypterTest {

    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    @Test
    public void encryptersDecryptTheirOwnValuesAndRefuseOthers() throws Exception {
        EmergencyEncrypter emergency = new EmergencyEncrypter();
        String encrypted = emergency.encrypt("secret");
        assertNotEquals("secret", encrypted);
        // A second instance decrypts the first's output, so the key does not belong to one
        // instance.
        assertEquals("secret", new EmergencyEncrypter().decrypt(encrypted));
        try {
            // Input of the wrong length must throw GeneralSecurityException rather than return
            // garbage.
            emergency.decrypt("AAAA");
            fail("a value of the wrong length was decrypted");
        } catch (GeneralSecurityException expected) {
        }

        // Keys are 24 bytes each, handed to addKey as Base64.
        byte[] first = new byte[24];
        Arrays.fill(first, (byte) 1);
        new AutomationEncryptionKeyProvider().addKey(Base64.encode(first));
        String automation = new AutomationEncrypter().encrypt("automation secret");
        byte[] second = new byte[24];
        Arrays.fill(second, (byte) 2);
        // Adding a second key must not lose the first: a value encrypted before the rotation still
        // decrypts.
        new AutomationEncryptionKeyProvider().addKey(Base64.encode(second));
        AutomationEncrypter current = new AutomationEncrypter();
        assertEquals("automation secret", current.decrypt(automation));
        try {
            // Ciphertext from the emergency encrypter matches no automation key and must be
            // refused.
            current.decrypt(emergency.encrypt("not an automation value"));
            fail("a value of no known key was decrypted");
        } catch (GeneralSecurityException expected) {
        }

        AKeyStore store = new DefaultKeyStore();
        // setKey must still store the key given to a store marked broken, and getKey must return
        // its bytes.
        store.setBroken();
        store.setKey("new key");
        assertEquals("new key", new String(store.getKey()));
    }

    @Test
    public void cryptoServiceAndStorageEncrypterUseRegisteredKeys() {
        byte[] key = new byte[16];
        Arrays.fill(key, (byte) 7);
        CryptoService service = CryptoService.getInstance();
        // AES takes the 16-byte key, and the provider is registered under the name test-aes, which
        // prefixes its output.
        service.register(new CryptoKeyProviderGP("test-aes", "AES/CBC/PKCS5Padding", key));
        String encrypted = service.encrypt("clear", "test-aes");
        // {{test-aes}} is 12 characters, the provider name in double braces ahead of the
        // ciphertext.
        assertEquals("{{test-aes}}", encrypted.substring(0, 12));
        assertEquals("clear", service.decrypt(encrypted));
        // A body that cannot be decrypted comes back unchanged, prefix included, rather than
        // throwing.
        assertEquals("{{test-aes}}AAAA", service.decrypt("{{test-aes}}AAAA"));

        StorageEncrypter.registerKey("storage-test", key);
        StorageEncrypter.setDefaultKeyName("storage-test");
        StorageEncrypter storage = StorageEncrypter.getInstance();
        String stored = storage.encrypt("clear text");
        assertNotEquals("clear text", stored);
        assertEquals("clear text", storage.decrypt(stored));
        // Replacing all but the first four characters breaks the value, and decrypt returns it
        // unchanged.
        String tampered = stored.substring(0, 4) + "AAAA";
        assertEquals(tampered, storage.decrypt(tampered));
        // A colon in the clear text must survive the round trip.
        String colon = storage.encrypt("abc:def");
        assertNotEquals("abc:def", colon);
        assertEquals("abc:def", storage.decrypt(colon));

        try {
            // An unknown provider name must throw CryptoRuntimeException instead of returning the
            // clear text.
            service.encrypt("clear", "no-such-provider");
            fail("a failed encryption came back as the clear text");
        } catch (CryptoRuntimeException expected) {
        }
    }

    @Test
    public void propsFileGetsNewValuesAndEncryptsRequestedProperties() throws Exception {
        File file = fTemp.newFile("glide.properties");
        Files.write(file.toPath(), "a=1\nb=2\n".getBytes());
        EncryptionPropsFileHelper helper = new EncryptionPropsFileHelper(CryptoService.getInstance());
        // The map gives new values for keys already in the file, so b goes from 2 to 3.
        helper.processPropsFile(file.getPath(), true, Collections.singletonMap("b", "3"));
        Properties props = new Properties();
        props.load(Files.newBufferedReader(file.toPath()));
        assertEquals("3", props.getProperty("b"));

        Files.write(file.toPath(), "password=secret\npassword.encrypt=true\n".getBytes());
        // password.encrypt=true marks password for encryption. props is loaded again over its
        // earlier values, so password is read from the rewritten file as a {{-prefixed value that
        // CryptoService decrypts back.
        helper.processPropsFile(file.getPath(), true, null);
        props.load(Files.newBufferedReader(file.toPath()));
        assertTrue(props.getProperty("password").startsWith("{{"));
        assertEquals("secret", CryptoService.getInstance().decrypt(props.getProperty("password")));
    }
}
