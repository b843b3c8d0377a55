/*
 * Robolectric tests that drive the business-side screens end to end against the database prepared
 * by AppTest. They cover home navigation and logout, saving a location, editing the profile with a
 * picked picture, adding and removing services, portfolio upload, reviews, and approving or
 * declining bookings. Each test creates its accounts with AppTest's helpers, starts a screen with
 * open, clicks views or dialog buttons, and runs pending callbacks with idle. It then checks what
 * the screen shows and what read returns from the database. Pictures are temporary files returned
 * as activity results, and stored checks an upload by reading the URL's path back as a local file.
 */
package com.example.fahadsaleem.beautybox;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.fahadsaleem.beautybox.Controller.Activities.ActivityBusinessAddPortfolio;
import com.example.fahadsaleem.beautybox.Controller.Activities.ActivityBusinessAddServices;
import com.example.fahadsaleem.beautybox.Controller.Activities.ActivityBusinessProfileSet;
import com.example.fahadsaleem.beautybox.Controller.Activities.ActivityBusinessReviews;
import com.example.fahadsaleem.beautybox.Controller.Activities.BusinessAppointmentActivity;
import com.example.fahadsaleem.beautybox.Controller.Activities.BusinessMainActivity;
import com.example.fahadsaleem.beautybox.Model.FunctionalityModels.BeautyBoxBackend;
import com.example.fahadsaleem.beautybox.Model.StaticModels.AppointmentBasics;
import com.example.fahadsaleem.beautybox.Model.StaticModels.BusinessBasics;
import com.example.fahadsaleem.beautybox.Model.StaticModels.RatingBasics;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The business's jobs, from the business home and the screens it opens.
 */
public class BusinessJobsTest extends AppTest {

    /**
     * setup() takes the activity through create, start and resume; idle then runs its load
     * callbacks so the fields are filled before any assertion.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        return activity;
    }

    /** Answers the screen's picture request with a picked file; returns the file's bytes. */
    private static byte[] pickPicture(Activity screen, int pickButton) throws Exception {
        // Three arbitrary bytes that the caller later compares with the stored copy.
        byte[] bytes = {7, 8, 9};
        File picture = File.createTempFile("picked", ".jpg");
        Files.write(picture.toPath(), bytes);
        click(screen, pickButton);
        // Takes the intent the pick button launched for a result; the action check proves the
        // screen asked for a picture to be picked.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers as a gallery would, with RESULT_OK and a file Uri as data; idle lets the upload
        // and its callbacks finish.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        return bytes;
    }

