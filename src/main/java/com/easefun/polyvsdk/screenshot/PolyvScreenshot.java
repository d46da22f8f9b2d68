/*
 * Takes a still frame of the video an IjkVideoView is playing by asking a remote snapshot endpoint
 * for the image at the current second, then saving it as a JPEG. screenshot reads the position,
 * speed and Video on the caller's thread. It signs vid, definition number and second with a
 * lowercase MD5 hex digest built by the static md5 and encodeHex helpers. A new thread then sends
 * a GET, decodes the reply into a Bitmap, writes it under savePath and reports through callSuccess
 * or callFail. Both of those do nothing when no listener has been set, so setScreenshotListener
 * must come before screenshot.
 */
package com.easefun.polyvsdk.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;

import com.easefun.polyvsdk.PolyvDevMountInfo;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.ijk.IjkVideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

 /**
  * 截帧类
  *
  */
@Deprecated
public class PolyvScreenshot implements ScreenshotException {
     
 	 
     /**
      * Lookup tables indexed by a 4-bit value from 0 to 15 to get its hex digit; the lowercase
      * table is the default.
      */
     private static final char[] DIGITS_LOWER =
        { 
          '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 
          'a', 'b', 'c', 'd', 'e', 'f'
        };
     private static final char[] DIGITS_UPPER =
        { 
          '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
          'A', 'B', 'C', 'D', 'E', 'F'
        };
     /**
      * Appended to the parent of the download directory when no savePath was set.
      */
     private static final String SCREENSHOTDIR = "/acmescreenshot";// 截屏保存文件夹名称
     private static final String URLPATH = "http://go.acme.example/snapshot/videoimage.php"; 
     /**
      * Folder for saved images; when still null once an image arrives, the worker thread fills it
      * in and later calls keep that value.
      */
     private String savePath;
     private ScreenshotListener screenshotListener;
     /**
      * Second last computed by screenshot; the worker copies it into a local, so a later call does
      * not change a request already in flight.
      */
     private long currentPosition;
     
     public interface ScreenshotListener{
    	 /**
    	  * 截屏成果
    	  * @param filePath 文件路径,eg:/sdcard/screen/save/a.jpg
    	  */
    	 void success(String filePath);
    	 /**
    	  * 截屏失败
    	  * @param errorCode 错误码:1网络异常,2创建文件夹失败,3存储空间不足,4返回异常,5获取video信息为空,6获取视频数据异常
    	  */
    	 void fail(int errorCode);
     }
     
     /**
	  * 设置截屏成功保存的文件路径
	  * @param savePath 必须是文件夹,不存在时会创建，结尾不带"/"符号，默认保存到下载目录的上级目录下的截屏文件夹
	  */
	 public void setSavePath(String savePath) {
		this.savePath = savePath;
	 }
	    
    /**
     * 设置截屏监听器
     */
    public void setScreenshotListener(ScreenshotListener screenshotListener) {
		this.screenshotListener = screenshotListener;
	}
	
    /**
     * Error codes come from the ScreenshotException constants; without a listener the failure is
     * dropped silently.
     */
    private void callFail(int errorCode){
    	if(screenshotListener != null){
    		screenshotListener.fail(errorCode);
    	}
    }
    
    private void callSuccess(String path){
    	if(screenshotListener != null){
    		screenshotListener.success(path);
    	}
    }
    
    /**
     * md5加密
     */
    public static byte[] md5(String data) { 
    	// Encodes the text as UTF-8 and hashes it, giving the 16-byte MD5 digest.
    	return md5(getBytesUtf8(data)); 
    }

    /**
     * 转换字符串为字节数组
     */
    public static byte[] getBytesUtf8(String str) {
        return getBytes(str, Charset.forName("UTF-8")); 
    }
    
    /**
     * 转换字符串为字节数组
     */
    private static byte[] getBytes(String data, Charset charset) { 
    	// A null string yields null rather than an exception.
    	return data == null ? null : data.getBytes(charset); 
    }
    
    /**
     * md5加密
     */
    public static byte[] md5(byte[] data) { 
    	return getMd5Digest().digest(data); 
    }
   
    /**
     * 获取MD5摘要
     */
    public static MessageDigest getMd5Digest() { 
    	return getDigest("MD5"); 
    }
    
