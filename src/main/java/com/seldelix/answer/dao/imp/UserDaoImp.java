package com.seldelix.answer.dao.imp;

import android.content.Context;

import com.seldelix.answer.dao.UserDao;
import com.seldelix.answer.model.User;
import com.seldelix.answer.net.HttpDownloaderUtil;
import com.seldelix.answer.utils.PubCon;
import com.seldelix.answer.utils.SharePreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDaoImp implements UserDao {
    Context c;
    SharePreferenceUtil spu;

    public UserDaoImp(Context c) {
        this.c = c;
        spu=new SharePreferenceUtil(c,"SxbAnswer");
    }
    @Override
    public User getUserFromJson(JSONObject jsobj,String u_Name) throws JSONException {
        // Only the first element of arr is used. An empty array throws JSONException.
        JSONObject jsUser=jsobj.getJSONArray("arr").getJSONObject(0);
        return Mapping(jsUser,u_Name);
    }

    private User Mapping(JSONObject jsobj,String u_Name) throws JSONException {
        User user = new User();
        String userface = jsobj.getString("UserImg");
        String localFace = spu.loadStringSharedPreference("UserFace");
        user.setU_name(u_Name);
        // The user name is saved before the2cMoney is read, so it stays saved even if that read
        // throws.
        spu.saveSharedPreferences("UserName",u_Name);
        user.setU_coin(jsobj.getDouble("the2cMoney"));

        // The face is downloaded only when the server image name is not empty and differs from the
        // one saved last. The new name is saved only after a successful download, so after a
        // failed download (-1) the user is returned without a face and the next login tries again.
        if (userface != null && !"".equals(userface) && !userface.equals(localFace)) {
            int fileState = HttpDownloaderUtil.downFile("http://img.answers.example/" + userface, PubCon.getUserDataDownloadPath(), u_Name);
            if (fileState == -1) {
                return user;
            }
            spu.saveSharedPreferences("UserFace", userface);
        }
        user.setU_face(userface);
        return user;
    }

}
