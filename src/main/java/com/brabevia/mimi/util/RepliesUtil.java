/*
 * Turns JSON arrays from the server into model lists: replies with their author and, for nested
 * replies, the user being answered, plus the users who liked an item. Both methods keep the input
 * order and build new UserModel objects holding id, nickname and image url.
 */
package com.brabevia.mimi.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brabevia.mimi.model.RepliesModel;
import com.brabevia.mimi.model.UserModel;

import java.util.ArrayList;
import java.util.List;

public class RepliesUtil {
	/**
	 * A null array returns null, but an empty array returns an empty list. Each item needs id,
	 * replyId and a replyUser object; an item whose replyId is not "0" also needs a repliedUser
	 * object.
	 */
	public static List<RepliesModel> getRepliesList(JSONArray repliesInfo){
		List<RepliesModel> repliesList = new ArrayList<RepliesModel>();
		JSONObject oneRepliesJson;
		JSONObject repliesUserInfo;
		JSONObject repliedUserInfo;
		RepliesModel repliesModel;
		UserModel repliesUser;
		UserModel repliedUser;
		String replyId;
		if (repliesInfo != null) {
			for (int i = 0; i < repliesInfo.size(); i++) {
				oneRepliesJson = repliesInfo.getJSONObject(i);
				repliesModel = new RepliesModel();
				repliesModel.setId(oneRepliesJson.getString("id"));
				replyId = oneRepliesJson.getString("replyId");
				repliesModel.setReplyId(replyId);
				//RepliesUser
				repliesUser = new UserModel();
				repliesUserInfo = oneRepliesJson.getJSONObject("replyUser");
				repliesUser.setId(repliesUserInfo.getString("id"));
				repliesUser.setNickname(repliesUserInfo.getString("nickname"));
				repliesUser.setImgUrl(repliesUserInfo.getString("imgUrl"));
				repliesModel.setReplyUser(repliesUser);
				repliesModel.setRepContent(oneRepliesJson.getString("content"));
				repliesModel.setRepTime(oneRepliesJson.getString("time"));
				// replyId "0" marks a top-level reply, which is added without a repliedUser. Any
				// other value, e.g. "17", marks a reply to a reply and gets repliedUser filled in.
				// Both kinds go into one list in input order.
				if (replyId.equals("0")) {//一级回复
					repliesList.add(repliesModel);
				} else {//二级回复
					repliedUserInfo = oneRepliesJson.getJSONObject("repliedUser");
					repliedUser = new UserModel();
					repliedUser.setId(repliedUserInfo.getString("id"));
					repliedUser.setNickname(repliedUserInfo.getString("nickname"));
					repliedUser.setImgUrl(repliedUserInfo.getString("imgUrl"));
					repliesModel.setRepliedUser(repliedUser);
					repliesList.add(repliesModel);
				}
			}
			return repliesList;
		}
		return null;
	}
	
	//获得点赞用户的列表
	public static List<UserModel> getPraiseList(JSONArray praiseUsersJson){
		List<UserModel> list = new ArrayList<UserModel>();
		UserModel praiseUser;
		
		
		if (praiseUsersJson != null) {
			for (int j = 0; j < praiseUsersJson.size(); j++) {
				JSONObject pariseUserInfo = praiseUsersJson.getJSONObject(j);
				praiseUser = new UserModel();
				praiseUser.setId(pariseUserInfo.getString("id"));
				praiseUser.setNickname(pariseUserInfo.getString("nickname"));
				praiseUser.setImgUrl(pariseUserInfo.getString("imgUrl"));
				list.add(praiseUser);
			}
			return list;
		}
		list = new ArrayList<UserModel>();
		return list;
	}
}
