/*
 * Loads a contact photo off the main thread and shows it in an attendee row. doInBackground opens
 * the photo stream for the Uri passed to execute and decodes it. onPostExecute runs on the main
 * thread: it wraps the bitmap in a RoundedBitmapDrawable on the row's photoView and refreshes the
 * row, or clears the image when nothing was decoded.
 */
package com.telnetro.ecal.eventdetails;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import com.telnetro.ecal.util.RoundedBitmapDrawable;

final class AttendeePhotoTask extends AsyncTask
{
    private Context context;
    final EventDetailsAttendeeItemView itemView;

    @Override
    protected final Object doInBackground(Object[] params)
    {
        // Uri of contact's photo to be opened
        final Uri photoUri = ((Uri[]) params)[0];

        // Stays null unless decoding yields a bitmap; a null result makes onPostExecute clear the
        // photo view.
        Bitmap photo = null;
        try (InputStream stream = ContactsContract.Contacts.openContactPhotoInputStream(
                context.getContentResolver(), photoUri))
        {
            photo = BitmapFactory.decodeStream(stream);
        } catch (IOException e)
        {
            // Only closing can fail here; a photo already decoded is still shown.
        }
        return photo;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        final Bitmap photo = (Bitmap) result;
        final ImageView imageView = itemView.photoView;
        // Half of the view's current width, which is 0 if the view has not been laid out yet. It
        // becomes the drawable's second constructor argument.
        int imageViewSize = imageView.getWidth() / 2;

        if (photo != null)
        {
            final RoundedBitmapDrawable roundedDrawable = new RoundedBitmapDrawable(photo, imageViewSize);
            imageView.setImageDrawable(roundedDrawable);
            itemView.updateViews();
        } else
        {
            imageView.setImageDrawable(null);
        }
    }

    public AttendeePhotoTask(EventDetailsAttendeeItemView itemView, Context c)
    {
        super();
        this.itemView = itemView;
        this.context = c;
    }
}
