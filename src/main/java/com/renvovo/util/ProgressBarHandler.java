/*
 * Builds, once in the constructor, a borderless dialog that plays an animated GIF loader; show and
 * hide then open and dismiss it.
 */
package com.renvovo.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;

import com.renvovo.R;
import com.bumptech.glide.Glide;

public class ProgressBarHandler {


    private Dialog dialog;
    private Context mContext;
    private final String TAG = ProgressBarHandler.class.getSimpleName();

    public ProgressBarHandler(Context context) {
        mContext = context;
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A back press cancels the dialog, but taps outside it do not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.custom_progress);
        // The transparent window background leaves only the layout's GIF visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView imageView = dialog.findViewById(R.id.custom_loading_imageView);
        Glide.with(context).asGif().load(R.drawable.loading).into(imageView);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void hide() {
        if (dialog != null) {
            // dismiss rather than Dialog.hide; the same instance can still be opened again with
            // show.
            dialog.dismiss();
        }
    }
}
