/*
 * Converts a UTF-8 JSON record into a MediaCodec.CryptoInfo in AES-CTR mode. The record holds
 * numSubSamples, a hex key and iv, and arrays of clear and encrypted byte counts. When rawSize is
 * positive, a leading subsample of rawSize clear bytes and zero encrypted bytes comes before the
 * subsamples the JSON describes.
 */
package com.garlavo.media.core;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.os.Build;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CryptoInfoHelper
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class CryptoInfoHelper {

    public static final String TAG = "CryptoInfoHelper";

    /**
     * parse the json based crypto info
     */
    static MediaCodec.CryptoInfo parseCryptoInfo(final byte[] buffer, final int bufferLen, int rawSize) {
        // info is created before parsing starts. If any step throws, the error is logged and info
        // is still returned, without set having been called. Null is returned only for a null
        // buffer or a non-positive bufferLen.
        MediaCodec.CryptoInfo info = null;
        if (buffer != null && bufferLen > 0) {
            info = new MediaCodec.CryptoInfo();
            try {
                String jInfoString = new String(buffer, "UTF-8");
                JSONObject jInfo = new JSONObject(jInfoString);
                int numSubSamples = jInfo.getInt("numSubSamples");
                String keyString = jInfo.getString("key");
                String ivString = jInfo.getString("iv");
                JSONArray jClear = jInfo.getJSONArray("clear");
                JSONArray jEncrypted = jInfo.getJSONArray("encrypted");

                byte[] key = com.garlavo.media.core.Util.fromHexString(keyString);
                byte[] iv = com.garlavo.media.core.Util.fromHexString(ivString);

                // Example: numSubSamples 2, rawSize 10, clear [5,7] and encrypted [100,200] give
                // clear {10,5,7}, encrypted {0,100,200} and a count of 3.
                int[] numBytesOfClearData = new int[rawSize > 0 ? numSubSamples + 1 : numSubSamples];
                int[] numBytesOfEncryptedData = new int[rawSize > 0 ? numSubSamples + 1 : numSubSamples];
                if (rawSize > 0) {
                    numBytesOfClearData[0] = rawSize;
                    numBytesOfEncryptedData[0] = 0;

                    // A JSON array longer than numSubSamples runs past these arrays, and the
                    // exception is caught below.
                    for (int i = 0, length = jClear.length(); i < length; i++) {
                        numBytesOfClearData[i + 1] = jClear.getInt(i);
                    }

                    for (int i = 0, length = jEncrypted.length(); i < length; i++) {
                        numBytesOfEncryptedData[i + 1] = jEncrypted.getInt(i);
                    }
                } else {
                    for (int i = 0, length = jClear.length(); i < length; i++) {
                        numBytesOfClearData[i] = jClear.getInt(i);
                    }

                    for (int i = 0, length = jEncrypted.length(); i < length; i++) {
                        numBytesOfEncryptedData[i] = jEncrypted.getInt(i);
                    }
                }

                info.set(rawSize > 0 ? numSubSamples + 1 : numSubSamples, numBytesOfClearData, numBytesOfEncryptedData, key, iv, MediaCodec.CRYPTO_MODE_AES_CTR);

            } catch (Exception e) {
                Log.e(TAG, "parseCryptoInfo" + e.toString());
            }
        }

        return info;
    }

}
