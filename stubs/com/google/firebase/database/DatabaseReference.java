// Stand-in for Firebase Realtime Database's DatabaseReference as used by this app (in-memory, for
// running and testing without the service).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference
{
    public interface CompletionListener
    {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path)
    {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathSegment)
    {
        return new DatabaseReference(database, FirebaseDatabase.join(path, pathSegment));
    }

    public DatabaseReference push()
    {
        return child(database.nextPushKey());
    }

    public String getKey()
    {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value)
    {
        // The value is stored before an already complete task is returned, unlike Firebase, which
        // completes the write later.
        database.write(Collections.singletonMap(path, value));
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    public void setValue(Object value, CompletionListener listener)
    {
        database.write(Collections.singletonMap(path, value));
        // The listener always gets a null error here, while Firebase reports a refused write
        // through a DatabaseError.
        complete(listener);
    }

    public Task<Void> removeValue()
    {
        return setValue(null);
    }

    public void removeValue(CompletionListener listener)
    {
        setValue(null, listener);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener)
    {
        Map<String, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet())
        {
            writes.put(FirebaseDatabase.join(path, e.getKey()), e.getValue());
        }
        database.write(writes);
        complete(listener);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener)
    {
        database.listen(path, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener)
    {
        database.listen(path, listener, false);
    }

    public void keepSynced(boolean keepSynced)
    {
    }

    private void complete(final CompletionListener listener)
    {
        FirebaseDatabase.post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onComplete(null, DatabaseReference.this);
            }
        });
    }
}
