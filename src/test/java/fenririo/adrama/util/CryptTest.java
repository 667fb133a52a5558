/*
 * Checks that Crypt.encrypt changes the text and that Crypt.decrypt gives it back only with the
 * same key, returning an empty string for another key or for text that was never encrypted.
 */
package fenririo.adrama.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptTest {
    @Test
    public void decryptsWithTheSameKeyAndRefusesAnother() {
        String sealed = Crypt.encrypt("key-one", "[{\"key\":\"s1\"}]");
        assertNotEquals("[{\"key\":\"s1\"}]", sealed);
        assertEquals("[{\"key\":\"s1\"}]", Crypt.decrypt("key-one", sealed));
        assertEquals("", Crypt.decrypt("key-two", sealed));
        assertEquals("", Crypt.decrypt("key-one", "not sealed"));
    }
}
