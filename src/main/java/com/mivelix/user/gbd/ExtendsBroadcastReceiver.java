/*
 * Handles DownloadManager completion broadcasts. For a successful, non-empty download it derives a
 * pack name from the local file name. A .zip is then unzipped into the app's files directory on a
 * background thread and marked with a NAME.txt file; any other file is copied there. Results go
 * out as local broadcasts whose action is a class name: DownloadsActivity for archives and
 * BirdActivity for single files. goAsync keeps the broadcast open until the unzip thread calls
 * finish; other failures are only logged.
 */
package com.mivelix.user.gbd;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ExtendsBroadcastReceiver extends BroadcastReceiver {



    /**
     * The action is a class name, so only a receiver registered with that name as its filter
     * action gets the message; the text travels in the BR extra.
     */
    private void sendMessage(Context context  , String cls, String message ) {
        Intent intent = new Intent(cls);
        intent.putExtra("BR", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);


    }
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.wtf("DLM" , "start");
        String rs ="";
        //get the download manager service
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        //check for download complete action
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            //get the download id
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            Log.wtf("DLM" , "download OK");
            //create a query for downloaded files
            DownloadManager.Query query = new DownloadManager.Query();
            //set filter to the current download id
            query.setFilterById(downloadId);
            // A query by id yields at most one row; when there is none, result code 2 is logged.
            Cursor cursor = downloadManager.query(query);
            //check if the file was downloaded
            if (cursor.moveToFirst()) {

                //check if the downloaded file is OK
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (DownloadManager.STATUS_SUCCESSFUL == status) {
                    String dl = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    Uri dlt = Uri.parse(dl);
                    // The local URI is a file URI, so its path leads to the downloaded file on
                    // external storage.
                    File f  = new File( dlt.getPath() );

                    if(f.exists() && f.length() > 0)
                    {
                        // Derives the pack name from the file name: s is everything before the
                        // last dot, and s2 is the dot and extension.
                        dl = dl.substring(dl.lastIndexOf("/") + 1 );
                        String s = dl.substring(0,dl.lastIndexOf("."));
                        String s2 = dl.substring(dl.lastIndexOf("."));
                        // A trailing hyphen and single digit are removed, so IMAGES1-1.zip becomes
                        // IMAGES1. IMAGES1.zip also stays IMAGES1, because its second-to-last
                        // character is not a hyphen. Only a one-digit suffix is handled this way.
                        if(Character.isDigit(s.charAt(s.length()-1)))
                        {
                            if(s.charAt(s.length()-2)=='-')
                            {
                                s = s.substring(0,s.lastIndexOf("-"));
                            }
                        }
                        // Only the part after the last double underscore is kept; for example,
                        // a__robin becomes robin.
                        if(s.contains("__"))
                        {
                            s = s.substring(s.lastIndexOf("__")+2);
                        }
                        // The test runs on the full file name including its extension.
                        if(dl.endsWith("zip"))
                        {

                            sendMessage(context, DownloadsActivity.class.getName(), context.getString(R.string.bm_unzipping));
                            // Large archives are unzipped off the main thread; the broadcast stays
                            // pending until the archive is done.
                            final String pack = s;
                            // goAsync must be called before onReceive returns. result.finish in
                            // the finally block releases it after both success and failure.
                            final PendingResult result = goAsync();
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        UnzipFile( f , context.getFilesDir());
                                        // The marker uses the cleaned pack name, so a retried
                                        // IMAGES1-1.zip still writes IMAGES1.txt, the file getText
                                        // checks.
                                        File a = new File(context.getFilesDir() + "/" + pack + ".txt");
                                        a.createNewFile();
                                        // The archive is deleted only after unzipping and writing
                                        // the marker have both succeeded.
                                        f.delete();
                                        sendMessage(context, DownloadsActivity.class.getName(), context.getString(R.string.bm_unzipped));
                                    }
                                    catch (IOException e) {
                                        // The archive is kept and no marker is written.
                                        sendMessage(context, DownloadsActivity.class.getName(), context.getString(R.string.bm_unzip_failed));
                                    }
                                    finally {
                                        result.finish();
                                    }
                                }
                            }).start();
                        }
                        else {
                            // Non-archive files are copied into the files directory under the
                            // cleaned name plus extension.
                            File dest = new File( context.getFilesDir() , s + s2);
                            try {
                                if(!copyFile(f, dest))
                                {
                                    Log.wtf("DLM" ,  "Error copying to Internal Storage." + s + s2);
                                }
                                // The download is deleted once copyFile returns. If copyFile
                                // throws, this line is skipped and the download stays.
                                f.delete();
                                if(dest.exists())
                                {
                                    Log.wtf("DLM" ,  " BRC dest exists "  + dest.toString());

                                    // If the name contains an underscore before the dot, the same
                                    // name without that underscore is deleted; for example,
                                    // robin_.jpg removes robin.jpg.
                                    int i = (s + s2).indexOf("_.");

                                    if(i!=-1)
                                    {
                                        String newName = (s +s2).replace("_.",".") ;
                                        File smallPhoto = new File( context.getFilesDir() + "/" + newName);
                                        if(smallPhoto.exists()) {
                                            smallPhoto.delete();
                                        }
                                    }
                                    // Single-file results are sent to BirdActivity rather than
                                    // DownloadsActivity.
                                    sendMessage(context, BirdActivity.class.getName(), context.getString(R.string.bm_dl));
                                }
                                else{
                                    Log.wtf("DLM" ,  " BRC dest NOT exists ");
                                }
                            } catch (IOException e) {
                                Log.wtf("DLM" ,  "Error caught copying to Internal atorage." + s + s2 + " error: "+ e.getMessage());
                            }

                        }

                    }
                }
                else
                {
                    // rs holds a code for each failure case and is logged at the end only when
                    // non-empty.
                    rs  = " download failed";
                }


            }
            else
                  rs  = "2";
            cursor.close();
        }
        else
        {
            Log.wtf("DLM" ,  "download NOT OK");
            rs = "3";
        }

        if(!rs.equals(""))
            Log.wtf("DLM" ,  rs);
    }
