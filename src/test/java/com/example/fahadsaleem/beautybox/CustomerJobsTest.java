/*
 * Robolectric tests that drive the customer side of the app through its real screens. Each test
 * seeds stored records with helpers inherited from AppTest or with the backend singleton, opens a
 * screen with open(), clicks views, and moves on with follow() to the screen that an intent
 * started. Results are checked on screen (texts, visibility, dialogs, toasts) and in the stored
 * data through read() and ref(), with idle() called between a change and the check that depends on
 * it. The private helpers give shared setup: a last known GPS fix, a search for text anywhere in a
 * window, and a snapshot of every stored appointment.
 */
package com.example.fahadsaleem.beautybox;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.fahadsaleem.beautybox.Controller.Activities.ActivityBusinessAddPortfolio;
import com.example.fahadsaleem.beautybox.Controller.Activities.ActivityBusinessAddServices;
import com.example.fahadsaleem.beautybox.Controller.Activities.ActivityBusinessPrivacyPolicy;
import com.example.fahadsaleem.beautybox.Controller.Activities.ActivityBusinessReviews;
import com.example.fahadsaleem.beautybox.Controller.Activities.ActivityBusinessTermsConditions;
import com.example.fahadsaleem.beautybox.Controller.Activities.ActivityBusinessViewServices;
import com.example.fahadsaleem.beautybox.Controller.Activities.ActivityCustomerProfileSet;
import com.example.fahadsaleem.beautybox.Controller.Activities.ActivityUserPrivacyPolicy;
import com.example.fahadsaleem.beautybox.Controller.Activities.ActivityUserTermsConditions;
import com.example.fahadsaleem.beautybox.Controller.Activities.ActivityViewPortfolio;
import com.example.fahadsaleem.beautybox.Controller.Activities.BusinessAppointmentActivity;
import com.example.fahadsaleem.beautybox.Controller.Activities.BusinessProfileActivity;
import com.example.fahadsaleem.beautybox.Controller.Activities.CategoriesActivity;
import com.example.fahadsaleem.beautybox.Controller.Activities.FilteredCategoryActivity;
import com.example.fahadsaleem.beautybox.Controller.Activities.UserAppointmentActivity;
import com.example.fahadsaleem.beautybox.Controller.Activities.UserFavoritesActivity;
import com.example.fahadsaleem.beautybox.Controller.Activities.UserMainActivity;
import com.example.fahadsaleem.beautybox.Model.FunctionalityModels.BeautyBoxBackend;
import com.example.fahadsaleem.beautybox.Model.StaticModels.AppointmentBasics;
import com.example.fahadsaleem.beautybox.Model.StaticModels.CustomerBasics;
import com.example.fahadsaleem.beautybox.Model.StaticModels.RatingBasics;
import com.example.fahadsaleem.beautybox.Model.StaticModels.ServiceBasics;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The customer's jobs, from the customer home and the screens it opens.
 */
public class CustomerJobsTest extends AppTest {

    /**
     * Runs the activity through Robolectric's setup() lifecycle and then idles, so that work
     * posted while the screen starts is done before the caller reads any view. Tests that need no
     * extras pass a null intent.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the screen that the given screen started last, with the intent it was given. */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // getNextStartedActivity takes the recorded intent off Robolectric's queue, so each call
        // sees the next start. If nothing was started the intent is null, and getComponent()
        // throws, which fails the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    private static void setLastKnownLocation(double latitude, double longitude) {
        // Grants the location permission, enables the GPS provider and gives it a fix. A later
        // request for the last known GPS location then returns these coordinates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * findViewsWithText with FIND_VIEWS_WITH_TEXT matches any view whose text contains the words,
     * ignoring case, anywhere under the decor view. A phrase inside a long paragraph therefore
     * counts as shown.
     */
    private static boolean shows(Activity screen, String words) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, words, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /**
     * The list comes back only through the callback, so it is read after idle(). Clearing first
     * means that a callback which fires again leaves only its latest delivery. A null delivery
     * leaves the list empty.
     */
    private static List<AppointmentBasics> appointments() {
        final List<AppointmentBasics> all = new ArrayList<>();
        BeautyBoxBackend.getInstance().loadAppointments(list -> {
            all.clear();
            if (list != null) {
                all.addAll(list);
            }
        });
        idle();
        return all;
    }

