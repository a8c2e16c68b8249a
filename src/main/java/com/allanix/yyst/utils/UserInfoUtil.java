/*
 * Holds the logged-in user's credentials and profile as process-wide static fields. Callers can
 * read them directly or through static getters and setters that only read and write those same
 * fields. Nothing here is saved to storage, so the values last only while the process lives and
 * have to be set again after it restarts.
 */
package com.allanix.yyst.utils;

public class UserInfoUtil {
	/**
	 * sign, password and uid start as empty strings, while username and the profile fields start
	 * as null until something assigns them.
	 */
	public static String sign = "";

	public static String username;

	public static String password = "";

	/**
	 * 用户id
	 */
	public static String uid = "";
	/**
	 * 用户昵称
	 */
	public static String nickname;

	/**
	 * 用户性别
	 */
	public static String sex;

	/**
	 * 用户生日
	 */
	public static String birthday;

	/**
	 * 用户家乡
	 */
	public static String hometown;

	/**
	 * 情感（用户状态）
	 */
	public static String love;

	/**
	 * 学校id
	 */
	public static String schoolid;

	/**
	 * 院校
	 */
	public static String education;

	/**
	 * 入学时间
	 */
	public static String enrollment;

	/**
	 * 兴趣
	 */
	public static String interest;

	/**
	 * 个性签名
	 */
	public static String signature;
	
    /**
     * 电话号码
     */
	
	public static String phone;
	
	
	/**
	 * UserUtils reads headimg directly to draw the logged-in user's own avatar instead of the
	 * address it fetches.
	 */
	public static String getHeadimg() {
		return headimg;
	}

	public static void setHeadimg(String headimg) {
		UserInfoUtil.headimg = headimg;
	}

	/**
	 * 用户头像
	 */
	public static String headimg;
	
	/**
	 * A string flag that defaults to "0", not a boolean.
	 */
	public static String refretogether = "0";

	public static String getRefretogether() {
		return refretogether;
	}

	public static void setRefretogether(String refretogether) {
		UserInfoUtil.refretogether = refretogether;
	}

	public static String getPhone() {
		return phone;
	}

	public static void setPhone(String phone) {
		UserInfoUtil.phone = phone;
	}

	public static String getUsername() {
		return username;
	}

	public static void setUsername(String username) {
		UserInfoUtil.username = username;
	}

	public static String getPassword() {
		return password;
	}

	public static void setPassword(String password) {
		UserInfoUtil.password = password;
	}

	/**
	 * UserUtils compares uid with a username to spot the current user, and Utils.randomImageKey
	 * uses it as the prefix of its keys.
	 */
	public static String getUid() {
		return uid;
	}

	/**
	 * Changing uid changes which views UserUtils.showData treats as the current user's.
	 */
	public static void setUid(String uid) {
		UserInfoUtil.uid = uid;
	}

	public static String getNickname() {
		return nickname;
	}

	public static void setNickname(String nickname) {
		UserInfoUtil.nickname = nickname;
	}

	public static String getSex() {
		return sex;
	}

	public static void setSex(String sex) {
		UserInfoUtil.sex = sex;
	}

	public static String getBirthday() {
		return birthday;
	}

	public static void setBirthday(String birthday) {
		UserInfoUtil.birthday = birthday;
	}

	public static String getHometown() {
		return hometown;
	}

	public static void setHometown(String hometown) {
		UserInfoUtil.hometown = hometown;
	}

	public static String getLove() {
		return love;
	}

	public static void setLove(String love) {
		UserInfoUtil.love = love;
	}

	public static String getSchoolid() {
		return schoolid;
	}

	public static void setSchoolid(String schoolid) {
		UserInfoUtil.schoolid = schoolid;
	}

	public static String getEducation() {
		return education;
	}

	public static void setEducation(String education) {
		UserInfoUtil.education = education;
	}

	public static String getEnrollment() {
		return enrollment;
	}

	public static void setEnrollment(String enrollment) {
		UserInfoUtil.enrollment = enrollment;
	}

	public static String getInterest() {
		return interest;
	}

	public static void setInterest(String interest) {
		UserInfoUtil.interest = interest;
	}

	public static String getSignature() {
		return signature;
	}

	public static void setSignature(String signature) {
		UserInfoUtil.signature = signature;
	}

}
