/*
 * Contract for a three-level category tree. The save methods insert one level's entity, the
 * FromJson methods parse a JSON reply's array and store each entry, and the getAll methods read a
 * level back from the local database. The plural variants use the shared Classify type: the second
 * level carries a count of its third-level entries, and lookups are narrowed by parent CID and
 * SID.
 */
package com.seldelix.answer.dao;

import com.seldelix.answer.entity.Classify;
import com.seldelix.answer.entity.OneClassify;
import com.seldelix.answer.entity.ThreeClassify;
import com.seldelix.answer.entity.TwoClassify;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public interface ClassifyDao {
    long saveOne(OneClassify oneClassify);
    long saveTwo(TwoClassify twoClassify);
    long saveThree(ThreeClassify threeClassify);
    List<OneClassify> getOneFromJson(JSONObject jsObj) throws JSONException;
    List<TwoClassify> getTwoFromJson(JSONObject jsObj) throws JSONException;
    List<ThreeClassify> getThreeFromJson(JSONObject jsObj) throws JSONException;
    List<OneClassify> getOneClassifyAll();
    List<TwoClassify> getTwoClassifyAll();
    List<ThreeClassify> getThreeClassifyAll();
    List<Classify> getOneClassifyAlls();
    long saveTwos(Classify classify);
    List<Classify> getTwoClassifyAlls(int CID);
    List<Classify> getThreeClassifyAlls(int CID, int SID);
    List<Classify> getTwosFromJsons(JSONObject jsObj) throws JSONException;
}
