/*
 * Keeps images as files in one cache folder under the app's private files directory and decodes
 * them back into bitmaps. Callers queue image paths with addToQueue. startDownload then turns each
 * path into a URL on AppConfig.API_URL and runs one DownloadImage task per path, which writes the
 * response body into the folder. Lookups, deletes and downloads all name files through
 * getImgFileLocalName, so they agree on where an image lives. getScaledImage reads the image
 * bounds first and decodes at a power-of-two sample size when a side exceeds the limit.
 */
package com.mirivia.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mirivia.app.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ImageCacheManager {
	
	private Context appContext;
	/**
	 * Cache folder that every read, delete and download resolves names against; the constructor
	 * creates it if it is absent.
	 */
	private File storageDir;
	
	public static final String DEFAULT_CACHE_DIR = "_image_cache_";
	
	/**
	 * Trimmed, distinct image paths waiting to be fetched; startDownload leaves it unchanged, so a
	 * second call fetches every path again.
	 */
	private ArrayList<String> downloadQueue =  new ArrayList<String>();
	
	public ImageCacheManager (Context context) {
		// The application context is kept instead of the passed one, so the manager does not hold
		// a short-lived context.
		this.appContext = context.getApplicationContext();
		
		File fdir = appContext.getFilesDir();
		
		storageDir = new File(fdir, DEFAULT_CACHE_DIR);
		
		if (!storageDir.exists()) {
			storageDir.mkdir();
		}
		downloadQueue = new ArrayList<String>();
	}
	
	
	public void addToQueue (String imgSrc) {
		// Null, empty and already-queued trimmed values are skipped; a string of only spaces
		// passes the length check and is queued as "".
		if (imgSrc != null && imgSrc.length() > 0 && !downloadQueue.contains(imgSrc.trim())) {
			downloadQueue.add(imgSrc.trim());
		}		
	}

	
	/**
	 * Returns the live list, so a caller's changes alter what startDownload fetches.
	 */
	public ArrayList<String> getImagesToBeDownloaded () {
		return downloadQueue;
	}
	
	
	public void deleteImg (String imgSrc) {
		if (imgSrc != null && imgSrc.length() > 0) {
			// Uses the same name mapping as downloads, so "news/12" removes "news_12.img".
			File imgFile = new File(storageDir, getImgFileLocalName(imgSrc));
			if (imgFile.exists() && imgFile.isFile()) {
				imgFile.delete();
			}
		}
	}
	
	
	/**
	 * For a queued path and suffix, the URL is API_URL followed by the path, "/" and the suffix,
	 * while the file is named from the path alone, so different suffixes overwrite one cached
	 * file.
	 */
	public void startDownload (String imgSufix) {
		if (downloadQueue != null && downloadQueue.size() > 0) {
			//download the queued images on a pool of five threads and wait until all are done
			ExecutorService execSrv = Executors.newFixedThreadPool(5);
			for (String imgURL : downloadQueue) {
				String url = AppConfig.API_URL+imgURL+"/"+imgSufix;
				execSrv.execute(new DownloadImage(url, getImgFileLocalName(imgURL)));	
			}
			// shutdown stops new submissions but lets queued tasks run; awaitTermination can only
			// return after it.
			execSrv.shutdown();
			try {
				// Long.MAX_VALUE nanoseconds is about 292 years, so the wait has no practical
				// limit.
				execSrv.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
			} catch (InterruptedException ex) {
				// Restores the interrupt flag for the caller; tasks already in the pool keep
				// running.
				Thread.currentThread().interrupt();
			}
		}
	}	
	

	/**
	 * Returns null when the path is empty, the file is missing or decoding fails; the stream is
	 * always closed in finally.
	 */
	public Bitmap getImage_OLD (String imgURL) {
		Bitmap bitmap = null;
		InputStream in = null; 
		if (imgURL != null && imgURL.length() > 0) {
			//open the cache folder and check if the image already exists
			File file = new File(storageDir, getImgFileLocalName(imgURL));
			if (file.exists() && file.isFile()) {
				try {
					in = new FileInputStream(file.getAbsolutePath());			
					bitmap = BitmapFactory.decodeStream(in);
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally { 
					if (in != null) {
						try {
							in.close();
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		}
		return bitmap;
	}

	
	public Bitmap getImage (String imgURL) {
		Bitmap bitmap = null;
		if (imgURL != null && imgURL.length() > 0) {
			//open the cache folder and check if the image already exists
			File file = new File(storageDir, getImgFileLocalName(imgURL));
			if (file.exists() && file.isFile()) {
				try {
					// decodeFile returns null instead of throwing when the data cannot be decoded,
					// so a damaged file yields null.
					bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	
	
	public String getImageDirectory () {
		return "file://"+storageDir.getAbsolutePath()+"/";
	}
	

	/**
	 * One download: fetches imgUrl and stores the body as fileName inside storageDir.
	 */
	private class DownloadImage implements Runnable	{
		private String imgUrl = null;
		private String fileName = null;
		
		DownloadImage (String imgUrl, String fileName) {
			this.imgUrl = imgUrl;
			this.fileName = fileName;
		}
		
	    //runs on a pool thread: downloads the image and stores it in the cache folder
	    @Override
	    public void run()  {
	        if (imgUrl == null || fileName == null) return;
	    	
		  	// A null stream means a malformed URL, a connection error or a non-200 response, and
		  	// then no file is written.
		  	InputStream in = getHttpConnection(imgUrl);
			if (in != null) {
				inputStreamToFile(in);
			}						
	    }

	    
	    private InputStream getHttpConnection (String urlString)  {
	    	InputStream in = null;
	    	try {
          URL url = new URL(urlString);
          HttpURLConnection connection = (HttpURLConnection)url.openConnection();
          connection.connect();
          
          // Only HTTP 200 yields a stream; any other code disconnects and returns null.
          if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
              in = connection.getInputStream();
          } else {
              connection.disconnect();
          }
	    	} catch (MalformedURLException ex) {
	    		ex.printStackTrace();
	    	} catch (Exception e) {    		
	    		e.printStackTrace();       
	    	}
			return in;
	    }
	    	    	    
	    
			
	    private void inputStreamToFile (InputStream in) {
	    	OutputStream output = null;
	    	try {
	    		// FileOutputStream replaces any existing file of that name, so a repeated download
	    		// overwrites the cached copy.
	    		output = new FileOutputStream(new File(storageDir, fileName));
				byte[] buffer = new byte[1024];
				int count = 0;
				// Copies in 1024-byte chunks until read returns -1 at end of stream.
				while ((count = in.read(buffer)) != -1) {		
					output.write(buffer, 0, count);
				}
	    	} catch (IOException ex) {
				ex.printStackTrace();
				// Deletes the partly written file so later reads do not find a truncated image.
				new File(storageDir, fileName).delete();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				if (output != null) {
					try {
						output.close();
					}
					catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}
	    }
	}

	
	
	/**
	 * Trims, replaces each "/" with "_" and appends ".img", e.g. " news/12/pic " gives
	 * "news_12_pic.img"; null or empty input gives "".
	 */
	public String getImgFileLocalName (String url) {
		if (url != null && url.length() > 0) {
			return url.trim().replaceAll("/", "_") + ".img";
		} else {
			return "";
		}
	}

	
	public Bitmap getScaledImage (String imgURL, int maxSize) {		
		Bitmap bitmap = null;
		if (imgURL != null && imgURL.length() > 0) {
			//get original image from the cache folder
			File file = new File(storageDir, getImgFileLocalName(imgURL));
			if (file.exists() && file.isFile()) {
				try {
					int width = 0;
					int height = 0;
					BitmapFactory.Options o = new BitmapFactory.Options();				
					// This pass fills outWidth and outHeight without allocating pixels.
					o.inJustDecodeBounds = true;
			        BitmapFactory.decodeFile(file.getAbsolutePath(), o);
			        height = o.outHeight;
			        width = o.outWidth;			    
			        
			        // maxSize bounds both sides; an image within it decodes at sample size 1, full
			        // resolution.
			        if (height > maxSize || width > maxSize) {
			        	o.inSampleSize = calculateInSampleSize(o, maxSize, maxSize);
			        } else{
			        	o.inSampleSize = 1;
			        }
			        o.inJustDecodeBounds = false;			        
			        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), o);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return bitmap;
		
	}
	
	
	/**
	 * Returns the largest power of two that keeps both half-dimensions above the request. For
	 * 2000x1500 and 500: halves are 1000 and 750, both over 500, so it becomes 2; 1000/2 is 500,
	 * not over 500, so it stops at 2 and decoding gives 1000x750.
	 */
	private int calculateInSampleSize (BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	    if (height > reqHeight || width > reqWidth) {
	        // Calculate ratios of height and width to requested height and width
	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;
	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both	        
	        // height and width larger than the requested height and width.
	        while ((halfHeight / inSampleSize) > reqHeight 
	        		&& (halfWidth / inSampleSize) > reqWidth) {
	        	// Doubling keeps the result a power of two.
	        	inSampleSize *= 2;
	        }
	    }
	    return inSampleSize;
	}
	
}
