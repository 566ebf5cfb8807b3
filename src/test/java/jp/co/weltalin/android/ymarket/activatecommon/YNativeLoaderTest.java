/*
 * Checks that YNativeLoader reports nothing loaded when the library it is told to load cannot be
 * found.
 */
package jp.co.weltalin.android.ymarket.activatecommon;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YNativeLoaderTest {

    @Test
    public void aLibraryThatIsNotThereIsNotLoaded() {
        // Only the arm library name is overridden, pointing at a library name that is not bundled,
        // so load() cannot succeed.
        YNativeLoader loader = new YNativeLoader() {
            @Override
            protected String getLibNameArmeabi() {
                return "not_there";
            }
        };
        loader.load();
        assertFalse(loader.getFlagLoaded());
    }
}
