/*
 * Reads, writes and deletes raw ECG files named ecgData_<id> in ObviFen/test on external storage,
 * with holter files in its holter subfolder. writeEcgData appends to a file, saveEcgFile and
 * saveHolterFile replace one, and the readers return the whole file or a byte range from it. Each
 * method rebuilds the path on its own, so the folder and name pattern must stay the same in all of
 * them and in EcgByteWriter. Only writeEcgData passes errors to the caller; the other methods
 * print or log them and return null or nothing.
 */
package com.obvifen.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.obvifen.localdb.model.EcgRecord;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Provide ecg datas read and write functions
 *
 */
public class FileUtil {
	private final static String tag = "FileUtil";

	/**
	 * Creates the folder and file on first use, then writes at the end, so repeated calls with one
	 * id grow a single file in call order. An analytics event carrying the id is sent before
	 * closing.
	 */
	public static void writeEcgData(Context context, long ecgId, byte[] data) throws Exception {
		// 存储在 ObviFen/test目录中
		File saveDirPath = new File(Environment.getExternalStorageDirectory().getPath() + File.separator
				+ "ObviFen" + File.separator + "test");
		// 目录不存在则先创建
		if (!saveDirPath.exists()) {
			saveDirPath.mkdirs();
		}
		File dataFile = new File(saveDirPath, "ecgData_" + ecgId);
		// 文件不存在则新建
		if (!dataFile.exists()) {
			dataFile.createNewFile();
		}
		// 读取或写入时指定偏移量
		RandomAccessFile raf = new RandomAccessFile(dataFile, "rw");
		raf.seek(0);
		// 定位到文件尾部
		raf.seek(raf.length());
		raf.write(data);
		MobclickAgent.onEvent(context, "file_write", String.valueOf(ecgId));
		Log.e("文件写入", "成功." + dataFile.getAbsolutePath());
		raf.close();
	}