    /**
     * 获取指定算法的摘要
     */
    public static MessageDigest getDigest(String algorithm) {
      try 
      { 
        return MessageDigest.getInstance(algorithm); 
      } catch (NoSuchAlgorithmException e) {
        // Wraps the checked exception in an unchecked one so callers need no throws clause.
        throw new IllegalArgumentException(e); 
      }
    }
    
    public static char[] encodeHex(byte[] data) {
    	// Lowercase by default, so a 16-byte digest becomes 32 characters such as those used for
    	// the signature.
    	return encodeHex(data, true); 
    }
    
    /**
     * 字节数组转为十六进制字符
     */
    public static char[] encodeHex(byte[] data, boolean toLowerCase) {
    	return encodeHex(data, toLowerCase ? DIGITS_LOWER : DIGITS_UPPER); 
    }

    /**
     * 字节数组转为十六进制字符
     */
    protected static char[] encodeHex(byte[] data, char[] toDigits) { 
        // Each byte yields two characters, high nibble first; masking with 0xF0 before the
        // unsigned shift keeps negative bytes in range, e.g. (byte)0xA5 gives index 10 then 5,
        // i.e. "a5".
        int l = data.length; 
        // Output is twice the input length, since l << 1 equals 2 * l.
        char[] out = new char[l << 1]; 
        int i = 0;
        for(int j = 0; i < l; i++) 
        { 
          out[(j++)] = toDigits[((0xF0 & data[i]) >>> 4)]; 
          out[(j++)] = toDigits[(0xF & data[i])]; 
        } 
        return out; 
    } 
    
    /**
     * 转换流为字节数组
     */
    private byte[] getBytes(InputStream is) throws IOException {  
	    // Reads in 1024-byte chunks until read returns -1 and returns everything gathered; the
	    // input stream itself is not closed here.
	    int len;  
	    int size = 1024;  
	    byte[] buf;   
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();  
	    buf = new byte[size];  
	    while ((len = is.read(buf)) != -1) {  
	        bos.write(buf, 0, len);  
	    }  
	    bos.close();  
	    buf = bos.toByteArray();  
	    return buf;  
	}
 
