/*
 * Wraps every read and write the app makes to Firebase Realtime Database and Firebase Storage
 * behind one lazily created shared instance. Each public method takes a small callback interface
 * and reports later, on that callback, once Firebase answers; loaders usually pass null to mean
 * the node is absent or the read was cancelled. Appointments, services and ratings get keys from
 * push(), and services and ratings are then linked into index nodes (business_services,
 * business_ratings, appointment_ratings) whose children are set to true. The list loaders read
 * those child keys back, and the item loaders fetch each record by its id. Signup, service and
 * rating saves chain their writes through completion listeners, so each step starts only after the
 * step before it succeeded.
 */
package com.example.fahadsaleem.beautybox.Model.FunctionalityModels;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.example.fahadsaleem.beautybox.Model.StaticModels.AppointmentBasics;
import com.example.fahadsaleem.beautybox.Model.StaticModels.BusinessBasics;
import com.example.fahadsaleem.beautybox.Model.StaticModels.CustomerBasics;
import com.example.fahadsaleem.beautybox.Model.StaticModels.RatingBasics;
import com.example.fahadsaleem.beautybox.Model.StaticModels.ServiceBasics;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Has no state beyond the shared instance, so every method builds its paths only from its
 * arguments and the database root.
 */
public class BeautyBoxBackend
{
    //Creating single object of the class

    private static BeautyBoxBackend instance;

    /**
     * Private so that getInstance is the only way to obtain an object; the constructor does no
     * setup.
     */
    private BeautyBoxBackend()
    {

    }

    /**
     * Creates the object on the first call and returns that same object on every later call;
     * methods below call getInstance() internally, and that resolves to this same object.
     */
    public static BeautyBoxBackend getInstance()
    {
        if (instance == null)
        {
            instance = new BeautyBoxBackend();
        }

        return instance;
    }

    /**
     * onSaved receives the same CustomerBasics object that was passed to
     * saveNewCustomerToDatabase. onFailure fires when either the user_basics write or the
     * user_type write reports an error.
     */
    public interface OnCustomerBasicsSaved
    {
        void onSaved (CustomerBasics customerBasics);
        void onFailure ();
    }

    /**
     * Shared by the two private writers that store a user's type, one for customers and one for
     * businesses.
     */
    public interface OnUserTypeSavedListener
    {
        void onSaved ();
        void onFailure ();
    }

    /**
     * Receives the stored category string, or null when the user has no category node or the read
     * is cancelled.
     */
    public interface OnCategoryIdLoaded
    {
        void onLoaded(String categoryId);
    }

    /**
     * Takes no arguments; updateUserCategory calls it once its write completes, with or without an
     * error.
     */
    public interface OnCategoryChanged
    {
        void onChanged();
    }

    /**
     * Shared by loadBusinessBasics and loadBusinessBasicsOnce; the argument is null when the
     * business node is missing or the read is cancelled.
     */
    public interface OnBusinessBasicsLoaded
    {
        void onBusinessBasicsLoaded(BusinessBasics businessBasics);
    }

    /**
     * onSaved gets the download URL of the uploaded object. onFailed covers two cases: the upload
     * itself failed, or the upload succeeded but the URL lookup failed.
     */
    public interface OnPictureSavedListener
    {
        void onSaved(Uri uri);
        void onFailed();
    }


    //Referencing the database

    public DatabaseReference getReference()
    {
        // Returns the root of the default database. Every path in this class is built from it with
        // child(...), so node names such as "business_basics" are relative to this root.
        return FirebaseDatabase.getInstance().getReference();
    }

    /**
     * onDone is the only callback; nothing is reported when the booking write fails.
     */
    public interface OnBookingDoneListener
    {
        void onDone();
    }

