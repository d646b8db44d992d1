/*
 * Wraps streams in password-based AES-CBC encryption. encryptStream writes a random 32-byte salt
 * and a 16-byte IV unencrypted at the head of the stream and returns a cipher stream for the
 * payload. decryptStream reads those 48 bytes back in the same order, derives the same key with
 * deriveKey and returns a decrypting stream, so both sides need the same password and header
 * layout.
 */
package com.brivibex.elstat.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtils {

    public static OutputStream encryptStream(OutputStream stream, String password) {
        try {
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            final SecureRandom random = new SecureRandom();

            // A new salt on each call gives every stream its own key, even for the same password.
            final byte[] salt = new byte[32];
            random.nextBytes(salt);

            final SecretKey key = deriveKey(salt, password);

            final byte[] iv = new byte[16];
            random.nextBytes(iv);

            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));

            // Salt is written before the IV, and decryptStream reads them in that order.
            stream.write(salt);
            stream.write(iv);

            // The caller must close the returned stream so the final padded block is written.
            return new CipherOutputStream(stream, cipher);

        } catch (GeneralSecurityException | IOException e) {
            throw new RuntimeException(e);
        }

    }

    public static InputStream decryptStream(InputStream stream, String password) {
        return decryptStream(stream, password, true);
    }

    /**
     * With throwOnError false, an I/O or crypto failure during setup returns null instead of
     * throwing. A wrong password is not caught here, because init accepts any derived key, so it
     * only shows up when the stream is read.
     */
    public static InputStream decryptStream(InputStream stream, String password, boolean throwOnError) {
        final CipherInputStream result;

        try {
            final byte[] salt = new byte[32];
            final byte[] iv = new byte[16];

            stream.read(salt);
            stream.read(iv);

            final SecretKey key = deriveKey(salt, password);
            final IvParameterSpec param = new IvParameterSpec(iv);

            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");;
            cipher.init(Cipher.DECRYPT_MODE, key, param);

            result = new CipherInputStream(stream, cipher);
        } catch (IOException | GeneralSecurityException e) {
            if (throwOnError) {
                throw new RuntimeException(e);
            } else {
                return null;
            }
        }

        return result;
    }

    private static SecretKey deriveKey(final byte[] salt, final String password) {
        try {
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            final PBEKeySpec keySpec = new PBEKeySpec(
                    password.toCharArray(), // Turn password into char[] array
                    salt, // PBKDF2 salt
                    100, // PBKDF2 iterations
                    256 // 256-bit AES key
            );

            final SecretKey secretKey = keyFactory.generateSecret(keySpec);
            // Re-wrapped because the factory's key is typed for PBKDF2 and the AES cipher needs an
            // AES key spec.
            return new SecretKeySpec(secretKey.getEncoded(), "AES");

        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

}
