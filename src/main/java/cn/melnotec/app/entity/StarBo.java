/*
 * Carries one record as twenty-five String fields, each with a plain setter and getter, and
 * toString prints all of them in declaration order. Field names mix camelCase and upper-case
 * forms. Pairs such as userId and USERID, or ID and STORY_ID, are separate fields with separate
 * accessors, so writing one never updates the other. Counts such as SHARE_NUM, BROWN_NUM and
 * COLLECTION_NUM are Strings and must be parsed before any arithmetic.
 */
package cn.melnotec.app.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure, and adding,
 * removing or retyping a field makes copies serialized earlier unreadable.
 */
public class StarBo implements Serializable{
     
      /**
       * Separate from USERID further down: setUserId and setUSERID each write only their own
       * field, and toString prints both.
       */
      private String userId;//故事对应用户id 
      private String ucode;
      /**
       * A String flag, not a boolean; no value is checked, so whatever text arrives is kept as is.
       */
      private String ISTOP;//是否置顶
      private String STORY_ID;//故事id 
      private String userSchool;
      private String userIcon;
      private String VOICE;//语音url
      private String SICON;//分享图标
      private String CREATETIME;//创建时间
      private String ROLE_NAME;//主角名字
      private String VIDEO;//视频地址
      private String userNickname;
      private String ROLE_ID;//主角id
      private String DESCRIPT;//分享描述 
      private String FROMAPP;//来源app 
      private String ICON;//图标
      private String CONTENT;//故事内容
      /**
       * Distinct from STORY_ID, and nothing here keeps the two equal.
       */
      private String ID;//id
      /**
       * Stored as text, like BROWN_NUM and COLLECTION_NUM. A caller that counts must parse it, and
       * Integer.parseInt throws NumberFormatException for null, empty or non-numeric values.
       */
      private String SHARE_NUM;//转发次数 
      private String BROWN_NUM;//浏览次数 
      /**
       * Kept as free text; this class maps none of its values to a meaning.
       */
      private String TYPE;//故事类型
      private String ISSHOW;
      private String TITLE;//标题 
      /**
       * JavaBeans introspection names this property USERID and the camelCase one userId.
       * Reflection-based tools that follow those naming rules therefore see two distinct
       * properties.
       */
      private String USERID;//用户id
      private String COLLECTION_NUM;
     
      public void setUserId(String userId){
          this.userId = userId;
      }
      public void setUcode(String ucode){
          this.ucode = ucode;
      }
      public void setISTOP(String ISTOP){
          this.ISTOP = ISTOP;
      }
      public void setSTORY_ID(String STORY_ID){
          this.STORY_ID = STORY_ID;
      }
      public void setUserSchool(String userSchool){
          this.userSchool = userSchool;
      }
      public void setUserIcon(String userIcon){
          this.userIcon = userIcon;
      }
      public void setVOICE(String VOICE){
          this.VOICE = VOICE;
      }
      public void setSICON(String SICON){
          this.SICON = SICON;
      }
      public void setCREATETIME(String CREATETIME){
          this.CREATETIME = CREATETIME;
      }
      public void setROLE_NAME(String ROLE_NAME){
          this.ROLE_NAME = ROLE_NAME;
      }
      public void setVIDEO(String VIDEO){
          this.VIDEO = VIDEO;
      }
      public void setUserNickname(String userNickname){
          this.userNickname = userNickname;
      }
      public void setROLE_ID(String ROLE_ID){
          this.ROLE_ID = ROLE_ID;
      }
      public void setDESCRIPT(String DESCRIPT){
          this.DESCRIPT = DESCRIPT;
      }
      public void setFROMAPP(String FROMAPP){
          this.FROMAPP = FROMAPP;
      }
      public void setICON(String ICON){
          this.ICON = ICON;
      }
      public void setCONTENT(String CONTENT){
          this.CONTENT = CONTENT;
      }
      public void setID(String ID){
          this.ID = ID;
      }
      public void setSHARE_NUM(String SHARE_NUM){
          this.SHARE_NUM = SHARE_NUM;
      }
      public void setBROWN_NUM(String BROWN_NUM){
          this.BROWN_NUM = BROWN_NUM;
      }
      public void setTYPE(String TYPE){
          this.TYPE = TYPE;
      }
      public void setISSHOW(String ISSHOW){
          this.ISSHOW = ISSHOW;
      }
      public void setTITLE(String TITLE){
          this.TITLE = TITLE;
      }
      public void setUSERID(String USERID){
          this.USERID = USERID;
      }