    /**
     *  IjkVideoView view: 视频播放器View实例
     *  Context context：应用上下文
     *  boolean isupdate：是否更新至系统图库
     *  螢幕截圖
     */
    public void screenshot(final IjkVideoView view ,final Context context,final boolean isupdate){
     	final int position = view.getCurrentPosition();
     	final Video.HlsSpeedType hlsSpeedType=view.getHlsSpeedType();
    	// Duration is floored to whole seconds while the position is rounded, e.g. 12499 ms gives
    	// 12 and 12500 ms gives 13.
    	final long duration = (long)Math.floor(view.getDuration()/1000.0);
    	currentPosition = Math.round(position/1000.0);
    	
    	// At 1.5x speed the second is scaled and truncated, e.g. 20 becomes 30 and 21 becomes 31
    	// (from 31.5).
    	if(hlsSpeedType==Video.HlsSpeedType.SPEED_1_5X){
			currentPosition=new Double(currentPosition*1.5).longValue();
		}

    	// Clamps only at other speeds: a position of 59.6 s rounds to 60, but a duration of 59.9 s
    	// floors to 59, so 59 is used.
    	if(currentPosition > duration && hlsSpeedType !=Video.HlsSpeedType.SPEED_1_5X) currentPosition = duration;
    	
     	// Builds the signing text here, then the worker reuses the same builder for the query
     	// string.
     	final StringBuilder sb = new StringBuilder();
	 	final Video video = view.getVideo();
	 	if(video == null){
	 		callFail(GETVIDEO_FAIL);
	 		return;
	 	}
	    	
	 	final String vid = video.getVid();
	    final int dfNum = video.getDfNum();
	    // Signature input is vid, definition number, second and a fixed literal joined with no
	    // separators; the server-side check depends on this exact order.
	    sb.append(vid).append(dfNum).append(currentPosition).append("SNAPSHOT_SIGN_SALT");
	    final String sign = new String(encodeHex(md5(sb.toString())));
	    final long second = currentPosition;
    	// Network and disk work runs on a new thread, so this method returns before any success or
    	// fail callback except the missing-video case above.
    	new Thread(new Runnable() {// 在子线程中请求截图
		 	@Override public void run() {
		 		// Clears the signing text so the builder can hold the query string.
		 		sb.setLength(0);
		 	    sb.append("?vid=").append(vid);
		 	    sb.append("&level=").append(dfNum);
		 	    // The second that was signed, whatever a later call sets the field to.
		 	    sb.append("&second=").append(second);
		 	    sb.append("&sign=").append(sign);
		 	   
		 		URL url = null;
		 		HttpURLConnection conn = null;
		 		InputStream is = null;
		 		FileOutputStream os = null;
		 		try {
		 			url = new URL(URLPATH+sb.toString());
		 			conn = (HttpURLConnection) url.openConnection();
		 		    // 30 s to connect and 15 s to read; a timeout surfaces as an IOException and
		 		    // is reported as NETWORK_EXCEPTION.
		 		    conn.setConnectTimeout(30000);
		 		    conn.setReadTimeout(15000);
		 		    conn.setRequestMethod("GET");
		 		    
		 		    // Any status other than 200 is reported as RESPONSE_FAIL.
		 		    if (conn.getResponseCode() == 200) {
		 		       is = conn.getInputStream();
		 		       byte[] btImg = getBytes(is);
		 		       Bitmap bitmap = BitmapFactory.decodeByteArray(btImg, 0, btImg.length);
		 		       // decodeByteArray returns null when the bytes are not a decodable image.
		 		       if(bitmap == null){
		 		    	  callFail(DATA_EXCEPTION);
		 		    	  return;
		 		       }
		 		       
		 		       if(savePath == null){// 文件存储地址
		     			 // Default folder is a sibling of the download directory, e.g. a download
		     			 // directory of /sdcard/x/download yields /sdcard/x followed by
		     			 // SCREENSHOTDIR.
		     			 File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
		     	         PolyvDevMountInfo.getInstance().mkdirs(downloadDir);
		     	         String path = downloadDir.getAbsolutePath();
		     	         int index = path.lastIndexOf("/");
		     	         path = path.substring(0, index);
		     	         path += SCREENSHOTDIR;
		     	         savePath = path;
		     		   }
		     		   
		    		   File file = new File(savePath);// 文件夾
		    		   // The mkdirs result is not checked; if the folder is still absent, opening
		    		   // the output file throws FileNotFoundException, reported as
		    		   // CREATE_FILE_FAIL.
		    		   if(!file.exists()){
		    			   file.mkdirs();
		    		   }
		    		   
		    		   StringBuilder nameStr = new StringBuilder();
		    		   // Name is "acme_", vid, "_" and a local timestamp in which the kk hour
		    		   // field runs from 1 to 24, then ".jpg".
		    		   nameStr.append("acme_").append(vid).append("_")
		    		   .append(new SimpleDateFormat("yyyyMMddkkmmss").format(new Date())).append(".jpg");
		    		   os = new FileOutputStream(new File(savePath, nameStr.toString())) ;
		    		   // JPEG at quality 100; compress returns false when the write did not
		    		   // succeed.
		    		   boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			    		
			    		File fileImg = new File(savePath, nameStr.toString());
			    		long fileImgSize = fileImg.length();
			    		// Treated as lack of space when compress failed or the file exists but is
			    		// empty.
			    		if(fileImgSize == 0 && fileImg.exists() || !compressed ){
			    			callFail(STORAGE_NOT_ENOUGH);
			    		}else{
			    			// Path joins savePath with "/" and the name, which is why savePath
			    			// must not end with a slash.
			    			String imgFile = savePath + "/" + nameStr.toString();
			    			callSuccess(imgFile);
			    			if(isupdate){
			    				// Asks the media scanner to index the new image only after success
			    				// and only when isupdate is true, using the application context.
			    				MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{imgFile}, null, null);
			    			}
			    		}
		 		    }else{
		 		    	callFail(RESPONSE_FAIL);
		 		    }
		 		} catch (MalformedURLException e) {
		 			// Logged only; the listener gets no callback for this case.
		 			e.printStackTrace();
		 		} catch (FileNotFoundException e) {
		 			// Must be caught before IOException, its superclass; it arises when the output
		 			// file cannot be opened.
		 			e.printStackTrace();
		 			callFail(CREATE_FILE_FAIL);
		 		} catch (IOException e) {
		 			e.printStackTrace();
		 			callFail(NETWORK_EXCEPTION);
		 		} finally{
		 			// Runs on every path, including the early return after a failed decode, so the
		 			// file stream and connection are released.
		 			if(os != null){
		 				try {
		 					os.close();
		 				} catch (IOException e) {
		 					e.printStackTrace();
		 				}
		 			}
		 			if(conn != null){
		 				conn.disconnect();
		 			}
		 		}
		 	}
        }
    	).start();
    }
    
}
