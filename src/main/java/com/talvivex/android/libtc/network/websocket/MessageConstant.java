/*
 * Shared intent extra keys, preference names and action codes used by MessageService, its static
 * helpers and the network-change receiver. The Byte actions travel as a byte extra under
 * MessageActionKey, and SubjectKey also names the stored subject set.
 */
package com.talvivex.android.libtc.network.websocket;

public class MessageConstant
{
    public static final String MessageActionKey     = "MessageAction";
    public static final String MessageKey           = "Message";
    public static final String SubjectKey           = "Subject";
    public static final String MessageReSubScribeKey= "MessageReSub";

    public static final String MessageHandleAction  = "MessageHandleAction";
    public static final String MessageHandleStr     = "MessageHandleStr";

    public static final String MessageLocalStoreFile= "MessageLocalStore";
    public static final String SubjectServer        = "MessageServer";

    public static final Byte ActionNone         = 1; //空
    public static final Byte ActionSend         = 2; //发消息
    public static final Byte ActionSubscribe    = 3; //订阅消息
}
