/*
 * Stores records of document operations in a single SQLite table named secure and maps its rows to
 * and from DocumentInfo objects. insert, update and getAll share a fixed column mapping: pathFrom
 * holds the file path, pathTo the task id, status1 the download URL, pwd1 the file name and
 * operation the page count. The generated row id travels in the fileSize property. Because of
 * this, update needs a DocumentInfo read back through getAll. The count methods use only the
 * number of rows returned.
 */
package com.rennenor.securepdf.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rennenor.securepdf.model.DocumentInfo;

import java.util.ArrayList;
import java.util.List;

public class SecureDatabaseHelper extends SQLiteOpenHelper {

    public SecureDatabaseHelper(Context context) {
        // Opens the database file "securepdf" at schema version 1; raising that number triggers
        // onUpgrade.
        super(context, "securepdf", null, 1);
    }

    public void onCreate(SQLiteDatabase db) {
        // SQLite assigns id1 on insert, and AUTOINCREMENT keeps the ids of deleted rows from being
        // reused.
        db.execSQL("CREATE TABLE secure(id1 INTEGER PRIMARY KEY AUTOINCREMENT,pathFrom text,pathTo text,status1 text,pwd1 text,operation INTEGER)");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards every stored row and recreates the table instead of migrating it.
        db.execSQL("DROP TABLE IF EXISTS secure");
        onCreate(db);
    }

    public void insert(DocumentInfo documentInfo) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("pathFrom", documentInfo.getFilePath());
        contentValues.put("pathTo", documentInfo.getTaskId());
        contentValues.put("status1", documentInfo.getDownloadUrl());
        contentValues.put("pwd1", documentInfo.getFileName());
        contentValues.put("operation", documentInfo.getPageCount());
        // id1 is left out so SQLite generates it; the returned row id is not used.
        db.insert("secure", null, contentValues);
        db.close();
    }

    public void update(DocumentInfo documentInfo) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("pathFrom", documentInfo.getFilePath());
        contentValues.put("pathTo", documentInfo.getTaskId());
        contentValues.put("status1", documentInfo.getDownloadUrl());
        contentValues.put("pwd1", documentInfo.getFileName());
        contentValues.put("operation", documentInfo.getPageCount());
        // Matches the row by the id1 held in fileSize; if no row has that id, zero rows change.
        db.update("secure", contentValues, "id1 = ?", new String[]{String.valueOf(documentInfo.getFileSize())});
    }

    public void deleteById(int id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("secure", "id1 = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    public List<DocumentInfo> getAll() {
        List<DocumentInfo> documents = new ArrayList<>();
        // Newest rows first, by descending id1.
        Cursor cursor = getWritableDatabase().rawQuery("SELECT  * FROM secure ORDER BY id1 DESC", null);
        // moveToFirst returns false on an empty table, so the method then returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                DocumentInfo documentInfo = new DocumentInfo();
                // The row id goes into fileSize, the same property update reads it back from.
                documentInfo.setFileSize(cursor.getInt(cursor.getColumnIndex("id1")));
                documentInfo.setFilePath(cursor.getString(cursor.getColumnIndex("pathFrom")));
                documentInfo.setTaskId(cursor.getString(cursor.getColumnIndex("pathTo")));
                documentInfo.setDownloadUrl(cursor.getString(cursor.getColumnIndex("status1")));
                documentInfo.setFileName(cursor.getString(cursor.getColumnIndex("pwd1")));
                documentInfo.setPageCount(cursor.getInt(cursor.getColumnIndex("operation")));
                documents.add(documentInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return documents;
    }

    public int countAll() {
        // Fetches every row only so that getCount can report how many there are.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT  * FROM secure", null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public int countByPath(String pathTo) {
        // String.valueOf turns a null argument into the text "null", so countByPath(null) counts
        // rows whose pathTo is that literal string.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT  * FROM secure WHERE pathTo=?", new String[]{String.valueOf(pathTo)});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