    @Test
    public void customerHomeOpensItsScreensWithTheLocationAndLogsOut() {
        // The customer's record must exist before home opens. No location is set yet, so the first
        // categories intent carries -999.0 as its latitude, the value the filtered list later
        // shows as "Location: N/A".
        customer("Ann");
        UserMainActivity home = open(UserMainActivity.class, null);

        click(home, R.id.categoriesUserMain);
        Intent categories = shadowOf(home).getNextStartedActivity();
        assertEquals(CategoriesActivity.class.getName(), categories.getComponent().getClassName());
        assertEquals(-999.0, categories.getDoubleExtra("latitude", 0), 0);

        // After the same click, with a fix now set, the intent carries the fix's coordinates
        // instead of the placeholder.
        setLastKnownLocation(51.5, -0.12);
        click(home, R.id.categoriesUserMain);
        categories = shadowOf(home).getNextStartedActivity();
        assertEquals(51.5, categories.getDoubleExtra("latitude", 0), 0);
        assertEquals(-0.12, categories.getDoubleExtra("longitude", 0), 0);

        // The two arrays run in parallel: clicking buttons[i] must start the screen whose simple
        // name is screens[i].
        int[] buttons = {R.id.appointmentsUserMain, R.id.favoritesUserMain, R.id.profileUserMain, R.id.privacyUserMain, R.id.termsUserMain};
        String[] screens = {"UserAppointmentActivity", "UserFavoritesActivity", "ActivityCustomerProfileSet",
                "ActivityUserPrivacyPolicy", "ActivityUserTermsConditions"};
        for (int i = 0; i < buttons.length; i++) {
            click(home, buttons[i]);
            assertEquals(screens[i], nextScreen(home));
        }
        // The policy and terms screens are built directly, not from home's intents, so that their
        // toolbar title and body text can be checked.
        Activity privacy = Robolectric.buildActivity(ActivityUserPrivacyPolicy.class).setup().get();
        assertEquals("Privacy Policy", ((Toolbar) privacy.findViewById(R.id.app_bar)).getTitle().toString());
        assertTrue(shows(privacy, "ratings that you leave"));
        assertTrue(shows(Robolectric.buildActivity(ActivityUserTermsConditions.class).setup().get(), "approves or declines"));

        // Logout must start the login screen, sign the user out and finish home, so that Back
        // cannot return to it.
        click(home, R.id.logoutUserMain);
        assertEquals("LogInTabbedActivity", nextScreen(home));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(home.isFinishing());
    }

