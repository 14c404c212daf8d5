/*
 * Fetches school and class lists from the server and turns a class id into a "school class"
 * display name using cached copies. loadSchoolAndClasses sends two requests whose handlers store
 * the items arrays under "global_school" and "global_class". getClassDisplayName searches those
 * stored strings, so it returns an empty string until both responses have arrived.
 */
package com.garsania.util;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.garsania.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolDataManager {


    public static void loadSchoolAndClasses(Context context) {

        // Does nothing when offline or without a valid token. Both posts share one parameter set
        // that filters for status 1.
        if(DateUtil.isNetworkConnected(context) && UserInfo.isTokenValid()) {
            RequestParams params = new RequestParams();
            params.put("filter", "{\"status\":1}");


            ApiClient.post(new StringBuilder("v1/school?access-token=").append(UserInfo.tokenInfo.getAccessToken()).toString(), params, new SchoolResponseHandler());

            ApiClient.post(new StringBuilder("v1/class?access-token=").append(UserInfo.tokenInfo.getAccessToken()).toString(), params, new ClassResponseHandler());
        }
    }

    /**
     * 根据classid获取班级名称
     * @param classId
     * @return 含班级名称的显示名称
     */
    public static String getClassDisplayName(int classId) {
        // Finds the class first to learn its school_id, then finds the school with that id. For
        // example, class {"id":7,"classname":"3A","school_id":2} with school
        // {"id":2,"name":"North"} gives "North 3A".
        String schoolName = "";
        String classNameTxt = "";
        int schoolId = 0;
        if (PrefsStore.prefs.contains("global_class")) {
            // A parse failure is swallowed and schoolId stays 0, so the result is empty.
            try {
                JSONArray classesArray = new JSONArray(PrefsStore.getString("global_class", ""));
                int length = classesArray.length();
                JSONObject currentClasObject;
                for (int i= 0 ; i< length; i++){
                    currentClasObject = classesArray.optJSONObject(i);
                    // An entry without an id counts as 0.
                    if(currentClasObject.optInt("id", 0) == classId) {
                        classNameTxt = currentClasObject.optString("classname", "");
                        schoolId = currentClasObject.optInt("school_id",0);
                        break;
                    }
                }
            }catch (JSONException e) {

            }
        }

        // schoolId is still 0 when no class matched or the class had no school_id, and then the
        // school search is skipped.
        if (PrefsStore.prefs.contains("global_school") && schoolId != 0) {
            try {
                JSONArray schoolArray = new JSONArray(PrefsStore.getString("global_school", ""));
                JSONObject currentSchoolObject;
                int length = schoolArray.length();
                for (int i = 0; i< length; i++) {
                    currentSchoolObject = schoolArray.optJSONObject(i);
                    if(currentSchoolObject.optInt("id",0) == schoolId) {
                        schoolName =  currentSchoolObject.optString("name","");
                        return new StringBuilder(schoolName).append(" ").append(classNameTxt).toString();
                    }
                }
            }catch (JSONException e) {

            }
        }
        // Reached when either lookup fails, so the class name is never returned on its own.
        return "";
    }
}
