/*
 * Defines the database schema. SQLiteOpenHelper calls onCreate only when the database file does
 * not yet exist. onCreate creates the UserConfig table, seeds its single row, then creates the
 * Comment, Dynamic, Owner, Contacts, Message and Session tables. onUpgrade is empty, so schema
 * edits here reach only newly created databases.
 */
package com.obderio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteDbHelper extends SQLiteOpenHelper {

    public SqliteDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Passing a null factory makes SQLite use its default cursors.
     */
    public SqliteDbHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (null != db) {
            // The fifteen values match UserConfig's fifteen columns by position. isReceiveMsg,
            // isOpenSound, isOpenShake and isReceiveMsgCircleOut start at 1, and all other columns
            // start at 0.
            String insertInto = "insert into UserConfig values(0,0,0,1,1,1,0,1,0,0,0,0,0,0,0)";
            String createConfigSql = "create table if not exists UserConfig(openTimes integer, UserGrade integer, isActivited  integer,isReceiveMsg integer, isOpenSound integer,isOpenShake integer,isOpenNightDisturb integer, isReceiveMsgCircleOut integer,"
                    + "detail_popupwindow_isclick integer,praise_popupwindow_isclick integer,scorn_popupwindow_isclick integer,attention_popupwindow_isclick integer,"
                    + "firstPageLastRefreshTime VARCHAR,messageFragmentLastRefreshTime VARCHAR,attentionPageLastRefreshTime VARCHAR) ";

            // The table must exist before the insert runs. onCreate runs only for a new database,
            // so UserConfig gets one row.
            db.execSQL(createConfigSql);
            db.execSQL(insertInto);

            String createCommentSql = "create table if not exists Comment(_id integer PRIMARY KEY autoincrement,feedId VARCHAR, isHaveNewComment integer) ";
            // Dynamic, Owner and Contacts key on mobile, so each phone number has at most one row
            // per table. Owner and Contacts share columns except Owner's anonymousAvatar and
            // Contacts' isMarkDelete.
            String createDynamicSql = "create table if not exists Dynamic(mobile VARCHAR PRIMARY KEY,relation integer ,feedId VARCHAR, feedType VARCHAR, isRead integer) ";
            String createOwnerSql = "create table if not exists Owner(mobile VARCHAR PRIMARY KEY,name VARCHAR(20),fileKey VARCHAR,relation integer , isTop integer, gender VARCHAR , admirationCount integer , despiseCount integer, secretLoveCount integer,attentionCount integer ,isWeb integer" +
                    ",anonymousAvatar integer) ";
            String createContacts = "create table if not exists Contacts(mobile VARCHAR PRIMARY KEY ,name VARCHAR(20),fileKey VARCHAR,relation integer , isTop integer, gender VARCHAR , admirationCount integer , despiseCount integer, secretLoveCount integer,attentionCount integer ,isWeb integer,isMarkDelete integer) ";
            // 聊天信息表
            String createMessageSql = "create table if not exists Message(_id integer PRIMARY KEY autoincrement, id VARCHAR, msg_id float , date VARCHAR ,sessionId VARCHAR, content VARCHAR, attachment VARCHAR, imgW integer,imgH integer,msg_from VARCHAR,msg_to VARCHAR, feedId VARCHAR, msg_type VARCHAR ,isRead integer,messageTitle VARCHAR , isSendFailed integer,isSending integer,shield integer)";
            // Session and Message both hold sessionId as plain text with no foreign key. Any link
            // between their rows depends only on the code that writes them.
            String createSessionSql = "create table if not exists Session (_id integer PRIMARY KEY autoincrement,sessionId VARCHAR ,source integer,date VARCHAR, aliasFrom VARCHAR, anonymousFrom integer,nameFrom VARCHAR,mobileFrom VARCHAR, aliasTo VARCHAR, anonymousTo integer,nameTo VARCHAR,mobileTo VARCHAR, feedId VARCHAR,isTop integer,avatarFrom integer,avatarTo integer,shield integer)";

            // Every statement uses "if not exists", so a table that already exists is skipped
            // rather than raising an error.
            db.execSQL(createCommentSql);
            db.execSQL(createDynamicSql);
            db.execSQL(createOwnerSql);
            db.execSQL(createContacts);

            db.execSQL(createMessageSql);
            db.execSQL(createSessionSql);

        }
    }

    /**
     * Raising dbVersion triggers this method, but it changes no table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
