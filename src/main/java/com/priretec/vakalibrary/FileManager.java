/*
 * Wraps file and folder work for the app: create, delete, rename, copy, move, read, write and
 * search. On API level 26 (Build.VERSION_CODES.O) and up, writes and copies outside the app folder
 * go through MediaStore. A row is inserted into the primary external Files collection with a
 * display name, MIME type, relative path and timestamps, and the bytes are then streamed to the
 * Uri it returns. Below that level, plain java.io streams are used. Bitmap writers compress
 * through FormatConverter and funnel into writeDataFile, text and bitmap readers funnel into
 * readDataFile, and both check the AonFileHandler app folder first. The only field is a static log
 * tag, so calls need no particular order.
 */
package com.priretec.vakalibrary;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.pelterel.aon.logic.storage.AonFileHandler;
import com.pelterel.aon.logic.storage.MediaHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileManager {

    /**
     * Tag passed as the first argument to every LogManager call in this class.
     */
    private static final String sLogMethodName = "FileManager";

    /**
     * Folder and names are joined with "/". The boolean from renameTo is not returned, so callers
     * cannot tell whether the rename took place.
     */
    public void renameFile(String path_folder, String oldname, String newname) throws IOException {
        File oldfile = new File(path_folder + "/" + oldname);
        File newfile = new File(path_folder + "/" + newname);

        oldfile.renameTo(newfile);
    }

    /**
     * Path is folder + "/" + filename. A missing file is skipped without error, and the boolean
     * result of File.delete is not passed back.
     */
    public void deleteFile(String path_folder, String filename) {
        File file = new File(path_folder + "/" + filename);

        //Make sure the file or directory exists
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Same as the two-argument form, but filename is taken as a complete path.
     */
    public void deleteFile(String filename) {
        File file = new File(filename);

        //Make sure the file or directory exists
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Empties the directory tree under path but leaves path itself in place. listFiles gives null
     * when path is missing or not a directory, so nothing happens then.
     */
    public void cleanDir(String path) {
        File dir = new File(path);
        File files[] = dir.listFiles();
        if (null != files) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                // The recursion runs before the delete below because File.delete fails on a
                // non-empty directory. For path/a/b.txt, b.txt goes first, then a.
                if (file.isDirectory()) {
                    //recursive
                    cleanDir(file.getPath());
                }
                file.delete();
            }
        }
    }

    //accept relative path
    public void createDir(Context context, String filepath, String folder) throws IOException {
        // On O and up, no folder is made directly: a MediaStore row whose RELATIVE_PATH is
        // filepath joined with folder is inserted, and the Uri returned by insert is discarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogManager.d(sLogMethodName, "createDir: " + filepath + ", dirName: " + folder);
            Uri collection;
            collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            ContentValues contentValues = new ContentValues();
            //like : Music/test
            if (filepath.lastIndexOf("/") == filepath.length()-1) {
                contentValues.put(MediaStore.Files.FileColumns.RELATIVE_PATH, filepath+ folder);
            } else {
                contentValues.put(MediaStore.Files.FileColumns.RELATIVE_PATH, filepath + "/" + folder);
            }
            context.getContentResolver().insert(collection, contentValues);
        } else {
            // The returned state string is ignored, so this call does not affect whether the
            // folder is created.
            Environment.getExternalStorageState();

            //create the media directory if it does not exist
            File dir = new File(filepath, folder);
            // mkdirs also creates any missing parent folders of filepath.
            if (!dir.exists())
                dir.mkdirs();
        }
    }

    /**
     * Runs the java.io branch of createDir whatever the SDK level; context is not used.
     */
    public void createDirOld(Context context, String filepath, String folder) throws IOException {
        LogManager.d(sLogMethodName, "createDirOld: " + filepath + ", dirName: " + folder);
        Environment.getExternalStorageState();
        //create the media directory if it does not exist
        File dir = new File(filepath, folder);
        if (!dir.exists())
            dir.mkdirs();
    }

    //accept full path
    public void createDir(Context context, String fullpath) throws IOException {
        // On O and up, fullpath is stored unchanged as RELATIVE_PATH, so there it is read relative
        // to the primary external volume. Below O it is a java.io path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogManager.d(sLogMethodName, "createDir2: " + fullpath);
            Uri collection;
            collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            ContentValues contentValues = new ContentValues();
            //like : Music/test
            contentValues.put(MediaStore.Files.FileColumns.RELATIVE_PATH,fullpath);
            context.getContentResolver().insert(collection, contentValues);
        } else {
            Environment.getExternalStorageState();
            //create the media directory if it does not exist
            File dir = new File(fullpath);
            if (!dir.exists())
                dir.mkdirs();
        }
    }

    /**
     * Joins folder and name through the File(parent, child) constructor rather than a literal "/".
     */
    public boolean isFileExist(String path_folder, String filename) {
        File file = new File(path_folder, filename);
        return file.exists();
    }

    public boolean isFileExist(String fullpath) {
        File file = new File(fullpath);
        return file.exists();
    }

    /**
     * True only when the path exists and is a directory; a regular file at fullpath gives false.
     */
    public boolean isFolderExist(String fullpath) {
        File file = new File(fullpath);
        if (file.exists() && file.isDirectory())
            return true;
        else
            return false;
    }

    /**
     * Returns only the direct child directories of fullpath, not files or deeper levels. listFiles
     * gives null if fullpath is not a directory or cannot be read.
     */
    public File[] getFolderList(String fullpath) {
        File dir = new File(fullpath);
        File files[] = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        return files;
    }

    /**
     * Copies under the same base name in both folders through the five-argument overload.
     */
    public void copyFile(Context context, String olddir, String newdir, String base) throws IOException {
        copyFile(context, olddir, newdir, base, base);
    }

    //accept full path
    public void copyFile(Context context, String src, String dest) throws IOException {

        // On O and up, the destination is a new MediaStore entry described by dest and filled from
        // src. Below O, it is a plain java.io file copy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            File sourceFile = new File(src);
            File destFile = new File(dest);

            // Failures in either branch are printed, logged and thrown on as an IOException.
            try {
                // file name and relative path are taken from the destination
                String filename = dest;
                // dest is split at its last "/": "Pictures/app/a.jpg" gives filename "a.jpg" and
                // relative path "Pictures/app", while "a.jpg" gives relative path "".
                int idx = dest.lastIndexOf("/");
                if(idx != -1) {
                    filename = dest.substring(idx + 1);
                }

                String relPth = (idx == -1) ? "" : dest.substring(0, idx);
                LogManager.d(sLogMethodName, "copyFile: fileName = " + filename + ", relativePath = " + relPth);
                // The MIME type is looked up twice from dest by MediaHandler, once for the log and
                // once for the row.
                LogManager.d(sLogMethodName, "mime: " + MediaHandler.getMimeType(dest));
                Uri collection;
                collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                ContentValues contentValues = new ContentValues();

                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, MediaHandler.getMimeType(dest));
                // DATE_ADDED is stored in seconds, while DATE_TAKEN below holds milliseconds from
                // the same clock.
                contentValues.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis()/1000);
                contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, relPth);
                contentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                // The Uri of the newly inserted row is the target that the output stream is opened
                // on below.
                Uri uri = context.getContentResolver().insert(collection, contentValues);

                // Any java.io file at dest is deleted after the row is inserted and before any
                // bytes are written.
                if (destFile.exists()) {
                    destFile.delete();
                }

                destFile = new File(dest);
                InputStream in = new FileInputStream(sourceFile);
                OutputStream out = context.getContentResolver().openOutputStream(uri);
                // Transfer bytes from in to out
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                // Both streams are closed only after the whole loop has finished.
                in.close();
                out.close();

            } catch (Exception e) {
                e.printStackTrace();
                LogManager.e(sLogMethodName, "copyFile:",e);
                throw new IOException(e);
            }
        } else {
            // A file already at dest is deleted, then FileOutputStream creates it again and the
            // bytes are copied in 4096-byte chunks.
            File oldfile = new File(src);
            File newfile = new File(dest);

            try {
                if (newfile.exists()) {
                    newfile.delete();
                }

                newfile = new File(dest);
                InputStream in = new FileInputStream(oldfile);
                OutputStream out = new FileOutputStream(newfile);

                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.e(sLogMethodName, "copyFile:",e);
                throw new IOException(e);
            }
        }
    }

    public void copyFile(Context context, String olddir, String newdir, String oldbase, String newbase) throws IOException {
        // Joins each folder and name with "/": ("a", "b", "x.png", "y.png") copies "a/x.png" to
        // "b/y.png".
        copyFile(context, olddir + "/" + oldbase, newdir + "/" + newbase);
    }

    /**
     * Copies first, then deletes the source, both under the same base name. A failed copy throws
     * and leaves the source in place.
     */
    public void moveFile(Context context, String olddir, String newdir, String base) throws IOException {
        copyFile(context, olddir, newdir, base, base);
        // deleteFile skips a missing source without error.
        deleteFile(olddir, base);
    }

    /**
     * Compresses to JPEG at quality 100 and writes under filepath/filename. Any exception is
     * logged and turned into a false result instead of being thrown.
     */
    public boolean writeBitmap2Jpg(Bitmap bitmap, String filepath, String filename, Context context) {
        try {
            writeDataFile(context, filepath, filename, FormatConverter.bitmap2data(bitmap, Bitmap.CompressFormat.JPEG, 100));
            return true;
        } catch (Exception e) {
            LogManager.e(sLogMethodName, "writeBitmap2Jpg:",e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Full-path form of the JPEG writer; a true result means writeDataFile returned without
     * throwing.
     */
    public boolean writeBitmap2Jpg(Bitmap bitmap, String fullpath, Context context) {
        try {
            byte[] data = FormatConverter.bitmap2data(bitmap, Bitmap.CompressFormat.JPEG, 100);
            writeDataFile(context, fullpath, data);
            return true;
        } catch (Exception e) {
            LogManager.e(sLogMethodName, "writeBitmap2Jpg:",e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes PNG bytes from FormatConverter with the given quality; any exception gives false.
     */
    public boolean writeBitmap2Png(Bitmap bitmap, String filepath, String filename, Context context, int quality) {
        try {
            writeDataFile(context, filepath, filename, FormatConverter.bitmap2data(bitmap, Bitmap.CompressFormat.PNG, quality));
            return true;
        } catch (Exception e) {
            LogManager.e(sLogMethodName, "writeBitmap2Png:",e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * PNG writer with quality fixed at 100.
     */
    public boolean writeBitmap2Png(Bitmap bitmap, String filepath, String filename, Context context) {
        return writeBitmap2Png(bitmap, filepath, filename, context, 100);
    }

    /**
     * colorDepth acts as a byte limit on the written file. The JPEG is written at quality 100,
     * then rewritten at 10 points lower each time while the file on disk is larger than that
     * limit.
     */
    public boolean writeBitmap2JpegInSize(Bitmap bitmap, String filepath, String filename, Context context, long colorDepth) {
        try {
            int colorType = 100;
            writeDataFile(context, filepath, filename, FormatConverter.bitmap2data(bitmap, Bitmap.CompressFormat.JPEG, colorType));

            // The size is checked through java.io at filepath + separator + filename, and
            // File.length gives 0 for a missing file, which ends the loop at once.
            File fileNS = new File(filepath + File.separator + filename);

            LogManager.d(sLogMethodName, "writeBitmap2JpegInSize: filepath:" + fileNS.getParent() + ", file length:" + fileNS.length() + ", size:" + colorDepth);
            // With a 200000 limit, if quality 100 gives 350000 bytes, 90 gives 240000 and 80 gives
            // 180000, the loop stops at quality 80 after three writes. Each write replaces the
            // last through writeDataFile.
            while (fileNS.length() >  colorDepth) {
                colorType -= 10;
                writeDataFile(context, filepath, filename, FormatConverter.bitmap2data(bitmap, Bitmap.CompressFormat.JPEG, colorType));
                fileNS = new File(filepath + File.separator + filename);
                LogManager.d(sLogMethodName, "writeBitmap2JpegInSize: file length:" + fileNS.length());
            }
            return true;

        } catch (Exception e) {
            LogManager.e(sLogMethodName, "writeBitmap2Png:",e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Full-path PNG writer; failures are logged and give false.
     */
    public boolean writeBitmap2Png(Bitmap bitmap, String fullpath, Context context, int quality) {
        try {
            byte[] data = FormatConverter.bitmap2data(bitmap, Bitmap.CompressFormat.PNG, quality);
            writeDataFile(context, fullpath, data);
            return true;
        } catch (Exception e) {
            LogManager.e(sLogMethodName, "writeBitmap2Png:",e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Full-path PNG writer with quality fixed at 100.
     */
    public boolean writeBitmap2Png(Bitmap bitmap, String fullpath, Context context) {
        return writeBitmap2Png(bitmap, fullpath, context, 100);
    }

    //accept relative path
    private void writeDataFile(Context context, String filepath, String filename, byte[] data) throws IOException {
        try {
            // A new AonFileHandler is built on every call only to read the app folder path.
            AonFileHandler aonFileHandler = new AonFileHandler(context);
            // Paths in the app folder or the cache (drafts) are written with plain file streams.
            // If AonFileHandler throws, the exception is printed and the write falls through to
            // the branches below.
            if (filepath.contains(aonFileHandler.getAppFolderPath()) || filepath.startsWith(context.getCacheDir().getPath())) {
                writeDataFileAppFolder(context, filepath, filename, data);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            OutputStream out = null;

            try {
                // Adds "/" only when filepath lacks a trailing one: "Pictures/" with "a.png" gives
                // "Pictures/a.png". Any java.io file there is deleted before the row is inserted.
                File file = new File(filepath + (filepath.lastIndexOf("/") == filepath.length()-1 ? "" : "/") + filename);
                if (file.exists()) {
                    file.delete();
                }

                LogManager.d(sLogMethodName, "writeDataFile2: fileName = " + filename + ", relativePath = " + filepath);
                Uri collection;
                collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, MediaHandler.getMimeType(file.getAbsolutePath()));
                contentValues.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis()/1000);
                // RELATIVE_PATH is filepath exactly as passed, including any trailing "/".
                contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, filepath);
                contentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

                // Each call inserts a new row; the earlier file was removed only through the
                // java.io delete above.
                Uri uri = context.getContentResolver().insert(collection, contentValues);
                out = context.getContentResolver().openOutputStream(uri);
                out.write(data);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.e(sLogMethodName, "writeDataFile:",e);
                // The stream is closed on failure too, with close errors ignored. The rethrow
                // compiles because Java's precise rethrow only lets IOException and unchecked
                // exceptions out of this try.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e1) {
                    }
                }
                throw e;
            }
        } else {
            // Below O, the path is always joined with "/", and a file already there is deleted
            // before FileOutputStream recreates it.
            FileOutputStream out = null;
            try {

                File file = new File(filepath + "/" + filename);
                if (file.exists()) {
                    file.delete();
                }

                out = new FileOutputStream(filepath + "/" + filename);
                out.write(data);
                out.close();
            } catch (IOException e) {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e1) {
                    }
                }
                throw e;
            }
        }
    }

    /**
     * Deletes any existing file at filepath + "/" + filename, then writes data in one call;
     * context is not used.
     */
    private void writeDataFileAppFolder(Context context, String filepath, String filename, byte[] data) throws IOException {
        FileOutputStream out = null;
        try {
            File file = new File(filepath + "/" + filename);
            if (file.exists()) {
                file.delete();
            }
            out = new FileOutputStream(filepath + "/" + filename);
            out.write(data);
            out.close();
        } catch (IOException e) {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e1) {
                }
            }
            // The stream is closed before rethrowing so a failed write does not leave it open.
            throw e;
        }
    }

    //accept full path
    private void writeDataFileAppFolder(Context context, String fullpath, byte[] data) throws IOException {
        // Same delete-then-write as the relative form, but with fullpath taken as the complete
        // file path.
        LogManager.d(sLogMethodName, "writeDataFileAppFolder: fullpath = " + fullpath);
        FileOutputStream out = null;

        try {
            File file = new File(fullpath);
            if (file.exists()) {
                file.delete();
            }
            out = new FileOutputStream(fullpath);
            out.write(data);
            out.close();
        } catch (IOException e) {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e1) {
                }
            }
            throw e;
        }
    }

    //accept full path
    private void writeDataFile(Context context, String fullpath, byte[] data) throws IOException {
        // Unlike the relative overload, only the app folder is checked here. A cache-directory
        // path falls through to the SDK branches.
        try {
            AonFileHandler aonFileHandler = new AonFileHandler(context);
            if (fullpath.contains(aonFileHandler.getAppFolderPath())) {
                writeDataFileAppFolder(context, fullpath, data);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            OutputStream out = null;

            try {
                File file = new File(fullpath);
                if (file.exists()) {
                    file.delete();
                }

                String filename;
                String relPth;

                // Splits at the last "/": "DCIM/app/x.png" gives filename "x.png" and relative
                // path "DCIM/app". With no "/", the whole string is the name and the relative path
                // is "".
                int idx = fullpath.lastIndexOf("/");
                filename = (idx==-1) ? fullpath : fullpath.substring(idx+1);
                relPth = (idx==-1) ? "" : fullpath.substring(0,idx);

                LogManager.d(sLogMethodName, "writeDataFile: fileName = " + filename + ", relativePath = " + relPth);

                Uri collection;
                collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                ContentValues contentValues = new ContentValues();
                // filename
                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
                // Mime type
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, MediaHandler.getMimeType(fullpath));
                // date added
                contentValues.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis()/1000);
                // relative path
                contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, relPth);
                // date taken
                contentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

                Uri uri = context.getContentResolver().insert(collection, contentValues);
                out = context.getContentResolver().openOutputStream(uri);
                out.write(data);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.e(sLogMethodName, "writeDataFile:",e);
                // Closes the MediaStore stream if it was opened, then rethrows the original
                // exception.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e1) {
                    }
                }
                throw e;
            }
        } else {
            // Below O, fullpath is a plain filesystem path: the old file is deleted and
            // FileOutputStream writes data in one call.
            FileOutputStream out = null;
            try {

                File file = new File(fullpath);
                if (file.exists()) {
                    file.delete();
                }

                out = new FileOutputStream(fullpath);
                out.write(data);
                out.close();
            } catch (IOException e) {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e1) {
                    }
                }
                throw e;
            }
        }
    }

    //relative path
    public void writeTextFile(Context context, String filepath, String filename, String data) throws IOException {
        // getBytes uses the platform default charset, and readTextFile decodes with the same
        // default.
        writeDataFile(context, filepath, filename, data.getBytes());
    }

    /**
     * Passes data straight to the relative-path writer, which chooses the app-folder, MediaStore
     * or java.io route.
     */
    public void writeFile(Context context, String filepath, String filename, byte[] data) throws IOException {
        writeDataFile(context, filepath, filename, data);
    }

    //read from relative path
    public byte[] readDataFile(String filepath, String filename, Context context)
            throws FileNotFoundException, IOException {
        // Joins filepath and filename with "/" and hands off to the full-path reader.
        return readDataFile(filepath + "/" + filename, context);
    }

    /**
     * On O and up, the part before the last "/" becomes the public-directory type and the rest the
     * file name: "Download/app/a.txt" maps to file "a.txt" under the public directory for
     * "Download/app". With no "/", substring(0, -1) throws StringIndexOutOfBoundsException.
     */
    public static File getExternalStoragePublicDirectoryFile(String fullpath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int idxFl = fullpath.lastIndexOf("/");

            File directory = Environment.getExternalStoragePublicDirectory(fullpath.substring(0, idxFl));

            File file = new File(directory, fullpath.substring(idxFl + 1));

            return file;
        }

        return new File(fullpath);
    }

    //read from full path
    public byte[] readDataFile(String fullpath, Context context)
            throws FileNotFoundException, IOException {
        // App-folder and cache paths are read with FileInputStream. On O and up, other paths are
        // resolved under the public external directory and read through ContentResolver. Below O,
        // they are read directly.
        LogManager.d(sLogMethodName, "readDataFile : " + fullpath);

        try {
            AonFileHandler aonFileHandler = new AonFileHandler(context);
            // App-folder and cache paths are read directly. An exception from AonFileHandler is
            // printed and the read continues below.
            if (fullpath.contains(aonFileHandler.getAppFolderPath()) || fullpath.startsWith(context.getCacheDir().getPath())) {
                return readDataFileAppFolder(fullpath, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Splits the same way as getExternalStoragePublicDirectoryFile, and likewise throws
            // when fullpath has no "/".
            int idxFl = fullpath.lastIndexOf("/");

            File directory = Environment.getExternalStoragePublicDirectory(fullpath.substring(0, idxFl));

            File file = new File(directory, fullpath.substring(idxFl + 1));

            LogManager.d(sLogMethodName, "readDataFile2 : " + file.getAbsolutePath());

            String path = file.getAbsolutePath();
            if (!path.contains("file://"))
                path = "file://" + file.getAbsolutePath();

            InputStream in = null;
            ByteArrayOutputStream out = null;
            try {

                in = context.getContentResolver().openInputStream(Uri.parse(path));

                out = new ByteArrayOutputStream();
                // Reads in 1024-byte chunks into a growing buffer until end of stream.
                byte[] buf = new byte[1024];

                int len = -1;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                // The finally block still runs after this return, closing both streams and only
                // logging close errors.
                return out.toByteArray();
            } catch (FileNotFoundException e) {
                LogManager.v(sLogMethodName, "File not found" + e);
                throw e;
            } catch (IOException e) {
                LogManager.v(sLogMethodName, "Exception while reading file " + e);
                throw e;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        LogManager.v(sLogMethodName, "ErrorType closing stream: " + e);
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        LogManager.v(sLogMethodName, "ErrorType closing stream: " + e);
                    }
                }
            }
        } else {
            FileInputStream fis = null;
            byte[] fileBytes = null;

            File file = new File(fullpath);

            try {
                fis = new FileInputStream(file);
                // The array is sized from file.length(), cast to int, and filled by a single read
                // call whose count is not checked.
                fileBytes = new byte[(int) file.length()];
                fis.read(fileBytes);
                return fileBytes;
            } catch (FileNotFoundException e) {
                LogManager.v(sLogMethodName, "File not found" + e);
                throw e;
            } catch (IOException e) {
                LogManager.v(sLogMethodName, "Exception while reading file " + e);
                throw e;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        LogManager.v(sLogMethodName, "ErrorType closing stream: " + e);
                    }
                }
            }
        }
    }

    //read from full path
    public byte[] readDataFileAppFolder(String fullpath, Context context)
            throws FileNotFoundException, IOException {

        // Same as the pre-O branch of readDataFile; context is not used.
        FileInputStream fis = null;
        byte[] fileBytes = null;

        File file = new File(fullpath);

        try {
            fis = new FileInputStream(file);
            fileBytes = new byte[(int) file.length()];
            fis.read(fileBytes);
            return fileBytes;
        } catch (FileNotFoundException e) {
            LogManager.v(sLogMethodName, "File not found" + e);
            throw e;
        } catch (IOException e) {
            LogManager.v(sLogMethodName, "Exception while reading file " + e);
            throw e;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    LogManager.v(sLogMethodName, "ErrorType closing stream: " + e);
                }
            }
        }
    }

    /**
     * Reads the stream to its end and returns the bytes. An IOException is swallowed, so a stream
     * failing after 3000 bytes yields those 3000 bytes, and the stream is then left unclosed.
     */
    public byte[] readDataFile(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];

        try {
            int len = -1;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
        } catch (IOException e) {
        }

        byte[] bs = out.toByteArray();

        return bs;
    }

    public String readTextFile(String filepath, String filename, Context context) throws FileNotFoundException, IOException {
        byte[] data = readDataFile(filepath, filename, context);
        // Decodes with the platform default charset, matching writeTextFile.
        return new String(data);
    }

    public Bitmap readBitmap(String filepath, String filename, Context context) throws FileNotFoundException, IOException {
        byte data[] = readDataFile(filepath, filename, context);
        // BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image, so
        // callers must handle a null Bitmap.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public Bitmap readBitmap(String fullpath, Context context) throws FileNotFoundException, IOException {
        // Full-path form of readBitmap; null is returned for bytes that cannot be decoded.
        byte data[] = readDataFile(fullpath, context);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }


    public List<File> searchFullSDCard(String filename, boolean isExtention) {
        List<File> list = new ArrayList<File>();

        // Starts the recursive search at the fixed "/sdcard/" path.
        File sdCardRoot = new File("/sdcard/");

        findMatch(list, sdCardRoot, filename, isExtention);

        return list;
    }

    /**
     * Same search as searchFullSDCard, rooted at the given directory instead.
     */
    public List<File> searchFromDirectory(String filename, File directory, boolean isExtention) {
        List<File> list = new ArrayList<File>();

        findMatch(list, directory, filename, isExtention);

        return list;
    }

    /**
     * Walks depth-first and appends matching regular files to the shared list; directories are
     * never added themselves. A null listFiles result, from a missing or unreadable folder, ends
     * that branch.
     */
    private void findMatch (List<File> list, File directory, String filename, boolean isExtention) {
        File[] listFile = directory.listFiles();

        if (listFile == null)
            return;

        for (File file : listFile) {
            if (file.isDirectory()) {
                findMatch(list, file, filename, isExtention);
            } else {

                // An empty filename matches every file in the tree.
                if (filename.equals(""))
                    list.add(file);
                else {
                    // Name mode matches a case-insensitive substring of the file name: "ab"
                    // matches "TAB.txt".
                    if (!isExtention) {
                        String uPathname = file.getName().toLowerCase();
                        String uFilename = filename.toLowerCase();
                        if (uPathname.contains(uFilename))
                            list.add(file);
                    } else {
                        String pathname = file.getName();

                        // The extension is the text after the last ".". With no dot, lastIndexOf
                        // gives -1, so the whole name is used: "README" matches "me". "photo.JPG"
                        // matches "jp" because "jpg" contains it.
                        String fileExt = pathname.substring(pathname.lastIndexOf(".") + 1);

                        String uPathname = fileExt.toLowerCase();
                        String uFilename = filename.toLowerCase();
                        if (uPathname.contains(uFilename))
                            list.add(file);
                    }
                }
            }
        }
    }
}