	/**
	 * Deletes any existing file and writes data as the whole new content, so it also drops bytes
	 * appended by writeEcgData under the same id. Failures are only printed.
	 */
	public static void saveEcgFile(long fileName,byte[] data) {
		File saveDirPath = new File(Environment.getExternalStorageDirectory().getPath() + File.separator
				+ "ObviFen" + File.separator + "test");
		if (!saveDirPath.exists()) {
			saveDirPath.mkdirs();
		}
		File saveFilePath = new File(saveDirPath, "ecgData_" + fileName);
		BufferedOutputStream mBufferedOutputStream = null;
		FileOutputStream out = null;
		try {
			// 若文件存在则先删除
			if (saveFilePath.exists()) {
				saveFilePath.delete();
			}
			saveFilePath.createNewFile();
			out = new FileOutputStream(saveFilePath);

			// 创建缓冲输出流
			mBufferedOutputStream = new BufferedOutputStream(out);
			mBufferedOutputStream.write(data);
			mBufferedOutputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					// flush above has already passed the buffered bytes to out, so closing out
					// first does not drop them.
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (mBufferedOutputStream != null) {
					mBufferedOutputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Follows the same replace-on-save steps as saveEcgFile, but in the holter subfolder that
	 * deleteHolterFile also uses.
	 */
	public static void saveHolterFile(long fileName,byte[] data) {
		File saveDirPath = new File(Environment.getExternalStorageDirectory().getPath() + File.separator
				+ "ObviFen" + File.separator + "test"+ File.separator + "holter");

		if (!saveDirPath.exists()) {
			saveDirPath.mkdirs();
		}
		File saveFilePath = new File(saveDirPath, "ecgData_" + fileName);
		BufferedOutputStream mBufferedOutputStream = null;
		FileOutputStream out = null;
		try {
			// 若文件存在则先删除
			if (saveFilePath.exists()) {
				saveFilePath.delete();
			}
			saveFilePath.createNewFile();
			out = new FileOutputStream(saveFilePath);

			// 创建缓冲输出流
			mBufferedOutputStream = new BufferedOutputStream(out);
			mBufferedOutputStream.write(data);
			mBufferedOutputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (mBufferedOutputStream != null) {
					mBufferedOutputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 删除holter本地文件
	 * @param ecgId
	 */
	public static void deleteHolterFile(long ecgId){
		File saveDirPath = new File(Environment.getExternalStorageDirectory().getPath() + File.separator
				+ "ObviFen" + File.separator + "test"+ File.separator + "holter");
		File file=new File(saveDirPath,"ecgData_"+ecgId);
		if(file.exists()){
			file.delete();
		}
		// Logged whether or not a file was there.
		Log.d(tag,"删除本地原始数据文件 "+file.getName());
	}

	/**
	 * Reads up to length bytes from position with one read call. A 100-byte file read at position
	 * 90 for 20 bytes gives 10 bytes, a position at or past the end gives an empty array, and a
	 * missing file or IO error gives null.
	 */
	public static byte[] readEcgBytes(Long ecgId, Long position, int length) {

		File saveDirPath = new File(Environment.getExternalStorageDirectory().getPath() + File.separator
				+ "ObviFen" + File.separator + "test");
		File dataFile = new File(saveDirPath, "ecgData_" + ecgId);
		try {
			byte[] data = new byte[length];
			if (!dataFile.exists()) {
				return null;
			}

			DataInputStream input = new DataInputStream(new FileInputStream(dataFile));
			input.skip(position);

			int dataLen = input.read(data);
			input.close();
			// read returns -1 at end of file; clamping to 0 turns that into an empty copy below.
			if (dataLen < 0) {
				dataLen = 0;
			}

			if (dataLen < length) {
				byte[] readData = new byte[dataLen];
				System.arraycopy(data, 0, readData, 0, dataLen);
				return readData;
			}
			return data;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
	//读取上次断开连接到现在的数据
	public static byte[] readRecordData(EcgRecord ecgRecord, long currentTime, boolean isFirstStart){
		File saveDirPath = new File(Environment.getExternalStorageDirectory().getPath() + File.separator
				+ "ObviFen" + File.separator + "test");
		File dataFile = new File(saveDirPath, "ecgData_" + ecgRecord.getEcgId());
		byte[] data = null;
		try {
			if (!dataFile.exists()) {
				return null;
			}
			int dataLen = 0 ;
			if (!ecgRecord.isClose && !isFirstStart){
				long dvalue = (dataFile.length() - ecgRecord.position);
				int minLen = (int) (currentTime/1000 * 250);//取250/s最小的数据大小
				if (dvalue < minLen) //当文件中的数据不足时跳过
					return null;
				dataLen = minLen;
			}else {
				// A position past the file length makes this negative, so the array allocation
				// throws, the catch logs it, and null is returned.
				dataLen = (int) (dataFile.length() - ecgRecord.position);//短断开的剩余数据，或者首次断开的全部数据
				Log.d(tag,",isFirstStart="+isFirstStart+",读取剩余大小"+dataLen+",ecgRecord"+ecgRecord.toString());
			}

			Log.d(tag,"读取目标大小"+dataLen);
			data = new byte[dataLen];

			DataInputStream input = new DataInputStream(new FileInputStream(dataFile));
			input.skip(ecgRecord.position);

			int readLen = input.read(data);
			input.close();

			Log.d(tag,"读取文件大小"+dataLen+",dataLen="+readLen);
		}catch(Exception e){
			Log.e(tag, "读取文件失败"+e.getMessage());
		}

		return data;
	}
	public static void deleteEcgFile(long ecgId) {
		File saveDirPath = new File(Environment.getExternalStorageDirectory().getPath() + File.separator
				+ "ObviFen" + File.separator + "test");
		File dataFile = new File(saveDirPath, "ecgData_" + ecgId);
		if (dataFile.exists()) {
			dataFile.delete();
		}
		Log.d(tag, "删除本地原始数据文件 " + dataFile.getName());
	}

	/*删除30天前的所有数据文件*/
	public static void deleteExpiredFiles(){
		// Only direct children of the test folder are checked. Both times are cut to the minute
		// through a yyyy-MM-dd HH:mm format-and-parse round trip, then whole days come from
		// integer division: a file changed 30 days and 5 hours ago gives 30 and is deleted, and
		// one changed 29 days and 23 hours ago gives 29 and is kept. The holter folder is itself a
		// child, and File.delete removes a folder only when it is empty.
		File saveDirPath = new File(Environment.getExternalStorageDirectory().getPath() + File.separator
				+ "ObviFen" + File.separator + "test");
		boolean exsit= saveDirPath.exists();
		if(exsit&&saveDirPath.isDirectory()){
			File[] files=saveDirPath.listFiles();
			if(files==null ||files.length==0){
				Log.e(tag,"Dir is empty");
				return;
			}else{
				for (File childFile:files){
					if(childFile!=null&&childFile.exists()) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						long modifyTime= childFile.lastModified();
						try {
							Date modifyDate=sdf.parse(sdf.format(new Date(modifyTime)));
							Date currentDate=sdf.parse(sdf.format(new Date(System.currentTimeMillis())));
							long dif= currentDate.getTime()-modifyDate.getTime();
							long days= dif/1000/3600/24;
							if(days>=30){
								childFile.delete();
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}else{
						// A null or missing entry ends the whole scan, so files after it are not
						// checked in this call.
						return;
					}
				}
			}
		}

	}

	/*判断文件是否存在*/
	public static boolean ecgFileExists(long ecgId) {

		// Checks only the test folder, not its holter subfolder.
		File saveDirPath = new File(Environment.getExternalStorageDirectory().getPath() + File.separator
				+ "ObviFen" + File.separator + "test");
		File dataFile = new File(saveDirPath, "ecgData_" + ecgId);
		boolean isExsits =dataFile.exists();
		return isExsits;
	}

	/*读取保存在sdcard中的字节数组*/
	public static byte[] readFileToBytes(long ecgId) {
		// The array is sized from available(). A missing file throws inside the try, so the method
		// returns null.
		try {
			File saveDirPath = new File(Environment.getExternalStorageDirectory().getPath() + File.separator
					+ "ObviFen" + File.separator + "test");
			File dataFile = new File(saveDirPath, "ecgData_" + ecgId);
			FileInputStream fis = new FileInputStream(dataFile);
			byte[] readData = new byte[fis.available()];
			fis.read(readData);
			return readData;
		}catch (Exception e){
			Log.e(tag,"readFileToBytes error:"+e.getMessage());
		}
		return null;
	}
	/**
	 * 读取指定数据大小的本地数据
	 * @param ecgId
	 */
	public static byte[] readWaveformData(String ecgId, long offset){

		// Reads at most 15000 bytes from offset: a 20000-byte file at offset 15000 gives 5000
		// bytes. An offset equal to the file length returns null. An offset past the end skips
		// beyond it, read returns -1, and an empty array comes back.
		File saveDirPath = new File(Environment.getExternalStorageDirectory().getPath() + File.separator
				+ "ObviFen" + File.separator + "test");
		File dataFile = new File(saveDirPath, "ecgData_" + ecgId);
		if(!dataFile.exists()){
			Log.i(tag,"data文件不存在"+ecgId);
			return null;
		}
		if(offset == dataFile.length()){  //读取位置等于本地数据大小 则不读取
			return null;
		}

		try {
			FileInputStream fileInputStream = new FileInputStream(dataFile);
			int len = 15000 ;
			byte[] readData = new byte[len];
			fileInputStream.skip(offset);
			int readLen = fileInputStream.read(readData);//=-1，表示到了文件尾部
			if (readLen < len) {
				readData = Arrays.copyOf(readData, Math.max(readLen, 0));
			}
			Log.i(tag,"读取本地波形数据大小="+readData.length);
			fileInputStream.close();
			Log.d(tag,"成功读取本地数据");
			return readData;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.d(tag,"文件不存在");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
