package com.pelterel.aon.logic.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.priretec.vakalibrary.LogManager;

import java.util.ArrayList;

/**
 * To manage the basic database storage handling, i.e. open, read,write,delete database.
 * All the new database handler should inherit this class.
 * <p/>
 * The application only uses one instance of the database during its lifecycle.
 *
 */
public abstract class DatabaseHandler {

    private static final String TAG = "DatabaseHandler";
    private static final boolean DEBUG_SHOW_METHOD_NAME=false;

    /**
     * Static, so every subclass shares one helper and one pair of handles for the whole process.
     */
    protected static DatabaseOpenHelper mDatabaseOpenHelper = null;

    protected static SQLiteDatabase mWritableDatabase;
    protected static SQLiteDatabase mReadableDatabase;
    protected static String sFileDirectory;


    /**
     * Only the first instance creates the helper. Later instances reuse it, so the Context they
     * pass is ignored.
     */
    public DatabaseHandler(Context c) {
        synchronized (this) {
            if( mDatabaseOpenHelper == null ) {

                mDatabaseOpenHelper = new DatabaseOpenHelper(c);

                Log.d(TAG, "openDatabaseHelper");
            }
        }
    }

    /**
     * This method is to check if the database is open.
     * @return  the state of database(writable and readable) , true if writable and readable database is opened, otherwise false.
     */
    static public final boolean isDatabaseOpen() {
        // A field that is non-null but holds a closed handle still counts as not open.
        return ( mWritableDatabase != null && mWritableDatabase.isOpen() && mReadableDatabase != null && mReadableDatabase.isOpen() );
    }

    /**
     * This method is to close the database(writable and readable).
     */
    static public final void closeDatabase() {
        Log.d(TAG, "Close Database");
        // Both fields are set to null after closing, so the getters reopen lazily on next use.
        closeWritableDatabase();
        closeReadableDatabase();
    }

    /**
     * This method is to open the database(writable and readable).
     */
    static public final void openDatabase() {
        Log.d(TAG, "Open Database");
        // A handler must have been constructed before this, or mDatabaseOpenHelper is still null.
        openWritableDatabase();
        openReadableDatabase();
    }

    /**
     * This method is to return the writable database.
     * If the database is not opened, it will open it before return it.
     * @return the writable database.
     */
    public SQLiteDatabase getWritableDatabase() {

        // This reopens after closeDatabase(), so callers need not call openDatabase() first.
        if( mWritableDatabase == null || ! mWritableDatabase.isOpen() ) {

            Log.d(TAG, "getWritableDatabase - "
                    + "mWritableDatabse not yet open" );
            openWritableDatabase();
        }

        return mWritableDatabase;
    }
    /**
     * This method is to return the readable database.
     * If the database is not opened, it will open it before return it.
     * @return the readable database.
     */
    public SQLiteDatabase getReadableDatabase() {

        if( mReadableDatabase == null || ! mReadableDatabase.isOpen() ) {
            Log.d(TAG, "getReadableDatabase - "
                    + "mReadableDatabase not yet open" );
            openReadableDatabase();
        }

        return mReadableDatabase;
    }

    /**
     * This method is to open the writable database.
     */
    private static final void openWritableDatabase() {

        if( mWritableDatabase == null || ! mWritableDatabase.isOpen() ) {

            Log.d(TAG, "openWritableDatabase - " + null );

            mWritableDatabase = mDatabaseOpenHelper.getWritableDatabase();
        }
    }

    /**
     * This method is to open the read-only database.
     */
    private static final void openReadableDatabase() {

        if( mReadableDatabase == null || ! mReadableDatabase.isOpen() ) {

            Log.d(TAG, "openReadableDatabase - " + null );

            mReadableDatabase = mDatabaseOpenHelper.getReadableDatabase();
        }
        else if( ! mReadableDatabase.isOpen() ) {

            Log.d(TAG, "re-open readableDatabase - " + null );

            mReadableDatabase = mDatabaseOpenHelper.getReadableDatabase();
        }
    }

    /**
     * This method is to close the writable database.
     */
    private static final void closeWritableDatabase() {

        // Setting the field to null after close lets the getters and isDatabaseOpen treat it as
        // needing a reopen.
        if( mWritableDatabase != null && mWritableDatabase.isOpen() ) {

            Log.d(TAG, "closeWritableDatabase - " + null );

            mWritableDatabase.close();

            mWritableDatabase = null;
        }
    }