    /**
     * push() creates a new unique key on the client before any network call, so the key can be
     * copied into appointmentBasics.id and stored inside the record itself. The listener fires
     * only when the write succeeds; on an error no callback is made.
     */
    public void bookAppointment(AppointmentBasics appointmentBasics,
                                final OnBookingDoneListener listener)
    {
        DatabaseReference reference = getInstance().getReference().child("booking_basics").push();
        // Must come before setValue. If it ran after the write, the stored record would still
        // carry the old id, not the key it is stored under.
        appointmentBasics.id = reference.getKey();
        reference.setValue(appointmentBasics,
                new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference)
                    {
                        if (databaseError == null)
                        {
                            listener.onDone();
                        }
                    }
                });
    }

    /**
     * The list holds every appointment under booking_basics. It is null rather than empty when
     * there are none.
     */
    public interface OnAppointmentsLoadedListener
    {
        void onLoaded (ArrayList<AppointmentBasics> appointmentBasicsList);
    }

    /**
     * Reads the whole booking_basics node with no query, so every stored appointment is passed
     * back. Any filtering by customer or business has to happen inside the callback.
     */
    public void loadAppointments(final OnAppointmentsLoadedListener listener)
    {
        // This listener stays attached and fires again on every change under booking_basics. Null
        // is passed when the node does not exist or the read is cancelled, never an empty list.
        getInstance().getReference().child("booking_basics").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                if (dataSnapshot.exists())
                {
                    ArrayList<AppointmentBasics> appointmentBasicsList = new ArrayList<>();

                    for (DataSnapshot ds : dataSnapshot.getChildren())
                    {
                        // Children are iterated in key order. For push() keys that is creation
                        // order, so older bookings come first in the list.
                        appointmentBasicsList.add(ds.getValue(AppointmentBasics.class));
                    }

                    listener.onLoaded(appointmentBasicsList);
                }
                else
                {
                    listener.onLoaded(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {
                listener.onLoaded(null);
            }
        });
    }

    //Loading user basics

    public interface OnUserBasicsLoaded
    {
        /**
         * Receives the user's CustomerBasics, or null when no user_basics node exists for that uid
         * or the read is cancelled.
         */
        void onLoaded(CustomerBasics customerBasics);
    }

    /**
     * Reads user_basics/{uid} once. Because keepSynced is switched on first, this read and later
     * ones can be answered from a fresh local copy.
     */
    public void loadUserBasicsOnce(String uid, final OnUserBasicsLoaded listener)
    {
        DatabaseReference reference = getInstance().getReference().child("user_basics").child(uid);

        // keepSynced(true) makes the client keep this location current in its local cache even
        // while no listener is attached. The setting stays on after this method returns.
        reference.keepSynced(true);

        // A single-value listener fires once and then detaches itself, so the callback runs at
        // most once per call, unlike the live loaders in this class.
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                if (dataSnapshot.exists())
                {
                    listener.onLoaded(dataSnapshot.getValue(CustomerBasics.class));
                }
                else
                {
                    listener.onLoaded(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {
                listener.onLoaded(null);
            }
        });
    }

    //Removing service from business and database

    public interface OnServiceRemovedListener
    {
        /**
         * Fires only after the link from the business to the service has been removed.
         */
        void onRemoved ();
    }

    /**
     * Performs two independent removals. The service_basics record is deleted without waiting for
     * the result, and that outcome has no effect on the callback. The listener depends only on
     * removing business_services/{businessId}/{serviceId}. Removing a path that does not exist
     * still completes without an error, so an unlinked id still reaches onRemoved.
     */
    public void removeService(String serviceId, final String businessId, final OnServiceRemovedListener listener)
    {
        getInstance().getReference().child("service_basics").child(serviceId).removeValue();

        getInstance().getReference().
                child("business_services").
                child(businessId).
                child(serviceId).removeValue(new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference)
            {
                if (databaseError == null)
                {
                    listener.onRemoved();
                }
            }
        });
    }

    /**
     * The list holds every business under business_basics, or null when there are none or the read
     * is cancelled.
     */
    public interface OnAllBusinessBasicsLoadedListener
    {
        void onAllBusinessBasicsLoaded(ArrayList<BusinessBasics> businessBasicsList);
    }

    /**
     * Attaches a live listener to the whole business_basics node. Each change anywhere under it
     * rebuilds a fresh list and calls the listener again. The ValueEventListener is not returned,
     * so callers cannot detach it through this method.
     */
    public void loadAllBusinessBasics(final OnAllBusinessBasicsLoadedListener onAllBusinessBasicsLoadedListener)
    {
        getInstance().getReference().child("business_basics").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                if (dataSnapshot.exists())
                {
                    ArrayList<BusinessBasics> businessBasicsList = new ArrayList<>();

                    for (DataSnapshot ds : dataSnapshot.getChildren())
                    {
                        businessBasicsList.add(ds.getValue(BusinessBasics.class));
                    }

                    onAllBusinessBasicsLoadedListener.onAllBusinessBasicsLoaded(businessBasicsList);
                }
                else
                {
                    onAllBusinessBasicsLoadedListener.onAllBusinessBasicsLoaded(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {
                onAllBusinessBasicsLoadedListener.onAllBusinessBasicsLoaded(null);
            }
        });
    }

    /**
     * No arguments. changeFavoriteStatus calls it after a successful add or remove.
     */
    public interface OnFavoriteStatusChangedListener
    {
        void onChanged();
    }

    /**
     * The argument holds business ids, which are the child keys under user_favorites/{userId}. It
     * is null when the user has no favorites.
     */
    public interface OnUserFavoritesLoadedListener
    {
        void onLoaded(ArrayList<String> businessIds);
    }

    /**
     * Live version: fires again whenever the user's favorites change. Only the keys are collected;
     * the stored values, written as true by changeFavoriteStatus, are ignored.
     */
    public void loadUserFavorites (String userId, final OnUserFavoritesLoadedListener listener)
    {
        getInstance().getReference().child("user_favorites").child(userId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                if (dataSnapshot.exists())
                {
                    ArrayList<String> favorites = new ArrayList<>();

                    for (DataSnapshot ds : dataSnapshot.getChildren())
                    {
                        favorites.add(ds.getKey());
                    }

                    listener.onLoaded(favorites);
                }
                else
                {
                    listener.onLoaded(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {
                listener.onLoaded(null);
            }
        });
    }

    /**
     * One-shot version, used by changeFavoriteStatus. A live listener there would fire again after
     * the toggle's own write and flip the favorite back.
     */
    public void loadUserFavoritesOnce(String userId, final OnUserFavoritesLoadedListener listener)
    {
        DatabaseReference reference = getInstance().getReference().child("user_favorites").child(userId);

        // Keeps the favorites location cached, so the toggle's read reflects the latest local
        // state even when offline.
        reference.keepSynced(true);

        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                if (dataSnapshot.exists())
                {
                    ArrayList<String> favorites = new ArrayList<>();

                    for (DataSnapshot ds : dataSnapshot.getChildren())
                    {
                        favorites.add(ds.getKey());
                    }

                    listener.onLoaded(favorites);
                }
                else
                {
                    listener.onLoaded(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {
                listener.onLoaded(null);
            }
        });
    }

    /**
     * Toggles one business in the user's favorites. It reads the current set once and then adds or
     * removes the key. For example, with stored favorites [a, b], passing b removes b, passing c
     * writes c = true, and a user with no favorites node gets businessId = true. The listener
     * fires only when the chosen write succeeds.
     */
    public void changeFavoriteStatus(final String userId, final String businessId, final OnFavoriteStatusChangedListener listener)
    {
        loadUserFavoritesOnce(userId, new OnUserFavoritesLoadedListener() {
            @Override
            public void onLoaded(ArrayList<String> businessIds)
            {
                // Null means the node is absent or the read was cancelled, so both cases are
                // handled as "not a favorite" and the business is added.
                if (businessIds == null)
                {
                    getReference().child("user_favorites").child(userId).child(businessId).setValue(Boolean.TRUE, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference)
                        {
                            if (databaseError == null)
                            {
                                listener.onChanged();
                            }
                        }
                    });
                }
                else
                if (businessIds.contains(businessId))
                {
                    // Already a favorite, so the child is removed. If it was the only child, the
                    // user's node disappears as well, and the next favorites load reports null.
                    getReference().child("user_favorites").child(userId).child(businessId).removeValue(new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference)
                        {
                            if (databaseError == null)
                            {
                                listener.onChanged();
                            }
                        }
                    });
                }
                else
                {
                    // Not yet a favorite: stores true under the business id. Only the key carries
                    // meaning for the loaders above.
                    getReference().child("user_favorites").child(userId).child(businessId).setValue(Boolean.TRUE, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference)
                        {
                            if (databaseError == null)
                            {
                                listener.onChanged();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The list holds lower-cased day names taken from the keys under
     * business_availability/{businessId}, or null when none are stored.
     */
    public interface OnBusinessAvailabilityDaysLoadedListener
    {
        void onLoaded(ArrayList<String> availableDays);
    }

    /**
     * Live listener. Each day is the child key lower-cased, so a stored "Monday" is passed as
     * "monday"; the child values are not read. Keys come back in key order, so "Friday" and
     * "Monday" are returned as [friday, monday].
     */
    public void loadBusinessAvailability(String businessId, final OnBusinessAvailabilityDaysLoadedListener listener)
    {
        getReference().child("business_availability").child(businessId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                if (dataSnapshot.exists())
                {
                    ArrayList<String> availableDays = new ArrayList<>();

                    for (DataSnapshot ds : dataSnapshot.getChildren())
                    {
                        String day = ds.getKey();
                        availableDays.add(day.toLowerCase());
                    }

                    listener.onLoaded(availableDays);
                }
                else
                {
                    listener.onLoaded(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {
                listener.onLoaded(null);
            }
        });
    }

    /**
     * One-shot read of business_basics/{businessId} with keepSynced turned on. The callback fires
     * once, with the mapped object or null.
     */
    public void loadBusinessBasicsOnce(String businessId, final OnBusinessBasicsLoaded listener)
    {
        DatabaseReference reference = getInstance().getReference().child("business_basics").child(businessId);
        reference.keepSynced(true);

        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                if (dataSnapshot.exists())
                {
                    listener.onBusinessBasicsLoaded(dataSnapshot.getValue(BusinessBasics.class));
                }
                else
                {
                    listener.onBusinessBasicsLoaded(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {
                listener.onBusinessBasicsLoaded(null);
            }
        });
    }

    /**
     * Live version of the read above: the listener fires again on every change to this business
     * and is not detached here.
     */
    public void loadBusinessBasics(String businessId, final OnBusinessBasicsLoaded listener)
    {
        getInstance().getReference().child("business_basics").child(businessId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                if (dataSnapshot.exists())
                {
                    listener.onBusinessBasicsLoaded(dataSnapshot.getValue(BusinessBasics.class));
                }
                else
                {
                    listener.onBusinessBasicsLoaded(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {
                listener.onBusinessBasicsLoaded(null);
            }
        });
    }

    /**
     * onSaved and onFailed report the outcome of the single updateChildren call.
     */
    public interface OnBusinessLocationSavedListener
    {
        void onSaved ();
        void onFailed ();
    }

    /**
     * Uses updateChildren, so only the latitude and longitude fields of the business node are
     * written and its other fields stay as they are. Both numbers are stored as strings:
     * LatLng(31.5, 74.3) becomes "31.5" and "74.3".
     */
    public void saveBusinessLocation (LatLng latLng, String businessId, final OnBusinessLocationSavedListener listener)
    {
        HashMap<String, Object> businessLatLngObject = new HashMap<>();

        businessLatLngObject.put("latitude", String.valueOf(latLng.latitude));
        businessLatLngObject.put("longitude", String.valueOf(latLng.longitude));

        getInstance().getReference().
                child("business_basics").child(businessId).
                updateChildren(businessLatLngObject, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference)
                    {
                        if (databaseError == null)
                        {
                            listener.onSaved();
                        }
                        else
                        {
                            listener.onFailed();
                        }
                    }
                });
    }


    /**
     * Uploads to the fixed path businesses/{businessId}/profile.jpg, so a new upload replaces the
     * previous profile picture. Only Storage is written here; the download URL is handed back
     * through onSaved.
     */
    public void saveBusinessPicturesToDatabase(String businessId, InputStream inputStream,
                                               final OnPictureSavedListener listener)
    {
        final StorageReference storageReference = FirebaseStorage.getInstance().getReference().child("businesses").child(businessId).child("profile.jpg");
        // Sets the content type on the object explicitly. The customer upload below does not pass
        // metadata.
        StorageMetadata metadata = new StorageMetadata.Builder().setContentType("image/jpg").build();

        // Exactly one of the failure or success listeners fires for the upload, so the order in
        // which they are attached does not matter.
        storageReference.putStream(inputStream, metadata).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e)
            {
                listener.onFailed();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot)
            {
                // Asks for the download URL as a second call, started only after the upload
                // succeeded, so the URL refers to the finished object.
                storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri)
                    {
                        listener.onSaved(uri);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e)
                    {
                        listener.onFailed();
                    }
                });
            }
        });
    }

    /**
     * Same two-step flow as the business picture: upload to customers/{customerId}/profile.jpg,
     * which overwrites any earlier file, then look up its URL. No content type is set here.
     */
    public void saveCustomerPicturesToDatabase(String customerId, InputStream inputStream,
                                               final OnPictureSavedListener listener)
    {
        final StorageReference storageReference = FirebaseStorage.getInstance().getReference().child("customers").child(customerId).child("profile.jpg");

        storageReference.putStream(inputStream).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e)
            {
                listener.onFailed();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot)
            {
                storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri)
                    {
                        listener.onSaved(uri);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e)
                    {
                        listener.onFailed();
                    }
                });
            }
        });
    }

    // 1) Signup and Signin
    public void saveNewCustomerToDatabase (final CustomerBasics customerBasics, final OnCustomerBasicsSaved listener)
    {
        // customerBasics.id must already be set, because it is the key under both user_basics and
        // user_type. The customer record is written first and the type second, and onSaved fires
        // only after both succeed. If the type write fails, the user_basics record is not rolled
        // back.
        getInstance().getReference().
                child("user_basics").
                child(customerBasics.id).
                setValue(customerBasics, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference)
            {
                if (databaseError == null)
                {
                    // Runs only after user_basics was stored, so a user with a type entry always
                    // has a stored profile when created through this path.
                    saveCustomerTypeToDatabase(customerBasics, new OnUserTypeSavedListener() {
                        @Override
                        public void onSaved()
                        {
                            listener.onSaved(customerBasics);
                        }

                        @Override
                        public void onFailure()
                        {
                            listener.onFailure();
                        }
                    });
                }
                else
                {
                    listener.onFailure ();
                }
            }
        });
    }

    // 2) Save user type
    private void saveCustomerTypeToDatabase (CustomerBasics customerBasics, final OnUserTypeSavedListener listener)
    {
        // Writes the string "1" under user_type/{id}. The business signup path writes "2" to the
        // same node, and checkUserType reads whichever value is there.
        getInstance().getReference().
                child("user_type").
                child(customerBasics.id).
                setValue("1", new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference)
                    {
                        if (databaseError == null)
                        {
                            listener.onSaved();
                        }
                        else
                        {
                            listener.onFailure();
                        }
                    }
                });
    }

    /**
     * Receives the stored type string, or null when none exists or the read is cancelled.
     */
    public interface OnUserTypeCheckedListener
    {
        void onUserTypeChecked(String userType);
    }

    // 3) Check User Type
    public void checkUserType (String idToken, final OnUserTypeCheckedListener listener)
    {
        // Uses idToken only as the child key under user_type, the same key the signup paths write
        // with the user's id. For accounts created here the value is "1" or "2", and null means no
        // type is stored.
        final DatabaseReference reference = getInstance().getReference().child("user_type").child(idToken);

        // Keeping the node synced lets this one-shot check be answered from an up-to-date local
        // copy.
        reference.keepSynced (true);

        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                if (dataSnapshot.exists())
                {
                    listener.onUserTypeChecked(dataSnapshot.getValue(String.class));
                }
                else
                {
                    listener.onUserTypeChecked(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {
                listener.onUserTypeChecked(null);
            }
        });
    }

    /**
     * setValue replaces any category already stored for the user. The listener fires when the
     * write completes; databaseError is not checked, so a failed write also reaches onChanged.
     */
    public void updateUserCategory(final String userId, String cat_id, final OnCategoryChanged listener)
    {
        getInstance().getReference().child("user_category").child(userId).
                setValue(cat_id, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference)
                    {
                        listener.onChanged();
                    }
                });
    }

    /**
     * Live listener on the user's category. It returns early with null when the node is missing,
     * and otherwise passes the stored string on every later change.
     */
    public void loadUserCategory(String userId, final OnCategoryIdLoaded listener)
    {
        getReference().child("user_category").child(userId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                if (!dataSnapshot.exists())
                {
                    listener.onLoaded(null);
                    return;
                }

                listener.onLoaded(dataSnapshot.getValue(String.class));
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {
                listener.onLoaded(null);
            }
        });
    }
    //-------------------------------------------------PROFESSIONAL METHODS-------------------------------------------------------------------

    public interface OnBusinessServiceAddedListener
    {
        /**
         * Fires only after both the service record and its link to the business are stored.
         */
        void onSaved();
    }

    /**
     * Pushes a new service under service_basics and copies the key into serviceBasics.id before
     * writing, then links it as business_services/{businessId}/{id} = true. If the second write
     * fails, the service record stays without a link and no callback is made. removeService undoes
     * both writes.
     */
    public void addBusinessService(final ServiceBasics serviceBasics, final String businessId,
                                   final OnBusinessServiceAddedListener listener)
    {
        DatabaseReference reference = getInstance().getReference().child("service_basics").push();
        serviceBasics.id = reference.getKey();

        reference.setValue(serviceBasics, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference)
            {
                if (databaseError == null)
                {
                    getInstance().getReference().child("business_services").
                            child(businessId).child(serviceBasics.id).
                            setValue(Boolean.TRUE, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference)
                        {
                            if (databaseError == null)
                            {
                                listener.onSaved();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The argument is null when the service is missing or the read is cancelled.
     */
    public interface OnServiceBasicsLoadedListener
    {
        void onServiceBasicsLoaded(ServiceBasics serviceBasics);
    }

    /**
     * Live listener on service_basics/{serviceId}. It fires again after every edit, and it fires
     * with null once removeService deletes the record.
     */
    public void loadServiceBasics(String serviceId, final OnServiceBasicsLoadedListener listener)
    {
        getInstance().getReference().child("service_basics").child(serviceId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                if (dataSnapshot.exists())
                {
                    listener.onServiceBasicsLoaded(dataSnapshot.getValue(ServiceBasics.class));
                }
                else
                {
                    listener.onServiceBasicsLoaded(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {
                listener.onServiceBasicsLoaded(null);
            }
        });
    }



    /**
     * Shared by three loaders, so the list means different things: service ids
     * (loadBusinessServices), rating ids (loadBusinessReviews) or picture URL strings
     * (loadBusinessPortfolio). In each case it is null when the node is absent.
     */
    public interface OnServicesLoadedListener
    {
        void onAllServicesLoaded(ArrayList<String> serviceIds);
    }

    /**
     * The argument is null when the rating is missing or the read is cancelled.
     */
    public interface OnRatingBasicsLoadedListener
    {
        void onRatingBasicsLoaded(RatingBasics ratingBasics);
    }

    /**
     * reviewId is a rating key pushed by leaveRating, read from rating_basics with a live
     * listener.
     */
    public void loadReviewBasics(String reviewId, final OnRatingBasicsLoadedListener listener)
    {
        getInstance().getReference().child("rating_basics").child(reviewId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                if (dataSnapshot.exists())
                {
                    listener.onRatingBasicsLoaded(dataSnapshot.getValue(RatingBasics.class));
                }
                else
                {
                    listener.onRatingBasicsLoaded(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {
                listener.onRatingBasicsLoaded(null);
            }
        });
    }

    /**
     * Returns the keys under business_ratings/{businessId}. These are rating ids written by
     * leaveRating, and each can be passed to loadReviewBasics.
     */
    public void loadBusinessReviews(String businessId, final OnServicesLoadedListener listener)
    {
        getInstance().getReference().child("business_ratings").child(businessId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                if(dataSnapshot.exists())
                {
                    ArrayList<String> reviewIds = new ArrayList<>();

                    for (DataSnapshot ds : dataSnapshot.getChildren())
                    {
                        reviewIds.add(ds.getKey());
                    }

                    listener.onAllServicesLoaded(reviewIds);
                }
                else
                {
                    listener.onAllServicesLoaded(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {
                listener.onAllServicesLoaded(null);
            }
        });
    }

    /**
     * Returns the keys under business_services/{businessId}. These are the ids written by
     * addBusinessService, and each can be fetched with loadServiceBasics.
     */
    public void loadBusinessServices(String businessId, final OnServicesLoadedListener listener)
    {
        getInstance().getReference().child("business_services").child(businessId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                if(dataSnapshot.exists())
                {
                    ArrayList<String> serviceIds = new ArrayList<>();

                    for (DataSnapshot ds : dataSnapshot.getChildren())
                    {
                        serviceIds.add(ds.getKey());
                    }

                    listener.onAllServicesLoaded(serviceIds);
                }
                else
                {
                    listener.onAllServicesLoaded(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {
                listener.onAllServicesLoaded(null);
            }
        });
    }

    //Loading business portfolio

    public void loadBusinessPortfolio(String businessId, final OnServicesLoadedListener listener)
    {
        // Unlike the other list loaders, this one collects each child's value rather than its key,
        // read as a String. The result is a list of picture URLs.
        getInstance().getReference().child("business_portfolio").child(businessId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                if(dataSnapshot.exists())
                {
                    ArrayList<String> pictureUrls = new ArrayList<>();

                    for (DataSnapshot ds : dataSnapshot.getChildren())
                    {
                        pictureUrls.add(ds.getValue(String.class));
                    }

                    listener.onAllServicesLoaded(pictureUrls);
                }
                else
                {
                    listener.onAllServicesLoaded(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {
                listener.onAllServicesLoaded(null);
            }
        });
    }


    /**
     * Names the file after the current time in milliseconds, so a time value of 12345 gives
     * business_portfolio/{businessId}/12345.jpg. Each upload therefore adds a new file instead of
     * replacing an old one. The URL comes back through onSaved, and this method does not store it
     * in the database.
     */
    public void addBusinessPortfolio(InputStream inputStream, final String businessId, final OnPictureSavedListener listener)
    {
        final StorageReference storageReference = FirebaseStorage.getInstance().getReference().child("business_portfolio").child(businessId).child(String.valueOf(Calendar.getInstance().getTime().getTime()) +".jpg");

        storageReference.putStream(inputStream).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e)
            {
                listener.onFailed();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot)
            {
                storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri)
                    {
                        listener.onSaved(uri);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e)
                    {
                        listener.onFailed();
                    }
                });
            }
        });
    }

    /**
     * onSaved receives the same BusinessBasics that was passed in. onFailure fires if any of the
     * three signup writes fails.
     */
    public interface OnBusinessBasicsSavedListener
    {
        void onSaved(BusinessBasics businessBasics);
        void onFailure();
    }

    // 2) Save business type
    private void saveBusinessTypeToDatabase (BusinessBasics businessBasics, final OnUserTypeSavedListener listener)
    {
        // Writes the string "2" under user_type/{id}, matching the customer path's "1".
        // checkUserType passes back whichever string is found.
        getInstance().getReference().
                child("user_type").
                child(businessBasics.id).
                setValue("2", new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference)
                    {
                        if (databaseError == null)
                        {
                            listener.onSaved();
                        }
                        else
                        {
                            listener.onFailure();
                        }
                    }
                });
    }

    /**
     * Fires only after all three rating writes succeed.
     */
    public interface OnRatingSavedListener
    {
        void onRatingSaved();
    }

    /**
     * Three chained writes: the rating record is pushed under rating_basics with its key copied
     * into ratingBasics.id, then linked under business_ratings/{businessId}, then under
     * appointment_ratings/{appointmentId}. businessId and appointmentId must be set before the
     * call. A failure at any step stops the chain silently, and earlier writes stay in place.
     */
    public void leaveRating (final RatingBasics ratingBasics, final OnRatingSavedListener listener)
    {
        DatabaseReference reference = getInstance().getReference().child("rating_basics").push();
        ratingBasics.id = reference.getKey();

        reference.setValue(ratingBasics, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference)
            {
                if (databaseError == null)
                {
                    getInstance().getReference().child("business_ratings").child(ratingBasics.businessId).
                            child(ratingBasics.id).setValue(Boolean.TRUE, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference)
                        {
                            if (databaseError == null)
                            {
                                getInstance().getReference().child("appointment_ratings").child(ratingBasics.appointmentId).
                                        child(ratingBasics.id).setValue(Boolean.TRUE, new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference)
                                    {
                                        if(databaseError == null)
                                        {
                                            listener.onRatingSaved();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * present is true when at least one rating is linked to the appointment.
     */
    public interface OnRatingPresentListener
    {
        void onRatingPresent(boolean present);
    }

    /**
     * Live listener on appointment_ratings/{appointmentId}. It turns true once leaveRating's last
     * write lands. A cancelled read also reports false, so it looks the same as "not yet rated".
     */
    public void checkForRating (final String appointmentId, final OnRatingPresentListener listener)
    {
        getInstance().getReference().child("appointment_ratings").child(appointmentId).addValueEventListener(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot)
                    {
                        if (dataSnapshot.exists())
                        {
                            listener.onRatingPresent(true);
                        }
                        else
                        {
                            listener.onRatingPresent(false);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError)
                    {
                        listener.onRatingPresent(false);
                    }
                });
    }

    /**
     * onSaved and onFailure report the single availability write.
     */
    public interface OnBusinessAvailabilityDaysSavedListener
    {
        void onSaved ();
        void onFailure ();
    }

    // 4) Save the available days to database
    private void saveBusinessAvailabilityDaysToDatabase (HashMap<String, Object> childUpdates, BusinessBasics businessBasics, final OnBusinessAvailabilityDaysSavedListener listener)
    {
        // setValue replaces the business's availability node with the given map, so the stored
        // days are exactly the ticked ones. Each key becomes a child name, and
        // loadBusinessAvailability later reads those names back.
        getInstance().getReference().child("business_availability").child(businessBasics.id).
                setValue(childUpdates, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference)
                    {
                        if (databaseError == null)
                        {
                            listener.onSaved();
                        }
                        else
                        {
                            listener.onFailure();
                        }
                    }
                });
    }

    // 3) Save Business Basics to Database
    public void saveNewBusinessToDatabase (final BusinessBasics businessBasics,
                                           final HashMap<String, Object> businessAvailabilityDays,
                                           final OnBusinessBasicsSavedListener listener)
    {
        // Three chained writes: the business record under business_basics/{id}, then user_type
        // "2", then the availability map. businessBasics.id must be set, since it is the key for
        // all three. Any failure reaches onFailure, and writes that already succeeded are not
        // undone. With map keys "Monday" and "Friday", a later loadBusinessAvailability returns
        // [friday, monday].
        getInstance().getReference().
                child("business_basics").
                child(businessBasics.id).
                setValue(businessBasics, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference)
            {
                if (databaseError == null)
                {
                    // Runs only after the business record is stored, so the type marks an account
                    // whose profile already exists.
                    saveBusinessTypeToDatabase(businessBasics, new OnUserTypeSavedListener() {
                        @Override
                        public void onSaved()
                        {
                            // Availability is written last, and onSaved fires only once all three
                            // writes have succeeded.
                            saveBusinessAvailabilityDaysToDatabase(businessAvailabilityDays, businessBasics, new OnBusinessAvailabilityDaysSavedListener() {
                                @Override
                                public void onSaved()
                                {
                                    listener.onSaved(businessBasics);
                                }

                                @Override
                                public void onFailure()
                                {
                                    listener.onFailure();
                                }
                            });
                        }

                        @Override
                        public void onFailure()
                        {
                            listener.onFailure();
                        }
                    });
                }
                else
                {
                    listener.onFailure ();
                }
            }
        });
    }

}
