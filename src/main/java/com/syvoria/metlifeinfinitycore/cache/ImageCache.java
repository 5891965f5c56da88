package com.syvoria.metlifeinfinitycore.cache;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.IBinder;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import com.syvoria.android.BitmapUtils;
import com.syvoria.android.HttpClientUtils;
import com.syvoria.android.StreamImageSampler;
import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.background.service.UploadService;
import com.syvoria.metlifeinfinitycore.cache.common.EEntityType;
import com.syvoria.metlifeinfinitycore.cache.common.EItemActiveStateType;
import com.syvoria.metlifeinfinitycore.cache.common.EItemSizeType;
import com.syvoria.metlifeinfinitycore.common.AutoTagLogger;
import com.syvoria.metlifeinfinitycore.common.UploadJob;
import com.syvoria.metlifeinfinitycore.database.IDatabaseHandler;
import com.syvoria.metlifeinfinitycore.enums.AssetType;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Caches all types of images used by the app:<br/>
 * - local and remote images<br/>
 * - local and remote thumbnails of full images<br/>
 * - images related to item state (uploading, only new etc.)<br/>
 * DB table, Memory Cache, and LRU cache is used to optimize speed.
 *
 */
public final class ImageCache
{
    private static MemoryImageCache mMemoryImageCache;
    private static boolean mInitialized = false;
    private static IDatabaseHandler mDatabaseHandler;
    private static UploadService mUploadService;
    private static Point mScreenSize;

    private static long MAXIMUM_DATABASE_SIZE = 50 * 1024 * 1024;
    /**
     * 50 MiB is 52,428,800 bytes and 80% of that is 41,943,040 bytes. Shrinking to this lower
     * target leaves room, so the puts right after a shrink do not each trigger another shrink.
     */
    private static long TARGET_DATABASE_SIZE = (long) (MAXIMUM_DATABASE_SIZE * 0.80);
    /**
     * The retry loop runs while attempt <= 5, so one fetch makes up to 6 requests.
     */
    private static long MAX_SERVER_TRIALS = 5;

