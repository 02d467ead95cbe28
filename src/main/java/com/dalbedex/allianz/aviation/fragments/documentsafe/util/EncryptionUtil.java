/*
 * Encrypts and decrypts document-safe streams with AES in CBC mode: the writer puts a fresh random
 * IV in front of the ciphertext and the reader takes those same first 16 bytes back before
 * decrypting, so a stream yields its plaintext only with the key string it was written with.
 */
package com.dalbedex.allianz.aviation.fragments.documentsafe.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES streams for the document safe. The AES key is derived from the safe's key string, and each
 * encrypted stream starts with its random IV.
 */
public final class EncryptionUtil {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private EncryptionUtil() {
    }

    public static OutputStream getEncryptionStream(OutputStream out, String key) throws IOException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        out.write(iv);
        return new CipherOutputStream(out, getCipher(Cipher.ENCRYPT_MODE, key, iv));
    }

    public static InputStream getDecryptionInputStream(InputStream in, String key) throws IOException {
        byte[] iv = new byte[IV_LENGTH];
        // readFully throws EOFException when the stream is shorter than the IV, for instance an
        // empty file.
        new DataInputStream(in).readFully(iv);
        return new CipherInputStream(in, getCipher(Cipher.DECRYPT_MODE, key, iv));
    }

    private static Cipher getCipher(int mode, String key, byte[] iv) throws IOException {
        try {
            // SHA-256 gives 32 bytes; copyOf keeps the first 16 as an AES-128 key, so one key
            // string always maps to one AES key.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"), new IvParameterSpec(iv));
            return cipher;
        } catch (GeneralSecurityException e) {
            // Callers then handle crypto setup failures as plain IOExceptions.
            throw new IOException(e);
        }
    }
}
