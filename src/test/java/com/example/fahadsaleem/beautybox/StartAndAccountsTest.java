/*
 * Runs the app's launch routing, both sign-up screens, the two login tabs and the password reset
 * screen under Robolectric. It then checks field errors, toasts, whether a screen finishes, the
 * current user and the values read back from the database. Each test sets up accounts first, then
 * types into fields and clicks by view id. Order matters throughout: each sign-up is first tried
 * with an email that is already taken, and signOut runs between steps because the FirebaseAuth
 * instance keeps one current user across screens.
 */
package com.example.fahadsaleem.beautybox;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.fahadsaleem.beautybox.Controller.Activities.ActivityPasswordReset;
import com.example.fahadsaleem.beautybox.Controller.Activities.BusinessSignUp;
import com.example.fahadsaleem.beautybox.Controller.Activities.CustomerSignUp;
import com.example.fahadsaleem.beautybox.Controller.Activities.LogInTabbedActivity;
import com.example.fahadsaleem.beautybox.Model.StaticModels.BusinessBasics;
import com.example.fahadsaleem.beautybox.Model.StaticModels.CustomerBasics;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start and the account jobs: splash routing, sign-up of both kinds, the login tabs and the
 * password reset.
 */
public class StartAndAccountsTest extends AppTest {

