package net.cynelin.pagetoflip.crypt;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import net.cynelin.pagetoflip.content.Document;

/** Holds the app's decrypt handler and gives the pass bytes of a document's files. */
public class CryptUtils {

    public interface DecryptHandler {
        InputStream decrypt(InputStream in, byte[] passBytes) throws IOException;
    }

    /**
     * One handler for the whole app; null until setDecryptHandler is called.
     */
    private static DecryptHandler sDecryptHandler;

    public static void setDecryptHandler(DecryptHandler decryptHandler) {
        sDecryptHandler = decryptHandler;
    }

    public static DecryptHandler getDecryptHandler() {
        return sDecryptHandler;
    }

    /** The UTF-8 bytes of the document's password; null for a document without one. */
    public static byte[] getDocumentPassBytes(Context context, Document document) {
        // A null document and an empty or null password both give null, so callers test only the
        // result.
        String password = document == null ? null : document.getPassword();
        return TextUtils.isEmpty(password) ? null : password.getBytes(Charset.forName("UTF-8"));
    }
}
