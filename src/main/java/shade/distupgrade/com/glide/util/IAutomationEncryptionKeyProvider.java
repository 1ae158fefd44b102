/*
 * Defines a provider that lists stored encryption keys, returns the current one and adds new ones,
 * plus naming constants.
 */
package shade.distupgrade.com.glide.util;

import java.util.List;

public interface IAutomationEncryptionKeyProvider {
	public static final String KEY_TABLE = "ecc_encryption_key";
	public static final String KEY = "key";
	public static final String SORT_FIELD = "sys_created_on";
	/**
	 * KEY_LENGTH is declared only as a constant; addKey carries no length check.
	 */
	public static final int KEY_LENGTH = 64;

	public List<AutomationEncryptionKey> getKeys();
	public AutomationEncryptionKey getCurrentKey();
	public void addKey(String key);
}
