// Stand-in for Firebase Auth (FirebaseAuth) as used by this app: email/password accounts kept in
// memory, for running and testing without the service.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth
{
    private static FirebaseAuth instance;

    private static class Account
    {
        final String password;
        final FirebaseUser user;

        Account(String password, FirebaseUser user)
        {
            this.password = password;
            this.user = user;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth()
    {
    }

    public static synchronized FirebaseAuth getInstance()
    {
        if (instance == null)
        {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser()
    {
        return currentUser;
    }

    public String getUid()
    {
        return currentUser == null ? null : currentUser.getUid();
    }

    /**
     * No email format or password length check is made in this stub, while Firebase Auth rejects
     * passwords shorter than six characters.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password)
    {
        if (accounts.containsKey(email))
        {
            return failed("The email address is already in use by another account.");
        }
        Account account = new Account(password, new FirebaseUser(UUID.randomUUID().toString().replace("-", "")));
        accounts.put(email, account);
        return signedIn(account.user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password)
    {
        Account account = accounts.get(email);
        if (account == null)
        {
            return failed("There is no user record corresponding to this identifier.");
        }
        if (!account.password.equals(password))
        {
            return failed("The password is invalid.");
        }
        return signedIn(account.user);
    }

    public Task<Void> sendPasswordResetEmail(String email)
    {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (accounts.containsKey(email))
        {
            source.setResult(null);
        }
        else
        {
            source.setException(new Exception("There is no user record corresponding to this identifier."));
        }
        return source.getTask();
    }

    public void signOut()
    {
        currentUser = null;
    }

    private Task<AuthResult> signedIn(final FirebaseUser user)
    {
        currentUser = user;
        // The task is already complete when returned, unlike Firebase Auth, which completes it
        // later.
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        source.setResult(new AuthResult()
        {
            @Override
            public FirebaseUser getUser()
            {
                return user;
            }
        });
        return source.getTask();
    }

    private static Task<AuthResult> failed(String message)
    {
        // Failures here are plain Exception objects, while Firebase Auth fails with
        // FirebaseAuthException subclasses.
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        source.setException(new Exception(message));
        return source.getTask();
    }
}
