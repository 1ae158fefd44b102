/*
 * Stand-in for the platform's automation key provider, which AutomationEncrypter loads by this
 * name. The real one reads its keys from the platform's ecc_encryption_key table, which is the
 * host's. This one holds the keys given to it with addKey, shared by every instance as a table
 * is, the newest being current; it starts with none.
 */
package shade.distupgrade.com.glide.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AutomationEncryptionKeyProvider implements IAutomationEncryptionKeyProvider {

	private static final List<AutomationEncryptionKey> fKeys = new CopyOnWriteArrayList<AutomationEncryptionKey>();

	/**
	 * Newest first
	 */
	public List<AutomationEncryptionKey> getKeys() {
		return fKeys;
	}

	/**
	 * The newest key, or null before one is added
	 */
	public AutomationEncryptionKey getCurrentKey() {
		return fKeys.isEmpty() ? null : fKeys.get(0);
	}

	public void addKey(String key) {
		fKeys.add(0, new AutomationEncryptionKey(key));
	}
}
