/*
 * Reports the free space on external storage in bytes by multiplying the file system's available
 * block count by its block size, and returns 0 unless storage is mounted read-write.
 */
package com.zentemex.acnmobile.common.sdcard;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class CheckAvailableSize {

	/*
	 * This method returns the number of bytes available in SD Card
	 */
	public static long getSDAvailableBytes() {
		long sizeAvailable = 0;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File pathSD = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(pathSD.getPath());
			long blocksSizeSD = stat.getBlockSize();
			long blockAvailableSD = stat.getAvailableBlocks();
			// Both values are held as long, so the product is computed in 64 bits; for example,
			// 1000 available blocks of 4096 bytes give 4,096,000.
			sizeAvailable = blockAvailableSD * blocksSizeSD;
		} 
		return sizeAvailable;
	}
}
