/*
 * Decrypts server-sent hex text in one static call: the text is parsed into bytes, decrypted with
 * a DES key built from the KEY constant, and the result is read as UTF-8.
 */
package android.enhance.wzlong.utils;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * @描述: DES 解密工具，服务端下发的资源地址为 DES/ECB/PKCS5Padding 加密后的十六进制文本
 */
public class DESUtil {

	/** 与服务端共用的密钥 */
	public static final String KEY = "LmsUrlKy";

	private DESUtil() {

	}

	/**
	 * @描述: 解密十六进制密文，返回原文
	 */
	public static final String decrypt(String data) throws Exception {
		String hex = data.trim().toUpperCase(Locale.ENGLISH);
		// Two hex digits make one byte, and an odd trailing digit is dropped, e.g. "0A1" gives the
		// single byte 0x0A; a non-hex digit makes parseInt throw.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
		return new String(cipher.doFinal(bytes), "UTF-8");
	}
}
