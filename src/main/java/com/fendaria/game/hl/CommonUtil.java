/*
 * Shared constants and a logging helper for the phone avatar feature: two source-type strings,
 * parameter and result enums, and a Log method that writes every message at error level under one
 * fixed tag.
 */
package com.fendaria.game.hl;

import android.util.Log;

public class CommonUtil
{
    public static String eType_Picture = "Picture";	//相册
    public static String eType_Camera = "Camera";	//相机
    
	private static String m_strLogTag = "uye_PhoneAvatar";
	
	public enum ENUM_PARAM
	{
		eParam_OpenType,
		eParam_ObjectName,
		eParam_FuncName,
		eParam_FileName,
	}

	public enum ENUM_RESULT
	{
		eResult_Failed,
		eResult_Camera,
		eResult_Picture,
		eResult_Cancel,
		eResult_Success,
		eResult_Finish,
	}
	
	/**
	 * 打印日志
	 */
	public static void Log(String strLog)
	{
		Log.e(m_strLogTag, strLog);
	}

}
