// Stand-in for Firebase Storage's StorageReference as used by this app: files are kept on local
// disk under <java.io.tmpdir>/firebase-storage, for running and testing without the service.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference
{
    private final String path;

    StorageReference(String path)
    {
        this.path = path;
    }

    public StorageReference child(String pathString)
    {
        StringBuilder sb = new StringBuilder(path);
        for (String s : pathString.split("/"))
        {
            if (!s.isEmpty())
            {
                if (sb.length() > 0)
                {
                    sb.append('/');
                }
                sb.append(s);
            }
        }
        return new StorageReference(sb.toString());
    }

    public Task<UploadTask.TaskSnapshot> putStream(InputStream stream)
    {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        File file = file();
        file.getParentFile().mkdirs();
        // The stream is read whole before the file is opened, so a failed upload leaves the
        // stored file as it was.
        try (InputStream in = stream)
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            copy(in, bytes);
            try (OutputStream out = new FileOutputStream(file))
            {
                bytes.writeTo(out);
            }
            // The upload finishes before the task is returned, while Firebase Storage returns an
            // UploadTask that completes later.
            source.setResult(new UploadTask.TaskSnapshot());
        }
        catch (IOException e)
        {
            source.setException(e);
        }
        return source.getTask();
    }

    public Task<UploadTask.TaskSnapshot> putStream(InputStream stream, StorageMetadata metadata)
    {
        // Nothing here reads a file's metadata back, so it is not kept.
        return putStream(stream);
    }

    public Task<Uri> getDownloadUrl()
    {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        File file = file();
        if (file.isFile())
        {
            // The URL is a file Uri of the local copy, while Firebase Storage gives an https
            // download URL.
            source.setResult(Uri.fromFile(file));
        }
        else
        {
            source.setException(new Exception("Object does not exist at location."));
        }
        return source.getTask();
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes)
    {
        TaskCompletionSource<byte[]> source = new TaskCompletionSource<>();
        File file = file();
        if (!file.isFile())
        {
            source.setException(new Exception("Object does not exist at location."));
        }
        else if (file.length() > maxDownloadSizeBytes)
        {
            source.setException(new Exception("The maximum allowed buffer size was exceeded."));
        }
        else
        {
            try (InputStream in = new FileInputStream(file))
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                source.setResult(out.toByteArray());
            }
            catch (IOException e)
            {
                source.setException(e);
            }
        }
        return source.getTask();
    }

    private File file()
    {
        return new File(new File(System.getProperty("java.io.tmpdir"), "firebase-storage"), path);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, n);
        }
    }
}