    /**
     * The service arrives asynchronously once binding completes. mUploadService stays null until
     * then and again after a disconnect, so readers must check for null.
     */
    private static ServiceConnection mConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName className, IBinder binder)
        {
            mUploadService = ((UploadService.UploadServiceBinder) binder).getService();
        }

        public void onServiceDisconnected(ComponentName className)
        {
           mUploadService = null;
        }
    };

    /**
     * Initializes image cache with all required item information.
     *
     * @param databaseHandler
     *          Database handler to work on.
     */
    public static void initialize(final IDatabaseHandler databaseHandler)
    {
        // Only the first call takes effect; later calls with another handler are ignored. Every
        // other method dereferences fields set here, so it must run first.
        if (!mInitialized)
        {
            mInitialized = true;
            mDatabaseHandler = databaseHandler;

            WindowManager wm = (WindowManager) MetlifeApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            mScreenSize = new Point();
            display.getSize(mScreenSize);

            MetlifeApplication.getInstance().bindService(new Intent(MetlifeApplication.getInstance(), UploadService.class), mConnection,  Context.BIND_AUTO_CREATE);

            mMemoryImageCache = new MemoryImageCache(MetlifeApplication.getInstance());
        }
    }

  /**
   * For certain item, delete bitmap of specified parameters.
   * @param itemId
   * @param type
   * @param itemActiveState
   * @param itemSizeType
   * @throws Exception
   */
  public static void deleteBitmap(long itemId, EEntityType type, EItemActiveStateType itemActiveState, EItemSizeType itemSizeType) throws Exception
  {
    // Memory keys also encode the requested width and height, so every memory variant of the item
    // is dropped, not only the ones matching these parameters.
    mDatabaseHandler.getImageTable().deleteImage(itemId, type.toInt(), itemActiveState.toInt(), EItemSizeType.toInt(itemSizeType));
    mMemoryImageCache.removeAllBitmapsForItemId(itemId);
  }

  /**
     * Puts new image of certain type and size into cache.
     *
     * @param bitmap
     *          Bitmap to be cached.
     * @param fileItemId
     *          File item id of item which bitmap should be cached.
     * @param type
     *          Type of item which bitmap should be cached.
     * @param itemActiveState
     *          Weather the image is related to active item (item downloaded in databaseHandler
     *          or item being uploading), or to item which does not exists in databaseHandler, and
     *          which was not yet downloaded.
     * @param itemSizeType
     *          Size of the cached image (full or thumb)
     * @param uri
     *          tokenized resource uri for given asset type - to download
     *
     * @throws Exception
     *           - Database exception.
     */
    public static void putBitmap(final Bitmap bitmap, final long fileItemId, final EEntityType type, final EItemActiveStateType itemActiveState, final EItemSizeType itemSizeType, final String uri) throws Exception
    {
        if (bitmap == null)
        {
            AutoTagLogger.e("bitmap to cache cannot be null", new NullPointerException("bitmap to cache cannot be null"));
            return;
        }

        AutoTagLogger.i("Putting bitmap itemid:" + fileItemId + "type: " + type + "itemActiveState: " + itemActiveState);

        // The row lookup only chooses between insert and update; its contents are not used.
        Pair<byte[], String> image = mDatabaseHandler.getImageTable().getImage(fileItemId, type.toInt(), itemActiveState.toInt(), EItemSizeType.toInt(itemSizeType));
        // The stored bytes are JPEG at quality 70, so a later read from the table returns a lossy
        // copy without alpha.
        byte[] arr = compressBitmap(bitmap);

        if (image == null){
            mDatabaseHandler.getImageTable().addImage(fileItemId, type.toInt(), itemActiveState.toInt(), EItemSizeType.toInt(itemSizeType), uri, arr);
        }
        else{
            mDatabaseHandler.getImageTable().updateImage(fileItemId, type.toInt(), itemActiveState.toInt(), EItemSizeType.toInt(itemSizeType), uri, arr);
        }


        // Need to remove from memory cache, since it will not be updated.
    	mMemoryImageCache.removeAllBitmapsForItemId(fileItemId);

        // Check if max cache size is reached and delete down to target.
        long size = mDatabaseHandler.getImageTable().calculateDatabaseSize();

        // The size is checked after every put, so the table can exceed the maximum by at most one
        // image before being shrunk.
        if (size > MAXIMUM_DATABASE_SIZE)
        {
            mDatabaseHandler.getImageTable().shrinkDatabase(TARGET_DATABASE_SIZE);
        }
    }

    /**
     * Retrieves image of certain type and size from cache or
     * downloads it form the server.
     *
     * @param fileItemId
     *            Item id for which we should get image.
     * @param entityType
     *            Item type for which we should get image.
     * @param itemActiveState
     *            Weather the a related to active item (item downloaded in the database
     *            or item being uploading), or to item which does not exists in databaseHandler, and
     *            which was not yet downloaded. Specific image of active item will be downloaded from local cache or web.
     * @param itemSizeType
     *            Size of returned image (full or thumb)
     * @param uri
     *            URI for specific image
     * @param width, height
     *         Specific width and height of requested image
     *
     * @return Bitmap corresponding to the given id or generic bitmap for
     * the type if image was not found.
     * @throws Exception
     *             - Database exception.
     */
    public static Bitmap getBitmap(final long fileItemId, final long itemId, final AssetType mediaType,  final EEntityType entityType, final EItemActiveStateType itemActiveState, final EItemSizeType itemSizeType, final String uri, int width, int height) throws Exception
    {
        Bitmap bitmap = null;

        // The order of checks matters. NEW and UPLOADING items always get an uploading
        // placeholder, even for audio or documents, before the media type is considered.
        if ((itemActiveState == EItemActiveStateType.NEW) || (itemActiveState == EItemActiveStateType.UPLOADING))
        {
            bitmap = getUploadBitmap(fileItemId, mediaType, entityType, itemSizeType);
        }
        else if((mediaType == AssetType.Audio) || (mediaType == AssetType.Document) || (entityType == EEntityType.COLLECTION && fileItemId == 0 && itemId==0))
        {
            // For not supported media types - with other than image or video type.
            // For designate itemId will be 0.
            // For collection -- we show generic full collection icon
            bitmap = getGenericBitmap(mediaType, entityType, itemSizeType);
        }
        else if (itemActiveState != EItemActiveStateType.ACTIVE)
        {
        	// Any state other than ACTIVE is served from the upload job's local file or a generic
        	// icon. It never reaches the table or the network.
        	bitmap = getLocalFileBitmap(fileItemId, itemId, mediaType, entityType,itemActiveState, itemSizeType, width, height);
        }
        else
        {
        	// First, we cache rescaled bitmaps, and check whether cache is already filled with searched bitmap
        	bitmap = mMemoryImageCache.getBitmapFromMemCache(mMemoryImageCache.generateImageKey(fileItemId, entityType,itemActiveState, itemSizeType, width, height));
        	// Bitmap was not found in memory cache.
        	if (bitmap == null)
        	{
	        	// Try to get bitmap from data base
        		bitmap = getBitmapFromDbOrWeb(fileItemId, entityType, itemActiveState, itemSizeType,uri);
        		if (bitmap == null)
        		{
        			return getGenericBitmap(mediaType, entityType, itemSizeType);
        		}
            	// If source bitmap does not have to be resized
            	if ((width == -1) && (height == -1))
            	{
            		// Width and height of -1 form the key for the unscaled variant, kept apart
            		// from scaled ones.
            		mMemoryImageCache.addBitmapToMemoryCache(fileItemId, mMemoryImageCache.generateImageKey(fileItemId, entityType, itemActiveState, itemSizeType, width, height), bitmap);
            	}
            	else
            	{
                	// An undefined dimension (-1) keeps the source size.
                    Bitmap out = Bitmap.createScaledBitmap(bitmap, width==-1?bitmap.getWidth():width, height==-1?bitmap.getHeight():height, true);
                    if (out != bitmap)
                    {
                        bitmap.recycle();
                    }
                    // The key uses the requested values, including a -1, not the computed size, so
                    // a repeat call with the same arguments hits it.
                    mMemoryImageCache.addBitmapToMemoryCache(fileItemId, mMemoryImageCache.generateImageKey(fileItemId, entityType, itemActiveState, itemSizeType, width, height), out);
                    bitmap = out;
            	}
        	}
        }
        return bitmap;
    }

	private static Bitmap getLocalFileBitmap(long fileItemId, long itemId,
			AssetType mediaType, EEntityType type,
			EItemActiveStateType itemActiveState, EItemSizeType itemSizeType,
			int width, int height) 
	{
		Bitmap bitmap = null;
		// generate thumbnail form local file
		// thumbnails are generated for video and images
		if(localThumbnailsEnabled() && (fileItemId > 0) && (itemId > 0))
		{
			bitmap = mMemoryImageCache.getBitmapFromMemCache(mMemoryImageCache.generateImageKey(fileItemId, type, itemActiveState, itemSizeType, width, height));
			if(bitmap != null)
			{
				return bitmap;
			}
			UploadJob job = null;
			String filePath = null;
			if(mUploadService != null && (mediaType != AssetType.Document && mediaType != AssetType.Audio)) 
			{
				// Any failure looking up the job is ignored and ends in the generic icon.
				try {
					job = mUploadService.getJob(itemId);
				} catch (Exception e) {
				}
				if(job != null)
				{
					filePath = job.getFilePath();
				}
			}
			if(filePath != null)
			{
				// The sampler gets the larger requested side. For example, 200x120 gives 200; if
				// both are -1 it gets -1.
				int targetSize = width>height?width:height;
				bitmap = BitmapUtils.getBitmapForLocalFile(filePath, mediaType, itemSizeType, targetSize);
				if(bitmap != null)
				{
					mMemoryImageCache.addBitmapToMemoryCache(mMemoryImageCache.generateImageKey(fileItemId, type, itemActiveState, itemSizeType, width, height), bitmap);
					return bitmap;
				}
			}
			
		}

		// Reached when local thumbnails are off, the ids are not positive, or no file or bitmap
		// could be produced.
		bitmap = getGenericBitmap(mediaType, type, itemSizeType);
		return bitmap;
	}
  
  private static boolean localThumbnailsEnabled() {
		return MetlifeApplication.getInstance().getResources().getBoolean(R.bool.generate_thumbnails_from_local_files);
	}

  private static Bitmap getBitmapFromDbOrWeb(final long fileItemId, final EEntityType type, final EItemActiveStateType itemActiveState, final EItemSizeType itemSizeType,final String uri) throws Exception
  {
      // Try to get the bitmap from database.
      Bitmap bitmap = null;
      Pair<byte[], String> image = mDatabaseHandler.getImageTable().getImage(fileItemId, type.toInt(), itemActiveState.toInt(), EItemSizeType.toInt(itemSizeType));
      // A uri is required even when the table already holds the bytes, because this check runs
      // after the lookup.
      if (uri == null)
      {
          throw new IllegalArgumentException();
      }

      AutoTagLogger.i("Getting bitmap itemid:" + fileItemId + "type: " + type + "itemActiveState: " + itemActiveState);

      // An empty byte array counts as missing and triggers a download.
      if (image != null && image.first != null && image.first.length > 0)
      {
          // Bytes that fail to decode yield null here and are not fetched again.
          bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(image.first));
      } else
      {
              // Downloads are sampled against the screen size whatever the size type. This call
              // can block for the full retry sequence.
              bitmap = tryReadBitmapFromUri(uri, mScreenSize);
              // Put the bitmap into cache.
              putBitmap(bitmap, fileItemId, type, itemActiveState, itemSizeType, uri);
      }
      return bitmap;
  }

	/**
	 * Does the same dispatch as getBitmap but never touches the table, network or local files. On
	 * a memory miss it returns null, so the caller can load the image by other means. Placeholders
	 * and generic icons are still returned directly.
	 */
	public static Bitmap tryGetBitmap(final long fileItemId, final long itemId,
			final AssetType mediaType, final EEntityType entityType, final EItemActiveStateType itemActiveState,
			final EItemSizeType itemSizeType, int width, int height) throws Exception
	{
		Bitmap out = null;
		
        if ((itemActiveState == EItemActiveStateType.NEW) || (itemActiveState == EItemActiveStateType.UPLOADING))
        {
            out = getUploadBitmap(fileItemId, mediaType, entityType, itemSizeType);
        }
        else if((mediaType == AssetType.Audio) || (mediaType == AssetType.Document) || (entityType == EEntityType.COLLECTION && fileItemId == 0 && itemId==0))
        {
            // For not supported media types - with other than image or video type.
            // For designate itemId will be 0.
            // For collection -- we show generic full collection icon
            out = getGenericBitmap(mediaType, entityType, itemSizeType);
        }
        // Check memory cache
        else
        {
        	out = mMemoryImageCache.getBitmapFromMemCache(mMemoryImageCache.generateImageKey(fileItemId, entityType, itemActiveState, itemSizeType, width, height));
        	if(out == null)
        	{
        		return null;
        	}
        }
        return out;
	}

    /**
    * Removes all cached images.
    * @throws Exception
    *           - Database exception.
    */
    public static void clearImages() throws Exception
    {
        mDatabaseHandler.getImageTable().truncateImages();
        mMemoryImageCache.clearCache();
    }

    /**
     * @return MemoryImageCache instance.
     */
    public static MemoryImageCache getMemoryImageCache()
    {
        return mMemoryImageCache;
    }

    private static Bitmap tryReadBitmapFromUri(String uri, Point targetSize)
    {
        Bitmap bitmap = null;
        // Each failed attempt sleeps (attempt + 1) * 2 s, including the last one. That is 2 + 4 +
        // 6 + 8 + 10 + 12 = 42 s of sleep in the worst case, plus request time, on the calling
        // thread.
        long attempt = 0;
        // Loop on server fails.
        while ((bitmap == null) && (attempt <= MAX_SERVER_TRIALS))
        {
            bitmap = readBitmapFromUri(uri, targetSize);
            // Sleep if problem occurs (server overloaded or some other problems).
            if (bitmap == null)
            {
                // An interrupt restores the thread's interrupt flag and stops the loop.
                try
                {
                    // Wait progressively longer before the next attempt.
                    Thread.sleep((attempt + 1) * 2000);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            attempt++;
        }
        return bitmap;
    }

    private static Bitmap readBitmapFromUri(String uri, Point targetSize)
    {
        // A null uri returns null at once, but the caller still retries with sleeps.
        if(uri == null)
        {
            return null;
        }

        HttpClient client = null;
        HttpGet method = null;
        HttpResponse response = null;
        Bitmap bm = null;
        try
        {
            client = HttpClientUtils.get();
            method = new HttpGet(uri);
            response = client.execute(method);

            int responseCode = response.getStatusLine().getStatusCode();

            // Any status other than 200 yields null, which the caller treats as a failure to
            // retry.
            if (responseCode == HttpStatus.SC_OK)
            {
                final HttpEntity entity = response.getEntity();
                InputStream input = entity.getContent();

                BufferedInputStream biStream = new BufferedInputStream(input, 8192);
                // The mark lets up to 1 MiB read from the stream be rewound with reset(), which a
                // sampler needs to read the stream more than once.
                biStream.mark(1024 * 1024);
                StreamImageSampler sampler = new StreamImageSampler(biStream);
                bm = sampler.doSampling(targetSize);
            }
        } catch (ClientProtocolException e)
        {
            AutoTagLogger.e(e.getMessage());
        } catch (IOException e)
        {
            AutoTagLogger.e(e.getMessage());
        } finally
        {
            // The release runs on every path, including after exceptions caught above.
            HttpClientUtils.release(response, method, client);
        }

        if(bm!=null)
        {
            AutoTagLogger.i(uri + " finished - success");
            return bm;
        }
        else
        {
            AutoTagLogger.i(uri + " finished - no bitmap");
            return null;
        }
    }

    /**
     * Returns the JPEG bytes of the bitmap.
     */
    private static byte[] compressBitmap(final Bitmap picture)
    {
        // Compress file.
        ByteArrayOutputStream fOut = null;

        try {
            fOut = new ByteArrayOutputStream();
            // TODO: Set reasonable quality!
            picture.compress(Bitmap.CompressFormat.JPEG, 70, fOut);

            // Get compressed data.
            return fOut.toByteArray();

        }
        finally
        {
            if (fOut != null)
            {
                try
                {
                    // For a ByteArrayOutputStream, flush and close do nothing. The array was
                    // already taken before this block runs.
                    fOut.flush();
                }
                catch (IOException e)
                {
                    AutoTagLogger.w("Problem while compressing bitmap", e);
                }

                try
                {
                    fOut.close();
                }
                catch (IOException e)
                {
                    AutoTagLogger.w("Problem while compressing bitmap", e);
                }
            }
        }
    }

    /**
     * Chooses the placeholder for items that are new or uploading. The entity type is checked
     * before the media type, so collections and designates ignore mediaType. A designate with
     * fileItemId 0 gets the plain designate icon rather than the uploading one. Unlisted media
     * types fall back to the video uploading icon.
     */
    private static Bitmap getUploadBitmap(final long fileItemId, final AssetType mediaType, final EEntityType type, final EItemSizeType itemSizeType)
    {
        Bitmap out;

        if(type == EEntityType.COLLECTION){
            if(itemSizeType == EItemSizeType.THUMB) {
                out = loadBitmapFromResourceWithCaching(R.drawable.icon_collection, "Collection");
            }else{
                out = loadBitmapFromResourceWithCaching(R.drawable.full_collection_generic, "CollectionFull");
            }
        }
        else if(type == EEntityType.DESIGNATE)
        {
            if (fileItemId == 0)
            {
                out = loadBitmapFromResourceWithCaching(R.drawable.icon_designate, "Designate");
            }
            else
            {
                out = loadBitmapFromResourceWithCaching(R.drawable.icon_designate_uploading, "DesignateUploading");
            }
        }

        else if(mediaType == AssetType.Image)
        {
            if(itemSizeType == EItemSizeType.FULL)
            {
                out = loadBitmapFromResourceWithCaching(R.drawable.full_image_uploading, "ImageUploadingFull");
            }
            else
            {
                out = loadBitmapFromResourceWithCaching(R.drawable.icon_image_uplaoding, "ImageUploading");
            }
        }
        else if(mediaType == AssetType.Video)
        {
            if(itemSizeType == EItemSizeType.FULL)
            {
                out = loadBitmapFromResourceWithCaching(R.drawable.full_video_uploading, "VideoUploadingFull");
            }
            else
            {
                out = loadBitmapFromResourceWithCaching(R.drawable.icon_video_uploading, "VideoUploading");
            }
        }
        else if(mediaType == AssetType.Document)
        {
            if(itemSizeType == EItemSizeType.FULL)
            {
                out = loadBitmapFromResourceWithCaching(R.drawable.full_document_uploading , "DocumentUploadingFull");
            }
            else
            {
                out = loadBitmapFromResourceWithCaching(R.drawable.icon_document_uploading, "DocumentUploading");
            }
        }
        else if(mediaType == AssetType.Audio)
        {
            if(itemSizeType == EItemSizeType.FULL)
            {
                out = loadBitmapFromResourceWithCaching(R.drawable.full_audio_uploading , "AudioUploadingFull");
            }
            else
            {
                out = loadBitmapFromResourceWithCaching(R.drawable.icon_audio_uploading, "AudioUploading");
            }
        }
        else
        {
            // TODO: Add remaining uploading types.
            out = loadBitmapFromResourceWithCaching(R.drawable.icon_video_uploading, "VideoUploading");
        }
        return out;
    }

    /**
     * Chooses the icon shown when no real image is used. Designate and Image ignore the size type.
     * Unlisted media types fall back to the video icon.
     */
    private static Bitmap getGenericBitmap(final AssetType mediaType, final EEntityType type, final EItemSizeType itemSizeType)
    {
        Bitmap out;
        if(type == EEntityType.DESIGNATE)
        {
            out = loadBitmapFromResourceWithCaching(R.drawable.icon_designate, "Designate");
        }
        else if(type == EEntityType.COLLECTION){
            if(itemSizeType == EItemSizeType.THUMB) {
                out = loadBitmapFromResourceWithCaching(R.drawable.icon_collection, "Collection");
            }
            else {
                out = loadBitmapFromResourceWithCaching(R.drawable.full_collection_generic, "CollectionFull");
            }
        }
        else if(mediaType == AssetType.Image)
        {
            out = loadBitmapFromResourceWithCaching(R.drawable.icon_camera_onlist, "Image");
        }
        else if(mediaType == AssetType.Document)
        {
            if(itemSizeType == EItemSizeType.FULL)
            {
                out = loadBitmapFromResourceWithCaching(R.drawable.full_document_generic, "DocumentFull");
            }
            else
            {
                out = loadBitmapFromResourceWithCaching(R.drawable.icon_document_onlist, "Document");
            }
        }
        else if(mediaType == AssetType.Audio)
        {
            if(itemSizeType == EItemSizeType.FULL)
            {
                out = loadBitmapFromResourceWithCaching(R.drawable.full_audio_generic, "AudioFull");
            }
            else
            {
                out = loadBitmapFromResourceWithCaching(R.drawable.icon_audio_onlist, "Audio");
            }
        }
        else
        {
            // TODO: Add remaining generic types.
            out = loadBitmapFromResourceWithCaching(R.drawable.icon_video_onlist, "Video");
        }

        return out;
    }

    /**
     * Returns bitmap decoded from the resource id, cached in the Memory Cache under the specified cacheKey string.
     * If the bitmap is not cached yet, it is decoded and added to the cache.
     *
     * @param bitmapResourceId
     *          Bitmap resource id to be decoded.
     * @param cacheKey
     *          Alias of the bitmap in the cache.
     *
     * @return Cached or freshly decoded bitmap.
     */
    private static Bitmap loadBitmapFromResourceWithCaching(int bitmapResourceId, String cacheKey)
    {
        // Check whether bitmap was cached.
        Bitmap bitmap = mMemoryImageCache.getBitmapFromMemCache(cacheKey);
        // If not, load.
        if (bitmap == null)
        {
            bitmap = BitmapFactory.decodeResource(MetlifeApplication.getInstance().getResources(), bitmapResourceId);
            // Add loaded bitmap to cache.
            mMemoryImageCache.addBitmapToMemoryCache(cacheKey, bitmap);
        }

        return bitmap;
    }

 }
