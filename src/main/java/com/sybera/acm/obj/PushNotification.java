/*
 * Turns an incoming Firebase message into an immutable Parcelable notification with a type, an
 * optional URL, body text and a title, and converts it to and from an Android Bundle. In the
 * bundle, the type is its enum ordinal written as a string under "type", and the URL goes under
 * "url". fromRemoteMessage reads the title and body from the notification payload, and the type
 * and URL from the data map. fromBundle accepts either a flat bundle or one nested under
 * EXTRA_WRAPPED_PUSH.
 */
package com.sybera.acm.obj;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;

public final class PushNotification implements Parcelable {

    /**
     * Key under which the push bundle may sit inside an outer bundle; fromBundle unwraps it before
     * reading fields.
     */
    public static final String EXTRA_WRAPPED_PUSH = PushNotification.class.getName() + "_EXTRA_WRAPPED_PUSH";


    private static final class PushFields {
        private static final String TYPE = "type";
        private static final String URL = "url";
    }


    public enum PushType {
        APP_UPDATE_REQUEST,
        NOTIFICATION_WITHOUT_URL,
        NOTIFICATION_WITH_URL_ATTACHED
    }

    private final PushType type;
    private final String url;
    private final String message;
    private final String title;

    private PushNotification() {
        this.type = null;
        this.url = "";
        this.message = "";
        this.title = "";


    }

    /**
     * Maps the ordinal back to the enum, so reordering PushType changes how stored numbers are
     * read. A value outside the ordinal range throws ArrayIndexOutOfBoundsException.
     */
    private PushNotification(final int type, final String url, String message, String title) {
        this.type = PushType.values()[type];
        this.url = url;
        this.message = message;
        this.title = title;


    }

    public PushType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getMessage() {
        return message;
    }


    public String getTitle() {
        return title;
    }

    /**
     * Returns null for a null bundle or one with no type. Message and title are set to empty
     * strings because the bundle does not carry them.
     */
    public static PushNotification fromBundle(final Bundle bundle) {
        if (bundle != null) {
            Bundle b = bundle;
            //Let's unwrap the bundle if required
            if(bundle.containsKey(EXTRA_WRAPPED_PUSH)){
                b = bundle.getBundle(PushNotification.EXTRA_WRAPPED_PUSH);
            }

            String typeStr = b.getString(PushFields.TYPE);
            if(!TextUtils.isEmpty(typeStr)){
                int type = Integer.valueOf(typeStr);
                String url = b.getString(PushFields.URL);
                return new PushNotification(type, url, "","");
            }

        }
        return null;
    }

    /**
     * Returns null unless title, message and type are all present. The URL is written only for
     * NOTIFICATION_WITH_URL_ATTACHED.
     */
    public Bundle toBundle() {
        Bundle bundle = null;
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message) && type != null) {
            bundle = new Bundle();
            bundle.putString(PushFields.TYPE, type.ordinal() + "");
            if (type.equals(PushType.NOTIFICATION_WITH_URL_ATTACHED)) {
                bundle.putString(PushFields.URL, url);
            }
        }
        return bundle;
    }

    public static PushNotification fromRemoteMessage(final RemoteMessage message){
        PushNotification notification = null;

        String title = null, text = null;
        int type;
        String url = null;

        if (message != null && message.getNotification() != null) {

            title = message.getNotification().getTitle();
            text = message.getNotification().getBody();
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(text)) {
                String typeStr = message.getData().get(PushFields.TYPE);
                // A missing type, or a number above the last ordinal, falls back to
                // NOTIFICATION_WITHOUT_URL. With three types, "5" exceeds 2 and becomes ordinal 1.
                // Text that is not numeric throws NumberFormatException.
                if (!TextUtils.isEmpty(typeStr) && Integer.valueOf(typeStr) <= PushType.values().length - 1) {
                    type = Integer.valueOf(typeStr);
                } else {
                    type = PushType.NOTIFICATION_WITHOUT_URL.ordinal();
                }
                // Every other type keeps url null, even if the data map contains one.
                if (type == PushType.NOTIFICATION_WITH_URL_ATTACHED.ordinal()) {
                    if (!TextUtils.isEmpty(message.getData().get(PushFields.URL))) {
                        url = message.getData().get(PushFields.URL);
                    }
                }
                notification = new PushNotification(type, url, text, title);
            }
        }


        return notification;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // -1 marks a null type. The Parcel constructor reads the fields back in this same order,
        // so the two must change together.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.url);
        dest.writeString(this.message);
        dest.writeString(this.title);
    }

    protected PushNotification(Parcel in) {
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : PushType.values()[tmpType];
        this.url = in.readString();
        this.message = in.readString();
        this.title = in.readString();
    }

    public static final Creator<PushNotification> CREATOR = new Parcelable.Creator<PushNotification>() {
        @Override
        public PushNotification createFromParcel(Parcel source) {
            return new PushNotification(source);
        }

        @Override
        public PushNotification[] newArray(int size) {
            return new PushNotification[size];
        }
    };
}
