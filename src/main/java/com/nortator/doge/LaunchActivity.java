/*
 * Splash activity shown before the game. It draws a background image from the assets, unpacks the
 * expansion OBB zip into the app's files directory on a worker thread, then starts SDKDoge and
 * finishes itself. Extraction runs once for each OBB name: a marker file named after the OBB is
 * written after a successful unzip, and its presence skips later runs. Extraction progress reaches
 * the label through mHandler, which runs on the UI thread.
 */
package com.nortator.doge;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalin.cocores.googleplay.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LaunchActivity extends Activity {
	/**
	 * Static and assigned in onCreate, so it is empty until this activity has been created.
	 */
	public static String FATE_OBB_PATH = "";

	private TextView m_loading_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must be set before the worker thread starts, because both the OBB path and the existence
        // check are built from it.
        FATE_OBB_PATH = this.getObbDir().getPath();
		setContentView(R.layout.activity_launch);
		ImageView img = (ImageView) findViewById(R.id.imageView_bg);
		try {
			InputStream is = this.getAssets().open("res/login_background02.jpg");
			Bitmap image = BitmapFactory.decodeStream(is);
			is.close();
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			img.setImageBitmap(image);
		} catch (IOException e) {
			e.printStackTrace();
		}
		m_loading_txt = (TextView) findViewById(R.id.textView_str);
		// Extraction blocks this worker thread. Starting SDKDoge and finishing are posted back to
		// the UI thread once unzipping returns, whether it succeeded or not.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				unzipTheObb(); // 解压
				Log.e("unzip obb finish", "");
				LaunchActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(LaunchActivity.this, SDKDoge.class);
						// 启动SDKDoge
						LaunchActivity.this.startActivity(intent);
						LaunchActivity.this.finish();
					}
				});
			}
		}).start();
	}

	private void unzipTheObb() {
		Log.e("unzipTheObb", "ing");
		String obbPath = getVirtualObbFileFullpath();
		// Extraction target inside internal storage; the marker file is also placed here.
		String writePath = getFilesDir().getAbsolutePath() + "/CTdownloaded/";
		Log.e("obbPath :", obbPath);
		Log.e("writePath :", writePath);
		unzipObb(obbPath, writePath);
	}

	public String getVirtualObbFileFullpath() {
		String _path = FATE_OBB_PATH + "/" + getObbFileName();
		Log.e("===_path===", _path);
		return _path;
	}

	public boolean isHaveOBB() {
		File main = new File(FATE_OBB_PATH + "/" + getObbFileName());
		Log.e("===isExist===", "" + main.isFile());
		return main.isFile();
	}

	/**
	 * Example: versionCode 12 gives main.12.<package>.obb. If the package lookup fails, an empty
	 * string is returned.
	 */
	public String getObbFileName() {
		String s = "";
		try {
			PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			s = "main." + info.versionCode + "." + this.getPackageName() + ".obb";
			Log.e("===fileName===", s);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return s;
	}

	private void unzipObb(String obbPath, String writePath) {
		File f = new File(obbPath);//obb文件完整路径
		//标识文件，每次替换obb文件后会重新解压，并生成此文件
		String info_file = getObbFileName() + ".unziped";
		File funziped = new File(writePath + info_file);
		// Extraction is skipped when the OBB is missing or the marker already exists. delete
		// removes the target directory and its contents, and unzip recreates the parent directory
		// of each entry.
		if (f.exists() && !funziped.exists()) {
			Log.e("unzipObb begin", "");
			File wdir = new File(writePath);
			wdir.mkdirs();
			delete(wdir);
			try {
				unzip(f, wdir);
                //创建标识文件
				FileOutputStream fout = new FileOutputStream(funziped);
				fout.write(info_file.getBytes());
				fout.flush();
				fout.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	public void unzip(File zipFile, File targetDirectory) throws IOException {
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(
				new FileInputStream(zipFile)));
		try {
			ZipEntry ze;
			int count;
			int file_num = 0;
			byte[] buffer = new byte[1024000];
			// Canonical paths resolve ".." and links, so an entry such as ../x lands outside
			// targetPath and aborts the whole extraction with an IOException.
			String targetPath = targetDirectory.getCanonicalPath();
			while ((ze = zis.getNextEntry()) != null) {

				File file = new File(targetDirectory, ze.getName());
				String filePath = file.getCanonicalPath();
				if (!filePath.equals(targetPath)
						&& !filePath.startsWith(targetPath + File.separator))
					throw new IOException(
							"Entry is outside of the target directory: "
									+ ze.getName());
				File dir = ze.isDirectory() ? file : file.getParentFile();
				// Directory entries and the parent of each file are created on demand; the
				// extraction aborts when that creation fails.
				if (!dir.isDirectory() && !dir.mkdirs())
					throw new FileNotFoundException(
							"Failed to ensure directory: "
									+ dir.getAbsolutePath());
				if (ze.isDirectory())
					continue;
				FileOutputStream fout = new FileOutputStream(file);
				try {
					while ((count = zis.read(buffer)) != -1)
						fout.write(buffer, 0, count);
				} finally {

					// report the number of extracted files to the UI
					file_num++;
					// Counted in the finally block, so a file whose copy threw is still reported.
					// A new Message has what = 0, which is the case that handleMessage acts on.
					Message msg = new Message();
					msg.obj = file_num;
					mHandler.sendMessage(msg);

					fout.close();
				}
			}
		} finally {
			zis.close();
		}
	}

	/**
	 * An instance field initialised when the activity is constructed on the UI thread, so messages
	 * sent from the worker are handled there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				int count = (Integer) msg.obj;
				m_loading_txt.setText(getResources().getString(R.string.unzipping)+ "(" + count + ")");
				break;
			}
		}
	};

	/**
	 * Recursive and depth-first: files are deleted, directories are emptied and then removed, and
	 * a path that is neither a file nor a directory is left alone.
	 */
	public static void delete(File file) {
		if (file.isFile()) {
			file.delete();

		} else if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			// listFiles returns null on an I/O error; in that case, as for an empty directory, the
			// directory itself is deleted directly.
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}

			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i]);
			}
			file.delete();
		}
	}

}