public interface UnzipFile_Progress {
    void Progress(int percent, String msg);
}

    /**
     * Extracts each entry of zipfile under targetDirectory, creating parent directories as needed.
     * The stream is closed in finally, so a failure part-way through still releases the archive
     * file.
     */
    public static void UnzipFile(File zipfile, File targetDirectory ) throws IOException, FileNotFoundException {

        final int BUFFER = 1 * 1024;
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(
                    zipfile)));
            ZipEntry ze = null;
            // The canonical target path ends with a separator, so a sibling directory sharing the
            // prefix does not pass the check. Entries whose canonical path falls outside the
            // target, such as ../x, are skipped.
            String targetPath = targetDirectory.getCanonicalPath() + File.separator;
            while ((ze = zis.getNextEntry()) != null) {
                File f = new File(targetDirectory, ze.getName());
                // skip entries that would land outside the target directory
                if (!f.getCanonicalPath().startsWith(targetPath)) continue;
                File dir = ze.isDirectory() ? f : f.getParentFile();
                // A missing directory that cannot be created aborts the whole unzip with
                // FileNotFoundException.
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            dir.getAbsolutePath());
                }
                if (ze.isDirectory()) continue;
                FileOutputStream fout = new FileOutputStream(f);
                try {
                    byte[] buffer = new byte[BUFFER];
                    int bytesIn;
                    // zis.read returns -1 at the end of the current entry, not the whole archive,
                    // so each pass of this loop copies exactly one file.
                    while ((bytesIn = zis.read(buffer) ) != -1) {
                        fout.write(buffer, 0, bytesIn );
                    }
                } finally {
                    fout.close();
                }
                // getTime gives -1 when the entry has no time, so only real times are applied.
                long time = ze.getTime();
                if (time > 0)
                    //noinspection ResultOfMethodCallIgnored
                    f.setLastModified(time);
            }
        } finally {
            if (zis != null) zis.close();

        }
    }
    /**
     * Returns true whenever it returns normally; failures surface as an IOException.
     */
    private boolean copyFile(File src, File dst) throws IOException
    {
        // Copying a file onto itself would truncate it when the output stream opens, so an
        // identical path returns at once.
        if(src.getAbsolutePath().equals(dst.getAbsolutePath()))
            return true;

        InputStream in = new FileInputStream(src);
        OutputStream out = null;
        try {
            out = new FileOutputStream(dst);

            int len;
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];

            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            // out is null if opening the destination failed, so only the streams that were opened
            // get closed.
            if (out != null) out.close();
        }
        return true;
    }

}
