/*
 * Shows a grid of photos bundled as assets, opens a detail screen for the tapped position, and
 * offers a long-press menu to set a photo as wallpaper or share it. The adapter reads thumbnail
 * names from a string array resource and loads them through ImageLoader, and its holders report
 * taps and build the menu. Each menu item's id carries the adapter position and its group id picks
 * the action: 1 for wallpaper, 3 for share. Wallpaper first checks the storage permission, keeping
 * the position in pendingItemId so the permission callback can resume. It then copies the asset
 * into the public Pictures folder, resolves a MediaStore URI and offers an attach-data chooser, or
 * writes the wallpaper directly; a receiver for wallpaper changes shows a success toast only after
 * such a direct write.
 */
package com.mivorio.dev570801.app1001541;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev570801.app1001541.ads.AdConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery208499 extends MivorioActivity implements ItemClickListener {
    /**
     * Fixed to true, so the holder always installs the context menu listener and the menu always
     * has a share entry.
     */
    private static final boolean canShare = true;
    /**
     * Evaluated once when the class loads; it gates the wallpaper menu entry, the menu listener
     * and every branch of setAsWallpaper.
     */
    private static final boolean canSetWallpaper;
    /**
     * One helper shared by all instances, used only by isParentReachable.
     */
    private static final MivorioActivity.ActivityHelper parentHelper;

    static {
        canSetWallpaper = !DeviceCheck.isWallpaperUnsupported();
        parentHelper = new MivorioActivity.ActivityHelper();
    }

    /**
     * The value -1 means not yet resolved; onCreate replaces it through ThemeResolver only while
     * it still holds -1.
     */
    int themeId = -1;
    private int lastSelectedIndex = -1;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter photoAdapter;
    /**
     * Set to true just before a direct WallpaperManager write and cleared on failure or by the
     * receiver, so only writes made here produce the success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Built in the constructor because the receiver is an inner class bound to this activity; it
     * is registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver;
    /**
     * Set to 2 before the rationale dialog so its OK button asks with the code that
     * onRequestPermissionsResult handles.
     */
    int storagePermissionRequestCode;
    /**
     * Adapter position of the photo waiting for the storage permission, read again once the
     * permission result arrives.
     */
    private int pendingItemId;
    private int itemSize = 0;
    private int columnCount = 0;
    /**
     * The value 1 selects the grid with spacing; 0 and any other value give a plain vertical list
     * without decoration.
     */
    private int layoutMode = 1;

    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private int itemSize;
        private ImageLoader imageLoader =  null;
        private ItemClickListener clickListener;
        Resources resources;
        /**
         * Thumbnails come from this array, while photoPath reads full files from
         * Gallery208499_photo_files, so the same position indexes both arrays.
         */
        int photoIndexFilesResId = R.array.Gallery208499_photo_index_files;
        String[] photoFiles;

        public PhotoAdapter(Context context, int size, ItemClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            imageLoader =  ImageLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoIndexFilesResId);

 			itemSize = size;
 			clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            // One cell per name in the thumbnail array; an empty array gives an empty grid.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            PhotoViewHolder photoItemHolder = (PhotoViewHolder)holder;

            if (photoItemHolder != null && photoItemHolder.thumbnail != null) {
                // The path is put on the view as a tag before loading, and the callback receives
                // the same view and path.
                String imagePath = "Gallery208499/gallery_1001541_570801_208499/" + photoFiles[position];
                ImageLoadCallback callback = new ImageLoadCallback(photoItemHolder.thumbnail, imagePath);
                photoItemHolder.thumbnail.setTag(imagePath);
	            BitmapDrawable drawable = imageLoader.loadDrawable(imagePath, callback);
	            // When loadDrawable returns a drawable at once, it is shown immediately and the
	            // tag is cleared.
	            if (drawable != null) {
	            	photoItemHolder.thumbnail.setImageDrawable(drawable);
	            	photoItemHolder.thumbnail.setTag(null);
	            }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		    final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because RecyclerView attaches the view itself.
            final View view = inflater.inflate(R.layout.index_grid_entry, parent, false);
            // Every holder gets the square cell size worked out by the activity in onCreate.
            return new PhotoViewHolder(view, itemSize, clickListener);
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnCreateContextMenuListener {

            private ItemClickListener listener;
            ImageView thumbnail = null;

            public PhotoViewHolder(final View itemView, int size, ItemClickListener clickListener) {
                super(itemView);
                listener = clickListener;
                itemView.setOnClickListener(this);

 				// The menu listener is installed only when at least one menu entry can be offered.
 				if (canSetWallpaper || canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }

				thumbnail = itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Square thumbnail of size by size pixels, so each grid cell matches the
					// column width.
					LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(size, size);
					thumbnail.setLayoutParams(imageParams);
				}
			}

 			@Override
            public final void onClick(final View view) {
                if (listener != null) {
                    // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the holder
                    // has no bound position, and that value is passed on unchanged.
                    final int position = getAdapterPosition();
                    listener.onPhotoClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(final ContextMenu menu, final View view,
                    final ContextMenu.ContextMenuInfo menuInfo) {

                // The position becomes the item id of each entry, and onContextItemSelected sends
                // an id of -1 to the superclass.
                final int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

				if (canSetWallpaper) {
                    // Group 1 marks the wallpaper action; the switch in onContextItemSelected
                    // reads the group id, not the item id.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (canShare) {
                    // Group 3 marks the share action.
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    public Gallery208499() {
        this.wallpaperReceiver = new WallpaperChangedReceiver();
    }

    private Uri copyAssetToPictures(final int index, boolean isWallpaper) {
        final String photoUrl = this.photoPath(index);
        Uri uri = null;

        File photoFile = null;
        if (photoUrl != "") {
            uri = Uri.parse(photoUrl);            	
            if (uri != null) {
	 	        // Example: for an asset ending in cat.png the last segment is cat.png, the last
	 	        // dot is at index 3 and fileType becomes .png, so a wallpaper copy is named
	 	        // wallpaper.png.
	 	        String fileName = uri.getLastPathSegment();
			    int extPosition = fileName.lastIndexOf(".");
			    String fileType = fileName.substring(extPosition);
            	if (isWallpaper) {
    			    if (fileName != null && !"".equals(fileName)) {
	 				    extPosition = fileName.lastIndexOf(".");
					    fileType = fileName.substring(extPosition);
					    fileName = "wallpaper";
                    }
                    else {
                        fileName = "wallpaper";
                        fileType = ".jpg";
                    }
				}
				else {
                    if (fileName == null || "".equals(fileName)) {
						fileName = "image";
						fileType = ".jpg";
                    }
				}

		        // Check SDK Version
		        File imageFileFolder = null;
		        // From API 8 the public Pictures directory comes from the platform call; older
		        // builds put the same path together from the external storage root.
		        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
		            imageFileFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),File.separator + "ABC Alphabet For Kids");
		        } else {
		            imageFileFolder = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES +File.separator + "ABC Alphabet For Kids");
		        }
		        if (!imageFileFolder.exists()) {
		            // mkdirs also creates any missing parent folders.
		            imageFileFolder.mkdirs();
		        }

	            String path = imageFileFolder.getAbsolutePath();
	            final String destinationPath = path != null ? Gallery208499.uniqueFileUrl(path, fileName, fileType) : null;
	            uri = destinationPath != null ? Uri.parse(destinationPath) : null;
	            if (uri != null) {
	            	photoFile = new File(uri.getPath());
	            }

	            if (photoFile != null) {
	                try {
	                	final AssetManager assetManager = this.getResources().getAssets();
	                	// openFd throws an IOException for an asset stored compressed, which ends
	                	// in the catch below.
	                	final AssetFileDescriptor fd = assetManager.openFd(photoUrl);

	                	Gallery208499.copyAsset(fd, photoFile);

	                    // The scan request lets the copy appear in MediaStore, which
	                    // setAsWallpaper queries next.
	                    this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
	                } catch (IOException e) {
			            e.printStackTrace();
			            // A partial copy would be offered as the wallpaper, so it is removed.
			            photoFile.delete();
	                }
	            }
            }
        }

        return uri;
    }

	private static String uniqueFileUrl(final String path, final String fileName, final String fileType) {
        final StringBuilder fileNameBuilder = new StringBuilder();
        fileNameBuilder.append(fileName);
        fileNameBuilder.append(fileType);
        File file = new File(path, fileNameBuilder.toString());
        for(int fileCount = 1; file.exists(); ++fileCount) {
            fileNameBuilder.setLength(0);
            fileNameBuilder.append(fileName);
            fileNameBuilder.append(fileCount);
            fileNameBuilder.append(fileType);
            file = new File(path, fileNameBuilder.toString());
        }
        fileNameBuilder.setLength(0);
        fileNameBuilder.append("file://");
        fileNameBuilder.append(path);
        fileNameBuilder.append(File.separator);
        fileNameBuilder.append(file.getName());
        return fileNameBuilder.toString();
    }

	/**
	 * Copies the asset in 8192-byte chunks through buffered streams; any IOException is printed
	 * and rethrown so the caller can delete the partial file, and both streams are closed in the
	 * finally block.
	 */
	private static void copyAsset(final AssetFileDescriptor fd, final File photoFile) throws IOException {
	    InputStream in = null;
        OutputStream out = null;
        try {
            final byte[] buffer = new byte[8192];
            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(photoFile));
            // Only count bytes are written, since the last read can fill the buffer only partly.
            for (int count = 0; (count = in.read(buffer)) != -1; ) {
            	out.write(buffer, 0, count);
            }
       } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
        	if (in != null) {
        		try {
					in.close();
				} catch (IOException e) {
		            e.printStackTrace();
		            throw e;
				}
        	}

        	if (out != null) {
        		try {
					out.close();
				} catch (IOException e) {
		            e.printStackTrace();
		            throw e;
				}
        	}
        }
	}

    /**
     * Builds the asset path by putting the Gallery208499/gallery_1001541_570801_208499 folder and
     * a slash before the name at index in Gallery208499_photo_files, or returns an empty string
     * for an empty entry. index must lie within the array; the -1 position never gets here from
     * the menu.
     */
    private String photoPath(final int index) {
		String path = "";
		final String[] files = this.getResources().getStringArray(R.array.Gallery208499_photo_files);
		final String file = files[index];
		if (file != "") {
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append("Gallery208499/gallery_1001541_570801_208499");
			urlBuilder.append("/");
			urlBuilder.append(file);
			path = urlBuilder.toString();
		}
		return path;
    }

    /**
     * Sets the photo at index as wallpaper, either through an attach-data chooser or by writing it
     * directly through WallpaperManager.
     */
    private void setAsWallpaper(final int index) {
        if (!canSetWallpaper) {
            return;
        }

        Uri wallpaperUri = null;

        // API 9 and later, or devices where SystemHelper reports attach-data support, use the
        // chooser; all others take the direct write in the else branch.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD || SystemHelper.supportsAttachData()) {
			if (canSetWallpaper) {
				final String assetPath = this.photoPath(index);
				if (assetPath != "") {
					wallpaperUri = this.copyAssetToPictures(index, true);

	                final File file = new File(wallpaperUri.getPath());
	                final String filePath = file.getAbsolutePath();
				    final String[] columnName = {MediaStore.Images.ImageColumns._ID};
	                final ContentResolver resolver = this.getContentResolver();
		            // Looks for a MediaStore row whose DATA column equals the copied file's path;
		            // when found, the URI is built from its _ID, so id 42 gives the external
		            // images URI followed by /42.
		            final Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columnName, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] { filePath }, null);
		            if (cursor != null && cursor.moveToFirst()) {
		                final int idColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
		                final int id = cursor.getInt(idColumn);
		                final Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		                wallpaperUri = Uri.withAppendedPath(baseUri, Integer.toString(id));
		            } else if (file.exists()) {
		                final ContentValues values = new ContentValues();
		                values.put(MediaStore.Images.ImageColumns.DATA, filePath);
				        wallpaperUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		            } else {
		                // With no row and no file there is no URI, and no chooser is shown.
		                wallpaperUri = null;
		            }
		            if (cursor != null) {
		                cursor.close();
		            }
        
		            if (wallpaperUri != null) {
			            final Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
	                    wallpaperIntent.setDataAndType(wallpaperUri, "image/*");
	                    // The MIME type goes both in the intent's type and in a mimeType extra.
	                    wallpaperIntent.putExtra("mimeType", "image/*");
	                    // Grants the chosen app access to the MediaStore URI.
	                    wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			            final Intent chooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
			            // NEW_TASK lets the chosen app start in its own task.
			            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            this.getActivityTitleForAnalytics();
			            try {
				            startActivity(chooserIntent);
			            }
			            catch (ActivityNotFoundException e) {
				            // Reached when no app can take the chooser; SystemHelper's fallback is
				            // used if it exists, otherwise the asset is written straight to
				            // WallpaperManager.
				            if (SystemHelper.hasWallpaperFallback()) {
			                    SystemHelper.openWallpaperFallback(this);
				            }
				            else {
								try {
									final String photoUrl = this.photoPath(index);
									if (photoUrl != "") {
						                // Set before setStream so the WALLPAPER_CHANGED broadcast
						                // that follows shows the success toast.
						                this.wallpaperPending = true;
										final InputStream stream = this.getResources().getAssets().open(photoUrl);
										try {
						                    WallpaperManager.getInstance(this).setStream(stream);
										} finally {
											// The asset stream is closed even when setStream
											// throws.
											stream.close();
										}
							            this.getActivityTitleForAnalytics();
									}
								} catch (IOException e1) {
									// Clearing the flag keeps a later wallpaper change made
									// elsewhere from showing the success toast.
									this.wallpaperPending = false;
		                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
								catch (NullPointerException e1) {
								}
				            }
			            }
		            }
	            }
			}
        }
		else {
			// Direct write for older devices: the asset stream goes straight to WallpaperManager,
			// with the same flag and toast handling as the fallback above.
			if (canSetWallpaper) {
				final String photoUrl = this.photoPath(index);
				if (photoUrl != "") {
		            try {
		                this.wallpaperPending = true;
						final InputStream stream = this.getResources().getAssets().open(photoUrl);
						try {
		                    WallpaperManager.getInstance(this).setStream(stream);
						} finally {
							stream.close();
						}
			            this.getActivityTitleForAnalytics();
		            } catch (IOException e) {
		            	this.wallpaperPending = false;
	                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		            }
				}
			}
		}
    }

    @Override
    public final void onPhotoClick(final int index) {
        try {
            final Class<?> nextClass = Class.forName("com.mivorio.dev570801.app1001541.Gallery208499_Content");
            final Intent intent = new Intent(this, nextClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            Navigator.navigate(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery208499_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Names of the activities treated as parents of this screen, read from the
        // activity_000_classes array.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared helper with the material style name.
        return Gallery208499.parentHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The item id holds the adapter position set in onCreateContextMenu.
        final int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
        case 1:
            if (canSetWallpaper) {
				// Request code and position are saved first because the permission result arrives
				// later in onRequestPermissionsResult.
				this.storagePermissionRequestCode = 2;
		        this.pendingItemId = index;
                {
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                		// When the system says a rationale should be shown, a dialog explains the
                		// need; OK asks for the permission and Cancel does nothing.
                		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = this.getString(R.string.file_save_permission_request);
                            final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(final DialogInterface dialog, final int which) {
                                    switch(which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Gallery208499.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
                                        break;
                                    default:
                                        break;
                                    }
                                }

                            };
                            new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
                		} else {
                            // Asks directly with code 2, the same code onRequestPermissionsResult
                            // handles.
                            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                		}
                	}
                	else {
						// Permission already granted, so the wallpaper is set at once for the
						// saved position.
						this.setAsWallpaper(this.pendingItemId);
                	}
                }
            }
            break;

        case 2:
            // Group 2 is never added by the holder's menu; it is treated as handled without
            // action.
            break;

        case 3:
	        if (canShare) {
	            Intent shareIntent = null;

	        	if (canShare) {
		            final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		            // The type is fixed to image/jpeg whatever the asset's extension.
		            sendIntent.setType("image/jpeg");
					final String photoUrl = this.photoPath(index);
					if (photoUrl != "") {
						StringBuilder uriBuilder = new StringBuilder();
						// The content URI puts the asset path after the provider authority, so the
						// receiving app reads the photo through that provider instead of a file
						// copy.
						uriBuilder.append("content://com.mivorio.dev570801.app1001541.provider.FileAssetProvider");
						uriBuilder.append("/");
						uriBuilder.append(photoUrl);
						final Uri photoUri = Uri.parse(uriBuilder.toString());
		        		sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, photoUri);
		        		shareIntent = Intent.createChooser(sendIntent, this.getString(R.string.share_using));
					}
	        	}

	        	if (shareIntent != null) {
		            this.startActivity(shareIntent);
	        	}
	        }

	        break;

        default:
            return super.onContextItemSelected(item);
        }

        // Groups 1, 2 and 3 report the item as handled even when no action ran.
        return true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The receiver stays registered from here until onDestroy.
        this.registerReceiver(this.wallpaperReceiver, filter);

        // The theme id is resolved only while it still holds the -1 default.
        if (this.themeId == -1) {
        	themeId = ThemeResolver.getThemeId(this);
        }

        this.setToolbarTitle(R.string.Gallery208499_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
        	final Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Example: a 1080x1920 display gives min(360, 640) = 360, 3 columns and a 360-pixel
            // cell; at 1920x1080 the cell starts at 360, 1920/360 is 5 but 5.33 rounds up to 6
            // columns, and the cell shrinks to 1920/6 = 320.
            itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / itemSize;
            final double columnDivide = display.getWidth() / (double)itemSize;
            if (columnCount < columnDivide) {
                ++columnCount;
            }
            // The width is divided among the columns again so the cells fill the display width.
            itemSize = display.getWidth()/ columnCount;

        	// Tells RecyclerView that its own size does not change with the adapter's contents.
        	recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
            case 0:
            	layoutManager = new LinearLayoutManager(this);
            	break;

            case 1:
            	layoutManager = new GridLayoutManager(this, columnCount);
            	break;

            default:
            	layoutManager = new LinearLayoutManager(this);
            	break;
            }

            recyclerView.setLayoutManager(layoutManager);
            photoAdapter = new PhotoAdapter(this, itemSize, this);

            if (layoutMode == 1) {
            	// Spacing of 4.0 is added only in grid mode.
            	final SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(this, 4.0f);
            	recyclerView.addItemDecoration(spacingItemDecoration);
            }

            recyclerView.setAdapter(photoAdapter);
        }

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // Loads the content ad into contentAdLayout; onDelayedAdLoad repeats the same call.
        AdLoader.loadContentAd(this, adLayout, AdConfig.CONTENT);
    }

	@Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadContentAd(this, adLayout, AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

	@Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Resumes with the position saved before the request.
                    this.setAsWallpaper(this.pendingItemId);
                }

                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // The layout must contain the recycler and contentAdLayout views that onCreate looks up.
        this.setContentView(R.layout.photo_index_main);
    }

    /**
     * Shows the success toast only when wallpaperPending is set, then clears it so each direct
     * write gives one toast.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }

    }
}
