/*
 * Part of the device stand-in (see Device): the system's media store (MediaStore, authority "media") and its camera.
 * Robolectric has no media provider. Here an inserted image gets a row with a file under the shared Pictures folder,
 * which a query reports in its DATA column and openFile opens for writing; the camera (MediaStore.ACTION_IMAGE_CAPTURE)
 * takes a plain picture into the row that the caller named as its output.
 */
package com.garsadex.stubs.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceMediaStore extends ContentProvider {
	private static final Map<Long, String[]> rows = new ConcurrentHashMap<>();
	private static long nextId = 1;

	@Override
	public boolean onCreate() {
		return true;
	}

	/** A new row whose file is the display name in the shared Pictures folder. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String name = values != null && values.getAsString(MediaStore.Images.Media.DISPLAY_NAME) != null
				? values.getAsString(MediaStore.Images.Media.DISPLAY_NAME) : "IMG_" + nextId + ".jpg";
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		long id;
		synchronized (DeviceMediaStore.class) {
			id = nextId++;
		}
		rows.put(id, new String[] { name, new File(dir, name).getAbsolutePath() });
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] columns = projection != null ? projection
				: new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA };
		MatrixCursor cursor = new MatrixCursor(columns);
		String[] row = rows.get(ContentUris.parseId(uri));
		if (row != null) {
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				values[i] = MediaStore.Images.Media.DATA.equals(columns[i]) ? row[1]
						: MediaStore.Images.Media.DISPLAY_NAME.equals(columns[i]) ? row[0] : ContentUris.parseId(uri);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		String[] row = rows.get(ContentUris.parseId(uri));
		if (row == null) {
			throw new FileNotFoundException(uri.toString());
		}
		return ParcelFileDescriptor.open(new File(row[1]), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return rows.remove(ContentUris.parseId(uri)) != null ? 1 : 0;
	}

	/** The camera: a plain 640x480 picture (sky over a field) as JPEG into the output the caller named. */
	static boolean takePicture(Context context, Uri output) {
		Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(Color.rgb(135, 206, 235));
		Paint field = new Paint();
		field.setColor(Color.rgb(76, 154, 63));
		canvas.drawRect(0, 300, 640, 480, field);
		try (OutputStream out = context.getContentResolver().openOutputStream(output)) {
			return picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException | RuntimeException e) {
			System.out.println("system: the camera cannot write " + output + ": " + e);
			return false;
		}
	}
}
