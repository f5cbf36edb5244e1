/*
 * Creates and migrates the app's SQLite schema through Android's SQLiteOpenHelper, which calls
 * onCreate when the database file does not yet exist and onUpgrade when the stored version is
 * lower than the one passed to the constructor. The schema is held as SQL strings for five tables:
 * user profile, secondary numbers, chat rooms, chat room members and chat messages. An upgrade
 * from version 2 or lower rebuilds only the secondary-number table and discards its rows.
 */
package com.pelterel.aon.logic.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This class is to create and update the database upon request.
 * 
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "AON";
	/**
	 * Raising this number makes the framework call onUpgrade on the next open, passing the version
	 * stored on the device as oldVersion.
	 */
	private static final int DATABASE_VERSION = 3;

    private static final String CREATE_TABLE_USER_PROFILE = "CREATE TABLE UserProfile ("
            + "_id INTEGER primary key autoincrement, "
            + "primaryMsisdn TEXT, "
            + "deviceId TEXT, "
            + "smcToken TEXT, "
            + "pushToken TEXT, "
            + "IMSI TEXT, "
            + "ecrNum TEXT "
            + ");"
            ;

    /**
     * onUpgrade reuses this statement, so these columns define the table both on a fresh install
     * and after a migration from version 2 or lower.
     */
    private static final String CREATE_TABLE_SECONDARY_NUMBER = "CREATE TABLE SecondaryNumber ("
            + "_id INTEGER primary key autoincrement, "
            + "aonId TEXT, "
            + "primaryMsisdn TEXT, "
            + "secondaryMsisdn TEXT, "
            + "label TEXT, "
            + "color TEXT, "
            + "prefix INTEGER, "
            + "incomingCallsTo TEXT, "
            + "isShowCallId INTEGER, "
            + "expiryTime INTEGER, "
            + "isNew INTEGER, "
            + "status INTEGER, "
            + "nextBillDate TEXT, "
            + "plan TEXT,"
            + "ableToDelete INTEGER"
            + ");"
            ;

    private static final String CREATE_TABLE_CHAT_ROOM = "CREATE TABLE ChatRoom ("
            + "_id INTEGER primary key autoincrement, "
            + "name TEXT, "
            + "createTime INTEGER, "
            + "lastUpdateTime INTEGER"
            + ");"
            ;

    /**
     * chatRoomId links member and message rows to a ChatRoom _id by convention only, since no
     * foreign key constraint is declared.
     */
    private static final String CREATE_TABLE_CHAT_ROOM_MEMBER = "CREATE TABLE ChatRoomMember ("
            + "_id INTEGER primary key autoincrement, "
            + "chatRoomId INTEGER, "
            + "number TEXT "
            + ");"
            ;

    private static final String CREATE_TABLE_CHAT = "CREATE TABLE Chat ("
            + "_id INTEGER primary key autoincrement, "
            + "chatRoomId INTEGER, "
            + "chatTo TEXT,"
            + "chatFrom TEXT, "
            + "contentType TEXT, "
            + "textMessage TEXT, "
            + "isRead INTEGER, "
            + "isSent INTEGER, "
            + "isSendByMe INTEGER, "
            + "attachmentMIME TEXT,"
            + "attachmentFilename TEXT,"
            + "createTime INTEGER "
            + ");"
            ;

	/**
	 * Construct a database openHelper.
	 * @param context the context for the database.
	 */
	public DatabaseOpenHelper(Context context) {
		
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
	}
    @Override
    public void onCreate(SQLiteDatabase db) {

        //onCreate() will only be called once if database is not exists

        db.execSQL(CREATE_TABLE_USER_PROFILE);
        db.execSQL(CREATE_TABLE_SECONDARY_NUMBER);

        db.execSQL(CREATE_TABLE_CHAT_ROOM);
        db.execSQL(CREATE_TABLE_CHAT_ROOM_MEMBER);
        db.execSQL(CREATE_TABLE_CHAT);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Example: a device at version 2 opening with version 3 drops and recreates
        // SecondaryNumber with its rows lost, while the other four tables keep their data; a
        // device already at version 3 never calls this method.
        if( oldVersion <= 2 ) {
            db.execSQL("DROP TABLE IF EXISTS SecondaryNumber");
            db.execSQL(CREATE_TABLE_SECONDARY_NUMBER);
        }

    }

}