      public void setCOLLECTION_NUM(String COLLECTION_NUM){
          this.COLLECTION_NUM = COLLECTION_NUM;
      }


      public String getUserId(){
          return userId;
      }
      public String getUcode(){
          return ucode;
      }
      public String getISTOP(){
          return ISTOP;
      }
      public String getSTORY_ID(){
          return STORY_ID;
      }
      public String getUserSchool(){
          return userSchool;
      }
      public String getUserIcon(){
          return userIcon;
      }
      public String getVOICE(){
          return VOICE;
      }
      public String getSICON(){
          return SICON;
      }
      public String getCREATETIME(){
          return CREATETIME;
      }
      public String getROLE_NAME(){
          return ROLE_NAME;
      }
      public String getVIDEO(){
          return VIDEO;
      }
      public String getUserNickname(){
          return userNickname;
      }
      public String getROLE_ID(){
          return ROLE_ID;
      }
      public String getDESCRIPT(){
          return DESCRIPT;
      }
      public String getFROMAPP(){
          return FROMAPP;
      }
      public String getICON(){
          return ICON;
      }
      public String getCONTENT(){
          return CONTENT;
      }
      public String getID(){
          return ID;
      }
      public String getSHARE_NUM(){
          return SHARE_NUM;
      }
      public String getBROWN_NUM(){
          return BROWN_NUM;
      }
      public String getTYPE(){
          return TYPE;
      }
      public String getISSHOW(){
          return ISSHOW;
      }
      public String getTITLE(){
          return TITLE;
      }
      public String getUSERID(){
          return USERID;
      }

      public String getCOLLECTION_NUM(){
          return COLLECTION_NUM;
      }

	/**
	 * Prints all twenty-five fields, including both userId and USERID, so a mismatch between them
	 * is visible in logs.
	 */
	@Override
	public String toString() {
		// A null field prints as 'null' between the quotes, so a fresh instance shows
		// userId='null' for every entry.
		return "StarBo{" +
				"userId='" + userId + '\'' +
				", ucode='" + ucode + '\'' +
				", ISTOP='" + ISTOP + '\'' +
				", STORY_ID='" + STORY_ID + '\'' +
				", userSchool='" + userSchool + '\'' +
				", userIcon='" + userIcon + '\'' +
				", VOICE='" + VOICE + '\'' +
				", SICON='" + SICON + '\'' +
				", CREATETIME='" + CREATETIME + '\'' +
				", ROLE_NAME='" + ROLE_NAME + '\'' +
				", VIDEO='" + VIDEO + '\'' +
				", userNickname='" + userNickname + '\'' +
				", ROLE_ID='" + ROLE_ID + '\'' +
				", DESCRIPT='" + DESCRIPT + '\'' +
				", FROMAPP='" + FROMAPP + '\'' +
				", ICON='" + ICON + '\'' +
				", CONTENT='" + CONTENT + '\'' +
				", ID='" + ID + '\'' +
				", SHARE_NUM='" + SHARE_NUM + '\'' +
				", BROWN_NUM='" + BROWN_NUM + '\'' +
				", TYPE='" + TYPE + '\'' +
				", ISSHOW='" + ISSHOW + '\'' +
				", TITLE='" + TITLE + '\'' +
				", USERID='" + USERID + '\'' +
				", COLLECTION_NUM='" + COLLECTION_NUM + '\'' +
				'}';
	}
}
