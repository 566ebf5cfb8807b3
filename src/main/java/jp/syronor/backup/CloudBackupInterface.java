package jp.syronor.backup;

import java.nio.ByteBuffer;

/**
 * Implemented by the game and handed to CloudBackup's start methods. The backup screen calls it
 * back when it closes and when save data is to be uploaded, cleared or handed over.
 */
public interface CloudBackupInterface {
    void onFinish();

    void requestDeviceChangeUpload();

    void requestClearAllData();

    void requestDownload(byte[] data, String saveDataVersion);

    void requestDownloadForUnity(ByteBuffer data, String saveDataVersion);
}
