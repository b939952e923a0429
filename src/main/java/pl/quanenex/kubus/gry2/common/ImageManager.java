/*
 * Downloads images from URLs, caches them on disk under a name made from the MD5 of the URL, and
 * decodes them into Bitmaps, optionally downsampled to a view's size. A shared instance holds a
 * storage mode that picks either a folder on external storage or the app cache directory.
 * getFileFromPath, imageExists and downloadByteImageAndSave all read that mode, so it has to be
 * set before images are cached and read back. A download is read fully into a byte array, written
 * to a file, and then decoded from that file. A downsampled decode first reads only the image
 * bounds, derives an inSampleSize from them, and then decodes again with it.
 */
package pl.quanenex.kubus.gry2.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;

public class ImageManager {
	
	/**
	 * Lazily created by getInstance, so callers using it share one storage mode and one SD folder
	 * flag.
	 */
	private static ImageManager instance;
	
	private static final String DIRECTORY = "/Android/data/pl.quanenex.uwielbiam/img/";
	/**
	 * Absolute folder made from the external storage root plus DIRECTORY; it is set once in the
	 * constructor and used by every SD-mode read, write and delete.
	 */
	public File root_for_sd;
	/**
	 * Stays false until mkDirIfNotExists has succeeded once, so folder creation is retried on each
	 * SD-mode access until then.
	 */
	private boolean SD_folder_exists = false;
	/**
	 * Starts in cache mode; only setImageMenagerToDownloadFromSDCard changes it, and nothing in
	 * this class switches it back.
	 */
	private int image_manager_mode = DOWNLOAD_CACHE;
	private int images_downloaded_count = 0;
	
	private int active_downloading_tasks = 0; 
	
	private ArrayList<String> imagesToDownload;
	
	// storage modes: external storage folder or the app cache directory
	private static final int DOWNLOAD_FOR_SD_CARD = 15;
	private static final int DOWNLOAD_CACHE = 16;
	private static final String DEFAULT_TYPE = "jpg"; 
	private static final int MAX_CONCURRENT_TASKS_NUMBER = 5;
	
	private static final int BYTE_ARRAY_LENGTH = 8192; 
	
	public ImageManager() {
		root_for_sd = 
		       new File (Environment.getExternalStorageDirectory()+DIRECTORY);
	}

	public static ImageManager getInstance(){
		if(instance == null){
			instance = new ImageManager();
		}
		return instance;
	}

	protected void initialSDFolderIfNeeded(){
		if(!SD_folder_exists){
			SD_folder_exists = mkDirIfNotExists(root_for_sd);
		}
	}

	/**
	 * Uses path as given, unlike the Bitmap overload, which resolves path under root_for_sd; the
	 * extension after the last dot is passed as the type, or null when the name has no dot.
	 */
	public boolean saveFileToPath(String path, String name, byte[] data){
		File f = new File(path);
		mkDirIfNotExists(f);
		int lastDotPosition = name.lastIndexOf(".");
		String type = null;
		if(lastDotPosition >= 0){
			type = name.substring(lastDotPosition + 1);	
		}
		return insertByteArrayToPath(data, f, name, type);
	}
	
	public boolean saveFileToPath(String path, String name, Bitmap data){
		File f = new File(root_for_sd.getAbsolutePath() + File.separator + path);
		mkDirIfNotExists(f);
		int lastDotPosition = name.lastIndexOf(".");
		String type = null;
		if(lastDotPosition >= 0){
			type = name.substring(lastDotPosition + 1);	
		}
		return insertBitmapToPath(data, f, name, type);
	}

	/**
	 * Returns null when the file is null or missing; the view's current size is only used when
	 * is_small is set and a view is given.
	 */
	protected Bitmap getFromFile(File file, View image, Context context, boolean is_small){
		Bitmap bitmap = null;
		if(file != null && file.exists()){
			if(is_small && image != null){
				bitmap = getSmallerBitmapFromFile(file, context, image.getWidth(), image.getHeight());
			}else{
				bitmap = getBitmapFromFile(file);
			}
		}
		return bitmap;
	}
	
