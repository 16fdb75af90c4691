/*
 * getInstance creates the single SecurityManager. encrypt and decrypt each reach the key through
 * getKey, which creates the AES-GCM key when the alias is missing and otherwise loads it. encrypt
 * puts the cipher's own IV in front of its output and decrypt splits it off again, so decrypt
 * expects exactly the layout encrypt writes.
 */
package cyriro.com.tr.vwsatis.framework.security;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypts short texts with an AES key kept in the Android keystore under the given alias; the
 * key is made on first use. Output is Base64 of the 12-byte IV followed by the AES/GCM
 * ciphertext. The first alias passed is kept.
 */
public class SecurityManager {

    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;

    private static SecurityManager instance;
    private final String keyAlias;

    private SecurityManager(String keyAlias) {
        this.keyAlias = keyAlias;
    }

    /**
     * The context is not used.
     */
    public static synchronized SecurityManager getInstance(Context context, String keyAlias) {
        if (instance == null) {
            instance = new SecurityManager(keyAlias);
        }
        return instance;
    }

    public String encrypt(String plainText) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // No IV is passed; with a keystore key the cipher picks a fresh random one, which
            // getIV reads back.
            cipher.init(Cipher.ENCRYPT_MODE, getKey());
            byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // doFinal's output includes the 16-byte GCM tag, so a 5-byte text gives 21 bytes, 33
            // with the IV, and 44 Base64 characters.
            byte[] result = ByteBuffer.allocate(IV_LENGTH + cipherText.length).put(cipher.getIV()).put(cipherText).array();
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String decrypt(String encryptedText) {
        try {
            byte[] data = Base64.decode(encryptedText, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The 128-bit tag length matches the tag encrypt appended; the first 12 bytes are the
            // IV, and the rest is ciphertext plus tag.
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(128, Arrays.copyOf(data, IV_LENGTH)));
            // A changed, truncated or wrong-key text fails the tag check in doFinal and surfaces
            // as IllegalStateException.
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Key getKey() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
        // The Android keystore needs load(null) before use; it has no file or password.
        keyStore.load(null);
        if (!keyStore.containsAlias(keyAlias)) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
            keyGenerator.init(new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build());
            // The keystore stores the generated key under the alias, so later calls find it with
            // containsAlias.
            return keyGenerator.generateKey();
        }
        return keyStore.getKey(keyAlias, null);
    }
}
