/*
 * Keeps pushed ids in two SQLite tables, answer_push and askid_push, through the db handle
 * inherited from BaseDaoImp. Each call to sava or savaask inserts one row. The getMax queries
 * return each id that occurs in more than one row, highest first, and getNewID rewrites the rows
 * of the highest such ansid. Reads return an empty list when the database is closed, and each
 * cursor is closed after its loop.
 */
package com.seldelix.answer.dao.imp;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.seldelix.answer.dao.AnsPushDao;
import com.seldelix.answer.entity.AnsPush;
import com.seldelix.answer.entity.MyAnswer;

import java.util.ArrayList;
import java.util.List;

public class AnsPushDaoImp extends BaseDaoImp implements AnsPushDao
{
    Activity activity;
    public AnsPushDaoImp(Activity context) {
        super(context);
        activity=context;
    }
    /**
     * Runs the base no-argument constructor, which takes the database from MySqLiteHelp without an
     * Activity; the activity field stays null.
     */
    public  AnsPushDaoImp()
    {

    }
    @Override
    public long sava(MyAnswer answer) {
        ContentValues cvs = new ContentValues();
        // The answer's askid value is stored in the ansid column, which is the column
        // getAnswerData and getMaxAnsid read.
        cvs.put("ansid", answer.getAskid());
        return db.insert("answer_push", null, cvs);
    }
    @Override
    public List<MyAnswer> getAnswerData(int id) {
        List<MyAnswer> list =new ArrayList<MyAnswer>();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("SELECT [id],[ansid] FROM [answer_push] where [ansid]="+id, null);
            while (cursor.moveToNext()) {
                list.add(Mapping(cursor));
            }
            cursor.close();
        }
        return list;
    }

    private MyAnswer Mapping(Cursor cursor)
    {
        MyAnswer answer = new MyAnswer();
        answer.setId(cursor.getInt(cursor.getColumnIndex("id")));
        answer.setAskid(cursor.getInt(cursor.getColumnIndex("ansid")));
        return answer;
    }

    @Override
    public long getNewID(AnsPush pushs) {
        ContentValues cvs = new ContentValues();
        cvs.put("ansid", pushs.getAnsid());
        // SQLite uses only the first row of the subquery, so only rows holding the largest
        // duplicated ansid are set to pushs' ansid. For example, with 7 and 5 each stored twice,
        // only the two rows with 7 change. Returns the number of rows updated, which is 0 when no
        // ansid is duplicated.
        return db.update("answer_push", cvs,"ansid = (select ansid from answer_push group by ansid having count(*)>1 ORDER BY ansid DESC)",null);
    }

    @Override
    public List<AnsPush> getMaxAnsid() {
        List<AnsPush> list=new ArrayList<AnsPush>();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select ansid from answer_push group by ansid having count(*)>1 ORDER BY ansid DESC", null);
            while (cursor.moveToNext()) {
                list.add(Mappings(cursor));
            }
            cursor.close();
        }
        return list;
    }

    @Override
    public long savaask(AnsPush pushs) {
        ContentValues cvs = new ContentValues();
        cvs.put("askid", pushs.getAskid());
        return db.insert("askid_push", null, cvs);

    }

    @Override
    public List<AnsPush> getMaxAskid() {
        List<AnsPush> list=new ArrayList<AnsPush>();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select askid from askid_push group by askid having count(*)>1 ORDER BY askid DESC", null);
            while (cursor.moveToNext()) {
                list.add(MappingSK(cursor));
            }
            cursor.close();
        }
        return list;
    }

    private AnsPush MappingSK(Cursor cursor) {
        AnsPush push = new AnsPush();
        // The askid value goes into the AnsPush ansid field, so callers of getMaxAskid read it
        // with getAnsid.
        push.setAnsid(cursor.getInt(cursor.getColumnIndex("askid")));
        return push;
    }

    private AnsPush Mappings(Cursor cursor) {
        AnsPush push = new AnsPush();
        push.setAnsid(cursor.getInt(cursor.getColumnIndex("ansid")));
        return push;
    }
}
