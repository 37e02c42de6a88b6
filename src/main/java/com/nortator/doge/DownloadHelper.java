/*
 * Downloads a URL into a local file on a background thread. It resumes from the file's current
 * size with an HTTP Range request and reports progress and errors to Lua globals through
 * Cocos2dxLuaJavaBridge on the GL thread. downloadSyn parses the request and calls download on the
 * single shared instance. That instance's fields hold the connection, streams, file name and byte
 * counts that luaCallback reads back, so the instance serves one download at a time.
 */
package com.nortator.doge;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadHelper  {
    /**
     * Created lazily with no locking; every access goes through getInstance.
     */
    private static DownloadHelper _inst = null;

	private long downloadedSize = 0;
	/**
	 * Content-Length from a plain request, or -1 when the server sends none; with -1 the first
	 * pass always counts as complete.
	 */
	private int fileLength = 0;

	private HttpURLConnection connection = null;
	private InputStream input = null;
	private RandomAccessFile fos = null;
	private String out_name = "";
	/**
	 * Bytes on disk, including the part written before this pass; luaCallback reports it as
	 * current, against fileLength.
	 */
	private long total = 0;
    
    private DownloadHelper(){}
    private static DownloadHelper getInstance(){
        if(_inst == null){ _inst = new DownloadHelper();}
        return _inst;
    }

	private void download(String outputFileCacheName, String urlStr) {
        out_name = outputFileCacheName;
        // The path must contain a '/', because the directory is the text before the last one;
        // otherwise substring throws and downloadSyn only logs the exception.
        String path = outputFileCacheName.substring(0, outputFileCacheName.lastIndexOf("/"));
		File downloadPath = new File(path);
		File outputFileCache = new File(outputFileCacheName);
		URL url = null;
		try {
			url = new URL(urlStr);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			showErr("URL解析出错:"+e.getMessage() );
			return;

		}
		if (!downloadPath.exists())
			downloadPath.mkdirs();
		try {
			connection = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {

			e.printStackTrace();
			showErr(e.getMessage());
			return;
		}

		fileLength = connection.getContentLength();

		// The first connection serves only to read the full length. It is dropped and a new one is
		// opened so the Range header can be set before connecting.
		connection.disconnect();
		try {
			connection = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
			showErr(e.getMessage());
			return;
		}

		try {
			fos = new RandomAccessFile(outputFileCache, "rw");
		} catch (FileNotFoundException e) {
			showErr("文件打开失败："+e.getMessage());
			e.printStackTrace();
			return;
		}
		if (outputFileCache.exists()) {
			downloadedSize = outputFileCache.length();
            try {
				// Seeking to the current length makes writes continue after the bytes already on
				// disk, which matches the Range start sent below.
				fos.seek(downloadedSize);
			} catch (IOException e) {
				e.printStackTrace();
				showErr("文件seek失败："+e.getMessage());
				close();
				return;
			} //关键部分,设置下载的文件的位置
		} else {
			downloadedSize = 0;
			try {
				fos.seek(0);
			} catch (IOException e) {
				e.printStackTrace();
				showErr("文件seek失败："+e.getMessage());
				close();
				return;
			} //关键部分,设置下载的文件的位置
		}
		connection.setAllowUserInteraction(true);
		// Example: 300000 bytes on disk sends Range: bytes=300000-, asking the server for the rest
		// of the file only.
		connection.setRequestProperty("Range", "bytes=" + downloadedSize + "-"+ "");
        connection.setConnectTimeout(14000);
        try {
			connection.connect();
		} catch (IOException e) {
			e.printStackTrace();
			showErr("connect失败："+e.getMessage());
			close();
			return;
		}
		try {
			input = connection.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			showErr("getInputStream失败:"+e.getMessage());
			close();
			return;
		}
        
		byte[] data = new byte[1024];
        total = downloadedSize;
		int count = -1;
		try {
			// Each read of up to 1024 bytes queues one progress callback on the GL thread.
			while ((count = input.read(data)) != -1) {
				total += count;
				fos.write(data, 0, count);
				luaCallback(false);
			}
			fos.close();
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
            showErr("读写文件异常:"+e.getMessage());
			close();
			return;
		}
		// resume the download until the full length has been written
		if (total < fileLength) {
			// Example: with fileLength 1000, a pass that ends at 600 calls download again, which
			// reopens the file at 600 and sends Range: bytes=600-; each retry adds a level of
			// recursion.
			download(outputFileCacheName,urlStr);
		} else {
			luaCallback(true);
		}

	}

	/**
	 * Closes the file, the stream and the connection of a pass that stops on an error.
	 */
	private void close() {
		try {
			// fos is used without a null check, which holds because each call to close comes after
			// the RandomAccessFile has opened.
			fos.close();
			if (input != null)
				input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		connection.disconnect();
	}

    /**
     * name, total and fileLength are read when the task runs on the GL thread, not when it is
     * posted, so a report can show a byte count later than the read that queued it.
     */
    private static void luaCallback(final Boolean isComp) {
		Doge.staticDoge.runOnGLThread(new Runnable() {
			@Override
			public void run() {					
				JSONObject obj = new JSONObject();
				try {
                    DownloadHelper loader = DownloadHelper.getInstance();
					obj.put("name", loader.out_name);
					obj.put("current", loader.total);
					obj.put("total", loader.fileLength);
					obj.put("isComp", isComp);
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onDownloadCallback", obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}	 
			}
		});
	}
    /**
     * Sends a JSON object of the form {"err": message} to the Lua global onDownloadErr; download
     * returns after each error without retrying.
     */
    private static void showErr(final String err) {
		Doge.staticDoge.runOnGLThread(new Runnable() {
			@Override
			public void run() {					
				JSONObject obj = new JSONObject();
				try {
					obj.put("err", err);
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onDownloadErr", obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}	 
			}
		});
	}
	
    /**
     * Returns at once because the work runs on a new thread. The JSON needs local_path and
     * remote_url, and any exception from parsing or downloading is only logged.
     */
    public static void downloadSyn(final String buff){
        Thread t = new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					JSONObject obj = new JSONObject(buff);
					String outputFileCacheName = obj.getString("local_path");
					String urlStr = obj.getString("remote_url");
                    DownloadHelper.getInstance().download(outputFileCacheName, urlStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
			
	}
}
