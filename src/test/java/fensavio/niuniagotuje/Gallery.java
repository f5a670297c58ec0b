/*
 * Answers gallery picks in the tests; AppTest.pick registers it under the "media" authority. Any
 * query gives one row whose MediaStore DATA column holds the path of a PNG on disk, and openFile
 * opens that same file read-only. Setting lost makes query return null, as for an item with no
 * row. Insert, delete and update change nothing.
 */
package fensavio.niuniagotuje;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stands in for the gallery the forms pick pictures from: content://media/... answers with a real
 * PNG file on disk behind MediaStore's DATA column.
 */
public class Gallery extends ContentProvider {
    static File picture;
    /** When set, the picked item has no row, as when the gallery has lost it. */
    static boolean lost;

    /**
     * Writes the file once, as a 200x160 solid orange PNG in a temp file. The field is static, so
     * later calls and later tests reuse the same file.
     */
    static File picture() throws IOException {
        if (picture == null) {
            picture = File.createTempFile("potrawa", ".png");
            BufferedImage img = new BufferedImage(200, 160, BufferedImage.TYPE_INT_RGB);
            Graphics g = img.getGraphics();
            g.setColor(Color.ORANGE);
            g.fillRect(0, 0, 200, 160);
            ImageIO.write(img, "png", picture);
        }
        return picture;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The uri, projection and selection are ignored, so any picked id gives the same picture.
        if (lost) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
        cursor.addRow(new Object[] {picture.getAbsolutePath()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        // Opens the file that query reports, whatever uri is asked for.
        return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
