/*
 * Turns a JSONArray of course objects into Course beans, appends them to a list the caller
 * supplies and returns that same list. parseCoursesJsonToList copies the fuller set of fields,
 * including the forced flag and the completion percent, while parseDCoursesJsonToList copies a
 * smaller set. Both pass the raw duration through TimeFormatHelper.formatStrTime, so a count of
 * seconds is stored as a minutes:seconds string.
 */
package cn.com.calvonix.mlearn.utils;

import cn.com.calvonix.mlearn.bean.Course;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ParseFolderJSONHelper {
	
	public static ArrayList<Course> parseCoursesJsonToList(JSONArray courses,ArrayList<Course> fCoursesListData){
		
		// If an element is not a JSON object, getJSONObject throws JSONException. The outer catch
		// prints it and skips that element, so the list can end up shorter than the array.
		for (int j = 0; j < courses.length(); j++) {
            Course item = new Course();
            try {
                // optString returns a default instead of throwing when a key is absent, so a
                // missing field does not drop the course.
                item.setCourse_id(courses.getJSONObject(j).optString("id"));
                item.setDuration(TimeFormatHelper.formatStrTime(courses.getJSONObject(j).optString("duration")));
                item.setFolderid(courses.getJSONObject(j).optString("folderid"));
                item.setImage_src(courses.getJSONObject(j).optString("image_src"));
                item.setMlearn(courses.getJSONObject(j).optString("mlearn"));
                try {
                    item.setSeq(courses.getJSONObject(j).optString("seq"));
                } catch (Exception e) {
                }
                try {
                    item.setStart_date(courses.getJSONObject(j).optString("start_date"));
                } catch (Exception e) {}
                try {
                    item.setThumbsup(courses.getJSONObject(j).optString("thumbsup"));
                } catch (Exception e1) {}
                
                
                item.setTitle(courses.getJSONObject(j).optString("title"));
                item.setContent_formats(courses.getJSONObject(j).optString("content_formats"));
                // has_thumbsup falls back to 0 when it is missing or not numeric.
                item.setHas_thumbsup(courses.getJSONObject(j).optInt("has_thumbsup", 0));
                item.setIsforced(courses.getJSONObject(j).optString("forced"));//此字段为判断课程是否为强制课程
                item.setPercent(courses.getJSONObject(j).optString("percent"));//此字段为课程完成百分比
                fCoursesListData.add(item);
                
            }catch (JSONException e) {e.printStackTrace();}
        }
		// The returned list is the same object that was passed in, so callers may ignore the
		// return value or chain on it.
		return fCoursesListData;
	}
	
	//解析JSON课程
	public static ArrayList<Course> parseDCoursesJsonToList(JSONArray courses,ArrayList<Course> dCoursesListData){
		
		for (int j = 0; j < courses.length(); j++) {
            Course item = new Course();
            try {

            		item.setCourse_id(courses.getJSONObject(j).optString("id"));
            		item.setDuration(TimeFormatHelper.formatStrTime(courses.getJSONObject(j).optString("duration")));
            		item.setImage_src(courses.getJSONObject(j).optString("image_src"));
            		item.setThumbsup(courses.getJSONObject(j).optString("thumbsup"));
            		item.setTitle(courses.getJSONObject(j).optString("title"));
            		try{
            		 item.setHas_thumbsup(courses.getJSONObject(j).optInt("has_thumbsup", 0));
	                }catch(Exception e){
	                	 item.setHas_thumbsup(0);
	                }
            		
            		dCoursesListData.add(item);
            	
            }catch (JSONException e) {e.printStackTrace();}
        }
		return dCoursesListData;
	}

}
