/*
 * Builds and shows the app's custom dialogs, one static method per layout. Each method creates a
 * full-screen Dialog without a title bar, gives it the pause animation and a window background
 * colour, sets the layout, shows it and hands it back, so the caller looks up views inside it and
 * dismisses it. Nothing is shared between calls; every call makes a new dialog.
 */
package com.example.fahadsaleem.beautybox.Model.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;

import com.example.fahadsaleem.beautybox.R;

public class DialogsUtil {


    public static Dialog showSetLocationDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Changed directly on the window's attribute object, before show adds the window.
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        // requestWindowFeature must come before setContentView; Android throws if a feature is
        // requested after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.colorTransparent)));

        dialog.setContentView(R.layout.dialog_set_location);
        // Not cancelable: back and outside touches leave it open, so only a dismiss on the
        // returned dialog closes this one.
        dialog.setCancelable(false);

        dialog.show();

        return dialog;
    }

    public static Dialog showProfileDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Uses colorDialogTransclucent instead of colorTransparent, and sets no gravity.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.colorDialogTransclucent)));

        dialog.setContentView(R.layout.dialog_view_profile);
        dialog.setCancelable(true);

        dialog.show();

        return dialog;
    }

    public static Dialog showRatingDialog(Context context) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        // Vertically centred; the rating, add-service and full-image dialogs share this set-up and
        // differ only in their layout.
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER_VERTICAL;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.colorTransparent)));

        dialog.setContentView(R.layout.dialog_rate_shop);
        dialog.setCancelable(true);

        dialog.show();

        return dialog;
    }

    public static Dialog showAddServiceDialog(Context context) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER_VERTICAL;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.colorTransparent)));

        dialog.setContentView(R.layout.dialog_add_service);
        dialog.setCancelable(true);

        dialog.show();

        return dialog;
    }

    public static Dialog showFullImageDialog(Context context) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER_VERTICAL;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.colorTransparent)));

        dialog.setContentView(R.layout.dialog_full_image);
        dialog.setCancelable(true);

        dialog.show();

        return dialog;
    }

}
