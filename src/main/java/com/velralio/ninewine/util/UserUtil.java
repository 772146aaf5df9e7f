/*
 * Keeps the signed-in user's profile in shared preferences. getUserInfo starts an asynchronous
 * Volley request, and Gson parses the reply into Msg<User>. On success, the data goes into the
 * user field and saveUserInfo writes it out key by key. getUser rebuilds a User from those keys,
 * and checkUser treats blank id or name as signed out. clearUser blanks every key and closes the
 * activity.
 */
package com.velralio.ninewine.util;

import android.app.Activity;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.ninewine.entity.User;
import com.velralio.ninewine.entity.pub.Msg;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class UserUtil {
	private Activity activity;
	private ToastUtil toastUtil;
	/**
	 * The user field is set by a successful response or by checkUser, and saveUserInfo reads it.
	 * saveUserInfo therefore only runs after the field has been assigned.
	 */
	private User user;
	
	public UserUtil(Activity activity){
		this.activity=activity;
		toastUtil=new ToastUtil(activity);
	}
	
	/**
	 * The method returns at once and the result arrives on the listeners later. A type of 0 closes
	 * the calling activity after a successful fetch. Any other value leaves the activity open.
	 */
	public void getUserInfo(String userid, final int type) {
		String userInfoUrl = "http://api.example/appapi/USERAPI.php?action=user_view&user_id=" + userid;
		Log.i("test", "userInfoUrl==" + userInfoUrl);
		// A null request body makes Volley send this as a GET.
		JsonObjectRequest userInfoRequest = new JsonObjectRequest(
				StringUtil.preUrl(userInfoUrl), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject userInfoJSONObject) {
						// The TypeToken keeps the generic argument at runtime, so Gson fills data
						// as a User and not as a plain map.
						Type userType = new TypeToken<Msg<User>>() {
						}.getType();
						Log.i("test", "userInfoJSONObject==" + userInfoJSONObject);
						Gson gson = new Gson();
						Msg<User> userInfoMsg = gson.fromJson(
								userInfoJSONObject.toString(), userType);
						// Any exception while reading or saving the result shows the failure
						// toast. A reply where isSuccess is false is ignored silently.
						try {
							if (userInfoMsg.isSuccess()) {
								user = userInfoMsg.getData();
								// finish only schedules the activity to close, so the save below
								// still runs.
								if(type==0){
									activity.finish();
								}
								saveUserInfo();
							}
						} catch (Exception e) {
							toastUtil.showToast("用户信息获取失败！");
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(error!=null){
							toastUtil.showToast("用户信息获取失败,请查看网络是否畅通！");
						}
					}
				});
		// Tagging the request with this instance lets the queue cancel it by tag.
		userInfoRequest.setTag(this);
		VolleyUtil.getQueue(activity).add(userInfoRequest);

	}
	
	/**
	 * Every string field is written under the matching PreferenceConstants key. USERPASS is not
	 * written here.
	 */
	private void saveUserInfo(){
		PreferenceUtils.setPrefString(activity, PreferenceConstants.USERID,user.getUser_id());
		PreferenceUtils.setPrefString(activity, PreferenceConstants.USERPHOTO, user.getUser_photo());
		PreferenceUtils.setPrefString(activity, PreferenceConstants.USERNAME,user.getUser_name());
		PreferenceUtils.setPrefString(activity, PreferenceConstants.NICKNAME,user.getName());
		PreferenceUtils.setPrefString(activity, PreferenceConstants.GENDER,user.getSex());
		PreferenceUtils.setPrefString(activity, PreferenceConstants.BIRTHDAY,user.getBirthday());
		PreferenceUtils.setPrefString(activity, PreferenceConstants.EMAIL,  user.getEmail());
		PreferenceUtils.setPrefString(activity, PreferenceConstants.MOBILE ,user.getMobile_phone());
		PreferenceUtils.setPrefString(activity, PreferenceConstants.MONEY, user.getMoney());
		PreferenceUtils.setPrefString(activity, PreferenceConstants.INTEGRAL,user.getJf());
		// The User returned here is discarded; the user field already holds the fetched data.
		getUser();
	}
	
	/**
	 * A missing key reads as an empty string, so an empty preference store yields a User with
	 * blank fields. The third constructor argument is always passed as an empty string.
	 */
	public User getUser(){
		String userId=PreferenceUtils.getPrefString(activity, PreferenceConstants.USERID, "");
		String userPhoto=PreferenceUtils.getPrefString(activity, PreferenceConstants.USERPHOTO, "");
		String userName =PreferenceUtils.getPrefString(activity, PreferenceConstants.USERNAME, "");
		String userPass =PreferenceUtils.getPrefString(activity, PreferenceConstants.USERPASS, "");
		String nickName =PreferenceUtils.getPrefString(activity, PreferenceConstants.NICKNAME, "");
		String gender =PreferenceUtils.getPrefString(activity, PreferenceConstants.GENDER, "");
		String birthday =PreferenceUtils.getPrefString(activity, PreferenceConstants.BIRTHDAY, "");
		String email =PreferenceUtils.getPrefString(activity, PreferenceConstants.EMAIL, "");
		String mobile =PreferenceUtils.getPrefString(activity, PreferenceConstants.MOBILE, "");
		String money =PreferenceUtils.getPrefString(activity, PreferenceConstants.MONEY, "");
		String integral =PreferenceUtils.getPrefString(activity, PreferenceConstants.INTEGRAL, "");
		
		return new User(userId, userName, "", userPhoto, money, integral, nickName, gender, birthday, email, mobile);
	}
	
	/**
	 * USERPASS is blanked as well, and then the activity is closed.
	 */
	public void clearUser(){
		PreferenceUtils.setPrefString(activity, PreferenceConstants.USERID ,"");
		PreferenceUtils.setPrefString(activity, PreferenceConstants.USERPHOTO, "");
		PreferenceUtils.setPrefString(activity, PreferenceConstants.USERNAME, "");
		PreferenceUtils.setPrefString(activity, PreferenceConstants.USERPASS,"");
		PreferenceUtils.setPrefString(activity, PreferenceConstants.NICKNAME,"");
		PreferenceUtils.setPrefString(activity, PreferenceConstants.GENDER, "");
		PreferenceUtils.setPrefString(activity, PreferenceConstants.BIRTHDAY, "");
		PreferenceUtils.setPrefString(activity, PreferenceConstants.EMAIL, "");
		PreferenceUtils.setPrefString(activity, PreferenceConstants.MOBILE, "");
		PreferenceUtils.setPrefString(activity, PreferenceConstants.MONEY, "");
		PreferenceUtils.setPrefString(activity, PreferenceConstants.INTEGRAL, "");
		activity.finish();
	}
	
	public boolean checkUser(){
		user=getUser();
		// The user counts as signed in only when both id and name are non-empty. After clearUser,
		// both are empty, so this returns false.
		if(user.getUser_id().equals("") || user.getUser_name().equals("")){
			return false;
		}else{
			return true;
		}
	}
}