    private static byte[] stored(String url) throws Exception {
        // Treats the stored URL's path as a local file and returns its bytes for comparison.
        return Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath());
    }

    @Test
    public void businessHomeOpensItsScreensAndLogsOut() {
        // The helper fixes the minutes at "00" and "30", so these hours mean 9:00 AM to 5:30 PM.
        business("Cutters", "Barber", "9", "AM", "5", "PM");
        BusinessMainActivity home = open(BusinessMainActivity.class);
        int[] buttons = {R.id.profileBusinessMain, R.id.appointmentsBusinessMain, R.id.privacyBusinessMain, R.id.termsBusinessMain};
        String[] screens = {"ActivityBusinessProfileSet", "BusinessAppointmentActivity", "ActivityBusinessPrivacyPolicy",
                "ActivityBusinessTermsConditions"};
        // Each click is checked right away against the screen name, in the same order as the two
        // arrays.
        for (int i = 0; i < buttons.length; i++) {
            click(home, buttons[i]);
            assertEquals(screens[i], nextScreen(home));
        }
        click(home, R.id.logoutBusinessMain);
        assertEquals("LogInTabbedActivity", nextScreen(home));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void setLocationSavesTheLastKnownLocationOrSaysThereIsNone() {
        String businessId = business("Cutters", "Barber", "9", "AM", "5", "PM");
        BusinessMainActivity home = open(BusinessMainActivity.class);

        // No location permission has been granted yet, so LocationUtil asks for it and returns
        // null, and the dialog shows its message.
        click(home, R.id.locationBusinessMain);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirmSetLocation).performClick();
        idle();
        assertTrue(((TextView) dialog.findViewById(R.id.statusSetLocation)).getText().toString().startsWith("No location found"));
        // Nothing was saved, so the record still has no latitude.
        assertNull(read("business_basics/" + businessId, BusinessBasics.class).latitude);
        dialog.findViewById(R.id.cancelSetLocation).performClick();
        assertFalse(dialog.isShowing());

        // Grants the permission and enables the network provider with a known fix, so
        // getProviders(true) now yields a location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(53.48);
        location.setLongitude(-2.24);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        click(home, R.id.locationBusinessMain);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirmSetLocation).performClick();
        idle();

        // Coordinates come back as the strings "53.48" and "-2.24", and the unchanged name shows
        // the rest of the record survived the save.
        BusinessBasics saved = read("business_basics/" + businessId, BusinessBasics.class);
        assertEquals("53.48", saved.latitude);
        assertEquals("-2.24", saved.longitude);
        assertEquals("Cutters", saved.name);
        assertEquals("Location saved", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void profileEditKeepsTheHoursAndSavesChangesAndPicture() throws Exception {
        String businessId = business("Cutters", "Hair Stylist", "9", "AM", "5", "PM");
        ActivityBusinessProfileSet screen = open(ActivityBusinessProfileSet.class);
        assertEquals("Cutters", ((EditText) screen.findViewById(R.id.businessNameSet)).getText().toString());
        // Joined from the helper's hour "9", minute "00" and format "AM".
        assertEquals("9:00 AM", ((TextView) screen.findViewById(R.id.businessFromTimeSet)).getText().toString());
        assertEquals("5:30 PM", ((TextView) screen.findViewById(R.id.businessToTimeSet)).getText().toString());
        assertEquals("Hair Stylist", ((Spinner) screen.findViewById(R.id.spinnerBusinessSet)).getSelectedItem().toString());
        assertTrue(((CheckBox) screen.findViewById(R.id.checkbox_monday_set)).isChecked());

        // Saving without changes must write the hours back exactly as loaded.
        click(screen, R.id.editBusiness);
        BusinessBasics saved = read("business_basics/" + businessId, BusinessBasics.class);
        assertEquals("9:00 AM to 5:30 PM", saved.timeFromHour + ":" + saved.timeFromMinute + " " + saved.timeFromFormat
                + " to " + saved.timeToHour + ":" + saved.timeToMinute + " " + saved.timeToFormat);

        byte[] picture = pickPicture(screen, R.id.profileset);
        // Changes the name and website, then selects spinner position 3, which the later check
        // reads back as "Nail Artist".
        type(screen, R.id.businessNameSet, "Cutters & Co");
        type(screen, R.id.businessWebsiteSet, "cutters.example");
        ((Spinner) screen.findViewById(R.id.spinnerBusinessSet)).setSelection(3);
        // Ticks Tuesday and unticks Monday, which was set by the helper.
        click(screen, R.id.checkbox_tuesday_set);
        click(screen, R.id.checkbox_monday_set);
        click(screen, R.id.businessToTimeSet);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 20:15 in 24-hour form must be stored as hour 8, minute 15, format PM.
        picker.updateTime(20, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(screen, R.id.editBusiness);

        saved = read("business_basics/" + businessId, BusinessBasics.class);
        assertEquals("Cutters & Co", saved.name);
        assertEquals("cutters.example", saved.website);
        assertEquals("Nail Artist", saved.type);
        assertEquals("8:15 PM", saved.timeToHour + ":" + saved.timeToMinute + " " + saved.timeToFormat);
        assertEquals(Boolean.TRUE, read("business_availability/" + businessId + "/tuesday", Boolean.class));
        // An unticked day is removed from the database rather than stored as false.
        assertNull(read("business_availability/" + businessId + "/monday", Boolean.class));
        assertFalse(((CheckBox) screen.findViewById(R.id.checkbox_monday_set)).isChecked());
        assertArrayEquals(picture, stored(saved.profileImageUrl));
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());

        // A later save in the same visit stores the record alone and keeps the picture.
        type(screen, R.id.businessNameSet, "Cutters Two");
        // The toast and the unchanged URL show this save went through without a new picture.
        click(screen, R.id.editBusiness);
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(saved.profileImageUrl, read("business_basics/" + businessId, BusinessBasics.class).profileImageUrl);

        // Emptying the description must stop the save with an error on that field.
        type(screen, R.id.businessDescriptionSet, "");
        click(screen, R.id.editBusiness);
        assertEquals("Description can't be empty", ((EditText) screen.findViewById(R.id.businessDescriptionSet)).getError().toString());
    }

    @Test
    public void servicesAreAddedThroughTheDialogAndRemoved() {
        String businessId = business("Cutters", "Barber", "9", "AM", "5", "PM");
        ActivityBusinessAddServices screen = open(ActivityBusinessAddServices.class);
        // The status text shows while there are no services.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.statusServices).getVisibility());

        click(screen, R.id.addService);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.serviceNameServiceDialog);
        EditText price = dialog.findViewById(R.id.servicePriceServiceDialog);
        // Validation goes in order: the name is checked first, then the price, and the dialog
        // stays open until both are filled.
        dialog.findViewById(R.id.addServiceServiceDialog).performClick();
        assertEquals("Please enter a name", name.getError().toString());
        name.setText("Trim");
        dialog.findViewById(R.id.addServiceServiceDialog).performClick();
        assertEquals("Please enter a price", price.getError().toString());
        price.setText("25");
        dialog.findViewById(R.id.addServiceServiceDialog).performClick();
        idle();

        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, screen.findViewById(R.id.statusServices).getVisibility());
        List<View> rows = rows(screen, R.id.servicesRV);
        assertEquals(1, rows.size());
        assertEquals("Trim", text(rows.get(0), R.id.serviceNameList));
        // The list prefixes the typed price with a pound sign.
        assertEquals("£25", text(rows.get(0), R.id.servicePriceList));

        rows.get(0).findViewById(R.id.removeServiceList).performClick();
        idle();
        assertEquals(0, rows(screen, R.id.servicesRV).size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.statusServices).getVisibility());
        // Removing the only service leaves nothing at the business's services path.
        assertNull(read("business_services/" + businessId, Boolean.class));
    }

    @Test
    public void portfolioPictureIsUploadedListedAndShownFullSize() throws Exception {
        String businessId = business("Cutters", "Barber", "9", "AM", "5", "PM");
        ActivityBusinessAddPortfolio screen = open(ActivityBusinessAddPortfolio.class);
        byte[] picture = pickPicture(screen, R.id.addPortfolio);

        assertEquals("Image uploaded successfully", ShadowToast.getTextOfLatestToast());
        List<View> rows = rows(screen, R.id.portfolioRV);
        assertEquals(1, rows.size());
        final String[] url = new String[1];
        // The callback receives the list of portfolio URLs; the first belongs to the single
        // uploaded picture.
        BeautyBoxBackend.getInstance().loadBusinessPortfolio(businessId, urls -> url[0] = urls.get(0));
        idle();
        assertArrayEquals(picture, stored(url[0]));

        // Tapping a portfolio row opens a dialog with the full-size image.
        rows.get(0).findViewById(R.id.portfolioImage).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.fullImage).isShown());

        // Given a business id, the screen shows that business's portfolio, not the signed-in one's.
        business("Shears", "Barber", "9", "AM", "5", "PM");
        // Shears is now the signed-in account and has no pictures, so a count of one can only come
        // from the Cutters portfolio named in the extra.
        ActivityBusinessAddPortfolio other = Robolectric.buildActivity(ActivityBusinessAddPortfolio.class,
                new Intent().putExtra("businessId", businessId)).setup().get();
        assertEquals(1, rows(other, R.id.portfolioRV).size());
    }

    @Test
    public void ownReviewsShowRatingCommentAndCustomerName() {
        String customerId = customer("Ann");
        String businessId = business("Cutters", "Barber", "9", "AM", "5", "PM");
        ActivityBusinessReviews screen = open(ActivityBusinessReviews.class);
        // The empty-state text shows before any rating exists.
        assertEquals("No reviews to show", ((TextView) screen.findViewById(R.id.statusReviews)).getText().toString());

        // The rating "3.0" is text that the list turns into 3.0 stars; the callback passed in is
        // empty.
        BeautyBoxBackend.getInstance().leaveRating(new RatingBasics(null, customerId, businessId, "3.0", "Good cut", "appointment1"), () -> { });
        idle();
        View row = rows(screen, R.id.reviewsRV).get(0);
        assertEquals("Ann", text(row, R.id.nameReviewList));
        assertEquals("Good cut", text(row, R.id.commentReviewList));
        assertEquals(3.0f, ((RatingBar) row.findViewById(R.id.ratingReviewList)).getRating(), 0);

        // A recycled row takes no name from the earlier review when the later one's customer has
        // no record.
        BeautyBoxBackend.getInstance().leaveRating(new RatingBasics(null, "removed", businessId, "1.0", "Slow", "appointment2"), () -> { });
        idle();
        // Without settling, the name lookups for both bindings run only after the holder shows
        // position 1, so Ann's name must not land in that row.
        assertEquals("", text(recycled(screen, R.id.reviewsRV, false, 0, 1), R.id.nameReviewList));
        // With settling, Ann's name is set first, and binding position 1 must then clear it.
        row = recycled(screen, R.id.reviewsRV, true, 0, 1);
        assertEquals("", text(row, R.id.nameReviewList));
        assertEquals("Slow", text(row, R.id.commentReviewList));
    }

    @Test
    public void pendingBookingsAreApprovedOrDeclined() {
        String customerId = customer("Ann");
        String businessId = business("Cutters", "Barber", "9", "AM", "5", "PM");
        // All three bookings share one moment, so only the business and the note tell them apart.
        long when = System.currentTimeMillis();
        BeautyBoxBackend.getInstance().bookAppointment(new AppointmentBasics(null, customerId, businessId, when, "Trim", "pending"), () -> { });
        BeautyBoxBackend.getInstance().bookAppointment(new AppointmentBasics(null, customerId, businessId, when, "Shave", "pending"), () -> { });
        // A booking for a different business must not appear, which is why exactly two pending
        // rows are expected.
        BeautyBoxBackend.getInstance().bookAppointment(new AppointmentBasics(null, customerId, "another business", when, "Wash", "pending"), () -> { });
        idle();

        BusinessAppointmentActivity screen = open(BusinessAppointmentActivity.class);
        List<View> pending = rows(screen, R.id.pendingRV);
        assertEquals(2, pending.size());
        assertEquals("Ann", text(pending.get(0), R.id.bookingBusinessNameRV));
        assertEquals("Trim", text(pending.get(0), R.id.bookingBusinessNoteRV));

        // Approving the Trim booking moves it out of the pending list; the remaining Shave booking
        // is then declined.
        pending.get(0).findViewById(R.id.approveBooking).performClick();
        idle();
        pending = rows(screen, R.id.pendingRV);
        assertEquals(1, pending.size());
        pending.get(0).findViewById(R.id.declineBooking).performClick();
        idle();

        assertEquals(0, rows(screen, R.id.pendingRV).size());
        View approved = rows(screen, R.id.approvedRV).get(0);
        assertEquals("Trim", text(approved, R.id.bookingBusinessNoteRV));
        // Approved rows hide the approve and decline controls.
        assertEquals(View.INVISIBLE, approved.findViewById(R.id.decisionContainer).getVisibility());
        assertEquals("Shave", text(rows(screen, R.id.declinedRV).get(0), R.id.bookingBusinessNoteRV));
    }
}