    /**
     * This method is to close the readable database.
     */
    private static final void closeReadableDatabase() {

        if( mReadableDatabase != null && mReadableDatabase.isOpen() ) {
            Log.d(TAG, "closeReadableDatabase - " + null );
            mReadableDatabase.close();

            mReadableDatabase = null;
        }
    }

    /**
     * This method is to insert the object into database.
     * @param values the object to be inserted into database, which can be reckonized by database.
     * @return to indicate the result of action.
     */
    public long insert(ContentValues values) {	//one record

        long insertRowCount;
        // Reassigning keeps the shared field on the open handle. Locking on it serialises writes
        // made through these methods.
        mWritableDatabase = getWritableDatabase();
        synchronized (mWritableDatabase) {

            mWritableDatabase.beginTransaction();

            // This holds the new row ID, or -1 if the insert failed. It is not a count.
            insertRowCount = mWritableDatabase.insert(getTableName(), null, values);

            mWritableDatabase.setTransactionSuccessful();
            mWritableDatabase.endTransaction();
        }

        return insertRowCount;
    }

    /**
     * This method is to query the corresponding object from database.
     * @param index the column index.
     * @param selection the selection argument.
     * @param selectionArgs the selection argument of String[].
     * @param isAscend the order in ascending or not.
     * @return the corresponding object from database.
     */
    protected Object query(int index, String selection, String[] selectionArgs, boolean isAscend){
        ArrayList<Object> matchRecords = new ArrayList<Object>();

        mReadableDatabase = getReadableDatabase();
        synchronized (mReadableDatabase) {

            String[] columns = getColumns();

            // The subclass maps the index to a name. For example, a name createTime becomes
            // "createTime DESC" when isAscend is false.
            String orderBy = translateColumnName(index);
            if (!isAscend) {
                orderBy += " DESC";
            }

            Cursor cursor = mReadableDatabase.query(getTableName(), columns,
                    selection, selectionArgs, null, null, orderBy);


            // moveToFirst is false on an empty result, so no rows yields an empty list, never
            // null.
            for( boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext() ) {
                Object recordObj = readRecord(cursor);
                matchRecords.add(recordObj);
            }
            cursor.close();

            // Declared as Object, but the value is always an ArrayList of whatever readRecord
            // builds.
            return matchRecords;
        }
    }

    /**
     * This method is to update the database with the given Object, to keep the latest information in database.
     * @param values the object to be updated.
     * @param where the where method
     * @param whereArgs the whereArgs of String[]
     * @return true once the update has been run.
     */
    public boolean update(ContentValues values, String where, String[] whereArgs) {

        boolean returnValue = false;
        mWritableDatabase = getWritableDatabase();

        synchronized (mWritableDatabase) {
            mWritableDatabase.beginTransaction();

            // The count of rows changed, which is 0 when nothing matches where.
            int updateRowCount = mWritableDatabase.update( getTableName(), values, where, whereArgs);

            LogManager.w(TAG, "updated row count:" + updateRowCount);

            if( updateRowCount != -1 )
                returnValue = true;

            mWritableDatabase.setTransactionSuccessful();
            mWritableDatabase.endTransaction();
            // The result is true whenever no exception is thrown, including when zero rows were
            // updated.
            returnValue = true;
        }

        return returnValue;
    }

    /**
     * This method is to delete the object from database.
     * @param where the where method
     * @param whereArgs the whereArgs of String[]
     * @return true once the deletion has been run.
     */
    public boolean delete(String where, String[] whereArgs) {

        boolean result = false;

        mWritableDatabase = getWritableDatabase();
        synchronized (mWritableDatabase) {

            mWritableDatabase.beginTransaction();

            // Removed rows are not counted. A null where removes every row in the table.
            mWritableDatabase.delete(getTableName(), where, whereArgs);
            mWritableDatabase.setTransactionSuccessful();
            mWritableDatabase.endTransaction();
            result = true;
        }

        return result;
    }

    /**
     * This method is to create an object for database.
     * @param cursor the cursor for the data in the database temporarily.
     * @return the created object for database.
     */
    abstract protected Object readRecord(Cursor cursor);

    /**
     * This method is to translate the column index into the column name used for ordering.
     * @param column the specified column.
     * @return the column after translation.
     *
     */
    abstract protected String translateColumnName(int column);

    /**
     * This method is to get the table name of the database.
     * @return the table name of the database.
     */
    abstract protected String getTableName();

    /**
     * These are the columns query reads. readRecord sees cursors holding only these, in this
     * order.
     */
    abstract protected String[] getColumns();


}