    @Test
    public void businessDialogOpensThePageTogglesTheFavouriteAndBooks() {
        // The telephone checked below is not set in this test; it comes from the business()
        // helper.
        String businessId = business("Cutters", "Barber", "9", "AM", "5", "PM");
        String userId = customer("Ann");
        // The "fav_act" extra holds a business id, and home opens that business's dialog as it
        // starts.
        UserMainActivity home = open(UserMainActivity.class, new Intent().putExtra("fav_act", businessId));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Cutters", ((TextView) dialog.findViewById(R.id.nameViewProfile)).getText().toString());
        assertEquals("Barber", ((TextView) dialog.findViewById(R.id.typeViewProfile)).getText().toString());
        assertEquals("0800222333", ((TextView) dialog.findViewById(R.id.telephoneViewProfile)).getText().toString());

        dialog.findViewById(R.id.pageViewProfile).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(BusinessProfileActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(businessId, page.getStringExtra("businessId"));

        // The first click stores true under the customer and business, and the second removes it.
        // With the only favourite gone, the customer's whole node is empty, so the read returns
        // null. The label flips on each click.
        TextView favorite = dialog.findViewById(R.id.favoriteViewProfile);
        favorite.performClick();
        idle();
        assertEquals(Boolean.TRUE, read("user_favorites/" + userId + "/" + businessId, Boolean.class));
        assertEquals("Remove from favourites", favorite.getText().toString());
        favorite.performClick();
        idle();
        assertNull(read("user_favorites/" + userId, Boolean.class));
        assertEquals("Add to favourites", favorite.getText().toString());

        // Booking with no date sets an error on the date field and stores no appointment.
        dialog.findViewById(R.id.bookViewProfile).performClick();
        idle();
        assertEquals("Please pick a date", ((TextView) dialog.findViewById(R.id.dateViewProfile)).getError().toString());
        assertTrue(appointments().isEmpty());

        // The date and time are chosen through each picker's positive button, in the same way a
        // user confirms them.
        dialog.findViewById(R.id.dateViewProfile).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(2030, Calendar.MARCH, 4);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        dialog.findViewById(R.id.timeViewProfile).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(14, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) dialog.findViewById(R.id.noteViewProfile)).setText("Short back and sides");
        dialog.findViewById(R.id.bookViewProfile).performClick();
        idle();

        List<AppointmentBasics> booked = appointments();
        assertEquals(1, booked.size());
        AppointmentBasics appointment = booked.get(0);
        // The stored timestamp is read back in the default time zone, so its year, month, day,
        // hour and minute must equal the fields picked above.
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(appointment.timestamp);
        assertArrayEquals(new int[]{2030, Calendar.MARCH, 4, 14, 30}, new int[]{when.get(Calendar.YEAR),
                when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH), when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE)});
        assertEquals(userId, appointment.userId);
        assertEquals(businessId, appointment.businessId);
        assertEquals("pending", appointment.status);
        assertEquals("Short back and sides", appointment.note);
        assertEquals(appointment.id, ref("booking_basics").child(appointment.id).getKey());
        // A successful booking closes the dialog.
        assertFalse(dialog.isShowing());
    }

    /** Names the hour of the day (any whole number, taken modulo 24) as the forms store it. */
    private static String[] clock(int hour) {
        // Adding 24 brings one day below zero back into range: -1 gives 23, which is 11 PM. 0
        // gives 12 AM, 12 gives 12 PM, 13 gives 1 PM, and 24 wraps to 0, which is 12 AM.
        hour = (hour + 24) % 24;
        return new String[]{String.valueOf(hour % 12 == 0 ? 12 : hour % 12), hour < 12 ? "AM" : "PM"};
    }

    /**
     * Builds a barber whose hours are whole hours of the day and whose coordinates are stored as
     * strings. A null coordinate is written as null, which removes that field, so the business has
     * no location.
     */
    private static String business(String name, int fromHour, int toHour, String latitude, String longitude) {
        String[] from = clock(fromHour);
        String[] to = clock(toHour);
        String id = business(name, "Barber", from[0], from[1], to[0], to[1]);
        ref("business_basics/" + id + "/latitude").setValue(latitude);
        ref("business_basics/" + id + "/longitude").setValue(longitude);
        return id;
    }

    /**
     * Reads the business names in the order the list shows them.
     */
    private static List<String> names(Activity list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list, R.id.filteredCategoryRv)) {
            names.add(text(row, R.id.nameFilteredRv));
        }
        return names;
    }

    @Test
    public void categoriesListTheirBusinessesOpenNowAndNearest() {
        // The hours below are set relative to the current hour, so the open and closed results do
        // not depend on when the test runs.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Open from this hour to the next, from the next hour, up to this one, and 12 AM to 12 AM (all day).
        String far = business("Far Cuts", hour, hour + 1, "53.48", "-2.24");
        // Styles is a hair stylist, so it must not appear in the barber list.
        String near = business("Near Cuts", hour + 1, hour + 2, "51.51", "-0.13");
        business("Late Cuts", hour - 1, hour, "55.95", "-3.19");
        business("No Address Cuts", 0, 0, null, null);
        business("Styles", "Hair Stylist", "9", "AM", "5", "PM");
        String userId = customer("Ann");
        // Two ratings of 4.0 and 5.0 for Far Cuts give the average of 4.5 checked below.
        BeautyBoxBackend.getInstance().leaveRating(new RatingBasics(null, userId, far, "4.0", "Great", "appointment1"), () -> { });
        BeautyBoxBackend.getInstance().leaveRating(new RatingBasics(null, userId, far, "5.0", "Even better", "appointment2"), () -> { });
        idle();

        // The customer is placed at 51.5, -0.12. The distances below are the expected values from
        // there to each business's stored coordinates.
        CategoriesActivity categories = open(CategoriesActivity.class,
                new Intent().putExtra("latitude", 51.5).putExtra("longitude", -0.12));
        click(categories, R.id.catBarber);
        FilteredCategoryActivity list = follow(categories, FilteredCategoryActivity.class);
        assertEquals("Barber", ((Toolbar) list.findViewById(R.id.app_bar)).getTitle().toString());

        List<View> rows = rows(list, R.id.filteredCategoryRv);
        // Four barbers are listed, and Styles is left out. Far Cuts is open because it runs from
        // this hour to the next. No Address Cuts runs 12 AM to 12 AM, which counts as all day.
        // Near Cuts opens only at the next hour, and Late Cuts closes at this hour, so both show
        // as closed.
        assertEquals(4, rows.size());
        List<String> open = Arrays.asList("Far Cuts", "No Address Cuts");
        for (View row : rows) {
            String name = text(row, R.id.nameFilteredRv);
            assertEquals(name, open.contains(name) ? "Currently Open" : "Currently Closed", text(row, R.id.timingFilteredRv));
            if (name.equals("Far Cuts")) {
                assertEquals("262.78 KM away", text(row, R.id.locationFilteredRv));
                assertEquals("Average Rating: 4.5", text(row, R.id.averageRatingFilteredRv));
            } else {
                assertEquals("No ratings available", text(row, R.id.averageRatingFilteredRv));
            }
            if (name.equals("Near Cuts")) {
                assertEquals("1.31 KM away", text(row, R.id.locationFilteredRv));
            }
        }

        // Position 1 of the filter keeps only businesses open now. The result is sorted before the
        // check because its order is not part of the rule.
        Spinner filter = list.findViewById(R.id.spinnerFiltered);
        filter.setSelection(1);
        idle();
        List<String> openNow = names(list);
        Collections.sort(openNow);
        assertEquals(open, openNow);

        // A change to a record while the list is open replaces the business, it doesn't add it again.
        ref("business_basics/" + near + "/telephone").setValue("0800999000");
        idle();
        // Position 2 orders the list by distance: Near Cuts, then Far Cuts, then Late Cuts, which
        // is farther north. No Address Cuts has no coordinates and comes last.
        filter.setSelection(2);
        idle();
        assertEquals(Arrays.asList("Near Cuts", "Far Cuts", "Late Cuts", "No Address Cuts"), names(list));

        rows = rows(list, R.id.filteredCategoryRv);
        // In nearest order, row 1 is Far Cuts. Tapping it starts home with "fav_act" set, and home
        // then shows Far Cuts in its dialog.
        rows.get(1).findViewById(R.id.containerFavorite).performClick();
        UserMainActivity home = follow(list, UserMainActivity.class);
        assertEquals("Far Cuts", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.nameViewProfile)).getText().toString());
        assertTrue(home.getIntent().hasExtra("fav_act"));
    }

    @Test
    public void withNoCustomerLocationRowsShowNoDistanceAndNearestKeepsTheList() {
        // The first business is given coordinates and the second is given none.
        business("Far Cuts", 9, 17, "53.48", "-2.24");
        business("No Address Cuts", "Barber", "9", "AM", "5", "PM");
        customer("Ann");

        // Both coordinates are -999.0, so no row can show a distance. Sorting by nearest must then
        // keep the order the list had before.
        FilteredCategoryActivity list = open(FilteredCategoryActivity.class, new Intent().putExtra("categoryId", "1")
                .putExtra("latitude", -999.0).putExtra("longitude", -999.0));
        for (View row : rows(list, R.id.filteredCategoryRv)) {
            assertEquals("Location: N/A", text(row, R.id.locationFilteredRv));
        }
        List<String> before = names(list);
        ((Spinner) list.findViewById(R.id.spinnerFiltered)).setSelection(2);
        idle();
        assertEquals(before, names(list));
    }

    @Test
    public void businessPageShowsDetailsServicesReviewsAndPortfolio() {
        String businessId = business("Cutters", "Barber", "9", "AM", "5", "PM");
        // Seeds a website, one service, one portfolio image and one rating, so every section of
        // the page has something to show.
        ref("business_basics/" + businessId + "/website").setValue("cutters.example");
        BeautyBoxBackend.getInstance().addBusinessService(new ServiceBasics(null, "Trim", "25"), businessId, () -> { });
        ref("business_portfolio/" + businessId).push().setValue(Uri.fromFile(new File("/tmp/cut.jpg")).toString());
        String userId = customer("Ann");
        BeautyBoxBackend.getInstance().leaveRating(new RatingBasics(null, userId, businessId, "4.0", "Great", "appointment1"), () -> { });
        idle();

        BusinessProfileActivity page = open(BusinessProfileActivity.class, new Intent().putExtra("businessId", businessId));
        assertEquals("Cutters", text(page.getWindow().getDecorView(), R.id.businessNameVirtualPage));
        // The hours text is checked as the page formats it from the stored opening and closing
        // fields.
        assertEquals("9:00 AM to 5:30 PM", text(page.getWindow().getDecorView(), R.id.businessAvailableTimeVirtualPage));
        assertEquals("cutters.example", text(page.getWindow().getDecorView(), R.id.businessWebsiteVirtualPage));
        // The open days come from the record that business() writes: Monday is ticked and Sunday
        // is not.
        assertTrue(((CheckBox) page.findViewById(R.id.checkbox_monday_virtual_page)).isChecked());
        assertFalse(((CheckBox) page.findViewById(R.id.checkbox_sunday_virtual_page)).isChecked());

        click(page, R.id.businessServicesVirtualPage);
        ActivityBusinessViewServices services = follow(page, ActivityBusinessViewServices.class);
        List<View> rows = rows(services, R.id.servicesViewRV);
        assertEquals("Trim", text(rows.get(0), R.id.serviceNameList));
        assertEquals("£25", text(rows.get(0), R.id.servicePriceList));
        // The services screen opened from a customer's view of the page hides each row's remove
        // control.
        assertEquals(View.INVISIBLE, rows.get(0).findViewById(R.id.removeServiceList).getVisibility());

        click(page, R.id.businessReviewsVirtualPage);
        ActivityBusinessReviews reviews = follow(page, ActivityBusinessReviews.class);
        rows = rows(reviews, R.id.reviewsRV);
        assertEquals("Ann", text(rows.get(0), R.id.nameReviewList));
        assertEquals("Great", text(rows.get(0), R.id.commentReviewList));
        assertEquals(4.0f, ((RatingBar) rows.get(0).findViewById(R.id.ratingReviewList)).getRating(), 0);

        click(page, R.id.businessPortfolioVirtualPage);
        ActivityViewPortfolio portfolio = follow(page, ActivityViewPortfolio.class);
        rows = rows(portfolio, R.id.portfolioViewRV);
        assertEquals(1, rows.size());
        // Tapping a portfolio image opens a dialog that shows the full image.
        rows.get(0).findViewById(R.id.portfolioImage).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.fullImage).isShown());
    }

    @Test
    public void appointmentsAreListedByStatusAndAPastApprovedOneIsRated() {
        String businessId = business("Cutters", "Barber", "9", "AM", "5", "PM");
        String userId = customer("Ann");
        // past is one day ago, 86,400,000 ms. The Shave booking at past plus two days is therefore
        // one day ahead, a future pending booking.
        long past = System.currentTimeMillis() - 86400000L;
        BeautyBoxBackend.getInstance().bookAppointment(new AppointmentBasics(null, userId, businessId, past, "Trim", "approved"), () -> { });
        BeautyBoxBackend.getInstance().bookAppointment(new AppointmentBasics(null, userId, businessId, past + 1, "Colour", "declined"), () -> { });
        BeautyBoxBackend.getInstance().bookAppointment(new AppointmentBasics(null, userId, businessId, past + 2 * 86400000L, "Shave", "pending"), () -> { });
        // This booking belongs to another user, so it must not be listed. That leaves Shave as the
        // only pending row.
        BeautyBoxBackend.getInstance().bookAppointment(new AppointmentBasics(null, "someone else", businessId, past, "Wash", "pending"), () -> { });
        idle();

        UserAppointmentActivity screen = open(UserAppointmentActivity.class, null);
        assertEquals("Shave", text(rows(screen, R.id.pendingRV).get(0), R.id.bookingNoteRV));
        assertEquals(1, rows(screen, R.id.pendingRV).size());
        assertEquals("Colour", text(rows(screen, R.id.declinedRV).get(0), R.id.bookingNoteRV));
        // Trim is approved and in the past, so its row offers a review.
        View approved = rows(screen, R.id.approvedRV).get(0);
        assertEquals("Cutters", text(approved, R.id.bookingNameRV));
        TextView review = approved.findViewById(R.id.leaveReviewRV);
        assertEquals(View.VISIBLE, review.getVisibility());

        review.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Cutters", ((TextView) dialog.findViewById(R.id.nameRatingDialog)).getText().toString());
        // Submitting with no comment sets an error on the comment field and stores no rating for
        // the business.
        dialog.findViewById(R.id.submitRatingDialog).performClick();
        idle();
        assertEquals("Please leave a comment as well", ((EditText) dialog.findViewById(R.id.commentRatingDialog)).getError().toString());
        assertNull(read("business_ratings/" + businessId, Boolean.class));

        ((RatingBar) dialog.findViewById(R.id.ratingRatingDialog)).setRating(4);
        assertEquals("I had a fairly good experience", ((EditText) dialog.findViewById(R.id.commentRatingDialog)).getText().toString());
        dialog.findViewById(R.id.submitRatingDialog).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // After the rating is saved, the dialog closes and the row's link changes to "Review
        // Given".
        assertEquals("Review Given", review.getText().toString());

        // A recycled row shows only its own appointment: approved are now Trim (rated), a future
        // Perm and a past Beard; pending are Shave and Nails, whose business has no record.
        BeautyBoxBackend.getInstance().bookAppointment(new AppointmentBasics(null, userId, businessId, past + 3 * 86400000L, "Perm", "approved"), () -> { });
        BeautyBoxBackend.getInstance().bookAppointment(new AppointmentBasics(null, userId, businessId, past - 1, "Beard", "approved"), () -> { });
        BeautyBoxBackend.getInstance().bookAppointment(new AppointmentBasics(null, userId, "removed", past + 3 * 86400000L, "Nails", "pending"), () -> { });
        idle();
        // These checks bind rows through the recycled helper. A future approved booking never
        // offers a review, and an unrated past one offers it even in a row that showed another
        // appointment. A pending booking whose business has no record shows an empty name.
        assertEquals(View.GONE, recycled(screen, R.id.approvedRV, false, 2, 1).findViewById(R.id.leaveReviewRV).getVisibility());
        assertEquals(View.GONE, recycled(screen, R.id.approvedRV, true, 2, 1).findViewById(R.id.leaveReviewRV).getVisibility());
        assertEquals("Leave a review", text(recycled(screen, R.id.approvedRV, true, 0, 2), R.id.leaveReviewRV));
        assertEquals("", text(recycled(screen, R.id.pendingRV, false, 0, 1), R.id.bookingNameRV));
        assertEquals("", text(recycled(screen, R.id.pendingRV, true, 0, 1), R.id.bookingNameRV));

        // The rating goes to its row's appointment although the business approves Shave, moving
        // Beard down the list, while the dialog is open.
        rows(screen, R.id.approvedRV).get(2).findViewById(R.id.leaveReviewRV).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingRatingDialog)).setRating(5);
        // Finds Beard's id and approves Shave while the dialog is still open. Approving Shave
        // reorders the approved list before the submit.
        String beardId = null;
        for (AppointmentBasics appointment : appointments()) {
            if (appointment.note.equals("Shave")) {
                ref("booking_basics/" + appointment.id + "/status").setValue("approved");
            } else if (appointment.note.equals("Beard")) {
                beardId = appointment.id;
            }
        }
        idle();
        dialog.findViewById(R.id.submitRatingDialog).performClick();
        idle();
        final boolean[] rated = new boolean[1];
        // checkForRating reports whether a rating exists for that appointment id. It must be true
        // for Beard, the appointment whose row opened the dialog.
        BeautyBoxBackend.getInstance().checkForRating(beardId, present -> rated[0] = present);
        idle();
        assertTrue(rated[0]);

        // The reviews screen opened on its own still lists the customer's first, four-star review
        // in its first row.
        ActivityBusinessReviews reviews = open(ActivityBusinessReviews.class, new Intent().putExtra("businessId", businessId));
        View row = rows(reviews, R.id.reviewsRV).get(0);
        assertEquals("Ann", text(row, R.id.nameReviewList));
        assertEquals(4.0f, ((RatingBar) row.findViewById(R.id.ratingReviewList)).getRating(), 0);
    }

    @Test
    public void favouritesAreListedAndOpenTheBusinessDialog() {
        String businessId = business("Cutters", "Barber", "9", "AM", "5", "PM");
        String userId = customer("Ann");
        // The favourite is written directly, without the dialog, so that this test covers only the
        // list.
        ref("user_favorites/" + userId + "/" + businessId).setValue(true);
        idle();

        UserFavoritesActivity favourites = open(UserFavoritesActivity.class, null);
        View row = rows(favourites, R.id.favoritesRV).get(0);
        assertEquals("Cutters", text(row, R.id.nameListRV));
        assertEquals("Barber", text(row, R.id.businessTypeListRV));

        // A recycled row shows nothing of Cutters once it is bound to a favourite with no record
        // (its key sorts after the uid).
        ref("user_favorites/" + userId + "/removed").setValue(true);
        assertEquals("", text(recycled(favourites, R.id.favoritesRV, false, 0, 1), R.id.nameListRV));
        assertEquals("", text(recycled(favourites, R.id.favoritesRV, true, 0, 1), R.id.nameListRV));
        // Tapping the row opens home with that business's dialog and finishes the favourites
        // screen.
        row.findViewById(R.id.containerFavorite).performClick();
        follow(favourites, UserMainActivity.class);
        assertEquals("Cutters", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.nameViewProfile)).getText().toString());
        assertTrue(favourites.isFinishing());
    }

    @Test
    public void customerProfileEditSavesDetailsAndPicture() throws Exception {
        String userId = customer("Ann");
        ActivityCustomerProfileSet screen = open(ActivityCustomerProfileSet.class, null);
        // The form opens filled from the customer's stored record.
        assertEquals("Ann", ((EditText) screen.findViewById(R.id.customerNameSet)).getText().toString());

        // An empty telephone blocks the save and sets an error on that field.
        type(screen, R.id.customerTelephoneSet, "");
        click(screen, R.id.editCustomer);
        assertEquals("Telephone can't be empty", ((EditText) screen.findViewById(R.id.customerTelephoneSet)).getError().toString());

        // A temporary file of four known bytes serves as the picked picture. receiveResult hands
        // it back as if the picker had returned it.
        File picture = File.createTempFile("picked", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3, 4});
        click(screen, R.id.profilesetcustomer);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        type(screen, R.id.customerNameSet, "Ann Lee");
        type(screen, R.id.customerTelephoneSet, "0700999888");
        click(screen, R.id.editCustomer);

        // The saved record holds the new name and telephone. Its picture address points to a file
        // with the same four bytes.
        CustomerBasics saved = read("user_basics/" + userId, CustomerBasics.class);
        assertEquals("Ann Lee", saved.name);
        assertEquals("0700999888", saved.telephone);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(new File(Uri.parse(saved.profileImageUrl).getPath()).toPath()));
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());

        // A later save in the same visit stores the record alone and keeps the picture.
        type(screen, R.id.customerTelephoneSet, "0700555444");
        click(screen, R.id.editCustomer);
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        CustomerBasics again = read("user_basics/" + userId, CustomerBasics.class);
        assertEquals("0700555444", again.telephone);
        assertEquals(saved.profileImageUrl, again.profileImageUrl);
    }

    @Test
    public void upOnEachScreenReturnsToTheScreenThatOpenedIt() {
        String businessId = business("Cutters", "Barber", "9", "AM", "5", "PM");
        // Up on the reviews screen must finish it without starting another screen, leaving the
        // page that opened it running.
        BusinessProfileActivity page = open(BusinessProfileActivity.class, new Intent().putExtra("businessId", businessId));
        click(page, R.id.businessReviewsVirtualPage);
        ActivityBusinessReviews reviews = follow(page, ActivityBusinessReviews.class);
        shadowOf(reviews).clickMenuItem(android.R.id.home);
        assertTrue(reviews.isFinishing());
        assertNull(shadowOf(reviews).getNextStartedActivity());
        assertFalse(page.isFinishing());

        // Every screen gets both a category id and a business id, so whichever extra it reads is
        // present.
        Class<?>[] screens = {CategoriesActivity.class, FilteredCategoryActivity.class, ActivityBusinessViewServices.class,
                ActivityBusinessReviews.class, ActivityViewPortfolio.class, UserAppointmentActivity.class, UserFavoritesActivity.class,
                BusinessAppointmentActivity.class, ActivityBusinessAddServices.class, ActivityBusinessAddPortfolio.class,
                ActivityUserPrivacyPolicy.class, ActivityBusinessPrivacyPolicy.class, ActivityUserTermsConditions.class,
                ActivityBusinessTermsConditions.class};
        for (Class<?> screen : screens) {
            Activity activity = open(screen.asSubclass(Activity.class), new Intent().putExtra("categoryId", "1").putExtra("businessId", businessId));
            shadowOf(activity).clickMenuItem(android.R.id.home);
            // The screen's name is the assertion message, so a failure says which screen did not
            // close.
            assertTrue(screen.getSimpleName(), activity.isFinishing());
            assertNull(screen.getSimpleName(), shadowOf(activity).getNextStartedActivity());
        }
    }
}
