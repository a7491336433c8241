/*
 * Initializes the crash reporter with a combined version string, and wraps a few of its static
 * calls. Init reads the app's versionName and versionCode from the package manager. It then takes
 * the resource version as the larger of the number on the first line of the bundled asset
 * "version.ab" and the "version" field of a JSON file under the external files directory. It
 * builds "<Branch meta-data>.<versionName>.<resVersion>" and passes it, with the channel name, to
 * CrashReport.initCrashReport. Init also stores the context that SetAppVersion needs and the
 * version code that GetVersionCode returns.
 */
package com.fendaria.bugly;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.fendaria.channel.Channel;
import com.fendaria.system.UyeLib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * Uye Bugly接口封装
 */
public class Bugly {

    /**
     * Set only by Init; SetAppVersion checks it for null to tell whether Init has run.
     */
    static Context _Context;
    /**
     * Stays 0 until Init reads the package's versionCode.
     */
    static int _VersionCode;
    /**
     * 初始化Bugly
     * @param context
     * @param id
     * @param debug
     */
    public static void Init(Context context, String id, boolean debug)
    {
        _Context= context;
        // Fallback used in the reported version if the package lookup throws.
        String appVer = "0.0.0";
        try
        {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            appVer = packInfo.versionName;
            _VersionCode = packInfo.versionCode;
        }catch (Exception ex)
        {
            Log.e("Unity","Get app version failed!"+ex.toString());
        }

        Log.i("Unity", "java=>app version:"+appVer);

        //获取资源版本，内部包与外部包最新版本
        long resVersion = 0;
        // resVersion starts at 0, so if both sources below fail the reported version ends in ".0".
        try
        {
            AssetManager am = context.getAssets();
            InputStream innerVerFile = am.open("version.ab");
            InputStreamReader inputStreamReader = new InputStreamReader(innerVerFile);
            BufferedReader bufferedInputStream =new BufferedReader(inputStreamReader);
            // Only the first line is used; a missing asset, an empty file (readLine gives null) or
            // non-numeric text throws, is logged, and leaves resVersion at 0.
            String innerVersion = bufferedInputStream.readLine();

            bufferedInputStream.close();
            inputStreamReader.close();
            innerVerFile.close();
            resVersion = Long.parseLong(innerVersion);

            Log.i("Unity", "java=>inner res ver:"+String.valueOf(resVersion));
        }catch (Exception ex)
        {
            Log.i("Unity", "Get inner res version failed!"+ex.toString());
        }

        // getExternalFilesDir can return null when external storage is unavailable; the path then
        // becomes the absolute "/ExtRes/.version".
        File ef = context.getExternalFilesDir("");
        String extVersionFilePath = (ef == null ? "" : ef.getPath())+"/ExtRes/.version";
        File versionFile = new File(extVersionFilePath);
        if(versionFile.exists()) {
            try {
                InputStreamReader reader = new InputStreamReader(new FileInputStream(versionFile), "ascii");
                BufferedReader br = new BufferedReader(reader);
                StringBuilder sb = new StringBuilder();
                // Lines are joined with no separator, so the JSON may be spread over several
                // lines.
                for (String line = br.readLine(); line != null; line = br.readLine()) {
                    sb.append(line);
                }
                br.close();
                // Both "branch" and "version" are required; if either is missing, getString or
                // getLong throws and the external version is ignored. The branch is only logged.
                JSONObject json = new JSONObject(sb.toString());
                String branch = json.getString("branch");
                long extVer = json.getLong("version");
                Log.i("Unity", String.format("java=>ext res ver:%d, branch:%s", extVer, branch));
                // Example: inner 120 and external 135 gives 135; inner 120 and external 100 keeps
                // 120.
                if (extVer > resVersion)
                    resVersion = extVer;
            } catch (Exception ex) {
                Log.i("Unity", String.format("Read ext version failed! %s", ex.toString()));
            }
        }
        Log.i("Unity", "java=>res version:"+String.valueOf(resVersion));
        // Example: Branch meta-data "b", versionName "1.2.3" and resVersion 135 give
        // "b.1.2.3.135".
        String buglyVer = String.format("%s.%s.%d", UyeLib.getStringMetaDataInAPP("Branch"), appVer, resVersion);
        CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(context);
        userStrategy.setAppVersion(buglyVer);
        // Reads the agent current at Init time, so this is DefaultAgent's name unless
        // Channel.SetAgent ran first.
        userStrategy.setAppChannel(Channel.GetName());
        CrashReport.initCrashReport(context, id, debug,userStrategy); //debug 是否为调试模式

        Log.i("Unity",String.format("Init bugly with version:%s", buglyVer));
    }

    /**
     * 设置APP版本
     * @param version APP版本
     */
    public static void SetAppVersion(String version)
    {
        // _Context is null until Init, so calls made before it only log an error.
        if(_Context!=null) {
            Log.i("Unity", "SetBugly App version:" + version);
            CrashReport.setAppVersion(_Context, version);
        }
        else
        {
            Log.e("Unity","Bugly hasn't init!");
        }
    }


    /**
     * 设置用户名
     * @param name 用户名(一定要放到初始化bugly后边，不然有问题)
     */
    public static void SetUserName(String name)
    {
        CrashReport.setUserId(name);
    }

    /**
     * 打开或则关闭bugly错误收集
     * @param open true:打开，false:关闭
     */
    public static void OpenOrCloseCrashReport(boolean open)
    {
        // Switches collection on or off at runtime, after Init has set the reporter up.
        if(open) {
            Log.i("Unity","startCrashReport");
            CrashReport.startCrashReport();
        }
        else {
            Log.i("Unity","closeCrashReport");
            CrashReport.closeCrashReport();
        }
    }

    /**
     * Returns 0 before Init, or if the package lookup in Init failed.
     */
    public static int GetVersionCode()
    {
        return _VersionCode;
    }
}