	public Bitmap getFromInputStream(InputStream is, View image, Context context, boolean is_small){
		Bitmap bitmap = null;
		if(is != null){
			if(is_small && image != null){
				bitmap = getSmallerBitmapFromInputStream(is, context , image.getWidth(), image.getHeight());
			}else{
				bitmap = BitmapFactory.decodeStream(is);
			}
		}
		return bitmap;
	}
	
	/**
	 * The file name is the MD5 hex of the URL plus the extension from getFileType, so the same URL
	 * maps to the same file and a repeat call decodes from disk without downloading. A view of
	 * size zero, such as one not yet laid out, falls back to a full decode in
	 * getSmallerBitmapFromPath.
	 */
	public Bitmap downloadByteImageAndSave(String source_url, View image, Context context, boolean is_small){
		Bitmap bitmap = null;
		// "".equals(null) is false, so a null URL still reaches the null check and yields null.
		if(!"".equals(source_url) && source_url!=null){
			String image_type = getFileType(source_url);
			String md5_image_name = getMD5ImageName(source_url, image_type);
			if(imageExists(context, md5_image_name)){
				
				if(is_small && image != null){
					bitmap = getSmallerBitmapFromPath(md5_image_name, context, image.getWidth(), image.getHeight());
				}else{
					bitmap = getBitmapFromPath(md5_image_name, context );	
				}
				
			}else{
				byte[] data = downloadByteArray(source_url);
				if(data!=null && data.length>0){
					if(image_manager_mode == DOWNLOAD_FOR_SD_CARD){
						initialSDFolderIfNeeded();
						insertByteArrayToPath(data, root_for_sd, md5_image_name, image_type);
					}else{
						insertByteArrayToPath(data, context.getCacheDir(), md5_image_name, image_type);
					}
					// The decode happens only if a file exists after the write; a failed write
					// leaves the result null even though bytes were downloaded.
					if(imageExists(context,md5_image_name)){
						if(is_small && image != null){
							bitmap =  getSmallerBitmapFromPath(md5_image_name, context, image.getWidth(), image.getHeight());
						}else{
							bitmap = getBitmapFromPath(md5_image_name, context );	
						}
					}
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * Any failure while opening or decoding is caught and gives null; decodeStream also gives null
	 * for data it cannot decode.
	 */
	public Bitmap downloadBitmapFromSourceURL(String url){
		Bitmap bitmap = null;
		 try (InputStream in = new URL(url).openStream()) {
	        bitmap = BitmapFactory.decodeStream(in);
	     } catch (Exception e) {
	         e.printStackTrace();
	     }
		 return bitmap;
	}
	
	public static byte[] downloadByteArray(String url) {
		byte[] content = null;
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(
					new URL(url).openStream(),
					BYTE_ARRAY_LENGTH);
			content = downloadByteArrayByInputStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return content;
	}

	public static byte[] getByteArrayFromFile(File file) {
		byte[] content = null;
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			content = downloadByteArrayByInputStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return content;
	}

	/**
	 * Reads 8192-byte blocks until read returns -1, skipping zero-length reads. It closes the
	 * passed stream itself, so the close in the callers' finally blocks is a second close. An
	 * IOException makes it return null instead of a partial array.
	 */
	public static byte[] downloadByteArrayByInputStream(InputStream in) {
		byte[] content = null;
		ByteArrayOutputStream dataStream = new ByteArrayOutputStream();

		try {
			byte[] data = new byte[BYTE_ARRAY_LENGTH];
			int length = 0;
			dataStream.flush();
			while (length >= 0) {
				length = in.read(data);
				if (length > 0) {
					dataStream.write(data, 0, length);
				}
			}
			content = dataStream.toByteArray();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (dataStream != null) {
					dataStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return content;
	}

	/**
	 * The whole body is held in memory before decoding, and the options are left at their
	 * defaults.
	 */
	public static Bitmap downloadBitmapByByteArray(String url){
		Bitmap bitmap = null;
		byte[] data = downloadByteArray(url);
		if(data!=null){
			BitmapFactory.Options options = new BitmapFactory.Options();
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,options);
		}
		return bitmap;
	}
	
	/**
	 * Picks the smaller of the two integer ratios, so the decoded image stays at least the
	 * requested size on both sides. Example: 1000x800 into 300x300 gives a width ratio of 3 and a
	 * height ratio of 2, so the result is 2. It returns 1 when either requested side is zero or
	 * the image is not larger on both sides.
	 */
	public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight){ 
		int inSampleSize = 1;
		Log.i("image", "width:" + reqWidth + ", height:" + reqHeight);
		Log.i("image real", "width:" + width + ", height:" + height);
	    if (reqHeight != 0 && reqWidth!=0 && height > reqHeight && width > reqWidth ) {
	    	int heightScale = (int) ((float) height / reqHeight);
	    	int widthScale = (int) ((float) width / reqWidth);
	    	if(heightScale > widthScale)
	        inSampleSize = widthScale;
	    	else
	    		inSampleSize = heightScale;
	    }
	    return inSampleSize;
	}

	public void setImageMenagerToDownloadFromSDCard(){
		image_manager_mode = DOWNLOAD_FOR_SD_CARD;
	}

	/**
	 * In SD mode this also creates the folder if needed; the file itself may not exist.
	 */
	protected File getFileFromPath(String name, Context context){
		File dir;
		if(image_manager_mode == DOWNLOAD_FOR_SD_CARD){
			initialSDFolderIfNeeded();
			dir = root_for_sd;
		}else{
			dir = context.getCacheDir();
		}
		
		return new File(dir, name);
	}
	
	public Bitmap getSmallerBitmapFromPath(String name, Context context, int dest_width, int dest_height){
		File file = getFileFromPath(name, context);
		Bitmap bitmap;
		// Zero or negative target sizes skip scaling and decode at full size.
		if(dest_width > 0 && dest_height > 0){
			int scale = getScaleForSmallImage(file,dest_width,dest_height);
			Log.i("image scale", ":" + scale);
			bitmap = BitmapFactory.decodeFile(file.toString(), getSmallBitmapOptions(scale));
		}else{
			bitmap = getBitmapFromPath(name, context);
		}
		return bitmap;
		
	}
	
	protected Bitmap getSmallerBitmapFromFile(File file, Context context, int dest_width, int dest_height){
		Bitmap bitmap;
		if(dest_width > 0 && dest_height > 0){
			int scale = getScaleForSmallImage(file,dest_width,dest_height);
			Log.i("image scale", ":" + scale);
			bitmap = BitmapFactory.decodeFile(file.toString(), getSmallBitmapOptions(scale));
		}else{
			bitmap = getBitmapFromFile(file);
		}
		return bitmap;
		
	}
	
	protected Bitmap getSmallerBitmapFromInputStream(InputStream in, Context context, int dest_width, int dest_height){
		Bitmap bitmap;
		if(dest_width > 0 && dest_height > 0){
			// The bounds pass reads the stream, so it is marked here and rewound for the decode.
			in = new BufferedInputStream(in);
			// With this read limit the buffer can hold the whole stream, so the reset after the
			// bounds pass reaches the start.
			in.mark(Integer.MAX_VALUE);
			int scale = getScaleForSmallImage(in,dest_width,dest_height);
			Log.i("image scale", ":" + scale);
			try {
				in.reset();
			} catch (IOException e) {
				e.printStackTrace();
			}
			bitmap = BitmapFactory.decodeStream(in, null, getSmallBitmapOptions(scale));
		}else{
			bitmap = BitmapFactory.decodeStream(in);
		}
		return bitmap;
		
	}
	
	public Bitmap getBitmapFromPath(String name, Context context){
		File file = getFileFromPath(name, context);
		return getBitmapFromFile(file);
	}


	protected Bitmap getBitmapFromFile(File file){
		return BitmapFactory.decodeFile(file.toString());
	}
	
	/**
	 * With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without allocating
	 * pixels.
	 */
	private int getScaleForSmallImage(File f, int req_width, int req_height){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		
		BitmapFactory.decodeFile(f.toString(),options);
		 return calculateInSampleSize(options.outWidth, options.outHeight, req_width, req_height);
	}
	
	private int getScaleForSmallImage(InputStream in, int req_width, int req_height){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		
		return calculateInSampleSize(options.outWidth, options.outHeight, req_width, req_height);
	}
	
	private String getMD5ImageName(String s, String file_type) {
		return generateMD5(s) + "." + file_type;
	}
	
	/**
	 * Text after the last dot of the file name, without any query or fragment, e.g. "pic.png?v=2"
	 * gives "png". It falls back to "jpg" when the name has no dot or nothing follows it.
	 */
	public static String getFileType(String file_url){
		String path = file_url.split("[?#]")[0];
		String name = path.substring(path.lastIndexOf("/") + 1);
		int type_position = name.lastIndexOf(".");
		String type = type_position < 0 ? DEFAULT_TYPE : name.substring(type_position + 1);
		if(type.length()<=0){
			type = DEFAULT_TYPE;
		}
		return type;
	}

	private BitmapFactory.Options getSmallBitmapOptions(int image_scale){
		BitmapFactory.Options resample = new BitmapFactory.Options();
        resample.inSampleSize = image_scale;	
        return resample;
	}
	
	/**
	 * The hex text comes from a positive BigInteger, so leading zero digits are dropped and the
	 * name can be shorter than 32 characters. The bytes come from the platform default charset.
	 */
	private String generateMD5(String s){
        String hashText = null;
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.reset();
            m.update(s.getBytes());

            BigInteger hash = new BigInteger(1,m.digest());
            hashText = hash.toString(16);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return hashText;
    }
	
	/**
	 * Deletes only the direct entries of the SD folder and never the cache directory; listFiles
	 * gives null when the folder is missing, which this skips.
	 */
	public void deleteAllImages(){
	   File[] files = root_for_sd.listFiles();
	   if(files!=null){
		   for(File file: files){
	          file.delete();   
	       }
	   }
	}
	
	/**
	 * Resolves the name against the same folder as getFileFromPath, but does not create the SD
	 * folder; a null or empty name counts as absent.
	 */
	public boolean imageExists(Context c, String file_name){
	   boolean exists;
	   if(file_name!=null && file_name.length()>0){
		   File file;
		   if(image_manager_mode == DOWNLOAD_FOR_SD_CARD){
			   file = new File(root_for_sd.getPath()+"/"+file_name);
		   }else{
			   file = new File(c.getCacheDir() + "/" + file_name); 
		   }
		   exists = file.exists();
	   }else{
		   exists = false; 
	   }
	   return exists;
	}
	
	/**
	 * Only the exact lowercase "png" chooses PNG; "PNG" or any other type is written as JPEG.
	 */
	protected Bitmap.CompressFormat chooseCompressFormatForImage(String imageType){
		if(imageType == null){
			return Bitmap.CompressFormat.JPEG;
		}else{
			return imageType.equals("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		}
	}
	
	public boolean insertBitmapToPath(Bitmap b, File path, String file_name, String file_type){
		boolean saved = false;
		File file = new File(path, file_name);
		try (OutputStream fOut = new FileOutputStream(file)) {
			// Quality 90 applies to JPEG; Android ignores the quality value for PNG.
			b.compress(chooseCompressFormatForImage(file_type), 90, fOut);
			fOut.flush();
			fOut.close();
			saved = true;
		} catch (FileNotFoundException e) {			
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return saved;
	}
	
	public boolean insertByteArrayToPath(byte[] array, File path, String file_name, String file_type){
		boolean saved = false;
		File file = new File(path, file_name);
		try (OutputStream fOut = new FileOutputStream(file)) {
			// A null array throws here and is caught by the general handler, so the method returns
			// false.
			fOut.write(array,0,array.length);
			fOut.flush();
			fOut.close();
			saved = true;
		} catch (FileNotFoundException e) {			
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return saved;
	}
	
	/**
	 * Returns true when the path already exists, and false when mkdirs fails or throws.
	 */
	public boolean mkDirIfNotExists(File directory){
		
		boolean created = true;
		
		if (!directory.exists()){
			try{
				if(!directory.mkdirs()){
					created = false;
				}
			}catch(Exception ex){
				created = false;
			}
		}
		
		return created;
	}
	
	/**
	 * Only checks that the string is non-empty; a null URL would throw here.
	 */
	protected boolean checkIfValidUrl(String url){
		return url.length()>0 ? true : false;
	}
}
