// A stand-in for Google Play services' image loader: it reads the image at the Uri with Android's own
// ContentResolver and BitmapFactory.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ImageManager
{
	public interface OnImageLoadedListener
	{
		void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
	}

	final Context context;

	ImageManager(Context context)
	{
		this.context = context;
	}

	public static ImageManager create(Context context)
	{
		return new ImageManager(context);
	}

	public void loadImage(OnImageLoadedListener listener, Uri uri)
	{
		Bitmap bitmap = null;
		try (InputStream in = context.getContentResolver().openInputStream(uri))
		{
			bitmap = BitmapFactory.decodeStream(in);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// The listener hears at once, on the calling thread; the real loader answers later, on the
		// main thread.
		listener.onImageLoaded(uri, bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap), bitmap != null);
	}
}
