/*
 * Caches Index entries in the SQLite table indexTb through the inherited db handle. sava inserts
 * one entry, getNewestData reads all entries of a given type, and deleteData removes all entries
 * of that type.
 */
package com.seldelix.answer.dao.imp;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.seldelix.answer.dao.IndexDao;
import com.seldelix.answer.entity.Index;

import java.util.ArrayList;
import java.util.List;

public class IndexDaoImp extends BaseDaoImp implements IndexDao {
    Activity activity;
    public IndexDaoImp(Activity context) {
        super(context);
        activity = context;
    }

    @Override
    public long sava(Index index) {
        ContentValues cvs = new ContentValues();
        cvs.put("id", index.getId());
        cvs.put("title", index.getTitle());
        cvs.put("Answercounts", index.getAnswercounts());
        cvs.put("price", index.getPrice());
        // The column is spelled feetyte here and in the query and mapping below, so all three must
        // change together.
        cvs.put("feetyte", index.getFeetype());
        cvs.put("username", index.getUsername());
        cvs.put("userid", index.getUserid());
        cvs.put("addDate", index.getAddDate());
        cvs.put("Type", index.getType());
        // Returns the new row ID, or -1 on failure; a failed insert raises no exception to the
        // caller.
        return db.insert("indexTb", null, cvs);
    }

    @Override
    public List<Index> getNewestData(int id) {
        List<Index> indexs = new ArrayList<Index>();
        if (db.isOpen()) {
            // Filters on type only, so entries of other types are untouched. An empty list comes
            // back when the database is closed or nothing matches.
            Cursor cursor = db.rawQuery("SELECT [id],[title],[Answercounts],[price],[feetyte],[username],[userid],[addDate],[type] FROM indexTb" +
                    " WHERE [type] = " + id, null);

            while (cursor.moveToNext()) {
                indexs.add(Mapping(cursor));
            }
            cursor.close();
        }
        return indexs;
    }

    private Index Mapping(Cursor cursor) {
        Index index = new Index();
        index.setId(cursor.getInt(cursor.getColumnIndex("id")));
        index.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        index.setAnswercounts(cursor.getInt(cursor.getColumnIndex("Answercounts")));
        index.setPrice(cursor.getInt(cursor.getColumnIndex("price")));
        index.setFeetype(cursor.getInt(cursor.getColumnIndex("feetyte")));
        index.setUsername(cursor.getString(cursor.getColumnIndex("username")));
        index.setUserid(cursor.getInt(cursor.getColumnIndex("userid")));
        index.setAddDate(cursor.getString(cursor.getColumnIndex("addDate")));
        index.setType(cursor.getInt(cursor.getColumnIndex("type")));
        return index;
    }

    @Override
    public long deleteData(int id) {
        // Returns the number of rows removed. SQLite matches table names without regard to case,
        // so IndexTb is the same table as indexTb.
        return db.delete("IndexTb", "type = " + id, null);
    }
}
