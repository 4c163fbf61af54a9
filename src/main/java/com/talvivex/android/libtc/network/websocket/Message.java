package com.talvivex.android.libtc.network.websocket;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text message for MessageService; it travels to the service as an intent extra and its text is
 * sent as one frame.
 */
public class Message implements Parcelable
{
    private final String text;

    public Message(String text)
    {
        this.text = text;
    }

    protected Message(Parcel in)
    {
        text = in.readString();
    }

    @Override
    public String toString()
    {
        return text;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(text);
    }

    public static final Creator<Message> CREATOR = new Creator<Message>()
    {
        @Override
        public Message createFromParcel(Parcel in)
        {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size)
        {
            return new Message[size];
        }
    };
}
