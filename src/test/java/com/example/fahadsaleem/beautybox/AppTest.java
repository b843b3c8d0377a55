package com.example.fahadsaleem.beautybox;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.fahadsaleem.beautybox.Model.StaticModels.BusinessBasics;
import com.example.fahadsaleem.beautybox.Model.StaticModels.CustomerBasics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared ground of the screen tests: each starts with an empty stand-in database and nobody signed
 * in, and drives the app's screens on Robolectric's main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String PASSWORD = "secret1";
    private static int accounts;

    @Before
    public void startEmpty() throws Exception {
        // A fresh database drops the live listeners that screens of earlier tests left behind.
        Field instance = FirebaseDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        FirebaseAuth.getInstance().signOut();
    }

    /** Runs what waits on the main thread: Task listeners and database callbacks. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String newEmail() {
        return "person" + (++accounts) + "@example.com";
    }

    /** Creates an account and leaves it signed in; returns its uid. */
    protected static String account(String email) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, PASSWORD);
        idle();
        return FirebaseAuth.getInstance().getUid();
    }

    /** A signed-in customer with its record and user type "1". */
    protected static String customer(String name) {
        String email = newEmail();
        String uid = account(email);
        ref("user_basics/" + uid).setValue(new CustomerBasics(email, name, "0700111222", uid, null));
        ref("user_type/" + uid).setValue("1");
        idle();
        return uid;
    }

    /** A signed-in business with its record, user type "2" and Monday open. */
    protected static String business(String name, String type, String fromHour, String fromFormat, String toHour, String toFormat) {
        String email = newEmail();
        String uid = account(email);
        ref("business_basics/" + uid).setValue(new BusinessBasics(email, name, "1 High Street", "0800222333", type, uid,
                fromHour, "00", fromFormat, toHour, "30", toFormat, null, null, "Cuts and colour", null, null));
        ref("user_type/" + uid).setValue("2");
        ref("business_availability/" + uid + "/monday").setValue(true);
        idle();
        return uid;
    }

    protected static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /** Reads what the database holds at a path. */
    protected static <T> T read(String path, final Class<T> type) {
        final Object[] value = new Object[1];
        ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue(type);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return type.cast(value[0]);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The rows of a list as its adapter makes and binds them, filled by their callbacks. */
    protected static List<View> rows(Activity activity, int id) {
        idle();
        RecyclerView list = activity.findViewById(id);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        idle();
        return rows;
    }

    /**
     * One row holder of a list bound to each position in turn, as a recycled row is; with settle,
     * each binding's callbacks run before the next binding.
     */
    protected static View recycled(Activity activity, int id, boolean settle, int... positions) {
        idle();
        RecyclerView list = activity.findViewById(id);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(positions[0]));
        for (int position : positions) {
            adapter.bindViewHolder(holder, position);
            if (settle) {
                idle();
            }
        }
        idle();
        return holder.itemView;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The simple class name of the screen the activity opened last, or null. */
    protected static String nextScreen(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        String name = intent.getComponent().getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
