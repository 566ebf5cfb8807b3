/*
 * Implements CloudBackupInterface for the tests by adding each method's name to a list, so tests
 * can compare the calls in order.
 */
package jp.syronor.backup;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** The game's side of CloudBackupInterface: records each call by name. */
class RecordingInterface implements CloudBackupInterface {
    /**
     * Tests compare this list with Arrays.asList, so both the order and the number of calls
     * matter.
     */
    final List<String> calls = new ArrayList<>();

    @Override public void onFinish() { calls.add("onFinish"); }
    @Override public void requestDeviceChangeUpload() { calls.add("requestDeviceChangeUpload"); }
    @Override public void requestClearAllData() { calls.add("requestClearAllData"); }
    /**
     * The data and version arguments are not kept; only the method name is recorded.
     */
    @Override public void requestDownload(byte[] data, String saveDataVersion) { calls.add("requestDownload"); }
    @Override public void requestDownloadForUnity(ByteBuffer data, String saveDataVersion) { calls.add("requestDownloadForUnity"); }
}
