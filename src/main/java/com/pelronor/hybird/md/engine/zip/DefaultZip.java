/*
 * Offers two unpack paths that both log and return false on failure instead of throwing: unzip
 * walks a stream with java.util.zip and copies each file entry through one 8 KiB buffer, and
 * unzipFile hands a file path to zip4j's extractAll. A failed stream unpack leaves any files
 * written before the failure in place.
 */
package com.pelronor.hybird.md.engine.zip;

import com.pelronor.hybird.md.engine.debug.MyLog;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks zips: a stream (plain zip) or a file, with a password when one is given (zip4j). */
public class DefaultZip {

    /** Unpacks the zip stream into outPath (entries keep their paths) and closes the stream. */
    public boolean unzip(InputStream is, String outPath) {
        try (ZipInputStream zis = new ZipInputStream(is)) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // Entry names are joined onto outPath as given, so a/b.txt lands at
                // outPath/a/b.txt.
                File out = new File(outPath, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parents are made here as well, since a zip may list a file before its folder or
                // have no folder entries at all.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // read returns -1 at the end of the current entry, after which getNextEntry
                    // moves on to the next one.
                    while ((n = zis.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            MyLog.log("DefaultZip", 0, "unzip: " + e, 0);
            return false;
        }
    }

    /** Unpacks the zip file into desPath; password may be empty for a zip without one. */
    public boolean unzipFile(String sourceFile, String desPath, String password) {
        try {
            ZipFile zipFile = password == null || password.isEmpty()
                    ? new ZipFile(sourceFile) : new ZipFile(sourceFile, password.toCharArray());
            zipFile.extractAll(desPath);
            return true;
        } catch (ZipException e) {
            MyLog.log("DefaultZip", 0, "unzipFile: " + e, 0);
            return false;
        }
    }
}
