/*
 * Looks up the contact photo for a phone number off the main thread and shows it in the given
 * ImageView, hiding the view when no photo comes back.
 */
package com.telrovik.calls.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.telrovik.calls.utils.Utils;

public class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {
    private ImageView imv;
    private String number;
    private Context context;

    public LoadImageTask(Context context, ImageView imv, String number) {
        this.imv = imv;
        this.number = number;
        this.context = context;
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        return Utils.getBitmapByContactNumber(context, number, false);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // Runs on the UI thread after the lookup; a null bitmap sets the view to GONE so it takes
        // no layout space, and a null view is left alone.
        if (result != null && imv != null) {
            imv.setVisibility(View.VISIBLE);
            imv.setImageBitmap(result);
        } else if (imv != null) {
            imv.setVisibility(View.GONE);
        }
    }
}
