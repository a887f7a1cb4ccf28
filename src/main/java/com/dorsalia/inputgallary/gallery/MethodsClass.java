/*
 * Provides two helpers for the gallery: a free-storage test that needs more than 200 MB, and a
 * readable size formatter that the grid adapter uses for its size labels.
 */
package com.dorsalia.inputgallary.gallery;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

public class MethodsClass {

    public boolean checkMemory(Context context) {

        boolean memory_status = false;
        // KitKat and later check only primary external storage, as available blocks times block
        // size in MiB, e.g. 100000 × 4096 bytes = 390 MiB, which passes; any exception gives
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            try {
                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                long bytesAvailable = 0;
                bytesAvailable = (long) stat.getAvailableBlocks()
                        * (long) stat.getBlockSize();
                long megAvailable = bytesAvailable / (1024 * 1024);
                if (megAvailable > 200) {
                    memory_status = true;

                } else {
                    memory_status = false;
                }
            } catch (Exception e) {
                memory_status = false;
            }

        } else {
            // Earlier versions try SECONDARY_STORAGE first; without it the answer is false, even
            // if primary storage has room.
            String sDir = System.getenv("SECONDARY_STORAGE");
            if (sDir == null) {
                memory_status = false;
            } else {

                File folder = new File(sDir + "/VideoEditors");
                File file = new File(sDir);
                long memory = file.getFreeSpace();

                // This threshold is 200,000,000 decimal bytes, while the primary-storage fallback
                // below uses 200 MiB.
                if (memory > 200 * 1000000) {
                    memory_status = true;

                } else {

                    try {
                        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                        long bytesAvailable = 0;
                        bytesAvailable = (long) stat.getAvailableBlocks()
                                * (long) stat.getBlockSize();
                        long megAvailable = bytesAvailable / (1024 * 1024);
                        if (megAvailable > 200) {
                            memory_status = true;

                        } else {
                            memory_status = false;
                        }
                    } catch (Exception e) {
                        memory_status = false;
                    }
                }

            }

        }
        return memory_status;
    }

    /*
     * formatBytes formats the size of media given in bytes
     * @ return size
     */

    public String formatBytes(long bytes) {
        // Sizes of exactly 1 KB, 1 MB or 1 GB print without decimals and others use two, e.g. 1536
        // gives "1.50 KB", 5000000 gives "4.77 MB" and 512 gives "512 Byte"; negative input falls
        // into the Byte branch.
        DecimalFormat formatter = new DecimalFormat("0.00");
        String length = null;
        if (bytes < 1024) {
            length = String.valueOf(bytes) + " Byte";
        } else if (bytes < 1048576) {
            if (bytes == 1024)
                length = "1 KB";
            else
                length = formatter.format((float) (bytes / 1024.00)) + " KB";

        } else if (bytes < 1073741824) {
            if (bytes == 1048576)
                length = "1 MB";
            else
                length = formatter.format((float) (bytes / 1048576.00)) + " MB";
        } else {
            if (bytes == 1073741824)
                length = "1 GB";
            else
                length = formatter.format((float) (bytes / 1073741824.00))
                        + " GB";
        }

        return length;
    }
}
