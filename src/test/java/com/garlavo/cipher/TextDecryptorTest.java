/*
 * Checks that decryptIfEncrypted hands back the very same String instance for a plain JSON body,
 * with its entity and trailing whitespace left as they are.
 */
package com.garlavo.cipher;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TextDecryptorTest {

    @Test
    public void plainJsonBodyPassesThrough() {
        String body = "{\"localization\":{\"a\":\"&amp;\"}}\n ";
        assertSame(body, TextDecryptor.decryptIfEncrypted(body));
    }
}
