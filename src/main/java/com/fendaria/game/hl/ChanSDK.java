/*
 * Connects the game's channel agent to GDSDK. Init starts the SDK and registers one handler on
 * each _FuncBus entry; each handler takes a JSON string from the game and calls the matching GDSDK
 * method. The SDK answers through listener callbacks, and those results go back to the game via
 * LoginRet, PayRet, ReturnLogin or NotifyGame, which carries a message name and a JSON payload.
 * The login handler stores the user and server in fields that the server-list, member-center and
 * server-check handlers read later, so login has to complete before any of those runs.
 */
package com.fendaria.game.hl;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.gd.sdk.GDSDK;
import com.gd.sdk.dto.Server;
import com.gd.sdk.dto.User;
import com.gd.sdk.listener.ValvivikCheckServerControlByGameListener;
import com.gd.sdk.listener.ValvivikFacebookShareListener;
import com.gd.sdk.listener.ValvivikLoginListener;
import com.gd.sdk.listener.ValvivikMemberListener;
import com.gd.sdk.listener.ValvivikPayListener;
import com.gd.sdk.listener.ValvivikServerListListener;
import com.gd.sdk.listener.ValvivikStartListener;
import com.gd.sdk.share.GDShareFacebookContent;
import com.fendaria.channel.ChanAgent;
import com.fendaria.channel.UyeFuncHandlerInterface;
import com.fendaria.channel.UyeLoginInfo;
import com.fendaria.channel.UyeLoginStatus;
import com.fendaria.channel.UyePayInfo;
import com.fendaria.channel.UyePayParam;
import com.fendaria.channel.UyeRoleInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChanSDK extends ChanAgent{
	/**SDK是否初始化过 */
	boolean _Inited = false;
	/**登陆用户信息*/
	User _LoginUser;
	/**登陆服务器信息*/
	Server _LoginServer;
	
    /** 渠道名称 */
    @Override
    public String GetChanName(){
        // Fixed channel name returned to the shared agent code.
        return "tw";
    }
    
    /** SDK是否初始化过 */
    @Override
    public boolean hasInited(){
        return _Inited;
    }
    
    @Override
	public void Init(final Activity activity) {
    	
    	// A second Init after successful start returns here, so the handlers below are not
    	// registered twice.
    	if (hasInited()) {
    		return;
    	}
    	
    	// Start runs asynchronously; the handler registrations below run right away and do not
    	// wait for onSuccess.
    	GDSDK.valvivikStart(activity, new ValvivikStartListener() {
    		
    		@Override
    		// 初始化成功回调 允许下一步操作
    		public void onSuccess() {
    			// This is the only place the flag becomes true, so hasInited stays false until the
    			// SDK reports success.
    			_Inited = true;
    		}
    		
    		@Override
    		// 初始化失败回调 强制退出游戏
    		public void onExit() {
    			Log.i("Unity","必须退出遊戲!");
    			//退出程序
    			android.os.Process.killProcess(android.os.Process.myPid());
    			System.exit(10);
    		}
    	});
    	
    	// The game's jsonData is ignored; every value sent back comes from the SDK login result.
    	_FuncBus.Login.Reg(new UyeFuncHandlerInterface() {
    		
    		@Override
    		public void callback(String jsonData) {
    			GDSDK.valvivikLogin(activity, new ValvivikLoginListener() {
    				
    				@Override
    				public void onLogin(User user, Server server) {
    					_LoginUser = user;
    					_LoginServer = server;
    					
    					Log.i("Unity","登录返回"+(_LoginServer == null ? null : _LoginServer.getServercode()));
    					
    					// A login that returns no server is reported as Failed with an empty info
    					// object, and ServerChooseRet is not sent.
    					if (_LoginServer == null) {
    						Log.i("Unity","伺服器为空!");
    						UyeLoginInfo info = new UyeLoginInfo();
    						LoginRet(UyeLoginStatus.Failed, info);
    						
    					}
    					else{
    						Log.i("Unity","登陆成功");
    						
    						UyeLoginInfo info = new UyeLoginInfo();
    					
    						// The token comes from the user, but the userID given to the game is
    						// the session ID, whereas the other handlers send getUserId to the
    						// SDK.
    						info.token = _LoginUser.getToken();    
    						//渠道返回的用戶ID
    						info.userID = _LoginUser.getSessionId(); 
	        
    						// LoginRet is sent before ServerChooseRet, so the game sees the login
    						// result first and then the server choice.
    						LoginRet( UyeLoginStatus.Success, info );
	        
    						// Each key gets its own try block, so one failing put does not drop
    						// the other keys; the payload looks like
    						// {"serverid":code,"name":name,"address":address}.
    						JSONObject jsonInfo = new JSONObject();
							try {
								jsonInfo.put("serverid", _LoginServer.getServercode());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							try {
								jsonInfo.put("name", _LoginServer.getServername());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							try {
								jsonInfo.put("address", _LoginServer.getAddress());
							} catch (JSONException e) {
								e.printStackTrace();
							}

							//服务器选择完毕通知游戏			
							NotifyGame("ServerChooseRet", jsonInfo.toString());
    					}
    					
    				}
    			});
    		}
    	});
    	
    	_FuncBus.ShowServerList.Reg(new UyeFuncHandlerInterface() {
			
			@Override
			public void callback(String jsonData) {
				HashMap<String, String> objMap = new HashMap<String, String>();
				// Uses the user stored by the login listener.
				String userId = _LoginUser.getUserId();
				objMap.put("userId", userId);
				
				GDSDK.valvivikServerList(activity, objMap, new  ValvivikServerListListener() {
					
					@Override
					public void onServerList(Server server) {
						// Overwrites the server chosen at login, so later member-center and
						// server-check calls use this one.
						_LoginServer = server;
						Log.i("Unity","点击服务器返回"+_LoginServer.getServercode());
						JSONObject jsonInfo = new JSONObject();
						try {
							jsonInfo.put("serverid", _LoginServer.getServercode());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						try {
							jsonInfo.put("name", _LoginServer.getServername());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						try {
							jsonInfo.put("address", _LoginServer.getAddress());
						} catch (JSONException e) {
							e.printStackTrace();
						}

						//服务器选择完毕通知游戏			
						NotifyGame("ServerChooseRet", jsonInfo.toString());
						
					}
				});
				
			}
		});
    	
    	_FuncBus.RoleCreate.Reg(new UyeFuncHandlerInterface() {
			
			@Override
			public void callback(String jsonData) {
				UyeRoleInfo roleInfo = new UyeRoleInfo();
				
				try{
					//解析文本数据
					roleInfo.ParseFromJson(jsonData);
					// If the name or userid key is missing, JSONException skips the SDK call and
					// is logged.
					JSONObject objData = new JSONObject(jsonData);
					

					// Both name and userid must be present; otherwise getString throws and the
					// new-role call is skipped.
					String roleName = objData.getString("name");
					
					String userId		=objData.getString("userid");
					
					GDSDK.valvivikNewRoleName(activity, userId, roleName);
				}
				catch (JSONException e){
					e.printStackTrace();
				}
				
				
			}
		});
    	
    	_FuncBus.UploadRoleInfo.Reg(new UyeFuncHandlerInterface() {
			
			@Override
			public void callback(String jsonData) {
				UyeRoleInfo roleInfo = new UyeRoleInfo();
				
				try{
					//解析文本数据
					roleInfo.ParseFromJson(jsonData);
					JSONObject objData = new JSONObject(jsonData);

					String roleName = objData.getString("name");
					
					String userId		=objData.getString("userid");
					// JSONObject.getString converts a numeric level to its string form, so the
					// game may send level as a number or a string.
					String level		=objData.getString("level");
					
					GDSDK.valvivikSaveRoleName(activity, userId, roleName, level);
					
				}
				catch (JSONException e){
					e.printStackTrace();
				}
				
			}
		});
    	
    	_FuncBus.Service.Reg(new UyeFuncHandlerInterface() {
			
			@Override
			public void callback(String jsonData) {
				HashMap<String, String> objMap = new HashMap<String, String>();
				// Requires both the logged-in user and the current server.
				objMap.put("userId", _LoginUser.getUserId());
				objMap.put("serverCode",_LoginServer.getServercode());
				
				GDSDK.valvivikMemberCenter(activity,objMap, new ValvivikMemberListener() {
					
					@Override
					public void onLogout() {
						Log.i("Unity","SDK退出!");
						//通知游戏方返回登录页面
						ReturnLogin();
					}
				});
				
			}
		});
    	
    	_FuncBus.EventNode.Reg(new UyeFuncHandlerInterface() {
			
			@Override
			public void callback(String jsonData) {
				try{
					//解析游戏传來的數據
					JSONObject objData = new JSONObject(jsonData);
					// Both keys are required; if either is missing, nothing is reported to the
					// SDK.
					String event = objData.getString("event");
					String content = objData.getString("content");
					
					Log.i("Unity"+"事件节点上报事件:",event);
					Log.i("Unity"+"事件节点上报事件值:",content);
					
					//上报数据给SDK
					Map<String, Object> eventData = new HashMap<String, Object>();
					// The event name is passed separately, and the content value is stored under
					// af_key; for example, {"event":"e","content":"c"} reports event e with
					// af_key=c.
					eventData.put("af_key", content);
					
					GDSDK.valvivikEvent(activity,event,eventData);
					
					
				}
				catch(JSONException e){
					e.printStackTrace();
				}
				
			}
		});
    	
    	_FuncBus.Facebook.Reg(new UyeFuncHandlerInterface() {
			
			@Override
			public void callback(String jsonData) {
				// The share content does not use the game's jsonData; the link is always the same
				// fixed URL.
				GDShareFacebookContent facebookContent = new GDShareFacebookContent();
				//设置facebook分享的URL
				facebookContent.setLinkUrl("http://share.example/");
				
				GDSDK.valvivikFacebookShare(activity, facebookContent, new ValvivikFacebookShareListener() {
					
					@Override
					public void onFacebookShare(int result) {
						// Only result 1 is forwarded to the game; for any other value, no message
						// is sent.
						if (result == 1) {
							NotifyGame("ReturnFBShareSucc","");
						}
					}
				});
			}
		});
    	
    	_FuncBus.DetectServer.Reg(new UyeFuncHandlerInterface() {
			
			@Override
			public void callback(String jsonData) {
				Log.i("Unity","开始验证服务器:"+_LoginServer.getServercode());
				HashMap<String, String> objMap = new HashMap<String, String>();

				objMap.put("userId", _LoginUser.getUserId());
				objMap.put("serverCode",_LoginServer.getServercode());
				
				// The game receives DetectServerRet with status 1 when the check passes and -1
				// when it fails; the failure description is only available inside
				// onCheckServerFail and is not sent.
				GDSDK.valvivikCheckServer(activity,objMap, new ValvivikCheckServerControlByGameListener() {
					
					@Override
					public void onCheckServerSuccess(Server server) {
						Log.i("Unity"," 检验伺服器状态为正常，进入游戏");
						JSONObject jsonInfo = new JSONObject();
						try {
							jsonInfo.put("status", 1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						NotifyGame("DetectServerRet", jsonInfo.toString());
					}
					
					@Override
					public void onCheckServerFail(String desc) {
						Log.i("Unity","检验伺服器状态不正常");
						JSONObject jsonInfo = new JSONObject();
						try {
							jsonInfo.put("status", -1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						NotifyGame("DetectServerRet", jsonInfo.toString());
					}
				});
				
			}
		});
    	
    	_FuncBus.Pay.Reg(new UyeFuncHandlerInterface() {
			
			@Override
			public void callback(String jsonData) {
				UyePayParam payParam = new UyePayParam();
				Log.i("支付操作",jsonData);
				try
				{
					// The common payment fields are parsed first, then the nested jsonData string
					// is parsed as its own JSON object.
					payParam.ParseFromJson(jsonData);
					
					//根据jsondata解析 “jsonData”域
					JSONObject jsonTemp = new JSONObject(jsonData);
					// If the outer payload or its nested "jsonData" string is not valid JSON, no
					// payment starts: the failure is logged and the game gets a failed PayRet.
					payParam.jsonData = jsonTemp.getString("jsonData");
					//解析jsonData
					JSONObject jsonObjData = new JSONObject(payParam.jsonData);
					
				// 计费点名称
				final String payName = String.format("%s(%d)", payParam.itemName, payParam.itemID);
				 HashMap<String, String> msgInfo = new HashMap<String, String>();
				 // Only the bundle value goes to the SDK, as the product item ID.
				 msgInfo.put("proItemid", payParam.bundle);
				 Log.i("开始支付：",payParam.bundle);
				 GDSDK.valvivikSinglePay(activity, msgInfo, new ValvivikPayListener() {
					
					@Override
					public void onPayResult(boolean boolResult, int iPoint) {
						// On success the returned point count is shown to the player in a long
						// toast before PayRet is sent.
						if (boolResult) {//true支付成功，false支付失败
							Log.i("Unity","支付成功!");
							//通过Toast显示支付成功
							Toast.makeText(activity, "支付点数："+iPoint, Toast.LENGTH_LONG).show();
							//通知Unity支付成功
							UyePayInfo info = new UyePayInfo();
							// PayRet gets success = 1 for a completed payment and 0 for a failed
							// one.
							info.success = UyePayInfo.PaySuccess;
							info.msg = "支付成功";
							PayRet(info);
						}
						else{
							Log.i("Unity","支付失败!");
							Toast.makeText(activity, "支付失败", Toast.LENGTH_LONG).show();
							UyePayInfo info = new UyePayInfo();
							info.success = UyePayInfo.PayFailed;
							info.msg = "支付失败";
							PayRet(info);
						}
						
					}
				});
				
					 
				}
				catch (JSONException e) {
					// This path only handles parse failures; a payment that reaches the SDK
					// reports its result through onPayResult.
					Log.i("Unity", "UyePayParam ParseFromJson failed" + e.getMessage());
					UyePayInfo info = new UyePayInfo();
					info.success = UyePayInfo.PayFailed;
					info.msg = "支付失败";
					PayRet(info);
				}
				
			}
		});
	}

}
