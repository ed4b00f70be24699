/*
 * Builds a "$S$" password hash: a 12-character setting (prefix, round-count character, 8-character
 * salt) followed by the custom base64 of an iterated SHA-512 digest, cut to 55 characters. encode
 * picks the salt, password_crypt runs the hashing, and base64_encode with the ./0-9A-Za-z alphabet
 * serves both steps.
 */
package com.braretec.calcettomanager.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

public class EncoderSha512 {

	/**
	 * Log2 of the round count: 1 << 15 gives 32768 extra rounds.
	 */
	private static final int ENCODER_HASH_COUNT = 15;
	private static final int ENCODER_HASH_LENGTH = 55;
	
	public static final byte[] STANDARD_SALT = "X32x32".getBytes();
	
	/**
	 * With useDefaultHash the fixed STANDARD_SALT makes the result the same for a given password;
	 * otherwise six random bytes make it differ on every call.
	 */
	public static String encode(String password, boolean useDefaultHash) throws Exception{
		return password_crypt(password, _password_generate_salt(ENCODER_HASH_COUNT, useDefaultHash));
	}
	
	private static String password_crypt(String password, String passwordHash) throws Exception{
        String saltfinale = null;
		// The setting is "$S$", one count character and 8 salt characters; the round count below
		// comes from the constant, not from that character.
		String setting = passwordHash.substring(0, 12);
		int count_log2 = ENCODER_HASH_COUNT;
		
		//Salt finale (8 caratteri)
		String salt = setting.substring(4, 4+8);
		if (salt.length() != 8){
			return null;
		}
		
		// The do-while runs 32768 times after the first digest, 32769 SHA-512 calls in all, each
		// round hashing the previous digest followed by the UTF-8 password.
		int count = 1 << count_log2;
		byte[] hash;
		
		try{
			hash = sha512(salt.concat(password));
			do{
				// Entro nuovamente il valore di hash concatenandolo con la password
				hash = sha512(joinBytes(hash, password.getBytes("UTF-8")));
			} while (--count > 0);
		} catch(Exception e){
			System.out.println("error " + e.toString());
			return saltfinale;
		}
				
		// The 64-byte digest encodes to 86 characters (21 full groups of 3 bytes give 84, the last
		// byte gives 2), so setting reaches 98 characters before the cut to 55.
		setting += base64_encode(hash, hash.length);
		
		//restituisco solo i primi caratteri
		if (setting.length() > 0){
			saltfinale = setting.substring(0, ENCODER_HASH_LENGTH);
		}
		return saltfinale;
	}
	
	private static String _password_itoa64(){
		return "./0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	}

	private static String _password_generate_salt(int count_log2, boolean useDefaultHash) throws Exception{

		String output = "$S$";
		
		String itoa64 = _password_itoa64();
		
		// Index 15 of the alphabet is 'D', so the prefix becomes "$S$D".
		output = output + itoa64.charAt(count_log2);
		
		if(useDefaultHash){
			output = output + base64_encode(STANDARD_SALT, 6);
		}else {
			// 6 bytes is the standard salt for a portable phpass hash
			output = output + base64_encode(generate_random_bytes(6), 6);
		}
		
		return output;
	}
	
	private static byte[] generate_random_bytes(int count){
	     Random random = new SecureRandom();
	     byte[] salt = new byte[count];
	     random.nextBytes(salt);
	     return salt;
	}

	
	/**
	 * Packs up to three bytes little-endian into a 24-bit value and emits its 6-bit parts low bits
	 * first; a final group of one or two bytes emits 2 or 3 characters, so six bytes give 8
	 * characters. input must hold at least count bytes and count must be at least 1, since the
	 * first byte is read unconditionally.
	 */
	private static String base64_encode(byte[] input, int count) throws Exception{
        StringBuffer output = new StringBuffer();
        int i = 0;
				
		CharSequence itoa64 = _password_itoa64();
		
		do {
			long value = SignedByteToUnsignedLong(input[i++]);
            output.append(itoa64.charAt((int) (value & 0x3f)));
			if (i < count){
				value |= SignedByteToUnsignedLong(input[i])<<8;
			}
            output.append(itoa64.charAt((int) ((value >> 6) & 0x3f)));
			
            if(i++ < count){
                if(i < count){
                	value |= SignedByteToUnsignedLong(input[i]) << 16;
                }
            	output.append(itoa64.charAt((int) ((value >> 12) & 0x3f)));
                if (i++ < count){
                	output.append(itoa64.charAt((int) ((value >> 18) & 0x3f)));
                }
            }
            
		} while (i < count);
		
		return output.toString();
	}
	
	/**
	 * Masking stops sign extension, so byte -1 becomes 255 before it is shifted and OR-ed.
	 */
	private static long SignedByteToUnsignedLong(byte i) {
	    return i & 0xFF;
	}

	/**
	 * When SHA-512 is unavailable this returns an empty array rather than throwing.
	 */
	private static byte[] sha512(byte[] input) {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("SHA-512").digest(input);
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
			digest = new byte[]{};
		}
		return digest;
	}

	/**
	 * The string is converted to bytes with the platform default charset.
	 */
	private static byte[] sha512(String input) {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("SHA-512").digest(input.getBytes());
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
			digest = new byte[]{};
		}
		return digest;
	}

	private static byte[] joinBytes(byte[] a1, byte[] a2) {
	    byte[] result = new byte[a1.length + a2.length];
	    System.arraycopy(a1, 0, result, 0, a1.length);
	    System.arraycopy(a2, 0, result, a1.length, a2.length);
	    return result;
	}
    
}
