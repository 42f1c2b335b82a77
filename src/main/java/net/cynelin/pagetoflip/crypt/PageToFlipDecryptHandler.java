/*
 * Turns an encrypted stream into a plaintext stream: it consumes a 16-byte IV from the front,
 * derives the AES key from the pass bytes, and returns a CipherInputStream that decrypts the rest
 * as it is read.
 */
package net.cynelin.pagetoflip.crypt;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the files of a password-protected document: AES/CBC/PKCS5Padding, key = the first 16
 * bytes of SHA-256(pass bytes), IV = the first 16 bytes of the file.
 */
public class PageToFlipDecryptHandler implements CryptUtils.DecryptHandler {
    @Override
    public InputStream decrypt(InputStream in, byte[] passBytes) throws IOException {
        byte[] iv = new byte[16];
        // read may return fewer bytes than asked, so it loops until all 16 IV bytes are in; end of
        // stream before then throws IOException.
        for (int off = 0, n; off < iv.length; off += n) {
            n = in.read(iv, off, iv.length - off);
            if (n < 0) throw new IOException("encrypted file too short");
        }
        try {
            // Truncating the 32-byte digest to 16 bytes gives an AES-128 key.
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(passBytes), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return new CipherInputStream(in, cipher);
        } catch (GeneralSecurityException e) {
            // Cipher setup failures surface as IOException, the only checked exception the
            // interface allows.
            throw new IOException(e);
        }
    }
}
