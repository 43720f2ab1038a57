/*
 * Models a file attachment that is either pending (a local file, and optionally the local URI it
 * was picked from) or already uploaded (a remote URI); isPending() only checks whether remoteUri
 * is null. The upload id and upload details are both built from a lazily computed fingerprint and
 * resolved through the current EnvConfigHolder config. Parcelable support writes localUri,
 * remoteUri, the file path and the fingerprint in that order, and the Parcel constructor, reached
 * through AttachmentCreator, reads them back in the same order.
 */
package com.telnetro.ecal.util.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.telnetro.ecal.account.EnvConfigHolder;
import com.telnetro.ecal.util.Md5Hasher;
import com.telnetro.ecal.util.TimeProviderHolder;

import java.io.File;

public class Attachment implements Parcelable {

    /**
     * Parcelable lookup hook; it delegates to the package-private Parcel constructor.
     */
    public static final Creator<Attachment> CREATOR = new AttachmentCreator();

    // remoteUri if this attachment was already uploaded
    public Uri remoteUri;
    // local URI if this attachment was picked locally
    public Uri localUri;
    // file backing this attachment
    public File file;

    /**
     * Null until getFingerprint() first runs on a pending attachment, then cached; it is written
     * to parcels, so a recreated instance keeps the same value.
     */
    private String fingerprint;

    public static Attachment fromFile(File file) {
        // The resulting attachment has no local URI but is still pending, because remoteUri stays
        // null.
        return fromFileAndUri(file, null);
    }

    public static Attachment fromFileAndUri(File file, Uri localUri) {
        Attachment attachment = new Attachment();
        attachment.file = file;
        attachment.localUri = localUri;
        return attachment;
    }

    public static Attachment fromRemoteUri(String remoteUri) {
        Attachment attachment = new Attachment();
        // Because remoteUri is set, the result is not pending, so getUploadId and getUploadDetails
        // throw for it.
        attachment.remoteUri = Uri.parse(remoteUri);
        return attachment;
    }

    public static String getUploadId(Attachment attachment) {
        // Only pending attachments have a fingerprint, so already uploaded ones are rejected here
        // instead of producing a URL from "".
        if (!attachment.isPending()) {
            throw new IllegalArgumentException("attachment has already been uploaded");
        }

        String fileFingerprint = attachment.getFingerprint();
        return EnvConfigHolder.getConfig().getUploadUrl(fileFingerprint);
    }

    public static String getUploadDetails(Attachment attachment) {
        if (!attachment.isPending()) {
            throw new IllegalArgumentException("attachment has already been uploaded");
        }
        String fileName = attachment.getDisplayName();
        String fileFingerprint = attachment.getFingerprint();
        return EnvConfigHolder.getConfig().getFileUrl(fileFingerprint, fileName);
    }

    /**
     * Private, so instances come only from the factories or from a parcel.
     */
    private Attachment() { }

    /**
     * Reads must follow the exact order of writeToParcel; a null path string restores a null file.
     */
    Attachment(final Parcel source) {
        this.localUri = source.readParcelable(Uri.class.getClassLoader());
        this.remoteUri = source.readParcelable(Uri.class.getClassLoader());
        final String filePath = source.readString();
        this.file = (filePath == null ? null : new File(filePath));
        this.fingerprint = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeParcelable(this.localUri, 0);
        out.writeParcelable(this.remoteUri, 0);
        out.writeString((this.file == null ? null : this.file.getAbsolutePath()));
        out.writeString(this.fingerprint);
    }

    public final String getDisplayName() {
        // Prefers the remote URI's last path segment, so a path ending in "/files/report.pdf"
        // gives "report.pdf"; otherwise it uses the file name.
        return (this.remoteUri != null) ? this.remoteUri.getLastPathSegment() : this.file.getName();
    }

    /**
     * Returns "" for uploaded attachments; otherwise the cached value or, on first call, an MD5
     * hex computed once.
     */
    private String getFingerprint() {
        if (!isPending()) {
            return "";
        }

        if (fingerprint == null) {
            final File file = this.file;
            final String absolutePath = file.getAbsolutePath();
            final String str = "android_id";
            final long length = file.length();
            final long lastModified = file.lastModified();
            // Including the current time means two Attachment objects for the same file get
            // different fingerprints, while one instance keeps its first value.
            final long timestamp = TimeProviderHolder.provider.currentTimeMillis();

            final StringBuilder sb = new StringBuilder();
            // Concatenates absolute path, the literal "android_id", file length, last-modified
            // time and the timestamp, with no separators.
            sb.append(absolutePath);
            sb.append(str);
            sb.append(length);
            sb.append(lastModified);
            sb.append(timestamp);
            fingerprint = Md5Hasher.md5Hex(sb.toString());
        }
        return fingerprint;
    }

    public final boolean isPending() {
        return this.remoteUri == null;
    }
}
