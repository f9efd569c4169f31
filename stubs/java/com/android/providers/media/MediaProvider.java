// Stands in for the device's MediaStore provider (authority "media"), which a Robolectric host does
// not have: it serves MediaStore image rows (content://media/external/images/media[/id]) for the
// image files found under external storage, one bucket per folder, and opens their files.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MediaProvider extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "_data", "bucket_id", "bucket_display_name",
            "date_modified"};

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The selection is one "column=?" term; the sort order is "column [ASC|DESC]" terms joined by
     * commas (the forms the album queries use). Others are refused.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        List<String> segments = uri.getPathSegments();
        // Only images/media paths get rows here; any other MediaStore path gives null, while the
        // platform provider also serves video, audio and file rows.
        if (segments.size() < 3 || !"images".equals(segments.get(1)) || !"media".equals(segments.get(2))) {
            return null;
        }
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), files);
        List<Object[]> rows = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            // As on a device: the bucket is the folder, its id the hash of its lower-cased path.
            rows.add(new Object[]{(long) i + 1, file.getAbsolutePath(),
                    (long) file.getParent().toLowerCase(Locale.ROOT).hashCode(), file.getParentFile().getName(),
                    file.lastModified() / 1000});
        }
        List<String> columns = Arrays.asList(COLUMNS);
        if (segments.size() > 3) {
            rows.removeIf(row -> !segments.get(3).equals(String.valueOf(row[0])));
        }
        if (selection != null) {
            String[] parts = selection.split("=");
            if (parts.length != 2 || !"?".equals(parts[1].trim()) || !columns.contains(parts[0].trim())) {
                throw new IllegalArgumentException("unsupported selection: " + selection);
            }
            int column = columns.indexOf(parts[0].trim());
            rows.removeIf(row -> !selectionArgs[0].equals(String.valueOf(row[column])));
        }
        if (sortOrder != null) {
            Comparator<Object[]> order = null;
            for (String term : sortOrder.split(",")) {
                String[] parts = term.trim().split("\\s+");
                int column = columns.indexOf(parts[0]);
                if (column < 0) {
                    throw new IllegalArgumentException("unsupported sort order: " + sortOrder);
                }
                Comparator<Object[]> by = (x, y) -> compare(x[column], y[column]);
                if (parts.length > 1 && "DESC".equalsIgnoreCase(parts[1])) {
                    by = by.reversed();
                }
                order = order == null ? by : order.thenComparing(by);
            }
            rows.sort(order);
        }
        String[] names = projection == null ? COLUMNS : projection;
        for (String name : names) {
            if (!columns.contains(name)) {
                throw new IllegalArgumentException("no such column: " + name);
            }
        }
        MatrixCursor result = new MatrixCursor(names);
        for (Object[] row : rows) {
            Object[] values = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                values[i] = row[columns.indexOf(names[i])];
            }
            result.addRow(values);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object x, Object y) {
        return ((Comparable<Object>) x).compareTo(y);
    }

    /**
     * Image files under dir, in path order (so row ids stay the same between queries); like the
     * media scanner it skips hidden folders, folders holding ".nomedia" and apps' Android/ folder.
     */
    private static void collect(File dir, List<File> out) {
        if (new File(dir, ".nomedia").exists()
                || dir.equals(new File(Environment.getExternalStorageDirectory(), "Android"))) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, out);
            } else if (isImage(child.getName())) {
                out.add(child);
            }
        }
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".webp");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            // The file always opens read-only, whatever mode is asked, unlike the platform
            // provider, which also honours write modes.
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given here; the platform provider gives one, such as image/jpeg for an
        // image row.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are refused here; the platform provider inserts, deletes and updates rows.
        throw new UnsupportedOperationException("read-only stand-in");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only stand-in");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only stand-in");
    }
}
