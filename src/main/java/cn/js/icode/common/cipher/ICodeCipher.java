/*
 * DES encryption and decryption of byte arrays through the JCE, plus helpers that turn bytes into
 * uppercase hex text and back, so binary ciphertext can be carried as a string.
 */
package cn.js.icode.common.cipher;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 加密解密工具
 * 
 */
public final class ICodeCipher {

	/**
	 * DES加密
	 * @param data 明文
	 * @param key 密钥，至少8个字节
	 * @return 密文
	 */
	public static byte[] encryptDES(byte[] data, byte[] key) throws GeneralSecurityException {
		return des(Cipher.ENCRYPT_MODE, data, key);
	}

	/**
	 * DES解密
	 * @param data 密文
	 * @param key 密钥，至少8个字节
	 * @return 明文
	 */
	public static byte[] decryptDES(byte[] data, byte[] key) throws GeneralSecurityException {
		return des(Cipher.DECRYPT_MODE, data, key);
	}

	private static byte[] des(int mode, byte[] data, byte[] key) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("DES");
		// DESKeySpec uses only the first 8 key bytes and throws InvalidKeyException when fewer are
		// given; "DES" alone takes the provider's default mode and padding.
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
		return cipher.doFinal(data);
	}

	/**
	 * 字节数组转换为十六进制字符串
	 */
	public static String byte2hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			// Masking with 0xF undoes sign extension: byte -1 gives digits 15 and 15, "ff", which
			// becomes "FF" after uppercasing.
			sb.append(Character.forDigit((x >> 4) & 0xF, 16)).append(Character.forDigit(x & 0xF, 16));
		}
		return sb.toString().toUpperCase();
	}

	/**
	 * 十六进制字符串转换为字节数组
	 */
	public static byte[] hex2byte(String s) {
		// An odd-length string drops its last character: "ABC" yields one byte, 0xAB.
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}
}
