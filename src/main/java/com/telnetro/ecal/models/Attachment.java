/*
 * Models an attachment that is either a local file, optionally with the Uri it came from, or an
 * already uploaded item known only by its upload Uri; a null uploadUri is what makes it local. The
 * static factories build each kind, and all four fields travel through a Parcel. For local
 * attachments, getKey and getKeyWithName derive a per-instance unique id from the file, a device
 * identifier and the current time, cache it, and pass it to the AccountManager singleton to get a
 * key; both reject uploaded attachments.
 */
package com.telnetro.ecal.models;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.telnetro.ecal.account.AccountManager;
import com.telnetro.util.HashUtil;

import java.io.File;

public class Attachment implements Parcelable {
    /**
     * Cached by computeUniqueId on first use and carried through the Parcel, so the key stays the
     * same for this attachment after the first call, even after parceling.
     */
    private String uniqueId;

    public Uri fileUri;

    public File file;

    public Uri uploadUri;

    private Attachment() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The Parcel constructor reads these four values back in exactly this order; changing one
        // side without the other mixes up the fields. A null file is written as a null string and
        // restored as null.
        dest.writeParcelable(this.fileUri, 0);
        dest.writeParcelable(this.uploadUri, 0);
        dest.writeString(this.file == null ? null : this.file.getAbsolutePath());
        dest.writeString(this.uniqueId);
    }

    private Attachment(final Parcel in) {
        this.fileUri = in.readParcelable(Uri.class.getClassLoader());
        this.uploadUri = in.readParcelable(Uri.class.getClassLoader());
        final String path = in.readString();
        this.file = path == null ? null : new File(path);
        this.uniqueId = in.readString();
    }

    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {

        public Attachment createFromParcel(final Parcel in) {
            return new Attachment(in);
        }

        public Attachment[] newArray(final int size) {
            return new Attachment[size];
        }

    };

    //Creates a file attachment
    public static Attachment fromFile(final File file) {
        return fromFileWithUri(file, null);
    }

    //Creates a file attachment together with its source uri
    public static Attachment fromFileWithUri(final File file, final Uri fileUri) {
        final Attachment a = new Attachment();
        a.file = file;
        a.fileUri = fileUri;
        return a;
    }

    //Creates a link to an uploaded file with the specified uri
    public static Attachment fromUri(final String uri) {
        final Attachment a = new Attachment();
        a.uploadUri = Uri.parse(uri);
        return a;
    }


    public final String getDisplayName() {
        // A local attachment built with a null file has nothing to take a name from here and fails
        // with a NullPointerException.
        return uploadUri != null ? uploadUri.getLastPathSegment() : file.getName();
    }

    private String computeUniqueId(final Context context) {
        if (!isLocal()) {
            return "";
        }
        // k is mixed into the hash; when ANDROID_ID is unusable it is replaced by the telephony
        // device id or, failing that, by a digit string made from the lengths of build fields,
        // each taken modulo 10, and then prefixed with "a".
        String k = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // fall back when the ANDROID_ID is missing or the known value shared by many devices
        if (k == null || k.equalsIgnoreCase("9774d56d682e549c")){
            String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            // if no id, then build a pseudo id from the build properties instead
            if (deviceId == null){
                deviceId = "35" + Build.BOARD.length()%10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10 +
                        Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 + Build.ID.length() % 10 +
                        Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 +
                        Build.TYPE.length() % 10 + Build.USER.length() % 10;
            }
            k = "a"+deviceId;
        }
        if (this.uniqueId == null) {
            // Adding System.currentTimeMillis gives two attachments of the same file different
            // ids; the null check means only the first call computes it.
            this.uniqueId = HashUtil.hash(this.file.getAbsolutePath() + k + this.file.length() + this.file.lastModified() + System.currentTimeMillis());
        }
        return this.uniqueId;

    }

    public final boolean isLocal() {
        return this.uploadUri == null;
    }

    public static String getKeyWithName(final Context context, final Attachment attachment) {
        // Keys are only derived for local files; an attachment made by fromUri has a null file, so
        // there would be nothing to hash.
        if (!attachment.isLocal()) {
            throw new IllegalArgumentException("attachment has already been uploaded");
        }
        final String displayName = attachment.getDisplayName();
        final String uniqueId = attachment.computeUniqueId(context);
        return AccountManager.getInstance().getAttachmentKeyWithName(uniqueId,displayName);
    }

    public static String getKey(final Context context, final Attachment attachment) {
        if (!attachment.isLocal()) {
            throw new IllegalArgumentException("attachment has already been uploaded");
        }
        final String uniqueId = attachment.computeUniqueId(context);
        return AccountManager.getInstance().getAttachmentKey(uniqueId);
    }


}