    /** Starts the app as its host does, from the manifest's launcher, and says where it lands. */
    private String launch() throws Exception {
        // The launcher intent comes from the package manager, so the splash is whatever the
        // manifest marks as launcher; without a launcher entry start is null and the next line
        // throws.
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, start).setup().get();
        idle();
        // Moving the main looper clock on by 400 ms lets delayed work that the splash posts within
        // that time run before the next screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        String screen = nextScreen(splash);
        System.out.println("Screen reached: " + screen);
        return screen;
    }

    @Test
    public void startRoutesBySignInAndUserType() throws Exception {
        // With no one signed in, the launch must end at the login tabs.
        assertEquals("LogInTabbedActivity", launch());

        // The next two launches expect routing by user kind: a customer lands on UserMainActivity
        // and a business on BusinessMainActivity.
        customer("Ann");
        assertEquals("UserMainActivity", launch());

        business("Cutters", "Barber", "9", "AM", "5", "PM");
        assertEquals("BusinessMainActivity", launch());

        // No user type is written for this account in this test, and the launch must still go to
        // login with the current user cleared.
        account(newEmail());
        assertEquals("LogInTabbedActivity", launch());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    /** The email of an account that already exists, with nobody signed in. */
    private static String takenEmail() {
        String email = newEmail();
        account(email);
        // Signing out lets callers start the sign-up screens with no current user, which their
        // null checks on getCurrentUser rely on.
        FirebaseAuth.getInstance().signOut();
        return email;
    }

    @Test
    public void customerSignUpSavesTheCustomerAndSignsOut() {
        String taken = takenEmail();
        CustomerSignUp screen = Robolectric.buildActivity(CustomerSignUp.class).setup().get();
        // With every field empty, the click must stop at the name check and create no user.
        click(screen, R.id.signUpUser);
        assertEquals("Name can't be empty", ((EditText) screen.findViewById(R.id.userNameSignup)).getError().toString());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        String email = newEmail();
        type(screen, R.id.userNameSignup, "Ann");
        // The taken email makes account creation fail; its message shows as a toast and the screen
        // stays open.
        type(screen, R.id.userEmailSignup, taken);
        type(screen, R.id.userPasswordSignup, PASSWORD);
        type(screen, R.id.userPasswordConfirmationSignup, PASSWORD);
        type(screen, R.id.userTelephoneSignup, "0700111222");
        click(screen, R.id.signUpUser);
        assertEquals("The email address is already in use by another account.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // Only the email changes; the other fields keep what was typed before.
        type(screen, R.id.userEmailSignup, email);
        click(screen, R.id.signUpUser);

        // Success finishes the screen and leaves nobody signed in, so the test signs in again only
        // to learn the uid.
        assertTrue(screen.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, PASSWORD);
        idle();
        String uid = FirebaseAuth.getInstance().getUid();
        assertEquals("Ann", read("user_basics/" + uid, CustomerBasics.class).name);
        // A customer's type is stored as the string 1; the business test expects 2.
        assertEquals("1", read("user_type/" + uid, String.class));
    }

    private static void pickTime(BusinessSignUp screen, int id, int hour, int minute) {
        click(screen, id);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime takes a 24-hour clock, so 17 and 30 stand for 5:30 PM.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void businessSignUpNeedsADayAndSavesTypeHoursAndDays() {
        String taken = takenEmail();
        BusinessSignUp screen = Robolectric.buildActivity(BusinessSignUp.class).setup().get();
        String email = newEmail();
        type(screen, R.id.businessNameSignup, "Cutters");
        type(screen, R.id.businessEmailSignup, taken);
        type(screen, R.id.businessAddressSignup, "1 High Street");
        type(screen, R.id.businessPasswordSignup, PASSWORD);
        type(screen, R.id.businessPasswordSignupConfirmation, PASSWORD);
        type(screen, R.id.businessTelephoneSignup, "0800222333");
        type(screen, R.id.businessDescriptionSignup, "Cuts and colour");
        ((Spinner) screen.findViewById(R.id.spinnerBusinessType)).setSelection(1);
        // 9:05 is chosen so that the saved minute must keep its leading zero, as the 9:05 AM check
        // after saving shows.
        pickTime(screen, R.id.businessFromTimeSignup, 9, 5);
        pickTime(screen, R.id.businessToTimeSignup, 17, 30);
        assertEquals("5:30 PM", ((TextView) screen.findViewById(R.id.businessToTimeSignup)).getText().toString());

        // All fields are filled but no day is ticked, so the day check alone must block sign-up.
        click(screen, R.id.signUpBusiness);
        assertEquals("Please select at least one day of availability", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // Later reads expect friday to be true and the unticked tuesday to be absent rather than
        // false.
        click(screen, R.id.checkbox_monday);
        click(screen, R.id.checkbox_friday);
        click(screen, R.id.signUpBusiness);
        assertEquals("The email address is already in use by another account.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        type(screen, R.id.businessEmailSignup, email);
        // Retrying on the same screen with a fresh email succeeds, keeping the picked times and
        // ticked days.
        click(screen, R.id.signUpBusiness);

        assertTrue(screen.isFinishing());
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, PASSWORD);
        idle();
        String uid = FirebaseAuth.getInstance().getUid();
        BusinessBasics saved = read("business_basics/" + uid, BusinessBasics.class);
        // Spinner position 1, set earlier, must be saved as this type text.
        assertEquals("Hair Stylist", saved.type);
        assertEquals("9:05 AM", saved.timeFromHour + ":" + saved.timeFromMinute + " " + saved.timeFromFormat);
        assertEquals("5:30 PM", saved.timeToHour + ":" + saved.timeToMinute + " " + saved.timeToFormat);
        assertEquals("2", read("user_type/" + uid, String.class));
        assertEquals(Boolean.TRUE, read("business_availability/" + uid + "/friday", Boolean.class));
        assertNull(read("business_availability/" + uid + "/tuesday", Boolean.class));
    }

    /**
     * Each tab has its own field and button ids, so they are passed in.
     */
    private static void logIn(LogInTabbedActivity screen, int emailId, int passwordId, int buttonId, String email, String password) {
        type(screen, emailId, email);
        type(screen, passwordId, password);
        click(screen, buttonId);
    }

    @Test
    public void loginTabsLetEachKindInAndRefuseTheOther() {
        String customerEmail = newEmail();
        String customerId = account(customerEmail);
        // Types are written straight to user_type, 1 for customer and 2 for business, without the
        // sign-up screens.
        ref("user_type/" + customerId).setValue("1");
        String businessEmail = newEmail();
        String businessId = account(businessEmail);
        ref("user_type/" + businessId).setValue("2");
        FirebaseAuth.getInstance().signOut();
        idle();

        LogInTabbedActivity screen = Robolectric.buildActivity(LogInTabbedActivity.class).setup().get();
        idle();
        // Correct business credentials on the customer tab must still fail and leave nobody signed
        // in, so a sign-in of the wrong kind is undone.
        logIn(screen, R.id.userEmailLogin, R.id.userPasswordLogin, R.id.userLoginBtn, businessEmail, PASSWORD);
        assertEquals("Sign In unsuccessful", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Clearing toasts stops the next check from passing on the previous toast's text.
        ShadowToast.reset();
        // A wrong password shows the same toast as a user of the wrong kind.
        logIn(screen, R.id.userEmailLogin, R.id.userPasswordLogin, R.id.userLoginBtn, customerEmail, "wrong1");
        assertEquals("Sign In unsuccessful", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        logIn(screen, R.id.userEmailLogin, R.id.userPasswordLogin, R.id.userLoginBtn, customerEmail, PASSWORD);
        assertEquals("UserMainActivity", nextScreen(screen));
        FirebaseAuth.getInstance().signOut();

        screen = Robolectric.buildActivity(LogInTabbedActivity.class).setup().get();
        idle();
        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        ShadowToast.reset();
        logIn(screen, R.id.businessEmailLogin, R.id.businessPasswordLogin, R.id.businessBtnLogin, customerEmail, PASSWORD);
        assertEquals("Sign In unsuccessful", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        logIn(screen, R.id.businessEmailLogin, R.id.businessPasswordLogin, R.id.businessBtnLogin, businessEmail, PASSWORD);
        assertEquals("BusinessMainActivity", nextScreen(screen));
    }

    @Test
    public void passwordResetShowsTheOutcome() {
        String email = newEmail();
        account(email);
        ActivityPasswordReset screen = Robolectric.buildActivity(ActivityPasswordReset.class).setup().get();
        TextView status = screen.findViewById(R.id.statusPasswordReset);

        // A malformed address must be refused on the field before any reset request.
        type(screen, R.id.emailResetET, "not-an-email");
        click(screen, R.id.resetPasswordBtn);
        assertEquals("Email must be valid", ((EditText) screen.findViewById(R.id.emailResetET)).getError().toString());

        type(screen, R.id.emailResetET, email);
        click(screen, R.id.resetPasswordBtn);
        assertTrue(status.getText().toString().startsWith("Email sent successfully"));
        // The colour is checked too, since it comes from a separate resource.
        assertEquals(screen.getResources().getColor(R.color.colorSuccessGreen), status.getCurrentTextColor());

        // A fresh address has no account, so the request fails and the status turns to the error
        // text in red.
        type(screen, R.id.emailResetET, newEmail());
        click(screen, R.id.resetPasswordBtn);
        assertTrue(status.getText().toString().startsWith("Error while sending email"));
        assertEquals(screen.getResources().getColor(R.color.colorWarningRed), status.getCurrentTextColor());
    }
}
