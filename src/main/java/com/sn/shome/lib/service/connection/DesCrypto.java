/*
 * Encrypts and decrypts Strings with DES under a key built from a String literal in this class.
 * encryptForStorage and decryptForUse first consult a static EncryptionState that is read from
 * ConditionStore on first use. refreshEncryptionState and setEncryptionState overwrite that state,
 * so a change to the stored setting only takes effect once one of them is called. transform skips
 * the state check and always applies the direction it is asked for. Any failure is printed, and
 * the input is returned unchanged.
 */
package com.sn.shome.lib.service.connection;

import android.content.Context;

import com.sn.shome.lib.database.ConditionStore;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.jivesoftware.smack.g.a_2;

public class DesCrypto {

	private static final String TAG = DesCrypto.class.getCanonicalName();

	/**
	 * Unknown makes the next encryptForStorage or decryptForUse call read ConditionStore. It only
	 * goes back to Unknown through setEncryptionState.
	 */
	private static EncryptionState encryptionState = EncryptionState.Unknown;

	/**
	 * 加密（用于保存）
	 */
	public static String encryptForStorage(Context context, String username) {
		if (username != null) {
			// Lazy load: only the first call while the state is Unknown reads preferences; later
			// calls reuse the cached value.
			if (encryptionState.equals(EncryptionState.Unknown)) {
				ConditionStore preferences = new ConditionStore(context);
				encryptionState = preferences.isEncryptionEnabled() ? EncryptionState.Encrypted : EncryptionState.Unencrypted;
			}
			// If encrypt throws, the catch leaves username as passed in, and that value is
			// returned.
			try {
				if (encryptionState.equals(EncryptionState.Encrypted))
					username = encrypt(username, "PLACEHOLDER_KEY");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return username;

	}

	/**
	 * 解密（用于代码使用）
	 */
	public static String decryptForUse(Context context, String username) {
		if (username != null) {
			if (encryptionState.equals(EncryptionState.Unknown)) {
				ConditionStore preferences = new ConditionStore(context);
				encryptionState = preferences.isEncryptionEnabled() ? EncryptionState.Encrypted : EncryptionState.Unencrypted;
			}
			try {
				if (encryptionState.equals(EncryptionState.Encrypted))
					username = decrypt(username, "PLACEHOLDER_KEY");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return username;
	}

	public static String transform(String username, boolean encrypt) {
		try {
			// The else binds to the inner if (encrypt), so a null username skips both branches and
			// null is returned.
			if (username != null)
				if (encrypt)
					username = encrypt(username, "PLACEHOLDER_KEY");
				else
					username = decrypt(username, "PLACEHOLDER_KEY");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return username;
	}

	private static byte[] desEncrypt(byte[] username, byte[] packetID) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		// DESKeySpec takes the first 8 bytes of the key bytes and throws InvalidKeyException if
		// fewer than 8 are given. Cipher.getInstance("DES") uses the provider's default mode and
		// padding, so decryption must run on a provider with the same defaults.
		SecureRandom sr = new SecureRandom();
		DESKeySpec dks = new DESKeySpec(packetID);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey sc = keyFactory.generateSecret(dks);

		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, sc, sr);
		byte[] out = cipher.doFinal(username);
		return out;
	}

	public static String encrypt(String username, String packetID) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// getBytes uses the platform default charset, so encrypt and decrypt must see the same
		// charset for a round trip to return the original text.
		return a_2.a(desEncrypt(username.getBytes(), packetID.getBytes()));
	}

	private static byte[] desDecrypt(byte[] username, byte[] packetID) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		SecureRandom sr = new SecureRandom();
		DESKeySpec dks = new DESKeySpec(packetID);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey sc = keyFactory.generateSecret(dks);

		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, sc, sr);
		byte[] out = cipher.doFinal(username);
		return out;
	}

	public static String decrypt(String username, String packetID) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		if (username == null)
			return null;
		// Runs encrypt's steps in reverse order: a_2.a on the input, then DES decryption, then
		// bytes to String in the default charset.
		byte[] bytesrc = desDecrypt(a_2.a(username), packetID.getBytes());
		return new String(bytesrc);
	}

	public static void refreshEncryptionState(Context mContext) {
		// Rereads the setting unconditionally, so later encryptForStorage and decryptForUse calls
		// follow the stored option.
		ConditionStore preferences = new ConditionStore(mContext);
		encryptionState = preferences.isEncryptionEnabled() ? EncryptionState.Encrypted : EncryptionState.Unencrypted;
	}

	public static void setEncryptionState(EncryptionState esState) {
		encryptionState = esState;
	}

	public enum EncryptionState {
		Unknown, Encrypted, Unencrypted
	}

}
