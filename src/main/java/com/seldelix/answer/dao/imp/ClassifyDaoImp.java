/*
 * Stores a three-level category tree in SQLite and rebuilds it from JSON replies. The FromJson
 * methods read the array under "arr", map each element with the matching JSONObject mapping,
 * insert it with the matching save method and collect it into the returned list. The All methods
 * read a table back and map each cursor row with the matching Cursor mapping. Level one lives in
 * tb_one_classify and level three in tb_three_classify. Level two is kept in tb_two_classify and,
 * with a count of third-level entries, in tb_twos_classifys. The plural methods return the shared
 * Classify type, filtered by parent CID and SID.
 */
package com.seldelix.answer.dao.imp;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.seldelix.answer.dao.ClassifyDao;
import com.seldelix.answer.entity.Classify;
import com.seldelix.answer.entity.OneClassify;
import com.seldelix.answer.entity.ThreeClassify;
import com.seldelix.answer.entity.TwoClassify;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassifyDaoImp extends BaseDaoImp implements ClassifyDao{
    Activity activity;
    public ClassifyDaoImp(Activity context) {
        super(context);
        activity=context;
    }
    @Override
    public long saveOne(OneClassify oneClassify) {
        ContentValues cvs = new ContentValues();
        cvs.put("CID", oneClassify.getCID());
        cvs.put("CNAME", oneClassify.getCNAME());
        // insert returns the new row ID, or -1 if the row could not be inserted.
        return db.insert("tb_one_classify", null, cvs);
    }

    @Override
    public long saveTwo(TwoClassify twoClassify) {
        ContentValues cvs = new ContentValues();
        cvs.put("CID", twoClassify.getCID());
        cvs.put("SID",twoClassify.getSID());
        cvs.put("SCName",twoClassify.getSCName());
        return db.insert("tb_two_classify", null, cvs);
    }

    @Override
    public long saveThree(ThreeClassify threeClassify) {
        ContentValues cvs = new ContentValues();
        cvs.put("CID", threeClassify.getCID());
        cvs.put("SID",threeClassify.getSID());
        cvs.put("TID",threeClassify.getTID());
        cvs.put("TCName",threeClassify.getTCName());
        return db.insert("tb_three_classify", null, cvs);
    }

    /**
     * 从JOSNOBJECT中获取 一级分类 数据映射
     */
    public OneClassify oneMapping(JSONObject object) throws JSONException {
        // getInt and getString throw JSONException when a key is missing or CID is not a number,
        // so every element must carry CID and CNAME.
        OneClassify oneClassify=new OneClassify();
        oneClassify.setCID(object.getInt("CID"));
        oneClassify.setCNAME(object.getString("CNAME"));
        return  oneClassify;
    }

    /**
     * 从JOSNOBJECT中获取 二级分类 数据映射
     */
    public TwoClassify twoMapping(JSONObject object) throws JSONException {
        TwoClassify twoClassify=new TwoClassify();
        twoClassify.setCID(object.getInt("CID"));
        twoClassify.setSID(object.getInt("SID"));
        twoClassify.setSCName(object.getString("SCName"));
        return  twoClassify;
    }
    /**
     * 从JOSNOBJECT中获取 二级分类（含三级数量） 数据映射
     */
    public Classify twosMappings(JSONObject object) throws JSONException {
        Classify twoClassify=new Classify();
        twoClassify.setCID(object.getInt("CID"));
        twoClassify.setSID(object.getInt("SID"));
        // The JSON key is SCName, but it fills the SNAME field that saveTwos reads when writing
        // the row.
        twoClassify.setSNAME(object.getString("SCName"));
        // Unlike twoMapping, this mapping needs a TCIDCOUNT key in every element.
        twoClassify.setTCIDCOUNT(object.getInt("TCIDCOUNT"));
        return  twoClassify;
    }

    /**
     * 从JOSNOBJECT中获取 三级分类 数据映射
     */
    public ThreeClassify threeMapping(JSONObject object) throws JSONException {
        ThreeClassify threeClassify=new ThreeClassify();
        threeClassify.setCID(object.getInt("CID"));
        threeClassify.setSID(object.getInt("SID"));
        threeClassify.setTID(object.getInt("TID"));
        threeClassify.setTCName(object.getString("TCName"));
        return  threeClassify;
    }

    @Override
    public List<OneClassify> getOneFromJson(JSONObject jsObj) throws JSONException {
        List<OneClassify> list=new ArrayList<OneClassify>();
        // A missing "arr" key throws JSONException before anything is stored; an empty array
        // inserts nothing and returns an empty list.
        JSONArray jsExams=jsObj.getJSONArray("arr");
        int count=jsExams.length();
        JSONObject jsExam;
        for (int i = 0;i<count;i++)
        {
            jsExam=jsExams.getJSONObject(i);
            OneClassify  oneClassify=oneMapping(jsExam);
            // Each row is inserted before the next element is parsed, so a malformed later element
            // leaves the earlier rows in the table while the exception discards the list. The
            // insert result is ignored, so a row that fails to insert is still returned. For
            // example, {"arr":[{"CID":1,"CNAME":"A"},{"CID":2,"CNAME":"B"}]} inserts two rows and
            // returns two items.
            saveOne(oneClassify);
            list.add(oneClassify);
        }
        return list;
    }

    @Override
    public List<TwoClassify> getTwoFromJson(JSONObject jsObj) throws JSONException {
        List<TwoClassify> list=new ArrayList<TwoClassify>();
        JSONArray jsExams=jsObj.getJSONArray("arr");
        int count=jsExams.length();
        JSONObject jsExam;
        for (int i = 0;i<count;i++)
        {
            jsExam=jsExams.getJSONObject(i);
            TwoClassify twoClassify=twoMapping(jsExam);
            // Uses the same insert-then-collect order as getOneFromJson, with the same partial
            // store when a later element throws.
            saveTwo(twoClassify);
            list.add(twoClassify);
        }
        return list;
    }

    @Override
    public List<ThreeClassify> getThreeFromJson(JSONObject jsObj) throws JSONException {
        List<ThreeClassify> list=new ArrayList<ThreeClassify>();
        JSONArray jsExams=jsObj.getJSONArray("arr");
        int count=jsExams.length();
        JSONObject jsExam;
        for (int i = 0;i<count;i++)
        {
            jsExam=jsExams.getJSONObject(i);
            ThreeClassify threeClassify=threeMapping(jsExam);
            saveThree(threeClassify);
            list.add(threeClassify);
        }
        return list;
    }

    @Override
    public List<OneClassify> getOneClassifyAll() {
        List<OneClassify> oneClassify =new ArrayList<OneClassify>();
        // When the database is closed, no query runs and the empty list is returned. There is no
        // ORDER BY, so rows come back in whatever order SQLite yields.
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("SELECT [CID],[CNAME] FROM tb_one_classify", null);
            while (cursor.moveToNext()) {
                oneClassify.add(getOneMapping(cursor));
            }
            cursor.close();
        }
        return oneClassify;
    }

    @Override
    public List<TwoClassify> getTwoClassifyAll() {
        List<TwoClassify> twoClassify =new ArrayList<TwoClassify>();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("SELECT [CID],[SID],[SCName] FROM tb_two_classify", null);
            while (cursor.moveToNext()) {
                twoClassify.add(getTwoMapping(cursor));
            }
            cursor.close();
        }
        return twoClassify;
    }

    @Override
    public List<ThreeClassify> getThreeClassifyAll() {
        List<ThreeClassify> threeClassify =new ArrayList<ThreeClassify>();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("SELECT [CID],[SID],[TID],[TCName] FROM tb_three_classify", null);
            while (cursor.moveToNext()) {
                threeClassify.add(getThreeMapping(cursor));
            }
            cursor.close();
        }
        return threeClassify;
    }


    public OneClassify getOneMapping(Cursor cursor)
    {
        OneClassify oneClassify =new OneClassify();
        // getColumnIndex looks columns up by name, so the query feeding this mapping must select
        // CID and CNAME.
        oneClassify.setCID(cursor.getInt(cursor.getColumnIndex("CID")));
        oneClassify.setCNAME(cursor.getString(cursor.getColumnIndex("CNAME")));
        return oneClassify;
    }
    /**
     * Maps a level-one row into the shared Classify type for getOneClassifyAlls, putting CNAME
     * into CName.
     */
    public Classify getOneMappings(Cursor cursor)
    {
        Classify oneClassify =new Classify();
        oneClassify.setCID(cursor.getInt(cursor.getColumnIndex("CID")));
        oneClassify.setCName(cursor.getString(cursor.getColumnIndex("CNAME")));
        return oneClassify;
    }
    public TwoClassify getTwoMapping(Cursor cursor)
    {
        TwoClassify twoClassify =new TwoClassify();
        twoClassify.setCID(cursor.getInt(cursor.getColumnIndex("CID")));
        twoClassify.setSID(cursor.getInt(cursor.getColumnIndex("SID")));
        twoClassify.setSCName(cursor.getString(cursor.getColumnIndex("SCName")));
        return twoClassify;
    }

    /**
     * Needs a TCIDCOUNT column, so it only fits queries on tb_twos_classifys such as
     * getTwoClassifyAlls.
     */
    public Classify getTwoMappings(Cursor cursor)
    {
        Classify twoClassify =new Classify();
        twoClassify.setCID(cursor.getInt(cursor.getColumnIndex("CID")));
        twoClassify.setSID(cursor.getInt(cursor.getColumnIndex("SID")));
        twoClassify.setSNAME(cursor.getString(cursor.getColumnIndex("SCName")));
        twoClassify.setTCIDCOUNT(cursor.getInt(cursor.getColumnIndex("TCIDCOUNT")));
        return twoClassify;
    }

    public ThreeClassify getThreeMapping(Cursor cursor)
    {
        ThreeClassify threeClassify =new ThreeClassify();
        threeClassify.setCID(cursor.getInt(cursor.getColumnIndex("CID")));
        threeClassify.setSID(cursor.getInt(cursor.getColumnIndex("SID")));
        threeClassify.setTID(cursor.getInt(cursor.getColumnIndex("TID")));
        threeClassify.setTCName(cursor.getString(cursor.getColumnIndex("TCName")));
        return threeClassify;
    }

    /**
     * Level-three counterpart for the Classify type, with TCName stored in TNAME; used by
     * getThreeClassifyAlls.
     */
    public Classify getThreeMappings(Cursor cursor)
    {
        Classify threeClassify =new Classify();
        threeClassify.setCID(cursor.getInt(cursor.getColumnIndex("CID")));
        threeClassify.setSID(cursor.getInt(cursor.getColumnIndex("SID")));
        threeClassify.setTID(cursor.getInt(cursor.getColumnIndex("TID")));
        threeClassify.setTNAME(cursor.getString(cursor.getColumnIndex("TCName")));
        return threeClassify;
    }

    /**
     * Same as getTwoMappings without TCIDCOUNT, so it suits cursors that select only CID, SID and
     * SCName.
     */
    public Classify getTwosMappings(Cursor cursor)
    {
        Classify twoClassify =new Classify();
        twoClassify.setCID(cursor.getInt(cursor.getColumnIndex("CID")));
        twoClassify.setSID(cursor.getInt(cursor.getColumnIndex("SID")));
        twoClassify.setSNAME(cursor.getString(cursor.getColumnIndex("SCName")));
        return twoClassify;
    }
    @Override
    public long saveTwos(Classify classify)  {
        ContentValues cvs = new ContentValues();
        cvs.put("CID", classify.getCID());
        cvs.put("SID",classify.getSID());
        cvs.put("SCName",classify.getSNAME());
        // The count is written as text, and getTwoMappings reads it back with getInt, so a stored
        // "3" comes back as 3.
        cvs.put("TCIDCOUNT", String.valueOf(classify.getTCIDCOUNT()));
        return db.insert("tb_twos_classifys", null, cvs);
    }
    @Override
    public List<Classify> getTwoClassifyAlls(int CID) {

        List<Classify> twoClassify =new ArrayList<Classify>();
        if (db.isOpen()) {
            // Only rows whose parent CID matches are returned. For example, CID 2 yields the
            // second-level entries under category 2 with their third-level counts.
            Cursor cursor = db.rawQuery("SELECT [CID],[SID],[SCName],[TCIDCOUNT] FROM tb_twos_classifys WHERE CID="+CID, null);
            while (cursor.moveToNext()) {
                twoClassify.add(getTwoMappings(cursor));
            }
            cursor.close();
        }
        return twoClassify;
    }
    @Override
    public List<Classify> getThreeClassifyAlls(int CID,int SID) {
        List<Classify> threeClassify =new ArrayList<Classify>();
        if (db.isOpen()) {
            // Both parent ids must match, so the result is the third-level entries under one
            // second-level entry. For example, CID 1 and SID 4 return the rows stored with CID=1
            // and SID=4.
            Cursor cursor = db.rawQuery("SELECT [CID],[SID],[TID],[TCName] FROM tb_three_classify WHERE CID=" + CID + " AND SID=" + SID, null);
            while (cursor.moveToNext()) {
                threeClassify.add(getThreeMappings(cursor));
            }
            cursor.close();
        }
        return threeClassify;
    }
    @Override
    public List<Classify> getTwosFromJsons(JSONObject jsObj) throws JSONException {
        List<Classify> list=new ArrayList<Classify>();
        JSONArray jsExams=jsObj.getJSONArray("arr");
        int count=jsExams.length();
        JSONObject jsExam;
        for (int i = 0;i<count;i++)
        {
            jsExam=jsExams.getJSONObject(i);
            Classify  twoClassify=twosMappings(jsExam);
            // Writes into tb_twos_classifys, the table getTwoClassifyAlls reads, so later calls to
            // it can return these entries with their counts.
            saveTwos(twoClassify);
            list.add(twoClassify);
        }
        return list;
    }
    @Override
    public List<Classify> getOneClassifyAlls() {
        List<Classify> oneClassify =new ArrayList<Classify>();
        if (db.isOpen()) {
            // Unlike getOneClassifyAll, this query sorts rows by CID.
            Cursor cursor = db.rawQuery("SELECT [CID],[CNAME] FROM tb_one_classify order by CID", null);
            while (cursor.moveToNext()) {
                oneClassify.add(getOneMappings(cursor));
            }
            cursor.close();
        }
        return oneClassify;
    }
}
