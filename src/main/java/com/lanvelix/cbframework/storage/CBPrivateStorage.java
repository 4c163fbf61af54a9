/*
 * Keeps an encrypted JSON key-value store in the app's files directory. The constructor reads the
 * file, decrypts it with the inherited decrypt and parses it into data. commit serializes data,
 * encrypts it and writes the whole file back. A missing or unreadable file gives an empty store.
 */
package com.lanvelix.cbframework.storage;

import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.common.util.CBFileOperator;

import org.json.JSONObject;

/**
 * 网银APP内部存储机制
 */
public class CBPrivateStorage extends CBSecurityStorage {

    /**
     * Resolved once when the class loads, so the framework's application must already be available
     * the first time this class is touched.
     */
    private static final String storagePath = CBFramework.getApplication()
            .getFilesDir() + "/private.storage";

    public CBPrivateStorage() {
        try {
            byte[] bytes = CBFileOperator.getFileContent(storagePath);
            // A null read is treated as no saved store yet.
            if (bytes == null) {
                data = new JSONObject();
                return;
            }

            bytes = decrypt(bytes);
            if (bytes != null) {
                data = new JSONObject(new String(bytes));
            }
        } catch (Exception e) {
        }
        // Covers a null decrypt result, bad JSON and any caught exception, so data is never null
        // once the constructor finishes.
        if (data == null) {
            data = new JSONObject();
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.lanvelix.cbframework.storage.CBSecurityStorage#commit()
     */
    @Override
    public boolean commit() {
        try {
            // Bytes come from the platform default charset, which is the same one new String uses
            // when loading.
            byte[] bytes = encrypt(data.toString().getBytes());
            if (bytes != null) {
                CBFileOperator.saveToFileByBytes(storagePath, bytes);
                return true;
            }
        } catch (Exception e) {
        }

        // Returns false when encryption yields null or when encrypting or saving throws.
        return false;
    }

}
